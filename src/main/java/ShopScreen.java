/*
 * Runs a paged shop. initMenu builds a two-column grid, requestFirstPage asks the server for the
 * first page of items in the current mode, and setItems fills the grid with one slot per received
 * ItemInfo when that page arrives. The background shows the item at selectedIndex, while update
 * and paint make page arrows blink when more pages exist. Choosing a slot checks the item's
 * gender, may ask for confirmation, then builds a popup with one button per currency the player
 * can afford, and the chosen one goes out through Network.sendPurchase. The static accessors let
 * other classes read and move the paging state and selection.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ShopScreen extends BaseScreen implements Callback {

    private int totalCount;
    private int mode;
    private int itemCount;
    private int itemsPerPage;
    private int pageIndex;
    private int pageCount;
    private ButtonGroup menu;
    private Vector items;
    private SlotItemView[] slots;
    private ItemInfo selectedItem;
    private int selectedIndex;
    private Image frameImage;
    private Image[] typeIcons;
    private Image arrowImage;
    private boolean loaded;
    private String[] durationLabels;
    private String[] genderLabels;
    private String[] currencyLabels;
    /**
     * Set from outside before a page loads: -1 focuses the first slot and 1 the last when setItems
     * finishes, while 0 leaves focus alone.
     */
    private byte direction;
    private long lastBlinkTime;
    private int blinkPhase;
    /**
     * For each currency (0 gold, 1 rice, 2 bean), whether the selected item can be bought with it;
     * refilled by startPurchase.
     */
    private boolean[] affordable;
    private PopupWidget paymentPopup;

    /**
     * initMenu must run first, since the grid it creates is cleared and refilled here. Example:
     * totalCount 23 with 10 per page gives 23 / 10 = 2 and a remainder of 3, so pageCount becomes
     * 3; a totalCount of 0 gives 0 pages.
     */
    public final void setItems(Vector items, int totalCount) {
        this.items = items;
        this.totalCount = totalCount;
        this.pageCount = this.totalCount / this.itemsPerPage;
        if (this.totalCount % this.itemsPerPage != 0) {
            this.pageCount++;
        }
        this.itemCount = this.items.size();
        this.menu.clear();
        Assets.reset();
        // Each slot's OK command carries 1000 plus its index, which onEvent turns back into a
        // position in items.
        this.slots = new SlotItemView[this.itemCount];
        for (int i = 0; i < this.itemCount; i++) {
            this.slots[i] = new SlotItemView(this);
            SlotItemView.setSlotIndex(this.slots[i], i);
            this.slots[i].setBounds(0, 0, 47, 57);
            this.slots[i].padding = 0;
            this.slots[i].okCommand = new MenuItem(1000 + i, TextResources.lookup("buy"), this);
            this.menu.add(this.slots[i]);
        }
        this.menu.setSelectedIndex(0).setActive(true);
        this.menu.spacing = 5;
        this.menu.spacing = 5;
        this.menu.wrapAround = true;
        this.menu.setColumns(2);
        this.loaded = true;
        if (this.direction == -1) {
            this.menu.get(0).requestFocus();
        } else if (this.direction == 1) {
            this.menu.get(this.itemCount - 1).requestFocus();
        }
    }

    /**
     * Creates a new grid, adds it to root and resets selectedIndex to 0 on every call; it has to
     * run before the reply to requestFirstPage reaches setItems.
     */
    public final void initMenu(int mode) {
        Assets.reset();
        this.mode = mode;
        this.menu = new ScrollKeyHandler(this);
        // The grid runs from getMenuY down to 6 pixels above the bottom bar; on a 176 by 208
        // screen with a 20-pixel bar, that is y 63 with a height of 208 - 20 - 63 - 6 = 119.
        this.menu.setBounds(5, getMenuY(), Display2.width - 10,
                (Display2.height - Theme.barHeight) - getMenuY() - 6);
        // a page is taller than the screen: the grid follows the focus
        this.menu.scrollableY = true;
        root.add(menu);
        this.selectedIndex = 0;
    }

    /**
     * Top of the grid: 53 on screens at most 128 pixels wide, 63 otherwise.
     */
    private static int getMenuY() {
        return (Display2.width <= 128) ? 53
                                        : 63;
    }

    private static int getTopOffset() {
        return Display2.width <= 128 ? 6 : 16;
    }

    public ShopScreen() {
        super(true);
        itemsPerPage = 10;
        pageIndex = 0;
        loaded = false;
        // Duration prefixes: index 0 for ordinary items and 1 for type 22, while index 2 is the
        // text shown when an item has no durability.
        durationLabels = new String[] {new StringBuffer().append(TextResources.lookup("shopExpiryDate"))
                                .append(" ").toString(),
                        new StringBuffer().append(TextResources.lookup("shopDurability"))
                                .append(" ").toString(), TextResources.lookup("shopForever")};
        genderLabels = new String[] {new StringBuffer().append("(").append(TextResources.lookup("nam"))
                                .append(")").toString(),
                        new StringBuffer().append("(").append(TextResources.lookup("nu"))
                                .append(")").toString(),
                        new StringBuffer().append("(").append(TextResources.lookup("nam"))
                                .append(",").append(TextResources.lookup("nu")).append(")")
                                .toString()};
        currencyLabels = new String[] {new StringBuffer().append(" ").append(TextResources.lookup("gold"))
                                .toString(),
                        new StringBuffer().append(" ").append(TextResources.lookup("rice"))
                                .toString(),
                        new StringBuffer().append(" ").append(TextResources.lookup("bean"))
                                .toString()};
        direction = 0;
        this.lastBlinkTime = System.currentTimeMillis();
        this.blinkPhase = -1;
        this.affordable = new boolean[3];
        // Switches ResourceLoader to /common, so the image numbers that follow refer to that set.
        ResourceLoader.setResourceName("/common");
        this.frameImage = ResourceLoader.createImage(29);
        this.arrowImage = ResourceLoader.createImage(35);
        this.typeIcons = new Image[3];
        this.typeIcons[0] = ResourceLoader.createImage(18);
        this.typeIcons[1] = ResourceLoader.createImage(19);
        this.typeIcons[2] = ResourceLoader.createImage(20);
        this.listener = null;
        this.leftCommand = new MenuItem(100, TextResources.lookup("close"), this);
        // Built once and refilled by startPurchase for each purchase; its cancel command 3 is
        // handled like the confirmation's cancel.
        this.paymentPopup = new PopupWidget(0, 0, 150, 120);
        this.paymentPopup.padding = Theme.marginTiny;
        this.paymentPopup.setLayout(1);
        this.paymentPopup.menuCommand = new MenuItem(3, TextResources.lookup("cancel"), this);
    }

    /**
     * Example: once more than 200 ms have passed since the last flip, blinkPhase goes from -1 to
     * 1, or back again.
     */
    public final void update() {
        super.update();
        long now;
        if ((now = System.currentTimeMillis()) - this.lastBlinkTime > 200L) {
            this.blinkPhase = -this.blinkPhase;
            this.lastBlinkTime = now;
        }
    }

    public final void paint() {
        super.paint();
        // Arrows sit at the vertical middle of the grid. Transform 2 mirrors the left arrow, and
        // anchor 3 centres both on their point, so as blinkPhase flips the left arrow sits at x 5
        // or 7 and the right one at width - 6 or width - 8.
        int y = this.menu.y + (this.menu.height >> 1);
        if (this.pageCount > 1) {
            if (this.pageIndex > 0) {
                Display2.graphics.drawRegion(this.arrowImage, 0, 0, 11, 20, 2, 6 + this.blinkPhase,
                        y, 3);
            }
            if (this.pageIndex < this.pageCount - 1) {
                Display2.graphics.drawRegion(this.arrowImage, 0, 0, 11, 20, 0,
                        Display2.width - 7 - this.blinkPhase, y, 3);
            }
        }
    }

    /**
     * Fills white above the bottom bar; then, once a page is loaded and selectedIndex lies within
     * it, draws the selected item's frame, picture, name, first price, duration and gender tag.
     */
    public final void paintBackground() {
        int yAxis = 14;

        // apply background color
        Display2.graphics.setColor(0xFFFFFF);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height - Theme.barHeight);

        // Text starts at x 60 beside the picture, or at 12 in mode 6, where no picture is drawn;
        // screens at most 128 wide override this to x 50 and move the text up to y 4.
        int xAxis = (this.mode != 6) ? 60
                                    : 12;

        if (Display2.width <= 128) {
            xAxis = 50;
            yAxis = 4;
        }

        if (!this.loaded) {
            return;
        }

        if (this.items.size() <= this.selectedIndex) {
            return;
        }

        ItemInfo selectedItem = (ItemInfo) this.items.elementAt(this.selectedIndex);
        Image itemImage = Assets.getItemImage(selectedItem.iconId);
        // Items of type 22 get no frame, and their picture is drawn 10 pixels lower.
        if (this.mode != 6 && selectedItem.type != 22) {
            Display2.graphics.drawImage(this.frameImage, 12, getTopOffset(), 0);
        }

        // Draw item
        if (itemImage != null && this.mode != 6) {
            int imgXOffset = 12 + selectedItem.iconOffsetX;
            int imgYOffset = getTopOffset() + selectedItem.iconOffsetY +
                    ((selectedItem.type == 22) ? 10 : 0);
            Display2.graphics.drawImage(itemImage, imgXOffset, imgYOffset, 0);
        }

        // Draw item info
        Fonts.normalFont.drawText(Display2.graphics, selectedItem.description, xAxis, yAxis,
                20);
        int titleWidth = Fonts.normalFont.getTextWidth(selectedItem.description);
        // Only the first price is shown, always with the first currency label.
        String price = NumUtil.formatNumber(selectedItem.attrValues[0]);
        price = new StringBuffer().append(price).append(this.currencyLabels[0]).toString();
        Fonts.numberFont.drawText(Display2.graphics, price, xAxis, yAxis + 15,
                20);

        // Example: a type 22 item with durability 0 shows the second prefix followed by the
        // no-durability text at index 2.
        String durationPrefix = (selectedItem.type == 22) ? this.durationLabels[1]
                                     : this.durationLabels[0];
        String durationValue = (selectedItem.durability > 0) ? selectedItem.durabilityText
                                       : this.durationLabels[2];
        String durationText = new StringBuffer().append(durationPrefix).append(durationValue).toString();
        Fonts.normalFont.drawText(Display2.graphics, durationText, xAxis,
                yAxis + 30, 20);

        if (this.mode != 6) {
            // attrKind 1 picks genderLabels[1], 0 picks [0] and any other value picks the combined
            // tag, placed 7 pixels after the name's width.
            String genderText = (selectedItem.attrKind == 1) ? this.genderLabels[1]
                                        : ((selectedItem.attrKind == 0) ? this.genderLabels[0]
                                                                    : this.genderLabels[2]);
            Fonts.normalFont.drawText(Display2.graphics, genderText, xAxis + titleWidth + 7,
                    yAxis,
                    20);
        }
    }

    /**
     * Currency 0 is compared against the player's rank, 1 against winValue and 2 against chips,
     * each only when that currency is enabled for the item. Example: prices 500, 0 and 3 with
     * currencies 0 and 2 enabled, rank 800 and chips 2 leave only gold, so the popup holds the
     * title and one button with command 10.
     */
    private void startPurchase() {
        this.affordable[0] = (this.selectedItem.attrEnabled[0]
                && Dialogs.player.rank >= this.selectedItem.attrValues[0]);
        this.affordable[1] = (this.selectedItem.attrEnabled[1]
                && Dialogs.player.winValue >= this.selectedItem.attrValues[1]);
        this.affordable[2] = (this.selectedItem.attrEnabled[2]
                && Dialogs.player.chips >= this.selectedItem.attrValues[2]);

        if (!this.affordable[0] && !this.affordable[1] && !this.affordable[2]) {
            Dialogs.showMessage(TextResources.lookup("notEnoughMoney"), true);
            return;
        }
        this.paymentPopup.clear();

        Label label = new Label(TextResources.lookup("payment"));
        label.anchor = 17;
        this.paymentPopup.add(label);
        for (int currencyType = 0; currencyType < 3; currencyType++) {
            if (this.affordable[currencyType]) {
                ToggleItem toggleItem = new ToggleItem();
                if (currencyType == 0) {
                    Image goldImage = Assets.goldIconFrames;
                    toggleItem.setIcon(Assets.goldIconFrames,
                            new Point(goldImage.getHeight(), goldImage.getHeight()),
                            true);
                    toggleItem.layout = 3;
                    toggleItem.setDefaultStates(4);
                } else if (currencyType == 1) {
                    toggleItem.setIcon(Assets.riceIcon);
                    toggleItem.layout = 2;
                } else {
                    toggleItem.setIcon(Assets.beanIcon);
                    toggleItem.layout = 2;
                }
                toggleItem.setLabel(
                        new StringBuffer()
                                .append(this.selectedItem.attrValues[currencyType]).append(this.currencyLabels[currencyType])
                                .toString());
                toggleItem.okCommand = new MenuItem(10 + currencyType, TextResources.lookup("buy"), this);
                this.paymentPopup.add(toggleItem);
            }
        }

        // Index 0 is the title label, so index 1 is the first affordable currency; at least one
        // exists because of the check above.
        this.paymentPopup.get(1).requestFocus();

        // The minus binds before the shift, so x is (width - popup width) / 2, for example (240 -
        // 150) >> 1 = 45; the popup starts at y Display2.height, just below the screen, with
        // targetY at the centred position.
        this.paymentPopup.setBounds(Display2.width - this.paymentPopup.width >> 1, Display2.height,
                this.paymentPopup.width, this.paymentPopup.height);
        this.paymentPopup.targetY = Display2.height - this.paymentPopup.height >> 1;
        this.paymentPopup.setSelectedIndex(1);
        this.paymentPopup.closable = true;
        this.paymentPopup.show(true);
    }

    public final void onEvent(Object data) {
        Object[] objs = (Object[]) data;
        MenuItem command = (MenuItem) objs[0];
        // For an item meant for the other gender (attrKind neither the player's gender nor -1), a
        // yes/cancel message comes first and leads to command 2 or 3. Slot commands then fall
        // through to the switch's default.
        if (command.commandId >= 1000) {
            int index = command.commandId - 1000;
            this.selectedItem = (ItemInfo) this.items.elementAt(index);

            if (this.selectedItem.attrKind != Dialogs.player.gender &&
                    this.selectedItem.attrKind != -1) {
                MenuItem buyButton = new MenuItem(2, TextResources.lookup("yes"), this);
                MenuItem cancelButton = new MenuItem(3, TextResources.lookup("cancel"), this);
                MessagePanel step = new MessagePanel(TextResources.lookup("buyOtherGender"),
                        null, buyButton,
                        cancelButton, 0);
                GameController.scene.addPopup(step);
            } else {
                startPurchase();
            }

        }

        switch (command.commandId) {
            case 2: // Co
                GameController.scene.dismiss();
                startPurchase();
                return;
            case 3: // Khong
                GameController.scene.dismiss();
                this.menu.get(this.selectedIndex).requestFocus();
                return;
            case 10: // Gold
                purchase(0);
                return;
            case 11: // Rice
                purchase(1);
                return;
            case 12: // Bean
                purchase(2);
                return;
            case 100: // Close
                Assets.reset();
                BaseScreen.show((BaseScreen) null);
                return;
            default:
                return;
        }
    }

    /**
     * Sends the item's name and the currency number from 0 to 2, then closes the payment popup and
     * returns focus to the slot at selectedIndex.
     */
    private void purchase(int currency) {

        Network.sendPurchase(this.selectedItem.name, (byte) currency);

        GameController.scene.dismiss();
        this.menu.get(this.selectedIndex).requestFocus();
    }

    public final void requestFirstPage() {
        // Always asks for offset 0 and itemsPerPage (10) items in the current mode.
        Network.requestList((byte) this.mode, 0, this.itemsPerPage);
    }

    static Vector getItems(ShopScreen screen) {
        return screen.items;
    }

    static int getSelectedIndex(ShopScreen screen) {
        return screen.selectedIndex;
    }

    static void setSelectedIndex(ShopScreen screen, int index) {
        screen.selectedIndex = index;
    }

    static int getTotalCount(ShopScreen screen) {
        return screen.totalCount;
    }

    static int getItemsPerPage(ShopScreen screen) {
        return screen.itemsPerPage;
    }

    static int getPageIndex(ShopScreen screen) {
        return screen.pageIndex;
    }

    static void setPageIndex(ShopScreen screen, int index) {
        screen.pageIndex = index;
    }

    static int getPageCount(ShopScreen screen) {
        return screen.pageCount;
    }

    /**
     * Returns the page number before the change; for example, with pageIndex 2 it returns 2 and
     * leaves 3.
     */
    static int getAndIncrementPage(ShopScreen screen) {
        return screen.pageIndex++;
    }

    static int getAndDecrementPage(ShopScreen screen) {
        return screen.pageIndex--;
    }

    /**
     * Sets loaded to the given value; false hides the item details until setItems runs again.
     */
    static void clearLoaded(ShopScreen screen, boolean loaded) {
        screen.loaded = loaded;
    }

    static void setDirection(ShopScreen screen, byte direction) {
        screen.direction = direction;
    }

    static int getMode(ShopScreen screen) {
        return screen.mode;
    }

    static Image[] getTypeIcons(ShopScreen screen) {
        return screen.typeIcons;
    }
}
