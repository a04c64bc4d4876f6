/*
 * Draws and measures text with a bitmap font whose glyphs are stacked vertically in one image,
 * each charHeight tall and as wide as its entry in charWidths, indexed by the character's position
 * in charset. When smileysEnabled is true and smileyImage is set, drawText and getTextWidth both
 * split the text at the first emoticon from smileys that occurs. Each handles the part before it,
 * puts a square of smileyWidth in its place and goes on with the rest, so drawn and measured
 * widths agree. wrap breaks text into lines by calling getTextWidth.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmileyText {

    /**
     * Order matters: the search takes the first entry of this list that occurs anywhere in the
     * text, not the leftmost emoticon; entry i is drawn from column i * smileyWidth of
     * smileyImage.
     */
    public static String[] smileys = new String[] {
        ":D", ":P", ":)", ":@", "(c)", "/--", "(w)", "(b)", ":(", "(d)",
        "(s)", "8|", "(y)", "(n)", ":*", "U-", "(l)", ":S", "(?)", ":zZ",
        "(B)", "(h)", "(u)", "@^", "@-"
    };
    /**
     * Shared by every font; each emoticon is a square of this size.
     */
    public static int smileyWidth;
    public static boolean smileysEnabled = true;
    public static Image smileyImage;
    private Image glyphImage;
    private String charset;
    private byte[] charWidths;
    private int charHeight;
    private int spacing;


    public SmileyText(String charset, byte[] charWidths, int charHeight, Image glyphImage, int spacing) {
        this.charset = charset;
        this.charWidths = charWidths;
        this.charHeight = charHeight;
        this.spacing = spacing;
        this.glyphImage = glyphImage;
    }

    /**
     * Shares charset and charWidths with orig and only makes a recoloured glyph image through
     * ImageTools.replaceColor.
     */
    public SmileyText(SmileyText orig, int newColor, int oldColor) {
        this.charset = orig.charset;
        this.charWidths = orig.charWidths;
        this.charHeight = orig.charHeight;
        this.spacing = orig.spacing;
        this.glyphImage = ImageTools.replaceColor(orig.glyphImage, newColor, oldColor);
    }

    public final void drawText(Graphics graphics, String text, int x, int y, int anchor) {
        int startX;
        int length;
        search:
        while (true) {
            startX = x;
            length = text.length();
            // Right or centre alignment is resolved once against the whole text's width; after an
            // emoticon, the rest is drawn left-aligned from where the emoticon ended.
            if ((anchor & Graphics.RIGHT) > 0) {
                startX = x - getTextWidth(text);
            } else if ((anchor & Graphics.HCENTER) > 0) {
                startX = x - (getTextWidth(text) >> 1);
            }

            // Special considerations for emoticons
            if (!smileysEnabled || smileyImage == null) {
                break;
            }
            // Search for emoticons in the string.
            for (int i = 0; i < smileys.length; i++) {
                String smiley = smileys[i];
                int index;
                // Example: for "a :P b :D", :D comes earlier in the list, so "a :P b " is drawn by
                // a recursive call that splits again at :P, then the :D square follows and the
                // empty remainder draws nothing.
                if ((index = text.indexOf(smiley)) >= 0) {
                    String before = text.substring(0, index);
                    String after = text.substring(index + smiley.length(), text.length());
                    this.drawText(
                            graphics,
                            before,
                            startX,
                            y,
                            Graphics.LEFT | Graphics.TOP
                    );
                    int beforeLength = this.getTextWidth(before);
                    // The emoticon is centred vertically on half the character height.
                    graphics.drawRegion(
                            smileyImage,
                            i * smileyWidth,
                            0,
                            smileyWidth,
                            smileyWidth,
                            0,
                            startX + beforeLength,
                            y + (this.charHeight >> 1),
                            Graphics.VCENTER | Graphics.LEFT
                    );
                    x = startX + smileyWidth + beforeLength;
                    anchor = Graphics.LEFT | Graphics.TOP;
                    text = after;
                    // Restart the search on the remaining text
                    continue search;
                }
            }
            break;
        }

        for (int i = 0; i < length; i++) {
            int charIndex;
            // Characters missing from charset use glyph 0, both here and in getTextWidth.
            if ((charIndex = this.charset.indexOf(text.charAt(i))) == -1) {
                charIndex = 0;
            }
            if (charIndex >= 0) {
                graphics.drawRegion(
                        this.glyphImage, 0, charIndex * this.charHeight,
                        this.charWidths[charIndex], this.charHeight, 0,
                        startX, y, Graphics.LEFT | Graphics.TOP
                );
            }
            // Spacing goes between characters only, so "ab" with widths 5 and 6 and spacing 1
            // advances 5 + 1 + 6 = 12.
            int spacing = 0;
            if (i < length - 1) {
                spacing = this.spacing;
            }
            startX += this.charWidths[charIndex] + spacing;
        }
    }

    public final void drawText(Graphics graphics, long number, int x, int y, int anchor) {
        drawText(graphics, String.valueOf(number), x, y, anchor);
    }

    public final int getTextWidth(long number) {
        return getTextWidth(String.valueOf(number));
    }

    public final int getTextWidth(String text) {
        if (smileysEnabled && smileyImage != null && smileys != null) {
            for (int index = 0; index < smileys.length; index++) {
                String smiley = smileys[index];
                int position;
                if ((position = text.indexOf(smiley)) >= 0) {
                    String before = text.substring(0, position);
                    String after = text.substring(position + smiley.length(), text.length());
                    // Emoticons in before and after are measured by the recursive calls.
                    return this.getTextWidth(before) + smileyWidth + this.getTextWidth(after);
                }
            }
        }
        int width = 0;
        for (int i = 0, length = text.length(); i < length; i++) {
            int charIndex;
            if ((charIndex = this.charset.indexOf(text.charAt(i))) == -1) {
                charIndex = 0;
            }
            int spacing = 0;
            if (i < length - 1) {
                spacing = this.spacing;
            }
            width += this.charWidths[charIndex] + spacing;
        }
        return width;
    }

    /**
     * Greedily extends each line while getTextWidth of the line so far fits width, breaking at the
     * last space seen, at a newline, or, if there is no space, at the first character that does
     * not fit. Lines are trimmed, and empty text gives an empty array. Example: with room for
     * eight characters, "hello world" gives "hello" and "world".
     */
    public final String[] wrap(String text, int width) {
        Vector lines = new Vector();
        int linePos = 0;
        int length = text.length();
        int lineStart = 0;
        while (linePos < length) {
            int lastWhitespace = -1;
            int i;
            for (i = linePos; i < length; i++) {
                if (this.getTextWidth(text.substring(linePos, i + 1)) <= width) {
                    if (text.charAt(i) == 32) { // ' '
                        lastWhitespace = i;
                    } else if (text.charAt(i) == 10) { // '\n'
                        lastWhitespace = i;
                        break;
                    }
                } else {
                    if (lastWhitespace == -1) {
                        lastWhitespace = i;
                    }
                    break;
                }
            }
            // A break at a space starts the next line on that space, which trim then removes.
            if (i != length && lastWhitespace > linePos) {
                linePos = lastWhitespace;
            } else {
                // at least one character a line, even when it is wider than the line
                linePos = i > linePos ? i : i + 1;
            }
            lines.addElement(
                    text.substring(lineStart, linePos)
                            .trim()
            );
            // Check for newline
            if (linePos >= 0 && linePos < length && text.charAt(linePos) == 10) { // '\n'
                // The newline itself is skipped, so "a\n\nb" gives "a", an empty line and "b".
                linePos++;
            }
            lineStart = linePos;
        }
        String[] wrappedLines = new String[lines.size()];
        lines.copyInto(wrappedLines);
        return wrappedLines;
    }

    public final int getHeight() {
        return this.charHeight;
    }

    // Always returns the width of 'm', whatever letter is passed
    public final int getCharWidth(char letter) {
        return this.charWidths[this.charset.indexOf('m')];
    }
}
