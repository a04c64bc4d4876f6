final class SelectCallback implements Callback {

    private final ChatMessageItem target;
    private final OverviewScreen owner;

    SelectCallback(OverviewScreen owner, ChatMessageItem target) {
        this.owner = owner;
        this.target = target;
    }

    public final void onEvent(Object arg) {
        OverviewScreen.getOverview(this.owner).selectedItem = new MenuItem(TextResources.lookup("select"),
                (OverviewScreen) Display2.getCurrent());
        target.menuItem = OverviewScreen.getOverview(owner).selectedItem;
    }
}
