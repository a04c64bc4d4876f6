import javax.microedition.lcdui.Image;

/**
 * The fonts, one per role, and the images of the UI chrome, all read by load() from the pack /font:
 * entry 0 the charset, 1-3 the glyph strips of the normal, bold and small fonts, 4-6 their glyph widths, then the
 * check box strip, the popup corners, the scroll bar, its thumb and the busy spinner.
 */
public final class Fonts {

    public static SmileyText normalFont;
    public static SmileyText boldFont;
    public static SmileyText smallFont;
    public static SmileyText numberFont;
    // titles in popup menus
    public static SmileyText labelFont;
    // prices in the board lists
    public static SmileyText priceFont;
    // chat: one's own name, a highlighted player's row, the lines of a highlighted player
    public static SmileyText accentText;
    public static SmileyText alertText;
    public static SmileyText highlightText;
    // diary: the focused title and comment, the notes of a post
    public static SmileyText linkFont;
    public static SmileyText noteFont;
    // check box: unchecked, focused, check mark, one square frame each
    public static Image checkImage;
    // four 5x5 corners of a popup frame
    public static Image cornerImage;
    public static Image scrollBarImage;
    public static Image thumbImage;
    public static SpriteSheet iconSheet;

    public static void load() {
        ResourceLoader.setResourceName("/font");
        String charset = text(0);
        normalFont = font(charset, 1, 4);
        boldFont = font(charset, 2, 5);
        smallFont = font(charset, 3, 6);
        numberFont = boldFont;
        labelFont = new SmileyText(normalFont, Theme.colorBlueText, 0x000000);
        priceFont = new SmileyText(normalFont, Theme.colorOrangeDark, 0x000000);
        accentText = new SmileyText(boldFont, Theme.colorBlueText, 0x000000);
        alertText = new SmileyText(normalFont, Theme.colorRed, 0x000000);
        highlightText = new SmileyText(normalFont, Theme.colorOrange, 0x000000);
        linkFont = new SmileyText(normalFont, Theme.colorWhite, 0x000000);
        noteFont = new SmileyText(smallFont, Theme.colorGrayMid, 0x000000);
        checkImage = ResourceLoader.createImage(7);
        cornerImage = ResourceLoader.createImage(8);
        scrollBarImage = ResourceLoader.createImage(9);
        thumbImage = ResourceLoader.createImage(10);
        Image spinner = ResourceLoader.createImage(11);
        iconSheet = new SpriteSheet(spinner, spinner.getWidth() / spinner.getHeight(), true);
    }

    private static String text(int index) {
        try {
            return new String(ResourceLoader.readBytes(index), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    // a font from its glyph strip and its widths, decimal numbers separated by spaces
    private static SmileyText font(String charset, int image, int widths) {
        Image glyphs = ResourceLoader.createImage(image);
        String list = text(widths) + " ";
        byte[] charWidths = new byte[charset.length()];
        for (int i = 0, start = 0; i < charWidths.length; i++) {
            int end = list.indexOf(' ', start);
            charWidths[i] = (byte) Integer.parseInt(list.substring(start, end));
            start = end + 1;
        }
        return new SmileyText(charset, charWidths, glyphs.getHeight() / charset.length(), glyphs, 0);
    }
}
