/**
 * Closes the open dialog, then requests the password with argument 2.
 */
final class ReconnectAction implements Callback {
   ReconnectAction(Dialogs dialogs) {
   }

   public final void onEvent(Object param) {
      Dialogs.closeDialog();
      Network.requestPassword(2);
   }
}
