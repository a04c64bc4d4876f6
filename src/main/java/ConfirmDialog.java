public final class ConfirmDialog extends MessagePanel {

    public ConfirmDialog(String text, int yes_cmd, Callback yes_listener) {
        super(text, NONE, new MenuItem(yes_cmd, TextResources.lookup("yes"), yes_listener), NONE, 0);
        this.menuCommand = new MenuItem(TextResources.lookup("no"), new BoardRefreshListener(this));
    }
}
