/*
 * Horizontal slider holding a value from 0 to maxValue. The left and right keys (-3 and -4) change
 * the value in steps of 2, and a pointer press or drag maps the touch point linearly onto the
 * track. Every change clamps the value, notifies the listener with {null, this}, and drops the
 * cached fill images so the next paint scales them again for the new value. The constructor cuts
 * the end caps and the two body tiles from Fonts.scrollBarImage, and paint draws the filled part,
 * the empty part and the thumb at the fill end.
 */
import javax.microedition.lcdui.Image;

public final class ScrollBar extends ScrollWidget {
    /**
     * A byte, so maxValue can be at most 127. It divides the track mapping, so it must stay above
     * 0.
     */
    public byte maxValue = 100;
    public int value = 0;
    private Image leftCap;
    private Image rightCap;
    private Image bodyTile;
    private Image bodyTileRight;
    private boolean showThumb = true;
    /**
     * Half of this width is kept free at each end, so the thumb's centre can reach both ends of
     * the track.
     */
    private int capWidth;
    private Image leftFill;
    private Image rightFill;

    public ScrollBar(int x, int y, int width) {
        this.setBounds(x, y, width, Math.max(Fonts.scrollBarImage.getHeight(), Fonts.thumbImage.getHeight()));
        // Columns 0-2 form the left cap, columns 5-7 the right cap, and columns 3 and 4 the
        // one-pixel tiles stretched for the filled and empty parts.
        this.leftCap = Image.createImage(Fonts.scrollBarImage, 0, 0, 3, Fonts.scrollBarImage.getHeight(), 0);
        this.rightCap = Image.createImage(Fonts.scrollBarImage, 5, 0, 3, Fonts.scrollBarImage.getHeight(), 0);
        this.bodyTile = Image.createImage(Fonts.scrollBarImage, 3, 0, 1, Fonts.scrollBarImage.getHeight(), 0);
        this.bodyTileRight = Image.createImage(Fonts.scrollBarImage, 4, 0, 1, Fonts.scrollBarImage.getHeight(), 0);
        this.focusable = true;
        // The whole bar image width is taken as the cap allowance, not just the 3-pixel caps.
        this.capWidth = Fonts.scrollBarImage.getWidth();
    }

    public final boolean handleKey(int type, int key) {
        // Type 0 with key -3 moves the value left and -4 moves it right; any other input returns
        // false.
        if (type == 0 && key == -3) {
            if (this.value == 0) {
                // At the end of the range the key is refused with false, so a parent can use it,
                // for example to move the focus.
                return false;
            } else {
                this.value -= 2;
                if (this.value < 0) {
                    this.value = 0;
                }

                if (this.listener != null) {
                    this.listener.onEvent(new Object[]{null, this});
                }

                // The scaled fills depend on the value, so they are dropped here and rebuilt on
                // the next paint.
                this.leftFill = null;
                this.rightFill = null;
                return true;
            }
        } else if (type == 0 && key == -4) {
            if (this.value == this.maxValue) {
                return false;
            } else {
                this.value += 2;
                if (this.value > this.maxValue) {
                    this.value = this.maxValue;
                }

                if (this.listener != null) {
                    this.listener.onEvent(new Object[]{null, this});
                }

                this.leftFill = null;
                this.rightFill = null;
                return true;
            }
        } else {
            return false;
        }
    }

    public final void paintContent() {
        // Example: width 108 and capWidth 8 give a track of 100; value 30 of 100 then fills 30
        // pixels.
        int trackWidth = this.width - this.capWidth;
        int fillWidth = this.value * trackWidth / this.maxValue;
        int imageHeight = Fonts.scrollBarImage.getHeight();
        // A fill of 3 pixels or less has no room for a cap plus body, so the right cap turned by
        // transform 3 (a 180-degree rotation) serves as the left end.
        if (fillWidth > 3) {
            Display2.graphics.drawImage(this.leftCap, this.capWidth >> 1, 0, 20);
            if (this.leftFill == null) {
                this.leftFill = ImageTools.scaleImage(this.bodyTile, fillWidth - 3, imageHeight);
            }

            Display2.graphics.drawImage(this.leftFill, (this.capWidth >> 1) + 3, 0, 20);
        } else {
            // Transform 3 rotates the right cap by 180 degrees so it reads as a left end.
            Display2.graphics.drawRegion(this.rightCap, 0, 0, 3, imageHeight, 3, this.capWidth >> 1, 0, 20);
        }

        // The same choice applies on the empty side. With 3 pixels or less left, the rotated left
        // cap closes the bar at trackWidth - 3.
        if (trackWidth - fillWidth > 3) {
            if (this.rightFill == null) {
                this.rightFill = ImageTools.scaleImage(this.bodyTileRight, trackWidth - fillWidth - 3, imageHeight);
            }

            Display2.graphics.drawImage(this.rightFill, (this.capWidth >> 1) + fillWidth, 0, 20);
            Display2.graphics.drawImage(this.rightCap, (this.capWidth >> 1) + trackWidth - this.rightCap.getWidth(), 0, 20);
        } else {
            Display2.graphics.drawRegion(this.leftCap, 0, 0, 3, imageHeight, 3, trackWidth - 3, 0, 20);
        }

        if (this.showThumb && Fonts.thumbImage != null) {
            // Anchor 3 centres the thumb on the fill end and on the bar's mid-height.
            Display2.graphics.drawImage(Fonts.thumbImage, (this.capWidth >> 1) + fillWidth, imageHeight >> 1, 3);
        }

    }

    public final boolean pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        // Inverse of the paint mapping. With absX 10, capWidth 8 and a press at x 64: (64 - 14) *
        // 100 / 100 = 50, and the result is clamped to 0..maxValue.
        this.value = (x - (this.absX() + (this.capWidth >> 1))) * this.maxValue / (this.width - this.capWidth);
        if (this.value < 0) {
            this.value = 0;
        }

        if (this.value > this.maxValue) {
            this.value = this.maxValue;
        }

        this.listener.onEvent(new Object[]{null, this});
        this.leftFill = null;
        this.rightFill = null;
        return true;
    }

    public final boolean pointerDragged(int x, int y) {
        // Making the bar the active widget and marking it dragging keeps the drag routed here. The
        // drag then reuses the press mapping.
        Display2.getCurrent().activeWidget = this;
        this.dragging = true;
        return this.pointerPressed(x, y);
    }
}
