final class ScreenSwitchListener implements Callback {
   private final int screenId;
   private final MessagePanel screen;

   ScreenSwitchListener(PacketDispatcher dispatcher, int screenId, MessagePanel screen) {
      this.screenId = screenId;
      this.screen = screen;
   }

   public final void onEvent(Object argument) {
      Network.answerVisit(this.screenId, true);
      this.screen.hide();
   }
}
