/**
 * Fetches the server list away from the calling thread, reporting through an ActionHandler.
 */
final class BackgroundTaskRunnable implements Runnable {

    BackgroundTaskRunnable(ServerActions actions) {
    }

    public final void run() {
        Network.fetchServerList(new ActionHandler(this), null);
    }
}
