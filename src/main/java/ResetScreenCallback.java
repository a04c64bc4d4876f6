final class ResetScreenCallback implements Callback {

    ResetScreenCallback(LoginScreen loginScreen) {
    }

    public final void invoke(Object arg) {
        Network.send(1);
    }
}
