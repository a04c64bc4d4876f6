/*
 * Part of the stand-in server (GameServer.java): the rules of Caro (protocol mode 1) at a table of Lobby.java,
 * 20x20, five in a row. The host's start ([40] 20 room table speed) begins it: 40/20 (turn time, who moves first:
 * the host) to both. Then
 *   [40] 21 x y   a move of the player to move on an empty cell: 40/21 (who, x, y, who moves next) to both;
 *                 five or more in a row win: 40/22 (winner, x, y, the line's first cell and its direction)
 *                 instead; the full board is a draw: 40/25 (the clients' own [40] 24 that follows is not needed)
 *   [40] 27       the player concedes: 40/27 (the loser)
 *   a turn not played in time is lost: 40/23 (the loser)
 * and after each end the bet is paid (Lobby.finish, 40/37).
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

class Caro implements Lobby.Rules {

    static final int SIZE = 20;
    // the turn time by the host's choice: faster, normal, slower
    static final int[] TURN_MS = {15000, 30000, 60000};
    static final Timer timer = new Timer(true);

    final Lobby.Table table;
    final int turnMs;
    final int[][] cells = new int[SIZE][SIZE];
    final int[] players;
    int turn;       // the id of the player to move
    int moves;

    Caro(Lobby.Table table, int speed) throws IOException {
        this.table = table;
        this.turnMs = TURN_MS[speed >= 0 && speed < 3 ? speed : 1];
        players = table.seats.clone();
        turn = table.host;
        GameServer.Packet p = table.packet(20);
        p.out.writeInt(turnMs);
        p.out.writeInt(turn);
        p.out.writeBoolean(false);
        table.send(p, -1);
        startClock();
    }

    int other(int id) {
        return players[0] == id ? players[1] : players[0];
    }

    public void handle(GameServer.Client c, int sub, DataInputStream in) throws IOException {
        int id = c.account.id;
        if (sub == 27) {
            end(27, id, true);
        } else if (sub == 21) {
            int x = in.readByte(), y = in.readByte();
            if (id != turn || x < 0 || y < 0 || x >= SIZE || y >= SIZE || cells[x][y] != 0) return;
            cells[x][y] = id;
            moves++;
            int[] line = line(x, y);
            if (line != null) {
                GameServer.Packet p = table.packet(22);
                p.out.writeInt(id);
                p.out.writeByte(x);
                p.out.writeByte(y);
                for (int v : line) p.out.writeByte(v);
                table.send(p, -1);
                Lobby.finish(table, c.account, GameServer.findId(other(id)), false, false);
                return;
            }
            boolean full = moves == SIZE * SIZE;
            turn = other(id);
            GameServer.Packet p = table.packet(21);
            p.out.writeInt(id);
            p.out.writeByte(x);
            p.out.writeByte(y);
            p.out.writeInt(turn);
            table.send(p, -1);
            if (full) {
                table.send(table.packet(25), -1);
                Lobby.finish(table, c.account, GameServer.findId(other(id)), true, false);
            } else {
                startClock();
            }
        }
    }

    /**
     * The run of five or more through the new stone: its first cell and the direction towards the others
     * (sx, sy, dx, dy), or null.
     */
    int[] line(int x, int y) {
        int[][] dirs = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int[] d : dirs) {
            int sx = x, sy = y;
            while (at(sx - d[0], sy - d[1]) == cells[x][y]) {
                sx -= d[0];
                sy -= d[1];
            }
            int n = 0;
            while (at(sx + n * d[0], sy + n * d[1]) == cells[x][y]) n++;
            if (n >= 5) return new int[]{sx, sy, d[0], d[1]};
        }
        return null;
    }

    int at(int x, int y) {
        return x < 0 || y < 0 || x >= SIZE || y >= SIZE ? 0 : cells[x][y];
    }

    /** The game ends with the loser named (conceded 27, out of time 23). */
    void end(int sub, int loser, boolean givenUp) throws IOException {
        GameServer.Packet p = table.packet(sub);
        p.out.writeInt(loser);
        table.send(p, -1);
        Lobby.finish(table, GameServer.findId(other(loser)), GameServer.findId(loser), false, givenUp);
    }

    /** Leaving the table while playing gives the game up. */
    public void quit(GameServer.Account a) throws IOException {
        Lobby.finish(table, GameServer.findId(other(a.id)), a, false, true);
    }

    /** The player to move loses when the turn time (and a little for the line) is over. */
    void startClock() {
        final int count = moves;
        timer.schedule(new TimerTask() {
            public void run() {
                synchronized (GameServer.LOCK) {
                    try {
                        if (table.game == Caro.this && moves == count) end(23, turn, false);
                    } catch (IOException e) {
                        // building packets in memory does not fail
                    }
                }
            }
        }, turnMs + 2000);
    }
}
