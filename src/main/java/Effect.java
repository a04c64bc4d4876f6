/*
 * Base for timed visual effects: activate sets active, subclasses implement paint and update.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Effect {

    public boolean active;


    public void activate()
    {
        active = true;
    }

    public abstract void paint(Graphics g);

    public abstract void update(long time);
}
