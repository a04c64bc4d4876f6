final class FriendVisitListener implements Callback {
	private final ButtonRow friend;
	private final TienLenTable screen;

	FriendVisitListener(final TienLenTable screen, final ButtonRow friend) {
		this.screen = screen;
		this.friend = friend;
	}

	public final void onEvent(final Object id) {
		Network.kickPlayer(this.screen.roomId, this.screen.tableId, this.friend.id);
	}

}
