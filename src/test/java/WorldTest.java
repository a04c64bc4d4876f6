import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The world map's jobs against the stand-in server, with a second player (a Peer) on the same map: entering,
 * walking, travelling, chat, emotions and acts, homes, NPCs, the vehicle and the music.
 */
@RunWith(MidpRunner.class)
public class WorldTest {
    /**
     * Set only by tests that use a second player.
     */
    private Peer peer;

    @After
    public void leave() throws Exception {
        if (peer != null) {
            peer.close();
        }
        // Every test logs the player out, whatever it did.
        Network.logout();
    }

    private static MapScreen scene() {
        return GameController.scene;
    }

    private static CharacterSprite me() {
        return GameController.playerSprite;
    }

    @Test
    public void entersTheMapWithItsCharacterTheHudAndThePlayersThere() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        String name = Game.enter();
        assertSame(scene(), Game.screen());
        assertEquals(1, scene().mode);
        assertSame(me(), scene().actors.findById(Dialogs.player.id));
        assertEquals(name, Dialogs.player.nick);
        assertEquals("1", Dialogs.player.scoreText);
        CharacterSprite other = scene().actors.findById(peer.id);
        // The peer's place as the server sent it on entry.
        assertEquals(480, other.x);
        assertEquals(400, other.y);
    }

    @Test
    public void aWalkIsSeenByTheOtherPlayerAndTheirsByTheClient() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        Game.enter();
        int x = me().x;
        Game.hold(Game.RIGHT, () -> me().x >= x + 30);
        // Subcommand 27: the mover's id, a byte, the int 1, a count, then x, y pairs. The last
        // pair is where the walk ends.
        DataInputStream path = peer.next(27, in -> in.readInt() == Dialogs.player.id);
        path.readByte();
        assertEquals(1, path.readInt());
        int[] points = new int[path.readInt()];
        for (int i = 0; i < points.length; i++) {
            points[i] = path.readInt();
        }
        assertEquals(me().x, points[points.length - 2]);
        assertEquals(me().y, points[points.length - 1]);

        // The peer's own path: count 2, one point, at 420, 400.
        peer.send(27, peer.id, (byte) 1, 1, 2, 420, 400);
        CharacterSprite other = scene().actors.findById(peer.id);
        Game.waitFor(() -> other.x == 420 && other.y == 400);
    }

    // whether the centre key runs the command of the id (what is near; 2: nothing, the own buttons)
    private static boolean selects(int id) {
        MenuItem command = scene().centerCommand;
        return command != null && command.commandId == id;
    }

    // holds the key until a step does not move the character any more
    private static void walkToTheEnd(int key) throws Exception {
        // Starting at -1, -1 keeps the first step from counting as stopped.
        int[] last = {-1, -1};
        Game.hold(key, () -> {
            boolean stopped = me().x == last[0] && me().y == last[1];
            last[0] = me().x;
            last[1] = me().y;
            return stopped;
        });
    }

    @Test
    public void travelsByTheTicketOfficeTheHarbourAndTheRegionList() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        Game.enter();
        // the ticket office of the city: to the shopping area
        Game.hold(Game.RIGHT, () -> me().x >= 846);
        Game.hold(Game.UP, () -> selects(1204));
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog != null);
        // Down and fire pick the office's second entry, the shopping area (mode 10).
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitFor(() -> scene().mode == 10);
        // A 30 about the player reaches the peer, here and again after the region change.
        peer.next(30, in -> in.readInt() == Dialogs.player.id);
        // the harbour at the bottom of the market: back to the city
        Game.hold(Game.DOWN, () -> scene().mode == 1);
        // Walking down reaches the harbour and the city, mode 1; the peer gets a 24 about the
        // player.
        peer.next(24, in -> in.readInt() == Dialogs.player.id);
        // the region sign of the city: region 2, where the other player is not
        Game.hold(Game.UP, () -> me().y <= 180);
        Game.hold(Game.LEFT, () -> selects(1103));
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof BoardListScreen && BaseScreen.activeDialog == null);
        // the region by number, none typed: said so
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> TextResources.lookup("wrongNumber").equals(Game.message()));
        // Fire closes the message; right and fire pick region 2.
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT, Game.FIRE);
        Game.waitFor(() -> Game.screen() == scene() && Dialogs.player.mapVariant == 2);
        peer.next(30, in -> in.readInt() == Dialogs.player.id);
        // The peer is not in region 2, so the map holds no sprite for it.
        assertNull(scene().actors.findById(peer.id));
    }

    // the text of the speech bubble over the character, or null
    private static String bubble(CharacterSprite sprite) {
        return sprite.speech == null ? null : String.join(" ", (String[]) Game.field(sprite.speech, "lines"));
    }

    // the pose of the character: 0 standing, 1-4 emotions, 5 won, 3 lost, 6 handshake, 7 kiss
    private static int pose(CharacterSprite sprite) {
        // state is held as a Byte and unboxed.
        return (Byte) Game.field(sprite.animation, "state");
    }

    // the message soft key, chat, the line typed
    private static void chat(String text) throws Exception {
        Game.press(Game.RIGHT_SOFT);
        // The message menu: fire opens chat, and typing sends the line.
        Game.waitFor(() -> BaseScreen.activeDialog != null);
        Game.press(Game.FIRE);
        Game.type(text);
    }

    @Test
    public void aChatLineShowsOverTheSpeakerOnBothClientsAndAnEmptyOneIsNotSent() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        Game.enter();
        // A blank line shows no bubble.
        chat(" ");
        assertNull(me().speech);
        chat("Xin chào");
        assertEquals("Xin chào", bubble(me()));
        assertEquals("Xin chào", peer.next(9, in -> in.readInt() == Dialogs.player.id).readUTF());

        peer.send(9, "Chào bạn");
        CharacterSprite other = scene().actors.findById(peer.id);
        Game.waitFor(() -> "Chào bạn".equals(bubble(other)));
    }

    @Test
    public void emotionsAndActsShowOnBothClientsAndAFightTheOutcomeTheServerComputed() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        Game.enter();
        CharacterSprite other = scene().actors.findById(peer.id);
        // away from the other player and the guides: own buttons, emotion, smile
        peer.send(27, peer.id, (byte) 1, 1, 2, 400, 400);
        Game.waitFor(() -> other.x == 400);
        Game.hold(Game.DOWN, () -> selects(2));
        // Fire opens the buttons, fire the emotions, then right twice and fire the smile, pose 3.
        Game.press(Game.FIRE, Game.FIRE, Game.RIGHT, Game.RIGHT, Game.FIRE);
        assertEquals(3, pose(me()));
        // Subcommand 3 of 51: the sender's id, then -1 for no target.
        DataInputStream emotion = peer.next(51, in -> in.readByte() == 3 && in.readInt() == Dialogs.player.id);
        assertEquals(-1, emotion.readInt());
        // The peer's emotion: target -1, pose 4.
        peer.send(51, -1, 4);
        Game.waitFor(() -> pose(other) == 4);
        // a pose drawn as one picture (11), then another: the picture goes
        peer.send(51, -1, 11);
        Game.waitFor(() -> pose(other) == 11);
        peer.send(51, -1, 2);
        Game.waitFor(() -> pose(other) == 2);
        assertNull(Game.field(other.animation, "specialImage"));

        // the other player near: its buttons, act, handshake
        peer.send(27, peer.id, (byte) 1, 1, 2, me().x, me().y);
        Game.waitFor(() -> scene().nearestActor == other);
        // Fire opens its buttons, right and fire the acts, fire the handshake.
        Game.press(Game.FIRE, Game.RIGHT, Game.FIRE, Game.FIRE);
        Game.waitFor(() -> pose(other) == 6 && pose(me()) == 6);
        peer.next(51, in -> in.readByte() == 6 && in.readInt() == Dialogs.player.id && in.readInt() == peer.id);
        // After the handshake both return to pose 0, and the other is no longer blocked.
        Game.waitFor(() -> pose(me()) == 0 && !other.blocked);
        // the handshake made the other stronger: it wins the fight it starts
        peer.send(51, Dialogs.player.id, 5);
        // Hidden while the fight runs, then shown with 5 for the winner and 3 for the loser.
        Game.waitFor(() -> !other.visible);
        Game.waitFor(() -> other.visible && pose(other) == 5 && pose(me()) == 3);
    }

    // a command of the world's menus, run as picking it runs it
    private static void command(int id) {
        MenuItem item = new MenuItem(id, "", GameController.instance);
        // The item itself and null are the arguments a pick passes.
        item.invoke(new Object[]{item, null});
    }

    // the money effect shown over the character: its values (level, mGold, bean, rice)
    private static long[] moneyShown() {
        // The first FloatingNumbers effect; null when none shows.
        for (Object effect : Game.screen().effects) {
            if (effect instanceof FloatingNumbers) {
                return (long[]) Game.field(effect, "values");
            }
        }
        return null;
    }

    @Test
    public void aHouseIsBoughtAtACityEntryAndTooLittleMoneyIsRefused() throws Exception {
        Game.enter();
        // the entry of the Bình dân houses (tier 2): buy, the prices in the three currencies, mGold
        Game.hold(Game.LEFT, () -> selects(3));
        Game.press(Game.FIRE, Game.UP, Game.FIRE);
        // Three entries, one per currency: 0 is mGold, 2 is bean.
        Game.waitFor(() -> BaseScreen.activeDialog.size() == 3);
        assertEquals(TextResources.lookup("buyByMGold") + ": " + NumUtil.formatNumber(500L), ((ToggleItem) BaseScreen.activeDialog.get(0)).text);
        assertEquals(TextResources.lookup("buyByBean") + ": " + NumUtil.formatNumber(10000L), ((ToggleItem) BaseScreen.activeDialog.get(2)).text);
        Game.press(Game.UP, Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("haveNewHouse").equals(Game.message()));
        // Index 1 is mGold: 500 were paid.
        assertEquals(-500L, moneyShown()[1]);
        assertEquals(2, Dialogs.player.houseLevel);
        // a tier 3 house costs 1000 mGold: 500 are left
        Game.press(Game.FIRE);
        command(713);
        // The refusal text arrives as it stands, not through TextResources.
        Game.waitFor(() -> "Không đủ tiền".equals(Game.message()));
        assertEquals(2, Dialogs.player.houseLevel);
    }

    // a tier 2 house for rice, as its menu buys it
    private static void buyAHouse() throws Exception {
        // Command 722 buys a tier 2 house for rice.
        command(722);
        Game.waitFor(() -> TextResources.lookup("haveNewHouse").equals(Game.message()));
        Game.press(Game.FIRE);
    }

    // the home's name sign
    private static TextLabel sign() {
        return (TextLabel) homeItems(TextLabel.class)[0];
    }

    private static BobbingIcon[] homeItems(Class<?> type) {
        java.util.Vector drawables = (java.util.Vector) Game.field(scene(), "drawables");
        // Each match is stored as a BobbingIcon, so TextLabel and Message must extend it, or
        // toArray throws ArrayStoreException.
        return ((java.util.List<?>) drawables).stream().filter(type::isInstance).toArray(BobbingIcon[]::new);
    }

    @Test
    public void atHomeTheNameIsChangedAndADecorationMovedAndAnotherRemoved() throws Exception {
        String name = Game.enter();
        buyAHouse();
        command(21);
        // Command 21 goes home, mode 3.
        Game.waitFor(() -> scene().mode == 3 && Game.screen() == scene());
        assertEquals("Nhà của " + name, sign().label);
        // the name sign, by the south wall
        walkToTheEnd(Game.DOWN);
        Game.hold(Game.RIGHT, () -> scene().nearestDrawable instanceof TextLabel);
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof InputField);
        Game.type("Tổ ấm");
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> TextResources.lookup("sucessChangeHomeName").equals(Game.message()));
        assertEquals("Tổ ấm", GameController.homeLabel);
        Game.press(Game.FIRE);

        // the two flower pots: the east one moved beside the character, the west one removed
        Message[] pots = (Message[]) java.util.Arrays.copyOf(homeItems(Message.class), 2, Message[].class);
        // Up to y 228, the pots' row.
        Game.hold(Game.UP, () -> me().y <= 228);
        Game.hold(Game.LEFT, () -> scene().nearestDrawable == pots[1]);
        // Fire opens the pot's menu and fire moves it; it lands 20 px left or right of the
        // character.
        Game.press(Game.FIRE, Game.FIRE);
        Game.waitFor(() -> pots[1].x == me().x + 20 || pots[1].x == me().x - 20);
        // Fire sets it down; x is kept to compare after the reload.
        Game.press(Game.FIRE);
        int x = pots[1].x;
        Game.hold(Game.LEFT, () -> scene().nearestDrawable == pots[0]);
        // Fire, up and fire remove it, then fire answers yes.
        Game.press(Game.FIRE, Game.UP, Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("confirmDestroyItem").equals(Game.message()));
        Game.press(Game.FIRE);
        assertEquals(1, homeItems(Message.class).length);

        // home again: what the server keeps
        MapScreen before = scene();
        command(21);
        Game.waitFor(() -> scene() != before && Game.screen() == scene());
        assertEquals("Tổ ấm", sign().label);
        assertEquals(1, homeItems(Message.class).length);
        assertEquals(x, homeItems(Message.class)[0].x);
    }

    @Test
    public void anInvitationTakesThePlayerToTheOtherPlayersHome() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        Game.enter();
        // the client, with a house, invites from the other player's buttons
        buyAHouse();
        Game.waitFor(() -> scene().nearestActor == scene().actors.findById(peer.id));
        // Fire, left and fire send the invitation from the peer's buttons.
        Game.press(Game.FIRE, Game.LEFT, Game.FIRE);
        // Subcommand 16 of 121 carries the inviter's id.
        assertEquals(Dialogs.player.id, peer.next(121, in -> in.readByte() == 16).readInt());
        // the other player, with a house, invites the client: yes
        peer.send(46, (byte) 3, 2, 1);
        peer.next(46, in -> in.readByte() == 3 && in.readBoolean());
        peer.send(121, (byte) 16, Dialogs.player.id);
        // The peer's invitation starts with its name; fire says yes.
        Game.waitFor(() -> Game.message() != null && Game.message().startsWith(peer.name));
        Game.press(Game.FIRE);
        Game.waitFor(() -> scene().mode == 3 && Game.screen() == scene());
        assertEquals(peer.id, GameController.currentHouseId);
        assertEquals("Nhà của " + peer.name, sign().label);
        // The two pots the home holds.
        assertEquals(2, homeItems(Message.class).length);
    }

    // the NPC of the id near: holds the key until it is the one near
    private static BattleScreen walkToNpc(int key, int id) throws Exception {
        // NPCs have negative ids: the guide -1, the village head -2.
        Game.hold(key, () -> scene().nearestActor != null && scene().nearestActor.id == id);
        return (BattleScreen) scene().nearestActor;
    }

    private static String entry(int index) {
        return ((ToggleItem) BaseScreen.activeDialog.get(index)).text;
    }

    @Test
    public void npcsSayTheirLinesAndOfferGuidePagesAndQuests() throws Exception {
        Game.enter();
        // the guide: its lines, its topics, the guide pages of one
        BattleScreen guide = walkToNpc(Game.LEFT, -1);
        // The guide says one of two lines, whichever shows first.
        Game.waitFor(() -> "Chào mừng đến Thành phố mGO!".equals(bubble(guide)) || "Cần giúp gì cứ hỏi tôi.".equals(bubble(guide)));
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof PopupMenu);
        assertEquals("Nhà riêng", entry(1));
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof GuidePage);
        assertEquals("Các cổng vào của thành phố dẫn tới bốn loại nhà: Nhà lá, Bình dân, Chung cư, Biệt thự.", Game.field(BaseScreen.activeDialog, "currentText"));
        // Fire turns the page and the right soft key closes it.
        Game.press(Game.FIRE, Game.RIGHT_SOFT);
        assertNull(BaseScreen.activeDialog);
        // the village head: his quests, the steps of one
        walkToNpc(Game.RIGHT, -2);
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof PopupMenu);
        Game.press(Game.FIRE);
        // The quest list has three entries; down and fire open the second.
        Game.waitFor(() -> BaseScreen.activeDialog != null && BaseScreen.activeDialog.size() == 3);
        assertEquals("Trò chuyện với mọi người", entry(1));
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitFor(() -> "Nhấn phím Tin nhắn để nói với mọi người quanh bạn.".equals(Game.message()));
    }

    @Test
    public void pushedGuidePagesAreNotShownWhenTheSettingsTurnedThemOff() throws Exception {
        Game.atLogin();
        // The setting is kept in the store across tests, so it is turned off only if on, leaving
        // 1.
        if (Dialogs.guideSetting == 0) {
            Game.press(Game.RIGHT_SOFT, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
            Game.waitFor(() -> Game.screen() instanceof SettingsScreen);
            Game.press(Game.FIRE, Game.LEFT_SOFT);
        }
        assertEquals(1, Dialogs.guideSetting);
        Game.enter();
        // the guide's topics come after the welcome pages the server pushed at the first entry
        walkToNpc(Game.LEFT, -1);
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof PopupMenu);
        // The welcome pages the server pushed would show here as GuidePages among the overlays.
        for (Object popup : BaseScreen.overlays) {
            assertFalse(popup instanceof GuidePage);
        }
    }

    @Test
    public void theVehicleFromTheBagChangesTheLookAndTheSpeedOnBothClients() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        Game.enter();
        // away from everyone: own buttons, transport, the bag's vehicle
        Game.hold(Game.DOWN, () -> selects(2));
        Game.press(Game.FIRE, Game.LEFT, Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof BagScreen && Game.field(Game.screen(), "cards") != null);
        // Down and fire take the bag's vehicle.
        Game.press(Game.DOWN, Game.FIRE);
        Game.waitFor(() -> Game.screen() == scene() && me().transportType == 1);
        // 2201 is the riding look's first tile; the speed goes from 3 to 6.
        assertEquals(2201, me().animation.tileIndexes[0]);
        assertEquals(6, me().moveSpeed);
        // Subcommand 2 of 41: the rider's id, then the speed.
        DataInputStream look = peer.next(41, in -> in.readByte() == 2 && in.readInt() == Dialogs.player.id);
        assertEquals(6, look.readByte());
        // off, away from the others again (getting on moved it to the road): own buttons, take the vehicle away
        Game.hold(Game.LEFT, () -> me().x < 380 && selects(2));
        Game.press(Game.FIRE, Game.LEFT, Game.FIRE);
        Game.waitFor(() -> me().transportType == 0 && me().moveSpeed == 3);
        assertEquals(3, peer.next(41, in -> in.readByte() == 2 && in.readInt() == Dialogs.player.id).readByte());
    }

    @Test
    public void aCharacterLoggedOutWhileRidingComesBackOnFoot() throws Exception {
        // enter() returns "Nhan " followed by the user name.
        String user = Game.enter().substring("Nhan ".length());
        // The vehicle is put on directly, by its item name.
        Network.sendItems(new java.util.Vector(java.util.Collections.singleton("Xe máy")));
        Game.waitFor(() -> me().transportType == 1);
        Network.logout();
        // The same user logs in again after the logout.
        Game.login(user, "secret");
        Game.waitFor(() -> Game.screen() instanceof MapScreen);
        assertEquals(0, me().transportType);
        assertNotEquals(2201, me().animation.tileIndexes[0]);
    }

    @Test
    public void theChooserOfAPlayerAndADecorationDoesWhatFireDoesWithOnlyOneOfThem() throws Exception {
        peer = new Peer("Ban " + Game.newName());
        Game.enter();
        buyAHouse();
        command(21);
        Game.waitFor(() -> scene().mode == 3 && Game.screen() == scene());
        // the other player visits and stands by the client at a flower pot
        peer.send(59, Dialogs.player.id);
        Game.waitFor(() -> scene().actors.findById(peer.id) != null);
        Game.hold(Game.LEFT, () -> scene().nearestDrawable instanceof Message);
        // The peer's path in mode 3 ends on the player's spot. With a pot also near, command 1 is
        // the chooser.
        peer.send(27, peer.id, (byte) 1, 3, 2, me().x, me().y);
        Game.waitFor(() -> selects(1));
        // the pot (the chooser's second entry, selected): its own menu, move or remove, in place of the chooser
        Game.press(Game.FIRE);
        Game.waitFor(() -> BaseScreen.activeDialog instanceof PopupMenu);
        Game.press(Game.FIRE);
        // The pot's menu stands alone: the chooser is gone, and 1010 is the menu's first command.
        assertEquals(1, BaseScreen.overlays.size());
        assertEquals(1010, BaseScreen.activeDialog.get(0).okCommand.commandId);
        Game.press(Game.RIGHT_SOFT);
        // the player: its buttons, the chooser closed
        Game.press(Game.FIRE, Game.UP, Game.FIRE);
        assertNull(BaseScreen.activeDialog);
        assertEquals(peer.id, GameController.chosenActorId);
        assertTrue((Boolean) Game.field(scene(), "buttonsShown"));
    }

    @Test
    public void theServersMusicPlaysInTheCityAndStopsOnLeavingIt() throws Exception {
        Game.enter();
        // the MIDI the server sent: started (this machine has no sound device, the emulator's player goes on without it)
        Game.waitFor(() -> Game.field(MidiPlayer.class, "instance") != null && Game.field(Game.field(MidiPlayer.class, "instance"), "player") != null);
        javax.microedition.media.Player music = (javax.microedition.media.Player) Game.field(Game.field(MidiPlayer.class, "instance"), "player");
        assertEquals(javax.microedition.media.Player.STARTED, music.getState());
        // the ticket office to the shopping area, which has no music
        command(1203);
        Game.waitFor(() -> scene().mode == 10);
        assertEquals(javax.microedition.media.Player.CLOSED, music.getState());
    }

    @Test
    public void arrowKeysHeldTogetherStopTheWalkOnceBothAreReleased() throws Exception {
        Game.enter();
        Display2.canvas.keyPressed(Game.RIGHT);
        Display2.canvas.keyPressed(Game.DOWN);
        Display2.canvas.keyReleased(Game.RIGHT);
        Display2.canvas.keyReleased(Game.DOWN);
        // 300 ms for a step under way to end, then 500 ms without a move.
        Thread.sleep(300);
        int x = me().x;
        Thread.sleep(500);
        assertEquals(x, me().x);
    }

    @Test
    public void aBlockedTileStopsTheWalk() throws Exception {
        Game.enter();
        walkToTheEnd(Game.UP);
        // 5 px up is walkable; one step further is not.
        assertTrue(scene().map.isWalkable(me().x, me().y - 5, (byte) 0));
        assertFalse(scene().map.isWalkable(me().x, me().y - 5 - me().moveSpeed, (byte) 0));
    }
}
