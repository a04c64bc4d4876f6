/**
 * A game server in the server list: its name, host and port. The list entries of packet 64 carry
 * two more numbers, which the client does not use.
 */
public final class ItemInfo2 {

    public String name;
    public String host;
    public int port;

    /**
     * The last two values are accepted and dropped.
     */
    public ItemInfo2(String name, String host, int port, int unused1, int unused2) {
        this.name = name;
        this.host = host;
        this.port = port;
    }
}
