import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The socket to the game server: frames of int length, flag byte (1 = the body is encrypted) and body
 * ([id][payload]), read by IncomingReader and written by OutgoingQueue, each on its own thread.
 */
public final class Connection {

    public boolean running;
    public DataInputStream dis;
    private DataOutputStream dos;
    private StreamConnection socket;
    private OutgoingQueue queue;
    private Thread reader, writer;
    // decrypts frames flagged 1; none is set: the client and the server exchange plain frames
    private XteaCipher codec;
    public int bytesReceived;
    public PacketSink listener;

    public static XteaCipher getCodec(Connection connection) {
        return connection.codec;
    }

    public static void connect(Connection connection, String host, int port) throws IOException {
        // the threads of the previous socket must be gone: they read the connection's fields
        try {
            if (connection.reader != null) {
                // join blocks until the old threads end, so the old connection must be closed
                // first. An interrupt skips the rest of the wait.
                connection.reader.join();
                connection.writer.join();
            }
        } catch (InterruptedException e) {
        }
        connection.socket = (StreamConnection) Connector.open("socket://" + host + ":" + port);
        connection.dis = connection.socket.openDataInputStream();
        connection.dos = connection.socket.openDataOutputStream();
        // The streams and the queue are set before the threads start, and running is true before
        // they start.
        connection.running = true;
        connection.queue = new OutgoingQueue(connection);
        connection.reader = new Thread(new IncomingReader(connection));
        connection.writer = new Thread(connection.queue);
        connection.reader.start();
        connection.writer.start();
    }

    public static void writePacket(Connection connection, DataPacket packet) throws IOException {
        byte[] body = packet.toByteArray();
        // The length counts the flag byte and the body: a 9-byte body is written as 10, then flag
        // 0 (plain), then the 9 bytes.
        connection.dos.writeInt(body.length + 1);
        connection.dos.writeByte(0);
        connection.dos.write(body);
        connection.dos.flush();
    }

    public final void send(DataPacket packet) {
        // Once closed, packets are dropped, not queued.
        if (running) {
            queue.enqueue(packet);
        }
    }

    /**
     * Drops the packets not sent yet.
     */
    public final void reset() {
        // queue is null until the first connect.
        if (queue != null) {
            queue.clear();
        }
    }

    public final void close() {
        running = false;
        reset();
        try {
            // the connection is released once its streams are closed too
            if (socket != null) {
                socket.close();
                dis.close();
                dos.close();
            }
        } catch (IOException e) {
        }
        // A second close, or a close before any connect, finds no socket and closes nothing.
        socket = null;
    }
}
