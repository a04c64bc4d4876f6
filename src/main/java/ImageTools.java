import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image helpers: colour replacement, scaling and gradient bars (kept in a cache until clearCache).
 */
public final class ImageTools {

    private static Hashtable cache = new Hashtable();

    public static void clearCache() {
        cache.clear();
    }

    /**
     * A copy of the image where the visible pixels of the old colour have the new colour.
     */
    public static Image replaceColor(Image image, int newColor, int oldColor) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] >>> 24) != 0 && (rgb[i] & 0xFFFFFF) == (oldColor & 0xFFFFFF)) {
                rgb[i] = (rgb[i] & 0xFF000000) | (newColor & 0xFFFFFF);
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    /**
     * The image stretched to the given size.
     */
    public static Image scaleImage(Image image, int width, int height) {
        if (width <= 0 || height <= 0) {
            return Image.createImage(1, 1);
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] source = new int[w * h];
        image.getRGB(source, 0, w, 0, 0, w, h);
        int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                scaled[y * width + x] = source[(y * h / height) * w + x * w / width];
            }
        }
        return Image.createRGBImage(scaled, width, height, true);
    }

    /**
     * Fills the rectangle with a gradient from the first colour to the second, across (horizontal) or downwards;
     * a colour of -1 is the other colour faded out.
     */
    public static void drawCachedRect(Graphics g, int from, int to, int x, int y, int w, int h, boolean horizontal) {
        if (w <= 0 || h <= 0) {
            return;
        }
        String key = from + "," + to + "," + w + "," + h + "," + horizontal;
        Image image = (Image) cache.get(key);
        if (image == null) {
            int start = from == -1 ? to & 0xFFFFFF : from | 0xFF000000;
            int end = to == -1 ? from & 0xFFFFFF : to | 0xFF000000;
            int steps = horizontal ? w : h;
            int[] rgb = new int[w * h];
            for (int i = 0; i < rgb.length; i++) {
                int step = horizontal ? i % w : i / w;
                rgb[i] = mix(start, end, step, steps);
            }
            image = Image.createRGBImage(rgb, w, h, true);
            cache.put(key, image);
        }
        g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }

    private static int mix(int a, int b, int step, int steps) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 0xFF;
            int cb = (b >>> shift) & 0xFF;
            result |= (ca + (cb - ca) * step / Math.max(steps - 1, 1)) << shift;
        }
        return result;
    }
}
