import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The game lobby and Caro against the stand-in server, with other players (Peers) at the tables: the game area,
 * rooms and tables, joining, the table's host and guest, a game of Caro to its end, a player's record.
 */
@RunWith(MidpRunner.class)
public class LobbyTest {
    /**
     * These are the peers opened by the running test; leave() closes them after it.
     */
    private final List<Peer> peers = new ArrayList<>();

    @After
    public void leave() throws Exception {
        for (Peer peer : peers) {
            peer.close();
        }
        // The peers are closed before logging out, so the next test finds no players of this one
        // still seated.
        Network.logout();
    }

    // another player in the Caro area
    private Peer peer() throws Exception {
        Peer peer = new Peer("Ban " + Game.newName());
        peers.add(peer);
        peer.send(61, 1);
        // The peer is returned only after the server answers with 1, so the peer is already in the
        // area when the test uses it.
        peer.next(61, in -> in.readInt() == 1);
        return peer;
    }

    // the other player sits at the table of the room
    private static void join(Peer peer, int room, int table, String password) throws Exception {
        // The room is sent first, and then the seat in that room.
        peer.send(7, room);
        peer.send(40, (byte) 8, room, table, password);
        // This waits for the seat's answer, so the peer is seated before the client looks at the
        // table.
        peer.next(40, in -> in.readByte() == 8);
    }

    // a new player enters the world, goes to the entertainment hall and there to the Caro area: its room list
    private static void enterCaro() throws Exception {
        Game.enter();
        MenuItem hall = new MenuItem(1104, "", GameController.instance);
        // The menu item's action is invoked directly instead of being reached through keys.
        hall.invoke(new Object[]{hall, null});
        Game.waitFor(() -> GameController.scene.mode == 6 && Game.screen() == GameController.scene);
        Game.hold(Game.LEFT, () -> GameController.playerSprite.x <= 100);
        // The walk stops once the scene's centre command has id 602, the command the following
        // FIRE runs.
        Game.hold(Game.UP, () -> GameController.scene.centerCommand != null && GameController.scene.centerCommand.commandId == 602);
        Game.press(Game.FIRE);
        // The wait requires that no dialog is open, so the next key presses reach the room list.
        Game.waitFor(() -> Game.screen() instanceof RoomListScreen && BaseScreen.activeDialog == null);
    }

    // the room list: each level's label and its rooms (four, the last of level 2)
    private static ButtonGroup roomList() {
        return (ButtonGroup) Game.field(Game.screen(), "roomPanel");
    }

    private static BoardListScreen tables() throws Exception {
        Game.waitFor(() -> Game.screen() instanceof BoardListScreen && BaseScreen.activeDialog == null);
        return (BoardListScreen) Game.screen();
    }

    private static CaroGameScreen table() throws Exception {
        Game.waitFor(() -> Game.screen() instanceof CaroGameScreen && BaseScreen.activeDialog == null);
        return (CaroGameScreen) Game.screen();
    }

