import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's images: the logo, icons and the caches of images that come from the server.
 */
public final class Assets {

    public static Image logo;

    // the world map (pack /world): set once loadAssets has run
    public static Object loaded;
    public static Image bobImage, shadowImage, regionIcon, bubbles, smokeSheet, dustSheet, fireSheet, animSheet, hudBar;
    public static Image flagIcon1, flagIcon2, flagIcon3;
    // the map screen's buttons: their back (0 idle, 1 focused) and their icons
    public static Image[] icons;
    public static Image emotionIcon, assignIcon, diaryIcon, transportIcon, takeAwayIcon, cryIcon, lightingIcon,
            smileIcon, angryIcon, netpoIcon, makeFriendIcon, actIcon, friendDiaryIcon, inviteIcon, handshakeIcon,
            kissIcon, fightIcon, xaKhoiIcon;
    // the bodies and effects of the emotions and acts (AnimationState.setState)
    public static Image bodyImageState1, bodyImageState2, bodyImageState3, bodyImageState4, bodyImageState5,
            bodyImageState7, bodyImageState8, effectImageState2, effectImageState4, effectImageState10,
            effectImageState51, specialImageState11;
    // the icons of experience, mGold, bean and rice (the floating numbers, prices), the level-up sparkles
    public static Image expIconFrames, goldIconFrames, beanIcon, riceIcon, sparkles;
    public static Image bulletIcon, smallIcon, bigIcon;
    // room list entries: fullness (0 most full .. 3 empty) and the room pictures
    public static Image[] slotStateIcons, slotIcons;
    // messages and lists (pack /social): 0 unread, 1 read, 2 sent or online, 3 locked or offline
    public static Image[] statusIcons;
    public static Image onlineIcon;
    // the mark before a comment in the diary
    public static Image replyBackground;
    // the avatar shown until a user's own one has come
    public static Image defaultAvatar;
    // the mark of a player of type 2 in a list of players
    public static Image slotIcon;

    // the game tables and their lists (pack imagePack, see load): set while load has run
    public static String imagePack = "/game";
    public static Image cardFaces, cardBack, chessPieces, boardListBackground, turnMarker, readyMarker, coinIcon,
            zoomIcon, bubbleTails, roomIcon, badgeIcon;
    // Caro stones: 1-2, 3-4 and 5-6 are the three sets (first player, second player)
    public static Image[] pieces;
    // Tiến Lên: the marks of a player who passed (the code shows 1)
    public static Image[] passMarks;
    // Tiến Lên: the places 1st to 4th
    public static SpriteSheet placeMarks;
    // the tables of the three room levels: two seats (frames 0-2 seated) and four seats (frames 0-4 seated)
    public static SpriteSheet[] twoSeatTables, fourSeatTables;

    // what the server sends: character parts by id, item images by id, named images
    private static Hashtable tiles = new Hashtable();
    private static Hashtable itemImages = new Hashtable();
    private static Hashtable images = new Hashtable();
    // the parts, item images and names asked for and not come yet
    private static Hashtable requestedTiles = new Hashtable();
    /**
     * One table serves item ids (Integer keys) and image names (String keys). An Integer never
     * equals a String, so the two kinds cannot collide.
     */
    private static Hashtable requested = new Hashtable();

    public static void loadImages() {
        // The pack chosen stays current for every later createImage call, so each reader sets it
        // first.
        ResourceLoader.setResourceName("/social");
        statusIcons = new Image[4];
        for (int i = 0; i < 4; i++) {
            statusIcons[i] = ResourceLoader.createImage(i);
        }
        onlineIcon = ResourceLoader.createImage(4);
        replyBackground = ResourceLoader.createImage(5);
        // the smileys, square, side by side in the order of SmileyText.smileys
        SmileyText.smileyImage = ResourceLoader.createImage(6);
        // Each smiley is square, so one smiley's width is the strip's height. A 12-px-high strip
        // gives 12-px smileys.
        SmileyText.smileyWidth = SmileyText.smileyImage.getHeight();
        defaultAvatar = ResourceLoader.createImage(7);
        slotIcon = ResourceLoader.createImage(8);
        // the coin, shown with amounts everywhere
        ResourceLoader.setResourceName(imagePack);
        coinIcon = ResourceLoader.createImage(13);
    }

    public static void loadData() {
    }

