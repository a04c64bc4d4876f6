/**
 * Blank list panel of the given size placed at the origin, ignoring x and y; it paints nothing.
 */
final class SpacerPanel extends ListPanel {

    SpacerPanel(BagScreen owner, int x, int y, int width, int height) {
        super(0, 0, width, height);
    }

    public final void paint() {
    }
}
