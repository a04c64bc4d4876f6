/**
 * The entry of a player in the Tiến Lên table's kick menu: the host puts the player out of the table.
 */
final class FriendVisitListener implements Callback {
	private final ButtonRow player;
	private final TienLenTable screen;

	FriendVisitListener(final TienLenTable screen, final ButtonRow player) {
		this.screen = screen;
		this.player = player;
	}

	/**
	 * Room and table ids are read from the screen at click time, not at construction.
	 */
	public final void onEvent(final Object arg) {
		Network.kickPlayer(this.screen.roomId, this.screen.tableId, this.player.id);
	}

}
