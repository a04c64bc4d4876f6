/**
 * Callback that hides the confirm dialog it was built with whenever any event arrives; the command
 * object is ignored.
 */
final class BoardRefreshListener implements Callback {
    private final ConfirmDialog dialog;

    BoardRefreshListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    public final void onEvent(Object command) {
        dialog.hide();
    }
}
