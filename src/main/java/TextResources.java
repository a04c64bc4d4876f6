/*
 * Loads key=value text from a resource into one static table and returns values by key, falling
 * back to the key itself when no value is stored. loadFile clears the table, reads UTF-16 when a
 * byte order mark is present and UTF-8 otherwise, and treats '|' inside a value as a line break.
 * lookup works before any load and then returns each key unchanged.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

final public class TextResources {

    // The internal storage of key/value pairs
    private static Hashtable strings = new Hashtable(100);

    /**
     * Returns false and prints where reading stopped if anything throws; the table is cleared even
     * then, and entries read before the failure stay.
     */
    public static boolean loadFile(String relativePath, int index) {
        int n = 0;

        // Clear all previous items always
        if (!strings.isEmpty())
            strings.clear();

        try {
            ResourceLoader.setResourceName(relativePath);
            int one, two;
            String key = null;
            String encoding = "UTF-8";

            // Get file data as stream
            ByteArrayInputStream is = new ByteArrayInputStream(
                    ResourceLoader.readBytes(index));

            // detect and handle byte order marks (BOM)
            is.mark(4);
            if ((one = is.read()) == -1) {
                throw new IOException("Too short file: " + relativePath);
            }
            if ((two = is.read()) == -1) {
                throw new IOException("Too short file: " + relativePath);
            } else if ((one == 0xFE && two == 0xFF)) {
                encoding = "UnicodeBig";
            } else if (one == 0xFF && two == 0xFE) {
                encoding = "UnicodeLittle";
            } else {
                is.reset();
            }

            InputStreamReader reader = new InputStreamReader(is, encoding);
            // From here on, errors report the entry counter n instead of a failure to open the
            // file.
            n = 1;
            StringBuffer buf = new StringBuffer();
            for (;;) {
                int c = reader.read();
                // Blank lines before a key are skipped; a key runs up to the first '=', so a value
                // may contain '=' but a key cannot.
                if (key == null && c == '\n') {
                    continue;
                } else if (key == null && c == '=') {
                    key = buf.toString();
                    buf = new StringBuffer();
                    continue;
                } else if (key != null && (c == '\n' || c == -1)) {
                    for (int i = buf.length() - 1; (i > 0)
                            && ((buf.charAt(i) == '\n')
                            || (buf.charAt(i) == '\r')); --i) {
                        buf.deleteCharAt(i);
                    }
                    if (buf.length() > 0) {
                        strings.put(key, buf.toString());
                    }

                    buf = new StringBuffer();
                    key = null;
                    ++n;
                    continue;
                } else if (key != null && c == '|') {
                    // Only a '|' in a value becomes a newline; in a key it stays literal.
                    c = '\n';
                }
                if (c == -1) {
                    break;
                }
                buf.append((char) c);
            }
            reader.close();
            return true;
        } catch (Exception e) {
            if (n > 0) {
                System.out.println("Error near line " + n + " in file:" + relativePath);
            } else
                System.out.println("Could not open file " + relativePath + " error:" + e.toString());

            return false;
        }
    }

    public static String lookup(String key) {
        // A missing key is returned unchanged, so unknown text shows as its key.
        if (strings.get(key) == null) {
            return key;
        } else
            return strings.get(key).toString();
    }
}
