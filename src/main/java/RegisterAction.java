/**
 * Once registerSent is set, further presses only show the waiting dialog.
 */
final class RegisterAction implements Callback {
   RegisterAction(LoginScreen screen) {
   }

   public final void onEvent(Object param) {
      Dialogs.showWaiting(TextResources.lookup("registering"), true);
      if (!LoginScreen.registerSent) {
         Network.register(LoginScreen.userName, LoginScreen.password);
         LoginScreen.registerSent = true;
      }

   }
}
