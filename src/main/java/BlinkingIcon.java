/*
 * Draws an icon image centred over a background icon that switches when the item is focused, and
 * while focused makes the image hop up by two pixels, toggling at most once every 300 ms of paint
 * calls.
 */
import javax.microedition.lcdui.Image;

final class BlinkingIcon extends ToggleItem {
    private boolean flashOn = false;
    private long lastFlashTime = 0;
    public Image image;

    public BlinkingIcon(MapScreen mapScreen) {
        margin = 0;
        padding = 0;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void paintBackdrop() {

    }

    public final void paintContent() {
        Image bg = focused ? Assets.icons[1] : Assets.icons[0];
        // Shift binds looser than minus, so this is (width - imageWidth) / 2, e.g. width 40 and
        // image 24 give 8.
        Display2.graphics.drawImage(bg, width - bg.getWidth() >> 1, height - bg.getHeight() >> 1,0);
        // Losing focus clears the hop so the image returns to its resting position.
        if(!focused) flashOn = false;
        if (flashOn)
            Display2.graphics.drawImage(image, width - image.getWidth() >> 1, (height - image.getHeight() >> 1) - 2,0);
        else
            Display2.graphics.drawImage(image, width - image.getWidth() >> 1, height - image.getHeight() >> 1,0);

        long currentTime = System.currentTimeMillis();
        if (focused && currentTime - lastFlashTime >= 300) {
            lastFlashTime = currentTime;
            flashOn = !flashOn;
        }
    }
}
