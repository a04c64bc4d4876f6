/*
 * Animates ten sprites that fly out from a random centre toward random targets over ten steps,
 * then scatter again around a new centre. A five-frame sprite strip advances at most every 100 ms.
 * The effect deactivates itself after the sixth burst finishes.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class SparkleEffect extends Effect {

    private int[] targetXs;
    private int[] targetYs;
    private Random random;
    private int frame = 0;
    private long frameTime, stepTime;
    private int cycles;
    private int step;   // 0 = at center, 10 = at target
    private int centerX, centerY;

    public final void activate()
    {
        super.activate();
        cycles = 0;
        random = new Random(System.currentTimeMillis());

        scatter();
    }

    private void scatter()
    {
        step = 0;
        targetXs = new int[10];
        targetYs = new int[10];
        // nextInt() % n lies between -(n - 1) and n - 1, e.g. centerX 120 keeps the centre within
        // 21..219; Display2.centerX must exceed 20, or the modulo divides by zero.
        centerX = Display2.centerX + random.nextInt() % (Display2.centerX - 20);
        centerY = Display2.centerY + random.nextInt() % (Display2.centerY - 20);

        for (int i = 0; i < 10; i++) {
            // Each target is within 49 pixels of the centre in each direction.
            targetXs[i] = centerX + random.nextInt() % 50;
            targetYs[i] = centerY + random.nextInt() % 50;
        }
    }

    public final void paint(Graphics g)
    {
        for (int i = 0; i < 10; i++) {
            int w = 14;
            int h = 14;
            // Moves linearly by tenths of a step, e.g. centre 100, target 140 and step 5 give 120.
            int x = centerX  + (targetXs[i] - centerX) * step / 10;
            int y = centerY  + (targetYs[i] - centerY) * step / 10;
            // frame picks the 14-pixel-wide cell of the strip.
            g.drawRegion(Assets.sparkles, frame * w, 0, w, h,
                         0, x, y, 0);
        }
    }

    public final void update(long time)
    {
        if (time - frameTime > 100L) {
            frame = (frame + 1) % 5;
            frameTime = time;
        }

        if (time - stepTime >= 0L) {
            stepTime = time;
            step++;
            // Step 10 draws sprites at their targets, and the following update starts a new burst.
            if (step > 10) {
                scatter();
                cycles++;
                if (cycles > 5) {
                    active = false;
                }
            }
        }
    }
}
