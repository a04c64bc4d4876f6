/**
 * A yes/no prompt: yes runs the given listener under its command id, and no goes to a
 * BoardRefreshListener.
 */
public final class ConfirmDialog extends MessagePanel {

    public ConfirmDialog(String text, int yesCommandId, Callback yesListener) {
        super(text, NONE, new MenuItem(yesCommandId, TextResources.lookup("yes"), yesListener), NONE, INSTRUCTION);
        this.menuCommand = new MenuItem(TextResources.lookup("no"), new BoardRefreshListener(this));
    }
}
