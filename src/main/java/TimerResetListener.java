/**
 * Callback that clears the new-message flag of the FriendScreen tab currently selected. It does
 * nothing when the flag array is null or the index is outside 0 to 2.
 */
final class TimerResetListener implements Callback {
	private final FriendScreen screen;

	TimerResetListener(FriendScreen screen) {
		this.screen = screen;
	}

	public final void onEvent(Object command) {
		if (FriendScreen.newMessages == null) {
			return;
		} else {
			int tab;
			if ((tab = screen.tabs.getSelectedIndex()) < 3
					&& tab >= 0) {
				FriendScreen.newMessages[tab] = false;
			}

		}
	}
}
