/**
 * Plain holder for a kind code, an x and y position and a time value.
 */
public final class Token {
    public byte kind;
    public int x;
    public int y;
    public long time;

    public Token(byte kind) {
        this.kind = kind;
    }
}
