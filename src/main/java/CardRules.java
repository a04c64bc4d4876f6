/*
 * Implements the card rules of a shedding game in which each card is a byte code: code / 4 is its
 * rank, from 0 for the 3s up to 12 for the 2s, and code % 4 orders the suits within a rank.
 * classify turns a set of codes into one of the type constants at the end, and canBeat compares
 * two classified plays. chooseCards uses the private find helpers to search a ButtonRow hand for a
 * play that answers the one on the table, and selects it. hasSpecialHand checks a dealt hand for
 * special combinations. Most methods expect codes in ascending order, as sortCards leaves them.
 */
import java.util.Vector;

public final class CardRules {

    static {
        String[] rankNames = {"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", TextResources.lookup("heo")};
    }

    /**
     * Expects at least 13 cards sorted ascending by code. It tries each special combination in
     * turn and returns true on the first one found.
     */
    public static boolean hasSpecialHand(Vector hand, boolean firstGame) {
        int i, j;
        byte[] codes = new byte[hand.size()];
        for (i = 0; i < codes.length; i++) {
            codes[i] = ((Card) hand.elementAt(i)).code;
        }
        // all four 2s
        for (i = 9; i < 13 && codes[i] / 4 == 12; i++) {
        }
        // The loop stops at the first card below rank 12, so i reaches 13 only when positions 9 to
        // 12 all hold 2s.
        if (i == 13) {
            return true;
        }
        // all four 3s
        for (i = 0; i < 4 && codes[i] / 4 == 0; i++) {
        }
        // Four 3s count only in the first game, and positions 0 to 3 must all be rank 0.
        if (i == 4 && firstGame) {
            return true;
        }
        // Counts steps of exactly one rank among the first 13 cards. Equal ranks pass, and a gap
        // or a step onto a 2 stops the count. Eleven steps mean twelve distinct ranks in a row, 3
        // up to A.
        for (i = j = 0; i < 12; i++) {
            if ((codes[i] / 4) == (codes[i + 1] / 4) - 1 && (codes[i + 1] / 4) != 12) {
                j++;
            } else if (codes[i] / 4 != codes[i + 1] / 4) {
                break;
            }
        }
        if (j >= 11) {
            return true;
        }
        // Counts pairs of equal neighbours and skips the second card of each pair, so a triple
        // counts once and four of a kind counts twice. Six pairs make a special hand.
        for (i = j = 0; i < 12; i++) {
            if (codes[i] / 4 == codes[i + 1] / 4) {
                i++;
                j++;
            }
        }
        if (j >= 6) {
            return true;
        }
        // k follows the current chain of consecutive pairs: it turns odd on completing a pair and
        // even on stepping one rank up. Extra cards of the same rank leave it unchanged, and any
        // break stores the best value in i. Example: ranks 3,3,4,4,5,5 drive k to 5, and (5 + 1) /
        // 2 gives three pairs; five are needed.
        int k = 0;
        i = j = 0;
        for (int s = 0; s < codes.length - 1 && codes.length < 48; s++) {
            if (k == 0 && codes[s] / 4 == codes[s + 1] / 4) {
                k = 1;
            } else if (k % 2 == 1) {
                if (codes[s] / 4 == codes[s + 1] / 4 - 1 && codes[s + 1] / 4 != 12) {
                    k++;
                } else if (codes[s] / 4 != codes[s + 1] / 4) {
                    if (k > i) {
                        i = k;
                    }
                    k = 0;
                }
            } else {
                if (codes[s] / 4 == codes[s + 1] / 4) {
                    k++;
                } else {
                    if (k > i) {
                        i = k;
                    }
                    k = 0;
                }
            }
        }
        if (k > i) {
            i = k;
        }
        if ((i + 1) / 2 >= 5) {
            return true;
        }
        return false;
    }

    /**
     * Exchange sort in place, ascending by code. Because rank is code / 4, this also orders by
     * rank, with the suit breaking ties.
     */
    public static void sortCards(byte[] cards) {
        for (int i = 0; i < cards.length - 1; i++) {
            for (int j = i + 1; j < cards.length; j++) {
                if (cards[i] > cards[j]) {
                    byte temp = cards[i];
                    cards[i] = cards[j];
                    cards[j] = temp;
                }
            }
        }
    }

