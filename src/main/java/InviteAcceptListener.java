/**
 * "Yes" of an invitation to join a player: closes the question and accepts; the server then takes the user there.
 */
final class InviteAcceptListener implements Callback {

    private final int inviterId;
    private final BaseScreen screen;

    InviteAcceptListener(PacketDispatcher dispatcher, int inviterId, BaseScreen screen) {
        this.inviterId = inviterId;
        this.screen = screen;
    }

    public final void onEvent(Object arg) {
        this.screen.dismiss();
        Network.answerInvite(this.inviterId, true);
    }
}