    /**
     * Reads the map screen's buttons.
     */
    public static void init() {
        ResourceLoader.setResourceName("/world");
        // Index 0 is the idle back, index 1 the focused back.
        icons = new Image[]{ResourceLoader.createImage(12), ResourceLoader.createImage(13)};
        emotionIcon = ResourceLoader.createImage(14);
        assignIcon = ResourceLoader.createImage(15);
        diaryIcon = ResourceLoader.createImage(16);
        transportIcon = ResourceLoader.createImage(17);
        takeAwayIcon = ResourceLoader.createImage(18);
        cryIcon = ResourceLoader.createImage(19);
        lightingIcon = ResourceLoader.createImage(20);
        smileIcon = ResourceLoader.createImage(21);
        angryIcon = ResourceLoader.createImage(22);
        netpoIcon = ResourceLoader.createImage(23);
        makeFriendIcon = ResourceLoader.createImage(24);
        actIcon = ResourceLoader.createImage(25);
        friendDiaryIcon = ResourceLoader.createImage(26);
        inviteIcon = ResourceLoader.createImage(27);
        handshakeIcon = ResourceLoader.createImage(28);
        kissIcon = ResourceLoader.createImage(29);
        fightIcon = ResourceLoader.createImage(30);
        xaKhoiIcon = ResourceLoader.createImage(31);
    }

    /**
     * Reads the other images of the world once.
     */
    public static void loadAssets() {
        ResourceLoader.setResourceName("/world");
        bobImage = ResourceLoader.createImage(0);
        shadowImage = ResourceLoader.createImage(1);
        regionIcon = ResourceLoader.createImage(2);
        bubbles = ResourceLoader.createImage(3);
        smokeSheet = ResourceLoader.createImage(4);
        dustSheet = ResourceLoader.createImage(5);
        fireSheet = ResourceLoader.createImage(6);
        animSheet = ResourceLoader.createImage(7);
        hudBar = ResourceLoader.createImage(8);
        flagIcon1 = ResourceLoader.createImage(9);
        flagIcon2 = ResourceLoader.createImage(10);
        flagIcon3 = ResourceLoader.createImage(11);
        bodyImageState1 = ResourceLoader.createImage(32);
        bodyImageState2 = ResourceLoader.createImage(33);
        bodyImageState3 = ResourceLoader.createImage(34);
        bodyImageState4 = ResourceLoader.createImage(35);
        bodyImageState5 = ResourceLoader.createImage(36);
        bodyImageState7 = ResourceLoader.createImage(37);
        bodyImageState8 = ResourceLoader.createImage(38);
        effectImageState2 = ResourceLoader.createImage(39);
        effectImageState4 = ResourceLoader.createImage(40);
        effectImageState10 = ResourceLoader.createImage(41);
        effectImageState51 = ResourceLoader.createImage(42);
        specialImageState11 = ResourceLoader.createImage(43);
        expIconFrames = ResourceLoader.createImage(44);
        goldIconFrames = ResourceLoader.createImage(45);
        beanIcon = ResourceLoader.createImage(46);
        riceIcon = ResourceLoader.createImage(47);
        sparkles = ResourceLoader.createImage(48);
        bulletIcon = ResourceLoader.createImage(49);
        smallIcon = ResourceLoader.createImage(50);
        slotStateIcons = new Image[4];
        for (int i = 0; i < 4; i++) {
            // Images 51 to 54: fullness 0 to 3.
            slotStateIcons[i] = ResourceLoader.createImage(51 + i);
        }
        bigIcon = ResourceLoader.createImage(55);
        slotIcons = new Image[3];
        for (int i = 0; i < 3; i++) {
            // Images 56 to 58. Index 55 between them is bigIcon.
            slotIcons[i] = ResourceLoader.createImage(56 + i);
        }
        // Set last, after every read above. A non-null value means the whole pack has been read.
        loaded = bobImage;
    }

    /**
     * Reads the images of the game tables and their lists once, from the pack imagePack: 0 the card faces (55x73
     * each, 13 ranks '3' to '2' across, spade club diamond heart down), 1 the card back (55x73), 2 the Cờ tướng pieces
     * (14 square frames: general, advisor, elephant, horse, chariot, cannon, soldier in red, then in black), 3-9 the
     * Caro stones, 10 the board-list background, 11 the host mark, 12 the ready mark, 13 the coin (read by
     * loadImages, kept), 14 the zoom icon, 15 the speech-bubble tails (three 9x9 side by side), 16-17 the pass marks, 18 the places (four frames one under
     * the other), 19-21 the two-seat tables (three frames one under the other), 22-24 the four-seat tables (five
     * frames one under the other), 25 the cafe table, 26 the lock badge.
     */
    public static void load() {
        // cardFaces stands for the whole set. release clears it, so the next load reads everything
        // again, including boardListBackground.
        if (cardFaces != null) {
            return;
        }
        ResourceLoader.setResourceName(imagePack);
        cardFaces = ResourceLoader.createImage(0);
        cardBack = ResourceLoader.createImage(1);
        chessPieces = ResourceLoader.createImage(2);
        pieces = new Image[7];
        for (int i = 0; i < 7; i++) {
            pieces[i] = ResourceLoader.createImage(3 + i);
        }
        boardListBackground = ResourceLoader.createImage(10);
        turnMarker = ResourceLoader.createImage(11);
        readyMarker = ResourceLoader.createImage(12);
        zoomIcon = ResourceLoader.createImage(14);
        bubbleTails = ResourceLoader.createImage(15);
        passMarks = new Image[]{ResourceLoader.createImage(16), ResourceLoader.createImage(17)};
        // Four frames, the places 1st to 4th.
        placeMarks = new SpriteSheet(ResourceLoader.createImage(18), 4);
        twoSeatTables = new SpriteSheet[3];
        fourSeatTables = new SpriteSheet[3];
        for (int i = 0; i < 3; i++) {
            // i is the room level: two-seat tables are images 19 to 21, four-seat tables 22 to 24.
            twoSeatTables[i] = new SpriteSheet(ResourceLoader.createImage(19 + i), 3);
            fourSeatTables[i] = new SpriteSheet(ResourceLoader.createImage(22 + i), 5);
        }
        roomIcon = ResourceLoader.createImage(25);
        badgeIcon = ResourceLoader.createImage(26);
    }

