import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The farm's jobs against the stand-in server: entering the own farm from the home, plot work from planting to the
 * harvest, land, the farm shop, the warehouse, gifts, friends and ranking, and a friend's farm.
 */
@RunWith(MidpRunner.class)
public class FarmTest {
    private Peer peer;

    /**
     * Runs even when the test fails midway, so the next test starts logged out; the peer is null
     * in tests that never made one.
     */
    @After
    public void leave() throws Exception {
        if (peer != null) {
            peer.close();
        }
        Network.logout();
    }

    // a new player with a tier 2 house (rice 10000 - 5000), at home
    private static void home() throws Exception {
        // Every test starts here with a new player; the "haveNewHouse" message must be dismissed
        // with fire before the next command has a scene to act on.
        Game.enter();
        command(722);
        Game.waitFor(() -> TextResources.lookup("haveNewHouse").equals(Game.message()));
        Game.press(Game.FIRE);
        command(21);
        // Both checks are needed: the mode can already be 3 while another screen is still shown.
        Game.waitFor(() -> GameController.scene.mode == 3 && Game.screen() == GameController.scene);
    }

    // a command of the world's menus, run as picking it runs it
    private static void command(int id) {
        MenuItem item = new MenuItem(id, "", GameController.instance);
        item.invoke(new Object[]{item, null});
    }

    // the own farm, entered from the home's farm sign
    private static FarmScreen farm() throws Exception {
        home();
        command(10);
        // Callers read session.currentDeal at once, so waiting for the screen alone is not enough.
        Game.waitFor(() -> Game.screen() instanceof FarmScreen && FarmScreen.instance.session.currentDeal != null);
        return FarmScreen.instance;
    }

