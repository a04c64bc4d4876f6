/*
 * Part of the stand-in server (see GameServer): the farm. Each player with a house has one (its own rules, no
 * canned answers): lands with their plant, growth, water, worms, weeds and harvest, the farm's level and exp; its
 * money is the account's rice. A catalogue of seeds, fertilizer and gifts; the farm's bag and warehouse.
 *
 * A plant grows only while its land is wet (watering keeps it wet WET_SECONDS), one stage a fifth of its grow
 * time; a worm comes at stage 2 and a weed at stage 3 (visitors may drop up to 3 each); each takes 10 health,
 * and the harvest is the output times the health when ripe (stage 5). A visitor may steal once a harvest.
 *
 * Requests (as the client's FarmScreen, XteaCipher and DataPacket write them) and what they get:
 *   61 [i 10] enter, [i 0] leave          61 [i mode, l mGold, l rice, l bean]
 *   99/1/120 own farm, 99/1/96 [i id]     the farm: 99/1/120, or a friend's 99/1/96 (id -1: no farm)
 *   99/1/94 land price, 99/1/93 buy       99/1/94 [i price, i level]; 99/1/93 [i new land id, 0 refused]
 *   99/2 [{i code, i land, (84/85: i item)}...] plot actions: 99/2/80 for each plot (to all who look at the
 *                                         farm, the message to the doer), 42/22/10 to whose money or exp changed
 *   99/3/121..123 catalogue, 99/3/94 buy  the tab's items; 99/3/94 [z ok, i id, s name, i kind, i count]
 *   98/15/120 bag, 98/15/91 gift          the bag's items; 98/15/91 [s message] (the friends get it in their bag
 *                                         and an inbox entry)
 *   98/18/120 warehouse, 98/18/92 sell all, 98/18/93 [i id, i n] sell   the harvest; [i gained], [i gained, i 0, i sold]
 *   98/7/1 and 98/7/2 friends, 98/7/90|91 top by level|rice, 98/5 [i id] a friend's info
 *   96/10/1 [i plant, b stage] picture, 96/10/2 [i id] icon    96/10 with a generated PNG
 * Pushed: 99/2/80 to whoever looks at a farm when a plant there reaches a stage or its land dries.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

class Farm {
    static final int WET_SECONDS = 600;
    static final int FIRST_LANDS = 4, MAX_LANDS = 48;

    /** A catalogue item: seed (kind 1, 2), fertilizer (3) or gift (4); a seed's harvest is its product. */
    static class Item {
        final int id, level, kind, price, output, harvests, sellPrice, basePrice, growTime;
        final String name, text;

        Item(int id, String name, int level, int kind, int price, int output, int harvests, int sellPrice,
             int basePrice, int growTime, String text) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.kind = kind;
            this.price = price;
            this.output = output;
            this.harvests = harvests;
            this.sellPrice = sellPrice;
            this.basePrice = basePrice;
            this.growTime = growTime;
            this.text = text;
        }
    }

    // tab 0: seeds (Cải xanh grows in 20 s, for a try), tab 1: trees and flowers, tab 2: fertilizer and gifts
    static final Item[][] CATALOGUE = {
        {new Item(1, "Cải xanh", 1, 1, 50, 10, 1, 10, 8, 20, null),
         new Item(2, "Cà rốt", 1, 1, 100, 20, 1, 12, 10, 600, null),
         new Item(3, "Cà chua", 2, 1, 200, 30, 2, 15, 12, 1800, null),
         new Item(4, "Dưa hấu", 3, 1, 500, 40, 2, 30, 25, 3600, null)},
        {new Item(11, "Hoa hồng", 1, 2, 300, 15, 3, 40, 30, 1200, null),
         new Item(12, "Cây cam", 4, 2, 1000, 50, 3, 50, 40, 7200, null)},
        {new Item(21, "Phân bón", 1, 3, 30, 0, 0, 0, 0, 0, "Bón cho cây chưa chín: cây lớn thêm một giai đoạn."),
         new Item(31, "Bó hoa", 1, 4, 100, 0, 0, 0, 0, 0, "Quà tặng bạn bè."),
         new Item(32, "Gấu bông", 2, 4, 500, 0, 0, 0, 0, 0, "Quà tặng bạn bè.")}};

    static Item item(int id) {
        for (Item[] tab : CATALOGUE) {
            for (Item i : tab) {
                if (i.id == id) return i;
            }
        }
        return null;
    }

    static class Land {
        final int id;
        Item plant;             // null: empty
        boolean withered;       // harvested for the last time
        long growth, tick;      // ms grown, when last counted
        long wetUntil, stamp;
        int worms, weeds, quantity, stolen, season;
        boolean fertilized;
        int shownStage;         // what the viewers were last sent
        boolean shownWet;
        final Map<Integer, int[]> byVisitor = new HashMap<>(); // visitor id: stolen, worms dropped, weeds planted

        Land(int id) {
            this.id = id;
        }

        boolean growing() {
            return plant != null && !withered;
        }

        int stage() {
            return growing() ? (int) Math.min(5, growth / 1000 * 5 / plant.growTime) : 0;
        }

        int health() {
            return 100 - 10 * (worms + weeds);
        }

        boolean wet(long now) {
            return wetUntil > now;
        }

        /** Counts the growth while wet up to now; a worm comes at stage 2, a weed at 3, the harvest at 5. */
        void advance(long now) {
            if (growing() && stage() < 5) {
                long until = Math.min(now, wetUntil);
                int before = stage();
                if (until > tick) growth = Math.min(growth + until - tick, plant.growTime * 1000L);
                for (int s = before + 1; s <= stage(); s++) {
                    if (s == 2 && worms < 3) worms++;
                    if (s == 3 && weeds < 3) weeds++;
                    if (s == 5) quantity = Math.max(1, plant.output * health() / 100);
                }
            }
            tick = now;
        }

        void clear() {
            plant = null;
            withered = fertilized = false;
            growth = worms = weeds = quantity = stolen = season = 0;
            byVisitor.clear();
        }
    }

    final GameServer.Account owner;
    int level = 1, exp, stole, kindly;
    final List<Land> lands = new ArrayList<>();
    final Map<Integer, Integer> bag = new TreeMap<>(), store = new TreeMap<>(); // item id: count

    static final Map<Integer, Farm> farms = new HashMap<>();
    static final Map<GameServer.Client, Farm> viewers = new LinkedHashMap<>(); // the farm each client shows
    static final Map<String, byte[]> pictures = new HashMap<>();

    static {
        Thread pusher = new Thread(Farm::push);
        pusher.setDaemon(true);
        pusher.start();
    }

    Farm(GameServer.Account owner) {
        this.owner = owner;
        for (int i = 1; i <= FIRST_LANDS; i++) lands.add(new Land(i));
    }

    static Farm of(GameServer.Account a) {
        return farms.computeIfAbsent(a.id, id -> new Farm(a));
    }

    long money() {
        return owner.money[1];
    }

    int expNext() {
        return 100 * level;
    }

    void gain(int points) {
        exp += points;
        while (exp >= expNext()) {
            exp -= expNext();
            level++;
        }
    }

    /** The player's friends (those of packet 121, Social.java), the newest first. */
    static List<GameServer.Account> friends(GameServer.Account a) {
        List<GameServer.Account> list = new ArrayList<>(a.social.friends);
        Collections.reverse(list);
        return list;
    }

    // ---- requests -------------------------------------------------------------------------------

    /** 61: into the farm (10) or back (0): the balances; the home's players see the character leave. */
    static void screen(GameServer.Client c, int mode) throws IOException {
        if (c.account == null || c.account.name == null) return;
        if (mode == 10) c.leaveWorld();
        viewers.remove(c);
        GameServer.Packet p = new GameServer.Packet(61);
        p.out.writeInt(mode);
        for (long m : c.account.money) p.out.writeLong(m);
        c.send(p);
    }

    static void handle(GameServer.Client c, int id, DataInputStream in) throws IOException {
        if (c.account == null || c.account.name == null) return;
        Farm own = of(c.account);
        int group = in.readByte();
        int sub = group == 2 || group == 5 ? 0 : in.readByte();
        switch (id + "/" + group + (group == 2 || group == 5 ? "" : "/" + sub)) {
            case "99/1/120":
                own.show(c, 120);
                break;
            case "99/1/96": {
                GameServer.Account a = GameServer.findId(in.readInt());
                if (a != null && a.name != null && a.tier > 0) {
                    of(a).show(c, 96);
                } else {
                    GameServer.Packet p = reply(99, 1, 96);
                    p.out.writeInt(-1);
                    c.send(p);
                }
                break;
            }
            case "99/1/94": {
                GameServer.Packet p = reply(99, 1, 94);
                p.out.writeInt(own.landPrice());
                p.out.writeInt(own.landLevel());
                c.send(p);
                break;
            }
            case "99/1/93": {
                GameServer.Packet p = reply(99, 1, 93);
                int n = own.lands.size();
                if (n < MAX_LANDS && own.level >= own.landLevel() && own.money() >= own.landPrice()) {
                    own.owner.money[1] -= own.landPrice();
                    own.lands.add(new Land(n + 1));
                    p.out.writeInt(n + 1);
                    c.send(p);
                    own.sendStats(c);
                } else {
                    p.out.writeInt(0);
                    c.send(p);
                }
                break;
            }
            case "99/2": // plot actions
                act(c, in);
                break;
            case "99/3/121": // catalogue
            case "99/3/122":
            case "99/3/123": {
                Item[] tab = CATALOGUE[sub - 121];
                GameServer.Packet p = reply(99, 3, sub);
                p.out.writeInt(tab.length);
                for (Item i : tab) {
                    p.out.writeInt(i.id);
                    p.out.writeUTF(i.name);
                    p.out.writeInt(i.level);
                    p.out.writeByte(i.kind);
                    p.out.writeInt(i.price);
                    if (i.text != null) {
                        p.out.writeInt(0);
                        p.out.writeUTF(i.text);
                        continue;
                    }
                    p.out.writeInt(i.output);
                    p.out.writeByte(i.harvests);
                    p.out.writeInt(i.sellPrice);
                    p.out.writeInt(i.basePrice);
                    p.out.writeInt(i.growTime);
                    p.out.writeInt(0);
                }
                c.send(p);
                break;
            }
            case "99/3/94": { // buy
                Item i = item(in.readInt());
                int n = in.readInt();
                GameServer.Packet p = reply(99, 3, 94);
                boolean ok = i != null && n > 0 && own.level >= i.level && own.money() >= (long) i.price * n;
                p.out.writeBoolean(ok);
                if (ok) {
                    own.owner.money[1] -= (long) i.price * n;
                    own.bag.merge(i.id, n, Integer::sum);
                    p.out.writeInt(i.id);
                    p.out.writeUTF(i.name);
                    p.out.writeInt(i.kind);
                    p.out.writeInt(n);
                }
                c.send(p);
                if (ok) own.sendStats(c);
                break;
            }
            case "98/15/120": // bag
                own.sendBag(c);
                break;
            case "98/15/91": // gift
                own.gift(c, in);
                break;
            case "98/18/120": { // warehouse
                GameServer.Packet p = reply(98, 18, 120);
                p.out.writeInt(own.store.size());
                for (Map.Entry<Integer, Integer> e : own.store.entrySet()) {
                    Item i = item(e.getKey());
                    p.out.writeInt(i.id);
                    p.out.writeUTF(i.name);
                    p.out.writeInt(e.getValue());
                    p.out.writeInt(i.sellPrice);
                }
                c.send(p);
                break;
            }
            case "98/18/92": { // sell all
                long gained = 0;
                for (Map.Entry<Integer, Integer> e : own.store.entrySet()) gained += (long) item(e.getKey()).sellPrice * e.getValue();
                own.store.clear();
                own.owner.money[1] += gained;
                GameServer.Packet p = reply(98, 18, 92);
                p.out.writeInt((int) gained);
                c.send(p);
                break;
            }
            case "98/18/93": { // sell some
                int itemId = in.readInt();
                int n = Math.min(in.readInt(), own.store.getOrDefault(itemId, 0));
                int gained = n > 0 ? item(itemId).sellPrice * n : 0;
                if (n > 0) own.store.merge(itemId, -n, Integer::sum);
                own.store.remove(itemId, 0);
                own.owner.money[1] += gained;
                GameServer.Packet p = reply(98, 18, 93);
                p.out.writeInt(gained);
                p.out.writeInt(0);
                p.out.writeInt(Math.max(n, 0));
                c.send(p);
                break;
            }
            case "98/7/1": // friends; friends to gift to
            case "98/7/2": {
                int offset = in.readInt();
                List<GameServer.Account> list = friends(c.account);
                GameServer.Packet p = reply(98, 7, sub);
                int n = Math.max(0, Math.min(10, list.size() - offset));
                p.out.writeInt(n);
                for (GameServer.Account a : list.subList(Math.max(0, offset), Math.max(0, offset) + n)) {
                    p.out.writeInt(a.id);
                    p.out.writeUTF(a.name);
                    p.out.writeInt(0);             // avatar
                    p.out.writeBoolean(a.online != null);
                }
                c.send(p);
                break;
            }
            case "98/7/90": // top by level; by rice
            case "98/7/91": {
                List<Farm> top = new ArrayList<>();
                for (GameServer.Account a : GameServer.accounts) {
                    if (a.name != null && a.tier > 0) top.add(of(a));
                }
                top.sort(sub == 90 ? (x, y) -> x.level != y.level ? y.level - x.level : y.exp - x.exp
                        : (x, y) -> Long.compare(y.money(), x.money()));
                top = top.subList(0, Math.min(10, top.size()));
                GameServer.Packet p = reply(98, 7, sub);
                p.out.writeInt(top.size());
                for (Farm f : top) {
                    p.out.writeInt(f.owner.id);
                    p.out.writeUTF(f.owner.name);
                    p.out.writeLong(f.money());
                    p.out.writeInt(f.level);
                    p.out.writeInt(0);             // avatar
                }
                c.send(p);
                break;
            }
            case "98/5": { // a player's farm record
                GameServer.Account a = GameServer.findId(in.readInt());
                if (a == null || a.name == null) break;
                Farm f = of(a);
                GameServer.Packet p = new GameServer.Packet(98);
                p.out.writeByte(5);
                p.out.writeInt(a.id);
                p.out.writeUTF(a.name);
                p.out.writeInt(f.stole);
                p.out.writeInt(f.kindly);
                p.out.writeInt(f.kindly - f.stole); // glory: good deeds less thefts
                c.send(p);
                break;
            }
            default:
                break;
        }
    }

    static GameServer.Packet reply(int id, int group, int sub) throws IOException {
        GameServer.Packet p = new GameServer.Packet(id);
        p.out.writeByte(group);
        p.out.writeByte(sub);
        return p;
    }

    int landPrice() {
        return 2000 * (lands.size() - FIRST_LANDS + 1);
    }

    int landLevel() {
        return 1 + (lands.size() - FIRST_LANDS) / 4;
    }

    /** 99/1/120 (own) or 99/1/96 (a friend's): the header and every land; the client shows this farm now. */
    void show(GameServer.Client c, int sub) throws IOException {
        viewers.put(c, this);
        long now = System.currentTimeMillis();
        GameServer.Packet p = reply(99, 1, sub);
        p.out.writeInt(owner.id);
        p.out.writeUTF(owner.name);
        p.out.writeInt(level);
        p.out.writeInt(exp);
        p.out.writeInt(expNext());
        p.out.writeLong(money());
        p.out.writeInt(0);                 // avatar
        p.out.writeByte(lands.size());
        for (int i = 0; i < lands.size(); i++) {
            Land land = lands.get(i);
            land.advance(now);
            writePlot(p.out, i, land, c.account.id, now);
        }
        c.send(p);
    }

    /** The plot record of 1/120, 1/96 and 2/80: index, stamp, farm, land; the viewer's own drops and theft. */
    void writePlot(DataOutputStream out, int index, Land land, int viewer, long now) throws IOException {
        int[] mine = land.byVisitor.getOrDefault(viewer, new int[3]);
        out.writeByte(index);
        out.writeLong(land.stamp);
        out.writeInt(owner.id);
        out.writeInt(land.id);
        out.writeInt(land.plant == null ? 0 : land.withered ? -1 : land.plant.id);
        out.writeUTF(land.plant == null ? "" : land.plant.name);
        out.writeByte(land.weeds);
        out.writeByte(land.fertilized ? 1 : 0);
        out.writeByte(land.worms);
        out.writeByte(land.health());
        out.writeInt((int) Math.max(0, (land.wetUntil - now) / 1000));
        out.writeByte(land.stolen);
        out.writeByte(mine[0]);
        out.writeInt(land.quantity);
        out.writeByte(mine[1]);
        out.writeInt((int) (land.growth / 1000));
        out.writeInt(land.plant == null ? 0 : land.plant.growTime);
        out.writeByte(mine[2]);
        out.writeByte(land.season);
    }

    /** 99/2/80 of the land to everyone who looks at this farm; the message to the doer only. */
    void sendPlot(Land land, GameServer.Client doer, String message) throws IOException {
        long now = System.currentTimeMillis();
        land.stamp = Math.max(land.stamp + 1, now);
        land.shownStage = land.stage();
        land.shownWet = land.wet(now);
        for (Map.Entry<GameServer.Client, Farm> e : viewers.entrySet()) {
            if (e.getValue() != this) continue;
            GameServer.Packet p = reply(99, 2, 80);
            writePlot(p.out, lands.indexOf(land), land, e.getKey().account.id, now);
            p.out.writeUTF(e.getKey() == doer ? message : "");
            e.getKey().send(p);
        }
    }

    /** 42/22/10: the farm's level, exp and money, to its owner. */
    void sendStats(GameServer.Client c) throws IOException {
        GameServer.Packet p = new GameServer.Packet(42);
        p.out.writeByte(22);
        p.out.writeInt(10);
        p.out.writeInt(owner.id);
        p.out.writeInt(level);
        p.out.writeInt(exp);
        p.out.writeInt(expNext());
        p.out.writeInt(0);                 // avatar
        p.out.writeLong(0);
        p.out.writeLong(money());
        p.out.writeLong(0);
        c.send(p);
    }

    /** 99/2: the queued plot actions on the farm the client shows, each answered with the plot's new state. */
    static void act(GameServer.Client c, DataInputStream in) throws IOException {
        Farm farm = viewers.get(c);
        Farm own = of(c.account);
        int level = own.level, exp = own.exp;
        long money = own.money();
        while (in.available() > 0) {
            int code = in.readInt();
            int landId = in.readInt();
            int itemId = code == 84 || code == 85 ? in.readInt() : 0;
            Land land = farm == null || landId < 1 || landId > farm.lands.size() ? null : farm.lands.get(landId - 1);
            if (land == null) continue;
            land.advance(System.currentTimeMillis());
            farm.sendPlot(land, c, farm.work(own, code, land, itemId));
        }
        if (own.level != level || own.exp != exp || own.money() != money) own.sendStats(c);
    }

    /** One plot action by the player whose farm is own; the message the doer sees. */
    String work(Farm own, int code, Land land, int itemId) {
        boolean owner = own == this;
        int[] mine = land.byVisitor.computeIfAbsent(own.owner.id, k -> new int[3]);
        Item item = item(itemId);
        int stage = land.stage();
        long now = System.currentTimeMillis();
        switch (owner ? code : -code) {
            case 85:
                if (land.plant != null) return "Đất đã có cây";
                if (item == null || item.kind > 2 || own.bag.getOrDefault(itemId, 0) == 0) return "Không có hạt giống này";
                own.use(itemId);
                land.clear();
                land.plant = item;
                land.tick = now;
                own.gain(2);
                return "Đã gieo " + item.name;
            case 84:
                if (!land.growing() || land.fertilized || stage == 5) return "Không bón phân được";
                if (item == null || item.kind != 3 || own.bag.getOrDefault(itemId, 0) == 0) return "Không có phân bón";
                own.use(itemId);
                land.fertilized = true;
                land.growth = Math.min(land.growth + land.plant.growTime * 200L, land.plant.growTime * 1000L);
                land.advance(now);
                own.gain(1);
                return "Đã bón phân";
            case 94:
            case -94:
                if (land.wetUntil - now >= 60000) return "Đất còn ẩm";
                land.wetUntil = now + WET_SECONDS * 1000L;
                return own.help(owner, 1, "Đã tưới nước");
            case 91:
            case -91:
                if (land.worms == 0) return "Không có sâu";
                if (mine[1] > 0) return "Không bắt được sâu mình thả";
                land.worms--;
                return own.help(owner, 2, "Đã bắt sâu");
            case 89:
            case -89:
                if (land.weeds == 0) return "Không có cỏ";
                if (mine[2] > 0) return "Không nhổ được cỏ mình trồng";
                land.weeds--;
                return own.help(owner, 2, "Đã nhổ cỏ");
            case 88:
                if (!land.growing() || stage < 5) return "Cây chưa chín";
                store.merge(land.plant.id, land.quantity, Integer::sum);
                gain(land.quantity);
                String done = "Thu hoạch " + land.quantity + " " + land.plant.name;
                land.quantity = land.stolen = 0;
                land.byVisitor.clear();
                if (++land.season < land.plant.harvests) {
                    land.growth = land.plant.growTime * 600L; // grows again from stage 3
                } else {
                    land.withered = true;
                }
                return done;
            case 93:
                if (land.plant == null) return "Đất trống";
                land.clear();
                gain(1);
                return "Đã dọn đất";
            case -92:
                if (!land.growing() || stage < 3 || stage > 4) return "Chưa thả sâu được";
                if (mine[1] >= 3 || land.worms >= 3) return "Đã thả đủ sâu";
                land.worms++;
                mine[1]++;
                return "Đã thả sâu";
            case -90:
                if (!land.growing() || stage == 5) return "Chưa trồng cỏ được";
                if (mine[2] >= 3 || land.weeds >= 3) return "Đã trồng đủ cỏ";
                land.weeds++;
                mine[2]++;
                return "Đã trồng cỏ";
            case -87: {
                if (!land.growing() || stage < 5) return "Cây chưa chín";
                if (mine[0] > 0) return "Chỉ được lấy một lần";
                int n = (land.quantity + 3) / 4;
                if (n == 0) return "Cây đã hết";
                land.quantity -= n;
                land.stolen += n;
                mine[0] = n;
                own.store.merge(land.plant.id, n, Integer::sum);
                own.stole++;
                return "Lấy được " + n + " " + land.plant.name;
            }
            default:
                return "";
        }
    }

    void use(int itemId) {
        bag.merge(itemId, -1, Integer::sum);
        bag.remove(itemId, 0);
    }

    /** Care of a plot: exp to the doer, and on a friend's farm a good deed counted. */
    String help(boolean owner, int points, String message) {
        gain(points);
        if (!owner) kindly++;
        return message;
    }

    void sendBag(GameServer.Client c) throws IOException {
        GameServer.Packet p = reply(98, 15, 120);
        p.out.writeInt(bag.size());
        for (Map.Entry<Integer, Integer> e : bag.entrySet()) {
            Item i = item(e.getKey());
            p.out.writeInt(i.id);
            p.out.writeUTF(i.name);
            p.out.writeByte(i.kind);
            p.out.writeInt(e.getValue());
        }
        c.send(p);
    }

    /** 98/15/91: one of the item from the bag to each friend chosen, while it lasts. */
    void gift(GameServer.Client c, DataInputStream in) throws IOException {
        Item item = item(in.readInt());
        int n = in.readInt();
        List<String> names = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            GameServer.Account a = GameServer.findId(in.readInt());
            if (item == null || a == null || !friends(owner).contains(a) || bag.getOrDefault(item.id, 0) == 0) continue;
            use(item.id);
            of(a).bag.merge(item.id, 1, Integer::sum);
            GameServer.deliver(a, owner.id, owner.name, owner.name + " tặng bạn " + item.name + " ở nông trại", 2);
            names.add(a.name);
        }
        GameServer.Packet p = reply(98, 15, 91);
        p.out.writeUTF(names.isEmpty() ? "Không tặng được quà" : "Đã tặng " + item.name + " cho " + String.join(", ", names));
        c.send(p);
    }

    /** Every fifth of a second: plots of the farms being looked at that reached a stage or dried are sent. */
    static void push() {
        while (true) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (GameServer.LOCK) {
                long now = System.currentTimeMillis();
                viewers.keySet().removeIf(c -> c.account == null || c.socket.isClosed());
                try {
                    for (Farm f : new ArrayList<>(new java.util.HashSet<>(viewers.values()))) {
                        for (Land land : f.lands) {
                            land.advance(now);
                            if (land.stage() != land.shownStage || land.wet(now) != land.shownWet) f.sendPlot(land, null, "");
                        }
                    }
                } catch (IOException e) {
                    // building packets in memory does not fail
                }
            }
        }
    }

    // ---- pictures -------------------------------------------------------------------------------

    /** 96/10/1 [i plant, b stage]: the plant at the stage (1-5); 96/10/2 [i id]: an item's icon. */
    static void image(GameServer.Client c, byte sub, DataInputStream in) throws IOException {
        int id = in.readInt();
        int stage = sub == 1 ? in.readByte() : 0;
        if (item(id) == null || sub == 1 && (stage < 1 || stage > 5) || sub != 1 && sub != 2) return;
        byte[] png = picture(id, stage);
        GameServer.Packet p = new GameServer.Packet(96);
        p.out.writeByte(10);
        p.out.writeByte(sub);
        p.out.writeInt(id);
        if (sub == 1) p.out.writeByte(stage);
        p.out.writeInt(png.length);
        p.out.write(png);
        c.send(p);
    }

    /** A plain picture: a stem growing with the stage, a fruit when ripe; or (stage 0) a 30x30 icon. */
    static byte[] picture(int id, int stage) throws IOException {
        byte[] png = pictures.get(id + "/" + stage);
        if (png != null) return png;
        Color color = Color.getHSBColor(id * 0.17f % 1, 0.8f, 0.9f);
        BufferedImage image = new BufferedImage(stage == 0 ? 30 : 24, stage == 0 ? 30 : 6 + 5 * stage, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (stage == 0) {
            g.setColor(color);
            g.fillRoundRect(2, 2, 26, 26, 8, 8);
            g.setColor(color.darker());
            g.drawRoundRect(2, 2, 25, 25, 8, 8);
        } else {
            int h = image.getHeight();
            g.setColor(new Color(0x3c9a2c));
            g.fillRect(11, 4, 3, h - 4);
            g.fillOval(4, h / 2, 8, 5);
            g.fillOval(13, h / 3, 8, 5);
            g.setColor(stage == 5 ? color : new Color(0x6cc04a));
            g.fillOval(7, 0, 10, stage == 5 ? 10 : 6);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        pictures.put(id + "/" + stage, out.toByteArray());
        return out.toByteArray();
    }
}
