final class ActionHandler implements Callback {

    ActionHandler(BackgroundTaskRunnable owner) {
    }

    /*
     * Opens the server list when the login screen is the current screen.
     */
    public final void onEvent(Object event) {
        BaseScreen screen;

        screen = Display2.getCurrent();
        // Acts only if the login screen is still current when the event arrives.
        if (screen instanceof LoginScreen) {
            ((LoginScreen) screen).showServerList();
            
        }
    }
}
