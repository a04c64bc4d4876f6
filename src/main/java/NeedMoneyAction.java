final class NeedMoneyAction implements Callback {
   NeedMoneyAction(Dialogs dialogs) {
   }

   public final void perform(Object param) {
      Dialogs.show(TextResources.lookup("needMoney"), true);
   }
}
