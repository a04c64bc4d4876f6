import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Tiến Lên against the stand-in server, the player hosting a table and other players (Peers) at it: the deal, cards
 * selected and played, passes and rounds, a cut, the places and the game's end, an instant win. The deals are the
 * tests' own (the stand-in's [40] 55); a card's code is rank * 4 + suit, rank 0 the 3 and 12 the 2.
 */
@RunWith(MidpRunner.class)
public class TienLenTest {
    /**
     * The peers of one test, each closed after it.
     */
    private final List<Peer> peers = new ArrayList<>();

    @After
    public void leave() throws Exception {
        for (Peer peer : peers) {
            peer.close();
        }
        if (Display2.canvas != null) {
            Network.logout();
        }
    }

    // another player in the Tiến Lên area, seated at the table and ready
    private Peer sit(int room, int table) throws Exception {
        Peer peer = new Peer("Ban " + Game.newName());
        peers.add(peer);
        // The area is set first and its answer awaited, then the room and the seat (40, 8).
        peer.send(61, 3);
        peer.next(61, in -> in.readInt() == 3);
        peer.send(7, room);
        peer.send(40, (byte) 8, room, table, "");
        peer.next(40, in -> in.readByte() == 8);
        // Ready (40, 16) is sent only once the client shows the peer's row, whose ready flag is
        // then awaited.
        Game.waitFor(() -> row(peer.id) != null);
        peer.send(40, (byte) 16, room, table, true);
        Game.waitFor(() -> row(peer.id).ready);
        return peer;
    }

    // a new player goes from the entertainment hall to the Tiến Lên area, opens the room and sits at the table
    private static TienLenTable host(int room, int table) throws Exception {
        Game.enter();
        // Invoked the way picking the menu entry runs it.
        MenuItem hall = new MenuItem(1104, "", GameController.instance);
        hall.invoke(new Object[]{hall, null});
        Game.waitFor(() -> GameController.scene.mode == 6 && Game.screen() == GameController.scene);
        // Right to x 330, then up until the centre key offers command 606, the area's entry.
        Game.hold(Game.RIGHT, () -> GameController.playerSprite.x >= 330);
        Game.hold(Game.UP, () -> GameController.scene.centerCommand != null && GameController.scene.centerCommand.commandId == 606);
        Game.press(Game.FIRE);
        // Keys are pressed only once the list shows and no dialog is open.
        Game.waitFor(() -> Game.screen() instanceof RoomListScreen && BaseScreen.activeDialog == null);
        // Rooms and tables count from 1: room 1 takes no key, room 3 takes two downs. Tables go
        // across.
        for (int i = 1; i < room; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof BoardListScreen && BaseScreen.activeDialog == null);
        for (int i = 1; i < table; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.screen() instanceof TienLenTable && BaseScreen.activeDialog == null);
        return (TienLenTable) Game.screen();
    }

    private static ButtonRow row(int id) {
        // players holds ButtonRows; null when the id has no seat.
        for (Object player : TienLenTable.getInstance().players) {
            if (((ButtonRow) player).id == id) {
                return (ButtonRow) player;
            }
        }
        return null;
    }

    private static Vector hand() {
        return row(Dialogs.player.id).cards;
    }

    // the next deal of the table, 13 cards a player in seat order; the host starts
    private static void start(TienLenTable t, Peer peer, int room, int table, byte[]... hands) throws Exception {
        // Subcommand 55, room, table, then every hand's 13 codes in a row: 39 bytes for three
        // players.
        List<Object> fields = new ArrayList<>(Arrays.asList((byte) 55, room, table));
        for (byte[] hand : hands) {
            for (byte code : hand) {
                fields.add(code);
            }
        }
        peer.send(40, fields.toArray());
        // (a record asked after it: the deal is set once its answer comes)
        peer.send(40, (byte) 40, peer.id, 3);
        peer.next(40, in -> in.readByte() == 40);
        // The start key shows only to the host, and only once the deal is set.
        Game.waitFor(() -> t.centerCommand != null && t.centerCommand.label.equals(TextResources.lookup("start")));
        Game.press(Game.FIRE);
        Game.waitFor(() -> t.inRound);
    }

    private static boolean bubble(String text) {
        for (Object bubble : SpeechBubble.openBubbles) {
            // The bubble's lines are joined by spaces, so a text wrapped at a space still matches.
            if (String.join(" ", (String[]) Game.field(bubble, "lines")).contains(text)) {
                return true;
            }
        }
        return false;
    }

