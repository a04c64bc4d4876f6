/**
 * A rectangle: position and size (size.posX = width, size.posY = height). It also holds the helpers that split a
 * duration into its parts.
 */
public final class Rect {

    public int x;
    public int y;
    public Point size;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.size = new Point(width, height);
    }

    public final boolean intersects(Rect other) {
        return intersects(x, y, size.posX, size.posY, other.x, other.y, other.size.posX, other.size.posY);
    }

    public final boolean intersects(int otherX, int otherY, int otherWidth, int otherHeight) {
        return intersects(x, y, size.posX, size.posY, otherX, otherY, otherWidth, otherHeight);
    }

    public static boolean intersects(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        return x1 < x2 + width2 && x2 < x1 + width1 && y1 < y2 + height2 && y2 < y1 + height1;
    }

    /**
     * Splits a duration in seconds: [0] hours, [1] minutes, [2] seconds, [3] days.
     */
    public static byte[] split(long seconds) {
        byte[] parts = new byte[4];
        parts[3] = (byte) (seconds / 86400L);
        parts[0] = (byte) (seconds % 86400L / 3600L);
        parts[1] = (byte) (seconds % 3600L / 60L);
        parts[2] = (byte) (seconds % 60L);
        return parts;
    }

    /**
     * Splits a duration in seconds: [0] minutes, [1] seconds.
     */
    public static byte[] splitTime(int seconds) {
        return new byte[]{(byte) (seconds / 60), (byte) (seconds % 60)};
    }
}
