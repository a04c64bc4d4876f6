import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Top-up and SMS requests against the stand-in server: the charge offers and the server's SMS request of the
 * password recovery open the phone's SMS form, whose message goes to the billing stand-in (stubs/sms), unpaid.
 */
@RunWith(MidpRunner.class)
public class SmsTest {

    /**
     * The form is a Displayable of its own, so it is found on the MIDlet's display and not among
     * the game's screens.
     */
    private static Displayable current() {
        return Display.getDisplay(Dialogs.midlet).getCurrent();
    }

    // the SMS form on the phone's display, its number and its text
    private static SmsForm form(String number, String text) throws Exception {
        // The form opens after the game's key handling, so the test waits for it before reading
        // it.
        Game.waitFor(() -> current() instanceof SmsForm);
        SmsForm form = (SmsForm) current();
        assertEquals(number, ((TextField) form.get(0)).getString());
        assertEquals(text, ((TextField) form.get(1)).getString());
        return form;
    }

    // a soft key of the form (its "sent" or "exit" command)
    private static void command(SmsForm form, String name) throws Exception {
        // The commands are private fields. The name must match the form's field exactly, or
        // getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field field = SmsForm.class.getDeclaredField(name);
        field.setAccessible(true);
        form.commandAction((Command) field.get(form), form);
    }

    // the messages the billing stand-in has recorded (its class is the emulator's, outside the test's class path)
    @SuppressWarnings("unchecked")
    private static List<String> billed() throws Exception {
        // The class is loaded by name at run time, since it cannot be named at compile time. The
        // field is public and static, which is why it is read with a null instance.
        return (List<String>) Class.forName("SmsService").getField("billed").get(null);
    }

    // the SMS connections the phone has open
    private static int open() throws Exception {
        return Class.forName("SmsService").getField("open").getInt(null);
    }

    @Test
    public void aChargeOfferFillsTheSmsFormAndItsMessageIsBilledUnpaid() throws Exception {
        String name = Game.enter();
        MapScreen map = GameController.scene;
        long gold = Dialogs.player.gold;
        // the city's ATM: the server's offers
        Game.hold(Game.UP, () -> GameController.playerSprite.y <= 150);
        // The hold stops once the centre key carries command 18, so the FIRE below runs that
        // command.
        Game.hold(Game.RIGHT, () -> map.centerCommand != null && map.centerCommand.commandId == 18);
        Game.press(Game.FIRE);
        // Two entries means the offers have come in. Entry 1 is the first offer, and the DOWN
        // below reaches it.
        Game.waitFor(() -> BaseScreen.activeDialog != null && BaseScreen.activeDialog.size() == 2);
        assertEquals("Nạp 15.000 mGold", ((ToggleItem) BaseScreen.activeDialog.get(1)).text);
        Game.press(Game.DOWN, Game.FIRE);
        SmsForm form = form("8777", "MGO NAP15 " + name);
        // no number: the form's warning, nothing sent
        int billed = billed().size();
        ((TextField) form.get(0)).setString("");
        command(form, "sendCommand");
        Game.waitFor(() -> current() instanceof Alert);
        assertEquals(TextResources.lookup("notEnterPhone"), ((Alert) current()).getString());
        // An unchanged count shows the empty number sent nothing.
        assertEquals(billed, billed().size());
        ((TextField) form.get(0)).setString("8777");
        command(form, "sendCommand");
        assertEquals("sms://8777 MGO NAP15 " + name, billed().get(billed));
        // the message sent, its connection is closed
        assertEquals(0, open());
        command(form, "exitCommand");
        Game.waitFor(() -> current() == Display2.canvas && Game.screen() == map && BaseScreen.activeDialog == null);
        // unpaid: the money is what it was
        assertEquals(gold, Dialogs.player.gold);
        Network.logout();
    }

    @Test
    public void thePasswordRecoveryAsksForAnSmsInTheSameForm() throws Exception {
        String user = Game.newName();
        Game.register(user, "secret");
        Game.waitFor(() -> BaseScreen.activeDialog instanceof GenderScreen);
        Network.logout();
        Game.atLogin();
        Game.press(Game.RIGHT_SOFT, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type(user);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof MessagePanel);
        Game.press(Game.LEFT_SOFT);
        SmsForm form = form("8077", "MGO MK " + user);
        command(form, "sendCommand");
        // Earlier tests' messages stay in the list, so only the last one belongs to this send.
        assertEquals("sms://8077 MGO MK " + user, billed().get(billed().size() - 1));
        command(form, "exitCommand");
        Game.waitFor(() -> current() == Display2.canvas && TextResources.lookup("passNew").equals(Game.message()));
        // unpaid: the password is still the old one
        Game.login(user, "secret");
        Game.waitFor(() -> BaseScreen.activeDialog instanceof GenderScreen);
        Network.logout();
    }
}
