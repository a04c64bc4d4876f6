import javax.microedition.lcdui.Graphics;

/**
 * A speech bubble: a white rounded box with a pointer below it. As an object it shows a text above a point
 * (what a character says); its statics draw the bubble shape for popup menus and text panels.
 */
public final class Tooltip {

    // height of the pointer below the box
    private static final int POINTER = 5;
    private String[] lines;
    private int width;
    private int height;

    public final void setText(String text) {
        lines = Fonts.normalFont.wrap(text, Display2.width >> 1);
        width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, Fonts.normalFont.getTextWidth(lines[i]));
        }
        width += 8;
        height = lines.length * Fonts.normalFont.getHeight() + 6;
    }

    /**
     * Draws the bubble with its pointer ending at (x, bottom).
     */
    public final void paint(Graphics g, int x, int bottom) {
        int left = x - (width >> 1);
        int top = bottom - POINTER - height;
        g.translate(left, top);
        drawBackdrop(g, width, height);
        for (int i = 0; i < lines.length; i++) {
            Fonts.normalFont.drawText(g, lines[i], width >> 1, 3 + i * Fonts.normalFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
        }
        drawFrame(g, width, height, width >> 1);
        g.translate(-left, -top);
    }

    /**
     * Fills the box of a bubble of the given size at (0, 0).
     */
    public static void drawBackdrop(Graphics g, int width, int height) {
        g.setColor(0xFFFFFF);
        g.fillRoundRect(0, 0, width, height, 8, 8);
    }

    /**
     * Draws the border of a bubble at (0, 0) and its pointer below the box at pointerX.
     */
    public static void drawFrame(Graphics g, int width, int height, int pointerX) {
        g.setColor(0xFFFFFF);
        g.fillTriangle(pointerX - 4, height - 1, pointerX + 4, height - 1, pointerX, height + POINTER - 1);
        g.setColor(0x000000);
        g.drawRoundRect(0, 0, width - 1, height - 1, 8, 8);
        g.setColor(0xFFFFFF);
        g.drawLine(pointerX - 3, height - 1, pointerX + 3, height - 1);
        g.setColor(0x000000);
        g.drawLine(pointerX - 4, height - 1, pointerX, height + POINTER - 1);
        g.drawLine(pointerX + 4, height - 1, pointerX, height + POINTER - 1);
    }

    /**
     * Draws the border of a bubble at (x, y) with its pointer in the middle.
     */
    public static void drawFrameCentered(Graphics g, int x, int y, int width, int height) {
        g.translate(x, y);
        drawFrame(g, width, height, width >> 1);
        g.translate(-x, -y);
    }
}
