import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The bytes of the protocol: a packet's id and payload both ways, and the cipher a frame flagged 1 goes through.
 */
@RunWith(MidpRunner.class)
public class PacketTest {

    @Test
    public void aPacketReadsBackWhatWasWritten() throws Exception {
        DataPacket out = new DataPacket(93);
        out.writeByte(2);
        out.writeInt(-5);
        out.writeString("Tiến Lên");
        out.writeBoolean(true);
        out.writeShort(1990);
        byte[] bytes = out.toByteArray();
        // The first byte is the packet's id; the payload follows it.
        assertEquals(93, bytes[0]);
        DataPacket in = new DataPacket(bytes);
        assertEquals(93, in.id);
        DataInputStream data = in.getDataInput();
        assertEquals(2, data.readByte());
        assertEquals(-5, data.readInt());
        assertEquals("Tiến Lên", data.readUTF());
        assertTrue(data.readBoolean());
        assertEquals(1990, data.readShort());
        // Nothing is left over: the payload is exactly the fields written.
        assertEquals(0, data.available());
    }

    @Test
    public void idsAboveAHundredTwentySevenArriveNegative() {
        // the dispatcher's case -36 is the server's 220
        assertEquals(-36, new DataPacket(new byte[]{(byte) 220}).id);
        // A packet with no payload is its id byte alone.
        assertArrayEquals(new byte[]{64}, new DataPacket(64).toByteArray());
    }

    @Test
    public void theCipherRestoresWhatItEncrypted() {
        XteaCipher cipher = new XteaCipher(0x0123456789ABCDEFL);
        for (int length = 0; length < 20; length++) {
            byte[] plain = new byte[length];
            for (int i = 0; i < length; i++) {
                plain[i] = (byte) (i * 37 + 5);
            }
            byte[] coded = cipher.encrypt(plain);
            // The coded form starts with 4 bytes ahead of the body; the body must differ from the
            // plain bytes.
            assertFalse(length > 0 && java.util.Arrays.equals(plain, java.util.Arrays.copyOfRange(coded, 4, 4 + length)));
            assertArrayEquals(plain, cipher.decrypt(coded));
        }
        // Input too short to decrypt gives null rather than an exception.
        assertNull(cipher.decrypt(new byte[]{1, 2, 3}));
        // The same plain bytes under two keys give different output.
        assertFalse(java.util.Arrays.equals(cipher.encrypt(new byte[8]), new XteaCipher(1L).encrypt(new byte[8])));
    }
}
