/*
 * Shows a modal popup near the bottom of the screen that pages through text, with an optional
 * image on the left. Each page is wrapped to the width left beside the image, and the popup is
 * resized and moved so its bottom edge stays fixed above the bar. Soft-key commands drive paging
 * through onEvent, which swaps the back and menu commands as the first and last pages are reached.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GuidePage extends PopupWidget
        implements Callback {

    private String[] pages;
    /**
     * Index of the page shown; paging keeps it within 0 to pages.length - 1.
     */
    private int pageIndex = 0;
    private MenuItem nextCommand;
    private MenuItem prevCommand;
    private MenuItem doneCommand;
    private String imageName;
    public int id;
    private String[] lines;
    private int textY;
    private String currentText;

    /**
     * pages needs at least one entry, because pages[0] is read straight away.
     */
    public GuidePage(int id, String imageName, String[] pages, int mode) {
        
        this.id = id;
        nextCommand = new MenuItem(1, TextResources.lookup("###"), this);
        prevCommand = new MenuItem(2, TextResources.lookup("$$$"), this);
        doneCommand = new MenuItem(3, "", this);

        this.imageName = imageName;
        this.pages = pages;
        currentText = this.pages[0];
        this.padding = Theme.marginTiny;
        this.okCommand = Dialogs.selectCommand;
        this.menuCommand = nextCommand;
        this.modal = true;
        this.margin = 3;

        // Full screen width less a tiny margin on each side; the content width is this less
        // padding on both sides.
        this.width = Display2.width - (Theme.marginTiny << 1);
        this.contentSize.posX = width - (2 * this.padding);

        Image image = Assets.loadImage(imageName, (byte) 1);
        // The wrap width reserves four times (marginTiny + margin) plus the image width, e.g.
        // width 220, marginTiny 2, margin 3 and a 40-pixel image give 220 - 20 - 40 = 160.
        lines = Fonts.normalFont.wrap(currentText, width - ((Theme.marginTiny + this.margin) << 2) - (image != null ? image.getWidth() : 0));
        // For example, 3 lines of 14 pixels with padding 2 and margin 3 give 42 + 10 = 52, which
        // the floor below raises to 60.
        this.height = (lines.length * Fonts.normalFont.getHeight()) + (2 * (this.padding + this.margin));
        if (this.height < 60)
            this.height = 60;

        // Places the bottom edge at screen height minus the bar height, less padding.
        setBounds(Theme.marginTiny, Display2.height - height - padding - Theme.barHeight, width, height);

        // Centres the text block vertically, e.g. height 60 and 3 lines of 14 pixels give 30 - 21
        // = 9, then padding and margin are subtracted.
        textY = (this.height >> 1) - (lines.length * Fonts.normalFont.getHeight() / 2) - padding - margin;
    }

    public final void paintContent()
    {
        super.paintContent();

        // The image is reloaded on every paint; without it, the text starts at twice (padding +
        // margin) from the left, and with it, the text starts after the image and a tiny margin.
        Image image = Assets.loadImage(imageName, (byte) 1);
        if (imageName == null || image == null) {
            for (int i = 0, y = textY; i < lines.length; i++, y += Fonts.normalFont.getHeight()) {
                Fonts.normalFont.drawText(Display2.graphics, lines[i], (padding + margin) << 1 , y, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            Display2.graphics.drawImage(image, image.getWidth() >> 1, ((height - padding - margin)) >> 1, Graphics.HCENTER | Graphics.VCENTER);
            for (int i = 0, y = textY; i < lines.length; i++, y += Fonts.normalFont.getHeight()) {
                Fonts.normalFont.drawText(Display2.graphics, lines[i],
                                               image.getWidth() + Theme.marginTiny, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Lays out a new page; besides the 60-pixel floor, the height is raised to fit the image plus
     * padding and margin on both sides, so the popup can grow upward between pages.
     */
    private void setText(String s) {
        currentText = s;
        Image image = Assets.loadImage(imageName, (byte) 1);
        lines = Fonts.normalFont.wrap(currentText, width - ((Theme.marginTiny + this.margin) << 2) - (image != null ? image.getWidth() : 0));
        this.height = (lines.length * Fonts.normalFont.getHeight()) + (2 * (this.padding + this.margin));
        if (this.height < ((image != null ? image.getHeight() : 0) + (2 * (this.padding + this.margin))))
            this.height = (image != null ? image.getHeight() : 0) + (2 * (this.padding + this.margin));
        if (this.height < 60)
            this.height = 60;
        setBounds(Theme.marginTiny, Display2.height - height - padding - Theme.barHeight, width, height);

        textY = (this.height >> 1) - (lines.length * Fonts.normalFont.getHeight() / 2) - padding - margin;
    }

    public final void onEvent(Object event) {
        Object[] params = (Object[]) event;
        MenuItem item = (MenuItem) params[0];

        // Id 0 closes the guide and stores guideSetting 1 under the key "guide", id 1 moves
        // forward, id 2 moves back, and any other id is ignored.
        switch (item.commandId) {
            case 0: {
                hide();
                Dialogs.guideSetting = 1;
                StoreHelper.writeInt("guide", Dialogs.guideSetting);
                break;
            }
            case 1: {
                if (pageIndex < pages.length - 1) {
                    pageIndex++;
                    // After leaving the first page, back means previous; on the last page the menu
                    // key holds the done command with its empty label instead of next.
                    backCommand = prevCommand;
                    if (pageIndex == pages.length - 1)
                        menuCommand = doneCommand;
                    setText(pages[pageIndex]);
                }
                break;
            }
            case 2:
                if (pageIndex > 0) {
                    pageIndex--;
                    // Going back always restores next on the menu key, and reaching page 0 puts
                    // the done command on the back key.
                    menuCommand = nextCommand;
                    if (pageIndex == 0)
                        backCommand = doneCommand;
                    if (pageIndex > 0 && pageIndex < pages.length)
                        menuCommand = nextCommand;
                    setText(pages[pageIndex]);
                }
                break;
        }
    }
}
