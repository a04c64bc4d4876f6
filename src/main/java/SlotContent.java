import javax.microedition.lcdui.Image;

/**
 * Display data for a slot; the implementation returns null for some texts.
 */
public interface SlotContent {
   Image getImage();

   Image getIconImage();

   String getTitle();

   String getSubtitle();

   String getCountText();

   String getDescription();
}
