/*
 * Part of the mGO stand-in server (see GameServer.java): the chat rooms (the cafe, protocol mode 18) and the
 * private messages of the inbox. It keeps the rooms, their boards (members in order of arrival, the first one the
 * host, a password) and the invitations, in memory. Requests answered:
 *   61 [18]                        off the map, 61 (mode 18, money): the client asks for the rooms
 *   7 [0] in the chat rooms        out of the board, 61 (mode 0, money): the client goes back to its map (29)
 *   49/1                           49/1 the rooms: id, title, seats, members
 *   49/2 room                      49/2 the room's boards: id, members, password or not
 *   49/3 room board password       49/3 the board (host, members) to the joiner, 49/12 the joiner to the others;
 *                                  25 when there is no such board, it is full or the password wrong
 *   49/4 room board                out of the board: 49/4 (who left, the host now) to the others
 *   49/5 room board text           49/5 (sender id, name, text, "") to the others
 *   49/7 room board member         the host puts the member out: 49/7 to it, 49/4 to the others
 *   49/8 room board password       the host sets the board's password ("" none)
 *   49/11 room board n bytes       49/11 (n, the image) to the others
 *   49/13 room board player        45/4 (the inviter, a text) to the player, if in the chat rooms
 *   45/4 inviter yes               yes: into the inviter's board, password or not (as 49/3); no: 45/1 to the inviter
 *   20 [1] id text, 20 [2] name text   the text into the user's inbox (20, type 2); 25 if there is no such user
 *   49/40 player game               49/40 the player's record in the game (Social.record)
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Chat {
    static final String[] ROOMS = {"Cà phê Sáng", "Góc Bạn Bè", "Tâm Sự"};
    static final int BOARDS = 6, SEATS = 10;

    /** A board of a room: its members in order of arrival (the first is the host) and its password. */
    static class Board {
        final int room, id;
        final List<GameServer.Client> members = new ArrayList<>();
        String password = "";

        Board(int room, int id) {
            this.room = room;
            this.id = id;
        }

        int host() {
            return members.isEmpty() ? -1 : members.get(0).account.id;
        }
    }

    static final Board[][] boards = new Board[ROOMS.length][BOARDS];
    // the players in the chat rooms, and the board each is in (null: on the room or board list)
    static final Map<GameServer.Client, Board> present = new HashMap<>();
    // the invitations not yet answered: the invited player and the board it is invited to
    static final Map<GameServer.Client, Board> invited = new HashMap<>();

    static {
        for (int r = 0; r < ROOMS.length; r++) {
            for (int b = 0; b < BOARDS; b++) boards[r][b] = new Board(r + 1, b + 1);
        }
    }

    static Board board(int room, int id) {
        return room < 1 || room > ROOMS.length || id < 1 || id > BOARDS ? null : boards[room - 1][id - 1];
    }

    /** 61 with the mode and the money (mGold, rice, bean). */
    static void sendMode(GameServer.Client c, int mode) throws IOException {
        GameServer.Packet p = new GameServer.Packet(61);
        p.out.writeInt(mode);
        for (long m : c.account.money) p.out.writeLong(m);
        c.send(p);
    }

    /** 61 [18]: the player leaves the map for the chat rooms. */
    static void enter(GameServer.Client c) throws IOException {
        if (!c.inWorld) return;
        c.leaveWorld();
        present.put(c, null);
        sendMode(c, 18);
    }

    /** 7 [0] from the room list: back to the map the client goes to. */
    static void exit(GameServer.Client c) throws IOException {
        leave(c);
        sendMode(c, 0);
    }

    /** Out of the chat rooms (also when the connection ends). */
    static void leave(GameServer.Client c) throws IOException {
        leaveBoard(c);
        present.remove(c);
        invited.remove(c);
    }

    static void handle(GameServer.Client c, DataInputStream in) throws IOException {
        if (!present.containsKey(c)) return;
        byte sub = in.readByte();
        if (sub == 40) {
            Social.record(c, 49, in);
            return;
        }
        if (sub == 1) {
            rooms(c);
            return;
        }
        int room = in.readInt();
        if (sub == 2) {
            boards(c, room);
            return;
        }
        Board b = board(room, in.readInt());
        if (b == null && sub == 3) c.sendText(25, "Không có bàn này");
        if (b == null) return;
        if (sub == 3) {
            join(c, b, in.readUTF(), false);
        } else if (b != present.get(c)) {
            // the other requests are about the own board
        } else if (sub == 4) {
            leaveBoard(c);
        } else if (sub == 5) {
            String text = in.readUTF();
            if (text.trim().isEmpty()) return;
            GameServer.Packet p = packet(5);
            p.out.writeInt(c.account.id);
            p.out.writeUTF(c.account.name);
            p.out.writeUTF(text);
            p.out.writeUTF("");
            toOthers(c, b, p);
            c.account.chatted = true;
        } else if (sub == 7 && b.host() == c.account.id) {
            kick(b, in.readInt());
        } else if (sub == 8 && b.host() == c.account.id) {
            b.password = in.readUTF();
        } else if (sub == 11) {
            int n = in.readInt();
            if (n < 0 || n > in.available()) return;
            byte[] image = new byte[n];
            in.readFully(image);
            GameServer.Packet p = packet(11);
            p.out.writeInt(n);
            p.out.write(image);
            toOthers(c, b, p);
        } else if (sub == 13) {
            invite(c, b, in.readInt());
        }
    }

    static GameServer.Packet packet(int sub) throws IOException {
        GameServer.Packet p = new GameServer.Packet(49);
        p.out.writeByte(sub);
        return p;
    }

    static void toOthers(GameServer.Client c, Board b, GameServer.Packet p) {
        for (GameServer.Client o : b.members) {
            if (o != c) o.send(p);
        }
    }

    static int members(int room) {
        int n = 0;
        for (Board b : boards[room - 1]) n += b.members.size();
        return n;
    }

    static void rooms(GameServer.Client c) throws IOException {
        GameServer.Packet p = packet(1);
        for (int r = 1; r <= ROOMS.length; r++) {
            p.out.writeInt(r);
            p.out.writeUTF(ROOMS[r - 1]);
            p.out.writeInt(BOARDS * SEATS);
            p.out.writeInt(members(r));
            p.out.writeInt(0);
        }
        c.send(p);
    }

    static void boards(GameServer.Client c, int room) throws IOException {
        if (room < 1 || room > ROOMS.length) return;
        GameServer.Packet p = packet(2);
        for (Board b : boards[room - 1]) {
            p.out.writeInt(b.id);
            p.out.writeInt(b.members.size());
            p.out.writeBoolean(!b.password.isEmpty());
        }
        c.send(p);
    }

    /** Member record of 49/3 and 49/12: i id, s name, i gold, b status, s name. */
    static void writeMember(GameServer.Packet p, GameServer.Account a) throws IOException {
        p.out.writeInt(a.id);
        p.out.writeUTF(a.name);
        p.out.writeInt((int) a.money[0]);
        p.out.writeByte(0);
        p.out.writeUTF(a.name);
    }

    /** Into the board: with the right password, or invited. */
    static void join(GameServer.Client c, Board b, String password, boolean invitation) throws IOException {
        if (b == present.get(c)) return;
        if (b.members.size() >= SEATS) {
            c.sendText(25, "Bàn đã đủ người");
            return;
        }
        if (!invitation && !b.password.isEmpty() && !b.password.equals(password)) {
            c.sendText(25, "Sai mật khẩu");
            return;
        }
        leaveBoard(c);
        b.members.add(c);
        present.put(c, b);
        GameServer.Packet p = packet(3);
        p.out.writeInt(b.room);
        p.out.writeInt(b.id);
        p.out.writeByte(1);            // the boards have a host
        p.out.writeInt(b.host());
        for (GameServer.Client o : b.members) writeMember(p, o.account);
        c.send(p);
        GameServer.Packet joined = packet(12);
        writeMember(joined, c.account);
        toOthers(c, b, joined);
    }

    /** Out of the own board: the others get 49/4 (who left, the host now); an empty board loses its password. */
    static void leaveBoard(GameServer.Client c) throws IOException {
        Board b = present.get(c);
        if (b == null) return;
        b.members.remove(c);
        present.put(c, null);
        if (b.members.isEmpty()) b.password = "";
        GameServer.Packet p = packet(4);
        p.out.writeInt(c.account.id);
        p.out.writeInt(b.host());
        toOthers(c, b, p);
    }

    static void kick(Board b, int id) throws IOException {
        for (GameServer.Client o : b.members) {
            if (o.account.id == id && id != b.host()) {
                GameServer.Packet p = packet(7);
                p.out.writeInt(b.room);
                p.out.writeInt(b.id);
                p.out.writeInt(id);
                o.send(p);
                leaveBoard(o);
                return;
            }
        }
    }

    static void invite(GameServer.Client c, Board b, int id) throws IOException {
        for (GameServer.Client o : present.keySet()) {
            if (o.account.id == id && o != c) {
                invited.put(o, b);
                GameServer.Packet p = new GameServer.Packet(45);
                p.out.writeByte(4);
                p.out.writeInt(c.account.id);
                p.out.writeUTF(c.account.name + " mời bạn vào bàn " + b.id + " phòng " + ROOMS[b.room - 1]);
                o.send(p);
                return;
            }
        }
    }

    /** 45/4: the answer to the invitation of the inviter. */
    static void answer(GameServer.Client c, int inviterId, boolean yes) throws IOException {
        Board b = invited.remove(c);
        if (b == null) return;
        GameServer.Client inviter = null;
        for (GameServer.Client o : b.members) {
            if (o.account.id == inviterId) inviter = o;
        }
        if (yes) {
            join(c, b, "", true);
        } else if (inviter != null) {
            GameServer.Packet p = new GameServer.Packet(45);
            p.out.writeByte(1);
            p.out.writeUTF(c.account.name + " đã từ chối lời mời");
            inviter.send(p);
        }
    }

    /** 20 [1] id text or [2] name text: a private message into the user's inbox. */
    static void message(GameServer.Client c, DataInputStream in) throws IOException {
        if (c.account == null || c.account.name == null) return;
        byte by = in.readByte();
        GameServer.Account to = null;
        if (by == 1) {
            to = GameServer.findId(in.readInt());
        } else if (by == 2) {
            String name = in.readUTF().trim();
            for (GameServer.Account a : GameServer.accounts) {
                if (a.name != null && a.name.equalsIgnoreCase(name)) to = a;
            }
        } else {
            return;
        }
        String text = in.readUTF();
        if (to == null || to.name == null) {
            c.sendText(25, "Không tìm thấy người chơi");
        } else if (!text.trim().isEmpty()) {
            GameServer.deliver(to, c.account.id, c.account.name, text, 2);
        }
    }
}
