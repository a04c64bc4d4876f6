import java.io.IOException;

final class PageLoadTask implements Runnable {
   private final String pageName;
   private final int pageIndex;
   private final Connection owner;

   PageLoadTask(Connection conn, String pageName, int pageIndex) {
      this.owner = conn;
      this.pageName = pageName;
      this.pageIndex = pageIndex;
   }

   public final void run() {
      this.owner.close();

      try {
         Connection.connect(this.owner, this.pageName, this.pageIndex);
         if(this.owner.listener != null) {
            this.owner.listener.onConnected();
         }
      } catch (IOException e) {
         if(this.owner.listener != null) {
            this.owner.close();
            this.owner.listener.onConnectFailed();
         }
      }
   }
}
