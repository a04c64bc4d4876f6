import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item placed in a home (a decoration with a note): drawn with its item image; in the own home it can be
 * moved or removed.
 */
public final class Message extends BobbingIcon {

    // the item's image id
    public int imageId;
    public int itemId;
    public String text;

    public Message() {
        this.bounds = new Rect(0, 0, 0, 0);
    }

    public final void update(long currentTime) {
        Image image = Assets.getItemImage(imageId);
        if (image != null) {
            // The image is centred on the item's x and sits above its y, so a 40×30 image gives
            // bounds x -20, y -30, size 40×30. This matches the HCENTER | BOTTOM anchor used when
            // drawing.
            bounds.x = -(image.getWidth() >> 1);
            bounds.y = -image.getHeight();
            bounds.size.posX = image.getWidth();
            bounds.size.posY = image.getHeight();
        }
        super.update(currentTime);
    }

    public final void onPress(int scrollX, int scrollY) {
        Image image = Assets.getItemImage(imageId);
        if (image != null) {
            Display2.graphics.drawImage(image, x - scrollX, y - scrollY, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    public final void paintIcon(int scrollX, int scrollY) {
        onPress(scrollX, scrollY);
        // The item image is drawn first, so the base icon paints over it.
        super.paintIcon(scrollX, scrollY + bounds.size.posY);
    }
}
