/**
 * Callback that removes the owner's wait dialog from the current screen's popups on any event,
 * ignoring its argument.
 */
final class ResultRouter implements Callback {

	private final SessionController owner;

	ResultRouter(final SessionController owner) {
		this.owner = owner;
	}

	public final void onEvent(final Object o) {
		((BaseScreen) Display2.getCurrent()).removePopup(SessionController
				.getWaitDialog(owner));
	}
}
