/**
 * One axis of the map camera: the position the scene is drawn from, gliding towards the target.
 */
public final class Scroller {

    public int position;
    public int target;

    public final void step() {
        int delta = target - position;
        position += delta / 4 != 0 ? delta / 4 : delta;
    }
}
