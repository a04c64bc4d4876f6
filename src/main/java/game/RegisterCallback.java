final class RegisterCallback implements Callback {

    private final Dialogs gameCanvas;

    RegisterCallback(Dialogs gameCanvas) {
        this.gameCanvas = gameCanvas;
    }

    public final void onAction(Object obj) {
        ((BaseScreen) Display2.current()).close();
        Dialogs.showInfo(TextResources.lookup("registerSuccess"));
        Network.register(Dialogs.getUsername(gameCanvas), Dialogs.getPassword(gameCanvas));
    }
}
