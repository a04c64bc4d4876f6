/**
 * Ignores the event and the task and shows the intro dialog with the stock text.
 */
final class DefaultIntroListener implements Callback {

    DefaultIntroListener(ServerConnectTask task) {
    }

    @Override
    public final void onEvent(Object o) {
        Dialogs.show("INTRO", TextResources.lookup("intro"), TextResources.lookup("introText"));
    }
}
