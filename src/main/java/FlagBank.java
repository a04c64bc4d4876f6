/**
 * Holds four static boolean flags that resetFlags sets back to false.
 */
public final class FlagBank {
	private static boolean[] flags = new boolean[4];
	
	static {
		for (int i = 0; i < 4; i++) {
			flags[i] = false;
		}
	}
	
	public static void resetFlags(boolean resetAll) {
		for (int i = 0; i < 4; i++) {
			flags[i] = false;
		}
	}
}
