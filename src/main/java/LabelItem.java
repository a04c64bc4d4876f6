/**
 * Paints the label text, then two one-pixel-high strips side by side at marginMedium below the
 * scroll offset, the first from padding and the second from half the width minus padding, passing
 * 0x4B779A and -1 in swapped order.
 */
final class LabelItem extends Label {

    LabelItem(GenderScreen screen, String text) {
        super(text);
    }

    public final void paintContent() {
        super.paintContent();
        ImageTools.drawCachedRect(Display2.graphics, 0x4B779A, -1, padding,
                -offsetY + Theme.marginMedium, (width >> 1) - padding,
                1, true);
        ImageTools.drawCachedRect(Display2.graphics, -1, 0x4B779A,
                (width >> 1) - padding,
                -offsetY + Theme.marginMedium, (width >> 1) - padding,
                1, true);
    }
}
