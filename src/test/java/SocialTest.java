import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Friends, profile, diary, visits and achievements against the stand-in server, with other players (Peers): the
 * client's requests from the map, the inbox, the friend list, the profile and the diary, and what the server kept.
 */
@RunWith(MidpRunner.class)
public class SocialTest {
    private Peer peer, other;

    /**
     * JUnit makes a new instance for each test, so a peer is null unless this test made it. Peers
     * are closed even when the test failed, and the logout leaves the next test at the login.
     */
    @After
    public void leave() throws Exception {
        for (Peer p : new Peer[]{peer, other}) {
            if (p != null) {
                p.close();
            }
        }
        Network.logout();
    }

    private static MapScreen scene() {
        return GameController.scene;
    }

    // whether the centre key runs the command of the id (what is near; 2: nothing, the own buttons)
    private static boolean selects(int id) {
        MenuItem command = scene().centerCommand;
        return command != null && command.commandId == id;
    }

    // a command of the world's menus, run as picking it runs it
    private static void command(int id) {
        MenuItem item = new MenuItem(id, "", GameController.instance);
        item.invoke(new Object[]{item, null});
    }

    private static String text(Object owner, String name) {
        Object widget = Game.field(owner, name);
        // Only these two widget kinds are read; any other field type throws ClassCastException.
        return widget instanceof TextField2 ? ((TextField2) widget).getText() : ((Label) widget).text;
    }

    private static boolean message(String text) {
        // The expected text comes first, so a null message gives false instead of throwing.
        return text.equals(Game.message());
    }

    // the rows of the friend list on show
    private static Vector rows() {
        return (Vector) Game.field(Game.screen(), "friends");
    }

    private static int rowUser(int index) {
        return ((FriendRecord) rows().elementAt(index)).userId;
    }

    // the city entry of the Bình dân houses: visit a friend's house, the own friend list
    private static ProfileScreen friendList() throws Exception {
        // The hold ends with command 3 under the centre key. FIRE, DOWN, FIRE then picks that
        // menu's second entry.
        Game.hold(Game.LEFT, () -> selects(3));
        Game.press(Game.FIRE, Game.DOWN, Game.FIRE);
        // The mode is set before the rows come in, so callers still wait for the rows they need.
        Game.waitFor(() -> Game.screen() instanceof ProfileScreen && ProfileScreen.friendMode == 0);
        return (ProfileScreen) Game.screen();
    }

    @Test
    public void aFriendRequestFromTheMapIsAcceptedAndTheFriendListShowsTheFriendOnlineUntilDeleted() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        String name = Game.enter();
        // the other player's buttons: make friends, with a message
        Game.waitFor(() -> scene().nearestActor == scene().actors.findById(peer.id));
        Game.press(Game.FIRE, Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type("Kết bạn nhé");
        Game.press(Game.LEFT_SOFT);
        // The filter reads the type byte and the sender id. The reads that follow start at the
        // name.
        DataInputStream entry = peer.next(20, in -> in.readByte() == 1 && in.readInt() == Dialogs.player.id);
        assertEquals(name, entry.readUTF());
        assertEquals(name + " muốn kết bạn với bạn: Kết bạn nhé", entry.readUTF());
        assertEquals(1, entry.readByte());
        peer.send(121, (byte) 7, Dialogs.player.id);
        assertTrue(peer.next(121, in -> in.readByte() == 7).readBoolean());

        // The list only shows the friend once the server has the link, which the true reply above
        // confirms.
        ProfileScreen list = friendList();
        assertEquals(TextResources.lookup("friend") + " - 1", list.subtitle);
        // DOWN moves the focus from the tab onto the first row.
        Game.press(Game.DOWN);
        FriendRecord friend = (FriendRecord) ((ChatMessageItem) list.focused).item;
        assertEquals(peer.id, friend.userId);
        assertEquals(peer.name, friend.nickname);
        assertTrue(friend.online);
        // menu, delete the friend, yes
        Game.press(Game.LEFT_SOFT, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(TextResources.lookup("delete") + " " + peer.name + " ?", Game.message());
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> message("Đã xóa " + peer.name + " khỏi danh sách bạn bè"));
        assertTrue(rows().isEmpty());
        // Asking the server directly checks the deletion where it is kept, not only on the screen.
        peer.send(121, (byte) 1, peer.id, 0);
        DataInputStream friends = peer.next(121, in -> in.readByte() == 1 && in.readBoolean());
        assertEquals(peer.id, friends.readInt());
        assertEquals(0, friends.readInt());
    }

