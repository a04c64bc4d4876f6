import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start: the MIDlet shows the splash screen, then the login screen; the settings are kept.
 */
@RunWith(MidpRunner.class)
public class StartTest {

    @Test
    public void startsOnTheLoginScreenWithItsFieldsAndSoftKeys() throws Exception {
        LoginScreen login = Game.atLogin();
        assertTrue(login.focused instanceof TextField2);
        assertEquals(TextResources.lookup("login"), login.leftCommand.label);
        assertEquals(TextResources.lookup("menu"), login.rightCommand.label);
        assertEquals("1.0.0", Dialogs.getVersion());
    }

    @Test
    public void settingsStoreWhetherGuidesAreShown() throws Exception {
        Game.atLogin();
        // The right soft key, three downs and fire open the menu's fourth entry, the settings.
        Game.press(Game.RIGHT_SOFT, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof SettingsScreen);
        boolean shown = Dialogs.guideSetting == 0;
        // Fire flips the guide setting (0 means shown); the left soft key leaves and stores it.
        Game.press(Game.FIRE, Game.LEFT_SOFT);
        Game.waitFor(() -> Game.screen() instanceof LoginScreen);
        assertEquals(shown ? 1 : 0, Dialogs.guideSetting);
        assertEquals(Dialogs.guideSetting, StoreHelper.readInt("guide").intValue());
    }
}
