/**
 * The 20x20 Caro board and its cursor. A cell is a Point2: playerId = the id of the player whose stone is there
 * (-1 empty), stone = the stone drawn (0 the first player's, 1 the second's, by the parity of the move).
 */
public final class CellGrid {

    public static final int SIZE = 20;

    public int cursorX, cursorY;
    // stones placed by the server's moves
    public int placedCount;
    /**
     * The cells are created once and reset only rewrites them, so a Point2 returned by getCell
     * stays the board's cell across games.
     */
    private Point2[][] cells = new Point2[SIZE][SIZE];
    private boolean[][] placed = new boolean[SIZE][SIZE];

    public CellGrid() {
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                cells[x][y] = new Point2(x, y);
            }
        }
        reset();
    }

    /**
     * Empties the board and puts the cursor in the middle.
     */
    public final void reset() {
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                cells[x][y].playerId = -1;
                // 2 is neither stone value (0 or 1), so an empty cell matches no player's stone.
                cells[x][y].stone = 2;
                placed[x][y] = false;
            }
        }
        placedCount = 0;
        // The cursor starts at (10, 10).
        cursorX = cursorY = SIZE >> 1;
    }

    public final Point2 getCell(int x, int y) {
        return cells[x][y];
    }

    public final Point2 getCurrentCell() {
        return cells[cursorX][cursorY];
    }

    public final void moveTo(int x, int y) {
        cursorX = x;
        cursorY = y;
    }

    /**
     * Shows the local player's stone at once, before the server confirms the move.
     */
    public final void markCell(int x, int y, int playerId) {
        cells[x][y].playerId = playerId;
        // placedCount is not raised here, so the server's placeCell for the same cell gives the
        // same parity and counts the move once.
        cells[x][y].stone = placedCount & 1;
    }

    /**
     * A move the server confirmed; a cell already placed is not counted again.
     */
    public final Point2 placeCell(int x, int y, int playerId) {
        Point2 cell = cells[x][y];
        // A repeated confirmation of a cell changes nothing, so placedCount and the parity of
        // later stones stay right.
        if (!placed[x][y]) {
            cell.playerId = playerId;
            cell.stone = placedCount & 1;
            placed[x][y] = true;
            placedCount++;
        }
        return cell;
    }
}
