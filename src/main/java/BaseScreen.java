import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A full-screen page: a root group of widgets, a header, the left, centre and right soft-key commands, the popups
 * shown over it, its effects and the key focus. Screens override the hooks update, paintBackground, paint,
 * handleKey, onPress/onDrag/onRelease, onEnter and the Callback method, and call super.
 */
public class BaseScreen implements Callback {

    // screens to go back to
    public static Vector history = new Vector();
    // popups shown over the current screen, the last one on top; activeDialog is the top one
    public static Vector overlays = new Vector();
    public static PopupWidget activeDialog;
    public static int dragStartX, dragStartY;
    /**
     * The id of every menu entry; the picked command rides in the entry's data.
     */
    private static final int MENU_ENTRY = -100;

    public String title;
    public String subtitle;
    public String screenId;
    public MenuItem leftCommand, centerCommand, rightCommand;
    public Callback listener;
    public ButtonGroup root;
    public Vector effects = new Vector();
    // the widget being dragged
    public ScrollWidget activeWidget;
    // the widget that has the key focus
    public ScrollWidget focused;
    // the screen's text field, hidden until it is needed
    public TextField2 textField;
    // the menu opened with showMenu
    public PopupWidget menu;
    // the widget under the pointer's press, null on the screen's own area
    public ScrollWidget pressedItem;

    public BaseScreen(boolean withRoot) {
        if (withRoot) {
            // The root leaves the bottom bar for the soft keys.
            root = new ButtonGroup(0, 0, Display2.width, Display2.height - Theme.barHeight);
        }
    }

    /**
     * Makes this screen the current one.
     */
    public void show(int mode) {
        show(mode, false);
    }

    /**
     * Makes this screen the current one; with back, the screen it replaces is where show(null) returns to.
     */
    public void show(int mode, boolean back) {
        BaseScreen previous = Display2.getCurrent();
        // Only with back is the old screen kept, and never the screen itself. show(null) pops it.
        if (back && previous != null && previous != this) {
            history.addElement(previous);
        }
        Display2.setScreen(this);
        // The popups belonged to the screen left, since overlays is shared by all screens.
        overlays.removeAllElements();
        activeDialog = null;
        // the popups are gone: a focus left in one of them (a screen shown again) goes back to the screen
        if (focused != null && !inside(focused, root)) {
            focused = null;
        }
        if (focused == null && root != null) {
            // a widget focused while the screen was built is still its group's selected one
            root.setActive(true);
        }
        onEnter();
    }

    /**
     * Shows the screen, or with null goes back to the previous screen.
     */
    public static void show(BaseScreen screen) {
        if (screen != null) {
            screen.show(0, true);
        } else if (!history.isEmpty()) {
            BaseScreen previous = (BaseScreen) history.lastElement();
            history.removeElementAt(history.size() - 1);
            // Shown with back false, so going back does not push it again.
            previous.show(0, false);
        }
    }

    public void onEnter() {
    }

    public final void addWidget(ScrollWidget widget) {
        root.add(widget);
    }

    /**
     * Gives the widget the key focus.
     */
    public final void focusWidget(ScrollWidget widget) {
        // a widget not on this screen (yet) only becomes its groups' selected one, focused when they are
        if (focused != widget && shown(widget)) {
            if (focused != null) {
                focused.setFocusChain(false);
                focused.applyExitState();
            }
            focused = widget;
            widget.setFocusChain(true);
            widget.applyEnterState();
        }
        // Each parent selects the branch leading to the widget, even when the focus itself does
        // not move.
        for (ScrollWidget item = widget; item.parent != null; item = item.parent) {
            item.parent.select(item);
        }
    }

    /**
     * Makes the field the screen's text field, hidden until it is needed.
     */
    public final void setTextField(TextField2 field) {
        textField = field;
        field.visible = false;
        // A field inside a group keeps the listener it has.
        if (field.parent == null) {
            // a chat line of its own: what is typed goes to sendMessage
            field.listener = this;
        }
    }

    /**
     * Hook: the text typed in the screen's text field.
     */
    public void sendMessage(String text) {
    }

