final class BackgroundTaskRunnable implements Runnable {

    BackgroundTaskRunnable(ServerActions actions) {
    }

    public final void run() {
        Network.request(new ActionHandler(this), null);
    }
}
