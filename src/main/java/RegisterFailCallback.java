final class RegisterFailCallback implements Callback {
    RegisterFailCallback(Dialogs dialogs) {
    }

    public final void onEvent(Object arg) {
        ((BaseScreen)Display2.getCurrent()).closeDialog();
        Dialogs.showMessage(TextResources.lookup("cantReg"));
    }
}
