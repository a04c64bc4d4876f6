import java.util.Vector;

public final class IdNameTable {

    public int key;
    public String value;
    public static Vector entries = new Vector();

    public static String nameOf(int id) {
        int count = entries.size();
        while (--count >= 0) {
            if (((IdNameTable) entries.elementAt(count)).key == id) {
                return ((IdNameTable) entries.elementAt(count)).value;
            }
        }
        return String.valueOf(id);
    }
}
