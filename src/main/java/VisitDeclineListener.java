/**
 * "No" of the question whether a user may visit the home: closes the question and refuses the visit.
 */
final class VisitDeclineListener implements Callback {

    private final int requesterId;
    private final MessagePanel dialog;

    VisitDeclineListener(PacketDispatcher dispatcher, int requesterId, MessagePanel dialog) {
        this.requesterId = requesterId;
        this.dialog = dialog;
    }

    public final void onEvent(Object arg) {
        this.dialog.hide();
        Network.answerVisit(this.requesterId, false);
    }
}
