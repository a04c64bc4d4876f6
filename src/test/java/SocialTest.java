import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Friends, profile, diary and achievements against the stand-in server, with a second player (a Peer).
 */
@RunWith(MidpRunner.class)
public class SocialTest {
    private static int count;
    private Peer peer;

    @After
    public void leave() throws Exception {
        if (peer != null) {
            peer.close();
        }
        Network.logout();
    }

    private static String newName() {
        return "s" + System.currentTimeMillis() % 100000 + count++;
    }

    // a new account whose new character enters the world (map 1), the welcome guide (if shown) closed
    private static String enter() throws Exception {
        String name = newName();
        Game.register(name, "secret");
        Game.createCharacter("Nhan " + name);
        if (Dialogs.guideSetting == 0) {
            Game.waitFor(() -> BaseScreen.activeDialog instanceof GuidePage);
            Game.press(Game.FIRE);
        }
        return "Nhan " + name;
    }

    private static MapScreen scene() {
        return GameController.scene;
    }

    private static void dump(String what) {
        BaseScreen s = Game.screen();
        System.out.println("== " + what + ": " + s + " dialog " + BaseScreen.activeDialog + " msg " + Game.message()
                + " focused " + s.focused + (s.focused instanceof Label ? " " + ((Label) s.focused).text : "") + " parent " + (s.focused == null ? null : s.focused.parent));
    }

    @Test
    public void friendRequestFromTheMapAcceptedShowsTheFriendOnlineAndIsDeleted() throws Exception {
        peer = new Peer("Ban " + newName());
        String name = enter();
        Game.waitFor(() -> scene().nearestActor == scene().actors.findById(peer.id));
        Game.press(Game.FIRE, Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        dump("input");
        Game.type("Kết bạn nhé");
        System.out.println("value " + ((InputField) BaseScreen.activeDialog).getValue(0));
        Game.press(Game.LEFT_SOFT);
        DataInputStream entry = peer.next(20, in -> true);
        entry.readByte();
        assertEquals(Dialogs.player.id, entry.readInt());
        assertEquals(name, entry.readUTF());
        assertEquals(name + " muốn kết bạn với bạn: Kết bạn nhé", entry.readUTF());
        assertEquals(1, entry.readByte());
        dump("after request");
        peer.send(121, (byte) 7, Dialogs.player.id);
        assertTrue(peer.next(121, in -> in.readByte() == 7).readBoolean());

        // the city entry of the Bình dân houses: visit a friend's house, the own friend list
        Game.hold(Game.LEFT, () -> scene().centerCommand != null && scene().centerCommand.commandId == 3);
        Game.press(Game.FIRE);
        dump("entry menu");
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof ProfileScreen);
        ProfileScreen list = (ProfileScreen) Game.screen();
        assertEquals(TextResources.lookup("friend") + " - 1", list.subtitle);
        Game.press(Game.DOWN);
        FriendRecord friend = (FriendRecord) ((ChatMessageItem) list.focused).item;
        assertEquals(peer.id, friend.userId);
        assertEquals(peer.name, friend.nickname);
        assertTrue(friend.online);
        // menu, delete the friend, yes
        Game.press(Game.LEFT_SOFT, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitFor(() -> Game.message() != null);
        dump("confirm");
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> Game.message() != null && Game.message().startsWith("Đã xóa"));
        dump("deleted");
        Game.press(Game.FIRE);
        dump("after");
        peer.send(121, (byte) 1, peer.id, 0);
        DataInputStream friends = peer.next(121, in -> in.readByte() == 1);
        assertTrue(friends.readBoolean());
        assertEquals(peer.id, friends.readInt());
        assertEquals(0, friends.readInt());
    }

    @Test
    public void inbox() throws Exception {
        peer = new Peer("Ban " + newName());
        String name = enter();
        peer.send(121, (byte) 6, name, "Chào");
        DataInputStream answer = peer.next(121, in -> in.readByte() == 6);
        assertTrue(answer.readBoolean());
        Game.waitFor(() -> FriendScreen.reports.size() == 1);
        Game.press(Game.RIGHT_SOFT);
        dump("msg menu");
        Game.press(Game.UP, Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof FriendScreen);
        dump("inbox");
        Game.press(Game.DOWN);
        dump("down");
        Game.press(Game.DOWN);
        dump("down");
        Game.press(Game.FIRE);
        dump("fire");
        Game.press(Game.LEFT_SOFT);
        dump("accept");
        Game.waitFor(() -> Game.message() != null);
        dump("accepted");
    }

    // a private field of the game's, read as the screen shows it
    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Object owner, String name) {
        Object widget = field(owner, name);
        return widget instanceof TextField2 ? ((TextField2) widget).getText() : ((Label) widget).text;
    }

    @Test
    public void profile() throws Exception {
        peer = new Peer("Ban " + newName());
        enter();
        peer.send(46, (byte) 3, 2, 1);
        peer.next(46, in -> in.readByte() == 3 && in.readBoolean());
        peer.send(93, (byte) 2, (byte) 4, "Nguyễn Văn Hai", (byte) 2, (short) 1990, "0912345678", "hai@mgo.vn", 24);
        peer.send(121, (byte) 16, Dialogs.player.id);
        Game.waitFor(() -> Game.message() != null && Game.message().startsWith(peer.name));
        Game.press(Game.FIRE);
        Game.waitFor(() -> scene().mode == 3 && Game.screen() == scene());
        Game.hold(Game.UP, () -> scene().centerCommand != null && scene().centerCommand.commandId == 302);
        dump("house");
        Game.press(Game.FIRE);
        dump("menu");
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof ProfileScreen);
        ProfileScreen profile = (ProfileScreen) Game.screen();
        System.out.println(text(profile, "nameLabel") + "|" + text(profile, "homeLabel") + "|" + text(profile, "regionLabel") + "|" + text(profile, "gloryLabel") + "|" + text(profile, "oldLabel") + "|" + text(profile, "kindScoreLabel"));
        dump("profile");
        Game.press(Game.RIGHT);
        dump("right");
        Game.press(Game.FIRE);
        Game.waitFor(() -> text(profile, "fullNameField").length() > 0);
        ListPanel tabs = (ListPanel) field(profile, "tabPanel");
        System.out.println("pages " + tabs.getPage(0).visible + " " + tabs.getPage(1).visible + " sel " + tabs.getSelectedIndex());
        dump("contact");
        System.out.println(text(profile, "fullNameField") + "|" + ((ToggleItem) field(profile, "genderButton")).text + "|" + text(profile, "yearField") + "|" + text(profile, "phoneField") + "|" + text(profile, "emailField") + "|" + ((ToggleItem) field(profile, "provinceButton")).text);
    }
}
