/**
 * On any event, shows the update-server message in a dialog and requests the server list again.
 */
final class UpdateServerCallback implements Callback {

    UpdateServerCallback(LoginScreen loginScreen) {
    }

    public final void onEvent(Object arg) {
        Dialogs.showMessage(TextResources.lookup("updateServer"), true);
        Network.requestServers();
    }
}
