final class CallbackTask
        implements Callback {
    private final ListPanel owner;

    private final ToggleItem callback;

    CallbackTask(ListPanel owner, ToggleItem callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public final void onEvent(Object arg) {
        this.owner.tabBar.select(this.callback);
    }
}
