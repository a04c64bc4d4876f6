final class PageLabelPanel extends ButtonGroup {
    private final FarmScreen farm;

    PageLabelPanel(FarmScreen farm, int x, int y, int width, int height) {
        super(0, y, width, height);
        this.farm = farm;
    }

    public final void paint() {
        // pageOffset is zero-based, so the label shows pageOffset plus one, centred in the panel.
        Fonts.smallFont.drawText(Display2.graphics, TextResources.lookup("page") + " " + (this.farm.pageOffset + 1), (this.width - Fonts.smallFont.getTextWidth(TextResources.lookup("page") + " " + (this.farm.pageOffset + 1))) / 2, (this.height - Fonts.smallFont.getHeight()) / 2, 0);
    }
}
