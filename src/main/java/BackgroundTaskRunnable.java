final class BackgroundTaskRunnable implements Runnable {

    BackgroundTaskRunnable(ServerActions actions) {
    }

    public final void run() {
        Network.send(new ActionHandler(this), null);
    }
}
