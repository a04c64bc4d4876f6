/**
 * Positions a modal popup box centred horizontally above an anchor point and marks it
 * dismissOnTouch. With anchor (120, 200), width 80 and height 50, the constructor gives x = 120 -
 * 40 = 80 and y = 200 - 50 - 5 = 145. With the centered flag set, a negative y is raised to 0 so
 * the box stays on screen. relayout sizes the box to its entries plus padding and margin on each
 * side, with 5 extra pixels of height. paint and paintDivider draw the backdrop and frame only
 * over height minus 5, leaving that strip below the box.
 */
public final class PopupMenu extends PopupWidget {
    private boolean centered = false;
    private int anchorX;
    private int anchorY;

    public final void setAnchor(int anchorX, int anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.x = this.anchorX - (this.width >> 1);
        this.y = this.anchorY - this.height - 6;
        if (this.centered && this.y < 0) {
            this.y = 0;
        }

        this.setBounds(this.x, this.y, this.width, this.height);
    }

    public PopupMenu(int anchorX, int anchorY, int width, int height, boolean centered) {
        this.centered = centered;
        this.padding = 1;
        this.modal = true;
        this.dismissOnTouch = true;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.width = width;
        this.height = height;
        this.x = this.anchorX - (this.width >> 1);
        this.y = this.anchorY - this.height - 5;
        if (this.centered && this.y < 0) {
            this.y = 0;
        }

        this.margin = 3;
        this.setBounds(this.x, this.y, this.width, this.height);
    }

    public final void paintDivider() {
        Tooltip.drawFrameCentered(Display2.graphics, 0, 0, this.width, this.height - 5);
    }

    public final void paint() {
        Tooltip.drawBackdrop(Display2.graphics, this.width, this.height - 5);
    }

    public final void add(ScrollWidget child, boolean focus) {
        super.add(child, focus);
    }

    public final void relayout() {
        super.relayout();
        // the box fits the entries; leave room for the pointer below it
        this.width = this.contentSize.posX + ((this.padding + this.margin) << 1);
        this.height = this.contentSize.posY + ((this.padding + this.margin) << 1) + 5;
    }
}
