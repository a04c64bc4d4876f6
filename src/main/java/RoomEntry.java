/**
 * Mutable record of one room's listing data; all fields are public and start at zero, false or
 * null.
 */
public final class RoomEntry {

    public int roomId;
    public String roomName;
    public int playerCount;
    public boolean locked;
    public int maxPlayers;
    public int level;
    public int score;
    public long lastSeen;
    public int posX;
    public int posY;

    public RoomEntry() {
    }
}
