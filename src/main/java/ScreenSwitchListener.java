/**
 * Callback that, when fired, accepts the stored requester's visit through Network and then hides
 * the stored message panel.
 */
final class ScreenSwitchListener implements Callback {
   private final int requesterId;
   private final MessagePanel dialog;

   ScreenSwitchListener(PacketDispatcher dispatcher, int requesterId, MessagePanel dialog) {
      this.requesterId = requesterId;
      this.dialog = dialog;
   }

   public final void onEvent(Object argument) {
      Network.answerVisit(this.requesterId, true);
      this.dialog.hide();
   }
}
