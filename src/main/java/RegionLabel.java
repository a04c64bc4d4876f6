/*
 * Draws a map marker: the region icon standing bottom-centred on (x, y), the player's map variant
 * number 31 px above that point and an optional caption 42 px above it. paintIcon draws this
 * marker and then lets BobbingIcon draw its own part. The bounds and getBounds rectangles are both
 * derived from the icon's size, so a different icon changes the hit area and reported box
 * together.
 */
import javax.microedition.lcdui.Image;

public final class RegionLabel extends BobbingIcon {

    private Image icon;
    private boolean visible;
    private String regionText;
    private String caption = "";

    public RegionLabel(int posX, int posY, String text, MenuItem command) {
        this.icon = Assets.regionIcon;
        this.visible = false;
        this.x = posX;
        this.y = posY;
        caption = text;
        this.command = command;
        this.baseY = -40;
        this.label = TextResources.lookup("region");
        this.focused = false;
        // Hit area spans the icon's width and its upper half, centred horizontally; a 20x30 icon
        // gives (-10, -15, 20, 15).
        this.bounds = new Rect(-this.icon.getWidth() >> 1, -this.icon.getHeight() >> 1, this.icon.getWidth(), this.icon.getHeight() >> 1);
    }

    /**
     * Reports the full icon box as x, y, width, height, matching the HCENTER|BOTTOM anchor used
     * when drawing.
     */
    public final void getBounds(int[] out) {
        out[2] = this.icon.getWidth();
        out[3] = this.icon.getHeight();
        out[0] = this.x - (out[2] >> 1);
        out[1] = this.y - out[3];
    }

    public final void onPress(int scrollX, int scrollY) {
        // Shifts into scrolled map space and restores it after drawing, so other drawables keep
        // their origin.
        Display2.graphics.translate(-scrollX, -scrollY);
        Display2.graphics.drawImage(this.icon, this.x, this.y, 33);
        // The number is computed once on first paint and then reused, so it does not follow later
        // changes to mapVariant.
        if (this.regionText == null) {
            this.regionText = String.valueOf(Dialogs.player.mapVariant);
        }
        Fonts.normalFont.drawText(Display2.graphics, this.regionText, this.x, this.y - 31, 17);
        if (caption != null) {
            Fonts.normalFont.drawText(Display2.graphics, caption, this.x, this.y - 42, 17);
        }

        Display2.graphics.translate(scrollX, scrollY);
    }

    public final void paintIcon(int scrollX, int scrollY) {
        this.onPress(scrollX, scrollY);
        super.paintIcon(scrollX, scrollY);
    }
}
