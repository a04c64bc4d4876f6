/**
 * On any event, builds a new select menu item for the current screen, stores it on the owning
 * overview screen and attaches it to the target chat message.
 */
final class SelectCallback implements Callback {

    private final ChatMessageItem target;
    private final OverviewScreen owner;

    SelectCallback(OverviewScreen owner, ChatMessageItem target) {
        this.owner = owner;
        this.target = target;
    }

    public final void onEvent(Object arg) {
        // The current displayable must be an OverviewScreen, or the cast throws
        // ClassCastException.
        this.owner.selectCommand = new MenuItem(TextResources.lookup("select"),
                (OverviewScreen) Display2.getCurrent());
        target.menuCommand = owner.selectCommand;
    }
}
