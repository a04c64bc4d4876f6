import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A text input: it shows its text (stars for a password) and edits it in the phone's native text box, opened with
 * the fire key, a letter or digit key or a tap.
 */
public class TextField2 extends ScrollWidget {

    // input modes: 0 any text, 1 digits, 2 password, 3 user name
    private static final int[] CONSTRAINTS = {TextField.ANY, TextField.NUMERIC, TextField.PASSWORD, TextField.NON_PREDICTIVE};
    public String text = "";
    public String hint;
    public int maxLength = 100;
    public SmileyText font = Fonts.normalFont;
    public SmileyText lineFont = Fonts.normalFont;
    public SmileyText secondaryFont = Fonts.smallFont;
    public boolean singleLine = true;
    public boolean noScrollbar = true;
    public boolean emotionsEnabled;
    public int scrollbarWidth = 3;
    // the caption of each input mode, the current one is modeCaptions[inputMode]
    public String[] modeCaptions = {"abc", "123", "***", "abc"};
    public int inputMode;
    private boolean readOnly;

    public TextField2() {
        this(0, 0, 0, 0);
    }

    public TextField2(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.padding = 2;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        // A null text becomes empty, and text longer than maxLength is cut, so the field never
        // holds more than its text box accepts.
        this.text = text == null ? "" : text;
        if (this.text.length() > maxLength) {
            this.text = this.text.substring(0, maxLength);
        }
        initLayout();
    }

    public final void setConstraints(int mode) {
        inputMode = mode;
    }

    public final void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public final void setActive(boolean active) {
        if (active) {
            requestFocus();
        }
    }

    /**
     * The text as it is sent: without the spaces around it.
     */
    public final String normalizeString() {
        return text.trim();
    }

    /**
     * Takes the text typed in the native text box.
     */
    public final void submit(String typed) {
        // The text is set, and cut, before the listener hears of it, so the listener sees the
        // stored text.
        setText(typed);
        notifyListener();
    }

    /**
     * Empties the field and gives it the key focus: the next key types into it.
     */
    protected void reset() {
        setText("");
        requestFocus();
    }

    public void initLayout() {
    }

    /**
     * Opens the phone's text box on the text.
     */
    public final void edit() {
        // A read-only field never opens the text box, whatever key or tap asked for it.
        if (readOnly) {
            return;
        }
        // inputMode indexes CONSTRAINTS, so it must be 0 to 3; setConstraints does not check it.
        TextBox box = new TextBox(hint != null ? hint : "", text, maxLength, CONSTRAINTS[inputMode]);
        box.addCommand(new Command(TextResources.lookup("ok"), Command.OK, 1));
        box.addCommand(new Command(TextResources.lookup("cancel"), Command.BACK, 2));
        box.setCommandListener(new TextBoxListener(this, box));
        Display.getDisplay(Dialogs.instance.midlet).setCurrent(box);
    }

    // fire edits unless the field, or the panel around it, has a command for it (a quantity field of a dialog)
    public boolean handleKey(int type, int key) {
        // Any positive key code (a character key) opens the box; fire (-5) opens it only when no
        // OK command claims that key.
        if (type == 1 && (key == -5 && findOkCommand() == null || key > 0)) {
            edit();
            return true;
        }
        return super.handleKey(type, key);
    }

    // a tap edits the text (the field's command is for the keys)
    public boolean pointerReleased(int px, int py) {
        // A press that became a drag is not a tap; both flags are cleared so the next gesture
        // starts fresh.
        boolean tapped = pressed && !dragging;
        pressed = false;
        dragging = false;
        if (tapped) {
            edit();
        }
        return tapped;
    }

    public void paint() {
        Graphics g = Display2.graphics;
        g.setColor(readOnly ? Theme.colorGrayLight : Theme.colorWhite);
        g.fillRect(0, 0, width, height);
        g.setColor(focused ? Theme.colorOrange : Theme.colorGrayMid);
        g.drawRect(0, 0, width - 1, height - 1);
    }

    public void paintText() {
        Graphics g = Display2.graphics;
        // This centres the line in the inner height, e.g. height 24, padding 2, font 14: (24 - 4 -
        // 14) >> 1 = 3.
        int y = (height - (padding << 1) - font.getHeight()) >> 1;
        if (text.length() == 0) {
            if (hint != null) {
                secondaryFont.drawText(g, hint, 0, y, Graphics.LEFT | Graphics.TOP);
            }
            return;
        }
        String shown = text;
        // In password mode one star is drawn per character, so the width measured below is the
        // stars' width.
        if (inputMode == 2) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        // Text wider than the inner width is shifted left so its end stays in view, e.g. 120 px of
        // text in 100 px is drawn at -20.
        int overflow = font.getTextWidth(shown) - (width - (padding << 1));
        font.drawText(g, shown, overflow > 0 ? -overflow : 0, y, Graphics.LEFT | Graphics.TOP);
    }

    public void paintBackdrop() {
        paint();
    }

    public void paintContent() {
        paintText();
    }
}