    public void addPopup(PopupWidget popup) {
        // Remove, then add: a popup shown again moves to the top without appearing twice.
        overlays.removeElement(popup);
        overlays.addElement(popup);
        popup.returnFocus = focused;
        popup.onShow();
        popup.setActive(true);
        // the popup takes the keys once it is ready
        activeDialog = popup;
    }

    public final void removePopup(PopupWidget popup) {
        // A popup not shown is ignored, so a second removal does nothing.
        if (!overlays.removeElement(popup)) {
            return;
        }
        // The next popup down becomes the top before onClose runs.
        activeDialog = overlays.isEmpty() ? null : (PopupWidget) overlays.lastElement();
        if (menu == popup) {
            menu = null;
        }
        popup.onClose();
        if (activeDialog != null) {
            activeDialog.setActive(true);
        } else if (popup.returnFocus != null) {
            // a widget taken away meanwhile (a popup under this one, a panel swapped) leaves the focus to the root
            ScrollWidget back = shown(popup.returnFocus) || root == null ? popup.returnFocus : root;
            if (back instanceof ButtonGroup) {
                // a group hands the focus on to its child, one added while the popup was up too
                ((ButtonGroup) back).setActive(true);
            } else {
                focusWidget(back);
            }
        } else {
            focused = null;
        }
    }

    // whether the widget is on the screen: in the root or in a popup shown
    private boolean shown(ScrollWidget widget) {
        while (widget.parent != null) {
            widget = widget.parent;
        }
        // A widget is on screen when its topmost parent is the root or a popup shown.
        return widget == root || overlays.contains(widget);
    }

    /**
     * Closes the top popup.
     */
    public final void dismiss() {
        if (activeDialog != null) {
            removePopup(activeDialog);
        }
    }

    /**
     * Opens a menu of the commands with the given one selected.
     */
    public final void showMenu(Vector commands, int selected) {
        PopupWidget popup = new PopupWidget(Theme.marginTiny, 0, Display2.width * 3 / 4, 0);
        for (int i = 0; i < commands.size(); i++) {
            MenuItem command = (MenuItem) commands.elementAt(i);
            if (command != null) {
                // The entry carries MENU_ENTRY and keeps the real command in data; menuEntries
                // runs it.
                ToggleItem entry = new ToggleItem(new MenuItem(command, MENU_ENTRY, command.label, menuEntries));
                entry.backCommand = new MenuItem(command, MENU_ENTRY, TextResources.lookup("select"), menuEntries);
                entry.wrapText = false;
                popup.add(entry);
            } else if (i < selected) {
                // the entries shown are counted without the empty ones
                selected--;
            }
        }
        popup.padding = Theme.marginTiny;
        popup.wrapAround = true;
        popup.setLayout(1);
        // Height is the content plus padding and margin on both sides, capped so the menu stays
        // above the bar with marginMedium to spare. It sits right on the bar and scrolls only when
        // the content overflows.
        popup.height = Math.min(popup.contentSize.posY + ((popup.padding + popup.margin) << 1),
                Display2.height - Theme.barHeight - Theme.marginMedium);
        popup.y = popup.targetY = Display2.height - Theme.barHeight - popup.height;
        popup.scrollableY = popup.contentSize.posY > popup.height - (popup.padding << 1);
        popup.menuCommand = new MenuItem(MENU_ENTRY, TextResources.lookup("close"), menuEntries);
        popup.show(true);
        menu = popup;
        if (selected >= 0 && selected < popup.size()) {
            // An index outside the entries leaves the focus as it was.
            popup.get(selected).requestFocus();
        }
    }

    /**
     * Shows a short text rising over the screen.
     */
    public static void showTip(String text) {
        Toast toast = new Toast();
        toast.show(text, Theme.marginTiny, Display2.height - Theme.barHeight - Theme.marginMedium);
        Display2.getCurrent().effects.addElement(toast);
    }

    /**
     * Closes the top popup and lays the screen out again.
     */
    public void refresh() {
        dismiss();
        root.relayout();
    }

