import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Build step: assembles the resource packs that ResourceLoader reads.
 * Each folder of the packs source folder becomes one pack of the same name; its files are named by their entry
 * index (12.png, 23.txt). Pack layout: int count (entries + 1), count offsets relative to the end of the header,
 * the last one the end sentinel, then the entries. An index with no file is an empty entry.
 * Usage: java PackBuilder.java <packs source folder> <output folder>
 */
public class PackBuilder {
    public static void main(String[] args) throws Exception {
        File[] packs = new File(args[0]).listFiles();
        for (int p = 0; p < packs.length; p++) {
            if (!packs[p].isDirectory()) continue;
            File[] files = packs[p].listFiles();
            byte[][] entries = new byte[0][];
            for (int f = 0; f < files.length; f++) {
                String name = files[f].getName();
                int index = Integer.parseInt(name.substring(0, name.indexOf('.')));
                if (index >= entries.length) {
                    byte[][] grown = new byte[index + 1][];
                    System.arraycopy(entries, 0, grown, 0, entries.length);
                    entries = grown;
                }
                entries[index] = Files.readAllBytes(files[f].toPath());
            }
            File out = new File(args[1], packs[p].getName());
            out.getParentFile().mkdirs();
            DataOutputStream stream = new DataOutputStream(new FileOutputStream(out));
            stream.writeInt(entries.length + 1);
            int offset = 0;
            for (int i = 0; i <= entries.length; i++) {
                stream.writeInt(offset);
                if (i < entries.length && entries[i] != null) offset += entries[i].length;
            }
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] != null) stream.write(entries[i]);
            }
            stream.close();
        }
    }
}
