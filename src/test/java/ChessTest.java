import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Cờ tướng against the stand-in server, the other player a Peer at the table: a game started, moves by touch both
 * ways with the clocks, a draw offered, a general taken, a concession, and the board's rules.
 */
@RunWith(MidpRunner.class)
public class ChessTest {
    /**
     * Times in milliseconds: a 60 s turn and a 15 * 60000 = 900000 ms game.
     */
    private static final int TURN_MS = 60000, GAME_MS = 15 * 60000;
    private Peer peer;

    @After
    public void leave() throws Exception {
        if (peer != null) {
            peer.close();
        }
        Network.logout();
    }

    // a new player goes from the entertainment hall's Cờ tướng table to the tables of the room listed at that index
    private static void enterChess(int room) throws Exception {
        Game.enter();
        MenuItem hall = new MenuItem(1104, "", GameController.instance);
        // The command is run as the menu runs it, the item itself as first argument.
        hall.invoke(new Object[]{hall, null});
        Game.waitFor(() -> GameController.scene.mode == 6 && Game.screen() == GameController.scene);
        Game.hold(Game.RIGHT, () -> GameController.playerSprite.x >= 200);
        Game.hold(Game.UP, () -> GameController.scene.centerCommand != null && GameController.scene.centerCommand.commandId == 603);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof RoomListScreen && BaseScreen.activeDialog == null);
        // The room is an index from 0, reached with downs; a table in join counts from 1.
        for (int i = 0; i < room; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof BoardListScreen && BaseScreen.activeDialog == null);
    }

    // the other player, in the Cờ tướng area, seated at the table of the room
    private Peer peerAt(int room, int table) throws Exception {
        peer = new Peer("Ban " + Game.newName());
        // The peer enters mode 5, waits for the server to confirm it, enters the room and sits at
        // the table (subcommand 8).
        peer.send(61, 5);
        peer.next(61, in -> in.readInt() == 5);
        peer.send(7, room);
        peer.send(40, (byte) 8, room, table, "");
        peer.next(40, in -> in.readByte() == 8);
        return peer;
    }

    // the table joined (the table of that index in the list)
    private static GameRoomScreen join(int table) throws Exception {
        for (int i = 1; i < table; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof GameRoomScreen && BaseScreen.activeDialog == null);
        return (GameRoomScreen) Game.screen();
    }

    private static boolean soft(String key) {
        // False while the screen has no right soft key.
        MenuItem command = Game.screen().rightCommand;
        return command != null && TextResources.lookup(key).equals(command.label);
    }

    private static boolean bubble(String key) {
        for (Object bubble : SpeechBubble.openBubbles) {
            // A bubble's lines are joined with spaces, so a text wrapped over lines still matches.
            if (String.join(" ", (String[]) Game.field(bubble, "lines")).contains(TextResources.lookup(key))) {
                return true;
            }
        }
        return false;
    }

    // the game menu's entry of that index
    private static void menu(int entry) throws Exception {
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> Game.screen().menu != null);
        for (int i = 0; i < entry; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    private static Board board(GameRoomScreen table) {
        return (Board) Game.field(table, "board");
    }

    private static int[] points(Board board) {
        return (int[]) Game.field(board, "points");
    }

    // where the board shows the point
    private static int at(Board board, String axis, int point) throws Exception {
        // The board's private screenX or screenY: axis must be "X" or "Y".
        Method method = Board.class.getDeclaredMethod("screen" + axis, int.class);
        method.setAccessible(true);
        return (Integer) method.invoke(board, point);
    }

    // a piece dragged by touch from one point to another
    private static void drag(Board board, int from, int to) throws Exception {
        int x = at(board, "X", from), y = at(board, "Y", from);
        Display2.canvas.pointerPressed(x, y);
        // The piece is pulled through the middle point, so the gesture is a drag, not a tap; it is
        // released on the target.
        Display2.canvas.pointerDragged((x + at(board, "X", to)) / 2, (y + at(board, "Y", to)) / 2);
        Display2.canvas.pointerDragged(at(board, "X", to), at(board, "Y", to));
        Display2.canvas.pointerReleased(at(board, "X", to), at(board, "Y", to));
    }

    // the host starts once the other player is ready; the game's start as the other player hears it
    private static DataInputStream start(Peer peer, int room, int table) throws Exception {
        // The peer's ready (16, true) shows the host's start key; the returned start message lets
        // the caller read the turn time and the first player.
        peer.send(40, (byte) 16, room, table, true);
        Game.waitFor(() -> soft("start"));
        Game.press(Game.RIGHT_SOFT);
        return peer.next(40, in -> in.readByte() == 20 && in.readInt() == room && in.readInt() == table);
    }

    @Test
    public void aGameStartsAtTheTableWithTheHostOnRedMovingFirstAtTheBottom() throws Exception {
        enterChess(0);
        // The player sits first and so hosts, which gives it red and the first move.
        GameRoomScreen table = join(1);
        peerAt(1, 1);
        Game.waitFor(() -> table.getPlayer(peer.id) != null);
        // option, the bet: one above the player's money is refused with the money the player has
        menu(0);
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type("9999999");
        Game.press(Game.LEFT_SOFT);
        assertEquals(TextResources.lookup("banChiCo") + NumUtil.formatNumber(Dialogs.player.gold) + TextResources.lookup("setMaxMoney"), Game.message());
        Game.press(Game.FIRE);
        // a line typed at the table goes to the other player
        Game.type("Chào bạn");
        // A table line carries room, table, sender, then the text.
        assertEquals("Chào bạn", peer.next(40, in -> in.readByte() == 9 && in.readInt() == 1 && in.readInt() == 1 && in.readInt() == Dialogs.player.id).readUTF());
        DataInputStream start = start(peer, 1, 1);
        assertEquals(TURN_MS, start.readInt());
        assertEquals(Dialogs.player.id, start.readInt());
        Game.waitFor(() -> table.gameStarted && bubble("youFirstFire"));
        assertFalse(Board.opponentFirst);
        assertTrue(soft("fire"));
        assertEquals(GAME_MS, table.getPlayer(Dialogs.player.id).playTime);
        assertEquals(GAME_MS, table.getPlayer(peer.id).playTime);
        // drawn: the red general (the player's) at the bottom, the black one at the top
        Board board = board(table);
        Game.waitFor(() -> Board.cachedSelf != null);
        // The points are 9 columns by 10 rows, point = row * 9 + column: 85 is the bottom centre,
        // 4 the top centre.
        assertTrue(at(board, "Y", 85) > Display2.height / 2 && at(board, "Y", 4) < Display2.height / 2);
        // Red pieces are positive, black ones negative.
        assertEquals(1, points(board)[85]);
        assertEquals(-1, points(board)[4]);
    }

    @Test
    public void movesByTouchOnlyOwnPiecesOnOwnTurnAsTheRulesAllowBothWaysWithTheClocks() throws Exception {
        enterChess(0);
        peerAt(1, 2);
        GameRoomScreen table = join(2);
        // the other player hosts: it has red and moves first, the player's black side is drawn at the bottom
        Game.waitFor(() -> soft("ready"));
        Game.press(Game.RIGHT_SOFT);
        peer.next(40, in -> in.readByte() == 16 && in.readInt() == Dialogs.player.id);
        peer.send(40, (byte) 20, 1, 2);
        Game.waitFor(() -> table.gameStarted && bubble("enemyFirstFire"));
        assertTrue(Board.opponentFirst && soft("pleaseWait"));
        Board board = board(table);
        // With black, point 0 is drawn at the bottom.
        assertTrue(at(board, "Y", 0) > Display2.height / 2);
        // not on the other's turn
        drag(board, 1, 20);
        // the other's move (its cannon to the centre) is seen, its clock and the player's countdown run
        peer.send(40, (byte) 21, 1, 2, (byte) 64, (byte) 67);
        // Signs follow colour, not player: the peer's red cannon is positive.
        Game.waitFor(() -> points(board)[67] == 6 && points(board)[64] == 0 && soft("fire"));
        assertTrue(table.getPlayer(peer.id).playTime < GAME_MS);
        // a chariot blocked by its own soldier, a piece of the other's: not moved
        drag(board, 0, 36);
        drag(board, 67, 66);
        // the horse: sent, made when the server echoes it
        drag(board, 1, 20);
        DataInputStream move = peer.next(40, in -> in.readByte() == 21 && in.readInt() == 1 && in.readInt() == 2 && in.readInt() == Dialogs.player.id);
        // A move carries from, to, the player to move next and the mover's remaining time.
        assertEquals(1, move.readByte());
        assertEquals(20, move.readByte());
        assertEquals(peer.id, move.readInt());
        assertTrue(move.readInt() < GAME_MS);
        // The board changes only when the server echoes the move.
        Game.waitFor(() -> points(board)[20] == -4 && points(board)[1] == 0 && soft("pleaseWait"));
        assertEquals(-5, points(board)[0]);
        assertEquals(6, points(board)[67]);
        // given up: the other wins; the table joined again shows its seats, not that game
        menu(4);
        peer.next(40, in -> in.readByte() == 37);
        Game.waitFor(() -> Game.screen() instanceof BoardListScreen && BaseScreen.activeDialog == null);
        join(2);
        Game.waitFor(() -> soft("ready"));
    }

    @Test
    public void aDrawRefusedThenAgreedAGeneralTakenAndAConcessionEndTheGameWithItsResultAndMoney() throws Exception {
        enterChess(0);
        GameRoomScreen table = join(3);
        peerAt(1, 3);
        Game.waitFor(() -> table.getPlayer(peer.id) != null);
        // The chips before: a draw leaves them, a win adds 100, the concession takes the win back.
        long chips = Dialogs.player.chips;
        // a draw offered on the player's turn: refused, then offered by the other and agreed
        start(peer, 1, 3);
        Game.waitFor(() -> table.gameStarted);
        menu(0);
        peer.next(40, in -> in.readByte() == 24 && in.readInt() == 1 && in.readInt() == 3);
        peer.send(40, (byte) 25, 1, 3, false);
        Game.waitFor(() -> bubble("oppNotAgree"));
        peer.send(40, (byte) 24, 1, 3, true);
        Game.waitFor(() -> TextResources.lookup("oppWantDraw").equals(Game.message()));
        Game.press(Game.LEFT_SOFT);
        peer.next(40, in -> in.readByte() == 25);
        Game.waitFor(() -> !table.gameStarted && BaseScreen.activeDialog instanceof ResultList);
        assertEquals(chips, Dialogs.player.chips);
        // its OK tells neither won nor lost
        Game.press(Game.FIRE);
        assertNull(BaseScreen.activeDialog);
        Game.waitFor(() -> soft("close"));
        Game.press(Game.RIGHT_SOFT);

        // the red cannon takes a soldier and gives check; the other does not answer it: the general is taken
        Board last = board(table);
        start(peer, 1, 3);
        // A new board is waited for, so the previous game's points are not read.
        Game.waitFor(() -> table.gameStarted && board(table) != last);
        Board board = board(table);
        drag(board, 64, 67);
        peer.next(40, in -> in.readByte() == 21 && in.readInt() == 1 && in.readInt() == 3 && in.readInt() == Dialogs.player.id);
        peer.send(40, (byte) 21, 1, 3, (byte) 19, (byte) 22);
        Game.waitFor(() -> points(board)[22] == -6 && soft("fire"));
        drag(board, 67, 31);
        peer.next(40, in -> in.readByte() == 21 && in.readInt() == 1 && in.readInt() == 3 && in.readInt() == Dialogs.player.id);
        peer.send(40, (byte) 21, 1, 3, (byte) 1, (byte) 20);
        Game.waitFor(() -> points(board)[20] == -4 && soft("fire"));
        drag(board, 31, 4);
        DataInputStream won = peer.next(40, in -> in.readByte() == 22 && in.readInt() == 1 && in.readInt() == 3);
        assertEquals(Dialogs.player.id, won.readInt());
        // The cannon stands on the black general's point, 4.
        Game.waitFor(() -> BaseScreen.activeDialog instanceof ResultList && Dialogs.player.chips == chips + 100 && points(board)[4] == 6);
        Game.press(Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("justWinChess").equals(Game.message()));
        Game.press(Game.FIRE, Game.RIGHT_SOFT);

        // conceded: the other wins the bet back
        start(peer, 1, 3);
        Game.waitFor(() -> table.gameStarted);
        menu(1);
        // Subcommand 27 names the player who conceded.
        assertEquals(Dialogs.player.id, peer.next(40, in -> in.readByte() == 27 && in.readInt() == 1 && in.readInt() == 3).readInt());
        Game.waitFor(() -> BaseScreen.activeDialog instanceof ResultList && Dialogs.player.chips == chips);
        Game.press(Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("justLostChess").equals(Game.message()));
        // back at the table
        Game.press(Game.FIRE, Game.RIGHT_SOFT);
        // The peer readies again, so start shows on the same table screen.
        peer.send(40, (byte) 16, 1, 3, true);
        Game.waitFor(() -> soft("start"));
        assertSame(table, Game.screen());
    }

    // whether the board makes the move (red's, on a new board with that position, or the start's when null)
    private static boolean moves(int[] position, int from, int to) throws Exception {
        // A fresh board, red to move; a position replaces all 90 points.
        Board board = new Board();
        if (position != null) {
            System.arraycopy(position, 0, points(board), 0, 90);
        }
        board.selectAt(at(board, "X", from), at(board, "Y", from));
        board.releaseAt(at(board, "X", to), at(board, "Y", to));
        // A move the board accepts leaves a pending target.
        return board.pendingTarget != null;
    }

    private static int[] position(int... pieces) {
        // Pieces come in pairs, point then piece; an odd count throws.
        int[] points = new int[90];
        for (int i = 0; i < pieces.length; i += 2) {
            points[pieces[i]] = pieces[i + 1];
        }
        return points;
    }

    @Test
    public void eachPieceMovesOnlyItsOwnWayAndNeverLeavesItsGeneralAttacked() throws Exception {
        // The rules need no game server, only a started client.
        Game.atLogin();
        // horse: one step and one across, not over a piece at its leg
        assertTrue(moves(null, 82, 65));
        assertFalse(moves(null, 82, 64));
        assertFalse(moves(position(85, 1, 82, 4, 73, 7), 82, 63));
        // elephant: two across, not over its eye nor the river
        assertTrue(moves(null, 83, 67));
        assertFalse(moves(position(85, 1, 83, 3, 75, 7), 83, 67));
        assertFalse(moves(position(85, 1, 47, 3), 47, 27));
        // chariot: along a line, not through a piece
        assertTrue(moves(null, 81, 72));
        assertFalse(moves(null, 81, 45));
        // cannon: moves free, takes over exactly one piece
        assertTrue(moves(null, 64, 1));
        assertFalse(moves(null, 64, 19));
        assertTrue(moves(null, 64, 46));
        // soldier: forward, sideways only over the river
        assertTrue(moves(null, 58, 49));
        assertFalse(moves(null, 58, 59));
        assertTrue(moves(position(85, 1, 40, 7), 40, 41));
        assertFalse(moves(position(85, 1, 40, 7), 40, 49));
        // general and advisor: inside the palace
        assertTrue(moves(null, 84, 76));
        assertFalse(moves(position(84, 1), 84, 83));
        // not onto its own piece, not the other's piece
        assertFalse(moves(null, 81, 82));
        assertFalse(moves(null, 0, 9));
        // the generals never face each other on an open file, and a pinned piece stays
        assertFalse(moves(position(85, 1, 4, -1, 49, 5), 49, 48));
        assertTrue(moves(position(85, 1, 4, -1, 49, 5), 49, 40));
        assertFalse(moves(position(85, 1, 76, 6, 13, -5), 76, 75));
        assertFalse(moves(position(85, 1, 12, -5), 85, 84));
        assertTrue(moves(position(85, 1, 12, -5), 85, 76));
        // taking the other general ends the game: made even if it opens a line to its own
        assertTrue(moves(position(85, 1, 58, 7, 31, 6, 22, -6, 4, -1), 31, 4));
    }
}
