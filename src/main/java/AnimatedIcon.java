/*
 * Plays a looping sprite strip as a map icon. The constructor picks the strip and frame count from
 * the kind, then derives the frame size and a bounds box anchored at bottom centre. update steps
 * one frame per 100 ms, and paintIcon draws that frame through onPress, shifted by the view offset
 * and the kind's yOffset.
 */
import javax.microedition.lcdui.Image;

final class AnimatedIcon extends BobbingIcon {
    private Image frames;
    private int frameIndex;
    private int frameCount;
    private long lastFrameTime;
    private int frameWidth;
    private int frameHeight;
    private int yOffset = 0;

    public AnimatedIcon(MapScreen screen, byte kind, int x, int y) {
        this.enabled = false;
        this.x = x;
        this.y = y;
        this.frameIndex = 0;
        // Only kinds 5, 6 and 7 set frames; any other kind leaves it null and the width read below
        // fails.
        switch(kind) {
        case 5:
            this.frames = Assets.smokeSheet;
            this.frameCount = 2;
            break;
        case 6:
            this.frames = Assets.dustSheet;
            this.frameCount = 2;
            this.yOffset = -8;
            break;
        case 7:
            this.frames = Assets.fireSheet;
            this.frameCount = 3;
            this.yOffset = -20;
        }

        this.frameWidth = this.frames.getWidth() / this.frameCount;
        this.frameHeight = this.frames.getHeight();
        this.bounds = new Rect(-(this.frameWidth >> 1), -this.frameHeight, this.frameWidth, this.frameHeight);
    }

    public final void onPress(int offsetX, int offsetY) {
        Display2.graphics.drawRegion(
            this.frames, this.frameIndex * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, this.x - (this.frameWidth >> 1) - offsetX,
            this.y - this.frameHeight - offsetY + this.yOffset, 0
        );
    }

    public final void paintIcon(int offsetX, int offsetY) {
        this.onPress(offsetX, offsetY);
    }

    public final void update(long time) {
        super.update(time);
        if (time - this.lastFrameTime >= 100L) {
            // A 3-frame strip cycles 0, 1, 2, 0, and a late update still advances only one frame.
            this.frameIndex = (this.frameIndex + 1) % this.frameCount;
            this.lastFrameTime = time;
        }
    }
}
