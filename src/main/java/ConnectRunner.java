/**
 * Runs Dialogs.connect on whichever thread executes this Runnable.
 */
final class ConnectRunner implements Runnable {
    private final Dialogs game;

    ConnectRunner(Dialogs game) {
        this.game = game;
    }

    public final void run() {
        this.game.connect();
    }
}
