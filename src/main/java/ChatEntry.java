/*
 * Supplies a chat entry's display data to a slot: a status icon, a title and a subtitle. The icon,
 * count and description methods that have no data return null.
 */
import javax.microedition.lcdui.Image;

public final class ChatEntry implements SlotContent {
   public int id;
   public String title;
   public String subtitle;
   public byte status = 0;
   public boolean read;
   public boolean replied;

   public final Image getImage() {
      // Icon index 1 means read, 2 means replied but unread, and 0 means neither. Read wins when
      // both flags are set.
      if(this.read) {
         return Assets.statusIcons[1];
      } else {
         return this.replied?Assets.statusIcons[2]:Assets.statusIcons[0];
      }
   }

   public final Image getIconImage() {
      return null;
   }

   public final String getTitle() {
      // status 5 marks a system message
      return this.status == 5?"Hệ thống":this.title;
   }

   public final String getSubtitle() {
      return this.subtitle;
   }

   public final String getCountText() {
      return null;
   }

   public final String getDescription() {
      return null;
   }
}