    /**
     * The default handler: the line typed in the screen's own text field goes to sendMessage.
     */
    public void onEvent(Object arg) {
        MenuItem command = (MenuItem) ((Object[]) arg)[0];
        if (command == null) {
            if (((Object[]) arg)[1] == textField) {
                // an empty line is not sent
                if (textField.normalizeString().length() > 0) {
                    sendMessage(textField.normalizeString());
                }
                textField.setText("");
            }
        }
    }

    // a menu's entries (showMenu): the menu closes, then the command picked runs, whatever the screen's own commands
    private final Callback menuEntries = new Callback() {
        public void onEvent(Object arg) {
            MenuItem command = (MenuItem) ((Object[]) arg)[0];
            // The menu is closed before the command runs, so the command may open a popup or
            // another menu that is not closed with it.
            if (menu != null) {
                removePopup(menu);
            }
            if (command.data != null) {
                MenuItem picked = (MenuItem) command.data;
                picked.invoke(new Object[]{picked, BaseScreen.this});
            }
        }
    };

    public void update() {
        if (root != null) {
            root.updateAnimation();
        }
        for (int i = 0; i < overlays.size(); i++) {
            ((PopupWidget) overlays.elementAt(i)).tick();
        }
        long now = System.currentTimeMillis();
        // Walked backwards so removing a finished effect does not skip the next one.
        for (int i = effects.size() - 1; i >= 0; i--) {
            Effect effect = (Effect) effects.elementAt(i);
            effect.update(now);
            if (!effect.active) {
                effects.removeElementAt(i);
            }
        }
    }

    public void paintBackground() {
        Display2.graphics.setColor(Theme.colorDarkPanel);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
    }

    public void paint() {
        Graphics g = Display2.graphics;
        // a screen's own painting may have clipped the soft keys' bar away
        g.setClip(0, 0, Display2.width, Display2.height);
        if (root != null) {
            root.paintWidget();
        }
        if (textField != null && textField.visible && textField.parent == null) {
            // Laid out on every paint, just above the bar, one line of text plus 6 px high.
            textField.setBounds(0, Display2.height - Theme.barHeight - textField.font.getHeight() - 6, Display2.width, textField.font.getHeight() + 6);
            textField.paintWidget();
        }
        if (subtitle != null) {
            g.setColor(Theme.colorBlackPanel);
            g.fillRect(0, 0, Display2.width, Theme.barHeight);
            Fonts.boldFont.drawText(g, subtitle, Display2.centerX, (Theme.barHeight - Fonts.boldFont.getHeight()) >> 1, Graphics.HCENTER | Graphics.TOP);
        }
        // Popups are painted in order, the last on top, then the effects, then the soft keys over
        // everything.
        for (int i = 0; i < overlays.size(); i++) {
            ((PopupWidget) overlays.elementAt(i)).paintWidget();
        }
        for (int i = 0; i < effects.size(); i++) {
            ((Effect) effects.elementAt(i)).paint(g);
        }
        paintSoftKeys(g);
    }

    private void paintSoftKeys(Graphics g) {
        // With no command on any key, no bar is painted.
        if (softKey(-6) == null && softKey(-5) == null && softKey(-7) == null) {
            return;
        }
        int y = Display2.height - Theme.barHeight;
        g.setColor(Theme.colorBlackPanel);
        g.fillRect(0, y, Display2.width, Theme.barHeight);
        y += (Theme.barHeight - Fonts.boldFont.getHeight()) >> 1;
        MenuItem command = softKey(-6);
        if (command != null) {
            Fonts.boldFont.drawText(g, command.label, Theme.marginTiny, y, Graphics.LEFT | Graphics.TOP);
        }
        if ((command = softKey(-5)) != null) {
            Fonts.boldFont.drawText(g, command.label, Display2.centerX, y, Graphics.HCENTER | Graphics.TOP);
        }
        if ((command = softKey(-7)) != null) {
            Fonts.boldFont.drawText(g, command.label, Display2.width - Theme.marginTiny, y, Graphics.RIGHT | Graphics.TOP);
        }
    }

