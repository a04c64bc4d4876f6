public class PlayerInfo extends Marker
{
	public int index;
	public String label;
	public int count;
	public int score = 0;
	public int bet = 0;
	public int stake = 0;
}
