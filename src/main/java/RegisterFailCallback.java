/**
 * Closes the current screen, then shows the cantReg message.
 */
final class RegisterFailCallback implements Callback {
    RegisterFailCallback(Dialogs dialogs) {
    }

    public final void onEvent(Object arg) {
        Display2.getCurrent().dismiss();
        Dialogs.showMessage(TextResources.lookup("cantReg"));
    }
}
