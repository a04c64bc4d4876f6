/**
 * A container of widgets: it lays its children out (as placed, in a row or column, or in a grid), moves the
 * focus between them with the arrow keys, finds the child under the pointer and paints background, children and
 * border.
 */
public class ButtonGroup extends ScrollWidget {

    /**
     * add and remove replace the array with a copy one longer or one shorter.
     */
    public ScrollWidget[] items = new ScrollWidget[0];
    // the child that has or last had the focus
    public ScrollWidget selected;
    /**
     * The index of selected in items, or -1 with none; remove keeps it in step.
     */
    public int selectedIndex = -1;
    // 0 in a row or column (see horizontal), 1 a column of full-width rows, 2 rows filled left to right; -1 as placed
    public int layout = -1;
    /**
     * Above 0, the children go into this many equal cells per row, whatever the layout.
     */
    public int columns;
    public int spacing;
    public boolean horizontal;
    public boolean wrapAround;
    public boolean autoLayout;
    // the selected child is drawn highlighted
    public boolean highlightSelection;
    public int style;
    public int align;
    public int scrollbarWidth;

    public ButtonGroup() {
    }

    public ButtonGroup(int columns) {
        this.columns = columns;
    }

    public ButtonGroup(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    public final int size() {
        return items.length;
    }

    public final ScrollWidget get(int index) {
        return items[index];
    }

    // a group that has the focus hands it to a panel added over its children, or to any child when none holds it
    // (emptied, or its child removed)
    public final void add(ScrollWidget widget) {
        add(widget, focused && (selected == null || widget instanceof PopupWidget));
    }

    public void add(ScrollWidget widget, boolean focus) {
        ScrollWidget[] grown = new ScrollWidget[items.length + 1];
        System.arraycopy(items, 0, grown, 0, items.length);
        grown[items.length] = widget;
        items = grown;
        widget.parent = this;
        // The child is placed before it takes the focus.
        relayout();
        if (focus) {
            focus(widget);
        }
    }

    public final void remove(ScrollWidget widget) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == widget) {
                ScrollWidget[] shrunk = new ScrollWidget[items.length - 1];
                System.arraycopy(items, 0, shrunk, 0, i);
                System.arraycopy(items, i + 1, shrunk, i, items.length - i - 1);
                items = shrunk;
                if (selected == widget) {
                    selected = null;
                    selectedIndex = -1;
                } else if (i < selectedIndex) {
                    selectedIndex--;
                }
                // With selected cleared, the focus goes to the first visible focusable child left.
                keepFocus(widget);
                widget.parent = null;
                relayout();
                return;
            }
        }
    }

    public final void clear() {
        ScrollWidget[] removed = items;
        items = new ScrollWidget[0];
        selected = null;
        selectedIndex = -1;
        targetScrollY = scrollX = scrollY = 0;
        relayout();
        // With no children left, keepFocus gives the focus to the group itself.
        for (int i = 0; i < removed.length; i++) {
            removed[i].parent = null;
            keepFocus(removed[i]);
        }
    }

    // the focus inside a child taken away goes to another child, or stays with this group
    private void keepFocus(ScrollWidget child) {
        BaseScreen screen = Display2.getCurrent();
        if (screen != null && BaseScreen.inside(screen.focused, child)) {
            setActive(true);
        }
    }

    /**
     * The index of the focused child, -1 when the focus is not in this group.
     */
    public int getSelectedIndex() {
        return focused ? selectedIndex : -1;
    }

    public final ButtonGroup setSelectedIndex(int index) {
        // An index out of range is ignored, and the focus itself does not move.
        if (index >= 0 && index < items.length) {
            selectedIndex = index;
            selected = items[index];
        }
        return this;
    }

    /**
     * Returns the focused child, or with deep the focused widget inside the focused child groups.
     */
    public final ScrollWidget selectedItem(boolean deep) {
        ScrollWidget item = selected;
        if (deep && item instanceof ButtonGroup && ((ButtonGroup) item).selected != null) {
            return ((ButtonGroup) item).selectedItem(true);
        }
        return item;
    }

    public final void setColumns(int columns) {
        this.columns = columns;
        relayout();
    }

    public final void setLayout(int layout) {
        this.layout = layout;
        relayout();
    }

    /**
     * Shows the first visible items from the given one.
     */
    public final void setTopIndex(int index) {
        if (index >= 0 && index < items.length) {
            // The item is scrolled to the top, then kept in view.
            targetScrollY = items[index].y;
            scrollIntoView(items[index].x, items[index].y, items[index].width, items[index].height);
        }
    }

    /**
     * Gives this group the key focus.
     */
    public final void setActive(boolean active) {
        if (active) {
            ScrollWidget item = selected;
            if (item == null) {
                // Without a selected child, the first visible focusable one takes the focus.
                for (int i = 0; i < items.length && item == null; i++) {
                    if (items[i].visible && items[i].focusable) {
                        item = items[i];
                    }
                }
            }
            if (item != null) {
                focus(item);
            } else {
                // When no child can take it, the group holds the focus itself.
                requestFocus();
            }
        }
    }

    // a group passes the focus on to its own child
    private static void focus(ScrollWidget widget) {
        if (widget instanceof ButtonGroup) {
            ((ButtonGroup) widget).setActive(true);
        } else {
            widget.requestFocus();
        }
    }

    /**
     * Places the children by the layout and computes the content size.
     */
    public void relayout() {
        int inner = width - ((margin + padding) << 1);
        int cx = 0, cy = 0, rowHeight = 0, maxX = 0, maxY = 0;
        // a group laid out automatically fills rows left to right
        int layout = this.layout == -1 && autoLayout ? 2 : this.layout;
        for (int i = 0; i < items.length; i++) {
            ScrollWidget item = items[i];
            if (!item.visible) {
                continue;
            }
            if (columns > 0) {
                // For example, inner 200, spacing 4 and 3 columns give cells 64 wide.
                int cellWidth = (inner - spacing * (columns - 1)) / columns;
                // A single column keeps each child's own width unless layout is 1.
                if (columns > 1 || layout == 1) {
                    item.width = cellWidth;
                }
                // Hidden children still count in i, so their cells stay empty.
                int column = i % columns;
                if (column == 0 && i > 0) {
                    cy += rowHeight + spacing;
                    rowHeight = 0;
                }
                item.setBounds(column * (cellWidth + spacing), cy, item.width, item.height);
            } else if (layout == 1 || (layout == 0 && !horizontal)) {
                if (layout == 1) {
                    item.width = inner;
                }
                item.setBounds(item.x, cy, item.width, item.height);
                cy += item.height + spacing;
            } else if (layout == 0) {
                item.setBounds(cx, item.y, item.width, item.height);
                cx += item.width + spacing;
            } else if (layout == 2) {
                // The first child of a row always stays on it, even when wider than the group.
                if (cx > 0 && cx + item.width > inner) {
                    cx = 0;
                    cy += rowHeight + spacing;
                    rowHeight = 0;
                }
                item.setBounds(cx, cy, item.width, item.height);
                cx += item.width + spacing;
            }
            if (item.height > rowHeight) {
                rowHeight = item.height;
            }
            if (item.x + item.width > maxX) {
                maxX = item.x + item.width;
            }
            if (item.y + item.height > maxY) {
                maxY = item.y + item.height;
            }
        }
        // The extent of the children bounds the scrolling in updateAnimation.
        contentSize.posX = maxX;
        contentSize.posY = maxY;
    }

    /**
     * Moves the focus to the next focusable child in the direction of the arrow key.
     */
    public boolean handleKey(int type, int key) {
        // Keys -1 to -4 are up, down, left and right, as next reads them.
        if (type == 0 && key <= -1 && key >= -4 && items.length > 0) {
            // a group that holds the focus itself (shown as a whole) hands it to its selected or first child
            BaseScreen screen = Display2.getCurrent();
            if (screen.focused == this) {
                setActive(true);
                // This key only moved the focus into a child of this group.
                if (screen.focused != this) {
                    return true;
                }
            }
            int index = next(key, false);
            // a group goes round only when no group around it takes the focus on
            if (index < 0 && wrapAround && !outerMoves(key)) {
                index = next(key, true);
            }
            if (index >= 0) {
                focus(items[index]);
                return true;
            }
        }
        return super.handleKey(type, key);
    }

    // the child the arrow key moves the focus to, -1 when it leaves this group
    private int next(int key, boolean wrap) {
        int step;
        boolean grid = columns > 1 || layout == 2;
        boolean row = layout == 0 && horizontal;
        if (key == -1 || key == -2) {
            if (row) {
                return -1;
            }
            // Up and down in a grid skip a whole row; a layout 2 group with no columns moves one
            // child.
            step = grid ? Math.max(columns, 1) : 1;
            step = key == -1 ? -step : step;
        } else {
            // a column moves with up and down only, a group placed by hand with every arrow
            if (!grid && !row && (layout != -1 || columns == 1)) {
                return -1;
            }
            step = key == -3 ? -1 : 1;
        }
        int index = selectedIndex;
        // The search makes at most one pass over the children, so it ends in a group with nothing
        // focusable.
        for (int n = 0; n < items.length; n++) {
            index += step;
            if (index < 0 || index >= items.length) {
                if (!wrap) {
                    return -1;
                }
                index = index < 0 ? items.length - 1 : 0;
            }
            // (one child in several places, as a page of several tabs, is no other child)
            if (items[index].visible && items[index].focusable && items[index] != selected) {
                return index;
            }
        }
        return -1;
    }

    private boolean outerMoves(int key) {
        for (ButtonGroup group = parent; group != null; group = group.parent) {
            if (group.next(key, false) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the child the selected one and scrolls it into view.
     */
    public final void select(ScrollWidget child) {
        // If the child appears more than once, the last place wins.
        for (int i = 0; i < items.length; i++) {
            if (items[i] == child) {
                selectedIndex = i;
                selected = child;
                scrollIntoView(child.x, child.y, child.width, child.height);
            }
        }
    }

    /**
     * Returns the deepest visible widget under the absolute point, this group if no child is there.
     */
    public final ScrollWidget widgetAt(int px, int py) {
        // Children are searched from last to first: later ones are painted over earlier ones, so
        // the topmost is found.
        for (int i = items.length - 1; i >= 0; i--) {
            ScrollWidget item = items[i];
            if (item.visible && item.contains(px, py)) {
                return item instanceof ButtonGroup ? ((ButtonGroup) item).widgetAt(px, py) : item;
            }
        }
        return this;
    }

    public void updateAnimation() {
        // a group grown since it scrolled to a child shows as much of its content as fits
        int end = contentSize.posY - height + ((margin + padding) << 1);
        if (!dragging && targetScrollY > 0 && targetScrollY > end) {
            targetScrollY = end > 0 ? end : 0;
        }
        super.updateAnimation();
        for (int i = 0; i < items.length; i++) {
            items[i].updateAnimation();
        }
    }

    protected void paint() {
    }

    public void paintBackground() {
    }

    protected void paintDivider() {
    }

    // paintWidget calls it in the widget's own coordinates before the content: the background goes here
    public void paintBackdrop() {
        paintBackground();
        paint();
    }

    public void paintContent() {
        // Children are placed in content coordinates, and the shift is undone after them.
        Display2.graphics.translate(-scrollX, -scrollY);
        for (int i = 0; i < items.length; i++) {
            if (items[i].visible) {
                items[i].paintWidget();
            }
        }
        Display2.graphics.translate(scrollX, scrollY);
    }

    protected void paintScrollBar() {
        paintDivider();
        super.paintScrollBar();
    }
}