    /**
     * Expects codes in ascending order and returns the first matching type. It returns -1, the
     * same value as SKIP, when nothing matches, an empty array included.
     */
    public static byte classify(byte[] cards) {
        boolean result = false;
        if (cards.length == 1) {
            result = true;
        }
        if (result) {
            return SINGLE;
        }
        // Two cards of one rank, e.g. codes 20 and 23, which both give 20 / 4 = 5 and 23 / 4 = 5.
        if (cards.length == 2 && cards[0] / 4 == cards[1] / 4) {
            result = true;
        }
        if (result) {
            return PAIR;
        }
        if (isTriple(cards)) {
            return TRIPLE;
        }
        if (isThreePairs(cards)) {
            return THREE_PAIRS;
        }
        if (isFourPairs(cards)) {
            return FOUR_PAIRS;
        }
        if (isFourOfKind(cards)) {
            return FOUR_OF_KIND;
        }
        result = false;
        // A run is three or more cards, each exactly one rank above the one before, and any break
        // leaves result false. Example: codes 0, 5, 9 have ranks 0, 1, 2 and form a run; 40, 44,
        // 48 end on rank 12 and do not.
        if (cards.length >= 3) {
            int i = 1;
            while (true) {
                if (i < cards.length) {
                    if (cards[i - 1] / 4 != cards[i] / 4 - 1) {
                        break;
                    }
                } else {
                    // a run may not end with a 2
                    if (cards[cards.length - 1] / 4 != 12) {
                        result = true;
                    }
                    break;
                }
                i++;
            }
        }
        if (result) {
            return RUN;
        }
        return -1;
    }

    /**
     * True only for exactly three cards of one rank.
     */
    private static boolean isTriple(byte[] cards) {
        boolean result = false;
        if (cards.length == 3 && cards[0] / 4 == cards[1] / 4 && cards[1] / 4 == cards[2] / 4) {
            result = true;
        }
        if (result) {
            return true;
        }
        return false;
    }

    private static boolean isFourOfKind(byte[] cards) {
        boolean result = false;
        if (cards.length == 4 && cards[0] / 4 == cards[1] / 4 && cards[1] / 4 == cards[2] / 4 && cards[2] / 4 == cards[3] / 4) {
            result = true;
        }
        if (result) {
            return true;
        }
        return false;
    }

