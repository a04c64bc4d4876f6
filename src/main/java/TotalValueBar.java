/**
 * Draws a rounded store header bar: a centered upper-case store title, then a total-value line in
 * the parent screen's font, followed by the rice icon.
 */
final class TotalValueBar extends PopupWidget {

    /**
     * The total value to display.
     */
    private final int totalValue;

    private final FarmScreen parentScreen;

    /**
     * Creates a new instance of TotalValueBar.
     */
    TotalValueBar(FarmScreen parentScreen, int x, int y, int width, int height, int totalValue) {
        super(x, y, width, height);
        this.parentScreen = parentScreen;
        this.totalValue = totalValue;
    }

    public final void paintBackground() {

        Display2.graphics.setColor(0xdd8833);
        // The bar is filled from the widget's own origin, with corners rounded by 7 pixel arcs.
        Display2.graphics.fillRoundRect(0, 0, width, height, 7, 7);

        SmileyText smiley = Fonts.normalFont;
        // Anchor 17 is Graphics.TOP | HCENTER, so x of width >> 1 centers the title.
        smiley.drawText(
                Display2.graphics,
                TextResources.lookup("store").toUpperCase(),
                width >> 1,
                margin + padding + 5,
                17);

        parentScreen.font.drawText(
                Display2.graphics,
                TextResources.lookup("totalValue") + ": " + NumUtil.formatNumber(totalValue),
                10,
                margin + padding + 10 + smiley.getHeight(),
                0);
        // The icon starts where the total-value text ends, at the same top as that text.
        Display2.graphics.drawImage(
                Assets.riceIcon,
                10 + parentScreen.font.getTextWidth(
                TextResources.lookup("totalValue") + ": " + NumUtil.formatNumber(totalValue)),
                margin + padding + 10 + smiley.getHeight(),
                0);
    }
}
