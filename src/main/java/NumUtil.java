/*
 * Static number helpers: dot-grouped formatting, absolute value, bounded random ints from a
 * clock-seeded generator, and string truncation.
 */
import java.util.Random;

public final class NumUtil {
    private static Random random = new Random(System.currentTimeMillis());

    public static String formatNumber(long value) {
        String groups = "";

        String head;
        // Peels three digits at a time from the right: 1234567 gives groups 234.567 and then head
        // 1, returning 1.234.567.
        for(head = "" + value; head.length() > 3; head = head.substring(0, head.length() - 3)) {
            if (groups.length() == 0) {
                groups = head.substring(head.length() - 3, head.length());
            } else {
                groups = head.substring(head.length() - 3, head.length()) + "." + groups;
            }
        }

        if (groups.length() == 0) {
            return head;
        } else {
            // For -123456 the loop leaves head "-", so no dot follows the sign: -123.456.
            return value < 0L && head.equals("-") ? head + groups : head + "." + groups;
        }
    }

    public static int absolute(int value) {
        return value > 0 ? value : -value;
    }

    public static int randomBelow(int n) {
      return Math.abs(random.nextInt()) % n;
    }

    public static String truncate(String text, int length) {
        return text.length() > length ? text.substring(0, length) : text;
    }
}
