public final class Token {
    public byte kind;
    public int index;
    public int count;
    public long time;

    public Token(byte kind) {
        this.kind = kind;
    }
}
