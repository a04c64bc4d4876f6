/*
 * Part of the stand-in server (GameServer.java): the rules of Tiến Lên (protocol mode 3) at a table of Lobby.java,
 * 2 to 4 players, 13 cards each. The host's start ([40] 20 room table) deals: 40/20 (the turn time, the player's own
 * 13 cards, who plays first) to each player. The first game of the players seated is played with the 3 of spades
 * (code 0; rank = code / 4, suit = code % 4), whose holder plays first; later games the last game's first. Then
 *   [40] 21 n codes   the player whose turn it is plays cards of the hand (the client's CardRules decide what may be
 *                     played): 40/21 (who, the cards, who plays next) to all. A combination (three or four pairs,
 *                     four of a kind) over 2s or over a combination cuts: 40/52 (+ to the cutter, - to the cut, the
 *                     title) moves that money. The hand played out takes the next place.
 *   [40] 49           a pass: 40/49 (who, who next, a new round); a new round when all the others passed since the
 *                     last play, led by its player (or the next one, when that one is out of cards). A player who
 *                     passed sits out the round: when no one is left to answer a play, it passes at once.
 *   [40] 53           an instant win (the special hands of CardRules.hasSpecialHand, four 3s in a first game
 *                     only): 40/53 (the winner, the hand), the winner first, the others last
 *   [40] 55 codes     a test's own request (no client sends it): the next deal of the table takes these cards
 *                     first, 13 for each player in seat order, then the rest of the deck shuffled
 * A place (40/51: who, place 0 first, level, money change) moves money by the bet: place p of n players gets
 * bet * (n - 1 - 2p); a player leaving the game takes the last free place. When one player is left it takes the
 * next place and the game ends: 40/50 (that player's cards shown, if it is not the first). Records
 * (Account.records[3]): a first place is won, the others lost, leaving given up.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TienLen implements Lobby.Rules {

    static final int TURN_SECONDS = 30;
    // the next deal of a table as a test set it
    static final Map<Lobby.Table, byte[]> fixed = new HashMap<>();

    final Lobby.Table table;
    final boolean first;      // the first game of the players seated
    final int[] players;      // ids, in seat order
    final List<List<Byte>> hands = new ArrayList<>();
    final int[] places;       // -1 still playing
    final boolean[] passed;
    int top, bottom;          // the next place from the first, from the last
    int turn;                 // the index of the player to play
    int lastPlayer = -1;      // who played last in this round, -1 none
    byte[] lastCards = new byte[0];

    TienLen(Lobby.Table table) throws IOException {
        this.table = table;
        first = table.first == -1;
        List<Integer> ids = new ArrayList<>();
        for (int s : table.seats) if (s != -1) ids.add(s);
        players = new int[ids.size()];
        for (int i = 0; i < players.length; i++) players[i] = ids.get(i);
        places = new int[players.length];
        passed = new boolean[players.length];
        java.util.Arrays.fill(places, -1);
        bottom = players.length - 1;

        List<Byte> deck = new ArrayList<>();
        for (int i = 0; i < 52; i++) deck.add((byte) i);
        Collections.shuffle(deck, GameServer.random);
        byte[] set = fixed.remove(table);
        for (int i = 0; set != null && i < set.length; i++) {
            deck.remove((Byte) set[i]);
            deck.add(i, set[i]);
        }
        int dealt = 13 * players.length;
        // the first game is played with the 3 of spades
        if (first && deck.indexOf((byte) 0) >= dealt) Collections.swap(deck, deck.indexOf((byte) 0), GameServer.random.nextInt(dealt));
        for (int i = 0; i < players.length; i++) hands.add(new ArrayList<>(deck.subList(13 * i, 13 * i + 13)));
        turn = first ? holder((byte) 0) : index(table.first);
        for (int i = 0; i < players.length; i++) {
            GameServer.Packet p = table.packet(20);
            p.out.writeByte(TURN_SECONDS);
            for (byte code : hands.get(i)) p.out.writeByte(code);
            p.out.writeInt(players[turn]);
            GameServer.findId(players[i]).online.send(p);
        }
    }

    /** The test's deal: [40] 55 room table codes. */
    static void fix(Lobby.Table table, DataInputStream in) throws IOException {
        byte[] codes = new byte[in.available()];
        in.readFully(codes);
        fixed.put(table, codes);
    }

    int index(int id) {
        for (int i = 0; i < players.length; i++) if (players[i] == id) return i;
        return -1;
    }

    int holder(byte code) {
        for (int i = 0; i < players.length; i++) if (hands.get(i).contains(code)) return i;
        return 0;
    }

    int playing() {
        int n = 0;
        for (int p : places) if (p == -1) n++;
        return n;
    }

    /** The next player after i still playing, who has not passed this round unless all may; -1 none. */
    int next(int i, boolean all) {
        for (int k = 1; k < players.length; k++) {
            int j = (i + k) % players.length;
            if (places[j] == -1 && (all || !passed[j])) return j;
        }
        return -1;
    }

    public void handle(GameServer.Client c, int sub, DataInputStream in) throws IOException {
        int i = index(c.account.id);
        if (i == -1 || places[i] != -1) return;
        if (sub == 53) {
            if (hands.get(i).size() == 13 && special(hands.get(i), first)) instantWin(i);
            return;
        }
        if (i != turn) return;
        if (sub == 49) {
            pass(i);
        } else if (sub == 21) {
            byte[] cards = new byte[in.readByte()];
            in.readFully(cards);
            List<Byte> hand = hands.get(i);
            for (byte code : cards) if (!hand.contains(code)) return;
            if (cards.length == 0) return;
            for (byte code : cards) hand.remove((Byte) code);
            play(i, cards);
        }
    }

    void play(int i, byte[] cards) throws IOException {
        int cut = lastPlayer;
        byte[] under = lastCards;
        lastPlayer = i;
        lastCards = cards;
        int next = next(i, false);
        turn = next != -1 ? next : next(i, true);
        GameServer.Packet p = table.packet(21);
        p.out.writeInt(players[i]);
        p.out.writeByte(cards.length);
        p.out.write(cards);
        p.out.writeInt(players[turn]);
        table.send(p, -1);
        if (combination(cards) && cut != -1 && (twos(under) || combination(under))) {
            long value = 0;
            for (byte code : under) if (code / 4 == 12) value += code % 4 < 2 ? table.bet / 2 : table.bet;
            if (value == 0) value = table.bet;
            GameServer.Account loser = GameServer.findId(players[cut]);
            value = Math.min(value, Lobby.money(loser));
            award(players[i], value, title(under));
            award(players[cut], -value, title(under));
        }
        if (hands.get(i).isEmpty()) place(i, top++, false);
        if (table.game != this) return;
        if (next == -1) {
            // no one left in the round to answer: the next passes at once, the player leads a new round
            pass(turn);
        }
    }

    void pass(int i) throws IOException {
        // a pass with nothing on the table only hands the turn on
        passed[i] = lastPlayer != -1;
        int next = next(i, false);
        boolean round = next == -1 || next == lastPlayer;
        if (round) {
            next = lastPlayer != -1 && places[lastPlayer] == -1 ? lastPlayer : next(lastPlayer != -1 ? lastPlayer : i, true);
            java.util.Arrays.fill(passed, false);
            lastPlayer = -1;
            lastCards = new byte[0];
        }
        turn = next;
        GameServer.Packet p = table.packet(49);
        p.out.writeInt(players[i]);
        p.out.writeInt(players[next]);
        p.out.writeBoolean(round);
        table.send(p, -1);
    }

    static boolean twos(byte[] cards) {
        for (byte code : cards) if (code / 4 != 12) return false;
        return cards.length > 0;
    }

    /** Three or four pairs, four of a kind (the cards as the client sends them: sorted and valid). */
    static boolean combination(byte[] c) {
        return (c.length == 4 || c.length == 6 || c.length == 8) && c[0] / 4 == c[1] / 4 && c[c.length - 1] / 4 != 12;
    }

    // the texts of the client's CardRules.canBeat for what was cut
    static String title(byte[] c) {
        boolean red = c[0] % 4 > 1, red2 = c[c.length - 1] % 4 > 1;
        if (twos(c) && c.length == 1) return red ? "Chặt heo đỏ" : "Chặt heo đen";
        if (twos(c)) return red && red2 ? "Chặt đôi heo đỏ" : red || red2 ? "Chặt đôi heo đen đỏ" : "Chặt đôi heo đen";
        return c.length == 4 ? "Chặt tứ quý" : c.length == 6 ? "Chặt ba đôi thông" : "Chặt bốn đôi thông";
    }

    void award(int id, long points, String title) throws IOException {
        GameServer.findId(id).money[2] += points;
        GameServer.Packet p = table.packet(52);
        p.out.writeInt(id);
        p.out.writeInt((int) points);
        p.out.writeUTF(title);
        table.send(p, -1);
    }

    /** The player takes the place: 40/51 with the money it moves; the last one left ends the game. */
    void place(int i, int place, boolean givenUp) throws IOException {
        place(i, place, table.bet * (players.length - 1 - 2 * place), givenUp ? 3 : place == 0 ? 0 : 1);
        if (playing() == 1) {
            int last = next(i, true);
            place(last, top++, false);
            table.first = players[index0()];
            GameServer.Packet p = table.packet(50);
            if (places[last] > 0) {
                // the cards the last one did not play (none when the others left)
                p.out.writeInt(players[last]);
                p.out.writeByte(hands.get(last).size());
                for (byte code : hands.get(last)) p.out.writeByte(code);
            }
            end(p);
        }
    }

    int index0() {
        for (int i = 0; i < places.length; i++) if (places[i] == 0) return i;
        return 0;
    }

    void place(int i, int place, long change, int record) throws IOException {
        GameServer.Account a = GameServer.findId(players[i]);
        change = Math.max(change, -Lobby.money(a));
        places[i] = place;
        a.money[2] += change;
        a.records[3][record]++;
        GameServer.Packet p = table.packet(51);
        p.out.writeInt(a.id);
        p.out.writeByte(place);
        p.out.writeInt(a.power);
        p.out.writeInt((int) change);
        table.send(p, -1);
    }

    void end(GameServer.Packet over) {
        table.game = null;
        java.util.Arrays.fill(table.ready, false);
        table.send(over, -1);
    }

    /** Four 2s, four 3s (first game), a dragon 3 to A, six pairs, five pairs in a row (no 2). */
    static boolean special(List<Byte> hand, boolean first) {
        int[] count = new int[13];
        for (byte code : hand) count[code / 4]++;
        int ranks = 0, pairs = 0, run = 0, longest = 0;
        for (int r = 0; r < 13; r++) {
            if (r < 12 && count[r] > 0) ranks++;
            pairs += count[r] / 2;
            run = r < 12 && count[r] >= 2 ? run + 1 : 0;
            longest = Math.max(longest, run);
        }
        return count[12] == 4 || first && count[0] == 4 || ranks == 12 || pairs >= 6 || longest >= 5;
    }

    void instantWin(int w) throws IOException {
        GameServer.Packet p = table.packet(53);
        p.out.writeInt(players[w]);
        for (byte code : hands.get(w)) p.out.writeByte(code);
        table.send(p, -1);
        place(w, 0, table.bet * (players.length - 1), 0);
        for (int i = 0; i < players.length; i++) if (i != w) place(i, players.length - 1, -table.bet, 1);
        table.first = players[w];
        end(table.packet(50));
    }

    /** Leaving the table while playing: the last free place, given up; the turn passes on. */
    public void quit(GameServer.Account a) throws IOException {
        int i = index(a.id);
        if (places[i] != -1) return;
        place(i, bottom--, true);
        if (table.game == this && turn == i) pass(i);
    }
}
