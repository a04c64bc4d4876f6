/**
 * Plain holder pairing a card byte array with a player id.
 */
public final class ByteBlock {

    public byte[] cards;
    public int playerId;
}
