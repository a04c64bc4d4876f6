/*
 * Paints a detail popup for one farm entry, with the layout chosen by itemType. Type 3 shows a
 * sell view with quantity, unit price, a sell-amount field and an estimate. Types 0 and 1 show
 * product facts such as harvests, output, growth time, price change and level, and type 2 shows a
 * price and a wrapped description. Each view centers the name at the top, draws the icon at (10,
 * 25), then moves y down row by row. item must be the subtype each view casts to, PlayerStatus for
 * 0, 1 and 3 and PlayerChat for 2, or the cast fails.
 */
import javax.microedition.lcdui.Image;

final class ItemDetailPanel extends PopupWidget {

    /**
     * The item type.
     */
    private final int itemType;
    /**
     * The item.
     */
    private final PlayerInfo item;
    /**
     * Text field held by the caller; painting only moves it onto the sell-quantity row and reads
     * what was typed.
     */
    private final TextField2 sellInput;

    private final FarmScreen parentScreen;

    /**
     * Creates a new instance of ItemDetailPanel.
     */
    ItemDetailPanel(FarmScreen parentScreen, int x, int y, int width, int height, int itemType, PlayerInfo item, TextField2 sellInput) {
        super(0, 0, width, height);
        this.parentScreen = parentScreen;
        this.itemType = itemType;
        this.item = item;
        this.sellInput = sellInput;
    }