    private static boolean seated(int id) {
        // The players of the CaroGameScreen instance are scanned by id.
        for (Object player : CaroGameScreen.getInstance().players) {
            if (((PlayerItem) player).id == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTableIsJoinedFromTheRoomListAndALockedFullOrTooDearOneAsTheClientChecks() throws Exception {
        Peer host = peer();
        join(host, 1, 1, "");
        // The host locks table 1 with "abc", and two players fill table 2, which the client then
        // refuses as full.
        host.send(40, (byte) 10, 1, 1, "abc");
        Peer first = peer(), second = peer();
        join(first, 1, 2, "");
        join(second, 1, 2, "");
        enterCaro();
        // the rooms by level: the last one (level 2) asks more money than a new player is known to have
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        tables();
        Game.press(Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("wantChargeMoney").equals(Game.message()));
        // charge: the server's offers (SmsTest takes one on to the SMS form)
        Game.press(Game.LEFT_SOFT);
        // The two entries are the charge offers; the two RIGHT_SOFT presses then close them and
        // the charge.
        Game.waitFor(() -> BaseScreen.activeDialog != null && BaseScreen.activeDialog.size() == 2);
        Game.press(Game.RIGHT_SOFT, Game.RIGHT_SOFT);
        // back at the room list, the last room no longer counts the player; the first room: its second table is full
        Game.waitFor(() -> Game.screen() instanceof RoomListScreen && BaseScreen.activeDialog == null && roomList().size() == 7);
        assertEquals(0, ((SlotContentImpl) ((ChatMessageItem) roomList().get(6)).item).current);
        Game.press(Game.FIRE);
        BoardListScreen tables = tables();
        // The title is the text "room" followed by the room number, here 1.
        assertEquals(TextResources.lookup("room") + 1, tables.title);
        Game.press(Game.RIGHT, Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("cantJoin").equals(Game.message()));
        Game.press(Game.FIRE);
        // the menu's table by number (its last entry), none typed: said so
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> Game.screen().menu != null);
        // UP from the first entry of the menu lands on its last.
        Game.press(Game.UP, Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> TextResources.lookup("wrongNumber").equals(Game.message()));
        Game.press(Game.FIRE);
        // the first is locked: a wrong password is refused, the right one seats the player by the host
        Game.press(Game.LEFT, Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type("xyz");
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> "Sai mật khẩu".equals(Game.message()));
        // The first FIRE closes the message, and the second opens table 1 again to ask for the
        // password.
        Game.press(Game.FIRE, Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type("abc");
        Game.press(Game.LEFT_SOFT);
        table();
        assertTrue(seated(host.id) && seated(Dialogs.player.id));
        // After the 12 and room 1 comes the table number; the int read then is the id of the
        // player who sat down.
        assertEquals(Dialogs.player.id, host.next(40, in -> in.readByte() == 12 && in.readInt() == 1).readInt());
    }

    // the table's bubble of the text (a chat line, a ready), shown over a seat
    private static boolean bubble(String text) {
        for (Object bubble : SpeechBubble.openBubbles) {
            if (text.equals(String.join(" ", (String[]) Game.field(bubble, "lines")))) {
                return true;
            }
        }
        return false;
    }

    // whether the right soft key is labelled so
    private static boolean soft(String label) {
        MenuItem command = Game.screen().rightCommand;
        return command != null && label.equals(command.label);
    }

    // the host's menu: its entry of the index, then the entry of the submenu
    private static void menu(int... entries) throws Exception {
        Game.press(Game.LEFT_SOFT);
        for (int entry : entries) {
            Game.waitFor(() -> Game.screen().menu != null);
            for (int i = 0; i < entry; i++) {
                Game.press(Game.DOWN);
            }
            Game.press(Game.FIRE);
        }
    }

    @Test
    public void atTheTableTheHostSetsBetAndPasswordKicksAndStartsAndAGuestWithoutTheBetCannotGetReady() throws Exception {
        enterCaro();
        Game.press(Game.FIRE);
        tables();
        // the third table of the first room, empty: the player is its host
        Game.press(Game.RIGHT, Game.RIGHT, Game.FIRE);
        table();
        Peer guest = peer();
        join(guest, 1, 3, "");
        Game.waitFor(() -> seated(guest.id));
        // the bet: option, set the bet; one above the player's money is refused with the money the player has
        menu(0, 0);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        // 9999999 is taken to be more than the player's gold, so the bet is refused.
        Game.type("9999999");
        Game.press(Game.LEFT_SOFT);
        assertEquals(TextResources.lookup("banChiCo") + NumUtil.formatNumber(Dialogs.player.gold) + TextResources.lookup("setMaxMoney"), Game.message());
        Game.press(Game.FIRE);
        // menu(0, 0) opens the bet input again; the refusal only showed a message.
        menu(0, 0);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type("500");
        Game.press(Game.LEFT_SOFT);
        // The guest gets the new bet after room 1 and table 3.
        assertEquals(500, guest.next(40, in -> in.readByte() == 19 && in.readInt() == 1 && in.readInt() == 3).readInt());
        // the password: option, set the password; the table is listed locked
        menu(0, 2);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type("pw");
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> TextResources.lookup("setPassed").equals(Game.message()));
        Game.press(Game.FIRE);
        Peer other = peer();
        other.send(7, 1);
        DataInputStream list = other.next(7, in -> true);
        // Two entries of 13 bytes each are skipped, so the third table's number comes next,
        // followed by an int and its lock flag.
        list.skipBytes(2 * 13);
        assertEquals(3, list.readInt());
        list.readInt();
        assertTrue(list.readBoolean());
        // table chat both ways
        Game.type("Chào bạn");
        assertEquals("Chào bạn", guest.next(40, in -> in.readByte() == 9 && in.readInt() == 1 && in.readInt() == 3 && in.readInt() == Dialogs.player.id).readUTF());
        guest.send(40, (byte) 9, 1, 3, "Chơi nào");
        Game.waitFor(() -> bubble("Chơi nào"));
        // kick: the guest is put out, it comes back with the password, gets ready and the host starts
        menu(1);
        guest.next(40, in -> in.readByte() == 11 && in.readInt() == 1 && in.readInt() == 3 && in.readInt() == guest.id);
        Game.waitFor(() -> !seated(guest.id));
        join(guest, 1, 3, "pw");
        // Only after the guest is ready does the right soft key become "start".
        guest.send(40, (byte) 16, 1, 3, true);
        Game.waitFor(() -> soft(TextResources.lookup("start")));
        Game.press(Game.RIGHT_SOFT);
        guest.next(40, in -> in.readByte() == 20 && in.readInt() == 1 && in.readInt() == 3);
        Game.waitFor(() -> CaroGameScreen.getInstance().playing);
        // giving up leaves the table: the guest wins the bet
        menu(4);
        // The message gives the leaving player's id first and the other seated player's id second.
        DataInputStream left = guest.next(40, in -> in.readByte() == 14);
        assertEquals(Dialogs.player.id, left.readInt());
        assertEquals(guest.id, left.readInt());
        tables();

        // a player beats another for all its money, then asks a bet that the player (19500) has not
        Peer rich = peer(), poor = peer();
        join(rich, 1, 6, "");
        join(poor, 1, 6, "");
        // The rich player's bet is 20000, which the poor player loses by conceding; the rich
        // player then raises it to 30000.
        rich.send(40, (byte) 19, 1, 6, 20000);
        poor.next(40, in -> in.readByte() == 19);
        poor.send(40, (byte) 16, 1, 6, true);
        rich.next(40, in -> in.readByte() == 16);
        rich.send(40, (byte) 20, 1, 6, (byte) 1);
        poor.next(40, in -> in.readByte() == 20);
        poor.send(40, (byte) 27, 1, 6);
        rich.next(40, in -> in.readByte() == 37);
        poor.send(40, (byte) 14, 1, 6);
        rich.next(40, in -> in.readByte() == 14);
        rich.send(40, (byte) 19, 1, 6, 30000);
        // The client walks over only after the rich player hears its own 30000 bet back, so the
        // bet is in place before the player arrives.
        rich.next(40, in -> in.readByte() == 19 && in.readInt() == 1 && in.readInt() == 6 && in.readInt() == 30000);
        // Five RIGHT presses reach the sixth table.
        Game.press(Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.FIRE);
        table();
        // This is the 500 lost by giving up the earlier game: 20000 − 500 = 19500, under the 30000
        // now asked.
        assertEquals(19500, Dialogs.player.gold);
        // the table, not the game given up; ready
        Game.waitFor(() -> soft(TextResources.lookup("ready")));
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> TextResources.lookup("youCantReadyLessMoney").equals(Game.message()));
        Game.press(Game.FIRE);
        // leaving: the host hears it and stays the host
        menu(3);
        left = rich.next(40, in -> in.readByte() == 14);
        assertEquals(Dialogs.player.id, left.readInt());
        assertEquals(rich.id, left.readInt());
        tables();
        // closing the tables and the rooms: back on the map of the entertainment hall
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.screen() instanceof RoomListScreen && BaseScreen.activeDialog == null);
        Game.press(Game.RIGHT_SOFT);
        // The room list returns first and then the map; protocolMode 0 is waited for along with
        // the map.
        Game.waitFor(() -> Game.screen() instanceof MapScreen && GameController.scene.mode == 6 && PacketDispatcher.protocolMode == 0);
        // the tables' pictures freed, the room list's (painted until the map came) is kept
        assertNotNull(Assets.boardListBackground);
    }

