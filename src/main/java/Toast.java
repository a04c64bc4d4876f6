/*
 * Draws a line of text that drifts upward 2 pixels per update and deactivates once more than 2000
 * ms have passed since show.
 */
import javax.microedition.lcdui.Graphics;

public final class Toast extends Effect {
    private long shownAt;
    private int durationMs = 2000;
    private int posX;
    private int posY;
    private String text;

    public final void show(String text, int posX, int posY) {
        this.shownAt = System.currentTimeMillis();
        this.active = true;
        this.text = text;
        this.posX = posX;
        this.posY = posY;
    }

    public final void update(long time) {
        // Timing compares the time passed to update with the clock read in show.
        if (time - this.shownAt > (long)this.durationMs) {
            this.active = false;
        } else {
            this.posY -= 2;
        }
    }

    public final void paint(Graphics graphics) {
        Fonts.normalFont.drawText(graphics, this.text, this.posX, this.posY, 0);
    }
}
