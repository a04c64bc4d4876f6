import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A cell with a text and/or an icon or image: it paints its background, the icon, the (wrapped or scrolling) text
 * and its border; focus gained and lost switch its state.
 */
public class Label extends ScrollWidget {

    public String text;
    public SmileyText font;
    public SmileyText focusFont;
    // Graphics anchor of the text: LEFT (4), RIGHT (8) or HCENTER (1); the icon goes on the other side
    public int anchor = Graphics.LEFT;
    public boolean wrapText;
    public boolean scrolling = true;
    // icon strip: frame `state` is drawn beside the text
    public SpriteSheet icon;
    public Image image;
    // the area of the text and icon inside the padding
    public Point box = new Point();
    public int borderWidth;
    // 1-4: ToggleItem's state layouts
    public int layout;
    public int state;
    public boolean toggled;
    public boolean highlighted;
    public int kind;
    public int baseX;
    public int offsetY;
    private int insetX, insetY;
    private String[] lines;
    private int linesWidth = -1;
    // the text the lines were wrapped from: callers also set text directly
    private String linesText;
    private int textOffset;
    private long scrollStart;

    public Label() {
        this(null);
    }

    public Label(String text) {
        this(text, Fonts.normalFont);
    }

    public Label(String text, SmileyText font) {
        this(text, null, font, font);
    }

    public Label(String text, Image image, SmileyText font, SmileyText focusFont) {
        this.font = font;
        this.focusFont = focusFont;
        this.padding = Theme.marginTiny;
        this.image = image;
        setLabel(text);
    }

    public final void setLabel(String text) {
        this.text = text;
        linesWidth = -1;
        // A width already set is kept. The height below only ever grows.
        int w = (text == null ? 0 : font.getTextWidth(text)) + (padding << 1) + iconWidth();
        if (width == 0) {
            width = w;
        }
        int h = font.getHeight() + (padding << 1);
        // The height fits the tallest of the text, the icon frame and the image, plus padding on
        // both sides.
        if (icon != null && icon.frameHeight + (padding << 1) > h) {
            h = icon.frameHeight + (padding << 1);
        }
        if (image != null && image.getHeight() + (padding << 1) > h) {
            h = image.getHeight() + (padding << 1);
        }
        if (height < h) {
            height = h;
        }
    }

    public void setImage(Image image) {
        this.image = image;
        setLabel(text);
    }

    public final void setIcon(Image image) {
        // Frames are square, as wide as the image on both sides.
        setIcon(image, new Point(image.getWidth(), image.getWidth()), false);
    }

    public final void setIcon(Image image, Point size) {
        setIcon(image, size, false);
    }

    public final void setIcon(Image image, Point size, boolean vertical) {
        this.icon = new SpriteSheet(image, size.posX, size.posY, vertical);
        setLabel(text);
    }

    public final void setInsets(int x, int y) {
        insetX = x;
        insetY = y;
    }

    // the text scrolls sideways when it is wider than the label, starting after the delay
    public final void startScroll(long delay) {
        // Scrolling restarts from the first character once the delay has passed.
        scrollStart = System.currentTimeMillis() + delay;
        textOffset = 0;
    }

    private int iconWidth() {
        return icon == null ? 0 : icon.frameWidth + padding;
    }

    public void applyEnterState() {
        // In layout 0 the state is 1 while focused and 0 otherwise. Other layouts keep their
        // state.
        state = layout == 0 ? 1 : state;
    }

    public void applyExitState() {
        state = layout == 0 ? 0 : state;
    }

    public void paintFill() {
    }

    public void paintOverlay() {
    }

    protected void paintBorder() {
    }

    public void paintBackdrop() {
        paintFill();
    }

