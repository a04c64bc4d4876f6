public final class SelectionList extends ButtonGroup {

    public SelectionList(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    private void clearSelection() {
        if (this.selectedIndex != -1) {
            if (this.selectedIndex < this.size()) {
                ((ToggleItem) this.get(this.selectedIndex)).checked = false;
                ((ToggleItem) this.get(this.selectedIndex)).highlighted = false;
            }

            this.selectedIndex = -1;
        }
    }

    public final void select(ToggleItem c) {
        if (c != null) {
            int i = this.items.length;

            while (--i >= 0) {
                if (c == this.items[i]) {
                    this.selectIndex(i);
                    break;
                }
            }

        } else {
            this.clearSelection();
        }
    }

    public final void selectIndex(int i) {
        if (this.selectedIndex == i) {
            return;
        }
        this.clearSelection();
        ((ToggleItem) this.get(i)).checked = true;
        this.selectedIndex = i;
        this.selected = (ToggleItem) this.get(i);
        if (this.listener != null) {
            this.listener.onEvent(this);
        }

    }
    // an arrow that moves the focus along the strip chooses the tab it comes to
    public boolean handleKey(int type, int key) {
        if (!super.handleKey(type, key)) {
            return false;
        }
        select((ToggleItem) selected);
        return true;
    }

    public int selectedIndex = -1;
    public Callback listener;
    // the tabs share the whole width
    public boolean stretchTabs;
}
