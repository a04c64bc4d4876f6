/**
 * Plain record of one player's result, counts, and level and money changes.
 */
public final class PackedItem {
    public byte result;
    public int playerId;
    public String label;
    public int count;
    public int levelPercent, levelChange;
    public int moneyChange;

}
