final class FriendRemoveListener implements Callback {
	private final ButtonRow friend;

	FriendRemoveListener(final TienLenTable tienLenTable, final ButtonRow friend) {
		this.friend = friend;
	}

	public final void onEvent(final Object removeVal) {
		Dialogs.closeDialog();
		Network.requestProfile(this.friend.id);
	}
}
