/**
 * "No" of an invitation to join a player: closes the question and declines it.
 */
final class InviteDeclineListener implements Callback {

    private final int inviterId;
    private final BaseScreen screen;

    InviteDeclineListener(PacketDispatcher dispatcher, int inviterId, BaseScreen screen) {
        this.inviterId = inviterId;
        this.screen = screen;
    }

    public final void onEvent(Object arg) {
        this.screen.dismiss();
        Network.answerInvite(this.inviterId, false);
    }
}
