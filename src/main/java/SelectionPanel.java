final class SelectionPanel extends ButtonGroup {
    SelectionPanel(FarmScreen screen) {
    }

    public final void paint() {
        // Paints a flat colour over the panel's x, y, width and height.
        Display2.graphics.setColor(16704931);
        Display2.graphics.fillRect(this.x, this.y, this.width, this.height);
    }
}
