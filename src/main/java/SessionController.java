/*
 * Receives session and farm data and turns it into changes on one FarmScreen and its dialogs.
 * openOwnFarm and openFriendFarm load a farm's plots into the shared PlotList, build the screen
 * the first time and reuse it after that, and record the farm as currentDeal or pendingDeal. Later
 * calls such as applyFarmStats, updatePlot and addLand then change that state and play effects on
 * the current screen. Most methods use screen, so one of the open calls has to run first. A single
 * please-wait dialog is created lazily and removed once a position or land result arrives.
 */
import java.util.Vector;

public final class SessionController {
    /**
     * Farm opened by openOwnFarm; transaction results and setPosition change it.
     */
    public RoomEntry currentDeal;
    /**
     * Farm opened by openFriendFarm; applyFarmStats also matches stats against it.
     */
    public RoomEntry pendingDeal;
    public PlotList lands = new PlotList();
    private FarmScreen screen;
    private PopupWidget pleaseWaitDialog;
    public PopupWidget infoDialog;

    public SessionController() {
        // The info dialog's close command is routed through MenuRefresher with this controller.
        this.infoDialog = new MessagePanel(UiStrings.loadLabel, null, null, null, 2);
        this.infoDialog.menuCommand = new MenuItem(TextResources.lookup("close"), new MenuRefresher(this));
    }

    public final void showPleaseWait() {
        // Built once and reused; its cancel command, id 1, is routed through ResultRouter.
        if (this.pleaseWaitDialog == null) {
            MenuItem cancelCommand = new MenuItem(1, TextResources.lookup("cancel"), new ResultRouter(this));
            this.pleaseWaitDialog = new MessagePanel(TextResources.lookup("pleaseWait"), null, cancelCommand, null, 2);
        }

        this.pleaseWaitDialog.show(false);
    }

    private void hideWaitDialog() {
        ((BaseScreen)Display2.getCurrent()).removePopup(this.pleaseWaitDialog);
    }

    public static void showMessage(String message) {
        Dialogs.closeAll();
        Dialogs.showMessage(message);
    }

    /**
     * A zero amount means failure; otherwise the sell list is reset and the gain is shown as a
     * floating number and a counter animation.
     */
    public final void onTransactionResult(int amount) {
        Dialogs.closeAll();
        if (amount == 0) {
            Dialogs.showMessage(TextResources.lookup("transactionFailed"));
        } else {
            Dialogs.showMessage(TextResources.lookup("transactionSucess"));
            this.screen.resetSellList();
            if (amount != 0) {
                FloatingNumbers numbers;
                (numbers = new FloatingNumbers()).show(Display2.centerX, Display2.centerY, 0, 0L, 0L, amount);
                ((BaseScreen)Display2.getCurrent()).effects.addElement(numbers);
                // The animation starts from lastSeen before the amount is added below, so this
                // call must stay ahead of that update.
                this.screen.renderer.startAnimation(this.currentDeal.lastSeen, amount);
            }

            this.currentDeal.lastSeen += amount;
        }
    }

    /**
     * Same flow as onTransactionResult, except the sell list is kept and onItemSold receives
     * sellCount after lastSeen is updated.
     */
    public final void onTransactionResultRefresh(int amount, int extra, int sellCount) {
        Dialogs.closeAll();
        if (amount == 0) {
            Dialogs.showMessage(TextResources.lookup("transactionFailed"));
        } else {
            Dialogs.showMessage(TextResources.lookup("transactionSucess"));
            if (amount != 0) {
                FloatingNumbers numbers;
                (numbers = new FloatingNumbers()).show(Display2.centerX, Display2.centerY, 0, 0L, 0L, amount);
                ((BaseScreen)Display2.getCurrent()).effects.addElement(numbers);
                this.screen.renderer.startAnimation(this.currentDeal.lastSeen, amount);
            }

            this.currentDeal.lastSeen += amount;
            this.screen.onItemSold(sellCount);
        }
    }

    /**
     * setOwnedItems, setSellItems and setTradeItems all show their items in the screen's friend
     * list.
     */
    public final void setOwnedItems(Vector items) {
        this.screen.showFriendList(items);
    }

    public final void showFriendInfo(int playerId, String name, int stole, int kindly, int glory) {
        this.screen.showFriendInfo(name, stole, kindly, glory);
    }

    public final void showWarehouse(Vector items) {
        this.screen.showWarehouse(items);
    }

    public final void setSellItems(Vector items) {
        this.screen.showFriendList(items);
    }

    public final void setTradeItems(Vector items) {
        this.screen.showFriendList(items);
    }

