/**
 * The listener of the Caro zoom slider: the cell size follows the slider (12 + its value) and the board is
 * laid out again.
 */
final class SetupAction implements Callback {
    private final CaroGameScreen screen;

    SetupAction(CaroGameScreen screen) {
        this.screen = screen;
    }

    public final void onEvent(Object arg) {
        // The slider is element 1 of the argument array: a value of 0 gives 12, and 8 gives 20.
        Point2.cellSize = 12 + ((ScrollBar) ((Object[]) arg)[1]).value;
        CaroGameScreen.applyZoom(this.screen);
    }
}
