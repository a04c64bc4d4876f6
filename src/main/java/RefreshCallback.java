/**
 * On any event, asks the owning login screen to show its server list.
 */
final class RefreshCallback implements Callback {

    private final LoginScreen owner;

    RefreshCallback(LoginScreen loginScreen) {
        this.owner = loginScreen;
    }

    public final void onEvent(Object arg) {
        owner.showServerList();
    }
}
