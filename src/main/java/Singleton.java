public final class Singleton {
    private static Singleton instance;

    public static Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }

    /**
     * Tiến Lên: the local player passes (answered by [40] 49).
     */
    public static void skipTurn(int roomId, int tableId) {
        // The packet is closed once sent, so every call builds a new one.
        DataPacket packet = Network.tableRequest(49, roomId, tableId);
        Network.connection.send(packet);
        packet.close();
    }

    /**
     * Tiến Lên: the host sets how many play at the table (no answer).
     */
    public static void setPlayerCount(int roomId, int tableId, int count) {
        DataPacket packet = Network.tableRequest(18, roomId, tableId);
        packet.writeInt(count);
        Network.connection.send(packet);
        packet.close();
    }

    /**
     * Cờ tướng: a move from one point to another (answered by [40] 21).
     */
    public static void sendMove(int roomId, int tableId, byte from, byte to) {
        // from and to are written as single bytes, so both must fit in a byte.
        DataPacket packet = Network.tableRequest(21, roomId, tableId);
        packet.writeByte(from);
        packet.writeByte(to);
        Network.connection.send(packet);
        packet.close();
    }

    /**
     * Cờ tướng: the answer to the opponent's draw offer (answered by [40] 25 draw, or [40] 26 to the offerer).
     */
    public static void answerDraw(int roomId, int tableId, boolean agree) {
        DataPacket packet = Network.tableRequest(25, roomId, tableId);
        // true accepts the draw, false declines it.
        packet.writeBoolean(agree);
        Network.connection.send(packet);
        packet.close();
    }
}
