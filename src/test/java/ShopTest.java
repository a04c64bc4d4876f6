import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The market's shops and the bag against the stand-in server: browsing and buying, wearing clothes (seen by a
 * second player, a Peer) and destroying an item.
 */
@RunWith(MidpRunner.class)
public class ShopTest {
    private Peer peer;

    @After
    public void leave() throws Exception {
        if (peer != null) {
            peer.close();
        }
        Network.logout();
    }

    private static CharacterSprite me() {
        return GameController.playerSprite;
    }

    // a command of the world's menus, run as picking it runs it
    private static void command(int id) {
        MenuItem item = new MenuItem(id, "", GameController.instance);
        item.invoke(new Object[]{item, null});
    }

    private static ShopScreen shop() {
        return (ShopScreen) Game.screen();
    }

    // the item of the shop's page at the index
    private static ItemInfo shown(int index) {
        return (ItemInfo) ShopScreen.getItems(shop()).elementAt(index);
    }

    // walks with the key to the sign of the command, and stands there (the centre key then runs it)
    private static void walkTo(int key, int id) throws Exception {
        // After the key is released, the player may still be moving. It counts as standing only
        // when two polls see the same position with the command still showing.
        Game.hold(key, () -> GameController.scene.centerCommand != null && GameController.scene.centerCommand.commandId == id);
        int[] at = new int[2];
        Game.waitFor(() -> {
            boolean still = me().x == at[0] && me().y == at[1];
            at[0] = me().x;
            at[1] = me().y;
            return still && GameController.scene.centerCommand != null && GameController.scene.centerCommand.commandId == id;
        });
    }

