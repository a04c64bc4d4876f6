/**
 * A list panel placed at the origin whose paint fills its whole area with one solid colour.
 */
final class BlankPanel extends ListPanel {
   BlankPanel(ProfileScreen screen, int x, int y, int panelWidth, int panelHeight) {
      super(0, 0, panelWidth, panelHeight);
   }

   public final void paint() {
      Display2.graphics.setColor(16777215);
      Display2.graphics.fillRect(0, 0, width, height);
   }
}
