/*
 * Keeps a static list of short text labels that each move vertically by a fixed speed per update
 * and remove themselves. spawn and remove are synchronized on the class. updateAll walks the list
 * backwards so an item that removes itself does not shift the ones still to visit, and renderAll
 * draws each one. mode stays -1 here, so each label is drawn and lasts 31 updates.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FloatingText extends ScrollWidget {
	public static Vector instances = new Vector();
	
	private int mode = -1, age, speed;
	
	private String text;
	
	private FloatingText(int startX, int y, String message, int speed) {
		this.speed = speed;
		
		x = startX;
		targetX = startX;
		this.y = y;
		targetY = y;
		
		text = message;
		
		age = 0;
	}
	
	public final void updateAnimation() {
		age++;
		
		if (mode > 0 && y >= Display2.centerY || mode < 0 && age > 30) {
			remove(this);
		}
		
		y += speed;
	}
	
	public final void paintContent() {
		Graphics g = Display2.graphics;
		
		if (mode < 0) {
			Fonts.normalFont.drawText(g, text, x, y, Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	public static void updateAll() {
		int i = instances.size();
		
		while (--i >= 0) ((FloatingText) instances.elementAt(i)).updateAnimation();
	}
	
	public static void renderAll() {
		for (int i = 0, count = instances.size(); i < count; ++i) {
			((FloatingText) instances.elementAt(i)).paintContent();
		}
	}
	
	public static synchronized void spawn(String text, int x, int y, int speed) {
		instances.addElement(new FloatingText(x, y, text, speed));
	}
	
	private static synchronized void remove(FloatingText item) {
		instances.removeElement(item);
	}
}
