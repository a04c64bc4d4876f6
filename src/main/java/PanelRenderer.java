/*
 * Draws panels with a 1 px cut-corner frame and a speech bubble with a pointed tail. drawPanel
 * fills the inside, then draws a light inner frame and a shadow outer frame. drawFrame translates
 * to the target and back, so the caller's origin is restored.
 */
import javax.microedition.lcdui.Graphics;

public final class PanelRenderer {

	private static int shadowColor = 4857353;
	private static int fillColor = 14256949;

	public static void drawPanel(int x, int y, int width, int height,
			Graphics g) {
		g.setColor(fillColor);
		g.fillRect(x + 2, y + 2, width - 4, height - 4);
		g.setColor(16777215);
		// The inner frame is inset by 1 and the outer frame sits at the panel edge.
		drawFrame(x + 1, y + 1, width - 2, height - 2, g);
		g.setColor(shadowColor);
		drawFrame(x, y, width, height, g);
	}

	private static void drawFrame(int x, int y, int w, int h, Graphics g) {
		g.translate(x, y);
		g.fillRect(1, 1, 1, 1);
		// Edges stop 2 px short of each corner, and a single pixel at each diagonal rounds the
		// corner.
		g.fillRect(2, 0, w - 4, 1);
		g.fillRect(w - 2, 1, 1, 1);
		g.fillRect(0, 2, 1, h - 4);
		g.fillRect(w - 1, 2, 1, h - 4);
		g.fillRect(1, h - 2, 1, 1);
		g.fillRect(w - 2, h - 2, 1, 1);
		g.fillRect(2, h - 1, w - 4, 1);
		g.translate(-x, -y);
	}

	public static void drawIcon(int x, int y, int w, int h, Graphics g) {
		// Uses whatever color is current and a fixed 30x30 size.
		g.fillRect(x + 1, y + 1, 28, 28);
		drawFrame(x, y, 30, 30, g);
	}

	public static void drawSpeechBubble(Graphics g, int centerX, int topY,
			int width, int height, int unused) {
		int leftX = centerX - (width >> 1);
		// The box sits 10 px above topY, leaving room for the tail. For example, centerX 50, width
		// 40, height 20 and topY 100 give a box at (30, 70) and a tail from y 90 to 100.
		int boxY = topY - 10 - height;
		if (leftX < 0)
			leftX = 0;
		if (leftX > Display2.width - 1)
			leftX = Display2.width - 1;
		if (boxY < 0)
			boxY = 0;
		g.setColor(16777215);
		g.fillRect(leftX, boxY, width, height);
		int tipX1 = centerX - 4;
		int tipX2 = centerX + 4;
		int tipY = topY - 10;
		g.fillTriangle(tipX1, tipY,
				tipX2, tipY, centerX, topY);
		g.setColor(0);
		g.drawRect(leftX - 1, boxY - 1, width + 1, height + 1);
		g.drawLine(tipX1 - 1, tipY, centerX, topY + 1);
		g.drawLine(tipX2 + 1, tipY, centerX, topY + 1);
		g.setColor(16777215);
		// Redrawing the tail base in white erases the outline there, joining the tail to the box.
		g.drawLine(tipX1, tipY, tipX2, tipY);
	}
}