    /**
     * Stats apply only to an open farm whose roomId matches, checking currentDeal first and then
     * pendingDeal; any other room is ignored.
     */
    public final void applyFarmStats(int roomId, int maxPlayers, int level, int score, int playerCount, long timestamp, long lastSeen) {
        RoomEntry deal;
        if (this.currentDeal != null && roomId == this.currentDeal.roomId) {
            deal = this.currentDeal;
        } else {
            if (this.pendingDeal == null || roomId != this.pendingDeal.roomId) {
                return;
            }

            deal = this.pendingDeal;
        }

        int oldMaxPlayers = deal.maxPlayers;
        int oldLevel = deal.level;
        int oldScore = deal.score;
        long oldLastSeen = deal.lastSeen;
        deal.maxPlayers = maxPlayers;
        deal.level = level;
        deal.score = score;
        deal.playerCount = playerCount;
        deal.lastSeen = lastSeen;
        int newMaxPlayers = deal.maxPlayers;
        int newLevel = deal.level;

        int levelDelta;
        // When maxPlayers changes, the delta becomes newLevel plus what remained of the old score:
        // old level 80, score 100 and new level 10 give 10 + 20 = 30.
        if (oldMaxPlayers == newMaxPlayers) {
            levelDelta = newLevel - oldLevel;
        } else {
            levelDelta = newLevel + (oldScore - oldLevel);
        }

        long moneyDelta = deal.lastSeen - oldLastSeen;
        // That delta only decides whether anything is shown; it is zeroed before display when
        // maxPlayers changed, and the sparkle below marks that case instead.
        if (levelDelta != 0 || moneyDelta != 0L) {
            if (deal.maxPlayers != oldMaxPlayers) {
                levelDelta = 0;
            }

            int effectY = Display2.centerY;

            // Each existing floating number moves the start to 10 pixels below it, with the last
            // one in the list winning, so new numbers stack under older ones.
            for(int i = 0; i < ((BaseScreen)Display2.getCurrent()).effects.size(); ++i) {
                Effect effect;
                if ((effect = (Effect)((BaseScreen)Display2.getCurrent()).effects.elementAt(i)) instanceof FloatingNumbers) {
                    FloatingNumbers existing = (FloatingNumbers)effect;
                    effectY = existing.yPos + 10;
                }
            }

            FloatingNumbers numbers;
            (numbers = new FloatingNumbers()).show(Display2.centerX, effectY, levelDelta, 0L, 0L, moneyDelta);
            ((BaseScreen)Display2.getCurrent()).effects.addElement(numbers);
        }

        if (moneyDelta != 0L) {
            this.screen.renderer.startAnimation(deal.lastSeen, moneyDelta);
        }

        if (deal.maxPlayers != oldMaxPlayers) {
            SparkleEffect sparkle;
            (sparkle = new SparkleEffect()).activate();
            ((BaseScreen)Display2.getCurrent()).effects.addElement(sparkle);
        }

    }

    /**
     * Needs currentDeal to be set; closes the wait dialog before the land purchase view opens.
     */
    public final void setPosition(int posX, int posY) {
        this.hideWaitDialog();
        this.currentDeal.posX = posX;
        this.currentDeal.posY = posY;
        this.screen.showLandPurchase();
    }

    public final void addLand(int landId) {
        // A landId of 0 reports failure and adds no plot.
        if (landId != 0) {
            Plot plot = new Plot();
            // The count is raised first, so slot is the index of the plot just added; landCount is
            // a byte, so it wraps past 127.
            this.lands.landCount = (byte)(this.lands.landCount + 1);
            int slot = this.lands.landCount - 1;
            this.lands.addPlot(plot);
            plot.reset();
            plot.landId = landId;
            this.screen.clearMarks();
            this.lands.occupiedSlots[slot] = true;
            this.hideWaitDialog();
        } else {
            Dialogs.showMessage(UiStrings.transactionFailedLabel);
        }
    }

    public final void addLandIfVisiting(int landId) {
        // Runs only while a friend's farm is shown; unlike addLand, it leaves the wait dialog
        // alone.
        if (!this.lands.ownFarm) {
            Plot plot = new Plot();
            this.lands.landCount = (byte)(this.lands.landCount + 1);
            int slot = this.lands.landCount - 1;
            this.lands.addPlot(plot);
            plot.reset();
            plot.landId = landId;
            this.screen.clearMarks();
            this.lands.occupiedSlots[slot] = true;
        }
    }

