public final class ConfirmDialog extends MessagePanel {

    public ConfirmDialog(String text, int yes_cmd, Callback yes_listener) {
        super(text, emptyItem, new MenuItem(yes_cmd, TextResources.lookup("yes"), yes_listener), emptyItem, 0);
        this.rightItem = new MenuItem(TextResources.lookup("no"), new BoardRefreshListener(this));
    }
}
