/*
 * Part of the stand-in server (GameServer.java): the lobby of the table games, the same for Caro (protocol mode 1),
 * Tiến Lên (3) and Cờ tướng (5). It answers
 *   61 mode          enter a game area: 61 (mode, money); the player leaves the map
 *   7 0              (in a game area) back to the map: 61 with mode 0
 *   6                the rooms of the area: 6 (id, most players, players in it, level 0-2)
 *   7 room           the room's tables: 7 (id, players seated, locked, least money)
 *   [40] sub room table ...:
 *     8 password     join (with nothing after 8: the first free table of the room listed last): 40/8 to the
 *                    joiner (table, host, bet, the seats: -1 empty), 40/12 to the others; refused by 10
 *     9 text         table chat: 40/9 to the others
 *     10 password    the host locks the table (no answer)
 *     11 id          the host puts a player out: 40/11 to all at the table
 *     14             leave: 40/14 (who, the host now) to the others; a game running is lost (given up, 40/37 first)
 *     16 ready       40/16 to all; refused without the bet
 *     19 bet         the host's bet: 40/19 to all, every ready cleared
 *     20 [speed]     the host starts when the others are ready: the game's own rules (Caro.java, TienLen.java,
 *                    CoTuong.java) answer
 *     55 codes       a test's next deal of a Tiến Lên table (TienLen.java)
 *     40 id game     a player's record in a game: 40/40 (won, lost, drawn, given up; Social.record)
 *   125/1 name       an invitation to the own table: 125/1 (inviter id, name, text, table) to the player of the
 *                    name in the game area, else 25; its answer 45/4 seats the player (as 40/8, refused by 10)
 *                    or tells the inviter no (45/1)
 *   the other subs go to the rules of the game running at the table.
 * Money is the bean of the account (Account.money[2]); a game's end pays the bet from loser to winner (40/37) and
 * counts it in Account.records[mode].
 */
import java.io.DataInputStream;
import java.io.IOException;

class Lobby {

    // the rooms of each game area: their level (0-2) and the money a player needs to sit in them
    static final int[] LEVELS = {0, 0, 1, 2};
    static final long[] MIN_MONEY = {0, 1000, 30000};
    static final int TABLES = 12, ROOM_SIZE = 50;
    static final Room[][] rooms = new Room[6][];
    // who was asked to which table (125/1), until the answer (45/4)
    static final java.util.Map<GameServer.Client, Table> invited = new java.util.HashMap<>();

    /** A game at a table, with its own rules: the moves (subs other than the lobby's), a player leaving it. */
    interface Rules {
        void handle(GameServer.Client c, int sub, DataInputStream in) throws IOException;

        void quit(GameServer.Account a) throws IOException;
    }

    static class Room {
        final int mode, id, level;
        final Table[] tables = new Table[TABLES];

        Room(int mode, int id, int level) {
            this.mode = mode;
            this.id = id;
            this.level = level;
            for (int i = 0; i < TABLES; i++) tables[i] = new Table(this, i + 1);
        }
    }

    static class Table {
        final Room room;
        final int id;
        // the players' ids by seat, -1 empty; 4 seats for Tiến Lên, 2 for the others
        final int[] seats;
        final boolean[] ready;
        int host = -1;
        long bet;
        String password = "";
        Rules game;       // the game running, or null
        int first = -1;   // Tiến Lên: who plays first in the next game (the last one's first), -1 after a player came or left

        Table(Room room, int id) {
            this.room = room;
            this.id = id;
            seats = new int[room.mode == 3 ? 4 : 2];
            ready = new boolean[seats.length];
            java.util.Arrays.fill(seats, -1);
        }

        int count() {
            int n = 0;
            for (int s : seats) if (s != -1) n++;
            return n;
        }

        int seatOf(int id) {
            for (int i = 0; i < seats.length; i++) if (seats[i] == id) return i;
            return -1;
        }

        /** A packet of 40 with the sub-command and, as the client reads them, the room and the table. */
        GameServer.Packet packet(int sub) throws IOException {
            GameServer.Packet p = new GameServer.Packet(40);
            p.out.writeByte(sub);
            p.out.writeInt(room.id);
            p.out.writeInt(id);
            return p;
        }

