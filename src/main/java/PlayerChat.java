/**
 * A player record that adds a free-text description to PlayerInfo.
 */
public final class PlayerChat extends PlayerInfo
{
	public String description;
}
