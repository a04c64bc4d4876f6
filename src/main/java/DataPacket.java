/*
 * Carries one message as an id byte followed by a payload. A packet built from received bytes
 * exposes the payload through getDataInput; a packet built from an id collects a payload through
 * the write helpers, and toByteArray puts the id in front of whatever was written. The static
 * helpers build particular requests and hand them to Network, either as raw byte arrays with id 98
 * or as DataPacket objects.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DataPacket {

    public int id;
    private DataInputStream  dataIn;
    private ByteArrayOutputStream byteBuffer;
    private DataOutputStream dataOut;
    /**
     * Defaults to true; only the two-argument constructor can set it false.
     */
    public boolean ready = true;

    public DataPacket(int packetId) {
        this(packetId, true);
    }

    public DataPacket(int packetId, boolean ready) {
        this.id = packetId;
        this.ready = ready;
    }

    /**
     * The first byte becomes the id, sign-extended, so a byte of 0xFF gives -1, and the rest is
     * readable through getDataInput. At least one byte is needed, since an empty array makes the
     * new array length negative and throws.
     */
    DataPacket(byte[] data) {
        byte[] trimmedData = new byte[data.length-1];
        System.arraycopy(data, 1, trimmedData, 0, trimmedData.length);
        id = data[0];


        dataIn = new DataInputStream(new ByteArrayInputStream(trimmedData));
        ready = true;
    }

    public final byte[] toByteArray() {
        // With nothing written, the frame is the id byte alone.
        if (byteBuffer == null)
            return new byte[]{(byte) id};

        byte[] b = byteBuffer.toByteArray();
        byte[] data = new byte[b.length + 1];
        // The cast keeps only the low eight bits of id, e.g. 300 goes out as 44.
        data[0] = (byte) id;
        System.arraycopy(b, 0, data, 1, b.length);
        return data;
    }

    public final DataInputStream getDataInput() {
        return dataIn;
    }

    /**
     * The buffer is created on the first write, so a packet never written to stays a single byte
     * in toByteArray.
     */
    public final DataOutputStream getDataOutput() {

        if (byteBuffer == null) {
            byteBuffer = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteBuffer);
        }

        return dataOut;
    }

    /**
     * Writes a byte to the stream (even though its an int)
     * @param val the byte (as integer)
     */
    public final void writeByte(int val)
    {
        // IOExceptions from the write helpers are dropped and the packet simply lacks that value.
        try {
            getDataOutput().writeByte(val);
        } catch (IOException e) {

        }
    }

    public final void writeString(String val)
    {
        try {
            // writeUTF prefixes a two-byte length, and a string whose encoding exceeds 65535 bytes
            // throws, which is dropped here.
            getDataOutput().writeUTF(val);
        } catch (IOException e) {

        }
    }

    public final void writeInt(int val)
    {
        try {
            getDataOutput().writeInt(val);
        } catch (IOException e) {

        }
    }

    public final void writeBoolean(boolean val)
    {
        try {
            getDataOutput().writeBoolean(val);
        } catch (IOException e) {

        }
    }

    public final void writeShort(int val)
    {
        try {
            // Only the low 16 bits of val are written.
            getDataOutput().writeShort(val);
        } catch (IOException e) {

        }
    }

    /**
     * Either stream may be null, depending on whether the packet was parsed or written to.
     */
    public final void close() {
        try {
            if (dataIn != null)
                dataIn.close();

            if (dataOut != null)
                dataOut.close();
        } catch (IOException e) {

        }
    }

    public DataPacket() {
    }

    // Shared helpers

    public static void requestBag()
    {
        // Passes these four payload bytes to Network.send with packet id 98 instead of building a
        // DataPacket.
        byte[] data = new byte[4];
        data[0] = 15;
        data[1] = 120;
        data[2] = 0;
        data[3] = 100;
        Network.send(98, data);
    }

    public static void sell(int itemId, int amount)
    {
        // The payload is two sub-command bytes, then item id and amount as four-byte big-endian
        // ints.
        DataPacket packet = new DataPacket(98);
        packet.writeByte(18);
        packet.writeByte(93);
        packet.writeInt(itemId);
        packet.writeInt(amount);
        Network.connection.send(packet);
    }

    public static void requestFarmFriends(int offset, int count)
    {
        DataPacket packet = new DataPacket(98);
        packet.writeByte(7);
        packet.writeByte(1);
        packet.writeInt(offset);
        packet.writeInt(10);
        Network.connection.send(packet);
    }

    public static void sendGift(int itemId, int[] friendIds)
    {
        DataPacket packet = new DataPacket(98);
        packet.writeByte(15);
        packet.writeByte(91);
        packet.writeInt(itemId);
        // The count goes before the ids so the reader knows how many ints follow; an empty array
        // sends only a count of zero.
        packet.writeInt(friendIds.length);
        for (int i = 0; i < friendIds.length; i++) {
            packet.writeInt(friendIds[i]);
        }
        Network.connection.send(packet);
    }

    public static void requestTopList(byte cmd)
    {
        byte[] data = new byte[2];
        data[0] = 7;
        data[1] = cmd;
        Network.send(98, data);
    }

    public static void requestGiftFriends(int offset, int count)
    {
        DataPacket packet = new DataPacket(98);
        packet.writeByte(7);
        packet.writeByte(2);
        packet.writeInt(0);
        packet.writeInt(10);
        Network.connection.send(packet);
    }
}
