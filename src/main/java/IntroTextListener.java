/**
 * Shows the intro dialog with the event's text, or the stock intro text when the event is null.
 */
final class IntroTextListener implements Callback {

    IntroTextListener(ServerConnectTask task) {
    }

    @Override
    public final void onEvent(Object text) {
        Dialogs.show("INTRO", TextResources.lookup("intro"), text == null ? TextResources.lookup("introText") : (String) text);
    }
}
