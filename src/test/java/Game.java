import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

/**
 * Drives the game as its user does: the MIDlet started by the emulator against the stand-in server, keys pressed
 * on its canvas, texts typed into the focused field (what the phone's text box hands over).
 */
class Game {
    /**
     * These are the key codes handed straight to the canvas's keyPressed and keyReleased, so they
     * must match the codes the game's canvas reacts to.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the game once and returns to the login screen. */
    static LoginScreen atLogin() throws Exception {
        StandIn.start();
        // The MIDlet is started only on the first call; later calls log out instead, so all tests
        // in a run share one running game.
        if (Display2.canvas == null) {
            MidpRunner.startMidlet("MGOMidlet");
        } else {
            // a fresh login screen, as after logging out
            Network.logout();
        }
        // A dialog still open over the login screen would take the following key presses, so the
        // wait also requires that none is open.
        waitFor(() -> screen() instanceof LoginScreen && BaseScreen.activeDialog == null);
        return (LoginScreen) screen();
    }

    static BaseScreen screen() {
        return Display2.getCurrent();
    }

    static void press(int... keys) {
        for (int key : keys) {
            // Each key is released right after it is pressed, so no key stays held; hold() is the
            // way to keep one down.
            Display2.canvas.keyPressed(key);
            Display2.canvas.keyReleased(key);
        }
    }

    /** Types the text into the focused field, or the screen's own text field, as the phone's text box hands it over. */
    static void type(String text) {
        BaseScreen screen = screen();
        (screen.focused instanceof TextField2 ? (TextField2) screen.focused : screen.textField).submit(text);
        Display2.canvas.reset();
    }

    /** Holds the key down until the condition holds. */
    static void hold(int key, BooleanSupplier until) throws InterruptedException {
        Display2.canvas.keyPressed(key);
        try {
            waitFor(until);
        } finally {
            Display2.canvas.keyReleased(key);
        }
    }

    /** The text of the message shown on top (a MessagePanel), or null. */
    static String message() {
        PopupWidget top = BaseScreen.activeDialog;
        if (!(top instanceof MessagePanel)) {
            return null;
        }
        try {
            java.lang.reflect.Field lines = MessagePanel.class.getDeclaredField("lines");
            lines.setAccessible(true);
            // The message's lines are joined with single spaces, so a wrapped message compares
            // equal to its one-line text.
            return String.join(" ", (String[]) lines.get(top));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // There are at most 100 tries, 100 ms apart, so the wait gives up after about 10 seconds.
        for (int i = 0; i < 100 && !holds(condition); i++) {
            Thread.sleep(100);
        }
        // The last check is not guarded, so a condition that keeps throwing fails the test with
        // its own exception rather than with a bare false.
        assertTrue(condition.getAsBoolean());
    }

    // a condition read while the game builds the screen again may find it half done: not yet
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Registers from the login screen: the menu's register (after a switch to login and back), user, password twice,
     * the server of the list.
     */
    static void register(String user, String password) throws Exception {
        atLogin();
        press(RIGHT_SOFT, FIRE, RIGHT_SOFT, FIRE, RIGHT_SOFT, FIRE);
        // The first widget of the root is focused so the user name goes to the first field
        // whatever was focused before.
        screen().focusWidget(screen().root.get(0));
        type(user);
        press(DOWN);
        type(password);
        press(DOWN);
        type(password);
        press(LEFT_SOFT);
        // LEFT_SOFT sends the form; the FIRE after it picks the list's selected server once the
        // list's dialog is up.
        waitFor(() -> BaseScreen.activeDialog != null);
        press(FIRE);
    }

    /** From the gender choice: male, the character's name, OK; then the world. */
    static void createCharacter(String name) throws Exception {
        waitFor(() -> BaseScreen.activeDialog instanceof GenderScreen);
        // FIRE takes the choice selected first, which the Javadoc gives as male.
        press(FIRE);
        waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        type(name);
        press(LEFT_SOFT);
        waitFor(() -> screen() instanceof MapScreen);
    }

    /** Logs in from the login screen: user, password, the server of the list. */
    static void login(String user, String password) throws Exception {
        atLogin();
        screen().focusWidget(screen().root.get(0));
        type(user);
        press(DOWN);
        type(password);
        press(LEFT_SOFT);
        waitFor(() -> BaseScreen.activeDialog != null);
        press(FIRE);
    }

    private static int accounts;

    /** A user name not taken yet (each one higher than the last, of seven characters at most). */
    static String newName() {
        // For example, at 1,234,567,890,123 ms, dividing by 10 and adding a count of 0 gives
        // 123,456,789,012; modulo 1,000,000 that is 789012, so the name is "u789012". The counter
        // keeps two calls within the same 10 ms apart.
        return "u" + (System.currentTimeMillis() / 10 + accounts++) % 1000000;
    }

    /** A new account whose new character enters the world (map 1), the welcome guide (if shown) closed; its name. */
    static String enter() throws Exception {
        String name = newName();
        Game.register(name, "secret");
        Game.createCharacter("Nhan " + name);
        // The guide page is waited for only when guideSetting is 0; waiting for it otherwise would
        // fail the test after the timeout.
        if (Dialogs.guideSetting == 0) {
            Game.waitFor(() -> BaseScreen.activeDialog instanceof GuidePage);
            Game.press(Game.FIRE);
        }
        // This returns the character's name, not the account's.
        return "Nhan " + name;
    }

    /** The text of the newest tip rising over the screen, or null. */
    static String tip() {
        String text = null;
        for (Object effect : screen().effects) {
            // Every Toast overwrites the one before, so the last one in effects is returned.
            if (effect instanceof Toast) {
                text = (String) field(effect, "text");
            }
        }
        return text;
    }

    /** A private field of the game's (a static one of a class given), read as the screen shows it. */
    static Object field(Object owner, String name) {
        try {
            // A Class owner means a static field of that class. getDeclaredField finds only fields
            // declared on that exact class, not inherited ones.
            java.lang.reflect.Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
