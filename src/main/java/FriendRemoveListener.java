/**
 * The entry of a player in the Tiến Lên table's profile menu: asks for the player's profile.
 */
final class FriendRemoveListener implements Callback {
	private final ButtonRow player;

	FriendRemoveListener(final TienLenTable tienLenTable, final ButtonRow player) {
		this.player = player;
	}

	/**
	 * Closes the open dialog first, then asks the server for this player's profile.
	 */
	public final void onEvent(final Object arg) {
		Dialogs.closeDialog();
		Network.requestProfile(this.player.id);
	}
}
