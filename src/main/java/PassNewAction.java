final class PassNewAction implements Callback {
   PassNewAction(Dialogs dialogs) {
   }

   public final void perform(Object param) {
      Dialogs.show(TextResources.lookup("passNew"), true);
   }
}
