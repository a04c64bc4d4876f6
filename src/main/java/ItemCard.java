/**
 * A cell of the bag (BagScreen): the item's icon on a card, in the worn colour when the item is selected.
 */
final class ItemCard extends ToggleItem {
    // index of the item in the bag's list
    int itemIndex;
    // icon id of the item
    int iconId;
    // worn (deployed)
    boolean selected;
    // a mark over the icon; while there is none (or one of kind 10) the icon is fetched again
    Label badge;
    private final BagScreen owner;

    ItemCard(BagScreen owner) {
        this.owner = owner;
    }

    // the bag describes the item of the card that has the focus
    public final void applyEnterState() {
        super.applyEnterState();
        BagScreen.setSelectedIndex(owner, itemIndex);
    }

    public final void paintFill() {
        // The fill uses the worn colour when selected. The border is white while focused.
        Display2.graphics.setColor(this.selected ? 16757577 : 9225215);
        // The fill is inset 1 px so the border drawn after it stays visible.
        Display2.graphics.fillRoundRect(1, 1, this.width - 2, this.height - 2, 6, 6);
        Display2.graphics.setColor(this.focused ? 16777215 : 2245717);
        Display2.graphics.drawRoundRect(0, 0, this.width - 1, this.height - 1, 6, 6);
    }
}
