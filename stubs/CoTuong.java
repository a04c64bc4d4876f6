/*
 * Part of the stand-in server (GameServer.java): the rules of Cờ tướng (protocol mode 5) at a table of Lobby.java.
 * The points are row * 9 + column as the client's Board has them: black on rows 0-4, red on rows 5-9; the host plays
 * red and moves first. The host's start ([40] 20 room table) begins it: 40/20 (turn time, who moves first, the clocks
 * of the host and of the other: the time each has left in the game) to both. Then
 *   [40] 21 from to   a move of the player to move, from a point with one of his pieces to one without: 40/21 (who,
 *                     from, to, who moves next, the mover's clock) to both; taking the other's general wins: 40/22
 *                     (winner, from, to) instead
 *   [40] 24 true      a draw offered: 40/24 to the other, who answers [40] 25 agree: 40/25 (the draw) to both, or
 *                     40/26 to the one who offered
 *   [40] 27           the player concedes: 40/27 (the loser)
 *   a turn not played in time, or a clock run out, loses: 40/23 (the loser)
 * and after each end the bet is paid (Lobby.finish, 40/37).
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

class CoTuong implements Lobby.Rules {

    static final int TURN_MS = 60000, GAME_MS = 15 * 60000;
    static final Timer timer = new Timer(true);

    final Lobby.Table table;
    final int[] players;
    // 1 a piece of red (the host), -1 of black, 2 and -2 the generals
    final int[] points = new int[90];
    // the time left to each player (by seat), and when the turn began
    final long[] clocks = {GAME_MS, GAME_MS};
    long since;
    int turn;       // the id of the player to move
    int moves;
    int offer = -1; // who offered a draw

    CoTuong(Lobby.Table table) throws IOException {
        this.table = table;
        players = table.seats.clone();
        turn = table.host;
        for (int col = 0; col < 9; col++) {
            points[col] = -1;
            points[81 + col] = 1;
            if (col % 2 == 0) {
                points[27 + col] = -1;
                points[54 + col] = 1;
            }
        }
        points[19] = points[25] = -1;
        points[64] = points[70] = 1;
        points[4] = -2;
        points[85] = 2;
        GameServer.Packet p = table.packet(20);
        p.out.writeInt(TURN_MS);
        p.out.writeInt(turn);
        p.out.writeInt(GAME_MS);
        p.out.writeInt(GAME_MS);
        table.send(p, -1);
        startClock();
    }

    int other(int id) {
        return players[0] == id ? players[1] : players[0];
    }

    int seat(int id) {
        return players[0] == id ? 0 : 1;
    }

    public void handle(GameServer.Client c, int sub, DataInputStream in) throws IOException {
        int id = c.account.id;
        if (sub == 27) {
            end(27, id, true);
        } else if (sub == 24 && in.readBoolean()) {
            offer = id;
            table.send(table.packet(24), id);
        } else if (sub == 25 && offer == other(id)) {
            offer = -1;
            if (in.readBoolean()) {
                table.send(table.packet(25), -1);
                Lobby.finish(table, c.account, GameServer.findId(other(id)), true, false);
            } else {
                GameServer.findId(other(id)).online.send(table.packet(26));
            }
        } else if (sub == 21) {
            int from = in.readByte(), to = in.readByte();
            int side = turn == table.host ? 1 : -1;
            if (id != turn || from < 0 || to < 0 || from >= 90 || to >= 90 || points[from] * side <= 0 || points[to] * side > 0) {
                return;
            }
            long now = System.currentTimeMillis();
            clocks[seat(id)] -= now - since;
            boolean won = Math.abs(points[to]) == 2;
            points[to] = points[from];
            points[from] = 0;
            moves++;
            if (won) {
                GameServer.Packet p = table.packet(22);
                p.out.writeInt(id);
                p.out.writeByte(from);
                p.out.writeByte(to);
                table.send(p, -1);
                Lobby.finish(table, c.account, GameServer.findId(other(id)), false, false);
                return;
            }
            turn = other(id);
            GameServer.Packet p = table.packet(21);
            p.out.writeInt(id);
            p.out.writeByte(from);
            p.out.writeByte(to);
            p.out.writeInt(turn);
            p.out.writeInt((int) clocks[seat(id)]);
            table.send(p, -1);
            startClock();
        }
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

    /** The player to move loses when the turn time or the clock (and a little for the line) is over. */
    void startClock() {
        since = System.currentTimeMillis();
        final int count = moves;
        timer.schedule(new TimerTask() {
            public void run() {
                synchronized (GameServer.LOCK) {
                    try {
                        if (table.game == CoTuong.this && moves == count) end(23, turn, false);
                    } catch (IOException e) {
                        // building packets in memory does not fail
                    }
                }
            }
        }, Math.max(0, Math.min(TURN_MS, clocks[seat(turn)])) + 2000);
    }
}
