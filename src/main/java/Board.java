import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Cờ tướng (Chinese chess) board of GameRoomScreen: 9x10 points, black on rows 0-4, red (who plays first) on
 * rows 5-9; the local player's side is drawn at the bottom. A piece is dragged to its target; the move is sent as
 * two bytes, the points from and to (row * 9 + column), and the local player's own move is applied when the server
 * echoes it (selfFired).
 */
public final class Board {

    // a point holds 0, or the piece type + 1 for red, -(type + 1) for black
    private static final int GENERAL = 0, ADVISOR = 1, ELEPHANT = 2, HORSE = 3, CHARIOT = 4, CANNON = 5, SOLDIER = 6;
    /**
     * The pieces of rows 0 and 9, column by column.
     */
    private static final int[] BACK_RANK = {CHARIOT, HORSE, ELEPHANT, ADVISOR, GENERAL, ADVISOR, ELEPHANT, HORSE, CHARIOT};

    // the opponent plays first: the local player has black
    public static boolean opponentFirst;
    // the server echoed the local player's move
    public static boolean selfFired;
    // the board lines, and the local player's and the opponent's pieces scaled to the point size
    public static Image cachedBoard, cachedSelf, cachedOpp;

    // the move to send: points from and to
    public byte[] pendingTarget;
    /**
     * Indexed row * 9 + column: row 0 is black's back rank and row 9 is red's.
     */
    private int[] points = new int[90];
    // moves played; red plays the even ones
    private int moves;
    private int selected = -1;
    /**
     * A move that was sent but not yet echoed. It is drawn as played, and while sentFrom >= 0 no
     * other piece can be picked up.
     */
    private int sentFrom = -1, sentTo = -1;
    /**
     * The last move applied, outlined in blue.
     */
    private int lastFrom = -1, lastTo = -1;
    private boolean dragging;
    private int dragX, dragY;
    private int size, left, top;

    public Board() {
        // The statics outlive a board, so each new board clears them, and the piece images are cut
        // again once the sides are known.
        opponentFirst = false;
        selfFired = false;
        cachedSelf = null;
        cachedOpp = null;
        for (int col = 0; col < 9; col++) {
            points[col] = -(BACK_RANK[col] + 1);
            points[81 + col] = BACK_RANK[col] + 1;
        }
        // Cannons sit on rows 2 and 7 at columns 1 and 7 (19 = 2 * 9 + 1).
        points[19] = points[25] = -(CANNON + 1);
        points[64] = points[70] = CANNON + 1;
        // Soldiers stand on the even columns of rows 3 and 6.
        for (int col = 0; col < 9; col += 2) {
            points[27 + col] = -(SOLDIER + 1);
            points[54 + col] = SOLDIER + 1;
        }
        // The point size fits nine columns in the width and ten rows in the height, less two
        // margins and two lines of text.
        size = Math.min(Display2.width / 9, (Display2.height - (Theme.marginMedium << 1) - (Fonts.normalFont.getHeight() << 1)) / 10);
        left = (Display2.width - size * 9) >> 1;
        top = (Display2.height - Theme.marginMedium - size * 10) >> 1;
    }

    /**
     * Picks up the local player's piece under the pointer, on his turn.
     */
    public final void selectAt(int x, int y) {
        int point = pointAt(x, y);
        // Red moves while moves is even, so a local player with black moves on odd counts.
        if (point >= 0 && sentFrom < 0 && (moves & 1) == (opponentFirst ? 1 : 0) && mine(points[point])) {
            selected = point;
            dragX = x;
            dragY = y;
        }
    }

    public final void dragTo(int x, int y) {
        if (selected >= 0) {
            dragging = true;
            dragX = x;
            dragY = y;
        }
    }

    /**
     * Drops the piece: a legal target makes the move to send.
     */
    public final void releaseAt(int x, int y) {
        dragging = false;
        int point = pointAt(x, y);
        // A drop off the board or on an illegal point leaves nothing to send, and the piece stays
        // where it was.
        if (selected >= 0 && point >= 0 && legal(selected, point)) {
            // Points run 0-89, so each fits in a byte.
            pendingTarget = new byte[]{(byte) selected, (byte) point};
            sentFrom = selected;
            sentTo = point;
        }
        selected = -1;
    }

    public final void resetSelection() {
        selected = -1;
        dragging = false;
    }

    /**
     * The opponent's move.
     */
    public final void applyOpponentMove(byte from, byte to) {
        // An echoed own move is played first, so the opponent's move lands after it. Any move
        // still awaiting its echo is dropped.
        commitOwnMove();
        sentFrom = -1;
        // A move from an empty point changes nothing and is not counted.
        if (points[from] != 0) {
            move(from, to);
        }
    }

