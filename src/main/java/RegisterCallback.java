/**
 * Callback that dismisses the current screen, shows a registration-success message and then sends
 * the stored login name and password to register.
 */
final class RegisterCallback implements Callback {

    private final Dialogs gameCanvas;

    RegisterCallback(Dialogs gameCanvas) {
        this.gameCanvas = gameCanvas;
    }

    public final void onEvent(Object obj) {
        ((BaseScreen) Display2.getCurrent()).dismiss();
        Dialogs.showMessage(TextResources.lookup("registerSuccess"));
        Network.register(LoginScreen.userName, LoginScreen.password);
    }
}
