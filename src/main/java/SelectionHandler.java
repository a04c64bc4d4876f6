/**
 * Reacts to a tab change in the owner panel. It first hides and unfocuses every widget in the
 * content area and clears its selection. It then shows the widget at the tab bar's chosen index
 * and selects it only if that widget is focusable. Last, it notifies the owner's listener, if
 * there is one, with a new MenuItem built from -1, null and that listener, plus this handler.
 */
final class SelectionHandler
        implements Callback {
    private final ListPanel owner;

    SelectionHandler(ListPanel owner) {
        this.owner = owner;
    }

    public final void onEvent(Object arg) {
        ButtonGroup grp = this.owner.contentArea;
        int i = grp.size();
        while (--i >= 0) {
            ScrollWidget w = grp.get(i);
            w.visible = false;
            w.focused = false;
        }
        grp.selected = null;
        ScrollWidget w = this.owner.contentArea.get(this.owner.tabBar.chosenIndex);
        if (w != null) {
            w.visible = true;
            if (w.focusable) {
                this.owner.contentArea.selected = w;
            } else {
                this.owner.contentArea.selected = null;
            }
        }
        if (this.owner.listener != null) {
            this.owner.listener.onEvent(new Object[]{new MenuItem(-1, null, this.owner.listener), this});
        }
    }
}
