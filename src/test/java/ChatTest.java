import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The chat rooms (the cafe) and the inbox against the stand-in server, with a second player (a Peer): the rooms and
 * their boards, chat, the host's actions, a shared image, private messages, and what the server pushes.
 */
@RunWith(MidpRunner.class)
public class ChatTest {
    private Peer peer;

    /**
     * Runs after every test: some tests never create a peer, and logging out makes the next test
     * start from login.
     */
    @After
    public void leave() throws Exception {
        if (peer != null) {
            peer.close();
        }
        Network.logout();
    }

    private static CharacterSprite me() {
        return GameController.playerSprite;
    }

    // the peer in the chat rooms, in the board of room 1
    private static void peerJoins(Peer peer, int board, String password) throws Exception {
        // The peer enters mode 18, the one the client reports in the cafe, and waits for the
        // server to confirm it before joining.
        peer.send(61, 18);
        peer.next(61, in -> in.readInt() == 18);
        // Subcommand 3 joins room 1's board with the password; waiting for its echo makes the peer
        // present before the client looks.
        peer.send(49, (byte) 3, 1, board, password);
        peer.next(49, in -> in.readByte() == 3);
    }

    // from the map, the cafe of the city: its rooms
    private static RoomListScreen toTheCafe() throws Exception {
        // by the way between the bus station and the lamp
        Game.hold(Game.RIGHT, () -> me().x >= 774);
        Game.hold(Game.UP, () -> me().y <= 110);
        // Right until the scene's centre command is 2019; fire then takes that command.
        Game.hold(Game.RIGHT, () -> GameController.scene.centerCommand.commandId == 2019);
        Game.press(Game.FIRE);
        // The list is used only once no dialog covers it.
        Game.waitFor(() -> Game.screen() instanceof RoomListScreen && BaseScreen.activeDialog == null);
        return (RoomListScreen) Game.screen();
    }

    @Test
    public void entersTheCafeListsRoomsAndBoardsJoinsABoardWithItsPasswordAndLeaves() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        peerJoins(peer, 1, "");
        // The peer, first in board 1 and so its host, locks it with "abc".
        peer.send(49, (byte) 8, 1, 1, "abc");
        Game.enter();
        RoomListScreen rooms = toTheCafe();
        assertEquals(18, PacketDispatcher.protocolMode);
        ButtonGroup rows = (ButtonGroup) rooms.root.get(0);
        assertEquals(3, rows.size());
        // Rows are laid out one under another, never overlapping.
        assertTrue(rows.get(1).y >= rows.get(0).y + rows.get(0).height);
        Game.press(Game.UP);
        SlotContentImpl room = (SlotContentImpl) ((ChatMessageItem) Game.screen().focused).item;
        assertEquals("Cà phê Sáng", room.getTitle());
        // One player, the peer, of a room of 60.
        assertEquals("1/60", room.getCountText());

