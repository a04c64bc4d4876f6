/**
 * On any event, calls Network.requestPassword with argument 1.
 */
final class ResetScreenCallback implements Callback {

    ResetScreenCallback(LoginScreen loginScreen) {
    }

    public final void onEvent(Object arg) {
        Network.requestPassword(1);
    }
}
