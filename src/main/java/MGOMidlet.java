/*
 * Entry point that forwards each lifecycle call to Dialogs; startApp tells a first start from a
 * resume by whether the display already shows something.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MGOMidlet extends MIDlet {

    public MGOMidlet() {
        Dialogs.init(this);
    }

    protected void destroyApp(boolean unconditional) {
        Dialogs.destroy();
    }

    protected void pauseApp() {
        Dialogs.pause();
    }

    protected void startApp() {
        if (Display.getDisplay(this).getCurrent() == null) {
            Dialogs.start();
        } else {
            Dialogs.resume();
        }
    }
}