        // its boards: the first one has the other player and a password
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof BoardListScreen && BaseScreen.activeDialog == null);
        BoardListScreen boards = (BoardListScreen) Game.screen();
        assertEquals("Cà phê Sáng", boards.title);
        java.util.Vector list = (java.util.Vector) Game.screen().root.get(0).okCommand.data;
        assertEquals(6, list.size());
        assertTrue(((ItemRecord) list.elementAt(0)).hasPassword);
        // The locked board's count is the peer alone.
        assertEquals(1, ((ItemRecord) list.elementAt(0)).quantity);

        // the menu's board by number: one that does not exist is refused
        Game.press(Game.LEFT_SOFT);
        pick(0);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type("99");
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> "Không có bàn này".equals(Game.message()));
        Game.press(Game.FIRE);
        // none typed: said so
        Game.press(Game.LEFT_SOFT);
        pick(0);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> TextResources.lookup("wrongNumber").equals(Game.message()));
        Game.press(Game.FIRE);

        // a wrong password is refused, the right one lets in
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type("sai");
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> "Sai mật khẩu".equals(Game.message()));
        // The first fire closes the refusal, the second opens the board again and its password
        // field.
        Game.press(Game.FIRE, Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type("abc");
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> Game.screen() instanceof ChatRoom);
        ChatRoom chat = (ChatRoom) Game.screen();
        assertEquals(peer.id, chat.hostId);
        assertEquals(2, chat.players.size());
        // Subcommand 12 with the player's id tells the peer who joined.
        peer.next(49, in -> in.readByte() == 12 && in.readInt() == Dialogs.player.id);

        // out of the board, the cafe, back on the map by the cafe
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> Game.screen().menu != null);
        // Up from the first entry wraps to the last one, which leaves the board.
        Game.press(Game.UP, Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof BoardListScreen && BaseScreen.activeDialog == null);
        // The leaving message carries the player who left, then the host.
        DataInputStream left = peer.next(49, in -> in.readByte() == 4);
        assertEquals(Dialogs.player.id, left.readInt());
        assertEquals(peer.id, left.readInt());
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.screen() instanceof RoomListScreen && BaseScreen.activeDialog == null);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.screen() instanceof MapScreen && PacketDispatcher.protocolMode == 0);
        assertEquals(1, GameController.scene.mode);
        // Leaving the cafe puts the player back on the map at x 828, by the cafe.
        assertEquals(828, me().x);
    }

    // from the map into the board of room 1 (without a password)
    private static ChatRoom intoBoard(int board) throws Exception {
        toTheCafe();
        Game.press(Game.UP, Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof BoardListScreen && BaseScreen.activeDialog == null);
        // Boards are numbered from 1; the first is focused, each right moves one board on.
        for (int i = 1; i < board; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof ChatRoom && BaseScreen.activeDialog == null);
        return (ChatRoom) Game.screen();
    }

    // the chat log: each sender's run of lines
    private static java.util.Vector log(ChatRoom room) {
        return ((ChatLog) Game.field(room, "messageView")).items;
    }

    private static String lines(Object entry) {
        return ((StoreHelper) entry).name + ": " + String.join("|", ((StoreHelper) entry).values);
    }

    @Test
    public void aLineTypedOnOneClientShowsOnTheOtherTheLinesOfOneSenderMergeAndAnEmptyOneIsNotSent() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        peerJoins(peer, 1, "");
        String name = Game.enter();
        ChatRoom room = intoBoard(1);
        Game.type("Xin chào");
        Game.press(Game.FIRE);
        // A line of only a space is not sent: the peer's next line is the third one.
        Game.type(" ");
        Game.press(Game.FIRE);
        Game.type("Mình mới đến");
        Game.press(Game.FIRE);
        DataInputStream line = peer.next(49, in -> in.readByte() == 5);
        assertEquals(Dialogs.player.id, line.readInt());
        assertEquals(name, line.readUTF());
        assertEquals("Xin chào", line.readUTF());
        line = peer.next(49, in -> in.readByte() == 5);
        line.readInt();
        line.readUTF();
        assertEquals("Mình mới đến", line.readUTF());

        peer.send(49, (byte) 5, 1, 1, "Chào bạn");
        peer.send(49, (byte) 5, 1, 1, "Bạn ở đâu?");
        // Waits for the peer's second line to join its first, so the log holds exactly one entry
        // per sender's run.
        Game.waitFor(() -> log(room).size() == 2 && ((StoreHelper) log(room).elementAt(1)).values.length == 2);
        assertEquals(name + ": Xin chào|Mình mới đến", lines(log(room).elementAt(0)));
        assertEquals(peer.name + ": Chào bạn|Bạn ở đâu?", lines(log(room).elementAt(1)));
    }

    // the entry of the screen's menu at the index, reached with down (the menu wraps round) and picked with fire
    private static void pick(int index) throws InterruptedException {
        Game.waitFor(() -> Game.screen().menu != null);
        PopupWidget menu = Game.screen().menu;
        // The index must exist in the menu, or this loop never ends.
        while (menu.selectedIndex != index) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    @Test
    public void theHostSetsAPasswordInvitesAndKicksAndAKickedOrInvitedPlayerIsMoved() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        Game.enter();
        ChatRoom room = intoBoard(2);
        // The first player into an empty board is its host.
        assertEquals(Dialogs.player.id, room.hostId);
        peerJoins(peer, 2, "");
        Game.waitFor(() -> room.players.size() == 2);

        // the password: the board shows locked in the list
        Game.press(Game.LEFT_SOFT);
        pick(3);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type("xyz");
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> TextResources.lookup("setPassed").equals(Game.message()));
        Game.press(Game.FIRE);
        boolean locked = false;
        // Polled up to 20 times, because a single list request could be answered before the lock
        // is stored.
        for (int i = 0; i < 20 && !locked; i++) {
            // the request reaches the server after the client's
            peer.send(49, (byte) 2, 1);
            DataInputStream list = peer.next(49, in -> in.readByte() == 2);
            // Read as laid out in the reply: 9 bytes, the board number, an int, then the lock
            // flag.
            list.skipBytes(9);
            assertEquals(2, list.readInt());
            list.readInt();
            locked = list.readBoolean();
        }
        assertTrue(locked);

        // from the list of the board's players: an invitation, declined
        Game.press(Game.RIGHT, Game.LEFT_SOFT);
        pick(0);
        pick(0);
        DataInputStream invitation = peer.next(45, in -> in.readByte() == 4);
        assertEquals(Dialogs.player.id, invitation.readInt());
        peer.send(45, (byte) 4, Dialogs.player.id, false);
        Game.waitFor(() -> (peer.name + " đã từ chối lời mời").equals(Game.tip()));

        // the other player put out of the board
        Game.press(Game.LEFT_SOFT);
        pick(5);
        pick(0);
        // The kick names room 1, board 2 and the peer.
        peer.next(49, in -> in.readByte() == 7 && in.readInt() == 1 && in.readInt() == 2 && in.readInt() == peer.id);
        Game.waitFor(() -> room.players.size() == 1);

        // the other player's invitation into its board with a password, accepted
        peer.send(49, (byte) 3, 1, 3, "");
        peer.send(49, (byte) 8, 1, 3, "kin");
        peer.send(49, (byte) 13, 1, 3, Dialogs.player.id);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof MessagePanel);
        Game.press(Game.LEFT_SOFT);
        // A new chat room, not the one left behind.
        Game.waitFor(() -> Game.screen() instanceof ChatRoom && Game.screen() != room);
        assertEquals(peer.id, ((ChatRoom) Game.screen()).hostId);

        // put out of it: told, back to the boards
        peer.send(49, (byte) 7, 1, 3, Dialogs.player.id);
        Game.waitFor(() -> TextResources.lookup("youAreKicked").equals(Game.message()));
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof BoardListScreen && BaseScreen.activeDialog == null);
    }

    // the entry of the screen's menu of that label, picked with fire
    private static void pick(String label) throws InterruptedException {
        Game.waitFor(() -> Game.screen().menu != null);
        int index = 0;
        // The label must be in the menu, or the index runs past its entries.
        while (!label.equals(((ToggleItem) Game.screen().menu.get(index)).text)) {
            index++;
        }
        pick(index);
    }

    @Test
    public void anImageSharedReachesTheBoardAndOneArrivingAfterTheWaitIsCancelledIsNotShown() throws Exception {
        // The picture is stored under "anh" so the share menu lists it by that name.
        byte[] picture = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/tiles/decor.png"));
        StoreHelper.writeImage("anh", picture);
        peer = new Peer("Ban " + Game.newName());
        peerJoins(peer, 4, "");
        Game.enter();
        ChatRoom room = intoBoard(4);

        // shared, it reaches the other player; the other's image comes back while the client waits
        Game.press(Game.LEFT_SOFT);
        pick(1);
        pick("anh");
        DataInputStream image = peer.next(49, in -> in.readByte() == 11);
        byte[] got = new byte[image.readInt()];
        image.readFully(got);
        assertArrayEquals(picture, got);
        // 1002 while the client waits for the board's image, 1001 once it shows (state 2); fire
        // then returns to state 0.
        assertEquals(1002, room.centerCommand.commandId);
        peer.send(49, (byte) 11, 1, 4, picture.length, picture);
        Game.waitFor(() -> room.state == 2 && room.centerCommand.commandId == 1001);
        assertNotNull(Game.field(room, "sharedImage"));
        Game.press(Game.FIRE);
        assertEquals(0, room.state);

        // the wait cancelled: an image after it is not shown
        Game.press(Game.LEFT_SOFT);
        pick(1);
        pick("anh");
        peer.next(49, in -> in.readByte() == 11);
        // Fire cancels the wait before the peer's image arrives.
        Game.press(Game.FIRE);
        assertEquals(0, room.state);
        peer.send(49, (byte) 11, 1, 4, picture.length, picture);
        // This line is sent after the image: once it is in the log, the check that no image is
        // shown is not made too early.
        peer.send(49, (byte) 5, 1, 4, "Ảnh đẹp");
        Game.waitFor(() -> log(room).size() == 1);
        assertEquals(0, room.state);
        assertNull(Game.field(room, "sharedImage"));
    }

    @Test
    public void theMenusMusicIsTheServersPiecePlayedAgain() throws Exception {
        Game.enter();
        intoBoard(5);
        Object before = Game.field(MidiPlayer.class, "instance");
        Game.press(Game.LEFT_SOFT);
        pick(TextResources.lookup("music"));
        // A new player instance, not the old one reused, and one whose media player exists.
        Game.waitFor(() -> Game.field(MidiPlayer.class, "instance") != before && Game.field(Game.field(MidiPlayer.class, "instance"), "player") != null);
        javax.microedition.media.Player music = (javax.microedition.media.Player) Game.field(Game.field(MidiPlayer.class, "instance"), "player");
        // Started means the piece is playing, not just loaded.
        assertEquals(javax.microedition.media.Player.STARTED, music.getState());
    }

    // a message of the inbox: who from, what, its type
    private static String entry(Object entry) {
        return ((ChatEntry) entry).title + ": " + ((ChatEntry) entry).subtitle + " (" + ((ChatEntry) entry).status + ")";
    }

    @Test
    public void aPrivateMessageArrivesInTheInboxWithTheBlinkingIconIsAnsweredAndDeleted() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        String name = Game.enter();
        // One message addressed by id and one by name: both reach the same inbox, as two entries.
        peer.send(20, (byte) 1, Dialogs.player.id, "Chào bạn");
        peer.send(20, (byte) 2, name, "Đi cà phê không?");
        Game.waitFor(() -> FriendScreen.friends.size() == 2);
        assertEquals(peer.name + ": Chào bạn (2)", entry(FriendScreen.friends.elementAt(0)));
        // Index 0 flags the friends' tab, index 1 the admin's tab.
        assertTrue(FriendScreen.newMessages[0]);
        assertEquals(TextResources.lookup("haveNewMsg"), Game.tip());
        // the admin's message in its own tab
        StandIn.operator("message Chào mừng " + name);
        Game.waitFor(() -> FriendScreen.admins.size() == 1);
        assertEquals("Admin: Chào mừng " + name + " (0)", entry(FriendScreen.admins.elementAt(0)));
        assertTrue(FriendScreen.newMessages[1]);

        // the inbox from the map's message key: the friends' tab, seen
        Game.press(Game.RIGHT_SOFT);
        pick(0);
        Game.waitFor(() -> Game.screen() instanceof FriendScreen);
        FriendScreen inbox = (FriendScreen) Game.screen();
        assertEquals(0, inbox.tabs.getSelectedIndex());
        // Opening the friends' tab clears its flag, the admin's one stays until its tab is shown.
        assertFalse(FriendScreen.newMessages[0]);

        // the first message (under the tabs) answered
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitFor(() -> "Chào bạn".equals(Game.message()));
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type("Chào, mình là " + name);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> TextResources.lookup("sentMsg").equals(Game.message()));
        DataInputStream answer = peer.next(20, in -> in.readByte() == 1 && in.readInt() == Dialogs.player.id);
        assertEquals(name, answer.readUTF());
        assertEquals("Chào, mình là " + name, answer.readUTF());
        // The answer goes out with type 2.
        assertEquals(2, answer.readByte());
        Game.press(Game.FIRE);

        // the admin's tab, from the list with the right key: seen, its icon stops; back with the left key
        Game.press(Game.RIGHT);
        assertEquals(1, inbox.tabs.getSelectedIndex());
        assertFalse(FriendScreen.newMessages[1]);
        // the focus goes with the tab (not left on the hidden page)
        assertSame(inbox.tabs.tabBar.get(1), inbox.focused);
        Game.press(Game.LEFT);

        // deleted: the second message, then all
        Game.press(Game.DOWN, Game.DOWN, Game.RIGHT_SOFT);
        pick(0);
        assertEquals(1, FriendScreen.friends.size());
        assertEquals(peer.name + ": Chào bạn (2)", entry(FriendScreen.friends.elementAt(0)));
        Game.press(Game.RIGHT_SOFT);
        pick(1);
        assertTrue(FriendScreen.friends.isEmpty());

        // a message to a player by name, from the menu
        Game.press(Game.RIGHT_SOFT);
        pick(3);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type(peer.name);
        // Down moves from the name field to the text field.
        Game.press(Game.DOWN);
        Game.type("Hẹn gặp lại");
        Game.press(Game.LEFT_SOFT);
        DataInputStream message = peer.next(20, in -> in.readByte() == 1 && in.readInt() == Dialogs.player.id);
        message.readUTF();
        assertEquals("Hẹn gặp lại", message.readUTF());
        // the list emptied, the keys still move: the admin's tab again
        Game.press(Game.RIGHT);
        assertEquals(1, inbox.tabs.getSelectedIndex());
    }

    @Test
    public void announcementsDownloadPromptsAndLinksFromTheServerShow() throws Exception {
        Game.enter();
        StandIn.operator("notice Máy chủ bảo trì lúc 23 giờ");
        Game.waitFor(() -> "Máy chủ bảo trì lúc 23 giờ".equals(Game.message()));
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog == null);

        // a new version and a download: the download on the left, cancel on the right
        StandIn.operator("update http://localhost/mgo.jad Đã có phiên bản mới");
        Game.waitFor(() -> "Đã có phiên bản mới".equals(Game.message()));
        assertEquals("http://localhost/mgo.jad", Dialogs.downloadUrl);
        assertEquals(TextResources.lookup("download"), BaseScreen.activeDialog.backCommand.label);
        // The right soft key cancels and no dialog remains.
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog == null);
        StandIn.operator("download http://localhost/ban-do.jar Tải bản đồ mới");
        Game.waitFor(() -> "Tải bản đồ mới".equals(Game.message()));
        assertEquals("http://localhost/ban-do.jar", Dialogs.downloadUrl);
        Game.press(Game.RIGHT_SOFT);

        // a page offered: opened with OK
        StandIn.operator("link 3 http://localhost/su-kien");
        Game.waitFor(() -> TextResources.lookup("browserWeb").equals(Game.message()));
        // The offered page is the dialog's OK data, opened by fire.
        assertEquals("http://localhost/su-kien", BaseScreen.activeDialog.okCommand.data);
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog == null);
    }
}
