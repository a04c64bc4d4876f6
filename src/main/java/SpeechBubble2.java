/**
 * Draws a bobbing speech bubble: a small pointer cut from Assets.bubbles plus the label text near
 * (x, y), with the label below the point for style 0, above it for 1, to the right for 2 and to
 * the left for 3. Animation is advanced while painting, since update does nothing: each onPress
 * steps offsetY at most every 50 ms and reverses at the ends, so the pointer and text swing
 * between -2 and 3 px. getBounds reports a box computed once in the constructor from text width
 * and style, while bounds holds the anchor rectangle relative to (x, y).
 */
public final class SpeechBubble2 extends BobbingIcon {

    private int style;
    private int offsetY;
    private int offsetStep;
    private long lastTick;
    private int bubbleX;
    private int bubbleY;
    private int bubbleWidth;
    private int bubbleHeight;

    public SpeechBubble2(String text, int posX, int posY, Rect anchor, int style, MenuItem command) {
        this.offsetY = 0;
        this.offsetStep = 1;
        this.lastTick = System.currentTimeMillis();
        this.label = text;
        this.x = posX;
        this.y = posY;
        this.style = style;
        this.command = command;
        this.currentBounds = anchor;
        // Anchor position relative to the bubble, e.g. anchor (90, 40) and position (100, 50) give
        // (-10, -10).
        int relX = anchor.x - posX;
        int relY = anchor.y - posY;
        int anchorWidth = anchor.size.posX;
        this.bounds = new Rect(relX, relY, anchorWidth, anchor.size.posY);
        int textWidth = Fonts.normalFont.getTextWidth(text);
        // The box starts 12x12 around the point; styles 0 and 1 add the text width centred and 15
        // px height. Example: width 40 at (100, 50), style 0 gives x 74, y 44, 52 by 27.
        this.bubbleX = posX - 6;
        this.bubbleY = posY - 6;
        this.bubbleWidth = 12;
        this.bubbleHeight = 12;
        if (style == 2 || style == 3) {
            this.bubbleWidth += textWidth;
        }

        if (style == 0 || style == 1) {
            this.bubbleX -= textWidth >> 1;
            this.bubbleWidth += textWidth;
            this.bubbleHeight += 15;
        }

        // Style 3 text runs left of the point, so the box moves left by the text width; style 2
        // only widens it to the right.
        if (style == 3) {
            this.bubbleX -= textWidth;
        }

        if (style == 1) {
            this.bubbleY -= 7;
        }

        this.focused = true;
    }

    public final void getBounds(int[] out) {
        out[0] = this.bubbleX;
        out[1] = this.bubbleY;
        out[2] = this.bubbleWidth;
        out[3] = this.bubbleHeight;
    }

    public final void update(long time) {
    }

    public final void onPress(int scrollX, int scrollY) {
        long now;
        // Offset goes 0, 1, 2, 3, then reverses on passing 2 and again on passing -1, so it stays
        // within -2 to 3.
        if ((now = System.currentTimeMillis()) - this.lastTick > 50L) {
            this.lastTick = now;
            this.offsetY += this.offsetStep;
            if (this.offsetY < -1 || this.offsetY > 2) {
                this.offsetStep = -this.offsetStep;
            }
        }

        // Styles 0 and 1 bob vertically, styles 2 and 3 horizontally.
        switch (this.style) {
            case 0:
                Display2.graphics.drawRegion(Assets.bubbles, 11, 0, 16, 11, 0, this.x - scrollX, this.y - scrollY + this.offsetY, 3);
                Fonts.normalFont.drawText(Display2.graphics, this.label, this.x - scrollX, this.y - scrollY + 6 + this.offsetY, 3);
                return;
            case 1:
                Display2.graphics.drawRegion(Assets.bubbles, 11, 11, 16, 11, 0, this.x - scrollX, this.y - scrollY + this.offsetY, 3);
                Fonts.normalFont.drawText(Display2.graphics, this.label, this.x - scrollX, this.y - scrollY - 18 + this.offsetY, 3);
                return;
            case 2:
                Display2.graphics.drawRegion(Assets.bubbles, 0, 3, 11, 16, 0, this.x - scrollX + this.offsetY, this.y - scrollY, 3);
                Fonts.normalFont.drawText(Display2.graphics, this.label, this.x - scrollX + 8 + this.offsetY, this.y - scrollY - 8, 0);
                return;
            case 3:
                Display2.graphics.drawRegion(Assets.bubbles, 27, 3, 11, 16, 0, this.x - scrollX + this.offsetY, this.y - scrollY, 3);
                // Subtracting the text width with a top-left anchor makes the text end 8 px left
                // of the point.
                Fonts.normalFont.drawText(Display2.graphics, this.label, this.x - scrollX - 8 + this.offsetY - Fonts.normalFont.getTextWidth(this.label), this.y - scrollY - 8, 0);
            default:
        }
    }

    /**
     * Draws only the bubble; BobbingIcon's own paintIcon is not called.
     */
    public final void paintIcon(int scrollX, int scrollY) {
        this.onPress(scrollX, scrollY);
    }
}
