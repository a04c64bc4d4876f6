/**
 * Runnable that shows a splash screen, disposes the current scene, clears the asset cache and
 * disconnects, in that order; the constructor ignores its controller.
 */
final class ExitTask implements Runnable {
    ExitTask(GameController controller) {
    }

    public final void run() {
        new SplashScreen2(1).show(0);
        GameController.disposeScene(GameController.scene);
        Assets.clearCache();
        Network.disconnect();
    }
}