    // a tap on the visible corner of the card in the hand
    private static void tap(int code) {
        for (Object o : hand()) {
            Card card = (Card) o;
            if (card.code == code) {
                Display2.canvas.pointerPressed(card.posX - 25, card.posY);
                Display2.canvas.pointerReleased(card.posX - 25, card.posY);
                return;
            }
        }
        // Fails when the hand holds no card of the code.
        fail("no card " + code);
    }

    // the cards selected by touch and played with the centre key
    private static void play(TienLenTable t, int... codes) throws Exception {
        for (int code : codes) {
            tap(code);
        }
        // The fire button shows only for a valid set; on the skip button the centre key would pass
        // instead.
        Game.waitFor(() -> t.centerCommand == t.fireButton);
        Game.press(Game.FIRE);
    }

    // the cards that the player of the id played, as the other player is told, and who plays next
    private static int played(Peer peer, int room, int table, int id, int... codes) throws Exception {
        // Subcommand 21: room, table, the player's id, a count byte, the codes in the order
        // played, the next player's id.
        DataInputStream in = peer.next(40, p -> p.readByte() == 21 && p.readInt() == room && p.readInt() == table && p.readInt() == id);
        byte[] cards = new byte[in.readByte()];
        in.readFully(cards);
        byte[] expected = new byte[codes.length];
        for (int i = 0; i < codes.length; i++) {
            expected[i] = (byte) codes[i];
        }
        assertArrayEquals(expected, cards);
        return in.readInt();
    }

    private static void peerPlays(Peer peer, int room, int table, int... codes) throws Exception {
        Object[] fields = new Object[4 + codes.length];
        fields[0] = (byte) 21;
        fields[1] = room;
        fields[2] = table;
        // The count is one byte, as played() reads it.
        fields[3] = (byte) codes.length;
        for (int i = 0; i < codes.length; i++) {
            fields[4 + i] = (byte) codes[i];
        }
        peer.send(40, fields);
        // the client has shown the cards and passed the turn on
        Game.waitFor(() -> TienLenTable.getInstance().lastPlayed.length == codes.length && TienLenTable.getInstance().lastPlayed[0] == codes[0]
                && TienLenTable.getInstance().turnPlayerId != peer.id);
    }

    // the pass of the player of the id, as the other player is told: who plays next and whether a round begins
    private static void passed(Peer peer, int room, int table, int id, int next, boolean round) throws Exception {
        // Subcommand 49: room, table, the passer's id, then the next player's id and the new-round
        // flag.
        DataInputStream in = peer.next(40, p -> p.readByte() == 49 && p.readInt() == room && p.readInt() == table && p.readInt() == id);
        assertEquals(next, in.readInt());
        assertEquals(round, in.readBoolean());
    }

    private static byte[] codes(int... codes) {
        byte[] bytes = new byte[codes.length];
        for (int i = 0; i < codes.length; i++) {
            bytes[i] = (byte) codes[i];
        }
        return bytes;
    }

