/**
 * A plot action waiting to be sent in the next farm batch: action code, land id and the item used (84/85 only).
 */
final class PlotAction {
    int type;
    int plotId;
    int itemId;

    PlotAction(byte type, int plotId, int itemId) {
        this.type = type;
        this.plotId = plotId;
        this.itemId = itemId;
    }
}
