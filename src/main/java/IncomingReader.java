/*
 * Reads framed messages from the owner's input stream on its own thread and passes each one as a
 * packet to the listener. It stops on an end marker, an empty or short frame, or a read error. If
 * the connection is still marked running at that point, the reader reports the disconnect and
 * closes the connection.
 */
import java.io.ByteArrayOutputStream;

final class IncomingReader implements Runnable {
   private final Connection owner;

   private IncomingReader(Connection owner, byte unused) {
      this.owner = owner;
   }

   public final void run() {
      try {
         while(this.owner.running) {
            DataPacket packet;
            int length;
            // A length of -1 is treated as the end marker and stops reading.
            if((length = this.owner.dis.readInt()) == -1) {
               packet = null;
            } else {
               // the announced length includes the flag byte read next
               length--;
               byte flag = (byte)this.owner.dis.read();
               // the buffer grows with the bytes that actually arrive
               ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(length, 4096));
               byte[] chunk = new byte[Math.min(length, 4096)];
               int count = 0;
               int offset = 0;

               // A read that returns -1 ends this loop early. The offset then stays below the
               // length, so the frame is dropped below.
               while(count != -1 && offset < length) {
                  if((count = this.owner.dis.read(chunk, 0, Math.min(chunk.length, length - offset))) > 0) {
                     received.write(chunk, 0, count);
                     offset += count;
                  }
               }

               byte[] data = received.toByteArray();

               // An announced length of 1 leaves an empty body, which also stops the reader.
               if(length == 0 || offset < length) {
                  packet = null;
               } else {
                  // flag 1 marks a payload that has to be decoded first
                  if(flag == 1) {
                     packet = new DataPacket(Connection.getCodec(this.owner).decrypt(data));
                  } else {
                     packet = new DataPacket(data);
                  }

                  // The extra 5 bytes count the 4-byte length field and the flag byte. An
                  // announced length of 101 adds 105.
                  this.owner.bytesReceived += length + 5;
               }
            }

            if(packet == null) {
               break;
            }

            try {
               // Errors thrown by the listener are ignored, so one bad message does not stop the
               // loop.
               this.owner.listener.onMessage(packet);
            } catch (Exception e) {
               ;
            }
         }
      } catch (Exception e) {
         ;
      }

      // Once running has been cleared, the reader exits without notifying anyone or closing.
      if(this.owner.running) {
         if(this.owner.listener != null) {
            this.owner.listener.onDisconnected();
         }

         this.owner.close();
      }

   }

   IncomingReader(Connection owner) {
      this(owner, (byte)0);
   }
}
