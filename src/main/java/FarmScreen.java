/*
 * Runs the farm view: it paints one page of land plots from session.lands as a four-column grid,
 * moves a selected cell by keys or taps, and turns tool use on a cell into queued PlotAction
 * records. update() then sends those records as one packet two seconds after the first was queued.
 * The int field state drives painting and input: 101 is the idle view with the tool bar, 1, 2 and
 * 4–9 are tool or bag-item modes that enable cell taps, the cursor sprite and plot tooltips, and
 * 10 shows the inventory strip. Menus, shop, warehouse, inventory, friend list and gift selection
 * are built as widgets in root, and their MenuItems call back into onEvent, whose commandId switch
 * moves between panels and sends requests. initCommands must run before showMainMenu or
 * resetCommands, which read the commands it stores.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FarmScreen extends BaseScreen implements Callback {

    /**
     * Static reference passed instead of this as the listener of several dialog, shop and sell
     * commands; it must be set before those commands are built, or they get a null listener.
     */
    public static FarmScreen instance;
    public ProgressAnimator renderer;
    /**
     * One flag per absolute land index; a true entry means an action for that land is already
     * queued, which blocks a second tap on it and draws the animated marker. Only onShow and
     * clearMarks reset it; sending the batch in update leaves it set.
     */
    public boolean[] marked = new boolean[64];
    /**
     * Friend-list page number; each request asks for 10 entries starting at pageOffset * 10.
     */
    int pageOffset = 0;
    /**
     * Room ids picked as gift recipients, kept index-for-index in step with giftNames by command
     * 1004 and removeGiftEntry; null when nothing is picked, and cleared again by command 92.
     */
    int[] giftIds;
    /**
     * 0 for the friend list, 1 and 2 for the two ranking lists opened by commands 14 and 15;
     * showFriendList uses it to choose cell commands and paging.
     */
    byte socialMode = 0;
    /**
     * Item the next buy, sell, use or gift acts on; set by commands 69, 104, 122 and 1002.
     */
    PlayerInfo selectedItem;
    SessionController session;
    SmileyText font = Fonts.normalFont;
    /**
     * Mode code read by paint, key and touch handling: 101 idle, 100 after resetCommands, 1/2/4/5
     * owner tools, 6/7/8 visitor tools, 9 using a bag item, 10 inventory open. Tool states also
     * index plantImages and flashPlantImages for the cursor sprite.
     */
    private int state = 101;
    private Image background;
    private Image cellImage;
    private Image dryLandImage;
    private Image emptyCellImage;
    private Image waterImage;
    private Image dirtImage;
    private Image weedIcon;
    private Image wormIcon;
    private Image buyLandImage;
    private Image[] ownerToolImages = new Image[6];
    private Image[] visitorToolImages = new Image[5];
    /**
     * Cursor sprites indexed by state. Slot 0 and the never-filled slot 9 stay null, and slot 8
     * shares slot 5, so state 9 draws the chosen item's icon instead.
     */
    private Image[] plantImages = new Image[10];
    private Image[] flashPlantImages = new Image[10];
    private int offsetX;
    private int offsetY;
    private boolean wideScreen;
    /**
     * Static grid origin inside the background image; loadImages overwrites both values to match
     * the landscape or portrait background.
     */
    private static int baseX = 40;
    private static int baseY = 118;
    // per visible cell: when its message bubble was shown (-1 = none) and the bubble's lines
    private static long[] messageTimes = new long[16];
    private static String[][] messageLines = new String[16][];
    /**
     * Index 0–15 of the selected cell within the visible page: column is selectedCell % 4, row is
     * selectedCell / 4.
     */
    private int selectedCell;
    /**
     * Set to 3 on each tool use and decremented once per update, so the flash cursor sprite shows
     * for three update ticks.
     */
    private int flashTimer;
    /**
     * Time the first action of the current batch was queued; update sends the batch 2000 ms after
     * it.
     */
    private long lastMessageTime;
    private long lastAnimTime;
    /**
     * Marker animation frame, cycling 0–5 and advanced in update when more than 100 ms has passed.
     */
    private int frameIndex = 0;
    private long now;
    /**
     * Queue of PlotAction records that markCell adds to and update sends and empties.
     */
    private Vector pendingActions = new Vector();
    private MenuItem cancelCommand;
    private MenuItem mainMenuCommand;
    private MenuItem closeCommand;
    private MenuItem backCommand;
    private ButtonGroup farmPanel = null;
    private PopupWidget inventoryPanel;
    private static PlayerInfo[] inventoryItems;
    private ListPanel seedPanel;
    private PopupWidget seedMenu;
    private ButtonGroup highlightPanel;
    private ButtonGroup focusPanel;
    private ButtonGroup selectionPanel;
    private PlayerInfo[] seedItems;
    private PlayerInfo[] storeItems;
    private PlayerInfo[] giftList;
    private PopupWidget dialogPanel;
    private ButtonGroup socialPanel;
    /**
     * Direction of the last friend-list page move: true after "next" (and at start), false after
     * "previous". showFriendList uses it to undo a forward step that returned no entries.
     */
    private boolean hasNextPage = true;
    private PopupWidget sellPanel;
    private PlayerInfo[] sellItems;
    private ShopItemCell selectedWarehouseCell;
    private boolean giftMode = false;
    private String[] giftNames;
    private RoomEntry currentFarm;
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    private int inventoryWidth = 0;
    private int inventoryHeight = 0;
    private int inventoryY = 0;
    private int inventoryX = 0;
    private int bottomY;
    /**
     * Current land page; canPageForward stops it at 2, so at most three pages are reachable.
     */
    private byte pageIndex;

    static {
        // Starts every bubble slot at -1 (no bubble). With Java's default 0, drawMessages would
        // treat every slot as shown and read a null lines array.
        for (int i = 0; i < messageTimes.length; i++) {
            messageTimes[i] = -1L;
        }
    }

    /**
     * super(true) runs first, then the images and shared ImageCache content are loaded, so the
     * screen can paint as soon as onShow has computed offsets. cancelCommand (id 60) is the right
     * soft key of the tool modes.
     */
    public FarmScreen(SessionController session) {
        super(true);
        this.cancelCommand = new MenuItem(60, TextResources.lookup("cancel"), this);
        this.session = session;
        // Landscape when the display is wider than tall; this picks the background and grid origin
        // in loadImages.
        wideScreen = Display2.width > Display2.height;
        renderer = new ProgressAnimator();
        loadImages();
        ImageCache.loadCommon();
        ImageCache.loadImages();
    }

    /**
     * Ends a page at the smaller of landCount and start + initialCapacity. Example with
     * initialCapacity 16 and landCount 20: page 0 covers 0–15, page 1 starts at 16 and ends at 20.
     */
    private int pageEnd(int start) {
        int end = session.lands.landCount <= start + session.lands.initialCapacity ? session.lands.landCount : start + session.lands.initialCapacity;
        return end;
    }

    /**
     * initialCapacity doubles as the number of slots per page.
     */
    private int pageStart() {
        int start = pageIndex * session.lands.initialCapacity;
        return start;
    }

    /**
     * Runs from both the constructor and onShow, so images dropped by releaseImages come back
     * before the next paint. setResourceName must come before the createImage calls so they read
     * from ImageCache.resourcePath.
     */
    private synchronized void loadImages() {
        ResourceLoader.setResourceName(ImageCache.resourcePath);
        if (wideScreen) {
            background = ResourceLoader.createImage(5);
            baseX = 80;
            baseY = 76;
        } else {
            background = ResourceLoader.createImage(4);
            baseX = 40;
            baseY = 118;
        }
        buyLandImage = ResourceLoader.createImage(6);
        wormIcon = ResourceLoader.createImage(42);
        weedIcon = ResourceLoader.createImage(41);
        cellImage = ResourceLoader.createImage(8);
        emptyCellImage = ResourceLoader.createImage(9);
        waterImage = ResourceLoader.createImage(7);
        dryLandImage = ResourceLoader.createImage(10);
        dirtImage = ResourceLoader.createImage(11);
        Image dig = ResourceLoader.createImage(36);
        Image bag = ResourceLoader.createImage(40);
        Image water = ResourceLoader.createImage(38);
        Image spray = ResourceLoader.createImage(39);

        Image harvest = ResourceLoader.createImage(35);
        Image page = ResourceLoader.createImage(34);
        Image worms = ResourceLoader.createImage(33);
        Image weeds = ResourceLoader.createImage(32);
        Image steal = ResourceLoader.createImage(37);
        // Owner and visitor sets share the water and spray images in slots 2 and 3.
        this.ownerToolImages[0] = dig;
        this.ownerToolImages[1] = bag;
        this.ownerToolImages[2] = water;
        this.ownerToolImages[3] = spray;
        this.ownerToolImages[4] = harvest;
        this.ownerToolImages[5] = page;

        this.visitorToolImages[0] = worms;
        this.visitorToolImages[1] = weeds;
        this.visitorToolImages[2] = water;
        this.visitorToolImages[3] = spray;
        this.visitorToolImages[4] = steal;

        plantImages = new Image[10];
        plantImages[0] = null;
        plantImages[1] = ResourceLoader.createImage(20);
        plantImages[2] = ResourceLoader.createImage(18);
        plantImages[3] = ResourceLoader.createImage(24);
        plantImages[4] = ResourceLoader.createImage(22);
        plantImages[5] = ResourceLoader.createImage(16);
        plantImages[6] = ResourceLoader.createImage(14);
        plantImages[7] = ResourceLoader.createImage(12);
        // Two cursor states (5 and 8) share one sprite, in both the plain and flash arrays.
        plantImages[8] = plantImages[5];
        flashPlantImages = new Image[10];
        flashPlantImages[0] = null;
        flashPlantImages[1] = ResourceLoader.createImage(21);
        flashPlantImages[2] = ResourceLoader.createImage(19);
        flashPlantImages[3] = ResourceLoader.createImage(25);
        flashPlantImages[4] = ResourceLoader.createImage(23);
        flashPlantImages[5] = ResourceLoader.createImage(17);
        flashPlantImages[6] = ResourceLoader.createImage(15);
        flashPlantImages[7] = ResourceLoader.createImage(13);
        flashPlantImages[8] = flashPlantImages[5];
    }

    /**
     * Stores the menu (0), return-to-my-farm (2) and exit (3) commands used by showMainMenu,
     * resetCommands and showOwnerCommands; call it before those methods.
     */
    public final void initCommands() {
        mainMenuCommand = new MenuItem(0, TextResources.lookup("menu"), this);
        closeCommand = new MenuItem(2, UiStrings.return2MyFarmLabel, this);
        backCommand = new MenuItem(3, UiStrings.exitLabel, this);
        new MenuItem(5, TextResources.lookup("tools"), this);
        new MenuItem(6, "", this);
    }

    /**
     * Puts the selection on the first cell and enters state 100, where direction keys are ignored
     * until a tool state is chosen.
     */
    public final void resetCommands() {
        selectedCell = 0;
        state = 100;
        this.leftCommand = this.mainMenuCommand;
        this.centerCommand = null;
        this.rightCommand = this.backCommand;
    }

    public final void onShow() {
        // Reloads images first because layout below reads background and cellImage sizes.
        loadImages();
        // Bottom limit of the grid: 5 px above the soft-key bar.
        bottomY = Display2.height - 5 - Theme.barHeight;
        if (this.background.getHeight() > Display2.height) {
            // When the background is taller than the screen, centres the four grid rows between y
            // = 37 and bottomY, then subtracts baseY so baseY + offsetY lands there. Example:
            // height 320, bar 20, cell height 40 gives bottomY 295 and (295 - 37 - 160) / 2 + 37 =
            // 86, so offsetY = 86 - 118 = -32 in portrait.
            this.offsetY = ((bottomY - 37 - 4 * this.cellImage.getHeight()) / 2 + 37) - baseY;
        } else {
            // Otherwise the background is centred vertically.
            this.offsetY = Display2.height - this.background.getHeight() >> 1;
        }
        showMainMenu();
        pageIndex = 0;
        Fonts.normalFont.getTextWidth(TextResources.lookup("status") + ": ");
        // Centres the background horizontally; the offset is negative when the image is wider than
        // the screen.
        offsetX = (Display2.width - background.getWidth()) >> 1;
        for (int i = 0; i < marked.length; i++) {
            marked[i] = false;
        }
    }

    /**
     * Drops image references so their memory can be reclaimed; loadImages must run before the next
     * paint, because paintBackground reads cellImage sizes without a null check.
     */
    public final void releaseImages() {
        background = null;
        buyLandImage = null;
        wormIcon = null;
        weedIcon = null;
        cellImage = null;
        emptyCellImage = null;
        waterImage = null;
        dryLandImage = null;
        dirtImage = null;
        ownerToolImages[0] = null;
        ownerToolImages[1] = null;
        ownerToolImages[2] = null;
        ownerToolImages[3] = null;
        ownerToolImages[4] = null;
        ownerToolImages[5] = null;
        visitorToolImages[0] = null;
        visitorToolImages[1] = null;
        visitorToolImages[2] = null;
        visitorToolImages[3] = null;
        visitorToolImages[4] = null;
        plantImages[0] = null;
        plantImages[1] = null;
        plantImages[2] = null;
        plantImages[3] = null;
        plantImages[4] = null;
        plantImages[5] = null;
        plantImages[6] = null;
        plantImages[7] = null;
        plantImages[8] = null;
        flashPlantImages[0] = null;
        flashPlantImages[1] = null;
        flashPlantImages[2] = null;
        flashPlantImages[3] = null;
        flashPlantImages[4] = null;
        flashPlantImages[5] = null;
        flashPlantImages[6] = null;
        flashPlantImages[7] = null;
        flashPlantImages[8] = null;
        ImageCache.clearPlantCaches();
        ImageCache.clearCaches();
    }

    public final void showLandPurchase() {
        // The price and level lines come from currentDeal.posX and posY.
        PopupWidget popup = new MessagePanel(TextResources.lookup("landPurchase") + "\n" + TextResources.lookup("ricePrice") + ": " + session.currentDeal.posX + "\n" + TextResources.lookup("levelRequire") + ": " + session.currentDeal.posY, null, null, null, 0);
        MenuItem command;
        (command = new MenuItem(1000, TextResources.lookup("ok"), this)).data = popup;
        popup.okCommand = command;
        popup.show(false);
    }

    /**
     * Menu for visiting a farm (left command id 1): gift bag (101), friends submenu (8), ranking
     * submenu (9) and back.
     */
    private void showBuyMenu() {
        MenuItem[] commands;
        (commands = new MenuItem[4])[0] = new MenuItem(101, UiStrings.sendGiftLabel, this);
        commands[1] = new MenuItem(8, UiStrings.friendLabel + "..", this);
        commands[2] = new MenuItem(9, UiStrings.topPlayerLabel + "..", this);
        commands[3] = this.backCommand;
        Vector vector = new Vector();
        for (int i = 0; i < commands.length; i++) {
            vector.addElement(commands[i]);
        }
        this.showMenu(vector, 0);
    }

    /**
     * Menu on the own farm (left command id 0): shop (120), warehouse (11), friends (12), ranking
     * (13) and back.
     */
    private void showSellMenu() {
        this.centerCommand = null;
        MenuItem[] commands;
        (commands = new MenuItem[5])[0] = new MenuItem(120, UiStrings.shopLabel, this);
        commands[1] = new MenuItem(11, UiStrings.storeLabel, this);
        commands[2] = new MenuItem(12, UiStrings.friendLabel + "..", this);
        commands[3] = new MenuItem(13, UiStrings.topPlayerLabel + "..", this);
        commands[4] = this.backCommand;
        Vector vector = new Vector();
        for (int i = 0; i < commands.length; i++) {
            vector.addElement(commands[i]);
        }
        this.showMenu(vector, 0);
    }

    public final void update() {
        super.update();
        now = System.currentTimeMillis();
        this.renderer.advanceTimers(now);
        // Advances the marker animation about ten times per second through six frames.
        if (now - this.lastAnimTime > 100L) {
            this.frameIndex = (this.frameIndex + 1) % 6;
            this.lastAnimTime = now;
        }
        // queued plot actions are sent together once the first has waited 2 seconds
        if (now - this.lastMessageTime >= 2000L && !this.pendingActions.isEmpty()) {
            Vector pending = this.pendingActions;
            // Batch layout: one byte 2, then for each action its type and plot id as ints, plus
            // the item id only for types 84 and 85 (the bag-item actions that carry one). Example:
            // water land 7 then seed land 9 with item 12 gives 2, 94, 7, 85, 9, 12.
            DataPacket packet;
            (packet = new DataPacket(99)).writeByte(2);
            int i;
            PlotAction action;
            for (i = 0; i < pending.size(); i++) {
                action = (PlotAction) pending.elementAt(i);
                packet.writeInt(action.type);
                packet.writeInt(action.plotId);
                if (action.type == 84 || action.type == 85) {
                    packet.writeInt(action.itemId);
                }
            }
            Network.connection.send(packet);
            // Emptied after sending; marks stay set, so the same lands stay blocked until
            // clearMarks or onShow.
            this.pendingActions.removeAllElements();
        }

        if (flashTimer > 0) {
            flashTimer--;
        }
        // Only plots with a non-zero wetSeconds advance their growth timers.
        if (session.lands != null) {
            for (int x = 0; x < session.lands.landCount; x++) {
                if (session.lands.occupiedSlots[x]) {
                    Plot plot = session.lands.getPlot(x);
                    if (plot.wetSeconds != 0) {
                        byte remainingMinutes = plot.remainingMinutes;
                        byte remainingSecs = plot.remainingSecs;
                        // A countdown showing 0:01 is treated as finished, so updateGrowth is no
                        // longer called for that plot.
                        boolean isFinished = remainingMinutes == 0 && remainingSecs == 1 ? true : false;
                        if (!isFinished) {
                            plot.updateGrowth();
                        }
                    }
                }
            }
        }
    }

    public final void paintBackground() {
        int startIndex;
        int endIndex;
        int px;
        int py;

        Graphics canvas = Display2.graphics;
        canvas.setColor(0);
        canvas.fillRect(0, 0, Display2.width, Display2.height);

        if (this.background != null) {
            canvas.drawImage(this.background, this.offsetX, this.offsetY, 0);
        }

        // The header shows currentDeal on the own farm and pendingDeal when visiting.
        this.currentFarm = this.session.lands.ownFarm ? this.session.currentDeal : this.session.pendingDeal;
        if (this.currentFarm != null) {
            this.renderer.drawEntry(canvas, this.currentFarm, 20, 0);
        }
        int originX = baseX + offsetX;
        int originY = baseY + offsetY;
        int cellWidth = cellImage.getWidth();
        int cellHeight = cellImage.getHeight();
        startIndex = pageStart();
        endIndex = pageEnd(startIndex);
        // Draws each land of the current page. The slot inside the page gives the position: rel %
        // 4 is the column, rel / 4 the row. Example: index 21 on page 1 (start 16) gives rel 5,
        // column 1, row 1.
        int idx = startIndex;
        while (idx < endIndex) {
            int rel = idx - startIndex;
            px = originX + rel % 4 * cellWidth;
            py = originY + rel / 4 * cellHeight;
            if (!this.session.lands.occupiedSlots[idx]) {
                canvas.drawImage(this.emptyCellImage, px, py, 0);
            } else {
                Plot plot = this.session.lands.getPlot(idx);
                // Ground choice: dry land first; wet land with plant id 56 or 57 uses dirtImage,
                // any other wet land cellImage.
                if (!this.isDry(plot)) {
                    if (plot.plantId != 56 && plot.plantId != 57) {
                        canvas.drawImage(this.cellImage, px, py, 0);
                    } else {
                        canvas.drawImage(this.dirtImage, px, py, 0);
                    }
                } else {
                    canvas.drawImage(this.dryLandImage, px, py, 0);
                }
                // A non-zero fertilizer adds the waterImage overlay on top of the ground.
                if (plot.fertilizer != 0) {
                    canvas.drawImage(this.waterImage, px, py, 0);
                }
                if (plot.plantId != 0) {
                    Image image = null;
                    // A negative plantId draws the withered sprite; stage 0 the seed; stages 1–5
                    // the per-plant stage image; any other stage leaves image null and gets the
                    // grey placeholder.
                    boolean withered = plot.plantId < 0;
                    if (withered) {
                        image = ImageCache.witheredImage;
                    } else {
                        switch (plot.stage) {
                            case 0:
                                image = ImageCache.seedImage;
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                image = ImageCache.getPlantImage(plot.plantId, plot.stage);
                                break;
                        }
                    }
                    if (image != null) {
                        // Anchor 0x21 is Graphics.HCENTER | BOTTOM: the plant stands centred on
                        // the cell, 3 px above its lower edge.
                        canvas.drawImage(image, px + (cellWidth >> 1), py + cellHeight - 3, 0x21);
                        SmileyText text = Fonts.numberFont;
                        if (plot.pestLevel > 0) {
                            // Worm icon at the cell's bottom-left (anchor 0x24 = BOTTOM | LEFT),
                            // with the pest count right after it.
                            canvas.drawImage(this.wormIcon, px, py + cellHeight, 0x24);
                            text.drawText(canvas, Integer.toString(plot.pestLevel), px + this.wormIcon.getWidth(), py + cellHeight - text.getHeight(), 0x14);
                        }
                        if (plot.weeds > 0) {
                            // Weed icon right-aligned 6 px inside the cell's right edge, with its
                            // count starting at that point.
                            canvas.drawImage(this.weedIcon, px + cellWidth - 6 - this.weedIcon.getWidth(), py + cellHeight, 0x24);
                            try {
                                text.drawText(canvas, Integer.toString(plot.weeds), px + cellWidth - 6, py + cellHeight - text.getHeight(), 0x14);
                            } catch (Exception e) {
                                ;
                            }
                        }
                    } else {
                        // no sprite for this plant type: draw a grey placeholder
                        canvas.setColor(128, 128, 128);
                        canvas.fillRect(px, py, 10, 10);
                    }
                }
                // Queued lands show the animated marker centred above the cell.
                if (this.marked[idx]) {
                    int lineH = Fonts.iconSheet.frameHeight;
                    Fonts.iconSheet.drawFrameClipped(Display2.graphics, this.frameIndex, px + (cellWidth >> 1), py - (lineH >> 1), 0, 0x11);
                }
            }
            idx++;
        }

        // Fills the rest of the page with empty slots. On the own farm the first slot past the
        // last land (idx == landCount) shows buyLandImage; the tool actions treat that slot as a
        // land purchase. Example: 6 lands on page 0 fill slots 6–15, slot 6 with the buy image.
        for (idx = endIndex; idx < startIndex + session.lands.initialCapacity; idx++) {
            int rel = idx - startIndex;
            px = originX + rel % 4 * cellWidth;
            py = originY + rel / 4 * cellHeight;
            canvas.drawImage(this.emptyCellImage, px, py, 0);
            if (idx == this.session.lands.landCount && this.session.lands.ownFarm) {
                canvas.drawImage(this.buyLandImage, px, py, 0);
            }
        }

        if (this.canPageBack()) {
            this.renderer.drawIndicator(2, Display2.centerY, 0, canvas);
        }

        if (this.canPageForward()) {
            this.renderer.drawIndicator(Display2.width - 2, Display2.centerY, 1, canvas);
        }

        // Tooltip only in tool states 1, 2 and 4–9, only for the selected cell holding a living
        // plant, and only while that cell has no message bubble.
        if (this.state > 0 && this.state <= 9 && this.state != 3) {
            for (idx = startIndex; idx < endIndex; ++idx) {
                int rel = idx - startIndex;
                if (messageTimes[rel] == -1L) {
                    px = originX + rel % 4 * cellWidth;
                    py = originY + rel / 4 * cellHeight;
                    Plot plot = this.session.lands.getPlot(idx);
                    if (this.selectedCell == rel && plot.plantId > 0) {
                        int i;
                        if (plot.stage == 5) {
                            SmileyText font;
                            i = (font = Fonts.normalFont).getHeight();
                            // Box width fits a sample "00:00 …" countdown line plus 6 px, plus a
                            // 32 px column for the plant icon.
                            int boxW = font.getTextWidth("00:00 " + TextResources.lookup("untilHarvest")) + 6 + 32;
                            // Ripe plot: two lines plus 9 px, and one more line plus 3 px each for
                            // the stolen and stolen-by-me counts. Example with font height 12: 33
                            // px, or 63 px with both counts.
                            int boxH = (i << 1) + 9;
                            Plot plot1 = this.session.lands.getPlot(idx);
                            if (plot1.stolen > 0) {
                                boxH += i + 3;
                            }
                            if (plot1.stolenByMe > 0) {
                                boxH += i + 3;
                            }
                            // Centres the box on the cell 10 px above it, then clamps it inside
                            // the screen on all four sides.
                            int boxX = px + (this.dryLandImage.getWidth() - boxW >> 1);
                            i = py - boxH - 10;
                            if (boxX < 0) {
                                boxX = 0;
                            }
                            if (boxX + boxW > Display2.width) {
                                boxX = Display2.width - boxW;
                            }
                            if (i < 0) {
                                i = 0;
                            }
                            if (i + boxH > Display2.height) {
                                i = Display2.height - boxH;
                            }
                            PanelRenderer.drawPanel(boxX, i, boxW, boxH, canvas);
                            Image image = ImageCache.getIconImage(plot1.plantId);
                            int iconY = i + (boxH - 30 >> 1);
                            if (image != null) {
                                canvas.setColor(0xffffff);
                                PanelRenderer.drawIcon(boxX + 3, iconY, 30, 30, canvas);
                                canvas.drawImage(image, boxX + 3, iconY, 0);
                            } else {
                                canvas.setColor(128, 128, 128);
                                canvas.fillRect(boxX + 5, iconY + 2, 10, 10);
                            }
                            int textW = boxW - 32;
                            // Text lines are centred in the area right of the 32 px icon column.
                            boxX = boxX + 32;
                            int textY = i + 3;
                            font.drawText(canvas, UiStrings.outputLabel + ": " + plot1.quantity, boxX + (textW >> 1), textY, 0x11);
                            textY = textY + (font.getHeight() + 3);
                            if (plot1.stolen > 0) {
                                font.drawText(canvas, TextResources.lookup("beStolen") + ": " + plot1.stolen, boxX + (textW >> 1), textY, 0x11);
                                textY = textY + (font.getHeight() + 3);
                            }
                            if (plot1.stolenByMe > 0) {
                                font.drawText(canvas, "(" + TextResources.lookup("iStole") + ": " + plot1.stolenByMe + ")", boxX + (textW >> 1), textY, 0x11);
                                textY = textY + (font.getHeight() + 3);
                            }
                            // Shows the number of the coming harvest, harvests + 1.
                            font.drawText(canvas, UiStrings.harvestLabel + " " + TextResources.lookup("time") + " " + (plot1.harvests + 1), boxX + (textW >> 1), textY, 0x11);
                        } else {
                            Plot plot1 = this.session.lands.getPlot(idx);
                            SmileyText font;
                            i = (font = Fonts.normalFont).getHeight();
                            int boxW = font.getTextWidth("00:00 " + TextResources.lookup("untilHarvest")) + 6 + 32;
                            // Growing plot: three text lines plus two half-line bars fit in 3
                            // lines + 16 px.
                            int boxH = (i * 3) + 12 + 4;
                            int boxX = px + (this.dryLandImage.getWidth() - boxW >> 1);
                            int boxY = py - boxH - 10;
                            if (boxX < 0) {
                                boxX = 0;
                            }
                            if (boxX + boxW > Display2.width) {
                                boxX = Display2.width - boxW;
                            }
                            if (boxY < 0) {
                                boxY = 0;
                            }
                            if (boxY + boxH > Display2.height) {
                                boxY = Display2.height - boxH;
                            }
                            PanelRenderer.drawPanel(boxX, boxY, boxW, boxH, canvas);
                            Image image = ImageCache.getIconImage(plot1.plantId);
                            int iconY = boxY + (boxH - 30 >> 1);
                            if (image != null) {
                                canvas.setColor(0xffffff);
                                canvas.drawImage(image, boxX + 3, iconY, 0);
                            } else {
                                canvas.setColor(128, 128, 128);
                                canvas.fillRect(boxX + 5, iconY + 2, 10, 10);
                            }
                            int textW = boxW - 32;
                            boxX = boxX + 32;
                            int textY = boxY + 4;
                            // Each bar is half the text column less 6 px wide; the fill is
                            // progressPercent of its inner width. Example: barW 50 and 40 % give
                            // 40 * 48 / 100 = 19 px.
                            int barW = textW - 6 >> 1;
                            canvas.setColor(0x583825);
                            canvas.fillRect(boxX + (textW - barW >> 1), textY, barW, i >> 1);
                            int barFill = plot1.progressPercent * (barW - 2) / 100;
                            canvas.setColor(0x5fc0de);
                            canvas.fillRect(boxX + (textW - barW >> 1) + 1, textY + 1, barFill, (i >> 1) - 2);
                            int timeY = textY + ((i >> 1) + 3);
                            String timeStr;
                            if (plot1.stage == 4) {
                                // Minutes and seconds are joined as they are, so 3 and 5 show as
                                // 3:5. Stage 4 counts down to harvest, earlier stages to the next
                                // stage number.
                                timeStr = plot1.remainingMinutes + ":" + plot1.remainingSecs + " " + TextResources.lookup("untilHarvest");
                            } else {
                                timeStr = plot1.remainingMinutes + ":" + plot1.remainingSecs + " " + TextResources.lookup("toPhase") + " " + (plot1.stage + 1);
                            }
                            font.drawText(canvas, timeStr, boxX + (textW >> 1), timeY, 0x11);
                            int healthY = timeY + (i + 3);
                            canvas.setColor(0x583825);
                            canvas.fillRect(boxX + (textW - barW >> 1), healthY, barW, i >> 1);
                            // Health bar uses the same geometry as the progress bar, one line
                            // lower, with healthPercent as the fill.
                            int healthFill = plot1.healthPercent * (barW - 2) / 100;
                            canvas.setColor(0x91be34);
                            canvas.fillRect(boxX + (textW - barW >> 1) + 1, healthY + 1, healthFill, (i >> 1) - 2);
                            font.drawText(canvas, TextResources.lookup("health") + " " + plot1.healthPercent + "/100", boxX + (textW >> 1), healthY + ((i >> 1) + 3), 0x11);
                        }
                    }
                }
            }
        }
        // Bubbles are drawn after the tooltip so they appear above it.
        drawMessages(startIndex, endIndex, originX, cellWidth, originY, cellHeight, canvas);

        switch (state) {
            case 3:
                break;

            case 101:
                break;

            default:
                // In tool and bag states the cursor sprite is drawn centred (anchor 3 = HCENTER |
                // VCENTER) on the selected cell; the flash sprite is used while flashTimer is
                // running, and state 10 draws no sprite.
                if (state != 100) {
                    int x0 = baseX + this.offsetX;
                    int y0 = baseY + this.offsetY;
                    int cellW = this.cellImage.getWidth();
                    int cellH = this.cellImage.getHeight();
                    int cx = x0 + this.selectedCell % 4 * cellW + (cellW >> 1);
                    int cy = y0 + this.selectedCell / 4 * cellH + (cellH >> 1);
                    Image image = null;
                    if (this.state != 10) {
                        if (this.flashTimer > 0) {
                            image = this.flashPlantImages[this.state];
                        } else {
                            image = this.plantImages[this.state];
                        }
                    }
                    if (image != null) {
                        canvas.drawImage(image, cx, cy, 3);
                    }
                    Image image1;
                    // Bag-item mode also draws the chosen item's icon on the cursor.
                    if (this.state == 9 && (image1 = ImageCache.getIconImage(this.selectedItem.id)) != null) {
                        canvas.drawImage(image1, cx, cy, 3);
                    }
                }
                break;
        }
    }

    private boolean canPageBack() {
        return this.pageIndex > 0;
    }

    /**
     * Forward paging needs the current page to be full: landCount >= start + initialCapacity. With
     * 16 slots, 16 lands allow page 1 (which shows only the buy slot), 15 do not.
     */
    private boolean canPageForward() {
        if (this.pageIndex >= 2)
            return false;
        int startIndex = this.pageStart();

        return session.lands.landCount >= startIndex + session.lands.initialCapacity;
    }

    public final boolean onPress(int x, int y) {
        // Only tool and bag states use grid taps; other states and any tap on the soft-key bar go
        // to the base class.
        if ((this.state != 9 && this.state != 1 && this.state != 2 && this.state != 4 && this.state != 5 && this.state != 7 && this.state != 6 && this.state != 8) || y >= Display2.height - Theme.barHeight) {
            return super.onPress(x, y);
        }

        int xx = baseX + this.offsetX;
        int yy = baseY + this.offsetY;
        int cellW = this.cellImage.getWidth();
        int cellH = this.cellImage.getHeight();
        // i is the column and j the row; the strict comparisons mean a tap exactly on a cell
        // border selects nothing.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                if (x > i * cellW + xx && x < (i + 1) * cellW + xx && y > j * cellH + yy && y < (j + 1) * cellH + yy) {
                    int cell = i + 4 * j;
                    // The first tap selects a cell, a second tap on the same cell runs the current
                    // state's action there. Cell indexes are page-relative; each action adds the
                    // page offset itself.
                    if (this.selectedCell != cell)
                        this.selectedCell = cell;
                    else {
                        switch (this.state) {
                            case 1:
                                this.useDigAction();
                                break;
                            case 2:
                                this.useWaterAction();
                                break;
                            case 4:
                                this.useSprayAction();
                                break;
                            case 5:
                                this.useHarvestAction();
                                break;
                            case 6:
                                this.useDropWormAction();
                                break;
                            case 7:
                                this.usePlantWeedAction();
                                break;
                            case 8:
                                this.useStealAction();
                                break;
                            case 9:
                                useBagItem();
                                break;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Dry when never watered, or when the remaining wet time, truncated to whole minutes, is zero
     * or less. Example: wetSeconds 600 and 550 s elapsed leave 50 s, 50 / 60 = 0, so the land
     * already counts as dry.
     */
    private boolean isDry(Plot plot) {
        return plot.wetSeconds == 0
                || (plot.wetSeconds - (System.currentTimeMillis() - plot.startTime) / 1000L) / 60L <= 0L;
    }

    public final void buildToolbar() {
        root.clear();
        this.farmPanel = null;
        int width;
        // Panel width is the tool sheet width capped to the screen; the panel is centred and sits
        // 5 px above the soft-key bar.
        if ((width = ImageCache.sheetImage.getWidth()) > Display2.width) {
            width = Display2.width;
        }
        int panelW = width;
        int height = ImageCache.sheetImage.getHeight();
        int panelLeft = Display2.width - panelW >> 1;
        int panelTop = Display2.height - Theme.barHeight - height - 5;

        // Slot width uses the uncapped sheet width split into five.
        int slotW = ImageCache.sheetImage.getWidth() / 5;
        this.farmPanel = new IconPanel(this, panelLeft, panelTop, panelW, height);
        this.farmPanel.autoLayout = true;
        int i = 0;
        boolean ownFarm = this.session.lands.ownFarm;
        for (; i < 5; i++) {
            ToggleItem button;
            (button = new ToggleItem(3)).setBounds(i * slotW + 1, 0, slotW, 34);
            button.margin = 0;
            button.padding = 1;
            button.borderWidth = 4;
            button.setInsets(1, 0);
            // Owner and visitor farms use different icon sets from ImageCache and different
            // command ids; slots 2 and 3 (water, spray) are the same on both.
            button.setIcon(ownFarm ? ImageCache.ownerToolImages[i] : ImageCache.visitorToolImages[i], new Point(36, 32), true);
            switch (i) {
                case 0:
                    // Owner ids 55, 59, 54 enter dig mode, open the bag and enter harvest mode;
                    // visitor ids 52, 51, 56 enter the worm, weed and steal modes, per onEvent.
                    button.okCommand = new MenuItem(ownFarm ? 55 : 52, "", this);
                    break;
                case 1:
                    button.okCommand = new MenuItem(ownFarm ? 59 : 51, "", this);
                    break;
                case 2:
                    button.okCommand = new MenuItem(57, "", this);
                    break;
                case 3:
                    button.okCommand = new MenuItem(58, "", this);
                    break;
                case 4:
                    button.okCommand = new MenuItem(ownFarm ? 54 : 56, "", this);
                    break;
            }
            this.farmPanel.add(button);
        }
        this.farmPanel.style = 0;
        this.farmPanel.padding = 0;
        this.farmPanel.horizontal = true;
        this.farmPanel.setLayout(0);
        this.farmPanel.wrapAround = true;
        this.farmPanel.setActive(true);
        this.farmPanel.contentSize.posX = ImageCache.sheetImage.getWidth() + 5;
        this.root.add(this.farmPanel, false);
        // Left soft key is the owner menu (0) or the visitor menu (1).
        this.leftCommand = new MenuItem(this.session.lands.ownFarm ? 0 : 1, TextResources.lookup("menu"), this);
    }

    public final boolean handleKey(int key, int action) {
        if (super.handleKey(key, action))
            return true;
        switch (this.state) {
            // In state 100 key 0 returns false before any cell movement; other keys fall through
            // to the tool-state handling below.
            case 100:
                if (key == 0)
                    return false;
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (key == 0) {
                    switch (action) {
                        case -4:
                            // Moving past the right column turns the page when allowed and keeps
                            // selectedCell, so the selection stays in the same slot of the new
                            // page.
                            if (this.selectedCell % 4 == 3) {
                                if (this.canPageForward())
                                    this.setPage(this.pageIndex + 1);
                            } else
                                this.selectedCell += 1;
                            return true;

                        case -3:
                            if (this.selectedCell % 4 == 0) {
                                if (this.canPageBack())
                                    this.setPage(this.pageIndex - 1);
                            } else
                                this.selectedCell -= 1;
                            return true;

                        case -2:
                            if (this.state != 100 && this.state != 101) {
                                // Moving down wraps within the 16 visible slots: 13 becomes 1.
                                this.selectedCell = (this.selectedCell + 4) % 16;
                            }
                            return true;

                        case -1:
                            // Moving up from the top row wraps to the bottom row: 2 becomes 14.
                            if (this.selectedCell < 4) {
                                this.selectedCell = 16 + this.selectedCell - 4;
                            } else {
                                this.selectedCell -= 4;
                            }
                            return true;
                    }
                }
                break;
        }

        return false;
    }

    public final void clearMarks() {
        for (int i = 0; i < this.marked.length; i++) {
            this.marked[i] = false;
        }
    }

    /**
     * Only the first action of a batch starts the 2-second timer, so later actions join the same
     * packet without delaying it.
     */
    private void markCell(int index, byte action, int landId, int itemId) {
        this.marked[index] = true;
        if (this.pendingActions.isEmpty()) {
            this.lastMessageTime = System.currentTimeMillis();
        }
        this.pendingActions.addElement(new PlotAction(action, landId, itemId));
    }

    private boolean useBagItem() {
        // Returns true only when an action was queued; onEvent case 80 relies on that to use up
        // one item.
        int offset = this.pageIndex * this.session.lands.initialCapacity;
        // the slot right after the last land is the "buy land" slot on the own farm
        if (this.session.lands.ownFarm && this.selectedCell + offset == this.session.lands.landCount) {
            this.session.showPleaseWait();
            XteaCipher.requestLandPrice();
            return false;
        } else if (this.marked[this.selectedCell + offset]) {
            return false;
        } else {
            this.flashTimer = 3;
            int cell;
            // Slots past landCount are ignored; the buy slot itself was handled above.
            if ((cell = this.selectedCell + offset) > this.session.lands.landCount) {
                return false;
            } else {
                Plot plot = this.session.lands.getPlot(this.selectedCell + offset);
                if (this.session.lands.ownFarm) {
                    // Kinds 1 and 2 go only on an empty plot and queue action 85 with the item id;
                    // an occupied plot shows the "landHadTree" bubble instead.
                    if (this.selectedItem.kind == 1 || this.selectedItem.kind == 2) {
                        if (plot.plantId == 0) {
                            this.markCell(cell, (byte) 85, plot.landId, this.selectedItem.id);
                            return true;
                        }

                        byte cellIndex = (byte) cell;
                        this.showMessage(cellIndex, TextResources.lookup("landHadTree"));
                    } else if (this.selectedItem.kind == 3 && plot.plantId > 0 && plot.fertilizer == 0 && plot.stage < 5) {
                        this.markCell(cell, (byte) 84, plot.landId, this.selectedItem.id);
                        return true;
                    }
                }

                return false;
            }
        }
    }

    /**
     * Idle state with the tool bar; the right soft key exits on the own farm and returns home when
     * visiting.
     */
    private void showMainMenu() {
        this.state = 101;
        if (this.session.lands.ownFarm) {
            this.rightCommand = this.backCommand;
        } else {
            this.rightCommand = this.closeCommand;
        }
    }

    private void setPage(int page) {
        // The page cast to byte; selectedCell is kept. The striped transition is put first in
        // effects.
        this.pageIndex = (byte) page;
        StripedBackground transition;
        (transition = new StripedBackground()).activate();
        this.effects.insertElementAt(transition, 0);
    }

    public final void showVisitorCommands() {
        this.leftCommand = new MenuItem(1, TextResources.lookup("menu"), this);
        this.rightCommand = this.closeCommand;
    }

    public final void showOwnerCommands() {
        this.leftCommand = this.mainMenuCommand;
        this.rightCommand = this.backCommand;
    }

    /**
     * Order matters: the splash screen is shown before the images, caches, lands and flags are
     * cleared, then command 0 is sent.
     */
    private void exitToMain() {
        this.dismiss();
        new SplashScreen2(1).show(0);
        this.releaseImages();
        ImageCache.releaseCommon();
        ImageCache.clearPlantCaches();
        ImageCache.clearCaches();
        this.session.lands.reset();
        FlagBank.resetFlags(false);
        Network.sendCommand(0);
    }

    /**
     * index is an absolute land index; a bubble for a land outside the current page is dropped,
     * otherwise it goes into the page-relative slot. Example: on page 1 (start 16) land 20 uses
     * slot 4.
     */
    private void showMessageLines(byte index, String[] lines) {
        int startIndex = this.pageStart();
        if (index < startIndex) {
            return;
        } else if (index >= this.pageEnd(startIndex)) {
            return;
        } else {
            messageTimes[index - startIndex] = System.currentTimeMillis();
            messageLines[index - startIndex] = lines;
        }
    }

    public final void showMessage(byte index, String text) {
        // Text wider than half the screen minus 4 px is wrapped; on a 240 px screen the limit is
        // 116 px.
        int maxWidth = Display2.width / 2 - 4;
        SmileyText fontRef;
        if ((fontRef = Fonts.normalFont).getTextWidth(text) > maxWidth) {
            this.showMessageLines(index, fontRef.wrap(text, maxWidth));
        } else {
            this.showMessageLines(index, new String[]{text});
        }
    }

    /**
     * Static because it only reads the shared bubble arrays. Each bubble is sized to its widest
     * line plus 4 px and to lines * line height + 4 px, with a 10 px tail pointing at the cell's
     * top centre.
     */
    private static void drawMessages(int startIndex, int endIndex, int originX, int cellW, int originY, int cellH, Graphics canvas) {

        int plotIndex;
        for (plotIndex = startIndex; plotIndex < endIndex; plotIndex++) {
            int rel = plotIndex - startIndex;
            if (messageTimes[rel] != -1L) {
                int px = originX + rel % 4 * cellW;
                int py = originY + rel / 4 * cellH;
                String[] lines = messageLines[rel];
                int maxW = 0;
                int i = 0;
                for (; i < lines.length; i++) {
                    int w = Fonts.normalFont.getTextWidth(lines[i]);
                    if (w > maxW) {
                        maxW = w;
                    }
                }

                maxW += 4;
                int lineH = Fonts.normalFont.getHeight();
                int boxH = lineH * lines.length + 4;
                PanelRenderer.drawSpeechBubble(canvas, px + (cellW >> 1), py, maxW, boxH, 10);
                for (i = 0; i < lines.length; i++) {
                    Fonts.normalFont.drawText(canvas, lines[i], px + (cellW >> 1), py - 10 - boxH + lineH * i, 0x11);
                }
                // a bubble stays for 4 seconds
                if (System.currentTimeMillis() - messageTimes[rel] >= 4000L) {
                    messageTimes[rel] = -1L;
                }
            }
        }
    }

    /**
     * Sizes shared popups: 4/5 width and 6/7 height in landscape, the reverse in portrait,
     * centred. Example 240x320 gives 205x256 at (17, 32).
     */
    private void computeLayout() {
        if (Display2.width > Display2.height) {
            this.panelWidth = 4 * Display2.width / 5;

            this.panelHeight = Display2.height * 6 / 7;
        } else {
            this.panelWidth = Display2.width * 6 / 7;

            this.panelHeight = (Display2.height << 2) / 5;
        }

        this.panelX = Display2.width - this.panelWidth >> 1;
        this.panelY = Display2.height - this.panelHeight >> 1;
        // Screens 176 px wide or less use the full width.
        if (Display2.width <= 176) {
            this.panelX = 0;
            this.panelWidth = Display2.width;
        }

        // Screens 220 px tall or less put the panel at the top, ending at the soft-key bar. On
        // taller screens, if the bottom margin is smaller than the bar, the panel moves up to end
        // at the bar; with a 40 px bar the 240x320 example moves to y = 24.
        if (Display2.height <= 220) {
            this.panelY = 0;
            this.panelHeight = Display2.height - Theme.barHeight;
        } else {
            if (Display2.height - this.panelHeight >> 1 < Theme.barHeight) {
                this.panelY = Display2.height - this.panelHeight - Theme.barHeight;
            }
        }
    }

    /**
     * Builds the three-tab shop. The tabs hold highlightPanel, focusPanel and selectionPanel,
     * filled later by setSeedItems, setStoreItems and setGiftItems. Switching tabs arrives in
     * onEvent as command -1, which requests that tab's catalogue.
     */
    private void showShop() {
        this.computeLayout();
        this.seedMenu = new PopupWidget();
        this.seedMenu.setBounds(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        int rowH = ImageCache.shopTabImages[0].getHeight() + 9;
        this.seedPanel = new ListPanel(0, 0, this.seedMenu.width - 2 * (this.seedMenu.padding + this.seedMenu.margin), this.seedMenu.height - 2 * (this.seedMenu.padding + this.seedMenu.margin), rowH);
        this.seedPanel.listener = this;
        this.seedPanel.tabBar.width = this.seedMenu.width - 2 * (this.seedMenu.padding + this.seedMenu.margin);
        this.seedPanel.wrapAround = true;
        this.highlightPanel = new HighlightPanel(this);
        // Each tab page is the list's inner size minus one row (tab height + 9 px) for the tab
        // bar.
        this.highlightPanel.setBounds(0, 0, this.seedPanel.width - 2 * (this.seedPanel.padding + this.seedPanel.margin), this.seedPanel.height - 2 * (this.seedPanel.padding + this.seedPanel.margin) - rowH);
        this.seedPanel.addTab(ImageCache.shopTabImages[0], this.highlightPanel);
        this.focusPanel = new FocusPanel(this);
        this.focusPanel.setBounds(0, 0, this.seedPanel.width - 2 * (this.seedPanel.padding + this.seedPanel.margin), this.seedPanel.height - 2 * (this.seedPanel.padding + this.seedPanel.margin) - rowH);
        this.seedPanel.addTab(ImageCache.shopTabImages[1], this.focusPanel);
        this.selectionPanel = new SelectionPanel(this);
        this.selectionPanel.setBounds(0, 0, this.seedPanel.width - 2 * (this.seedPanel.padding + this.seedPanel.margin), this.seedPanel.height - 2 * (this.seedPanel.padding + this.seedPanel.margin) - rowH);
        this.seedPanel.addTab(ImageCache.shopTabImages[2], this.selectionPanel);
        this.seedPanel.selectTab(0);
        ListPanel tabs = this.seedPanel;
        int textColor = -2258893;
        int selectedColor = -5614336;
        int color = -6235;

        for (int i = 0; i < tabs.tabBar.size(); i++) {
            ToggleItem header = (ToggleItem) tabs.tabBar.get(i);
            header.idleColor = -6235;
            header.focusColor = -5614336;
        }
        this.seedMenu.add(this.seedPanel);
        this.seedMenu.setActive(true);
        this.root.clear();
        this.root.add(this.seedMenu);
        this.leftCommand = null;
        this.centerCommand = null;
        // Right soft key 92 closes the shop and restores the farm view.
        this.rightCommand = new MenuItem(92, TextResources.lookup("cancel"), this);
    }

    /**
     * Rebuilds the first shop tab. Cells are 40 px plus the width of "000.000"; an item whose
     * level is above currentDeal.maxPlayers gets the second colour, the same test showItemDialog
     * uses to allow buying. All cells share command 122, which reads the focused cell.
     */
    public final void setSeedItems(Vector vector) {
        this.highlightPanel.clear();
        int size = vector.size();
        int wx = 40;
        wx += font.getTextWidth("000.000");
        this.seedItems = new PlayerInfo[size];
        MenuItem command = new MenuItem(122, TextResources.lookup("view"), this);

        int i;
        ShopItemCell cell;
        for (i = 0; i < vector.size(); ++i) {
            this.seedItems[i] = (PlayerInfo) vector.elementAt(i);
            (cell = new ShopItemCell(this)).cellMode = 1;
            cell.item = this.seedItems[i];
            cell.text = NumUtil.formatNumber(this.seedItems[i].price);
            if (this.seedItems[i].level <= this.session.currentDeal.maxPlayers) {
                cell.idleColor = 14518323;
            } else {
                cell.idleColor = 7829367;
            }

            cell.setBounds(0, 0, wx, 40);
            cell.okCommand = command;
            this.highlightPanel.add(cell);
        }

        // The first cell starts focused so the list has a selection.
        if (this.highlightPanel.size() > 0) {
            (cell = (ShopItemCell) this.highlightPanel.get(0)).focused = true;
        }

        this.highlightPanel.style = 0;
        this.highlightPanel.spacing = 4;
        this.highlightPanel.padding = 4;
        this.highlightPanel.scrollableY = true;
        this.highlightPanel.setLayout(2);
    }

    /**
     * Same cell layout and level colouring as setSeedItems, for the second tab.
     */
    public final void setStoreItems(Vector vector) {
        this.focusPanel.clear();
        int size = vector.size();
        int wx = 40;
        wx += font.getTextWidth("000.000");
        this.storeItems = new PlayerInfo[size];
        MenuItem command = new MenuItem(122, TextResources.lookup("view"), this);

        int i;
        ShopItemCell cell;
        for (i = 0; i < vector.size(); ++i) {
            this.storeItems[i] = (PlayerInfo) vector.elementAt(i);
            (cell = new ShopItemCell(this)).cellMode = 1;
            cell.item = this.storeItems[i];
            if (this.storeItems[i].level <= this.session.currentDeal.maxPlayers) {
                cell.idleColor = 14518323;
            } else {
                cell.idleColor = 7829367;
            }

            cell.text = NumUtil.formatNumber(this.storeItems[i].price);
            cell.setBounds(0, 0, wx, 40);
            cell.okCommand = command;
            this.focusPanel.add(cell);
        }

        if (this.focusPanel.size() > 0) {
            (cell = (ShopItemCell) this.focusPanel.get(0)).focused = true;
        }

        this.focusPanel.style = 0;
        this.focusPanel.spacing = 4;
        this.focusPanel.padding = 4;
        this.focusPanel.scrollableY = true;
        this.focusPanel.setLayout(2);
    }

    /**
     * Third tab; these cells get no level check and always use the normal colour.
     */
    public final void setGiftItems(Vector vector) {
        this.selectionPanel.clear();
        int size = vector.size();
        int wx = 40;
        wx += font.getTextWidth("000.000");
        this.giftList = new PlayerInfo[size];
        MenuItem command = new MenuItem(122, TextResources.lookup("view"), this);

        int i;
        ShopItemCell cell;
        for (i = 0; i < vector.size(); ++i) {
            this.giftList[i] = (PlayerInfo) vector.elementAt(i);
            (cell = new ShopItemCell(this)).cellMode = 1;
            cell.item = this.giftList[i];
            cell.text = NumUtil.formatNumber(this.giftList[i].price);
            cell.idleColor = 14518323;
            cell.setBounds(0, 0, wx, 40);
            cell.okCommand = command;
            this.selectionPanel.add(cell);
        }

        if (this.selectionPanel.size() > 0) {
            (cell = (ShopItemCell) this.selectionPanel.get(0)).focused = true;
        }

        this.selectionPanel.style = 0;
        this.selectionPanel.spacing = 4;
        this.selectionPanel.padding = 4;
        this.selectionPanel.scrollableY = true;
        this.selectionPanel.setLayout(2);
    }

    /**
     * kind 0 is a shop item from the first two tabs, 2 from the third tab, 3 a warehouse item. The
     * quantity field starts at "1" and takes up to 3 characters.
     */
    private void showItemDialog(PlayerInfo item, int kind) {
        TextField2 field;
        (field = new TextField2()).setConstraints(1);
        field.setText("1");
        field.setActive(true);
        field.maxLength = 3;
        this.dialogPanel = new ItemDetailPanel(this, 0, 0, Display2.width, Display2.height - Theme.barHeight, kind, item, field);

        // Buying is offered only when the player's level allows it: OK sends command 90 and cancel
        // returns to the shop (121). The field's y position depends on kind.
        if (this.session.currentDeal.maxPlayers >= item.level && kind != 3) {
            field.setBounds(10 + Fonts.normalFont.getTextWidth(TextResources.lookup("quantity") + ":"), kind == 2 ? 62 : 169, Fonts.normalFont.getTextWidth("9999999999"), Fonts.normalFont.getHeight() + 6);
            field.setConstraints(1);
            field.setActive(true);
            this.dialogPanel.add(field);
            this.dialogPanel.okCommand = new MenuItem(90, TextResources.lookup("buy"), instance);
            this.dialogPanel.menuCommand = new MenuItem(121, TextResources.lookup("cancel"), instance);
            this.rightCommand = null;
        }

        // Level too low: only the cancel command is offered.
        if (this.session.currentDeal.maxPlayers < item.level && kind != 3) {
            this.dialogPanel.menuCommand = new MenuItem(121, TextResources.lookup("cancel"), instance);
            this.rightCommand = null;
        }

        // Warehouse item: OK (1001) opens the sell choices and cancel (113) returns to the
        // warehouse.
        if (kind == 3) {
            this.dialogPanel.add(field);
            MenuItem command = new MenuItem(1001, TextResources.lookup("select"), this);
            this.dialogPanel.okCommand = command;
            this.dialogPanel.menuCommand = new MenuItem(113, TextResources.lookup("cancel"), instance);
            this.rightCommand = null;
        }

        this.dialogPanel.setActive(true);
        this.root.clear();
        this.root.add(this.dialogPanel);
    }

    public static void showBuyResult(boolean success, PlayerInfo item, int count) {
        Dialogs.closeDialog();
        if (success) {
            Dialogs.showMessage(TextResources.lookup("buy") + " " + count + " " + item.name + " " + TextResources.lookup("sucess"));
        } else {
            Dialogs.showMessage(UiStrings.transactionFailedLabel);
        }
    }

    /**
     * Builds the warehouse list. total is the sum of sellPrice * quantity over all entries; for
     * example 10 at 5 plus 4 at 3 gives 62. "Sell all" is offered only when total is positive.
     */
    public final void showWarehouse(Vector vector) {
        this.computeLayout();
        Dialogs.closeDialog();
        int total = 0;
        int i3 = 0;

        int i2;
        PlayerStatus status;
        for (i3 = 0; i3 < vector.size(); i3++) {
            status = (PlayerStatus) vector.elementAt(i3);
            total += status.sellPrice * status.quantity;
        }

        int size = vector.size();

        this.sellItems = new PlayerInfo[size];
        this.sellPanel = new TotalValueBar(this, this.panelX, this.panelY, this.panelWidth, this.panelHeight, total);
        this.sellPanel.setActive(true);
        ButtonGroup group;
        (group = new RoundedBoxPanel(this, 0, 50, this.sellPanel.width - 2 * (this.sellPanel.margin + this.sellPanel.padding), this.sellPanel.height - 2 * (this.sellPanel.margin + this.sellPanel.padding) - 50)).setBounds(0, 50, this.sellPanel.width - 2 * (this.sellPanel.margin + this.sellPanel.padding), this.sellPanel.height - 2 * (this.sellPanel.margin + this.sellPanel.padding) - 50);
        int atx = 40 + font.getTextWidth("000.000");

        ShopItemCell cell;
        MenuItem command;
        for (i2 = 0; i2 < size; ++i2) {
            this.sellItems[i2] = (PlayerInfo) vector.elementAt(i2);
            (cell = new ShopItemCell(this)).setBounds(0, 0, atx, 40);
            cell.cellMode = 1;
            cell.item = this.sellItems[i2];
            cell.idleColor = 14518323;
            cell.text = NumUtil.formatNumber(((PlayerStatus) this.sellItems[i2]).quantity);
            (command = new MenuItem(1002, TextResources.lookup("view"), this)).data = cell;
            cell.okCommand = command;
            group.add(cell);
        }

        if (group.size() > 0) {
            (cell = (ShopItemCell) group.get(0)).focused = true;
        }

        group.style = 0;
        group.padding = 4;
        group.scrollableY = true;
        group.setActive(true);
        group.setLayout(2);
        this.sellPanel.add(group);
        this.centerCommand = null;
        this.rightCommand = null;
        this.leftCommand = null;
        if (total > 0) {
            this.sellPanel.menuCommand = new MenuItem(112, TextResources.lookup("sellAll"), instance);
        } else {
            this.sellPanel.menuCommand = null;
        }

        this.sellPanel.backCommand = new MenuItem(92, TextResources.lookup("cancel"), instance);
        this.root.clear();
        this.root.add(this.sellPanel);
    }

    /**
     * Subtracts the sold amount from the cell picked in case 1002. At zero or below the cell is
     * removed and the sell panel shown again; otherwise the count is updated, so 10 with 4 sold
     * leaves 6.
     */
    public final void onItemSold(int sold) {
        ButtonGroup group = (ButtonGroup) this.sellPanel.get(0);
        PlayerStatus status;
        int left;
        if ((left = (status = (PlayerStatus) this.selectedWarehouseCell.item).quantity - sold) <= 0) {
            group.remove(this.selectedWarehouseCell);

            this.root.clear();
            this.root.add(this.sellPanel);
            return;
        }

        this.selectedWarehouseCell.text = "" + left;
        status.quantity = left;
        return;
    }

    public final void resetSellList() {
        ButtonGroup group;
        (group = (ButtonGroup) this.sellPanel.get(0)).clear();
        group.setBounds(0, 50, this.sellPanel.width - 2 * (this.sellPanel.margin + this.sellPanel.padding), this.sellPanel.height - 2 * (this.sellPanel.margin + this.sellPanel.padding) - 50);
    }

    private void showRankMenu() {
        MenuItem command = new MenuItem(14, TextResources.lookup("levelest"), this);
        MenuItem command1 = new MenuItem(15, TextResources.lookup("richest"), this);
        Vector vector;
        (vector = new Vector()).addElement(command);
        vector.addElement(command1);
        this.showMenu(vector, 0);
    }

    /**
     * giftMode makes showInventory give bag cells the gift command (104) instead of the use
     * command.
     */
    private void showGiftBag() {
        this.giftMode = true;
        DataPacket.requestBag();
        Dialogs.showWaiting();
    }

    private void showTopMenu() {
        MenuItem command = new MenuItem(16, UiStrings.ifarmFriendLabel, this);
        MenuItem command1 = new MenuItem(17, UiStrings.sendGiftLabel, this);
        Vector vector;
        (vector = new Vector()).addElement(command);
        vector.addElement(command1);
        this.showMenu(vector, 0);
    }

    /**
     * On the own farm a living plant needs confirmation first: the dialog's id 3000 + land index
     * comes back through onEvent's default branch. A withered plant is queued for removal (93) at
     * once, and an empty plot does nothing.
     */
    private void useDigAction() {
        int offset = this.pageIndex * this.session.lands.initialCapacity;
        if (this.session.lands.ownFarm && this.selectedCell + offset == this.session.lands.landCount) {
            this.session.showPleaseWait();
            XteaCipher.requestLandPrice();

        } else if (this.marked[this.selectedCell + offset]) {
            return;
        } else {
            this.flashTimer = 3;
            int cell;
            if ((cell = this.selectedCell + offset) > this.session.lands.landCount) {
                return;
            } else {
                Plot plot = this.session.lands.getPlot(this.selectedCell + offset);
                if (this.session.lands.ownFarm && plot.plantId != 0) {
                    if (plot.plantId > 0) {
                        (new ConfirmDialog(TextResources.lookup("confirmDestroyTree"), cell + 3000, this)).show(false);
                    } else {
                        this.markCell(cell, (byte) 93, plot.landId, -1);
                    }

                }
            }
        }
    }

    private void useWaterAction() {
        int offset = this.pageIndex * this.session.lands.initialCapacity;
        if (this.session.lands.ownFarm && this.selectedCell + offset == this.session.lands.landCount) {
            this.session.showPleaseWait();
            XteaCipher.requestLandPrice();

        } else if (this.marked[this.selectedCell + offset]) {
            return;
        } else {
            this.flashTimer = 3;
            int cell;
            // Rejects slots past the lands (on a visited farm the buy slot too); dry land of
            // either farm is queued for watering (94).
            if ((cell = this.selectedCell + offset) > this.session.lands.landCount && this.session.lands.ownFarm) {
                return;
            } else if (cell >= this.session.lands.landCount && !this.session.lands.ownFarm) {
                return;
            } else {
                Plot plot = this.session.lands.getPlot(this.selectedCell + offset);
                if (this.isDry(plot)) {
                    this.markCell(cell, (byte) 94, plot.landId, -1);
                }
            }
        }
    }

    private void useSprayAction() {
        int offset = this.pageIndex * this.session.lands.initialCapacity;
        if (this.session.lands.ownFarm && this.selectedCell + offset == this.session.lands.landCount) {
            this.session.showPleaseWait();
            XteaCipher.requestLandPrice();
            return;
        } else if (this.marked[this.selectedCell + offset]) {
            return;
        } else {
            this.flashTimer = 3;
            int cell;
            if ((cell = this.selectedCell + offset) > this.session.lands.landCount && this.session.lands.ownFarm) {
                return;
            } else if (cell >= this.session.lands.landCount && !this.session.lands.ownFarm) {
                return;
            } else {
                Plot plot = this.session.lands.getPlot(this.selectedCell + offset);
                byte cellIndex;
                // On the own farm one spray clears pests (91) if any, otherwise weeds (89).
                if (this.session.lands.ownFarm) {
                    if (plot.plantId > 0) {
                        if (plot.pestLevel > 0) {
                            this.markCell(cell, (byte) 91, plot.landId, -1);
                        } else if (plot.weeds > 0) {
                            this.markCell(cell, (byte) 89, plot.landId, -1);
                        }
                    }
                } else {
                    boolean handled = false;
                    if (plot.plantId > 0) {
                        if (plot.pestLevel > 0) {
                            // On a visited farm pests are cleared only if wormsByMe is 0,
                            // otherwise the "t2" bubble shows. If pests were not cleared, weeds
                            // are tried next under the same rule with weedsByMe.
                            if (plot.wormsByMe == 0) {
                                this.markCell(cell, (byte) 91, plot.landId, -1);
                                handled = true;
                            } else {
                                cellIndex = (byte) cell;
                                this.showMessage(cellIndex, TextResources.lookup("t2"));
                            }
                        }

                        if (!handled && plot.weeds > 0) {
                            if (plot.weedsByMe <= 0) {
                                this.markCell(cell, (byte) 89, plot.landId, -1);
                            } else {
                                cellIndex = (byte) cell;
                                this.showMessage(cellIndex, TextResources.lookup("t2"));
                            }
                        }
                    }
                }
            }
        }
    }

    private void useHarvestAction() {
        int offset = this.pageIndex * this.session.lands.initialCapacity;
        if (this.session.lands.ownFarm && this.selectedCell + offset == this.session.lands.landCount) {
            this.session.showPleaseWait();
            XteaCipher.requestLandPrice();
            return;
        }
        if (this.marked[this.selectedCell + offset]) {
            return;
        }
        this.flashTimer = 3;
        int cell;
        if ((cell = this.selectedCell + offset) > this.session.lands.landCount) {
            return;
        }
        Plot plot = this.session.lands.getPlot(this.selectedCell + offset);
        // Only ripe own plants (stage 5) are queued for harvest (88); unripe ones show the "t5"
        // bubble.
        if (this.session.lands.ownFarm && plot.plantId > 0) {
            if (plot.stage == 5) {
                this.markCell(cell, (byte) 88, plot.landId, -1);
            } else {
                byte cellIndex = (byte) cell;
                this.showMessage(cellIndex, TextResources.lookup("t5"));
            }
        }
    }

    /**
     * Builds a one-row, horizontally scrolling strip of bag items above the soft-key bar. Item
     * width is a 30 px icon plus the width of "000" plus 3 px; the content width is count * item
     * width.
     */
    public final void showInventory(Vector vector) {
        this.inventoryPanel = null;
        byte lineHeight = 30;
        int itemWidth = 30 + font.getTextWidth("000") + 3;
        int itemHeight = font.getHeight() > lineHeight ? font.getHeight() : lineHeight;
        this.inventoryWidth = Display2.width - 20;
        this.inventoryHeight = itemHeight * 1 + 12;
        this.inventoryY = Display2.height - Theme.barHeight - 10 - this.inventoryHeight;
        this.inventoryX = 10;
        this.inventoryPanel = new PopupWidget(this.inventoryX, this.inventoryY, this.inventoryWidth, this.inventoryHeight);
        this.inventoryPanel.style = vector.size();
        this.inventoryPanel.horizontal = true;
        this.inventoryPanel.contentSize.posX = vector.size() * itemWidth;
        this.inventoryPanel.setLayout(2);
        this.inventoryPanel.setBounds(this.inventoryX, this.inventoryY, this.inventoryWidth, this.inventoryHeight);
        inventoryItems = new PlayerInfo[vector.size()];
        MenuItem useCommand = new MenuItem(69, TextResources.lookup("use"), this);
        MenuItem giftCommand = new MenuItem(104, "", this);
        if (vector.size() > 0) {
            for (int i = 0; i < vector.size(); ++i) {
                inventoryItems[i] = (PlayerInfo) vector.elementAt(i);
                ShopItemCell cell = new ShopItemCell(this);
                cell.cellMode = 0;
                cell.setBounds(i * itemWidth, 0, itemWidth, this.inventoryHeight - 5);
                cell.margin = 0;
                cell.padding = 3;
                cell.item = inventoryItems[i];
                cell.text = "" + inventoryItems[i].amount;
                // The same cells either start using an item (69) or pick it as a gift (104),
                // depending on giftMode.
                cell.okCommand = this.giftMode ? giftCommand : useCommand;
                this.inventoryPanel.add(cell);
            }
        } else {
            this.showEmptyStore();
        }

        Dialogs.closeDialog();
        this.root.clear();
        this.root.add(this.inventoryPanel);
        this.rightCommand = new MenuItem(92, TextResources.lookup("cancel"), this);
    }

    /**
     * Centred "store empty" label; the centre soft key (1003) opens the shop.
     */
    private void showEmptyStore() {
        Label label;
        (label = new Label(TextResources.lookup("store") + " " + TextResources.lookup("empty"))).setBounds((this.inventoryPanel.width >> 1) - (label.width >> 1), (this.inventoryPanel.height >> 1) - (label.height >> 1), label.width, label.height);
        label.anchor = 17;
        this.centerCommand = new MenuItem(1003, TextResources.lookup("shop"), this);
        this.inventoryPanel.add(label);
    }

    /**
     * Expects id to occur exactly once in giftIds: the new arrays are one shorter, and entries
     * after the match shift down by one. Example: [4, 7, 9] without 7 gives [4, 9].
     */
    private void removeGiftEntry(int id) {
        int[] ids = new int[this.giftIds.length - 1];
        String[] names = new String[this.giftNames.length - 1];
        int removed = 0;

        for (int i = 0; i < this.giftIds.length; ++i) {
            if (this.giftIds[i] != id) {
                if (removed == 0) {
                    ids[i] = this.giftIds[i];
                    names[i] = this.giftNames[i];
                } else {
                    ids[i - 1] = this.giftIds[i];
                    names[i - 1] = this.giftNames[i];
                }
            } else {
                removed = 1;
            }
        }

        this.giftIds = ids;
        this.giftNames = names;
    }

    /**
     * Panel shared by the friend and ranking lists; its back command 92 returns to the farm.
     */
    private void showSocialPanel() {
        this.socialPanel = new BackgroundPanel(this);
        this.socialPanel.setBounds(0, 0, Display2.width, Display2.height - Theme.barHeight);
        this.socialPanel.setActive(true);
        this.socialPanel.backCommand = new MenuItem(92, TextResources.lookup("cancel"), this);
    }

    public final void showFriendList(Vector vector) {
        int size;
        // An empty page after a forward move steps pageOffset back, so the offset matches the page
        // still on screen.
        if ((size = vector.size()) == 0) {
            String title = TextResources.lookup("friendlist") + " " + TextResources.lookup("empty");
            Dialogs.showMessage(title, true);
            if (this.hasNextPage && this.pageOffset > 0) {
                --this.pageOffset;
            }
            return;
        } else {
            this.root.clear();
            Dialogs.closeDialog();
            MenuItem infoCommand = new MenuItem(100, TextResources.lookup("info"), this);
            MenuItem menuCommand = new MenuItem(105, TextResources.lookup("menu"), this);
            MenuItem visitCommand = new MenuItem(103, TextResources.lookup("gotoFarm"), this);
            MenuItem sendCommand = new MenuItem(106, TextResources.lookup("sentGift"), this);
            int i;
            int j;
            if (size > 0) {
                this.socialPanel.clear();
                ButtonGroup group = new ButtonGroup(0, Theme.barHeight, Display2.width, Display2.height - 2 * Theme.barHeight);

                for (j = 0; j < size; ++j) {
                    RoomEntry entry = (RoomEntry) vector.elementAt(j);
                    ShopItemCell cell;
                    (cell = new ShopItemCell(this, this.giftMode ? 1 : 0)).itemData = entry;
                    cell.cellMode = 2;
                    cell.text = NumUtil.formatNumber(entry.lastSeen);
                    cell.setBounds(0, 0, Display2.width, 50);
                    cell.margin = 0;
                    cell.padding = 0;
                    if (this.giftIds != null && this.giftIds.length > 0) {
                        for (i = 0; i < this.giftIds.length; ++i) {
                            if (cell.itemData.roomId == this.giftIds[i]) {
                                cell.checked = true;
                            }
                        }
                    }

                    // Friend list: OK toggles the recipient (1004, the cell in data) in gift mode
                    // or visits the farm (103); the menu key sends the gift (106) or opens the
                    // friend menu (105). Ranking lists only offer info (100).
                    if (this.socialMode == 0) {

                        MenuItem toggleCommand;
                        (toggleCommand = new MenuItem(1004, "", this)).data = cell;
                        cell.okCommand = this.giftMode ? toggleCommand : visitCommand;
                        cell.menuCommand = this.giftMode ? sendCommand : menuCommand;
                    } else {
                        cell.okCommand = infoCommand;
                    }

                    group.add(cell);
                }

                if (group.size() > 0) {
                    ShopItemCell first;
                    (first = (ShopItemCell) group.get(0)).focused = true;
                }

                group.scrollableY = true;
                if (this.socialMode != 0) {
                    group.wrapAround = true;
                }

                group.setActive(true);
                group.setLayout(1);
                if (this.socialMode == 0) {
                    ButtonGroup pager;
                    (pager = new PageLabelPanel(this, 0, Display2.height - 2 * Theme.barHeight, Display2.width, Theme.barHeight)).setLayout(-1);
                    if (this.pageOffset > 0) {
                        ToggleItem button;
                        (button = new ToggleItem("<<<")).setBounds(0, 0, this.socialPanel.width / 3, Theme.barHeight);
                        button.okCommand = new MenuItem(1005, TextResources.lookup("previous"), this);
                        pager.add(button);
                    }

                    // "Next" appears only when the page came back full with 10 entries, the page
                    // size used by the requests.
                    if (size == 10) {
                        ToggleItem button;
                        (button = new ToggleItem(">>>")).anchor = 24;
                        button.setBounds(pager.width - this.socialPanel.width / 3, 0, this.socialPanel.width / 3, Theme.barHeight);
                        button.okCommand = new MenuItem(1006, TextResources.lookup("next"), this);
                        pager.add(button);
                    }

                    group.add(pager);
                }

                FriendsTitlePanel header;
                (header = new FriendsTitlePanel(this, 0, 0, Display2.width, Theme.barHeight)).framed = false;
                this.socialPanel.add(header);
                this.socialPanel.add(group);
                this.socialPanel.setActive(true);
                this.socialPanel.scrollableY = true;
                this.socialPanel.setLayout(1);
            } else if (this.hasNextPage) {
                --this.pageOffset;
            }

            this.root.add(this.socialPanel);
        }
    }

    /**
     * Popup width fits the wider of the glory line and the name; its height is a fixed 90 px.
     * Cancel (1007) carries the popup so it alone is removed.
     */
    public final void showFriendInfo(String name, int stole, int kindly, int glory) {
        Dialogs.closeDialog();
        byte lineHeight = 20;
        SmileyText statFont;
        int max = Math.max((statFont = Fonts.normalFont).getTextWidth(TextResources.lookup("glory") + ": " + glory + " " + TextResources.lookup("mark")), font.getTextWidth(name + "  "));
        PopupWidget popup = new PopupWidget();
        Label label;
        (label = new Label(name, font)).setBounds(0, 0, max, lineHeight);
        label.anchor = 17;
        Label label1;
        (label1 = new Label(TextResources.lookup("stole") + ": " + stole + " " + TextResources.lookup("time"), statFont)).setBounds(0, 0, max, lineHeight);
        Label label2;
        (label2 = new Label(TextResources.lookup("kindly") + ": " + kindly + " " + TextResources.lookup("time"), statFont)).setBounds(0, 0, max, lineHeight);
        Label label3;
        (label3 = new Label(TextResources.lookup("glory") + ": " + glory + " " + TextResources.lookup("mark"), statFont)).setBounds(0, 0, max, lineHeight);
        int boxW = max + 10;
        popup.setBounds(Display2.width - boxW >> 1, Display2.height - 90 >> 1, boxW, 90);
        popup.add(label);
        popup.add(label1);
        popup.add(label2);
        popup.add(label3);
        MenuItem command;
        (command = new MenuItem(1007, TextResources.lookup("cancel"), this)).data = popup;
        popup.backCommand = command;
        popup.style = 0;
        popup.setLayout(1);
        popup.setActive(true);
        this.root.add(popup);
    }

    private void useDropWormAction() {
        int offset = this.pageIndex * this.session.lands.initialCapacity;
        if (this.session.lands.ownFarm && this.selectedCell + offset == this.session.lands.landCount) {
            this.session.showPleaseWait();
            XteaCipher.requestLandPrice();
            return;
        }
        if (this.marked[this.selectedCell + offset]) {
            return;
        }
        this.flashTimer = 3;
        int cell;
        // Visitor only, on real lands. Worms can be dropped on living plants in stages 3–4, at
        // most 3 times per player (wormsByMe); if pestLevel is already 3 or more nothing happens.
        if ((cell = this.selectedCell + offset) >= this.session.lands.landCount) {
            return;
        }
        Plot plot = this.session.lands.getPlot(this.selectedCell + offset);
        if (this.session.lands.ownFarm) {
            return;
        }
        if (plot.plantId > 0) {
            if (plot.stage >= 3 && plot.stage <= 4) {
                byte cellIndex;
                if (plot.wormsByMe >= 3) {
                    cellIndex = (byte) cell;
                    this.showMessage(cellIndex, TextResources.lookup("limit3TimeDropWorm"));
                    return;
                }
                if (plot.pestLevel < 3) {
                    this.markCell(cell, (byte) 92, plot.landId, -1);
                }
            } else {
                byte cellIndex = (byte) cell;
                this.showMessage(cellIndex, TextResources.lookup("t4"));
            }
        }
    }

    private void usePlantWeedAction() {
        int offset = this.pageIndex * this.session.lands.initialCapacity;
        if (this.session.lands.ownFarm && this.selectedCell + offset == this.session.lands.landCount) {
            this.session.showPleaseWait();
            XteaCipher.requestLandPrice();
            return;
        }
        if (this.marked[this.selectedCell + offset]) {
            return;
        }
        this.flashTimer = 3;
        int cell;
        if ((cell = this.selectedCell + offset) >= this.session.lands.landCount) {
            return;
        }
        Plot plot = this.session.lands.getPlot(this.selectedCell + offset);
        if (this.session.lands.ownFarm) {
            return;
        }
        if (plot.plantId > 0) {
            // Visitor only: ripe plants show "t3"; otherwise weeds are planted (90) while
            // weedsByMe is under 3 and the plot has fewer than 3 weeds.
            if (plot.stage == 5) {
                byte cellIndex = (byte) cell;
                this.showMessage(cellIndex, TextResources.lookup("t3"));
            } else if (plot.weedsByMe >= 3) {
                byte cellIndex = (byte) cell;
                this.showMessage(cellIndex, TextResources.lookup("limit3TimeDropWorm"));
            } else if (plot.weeds < 3) {
                this.markCell(cell, (byte) 90, plot.landId, -1);
            }
        }
    }

    private void useStealAction() {
        int offset = this.pageIndex * this.session.lands.initialCapacity;
        if (this.session.lands.ownFarm && this.selectedCell + offset == this.session.lands.landCount) {
            this.session.showPleaseWait();
            XteaCipher.requestLandPrice();
            return;
        }
        if (this.marked[this.selectedCell + offset]) {
            return;
        }
        this.flashTimer = 3;
        int cell;
        if ((cell = this.selectedCell + offset) >= this.session.lands.landCount) {
            return;
        }
        Plot plot = this.session.lands.getPlot(this.selectedCell + offset);
        if (this.session.lands.ownFarm) {
            return;
        }
        byte cellIndex;
        // Visitor only: stealing (87) needs stage 5 and no earlier steal by this player.
        if (plot.stage != 5) {
            cellIndex = (byte) cell;
            this.showMessage(cellIndex, TextResources.lookup("notHarvestPhase"));
        } else if (plot.stolenByMe > 0) {
            cellIndex = (byte) cell;
            this.showMessage(cellIndex, TextResources.lookup("limit2TimeDropOnTree"));
        } else {
            this.markCell(cell, (byte) 87, plot.landId, -1);
        }
    }

    public final void onEvent(Object o) {
        // The event is an Object[] whose first element is the MenuItem that fired.
        MenuItem command = (MenuItem) ((Object[]) o)[0];
        switch (command.commandId) {
            case -1:
                // Command -1 while the shop is visible: requests the catalogue of the tab now
                // selected.
                if (this.seedPanel != null && this.seedPanel.visible) {
                    switch (this.seedPanel.getSelectedIndex()) {
                        case 0:
                            XteaCipher.requestCatalogue(0);
                            return;
                        case 1:
                            XteaCipher.requestCatalogue(1);
                            return;
                        case 2:
                            XteaCipher.requestCatalogue(2);
                            break;
                        default:
                            break;
                    }

                    return;
                }
                break;
            case 0:
                this.showSellMenu();
                return;
            case 1:
                this.showBuyMenu();
                return;
            case 2:
                // Confirmation dialogs send back ids 22 and 33, handled further down in this
                // switch.
                this.addPopup(new ConfirmDialog(TextResources.lookup("returnMyFarmQuestion"), 22, this));
                return;
            case 3:
                this.addPopup(new ConfirmDialog(TextResources.lookup("confirmExit"), 33, this));
                return;
            case 5:
                this.root.add(this.farmPanel);
                this.showMainMenu();
                return;
            case 8:
                this.showTopMenu();
                return;
            case 9:
                this.showRankMenu();
                return;
            case 11:
                Dialogs.showWaiting();
                // Requests the warehouse contents; the answer is shown by showWarehouse.
                Network.send(98, new byte[]{18, 120});
                return;
            case 12:
                this.showTopMenu();
                return;
            case 13:
                this.showRankMenu();
                return;
            case 14:
                this.centerCommand = null;
                this.leftCommand = null;
                this.showSocialPanel();
                this.socialMode = 1;
                Dialogs.showWaiting();
                DataPacket.requestTopList((byte) 90);
                return;
            case 15:
                this.leftCommand = null;
                this.showSocialPanel();
                this.socialMode = 2;
                Dialogs.showWaiting();
                DataPacket.requestTopList((byte) 91);
                return;
            case 16:
                this.leftCommand = null;
                this.showSocialPanel();
                Dialogs.showWaiting();
                this.pageOffset = 0;
                // Starts the friend list at offset 0 with 10 entries.
                DataPacket.requestFarmFriends(0, 10);
                return;
            case 17:
                this.showGiftBag();
                return;
            case 22:
                this.root.add(this.farmPanel);
                this.dismiss();
                // Asks for the own farm, then clears the current land data.
                XteaCipher.requestOwnFarm();
                this.session.lands.reset();
                return;
            case 33:
                this.exitToMain();
                return;
            case 51:
                // Tool selection: each case sets the state, hides the tool bar, offers a centre
                // key that runs the action on the selected cell (61–68), and makes cancel (60) the
                // right key.
                this.state = 7;
                this.root.clear();
                this.centerCommand = new MenuItem(61, TextResources.lookup("trongCo"), this);
                this.leftCommand = null;
                this.rightCommand = this.cancelCommand;
                return;
            case 52:
                this.state = 6;
                this.root.clear();
                this.centerCommand = new MenuItem(62, TextResources.lookup("thaSau"), this);
                this.rightCommand = this.cancelCommand;
                this.leftCommand = null;
                return;
            case 54:
                this.state = 5;
                this.root.remove(this.farmPanel);
                this.centerCommand = new MenuItem(64, TextResources.lookup("harvest"), this);
                this.rightCommand = this.cancelCommand;
                this.leftCommand = null;
                return;
            case 55:
                this.state = 1;
                this.root.clear();
                this.centerCommand = new MenuItem(65, TextResources.lookup("dig"), this);
                this.leftCommand = null;
                this.rightCommand = new MenuItem(60, TextResources.lookup("cancel"), this);
                return;
            case 56:
                this.state = 8;
                this.root.clear();
                this.centerCommand = new MenuItem(66, TextResources.lookup("get"), this);
                this.leftCommand = null;
                this.rightCommand = this.cancelCommand;
                return;
            case 57:
                this.state = 2;
                this.root.remove(this.farmPanel);
                this.centerCommand = new MenuItem(67, TextResources.lookup("watering"), this);
                this.rightCommand = this.cancelCommand;
                this.leftCommand = null;
                return;
            case 58:
                this.state = 4;
                this.root.remove(this.farmPanel);
                this.centerCommand = new MenuItem(68, TextResources.lookup("xit"), this);
                this.rightCommand = this.cancelCommand;
                this.leftCommand = null;
                return;
            case 59:
                DataPacket.requestBag();
                Dialogs.showWaiting();
                return;
            case 60:
                // Cancel of a tool mode: restores the tool bar and the idle state.
                this.root.add(this.farmPanel);
                this.leftCommand = new MenuItem(this.session.lands.ownFarm ? 0 : 1, TextResources.lookup("menu"), this);
                this.showMainMenu();
                return;
            case 61:
                this.usePlantWeedAction();
                return;
            case 62:
                this.useDropWormAction();
                return;
            case 64:
                this.useHarvestAction();
                return;
            case 65:
                this.useDigAction();
                return;
            case 66:
                // Guards the centre-key actions by comparing the page-relative selectedCell with
                // landCount.
                if (this.selectedCell > this.session.lands.landCount) {
                    return;
                }
                this.useStealAction();
                return;
            case 67:
                if (this.selectedCell > this.session.lands.landCount) {
                    return;
                }
                this.useWaterAction();
                return;
            case 68:
                if (this.selectedCell > this.session.lands.landCount) {
                    return;
                }
                this.useSprayAction();
                return;
            case 69:
                // Picks the focused bag item and enters state 9; "do" (80) uses it on the selected
                // cell and 81 returns to the inventory.
                this.selectedItem = ((ShopItemCell) this.inventoryPanel.selectedItem(true)).item;
                this.state = 9;
                this.root.clear();
                this.leftCommand = null;
                this.centerCommand = new MenuItem(80, TextResources.lookup("do"), this);
                this.rightCommand = new MenuItem(81, TextResources.lookup("cancel"), this);
                return;
            case 70:
                // Closes the inventory and returns to the idle farm view.
                this.inventoryPanel = null;
                this.leftCommand = new MenuItem(this.session.lands.ownFarm ? 0 : 1, TextResources.lookup("menu"), this);
                this.state = 101;
                this.root.clear();
                this.root.add(this.farmPanel);
                this.centerCommand = null;
                if (this.session.lands.ownFarm) {
                    this.rightCommand = new MenuItem(3, TextResources.lookup("exit"), this);
                } else {
                    this.rightCommand = this.closeCommand;
                }

                return;
            case 80: {
                ShopItemCell cell = (ShopItemCell) this.inventoryPanel.selectedItem(true);
                // Only a queued use consumes one item. At zero the cell is removed, the inventory
                // reopens in state 10, and the empty label appears when no remaining cell has an
                // amount above zero.
                if (this.useBagItem()) {
                    --cell.item.amount;
                    if (cell.item.amount == 0) {
                        this.centerCommand = null;
                        this.inventoryPanel.autoLayout = false;
                        this.inventoryPanel.remove(cell);
                        this.inventoryPanel.setBounds(this.inventoryX, this.inventoryY, this.inventoryWidth, this.inventoryHeight);
                        this.state = 10;
                        this.root.clear();
                        boolean empty = true;
                        int length = this.inventoryPanel.items.length;
                        for (int i = 0; i < length; ++i) {
                            if (((ShopItemCell) this.inventoryPanel.get(i)).item.amount > 0) {
                                empty = false;
                                break;
                            }
                        }
                        if (empty) {
                            this.showEmptyStore();
                        }
                        this.root.add(this.inventoryPanel);
                        this.rightCommand = new MenuItem(70, TextResources.lookup("close"), this);
                        return;
                    }
                }
                break;
            }
            case 81:
                this.state = 10;
                this.root.clear();
                this.root.add(this.inventoryPanel);
                this.rightCommand = new MenuItem(70, TextResources.lookup("close"), this);
                return;
            case 90:
                if (this.dialogPanel.get(0) instanceof TextField2) {
                    TextField2 field;
                    if ((field = (TextField2) this.dialogPanel.get(0)) != null && !field.getText().equals("")) {
                        String s = field.getText();
                        this.root.remove(this.dialogPanel);
                        // Buying needs the player's level and the currentDeal.lastSeen value to
                        // cover the item's level and price. Text that does not parse leaves amount
                        // at 0.
                        if (this.session.currentDeal.maxPlayers >= this.selectedItem.level && this.session.currentDeal.lastSeen >= this.selectedItem.price) {
                            int amount = 0;

                            try {
                                amount = Integer.parseInt(s);
                            } catch (Exception e) {
                                ;
                            }

                            int itemId = this.selectedItem.id;
                            DataPacket packet;
                            (packet = new DataPacket(99)).writeByte(3);
                            packet.writeByte(94);
                            packet.writeInt(itemId);
                            packet.writeInt(amount);
                            Network.connection.send(packet);
                            Dialogs.showWaiting();
                        } else {
                            Dialogs.showMessage(TextResources.lookup("notEnoughRiceOrLevel"));
                        }
                        this.dialogPanel = null;
                    }
                    this.root.clear();
                    this.root.add(this.seedMenu);
                    this.rightCommand = new MenuItem(92, TextResources.lookup("close"), instance);
                    return;
                }
                break;
            case 92:
                // Back to the farm from any panel: clears gift and social modes and the picked
                // recipients, and restores the tool bar and soft keys.
                this.giftMode = false;
                this.socialMode = 0;
                this.root.clear();
                this.farmPanel.setActive(true);
                this.farmPanel.horizontal = true;
                this.root.add(this.farmPanel);
                this.leftCommand = new MenuItem(this.session.lands.ownFarm ? 0 : 1, TextResources.lookup("menu"), this);
                this.centerCommand = null;
                this.rightCommand = this.session.lands.ownFarm ? new MenuItem(3, TextResources.lookup("close"), this) : this.closeCommand;
                this.giftIds = null;
                this.giftNames = null;
                return;
            case 100: {
                ShopItemCell cell = (ShopItemCell) this.socialPanel.selectedItem(true);
                // Asks for the focused friend's info, keyed by room id.
                Network.sendRequest(98, (byte) 5, cell.itemData.roomId);
                Dialogs.showWaiting();
                return;
            }
            case 101:
                this.showGiftBag();
                return;
            case 102:
                return;
            case 103: {
                ShopItemCell cell = (ShopItemCell) this.socialPanel.selectedItem(true);
                XteaCipher.requestFarm(cell.itemData.roomId);
                Dialogs.showWaiting();
                return;
            }
            case 104:
                this.selectedItem = ((ShopItemCell) this.inventoryPanel.selectedItem(true)).item;
                Dialogs.showWaiting();
                // Gift flow: remembers the bag item, builds a fresh social panel and requests the
                // first 10 gift friends.
                this.socialPanel = new SplashScreen(this);
                this.socialPanel.setBounds(0, 0, Display2.width, Display2.height - Theme.barHeight);
                this.socialPanel.setActive(true);
                this.socialPanel.backCommand = new MenuItem(92, TextResources.lookup("close"), instance);
                this.pageOffset = 0;
                DataPacket.requestGiftFriends(0, 10);
                return;
            case 105: {
                Vector vector;
                (vector = new Vector()).addElement(new MenuItem(100, TextResources.lookup("info"), this));
                vector.addElement(new MenuItem(101, TextResources.lookup("sendGift"), this));
                vector.addElement(new MenuItem(102, TextResources.lookup("updateList"), this));
                this.showMenu(vector, 0);
                return;
            }
            case 106:
                if (this.giftIds != null && this.giftIds.length != 0) {
                    // Confirmation text lists every non-empty recipient name joined by ", "; the
                    // answer goes to OpenRoomCallback.
                    String s = TextResources.lookup("sentGift") + " " + this.selectedItem.name + " " + this.giftNames[0];

                    for (int i = 1; i < this.giftNames.length; ++i) {
                        if (this.giftNames[i] != null && !this.giftNames[i].equals("")) {
                            s = s + ", " + this.giftNames[i];
                        }
                    }

                    s = s + "?";
                    this.addPopup(new ConfirmDialog(s, 0, new OpenRoomCallback(this)));
                    return;
                }

                Dialogs.showMessage(TextResources.lookup("emptySendingGiftList"));
                return;
            case 110: {
                Dialogs.showWaiting();
                PlayerStatus status = (PlayerStatus) this.selectedItem;
                // "Sell all" sends the whole quantity of the chosen warehouse item.
                DataPacket.sell(status.id, status.quantity);
                return;
            }
            case 111: {
                TextField2 field;
                String s;
                // "Sell" sends the amount typed in the dialog's first child, the quantity field;
                // empty text does nothing.
                if (!(s = (field = (TextField2) this.dialogPanel.get(0)).getText()).equals("")) {
                    int amount = Integer.parseInt(s);
                    Dialogs.showWaiting();
                    DataPacket.sell(this.selectedItem.id, amount);
                    return;
                }
                break;
            }
            case 112:
                Dialogs.showWaiting();
                Network.send(98, new byte[]{18, 92});
                return;
            case 113:
                this.rightCommand = new MenuItem(92, TextResources.lookup("close"), instance);
                this.root.clear();
                this.sellPanel.setActive(true);
                this.root.add(this.sellPanel);
                return;
            case 120:
                this.showShop();
                return;
            case 121:
                this.root.clear();
                this.root.add(this.seedMenu);
                this.rightCommand = new MenuItem(92, TextResources.lookup("close"), instance);
                return;
            case 122: {
                int selected = this.seedPanel.getSelectedIndex();
                ShopItemCell cell = (ShopItemCell) this.seedPanel.selectedItem(true);
                this.selectedItem = cell.item;
                // The third shop tab opens the dialog as kind 2, the first two as kind 0.
                if (selected != 2) {
                    this.showItemDialog(cell.item, 0);
                } else {
                    this.showItemDialog(cell.item, 2);
                }

                return;
            }
            case 1000: {
                this.session.showPleaseWait();
                // Confirms the land purchase, then hides the popup carried in the command's data.
                Network.send(99, new byte[]{1, 93});
                PopupWidget popup;
                (popup = (PopupWidget) command.data).hide();
                return;
            }
            case 1001: {
                Vector vector;
                (vector = new Vector()).addElement(new MenuItem(111, TextResources.lookup("sell"), instance));
                vector.addElement(new MenuItem(110, TextResources.lookup("sellAll"), instance));
                this.showMenu(vector, 2);
                return;
            }
            case 1002: {
                ShopItemCell cell = (ShopItemCell) command.data;
                this.selectedWarehouseCell = cell;
                this.selectedItem = cell.item;
                this.showItemDialog(cell.item, 3);
                return;
            }
            case 1003:
                this.showShop();
                return;
            case 1004: {
                ShopItemCell cell;
                // Toggles a recipient. Adding appends the room id and name by copying both arrays
                // into ones longer by one; removing goes through removeGiftEntry.
                if ((cell = (ShopItemCell) command.data).checked) {
                    cell.checked = false;
                    this.removeGiftEntry(cell.itemData.roomId);
                } else {
                    cell.checked = true;
                    int id = cell.itemData.roomId;
                    String name = cell.itemData.roomName;
                    if (this.giftIds == null) {
                        this.giftIds = new int[1];
                        this.giftNames = new String[1];
                        this.giftIds[0] = id;
                        this.giftNames[0] = name;
                        return;
                    }

                    int count = this.giftIds.length;
                    String[] names = new String[this.giftIds.length + 1];
                    int[] ids = new int[this.giftIds.length + 1];
                    System.arraycopy(this.giftNames, 0, names, 0, this.giftIds.length);
                    System.arraycopy(this.giftIds, 0, ids, 0, this.giftIds.length);
                    this.giftNames = names;
                    this.giftNames[count] = name;
                    this.giftIds = ids;
                    this.giftIds[count] = id;
                }

                return;
            }
            case 1005:
                // Previous page only when not on the first; hasNextPage false marks a backward
                // move.
                if (this.pageOffset > 0) {
                    this.hasNextPage = false;
                    --this.pageOffset;
                    DataPacket.requestFarmFriends(this.pageOffset * 10, 10);
                    return;
                }
                break;
            case 1006:
                // Next page; the forward flag lets showFriendList step back if this page is empty.
                this.hasNextPage = true;
                ++this.pageOffset;
                DataPacket.requestFarmFriends(this.pageOffset * 10, 10);
                return;
            case 1007:
                this.root.remove((PopupWidget) command.data);
                return;
            default:
                // answers of the "destroy tree" confirmation carry 3000 + cell index
                if (command.commandId >= 3000) {
                    // The id holds the absolute land index, page offset included, so getPlot needs
                    // no offset. The destroy action is queued, and the base class still gets the
                    // event.
                    int cell = command.commandId - 3000;
                    Plot plot = this.session.lands.getPlot(cell);
                    this.dismiss();
                    this.markCell(cell, (byte) 93, plot.landId, -1);
                }
                super.onEvent(o);
                break;
        }

    }

}
