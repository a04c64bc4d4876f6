/*
 * Reconnects the owner to the given host and port. It closes the owner first, then reports success
 * or failure to the listener if one is set.
 */
import java.io.IOException;

final class PageLoadTask implements Runnable {
   private final String host;
   private final int port;
   private final Connection owner;

   PageLoadTask(Connection conn, String host, int port) {
      this.owner = conn;
      this.host = host;
      this.port = port;
   }

   public final void run() {
      this.owner.close();

      try {
         Connection.connect(this.owner, this.host, this.port);
         if(this.owner.listener != null) {
            this.owner.listener.onConnected();
         }
      } catch (IOException e) {
         // When no listener is set, a failed connect is ignored without a second close.
         if(this.owner.listener != null) {
            this.owner.close();
            this.owner.listener.onConnectFailed();
         }
      }
   }
}
