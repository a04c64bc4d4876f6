import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: it holds the graphics of the frame being painted, the screen sizes, the frame counter and the
 * current screen, runs the frame thread and hands keys and pointer events to the current screen.
 */
public final class Display2 extends Canvas implements Runnable {

    public static Display2 canvas;
    public static Graphics graphics;
    public static int width, height;
    public static int centerX, centerY;
    // Y of the side seats of a card table
    public static int sideY;
    public static int popupWidth;
    // the play area above the soft-key bar
    public static int left, top, right, bottom;
    public static int frameCounter;
    public static BaseScreen current;
    private volatile boolean running;
    // the keys held here: a key released here must have been pressed here (not in a native text box)
    private final Vector pressedKeys = new Vector();

    public Display2() {
        setFullScreenMode(true);
        canvas = this;
        sizeChanged(getWidth(), getHeight());
    }

    public static BaseScreen getCurrent() {
        return current;
    }

    public static boolean isCurrent(BaseScreen screen) {
        return current == screen;
    }

    public static void setScreen(BaseScreen screen) {
        current = screen;
    }

    /**
     * Brings the canvas back on the display (after a native text box).
     */
    public final void reset() {
        Display.getDisplay(Dialogs.instance.midlet).setCurrent(this);
    }

    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void stop() {
        running = false;
    }

    /**
     * Each frame updates the current screen, then paints it, aiming at one frame per 60 ms. A 45
     * ms frame sleeps 15 ms; a frame of 50 ms or more still sleeps 10 ms.
     */
    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            frameCounter++;
            // Read once so the update and the null check see the same screen even if setScreen
            // runs meanwhile.
            BaseScreen screen = current;
            if (screen != null) {
                // A failing update is printed and the loop goes on, so one bad frame does not stop
                // the thread.
                try {
                    screen.update();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            repaint();
            // Waits until paint has run, so the next update never overlaps this frame's painting.
            serviceRepaints();
            long rest = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void paint(Graphics g) {
        graphics = g;
        BaseScreen screen = current;
        if (screen != null) {
            g.setClip(0, 0, width, height);
            screen.paintBackground();
            // The clip is set again because the background pass may leave it narrowed.
            g.setClip(0, 0, width, height);
            screen.paint();
        }
    }

    protected final void sizeChanged(int w, int h) {
        width = w;
        height = h;
        centerX = w >> 1;
        centerY = h >> 1;
        // Side seats sit 40 px above the centre.
        sideY = centerY - 40;
        // At least 188 px: a 240 px screen gives 200, a 176 px screen gives 188.
        popupWidth = Math.max(width - 40, 188);
        right = width;
        // Leaves room for the soft-key bar at the bottom.
        bottom = height - Theme.barHeight;
    }

    // key codes of the game: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key
    private int gameKey(int keyCode) {
        // Soft keys, fire and -8 pass on unchanged, without going through getGameAction.
        if (keyCode == -6 || keyCode == -7 || keyCode == -5 || keyCode == -8) {
            return keyCode;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return -1;
            case DOWN:
                return -2;
            case LEFT:
                return -3;
            case RIGHT:
                return -4;
            case FIRE:
                return -5;
            default:
                // Keys with no game action, such as digits, keep their raw code.
                return keyCode;
        }
    }

    protected final void keyPressed(int keyCode) {
        // Held at most once, so a single release clears it.
        if (!pressedKeys.contains(new Integer(keyCode))) {
            pressedKeys.addElement(new Integer(keyCode));
        }
        if (current != null) {
            // Type 0 is a press and type 1 a release.
            current.handleKey(0, gameKey(keyCode));
        }
    }

    protected final void keyReleased(int keyCode) {
        // A release is passed on only when its press was seen by this canvas.
        if (pressedKeys.removeElement(new Integer(keyCode)) && current != null) {
            current.handleKey(1, gameKey(keyCode));
        }
    }

    protected final void keyRepeated(int keyCode) {
        if (current != null) {
            // Repeats reach the screen as further presses.
            current.handleKey(0, gameKey(keyCode));
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (current != null) {
            current.onPress(x, y);
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (current != null) {
            current.onDrag(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (current != null) {
            current.onRelease(x, y);
        }
    }
}
