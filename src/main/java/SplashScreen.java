final class SplashScreen extends ButtonGroup {

    /**
     * Creates a new instance of SplashScreen.
     */
    SplashScreen(FarmScreen parentScreen) {
    }

    /**
     * Paints only the panel image, placed at 0,0, as background.
     */
    public final void paintBackground() {
        Display2.graphics.drawImage(ImageCache.panelImage, 0, 0, 0);
    }
}