    public void paintContent() {
        Graphics g = Display2.graphics;
        // The inner width, less the insets on both sides.
        int w = width - (padding << 1) - (insetX << 1);
        box.posX = w;
        box.posY = height - (padding << 1);
        g.translate(insetX, insetY);
        int textX = 0;
        if (icon != null) {
            // A state past the last frame draws frame 0.
            int frame = state < icon.frameCount ? state : 0;
            // Text anchored right puts the icon on the left, and the other way round.
            boolean left = (anchor & Graphics.RIGHT) != 0;
            icon.drawFrameClipped(g, frame, left ? 0 : w, box.posY >> 1, 0,
                    (left ? Graphics.LEFT : Graphics.RIGHT) | Graphics.VCENTER);
            if (left) {
                textX = icon.frameWidth + padding;
            }
            w -= icon.frameWidth + padding;
        }
        if (image != null) {
            // The image is centred when the anchor is HCENTER or there is no text. Otherwise it is
            // drawn left at textX.
            g.drawImage(image, (anchor & Graphics.HCENTER) != 0 || text == null || text.length() == 0 ? textX + (w >> 1) : textX,
                    box.posY >> 1, ((anchor & Graphics.HCENTER) != 0 || text == null || text.length() == 0 ? Graphics.HCENTER : Graphics.LEFT) | Graphics.VCENTER);
            // The text moves past the image only when it is not centred.
            if (text != null && text.length() > 0 && (anchor & Graphics.HCENTER) == 0) {
                textX += image.getWidth() + padding;
                w -= image.getWidth() + padding;
            }
        }
        if (text != null && text.length() > 0) {
            paintText(g, (focused || pressed) && focusFont != null ? focusFont : font, textX, w);
        }
        // the overlay (a check mark, an item's icon) is placed in the widget's own x coordinates
        g.translate(-padding, 0);
        paintOverlay();
        // Undoes both translations, so the net shift is zero.
        g.translate(padding - insetX, -insetY);
    }

    private void paintText(Graphics g, SmileyText f, int textX, int w) {
        int x = (anchor & Graphics.RIGHT) != 0 ? textX + w : (anchor & Graphics.HCENTER) != 0 ? textX + (w >> 1) : textX;
        int h = (anchor & Graphics.RIGHT) != 0 ? Graphics.RIGHT : (anchor & Graphics.HCENTER) != 0 ? Graphics.HCENTER : Graphics.LEFT;
        if (wrapText) {
            // Rewraps only on a new width or a different text object. Strings are compared by
            // reference, so an equal but new string rewraps too.
            if (linesWidth != w || linesText != text) {
                lines = f.wrap(text, w);
                linesWidth = w;
                linesText = text;
            }
            // Centred vertically unless anchored TOP, and never above 0 when the lines overflow.
            int y = (anchor & Graphics.TOP) != 0 ? 0 : (box.posY - lines.length * f.getHeight()) >> 1;
            if (y < 0) {
                y = 0;
            }
            for (int i = 0; i < lines.length; i++) {
                f.drawText(g, lines[i], x, y - offsetY + i * f.getHeight(), h | Graphics.TOP);
            }
            return;
        }
        int textWidth = f.getTextWidth(text);
        int y = (anchor & Graphics.TOP) != 0 ? 0 : (anchor & Graphics.BOTTOM) != 0 ? box.posY - f.getHeight() : (box.posY - f.getHeight()) >> 1;
        // Scrolls only when the text is wider than the space, scrolling is on, the label is
        // focused or startScroll was called, and the delay has passed.
        if (textWidth > w && scrolling && (focused || scrollStart > 0) && System.currentTimeMillis() > scrollStart) {
            // Moves 1 px per paint and wraps after the text width plus a 20 px gap. A 100 px text
            // cycles through offsets 0 to 119.
            textOffset = (textOffset + 1) % (textWidth + 20);
            f.drawText(g, text, textX - textOffset, y, Graphics.LEFT | Graphics.TOP);
            // A second copy follows 20 px behind, so the loop looks continuous.
            f.drawText(g, text, textX - textOffset + textWidth + 20, y, Graphics.LEFT | Graphics.TOP);
        } else {
            // Text too wide that is not scrolling starts at the left, so its beginning stays
            // visible.
            f.drawText(g, text, textWidth > w ? textX : x, y - offsetY, (textWidth > w ? Graphics.LEFT : h) | Graphics.TOP);
        }
    }

    protected void paintScrollBar() {
        // The border is painted before the scroll bar, so the bar stays on top.
        paintBorder();
        super.paintScrollBar();
    }
}
