import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The other player of the world tests: a plain socket speaking the game's protocol to the stand-in server. It
 * registers, creates its character, sends requests and keeps the replies it gets.
 */
class Peer {
    int id;
    final String name;
    private final Socket socket;
    private final DataOutputStream out;
    private final List<byte[]> replies = new ArrayList<>();

    /** A new account with a character of the name, in the world (map 1). */
    Peer(String name) throws Exception {
        this.name = name;
        StandIn.start();
        socket = new Socket("127.0.0.1", StandIn.GAME_PORT);
        out = new DataOutputStream(socket.getOutputStream());
        Thread reader = new Thread(this::read);
        reader.setDaemon(true);
        reader.start();
        // Request 10 registers a name made unique by the clock; reply 3 carries the new id as its
        // first int.
        send(10, "p" + System.nanoTime() % 1000000000L, "secret");
        id = next(3, r -> true).readInt();
        // Request 31 creates the character; its reply 29 means the peer is in the world.
        send(31, (byte) 0, name);
        next(29, r -> true);
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                // A frame is an int length that counts the flag byte, then the flag, then the id
                // and payload. A reply of id plus 4 bytes arrives with length 6. The flag is read
                // and dropped.
                byte[] frame = new byte[in.readInt() - 1];
                in.readByte();
                in.readFully(frame);
                synchronized (replies) {
                    replies.add(frame);
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** Sends a request: ints, bytes, shorts, booleans, strings and byte arrays in order. */
    void send(int request, Object... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeByte(request);
        for (Object field : fields) {
            if (field instanceof Integer) {
                data.writeInt((Integer) field);
            } else if (field instanceof Byte) {
                data.writeByte((Byte) field);
            } else if (field instanceof Short) {
                data.writeShort((Short) field);
            } else if (field instanceof Boolean) {
                data.writeBoolean((Boolean) field);
            } else if (field instanceof byte[]) {
                data.write((byte[]) field);
            } else {
                // Any other type is cast to String, so anything other than a String fails here.
                data.writeUTF((String) field);
            }
        }
        // Locking the stream keeps frames from concurrent senders from interleaving.
        synchronized (out) {
            out.writeInt(bytes.size() + 1);
            out.writeByte(0);
            out.write(bytes.toByteArray());
            out.flush();
        }
    }

    interface Match {
        boolean test(DataInputStream payload) throws IOException;
    }

    /** Waits for the first reply of the id whose payload matches, takes it and returns its payload, read as far as the match read it. */
    DataInputStream next(int reply, Match matches) throws Exception {
        // 500 polls at 20 ms: about 10 seconds before failing.
        for (int i = 0; i < 500; i++) {
            synchronized (replies) {
                for (byte[] frame : replies) {
                    // The payload starts after the id byte.
                    DataInputStream payload = new DataInputStream(new ByteArrayInputStream(frame, 1, frame.length - 1));
                    // The reply id is cast to byte so ids above 127 compare as negative, as
                    // frame[0] holds them.
                    if (frame[0] == (byte) reply && matches.test(payload)) {
                        // Removed by identity, and the loop ends at once, so the list is not
                        // changed while it is iterated.
                        replies.remove(frame);
                        return payload;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply " + reply);
    }

    /** Forgets the replies got so far. */
    void clear() {
        synchronized (replies) {
            replies.clear();
        }
    }

    void close() throws IOException {
        socket.close();
    }
}
