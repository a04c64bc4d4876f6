/*
 * Stand-in for the phone's SMS service and the operator's billing, for MicroEmulator (whose own sms:// connection
 * returns nothing). It is NOT a real SMS service: nothing leaves this machine.
 *
 * MicroEmulator loads it with `--impl SmsService` (it must be on the emulator's class path, see README), and it
 * takes over the `sms://` connections of the MIDlet. A text message sent there is handed to the billing stand-in,
 * which records it (address and text) and answers unpaid: no balance changes anywhere, and nothing here can make
 * a payment succeed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorDelegate;

public class SmsService implements ImplementationInitialization, ConnectorDelegate {

    /** The billing stand-in: every text message sent, as "address text". */
    public static final List<String> billed = new ArrayList<>();
    /** The sms:// connections opened and not closed yet. */
    public static int open;

    /** Records the message; it stays unpaid. */
    static synchronized void bill(String address, String text) {
        billed.add(address + " " + text);
        System.out.println("billing stand-in: " + address + " \"" + text + "\": unpaid");
    }

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name) {
        return new Sms(name);
    }

    public Connection open(String name, int mode) {
        return open(name);
    }

    public Connection open(String name, int mode, boolean timeouts) {
        return open(name);
    }

    public DataInputStream openDataInputStream(String name) throws IOException {
        throw new IOException("not a stream: " + name);
    }

    public DataOutputStream openDataOutputStream(String name) throws IOException {
        throw new IOException("not a stream: " + name);
    }

    public InputStream openInputStream(String name) throws IOException {
        throw new IOException("not a stream: " + name);
    }

    public OutputStream openOutputStream(String name) throws IOException {
        throw new IOException("not a stream: " + name);
    }

    /** An sms:// connection: text messages only, sent to the billing stand-in; nothing is received. */
    static class Sms implements MessageConnection {
        private final String address;

        private boolean closed;

        Sms(String address) {
            this.address = address;
            open++;
        }

        public Message newMessage(String type) {
            return newMessage(type, address);
        }

        public Message newMessage(String type, String to) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("text messages only");
            }
            Text message = new Text();
            message.setAddress(to);
            return message;
        }

        /**
         * Always 1 in this stub, while the Wireless Messaging API counts the segments the message
         * needs, or gives 0 if it cannot be sent.
         */
        public int numberOfSegments(Message message) {
            return 1;
        }

        public Message receive() throws IOException {
            throw new IOException("nothing is received");
        }

        public void send(Message message) throws IOException {
            if (!(message instanceof Text) || message.getAddress() == null) {
                throw new IOException("no text message or no address");
            }
            bill(message.getAddress(), ((Text) message).getPayloadText());
        }

        /**
         * The listener is ignored in this stub; the Wireless Messaging API registers it.
         */
        public void setMessageListener(MessageListener listener) {
        }

        public void close() {
            if (!closed) {
                closed = true;
                open--;
            }
        }
    }

    static class Text implements TextMessage {
        private String address, text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
