/**
 * Mutable public fields; the empty constructor leaves both at zero.
 */
public final class Point {

    /**
     * The position x,y.
     */
    public int posX, posY;

    /**
     * Creates a new empty instance of Point.
     */
    public Point() {
    }

    /**
     * Creates a new instance of Point.
     * @param x the x-position.
     * @param y the y-position.
     */
    public Point(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}
