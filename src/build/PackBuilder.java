import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Build step: assembles the resource packs that ResourceLoader reads.
 * Each folder of the packs source folder becomes one pack of the same name; its files are named by their entry
 * index (12.png, 23.txt). Pack layout: int count (entries + 1), count offsets relative to the end of the header,
 * the last one the end sentinel, then the entries. An index with no file is an empty entry.
 * With a third argument, the maps source folder, it also writes the maps (see maps below).
 * Usage: java PackBuilder.java <packs source folder> <output folder> [<maps source folder>]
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
        if (args.length > 2) {
            maps(new File(args[2]), new File(args[1]));
        }
    }

    /**
     * Converts each map source N.txt into maps/N.dat, the layout GameMap reads, and the images of the folder
     * mapDefault (1.png, 2.png...: records 1, 2...) into mapDefault.dat: int count, then int length and bytes each.
     * A map source has, after '#' comment lines: "images" and the image ids; "size" columns rows layers; per layer
     * "layer" and a row of hex cells per map row; "flags" and a row of hex cells per map row; "objects" and one line
     * "image x y yOffset" per object.
     */
    private static void maps(File source, File out) throws IOException {
        new File(out, "maps").mkdirs();
        File[] files = source.listFiles();
        for (int f = 0; f < files.length; f++) {
            String name = files[f].getName();
            if (!name.endsWith(".txt")) continue;
            List<String> lines = new ArrayList<String>();
            for (String line : Files.readAllLines(files[f].toPath())) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) lines.add(line);
            }
            File dat = new File(out, "maps/" + name.substring(0, name.indexOf('.')) + ".dat");
            DataOutputStream stream = new DataOutputStream(new FileOutputStream(dat));
            int at = 0;
            String[] images = lines.get(at++).split("\\s+");
            stream.writeByte(images.length - 1);
            for (int i = 1; i < images.length; i++) stream.writeShort(Integer.parseInt(images[i]));
            String[] size = lines.get(at++).split("\\s+");
            int columns = Integer.parseInt(size[1]), rows = Integer.parseInt(size[2]), layers = Integer.parseInt(size[3]);
            stream.writeByte(columns);
            stream.writeByte(rows);
            stream.writeByte(layers);
            // the layers, then the flags: rows of hex cells
            for (int l = 0; l <= layers; l++) {
                if (!lines.get(at++).equals(l < layers ? "layer" : "flags")) throw new IOException(name + ": layer or flags expected at " + lines.get(at - 1));
                for (int r = 0; r < rows; r++) {
                    String[] cells = lines.get(at++).split("\\s+");
                    if (cells.length != columns) throw new IOException(name + ": " + cells.length + " cells in a row of " + columns);
                    for (int c = 0; c < columns; c++) stream.writeByte(Integer.parseInt(cells[c], 16));
                }
            }
            if (!lines.get(at++).equals("objects")) throw new IOException(name + ": objects expected");
            stream.writeShort(lines.size() - at);
            for (; at < lines.size(); at++) {
                String[] object = lines.get(at).split("\\s+");
                stream.writeByte(Integer.parseInt(object[0]));
                stream.writeShort(Integer.parseInt(object[1]));
                stream.writeShort(Integer.parseInt(object[2]));
                stream.writeByte(Integer.parseInt(object[3]));
            }
            stream.close();
        }
        File[] records = new File(source, "mapDefault").listFiles();
        byte[][] data = new byte[records.length][];
        for (int i = 0; i < records.length; i++) {
            String name = records[i].getName();
            data[Integer.parseInt(name.substring(0, name.indexOf('.'))) - 1] = Files.readAllBytes(records[i].toPath());
        }
        DataOutputStream stream = new DataOutputStream(new FileOutputStream(new File(out, "mapDefault.dat")));
        stream.writeInt(data.length);
        for (int i = 0; i < data.length; i++) {
            stream.writeInt(data[i].length);
            stream.write(data[i]);
        }
        stream.close();
    }
}