        /** Sends to everyone seated but the one of id except. */
        void send(GameServer.Packet p, int except) {
            for (int s : seats) {
                GameServer.Account a = s == -1 || s == except ? null : GameServer.findId(s);
                if (a != null && a.online != null) a.online.send(p);
            }
        }
    }

    static Room[] roomsOf(int mode) {
        if (rooms[mode] == null) {
            rooms[mode] = new Room[LEVELS.length];
            for (int i = 0; i < LEVELS.length; i++) rooms[mode][i] = new Room(mode, i + 1, LEVELS[i]);
        }
        return rooms[mode];
    }

    static long money(GameServer.Account a) {
        return a.money[2];
    }

    // ---- game area and lists ------------------------------------------------------------------

    static void enter(GameServer.Client c, int mode) throws IOException {
        GameServer.Account a = c.account;
        if (a == null || a.name == null) return;
        if (mode != 1 && mode != 3 && mode != 5) {
            c.sendText(10, "Trò chơi này chưa mở");
            return;
        }
        c.leaveWorld();
        a.gameMode = mode;
        a.room = null;
        sendMode(c, mode);
    }

    static void sendMode(GameServer.Client c, int mode) throws IOException {
        GameServer.Packet p = new GameServer.Packet(61);
        p.out.writeInt(mode);
        for (long m : c.account.money) p.out.writeLong(m);
        c.send(p);
    }

    static void rooms(GameServer.Client c) throws IOException {
        GameServer.Account a = c.account;
        if (a == null || a.gameMode == 0) return;
        a.room = null; // back at the room list: out of the room
        GameServer.Packet p = new GameServer.Packet(6);
        for (Room r : roomsOf(a.gameMode)) {
            int in = 0;
            for (GameServer.Account b : GameServer.accounts) {
                if (b.online != null && b.room == r) in++;
            }
            p.out.writeInt(r.id);
            p.out.writeInt(ROOM_SIZE);
            p.out.writeInt(in);
            p.out.writeInt(r.level);
        }
        c.send(p);
    }

    /** 7 in a game area: a room's tables, or with 0 back to the map. False outside a game area. */
    static boolean tables(GameServer.Client c, int roomId) throws IOException {
        GameServer.Account a = c.account;
        if (a == null || a.gameMode == 0) return false;
        if (roomId == 0) {
            logout(a);
            sendMode(c, 0);
            return true;
        }
        Room room = find(a.gameMode, roomId);
        if (room == null) return true;
        a.room = room;
        GameServer.Packet p = new GameServer.Packet(7);
        for (Table t : room.tables) {
            p.out.writeInt(t.id);
            p.out.writeInt(t.count());
            p.out.writeBoolean(!t.password.isEmpty());
            p.out.writeInt((int) MIN_MONEY[room.level]);
        }
        c.send(p);
        return true;
    }

    static Room find(int mode, int roomId) {
        for (Room r : roomsOf(mode)) if (r.id == roomId) return r;
        return null;
    }

    // ---- at a table -----------------------------------------------------------------------------

    static void handle(GameServer.Client c, DataInputStream in) throws IOException {
        GameServer.Account a = c.account;
        if (a == null || a.gameMode == 0) return;
        int sub = in.readByte();
        if (sub == 8) {
            join(c, in);
            return;
        }
        if (sub == 40) {
            Social.record(c, 40, in);
            return;
        }
        int roomId = in.readInt();
        int tableId = in.readInt();
        Table t = a.table;
        if (t == null || t.room.id != roomId || t.id != tableId) return;
        boolean host = t.host == a.id;
        switch (sub) {
            case 9: {
                GameServer.Packet p = t.packet(9);
                p.out.writeInt(a.id);
                p.out.writeUTF(in.readUTF());
                t.send(p, a.id);
                break;
            }
            case 10:
                if (host) t.password = in.readUTF();
                break;
            case 11: {
                int id = in.readInt();
                if (!host || t.game != null || id == a.id || t.seatOf(id) == -1) break;
                GameServer.Packet p = t.packet(11);
                p.out.writeInt(id);
                t.send(p, -1);
                leave(GameServer.findId(id));
                break;
            }
            case 14:
                leave(a);
                break;
            case 16: {
                boolean ready = in.readBoolean();
                if (host || t.game != null) break;
                if (ready && money(a) < t.bet) {
                    c.sendText(10, "Bạn không đủ tiền để sẵn sàng");
                    break;
                }
                t.ready[t.seatOf(a.id)] = ready;
                GameServer.Packet p = new GameServer.Packet(40);
                p.out.writeByte(16);
                p.out.writeInt(a.id);
                p.out.writeBoolean(ready);
                t.send(p, -1);
                break;
            }
            case 19: {
                int bet = in.readInt();
                if (!host || t.game != null) break;
                if (bet < MIN_MONEY[t.room.level] || bet > money(a)) {
                    c.sendText(10, "Tiền cược phải từ " + MIN_MONEY[t.room.level] + " đến " + money(a));
                    break;
                }
                t.bet = bet;
                java.util.Arrays.fill(t.ready, false);
                GameServer.Packet p = t.packet(19);
                p.out.writeInt(bet);
                t.send(p, -1);
                break;
            }
            case 20:
                if (host && t.game == null) start(c, t, in);
                break;
            case 55:
                TienLen.fix(t, in);
                break;
            default:
                if (t.game != null) t.game.handle(c, sub, in);
                break;
        }
    }

