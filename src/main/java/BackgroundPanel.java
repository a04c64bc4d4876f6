/**
 * Fills the panel by drawing the cached panel image at its origin.
 */
final class BackgroundPanel extends ButtonGroup {
    BackgroundPanel(FarmScreen screen) {
    }

    public final void paint() {
        Display2.graphics.drawImage(ImageCache.panelImage, 0, 0, 0);
    }
}
