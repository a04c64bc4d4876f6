/*
 * Queues outgoing packets so one thread writes them in first-in, first-out order. Enqueue and
 * clear both wake the writer, which drains the queue and then waits under the same lock.
 */
import java.util.Vector;

final class OutgoingQueue implements Runnable {
   private final Vector queue;
   private final Connection owner;

   private OutgoingQueue(Connection owner, byte unused) {
      this.owner = owner;
      this.queue = new Vector();
   }

   public final void enqueue(DataPacket packet) {
      synchronized(this.queue) {
         this.queue.addElement(packet);
         this.queue.notifyAll();
      }
   }

   public final void run() {
      try {
         while(this.owner.running) {
            synchronized(this.queue) {
               // Packets are written while the lock is held, so enqueue and clear block until the
               // drain finishes.
               while(this.owner.running && this.queue.size() > 0) {
                  if(this.owner.running) {
                     DataPacket packet = (DataPacket)this.queue.elementAt(0);
                     this.queue.removeElementAt(0);
                     Connection.writePacket(this.owner, packet);
                  }
               }

               // sleep until a new packet is queued or the queue is cleared
               try {
                  // Wait releases the lock. The running flag is checked again only after a notify,
                  // so stopping the writer needs a wake-up, such as a call to clear.
                  this.queue.wait();
               } catch (InterruptedException e) {
                  ;
               }
            }
         }
      } catch (Exception e) {
         // Any exception from a write ends the writer thread.
         ;
      }
   }

   public final void clear() {
      synchronized(this.queue) {
         this.queue.removeAllElements();
         this.queue.notifyAll();
      }
   }

   OutgoingQueue(Connection owner) {
      this(owner, (byte)0);
   }
}
