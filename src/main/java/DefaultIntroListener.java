final class DefaultIntroListener implements Callback {

    DefaultIntroListener(MainMenu menu) {
    }

    @Override
    public final void handle(Object o) {
        Dialogs.show("INTRO", TextResources.lookup("intro"), TextResources.lookup("introText"));
    }
}