    @Test
    public void aStartedTableDealsEachPlayerItsOwnHandSortedShowsTheOthersFaceDownAndNamesTheFirst() throws Exception {
        TienLenTable t = host(1, 1);
        // alone, the host may not start
        Game.waitFor(() -> t.centerCommand != null && t.centerCommand.label.equals(TextResources.lookup("start")));
        Game.press(Game.FIRE);
        Game.waitFor(() -> bubble(TextResources.lookup("notReady")));
        Peer a = sit(1, 1), b = sit(1, 1);
        // a line typed at the table goes to the others
        Game.type("Chào cả bàn");
        // Subcommand 9 carries room, table and the sender's id before the text.
        assertEquals("Chào cả bàn", a.next(40, in -> in.readByte() == 9 && in.readInt() == 1 && in.readInt() == 1 && in.readInt() == Dialogs.player.id).readUTF());
        // Not in rank order (51 first), so the hand shown has to sort it.
        byte[] mine = codes(51, 22, 5, 46, 14, 30, 38, 7, 42, 18, 26, 10, 34);
        byte[] his = codes(0, 1, 2, 3, 4, 6, 8, 9, 11, 12, 13, 15, 16);
        byte[] hers = codes(17, 19, 20, 21, 23, 24, 25, 27, 28, 29, 31, 32, 33);
        start(t, a, 1, 1, mine, his, hers);
        for (Peer peer : new Peer[]{a, b}) {
            // Each peer gets only its own 13 cards, then the first player's id: a, holding code 0,
            // the 3 of spades.
            DataInputStream deal = peer.next(40, in -> in.readByte() == 20 && in.readInt() == 1 && in.readInt() == 1);
            assertEquals(30, deal.readByte());
            byte[] cards = new byte[13];
            deal.readFully(cards);
            assertArrayEquals(peer == a ? his : hers, cards);
            assertEquals(a.id, deal.readInt());
        }
        // the own hand by rank, the others' 13 face down; the holder of the 3 of spades plays first
        Vector hand = hand();
        assertEquals(13, hand.size());
        byte[] held = new byte[13];
        for (int i = 0; i < 13; i++) {
            held[i] = ((Card) hand.elementAt(i)).code;
            // code / 4 is the rank, so 22 and 26 are ranks 5 and 6. The order within a rank is not
            // checked.
            assertTrue(i == 0 || held[i - 1] / 4 <= held[i] / 4);
        }
        // Sorted in place after start() sent them: the same cards, in whatever order.
        Arrays.sort(held);
        Arrays.sort(mine);
        assertArrayEquals(mine, held);
        for (Peer peer : new Peer[]{a, b}) {
            assertEquals(13, row(peer.id).cards.size());
            for (Object card : row(peer.id).cards) {
                // -1 is a card face down.
                assertEquals(-1, ((Card) card).code);
            }
        }
        assertEquals(a.id, t.turnPlayerId);
        Game.waitFor(() -> bubble(a.name + TextResources.lookup("firstFire")));
        // No centre key during another player's turn.
        assertNull(t.centerCommand);
    }

