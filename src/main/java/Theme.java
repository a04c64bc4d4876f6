/**
 * Holds shared colours as hexadecimal ints and pixel sizes in public static fields that other
 * classes read for layout and painting.
 */
public final class Theme {

    public static int colorDarkShadow = 0x202025;
    public static int colorGrayLight = 0xAAAAAA;
    public static int colorWhite = 0xFFFFFF;
    public static int colorDarkPanel = 0x222830;
    public static int colorBlueAccent = 0x3079ED;
    public static int colorBlueBright = 0x4787ED;
    public static int colorOrange = 0xFF9000;
    public static int colorOrangeDark = 0xFAC200;
    public static int colorRed = 0xFF0000;
    public static int colorGrayMid = 0x666666;
    public static int colorBlackPanel = 0x222222;
    public static int colorBlueText = 0x3079ED;
    public static int colorBlueDeep = 0x4787ED;
    /**
     * Height of the bottom bar; ShopScreen subtracts it from the screen height for the area it
     * paints and lays out.
     */
    public static int barHeight = 20;
    public static int marginSmall = 8;
    public static int marginTiny = 3;
    public static int marginMedium = 20;
    public static int paddingSmall = 6;
    public static int paddingTiny = 8;
}
