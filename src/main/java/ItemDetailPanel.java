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
        Display2.graphics.setColor(0x78dd8833);
        Display2.graphics.fillRect(this.x, this.y, width, height);

        String str = null;
        int x, y;

        if (itemType == 3) {
            PlayerStatus vegetable = (PlayerStatus) item;

            //Draw the vegetable name
            parentScreen.font.drawText(
                    Display2.graphics,
                    "" + vegetable.label,
                    (Display2.width - parentScreen.font.getTextWidth(vegetable.label)) / 2,
                    10,
                    0);

            //Draw the icon
            x = 10;
            y = 25;
            Image icon = ImageCache.getIconImage(vegetable.index);
            if (icon != null) {
                Display2.graphics.drawImage(icon, x, y, 0);

                Fonts.normalFont.drawText(
                        Display2.graphics,
                        TextResources.lookup("quantity") + ": " + NumUtil.formatNumber(vegetable.extra),
                        x + icon.getWidth(),
                        y + (icon.getHeight() - Fonts.normalFont.getHeight()) / 2,
                        0);
            }

            //Draw the price per unit
            y += (icon != null ? (icon.getHeight() + 10) : 0);
            str = TextResources.lookup("pricePerUnit") + ": " + NumUtil.formatNumber(vegetable.tableId);
            Fonts.normalFont.drawText(
                    Display2.graphics,
                    str,
                    x,
                    y,
                    0);
            Display2.graphics.drawImage(Assets.fourthIcon, x + Fonts.normalFont.getTextWidth(str), y, 0);

            //Draw the sell quantity
            y += Fonts.normalFont.getHeight() + 5;
            str = TextResources.lookup("sellQuantity") + ": ";
            Fonts.normalFont.drawText(
                    Display2.graphics,
                    str,
                    x,
                    y,
                    0);
            int w2 = x + smiley.getTextWidth(str);
            sellInput.setBounds(w2, y - 4, Fonts.normalFont.getTextWidth("9999999999"), Fonts.normalFont.getHeight() + 6);

            //Draw the total estimate
            y += Fonts.normalFont.getHeight() + 5;
            str = TextResources.lookup("totalEstimate") + ": ";
            int totalEstimate = 0;
            String temp = sellInput.getText();
            if (!temp.equals("")) {
                try {
                    totalEstimate = Integer.parseInt(temp);
                } catch (Exception exp) {
                    // non-numeric input counts as zero
                }
                totalEstimate *= vegetable.tableId;
            }
            Fonts.normalFont.drawText(Display2.graphics, str + totalEstimate, x, y, 0);
        }

        //Draw the description for the vegetable.
        if (itemType == 0 || itemType == 1) {
            PlayerStatus product = (PlayerStatus) item;

            parentScreen.font.drawText(
                    Display2.graphics,
                    "" + product.label,
                    (Display2.width - parentScreen.font.getTextWidth(product.label)) / 2,
                    10,
                    0);

            x = 10;
            y = 25;
            Image icon = ImageCache.getIconImage(product.index);
            if (icon != null) {
                Display2.graphics.drawImage(icon, x, y, 0);
                Fonts.normalFont.drawText(
                        Display2.graphics,
                        TextResources.lookup("price") + ": " + NumUtil.formatNumber(product.count),
                        x + icon.getWidth(),
                        y + (icon.getHeight() - Fonts.normalFont.getHeight()) / 2,
                        0);
                Display2.graphics.drawImage(Assets.fourthIcon, x + icon.getWidth() + Fonts.normalFont.getTextWidth(TextResources.lookup("price") + ":  " + NumUtil.formatNumber(product.count)), y + (icon.getHeight() - Assets.fourthIcon.getHeight()) / 2, 0);
            }

            y += (icon != null ? (icon.getHeight() + 10) : 0);
            int left = x;
            str = TextResources.lookup("type") + ": " + TextResources.lookup("harvest") + " " + product.mode + " " + TextResources.lookup("time") + ".";
            Fonts.normalFont.drawText(Display2.graphics, str, left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("output") + ": " + product.cards, left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            str = TextResources.lookup("grownTime") + ": ";
            if (product.rank > 0) {
                str += product.rank + " " + TextResources.lookup("day") + " ";
            }
            if (product.suitA > 0) {
                str += product.suitA + " " + TextResources.lookup("hour") + " ";
            }
            if (product.suitB > 0) {
                str += product.suitB + " " + TextResources.lookup("minute") + " ";
            }
            Fonts.normalFont.drawText(Display2.graphics, str, left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            str = TextResources.lookup("moreFriendReduceGrownTime");
            Fonts.normalFont.drawText(Display2.graphics, str, left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            int gain = (product.tableId - product.handId) * 100 / product.handId;
            str = TextResources.lookup("pricePerUnit") + ": " + product.tableId + (gain >= 0 ? "(+" : "(") + gain + "%)";
            Fonts.normalFont.drawText(Display2.graphics, str, left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            str = TextResources.lookup("totalEstimate") + ": " + (product.tableId * product.cards);
            Fonts.normalFont.drawText(Display2.graphics, str, left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            if (parentScreen.session.currentDeal.maxPlayers >= product.bet) {
                Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("quantity"), left, y, 0);
            } else {
                str = TextResources.lookup("levelRequire") + ": " + product.bet;
                Fonts.smallFont.drawText(Display2.graphics, str, left, y, 0);
            }
        }

        if (itemType == 2) {
            PlayerChat seed = (PlayerChat) item;

            parentScreen.font.drawText(
                    Display2.graphics,
                    "" + seed.label,
                    (Display2.width - parentScreen.font.getTextWidth(seed.label)) / 2,
                    10,
                    0);

            x = 10;
            y = 25;
            Image icon = ImageCache.getIconImage(seed.index);
            if (icon != null) {
                Display2.graphics.drawImage(icon, x, y, 0);
                Fonts.normalFont.drawText(
                        Display2.graphics,
                        TextResources.lookup("price") + ": " + NumUtil.formatNumber(seed.count),
                        x + icon.getWidth(),
                        y + (icon.getHeight() - Fonts.normalFont.getHeight()) / 2,
                        0);
                Display2.graphics.drawImage(Assets.fourthIcon, x + icon.getWidth() + Fonts.normalFont.getTextWidth(TextResources.lookup("price") + ":  " + NumUtil.formatNumber(seed.count)), y + (icon.getHeight() - Assets.fourthIcon.getHeight()) / 2, 0);
            }

            y += (icon != null ? (icon.getHeight() + 10) : 0);
            int left = x;
            Fonts.normalFont.drawText(Display2.graphics, TextResources.lookup("quantity") + ": ", left, y, 0);

            y += Fonts.normalFont.getHeight() + 5;
            String content = seed.message;
            String[] lines = Fonts.normalFont.wrap(content, Display2.width - 20);
            for (int i = 0; i < lines.length; i++) {
                Fonts.normalFont.drawText(Display2.graphics, lines[i], left, y, 0);
                y += Fonts.normalFont.getHeight() + 5;
            }
        }
    }
}