    @Test
    public void cardsAreSelectedByKeysTouchAndSuggestionAndPlayedAsTheClientsRulesAllow() throws Exception {
        TienLenTable t = host(1, 2);
        Peer a = sit(1, 2);
        // the player holds the 3 of spades: a run from it, a triple, three pairs, a 2; the other the highest run
        // and a triple
        start(t, a, 1, 2, codes(0, 4, 8, 24, 25, 26, 36, 37, 40, 41, 44, 45, 51),
                codes(39, 43, 47, 5, 6, 7, 1, 2, 9, 14, 27, 28, 32));
        // The player holds code 0 and leads.
        assertEquals(Dialogs.player.id, t.turnPlayerId);
        // keys: up selects the card at the cursor, right moves it; a fourth card makes no valid set (the centre key
        // passes), down takes it back
        Game.press(Game.UP, Game.RIGHT, Game.UP, Game.RIGHT, Game.UP);
        // handType is read as a Byte and unboxed for the comparison.
        assertEquals(CardRules.RUN, (byte) (Byte) Game.field(t, "handType"));
        Game.press(Game.RIGHT, Game.UP);
        assertEquals(-1, (byte) (Byte) Game.field(t, "handType"));
        Game.waitFor(() -> t.centerCommand == t.skipButton);
        Game.press(Game.DOWN);
        Game.waitFor(() -> t.centerCommand == t.fireButton);
        Game.press(Game.FIRE);
        // With two players the turn goes to a.
        assertEquals(a.id, played(a, 1, 2, Dialogs.player.id, 0, 4, 8));
        // 13 - 3 = 10 cards left.
        Game.waitFor(() -> hand().size() == 10);
        // a triple does not beat a run: refused by the client
        peerPlays(a, 1, 2, 39, 43, 47);
        play(t, 24, 25, 26);
        Game.waitFor(() -> bubble(TextResources.lookup("notSameOrSmaller")));
        assertEquals(Dialogs.player.id, t.turnPlayerId);
        // the suggestion finds nothing higher: the centre key passes, after a yes
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> t.centerCommand == t.skipButton);
        Game.press(Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("confirmSkip").equals(Game.message()));
        Game.press(Game.LEFT_SOFT);
        // With two players a's run stands, so a round begins and a leads it.
        passed(a, 1, 2, Dialogs.player.id, a.id, true);
        // over the other's triple the suggestion picks the higher one
        Game.waitFor(() -> t.lastPlayed.length == 0);
        // A triple of rank 1; the suggestion answers with 24, 25, 26, rank 6.
        peerPlays(a, 1, 2, 5, 6, 7);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> t.centerCommand == t.fireButton);
        Game.press(Game.FIRE);
        played(a, 1, 2, Dialogs.player.id, 24, 25, 26);
        // the other passes: a new round that the player leads, with three pairs
        a.send(40, (byte) 49, 1, 2);
        Game.waitFor(() -> t.lastPlayed.length == 0 && t.turnPlayerId == Dialogs.player.id);
        // Pairs of ranks 9, 10 and 11; only 51 is left.
        play(t, 36, 37, 40, 41, 44, 45);
        played(a, 1, 2, Dialogs.player.id, 36, 37, 40, 41, 44, 45);
        Game.waitFor(() -> hand().size() == 1);
        assertEquals(CardRules.THREE_PAIRS, t.lastPlayedType);
    }

    @Test
    public void passesByKeyAndByTimerEndTheRoundAndAFourOfAKindCutsA2ForItsBonus() throws Exception {
        TienLenTable t = host(1, 3);
        Peer a = sit(1, 3), b = sit(1, 3);
        // a holds 0 and leads, and also 48, a 2. The player holds four of rank 7 (28 to 31).
        start(t, a, 1, 3, codes(28, 29, 30, 31, 1, 5, 13, 21, 33, 38, 42, 46, 49),
                codes(0, 4, 48, 2, 6, 10, 14, 18, 22, 26, 34, 39, 43),
                codes(3, 7, 11, 15, 19, 23, 27, 35, 44, 45, 47, 50, 51));
        // the other plays its 3 of spades, the next passes; the player passes by the centre key and yes
        peerPlays(a, 1, 3, 0);
        // b passes after a's 3.
        b.send(40, (byte) 49, 1, 3);
        Game.waitFor(() -> t.turnPlayerId == Dialogs.player.id);
        Game.waitFor(() -> t.centerCommand == t.skipButton);
        Game.press(Game.FIRE);
        Game.waitFor(() -> TextResources.lookup("confirmSkip").equals(Game.message()));
        Game.press(Game.LEFT_SOFT);
        // all the others passed: a new round, the table cleared, led by who played last
        passed(a, 1, 3, Dialogs.player.id, a.id, true);
        // -1 means nothing on the table.
        Game.waitFor(() -> t.turnPlayerId == a.id && t.playedCards.isEmpty() && t.lastPlayedType == -1);
        // when the turn's time is over, the player passes by itself
        peerPlays(a, 1, 3, 4);
        b.send(40, (byte) 49, 1, 3);
        Game.waitFor(() -> t.turnPlayerId == Dialogs.player.id);
        // A deadline in the past makes the timer pass at once, without waiting out the turn.
        t.turnDeadline = System.currentTimeMillis() - 1;
        passed(a, 1, 3, Dialogs.player.id, a.id, true);
        // a pass of the one who leads, with nothing on the table, only hands the turn on: it plays again in the round
        a.send(40, (byte) 49, 1, 3);
        // b is told that a's pass hands the turn to b, with no new round.
        passed(b, 1, 3, a.id, b.id, false);
        // Card 3 is a single of rank 0; the player beats it with 5, rank 1.
        peerPlays(b, 1, 3, 3);
        play(t, 5);
        played(a, 1, 3, Dialogs.player.id, 5);
        // a black 2 cut by four of a kind (the suggestion picks it): half the bet from the other to the player
        long chips = Dialogs.player.chips, his = row(a.id).chips;
        peerPlays(a, 1, 3, 48);
        b.send(40, (byte) 49, 1, 3);
        Game.waitFor(() -> t.turnPlayerId == Dialogs.player.id);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor(() -> t.centerCommand == t.fireButton);
        Game.press(Game.FIRE);
        played(a, 1, 3, Dialogs.player.id, 28, 29, 30, 31);
        DataInputStream cut = a.next(40, in -> in.readByte() == 52 && in.readInt() == 1 && in.readInt() == 3 && in.readInt() == Dialogs.player.id);
        // Subcommand 52 holds room, table, the cutter's id, the amount, then the text. The amount
        // is 50, half the bet of 100 that a place moves in the next test.
        assertEquals(50, cut.readInt());
        assertEquals(TextResources.lookup("cutHeoBlack"), cut.readUTF());
        Game.waitFor(() -> Dialogs.player.chips == chips + 50 && row(a.id).chips == his - 50);
        assertTrue(bubble(TextResources.lookup("cutHeoBlack")));
    }

    @Test
    public void aPlayerOutOfCardsTakesThePlaceTheLastOneLeftEndsTheGameAndContinueReturnsToTheTable() throws Exception {
        TienLenTable t = host(1, 4);
        Peer a = sit(1, 4);
        // The player's hand is a run of ranks 0 to 4, three pairs of ranks 5 to 7 and a pair of
        // rank 10: 5 + 6 + 2 = 13.
        start(t, a, 1, 4, codes(0, 4, 8, 12, 16, 20, 21, 24, 25, 28, 29, 40, 41),
                codes(1, 2, 3, 5, 6, 7, 9, 10, 44, 45, 46, 47, 51));
        // Both balances, taken before the end.
        long chips = row(Dialogs.player.id).chips, his = row(a.id).chips;
        play(t, 0, 4, 8, 12, 16);
        played(a, 1, 4, Dialogs.player.id, 0, 4, 8, 12, 16);
        a.send(40, (byte) 49, 1, 4);
        Game.waitFor(() -> t.lastPlayed.length == 0 && t.turnPlayerId == Dialogs.player.id);
        play(t, 20, 21, 24, 25, 28, 29);
        played(a, 1, 4, Dialogs.player.id, 20, 21, 24, 25, 28, 29);
        a.send(40, (byte) 49, 1, 4);
        Game.waitFor(() -> t.lastPlayed.length == 0 && t.turnPlayerId == Dialogs.player.id);
        // the last pair: the player first, the bet from the other, who is last; its cards are shown
        play(t, 40, 41);
        // Subcommand 51: room, table, id, the place (0 is first), an int left unread, then the
        // chips won or lost.
        DataInputStream place = a.next(40, in -> in.readByte() == 51 && in.readInt() == 1 && in.readInt() == 4 && in.readInt() == Dialogs.player.id);
        assertEquals(0, place.readByte());
        place.readInt();
        assertEquals(100, place.readInt());
        place = a.next(40, in -> in.readByte() == 51 && in.readInt() == 1 && in.readInt() == 4 && in.readInt() == a.id);
        assertEquals(1, place.readByte());
        place.readInt();
        assertEquals(-100, place.readInt());
        // Subcommand 50 ends the game: a's id, then its card count, all 13.
        DataInputStream over = a.next(40, in -> in.readByte() == 50 && in.readInt() == 1 && in.readInt() == 4);
        assertEquals(a.id, over.readInt());
        assertEquals(13, over.readByte());
        Game.waitFor(() -> (TextResources.lookup("ve") + TextResources.lookup("firstWin") + " game " + TextResources.lookup("tienLen")).equals(Game.message()));
        assertEquals(0, row(Dialogs.player.id).placement);
        assertEquals(1, row(a.id).placement);
        assertEquals(chips + 100, row(Dialogs.player.id).chips);
        assertEquals(his - 100, row(a.id).chips);
        // a's 13 cards are shown face up on the table and its row is emptied.
        assertEquals(13, ((Vector) Game.field(t, "tableCards")).size());
        assertEquals(0, row(a.id).cards.size());
        // the records count it
        a.send(40, (byte) 40, Dialogs.player.id, 3);
        DataInputStream record = a.next(40, in -> in.readByte() == 40);
        // 1 is the new player's one win.
        assertEquals(1, record.readInt());
        assertEquals(0, record.readInt());
        // OK, Continue: the table again, where the host may start the next game
        Game.press(Game.FIRE);
        Game.waitFor(() -> t.centerCommand != null && t.centerCommand.label.equals(TextResources.lookup("continue")));
        Game.press(Game.FIRE);
        Game.waitFor(() -> !t.inRound && t.centerCommand != null && t.centerCommand.label.equals(TextResources.lookup("start")));
    }

    @Test
    public void aSpecialHandDealtClaimsTheInstantWin() throws Exception {
        TienLenTable t = host(2, 1);
        Peer a = sit(2, 1);
        // Four 2s (48 to 51), left in dealt order, unsorted.
        byte[] mine = codes(48, 49, 50, 51, 0, 5, 10, 15, 20, 25, 30, 35, 40);
        start(t, a, 2, 1, mine, codes(1, 2, 3, 4, 6, 7, 8, 9, 11, 12, 13, 14, 16));
        // four 2s: the client claims it, the others see the hand
        DataInputStream win = a.next(40, in -> in.readByte() == 53 && in.readInt() == 2 && in.readInt() == 1 && in.readInt() == Dialogs.player.id);
        byte[] shown = new byte[13];
        win.readFully(shown);
        assertArrayEquals(mine, shown);
        // a, last of two, loses the bet of 100.
        DataInputStream place = a.next(40, in -> in.readByte() == 51 && in.readInt() == 2 && in.readInt() == 1 && in.readInt() == a.id);
        assertEquals(1, place.readByte());
        place.readInt();
        assertEquals(-100, place.readInt());
        // The end message; its fields are not checked.
        a.next(40, in -> in.readByte() == 50);
        Game.waitFor(() -> (TextResources.lookup("ve") + TextResources.lookup("firstWin") + " game " + TextResources.lookup("tienLen")).equals(Game.message()));
        assertTrue(bubble(TextResources.lookup("forceFinish")));
        assertEquals(13, ((Vector) Game.field(t, "tableCards")).size());
        // The hand goes onto the table.
        assertEquals(0, hand().size());
        Game.press(Game.FIRE);
        Game.waitFor(() -> t.centerCommand != null && t.centerCommand.label.equals(TextResources.lookup("continue")));
    }

    private static boolean beats(int[] mine, int[] table) {
        byte[] me = codes(mine), them = codes(table);
        // Each side is classified by CardRules itself, as the client does it.
        return CardRules.canBeat(me, CardRules.classify(me), them, CardRules.classify(them));
    }

    @Test
    public void theClientsRulesTellEachSetAndLetOnlyTheSameKindHigherOrACutBeatIt() {
        // {0, 4} has two ranks, too short for a run. 40, 44, 48 runs into a 2. 0, 1, 4, 5, 12, 13
        // are pairs of ranks 0, 1, 3, not in sequence.
        int[][] sets = {{0}, {0, 1}, {0, 1, 2}, {0, 4, 8}, {0, 1, 4, 5, 8, 9}, {0, 1, 4, 5, 8, 9, 12, 13}, {0, 1, 2, 3},
                {0, 4}, {40, 44, 48}, {0, 1, 4, 5, 12, 13}};
        byte[] kinds = {CardRules.SINGLE, CardRules.PAIR, CardRules.TRIPLE, CardRules.RUN, CardRules.THREE_PAIRS,
                CardRules.FOUR_PAIRS, CardRules.FOUR_OF_KIND, -1, -1, -1};
        for (int i = 0; i < sets.length; i++) {
            assertEquals(Arrays.toString(sets[i]), kinds[i], CardRules.classify(codes(sets[i])));
        }
        // the same kind by its highest card (a run of the same length)
        assertTrue(beats(new int[]{1}, new int[]{0}));
        assertFalse(beats(new int[]{0}, new int[]{1}));
        // Both are pairs of rank 1, so the higher card (7 over 6) decides.
        assertTrue(beats(new int[]{4, 7}, new int[]{5, 6}));
        assertTrue(beats(new int[]{4, 8, 12}, new int[]{0, 4, 8}));
        // A longer run does not beat a shorter one.
        assertFalse(beats(new int[]{4, 8, 12, 16}, new int[]{0, 4, 8}));
        assertFalse(beats(new int[]{24, 25, 26}, new int[]{0, 4, 8}));
        // cuts: a 2 by three pairs or four of a kind, a pair of 2s by four of a kind only, four of a kind by a higher
        // one or four pairs, four pairs only by higher four pairs
        assertTrue(beats(new int[]{0, 1, 4, 5, 8, 9}, new int[]{51}));
        assertTrue(beats(new int[]{0, 1, 2, 3}, new int[]{48}));
        // 47 is rank 11, not a 2.
        assertFalse(beats(new int[]{0, 1, 4, 5, 8, 9}, new int[]{47}));
        assertTrue(beats(new int[]{0, 1, 2, 3}, new int[]{48, 51}));
        assertFalse(beats(new int[]{0, 1, 4, 5, 8, 9}, new int[]{48, 51}));
        assertTrue(beats(new int[]{4, 5, 6, 7}, new int[]{0, 1, 2, 3}));
        assertTrue(beats(new int[]{0, 1, 4, 5, 8, 9, 12, 13}, new int[]{4, 5, 6, 7}));
        assertTrue(beats(new int[]{0, 1, 2, 3}, new int[]{4, 5, 8, 9, 12, 13}));
        assertFalse(beats(new int[]{8, 9, 10, 11}, new int[]{0, 1, 4, 5, 8, 9, 12, 13}));
        // the suggestion over four of a kind, a higher card checked: the four pairs of the hand
        ButtonRow hand = new ButtonRow();
        hand.cards = new Vector();
        // Four pairs of ranks 1 to 4, plus 40. The 40 is selected, yet the 8 cards found are the
        // pairs.
        for (int code : new int[]{4, 5, 8, 9, 12, 13, 16, 17, 40}) {
            hand.cards.addElement(new Card((byte) code));
        }
        ((Card) hand.cards.lastElement()).select();
        assertEquals(8, CardRules.chooseCards(codes(0, 1, 2, 3), hand).length);
    }

    private static boolean special(boolean firstGame, int... hand) {
        Vector cards = new Vector();
        for (int code : hand) {
            cards.addElement(new Card((byte) code));
        }
        return CardRules.hasSpecialHand(cards, firstGame);
    }

    @Test
    public void theSpecialHandsAreFour2sADragonSixPairsFiveRunningPairsAndFour3sInAFirstGame() {
        // Four 2s.
        assertTrue(special(false, 0, 5, 10, 15, 20, 25, 30, 35, 40, 48, 49, 50, 51));
        // A dragon: one card of each rank 0 to 12.
        assertTrue(special(false, 0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 48));
        // Six pairs (ranks 0, 2, 4, 6, 8, 10) and a 2.
        assertTrue(special(false, 0, 1, 8, 9, 16, 17, 24, 25, 32, 33, 40, 41, 48));
        // Five running pairs, ranks 0 to 4.
        assertTrue(special(false, 0, 1, 4, 5, 8, 9, 12, 13, 16, 17, 28, 36, 44));
        // Four 3s count only in a first game.
        assertTrue(special(true, 0, 1, 2, 3, 8, 13, 18, 23, 28, 33, 38, 43, 48));
        assertFalse(special(false, 0, 1, 2, 3, 8, 13, 18, 23, 28, 33, 38, 43, 48));
        // Ranks 0 to 10 and two 2s: without rank 11 there is no dragon.
        assertFalse(special(true, 0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 48, 49));
    }

    @Test
    public void aPlayerLeavingTheGameTakesTheLastPlaceAndTheTurnPassesOn() throws Exception {
        TienLenTable t = host(2, 2);
        Peer a = sit(2, 2), b = sit(2, 2);
        // a holds 0 and plays first.
        start(t, a, 2, 2, codes(1, 3, 5, 9, 13, 17, 21, 25, 29, 33, 37, 41, 49),
                codes(0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 48),
                codes(2, 6, 10, 14, 18, 22, 26, 30, 34, 38, 42, 45, 50));
        long chips = row(Dialogs.player.id).chips;
        // the first leaves on its turn: last of three, twice the bet; the next plays
        a.send(40, (byte) 14, 2, 2);
        DataInputStream place = b.next(40, in -> in.readByte() == 51 && in.readInt() == 2 && in.readInt() == 2 && in.readInt() == a.id);
        // Place 2 of three is last: -200, twice the bet.
        assertEquals(2, place.readByte());
        place.readInt();
        assertEquals(-200, place.readInt());
        // b is told the turn passes from a to b, with no new round.
        passed(b, 2, 2, a.id, b.id, false);
        Game.waitFor(() -> row(a.id) == null && t.turnPlayerId == b.id);
        // the other leaves too: the player, left alone, is first and the game ends
        b.send(40, (byte) 14, 2, 2);
        Game.waitFor(() -> (TextResources.lookup("ve") + TextResources.lookup("firstWin") + " game " + TextResources.lookup("tienLen")).equals(Game.message()));
        // The +200 is a's loss; b's leaving adds nothing.
        assertEquals(chips + 200, row(Dialogs.player.id).chips);
        // No card was played.
        assertEquals(13, hand().size());
        Game.press(Game.FIRE);
        Game.waitFor(() -> t.centerCommand != null && t.centerCommand.label.equals(TextResources.lookup("continue")));
    }
}
