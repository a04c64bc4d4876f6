/*
 * Represents a map icon that bobs up and down by one pixel and can report an absolute hit
 * rectangle. The constructor stores the hit area as offsets from the icon's own position. update
 * turns those offsets back into currentBounds and advances the bob phase. getBounds and paintIcon
 * read that state, so update must run each frame before either of them.
 */
import javax.microedition.lcdui.Graphics;

public class BobbingIcon {
	public String label;
	public MenuItem command;
	public int x;
	public int y;
	public int baseY;
	public Rect bounds;
	public Rect currentBounds = new Rect(0, 0, 0, 0);
	public boolean focused = false;
	public boolean pressed = false;
	public int bobOffset = 1;
	private int bobStep = 1;
	private long lastBobTime;
	public boolean enabled;

	public void onPress(int screenX, int screenY) {
	}

	public BobbingIcon(String label, int centerX, int iconBottom, int placeY,
				Rect hitArea, MenuItem command, boolean enabled) {
		this.enabled = true;
		this.lastBobTime = System.currentTimeMillis();
		this.label = label;
		this.x = centerX;
		this.y = placeY;
		// baseY is the distance from the placement row down to the icon's bottom edge, so y +
		// baseY in paintIcon recovers iconBottom.
		this.baseY = iconBottom - this.y;
		// hit area relative to the icon position
		int offsetX = hitArea.x - this.x;
		int offsetY = hitArea.y - this.y;
		this.bounds = new Rect(offsetX, offsetY, hitArea.size.posX,
				hitArea.size.posY);
		this.command = command;
		this.focused = false;
	}

	public BobbingIcon() {
		this.enabled = true;
		this.lastBobTime = System.currentTimeMillis();
	}
	
	public void update(long currentTime) {
		this.currentBounds.x = this.bounds.x + this.x;
		this.currentBounds.y = this.bounds.y + this.y;
		this.currentBounds.size.posX = this.bounds.size.posX;
		this.currentBounds.size.posY = this.bounds.size.posY;
		// toggle the bob offset between 0 and 1 every 50 ms
		if (currentTime - this.lastBobTime > 50L) {
			this.lastBobTime = currentTime;
			// Starting from offset 1 and step 1, the first tick sees 2 > 1, flips the step to -1
			// and lands on 0; the next sees -1 < 0, flips back and lands on 1.
			if (this.bobOffset + this.bobStep < 0 || this.bobOffset + this.bobStep > 1) {
				this.bobStep = -this.bobStep;
			}
			this.bobOffset += this.bobStep;
		}
	}

	public void paintIcon(int scrollX, int scrollY) {
		// The image's top is placed at the icon bottom minus the image height, so its bottom edge
		// rests on iconBottom, lifted by bobOffset and shifted by the scroll origin.
		Display2.graphics.drawImage(Assets.bobImage, this.x - scrollX,
				-scrollY + this.y + this.baseY - Assets.bobImage.getHeight()
						- this.bobOffset, Graphics.HCENTER
						| Graphics.TOP);
	}

	/**
	 * Fills the first four slots of the caller's array with x, y, width and height as of the last
	 * update.
	 */
	public void getBounds(int[] rect) {
		rect[0] = this.currentBounds.x;
		rect[1] = this.currentBounds.y;
		rect[2] = this.currentBounds.size.posX;
		rect[3] = this.currentBounds.size.posY;
	}


}
