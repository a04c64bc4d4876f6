/**
 * Popup widget that paints its base background, then covers the whole display with white.
 */
final class BackgroundPanel2 extends PopupWidget {

    /**
     * Creates a new instance of BackgroundPanel2.
     */
    BackgroundPanel2(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public final void paintBackground() {
        super.paintBackground();

        Display2.graphics.setColor(0xffffff);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
    }
}