    public final void drawBoard() {
        // The echo only sets a flag, and the board takes the move here on the next frame.
        commitOwnMove();
        Graphics g = Display2.graphics;
        if (cachedBoard == null) {
            cachedBoard = Image.createImage(size * 9, size * 10);
            Graphics bg = cachedBoard.getGraphics();
            bg.setColor(0xE8C07A);
            bg.fillRect(0, 0, size * 9, size * 10);
            bg.setColor(0x000000);
            // The lines run through the point centres, half a point in from the edges.
            int half = size >> 1;
            for (int row = 0; row < 10; row++) {
                bg.drawLine(half, half + row * size, half + 8 * size, half + row * size);
            }
            for (int col = 0; col < 9; col++) {
                int x = half + col * size;
                if (col == 0 || col == 8) {
                    bg.drawLine(x, half, x, half + 9 * size);
                } else {
                    // the river cuts the inner lines
                    bg.drawLine(x, half, x, half + 4 * size);
                    bg.drawLine(x, half + 5 * size, x, half + 9 * size);
                }
            }
            // the palaces
            bg.drawLine(half + 3 * size, half, half + 5 * size, half + 2 * size);
            bg.drawLine(half + 5 * size, half, half + 3 * size, half + 2 * size);
            bg.drawLine(half + 3 * size, half + 7 * size, half + 5 * size, half + 9 * size);
            bg.drawLine(half + 5 * size, half + 7 * size, half + 3 * size, half + 9 * size);
        }
        if (cachedSelf == null) {
            // Frames 0-6 are red and 7-13 black. The local player is red unless the opponent plays
            // first.
            cachedSelf = pieces(opponentFirst ? 1 : 0);
            cachedOpp = pieces(opponentFirst ? 0 : 1);
        }
        g.drawImage(cachedBoard, left, top, Graphics.LEFT | Graphics.TOP);
        g.setColor(0x0000FF);
        if (lastFrom >= 0) {
            g.drawRect(screenX(lastFrom) - (size >> 1), screenY(lastFrom) - (size >> 1), size - 1, size - 1);
            g.drawRect(screenX(lastTo) - (size >> 1), screenY(lastTo) - (size >> 1), size - 1, size - 1);
        }
        for (int point = 0; point < 90; point++) {
            // While a move awaits its echo, its from point shows empty and its to point shows the
            // moving piece. sentTo is stale once sentFrom is -1.
            int piece = point == sentFrom ? 0 : sentFrom >= 0 && point == sentTo ? points[sentFrom] : points[point];
            if (piece != 0 && !(dragging && point == selected)) {
                drawPiece(g, piece, screenX(point), screenY(point));
            }
        }
        if (selected >= 0) {
            g.setColor(0xFF0000);
            g.drawRect(screenX(selected) - (size >> 1), screenY(selected) - (size >> 1), size - 1, size - 1);
            if (dragging) {
                // The dragged piece is drawn last, over the others, at the pointer.
                drawPiece(g, points[selected], dragX, dragY);
            }
        }
    }

    // the move the server echoed is played
    private void commitOwnMove() {
        // selfFired is cleared even when no move was sent, so a stray echo is not kept for later.
        if (selfFired) {
            selfFired = false;
            if (sentFrom >= 0) {
                move(sentFrom, sentTo);
                sentFrom = -1;
            }
        }
    }

    private void move(int from, int to) {
        // A piece on the target is overwritten; that is the capture.
        points[to] = points[from];
        points[from] = 0;
        moves++;
        lastFrom = from;
        lastTo = to;
    }

    private boolean mine(int piece) {
        return opponentFirst ? piece < 0 : piece > 0;
    }

    // the point under the screen position, -1 off the board
    private int pointAt(int x, int y) {
        if (x < left || y < top || x >= left + size * 9 || y >= top + size * 10) {
            return -1;
        }
        int col = (x - left) / size;
        int row = (y - top) / size;
        // For black the board is turned half round: the top-left cell is point 89 and the
        // bottom-right is point 0.
        return opponentFirst ? (9 - row) * 9 + 8 - col : row * 9 + col;
    }

    private int screenX(int point) {
        return left + (opponentFirst ? 8 - point % 9 : point % 9) * size + (size >> 1);
    }

    private int screenY(int point) {
        return top + (opponentFirst ? 9 - point / 9 : point / 9) * size + (size >> 1);
    }

