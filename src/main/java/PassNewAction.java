/**
 * Shows the localized passNew text in a message dialog when triggered.
 */
final class PassNewAction implements Callback {
   PassNewAction(Dialogs dialogs) {
   }

   public final void onEvent(Object param) {
      Dialogs.showMessage(TextResources.lookup("passNew"), true);
   }
}
