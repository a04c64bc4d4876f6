/**
 * Shows the waiting dialog, then sends login with stored credentials and version.
 */
final class LoginAction implements Callback {
   public final void onEvent(Object param) {
      Dialogs.showWaiting(TextResources.lookup("logging"), true);
      Network.login(LoginScreen.userName, LoginScreen.password, Dialogs.getVersion());
   }
}
