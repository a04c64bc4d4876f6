import javax.microedition.lcdui.Image;

public final class SlotContentImpl implements SlotContent {
   public int imageIndex;
   public int current;
   public int total;
   public int roomId;
   public String title;
   // the entry result of the room ChatRoom entered (its role)
   public int role;
   private Image cachedImage;
   private String cachedCount;

   public final Image getIconImage() {
      // Picks the icon by fill in thirds: total 9 gives 0 for 6+, 1 for 3–5, 2 for 1–2, 3 when
      // empty. Under total 3, every current maps to 0.
      int third = this.total / 3;
      int state = 3;
      if (this.current >= third << 1) {
         state = 0;
      } else if (this.current >= third) {
         state = 1;
      } else if (this.current > 0) {
         state = 2;
      }

      return Assets.slotStateIcons[state];
   }

   public final Image getImage() {
      // The first image chosen is kept even if the mode changes. Mode 18 on screens up to 128 high
      // has none, and mode 0 returns only an earlier one.
      if (PacketDispatcher.protocolMode == 18) {
         if (Display2.height <= 128) {
            return null;
         }

         this.cachedImage = this.cachedImage == null ? Assets.bigIcon : this.cachedImage;
      } else if (PacketDispatcher.protocolMode != 0) {
         this.cachedImage = this.cachedImage == null ? Assets.slotIcons[this.imageIndex] : this.cachedImage;
      }

      return this.cachedImage;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getSubtitle() {
      return null;
   }

   public final String getCountText() {
      // Mode 18 rebuilds "current/total" on every call. Other nonzero modes cache "total-current"
      // once, so later changes don't show.
      if (PacketDispatcher.protocolMode == 18) {
         this.cachedCount = "" + this.current + "/" + this.total;
      }

      if (this.cachedCount == null && PacketDispatcher.protocolMode != 0) {
         this.cachedCount = "" + this.total + "-" + this.current;
      }

      return this.cachedCount;
   }

   public final String getDescription() {
      return null;
   }
}
