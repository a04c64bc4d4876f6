import javax.microedition.lcdui.Graphics;

public final class StripedBackground
        extends Effect {
    private int scrollOffset;

    public final void paint(Graphics _graphics) {
        Display2.graphics.setColor(0);
        for (int _i = 0; _i < Display2.height / 30 + 1; ++_i) {
            Display2.graphics.fillRect(this.scrollOffset + 30 * (_i % 2), 30 * _i, Display2.width * 3 / 2, 30);
        }
    }

    public final void update(long _delta) {
        this.scrollOffset -= Display2.width >> 2;
        if (this.scrollOffset <= -(Display2.width * 3 / 2)) {
            this.active = false;
        }
    }
}
