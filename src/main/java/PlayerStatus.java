/**
 * Extends PlayerInfo with growing and trading figures; decodeGrowTime splits growTime with
 * Rect.split and stores byte 0 as hours, byte 1 as minutes and byte 3 as days.
 */
public final class PlayerStatus extends PlayerInfo
{
	public byte growHours;
	public byte growMinutes;
	public int sellPrice;
	public int basePrice;
	public int quantity;
	public int output;
	public int growTime;
	public int dealCode;
	public byte growDays;
	public byte harvests;
	public int state;

	public final void decodeGrowTime()
	{
		byte[] parts = Rect.split( this.growTime );
		this.growHours = parts[0];
		this.growMinutes = parts[1];
		this.growDays = parts[3];
		parts = Rect.split( this.dealCode );
	}
}
