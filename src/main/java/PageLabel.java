import javax.microedition.lcdui.Graphics;

/**
 * The bar under a page of the friend list: "page N" in the middle, the previous and next page buttons at its ends.
 */
final class PageLabel extends ButtonGroup {

    private final int page;

    PageLabel(ProfileScreen screen, int page) {
        this.page = page;
    }

    public final void paint() {
        String text = TextResources.lookup("page") + " " + (this.page + 1);
        Fonts.smallFont.drawText(Display2.graphics, text, this.width >> 1, (this.height - Fonts.smallFont.getHeight()) >> 1, Graphics.HCENTER | Graphics.TOP);
    }
}
