/**
 * Item record for the bag. Its setters keep the display strings in step with the numbers: the
 * attribute texts, the quantity text and a durability text built from day, hour and minute parts.
 */
public final class ItemInfo {

    public String name;
    public int type;
    public String description;
    public boolean deployed;
    public int iconOffsetY;
    public int iconOffsetX;
    public byte attrKind;
    public int durability;
    public int[] attrValues = new int[3];
    public int iconId;
    public int quantity;
    public boolean[] attrEnabled = {true, true, true};
    public String durabilityText = "";
    public String[] attrTexts = new String[3];
    public String quantityText = "";
    public byte flags;
    
    /**
     * index must be 0 to 2, the length of both arrays, or the store throws.
     */
    public final void setAttr(int index, int value) {
        this.attrValues[index] = value;
        this.attrTexts[index] = Integer.toString(value);
    }

    public final void setQuantity(int value) {
        this.quantity = value;
        // Zero or a negative quantity shows as an empty text.
        if (value > 0) {
            quantityText = Integer.toString(value);
        } else {
            quantityText = "";
        }
    }

    public final void setDurability(int value) {
        this.durability = value;
        if (this.durability > 0) {
            long siglon = this.durability;
            byte[] result = Rect.split(siglon);
            String d = "";
            // Parts 3, 0 and 1 of the split give days, hours and minutes; zero parts are skipped,
            // so the text can be empty even when durability is positive. Numbers and labels are
            // joined without spaces.
            if (result[3] > 0) {
                d += result[3] + TextResources.lookup("day");
            }
            if (result[0] > 0) {
                d += result[0] + TextResources.lookup("h");
            }
            if (result[1] > 0) {
                d += result[1] + TextResources.lookup("minute");
            }
            durabilityText = d;
        } else {
            durabilityText = "";
        }
    }
}
