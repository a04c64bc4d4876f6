import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The login screen's jobs against the stand-in server: register, log in, choose and update the
 * server list, create the character, log out; and the server going away.
 */
@RunWith(MidpRunner.class)
public class LoginTest {

    @Test
    public void aNewAccountCreatesItsCharacterAndEntersTheWorld() throws Exception {
        String user = Game.newName();
        Game.register(user, "secret");
        Game.createCharacter("Nhan " + user);
        assertEquals("Nhan " + user, Dialogs.player.nick);
        Game.press(Game.LEFT_SOFT);
        Network.logout();
        Game.waitFor(() -> Game.screen() instanceof LoginScreen);
    }

    @Test
    public void aTakenNameIsRefusedWithTheServersReason() throws Exception {
        String user = Game.newName();
        Game.register(user, "secret");
        Game.waitFor(() -> BaseScreen.activeDialog instanceof GenderScreen);
        Network.logout();
        Game.register(user, "other");
        Game.waitFor(() -> Game.message() != null && Game.message().contains("tồn tại"));
        assertTrue(Game.screen() instanceof LoginScreen);
    }

    @Test
    public void loginWithAWrongPasswordShowsTheErrorAndStays() throws Exception {
        String user = Game.newName();
        Game.register(user, "secret");
        Game.createCharacter("Nhan " + user);
        Network.logout();
        Game.login(user, "wrong");
        Game.waitFor(() -> Game.message() != null && Game.message().contains("Sai"));
        assertTrue(Game.screen() instanceof LoginScreen);
        Game.login(user, "secret");
        Game.waitFor(() -> Game.screen() instanceof MapScreen);
        assertEquals("Nhan " + user, Dialogs.player.nick);
    }

    @Test
    public void emptyFieldsAreRefusedWithoutAsking() throws Exception {
        Game.atLogin();
        Network.disconnect();
        Game.screen().openWidget(Game.screen().root.get(0));
        Game.type("");
        Game.press(Game.LEFT_SOFT);
        assertEquals(TextResources.lookup("requiredName"), Game.message());
        Game.press(Game.FIRE);
        Game.type("someone");
        Game.press(Game.DOWN);
        Game.type("");
        Game.press(Game.LEFT_SOFT);
        assertEquals(TextResources.lookup("requirePass"), Game.message());
        assertFalse(Network.isOnline());
    }

    @Test
    public void staySignedFillsTheFieldsAtTheNextStart() throws Exception {
        String user = Game.newName();
        Game.register(user, "secret");
        Game.createCharacter("Nhan " + user);
        Network.logout();
        LoginScreen login = Game.atLogin();
        login.openWidget(login.root.get(0));
        Game.type(user);
        Game.press(Game.DOWN);
        Game.type("secret");
        Game.press(Game.DOWN, Game.FIRE);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog != null);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof MapScreen);
        Network.logout();
        LoginScreen next = Game.atLogin();
        assertEquals(user, ((TextField2) next.root.get(0)).getText());
        assertEquals("secret", ((TextField2) next.root.get(1)).getText());
    }

    @Test
    public void theServerListIsUpdatedFromTheServerAndKept() throws Exception {
        Game.atLogin();
        StoreHelper.deleteStore("server_list");
        Game.login("nobody", "x");
        Game.waitFor(() -> Game.message() != null && Game.message().contains("Sai"));
        Game.press(Game.FIRE);
        Game.screen().openWidget(Game.screen().root.get(0));
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog != null);
        Game.press(Game.LEFT_SOFT);
        // the update's message, then the list again when the server's list has come
        Game.waitFor(() -> BaseScreen.activeDialog instanceof MessagePanel);
        Game.waitFor(() -> BaseScreen.activeDialog != null && !(BaseScreen.activeDialog instanceof MessagePanel));
        assertNotNull(StoreHelper.readRecord("server_list", 1));
        assertEquals(1, Network.serverList.size());
        assertEquals("localhost", ((ItemInfo2) Network.serverList.elementAt(0)).value);
    }

    @Test
    public void aServerThatCannotBeReachedOffersTheListFromTheWeb() throws Exception {
        Game.atLogin();
        Network.serverList.removeAllElements();
        Network.serverList.addElement(new ItemInfo2("closed", "localhost", 1, 0, 0));
        Game.login("someone", "secret");
        Game.waitFor(() -> TextResources.lookup("connectFail").equals(Game.message()));
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog != null && !(BaseScreen.activeDialog instanceof MessagePanel));
        assertEquals(StandIn.GAME_PORT, ((ItemInfo2) Network.serverList.elementAt(0)).kind);
    }

    @Test
    public void theServerGoingAwayReturnsToTheLoginScreenWithAMessage() throws Exception {
        String user = Game.newName();
        Game.register(user, "secret");
        Game.createCharacter("Nhan " + user);
        StandIn.stop();
        try {
            Game.waitFor(() -> Game.screen() instanceof LoginScreen && TextResources.lookup("connectFail").equals(Game.message()));
        } finally {
            StandIn.start();
        }
    }
}
