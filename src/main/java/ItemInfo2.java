/**
 * A game server in the server list: its name, host (value) and port (kind). The list entries of packet 64 carry
 * two more numbers, which the client does not use.
 */
public final class ItemInfo2 {

    public String name;
    public String value;
    public int kind;

    public ItemInfo2(String name, String value, int kind, int unused1, int unused2) {
        this.name = name;
        this.value = value;
        this.kind = kind;
    }
}
