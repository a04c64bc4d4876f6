/**
 * One cell of a board list: a table, room or region with its number, how many are in it, whether it has a
 * password and its price.
 */
public final class ItemRecord {

    public int id;
    public int quantity;
    public boolean hasPassword;
    public int price;
    // the price as shown, made when it is first drawn
    public String priceText;
    private String label;

    public final String getLabel() {
        if (label == null) {
            label = String.valueOf(id);
        }
        return label;
    }
}
