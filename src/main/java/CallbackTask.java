/**
 * When fired, selects its stored tab in the owner panel's tab bar and ignores the event argument.
 */
final class CallbackTask
        implements Callback {
    private final ListPanel owner;

    private final ToggleItem tab;

    CallbackTask(ListPanel owner, ToggleItem tab) {
        this.owner = owner;
        this.tab = tab;
    }

    public final void onEvent(Object arg) {
        this.owner.tabBar.select(this.tab);
    }
}
