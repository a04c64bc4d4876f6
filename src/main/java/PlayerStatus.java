public final class PlayerStatus extends PlayerInfo
{
	public byte suitA;
	public byte suitB;
	public int tableId;
	public int handId;
	public int extra;
	public int cards;
	public int cardsCode;
	public int dealCode;
	public byte rank;
	public byte mode;
	public int state;

	public final void decodeStatus()
	{
		byte[] ranks = Rect.split( this.cardsCode );
		this.suitA = ranks[0];
		this.suitB = ranks[1];
		this.rank = ranks[3];
		ranks = Rect.split( this.dealCode );
	}
}
