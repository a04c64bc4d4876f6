public final class PackedItem {
    public byte kind;
    public int value;
    public String label;
    public int count;
    public int x, y;
    public int level;

}
