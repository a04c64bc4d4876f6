/*
 * Shows short timed text bubbles on screen. Callers must set the text before placing a bubble,
 * because placement reads the wrapped lines. Placement picks coordinates for one of seven
 * positions, then either appends the text to a bubble already shown at that position or adds this
 * bubble to the shared openBubbles list. tick counts a bubble's time down and removes it from the
 * list at zero, and paintBubble draws the body, text, border and a tail chosen by position.
 */
import java.util.Vector;

public final class SpeechBubble extends Label {

    /**
     * POS_DOWNRIGHT has no case in placeBubble, so these bubbles land on the default spot for 40
     * ticks: centred, at Display2.top but at least 10 pixels down.
     */
    public static void showMessage(String text) {
        SpeechBubble spb = new SpeechBubble();
        spb.setText(text);
        spb.placeBubble(40, POS_DOWNRIGHT);
    }

    public SpeechBubble() {
        super(null);
        this.padding = 1;
        this.margin = 0;
    }

    public void placeBubble(int duration, int pos) {
        this.position = pos;
        switch (pos) {
            case POS_UP:
                this.y = Display2.height - Theme.marginMedium - 40 - this.lines.length * 18 - (Assets.bubbleTails.getHeight() << 1);
                this.x = Display2.centerX - (this.width >> 1);
                break;
            case POS_UPRIGHT:
                this.x = Display2.width - this.width - Theme.marginTiny;
                if (this.x < 10) {
                    this.x = Display2.centerX - (this.width >> 1);
                }
                this.y = Display2.right - this.lines.length * 9;
                break;
            case POS_DOWN:
                this.y = 20;
                this.x = Display2.centerX - (this.width >> 1);
                break;
            case POS_DOWNLEFT:
                this.y = Display2.right - this.lines.length * 9;
                this.x = Theme.marginTiny;
                if (this.x + this.width > Display2.width) {
                    this.x = Display2.centerX - (this.width >> 1);
                }
                break;
            case POS_LOWERRIGHT:
                this.x = Display2.width - this.width - Theme.marginTiny;
                this.y = Display2.height - Theme.marginMedium - 40 - this.lines.length * 18 - Assets.bubbleTails.getHeight();
                break;
            case POS_RIGHT:
                this.x = Display2.width - this.width - Theme.marginTiny;
                this.y = 20;
                break;
            // Any position without a case, POS_DOWNRIGHT included, ends up centred near the top.
            default:
                this.y = Display2.top;
                if (this.y < 10) {
                    this.y = 10;
                }
                this.x = Display2.centerX - (this.width >> 1);
        }

        this.timeLeft = duration;

        // a bubble already shown at the same position takes this text as a new line
        for (int i = 0; i < openBubbles.size(); i++) {
            SpeechBubble sb = (SpeechBubble) openBubbles.elementAt(i);
            if (sb.position == this.position) {
                // The earlier bubble grows and its timer restarts; this bubble returns here and is
                // never added to the list.
                sb.setText(sb.text + "\n" + this.text);
                sb.timeLeft = duration;
                return;
            }
        }

        if (!openBubbles.contains(this)) {
            openBubbles.addElement(this);
        }
    }

    public void setText(String text) {
        this.text = text;
        // Wraps to the display width less 20. When more than three lines result, only the last
        // three are kept, and the first of them gets a "..." prefix.
        this.lines = Fonts.normalFont.wrap(text, Display2.width - 20);
        // keep only the last three lines
        if (lines.length > 3) {
            String[] lastLines = new String[3];
            int k = lines.length - 1;
            for (int i = 2; i >= 0; i--) {
                // Copies from the end backwards: for five lines, k walks 4, 3, 2 while i fills 2,
                // 1, 0.
                lastLines[i] = lines[k--];
                if (i == 0)
                    lastLines[0] = "..." + lastLines[0];
            }
            lines = lastLines;
        }
        int i;
        for (i = 0; i < this.lines.length; i++) {
            this.lines[i] = this.lines[i].trim();
        }
        // Width is the widest trimmed line plus 20, and height is 18 per line plus 9 for the tail
        // strip, which paint leaves out of the body.
        this.width = 0;
        for (i = 0; i < this.lines.length; i++) {
            int w = Fonts.normalFont.getTextWidth(this.lines[i]) + 20;
            if (this.width < w) {
                this.width = w;
            }
        }
        this.height = this.lines.length * 18;
        // New text can change the width, so centred and right-aligned positions re-anchor x; other
        // positions keep theirs.
        if (this.position == POS_UP || this.position == POS_DOWN) {
            this.x = Display2.centerX - (this.width >> 1);
        } else if (this.position == POS_UPRIGHT) {
            this.x = Display2.width - this.width - this.margin;
        }
        this.height += 9;
    }

