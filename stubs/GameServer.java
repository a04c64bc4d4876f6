/*
 * Stand-in for the mGO game server. It is NOT the real mGO server (which can't be had): a small
 * plain-Java program for testing the client on this machine. It keeps everything in memory
 * (accounts, characters, positions) and answers only what the client's PacketDispatcher reads.
 *
 * Start it from the repository root (it reads its PNGs from stubs/tiles/):
 *   javac -d target/stubs stubs/*.java && java -cp target/stubs GameServer 8484 8485
 * Arguments: game port (default 8484), HTTP port (default 8485). Both listen on 127.0.0.1 only.
 *
 * Game port: frames `int32 length, byte flag (0), byte id, payload` both ways (length counts
 * flag + id + payload). HTTP port: GET /servers?... (server list, `name|host|port` lines) and
 * GET /intro (welcome text), see WebServer.java.
 *
 * Requests (id and fields as Network.java writes them) and what they get:
 *   3 login                   3, 31, 36, then as 29 (or 56 for a character left in a home); 10 on error
 *   10 register               3 and 31 with no name (the client opens character creation); 10 on error
 *   1 password recovery       73 (the SMS to send for a new password), see Charge.java
 *   44 the ways to charge     44 (the SMS offers), see Charge.java
 *   64 server list            64
 *   31 create character       31, 36, then as 29 (a new character has money and no house)
 *   29 go to map 1/6/10/11    30 to the old neighbours; 29, the tiles (96/12/7), 34 NPCs, in map 1 47
 *                             weather (while it lasts) and 52/2 music, at a new character's first entry
 *                             122/1 welcome; 24 to the new neighbours. 25 for any other map
 *   27 walk, 9 chat           27 / 9 to the others there
 *   7 region list, 24 region  7 / as 29
 *   51 emotion or act         51 to the others there (a fight is won by the higher power)
 *   56 own home, 59 visit     as 29 with 56 (the owner's home, its decorations); 25 without a house;
 *                             a player riding gets off (41/2)
 *   46/3 buy a house          46/3 (tier, currency, -price), or false "Không đủ tiền"
 *   93/2/8 home name          93/2/8 (the name, or -1 and why)
 *   57 move/remove decoration no reply: the next 56 shows it
 *   121/16 invite home        121/16 (the owner) to the invited player; its answer (121/16 with yes) as 56
 *   41/2 vehicle on/off, wear 41/2 to everyone there (the vehicle tile first, 96/12/7)
 *   46/1, 46/2 shop, 41/1, 41/4 bag: see Shop.java
 *   122/5 NPC menu            122/2 (a guide's pages) or 122/5 (the quests)
 *   122/3 NPC choice          122/3 (a quest and its steps done or not, or a message)
 *   37/1 map data             37/1 (one record; the welcome again if it was on top)
 *   96/0/2 NPC picture, 96/16/1 decoration or item picture, 96/12/7 character part: 96 with the PNG
 *   121 (other subs), 93/2, 93/3, 93/4, 40/40, 49/40: friends, profile, diary, records (Social.java)
 *   61, 6, 7 in a game area, 40: the table games' lobby, Caro and Tiến Lên (Lobby.java, Caro.java, TienLen.java)
 *   40 at a Cờ tướng table: its moves, draw offers, concession (CoTuong.java)
 *   61 [10] farm, 61 [0] back, 98, 99, 96/10: the farm, see Farm.java
 *   52/2 music (the chat room's menu)   52/2 the city's music
 *   125/1 invite to the own table, 45/4 its answer: Lobby.java
 * Pushed: 47 rain or snow to map 1 now and then.
 * The chat rooms and the private messages: Chat.java. What the operator sends from the console: Operator.java.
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
    // the public maps; the homes (maps 2-5, house tier + 1) are reached by 56 and 59
    static final int[] MAPS = {1, 6, 10, 11};
    static final int REGIONS = 3;

    // character tiles: index 0 male, 1 female body (2 frames of 32x40 stacked vertically, type 4 = body),
    // 2 the vehicle (one 58x93 sheet the client cuts itself; ids 2200-2299 are ridden)
    static final int[] TILE_IDS = {101, 102, 2201};
    static final byte[] TILE_TYPES = {4, 4, 22};
    static final String[] TILE_FILES = {"male", "female", "vehicle"};
    static final int VEHICLE = 2;
    // the bag item name that puts the vehicle on (41/2): every character has it in the bag (41/1), its icon is
    // asked as 96/16/1 VEHICLE_ICON
    static final String VEHICLE_NAME = "Xe máy";
    static final int VEHICLE_ICON = 5002;
    static byte[][] tilePngs = new byte[3][];
    // the NPC picture (asked as 96/0/2 "npc"), the decoration picture (96/16/1 DECOR_IMAGE), the map record (37/1)
    static final int DECOR_IMAGE = 5001;
    static byte[] npcPng, decorPng, groundPng;
    static byte[] music = makeMusic(new int[]{60, 64, 67, 72, 67, 64, 60, 55});

    // money by currency (0 mGold = rank, 1 rice = win value, 2 bean = chips in 31): what a new character has,
    // and the house prices by tier 1-4
    static final long[] START_MONEY = {1000, 10000, 20000};
    static final long[][] HOUSE_PRICES = {{100, 1000, 2000}, {500, 5000, 10000}, {1000, 10000, 20000},
            {2000, 20000, 40000}};
    // where a home is entered when no place is given, by tier (the client's own farm-to-home places)
    static final int[][] HOME_SPAWNS = {{102, 246}, {144, 228}, {48, 204}, {192, 234}};

    // weather in map 1: type (1 rain, 2 snow) and when it ends
    static final int WEATHER_PAUSE = 180;
    static final int WEATHER_SECONDS = 30;
    static int weatherType;
    static long weatherEnd;

    static int gamePort = 8484;
    static int httpPort = 8485;

    // all state below is guarded by LOCK
    static final Object LOCK = new Object();
    static final List<Account> accounts = new ArrayList<>();
    static final List<Client> clients = new ArrayList<>();
    static int nextAccountId = 1;
    static final SecureRandom random = new SecureRandom();

    /** The NPCs: 34 shows them; a guide answers 122/5 with its topics (122/2), the others with the quests. */
    static final Npc[] NPCS = {
        new Npc(-1, 1, 444, 396, "Hướng dẫn viên", new String[]{"Chào mừng đến Thành phố mGO!", "Cần giúp gì cứ hỏi tôi."},
                new String[][]{
                    {"Đi lại", "Dùng các phím mũi tên để đi lại.",
                            "Đi vào mũi tên ở mép bản đồ để sang nơi khác. Quầy vé đưa bạn tới Khu mua sắm và Khu giải trí."},
                    {"Nhà riêng", "Các cổng vào của thành phố dẫn tới bốn loại nhà: Nhà lá, Bình dân, Chung cư, Biệt thự.",
                            "Chọn một cổng để mua nhà hoặc về nhà của bạn."},
                    {"Bạn bè", "Đứng gần một người rồi chọn họ để chào hỏi, so tài hoặc kết bạn.",
                            "Nhấn phím Tin nhắn để nói chuyện với mọi người quanh bạn."}}),
        new Npc(-2, 1, 516, 396, "Trưởng làng", new String[]{"Ta có vài việc cho người mới.", "Làm xong nhiệm vụ nhé!"}, null),
        new Npc(-3, 6, 180, 180, "Người giữ bàn", new String[]{"Mời vào chơi!"},
                new String[][]{
                    {"Trò chơi", "Chọn một bàn để chơi Cờ caro, Cờ tướng, Tiến lên hoặc Phỏm."},
                    {"Khu vực", "Chọn biển Khu vực để sang khu khác của bản đồ này."}}),
        new Npc(-4, 6, 276, 180, "Bà chủ", new String[]{"Người mới đến à?"}, null),
        new Npc(-5, 10, 360, 204, "Người bán hàng", new String[]{"Hàng mới về đây!"},
                new String[][]{
                    {"Mua sắm", "Mỗi cửa hàng bán một loại đồ: thời trang, mũ, giày, tóc.", "Gara bán xe. Đi xe nhanh hơn đi bộ."},
                    {"Bến cảng", "Đi tới bến cảng để về thành phố."}}),
        new Npc(-6, 10, 444, 204, "Ông chủ chợ", new String[]{"Có việc cho cháu đây."}, null),
        new Npc(-7, 11, 276, 300, "Hướng dẫn viên", new String[]{"Vui chơi thỏa thích!"},
                new String[][]{
                    {"Khu giải trí", "Chọn cổng Giải trí để vào sảnh trò chơi.", "Quán cà phê là nơi trò chuyện với nhiều người."},
                    {"Bến cảng", "Đi tới bến cảng để về thành phố."}}),
        new Npc(-8, 11, 324, 228, "Chú bảo vệ", new String[]{"Ai cần giúp không?"}, null),
        // the butler stands away from the flower pots (a player by both would have to choose between them)
        new Npc(-9, 2, 198, 294, "Quản gia", new String[]{"Chào mừng về nhà!"}, Npc.HOME_TOPICS),
        new Npc(-9, 3, 240, 276, "Quản gia", new String[]{"Chào mừng về nhà!"}, Npc.HOME_TOPICS),
        new Npc(-9, 4, 144, 252, "Quản gia", new String[]{"Chào mừng về nhà!"}, Npc.HOME_TOPICS),
        new Npc(-9, 5, 288, 282, "Quản gia", new String[]{"Chào mừng về nhà!"}, Npc.HOME_TOPICS),
    };

    // the quests of the NPCs without topics: a title, then its steps (step id = quest * 10 + step number) and how
    // to do each; whether a step is done comes from the character (Account.stepDone)
    static final String[] QUESTS = {"Tổ ấm", "Làm quen"};
    static final String[][] STEPS = {
        {"Mua một ngôi nhà", "Đặt tên cho nhà", "Thăm nhà một người khác"},
        {"Bắt tay hoặc hôn một người", "Trò chuyện với mọi người", "So tài với một người"}};
    static final String[][] HINTS = {
        {"Chọn một cổng vào trong thành phố rồi chọn Mua nhà.", "Trong nhà, chọn biển tên nhà để đổi tên.",
                "Chọn Thăm nhà trong danh sách bạn bè."},
        {"Đứng gần một người, chọn họ rồi chọn Hành động.", "Nhấn phím Tin nhắn để nói với mọi người quanh bạn.",
                "Đứng gần một người, chọn họ, chọn Hành động rồi So tài."}};
    // the guide pushed (122/1) at a new character's first entry into the world
    static final String[] WELCOME = {"Chào mừng bạn đến Thành phố mGO!",
            "Dùng các phím mũi tên để đi lại. Đứng gần một người hoặc một nơi rồi nhấn phím giữa để chọn.",
            "Hãy hỏi Hướng dẫn viên và Trưởng làng ở gần đây để biết thêm."};

    static class Npc {
        static final String[][] HOME_TOPICS = {
            {"Nhà của bạn", "Chọn biển tên nhà để đặt tên cho nhà.", "Chọn một món đồ để dời chỗ hoặc bỏ đi."},
            {"Khách", "Bạn bè có thể đến thăm nhà bạn từ danh sách bạn bè."}};
        final int id, mapId, x, y;
        final String name;
        final String[] lines;      // said in turn above its head
        final String[][] topics;   // {menu label, page, page...}; null: it gives the quests

        Npc(int id, int mapId, int x, int y, String name, String[] lines, String[][] topics) {
            this.id = id;
            this.mapId = mapId;
            this.x = x;
            this.y = y;
            this.name = name;
            this.lines = lines;
            this.topics = topics;
        }
    }

    /** A home decoration: its id in the home, name, picture and place. */
    static class Decoration {
        int id;
        String label;
        int image;
        int x;
        int y;
    }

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
        int home;        // id of the owner of the home the character is in, 0 on a public map
        Client online;   // connection logged in with this account, or null
        long[] money = START_MONEY.clone();
        int power = 1;   // decides fights; sent as the level (extraFlag) of 29, 56 and the actor records
        boolean riding;  // on the vehicle
        int tier;        // house tier 1-4, 0 none
        String homeName; // null until named
        final List<Decoration> decorations = new ArrayList<>();
        boolean guided;  // the welcome guide has been sent
        boolean visited, greeted, chatted, fought; // quest steps done
        final List<Packet> unread = new ArrayList<>(); // inbox entries (20) kept while the account is offline
        // games played, by game (its protocol mode: 1 Caro, 3 Tiến Lên, 5 Cờ tướng): won, lost, drawn, given up
        final int[][] records = new int[6][4];
        final Social.Profile social = new Social.Profile(); // friends, profile, diary
        final List<Shop.Owned> items = new ArrayList<>(); // bought in the shops (Shop.java)
        int gameMode;          // the game area the player is in (Lobby.java), 0 none
        Lobby.Room room;       // the room whose tables were listed last
        Lobby.Table table;     // the table the player sits at

        String homeLabel() {
            return homeName != null ? homeName : "Nhà của " + name;
        }

        boolean stepDone(int quest, int step) {
            boolean[][] done = {{tier > 0, homeName != null, visited}, {greeted, chatted, fought}};
            return done[quest][step];
        }

        int look() {
            return riding ? VEHICLE : gender;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) gamePort = Integer.parseInt(args[0]);
        if (args.length > 1) httpPort = Integer.parseInt(args[1]);
        if (!Files.isDirectory(Paths.get("stubs/tiles"))) {
            System.err.println("stubs/tiles not found: start the stand-in from the repository root");
            System.exit(1);
        }
        for (int i = 0; i < TILE_FILES.length; i++) {
            tilePngs[i] = Files.readAllBytes(Paths.get("stubs/tiles/" + TILE_FILES[i] + ".png"));
        }
        npcPng = Files.readAllBytes(Paths.get("stubs/tiles/npc.png"));
        decorPng = Files.readAllBytes(Paths.get("stubs/tiles/decor.png"));
        groundPng = Files.readAllBytes(Paths.get("stubs/tiles/ground.png"));

        InetAddress local = InetAddress.getByName("127.0.0.1");
        ServerSocket web = new ServerSocket(httpPort, 50, local);
        new Thread(new WebServer(web)).start();
        new Thread(GameServer::weather).start();
        new Thread(Operator::console).start();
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

    static Account findId(int id) {
        for (Account a : accounts) {
            if (a.id == id) return a;
        }
        return null;
    }

    /** Players in the same place as the account: the same home, or the same public map and region. */
    static List<Client> playersAt(Account a) {
        List<Client> list = new ArrayList<>();
        for (Client c : clients) {
            Account b = c.account;
            if (c.inWorld && b.mapId == a.mapId && b.home == a.home && (a.home != 0 || b.region == a.region)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Now and then rain or snow in map 1, for a while. */
    static void weather() {
        while (true) {
            try {
                Thread.sleep((WEATHER_PAUSE / 2 + random.nextInt(WEATHER_PAUSE)) * 1000L);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (LOCK) {
                weatherType = 1 + random.nextInt(2);
                weatherEnd = System.currentTimeMillis() + WEATHER_SECONDS * 1000L;
                try {
                    for (Client c : clients) {
                        if (c.inWorld && c.account.mapId == 1) c.sendWeather();
                    }
                } catch (IOException e) {
                    // building packets in memory does not fail
                }
            }
        }
    }

    /** A MIDI file (format 0, 96 ticks a beat) playing the notes one beat each on a piano. */
    static byte[] makeMusic(int[] notes) {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        track.writeBytes(new byte[]{0, (byte) 0xC0, 0});
        for (int n : notes) {
            track.writeBytes(new byte[]{0, (byte) 0x90, (byte) n, 100, 0x60, (byte) 0x80, (byte) n, 64});
        }
        track.writeBytes(new byte[]{0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k',
                0, 0, 0, (byte) track.size()});
        file.writeBytes(track.toByteArray());
        return file.toByteArray();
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
        boolean inWorld;          // the client has been sent a 29 or 56 and shows a map
        final Set<Integer> seenTiles = new HashSet<>();
        boolean welcomeOnTop;     // the welcome guide was sent at this map entry (a 37/1 closes it)
        int invitedBy;            // the owner of the home this player was last invited to (121/16)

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
                    Chat.leave(this);
                    leaveWorld();
                    Lobby.logout(account);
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
                    Charge.recoverPassword(this, in.readByte(), in.readUTF());
                    break;
                case 44:
                    Charge.offers(this);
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
                case 7: {
                    int room = in.readInt();
                    if (room == 0 && Chat.present.containsKey(this)) Chat.exit(this);
                    else if (!Lobby.tables(this, room)) regionList(room);
                    break;
                }
                case 6:
                    Lobby.rooms(this);
                    break;
                case 40:
                    Lobby.handle(this, in);
                    break;
                case 45:
                    if (in.readByte() == 4) {
                        int inviter = in.readInt();
                        boolean yes = in.readBoolean();
                        Chat.answer(this, inviter, yes);
                        Lobby.answer(this, inviter, yes);
                    }
                    break;
                case 125:
                    if (in.readByte() == 1) Lobby.invite(this, in.readUTF());
                    break;
                case 52:
                    if (in.readByte() == 2) sendMusic();
                    break;
                case 20:
                    Chat.message(this, in);
                    break;
                case 24:
                    changeRegion(in.readInt(), in.readInt(), in.readInt(), in.readInt());
                    break;
                case 51:
                    act(in.readInt(), in.readInt());
                    break;
                case 56: {
                    in.readInt(); // the map of the own house: the stand-in knows the tier
                    int x = in.readInt();
                    goHome(x, in.readInt());
                    break;
                }
                case 59:
                    visit(in.readInt());
                    break;
                case 46: {
                    byte sub = in.readByte();
                    if (sub == 3) buyHouse(in.readInt(), in.readInt());
                    if (sub == 1) Shop.page(this, in.readByte(), in.readInt(), in.readInt());
                    if (sub == 2) Shop.buy(this, in.readUTF(), in.readByte());
                    break;
                }
                case 93:
                    in.mark(2);
                    if (in.readByte() == 2 && in.readByte() == 8) {
                        nameHome(in.readUTF());
                    } else {
                        in.reset();
                        Social.handle(this, id, in);
                    }
                    break;
                case 57: {
                    int item = in.readInt();
                    int y = in.readInt();
                    int x = in.readInt();
                    placeDecoration(item, x, y, in.readBoolean());
                    break;
                }
                case 41: {
                    byte sub = in.readByte();
                    if (sub == 1) Shop.bag(this);
                    if (sub == 2) {
                        int n = in.readInt();
                        List<String> names = new ArrayList<>();
                        for (int i = 0; i < n; i++) names.add(in.readUTF());
                        if (inWorld) Shop.wear(account, names);
                        wear(names);
                    }
                    if (sub == 4) Shop.destroy(this, in.readUTF());
                    break;
                }
                case 122: {
                    byte sub = in.readByte();
                    if (sub == 5) npcMenu(in.readInt());
                    if (sub == 3) {
                        int npc = in.readInt();
                        npcChoice(npc, in.readInt());
                    }
                    break;
                }
                case 37:
                    if (in.readByte() == 1) mapData();
                    break;
                case 121:
                    in.mark(1);
                    if (in.readByte() == 16) {
                        int user = in.readInt();
                        if (in.available() > 0) {
                            answerInvitation(user, in.readBoolean());
                        } else {
                            invite(user);
                        }
                    } else {
                        in.reset();
                        Social.handle(this, id, in);
                    }
                    break;
                case 49:
                    Chat.handle(this, in);
                    break;
                case 96:
                    image(in.readByte(), in.readByte(), in);
                    break;
                case 61: {
                    int mode = in.readInt();
                    if (mode == 10 || mode == 0) {
                        Farm.screen(this, mode);
                    } else if (mode == 18) {
                        Chat.enter(this);
                    } else {
                        Lobby.enter(this, mode);
                    }
                    break;
                }
                case 98:
                case 99:
                    Farm.handle(this, id, in);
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
            Chat.leave(this);
            leaveWorld();
            if (account != null && account.online == this) account.online = null;
            Client old = a.online;
            if (old != null && old != this) {
                // the same account logs in again elsewhere: the old connection is dropped
                Chat.leave(old);
                old.leaveWorld();
                old.account = null;
                old.close();
            }
            a.online = this;
            account = a;
            a.riding = false; // a character comes in on foot: the client takes a vehicle from 41/2 only, not from 31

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
            p.out.writeInt(3);        // the houses the city's entries sell (tiers 2-4) and their prices
            for (int tier = 2; tier <= 4; tier++) {
                p.out.writeInt(tier);
                p.out.writeInt(0);
                p.out.writeInt(0);
                for (long price : HOUSE_PRICES[tier - 1]) p.out.writeLong(price);
            }
            p.out.writeByte(0);
            p.out.writeByte(0);
            p.out.writeByte(0);
            p.out.writeInt(0);        // currentMapVersion 0: the client asks 37 only when it has no map records
            p.out.writeUTF("");
            p.out.writeInt(0);        // configValue
            p.out.writeInt(0);        // configExtra
            send(p);
            if (account.home != 0) {
                enterHome(findId(account.home), 0, 0);
            } else {
                enterMap(account.mapId, account.region, account.x, account.y);
            }
            for (Packet entry : account.unread) send(entry);
            account.unread.clear();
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
            p.out.writeLong(a.money[0]); // rank: mGold
            p.out.writeLong(a.money[1]); // win value: rice
            p.out.writeLong(a.money[2]); // chips: bean
            p.out.writeInt(has ? a.mapId : 0);
            p.out.writeInt(has ? a.region : 0);
            if (has) {
                List<Integer> look = Shop.look(a);
                p.out.writeInt(look.size());
                for (int tile : look) Shop.writeTile(p.out, tile);
                seenTiles.add(TILE_IDS[a.look()]);
            } else {
                p.out.writeInt(0);
            }
            p.out.writeInt(a.tier);   // house tier, 0 none
            p.out.writeInt(a.gender); // 0 male, 1 female (the shop's and the bag's items are for one or both)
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
            a.home = 0;
            a.x = x;
            a.y = y;
            List<Client> others = playersAt(a);

            Packet p = new Packet(29);
            p.out.writeInt(mapId);
            p.out.writeInt(a.region); // map variant
            p.out.writeInt(x);
            p.out.writeInt(y);
            p.out.writeInt(a.power);  // own level (extraFlag)
            for (Client o : others) writeActor(p.out, o.account);
            send(p);
            arrive(others);
        }

        /**
         * Puts the character in the owner's home (map tier + 1): as enterMap, with 56 instead of 29.
         * Without x and y it comes in at the home's door.
         */
        void enterHome(Account owner, int x, int y) throws IOException {
            leaveWorld();
            Account a = account;
            if (x == 0 && y == 0) {
                x = HOME_SPAWNS[owner.tier - 1][0];
                y = HOME_SPAWNS[owner.tier - 1][1];
            }
            // homes have no roads: the vehicle is taken off (41/2 once the player is there)
            boolean rode = a.riding;
            a.riding = false;
            a.mapId = owner.tier + 1;
            a.home = owner.id;
            a.x = x;
            a.y = y;
            List<Client> others = playersAt(a);

            Packet p = new Packet(56);
            p.out.writeInt(owner.id);
            p.out.writeUTF(owner.name);
            p.out.writeUTF(owner.homeLabel());
            p.out.writeInt(a.mapId);
            p.out.writeInt(a.region);  // map variant
            p.out.writeInt(x);
            p.out.writeInt(y);
            p.out.writeInt(a.power);   // own level (extraFlag)
            p.out.writeByte(others.size());
            for (Client o : others) writeActor(p.out, o.account);
            for (Decoration d : owner.decorations) {
                p.out.writeUTF(d.label);
                p.out.writeInt(d.id);
                p.out.writeUTF("");    // note
                p.out.writeByte(0);
                p.out.writeInt(d.y);
                p.out.writeInt(d.x);
                p.out.writeInt(d.image);
                p.out.writeBoolean(false);
                p.out.writeInt(0);
            }
            send(p);
            arrive(others);
            if (rode) wear(List.of("0"));
        }

        /** After 29 or 56: the tiles, the newcomer to the others, the NPCs, weather, music and the welcome guide. */
        void arrive(List<Client> others) throws IOException {
            Account a = account;
            inWorld = true;
            welcomeOnTop = false;

            // Handling 29 (56) the client disposes the old scene and clears its caches
            // (GameController.exitGame -> Assets.clearCache), so the tiles of the actors in
            // this 29 are sent right after it; the client picks them up when it paints.
            seenTiles.clear();
            for (Client o : others) sendTileIfNew(o.account.look());

            for (Client o : others) {
                o.sendTileIfNew(a.look());
                Packet join = new Packet(24);
                writeActor(join.out, a);
                o.send(join);
            }

            Packet npcs = new Packet(34);
            for (Npc n : NPCS) {
                if (n.mapId != a.mapId) continue;
                npcs.out.writeByte(0);
                npcs.out.writeInt(-16);   // bounds around the feet: x, y, w, h of npc.png
                npcs.out.writeInt(-48);
                npcs.out.writeInt(32);
                npcs.out.writeInt(48);
                npcs.out.writeInt(n.id);
                npcs.out.writeUTF("npc"); // picture, asked as 96/0/2
                npcs.out.writeInt(2);     // path: stands at x, y
                npcs.out.writeInt(n.x);
                npcs.out.writeInt(n.y);
                npcs.out.writeInt(8);     // seconds between its lines
                npcs.out.writeInt(n.lines.length);
                for (String line : n.lines) npcs.out.writeUTF(line);
                npcs.out.writeUTF(n.name);
                npcs.out.writeByte(1);    // selectable
            }
            if (npcs.buf.size() > 0) send(npcs);

            if (a.mapId == 1) {
                if (System.currentTimeMillis() < weatherEnd) sendWeather();
                sendMusic();
            }
            if (!a.guided) {
                a.guided = true;
                sendWelcome();
            }
        }

        // 52/2: the city's music
        void sendMusic() throws IOException {
            Packet bgm = new Packet(52);
            bgm.out.writeByte(2);
            bgm.out.writeInt(1);
            bgm.out.writeUTF("city.mid");
            bgm.out.writeInt(music.length);
            bgm.out.write(music);
            send(bgm);
        }

        void sendWeather() throws IOException {
            Packet p = new Packet(47);
            p.out.writeByte(weatherType);
            p.out.writeInt((int) ((weatherEnd - System.currentTimeMillis() + 999) / 1000));
            send(p);
        }

        void sendWelcome() throws IOException {
            Packet p = new Packet(122);
            p.out.writeByte(1);
            p.out.writeInt(1);            // guide id
            p.out.writeUTF("");
            p.out.writeInt(WELCOME.length);
            for (String page : WELCOME) p.out.writeUTF(page);
            p.out.writeUTF("");           // no picture
            p.out.writeInt(0);
            send(p);
            welcomeOnTop = true;
        }

        /** Takes the character off its map: the players there get 30. */
        void leaveWorld() throws IOException {
            if (!inWorld) return;
            inWorld = false;
            for (Client o : playersAt(account)) {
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
            account.chatted = true;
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

        /**
         * 51 to the others on the map: an emotion (target -1) or an act on the target (5 fight, 6 handshake,
         * 7 kiss, 50 smoke from a vehicle). The sender shows its own at once. A fight is won by the stronger
         * (stats[0] 1 the sender wins, -1 it loses, 0 a draw) and the winner gains 1 power; a handshake or a
         * kiss gives the target 1 power. Both power values follow.
         */
        void act(int targetId, int type) throws IOException {
            if (!inWorld) return;
            Account a = account;
            Account b = null;
            if (targetId != -1) {
                for (Client o : playersAt(a)) {
                    if (o != this && o.account.id == targetId) b = o.account;
                }
                if (b == null) return;
            }
            int result = 0;
            if (b != null && type == 5) {
                result = Integer.compare(a.power, b.power);
                if (result > 0) a.power++;
                if (result < 0) b.power++;
                a.fought = true;
            } else if (b != null && (type == 6 || type == 7)) {
                b.power++;
                a.greeted = true;
            }
            Packet p = new Packet(51);
            p.out.writeByte(type);
            p.out.writeInt(a.id);
            p.out.writeInt(b == null ? -1 : b.id);
            if (type == 50) {
                p.out.writeInt(0);     // the vehicle's time left: not kept
                p.out.writeUTF("");    // no cost shown
            } else if (type != 51) {
                p.out.writeInt(result);
                p.out.writeInt(a.power);
                p.out.writeInt(b == null ? 0 : b.power);
            }
            toOthers(p);
        }

        void goHome(int x, int y) throws IOException {
            if (account == null || account.name == null) return;
            if (account.tier == 0) {
                sendText(25, "Bạn chưa có nhà");
                return;
            }
            enterHome(account, x, y);
        }

        void visit(int userId) throws IOException {
            if (account == null || account.name == null) return;
            Account owner = findId(userId);
            if (owner == null || owner.name == null) {
                sendText(25, "Không tìm thấy người chơi");
            } else if (owner.tier == 0) {
                sendText(25, owner.name + " chưa có nhà");
            } else {
                if (owner != account) account.visited = true;
                enterHome(owner, 0, 0);
            }
        }

        /** 46/3: the house of the tier (1-4) for its price in the currency; it comes furnished with two pots. */
        void buyHouse(int tier, int currency) throws IOException {
            if (account == null || account.name == null) return;
            Packet p = new Packet(46);
            p.out.writeByte(3);
            if (tier < 1 || tier > 4 || currency < 0 || currency > 2) {
                p.out.writeBoolean(false);
                p.out.writeUTF("Không có loại nhà này");
            } else if (account.money[currency] < HOUSE_PRICES[tier - 1][currency]) {
                p.out.writeBoolean(false);
                p.out.writeUTF("Không đủ tiền");
            } else {
                long price = HOUSE_PRICES[tier - 1][currency];
                account.money[currency] -= price;
                account.tier = tier;
                account.decorations.clear();
                for (int i = 0; i < 2; i++) {
                    Decoration d = new Decoration();
                    d.id = i + 1;
                    d.label = "Chậu hoa";
                    d.image = DECOR_IMAGE;
                    d.x = HOME_SPAWNS[tier - 1][0] - 40 + 80 * i;
                    d.y = HOME_SPAWNS[tier - 1][1] - 24;
                    account.decorations.add(d);
                }
                p.out.writeBoolean(true);
                p.out.writeInt(tier);
                p.out.writeByte(currency);
                p.out.writeLong(-price);
            }
            send(p);
        }

        void nameHome(String name) throws IOException {
            if (account == null || account.name == null) return;
            name = name.trim();
            Packet p = new Packet(93);
            p.out.writeByte(2);
            p.out.writeByte(8);
            if (name.isEmpty() || name.length() > 25) {
                p.out.writeByte(-1);
                p.out.writeUTF("Tên nhà phải có từ 1 đến 25 ký tự");
            } else {
                account.homeName = name;
                p.out.writeByte(1);
                p.out.writeUTF(name);
            }
            send(p);
        }

        /** 121/16 from the owner of a home: the invitation (121/16, the owner) to the player, who must be in the world. */
        void invite(int userId) throws IOException {
            if (!inWorld) return;
            Account guest = findId(userId);
            if (account.tier == 0) {
                sendText(25, "Bạn chưa có nhà");
            } else if (guest == null || guest.online == null || !guest.online.inWorld) {
                sendText(25, "Người chơi không có mặt");
            } else {
                guest.online.invitedBy = account.id;
                Packet p = new Packet(121);
                p.out.writeByte(16);
                p.out.writeInt(account.id);
                p.out.writeUTF(account.name);
                guest.online.send(p);
            }
        }

        /** 121/16 with the answer: yes takes the invited player into the owner's home. */
        void answerInvitation(int ownerId, boolean yes) throws IOException {
            if (account == null || invitedBy != ownerId) return;
            invitedBy = 0;
            Account owner = findId(ownerId);
            if (yes && owner.tier > 0) {
                account.visited = true;
                enterHome(owner, 0, 0);
            }
        }

        /** 57: moves (place) or removes a decoration of the own home. */
        void placeDecoration(int id, int x, int y, boolean place) {
            if (account == null) return;
            for (Decoration d : account.decorations) {
                if (d.id != id) continue;
                if (place) {
                    d.x = x;
                    d.y = y;
                } else {
                    account.decorations.remove(d);
                }
                return;
            }
        }

        /** 41/2: "0" takes the vehicle off, its name puts it on; everyone on the map gets the look. */
        void wear(List<String> names) throws IOException {
            if (!inWorld) return;
            Account a = account;
            if (names.contains("0")) a.riding = false;
            if (names.contains(VEHICLE_NAME)) a.riding = true;
            Packet p = new Packet(41);
            p.out.writeByte(2);
            p.out.writeInt(a.id);
            p.out.writeByte(a.riding ? 6 : 3); // speed
            writeLook(p.out, a);
            for (Client o : playersAt(a)) {
                o.sendTileIfNew(a.look());
                o.send(p);
            }
        }

        Npc npc(int id) {
            for (Npc n : NPCS) {
                if (n.id == id && n.mapId == account.mapId) return n;
            }
            return null;
        }

        /** 122/5: a guide's topics as 122/2, the quests of the others as 122/5. */
        void npcMenu(int id) throws IOException {
            if (!inWorld || npc(id) == null) return;
            Npc n = npc(id);
            Packet p = new Packet(122);
            if (n.topics != null) {
                p.out.writeByte(2);
                p.out.writeInt(id);
                p.out.writeInt(n.topics.length);
                for (int i = 0; i < n.topics.length; i++) {
                    p.out.writeInt(i + 1);
                    p.out.writeUTF(n.topics[i][0]);
                    p.out.writeInt(n.topics[i].length - 1);
                    for (int j = 1; j < n.topics[i].length; j++) p.out.writeUTF(n.topics[i][j]);
                    p.out.writeUTF("");   // no picture
                }
            } else {
                p.out.writeByte(5);
                p.out.writeInt(id);
                p.out.writeInt(QUESTS.length);
                for (int i = 0; i < QUESTS.length; i++) {
                    p.out.writeInt(i + 1);
                    p.out.writeUTF(QUESTS[i]);
                }
            }
            send(p);
        }

        /** 122/3: a quest (1, 2) with its steps and which are done, or for a step (11-13, 21-23) how to do it. */
        void npcChoice(int id, int choice) throws IOException {
            if (!inWorld || npc(id) == null) return;
            Packet p = new Packet(122);
            p.out.writeByte(3);
            p.out.writeInt(id);
            int quest = (choice < 10 ? choice : choice / 10) - 1;
            int step = choice % 10 - 1;
            if (quest < 0 || quest >= QUESTS.length || choice >= 10 && (step < 0 || step >= STEPS[quest].length)) {
                p.out.writeInt(0);
                p.out.writeUTF("Ta không hiểu.");
            } else if (choice < 10) {
                p.out.writeInt(1);
                p.out.writeUTF(QUESTS[quest]);
                p.out.writeUTF("");
                p.out.writeInt(STEPS[quest].length);
                for (int i = 0; i < STEPS[quest].length; i++) {
                    p.out.writeInt((quest + 1) * 10 + i + 1);
                    p.out.writeUTF(STEPS[quest][i]);
                    p.out.writeByte(account.stepDone(quest, i) ? 1 : 0);
                }
            } else {
                p.out.writeInt(0);
                p.out.writeUTF(account.stepDone(quest, step) ? "Bạn đã xong: " + STEPS[quest][step] : HINTS[quest][step]);
            }
            send(p);
        }

        /** 37/1: the map record (one ground tile); the welcome guide again if the reply closes it. */
        void mapData() throws IOException {
            Packet p = new Packet(37);
            p.out.writeByte(1);
            p.out.writeInt(0);        // the version 36 gave
            p.out.writeInt(1);        // records in all
            p.out.writeInt(1);
            p.out.writeInt(groundPng.length);
            p.out.write(groundPng);
            send(p);
            if (welcomeOnTop) sendWelcome();
        }

        /** 96: the NPC picture (category 0, by name) or the decoration or vehicle picture (16/1, by id). */
        void image(byte category, byte sub, DataInputStream in) throws IOException {
            if (category == 10) {
                Farm.image(this, sub, in);
                return;
            }
            Packet p = new Packet(96);
            p.out.writeByte(category);
            p.out.writeByte(sub);
            if (category == 0) {
                String name = in.readUTF();
                if (!name.equals("npc")) return;
                p.out.writeUTF(name);
                p.out.writeInt(npcPng.length);
                p.out.write(npcPng);
            } else if (category == 16 && sub == 1) {
                int id = in.readInt();
                byte[] png = id == DECOR_IMAGE ? decorPng : Shop.icon(id);
                if (png == null) return;
                p.out.writeInt(id);
                p.out.writeInt(png.length);
                p.out.write(png);
            } else if (category == 12 && sub == 7) {
                if (!Shop.writeTile(p.out, in.readInt())) return;
            } else {
                return;
            }
            send(p);
        }

        // ---- helpers ----------------------------------------------------------------------------

        void toOthers(Packet p) {
            for (Client o : playersAt(account)) {
                if (o != this) o.send(p);
            }
        }

        void sendText(int id, String text) throws IOException {
            Packet p = new Packet(id);
            p.out.writeUTF(text);
            send(p);
        }

        /** 96 category 12 sub 7: a tile image the client has not been sent since its last map change. */
        void sendTileIfNew(int tile) throws IOException {
            if (!seenTiles.add(TILE_IDS[tile])) return;
            Packet p = new Packet(96);
            p.out.writeByte(12);
            p.out.writeByte(7);
            writeTile(p.out, tile);
            send(p);
        }
    }

    /** Tile record: i id, b type, i x, i y, i layer, i len, PNG. */
    /**
     * An entry of the inbox (20): the client files it by type (0 admin, 2 and 3 messages, others requests). It is
     * sent at once to a player online, else at the next login.
     */
    static void deliver(Account to, int fromId, String from, String text, int type) throws IOException {
        Packet p = new Packet(20);
        p.out.writeByte(1);
        p.out.writeInt(fromId);
        p.out.writeUTF(from);
        p.out.writeUTF(text);
        p.out.writeByte(type);
        if (to.online != null) {
            to.online.send(p);
        } else {
            to.unread.add(p);
        }
    }

    static void writeTile(DataOutputStream out, int tile) throws IOException {
        out.writeInt(TILE_IDS[tile]);
        out.writeByte(TILE_TYPES[tile]);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(tilePngs[tile].length);
        out.write(tilePngs[tile]);
    }

    /** The tile ids of the look (41/2, actor records): the vehicle, or the body and the items worn (Shop.look). */
    static void writeLook(DataOutputStream out, Account a) throws IOException {
        List<Integer> look = Shop.look(a);
        out.writeInt(look.size());
        for (int tile : look) {
            out.writeInt(tile);
            out.writeByte(Shop.type(tile));
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(Shop.layer(tile)); // rank = layer
        }
    }

    /**
     * Actor record of 29, 56 and 24: i id, s name, b badge, i level, tile ids {i n, n x {i id, b type,
     * i x, i y, i rank}}, b speed, b, i x, i y.
     */
    static void writeActor(DataOutputStream out, Account a) throws IOException {
        out.writeInt(a.id);
        out.writeUTF(a.name);
        out.writeByte(0);       // no badge, plain name
        out.writeInt(a.power);  // level (extraFlag)
        writeLook(out, a);
        out.writeByte(a.riding ? 6 : 3); // speed (walking: the client's default)
        out.writeByte(0);
        out.writeInt(a.x);
        out.writeInt(a.y);
    }
}
