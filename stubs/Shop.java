import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in server (GameServer): the world's shops and the bag. It answers
 *   46/1 a page of a shop     46/1 [b mode, i items in all, the page's items]
 *   46/2 buy an item          46/2 [b 1] and 42/22/0 (the new balances), or 46/2 [b 0, s why]
 *   41/1 the bag              41/1 [b 0, the vehicle every character has, the items bought]
 *   41/2 wear                 the items named are worn, one of a type (GameServer.wear then sends the look)
 *   41/4 destroy              41/4 [s name]
 * and draws the pictures: an item's icon (96/16/1) and the part it adds to the character (96/12/7).
 * Each shop (the mode of the market's shop icons) sells a few items for men, women or both, in mGold, rice and
 * bean or in mGold only; a character's items, when they expire and what it wears are kept in its Account.
 */
class Shop {

    /** An item of a shop. Its name is also what the client shows and sends back. */
    static class Item {
        int mode;        // the shop that sells it
        String name;
        int type;        // the bag's tabs: 7, 8 clothes; 2, 6 fashion; 3, 5, 9 spare parts; 22 vehicles
        int gender;      // 0 men, 1 women, -1 both
        long[] price;    // mGold, rice, bean
        boolean goldOnly;
        int days;        // how long it lasts, 0 for ever
        int tile;        // the id of the part it adds to the look, also the id of its icon
        byte[] png;      // the part: 2 frames of 32x40 (10 for shoes), a 58x93 sheet for a vehicle
        byte[] icon;
    }

    /** An item a character has. */
    static class Owned {
        Item item;
        long expires;    // ms, 0 never
        boolean worn;
    }

    // where each type is drawn on the 32x40 frame of the body (x, y, w, h rectangles) and its layer over the body
    static final int[][] PARTS = new int[23][];
    static final int[] LAYERS = new int[23];
    static {
        part(7, 3, 8, 16, 16, 12);                            // shirt
        part(8, 1, 10, 28, 12, 9);                            // trousers, skirt
        part(2, 7, 7, 0, 18, 4, 5, 3, 22, 2);                 // hat
        part(6, 6, 8, 0, 16, 6, 8, 6, 3, 6, 21, 6, 3, 6);     // hair
        part(5, 2, 10, 36, 5, 3, 17, 36, 5, 3);               // shoes
        part(9, 5, 11, 9, 4, 3, 17, 9, 4, 3, 15, 10, 2, 1);   // glasses
        part(3, 4, 22, 19, 6, 9);                             // bag
    }

    static final List<Item> ITEMS = new ArrayList<>();
    static {
        item(2, 7, -1, 0, 30, 0xd03030, "Áo thun đỏ");
        item(2, 7, -1, 0, 30, 0x3050d0, "Áo thun xanh");
        item(2, 7, 0, 30, 50, 0xf0f0f0, "Áo sơ mi trắng");
        item(2, 7, 1, 30, 60, 0xf080b0, "Áo đầm hồng");
        item(2, 7, -1, 0, 1200, 0x303030, "Áo khoác đen");
        item(2, 7, 1, 0, 40, 0x9040c0, "Áo len tím");
        item(2, 8, 0, 0, 40, 0x2040a0, "Quần jean");
        item(2, 8, 0, 0, 35, 0xb09060, "Quần kaki");
        item(2, 8, 1, 30, 45, 0xe04080, "Váy ngắn");
        item(2, 8, 1, 0, 55, 0xf0d040, "Váy dài");
        item(2, 8, -1, 0, 25, 0x40a040, "Quần short");
        item(2, 8, 0, 0, 60, 0x202020, "Quần tây đen");
        item(4, 2, -1, 0, 20, 0xc03030, "Mũ lưỡi trai");
        item(4, 2, 0, 0, 45, 0x604020, "Mũ phớt");
        item(4, 2, 1, 30, 25, 0xf0a0c0, "Mũ len");
        item(1, 6, 0, 0, 30, 0x202020, "Tóc ngắn đen");
        item(1, 6, 1, 0, 40, 0xe0b030, "Tóc vàng");
        item(5, 5, -1, 0, 35, 0xffffff, "Giày thể thao");
        item(5, 5, 0, 0, 50, 0x402010, "Giày da");
        item(3, 9, -1, 0, 40, 0x101010, "Kính râm");
        item(7, 3, -1, 30, 30, 0x806040, "Ba lô");
        item(7, 3, 1, 0, 70, 0xd02060, "Túi xách");
        item(8, 22, -1, 0, 300, 0x30b030, "Xe đạp").goldOnly = true;
        item(8, 22, -1, 90, 900, 0xf0c020, "Xe tay ga");
    }

    // the icon of the vehicle every character has: the front view of its sheet
    static final byte[] VEHICLE_ICON;
    static {
        try {
            VEHICLE_ICON = png(ImageIO.read(new ByteArrayInputStream(GameServer.tilePngs[GameServer.VEHICLE])).getSubimage(0, 56, 24, 37));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void part(int type, int layer, int... rects) {
        PARTS[type] = rects;
        LAYERS[type] = layer;
    }

    static Item item(int mode, int type, int gender, int days, long gold, int rgb, String name) {
        Item it = new Item();
        it.mode = mode;
        it.type = type;
        it.gender = gender;
        it.days = days;
        it.price = new long[]{gold, gold * 10, gold * 20};
        it.name = name;
        // vehicles have ids 2200-2299 (the client draws them as one sheet), the other parts 3000 on
        it.tile = (type == 22 ? 2202 : 3000) + ITEMS.size();
        try {
            BufferedImage part;
            BufferedImage icon;
            if (type == 22) {
                // the vehicle sheet of the stand-in, its red painted in the item's colour; the icon its front view
                part = ImageIO.read(new ByteArrayInputStream(GameServer.tilePngs[GameServer.VEHICLE]));
                for (int y = 0; y < part.getHeight(); y++) {
                    for (int x = 0; x < part.getWidth(); x++) {
                        Color c = new Color(part.getRGB(x, y), true);
                        if (c.getRed() > 150 && c.getGreen() < 100) part.setRGB(x, y, 0xff000000 | rgb);
                    }
                }
                icon = part.getSubimage(0, 56, 24, 37);
            } else {
                int frames = type == 5 || type == 6 ? 10 : 2;
                part = new BufferedImage(32, 40 * frames, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = part.createGraphics();
                g.setColor(new Color(rgb));
                for (int f = 0; f < frames; f++) {
                    int[] r = PARTS[type];
                    for (int i = 0; i < r.length; i += 4) g.fillRect(r[i], r[i + 1] + 40 * f, r[i + 2], r[i + 3]);
                }
                g.dispose();
                icon = part.getSubimage(0, 0, 32, 40);
            }
            it.png = png(part);
            it.icon = png(icon);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ITEMS.add(it);
        return it;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Item find(String name) {
        for (Item it : ITEMS) {
            if (it.name.equals(name)) return it;
        }
        return null;
    }

    static Item byTile(int tile) {
        for (Item it : ITEMS) {
            if (it.tile == tile) return it;
        }
        return null;
    }

    /** 46/1: the items of the shop from offset, count at most. */
    static void page(GameServer.Client c, int mode, int offset, int count) throws IOException {
        List<Item> shop = new ArrayList<>();
        for (Item it : ITEMS) {
            if (it.mode == mode) shop.add(it);
        }
        GameServer.Packet p = new GameServer.Packet(46);
        p.out.writeByte(1);
        p.out.writeByte(mode);
        p.out.writeInt(shop.size());
        for (int i = Math.max(offset, 0); i < shop.size() && i < offset + count; i++) {
            Item it = shop.get(i);
            writeHead(p.out, it);
            p.out.writeInt(it.days * 86400);
            for (long price : it.price) p.out.writeInt((int) price);
            p.out.writeInt(0);
            p.out.writeInt(0);             // how many come together: one
            p.out.writeByte(it.goldOnly ? 1 : 0);
            p.out.writeByte(it.gender);
        }
        c.send(p);
    }

    /** The fields a shop item and a bag item begin with: name, picture offsets in the frame, name, icon, count, type. */
    static void writeHead(DataOutputStream out, Item it) throws IOException {
        out.writeUTF(it.name);
        out.writeInt(it.type == 22 ? 0 : 2);   // y and x of the icon in the shop's 44x44 frame
        out.writeInt(it.type == 22 ? 10 : 6);
        out.writeUTF(it.name);
        out.writeInt(it.tile);
        out.writeInt(1);
        out.writeInt(0);
        out.writeByte(it.type);
    }

    /** 46/2: the item for its price in the currency (0 mGold, 1 rice, 2 bean), or why not. */
    static void buy(GameServer.Client c, String name, int currency) throws IOException {
        GameServer.Account a = c.account;
        if (a == null || a.name == null) return;
        Item it = find(name);
        String refusal = null;
        if (it == null) {
            refusal = "Cửa hàng không bán vật phẩm này";
        } else if (currency < 0 || currency > 2 || it.goldOnly && currency != 0) {
            refusal = "Vật phẩm này chỉ bán bằng mGold";
        } else if (owned(a, name) != null) {
            refusal = "Bạn đã có vật phẩm này";
        } else if (a.money[currency] < it.price[currency]) {
            refusal = "Không đủ tiền";
        }
        GameServer.Packet p = new GameServer.Packet(46);
        p.out.writeByte(2);
        p.out.writeByte(refusal == null ? 1 : 0);
        if (refusal != null) {
            p.out.writeUTF(refusal);
            c.send(p);
            return;
        }
        a.money[currency] -= it.price[currency];
        Owned o = new Owned();
        o.item = it;
        o.expires = it.days == 0 ? 0 : System.currentTimeMillis() + it.days * 86400000L;
        a.items.add(o);
        c.send(p);
        // the new balances: level, experience, status and title as in 31
        GameServer.Packet b = new GameServer.Packet(42);
        b.out.writeByte(22);
        b.out.writeInt(0);
        b.out.writeInt(a.id);
        b.out.writeInt(1);
        b.out.writeInt(0);
        b.out.writeInt(100);
        b.out.writeInt(0);
        b.out.writeByte(100);
        b.out.writeByte(100);
        b.out.writeInt(0);
        for (long m : a.money) b.out.writeLong(m);
        c.send(b);
    }

    /** The item of the name the character has (one that has not expired), or null. */
    static Owned owned(GameServer.Account a, String name) {
        expire(a);
        for (Owned o : a.items) {
            if (o.item.name.equals(name)) return o;
        }
        return null;
    }

    static void expire(GameServer.Account a) {
        a.items.removeIf(o -> o.expires != 0 && o.expires < System.currentTimeMillis());
    }

    // the vehicle bought that the character rides, or null (riding the one every character has, or walking)
    static Owned ridden(GameServer.Account a) {
        for (Owned o : a.items) {
            if (a.riding && o.worn && o.item.type == 22) return o;
        }
        return null;
    }

    /** 41/1: the vehicle every character has, then the items bought; worn ones marked. */
    static void bag(GameServer.Client c) throws IOException {
        GameServer.Account a = c.account;
        if (a == null || a.name == null) return;
        expire(a);
        GameServer.Packet p = new GameServer.Packet(41);
        p.out.writeByte(1);
        p.out.writeByte(0);
        p.out.writeUTF(GameServer.VEHICLE_NAME);
        p.out.writeInt(0);
        p.out.writeInt(10);
        p.out.writeUTF(GameServer.VEHICLE_NAME);
        p.out.writeInt(GameServer.VEHICLE_ICON);
        p.out.writeInt(1);
        p.out.writeInt(0);
        p.out.writeByte(22);
        p.out.writeBoolean(a.riding && ridden(a) == null);
        p.out.writeInt(0);                     // lasts for ever
        for (Owned o : a.items) {
            writeHead(p.out, o.item);
            p.out.writeBoolean(o.item.type == 22 ? ridden(a) == o : o.worn);
            p.out.writeInt(o.expires == 0 ? 0 : (int) ((o.expires - System.currentTimeMillis()) / 1000));
        }
        c.send(p);
    }

    /**
     * 41/2 (before GameServer.wear): "0" gets off the vehicle; names of vehicles only choose the vehicle ridden;
     * any other list is all that is worn, one item of a type.
     */
    static void wear(GameServer.Account a, List<String> names) {
        boolean off = names.contains("0");
        boolean vehicles = !off;
        for (String name : names) {
            Owned o = owned(a, name);
            vehicles &= name.equals(GameServer.VEHICLE_NAME) || o != null && o.item.type == 22;
        }
        for (Owned o : a.items) {
            if (o.item.type == 22 ? off || vehicles : !off && (!vehicles || names.isEmpty())) o.worn = false;
        }
        for (Owned o : a.items) {
            if (names.contains(o.item.name) && (o.item.type == 22 ? vehicles : worn(a, o.item.type) == null)) {
                o.worn = true;
                a.riding |= o.item.type == 22;
            }
        }
    }

    static Owned worn(GameServer.Account a, int type) {
        for (Owned o : a.items) {
            if (o.worn && o.item.type == type) return o;
        }
        return null;
    }

    /** 41/4: the item leaves the bag (the client refuses to destroy one that is worn). */
    static void destroy(GameServer.Client c, String name) throws IOException {
        if (c.account == null) return;
        Owned o = owned(c.account, name);
        if (o == null || o.worn) return;
        c.account.items.remove(o);
        GameServer.Packet p = new GameServer.Packet(41);
        p.out.writeByte(4);
        p.out.writeUTF(name);
        c.send(p);
    }

    /** The ids of the parts of the character's look: the vehicle ridden, or the body and what is worn over it. */
    static List<Integer> look(GameServer.Account a) {
        List<Integer> ids = new ArrayList<>();
        Owned vehicle = ridden(a);
        ids.add(vehicle != null ? vehicle.item.tile : GameServer.TILE_IDS[a.look()]);
        for (Owned o : a.items) {
            if (!a.riding && o.worn && o.item.type != 22) ids.add(o.item.tile);
        }
        return ids;
    }

    static int layer(int tile) {
        Item it = byTile(tile);
        return it == null ? 0 : LAYERS[it.type];
    }

    static int type(int tile) {
        Item it = byTile(tile);
        for (int i = 0; it == null && i < GameServer.TILE_IDS.length; i++) {
            if (GameServer.TILE_IDS[i] == tile) return GameServer.TILE_TYPES[i];
        }
        return it == null ? 0 : it.type;
    }

    /** The record of a part (i id, b type, i x, i y, i layer, i length, PNG); false for an id the stand-in has not. */
    static boolean writeTile(DataOutputStream out, int tile) throws IOException {
        for (int i = 0; i < GameServer.TILE_IDS.length; i++) {
            if (GameServer.TILE_IDS[i] == tile) {
                GameServer.writeTile(out, i);
                return true;
            }
        }
        Item it = byTile(tile);
        if (it == null) return false;
        out.writeInt(tile);
        out.writeByte(it.type);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(LAYERS[it.type]);
        out.writeInt(it.png.length);
        out.write(it.png);
        return true;
    }

    /** The icon of the id (an item's tile id, or the vehicle every character has), or null. */
    static byte[] icon(int id) {
        Item it = byTile(id);
        return it != null ? it.icon : id == GameServer.VEHICLE_ICON ? VEHICLE_ICON : null;
    }
}
