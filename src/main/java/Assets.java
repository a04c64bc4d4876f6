import javax.microedition.lcdui.Image;

/**
 * The game's images: the logo, icons and the caches of images that come from the server.
 */
public final class Assets {

    public static Image logo;

    public static void loadImages() {
    }

    public static void loadData() {
    }
}
