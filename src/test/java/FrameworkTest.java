import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The widget framework's rules: key focus moving and wrapping in a group, a command reaching its listener through
 * onEvent, layouts placing children, a popup taking the keys and giving the focus back when it closes.
 */
@RunWith(MidpRunner.class)
public class FrameworkTest implements Callback {
    private Object received;

    @BeforeClass
    public static void fonts() {
        // Loaded once for the class, before any screen or widget is built.
        Fonts.load();
    }

    public void onEvent(Object arg) {
        received = arg;
    }

    private static BaseScreen screenWith(ButtonGroup group) {
        BaseScreen screen = new BaseScreen(true);
        screen.root.add(group);
        screen.show(0);
        return screen;
    }

    private static ButtonGroup column(int count, boolean wrap) {
        ButtonGroup group = new ButtonGroup(0, 0, 100, 200);
        for (int i = 0; i < count; i++) {
            group.add(new ToggleItem("item " + i));
        }
        group.wrapAround = wrap;
        // Layout 1 stacks the children in one column, as layoutsPlaceTheChildren checks.
        group.setLayout(1);
        return group;
    }

    @Test
    public void arrowsMoveTheFocusAndWrapAroundOnlyWhenAsked() {
        ButtonGroup group = column(3, true);
        BaseScreen screen = screenWith(group);
        assertSame(group.get(0), screen.focused);
        // -2 moves the focus forward and -1 back; with wrapAround set, going past the last item
        // returns to the first.
        screen.handleKey(0, -2);
        screen.handleKey(0, -2);
        assertSame(group.get(2), screen.focused);
        screen.handleKey(0, -2);
        assertSame(group.get(0), screen.focused);
        screen.handleKey(0, -1);
        assertSame(group.get(2), screen.focused);
        assertTrue(group.get(2).focused && !group.get(0).focused);

        ButtonGroup stops = column(2, false);
        BaseScreen other = screenWith(stops);
        other.handleKey(0, -2);
        // Without wrap the focus stops on the last item, and the selected index follows it.
        other.handleKey(0, -2);
        assertSame(stops.get(1), other.focused);
        assertEquals(1, stops.getSelectedIndex());
    }

    @Test
    public void fireAndSoftKeysInvokeTheCommandsOfTheFocusedWidgetThenOfTheScreen() {
        ButtonGroup group = column(2, false);
        BaseScreen screen = screenWith(group);
        MenuItem ok = new MenuItem(7, "ok", this);
        group.get(1).okCommand = ok;
        screen.handleKey(0, -2);
        // A first argument of 0 does not run the command; only 1 does, as the next call shows.
        screen.handleKey(0, -5);
        assertNull(received);
        screen.handleKey(1, -5);
        assertSame(ok, ((Object[]) received)[0]);
        // The source passed is the focused widget; for a soft key command it is the screen.
        assertSame(group.get(1), ((Object[]) received)[1]);

        MenuItem left = new MenuItem(8, "left", this);
        screen.leftCommand = left;
        screen.handleKey(1, -6);
        assertSame(left, ((Object[]) received)[0]);
        assertSame(screen, ((Object[]) received)[1]);
    }

    @Test
    public void layoutsPlaceTheChildren() {
        ButtonGroup column = column(3, false);
        column.spacing = 4;
        column.relayout();
        assertEquals(0, column.get(0).y);
        assertEquals(column.get(0).height + 4, column.get(1).y);
        assertEquals(100, column.get(2).width);
        // contentSize.posY is the bottom of the last child, so it is the content height.
        assertEquals(column.get(2).y + column.get(2).height, column.contentSize.posY);

        ButtonGroup grid = column(4, false);
        grid.spacing = 0;
        grid.setColumns(2);
        // Two columns share the width of 100: each is 50 wide, so the second child sits at x 50.
        assertEquals(50, grid.get(1).x);
        assertEquals(grid.get(0).y, grid.get(1).y);
        // With spacing 0, the third child begins the second row right under the first.
        assertEquals(grid.get(0).height, grid.get(2).y);
        assertEquals(0, grid.get(2).x);
    }

