public final class SelectionList extends ButtonGroup {

    public SelectionList(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    /**
     * chosenIndex may point past the end after items are removed; such an entry is only forgotten.
     */
    private void clearSelection() {
        if (this.chosenIndex != -1) {
            if (this.chosenIndex < this.size()) {
                ((ToggleItem) this.get(this.chosenIndex)).checked = false;
                ((ToggleItem) this.get(this.chosenIndex)).highlighted = false;
            }

            this.chosenIndex = -1;
        }
    }

    /**
     * A null item clears the choice; an item not in the list changes nothing.
     */
    public final void select(ToggleItem item) {
        if (item != null) {
            int i = this.items.length;

            while (--i >= 0) {
                if (item == this.items[i]) {
                    this.selectIndex(i);
                    break;
                }
            }

        } else {
            this.clearSelection();
        }
    }

    /**
     * Choosing the current index again returns early, so the listener hears only real changes. It
     * receives the list itself.
     */
    public final void selectIndex(int i) {
        if (this.chosenIndex == i) {
            return;
        }
        this.clearSelection();
        ((ToggleItem) this.get(i)).checked = true;
        this.chosenIndex = i;
        this.selected = (ToggleItem) this.get(i);
        if (this.choiceListener != null) {
            this.choiceListener.onEvent(this);
        }

    }
    // an arrow that moves the focus along the strip chooses the tab it comes to
    public boolean handleKey(int type, int key) {
        // Keys the parent does not handle choose nothing and report unhandled.
        if (!super.handleKey(type, key)) {
            return false;
        }
        select((ToggleItem) selected);
        return true;
    }

    // the tab chosen (checked) and what is told when the choice changes, apart from the focus (selectedIndex)
    public int chosenIndex = -1;
    public Callback choiceListener;
    // the tabs share the whole width
    public boolean stretchTabs;
}