    @Test
    public void aPlayerInvitedToATableSitsThereOnYesAndANoIsToldTheOneWhoInvited() throws Exception {
        enterCaro();
        Game.press(Game.FIRE);
        tables();
        // the other player, alone at a table, invites the player: yes, the player sits there
        Peer host = peer();
        join(host, 1, 9, "");
        host.send(125, (byte) 1, Dialogs.player.nick);
        // The invitation's text begins with the name of the player who invites.
        Game.waitFor(() -> Game.message() != null && Game.message().startsWith(host.name));
        // LEFT_SOFT answers yes.
        Game.press(Game.LEFT_SOFT);
        table();
        assertTrue(seated(host.id) && seated(Dialogs.player.id));
        // the player invites a third one from the table's menu; it says no
        Peer other = peer();
        menu(1);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type(other.name);
        Game.press(Game.LEFT_SOFT);
        // The invited player hears the inviter's id after the 1.
        assertEquals(Dialogs.player.id, other.next(125, in -> in.readByte() == 1).readInt());
        // The refusal names the inviter, so the tip goes to this client.
        other.send(45, (byte) 4, Dialogs.player.id, false);
        Game.waitFor(() -> (other.name + " đã từ chối lời mời").equals(Game.tip()));
    }

    private static int intField(String name) {
        return (Integer) Game.field(CaroGameScreen.getInstance(), name);
    }