    @Test
    public void theOwnFarmIsEnteredFromTheHomeWithItsPlotsHeaderAndToolsAndLeftBackToTheHome() throws Exception {
        FarmScreen farm = farm();
        SessionController session = farm.session;
        // currentDeal describes the farm shown: the player's own id and nick, one player, and
        // lastSeen holding the rice left after the house (10000 - 5000).
        assertEquals(Dialogs.player.id, session.currentDeal.roomId);
        assertEquals(Dialogs.player.nick, session.currentDeal.roomName);
        assertEquals(1, session.currentDeal.maxPlayers);
        assertEquals(5000L, session.currentDeal.lastSeen);
        assertEquals(4, session.lands.landCount);
        assertEquals(0, session.lands.getPlot(3).plantId);
        // The toolbar has five slots, which is why tool() stops after five presses.
        assertEquals(5, ((ButtonGroup) farm.root.get(0)).size());
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof ConfirmDialog);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() == GameController.scene && GameController.scene.mode == 3);
        // Protocol mode 0 after leaving shows the farm's mode was dropped along with the screen.
        assertEquals(0, PacketDispatcher.protocolMode);
    }

    private static Plot plot(int index) {
        return FarmScreen.instance.session.lands.getPlot(index);
    }

    // the tool of the toolbar's slot, picked with the arrows and fire
    private static void tool(int slot) {
        ButtonGroup bar = (ButtonGroup) Game.field(FarmScreen.instance, "farmPanel");
        // When the focus is outside the bar, one RIGHT moves it into the bar before the slot
        // search.
        if (FarmScreen.instance.focused.parent != bar) {
            Game.press(Game.RIGHT);
        }
        // The loop is capped at five presses so that a slot that is never reached ends the loop
        // instead of hanging the test.
        for (int i = 0; i < 5 && bar.selectedIndex != slot; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
    }

    // the plot of the index selected with the arrows (the first row), the tool used on it
    private static void use(int index) {
        // Only the first row is reachable this way; the cap of four presses covers indexes 0 to 3.
        for (int i = 0; i < 4 && (Integer) Game.field(FarmScreen.instance, "selectedCell") != index; i++) {
            Game.press((Integer) Game.field(FarmScreen.instance, "selectedCell") < index ? Game.RIGHT : Game.LEFT);
        }
        Game.press(Game.FIRE);
    }

    // the farm shop opened from the menu
    private static void shop() throws Exception {
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog != null);
        Game.press(Game.FIRE);
    }

    // the open shop's item of the tab and index, viewed
    private static void view(int tab, int index) throws Exception {
        ListPanel tabs = (ListPanel) Game.field(FarmScreen.instance, "seedPanel");
        // Up to three UPs climb from a page item or popup back to the tab bar.
        for (int i = 0; i < 3 && FarmScreen.instance.focused.parent != tabs.tabBar; i++) {
            Game.press(Game.UP);
        }
        for (int i = 0; i < 3 && FarmScreen.instance.focused != tabs.tabBar.get(tab); i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        // Pages fill from the server; pressing on before the item exists would pick the wrong
        // cell.
        Game.waitFor(() -> tabs.getPage(tab).size() > index);
        // DOWN enters the page at its first item, then RIGHT steps to the index.
        Game.press(Game.DOWN);
        for (int i = 0; i < index; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
    }

    // the viewed item bought, as many as the quantity; the message of the result
    private static String buy(String quantity) throws Exception {
        Game.type(quantity);
        Game.press(Game.FIRE);
        // "pleaseWait" shows first while the request is pending; only the message after it is the
        // result.
        Game.waitFor(() -> Game.message() != null && !Game.message().equals(TextResources.lookup("pleaseWait")));
        String message = Game.message();
        // Dismisses the result so the next step starts without a dialog.
        Game.press(Game.FIRE);
        return message;
    }

    // the bag's item of the index used on the plot of the index, the bag closed
    private static void useItem(int item, int index) throws Exception {
        tool(1);
        Game.waitFor(() -> FarmScreen.instance.focused instanceof ShopItemCell);
        for (int i = 0; i < item; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        use(index);
        // the last one used closes the bag's use at once
        for (int i = 0; i < 2 && (Integer) Game.field(FarmScreen.instance, "state") != 101; i++) {
            Game.press(Game.RIGHT_SOFT);
        }
    }

    // a tap on the plot of the index (the first row)
    private static void tap(int index) {
        FarmScreen farm = FarmScreen.instance;
        javax.microedition.lcdui.Image cell = (javax.microedition.lcdui.Image) Game.field(farm, "cellImage");
        // Centre of the cell: the origin, plus index cell widths, plus half a cell. With 40-pixel
        // cells, index 1 lands 60 pixels past the origin.
        int x = (Integer) Game.field(farm, "baseX") + (Integer) Game.field(farm, "offsetX") + index * cell.getWidth() + cell.getWidth() / 2;
        int y = (Integer) Game.field(farm, "baseY") + (Integer) Game.field(farm, "offsetY") + cell.getHeight() / 2;
        Display2.canvas.pointerPressed(x, y);
        Display2.canvas.pointerReleased(x, y);
    }

    // the text of the bubble over the plot of the index
    private static String bubble(int index) {
        String[] lines = ((String[][]) Game.field(FarmScreen.instance, "messageLines"))[index];
        // Null when the plot has no bubble, so a missing bubble fails an equals check instead of
        // throwing.
        return lines == null ? null : String.join(" ", lines);
    }

    @Test
    public void seedsAreBoughtPlantedWateredFertilizedWeededAndHarvestedWhenRipeAndAPlantIsDugUp() throws Exception {
        FarmScreen farm = farm();
        shop();
        // level 2 seeds: no buying at level 1; more than the money buys: refused
        view(0, 2);
        assertNull(((PopupWidget) Game.field(farm, "dialogPanel")).okCommand);
        Game.press(Game.RIGHT_SOFT);
        view(0, 0);
        assertEquals(UiStrings.transactionFailedLabel, buy("999"));
        view(0, 0);
        assertEquals("Mua 2 Cải xanh thành công!", buy("2"));
        view(2, 0);
        buy("1");
        // Two seeds at 50 each and the tab-2 item at 30: 5000 - 100 - 30 = 4870.
        Game.waitFor(() -> farm.session.currentDeal.lastSeen == 5000 - 2 * 50 - 30);
        Game.press(Game.RIGHT_SOFT);

        useItem(0, 0);
        Game.waitFor(() -> plot(0).plantId == 1 && "Đã gieo Cải xanh".equals(bubble(0)));
        // not ripe: the client refuses the harvest
        tool(4);
        use(0);
        assertEquals(TextResources.lookup("t5"), bubble(0));
        Game.press(Game.RIGHT_SOFT);
        // dry: it does not grow until watered
        Thread.sleep(4500);
        assertEquals(0, plot(0).growthSeconds);
        tool(2);
        use(0);
        Game.waitFor(() -> plot(0).wetSeconds > 60);
        Game.press(Game.RIGHT_SOFT);
        useItem(1, 0);
        Game.waitFor(() -> plot(0).fertilizer == 1 && plot(0).stage == 1);
        // a worm at stage 2, a weed at stage 3: each takes health; they are taken away
        Game.waitFor(() -> plot(0).pestLevel == 1 && plot(0).weeds == 1);
        assertEquals(80, plot(0).healthPercent);
        tool(3);
        use(0);
        // Fire then takes away the weed as well; waiting for the mark to clear keeps that press
        // from landing mid-request.
        Game.waitFor(() -> plot(0).pestLevel == 0 && !farm.marked[0]);
        Game.press(Game.FIRE);
        Game.waitFor(() -> plot(0).weeds == 0 && plot(0).healthPercent == 100);
        Game.press(Game.RIGHT_SOFT);
        // ripe: the whole output, to the warehouse; the plant has given its one harvest
        Game.waitFor(() -> plot(0).stage == 5);
        assertEquals(10, plot(0).quantity);
        tool(4);
        use(0);
        Game.waitFor(() -> plot(0).plantId == -1 && "Thu hoạch 10 Cải xanh".equals(bubble(0)));
        Game.press(Game.RIGHT_SOFT);

        // the second seed, dug up after the question
        useItem(0, 1);
        Game.waitFor(() -> plot(1).plantId == 1);
        tool(0);
        use(1);
        assertEquals(TextResources.lookup("confirmDestroyTree"), Game.message());
        // the first plot tapped while asked: the yes still digs up the second
        tap(0);
        Game.press(Game.FIRE);
        Game.waitFor(() -> plot(1).plantId == 0 && "Đã dọn đất".equals(bubble(1)));
        // -1 is the harvested first plot left as it was; 0 is the dug-up plot.
        assertEquals(-1, plot(0).plantId);
    }

    @Test
    public void theNextLandIsBoughtForItsPriceAndLevelAndRefusedWhenTheMoneyIsShort() throws Exception {
        FarmScreen farm = farm();
        // the land slot after the last land, with any tool: the price and level the server asks
        tool(2);
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitFor(() -> Game.message() != null && Game.message().startsWith(TextResources.lookup("landPurchase")));
        assertEquals(TextResources.lookup("landPurchase") + " " + TextResources.lookup("ricePrice") + ": 2000 "
                + TextResources.lookup("levelRequire") + ": 1", Game.message());
        Game.press(Game.FIRE);
        // 5000 - 2000 = 3000 rice, and the new land takes slot index 4 with land id 5.
        Game.waitFor(() -> farm.session.lands.landCount == 5 && farm.session.currentDeal.lastSeen == 3000);
        assertEquals(5, plot(4).landId);
        // the next one costs 4000
        Game.waitFor(() -> BaseScreen.activeDialog == null);
        Game.press(Game.RIGHT, Game.FIRE);
        Game.waitFor(() -> Game.message() != null && Game.message().contains(": 4000"));
        Game.press(Game.FIRE);
        // 4000 is over the 3000 left, so the land count and rice stay as they were.
        Game.waitFor(() -> UiStrings.transactionFailedLabel.equals(Game.message()));
        assertEquals(5, farm.session.lands.landCount);
        assertEquals(3000, farm.session.currentDeal.lastSeen);
    }

    // a Cải xanh bought, planted on the first plot, watered and harvested when ripe (10 to the warehouse)
    private static void harvest() throws Exception {
        shop();
        view(0, 0);
        buy("1");
        Game.press(Game.RIGHT_SOFT);
        useItem(0, 0);
        Game.waitFor(() -> plot(0).plantId == 1);
        tool(2);
        use(0);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> plot(0).wetSeconds > 60);
        // Polls for up to 30 seconds (300 × 100 ms) so a slow crop ends the wait instead of
        // hanging.
        for (int i = 0; i < 300 && plot(0).stage < 5; i++) {
            Thread.sleep(100);
        }
        tool(4);
        use(0);
        Game.waitFor(() -> plot(0).plantId == -1);
        Game.press(Game.RIGHT_SOFT);
    }

    @Test
    public void theWarehouseSellsSomeOfTheHarvestAndThenAllOfIt() throws Exception {
        FarmScreen farm = farm();
        harvest();
        // the worm and the weed took 20 health: 8 of the 10
        Game.press(Game.LEFT_SOFT, Game.DOWN, Game.FIRE);
        Game.waitFor(() -> farm.focused instanceof ShopItemCell);
        ShopItemCell cell = (ShopItemCell) farm.focused;
        assertEquals("Cải xanh", cell.item.name);
        assertEquals("8", cell.text);
        Game.press(Game.FIRE);
        Game.type("3");
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog != null);
        Game.press(Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("transactionSucess").equals(Game.message()));
        assertEquals("5", cell.text);
        // One seed at 50, then 3 sold for 30 together (10 each).
        assertEquals(5000 - 50 + 30, farm.session.currentDeal.lastSeen);
        Game.press(Game.FIRE, Game.RIGHT_SOFT, Game.RIGHT_SOFT);
        Game.waitFor(() -> TextResources.lookup("transactionSucess").equals(Game.message()));
        // The other 5 sold for 50, so 30 + 50 = 80 back, and the warehouse list is left empty.
        assertEquals(5000 - 50 + 80, farm.session.currentDeal.lastSeen);
        assertEquals(0, ((ButtonGroup) ((ButtonGroup) Game.field(farm, "sellPanel")).get(0)).size());
    }

    // the farm's menu entry of the index, then the entry of the index of the submenu it opens
    private static void menu(int entry, int subEntry) throws Exception {
        Game.press(Game.LEFT_SOFT);
        for (int i = 0; i < entry; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog != null);
        for (int i = 0; i < subEntry; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    // the rows of the friends or top list shown
    private static ButtonGroup rows() throws Exception {
        // A cell without itemData is a list that has not loaded yet.
        Game.waitFor(() -> FarmScreen.instance.focused instanceof ShopItemCell && ((ShopItemCell) FarmScreen.instance.focused).itemData != null);
        return (ButtonGroup) FarmScreen.instance.focused.parent;
    }

    private static RoomEntry row(int index) throws Exception {
        return ((ShopItemCell) rows().get(index)).itemData;
    }

    // the other player accepts the client's friend request
    private static void befriend(Peer other) throws Exception {
        Network.sendFriendRequest(other.id, "");
        // The peer waits for the request before answering, so its answer refers to this client.
        other.next(20, in -> in.readByte() == 1 && in.readInt() == Dialogs.player.id);
        other.send(121, (byte) 7, Dialogs.player.id);
        // The client's acknowledgement confirms the friendship before the test goes on.
        other.next(121, in -> in.readByte() == 7 && in.readBoolean());
    }

    @Test
    public void aGiftGoesToTheFriendsChosenAndTheFriendsTheTopListsAndAFriendsRecordAreShown() throws Exception {
        FarmScreen farm = farm();
        shop();
        view(2, 1);
        buy("1");
        Game.press(Game.RIGHT_SOFT);
        peer = new Peer("Ban " + Dialogs.player.nick);
        befriend(peer);
        peer.send(46, (byte) 3, 2, 0);
        // friends, send a gift: the bag's gift, the friend checked, sent after the question
        menu(2, 1);
        Game.waitFor(() -> farm.focused instanceof ShopItemCell);
        Game.press(Game.FIRE);
        assertEquals(peer.id, row(0).roomId);
        Game.press(Game.FIRE);
        assertTrue(((ShopItemCell) rows().get(0)).checked);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof ConfirmDialog);
        Game.press(Game.FIRE);
        Game.waitFor(() -> ("Đã tặng Bó hoa cho " + peer.name).equals(Game.message()));
        // The sender's id is matched first, so an unrelated message on the same channel is
        // skipped.
        assertEquals(Dialogs.player.nick + " tặng bạn Bó hoa ở nông trại", peer.next(20, in -> in.readByte() == 1 && in.readInt() == Dialogs.player.id && in.readUTF() != null).readUTF());
        peer.send(98, (byte) 15, (byte) 120, (byte) 0, (byte) 100);
        java.io.DataInputStream bag = peer.next(98, in -> in.readByte() == 15 && in.readByte() == 120);
        assertEquals(1, bag.readInt());
        assertEquals(31, bag.readInt());
        Game.press(Game.FIRE, Game.LEFT_SOFT);

        // the farm's friends: the newest first, online; its record
        menu(2, 0);
        assertEquals(peer.name, row(0).roomName);
        // The peer is online while connected, which is what locked reflects here.
        assertTrue(row(0).locked);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog != null);
        Game.press(Game.FIRE);
        Game.waitFor(() -> farm.root.size() > 1);
        assertEquals(peer.name, ((Label) ((ButtonGroup) farm.root.get(1)).get(0)).text);
        Game.press(Game.LEFT_SOFT, Game.LEFT_SOFT);

        // the top lists: by level, by rice (the friend's 10000 over the player's 4900)
        menu(3, 0);
        ButtonGroup levels = rows();
        for (int i = 1; i < levels.size(); i++) {
            // Each row's maxPlayers is no smaller than the next one's, so the list is sorted
            // descending.
            assertTrue(row(i - 1).maxPlayers >= row(i).maxPlayers);
        }
        Game.press(Game.LEFT_SOFT);
        menu(3, 1);
        ButtonGroup richest = rows();
        int peerRow = -1, ownRow = -1;
        for (int i = 0; i < richest.size(); i++) {
            assertTrue(i == 0 || row(i - 1).lastSeen >= row(i).lastSeen);
            // The ternary keeps the earlier value when this row is not the one looked for.
            peerRow = row(i).roomId == peer.id ? i : peerRow;
            ownRow = row(i).roomId == Dialogs.player.id ? i : ownRow;
        }
        // Sorted by lastSeen descending, the peer's 10000 must come before the player's own row.
        assertTrue(peerRow >= 0 && peerRow < ownRow);
        assertEquals(10000L, row(peerRow).lastSeen);
    }

    @Test
    public void aFriendsFarmIsVisitedWithItsLimitsAFarmNotThereIsNotFoundAndTheOwnFarmComesBack() throws Exception {
        // a friend with a house grows a Cải xanh; a newer friend has no house, so no farm
        peer = new Peer("Ban " + System.nanoTime() % 100000);
        peer.send(46, (byte) 3, 2, 0);
        peer.send(99, (byte) 1, (byte) 120);
        peer.send(99, (byte) 3, (byte) 94, 1, 1);
        peer.send(99, (byte) 2, 85, 1, 1);
        peer.send(99, (byte) 2, 94, 1);
        Peer homeless = new Peer("Ban " + System.nanoTime() % 100000);
        Peer stranger = new Peer("Ban " + System.nanoTime() % 100000);
        FarmScreen farm = farm();
        befriend(peer);
        befriend(homeless);
        menu(2, 0);
        // only the friends
        for (int i = 0; i < rows().size(); i++) {
            if (rows().get(i) instanceof ShopItemCell) {
                assertNotEquals(stranger.id, ((ShopItemCell) rows().get(i)).itemData.roomId);
            }
        }
        // The stranger stays online until after the check, so its absence comes from not being a
        // friend.
        stranger.close();
        // The newest friend comes first, and homeless was befriended last.
        assertEquals(homeless.id, row(0).roomId);
        Game.press(Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("notFoundFarm").equals(Game.message()));
        homeless.close();
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog == null);
        Game.press(Game.DOWN, Game.FIRE);
        // The farm switches only after the server sends the friend's room as the pending deal.
        Game.waitFor(() -> !farm.session.lands.ownFarm && farm.session.pendingDeal.roomId == peer.id);
        assertEquals(1, plot(0).plantId);
        // weeds: three, then the limit the client shows
        tool(1);
        for (int i = 0; i < 3; i++) {
            use(0);
            // A copy made in each pass, because the lambda can only capture an effectively final
            // variable.
            int weeds = i + 1;
            Game.waitFor(() -> plot(0).weedsByMe == weeds && !farm.marked[0]);
        }
        use(0);
        assertEquals(TextResources.lookup("limit3TimeDropWorm"), bubble(0));
        Game.press(Game.RIGHT_SOFT);
        // a worm once it is at stage 3
        Game.waitFor(() -> plot(0).stage >= 3);
        tool(0);
        use(0);
        Game.waitFor(() -> plot(0).wormsByMe == 1 && "Đã thả sâu".equals(bubble(0)));
        Game.press(Game.RIGHT_SOFT);
        // ripe: stolen once, a quarter of what is left after the pests (5 pests: 5 of 10 -> 2)
        for (int i = 0; i < 300 && plot(0).stage < 5; i++) {
            Thread.sleep(100);
        }
        tool(4);
        use(0);
        Game.waitFor(() -> plot(0).stolenByMe == 2 && "Lấy được 2 Cải xanh".equals(bubble(0)));
        assertEquals(2, plot(0).stolen);
        // Of the 5 left after the pests, 2 were taken, leaving 3.
        assertEquals(3, plot(0).quantity);
        use(0);
        assertEquals(TextResources.lookup("limit2TimeDropOnTree"), bubble(0));
        Game.press(Game.RIGHT_SOFT);
        // back home
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof ConfirmDialog);
        Game.press(Game.FIRE);
        // The own farm's four lands are loaded again, and its first plot is empty.
        Game.waitFor(() -> farm.session.lands.ownFarm && Game.screen() == farm && farm.session.lands.landCount == 4);
        assertEquals(0, plot(0).plantId);
    }
}
