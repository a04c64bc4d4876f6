import javax.microedition.lcdui.Image;

/**
 * Tabs: a strip of tab labels over the pages; choosing a tab (fire, a tap, or left/right) shows its page.
 */
public class ListPanel extends ButtonGroup {

    public SelectionList tabBar;
    public ButtonGroup contentArea;
    public boolean autoScroll;

    public ListPanel(int x, int y, int w, int h) {
        this(x, y, w, h, Fonts.normalFont.getHeight() + 8);
    }

    public ListPanel(int x, int y, int w, int h, int rowHeight) {
        super(x, y, w, h);
        tabBar = new SelectionList(0, 0, w, rowHeight);
        tabBar.horizontal = true;
        tabBar.wrapAround = true;
        tabBar.setLayout(0);
        tabBar.choiceListener = new SelectionHandler(this);
        contentArea = new ButtonGroup(0, rowHeight, w, h - rowHeight);
        add(tabBar);
        add(contentArea);
    }

    public final void addTab(String label, ButtonGroup page) {
        ToggleItem tab = new ToggleItem(label);
        tab.wrapText = false;
        // HCENTER with TOP.
        tab.anchor = 1 | 16;
        addTab(tab, page);
    }

    public final void addTab(Image icon, ButtonGroup page) {
        ToggleItem tab = new ToggleItem(icon);
        // The icon plus padding twice on each side.
        tab.width = icon.getWidth() + (tab.padding << 2);
        addTab(tab, page);
    }

    private void addTab(ToggleItem tab, ButtonGroup page) {
        tab.height = tabBar.height;
        // Each tab's OK passes the tab itself to the callback.
        tab.okCommand = new MenuItem(-1, "", new CallbackTask(this, tab));
        tabBar.add(tab);
        if (tabBar.stretchTabs) {
            for (int i = 0; i < tabBar.size(); i++) {
                // Stretched tabs share the width equally: 240 px over 3 tabs gives 80 px each.
                // Leftover pixels stay empty.
                tabBar.get(i).width = tabBar.width / tabBar.size();
            }
            tabBar.relayout();
        }
        // a page made without bounds (a game's record in the profile) fills the content area
        if (page.width == 0 && page.height == 0) {
            page.setBounds(0, 0, contentArea.width, contentArea.height);
        }
        // one page may serve several tabs: it stays shown while the selected tab's
        page.visible = tabBar.chosenIndex >= 0 && contentArea.get(tabBar.chosenIndex) == page;
        // shown once its owner selects a tab (the owner's listener sees the first one chosen)
        contentArea.add(page);
    }

    public final void selectTab(int index) {
        // Out-of-range indexes, including -1 from an unknown label, change nothing.
        if (index >= 0 && index < tabBar.size()) {
            tabBar.selectIndex(index);
        }
    }

    public final void selectByText(String label) {
        selectTab(indexOfLabel(label));
    }

    public final int indexOfLabel(String label) {
        for (int i = 0; i < tabBar.size(); i++) {
            // The first tab with that text wins. A null label throws.
            if (label.equals(((ToggleItem) tabBar.get(i)).text)) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedIndex() {
        return tabBar.chosenIndex;
    }

    public final ButtonGroup getPage(int index) {
        // Page indexes match tab indexes because each tab adds one page.
        return (ButtonGroup) contentArea.get(index);
    }

    public boolean handleKey(int type, int key) {
        // Only presses, and only with more than one tab.
        if (type == 0 && (key == -3 || key == -4) && tabBar.size() > 1) {
            // Steps wrap around: left from the first tab goes to the last one.
            int index = tabBar.chosenIndex + (key == -3 ? -1 : 1);
            selectTab(index < 0 ? tabBar.size() - 1 : index >= tabBar.size() ? 0 : index);
            // the keys come from the focus, on the strip or the page: it goes with the tab (round the ends too)
            tabBar.selected.requestFocus();
            return true;
        }
        return super.handleKey(type, key);
    }

    protected void paint() {
        ScrollWidget tab = tabBar.selected;
        if (tab != null) {
            Display2.graphics.setColor(Theme.colorOrange);
            // A 3 px orange bar under the selected tab, shifted by the strip's scroll.
            Display2.graphics.fillRect(tab.x - tabBar.scrollX, tab.y + tab.height - 3, tab.width, 3);
        }
    }
}
