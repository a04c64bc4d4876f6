import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the frame timers for a bobbing arrow and draws a room entry whose counter can count up or
 * down toward a new value. advanceTimers must be called with the current time to move the frames.
 * startAnimation primes the counter, and each drawEntry call moves it one step until it reaches
 * its target.
 */
public final class ProgressAnimator {
	private long fastTick;
	private int fastFrame = 0;
	private long slowTick;
	private int slowFrame = 0;
	private long animOffset;
	private long animTarget;
	private long animStep;
	private boolean animating = false;

	public final void advanceTimers(final long now) {
		if(now - this.slowTick > 100L) {
			// slowFrame cycles 0 to 4 more than once each 100 ms, and fastFrame toggles more than
			// once each 200 ms.
			this.slowFrame = (this.slowFrame + 1) % 5;
			this.slowTick = now;
		}

		if(now - this.fastTick > 200L) {
			this.fastFrame = (this.fastFrame + 1) % 2;
			this.fastTick = now;
		}
	}

	public final void drawIndicator(final int x, final int y, final int frameIndex, final Graphics g) {
		final int bobOffset = this.fastFrame == 1 ? 0 : 2;
		final int xPos = frameIndex == 0 ? x : x - 22;
		// Frame 0 is drawn at x and the other frames 22 pixels to its left. The frame shifts 2
		// pixels right while fastFrame is 0, and anchor 6 (VCENTER | LEFT) centers it on y.
		g.drawRegion(ImageCache.arrowFrames, frameIndex * 20, 0, 20, 21, 0, xPos + bobOffset, y, 6);
	}

	public final void drawEntry(final Graphics g, final RoomEntry room, final int y, final int barWidth) {
		Image bodyImg = Assets.getItemImage(room.playerCount);
		if(bodyImg == null) {
			bodyImg = ImageCache.defaultAvatar;
		}

		g.drawImage(bodyImg, 20, 0, 0);
		final int tX = 20 + bodyImg.getWidth() + 4;
		int tY = 0;
		Fonts.normalFont.drawText(g, room.roomName, tX, tY, 0);
		tY += Fonts.normalFont.getHeight();
		final int barH = Fonts.smallFont.getHeight() >> 1;
		g.setColor(5781541);
		g.fillRect(tX, tY, 40, barH);
		// Fills at most 38 of the bar's 40 pixels; level 5 and score 10 give 19 pixels, and a zero
		// value gives an empty bar.
		final int filledWidth = room.level > 0 && room.score > 0 ? (room.level * 38) / room.score : 0;
		g.setColor(255, 168, 60);
		g.fillRect(tX + 1, tY + 1, filledWidth, barH - 2);
		g.setColor(255, 213, 158);
		g.fillRect(tX + 1, tY + 1, filledWidth, 1);
		final int nameW = Fonts.normalFont.getTextWidth(room.roomName);
		int lvX = tX;
		// The level icon goes 4 pixels past whichever is wider, the name or the 40-pixel bar.
		lvX += nameW > 40 ? 4 + nameW : 40 + 4;
		g.drawImage(ImageCache.levelIcon, lvX, tY, 6);
		final String lvStr = Integer.toString(room.maxPlayers);
		Fonts.smallFont.drawText(g, lvStr, lvX + 12, tY - (Fonts.smallFont.getHeight() >> 1), 17);
		tY += Fonts.normalFont.getHeight();
		g.drawImage(Assets.riceIcon, tX, tY, 6);
		// While animating, the counter shows the moving value instead of the room's own figure.
		final String timeStr = this.animating ? NumUtil.formatNumber(this.animOffset) : NumUtil.formatNumber(room.lastSeen);
		Fonts.normalFont.drawText(g, timeStr, tX + 14 + 4, tY - (Fonts.normalFont.getHeight() >> 1), 0);
		// The run ends once the next step would overshoot the target. A step of 0, which happens
		// when remaining is under 50, ends at once for any positive gap.
		if(this.animStep > 0L) {
			if(this.animTarget - this.animOffset < this.animStep) {
				this.animTarget = this.animOffset;
				this.animating = false;
				return;
			}
		} else if(this.animTarget - this.animOffset > this.animStep) {
			this.animTarget = this.animOffset;
			this.animating = false;
			return;
		}

		this.animOffset += this.animStep;
	}

	/**
	 * Starts remaining below timeVal and reaches it in about 50 draws; startAnimation(1000, 500)
	 * begins at 500 and steps by 10.
	 */
	public final void startAnimation(final long timeVal, final long remaining) {
		this.animOffset = timeVal - remaining;
		this.animTarget = timeVal;
		this.animStep = remaining / 50L;
		this.animating = true;
	}
}
