/*
 * Effect that draws black 30-pixel rows, with every other row shifted 30 pixels right, and slides
 * them left by a quarter of the screen width on each update until the offset reaches minus one and
 * a half widths.
 */
import javax.microedition.lcdui.Graphics;

public final class StripedBackground
        extends Effect {
    private int scrollOffset;

    public final void paint(Graphics g) {
        Display2.graphics.setColor(0);
        // Row count covers the height; for example, height 320 gives 11 rows.
        for (int i = 0; i < Display2.height / 30 + 1; ++i) {
            Display2.graphics.fillRect(this.scrollOffset + 30 * (i % 2), 30 * i, Display2.width * 3 / 2, 30);
        }
    }

    public final void update(long time) {
        this.scrollOffset -= Display2.width >> 2;
        if (this.scrollOffset <= -(Display2.width * 3 / 2)) {
            this.active = false;
        }
    }
}
