final class RegisterAction implements Callback {
   RegisterAction(LoginScreen screen) {
   }

   public final void perform(Object param) {
      Dialogs.showProgress(TextResources.lookup("registering"), true);
      if (!LoginScreen.unusedFlag) {
         Network.register(LoginScreen.userName, LoginScreen.password);
         LoginScreen.unusedFlag = true;
      }

   }
}
