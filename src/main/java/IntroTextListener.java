final class IntroTextListener implements Callback {

    IntroTextListener(MainMenu menu) {
    }

    @Override
    public final void handle(Object text) {
        Dialogs.show("INTRO", TextResources.lookup("intro"), text == null ? TextResources.lookup("introText") : (String) text);
    }
}
