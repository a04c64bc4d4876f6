/**
 * On any event, sets the bag screen's mode to its list's selected index plus one, so index 0 gives
 * mode 1.
 */
final class IncrementCallback implements Callback {

    private final BagScreen owner;

    IncrementCallback(BagScreen bagScreen) {
        this.owner = bagScreen;
    }

    public final void onEvent(Object arg) {
        owner.setMode(BagScreen.getListView(
                owner
        ).getSelectedIndex() + 1);
    }
}