    public final void paintBackground() {

        SmileyText smiley = Fonts.normalFont;
        // setColor ignores the top byte, so the fill is an opaque color taken from the low 24
        // bits.
        Display2.graphics.setColor(0x78dd8833);
        Display2.graphics.fillRect(this.x, this.y, width, height);

        String str = null;
        int x, y;

        if (itemType == 3) {
            // Names are centered: x is half the width left after the text, e.g. a 240 pixel screen
            // and an 80 pixel name give x 80.
            PlayerStatus vegetable = (PlayerStatus) item;

            //Draw the vegetable name
            parentScreen.font.drawText(
                    Display2.graphics,
                    "" + vegetable.name,
                    (Display2.width - parentScreen.font.getTextWidth(vegetable.name)) / 2,
                    10,
                    0);

            //Draw the icon
            x = 10;
            y = 25;
            // A missing icon skips the image and the quantity text, and y then does not move down
            // for the icon row.
            Image icon = ImageCache.getIconImage(vegetable.id);
            if (icon != null) {
                Display2.graphics.drawImage(icon, x, y, 0);

                // The text is centered against the icon: with a 32 pixel icon and a 14 pixel font,
                // it sits 9 pixels below the icon's top.
                Fonts.normalFont.drawText(
                        Display2.graphics,
                        TextResources.lookup("quantity") + ": " + NumUtil.formatNumber(vegetable.quantity),
                        x + icon.getWidth(),
                        y + (icon.getHeight() - Fonts.normalFont.getHeight()) / 2,
                        0);
            }

            //Draw the price per unit
            y += (icon != null ? (icon.getHeight() + 10) : 0);
            str = TextResources.lookup("pricePerUnit") + ": " + NumUtil.formatNumber(vegetable.sellPrice);
            Fonts.normalFont.drawText(
                    Display2.graphics,
                    str,
                    x,
                    y,
                    0);
            // The rice icon starts right where the price text ends, measured with the same font.
            Display2.graphics.drawImage(Assets.riceIcon, x + Fonts.normalFont.getTextWidth(str), y, 0);

            //Draw the sell quantity
            y += Fonts.normalFont.getHeight() + 5;
            str = TextResources.lookup("sellQuantity") + ": ";
            Fonts.normalFont.drawText(
                    Display2.graphics,
                    str,
                    x,
                    y,
                    0);
            // smiley is Fonts.normalFont, so this offset matches the width of the label just
            // drawn.
            int inputX = x + smiley.getTextWidth(str);
            // The field is moved over this row on every paint, 4 pixels higher and 6 taller than
            // the text, and wide enough for ten digits.
            sellInput.setBounds(inputX, y - 4, Fonts.normalFont.getTextWidth("9999999999"), Fonts.normalFont.getHeight() + 6);

            //Draw the total estimate
            y += Fonts.normalFont.getHeight() + 5;
            str = TextResources.lookup("totalEstimate") + ": ";
            int totalEstimate = 0;
            String typed = sellInput.getText();
            // Empty input gives 0. Input that does not parse, including values above
            // Integer.MAX_VALUE such as 9999999999, also stays 0. Otherwise, e.g., 12 units at a
            // price of 5 show 60.
            if (!typed.equals("")) {
                try {
                    totalEstimate = Integer.parseInt(typed);
                } catch (Exception exp) {
                    // non-numeric input counts as zero
                }
                totalEstimate *= vegetable.sellPrice;
            }
            Fonts.normalFont.drawText(Display2.graphics, str + totalEstimate, x, y, 0);
        }

        //Draw the description for the vegetable.
        if (itemType == 0 || itemType == 1) {
            // Product view for types 0 and 1.
            PlayerStatus product = (PlayerStatus) item;

            parentScreen.font.drawText(
                    Display2.graphics,
                    "" + product.name,
                    (Display2.width - parentScreen.font.getTextWidth(product.name)) / 2,
                    10,
                    0);

            x = 10;
            y = 25;
            Image icon = ImageCache.getIconImage(product.id);
            if (icon != null) {
                Display2.graphics.drawImage(icon, x, y, 0);
                Fonts.normalFont.drawText(
                        Display2.graphics,
                        TextResources.lookup("price") + ": " + NumUtil.formatNumber(product.price),
                        x + icon.getWidth(),
                        y + (icon.getHeight() - Fonts.normalFont.getHeight()) / 2,
                        0);
                // The width is measured on the label with two spaces after the colon, while the
                // drawn text has one, which leaves one space before the rice icon.
                Display2.graphics.drawImage(Assets.riceIcon, x + icon.getWidth() + Fonts.normalFont.getTextWidth(TextResources.lookup("price") + ":  " + NumUtil.formatNumber(product.price)), y + (icon.getHeight() - Assets.riceIcon.getHeight()) / 2, 0);
            }

            y += (icon != null ? (icon.getHeight() + 10) : 0);
            int left = x;
            // E.g. a harvest count of 3 reads as the type label, harvest, 3, time.
            str = TextResources.lookup("type") + ": " + TextResources.lookup("harvest") + " " + product.harvests + " " + TextResources.lookup("time") + ".";
            Fonts.normalFont.drawText(Display2.graphics, str, left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("output") + ": " + product.output, left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            str = TextResources.lookup("grownTime") + ": ";
            // Only non-zero units are added; with all three at 0, only the label is drawn.
            if (product.growDays > 0) {
                str += product.growDays + " " + TextResources.lookup("day") + " ";
            }
            if (product.growHours > 0) {
                str += product.growHours + " " + TextResources.lookup("hour") + " ";
            }
            if (product.growMinutes > 0) {
                str += product.growMinutes + " " + TextResources.lookup("minute") + " ";
            }
            Fonts.normalFont.drawText(Display2.graphics, str, left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            str = TextResources.lookup("moreFriendReduceGrownTime");
            Fonts.normalFont.drawText(Display2.graphics, str, left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            // Percentage change from base price to sell price, with integer division toward zero:
            // base 100 and sell 120 give 20, sell 95 gives -5. basePrice must not be 0, or the
            // division throws.
            int gain = (product.sellPrice - product.basePrice) * 100 / product.basePrice;
            // A gain of 0 or more gets a "+" prefix; a negative gain carries its own minus sign.
            str = TextResources.lookup("pricePerUnit") + ": " + product.sellPrice + (gain >= 0 ? "(+" : "(") + gain + "%)";
            Fonts.normalFont.drawText(Display2.graphics, str, left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            // The estimate is the unit sell price times the output.
            str = TextResources.lookup("totalEstimate") + ": " + (product.sellPrice * product.output);
            Fonts.normalFont.drawText(Display2.graphics, str, left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            // If the current deal's maxPlayers reaches the product's level, the quantity label is
            // shown; otherwise the required level is shown in the small font.
            if (parentScreen.session.currentDeal.maxPlayers >= product.level) {
                Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("quantity"), left, y, 0);
            } else {
                str = TextResources.lookup("levelRequire") + ": " + product.level;
                Fonts.smallFont.drawText(Display2.graphics, str, left, y, 0);
            }
        }

        if (itemType == 2) {
            // Seed view: a price row beside the icon, then a quantity label and the description.
            PlayerChat seed = (PlayerChat) item;

            parentScreen.font.drawText(
                    Display2.graphics,
                    "" + seed.name,
                    (Display2.width - parentScreen.font.getTextWidth(seed.name)) / 2,
                    10,
                    0);

            x = 10;
            y = 25;
            Image icon = ImageCache.getIconImage(seed.id);
            if (icon != null) {
                Display2.graphics.drawImage(icon, x, y, 0);
                Fonts.normalFont.drawText(
                        Display2.graphics,
                        TextResources.lookup("price") + ": " + NumUtil.formatNumber(seed.price),
                        x + icon.getWidth(),
                        y + (icon.getHeight() - Fonts.normalFont.getHeight()) / 2,
                        0);
                Display2.graphics.drawImage(Assets.riceIcon, x + icon.getWidth() + Fonts.normalFont.getTextWidth(TextResources.lookup("price") + ":  " + NumUtil.formatNumber(seed.price)), y + (icon.getHeight() - Assets.riceIcon.getHeight()) / 2, 0);
            }

            y += (icon != null ? (icon.getHeight() + 10) : 0);
            int left = x;
            Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("quantity") + ": ", left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            String content = seed.description;
            // Wrapping to the width minus 20 matches the 10 pixel left margin on the right; each
            // line moves down by the font height plus 5.
            String[] lines = Fonts.normalFont.wrap(content, Display2.width - 20);
            for (int i = 0; i < lines.length; i++) {
                Fonts.normalFont.drawText(Display2.graphics, lines[i], left, y, 0);
                y += Fonts.normalFont.getHeight() + 5;
            }
        }
    }
}
