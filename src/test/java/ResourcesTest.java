import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The resource packs as the build assembles them, read by ResourceLoader, and the text file read by TextResources.
 */
@RunWith(MidpRunner.class)
public class ResourcesTest {

    // writes a pack of the given entries where the emulator finds the game's resources
    static void writePack(String name, byte[]... entries) throws Exception {
        // target/test-classes is served as resources by the loader, so the pack is found as "/"
        // plus its name.
        java.io.DataOutputStream out = new java.io.DataOutputStream(new FileOutputStream(new File("target/test-classes", name)));
        // Pack layout: an int count of entries plus one, one start offset per entry and a final
        // end offset, then the entries. For "first", "" and "third": count 4, offsets 0, 5, 5, 10.
        out.writeInt(entries.length + 1);
        int offset = 0;
        for (int i = 0; i <= entries.length; i++) {
            out.writeInt(offset);
            offset += i < entries.length ? entries[i].length : 0;
        }
        for (byte[] entry : entries) {
            out.write(entry);
        }
        out.close();
    }

    @Test
    public void packEntriesAreReadByIndex() throws Exception {
        writePack("testpack", "first".getBytes(), new byte[0], "third".getBytes());
        ResourceLoader.setResourceName("/testpack");
        assertEquals("third", new String(ResourceLoader.readBytes(2)));
        assertEquals("first", new String(ResourceLoader.readBytes(0)));
        assertEquals(0, ResourceLoader.readBytes(1).length);
        // an entry that is no image gives a 1x1 image instead of failing
        assertEquals(1, ResourceLoader.createImage(0).getWidth());
    }

    @Test
    public void builtPacksHoldTheLogoAndTheFonts() {
        Image logo = ResourceLoader.loadImage("/common", 26);
        assertTrue(logo.getWidth() > 1);
        Fonts.load();
        assertEquals(13, Fonts.normalFont.getHeight());
        assertTrue(Fonts.normalFont.getTextWidth("Đăng nhập") > Fonts.normalFont.getTextWidth("Đăng"));
    }

    @Test
    public void textLinesSplitAtTheFirstEqualsAndBarsBreakLines() throws Exception {
        // Includes a CRLF line ending; "a=b=c" is split at its first equals sign only.
        writePack("texts", "a=b=c\nmulti=one|two\r\nlast=end".getBytes("UTF-8"));
        assertTrue(TextResources.loadFile("/texts", 0));
        assertEquals("b=c", TextResources.lookup("a"));
        assertEquals("one\ntwo", TextResources.lookup("multi"));
        assertEquals("end", TextResources.lookup("last"));
        // A missing key comes back as the key itself.
        assertEquals("missing", TextResources.lookup("missing"));
    }

    @Test
    public void utf16WithByteOrderMarkIsRead() throws Exception {
        byte[] text = "k=Tiến Lên".getBytes("UTF-16LE");
        byte[] withBom = new byte[text.length + 2];
        // The bytes FF FE mark little-endian UTF-16.
        withBom[0] = (byte) 0xFF;
        withBom[1] = (byte) 0xFE;
        System.arraycopy(text, 0, withBom, 2, text.length);
        writePack("texts16", withBom);
        assertTrue(TextResources.loadFile("/texts16", 0));
        assertEquals("Tiến Lên", TextResources.lookup("k"));
    }

    @Test
    public void everyKeyTheCodeLooksUpHasAText() throws Exception {
        assertTrue(TextResources.loadFile("/common", 23));
        // Only calls with a literal key are found; keys built at run time go unchecked.
        Pattern call = Pattern.compile("(?:TextResources|Texts|Lang)\\s*\\.\\s*(?:lookup|get)\\s*\\(\\s*\"([^\"]*)\"");
        Set<String> missing = new HashSet<String>();
        // The path is relative, so the test must run from the project's root.
        try (Stream<java.nio.file.Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher m = call.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (m.find()) {
                    String key = m.group(1);
                    // a missing key comes back as the very string asked for
                    if (TextResources.lookup(key) == key) {
                        missing.add(key);
                    }
                }
            }
        }
        assertEquals(new HashSet<String>(), missing);
    }
}