    /**
     * Six cards whose last is below rank 12. Each odd index must match the rank before it, and
     * each even index must be one rank higher, e.g. ranks 4,4,5,5,6,6.
     */
    private static boolean isThreePairs(byte[] cards) {
        boolean result = false;
        if (cards.length == 6 && cards[5] / 4 != 12) {
            result = true;
        }
        if (result) {
            for (int i = 1; i < cards.length; i++) {
                if (i % 2 == 1 && cards[i - 1] / 4 != cards[i] / 4) {
                    return false;
                }
                if (i % 2 == 0 && cards[i - 1] / 4 != cards[i] / 4 - 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same pattern as isThreePairs, stretched to eight cards and four ranks.
     */
    private static boolean isFourPairs(byte[] cards) {
        boolean result = false;
        if (cards.length == 8 && cards[7] / 4 != 12) {
            result = true;
        }
        if (result) {
            for (int i = 1; i < cards.length; i++) {
                if (i % 2 == 1 && cards[i - 1] / 4 != cards[i] / 4) {
                    return false;
                }
                if (i % 2 == 0 && cards[i - 1] / 4 != cards[i] / 4 - 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Decides whether me, of type me_type, beats enemy. Both arrays are taken as sorted ascending,
     * so the index compared holds each play's highest card. Comparisons use the whole code, so
     * between cards of one rank the suit value decides.
     */
    public static boolean canBeat(byte[] me, byte me_type, byte[] enemy, byte enemy_type) {
        switch (enemy_type) {
            // Against a pass, any play that is not itself a pass wins. A pass falls into the
            // single checks and fails them.
            case SKIP:
                if (me_type != SKIP) {
                    return true;
                }
                // falls through
            case SINGLE:
                if (me_type == SINGLE && me[0] > enemy[0]) {
                    return true;
                }
                // A single 2 (rank 12) is cut by three pairs, four pairs or four of a kind of any
                // rank. The text key looked up depends on whether that 2's code % 4 is below 2.
                if (enemy[0] / 4 == 12 && (me_type == THREE_PAIRS || me_type == FOUR_PAIRS || me_type == FOUR_OF_KIND)) {
                    if (enemy[0] % 4 < 2) {
                        TextResources.lookup("cutHeoBlack");
                    } else {
                        TextResources.lookup("cutHeoRed");
                    }
                    return true;
                }
                break;
            case PAIR:
                // Pairs compare their higher card, at index 1.
                if (me_type == PAIR && me[1] > enemy[1]) {
                    return true;
                }
                // A pair of 2s is cut only by four of a kind or four pairs.
                if (enemy[0] / 4 == 12 && (me_type == FOUR_OF_KIND || me_type == FOUR_PAIRS)) {
                    if (enemy[1] % 4 < 2) {
                        TextResources.lookup("doubleCutHeoBlack");
                    } else if (enemy[0] % 4 >= 2) {
                        TextResources.lookup("doubleCutHeoRed");
                    } else {
                        TextResources.lookup("doubleCutHeoBaR");
                    }
                    return true;
                }
                break;
            case TRIPLE:
                if (me_type == TRIPLE && me[2] > enemy[2]) {
                    return true;
                }
                break;
            case FOUR_OF_KIND:
                // && binds before ||, so any four pairs beat four of a kind, while a rival four of
                // a kind needs a higher top card.
                if (me_type == FOUR_OF_KIND && me[3] > enemy[3] || me_type == FOUR_PAIRS) {
                    TextResources.lookup("4seasonCut");
                    return true;
                }
                break;
            case THREE_PAIRS:
                // Three pairs lose to higher three pairs, compared by the top card at index 5, and
                // to any four of a kind or four pairs.
                if (me_type == THREE_PAIRS && me[5] > enemy[5] || me_type == FOUR_OF_KIND || me_type == FOUR_PAIRS) {
                    TextResources.lookup("3doubleCut");
                    return true;
                }
                break;
            case FOUR_PAIRS:
                if (me_type == FOUR_PAIRS && me[7] > enemy[7]) {
                    TextResources.lookup("4doubleCut");
                    return true;
                }
                break;
            case RUN:
                // Runs must be the same length, and the top card decides; a four-card run cannot
                // answer a three-card one.
                if (me_type == RUN && me.length == enemy.length && me[me.length - 1] > enemy[enemy.length - 1]) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Suggests a play from hand that answers enemy, marks its cards selected and returns their
     * indices into hand.cards, or null. Each search starts above the highest card currently
     * selected, so calling again steps to the next higher option. When that fails, several
     * branches retry from the enemy's top card, which goes back to the lowest answer.
     */
    public static byte[] chooseCards(byte[] enemy, ButtonRow hand) {
        byte[] result = null;
        int i;
        int size = hand.cards.size();
        byte[] checked = hand.getSelectedCodes();
        // prev_max starts at -1 so that any code qualifies, then rises to the enemy's top card and
        // to the top selected card.
        byte prev_max = -1;
        if (enemy != null && enemy.length > 0) {
            prev_max = enemy[enemy.length - 1];
        }
        if (checked != null && checked.length > 0 && checked[checked.length - 1] > prev_max) {
            prev_max = checked[checked.length - 1];
        }
        // The current selection is read before it is cleared; afterwards only the cards picked
        // here end up selected.
        hand.deselectCards();
        // Leading: the first card in hand order above prev_max is picked. Once prev_max passes the
        // last card, card 0 is offered again.
        if (enemy == null || enemy.length == 0) {
            if (hand.cards.isEmpty()) {
                return null;
            }
            for (i = 0; i < size; i++) {
                if (((Card) hand.cards.elementAt(i)).code > prev_max) {
                    ((Card) hand.cards.elementAt(i)).select();
                    return new byte[]{(byte) i};
                }
            }
            ((Card) hand.cards.elementAt(0)).select();
            return new byte[]{0};
        }
        if (enemy.length == 1) {
            // a single 2 can be cut
            if (enemy[0] == 48 || enemy[0] == 49 || enemy[0] == 50 || enemy[0] == 51) {
                result = findConsecutivePairs(-1, hand.cards, 3);
                if (result == null) {
                    result = findQuadruple(-1, hand.cards);
                }
                if (result == null) {
                    result = findConsecutivePairs(-1, hand.cards, 4);
                }

            }
            if (result == null) {
                for (i = 0; i < size; i++) {
                    if (((Card) hand.cards.elementAt(i)).code > prev_max) {
                        ((Card) hand.cards.elementAt(i)).select();
                        return new byte[]{(byte) i};
                    }
                }
                // Retry from the enemy's card alone when the selection had pushed prev_max past
                // every card in hand.
                if (prev_max > enemy[enemy.length - 1]) {
                    prev_max = enemy[enemy.length - 1];
                    for (i = 0; i < size; i++) {
                        if (((Card) hand.cards.elementAt(i)).code > prev_max) {
                            ((Card) hand.cards.elementAt(i)).select();
                            return new byte[]{(byte) i};
                        }
                    }
                }
            }
        } else if (enemy.length == 2) {
            result = findPair(prev_max, hand.cards);
            // a pair of 2s can be cut
            if (result == null && enemy[0] >= 48) {
                result = findQuadruple(-1, hand.cards);
                if (result == null) {
                    result = findConsecutivePairs(-1, hand.cards, 4);
                }
            }
        } else if (enemy.length == 3) {
            // Three cards on the table are either a triple or a run.
            if (isTriple(enemy)) {
                result = findTriple(prev_max, hand.cards);
                if (result == null && prev_max > enemy[enemy.length - 1]) {
                    prev_max = enemy[enemy.length - 1];
                    result = findTriple(prev_max, hand.cards);
                }
            } else {
                result = findRun(prev_max, hand.cards, (byte) enemy.length);
            }
        } else if (enemy.length == 4) {
            // Four of a kind is answered by a higher one, then by any four pairs, then by a retry
            // from the enemy's top card.
            if (isFourOfKind(enemy)) {
                result = findQuadruple(prev_max, hand.cards);
                if (result == null) {
                    result = findConsecutivePairs(-1, hand.cards, 4);
                    if (result == null && prev_max > enemy[enemy.length - 1]) {
                        prev_max = enemy[enemy.length - 1];
                        result = findQuadruple(prev_max, hand.cards);
                    }
                }
            } else {
                result = findRun(prev_max, hand.cards, (byte) enemy.length);
            }
        } else if (enemy.length == 6) {
            if (isThreePairs(enemy)) {
                result = findConsecutivePairs(prev_max, hand.cards, 3);
                if (result == null) {
                    result = findQuadruple(-1, hand.cards);
                }
                if (result == null) {
                    result = findConsecutivePairs(-1, hand.cards, 4);
                }
            } else {
                result = findRun(prev_max, hand.cards, (byte) enemy.length);
            }
        } else if (enemy.length == 8) {
            if (isFourPairs(enemy)) {
                // Four pairs are searched above the enemy's top card rather than prev_max, so
                // repeated calls give the same answer.
                result = findConsecutivePairs(enemy[enemy.length - 1], hand.cards, 4);
            } else {
                result = findRun(prev_max, hand.cards, (byte) enemy.length);
            }
        } else if (enemy.length == 10) {
            result = findRun(prev_max, hand.cards, (byte) enemy.length);
        } else if (enemy.length == 11 || enemy.length == 9 || enemy.length == 7 || enemy.length == 5) {
            result = findRun(prev_max, hand.cards, (byte) enemy.length);
        }

        if (result != null) {
            for (i = 0; i < result.length; i++) {
                ((Card) hand.cards.elementAt(result[i])).select();
            }
        }
        return result;
    }

    /**
     * Scans candidate top cards from the end of the list down. A top card must exceed prev_max and
     * be below code 48, so it is never a 2. For each one it seeks two cards each of num_pairs
     * ranks going down from that rank, and returns 2 * num_pairs indices. Example: num_pairs 3 and
     * a top card of rank 5 need two cards each of ranks 5, 4 and 3.
     */
    private static byte[] findConsecutivePairs(int prev_max, Vector cards, int num_pairs) {
        byte[] result = new byte[num_pairs << 1];
        byte count = 0;
        int found;
        // count is set to the list size here and bounds the inner search.
        for (int i = count = (byte) cards.size(); --i >= 0;) {
            if (((Card) cards.elementAt(i)).code > prev_max && ((Card) cards.elementAt(i)).code < 48) {
                found = 0;
                for (int j = 0; j < num_pairs; j++) {
                    byte c = 0;
                    for (int k = count; --k >= 0;) {
                        if (((Card) cards.elementAt(k)).rank == ((Card) cards.elementAt(i)).rank - j) {
                            result[found++] = (byte) k;
                            if (++c == 2) {
                                break;
                            }
                        }
                    }
                    // Fewer than two cards of a rank end this top card's attempt. found is reset
                    // for the next one, so the partly filled result is overwritten.
                    if (c != 2) {
                        break;
                    }

                }
                if (found == num_pairs << 1) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Scans down from the end for a card above prev_max and below code 48, then gathers three
     * others of its rank. result[0] is that card.
     */
    private static byte[] findQuadruple(int prev_max, Vector cards) {
        byte count = (byte) cards.size();
        if (count < 4) {
            return null;
        }
        for (int i = count; --i >= 0;) {
            if (((Card) cards.elementAt(i)).code > prev_max && ((Card) cards.elementAt(i)).code < 48) {
                byte[] result = new byte[4];
                byte found = 1;
                result[0] = (byte) i;
                for (int j = count; --j >= 0;) {
                    if (i != j && ((Card) cards.elementAt(i)).rank == ((Card) cards.elementAt(j)).rank) {
                        result[found++] = (byte) j;
                        if (found == 4) {
                            return result;
                        }

                    }
                }

            }
        }

        return null;
    }

    /**
     * Returns the first card in list order above prev_max that has a partner of the same rank
     * anywhere in the list, as {card, partner}. Only the first card is checked against prev_max.
     */
    private static byte[] findPair(byte prev_max, Vector cards) {
        byte count = (byte) cards.size();
        for (byte i = 0; i < count; i++) {
            if (((Card) cards.elementAt(i)).code > prev_max) {
                for (byte j = 0; j < count; j++) {
                    if (i != j && ((Card) cards.elementAt(i)).rank == ((Card) cards.elementAt(j)).rank) {
                        return new byte[]{i, j};
                    }
                }

            }
        }

        return null;
    }

    /**
     * Like findPair but needs two partners, returned as {partner, partner, card}.
     */
    private static byte[] findTriple(byte prev_max, Vector cards) {
        byte count = (byte) cards.size();
        for (byte i = 0; i < count; i++) {
            if (((Card) cards.elementAt(i)).code > prev_max) {
                byte found = 0;
                byte[] result = new byte[2];
                for (byte j = 0; j < count; j++) {
                    if (j != i && ((Card) cards.elementAt(i)).rank == ((Card) cards.elementAt(j)).rank) {
                        result[found++] = j;
                        if (found == 2) {
                            return new byte[]{result[0], result[1], i};
                        }

                    }
                }

            }
        }

        return null;
    }

    /**
     * Takes each card above prev_max that is not a 2 as the top of a run and seeks one card for
     * each of the size - 1 ranks below it. result[0] is the top, and later entries go down one
     * rank each. Example: size 3 and a top card of rank 7 need ranks 6 and 5; the first gap
     * abandons that top card.
     */
    private static byte[] findRun(byte prev_max, Vector cards, byte size) {
        byte count = (byte) cards.size();
        if (count < size) {
            return null;
        }
        for (byte i = 0; i < count; i++) {
            byte c;
            if (((Card) cards.elementAt(i)).code > prev_max && ((Card) cards.elementAt(i)).rank != 12) {
                byte[] result = new byte[size];
                result[0] = i;
                for (int j = 1; j < size; j++) {
                    c = 0;
                    for (byte k = 0; k < count; k++) {
                        if (((Card) cards.elementAt(k)).rank + j == ((Card) cards.elementAt(i)).rank) {
                            c = 1;
                            result[j] = k;
                            if (j == size - 1) {
                                return result;
                            }
                            break;
                        }
                    }

                    if (c == 0) {
                        break;
                    }
                }

            }
        }

        return null;
    }
    /**
     * Play types returned by classify and compared in canBeat; SKIP marks a pass.
     */
    public static final byte SKIP = -1;
    public static final byte SINGLE = 0;
    public static final byte RUN = 1;
    public static final byte PAIR = 2;
    public static final byte TRIPLE = 3;
    public static final byte THREE_PAIRS = 4;
    public static final byte FOUR_PAIRS = 5;
    public static final byte FOUR_OF_KIND = 6;
}
