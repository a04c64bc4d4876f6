final class ReconnectAction implements Callback {
   ReconnectAction(Dialogs dialogs) {
   }

   public final void perform(Object param) {
      Dialogs.dismiss();
      Network.setStage(2);
   }
}
