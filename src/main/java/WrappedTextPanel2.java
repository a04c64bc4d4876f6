/**
 * Text field drawn on a tooltip backdrop and frame that leave the bottom 10 px clear, with an
 * optional side bar showing the current input mode caption. Multi-line text is drawn from lines
 * wrapped in initLayout, centred in the area left of the scrollbar. Single-line or empty text
 * falls back to TextField2's own drawing, raised 5 px. initLayout has to run before multi-line
 * text is painted, or lines is still null.
 */
public final class WrappedTextPanel2 extends TextField2 {

    private String[] lines;
    private int lineHeight;
    private int mode;

    public WrappedTextPanel2(int mode) {
        this.mode = mode;
    }

    public final void paint() {
        Tooltip.drawBackdrop(Display2.graphics, this.width, this.height - 10);
        if (!this.noScrollbar) {
            Display2.graphics.setColor(8955067);
            Display2.graphics.fillRect(this.width - this.scrollbarWidth - 2, 3, this.scrollbarWidth, this.height - 14);
            Display2.graphics.fillRect(this.width - 3, 4, 1, this.height - 16);
            // Shift binds after subtraction, so the caption's top is (height - 10 - font height) /
            // 2; height 40 with a 12 px font gives 9. Anchor 24 is RIGHT|TOP.
            this.font.drawText(Display2.graphics, this.modeCaptions[this.inputMode], this.width - 4, this.height - 10 - this.font.getHeight() >> 1, 24);
        }

        Tooltip.drawFrame(Display2.graphics, this.width, this.height - 10, this.mode);
    }

    protected final void reset() {
    }

    public final void paintText() {
        if (!this.singleLine && this.text != null && !"".equals(this.text)) {
            String[] wrapped = this.lines;
            Display2.graphics.clipRect(1, 0, this.width - this.scrollbarWidth, this.height - 1 - 10);

            for (int i = 0; i < wrapped.length; ++i) {
                // Line i's top is 7 + i * (lineHeight + 5); with 12 px lines they start at 7, 24
                // and 41.
                this.lineFont.drawText(Display2.graphics, wrapped[i], (this.width >> 1) - (this.scrollbarWidth >> 1), 10 + 2 + i * (this.lineHeight + 5) - 5, 17);
            }

        } else {
            Display2.graphics.translate(0, -5);
            super.paintText();
            Display2.graphics.translate(0, 5);
        }
    }

    public final void initLayout() {
        super.initLayout();
        this.lineHeight = Fonts.normalFont.getHeight();
        // Lines are wrapped with the normal font at the full width, once per initLayout call.
        this.lines = Fonts.normalFont.wrap(this.text, this.width);
    }
}
