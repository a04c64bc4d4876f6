/*
 * Draws a list row for a SlotContent item: an optional avatar on the left, the title, the wrapped
 * description lines, the subtitle, a count text at the top right and an icon at the bottom right.
 * The constructor wraps the description once and makes the row taller by one line per wrapped
 * line. paint draws only the pressed or focused background, and paintContent draws the texts,
 * choosing fonts by focus. When the row gets the focus, applyEnterState replaces the children with
 * scrolling Labels for the texts that paintContent then leaves out. paintContent draws those
 * children only while the row is focused or pressed.
 */
import javax.microedition.lcdui.Image;

public final class ChatMessageItem extends ButtonGroup {
    /**
     * Width kept free at the left for the item image; whenever the item has an image, every text
     * starts at marginTiny plus this value (applyEnterState uses the same figure, 40, as a
     * literal).
     */
    private int avatarWidth = 40;
    public SlotContent item;
    public SmileyText bodyFont;
    public SmileyText titleFont;
    public SmileyText textFont;
    public SmileyText smallFont;
    public SmileyText footerFont;
    public Image icon;
    /**
     * Description lines wrapped in the constructor; null when the item has no description. Each
     * line adds textFont height plus 2 to the row height, which matches the advance used when they
     * are painted.
     */
    private String[] wrappedLines;

    public final void paint() {
        // Pressed wins over focused; with neither set, nothing is drawn and the parent's
        // background shows through.
        if (this.pressed) {
            ImageTools.drawCachedRect(Display2.graphics, Theme.colorOrangeDark, Theme.colorOrange, 0, 1, this.width, this.height, false);
        } else if (this.focused) {
            ImageTools.drawCachedRect(Display2.graphics, Theme.colorBlueAccent, Theme.colorBlueBright, 0, 1, this.width, this.height, false);
        }
    }