    /**
     * The splash shows first; then the plots replace the list and slots 0 to size - 1 are marked
     * occupied.
     */
    public final void openOwnFarm(RoomEntry farm, Vector plots) {
        (new SplashScreen2(1)).show(0);
        this.currentDeal = farm;
        this.lands.ownFarm = true;
        this.lands.landCount = (byte)plots.size();

        this.lands.plots.removeAllElements();

        int count = plots.size();
        for(int i = 0; i < count; ++i) {
            this.lands.addPlot((Plot)plots.elementAt(i));
            this.lands.occupiedSlots[i] = true;
        }

        // The first open tears down the previous scene and the asset cache and builds the screen;
        // later opens keep the screen and only release its images.
        if (this.screen == null) {
            try {
                Thread.sleep(0L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            GameController.disposeScene(GameController.scene);
            Assets.clearCache();
            ImageCache.loadCommon();
            FarmScreen.instance = this.screen = new FarmScreen(this);
            this.screen.initCommands();
        } else {
            this.screen.releaseImages();
        }

        this.screen.clearMarks();
        this.screen.showOwnerCommands();
        this.screen.resetCommands();
        this.screen.refresh();
        // Shown only when another screen is current, so reopening from the farm screen refreshes
        // it in place.
        if (Display2.getCurrent() != this.screen) {
            this.screen.onShow();
            this.screen.show(0);
        }

        StripedBackground background;
        (background = new StripedBackground()).activate();
        // Inserted at index 0 so the background comes before every other effect in the list.
        this.screen.effects.insertElementAt(background, 0);
        this.screen.buildToolbar();
    }

    public final void showBag(Vector items) {
        this.screen.showInventory(items);
    }

    /**
     * Same sequence as openOwnFarm, but the farm goes to pendingDeal and visitor commands are
     * shown.
     */
    public final void openFriendFarm(RoomEntry farm, Vector plots) {
        (new SplashScreen2(1)).show(0);
        this.pendingDeal = farm;
        this.lands.ownFarm = false;
        this.lands.landCount = (byte)plots.size();

        this.lands.plots.removeAllElements();

        int count = plots.size();
        for(int i = 0; i < count; ++i) {
            this.lands.addPlot((Plot)plots.elementAt(i));
            this.lands.occupiedSlots[i] = true;
        }

        if (this.screen == null) {
            try {
                Thread.sleep(0L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            GameController.disposeScene(GameController.scene);
            Assets.clearCache();
            ImageCache.loadCommon();
            FarmScreen.instance = this.screen = new FarmScreen(this);
            this.screen.initCommands();
        } else {
            this.screen.releaseImages();
        }

        this.screen.clearMarks();
        this.screen.showVisitorCommands();
        this.screen.resetCommands();
        this.screen.refresh();
        if (Display2.getCurrent() != this.screen) {
            this.screen.onShow();
            this.screen.show(0);
        }

        StripedBackground background;
        (background = new StripedBackground()).activate();
        this.screen.effects.insertElementAt(background, 0);
        this.screen.buildToolbar();
    }

    public final void dispatchList(Vector items, byte listType) {
        // List types 121, 122 and 123 go to seeds, store and gifts; any other type is dropped.
        switch(listType) {
        case 121:
            this.screen.setSeedItems(items);
            break;
        case 122:
            this.screen.setStoreItems(items);
            break;
        case 123:
            this.screen.setGiftItems(items);
        }

    }

    public final void showBuyResult(boolean success, PlayerInfo player, int value) {
        FarmScreen.showBuyResult(success, player, value);
    }

    public final void updatePlot(byte index, long time, Plot update, String message) {
        Plot plot;
        // An update older than the plot's stamp is ignored; an equal stamp is still applied.
        if (time >= (plot = this.lands.getPlot(index)).stamp) {
            plot.stamp = time;
            plot.landId = update.landId;
            plot.plantId = update.plantId;
            plot.name = update.name;
            plot.weeds = update.weeds;
            plot.fertilizer = update.fertilizer;
            plot.pestLevel = update.pestLevel;
            plot.healthPercent = update.healthPercent;
            plot.wetSeconds = update.wetSeconds;
            plot.stolen = update.stolen;
            plot.stolenByMe = update.stolenByMe;
            plot.quantity = update.quantity;
            plot.wormsByMe = update.wormsByMe;
            plot.growthSeconds = update.growthSeconds;
            plot.totalSeconds = update.totalSeconds;
            plot.weedsByMe = update.weedsByMe;
            plot.harvests = update.harvests;
            // A null or empty message shows nothing.
            if (message != null && !message.equals("")) {
                this.screen.showMessage(index, message);
            }

            // The plot's mark is cleared and its growth timer restarts from now before growth is
            // recomputed.
            this.screen.marked[index] = false;
            plot.elapsedSeconds = 0;
            plot.startTime = System.currentTimeMillis();
            plot.updateGrowth();
        }
    }

        public static void showNotice(byte type, String title, String text) {
        Dialogs.showMessage(title + " " + text);
    }

    /**
     * Package-level accessor for the lazily created wait dialog; it is null until showPleaseWait
     * first runs.
     */
    static PopupWidget getWaitDialog(SessionController controller) {
        return controller.pleaseWaitDialog;
    }
}
