final class ResetAction implements Callback {
   ResetAction(Dialogs dialogs) {
   }

   public final void perform(Object param) {
      Dialogs.close(null);
   }
}
