/**
 * Panel fixed at x 0, y 50 that fills a rounded rectangle with 7-pixel corner arcs.
 */
final class RoundedBoxPanel extends ButtonGroup {
    RoundedBoxPanel(FarmScreen screen, int x, int y, int width, int height) {
        super(0, 50, width, height);
    }

    public final void paint() {
        Display2.graphics.setColor(16704931);
        Display2.graphics.fillRoundRect(0, 0, this.width, this.height, 7, 7);
    }
}