    // a tap on the cell of the board, where the screen shows it once its view stopped moving
    private static void tap(int x, int y) throws Exception {
        // While the view scrolls, currentX and currentY differ from the targets and the pixel
        // below would point at another cell.
        Game.waitFor(() -> intField("currentX") == intField("targetX") && intField("currentY") == intField("targetY"));
        int size = Point2.cellSize;
        // The tap hits the centre of the cell, shifted by the scroll and the board's offset. For
        // example, with a size of 16, x 11, currentX 0 and boardOffsetX 5, the pixel is 11·16 + 8
        // − 0 + 5 = 189.
        int px = x * size + size / 2 - intField("currentX") + intField("boardOffsetX");
        int py = y * size + size / 2 - intField("currentY") + intField("boardOffsetY");
        Display2.canvas.pointerPressed(px, py);
        Display2.canvas.pointerReleased(px, py);
    }

    @Test
    public void caroIsPlayedByKeysAndTouchToFiveInARowThatWinsTheBetAndAConcessionLosesIt() throws Exception {
        enterCaro();
        // DOWN moves to room 2.
        Game.press(Game.DOWN, Game.FIRE);
        tables();
        Game.press(Game.FIRE);
        table();
        Peer guest = peer();
        join(guest, 2, 1, "");
        Game.waitFor(() -> seated(guest.id));
        guest.send(40, (byte) 16, 2, 1, true);
        Game.waitFor(() -> soft(TextResources.lookup("start")));
        Game.press(Game.RIGHT_SOFT);
        DataInputStream start = guest.next(40, in -> in.readByte() == 20 && in.readInt() == 2 && in.readInt() == 1);
        start.readInt();
        assertEquals(Dialogs.player.id, start.readInt());
        Game.waitFor(() -> CaroGameScreen.getInstance().playing);
        CellGrid board = (CellGrid) Game.field(CaroGameScreen.getInstance(), "board");
        // the cursor moves with the keys; fire places a stone on the player's turn, the other player sees it
        Game.press(Game.RIGHT, Game.LEFT, Game.RIGHT_SOFT);
        assertEquals(10, board.cursorX);
        DataInputStream move = guest.next(40, in -> in.readByte() == 21 && in.readInt() == 2 && in.readInt() == 1 && in.readInt() == Dialogs.player.id);
        assertEquals(10, move.readByte());
        assertEquals(10, move.readByte());
        // The move ends with the id of the player whose turn comes next, here the guest.
        assertEquals(guest.id, move.readInt());
        // not on the other's turn
        Game.press(Game.DOWN, Game.RIGHT_SOFT);
        // The stone keyed at (10, 11) on the guest's turn leaves that cell empty (-1).
        assertEquals(-1, board.getCell(10, 11).playerId);
        for (int i = 0; i < 4; i++) {
            int row = i;
            // The guest plays down column 0, far from row 10, so it never blocks the player's
            // line.
            guest.send(40, (byte) 21, 2, 1, (byte) 0, (byte) row);
            Game.waitFor(() -> board.getCell(0, row).playerId == guest.id);
            if (i == 0) {
                // an occupied cell is refused
                Game.press(Game.UP, Game.RIGHT_SOFT);
                Game.waitFor(() -> bubble(TextResources.lookup("noTrue")));
            }
            // the next cell to the right: by touch, then by the keys
            if (i % 2 == 0) {
                // The taps go to x 11 and 13. The RIGHT presses go one cell past the last stone
                // placed, tapped or keyed.
                tap(11 + i, 10);
            } else {
                Game.press(Game.RIGHT, Game.RIGHT_SOFT);
            }
            // The fifth stone (i = 3) reaches the guest as 22 instead of 21.
            guest.next(40, in -> in.readByte() == (row < 3 ? 21 : 22) && in.readInt() == 2 && in.readInt() == 1 && in.readInt() == Dialogs.player.id);
        }
        // five in a row: the line from its first stone, the bet won
        Game.waitFor(() -> !CaroGameScreen.getInstance().playing && Dialogs.player.chips == 20100);
        // The line is reported from its first stone at x 10, running in direction (1, 0).
        assertEquals(10, intField("lastMoveX"));
        assertEquals(1, intField("lastDirX"));
        assertEquals(0, intField("lastDirY"));
        assertEquals(Dialogs.player.id, board.getCell(14, 10).playerId);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof ResultList);
        Game.press(Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("justWinCaro").equals(Game.message()));
        Game.press(Game.FIRE);
        // OK: back at the table, a second game conceded
        Game.press(Game.RIGHT_SOFT);
        guest.send(40, (byte) 16, 2, 1, true);
        Game.waitFor(() -> soft(TextResources.lookup("start")));
        Game.press(Game.RIGHT_SOFT);
        // placedCount 0 shows the new game's board, so the concession below does not act on the
        // finished one.
        Game.waitFor(() -> CaroGameScreen.getInstance().playing && board.placedCount == 0);
        menu(0);
        assertEquals(Dialogs.player.id, guest.next(40, in -> in.readByte() == 27 && in.readInt() == 2 && in.readInt() == 1).readInt());
        Game.waitFor(() -> !CaroGameScreen.getInstance().playing && Dialogs.player.chips == 20000);
    }

    // the cells of a full board without five in a row: ((x + 2y) / 2) even for the first player, odd for the other
    private static boolean firsts(int x, int y) {
        // Each row falls into runs of two cells, and the next row shifts by one cell, so neither
        // side ever gets five in a row. For example, (0,0) and (1,0) give 0 (first player), (2,0)
        // gives 1, and (0,1) gives 1.
        return (x + 2 * y) / 2 % 2 == 0;
    }

    @Test
    public void aFullBoardIsADraw() throws Exception {
        enterCaro();
        Game.press(Game.DOWN, Game.FIRE);
        tables();
        Game.press(Game.RIGHT, Game.FIRE);
        table();
        Peer guest = peer();
        join(guest, 2, 2, "");
        Game.waitFor(() -> seated(guest.id));
        guest.send(40, (byte) 16, 2, 2, true);
        Game.waitFor(() -> soft(TextResources.lookup("start")));
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> CaroGameScreen.getInstance().playing);
        CellGrid board = (CellGrid) Game.field(CaroGameScreen.getInstance(), "board");
        // These are held in an array so the lambdas can read them. next[0] is the guest's next
        // cell as y·20 + x, and next[1] is the number of stones expected on the board.
        int[] next = {0, 0};
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                if (!firsts(x, y)) {
                    continue;
                }
                while (board.cursorY != y) {
                    Game.press(Game.DOWN);
                }
                while (board.cursorX != x) {
                    Game.press(Game.RIGHT);
                }
                Game.press(Game.RIGHT_SOFT);
                guest.next(40, in -> in.readByte() == 21 && in.readInt() == 2 && in.readInt() == 2 && in.readInt() == Dialogs.player.id);
                // The first player's cells are skipped, so the guest only takes its own.
                while (firsts(next[0] % 20, next[0] / 20)) {
                    next[0]++;
                }
                guest.send(40, (byte) 21, 2, 2, (byte) (next[0] % 20), (byte) (next[0] / 20));
                next[0]++;
                next[1] += 2;
                // Both stones of the round must be on the board before the next key move, so the
                // turn is the player's again.
                Game.waitFor(() -> board.placedCount == next[1]);
            }
        }
        Game.waitFor(() -> !CaroGameScreen.getInstance().playing && bubble(TextResources.lookup("gameDraw")));
        // A draw leaves the chips where they were.
        assertEquals(20000, Dialogs.player.chips);
    }

    // a game at the table of room 2 hosted by the player, the guest ready, lost by the one who concedes
    private static void concede(Peer guest, int table, boolean guestLoses) throws Exception {
        guest.send(40, (byte) 16, 2, table, true);
        Game.waitFor(() -> soft(TextResources.lookup("start")));
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> CaroGameScreen.getInstance().playing);
        if (guestLoses) {
            guest.send(40, (byte) 27, 2, table);
        } else {
            menu(0);
        }
        Game.waitFor(() -> BaseScreen.activeDialog instanceof ResultList);
        // FIRE closes the results, and RIGHT_SOFT returns to the table for the next game.
        Game.press(Game.FIRE, Game.RIGHT_SOFT);
    }

    @Test
    public void theOpponentsRecordShowsTheGamesTheServerCounted() throws Exception {
        enterCaro();
        Game.press(Game.DOWN, Game.FIRE);
        tables();
        Game.press(Game.RIGHT, Game.RIGHT, Game.FIRE);
        table();
        Peer guest = peer();
        join(guest, 2, 3, "");
        Game.waitFor(() -> seated(guest.id));
        // Seen by the guest, these two games are one won and one given up, which the record below
        // shows.
        concede(guest, 3, true);
        concede(guest, 3, false);
        // the menu's opponent profile, with the achievements tab of a game area: Caro
        menu(2);
        Game.waitFor(() -> Game.screen() instanceof ProfileScreen);
        ProfileScreen profile = (ProfileScreen) Game.screen();
        Game.press(Game.RIGHT, Game.RIGHT, Game.FIRE, Game.DOWN, Game.DOWN, Game.FIRE);
        ListPanel tabs = (ListPanel) Game.field(profile, "tabPanel");
        // The Caro tab exists only once the record has arrived.
        Game.waitFor(() -> tabs.indexOfLabel(TextResources.lookup("caro")) != -1);
        ButtonGroup page = tabs.getPage(tabs.indexOfLabel(TextResources.lookup("caro")));
        assertTrue(page.visible && page.width == tabs.contentArea.width);
        String[] texts = new String[page.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((Label) page.get(i)).text;
        }
        assertArrayEquals(new String[]{TextResources.lookup("won") + "1", TextResources.lookup("lose") + "0",
                TextResources.lookup("giveup") + "1"}, texts);
    }
}
