/**
 * One comment line under a diary post: a text on a coloured bar.
 */
final class ColoredBar extends ToggleItem {

    ColoredBar(ProfileScreen screen, String text) {
        super(text);
        this.idleColor = 0xFFE6EEF8;
    }
}
