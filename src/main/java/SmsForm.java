import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The {@code SmsForm} class provides form for preparing an
 * SMS message.
 */
public final class SmsForm extends Form implements CommandListener {

    /**
     * The textfields in the form.
     */
    private TextField goalField = new TextField(TextResources.lookup("goal") + ":", "", 15, TextField.PHONENUMBER);
    private TextField messageField;
    /**
     * The commands.
     */
    private Command sendCommand;
    private Command exitCommand;
    /**
     * The Display object for this MIDlet.
     */
    private Display display;
    /**
     * The callback object.
     */
    private Callback callback;

    /**
     * Creates a new instance of SmsForm.
     * @param title the form title.
     * @param message the message.
     * @param callback the callback object.
     * @param display the display object.
     */
    public SmsForm(String title, String message, Callback callback, Display display) {
        super(title);
        messageField = new TextField(TextResources.lookup("message") + ":", message, 600, TextField.ANY);
        // The OK and EXIT types let the device place the commands; priority 0 ranks send ahead of
        // exit.
        sendCommand = new Command(TextResources.lookup("sent"), Command.OK, 0);
        exitCommand = new Command(TextResources.lookup("exit"), Command.EXIT, 1);
        this.callback = callback;

        append(goalField);
        append(messageField);
        addCommand(sendCommand);
        addCommand(exitCommand);
        this.display = display;
        // The form listens to its own commands, so commandAction receives both of them.
        setCommandListener(this);
    }

    /**
     * Handle the commands.
     * @param command the command object.
     * @param displayable the Displayable object.
     */
    public final void commandAction(Command command, Displayable displayable) {
        MessageConnection mgsConn = null;
        if (command == exitCommand) {
            // Element 0 is a MenuItem, the shape that callbacks such as BagScreen.onEvent read
            // from objs[0]; the id -1 sets it apart from other command ids.
            callback.onEvent(new Object[]{
                        new MenuItem(-1, "", callback), this
                    });
        } else if (command == sendCommand) {
            String destination = goalField.getString();
            String message = messageField.getString();
            // An empty destination shows a two-second alert and returns before any connection is
            // opened.
            if (destination.equals("")) {
                Alert alert = new Alert(TextResources.lookup("warning"));
                alert.setString(TextResources.lookup("notEnterPhone"));
                alert.setTimeout(2000);
                display.setCurrent(alert);
                return;
            }
            try {
                // If opening fails, the alert is shown and the method returns, so mgsConn is
                // non-null in the steps below.
                mgsConn = (MessageConnection) Connector.open("sms://" + destination);
            } catch (Exception ex) {
                Alert alert = new Alert("Alert");
                alert.setString(TextResources.lookup("connectFail"));
                alert.setTimeout(2000);
                display.setCurrent(alert);
                return;
            }

            try {
                TextMessage txtMsg = (TextMessage) mgsConn.newMessage(MessageConnection.TEXT_MESSAGE);
                txtMsg.setAddress("sms://" + destination);
                txtMsg.setPayloadText(message);
                mgsConn.send(txtMsg);
            } catch (Exception ex) {
                // A failed send shows an alert that stays until it is dismissed; the connection is
                // still closed afterwards.
                Alert alert = new Alert(TextResources.lookup("warning"), "", null, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                alert.setString(TextResources.lookup("notSent"));
                display.setCurrent(alert);
            }
            try {
                // Errors while closing are ignored.
                mgsConn.close();
            } catch (Exception ex) {
            }
        }
    }
}