    static void join(GameServer.Client c, DataInputStream in) throws IOException {
        GameServer.Account a = c.account;
        Table t = null;
        if (in.available() == 0) {
            // auto-join: a free open table of the room whose tables were listed last
            for (int i = 0; a.room != null && t == null && i < TABLES; i++) {
                Table f = a.room.tables[i];
                if (f.game == null && f.count() < f.seats.length && f.password.isEmpty()) t = f;
            }
            if (t == null) {
                c.sendText(10, "Không có bàn trống");
                return;
            }
        } else {
            Room room = find(a.gameMode, in.readInt());
            int tableId = in.readInt();
            String password = in.readUTF();
            if (room == null || tableId < 1 || tableId > TABLES) {
                c.sendText(10, "Không có bàn này");
                return;
            }
            t = room.tables[tableId - 1];
            if (!t.password.isEmpty() && !t.password.equals(password)) {
                c.sendText(10, "Sai mật khẩu");
                return;
            }
        }
        seat(c, t);
    }

    /** Seats the player at the table (40/8 to it, 40/12 to the others); refused when full, playing or too dear. */
    static void seat(GameServer.Client c, Table t) throws IOException {
        GameServer.Account a = c.account;
        if (t.count() == t.seats.length || t.game != null) {
            c.sendText(10, "Bàn đã đủ người hoặc đang chơi");
            return;
        }
        if (money(a) < MIN_MONEY[t.room.level]) {
            c.sendText(10, "Bạn không đủ tiền để vào bàn này");
            return;
        }
        leave(a);
        a.room = t.room;
        a.table = t;
        t.first = -1;
        int seat = t.seatOf(-1);
        t.seats[seat] = a.id;
        t.ready[seat] = false;
        if (t.host == -1) {
            t.host = a.id;
            t.bet = Math.max(MIN_MONEY[t.room.level], 100);
        }
        GameServer.Packet p = t.packet(8);
        p.out.writeInt(t.host);
        p.out.writeInt((int) t.bet);
        for (int i = 0; i < t.seats.length; i++) {
            p.out.writeInt(t.seats[i]);
            if (t.seats[i] != -1) {
                writePlayer(p, GameServer.findId(t.seats[i]));
                p.out.writeBoolean(t.ready[i]);
            }
        }
        c.send(p);
        p = new GameServer.Packet(40);
        p.out.writeByte(12);
        p.out.writeInt(seat);
        p.out.writeInt(a.id);
        writePlayer(p, a);
        t.send(p, a.id);
    }

    /** 125/1 name: the player of the name, online in the game area, is asked to the inviter's table (125/1). */
    static void invite(GameServer.Client c, String name) throws IOException {
        GameServer.Account a = c.account, to = null;
        if (a == null || a.table == null) return;
        for (GameServer.Account b : GameServer.accounts) {
            if (b != a && b.online != null && b.gameMode == a.gameMode && name.trim().equalsIgnoreCase(b.name)) to = b;
        }
        if (to == null) {
            c.sendText(25, "Không tìm thấy người chơi");
            return;
        }
        invited.put(to.online, a.table);
        GameServer.Packet p = new GameServer.Packet(125);
        p.out.writeByte(1);
        p.out.writeInt(a.id);
        p.out.writeUTF(a.name);
        p.out.writeUTF("mời bạn vào bàn " + a.table.id + " phòng " + a.table.room.id);
        p.out.writeByte(a.table.id);
        to.online.send(p);
    }

