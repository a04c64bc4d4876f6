/**
 * Holds a player's identity, name and numeric attributes as public fields, with counters starting
 * at zero.
 */
public class PlayerInfo extends Marker
{
	public int id;
	public String name;
	public int price;
	public int kind = 0;
	public int level = 0;
	public int amount = 0;
}
