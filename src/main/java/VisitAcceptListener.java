/**
 * "Yes" of the question whether a user may visit the home: closes the question and lets the visitor in.
 */
final class VisitAcceptListener implements Callback {

    private final int requesterId;
    private final MessagePanel dialog;

    VisitAcceptListener(PacketDispatcher dispatcher, int requesterId, MessagePanel dialog) {
        this.requesterId = requesterId;
        this.dialog = dialog;
    }

    public final void onEvent(Object arg) {
        this.dialog.hide();
        Network.answerVisit(this.requesterId, true);
    }
}
