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
        // Logging out is answered asynchronously, so the test waits for the login screen rather
        // than checking it at once.
        Game.waitFor(() -> Game.screen() instanceof LoginScreen);
    }

    @Test
    public void aTakenNameIsRefusedWithTheServersReason() throws Exception {
        String user = Game.newName();
        Game.register(user, "secret");
        // The first registration must have been answered (the gender choice is up) before the name
        // is registered again, or the two requests would race for it.
        Game.waitFor(() -> BaseScreen.activeDialog instanceof GenderScreen);
        Network.logout();
        Game.register(user, "other");
        // The refusal text comes from the server, not from TextResources, so only a fragment of it
        // is matched.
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
        // Being offline before pressing lets the last assertion prove that neither refusal opened
        // a connection.
        Network.disconnect();
        Game.screen().focusWidget(Game.screen().root.get(0));
        Game.type("");
        Game.press(Game.LEFT_SOFT);
        assertEquals(TextResources.lookup("requiredName"), Game.message());
        // FIRE dismisses the first refusal so the name field can be typed into.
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
        login.focusWidget(login.root.get(0));
        Game.type(user);
        Game.press(Game.DOWN);
        Game.type("secret");
        // Down past the password and FIRE ticks the option below it, which is what fills the
        // fields at the next start.
        Game.press(Game.DOWN, Game.FIRE);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog != null);
        // Login shows a choice first; FIRE takes the entry it opens on.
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
        // With the kept list gone, the record read at the end can only have been written by this
        // update.
        StoreHelper.deleteStore("server_list");
        // An unknown account gets the same refusal as a wrong password, and this is what reaches
        // the screen from which the list can be updated.
        Game.login("nobody", "x");
        Game.waitFor(() -> Game.message() != null && Game.message().contains("Sai"));
        Game.press(Game.FIRE);
        Game.screen().focusWidget(Game.screen().root.get(0));
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog != null);
        // The second left soft key on the list asks the server for its list.
        Game.press(Game.LEFT_SOFT);
        // the update's message, then the list again when the server's list has come
        Game.waitFor(() -> BaseScreen.activeDialog instanceof MessagePanel);
        Game.waitFor(() -> BaseScreen.activeDialog != null && !(BaseScreen.activeDialog instanceof MessagePanel));
        assertNotNull(StoreHelper.readRecord("server_list", 1));
        // The server's list holds exactly one server, on localhost.
        assertEquals(1, Network.serverList.size());
        assertEquals("localhost", ((ItemInfo2) Network.serverList.elementAt(0)).host);
    }

    // the server list kept on the phone: the count it says, the servers (name and host) it holds
    private static void keep(int count, String... servers) throws Exception {
        // Record layout: an int count, then for each server its name, its host (both written as
        // the same string here) and an int. The count is written as given, so keep(2,
        // "mot.example") says two but holds one.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeInt(count);
        for (String server : servers) {
            out.writeUTF(server);
            out.writeUTF(server);
            out.writeInt(1);
        }
        StoreHelper.writeRecord("server_list", bytes.toByteArray());
    }

    @Test
    public void aKeptServerListCutShortGivesTheGameServerAndAnEmptyOneAnEmptyChoice() throws Exception {
        LoginScreen login = Game.atLogin();
        try {
            keep(2, "mot.example");
            // A list shorter than its count is not loaded: false comes back, and only the game's
            // own host is left.
            assertFalse(LoginScreen.loadServers());
            assertEquals(1, Network.serverList.size());
            assertEquals(Network.defaultHost, ((ItemInfo2) Network.serverList.elementAt(0)).host);
            // A count of zero with no servers after it.
            keep(0);
            LoginScreen.loadServers();
            login.focusWidget(login.root.get(0));
            Game.type("someone");
            Game.press(Game.DOWN);
            Game.type("secret");
            Game.press(Game.LEFT_SOFT);
            Game.waitFor(() -> BaseScreen.activeDialog != null);
            // With an empty kept list the choice shown before connecting has a single entry.
            assertEquals(1, BaseScreen.activeDialog.size());
        } finally {
            // Later tests must not see the lists written here, so the record goes and the list is
            // loaded again.
            StoreHelper.deleteStore("server_list");
            LoginScreen.loadServers();
        }
    }

    @Test
    public void aConnectionStoppedWithPacketsStillQueuedClosesAndItsWriterEnds() throws Exception {
        Game.register(Game.newName(), "secret");
        Game.waitFor(() -> BaseScreen.activeDialog instanceof GenderScreen);
        Connection connection = Network.connection;
        Thread writer = (Thread) Game.field(connection, "writer");
        // the connection stops while the first of two packets queued together is written
        java.lang.reflect.Field out = Connection.class.getDeclaredField("dos");
        out.setAccessible(true);
        out.set(connection, new java.io.DataOutputStream(new java.io.OutputStream() {
            public void write(int b) {
                connection.running = false;
            }
        }));
        OutgoingQueue queue = (OutgoingQueue) Game.field(connection, "queue");
        // Holding the queue's lock puts both packets in before the writer can take either.
        synchronized (Game.field(queue, "queue")) {
            queue.enqueue(new DataPacket(10));
            queue.enqueue(new DataPacket(10));
        }
        Game.waitFor(() -> !connection.running);
        // close runs on a daemon thread with bounded joins, so a close that never returns fails
        // the assertion instead of hanging the test run.
        Thread closing = new Thread(connection::close);
        closing.setDaemon(true);
        closing.start();
        try {
            closing.join(3000);
            writer.join(3000);
            assertFalse(closing.isAlive() || writer.isAlive());
        } finally {
            if (writer.isAlive()) {
                // a writer left going round the packets lets them go, for the close and the tests after it
                connection.running = true;
            }
        }
    }

    @Test
    public void aServerThatCannotBeReachedOffersTheListFromTheWeb() throws Exception {
        Game.atLogin();
        // The only server offered is on port 1 of localhost, where the connection fails.
        Network.serverList.removeAllElements();
        Network.serverList.addElement(new ItemInfo2("closed", "localhost", 1, 0, 0));
        Game.login("someone", "secret");
        Game.waitFor(() -> TextResources.lookup("connectFail").equals(Game.message()));
        // The left soft key on the failure message fetches the list from the JAD's server-list
        // address.
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog != null && !(BaseScreen.activeDialog instanceof MessagePanel));
        // The fetched list replaces the one that failed: its first server is on the game port.
        assertEquals(StandIn.GAME_PORT, ((ItemInfo2) Network.serverList.elementAt(0)).port);
    }

    @Test
    public void theServerGoingAwayReturnsToTheLoginScreenWithAMessage() throws Exception {
        String user = Game.newName();
        Game.register(user, "secret");
        Game.createCharacter("Nhan " + user);
        // Stopping the server mid-session must bring the player back to login with the failure
        // message.
        StandIn.stop();
        try {
            Game.waitFor(() -> Game.screen() instanceof LoginScreen && TextResources.lookup("connectFail").equals(Game.message()));
        } finally {
            // Restarted whatever the outcome, as later tests need the server.
            StandIn.start();
        }
    }
}
