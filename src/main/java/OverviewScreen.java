/**
 * A screen of ChatMessageItem rows whose focused row gets a "select" command (SelectCallback) until the selection
 * is cleared (ClearSelectionCallback). No screen of the client is built as one; the level-up handler tests for it.
 */
public class OverviewScreen extends BaseScreen {

    // the "select" command set on the focused row
    public MenuItem selectCommand;

    /**
     * The only constructor passes true to BaseScreen.
     */
    public OverviewScreen() {
        super(true);
    }
}
