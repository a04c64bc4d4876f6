final class FriendRemoveListener implements Callback {
	private final ButtonRow friend;

	FriendRemoveListener(final TienLenTable tienLenTable, final ButtonRow friend) {
		this.friend = friend;
	}

	public final void handleCommand(final Object removeVal) {
		Dialogs.dismiss();
		Network.removeFriend(this.friend.id);
	}
}
