/*
 * Holds one menu entry's command id, optional payload, label, icon and callback, and invoke
 * forwards an argument to that callback. The constructors all chain to the four-argument one, and
 * the payload is set only by the constructor that takes it.
 */
import javax.microedition.lcdui.Image;

public final class MenuItem {
   public int commandId;
   public Object data;
   public String label;
   public Image icon;
   public Callback listener;

   public MenuItem(String label, Callback listener) {
      // Items built from only a label and a callback get command id -1.
      this(-1, label, listener);
   }

   public MenuItem(int commandId, String label, Callback listener) {
      this(-1, label, (Image)null, listener);
      this.commandId = commandId;
   }

   public MenuItem(Object data, int commandId, String label, Callback listener) {
      this(commandId, label, (Image)null, listener);
      this.data = data;
   }

   public MenuItem(int commandId, String label, Image icon, Callback listener) {
      this.commandId = commandId;
      this.label = label;
      this.icon = icon;
      this.listener = listener;
   }

   public final void invoke(Object argument) {
      // With no callback set, invoke does nothing.
      if(this.listener != null) {
         this.listener.onEvent(argument);
      }

   }
}
