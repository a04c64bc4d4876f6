/**
 * Builds a 35-pixel-high popup holding a slider with maxValue 12, set between a "-" label on the
 * left and a "+" label on the right. The slider starts after the minus label's width plus padding
 * and fills the remaining width. paintBackground draws both labels vertically centred on the
 * slider.
 */
public final class PlusMinusBar extends PopupWidget {
    public ScrollBar slider;
    private String minusLabel;
    private String plusLabel;

    public PlusMinusBar(int x, int y, int width, int height) {
        super(x, y, width, 35);
        this.minusLabel = "-";
        this.plusLabel = "+";
        int minusWidth = this.padding + Fonts.normalFont.getTextWidth(this.minusLabel);
        int plusWidth = this.padding + Fonts.normalFont.getTextWidth(this.plusLabel);
        this.slider = new ScrollBar(minusWidth, 17 - Fonts.normalFont.getHeight() / 2, width - minusWidth - plusWidth - (this.padding << 1));
        this.slider.maxValue = 12;
        this.add(this.slider, true);
        this.slider.requestFocus();
    }

    public final void paintBackground() {
        int textY = this.slider.y + (this.slider.height >> 1) - (Fonts.normalFont.getHeight() >> 1);
        Fonts.normalFont.drawText(Display2.graphics, this.minusLabel, this.padding, textY, 20);
        Fonts.normalFont.drawText(Display2.graphics, this.plusLabel, this.width - this.padding, textY, 24);
    }
}
