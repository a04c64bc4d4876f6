/*
 * The text is wrapped once, in the constructor, to the screen width less a medium margin on each
 * side. activate stamps the start time, and update ends the effect once the time passed to it is
 * more than 3000 ms later.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Shows a text (a reward notice) in a box in the middle of the screen for three seconds.
 */
public final class MessageEffect extends Effect {

    private final String[] lines;
    private long shownAt;

    public MessageEffect(String text) {
        lines = Fonts.normalFont.wrap(text, Display2.width - (Theme.marginMedium << 1));
    }

    public final void activate() {
        super.activate();
        shownAt = System.currentTimeMillis();
    }

    public final void update(long time) {
        if (time - shownAt > 3000L) {
            active = false;
        }
    }

    public final void paint(Graphics g) {
        int lineHeight = Fonts.normalFont.getHeight();
        // The box is as tall as its lines plus a tiny margin above and below; for example, 3 lines
        // of 12 px with marginTiny 2 give 40 px.
        int height = lines.length * lineHeight + (Theme.marginTiny << 1);
        int top = Display2.centerY - (height >> 1);
        g.setColor(Theme.colorWhite);
        g.fillRoundRect(Theme.marginSmall, top, Display2.width - (Theme.marginSmall << 1), height, 8, 8);
        g.setColor(Theme.colorOrange);
        g.drawRoundRect(Theme.marginSmall, top, Display2.width - (Theme.marginSmall << 1) - 1, height - 1, 8, 8);
        for (int i = 0; i < lines.length; i++) {
            Fonts.normalFont.drawText(g, lines[i], Display2.centerX, top + Theme.marginTiny + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