    @Test
    public void aPopupTakesTheKeysAndClosesBackToItsScreen() {
        ButtonGroup group = column(2, false);
        BaseScreen screen = screenWith(group);
        screen.handleKey(0, -2);
        MenuItem close = new MenuItem(9, "close", this);
        PopupWidget popup = new PopupWidget(0, 0, 100, 50);
        popup.add(new ToggleItem("in the popup"));
        popup.get(0).okCommand = close;
        popup.show(true);
        assertSame(popup, BaseScreen.activeDialog);
        assertSame(popup.get(0), screen.focused);
        screen.leftCommand = new MenuItem(10, "screen", this);
        // While the popup is open the screen's left command must not run.
        screen.handleKey(1, -6);
        assertNull(received);
        screen.handleKey(1, -5);
        assertSame(close, ((Object[]) received)[0]);
        popup.hide();
        assertNull(BaseScreen.activeDialog);
        // Closing the popup gives the focus back to the widget focused before it opened.
        assertSame(group.get(1), screen.focused);
    }

    @Test
    public void aChildTakenAwayBeforeTheFocusedOneLeavesTheFocusWhereItWas() {
        ButtonGroup group = column(3, false);
        BaseScreen screen = screenWith(group);
        screen.handleKey(0, -2);
        screen.handleKey(0, -2);
        group.remove(group.get(0));
        // The focused child keeps the focus; its index drops from 2 to 1.
        assertEquals(1, group.getSelectedIndex());
        screen.handleKey(0, -1);
        assertSame(group.get(0), screen.focused);
    }

    @Test
    public void scrolledContentEndsInsideTheMarginByTheEndKeyAndAfterADragPastIt() {
        ButtonGroup group = column(30, false);
        group.margin = 5;
        group.scrollableY = true;
        screenWith(group);
        // The furthest scroll is the content height less the inside height. With content 600,
        // height 200, margin 5 and padding 0, that is 600 - 190 = 410.
        int end = group.contentSize.posY - (group.height - 2 * (group.margin + group.padding));
        group.scrollToBottom();
        assertEquals(end, group.targetScrollY);
        group.targetScrollY = group.scrollY = 0;
        group.pointerDragged(50, 190);
        // The drag goes 40 pixels past the end; the release must settle back on the end.
        group.pointerDragged(50, 190 - end - 40);
        group.pointerReleased(50, 190 - end - 40);
        assertEquals(end, group.targetScrollY);
    }

    @Test
    public void aScreenWithoutARootUpdatesAndPaints() {
        BaseScreen screen = new BaseScreen(false);
        screen.update();
        // paint draws on Display2.graphics, so a small image gives it a surface.
        Display2.graphics = javax.microedition.lcdui.Image.createImage(10, 10).getGraphics();
        screen.paint();
    }

    @Test
    public void aNewCanvasSizeLaysOutTheSoftKeysAndPopupsForIt() throws Exception {
        Game.atLogin();
        int width = Display2.width, height = Display2.height;
        try {
            Display2.canvas.sizeChanged(width, height - 40);
            assertEquals(height - 40 - Theme.barHeight, Display2.bottom);
            assertEquals(Display2.centerY - 40, Display2.sideY);
        } finally {
            // Restores the size so later tests lay out for the usual canvas.
            Display2.canvas.sizeChanged(width, height);
        }
    }

    @Test
    public void aMenuRunsThePickedCommandAndCloses() {
        BaseScreen screen = screenWith(column(1, false));
        Vector commands = new Vector();
        commands.addElement(new MenuItem(1, "first", this));
        commands.addElement(new MenuItem(2, "second", this));
        screen.showMenu(commands, 0);
        screen.handleKey(0, -2);
        screen.handleKey(1, -5);
        assertEquals(2, ((MenuItem) ((Object[]) received)[0]).commandId);
        assertNull(BaseScreen.activeDialog);
        // Running a menu command closes the menu and its dialog.
        assertNull(screen.menu);
    }
}
