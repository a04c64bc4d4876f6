/**
 * Only closes the open dialog; nothing is sent to the network.
 */
final class ResetAction implements Callback {
   ResetAction(Dialogs dialogs) {
   }

   public final void onEvent(Object param) {
      Dialogs.closeDialog();
   }
}
