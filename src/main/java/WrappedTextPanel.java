/*
 * Shows read-only text wrapped to the panel width. setText wraps the text and derives the content
 * size and scroll range, which paintContent and handleKey then use. Painting draws the lines
 * offset by the scroll position and stops once a line falls below the screen. It draws nothing
 * while items is non-null. The up and down keys scroll by one font line through scrollIntoView,
 * and only when the text is taller than the panel.
 */
import java.util.Vector;

public class WrappedTextPanel extends ScrollWidget {
    /**
     * Starts empty, so painting before setText draws nothing.
     */
    private String[] lines = new String[0];
    protected SmileyText font;
    /**
     * Content height minus panel height; negative when all the text fits.
     */
    public int scrollRange;
    // Graphics anchor of the lines: 20 on the left, 17 centred, 24 on the right
    public int anchor = 20;
    public int lineGap = 3;
    public Vector items;

    public WrappedTextPanel() {
        this.padding = Theme.marginTiny;
        this.scrollableY = true;
    }

    public final void setText(String text, SmileyText font) {
        // Null is treated as empty text, giving a single empty line instead of a failure.
        if (text == null) {
            text = "";
        }

        this.font = font;
        this.lines = font.wrap(text, this.width - (this.padding << 1));
        // No gap follows the last line. Example: 5 lines of height 12 with gap 3 give 5 * 15 - 3 =
        // 72.
        this.contentSize.posY = this.lines.length * (font.getHeight() + this.lineGap) - this.lineGap;
        this.contentSize.posX = this.width - (this.padding << 1);
        this.scrollRange = this.contentSize.posY - this.height;
    }

    public void paintContent() {
        if (this.items == null) {
            if (this.lines != null) {
                int y = 0;

                for(int i = 0; i < this.lines.length; ++i) {
                    int x;
                    // The x position follows the anchor: the middle of the width for centred text,
                    // the right edge less padding for right-aligned text, and 0 otherwise.
                    if (this.anchor == 17) {
                        x = this.width >> 1;
                    } else if (this.anchor == 24) {
                        x = this.width - this.padding;
                    } else {
                        x = 0;
                    }

                    this.font.drawText(Display2.graphics, this.lines[i], x - this.scrollX, y - this.scrollY, this.anchor);
                    y += this.font.getHeight() + this.lineGap;
                    // Stops once the next line starts below the screen height; lines scrolled
                    // above the top are still drawn.
                    if (y - this.scrollY > Display2.height) {
                        break;
                    }
                }

            }
        }
    }

    public final boolean handleKey(int type, int key) {
        // Key -2 scrolls down. It asks for a one-line rectangle just below the current view
        // bottom, and only while the target is short of scrollRange.
        if (key == -2 && this.contentSize.posY > this.height - 2 * this.padding && this.targetScrollY < this.scrollRange) {
            this.scrollIntoView(this.x + this.padding, this.targetScrollY + this.height - 2 * this.padding, this.width - 2 * this.padding, this.font.getHeight());
            return true;
        } else if (key == -1 && this.contentSize.posY > this.height - 2 * this.padding && this.targetScrollY > 0) {
            // Key -1 scrolls up one line, and only while the target is above 0. Any other key
            // returns false so the caller can handle it.
            this.scrollIntoView(this.x + this.padding, this.targetScrollY - this.font.getHeight(), this.width - 2 * this.padding, this.font.getHeight());
            return true;
        } else {
            return false;
        }
    }
}
