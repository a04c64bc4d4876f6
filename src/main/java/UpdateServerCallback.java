final class UpdateServerCallback implements Callback {

    UpdateServerCallback(LoginScreen loginScreen) {
    }

    public final void invoke(Object arg) {
        Dialogs.showMessage(TextResources.lookup("updateServer"), true);
        Network.disconnect();
    }
}
