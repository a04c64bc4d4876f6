/**
 * Reads the packets of the current game or room, those the dispatcher does not handle itself.
 */
public interface MessageHandler {
    void handle(DataPacket packet);
}
