import javax.microedition.lcdui.Image;

/**
 * One part of a character's look (body, clothes, hair, vehicle) as the server sends it: its image, cut in frames
 * stacked vertically, and where it is drawn on the character.
 */
public final class Tile {

    public int id;
    public byte type;
    public int offsetX;
    public int offsetY;
    // parts are drawn from the lowest depth up
    public int depth;
    public Image image;
    // the size of one frame
    public int width;
    public int height;

    public final void setImage(Image image) {
        this.image = image;
        this.width = image.getWidth();
        // Integer division drops extra rows: a 40 px sheet gives 20 px frames for a two-frame part
        // and 4 px frames for shoes or trousers; the image must not be null.
        this.height = image.getHeight() / (hasTwoFrames() ? 2 : 10);
    }

    /**
     * Shoes (type 5) and trousers (type 6) follow the ten walk frames of the legs; every other part has two
     * frames, facing right and facing left.
     */
    public final boolean hasTwoFrames() {
        return type != 5 && type != 6;
    }

    /**
     * A vehicle (ids 2200-2299): one sheet the character sprite cuts itself.
     */
    public final boolean isVehicle() {
        return id >= 2200 && id <= 2299;
    }
}