    public final void paintContent() {
        SlotContent content;
        Image itemImage = (content = this.item).getImage();
        int y = this.padding;
        if (itemImage != null) {
            // The shift binds after the addition, so this centres the image vertically in height
            // minus 2*(margin+padding). Anchor 3 centres it on the point. For example, with height
            // 50, margin 1 and padding 2: (50-6)>>1 = 22, plus y 2 gives 24.
            Display2.graphics.drawImage(itemImage, Theme.marginTiny + (this.avatarWidth >> 1), y + (this.height - (this.margin + this.padding << 1) >> 1), 3);
        }

        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;
        // When focused, the clip is saved, narrowed to the text column, and restored afterwards,
        // so the title cannot spill over the avatar.
        if (this.focused) {
            clipX = Display2.graphics.getClipX();
            clipY = Display2.graphics.getClipY();
            clipWidth = Display2.graphics.getClipWidth();
            clipHeight = Display2.graphics.getClipHeight();
            Display2.graphics.clipRect(Theme.marginTiny + (itemImage != null ? this.avatarWidth : 0), 0, this.width - (itemImage == null ? 0 : this.avatarWidth), this.height);
            // The title is drawn here only when it fits. applyEnterState tests the same width with
            // >=, so a title that is too wide is shown only by its scrolling Label.
            if (this.titleFont.getTextWidth(content.getTitle()) + Theme.marginTiny + (itemImage != null ? this.avatarWidth : 0) < this.width - (Theme.marginTiny << 1)) {
                this.titleFont.drawText(Display2.graphics, content.getTitle(), Theme.marginTiny + (itemImage != null ? this.avatarWidth : 0), y, 20);
            }

            Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            y += this.titleFont.getHeight();
        } else {
            this.bodyFont.drawText(Display2.graphics, content.getTitle(), Theme.marginTiny + (itemImage != null ? this.avatarWidth : 0), y, 20);
            y += this.bodyFont.getHeight();
        }

        int line;
        // The focused and unfocused paths differ only in the font, and both fonts start as
        // Fonts.smallFont. The +2 advance must stay in step with the height added in the
        // constructor.
        if (this.wrappedLines != null) {
            if (this.focused) {
                for(line = 0; line < this.wrappedLines.length; ++line) {
                    this.smallFont.drawText(Display2.graphics, this.wrappedLines[line], Theme.marginTiny + (itemImage != null ? this.avatarWidth : 0), y, 20);
                    y += this.smallFont.getHeight() + 2;
                }
            } else {
                for(line = 0; line < this.wrappedLines.length; ++line) {
                    this.textFont.drawText(Display2.graphics, this.wrappedLines[line], Theme.marginTiny + (itemImage != null ? this.avatarWidth : 0), y, 20);
                    y += this.textFont.getHeight() + 2;
                }
            }
        }

        String subtitleText;
        // The subtitle sits at a fixed distance above the bottom edge, and its clip is 20 pixels
        // narrower when an icon is set.
        if ((subtitleText = content.getSubtitle()) != null) {
            clipX = Display2.graphics.getClipX();
            clipY = Display2.graphics.getClipY();
            clipWidth = Display2.graphics.getClipWidth();
            clipHeight = Display2.graphics.getClipHeight();
            Display2.graphics.clipRect(Theme.marginTiny + (itemImage != null ? this.avatarWidth : 0), this.height - this.smallFont.getHeight() - this.padding - 10, this.width - (this.icon == null ? 0 : 20) - Theme.marginTiny - (itemImage != null ? this.avatarWidth : 0), this.height);
            // Focused with no icon draws nothing here, because applyEnterState has put a scrolling
            // subtitle Label among the children.
            if (this.focused && this.icon != null) {
                this.smallFont.drawText(Display2.graphics, subtitleText, Theme.marginTiny + (itemImage != null ? this.avatarWidth : 0), this.height - this.smallFont.getHeight() - this.padding - 10, 20);
            } else if (!this.focused) {
                this.textFont.drawText(Display2.graphics, subtitleText, Theme.marginTiny + (itemImage != null ? this.avatarWidth : 0), this.height - this.smallFont.getHeight() - this.padding - 10, 20);
            }

            // The icon is treated as a strip of two 20x20 frames, at x 0 and x 20. Both are placed
            // relative to the subtitle's width, and anchor 6 is VCENTER|LEFT.
            if (this.icon != null) {
                Display2.graphics.drawRegion(this.icon, 0, 0, 20, 20, 0, Theme.marginTiny + this.avatarWidth + this.textFont.getTextWidth(subtitleText) - 56, this.height - this.smallFont.getHeight() - this.padding - 3, 6);
                Display2.graphics.drawRegion(this.icon, 20, 0, 20, 20, 0, Theme.marginTiny + this.avatarWidth + this.textFont.getTextWidth(subtitleText) - 24, this.height - this.smallFont.getHeight() - this.padding - 3, 6);
            }

            Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        if ((subtitleText = content.getCountText()) != null) {
            // Anchor 24 (TOP|RIGHT) right-aligns the count text to the row's right edge, less
            // marginTiny.
            this.footerFont.drawText(Display2.graphics, subtitleText, this.x + this.width - Theme.marginTiny, 1, 24);
        }

        if ((itemImage = content.getIconImage()) != null) {
            // Anchor 40 (BOTTOM|RIGHT) pins the icon to the bottom-right corner, inset by
            // marginTiny.
            Display2.graphics.drawImage(itemImage, this.x + this.width - Theme.marginTiny, this.height - Theme.marginTiny, 40);
        }

        // Children exist only after applyEnterState, and drawing them only here keeps the
        // scrolling labels hidden on rows without the focus.
        if (this.focused || this.pressed) {
            super.paintContent();
        }

    }

    protected final void paintDivider() {
        // Draws a one-pixel line in a fixed colour along the top edge. The constructor sets margin
        // to 1, so every row gets it.
        if (this.margin > 0) {
            Display2.graphics.setColor(5592405);
            Display2.graphics.drawLine(0, 0, this.width, 0);
        }

    }

    /**
     * Called when the row gets the focus. It builds scrolling Labels for a title too wide for the
     * row and for a subtitle when there is no icon, each at the same position paintContent would
     * use.
     */
    public final void applyEnterState() {
        // tells the row's listener (a diary post's StateCopier) that the row has the focus
        notifyListener();
        String subtitleText;
        Label titleLabel = null;
        // Same fit test as in paintContent, inverted, so exactly one of the two paths shows the
        // title.
        if (this.titleFont.getTextWidth(this.item.getTitle()) + Theme.marginTiny + (this.item.getImage() != null ? this.avatarWidth : 0) >= this.width - (Theme.marginTiny << 1)) {
            (titleLabel = new Label(this.item.getTitle(), this.titleFont)).padding = 0;
            // the scrolling texts do not take the focus from the row
            titleLabel.focusable = false;
            titleLabel.setBounds(Theme.marginTiny + (this.item.getImage() != null ? 40 : 0), 0, this.width - (Theme.marginTiny << 1) - (this.item.getImage() != null ? 40 : 0), titleLabel.height);
        }

        // clear() comes before add so that entering the row again does not stack a second copy of
        // the label.
        if (titleLabel != null) {
            this.clear();
            this.add(titleLabel, false);
            titleLabel.startScroll(1000L);
        }

        // When both texts scroll, this second clear() drops the title label, and the title is
        // added again after the subtitle, so both end up as children.
        if ((subtitleText = this.item.getSubtitle()) != null && this.icon == null) {
            Label scrollLabel;
            (scrollLabel = new Label(this.item.getSubtitle(), this.smallFont)).padding = 0;
            scrollLabel.focusable = false;
            Image iconImage = this.item.getIconImage();
            if (this.wrappedLines == null) {
                scrollLabel.setBounds(Theme.marginTiny + (this.item.getImage() != null ? 40 : 0), this.height - this.smallFont.getHeight() - this.padding - 10, this.width - (Theme.marginTiny << 1) - (this.item.getImage() != null ? 40 : 0) - (iconImage == null ? 0 : iconImage.getWidth()), scrollLabel.height);
            } else {
                scrollLabel.setBounds(Theme.marginTiny + (this.item.getImage() != null ? 40 : 0), this.height - this.smallFont.getHeight() - this.padding - 10, this.width - (Theme.marginTiny << 1) - (this.item.getImage() != null ? 40 : 0) - (iconImage == null ? 0 : iconImage.getWidth()), scrollLabel.height);
            }

            scrollLabel.scrolling = false;
            this.clear();
            this.add(scrollLabel, false);
            if (titleLabel != null) {
                this.add(titleLabel, false);
                titleLabel.startScroll(1000L);
            }

            scrollLabel.startScroll(1000L);
        }

    }

    public final void relayout() {
        super.relayout();
    }

    /**
     * Wraps the description before the final setBounds, because the row height depends on the
     * number of wrapped lines.
     */
    public ChatMessageItem(SlotContent item, int x, int y, int width, int height) {
        super(0, 0, width, height);
        this.bodyFont = Fonts.normalFont;
        this.titleFont = Fonts.normalFont;
        this.textFont = Fonts.smallFont;
        this.smallFont = Fonts.smallFont;
        this.footerFont = Fonts.normalFont;
        this.item = item;
        this.margin = 1;
        String description;
        if ((description = this.item.getDescription()) != null) {
            // The wrap width takes off the avatar column, padding plus margin on both sides,
            // marginTiny and one 'm' width. For example: 240 - 40 - 6 - 2 - 8 = 184.
            this.wrappedLines = this.textFont.wrap(description, width - this.avatarWidth - (this.padding + this.margin << 1) - Theme.marginTiny - this.textFont.getCharWidth('m'));
            if (this.wrappedLines != null) {
                // Each wrapped line adds its height; for example, 3 lines in a 12-pixel font add
                // 3*14 = 42.
                for(int lineIndex = 0; lineIndex < this.wrappedLines.length; ++lineIndex) {
                    height += this.textFont.getHeight() + 2;
                }
            }
        }

        // Bounds are set again so that the grown height takes effect.
        this.setBounds(0, 0, width, height);
    }
}
