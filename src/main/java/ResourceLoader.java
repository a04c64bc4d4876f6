/*
 * Reads numbered entries from a packed resource whose header is an int count followed by that many
 * int offsets. setResourceName clears the cached offset table, and loadOffsets rebuilds it lazily
 * on first use. readBytes slices one entry as the span between its offset and the next one, and
 * createImage decodes that slice into an Image.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
  private static String resourceName;
  private static byte[] cache = null;
  private static int[] offsets;
  private static int loadCount = 0;

  public static void setResourceName(String name) {
    offsets = null;
    resourceName = name;
    loadCount = 0;
  }

  public static Image loadImage(String name, int index) {
    setResourceName(name);
    return createImage(index);
  }

  // Reads the entry table; offsets are stored relative to the end of the header
  private static void loadOffsets() {
    if(offsets == null) {
      try {
        byte[] anchor = new byte[1];
        DataInputStream stream;
        int count = (stream = new DataInputStream(anchor.getClass().getResourceAsStream(resourceName))).readInt();
        offsets = new int[count];
        // For example, a count of 3 gives a 16-byte header, so a stored offset of 0 becomes 16.
        int headerSize = (count << 2) + 4;

        for(int i = 0; i < count; ++i) {
          int offset = stream.readInt();
          offsets[i] = offset + headerSize;
        }

        stream.close();
      } catch (Exception e) {
        ;
      }
    }

  }

  public static byte[] readBytes(int index) {
    loadOffsets();
    byte[] data = new byte[1];

    try {
      DataInputStream stream = new DataInputStream(data.getClass().getResourceAsStream(resourceName));
      // Entry i ends where entry i+1 begins, so a table of n offsets yields n-1 readable entries.
      int length = offsets[index + 1] - offsets[index];
      int start = offsets[index];
      data = new byte[length];
      stream.skipBytes(start);
      stream.readFully(data);
      stream.close();
    } catch (Exception e) {
      ;
    }

    ++loadCount;
    return data;
  }

  public static Image createImage(int index) {
    loadOffsets();
    Image image = Image.createImage(1, 1);

    try {
      byte[] data;
      image = Image.createImage((data = readBytes(index)), 0, data.length);
    } catch (Exception e) {
      ;
    }

    ++loadCount;
    return image;
  }
}
