final class RegisterCallback implements Callback {

    private final Dialogs gameCanvas;

    RegisterCallback(Dialogs gameCanvas) {
        this.gameCanvas = gameCanvas;
    }

    public final void onEvent(Object obj) {
        ((BaseScreen) Display2.getCurrent()).close();
        Dialogs.showMessage(TextResources.lookup("registerSuccess"));
        Network.register(Dialogs.getUsername(gameCanvas), Dialogs.getPassword(gameCanvas));
    }
}
