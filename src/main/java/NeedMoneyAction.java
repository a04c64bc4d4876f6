/**
 * Shows the localized needMoney text in a message dialog when triggered.
 */
final class NeedMoneyAction implements Callback {
   NeedMoneyAction(Dialogs dialogs) {
   }

   public final void onEvent(Object param) {
      Dialogs.showMessage(TextResources.lookup("needMoney"), true);
   }
}
