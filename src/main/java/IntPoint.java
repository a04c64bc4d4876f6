/**
 * A mutable x/y pair that callers read and write directly.
 */
public final class IntPoint {
	public int x;
	public int y;

	public IntPoint() {
		x = 0;
		y = 0;
	}

	// the third argument is ignored
	public IntPoint(int x, int y, int z) {
		this.x = x;
		this.y = y;
	}
}