    // the seven pieces of a side (0 red, 1 black) cut from the strip of fourteen square frames, scaled to the point
    private Image pieces(int side) {
        // The frames are square, so the strip height is the frame width.
        int frame = Assets.chessPieces.getHeight();
        Image strip = Image.createImage(Assets.chessPieces, side * 7 * frame, 0, 7 * frame, frame, 0);
        // Each piece becomes size - 2 pixels square; with size 20 the strip is 126 x 18.
        return ImageTools.scaleImage(strip, 7 * (size - 2), size - 2);
    }

    private void drawPiece(Graphics g, int piece, int x, int y) {
        // A type's region starts at type * (size - 2) in the scaled strip.
        g.drawRegion(mine(piece) ? cachedSelf : cachedOpp, (Math.abs(piece) - 1) * (size - 2), 0, size - 2, size - 2, 0,
                x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    // a move the piece can make that takes the other general (which ends the game), or does not leave its own general
    // attacked or facing the other general
    private boolean legal(int from, int to) {
        if (!reaches(from, to)) {
            return false;
        }
        // The move is tried on the board and undone before returning. Taking the general is legal
        // without further checks.
        int captured = points[to];
        points[to] = points[from];
        points[from] = 0;
        // After the trial move, points[to] > 0 tells the mover's side.
        boolean safe = Math.abs(captured) == GENERAL + 1 || !exposed(points[to] > 0);
        points[from] = points[to];
        points[to] = captured;
        return safe;
    }

    // whether the piece on from moves or captures to by its own way of moving
    private boolean reaches(int from, int to) {
        int piece = points[from];
        // == binds before &&, so a target holding a piece of the mover's own colour is refused.
        if (piece == 0 || from == to || points[to] != 0 && points[to] > 0 == piece > 0) {
            return false;
        }
        boolean red = piece > 0;
        int fromRow = from / 9;
        int dc = to % 9 - from % 9;
        int dr = to / 9 - fromRow;
        int adc = Math.abs(dc);
        int adr = Math.abs(dr);
        switch (Math.abs(piece) - 1) {
            case GENERAL:
                return adc + adr == 1 && inPalace(to, red);
            case ADVISOR:
                return adc == 1 && adr == 1 && inPalace(to, red);
            case ELEPHANT:
                // Two points diagonally with the middle point empty, never across the river: red
                // keeps to rows 5-9.
                return adc == 2 && adr == 2 && points[from + dr / 2 * 9 + dc / 2] == 0 && (red ? to / 9 >= 5 : to / 9 <= 4);
            case HORSE:
                // The leg point, one step along the longer direction, must be empty; for dr = 2 it
                // is from + 9.
                return adc + adr == 3 && adc != 0 && adr != 0 && points[adr == 2 ? from + dr / 2 * 9 : from + dc / 2] == 0;
            case CHARIOT:
                return (dc == 0 || dr == 0) && between(from, to) == 0;
            case CANNON:
                // A cannon moves over nothing and captures over exactly one piece.
                return (dc == 0 || dr == 0) && between(from, to) == (points[to] == 0 ? 0 : 1);
            // The soldier: red moves toward row 0 and black toward row 9, never backward.
            default:
                // a soldier goes forward, and sideways once over the river
                return dc == 0 && dr == (red ? -1 : 1) || dr == 0 && adc == 1 && (red ? fromRow <= 4 : fromRow >= 5);
        }
    }

    private static boolean inPalace(int point, boolean red) {
        int col = point % 9;
        int row = point / 9;
        return col >= 3 && col <= 5 && (red ? row >= 7 : row <= 2);
    }

    // the pieces between two points of a row or a column
    private int between(int from, int to) {
        // Points not on one row are taken as one column, stepping by 9. Callers pass only points
        // of one row or column.
        int step = from / 9 == to / 9 ? (to > from ? 1 : -1) : (to > from ? 9 : -9);
        int count = 0;
        for (int point = from + step; point != to; point += step) {
            if (points[point] != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * A side without its general is never exposed.
     */
    private boolean exposed(boolean red) {
        int own = -1;
        int other = -1;
        for (int point = 0; point < 90; point++) {
            if (points[point] == (red ? GENERAL + 1 : -(GENERAL + 1))) {
                own = point;
            } else if (points[point] == (red ? -(GENERAL + 1) : GENERAL + 1)) {
                other = point;
            }
        }
        if (own < 0) {
            return false;
        }
        // Generals on one column with nothing between face each other.
        if (other >= 0 && own % 9 == other % 9 && between(own, other) == 0) {
            return true;
        }
        for (int point = 0; point < 90; point++) {
            if (points[point] != 0 && points[point] > 0 != red && reaches(point, own)) {
                return true;
            }
        }
        return false;
    }
}
