/*
 * Stand-in for the mGO game server. It is NOT the real mGO server (which can't be had): a small
 * plain-Java program for testing the client on this machine. It keeps everything in memory
 * (accounts, characters, positions) and answers only what the client's PacketDispatcher reads.
 *
 * Start it from the repository root (it reads the tile PNGs from stubs/tiles/):
 *   javac -d target/stubs stubs/*.java && java -cp target/stubs GameServer 8484 8485
 * Arguments: game port (default 8484), HTTP port (default 8485). Both listen on 127.0.0.1 only.
 *
 * Game port: frames `int32 length, byte flag (0), byte id, payload` both ways (length counts
 * flag + id + payload). HTTP port: GET /servers?... (server list, `name|host|port` lines) and
 * GET /intro (welcome text), see WebServer.java.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameServer {

    static final String SERVER_NAME = "Thành phố mGO";
    static final String SERVER_NAME_ASCII = "Thanh pho mGO";
    static final String HOST = "localhost";
    static final int[] MAPS = {1, 2, 3, 4, 5, 6, 10, 11};
    static final int REGIONS = 3;

    // body tiles: index 0 male, 1 female (2 frames of 32x40 stacked vertically, type 4 = body)
    static final int[] TILE_IDS = {101, 102};
    static final byte TILE_TYPE_BODY = 4;
    static byte[][] tilePngs = new byte[2][];

    static int gamePort = 8484;
    static int httpPort = 8485;

    // all state below is guarded by LOCK
    static final Object LOCK = new Object();
    static final List<Account> accounts = new ArrayList<>();
    static final List<Client> clients = new ArrayList<>();
    static int nextAccountId = 1;
    static final SecureRandom random = new SecureRandom();

    static class Account {
        int id;
        String user;
        String password;
        String name;     // character name, null while the account has no character
        int gender;      // 0 male, 1 female
        int mapId;
        int x;
        int y;
        int region = 1;
        Client online;   // connection logged in with this account, or null
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) gamePort = Integer.parseInt(args[0]);
        if (args.length > 1) httpPort = Integer.parseInt(args[1]);
        if (!Files.isDirectory(Paths.get("stubs/tiles"))) {
            System.err.println("stubs/tiles not found: start the stand-in from the repository root");
            System.exit(1);
        }
        tilePngs[0] = Files.readAllBytes(Paths.get("stubs/tiles/male.png"));
        tilePngs[1] = Files.readAllBytes(Paths.get("stubs/tiles/female.png"));

        InetAddress local = InetAddress.getByName("127.0.0.1");
        ServerSocket web = new ServerSocket(httpPort, 50, local);
        new Thread(new WebServer(web)).start();
        ServerSocket game = new ServerSocket(gamePort, 50, local);
        System.out.println("mGO stand-in server: game 127.0.0.1:" + gamePort + ", HTTP 127.0.0.1:" + httpPort);
        while (true) {
            Socket s = game.accept();
            Client c = new Client(s);
            synchronized (LOCK) {
                clients.add(c);
            }
            new Thread(c).start();
        }
    }

    static Account findUser(String user) {
        for (Account a : accounts) {
            if (a.user.equalsIgnoreCase(user)) return a;
        }
        return null;
    }

    static boolean nameUsed(String name) {
        for (Account a : accounts) {
            if (a.name != null && a.name.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /** Players standing on the given map in the given region. */
    static List<Client> playersAt(int mapId, int region) {
        List<Client> list = new ArrayList<>();
        for (Client c : clients) {
            if (c.inWorld && c.account.mapId == mapId && c.account.region == region) list.add(c);
        }
        return list;
    }

    static boolean isMap(int mapId) {
        for (int m : MAPS) {
            if (m == mapId) return true;
        }
        return false;
    }

    /** A reply being built: id byte plus a big-endian payload. */
    static class Packet {
        final int id;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(buf);

        Packet(int id) {
            this.id = id;
        }
    }

    /** One client connection. */
    static class Client implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        Account account;          // null until logged in
        boolean inWorld;          // the client has been sent a 29 and shows a map
        final Set<Integer> seenTiles = new HashSet<>();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int length = in.readInt();
                    if (length < 2 || length > 1 << 20) break;
                    int flag = in.readUnsignedByte();
                    byte[] body = new byte[length - 1];
                    in.readFully(body);
                    if (flag != 0) continue; // the client never encrypts
                    DataInputStream payload = new DataInputStream(
                            new ByteArrayInputStream(body, 1, body.length - 1));
                    synchronized (LOCK) {
                        try {
                            handle(body[0], payload);
                        } catch (EOFException e) {
                            // short request: ignored
                        }
                    }
                }
            } catch (IOException e) {
                // connection closed
            }
            synchronized (LOCK) {
                try {
                    leaveWorld();
                } catch (IOException e) {
                    // building packets in memory does not fail
                }
                if (account != null && account.online == this) account.online = null;
                account = null;
                clients.remove(this);
            }
            close();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        void send(Packet p) {
            byte[] payload = p.buf.toByteArray();
            synchronized (out) {
                try {
                    out.writeInt(2 + payload.length);
                    out.writeByte(0);
                    out.writeByte(p.id);
                    out.write(payload);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void handle(int id, DataInputStream in) throws IOException {
            switch (id) {
                case 3:
                    login(in.readUTF(), in.readUTF(), in.readUTF());
                    break;
                case 10:
                    register(in.readUTF(), in.readUTF());
                    break;
                case 1:
                    in.readByte(); // how the password is sent: the stand-in tells it in the answer
                    recoverPassword(in.readUTF());
                    break;
                case 64:
                    sendServerList();
                    break;
                case 31:
                    createCharacter(in.readByte(), in.readUTF());
                    break;
                case 29:
                    goToMap(in.readInt(), in.readInt(), in.readInt());
                    break;
                case 27: {
                    in.readInt(); // actor id as sent; the relay uses the sender's own id
                    byte facing = in.readByte();
                    int mode = in.readInt();
                    int n = in.readInt();
                    if (n < 0 || n > 10000) break;
                    int[] xy = new int[n];
                    for (int i = 0; i < n; i++) xy[i] = in.readInt();
                    move(facing, mode, xy);
                    break;
                }
                case 9:
                    chat(in.readUTF());
                    break;
                case 7:
                    regionList(in.readInt());
                    break;
                case 24:
                    changeRegion(in.readInt(), in.readInt(), in.readInt(), in.readInt());
                    break;
                default:
                    break; // not something the stand-in serves
            }
        }

        // ---- account ------------------------------------------------------------------------

        void login(String user, String password, String clientVersion) throws IOException {
            Account a = findUser(user);
            if (a == null || !a.password.equals(password)) {
                sendText(10, "Sai tên đăng nhập hoặc mật khẩu");
                return;
            }
            logIn(a);
        }

        void register(String user, String password) throws IOException {
            if (user.isEmpty() || user.length() > 16 || !user.matches("[A-Za-z0-9]+")) {
                sendText(10, "Tên đăng nhập chỉ gồm chữ cái và chữ số, tối đa 16 ký tự");
                return;
            }
            if (password.isEmpty()) {
                sendText(10, "Mật khẩu không được để trống");
                return;
            }
            if (findUser(user) != null) {
                sendText(10, "Tên đăng nhập đã tồn tại");
                return;
            }
            Account a = new Account();
            a.id = nextAccountId++;
            a.user = user;
            a.password = password;
            accounts.add(a);
            logIn(a);
        }

        void logIn(Account a) throws IOException {
            leaveWorld();
            if (account != null && account.online == this) account.online = null;
            Client old = a.online;
            if (old != null && old != this) {
                // the same account logs in again elsewhere: the old connection is dropped
                old.leaveWorld();
                old.account = null;
                old.close();
            }
            a.online = this;
            account = a;

            Packet p = new Packet(3);
            p.out.writeInt(a.id);
            p.out.writeUTF(a.user);
            p.out.writeUTF(Long.toHexString(random.nextLong()));
            send(p);
            if (a.name == null) {
                sendOwnCharacter(); // empty name: the client opens character creation
            } else {
                enterGame();
            }
        }

        void recoverPassword(String user) throws IOException {
            Account a = findUser(user);
            Packet p = new Packet(45);
            p.out.writeByte(0);
            if (a == null) {
                p.out.writeUTF("Không tìm thấy tài khoản " + user);
            } else {
                a.password = String.format("%06d", random.nextInt(1000000));
                p.out.writeUTF("Mật khẩu mới của tài khoản " + a.user + " là " + a.password);
            }
            send(p);
        }

        void sendServerList() throws IOException {
            Packet p = new Packet(64);
            p.out.writeInt(1);
            p.out.writeUTF(SERVER_NAME);
            p.out.writeUTF(HOST);
            p.out.writeInt(gamePort);
            p.out.writeInt(0);
            p.out.writeInt(0);
            send(p);
        }

        void createCharacter(byte gender, String name) throws IOException {
            name = name.trim();
            if (account == null) {
                sendText(10, "Bạn chưa đăng nhập");
            } else if (account.name != null) {
                sendText(10, "Tài khoản này đã có nhân vật");
            } else if (name.isEmpty() || name.length() > 16) {
                sendText(10, "Tên nhân vật phải có từ 1 đến 16 ký tự");
            } else if (nameUsed(name)) {
                sendText(10, "Tên nhân vật đã có người dùng");
            } else {
                account.name = name;
                account.gender = gender == 1 ? 1 : 0;
                account.mapId = 1;
                account.x = 480;
                account.y = 400;
                account.region = 1;
                enterGame();
            }
        }

        // ---- world ----------------------------------------------------------------------------

        /** After login or character creation: own character, config, then the map. */
        void enterGame() throws IOException {
            sendOwnCharacter();
            Packet p = new Packet(36);
            p.out.writeInt(0);        // no slot records
            p.out.writeByte(0);
            p.out.writeByte(0);
            p.out.writeByte(0);
            p.out.writeInt(0);        // currentMapVersion 0: the client asks for no map data
            p.out.writeUTF("");
            p.out.writeInt(0);        // configValue
            p.out.writeInt(0);        // configExtra
            send(p);
            enterMap(account.mapId, account.region, account.x, account.y);
        }

        /** Packet 31. With no character yet: empty name and no tiles. */
        void sendOwnCharacter() throws IOException {
            Account a = account;
            boolean has = a.name != null;
            Packet p = new Packet(31);
            p.out.writeInt(has ? a.id : 0);
            p.out.writeUTF(has ? a.name : "");
            p.out.writeInt(0);        // avatar
            p.out.writeInt(0);        // title
            p.out.writeInt(1);        // level (the stand-in has no progression)
            p.out.writeInt(0);        // experience
            p.out.writeInt(100);      // experience for the next level
            p.out.writeInt(0);        // experience at this level
            p.out.writeByte(100);     // status pair: value ...
            p.out.writeByte(100);     // ... and maximum (must not be 0)
            p.out.writeLong(0);       // rank
            p.out.writeLong(0);       // win value
            p.out.writeLong(0);       // chips
            p.out.writeInt(has ? a.mapId : 0);
            p.out.writeInt(has ? a.region : 0);
            if (has) {
                p.out.writeInt(1);
                writeTile(p.out, a.gender);
                seenTiles.add(TILE_IDS[a.gender]);
            } else {
                p.out.writeInt(0);
            }
            p.out.writeInt(0);        // house tier: none
            p.out.writeInt(0);
            send(p);
        }

        void goToMap(int mapId, int x, int y) throws IOException {
            if (account == null || account.name == null) return;
            if (!isMap(mapId)) {
                sendText(25, "Không thể đến nơi này");
                return;
            }
            enterMap(mapId, account.region, x, y);
        }

        void changeRegion(int mode, int region, int x, int y) throws IOException {
            if (!inWorld) return;
            if (region < 1 || region > REGIONS) {
                sendText(25, "Khu vực " + region + " không tồn tại");
                return;
            }
            enterMap(account.mapId, region, x, y);
        }

        /**
         * Puts the character on a map in a region: 30 to the old neighbours, 29 to the mover,
         * 24 to the new neighbours. Players see each other only on the same map and region.
         */
        void enterMap(int mapId, int region, int x, int y) throws IOException {
            leaveWorld();
            Account a = account;
            a.mapId = mapId;
            a.region = region;
            a.x = x;
            a.y = y;
            List<Client> others = playersAt(mapId, a.region);

            Packet p = new Packet(29);
            p.out.writeInt(mapId);
            p.out.writeInt(a.region); // map variant
            p.out.writeInt(x);
            p.out.writeInt(y);
            p.out.writeInt(1);        // own level (extraFlag)
            for (Client o : others) writeActor(p.out, o.account);
            send(p);
            inWorld = true;

            // Handling 29 the client disposes the old scene and clears its caches
            // (GameController.exitGame -> Assets.clearCache), so the tiles of the actors in
            // this 29 are sent right after it; the client picks them up when it paints.
            seenTiles.clear();
            for (Client o : others) sendTileIfNew(o.account.gender);

            for (Client o : others) {
                o.sendTileIfNew(a.gender);
                Packet join = new Packet(24);
                writeActor(join.out, a);
                o.send(join);
            }
        }

        /** Takes the character off its map: the players there get 30. */
        void leaveWorld() throws IOException {
            if (!inWorld) return;
            inWorld = false;
            for (Client o : playersAt(account.mapId, account.region)) {
                Packet p = new Packet(30);
                p.out.writeInt(account.id);
                p.out.writeByte(0);
                p.out.writeInt(0);
                o.send(p);
            }
        }

        void move(byte facing, int mode, int[] xy) throws IOException {
            if (!inWorld) return;
            if (xy.length >= 2) {
                int last = (xy.length / 2 - 1) * 2;
                account.x = xy[last];
                account.y = xy[last + 1];
            }
            Packet p = new Packet(27);
            p.out.writeInt(account.id);
            p.out.writeByte(facing);
            p.out.writeInt(mode);
            p.out.writeInt(xy.length);
            for (int v : xy) p.out.writeInt(v);
            toOthers(p);
        }

        void chat(String text) throws IOException {
            if (!inWorld || text.isEmpty()) return;
            Packet p = new Packet(9);
            p.out.writeInt(account.id);
            p.out.writeUTF(text);
            toOthers(p);
        }

        void regionList(int mode) throws IOException {
            if (account == null) return;
            Packet p = new Packet(7);
            for (int r = 1; r <= REGIONS; r++) {
                int count = 0;
                for (Client c : clients) {
                    if (c.inWorld && c.account.region == r) count++;
                }
                p.out.writeInt(r);
                p.out.writeInt(count);
                p.out.writeBoolean(false); // the client draws a lock badge when true
                p.out.writeInt(0);         // price
            }
            send(p);
        }

        // ---- helpers ----------------------------------------------------------------------------

        void toOthers(Packet p) {
            for (Client o : playersAt(account.mapId, account.region)) {
                if (o != this) o.send(p);
            }
        }

        void sendText(int id, String text) throws IOException {
            Packet p = new Packet(id);
            p.out.writeUTF(text);
            send(p);
        }

        /** 96 category 12 sub 7: a tile image the client has not been sent since its last map change. */
        void sendTileIfNew(int gender) throws IOException {
            if (!seenTiles.add(TILE_IDS[gender])) return;
            Packet p = new Packet(96);
            p.out.writeByte(12);
            p.out.writeByte(7);
            writeTile(p.out, gender);
            send(p);
        }
    }

    /** Tile record: i id, b type, i x, i y, i layer, i len, PNG. */
    static void writeTile(DataOutputStream out, int gender) throws IOException {
        out.writeInt(TILE_IDS[gender]);
        out.writeByte(TILE_TYPE_BODY);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(tilePngs[gender].length);
        out.write(tilePngs[gender]);
    }

    /**
     * Actor record of 29 and 24: i id, s name, b badge, i level, tile ids {i n, n x {i id, b type,
     * i x, i y, i rank}}, b speed, b, i x, i y.
     */
    static void writeActor(DataOutputStream out, Account a) throws IOException {
        out.writeInt(a.id);
        out.writeUTF(a.name);
        out.writeByte(0);       // no badge, plain name
        out.writeInt(1);        // level (extraFlag)
        out.writeInt(1);
        out.writeInt(TILE_IDS[a.gender]);
        out.writeByte(TILE_TYPE_BODY);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);        // rank = layer
        out.writeByte(3);       // walking speed (the client's default)
        out.writeByte(0);
        out.writeInt(a.x);
        out.writeInt(a.y);
    }
}
