final class IconPanel extends ButtonGroup {
    IconPanel(FarmScreen screen, int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public final void paint() {
        // Anchor 20 is top-left, so the sheet image is drawn at the panel origin.
        Display2.graphics.drawImage(ImageCache.sheetImage, 0, 0, 20);
    }
}
