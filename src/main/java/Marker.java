/**
 * Base of the farm goods records (PlayerInfo and its PlayerStatus / PlayerChat): seeds, goods and harvest.
 */
public class Marker {
}
