/*
 * Maps numeric ids to names through the shared entries list; nameOf scans from the newest entry
 * backwards and falls back to the id's decimal text.
 */
import java.util.Vector;

public final class IdNameTable {

    public int id;
    public String name;
    public static Vector entries = new Vector();

    public static String nameOf(int id) {
        int count = entries.size();
        while (--count >= 0) {
            if (((IdNameTable) entries.elementAt(count)).id == id) {
                return ((IdNameTable) entries.elementAt(count)).name;
            }
        }
        return String.valueOf(id);
    }
}
