public final class PlusMinusBar extends PopupWidget {
    public ScrollBar slider;
    private String minusLabel;
    private String plusLabel;

    public PlusMinusBar(int x, int y, int width, int height) {
        super(x, y, width, 35);
        this.minusLabel = "-";
        this.plusLabel = "+";
        int minusWidth = this.padding + Fonts.textFont.getTextWidth(this.minusLabel);
        int plusWidth = this.padding + Fonts.textFont.getTextWidth(this.plusLabel);
        this.slider = new ScrollBar(minusWidth, 17 - Fonts.uiFont.getHeight() / 2, width - minusWidth - plusWidth - (this.padding << 1));
        this.slider.maxValue = 12;
        this.openPanel(this.slider);
        this.slider.show();
    }

    public final void paintBackground() {
        int textY = this.slider.y + (this.slider.height >> 1) - (Fonts.textFont.getHeight() >> 1);
        Fonts.textFont.drawText(Display2.graphics, this.minusLabel, this.padding, textY, 20);
        Fonts.textFont.drawText(Display2.graphics, this.plusLabel, this.width - this.padding, textY, 24);
    }
}
