/*
 * Pops up a list of results with one row per item: an icon, an outcome line, a money line followed
 * by a bullet icon, and a level line. The constructor sizes the popup from the item count and
 * centres it vertically. paintContent lays the rows 40 pixels plus twice the padding apart and
 * draws a separator under every row except the last.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResultList extends PopupWidget {
    private Vector items;

    public ResultList(Vector items) {
        // The height allows 40 plus twice marginTiny per row, while the vertical centring uses 40
        // plus the font height per row.
        super(Theme.marginTiny, (Display2.height - Theme.marginMedium - (40 + Fonts.normalFont.getHeight()) * items.size()) / 2, Display2.width - (Theme.marginTiny << 1), (40 + (Theme.marginTiny << 1)) * items.size());
        this.okCommand = Dialogs.closeCommand;
        this.bottomY = -this.height;
        this.items = items;
    }

    public final void paintContent() {
        int rowY = 0;

        for(int index = 0; index < this.items.size(); ++index) {
            PackedItem item;
            Image icon;
            // The icon is looked up by the item's count; a null image leaves the icon slot empty.
            if ((icon = Assets.getItemImage((item = (PackedItem)this.items.elementAt(index)).count)) != null) {
                Display2.graphics.drawImage(icon, this.padding + 3, rowY + 3, 0);
            }

            String text = item.label;
            // Results 0, -1 and 1 append draw, lose or won; any other value leaves just the label.
            if (item.result == 0) {
                text = text + ": " + TextResources.lookup("draw");
            } else if (item.result == -1) {
                text = text + ": " + TextResources.lookup("lose");
            } else if (item.result == 1) {
                text = text + ":" + TextResources.lookup("won");
            }

            Fonts.normalFont.drawText(Display2.graphics, text, 40 + this.padding, rowY + 3, 20);
            text = TextResources.lookup("level") + ":";
            String moneyText = TextResources.lookup("money");
            // A zero levelChange prints constant instead of the percent, whatever levelPercent
            // holds.
            if (item.levelChange == 0) {
                text = text + TextResources.lookup("constant");
            } else if (item.levelPercent >= 0) {
                text = text + "+" + item.levelPercent;
            } else {
                text = text + item.levelPercent;
            }

            if (item.moneyChange == 0) {
                moneyText = moneyText + " " + TextResources.lookup("constant");
            } else {
                text = text + "%";
                if (item.moneyChange > 0) {
                    moneyText = moneyText + "+" + NumUtil.formatNumber((long)item.moneyChange);
                } else {
                    moneyText = moneyText + NumUtil.formatNumber((long)item.moneyChange);
                }
            }

            Fonts.normalFont.drawText(Display2.graphics, moneyText, 40 + this.padding, rowY + 3 + Fonts.normalFont.getHeight(), 20);
            // Anchor 20 is TOP | LEFT, so the bullet starts right where the money text ends.
            Display2.graphics.drawImage(Assets.bulletIcon, 40 + this.padding + Fonts.normalFont.getTextWidth(moneyText), rowY + 3 + Fonts.normalFont.getHeight(), 20);
            Fonts.normalFont.drawText(Display2.graphics, text, 40 + this.padding, rowY + 3 + (Fonts.normalFont.getHeight() << 1), 20);
            if (index < this.items.size() - 1) {
                Display2.graphics.setColor(Theme.colorGrayLight);
                Display2.graphics.drawLine(2, rowY + (40 + this.padding) + 3, this.width - 4, rowY + (40 + this.padding) + 3);
            }

            rowY += 40 + this.padding + this.padding;
        }

    }
}
