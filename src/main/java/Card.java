import javax.microedition.lcdui.Graphics;

/**
 * A Tiến Lên card: code 0..51 (rank = code / 4 from '3' to '2', suit = code % 4: spade, club, diamond, heart),
 * -1 for a face-down card. It is drawn 55x73 centred on (posX, posY), raised while selected.
 */
public final class Card {

    public static final int WIDTH = 55;
    public static final int HEIGHT = 73;
    // the part of the top left corner drawn on small screens
    private static final int CORNER_WIDTH = 20;
    private static final int CORNER_HEIGHT = 28;

    public byte code;
    public int rank;
    public int posX, posY;
    public boolean selected;

    public Card(byte code) {
        this.code = code;
        // For a face-down card (-1) the rank is 0, because Java division truncates toward zero.
        // The rank is never read for it, since paint draws the back whenever code < 0.
        this.rank = code / 4;
    }

    public final void toggle() {
        selected = !selected;
    }

    public final void select() {
        selected = true;
    }

    public final void draw(boolean highlighted) {
        paint(WIDTH, HEIGHT, highlighted);
    }

    /**
     * Draws only the left visibleWidth pixels: the rest is under the next card.
     */
    public final void draw(int visibleWidth, boolean highlighted) {
        paint(visibleWidth, HEIGHT, highlighted);
    }

    /**
     * Draws the corner of the card that shows its rank and suit, for small screens.
     */
    public final void drawCorner(boolean highlighted) {
        paint(CORNER_WIDTH, CORNER_HEIGHT, highlighted);
    }

    private void paint(int width, int height, boolean highlighted) {
        Graphics g = Display2.graphics;
        int x = posX - (WIDTH >> 1);
        // x and y are the top left corner of the whole card, so a partial draw keeps the same left
        // edge. A selected card is drawn 10 pixels higher.
        int y = posY - (HEIGHT >> 1) - (selected ? 10 : 0);
        if (code < 0) {
            g.drawRegion(Assets.cardBack, 0, 0, width, height, 0, x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            // The face sheet has one column per rank and one row per suit: code 13 is rank 3, suit
            // 1, cut from (165, 73).
            g.drawRegion(Assets.cardFaces, rank * WIDTH, (code % 4) * HEIGHT, width, height, 0, x, y, Graphics.LEFT | Graphics.TOP);
        }
        if (highlighted) {
            g.setColor(Theme.colorOrange);
            g.drawRect(x, y, width - 1, height - 1);
            // A second rectangle one pixel inside makes the frame two pixels thick. The -1 and -3
            // keep both rectangles within width x height.
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
        }
    }
}
