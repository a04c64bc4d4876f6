final class ActionHandler implements Callback {

    ActionHandler(ActionOwner owner) {
    }

    /*
     * Opens the server list when the login screen is the current screen.
     */
    public final void onAction(Object event) {
        AppScreen screen;

        screen = Display2.getCurrent();
        if (screen instanceof LoginScreen) {
            LoginScreen loginView = ((LoginScreen) screen);
            loginView.showServerList();
            
        }
    }
}
