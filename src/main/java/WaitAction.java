final class WaitAction implements Callback {
   WaitAction(Dialogs dialogs) {
   }

   public final void onEvent(Object param) {
      Dialogs.showWaiting(TextResources.lookup("pleaseWait"));
      Network.requestPassword(1);
   }
}
