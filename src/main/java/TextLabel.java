import javax.microedition.lcdui.Graphics;

/**
 * A text written on the map (a house name, the home's name sign); it can be selected only when it has a command.
 */
public final class TextLabel extends BobbingIcon {

    public TextLabel(String text, int x, int y, MenuItem command) {
        this.label = text;
        this.x = x;
        this.y = y;
        this.command = command;
        this.enabled = command != null;
        this.bounds = new Rect(0, 0, Fonts.normalFont.getTextWidth(text), Fonts.normalFont.getHeight());
    }

    public final void onPress(int scrollX, int scrollY) {
        Fonts.normalFont.drawText(Display2.graphics, label, x - scrollX, y - scrollY, Graphics.LEFT | Graphics.TOP);
    }

    public final void paintIcon(int scrollX, int scrollY) {
        onPress(scrollX, scrollY);
        super.paintIcon(scrollX - (bounds.size.posX >> 1), scrollY);
    }
}
