/**
 * A popup message box sized to its wrapped text and pinned near the bottom of the screen. It comes
 * in three styles: INSTRUCTION, ALERT painted on red, and SPINNING with an animated icon left of
 * the text. The constructor fixes the size, lines and text offset once. tick advances the icon
 * frame, and paint draws that frame and the lines.
 */
public class MessagePanel extends PopupWidget {

    public MessagePanel(String text, MenuItem leftCommand, MenuItem centerCommand, MenuItem rightCommand, int type) {
        this.margin = Theme.marginTiny;
        this.backCommand = leftCommand == null ? NONE : leftCommand;
        this.okCommand = centerCommand == null ? NONE : centerCommand;
        this.menuCommand = rightCommand == null ? NONE : rightCommand;
        this.type = type;
        if (type == SPINNING) {
            // The icon takes a quarter of the sheet's width and one frame's height.
            this.iconWidth = Fonts.iconSheet.getImage().getWidth() >> 2;
            this.iconHeight = Fonts.iconSheet.frameHeight;
        } else if (type == ALERT) {
            this.pressed = true;
        }
        this.width = Display2.width - (Theme.marginTiny << 1);
        this.lines = Fonts.normalFont.wrap(text, this.width - (type == SPINNING ? this.iconWidth + this.margin + this.padding : 2 * (this.margin + this.padding)));
        // + binds before <<, so this adds 2 * (margin + padding). E.g. three 15-pixel lines with
        // margin 2 and padding 3 give 55, which the floor below raises to 60.
        this.height = Fonts.normalFont.getHeight() * this.lines.length + (this.margin + this.padding << 1);
        if (this.height < 60) {
            this.height = 60;
        }
        this.setBounds(Theme.marginTiny, Display2.height - Theme.marginMedium - this.height - this.margin, this.width, this.height);
        this.textY = (this.height >> 1) - this.lines.length * Fonts.normalFont.getHeight() / 2 - this.margin - this.padding;
    }

    public final void paintBackground() {
        if (this.type == ALERT) {
            Display2.graphics.setColor(Theme.colorRed);
            Display2.graphics.fillRect(2, 2, this.width - 4, this.height - 4);
        } else {
            super.paintBackground();
        }

    }

    public final void paint() {
        super.paint();
        if (this.type == SPINNING) {
            Fonts.iconSheet.drawFrameClipped(Display2.graphics, this.frameTick, this.margin, (this.height >> 1) - (this.iconHeight >> 1) - this.margin, 0, 0);
        }
        int y = this.textY;

        for (int i = 0; i < this.lines.length; i++) {
            // The shift applies to the whole sum, so x is half of the width plus any icon space,
            // less two margins. E.g. width 200, icon 20 and margin 4 give 112 - 8 = 104.
            Fonts.normalFont.drawText(Display2.graphics, this.lines[i], (this.width + (this.type == SPINNING ? this.iconWidth + this.margin : 0) >> 1) - (this.margin << 1), y, 17);
            y += Fonts.normalFont.getHeight();
        }

    }

    public final void tick() {
        super.tick();
        // Steps the icon on every second display frame, through frames 0 to 5.
        if (this.type == SPINNING && Display2.frameCounter % 2 == 0) {
            this.frameTick++;
            if (this.frameTick == 6) {
                this.frameTick = 0;
            }
        }

    }
    public int type = INSTRUCTION;
    private String[] lines;
    private int textY;
    private int iconWidth;
    private int iconHeight;
    private byte frameTick = 0;
    public static final int INSTRUCTION = 0;
    public static final int ALERT = 1;
    public static final int SPINNING = 2;
}