    /**
     * A duration of zero is never counted down, so such a bubble stays in the list.
     */
    public void tick() {
        if (this.timeLeft > 0) {
            this.timeLeft--;
            if (this.timeLeft == 0) {
                openBubbles.removeElement(this);
            }

        }
    }

    public void paint() {
        // Bubbles whose tail sits on top (POS_DOWN, POS_RIGHT) draw their body 8 pixels lower and
        // their text 9 pixels lower.
        Display2.graphics.setColor(3342336);
        Display2.graphics.fillRoundRect(0, this.position == POS_DOWN || this.position == POS_RIGHT ? 8 : 0, this.width - 1, this.height - 1 - 9, Theme.paddingSmall, Theme.paddingSmall);

        for (int i = 0; i < this.lines.length; i++) {
            // Text is centred on the middle for POS_UP and POS_DOWN and starts 5 pixels from the
            // left edge otherwise.
            Fonts.normalFont.drawText(Display2.graphics, this.lines[i], this.position == POS_UP || this.position == POS_DOWN ? (this.width >> 1) - this.margin - this.padding : 5, i * 18 + (this.position == POS_DOWN || this.position == POS_RIGHT ? 9 : 0), this.position == POS_UP || this.position == POS_DOWN ? 3 : 20);
        }

    }

    /**
     * Draws the bubble where it was placed (it is not in a widget group).
     */
    public final void paintBubble() {
        // paint and paintBorder draw at the origin, so this translate places them, and the reverse
        // translate restores the graphics for later drawing.
        Display2.graphics.translate(this.x, this.y);
        paint();
        paintBorder();
        Display2.graphics.translate(-this.x, -this.y);
    }

    public void paintBorder() {
        Display2.graphics.setColor(Theme.colorGrayLight);
        Display2.graphics.drawRoundRect(0, this.position == POS_DOWN || this.position == POS_RIGHT ? 8 : 0, this.width - 1, this.height - 1 - 9, Theme.paddingSmall, Theme.paddingSmall);
        // The tail is one 9-by-9 cell of bubbleTails, at x 0, 9 or 18. It hangs under the middle
        // of the bottom edge or sits above the top edge, and POS_DOWNRIGHT gets none.
        if (this.position == POS_UP || this.position == POS_DOWNLEFT) {
            Display2.graphics.drawRegion(Assets.bubbleTails, 0, 0, 9, 9, 0, this.width >> 1, this.height - 9 - 1, 1 | 16);
        } else if (this.position == POS_UPRIGHT || this.position == POS_LOWERRIGHT) {
            Display2.graphics.drawRegion(Assets.bubbleTails, 9, 0, 9, 9, 0, this.width >> 1, this.height - 9 - 1, 1 | 16);
        } else if (this.position == POS_DOWN || this.position == POS_RIGHT) {
            Display2.graphics.drawRegion(Assets.bubbleTails, 18, 0, 9, 9, 0, this.width >> 1, 0, 1 | 16);
        }

    }
    private String[] lines;
    private int timeLeft;
    private int position;
    /**
     * Shared by all bubbles; each entry stays until its timer runs out.
     */
    public static Vector openBubbles = new Vector();
    public static final int POS_UP = 0;
    public static final int POS_UPRIGHT = 1;
    public static final int POS_DOWN = 2;
    public static final int POS_DOWNLEFT = 3;
    public static final int POS_DOWNRIGHT = 4;
    public static final int POS_LOWERRIGHT = 5;
    public static final int POS_RIGHT = 6;
}