    /** 45/4: the answer to a table's invitation. Yes: seated as by 40/8; no: 45/1 to the inviter. */
    static void answer(GameServer.Client c, int inviterId, boolean yes) throws IOException {
        Table t = invited.remove(c);
        if (t == null || c.account.gameMode != t.room.mode) return;
        GameServer.Account inviter = GameServer.findId(inviterId);
        if (yes) {
            seat(c, t);
        } else if (inviter != null && inviter.online != null) {
            GameServer.Packet p = new GameServer.Packet(45);
            p.out.writeByte(1);
            p.out.writeUTF(c.account.name + " đã từ chối lời mời");
            inviter.online.send(p);
        }
    }

    // name, money (chips), level, money again (the int the client checks bets against)
    static void writePlayer(GameServer.Packet p, GameServer.Account a) throws IOException {
        p.out.writeUTF(a.name);
        p.out.writeLong(money(a));
        p.out.writeInt(a.power);
        p.out.writeInt((int) Math.min(money(a), Integer.MAX_VALUE));
    }

    /** The connection is closed: the player leaves its table and the game area. */
    static void logout(GameServer.Account a) throws IOException {
        if (a == null) return;
        leave(a);
        a.gameMode = 0;
        a.room = null;
    }

    /** The player leaves its table (on request, kicked, disconnected or leaving the area). */
    static void leave(GameServer.Account a) throws IOException {
        Table t = a == null ? null : a.table;
        if (t == null) return;
        // a game running is given up: its results (40/37) while the player is still seated
        if (t.game != null) t.game.quit(a);
        a.table = null;
        t.first = -1;
        t.seats[t.seatOf(a.id)] = -1;
        if (t.host == a.id) {
            t.host = -1;
            for (int s : t.seats) if (s != -1 && t.host == -1) t.host = s;
        }
        java.util.Arrays.fill(t.ready, false);
        if (t.host == -1) t.password = "";
        GameServer.Packet p = new GameServer.Packet(40);
        p.out.writeByte(14);
        p.out.writeInt(a.id);
        p.out.writeInt(t.host);
        t.send(p, -1);
    }

    /** Start: two players or more (Tiến Lên 2 to 4), the others ready, everyone with the bet. */
    static void start(GameServer.Client c, Table t, DataInputStream in) throws IOException {
        for (int i = 0; i < t.seats.length; i++) {
            if (t.seats[i] == -1 && t.count() > 1) continue;
            GameServer.Account p = GameServer.findId(t.seats[i]);
            if (p == null || t.seats[i] != t.host && !t.ready[i]) {
                c.sendText(10, "Chưa đủ người sẵn sàng");
                return;
            }
            if (money(p) < t.bet) {
                c.sendText(10, p.name + " không đủ tiền cược");
                return;
            }
        }
        if (t.room.mode == 1) {
            t.game = new Caro(t, in.available() > 0 ? in.readByte() : 1);
        } else if (t.room.mode == 5) {
            t.game = new CoTuong(t);
        } else if (t.room.mode == 3) {
            t.game = new TienLen(t);
        }
    }

    /**
     * The end of a two-player game: the loser pays the bet to the winner (none on a draw), both records count it,
     * and the players at the table get 40/37 (b 1 won -1 lost 0 draw, id, level and money changes).
     */
    static void finish(Table t, GameServer.Account winner, GameServer.Account loser, boolean draw, boolean givenUp)
            throws IOException {
        int mode = t.room.mode;
        long paid = draw ? 0 : Math.min(t.bet, money(loser));
        winner.money[2] += paid;
        loser.money[2] -= paid;
        winner.records[mode][draw ? 2 : 0]++;
        loser.records[mode][draw ? 2 : givenUp ? 3 : 1]++;
        t.game = null;
        java.util.Arrays.fill(t.ready, false);
        GameServer.Packet p = new GameServer.Packet(40);
        p.out.writeByte(37);
        for (GameServer.Account a : new GameServer.Account[]{winner, loser}) {
            long change = a == winner ? paid : -paid;
            p.out.writeByte(draw ? 0 : a == winner ? 1 : -1);
            p.out.writeInt(a.id);
            p.out.writeInt((int) change);
            p.out.writeInt((int) change);
        }
        t.send(p, -1);
    }
}