    // the command of a soft key (-6 left, -5 centre, -7 right): the focused widget's, else the popup's or the screen's
    private MenuItem softKey(int key) {
        // Focus inside the top popup keeps its widget's commands; otherwise the popup answers. The
        // screen's own commands apply only with no popup. ScrollWidget.NONE blanks a key instead
        // of falling through.
        ScrollWidget widget = activeDialog != null && (focused == null || !inside(focused, activeDialog)) ? activeDialog : focusedOnScreen();
        MenuItem command = null;
        if (widget != null) {
            command = key == -6 ? widget.findBackCommand() : key == -7 ? widget.findMenuCommand() : widget.findOkCommand();
        }
        if (command == null && activeDialog == null) {
            command = key == -6 ? leftCommand : key == -7 ? rightCommand : centerCommand;
        }
        return command == ScrollWidget.NONE ? null : command;
    }

    // the focused widget while it is on the screen: a group cleared takes its widgets off until they are added again
    private ScrollWidget focusedOnScreen() {
        return focused != null && shown(focused) ? focused : null;
    }

    static boolean inside(ScrollWidget widget, ScrollWidget group) {
        for (; widget != null; widget = widget.parent) {
            if (widget == group) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the key to the focused widget and its parents, then to the soft-key commands.
     * type 0 is a press, 1 a release.
     */
    public boolean handleKey(int type, int key) {
        ScrollWidget widget = focusedOnScreen();
        // inside(null, ...) is false, so with no focus on screen the top popup takes the key.
        if (activeDialog != null && !inside(widget, activeDialog)) {
            widget = activeDialog;
        }
        for (; widget != null; widget = widget.parent) {
            if (widget.handleKey(type, key)) {
                return true;
            }
        }
        // While a popup is up, keys it leaves unhandled are swallowed and never reach the screen's
        // commands.
        if (activeDialog != null) {
            return true;
        }
        // the screen's own chat line: shown, it takes the keys; hidden, a letter or digit opens it
        if (textField != null && (textField.visible || key > 0) && textField.parent == null && textField.handleKey(type, key)) {
            return true;
        }
        // Soft keys act on release only, so the press cannot also reach a screen shown by the
        // command.
        if (type == 1 && (key == -5 || key == -6 || key == -7)) {
            MenuItem command = softKey(key);
            if (command != null) {
                command.invoke(new Object[]{command, this});
                return true;
            }
        }
        return false;
    }

    public boolean onPress(int x, int y) {
        dragStartX = x;
        dragStartY = y;
        activeWidget = null;
        pressedItem = null;
        // A press on the bar picks a soft key by thirds of the width. At width 240, x below 80 is
        // left and x above 160 is right. pressedItem is root, so drag and release go to the root.
        if (y >= Display2.height - Theme.barHeight) {
            pressedItem = root;
            int key = x < Display2.width / 3 ? -6 : x > Display2.width * 2 / 3 ? -7 : -5;
            MenuItem command = softKey(key);
            if (command != null) {
                command.invoke(new Object[]{command, this});
            }
            return true;
        }
        ButtonGroup group = activeDialog != null ? activeDialog : root;
        // A press outside the top popup is swallowed. It closes the popup only when dismissOnTouch
        // is set.
        if (group == activeDialog && !group.contains(x, y)) {
            if (activeDialog.dismissOnTouch) {
                dismiss();
            }
            return true;
        }
        ScrollWidget widget = group.widgetAt(x, y);
        // root itself means the screen's own area: left unhandled.
        if (widget != root) {
            pressedItem = widget;
            return widget.pointerPressed(x, y);
        }
        return false;
    }

    public boolean onDrag(int x, int y) {
        // A widget that took the drag over (activeWidget) wins over the one pressed.
        ScrollWidget widget = activeWidget != null ? activeWidget : pressedItem;
        return widget != null && widget.pointerDragged(x, y);
    }

    public boolean onRelease(int x, int y) {
        ScrollWidget widget = activeWidget != null ? activeWidget : pressedItem;
        // Cleared before dispatch, so the gesture ends even if the widget opens something new.
        activeWidget = null;
        pressedItem = null;
        return widget != null && widget.pointerReleased(x, y);
    }
}
