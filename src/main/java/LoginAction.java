final class LoginAction implements Callback {
   public final void perform(Object param) {
      Dialogs.showProgress(TextResources.lookup("logging"), true);
      Network.login(LoginScreen.userName, LoginScreen.password, Dialogs.getCode());
   }
}
