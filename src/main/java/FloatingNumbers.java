/*
 * Shows up to four reward amounts (exp, gold, bean, rice) that float upward beside their icons and
 * disappear after about one second. show stores the values and measures the widest label, update
 * moves the block up and advances the icon animation, and paint draws one row per nonzero value.
 */
import javax.microedition.lcdui.Graphics;

public final class FloatingNumbers extends Effect {

	private long lastFrameTime;
	private int animFrame = 0;
	private long startTime;
	private long[] values = new long[4];
	private byte[] valueWidths = new byte[4];
	private int totalWidth;
	private int centerX;
	public int yPos;

	public final void show(int x, int y, int exp, long gold, long bean,
			long rice) {
		// An all-zero reward leaves the effect inactive and its previous state untouched.
		if (exp != 0 || gold != 0L || bean != 0L || rice != 0L) {
			centerX = x;
			yPos = y;
			startTime = System.currentTimeMillis();
			values[0] = exp;
			values[1] = gold;
			values[2] = bean;
			values[3] = rice;
			totalWidth = 0;
			for (int i = 0; i < valueWidths.length; i++) {
				valueWidths[i] = (byte) Fonts.normalFont
						.getTextWidth(new StringBuffer().append("+").append(
								NumUtil.formatNumber(values[i]))
								.toString());
				if (valueWidths[i] > totalWidth)
					totalWidth = valueWidths[i];
			}
			// Adds 14 px for the icon drawn after the text, so paint can center text plus icon on
			// centerX.
			totalWidth += 14;
			active = true;
		}
	}

	public final void update(long currentTime) {
		// The icon frame advances only after more than 100 ms, cycling through 5 frames.
		if (currentTime - lastFrameTime > 100L) {
			animFrame = (animFrame + 1) % 5;
			lastFrameTime = currentTime;
		}
		if (currentTime - startTime > 1000L) {
			active = false;
			return;
		}
		// Rises 2 px per update call, so the speed depends on how often update runs.
		yPos -= 2;
	}

	public final void paint(Graphics g) {
		int x = centerX - (totalWidth >> 1);
		int dy = 0;
		for (int i = 0; i < 4; i++) {
			// Zero values are skipped without advancing dy, so the remaining rows close up with no
			// gap.
			if (values[i] != 0L) {
				String s;
				if (values[i] > 0L)
					s = new StringBuffer().append("+").append(
							NumUtil.formatNumber(values[i]))
							.toString();
				else
					s = NumUtil.formatNumber(values[i]);
				Fonts.normalFont.drawText(g, s, x, yPos + dy, 0);
				switch (i) {
					case 0 :
						// Exp and gold icons are 14 px frames cut from a horizontal strip at
						// animFrame * 14; bean and rice are static images.
						g.drawRegion(Assets.expIconFrames, animFrame * 14, 0, 14, 14, 0,
								x + valueWidths[i] + 1, yPos + dy, 0);
						break;
					case 1 :
						g.drawRegion(Assets.goldIconFrames, animFrame * 14, 0, 14, 14, 0,
								x + valueWidths[i] + 1, yPos + dy, 0);
						break;
					case 2 :
						g.drawImage(Assets.beanIcon, x + valueWidths[i] + 1,
								yPos + dy, 0);
						break;
					case 3 :
						g.drawImage(Assets.riceIcon, x + valueWidths[i] + 1,
								yPos + dy, 0);
						break;
				}
				dy += 20;
			}
		}
	}
}
