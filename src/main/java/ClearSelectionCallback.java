/**
 * On any event, clears the owning overview screen's select command, leaving no selection action.
 */
final class ClearSelectionCallback implements Callback {

    private final OverviewScreen owner;

    ClearSelectionCallback(OverviewScreen owner) {
        this.owner = owner;
    }

    public final void onEvent(Object arg) {
        owner.selectCommand = null;
    }
}
