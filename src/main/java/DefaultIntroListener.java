final class DefaultIntroListener implements Callback {

    DefaultIntroListener(ServerConnectTask menu) {
    }

    @Override
    public final void onEvent(Object o) {
        Dialogs.show("INTRO", TextResources.lookup("intro"), TextResources.lookup("introText"));
    }
}
