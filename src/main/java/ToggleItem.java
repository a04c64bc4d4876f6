/*
 * Button-like label that can also act as a checkbox. Mode 0 highlights on focus. Mode 1 gets a
 * select command whose callback flips checked, and it draws a check mark from its icon when
 * checked. paintFill and paintBorder choose between custom colors and themed fallbacks by each
 * color's top byte. applyEnterState and applyExitState set state and toggled from the layout and
 * from the states given to setStates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ToggleItem extends Label implements Callback {
    protected int mode;
    public boolean checked;
    public int tag;
    public int idleColor;
    public int focusColor;
    private int borderColor;
    /**
     * For layouts 1 and 4, -1 leaves state untouched; for layouts 2 and 3, an exitState of -1
     * means state 0.
     */
    private int enterState;
    private int exitState;

    public ToggleItem() {
        this(0);
    }

    public ToggleItem(int mode) {
        this("");
        this.mode = mode;
        // Only mode 1 gets a select command, routed back to onEvent to flip checked.
        if (mode == 1) {
            this.okCommand = new MenuItem(0, TextResources.lookup("select"), this);
        }
    }

    public ToggleItem(Image image) {
        this(0);
        this.setImage(image);
    }

    public ToggleItem(String text, SmileyText font) {
        super(text, font);
        this.mode = 0;
        this.checked = false;
        // 16777215 has a zero top byte, so with these defaults the fills and border fall back to
        // their themed forms.
        this.idleColor = 16777215;
        this.focusColor = 16777215;
        this.borderColor = 16777215;
        this.enterState = -1;
        this.exitState = -1;
        this.wrapText = true;
    }

    public ToggleItem(String text) {
        super(text);
        this.mode = 0;
        this.checked = false;
        this.idleColor = 16777215;
        this.focusColor = 16777215;
        this.borderColor = 16777215;
        this.enterState = -1;
        this.exitState = -1;
        this.wrapText = true;
    }

    private ToggleItem(MenuItem command, SmileyText font) {
        this(command == null ? "" : command.label, font);
        this.okCommand = command;
    }

    public ToggleItem(MenuItem command) {
        this(command, Fonts.normalFont);
    }

    public ToggleItem(String text, Image image, MenuItem command, SmileyText font, SmileyText secondFont) {
        super(text, image, font, secondFont);
        this.mode = 0;
        this.checked = false;
        this.idleColor = 16777215;
        this.focusColor = 16777215;
        this.borderColor = 16777215;
        this.enterState = -1;
        this.exitState = -1;
        this.okCommand = command;
        this.wrapText = true;
    }

    public void paintFill() {
        if (this.pressed) {
            // A color counts as set only when its top byte is nonzero; then a flat rounded fill
            // replaces the themed rectangle.
            if (this.focusColor >>> 24 != 0) {
                Display2.graphics.setColor(this.focusColor);
                Display2.graphics.fillRoundRect(0, 0, this.width - 1, this.height - 1, 6, 6);
                return;
            }

            ImageTools.drawCachedRect(Display2.graphics, Theme.colorOrangeDark, Theme.colorOrange,
                    1, 1, this.width - 3, this.height - 3, false);
        } else if (this.focused && this.mode == 0) {
            if (this.focusColor >>> 24 != 0) {
                Display2.graphics.setColor(this.focusColor);
                Display2.graphics.fillRoundRect(0, 0, this.width - 1, this.height - 1, 6, 6);
                return;
            }

            ImageTools.drawCachedRect(Display2.graphics, Theme.colorBlueAccent, Theme.colorBlueBright,
                    1, 1, this.width - 3, this.height - 3, false);
        } else if (this.idleColor >>> 24 != 0) {
            Display2.graphics.setColor(this.idleColor);
            Display2.graphics.fillRoundRect(0, 0, this.width - 1, this.height - 1, 6, 6);
        }
    }

    public void paintOverlay() {
        super.paintOverlay();
        if (this.mode == 1 && this.checked && this.icon != null) {
            // The check mark goes on the side opposite to the text alignment.
            int markX = this.anchor == Graphics.LEFT ? this.width - this.padding : 1;
            // Shift binds looser than subtraction, so this halves posY - frameHeight: posY 30 and
            // frameHeight 10 give 10.
            int markY = this.box.posY - this.icon.frameHeight >> 1;
            Image image = this.icon.getImage();
            int size = image.getWidth();
            // The source square starts at y = 2 * size, the third size-by-size square down the
            // image; anchor 24 is TOP | RIGHT and 20 is TOP | LEFT.
            Display2.graphics.drawRegion(image, 0, size << 1, size, size, 0, markX, markY, this.anchor == Graphics.RIGHT ? 20 : 24);
        }

    }

    protected final void paintBorder() {
        if (this.borderWidth > 0) {
            // The outer outline uses borderColor only if its top byte is set, else a fixed color;
            // the inner outline, one pixel in, is always white.
            if (this.borderColor >>> 24 != 0) {
                Display2.graphics.setColor(this.borderColor);
            } else {
                Display2.graphics.setColor(1917064);
            }

            Display2.graphics.drawRoundRect(0, 0, this.width - 1, this.height - 1, 6, 6);
            Display2.graphics.setColor(16777215);
            Display2.graphics.drawRoundRect(1, 1, this.width - 3, this.height - 3, 6, 6);
        }
    }

    public final void setStates(int enterState, int exitState) {
        this.enterState = enterState;
        this.exitState = exitState;
    }

    public final void setDefaultStates(int value) {
        // An enter state of -1 leaves state alone on enter for layouts 1 and 4, and exit sets
        // state 4.
        this.setStates(-1, 4);
    }

    public void applyEnterState() {
        super.applyEnterState();
        if (this.layout == 1 && this.enterState >= 0) {
            this.state = this.enterState;
        }

        if (this.layout == 4 && this.enterState >= 0) {
            this.state = this.enterState;
            this.toggled = true;
        }

        // Checked after the layout rules, so for a mode 1 item with an icon, state 1 wins over any
        // enterState.
        if (this.mode == 1 && this.icon != null) {
            this.state = 1;
        }

        if (this.layout == 2 || this.layout == 3) {
            this.toggled = true;
        }

    }

    public final void applyExitState() {
        super.applyExitState();
        // On exit the mode 1 reset comes first, so the layout rules below override state 0.
        if (this.mode == 1 && this.icon != null) {
            this.state = 0;
        }

        if (this.layout == 1 && this.exitState >= 0) {
            this.state = this.exitState;
        }

        if (this.layout == 4 && this.exitState >= 0) {
            this.state = this.exitState;
            this.toggled = false;
        }

        if (this.layout == 2 || this.layout == 3) {
            this.toggled = false;
            this.state = this.exitState == -1 ? 0 : this.exitState;
        }

    }

    public final void onEvent(Object action) {
        if (this.mode == 1) {
            this.checked = !this.checked;
        }

    }
}