    /**
     * Frees the images of the game tables (on leaving a game area).
     */
    public static void release() {
        // (the board-list background stays: the room list, still shown, paints it)
        cardFaces = cardBack = chessPieces = turnMarker = readyMarker = zoomIcon = null;
        bubbleTails = roomIcon = badgeIcon = null;
        pieces = passMarks = null;
        placeMarks = null;
        twoSeatTables = fourSeatTables = null;
    }

    public static void addTile(Tile tile) {
        tiles.put(new Integer(tile.id), tile);
        // The part is no longer awaited. A later registerTiles finds it in tiles and asks nothing.
        requestedTiles.remove(new Integer(tile.id));
    }

    /**
     * The character part, or null until the server has sent it.
     */
    public static Tile getTile(int id) {
        return (Tile) tiles.get(new Integer(id));
    }

    /**
     * A new image for a part already known.
     */
    public static void putTileImage(int id, Image image) {
        // An image for a part never added is dropped.
        Tile tile = getTile(id);
        if (tile != null) {
            tile.setImage(image);
        }
    }

    /**
     * Takes the ids of the parts the actors of the scene wear and asks the server for those not here.
     */
    public static void registerTiles(Hashtable ids) {
        for (Enumeration e = ids.keys(); e.hasMoreElements(); ) {
            Integer id = (Integer) e.nextElement();
            // An id is asked only once: again only after it has come and been cleared, or after
            // clearCache.
            if (!tiles.containsKey(id) && !requestedTiles.containsKey(id)) {
                requestedTiles.put(id, id);
                Network.requestTile(id.intValue());
            }
        }
    }

    /**
     * The image of an item by its image id; asks the server for it and returns null until it has come.
     */
    public static Image getItemImage(int id) {
        Integer key = new Integer(id);
        Image image = (Image) itemImages.get(key);
        // A missing image is asked once. If no answer comes, the id stays marked and is not asked
        // again until clearCache.
        if (image == null && !requested.containsKey(key)) {
            requested.put(key, key);
            Network.requestIcon(id);
        }
        return image;
    }

    /**
     * Forgets the image of the id (it changed): it is asked again.
     */
    public static void refresh(int id) {
        Integer key = new Integer(id);
        itemImages.remove(key);
        // This marks the id as asked, so getItemImage returns null without sending a request of
        // its own. The next image comes only through putIcon.
        requested.put(key, key);
    }

    public static void putIcon(int id, Image image) {
        itemImages.put(new Integer(id), image);
        requested.remove(new Integer(id));
    }

    /**
     * A named image of the server (type 1 guide pictures, 2 NPCs); asks for it and returns null until it has come.
     */
    public static Image loadImage(String name, byte type) {
        // Hashtable throws on a null key, so a null name returns null and sends no request.
        if (name == null) {
            return null;
        }
        Image image = (Image) images.get(name);
        if (image == null && !requested.containsKey(name)) {
            requested.put(name, name);
            Network.requestImage(name, type);
        }
        return image;
    }

    public static void putImage(String name, Image image, byte type) {
        images.put(name, image);
        requested.remove(name);
    }

    /**
     * Forgets what the server sent (on leaving a map): it is sent again when needed.
     */
    public static void clearCache() {
        tiles.clear();
        itemImages.clear();
        images.clear();
        requestedTiles.clear();
        // Pending marks go too, so anything still awaited is asked again when next needed. A late
        // answer is still stored.
        requested.clear();
    }

    /**
     * Forgets the item images (the shop and the bag show other items): they are asked again when needed.
     */
    public static void reset() {
        // The request marks stay: an id already asked and not yet come is not asked twice. Its
        // answer still fills the cache.
        itemImages.clear();
    }

    private static Image defaultItemImage;

    /**
     * Drawn while an item's image has not come: a grey square.
     */
    public static Image getDefaultItemImage() {
        // Built on first use and then shared: a mutable 10x10 image filled grey.
        if (defaultItemImage == null) {
            defaultItemImage = Image.createImage(10, 10);
            Graphics g = defaultItemImage.getGraphics();
            g.setColor(0x808080);
            g.fillRect(0, 0, 10, 10);
        }
        return defaultItemImage;
    }
}
