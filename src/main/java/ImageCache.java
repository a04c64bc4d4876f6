/*
 * Keeps the game's images in static fields. Bundled pictures are loaded by resource number through
 * ResourceLoader. Plant pictures for five growth stages and icons are fetched from the server on
 * demand: a getter returns the cached image, or sends one request packet, marks the id pending and
 * returns null, so callers keep redrawing until the image arrives. When the server's bytes come
 * in, the matching store method decodes them, caches the image, drops the pending mark and writes
 * the bytes to persistent storage through StoreHelper. Caches and pending lists are shared by
 * every caller and are emptied by the two clear methods.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    public static String resourcePath = "/vfarm";
    public static Image seedImage, witheredImage, defaultAvatar, arrowFrames, levelIcon;
    /**
     * One table per plant stage; stage s is kept at index s - 1, so only stages 1 to 5 fit.
     */
    private static Hashtable[] imageCaches = new Hashtable[5];
    private static Hashtable iconCache = new Hashtable();
    /**
     * Ids already requested for each stage, so a plant image is asked for once until it arrives or
     * the lists are cleared.
     */
    private static Vector[] pendingRequests = new Vector[5];
    private static Vector pendingIcons = new Vector();
    public static Image[] ownerToolImages, visitorToolImages;
    public static Image sheetImage, panelImage, checkedImage, uncheckedImage;
    public static Image[] shopTabImages;

    static {
        for (int i = 0; i < 5; i++) {
            imageCaches[i] = new Hashtable();
            pendingRequests[i] = new Vector();
        }
        ownerToolImages = new Image[6];
        visitorToolImages = new Image[5];
        shopTabImages = new Image[3];
    }

    /**
     * Sets no resource name itself, so it loads from whatever name ResourceLoader was given last.
     */
    public static void loadImages() {
        sheetImage = ResourceLoader.createImage(31);
        ownerToolImages[0] = ResourceLoader.createImage(36);
        ownerToolImages[1] = ResourceLoader.createImage(40);
        ownerToolImages[2] = ResourceLoader.createImage(38);
        ownerToolImages[3] = ResourceLoader.createImage(39);
        ownerToolImages[4] = ResourceLoader.createImage(35);
        ownerToolImages[5] = ResourceLoader.createImage(34);
        visitorToolImages[0] = ResourceLoader.createImage(33);
        visitorToolImages[1] = ResourceLoader.createImage(32);
        visitorToolImages[2] = ownerToolImages[2];
        visitorToolImages[3] = ownerToolImages[3];
        visitorToolImages[4] = ResourceLoader.createImage(37);
        panelImage = ResourceLoader.createImage(3);
        uncheckedImage = ResourceLoader.createImage(1);
        checkedImage = ResourceLoader.createImage(2);
        loadShopTabImages();
    }

    public static void loadCommon() {
        // The resource name must be set before createImage so that the numbers below are looked up
        // under resourcePath.
        ResourceLoader.setResourceName(resourcePath);
        arrowFrames = ResourceLoader.createImage(44);
        seedImage = ResourceLoader.createImage(26);
        witheredImage = ResourceLoader.createImage(27);
        defaultAvatar = ResourceLoader.createImage(0);
        levelIcon = ResourceLoader.createImage(43);
    }

    /**
     * levelIcon stays loaded; only the other four common images are dropped.
     */
    public static void releaseCommon() {
        arrowFrames = null;
        seedImage = null;
        witheredImage = null;
        defaultAvatar = null;
    }

    public static void clearCaches() {
        // Emptying the pending list along with the cache lets the next getIconImage call send a
        // fresh request.
        pendingIcons.removeAllElements();
        iconCache.clear();
    }

    public static void clearPlantCaches() {
        for (int i = 0; i < imageCaches.length; i++) {
            imageCaches[i].clear();
        }
        for (int i = 0; i < pendingRequests.length; i++) {
            pendingRequests[i].removeAllElements();
        }
    }

    public static Image getPlantImage(int plantId, int stage) {
        Integer plantKey = new Integer(plantId);
        // Example: plant 7 at stage 2 is looked up in imageCaches[1]; if it is missing and not
        // pending, a packet carrying 10, 1, the id 7 and the stage 2 is sent and 7 is marked
        // pending, so later calls return null without sending again.
        if (imageCaches[stage - 1].containsKey(plantKey)) {
            return (Image) imageCaches[stage - 1].get(plantKey);
        } else {
            if (containsId(pendingRequests[stage - 1], plantKey)) {
                return null;
            }
            if (!pendingRequests[stage - 1].contains(plantKey)) {
                DataPacket packet = new DataPacket(96);
                packet.writeByte(10);
                packet.writeByte(1);
                packet.writeInt(plantId);
                packet.writeByte(stage);
                Network.connection.send(packet);
                pendingRequests[stage - 1].addElement(plantKey);
            }
            return null;
        }
    }

    public static void storePlantImage(int plantId, byte stage, byte[] data) {
        Image image;
        if ((image = Image.createImage(data, 0, data.length)) != null) {

            Integer plantKey = new Integer(plantId);
            imageCaches[stage - 1].put(plantKey, image);
            pendingRequests[stage - 1].removeElement(plantKey);
            try {
                // Saved under a name such as plant7at2 for plant 7 at stage 2; if the write
                // throws, StoreHelper.deleteOtherStores is called and the image stays cached in
                // memory.
                StoreHelper.writeImage(new StringBuffer().append("plant")
                        .append(plantId).append("at").append(stage).toString(), data);
                return;
            } catch (Exception exception) {
                StoreHelper.deleteOtherStores();
                return;
            }
        }
    }

    public static Image getIconImage(int iconId) {
        Integer iconKey = new Integer(iconId);
        if (iconCache.containsKey(iconKey)) {
            return (Image) iconCache.get(iconKey);
        }
        if (!pendingIcons.contains(iconKey)) {
            DataPacket packet = new DataPacket(96);
            packet.writeByte(10);
            packet.writeByte(2);
            packet.writeInt(iconId);
            Network.connection.send(packet);
            pendingIcons.addElement(iconKey);
        }
        return null;
    }

    public static void storeIcon(int iconId, byte[] data) {
        Image image;
        if ((image = Image.createImage(data, 0, data.length)) != null) {

            Integer iconKey = new Integer(iconId);
            iconCache.put(iconKey, image);
            pendingIcons.removeElement(iconKey);
            try {
                // Saved as icon followed by the id, for example icon12; a failed write is handled
                // as for plant images.
                StoreHelper.writeImage(new StringBuffer().append("icon").append(iconId).toString(), data);
                return;
            } catch (Exception exception) {
                StoreHelper.deleteOtherStores();
                return;
            }
        }
    }

    public static void loadShopTabImages() {
        shopTabImages[0] = ResourceLoader.createImage(30);
        shopTabImages[1] = ResourceLoader.createImage(29);
        shopTabImages[2] = ResourceLoader.createImage(28);
    }

    /**
     * Compares by int value, so any Integer holding the same number counts as a match.
     */
    private static boolean containsId(Vector ids, Integer target) {
        int count = ids.size();
        for (int i = 0; i < count; i++) {
            if (((Integer) ids.elementAt(i)).intValue() == target.intValue()) {
                return true;
            }
        }
        return false;
    }
}