    // the ticket office to the market, up to its shop signs, left to the fashion shop's: its first page
    private static void openTheFashionShop() throws Exception {
        command(1203);
        Game.waitFor(() -> GameController.scene.mode == 10 && Game.screen() == GameController.scene);
        Game.hold(Game.UP, () -> me().y <= 120);
        walkTo(Game.LEFT, 1002);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof ShopScreen && Game.screen().focused instanceof SlotItemView);
    }

    // moves the selection of the shop's page to the index (to the right, row by row)
    private static void select(int index) {
        // RIGHT past a page's last item turns the page, so an index missing from every page is
        // never reached.
        while (ShopScreen.getSelectedIndex(shop()) != index) {
            Game.press(Game.RIGHT);
        }
    }

    // buys the item at the index with the currency offered at that place of the payment popup
    private static void buy(int index, int currency) throws Exception {
        select(index);
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog != null);
        // The popup opens on its first currency; each DOWN moves to the next.
        for (int i = 0; i < currency; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    @Test
    public void aShopIsPagedAndAnItemBoughtForTheCurrencyChosen() throws Exception {
        Game.enter();
        openTheFashionShop();
        // Twelve items at ten per page: the second page holds two.
        assertEquals(12, ShopScreen.getTotalCount(shop()));
        assertEquals(10, ShopScreen.getItems(shop()).size());
        assertEquals("Áo thun đỏ", shown(0).description);
        // past the last item of the page: the next page
        select(9);
        Game.press(Game.RIGHT);
        Game.waitFor(() -> ShopScreen.getItems(shop()).size() == 2);
        assertEquals("Quần tây đen", shown(1).description);
        // Two presses past the second page bring back a page of ten.
        Game.press(Game.RIGHT, Game.RIGHT);
        Game.waitFor(() -> ShopScreen.getItems(shop()).size() == 10);

        // the jeans: their prices, bought for rice
        select(6);
        ItemInfo jeans = shown(6);
        assertEquals("Quần jean", jeans.description);
        // The jeans' prices: 40 in mGold (rank) and 400 in rice (winValue). Bought for rice:
        // winValue goes from 10000 to 9600, and rank stays 1000.
        assertEquals(40, jeans.attrValues[0]);
        assertEquals(400, jeans.attrValues[1]);
        buy(6, 1);
        Game.waitFor(() -> Dialogs.player.winValue == 10000 - 400);
        assertEquals(1000, Dialogs.player.rank);

        // a dress is for women: asked first, then bought for mGold
        select(3);
        Game.press(Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("buyOtherGender").equals(Game.message()));
        Game.press(Game.FIRE);
        // After the warning, the payment popup comes up with 4 entries; FIRE takes the first,
        // mGold.
        Game.waitFor(() -> BaseScreen.activeDialog != null && BaseScreen.activeDialog.size() == 4);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Dialogs.player.rank == 1000 - 60);

        // both in the bag, with the clothes
        Game.press(Game.LEFT_SOFT);
        command(2025);
        Game.waitFor(() -> Game.screen() instanceof BagScreen && Game.field(Game.screen(), "cards") != null);
        ItemCard[] cards = (ItemCard[]) Game.field(Game.screen(), "cards");
        assertEquals(2, cards.length);
        Vector items = (Vector) Game.field(Game.screen(), "items");
        // A card points into the items by itemIndex.
        assertEquals("Quần jean", ((ItemInfo) items.elementAt(cards[0].itemIndex)).description);
        assertEquals("Áo đầm hồng", ((ItemInfo) items.elementAt(cards[1].itemIndex)).description);
    }

    @Test
    public void theServersRefusalShowsWhenTheMoneyIsShort() throws Exception {
        Game.enter();
        openTheFashionShop();
        // the coat costs more than the player has in each currency
        select(4);
        Game.press(Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("notEnoughMoney").equals(Game.message()));
        Game.press(Game.FIRE);
        // the client still counts mGold the server has already taken: it offers it, the server refuses
        Dialogs.player.setRank(100000);
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog != null && BaseScreen.activeDialog.size() == 2);
        Game.press(Game.FIRE);
        Game.waitFor(() -> "Không đủ tiền".equals(Game.message()));
        assertEquals(100000, Dialogs.player.rank);
    }

    private static ItemCard[] cards() {
        return (ItemCard[]) Game.field(Game.screen(), "cards");
    }

    // the bag the home's menu opens, its clothes, the focus on the first
    private static ItemCard[] openTheBag() throws Exception {
        command(2025);
        Game.waitFor(() -> Game.screen() instanceof BagScreen && cards() != null);
        return cards();
    }


    @Test
    public void clothesPutOnAndTakenOffInTheBagChangeTheLookOnBothClients() throws Exception {
        // The clock keeps the peer's character name apart from earlier runs.
        peer = new Peer("Ban " + System.currentTimeMillis() % 100000);
        Game.enter();
        openTheFashionShop();
        buy(0, 0);
        Game.waitFor(() -> Dialogs.player.rank == 1000 - 30);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> Game.screen() == GameController.scene);
        // The peer asks to stand 40 to the right of the player and waits for its reply, so the
        // server has handled it before the look changes.
        peer.send(29, 10, me().x + 40, me().y);
        peer.next(29, in -> true);

        // the shirt is under clothes, not under fashion; chosen, then the menu's use
        assertEquals(1, openTheBag().length);
        ScrollWidget page = (ScrollWidget) Game.field(Game.screen(), "itemList");
        assertTrue(page.visible);
        // right past the last item: the next tab; left again
        Game.press(Game.RIGHT);
        assertEquals(0, cards().length);
        Game.press(Game.LEFT);
        assertEquals(1, cards().length);
        assertTrue(page.visible);
        Game.press(Game.FIRE);
        assertTrue(cards()[0].selected);
        Game.press(Game.LEFT_SOFT, Game.FIRE);
        // Two tiles once the shirt is on; the second is the shirt's.
        Game.waitFor(() -> Game.screen() == GameController.scene && me().animation.tileIndexes.length == 2);
        int shirt = me().animation.tileIndexes[1];
        // its picture comes when asked for
        Game.waitFor(() -> Assets.getTile(shirt) != null);
        // The look reply: a byte 2, the player id, a byte, the tile count, an int and 13 more
        // bytes, then the first tile after the body.
        DataInputStream look = peer.next(41, in -> in.readByte() == 2 && in.readInt() == Dialogs.player.id);
        look.readByte();
        assertEquals(2, look.readInt());
        look.readInt();
        look.skipBytes(13);
        assertEquals(shirt, look.readInt());

        // taken off
        assertTrue(openTheBag()[0].selected);
        Game.press(Game.FIRE, Game.LEFT_SOFT, Game.FIRE);
        Game.waitFor(() -> Game.screen() == GameController.scene && me().animation.tileIndexes.length == 1);
        look = peer.next(41, in -> in.readByte() == 2 && in.readInt() == Dialogs.player.id);
        look.readByte();
        assertEquals(1, look.readInt());
    }

    @Test
    public void aVehicleBoughtAtTheGarageIsRiddenFromTheBag() throws Exception {
        Game.enter();
        command(1203);
        Game.waitFor(() -> GameController.scene.mode == 10 && Game.screen() == GameController.scene);
        Game.hold(Game.DOWN, () -> me().y >= 280);
        walkTo(Game.LEFT, 1008);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof ShopScreen && Game.screen().focused instanceof SlotItemView);
        // the bicycle, for mGold only
        assertFalse(shown(0).attrEnabled[1]);
        buy(0, 0);
        Game.waitFor(() -> Dialogs.player.rank == 1000 - 300);
        Game.press(Game.LEFT_SOFT);
        // the own buttons' transport: the bag's vehicles, the bicycle after the one every character has
        Game.hold(Game.RIGHT, () -> GameController.scene.centerCommand != null && GameController.scene.centerCommand.commandId == 2);
        // Picking the transport button and going left opens the bag on its vehicles.
        Game.press(Game.FIRE, Game.LEFT, Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof BagScreen && cards() != null);
        assertEquals(2, cards().length);
        // RIGHT moves to the bicycle, after the vehicle every character has.
        Game.press(Game.RIGHT, Game.FIRE);
        Game.waitFor(() -> Game.screen() == GameController.scene && me().transportType == 1);
        int bicycle = me().animation.tileIndexes[0];
        assertTrue(bicycle != 2201);
        Game.waitFor(() -> Assets.getTile(bicycle) != null);
    }

    @Test
    public void anItemIsDestroyedAfterTheConfirmationButNotWhileWorn() throws Exception {
        Game.enter();
        openTheFashionShop();
        buy(0, 0);
        Game.waitFor(() -> Dialogs.player.rank == 1000 - 30);
        buy(6, 0);
        // The jeans at 40 after the shirt at 30: 1000 - 70.
        Game.waitFor(() -> Dialogs.player.rank == 1000 - 70);
        Game.press(Game.LEFT_SOFT);

        // the shirt worn
        openTheBag();
        Game.press(Game.FIRE, Game.LEFT_SOFT, Game.FIRE);
        Game.waitFor(() -> Game.screen() == GameController.scene && me().animation.tileIndexes.length == 2);
        assertEquals(2, openTheBag().length);
        // the menu's destroy: refused for the shirt worn
        Game.press(Game.LEFT_SOFT, Game.DOWN, Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("t1").equals(Game.message()));
        Game.press(Game.FIRE);
        // the jeans: destroyed once confirmed
        Game.press(Game.RIGHT, Game.LEFT_SOFT, Game.DOWN, Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("confirmDesploy").equals(Game.message()));
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> cards().length == 1);
        // the server kept it so
        Game.press(Game.RIGHT_SOFT);
        assertEquals(1, openTheBag().length);
    }
}
