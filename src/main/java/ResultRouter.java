final class ResultRouter implements Callback {

	private final SessionController owner;

	ResultRouter(final SessionController owner) {
		this.owner = owner;
	}

	public final void onComplete(final Object o) {
		((BaseScreen) Display2.getCurrentScreen()).showDialog(SessionController
				.getWaitDialog(owner));
	}
}