    @Test
    public void aRequestIsAcceptedFromTheInboxAndAnotherDeniedFromTheWaitingList() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        other = new Peer("Ban " + Game.newName());
        String name = Game.enter();
        peer.send(121, (byte) 6, name, "Chào bạn");
        assertTrue(peer.next(121, in -> in.readByte() == 6).readBoolean());
        // the message key, the inbox: the requests tab, the request, accept
        Game.waitFor(() -> FriendScreen.reports.size() == 1);
        Game.press(Game.RIGHT_SOFT, Game.UP, Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof FriendScreen);
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(peer.name + " muốn kết bạn với bạn: Chào bạn", Game.message());
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> message("Bạn và " + peer.name + " đã là bạn bè"));
        Game.press(Game.FIRE, Game.LEFT_SOFT);

        // The first report is gone once accepted, so a count of one again means the new request
        // has arrived.
        other.send(121, (byte) 9, Dialogs.player.id, "");
        Game.waitFor(() -> FriendScreen.reports.size() == 1);
        ProfileScreen list = friendList();
        assertEquals(peer.id, rowUser(0));
        // menu, invitations: the other player's request, deny (the right soft key)
        Game.press(Game.LEFT_SOFT, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        // The mode, the rows and the user change at different moments; waiting for all three keeps
        // the old list from being read.
        Game.waitFor(() -> ProfileScreen.friendMode == ProfileScreen.modeWaiting && rows().size() == 1 && rowUser(0) == other.id);
        assertEquals(TextResources.lookup("titleWaitFriend"), list.subtitle);
        Game.press(Game.DOWN, Game.RIGHT_SOFT);
        Game.waitFor(() -> message("Đã từ chối lời mời của " + other.name));
        assertTrue(rows().isEmpty());
        other.send(121, (byte) 2, 0);
        // Nothing follows the flag: the other player has no request left.
        assertEquals(0, other.next(121, in -> in.readByte() == 2 && in.readBoolean()).available());
    }

    @Test
    public void playersSuggestedOrFoundByNameAreAskedAndWrongRequestsAreRefused() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        other = new Peer("Ban " + Game.newName());
        String name = Game.enter();
        peer.send(121, (byte) 9, Dialogs.player.id, "");
        Game.waitFor(() -> FriendScreen.reports.size() == 1);
        friendList();
        // menu, invitations: accept (the centre key); menu, close: the own friends again
        Game.press(Game.LEFT_SOFT, Game.DOWN, Game.FIRE);
        Game.waitFor(() -> ProfileScreen.friendMode == ProfileScreen.modeWaiting && rows().size() == 1);
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitFor(() -> message("Bạn và " + peer.name + " đã là bạn bè"));
        Game.press(Game.FIRE, Game.LEFT_SOFT, Game.DOWN, Game.FIRE);
        Game.waitFor(() -> ProfileScreen.friendMode == 0 && rows().size() == 1 && rowUser(0) == peer.id);

        // menu, suggestions: the other player (online, not linked) and not the friend; add it, with a message
        Game.press(Game.LEFT_SOFT, Game.UP, Game.UP, Game.FIRE);
        // The loop covers every suggestion, so the friend must be missing from all of them, not
        // just the first.
        Game.waitFor(() -> ProfileScreen.friendMode == 3 && !rows().isEmpty() && rowUser(0) == other.id);
        for (int i = 0; i < rows().size(); i++) {
            assertNotEquals(peer.id, rowUser(i));
        }
        Game.press(Game.DOWN, Game.FIRE);
        Game.type("Làm quen nhé");
        Game.press(Game.LEFT_SOFT);
        DataInputStream entry = other.next(20, in -> in.readByte() == 1 && in.readInt() == Dialogs.player.id);
        // The sender's name is skipped; only the message is checked.
        entry.readUTF();
        assertEquals(name + " muốn kết bạn với bạn: Làm quen nhé", entry.readUTF());
        Game.waitFor(() -> BaseScreen.activeDialog == null);

        // the own list again; menu, find: the friend by a part of its name, asked again: refused
        Game.press(Game.LEFT_SOFT, Game.FIRE);
        Game.waitFor(() -> Game.screen() == scene());
        friendList();
        // The search puts in a new Vector. The reference comparison below tells the results from
        // the old list even when their sizes match.
        Vector own = rows();
        Game.press(Game.LEFT_SOFT, Game.FIRE);
        // "Ban " is four characters, so the search uses only the unique part of the name.
        Game.type(peer.name.substring(4));
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> rows() != own && rows().size() == 1 && rowUser(0) == peer.id);
        Game.press(Game.DOWN, Game.FIRE);
        Game.type("Lần nữa");
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> message(peer.name + " đã là bạn của bạn"));
        // the own list again; menu, add by name: a name nobody has
        Game.press(Game.FIRE, Game.LEFT_SOFT, Game.FIRE);
        Game.waitFor(() -> Game.screen() == scene());
        friendList();
        Game.press(Game.LEFT_SOFT, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.type("Không ai cả");
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> message("Không tìm thấy người chơi"));

        // found by name, a full page; its ">>>" twice to the own list's empty next page and back each time: the
        // first back returns to what was found, the second one to the page before the empty one
        String token = "tim" + Game.newName();
        // Ten players named with one token fill exactly one page of results, which the wait on ten
        // rows shows.
        Peer[] found = new Peer[10];
        try {
            for (int i = 0; i < found.length; i++) {
                found[i] = new Peer(token + i);
            }
            Game.press(Game.FIRE, Game.LEFT_SOFT, Game.FIRE);
            Game.type(token);
            Game.press(Game.LEFT_SOFT);
            Game.waitFor(() -> rows().size() == 10);
            for (int i = 0; i < 2; i++) {
                // ">>>" is run as a command so the test does not depend on where the focus is.
                MenuItem next = new MenuItem(39, "", Game.screen());
                next.invoke(new Object[]{next, null});
                // The right soft key is set only once the empty page is in place. Pressing it
                // earlier would miss the back step.
                Game.waitFor(() -> rows().isEmpty() && Game.screen().rightCommand != null);
                Game.press(Game.RIGHT_SOFT);
                Game.waitFor(() -> rows().size() == 10);
            }
            // The page is read from the class, so it is shared between screens and keeps its value
            // across the back steps checked here.
            assertEquals(1, Game.field(ProfileScreen.class, "friendPage"));
        } finally {
            for (Peer p : found) {
                if (p != null) {
                    p.close();
                }
            }
        }
    }

    // the own home bought and entered from the city, in front of the house: its menu is one key away
    private static void home() throws Exception {
        command(722);
        // The purchase's message must be on show before entering. FIRE closes it.
        Game.waitFor(() -> TextResources.lookup("haveNewHouse").equals(Game.message()));
        Game.press(Game.FIRE);
        command(21);
        Game.waitFor(() -> scene().mode == 3 && Game.screen() == scene());
        Game.hold(Game.UP, () -> selects(302));
    }

    // the house's menu, the profile (own home) or the owner's profile (another's)
    private static ProfileScreen profile(boolean own) throws Exception {
        // The screen before is kept so the wait needs a new ProfileScreen, not one already shown.
        BaseScreen before = Game.screen();
        Game.press(Game.FIRE, Game.DOWN);
        if (own) {
            // The own home's menu takes one more DOWN to reach the profile.
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof ProfileScreen && Game.screen() != before);
        return (ProfileScreen) Game.screen();
    }

    // the contact tab, filled from the server (the gender is told, from the character's when it was not)
    private static void contact(ProfileScreen profile) throws Exception {
        // right, along the tab strip, chooses the tab
        Game.press(Game.RIGHT);
        // The gender leaves "noknow" only when the server's answer is filled in, so the fields
        // below are read after it.
        Game.waitFor(() -> !TextResources.lookup("noknow").equals(((ToggleItem) Game.field(profile, "genderButton")).text));
    }

    @Test
    public void aPlayersProfileShowsWhatTheServerKeptAndItsContactTabTheContactDetails() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        Game.enter();
        peer.send(46, (byte) 3, 2, 1);
        peer.next(46, in -> in.readByte() == 3 && in.readBoolean());
        // These values are what the contact tab shows back below.
        peer.send(93, (byte) 2, (byte) 4, "Nguyễn Văn Hai", (byte) 2, (short) 1990, "0912345678", "hai@mgo.vn", 24);
        // the other player's invitation: to its home, in front of the house, its menu: its profile
        peer.send(121, (byte) 16, Dialogs.player.id);
        // The invitation's message begins with the inviter's name.
        Game.waitFor(() -> Game.message() != null && Game.message().startsWith(peer.name));
        Game.press(Game.FIRE);
        Game.waitFor(() -> scene().mode == 3 && Game.screen() == scene());
        Game.hold(Game.UP, () -> selects(302));
        ProfileScreen profile = profile(false);
        assertEquals(peer.name, text(profile, "nameLabel"));
        assertEquals(TextResources.lookup("homeName") + ": Nhà của " + peer.name, text(profile, "homeLabel"));
        assertEquals(TextResources.lookup("glory") + ": 1 (0%)", text(profile, "gloryLabel"));
        assertEquals(TextResources.lookup("kindScore") + ": 0", text(profile, "kindScoreLabel"));
        // Another player's profile has no left soft key and no gender OK command: it cannot be
        // edited.
        assertNull(profile.leftCommand);
        contact(profile);
        assertEquals("Nguyễn Văn Hai", text(profile, "fullNameField"));
        assertEquals(TextResources.lookup("nu"), ((ToggleItem) Game.field(profile, "genderButton")).text);
        assertEquals("1990", text(profile, "yearField"));
        assertEquals("0912345678", text(profile, "phoneField"));
        assertEquals("hai@mgo.vn", text(profile, "emailField"));
        assertEquals("Hà Nội", ((ToggleItem) Game.field(profile, "provinceButton")).text);
        assertNull(((ToggleItem) Game.field(profile, "genderButton")).okCommand);
        // right from the strip's last tab goes round to the first, the focus with it
        ListPanel tabs = (ListPanel) Game.field(profile, "tabPanel");
        // This takes one press per tab from the selected one to the last, plus one more that
        // wraps. For example, three tabs with the second selected take two presses.
        for (int i = tabs.getSelectedIndex(); i < tabs.tabBar.size(); i++) {
            Game.press(Game.RIGHT);
        }
        assertEquals(0, tabs.getSelectedIndex());
        assertSame(tabs.tabBar.get(0), profile.focused);
    }

    @Test
    public void theOwnProfileIsEditedWithAProvinceFromTheListAndABadEmailIsRefused() throws Exception {
        Game.enter();
        home();
        ProfileScreen profile = profile(true);
        contact(profile);
        // full name, gender (female), year, phone, a bad email, the province: each field two keys down
        Game.press(Game.DOWN, Game.DOWN);
        Game.type("Trần Thị Một");
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE, Game.UP, Game.FIRE);
        Game.press(Game.DOWN, Game.DOWN);
        Game.type("1995");
        Game.press(Game.DOWN, Game.DOWN);
        Game.type("0987654321");
        Game.press(Game.DOWN, Game.DOWN);
        Game.type("mot@@mgo");
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        // Sixty-four entries means the province list is complete before the focus moves in it.
        Game.waitFor(() -> BaseScreen.activeDialog != null && BaseScreen.activeDialog.size() == 64);
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        // close: the email is refused and typed again; close, save
        Game.press(Game.RIGHT_SOFT);
        // The refusal is checked without a wait, so it is shown during the same key press.
        assertTrue(message(TextResources.lookup("emailError?")));
        Game.press(Game.LEFT_SOFT);
        Game.type("mot@mgo.vn");
        Game.press(Game.RIGHT_SOFT);
        assertTrue(message(TextResources.lookup("confirmSave")));
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() == scene());

        ProfileScreen again = profile(true);
        contact(again);
        assertEquals("Trần Thị Một", text(again, "fullNameField"));
        assertEquals(TextResources.lookup("nu"), ((ToggleItem) Game.field(again, "genderButton")).text);
        assertEquals("1995", text(again, "yearField"));
        assertEquals("0987654321", text(again, "phoneField"));
        assertEquals("mot@mgo.vn", text(again, "emailField"));
        assertEquals("Bà Rịa - Vũng Tàu", ((ToggleItem) Game.field(again, "provinceButton")).text);
        // a province the list does not hold: the list opens all the same
        ProfileScreen.currentUser.provinceId = -1;
        for (int i = 0; i < 12; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog != null && BaseScreen.activeDialog.size() == 64);
    }

    // the profile's menu, change the password: the old one and the new one twice, OK
    private static void changePassword(String old, String now) {
        Game.press(Game.LEFT_SOFT, Game.FIRE);
        Game.type(old);
        Game.press(Game.DOWN);
        Game.type(now);
        Game.press(Game.DOWN);
        Game.type(now);
        Game.press(Game.LEFT_SOFT);
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        String name = Game.enter();
        home();
        profile(true);
        changePassword("wrong", "newpass");
        Game.waitFor(() -> message("Mật khẩu cũ không đúng"));
        Game.press(Game.FIRE);
        changePassword("secret", "newpass");
        Game.waitFor(() -> message("Đổi mật khẩu thành công"));
        Network.logout();
        // The login name is what follows the first five characters of the name the game entered
        // with.
        Game.login(name.substring(5), "secret");
        // "Sai" is part of the refusal message, which shows the old password no longer works.
        Game.waitFor(() -> Game.message() != null && Game.message().contains("Sai"));
        Game.login(name.substring(5), "newpass");
        Game.waitFor(() -> Game.screen() instanceof MapScreen);
    }

    private static Vector posts(ProfileScreen diary) {
        return (Vector) Game.field(diary, "posts");
    }

    private static FriendRecord post(ProfileScreen diary, int index) {
        return (FriendRecord) posts(diary).elementAt(index);
    }

    // the comment lines under the first post
    private static ButtonGroup replies(ProfileScreen diary) {
        // Entry 1 of the diary panel is the first post's group. Its first child holds the comment
        // lines.
        ButtonGroup list = (ButtonGroup) ((ButtonGroup) Game.field(diary, "diaryPanel")).get(1);
        return ((ExpandableList) list.get(0)).contentList;
    }

    private static String reply(ProfileScreen diary, int index) {
        return ((Label) replies(diary).get(index)).text;
    }

    // the menu of the focused post or comment: the entry of the label
    private static void pick(String label) {
        // The menu opens with the focus on entry 2, so the keys move by the distance to the
        // label's entry. For example, entry 0 takes two UPs and entry 4 takes two DOWNs. A label
        // the menu lacks runs the search off the end and throws.
        Game.press(Game.FIRE);
        PopupWidget menu = BaseScreen.activeDialog;
        int index = 0;
        while (!label.equals(((ToggleItem) menu.get(index)).text)) {
            index++;
        }
        for (int i = 2; i > index; i--) {
            Game.press(Game.UP);
        }
        for (int i = 2; i < index; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    @Test
    public void theOwnDiaryIsPostedCommentedLikedAndCleared() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        Game.enter();
        // away from the other player: own buttons, diary; a post
        peer.send(27, peer.id, (byte) 1, 1, 2, 400, 400);
        Game.hold(Game.DOWN, () -> selects(2));
        Game.press(Game.FIRE, Game.RIGHT, Game.RIGHT, Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof ProfileScreen);
        ProfileScreen diary = (ProfileScreen) Game.screen();
        assertEquals(TextResources.lookup("diary") + " " + Dialogs.player.nick, diary.subtitle);
        Game.type("Hôm nay vui quá");
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog == null && posts(diary).size() == 1);
        // The peer's comment and like messages name the post by this id.
        int id = post(diary, 0).commentId;
        assertEquals("Hôm nay vui quá", post(diary, 0).content);
        // the other player comments and likes it; menu, update: the like and the comment
        peer.send(93, (byte) 3, (byte) 10, Dialogs.player.id, id, "Vui thật");
        peer.send(93, (byte) 3, (byte) 5, Dialogs.player.id, id);
        // The reply to the like shows that both messages reached the server before the update is
        // asked for.
        peer.next(93, in -> in.readByte() == 3 && in.readByte() == 5);
        Game.press(Game.LEFT_SOFT, Game.FIRE);
        Game.waitFor(() -> post(diary, 0).likeCount == 1 && replies(diary).size() == 1);
        assertEquals(peer.name + ": Vui thật - (0)", reply(diary, 0));

        // the post: like; who likes it; a comment
        Game.press(Game.DOWN);
        pick(TextResources.lookup("like"));
        Game.waitFor(() -> post(diary, 0).likeCount == 2 && post(diary, 0).likedByViewer == 1);
        Game.press(Game.DOWN);
        pick(TextResources.lookup("likes"));
        Game.waitFor(() -> BaseScreen.activeDialog != null && !(BaseScreen.activeDialog instanceof MessagePanel));
        ButtonGroup likers = (ButtonGroup) BaseScreen.activeDialog.get(0);
        assertEquals(2, likers.size());
        assertEquals(peer.id, ((FriendRecord) ((ChatMessageItem) likers.get(0)).item).userId);
        Game.press(Game.LEFT_SOFT);
        pick(TextResources.lookup("comment"));
        Game.type("Cảm ơn");
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> replies(diary).size() == 2);
        // The newest comment is shown first.
        assertEquals(Dialogs.player.nick + ": Cảm ơn - (0)", reply(diary, 0));
        // two more of the other player's and one of the player's: a page of three and the row to the next one
        peer.send(93, (byte) 3, (byte) 10, Dialogs.player.id, id, "Hay");
        peer.send(93, (byte) 3, (byte) 10, Dialogs.player.id, id, "Tuyệt");
        peer.next(93, in -> in.readByte() == 3 && in.readByte() == 10);
        peer.next(93, in -> in.readByte() == 3 && in.readByte() == 10);
        Game.press(Game.DOWN);
        pick(TextResources.lookup("comment"));
        Game.type("Vâng");
        Game.press(Game.LEFT_SOFT);
        // Four rows are a page of three comments and the row to the next page.
        Game.waitFor(() -> replies(diary).size() == 4 && reply(diary, 0).startsWith(Dialogs.player.nick + ": Vâng"));
        ScrollWidget row = replies(diary).get(3);
        // The paging row must fit within the list's height, not be cut off.
        assertTrue(row.height > 0 && row.y + row.height <= replies(diary).height);
        // the focused comment is drawn in a colour apart from its focus bar's
        javax.microedition.lcdui.Image glyphs = (javax.microedition.lcdui.Image) Game.field(((ToggleItem) replies(diary).get(0)).focusFont, "glyphImage");
        int[] pixels = new int[glyphs.getWidth() * glyphs.getHeight()];
        glyphs.getRGB(pixels, 0, glyphs.getWidth(), 0, 0, glyphs.getWidth(), glyphs.getHeight());
        for (int pixel : pixels) {
            // Transparent pixels are skipped. && binds tighter than ||, so every drawn pixel must
            // differ from both blues.
            assertTrue(pixel >>> 24 == 0 || (pixel & 0xFFFFFF) != Theme.colorBlueAccent && (pixel & 0xFFFFFF) != Theme.colorBlueBright);
        }

        // two more of the other player's (then two full pages); the comments shown (the right soft key on the post),
        // the other player's: delete (the focus on the row under them)
        peer.send(93, (byte) 3, (byte) 10, Dialogs.player.id, id, "Nữa");
        peer.send(93, (byte) 3, (byte) 10, Dialogs.player.id, id, "Thêm");
        peer.next(93, in -> in.readByte() == 3 && in.readByte() == 10);
        peer.next(93, in -> in.readByte() == 3 && in.readByte() == 10);
        Game.press(Game.DOWN, Game.RIGHT_SOFT);
        // The loop is capped at four, so a missing row leads to the menu pick failing rather than
        // an endless loop.
        for (int i = 0; i < 4 && !(Game.screen().focused instanceof ColoredBar && ((Label) Game.screen().focused).text.startsWith(peer.name)); i++) {
            Game.press(Game.UP);
        }
        pick(TextResources.lookup("delete"));
        Game.waitFor(() -> replies(diary).size() == 4 && reply(diary, 0).startsWith(peer.name + ": Thêm"));
        // the next page (the row's ">"): the oldest comments; past the last page none, the row stays
        Game.press(Game.DOWN, Game.RIGHT_SOFT, Game.RIGHT);
        assertEquals(32, Game.screen().focused.okCommand.commandId);
        Game.press(Game.FIRE);
        Game.waitFor(() -> replies(diary).size() == 4 && (peer.name + ": Vui thật - (0)").equals(reply(diary, 2)));
        Game.press(Game.RIGHT, Game.FIRE);
        // Past the last page only one row is left.
        Game.waitFor(() -> replies(diary).size() == 1);
        // "<" (the focus on the new row's): the page before the one shown, each time
        assertEquals(33, Game.screen().focused.okCommand.commandId);
        Game.press(Game.FIRE);
        Game.waitFor(() -> replies(diary).size() == 4 && reply(diary, 0).startsWith(peer.name + ": Tuyệt"));
        Game.press(Game.FIRE);
        Game.waitFor(() -> replies(diary).size() == 4 && reply(diary, 0).startsWith(peer.name + ": Thêm"));
        // the post: unlike, delete
        for (int i = 0; i < 6 && !(Game.screen().focused instanceof ChatMessageItem); i++) {
            Game.press(Game.UP);
        }
        pick(TextResources.lookup("unlike"));
        Game.waitFor(() -> post(diary, 0).likeCount == 1 && post(diary, 0).likedByViewer == 0);
        Game.press(Game.DOWN);
        pick(TextResources.lookup("delete"));
        Game.waitFor(() -> ((ButtonGroup) Game.field(diary, "diaryPanel")).size() == 1);
        peer.send(93, (byte) 3, (byte) 1, Dialogs.player.id, 0);
        DataInputStream page = peer.next(93, in -> in.readByte() == 3 && in.readByte() == 1);
        page.readInt();
        page.readUTF();
        assertEquals(-1, page.readByte());
    }

    // the friends the client and the peer become, by the peer's request the client's program accepts
    private void befriend() throws Exception {
        peer.send(121, (byte) 9, Dialogs.player.id, "");
        Game.waitFor(() -> FriendScreen.reports.size() == 1);
        // The request is accepted through the client's program directly, not through the screens.
        Network.acceptFriend(peer.id);
        Game.waitFor(() -> message("Bạn và " + peer.name + " đã là bạn bè"));
        Game.press(Game.FIRE);
    }

    @Test
    public void aFriendsDiaryIsReadByPagesAndItsHomeVisitedFromIt() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        Game.enter();
        befriend();
        peer.send(46, (byte) 3, 2, 1);
        // Eleven posts are one more than a page of ten, so the second page holds one.
        for (int i = 1; i <= 11; i++) {
            peer.send(93, (byte) 3, (byte) 9, peer.id, "Bài " + i);
        }
        // Every post's reply is awaited, or the diary could open without some of them.
        for (int i = 1; i <= 11; i++) {
            peer.next(93, in -> in.readByte() == 3 && in.readByte() == 9);
        }
        // the other player's buttons: its diary, ten posts, the newest first; the next page
        Game.waitFor(() -> scene().nearestActor == scene().actors.findById(peer.id));
        Game.press(Game.FIRE, Game.RIGHT, Game.RIGHT, Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof ProfileScreen);
        ProfileScreen diary = (ProfileScreen) Game.screen();
        Game.waitFor(() -> posts(diary).size() == 10);
        assertEquals("Bài 11", post(diary, 0).content);
        assertEquals(TextResources.lookup("diary") + " " + peer.name, diary.subtitle);
        // Eleven DOWNs pass the ten posts and land on the page bar.
        for (int i = 0; i < 11; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals("2 >>>", ((Label) Game.screen().focused).text);
        Game.press(Game.FIRE);
        Game.waitFor(() -> posts(diary).size() == 1);
        assertEquals("Bài 1", post(diary, 0).content);
        // the page bar: "<<< 1" and the empty next button, which does nothing
        Game.press(Game.DOWN, Game.DOWN, Game.RIGHT);
        // -1 marks the next button that has no page to go to.
        assertEquals(-1, Game.screen().focused.okCommand.commandId);
        Game.press(Game.FIRE);
        assertSame(diary, Game.screen());
        assertNull(BaseScreen.activeDialog);
        // the post of a friend: visit its home
        Game.press(Game.UP, Game.UP);
        pick(TextResources.lookup("visit"));
        Game.waitFor(() -> scene().mode == 3 && Game.screen() == scene() && GameController.currentHouseId == peer.id);
    }

    @Test
    public void aFriendsHomeIsVisitedFromTheFriendList() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        Game.enter();
        befriend();
        friendList();
        Game.waitFor(() -> rows().size() == 1);
        Game.press(Game.DOWN, Game.FIRE);
        // Without a home the visit only brings a message. The same row works once the peer has
        // one.
        Game.waitFor(() -> message(peer.name + " chưa có nhà"));
        peer.send(46, (byte) 3, 2, 1);
        peer.next(46, in -> in.readByte() == 3 && in.readBoolean());
        Game.press(Game.FIRE, Game.FIRE);
        Game.waitFor(() -> scene().mode == 3 && Game.screen() == scene() && GameController.currentHouseId == peer.id);
        assertEquals(peer.name, GameController.friendName);
    }
}
