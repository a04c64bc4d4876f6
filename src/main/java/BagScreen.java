/*
 * Shows the player's bag. Items arriving from the network are filtered by type into a two-column
 * grid of cards inside a tabbed panel, and the focused item's details are painted below the grid.
 * Menu commands deploy, use, put off or destroy items through Network calls. setUseMode must run
 * before setItems, because it creates itemList and the panel that setItems and setMode fill, and
 * it then asks the server for the list. Each card's command id is the item's position in items,
 * which onEvent tells apart from menu ids of 10001 and up.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BagScreen extends BaseScreen implements Callback {

    /**
     * Item filter in use, 1 to 4; setMode picks item types by it, and removeItemByName rebuilds
     * with it.
     */
    private int mode;
    private ListPanel listView;
    private ButtonGroup itemList;
    private ItemCard[] cards;
    /**
     * List as received by setItems; cards and their command ids refer to entries by position, so
     * removing an entry requires rebuilding the cards.
     */
    private Vector items;
    private Image iconImage;
    /**
     * False until the first setItems after setUseMode; guards update and paintBackground, which
     * read cards and items.
     */
    private boolean loaded = false;
    private boolean useMode = false;
    /**
     * Position in items of the entry described by paintBackground; reset to 0 by setMode and
     * changed through the static setSelectedIndex.
     */
    private int selectedIndex;
    /**
     * Index 0 prefixes a dated item and index 1 a type 22 item; index 2 replaces the value when
     * durability is not positive.
     */
    private String[] expiryLabels = {
        TextResources.lookup("shopExpiryDate") + " ",
        TextResources.lookup("shopDurability") + " ",
        TextResources.lookup("shopForever")
    };
    /**
     * Picked by attrKind in paintBackground: 0 gives the first label, 1 the second, and any other
     * value the combined third.
     */
    private String[] genderLabels = {
        "(" + TextResources.lookup("nam") + ")",
        "(" + TextResources.lookup("nu") + ")",
        "(" + TextResources.lookup("nam") + "," + TextResources.lookup("nu") + ")"
    };
    /**
     * Item chosen for destruction, kept between the confirm prompt (10005) and the yes answer
     * (10006).
     */
    private ItemInfo pendingItem;

    public final void setItems(Vector items) {
        // Cards built from the previous list hold positions in it, so the grid is emptied before
        // the new vector replaces that list.
        itemList.clear();
        this.items = items;
        // Only the first list after setUseMode picks the starting filter, 1 in normal mode and 4
        // in use mode; later lists leave the grid empty until setMode runs.
        if (!loaded) {
            if (!useMode) {
                setMode(1);
            } else {
                setMode(4);
            }
            loaded = true;
        }
    }

    public final void setMode(int index) {
        this.mode = index;
        selectedIndex = 0;
        Vector vector = new Vector();
        // Collects positions, not items, of the entries whose type belongs to the mode; e.g. in
        // mode 2, a list with types 7, 4, 6 yields positions 1 and 2. A null list yields no cards.
        for (int j = 0; items != null && j < items.size(); j++) {
            ItemInfo it = (ItemInfo) items.elementAt(j);
            if (mode == 1 && (it.type == 7 || it.type == 8)) {
                vector.addElement(new Integer(j));
            }
            if (mode == 2 && (it.type == 2 || it.type == 4 || it.type == 6)) {
                vector.addElement(new Integer(j));
            }
            if (mode == 3 && (it.type == 3 || it.type == 5 || it.type == 9 || it.type == 10)) {
                vector.addElement(new Integer(j));
            }
            if (mode == 4 && (it.type == 22 || it.type == 23)) {
                vector.addElement(new Integer(j));
            }
        }
        cards = new ItemCard[vector.size()];
        itemList.clear();
        for (int j = 0; j < vector.size(); j++) {
            // Each card stores its item's position and starts selected when the item is deployed;
            // every card gets the fixed 47x57 size.
            cards[j] = new ItemCard(this);
            Integer itemIndex = (Integer) vector.elementAt(j);
            cards[j].itemIndex = itemIndex.intValue();
            ItemInfo item = (ItemInfo) items.elementAt(cards[j].itemIndex);
            cards[j].iconId = item.iconId;
            cards[j].selected = item.deployed;
            cards[j].setBounds(0, 0, 47, 57);
            cards[j].padding = 0;
            // The command id is the item's position, so onEvent can look the item up directly;
            // only the label differs between modes.
            if (!useMode) {
                cards[j].okCommand = new MenuItem(cards[j].itemIndex, TextResources.lookup("select"), this);
            } else {
                cards[j].okCommand = new MenuItem(cards[j].itemIndex, TextResources.lookup("use"), this);
            }
            itemList.add(cards[j]);
        }
        // Focus starts on the first card; the layout is then set to two columns with 5 pixel
        // padding and spacing.
        itemList.setSelectedIndex(0).setActive(true);
        itemList.padding = 5;
        itemList.spacing = 5;
        itemList.setColumns(2);
    }

    public final void update() {
        super.update();
        if (loaded) {
            // Runs on every update while loaded, fetching the image again for each card that has
            // no badge or a badge of kind 10.
            for (int i = 0; i < cards.length; i++) {
                if (cards[i] != null && (cards[i].badge == null || cards[i].badge.kind == 10)) {
                    cards[i].setImage(Assets.getItemImage(cards[i].iconId));
                }
            }
        }
    }

    public final void setUseMode(boolean useMode) {
        this.useMode = useMode;
        // Clearing the assets and loaded makes the next setItems rebuild the grid with the
        // starting filter for the new mode.
        Assets.reset();
        loaded = false;
        if (!useMode) {
            // The left command id picks the menu onEvent opens: 10003 offers use and destroy,
            // 10004 offers put off and destroy.
            leftCommand = new MenuItem(10003, TextResources.lookup("menu"), this);
        } else {
            leftCommand = new MenuItem(10004, TextResources.lookup("menu"), this);
        }
        rightCommand = Dialogs.backCommand;
        centerCommand = new MenuItem(0, "", this);
        // The panel stops 45 pixels above the bar, leaving room for the two detail lines that
        // paintBackground draws 40 and 25 pixels above it.
        listView = new SpacerPanel(this, 0, 0, Display2.width - 6,
                Display2.height - Theme.barHeight - 45);
        listView.tabBar.wrapAround = true;
        itemList = new ButtonGroup();
        itemList.setBounds(0, Theme.barHeight, listView.width, listView.height);
        itemList.scrollableY = true;
        // All tabs show the same itemList, so a tab shows whatever setMode last built.
        if (!useMode) {
            listView.addTab(TextResources.lookup("clothes"), itemList);
            listView.addTab(TextResources.lookup("fashion"), itemList);
            listView.addTab(TextResources.lookup("spareparts"), itemList);
        } else {
            listView.addTab(TextResources.lookup("means"), itemList);
        }
        listView.selectTab(0);
        listView.listener = new IncrementCallback(this);
        addWidget(listView);
        // asked once the list that takes the items is there
        Network.requestList();
    }

    public BagScreen() {
        super(true);
        ResourceLoader.setResourceName("/common");
        iconImage = ResourceLoader.createImage(3);
    }

    public final void paintBackground() {
        Display2.graphics.setColor(0xffffff);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height - Theme.barHeight);
        // Details need a loaded, non-empty, focused list, and selectedIndex must then be a valid
        // position in items.
        if (loaded && itemList.size() > 0 && itemList.focused) {
            ItemInfo item = (ItemInfo) items.elementAt(selectedIndex);
            Fonts.boldFont.drawText(Display2.graphics, item.description,
                    10,
                    Display2.height - Theme.barHeight - 45 + 5,
                    20);
            if (!useMode) {
                // The gender label starts 7 pixels after the end of the description, and both are
                // measured from x 10.
                int nameWidth = Fonts.boldFont.getTextWidth(item.description);
                String label = item.attrKind == 1 ? this.genderLabels[1]
                        : item.attrKind == 0 ? this.genderLabels[0] : this.genderLabels[2];
                Fonts.boldFont.drawText(Display2.graphics, label,
                        nameWidth + 10 + 7,
                        Display2.height - Theme.barHeight - 45 + 5,
                        20);
            }
            String output;
            // Type 22 shows durability, other types an expiry date. A durability of 0 or less
            // shows the forever label, e.g. type 22 with durability 0 gives the durability prefix
            // followed by the forever text.
            if (item.type == 22) {
                output = expiryLabels[1] + (item.durability > 0 ? item.durabilityText : expiryLabels[2]);
            } else {
                output = expiryLabels[0] + (item.durability > 0 ? item.durabilityText : expiryLabels[2]);
            }
            Fonts.boldFont.drawText(Display2.graphics, output,
                    10,
                    Display2.height - Theme.barHeight - 30 + 5,
                    20);
        }
    }

    public final void onEvent(Object obj) {
        Object[] objs = (Object[]) obj;
        MenuItem item = (MenuItem) objs[0];
        // Ids below 10000 come from cards and are item positions; they still reach the switch
        // below but match no case there.
        if (item.commandId < 10000) {
            int index = item.commandId;
            ItemInfo it = (ItemInfo) items.elementAt(index);
            // An item is usable when its attrKind matches the player's gender or is -1; use mode
            // skips this check.
            if ((it.attrKind == Dialogs.player.gender
                    || it.attrKind == -1
                    || useMode)) {
                int idx = 0;
                // Finds the card for this item; if no card matches, idx stays 0.
                for (int l = 0; l < cards.length; l++) {
                    if (cards[l].itemIndex == index) {
                        idx = l;
                        break;
                    }
                }
                if (!useMode) {
                    if (cards.length == 0) {
                        return;
                    }
                    cards[idx].selected = !cards[idx].selected;
                    if (cards[idx].selected) {
                        // only one item of each type can be selected at a time
                        for (int k = 0; k < cards.length; k++) {
                            if (k != idx && cards[k].selected) {
                                ItemInfo itm = (ItemInfo) items.elementAt(cards[k].itemIndex);
                                if (itm.type == it.type) {
                                    itm.deployed = false;
                                    cards[k].selected = false;
                                }
                            }
                        }
                    }
                    // These changes stay local; the deployed flags are sent to the server only by
                    // command 10001.
                    it.deployed = cards[idx].selected;
                } else {
                    Vector v = new Vector();
                    ItemInfo itm = (ItemInfo) items.elementAt(cards[idx].itemIndex);
                    int mapId = Dialogs.player.mapId;
                    // Type 22 items are refused on maps 2 to 6; any other item is sent alone, by
                    // name.
                    if ((mapId == 6 || mapId == 2 || mapId == 3 || mapId == 4 || mapId == 5)
                            && itm.type == 22) {
                        Dialogs.showMessage(TextResources.lookup("cantUseCar"));
                    } else {
                        v.addElement(String.valueOf(itm.name));
                        Dialogs.closeDialog();
                        Network.sendItems(v);
                        Assets.reset();
                    }
                    // In use mode the screen closes and the scene refreshes whether or not the
                    // item was sent.
                    show((BaseScreen) null);
                    GameController.scene.refresh();
                }
            } else {
                Dialogs.showMessage(TextResources.lookup("cantUse"), false);
                return;
            }
        }
        switch (item.commandId) {
            case 10001:
                // Sends the name of every deployed item in items, across all tabs and not only the
                // tab shown.
                Vector v = new Vector();
                for (int j = 0; j < items.size(); j++) {
                    ItemInfo itm = (ItemInfo) items.elementAt(j);
                    if (itm.deployed) {
                        v.addElement(itm.name);
                    }
                }
                Dialogs.closeDialog();
                Network.sendItems(v);
                Assets.reset();
                show((BaseScreen) null);
                return;
            case 10002:
                v = new Vector();
                // A list holding the single entry "0" is what this screen sends to put items off.
                v.addElement("0");
                Dialogs.closeDialog();
                Network.sendItems(v);
                Assets.reset();
                show((BaseScreen) null);
                GameController.scene.refresh();
                return;
            case 10003:
                v = new Vector();
                v.addElement(new MenuItem(10001, TextResources.lookup("use"), this));
                v.addElement(new MenuItem(10005, TextResources.lookup("destroy"), this));
                showMenu(v, 0);
                return;
            case 10004:
                v = new Vector();
                v.addElement(new MenuItem(10002, TextResources.lookup("putoff"), this));
                v.addElement(new MenuItem(10005, TextResources.lookup("destroy"), this));
                showMenu(v, 0);
                return;
            case 10005:
                // Destroy needs a focused ItemCard; a deployed item is refused with a message and
                // is never offered for confirmation.
                if (!(itemList.selectedItem(true) instanceof ItemCard)) {
                    Dialogs.showMessage(TextResources.lookup("noSelectedItem"));
                    return;
                }
                ItemCard card = (ItemCard) itemList.selectedItem(true);
                pendingItem = (ItemInfo) items.elementAt(card.itemIndex);
                if (pendingItem.deployed) {
                    Dialogs.showMessage(TextResources.lookup("t1"));
                } else {
                    Dialogs.showConfirm(
                            TextResources.lookup("confirmDesploy"),
                            new MenuItem(10006, TextResources.lookup("yes"), this),
                            new MenuItem(10007, TextResources.lookup("no"), this));
                    return;
                }
                return;
            case 10006:
                // Only the destroy request is sent here; the item stays in items until
                // removeItemByName runs.
                dismiss();
                Dialogs.closeDialog();
                Network.sendDestroy(pendingItem.name);
                return;
            case 10007:
                dismiss();
                return;
        }
    }

    /**
     * These static accessors give other classes access to the private panel and to selectedIndex.
     */
    static ListPanel getListView(BagScreen screen) {
        return screen.listView;
    }

    static void setSelectedIndex(BagScreen screen, int index) {
        screen.selectedIndex = index;
    }

    public final void removeItemByName(String name) {
        // Removes only the first item whose name equals the given name.
        for (int i = 0; i < items.size(); i++) {
            ItemInfo itm = (ItemInfo) items.elementAt(i);
            if (itm.name.equals(name)) {
                items.removeElement(itm);
                break;
            }
        }
        // Positions after the removed item shift down by one, so the cards are rebuilt; use mode
        // always rebuilds with filter 4.
        itemList.clear();
        if (!useMode) {
            setMode(mode); // the tab shown
        } else {
            setMode(4);
        }
    }
}
