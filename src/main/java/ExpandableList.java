/**
 * A one-column group that shows a header row and, once toggled open, a list of child widgets under
 * it. Activating the header runs onEvent, through its ok command when type is 0 or through its
 * menu command otherwise. onEvent adds or removes contentList and asks the parent to lay out
 * again, and relayout then sizes this group to its content.
 */
public class ExpandableList extends ButtonGroup implements Callback {

    public ChatMessageItem headerBar;
    public ButtonGroup contentList;
    public boolean expanded = false;
    private int lastHeight = -1;

    public ExpandableList(SlotContent content, int x, int y, int width, int height, byte type) {
        super(x, y, width, height);
        margin = 0;
        padding = 0;
        scrollableX = false;
        scrollableY = false;
        headerBar = new ChatMessageItem(content, 0, 0, width, 40);
        headerBar.setBounds(x, y, width, headerBar.height);
        if (type == 0) {
            headerBar.okCommand = new MenuItem(0, "", this);
        } else {
            headerBar.menuCommand = new MenuItem(0, "", this);
        }
        // contentList starts with zero height and cannot take focus, so focus skips it until
        // addContent gives it a child.
        contentList = new ButtonGroup(1);
        contentList.setBounds(0, 0, width, 0);
        add(headerBar, false);
        wrapAround = true;
        setColumns(1);
        contentList.scrollableY = true;
        contentList.focusable = false;
    }

    public final void addContent(ScrollWidget widget) {
        contentList.add(widget, true);
        // With lastHeight at -1, the list's height is set to its content height on each add and
        // the parent is laid out again.
        if (lastHeight == -1 || contentList.contentSize.posY < lastHeight) {
            contentList.height = contentList.contentSize.posY;
            parent.relayout();
        }
        if (!contentList.focusable) {
            contentList.focusable = true;
        }
    }

    // as tall as the header and, when open, the replies under it
    public void relayout() {
        super.relayout();
        // super.relayout must run first so that contentSize is up to date.
        height = contentSize.posY;
    }

    public void onEvent(Object obj) {
        boolean expand = !expanded;
        if (expanded != expand) {
            if (expand) {
                add(contentList, true);
            } else {
                remove(contentList);
            }
            expanded = expand;
            parent.relayout();
        }
    }
}
