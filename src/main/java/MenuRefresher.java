/**
 * Callback that hides the owner's infoDialog on any event, ignoring the argument.
 */
final class MenuRefresher implements Callback {

	private final SessionController owner;

	MenuRefresher(final SessionController owner) {
		this.owner = owner;
	}

	public final void onEvent(final Object o) {
		this.owner.infoDialog.hide();
	}
}
