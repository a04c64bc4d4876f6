/**
 * A panel of the profile screen (the diary, the friend list) that clears its area to white before its children.
 */
final class ClearScreenPanel extends ButtonGroup {

    ClearScreenPanel(ProfileScreen screen) {
    }

    public final void paint() {
        Display2.graphics.setColor(16777215);
        Display2.graphics.fillRect(0, 0, this.width, this.height);
    }
}
