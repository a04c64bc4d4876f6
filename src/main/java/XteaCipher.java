public class XteaCipher {
   private int[] key;

   /**
    * Example: key 0x0102030405060708 gives bytes 01..08 twice, read little-endian per word, so
    * key[0]=key[2]=0x04030201 and key[1]=key[3]=0x08070605.
    */
   public XteaCipher(long key) {
      this.key = new int[4];
      byte[] keyBytes = new byte[16];
      int offset = 0;
      int index = 0;
      // the 64-bit value is written big-endian twice to fill 16 key bytes
      keyBytes[index++] = (byte)((int)(key >> 56 & 255L));
      keyBytes[index++] = (byte)((int)(key >> 48 & 255L));
      keyBytes[index++] = (byte)((int)(key >> 40 & 255L));
      keyBytes[index++] = (byte)((int)(key >> 32 & 255L));
      keyBytes[index++] = (byte)((int)(key >> 24 & 255L));
      keyBytes[index++] = (byte)((int)(key >> 16 & 255L));
      keyBytes[index++] = (byte)((int)(key >> 8 & 255L));
      keyBytes[index++] = (byte)((int)(key & 255L));
      keyBytes[index++] = (byte)((int)(key >> 56 & 255L));
      keyBytes[index++] = (byte)((int)(key >> 48 & 255L));
      keyBytes[index++] = (byte)((int)(key >> 40 & 255L));
      keyBytes[index++] = (byte)((int)(key >> 32 & 255L));
      keyBytes[index++] = (byte)((int)(key >> 24 & 255L));
      keyBytes[index++] = (byte)((int)(key >> 16 & 255L));
      keyBytes[index++] = (byte)((int)(key >> 8 & 255L));
      keyBytes[index++] = (byte)((int)(key & 255L));

      for(index = 0; index < 4; ++index) {
         this.key[index] = keyBytes[offset++] & 255 | (keyBytes[offset++] & 255) << 8 | (keyBytes[offset++] & 255) << 16 | (keyBytes[offset++] & 255) << 24;
      }

   }

   /**
    * Output is a 4-byte length header plus the data zero-padded to 8-byte blocks: 10 bytes become
    * 5 words, or 20 bytes. Empty input yields only the header.
    */
   public final byte[] encrypt(byte[] data) {
      // word 0 carries the plain length and is left unencrypted
      int[] words = new int[((data.length >> 3) + (data.length % 8 == 0 ? 0 : 1) << 1) + 1];
      words[0] = data.length;
      packBytes(data, words, 1);
      // The word count is a header plus pairs, so it is always odd and this always holds.
      if (words.length % 2 == 1) {
         for(int i = 1; i < words.length; i += 2) {
            int rounds = 32;
            int v0 = words[i];
            int v1 = words[i + 1];
            int sum = 0;

            while(rounds-- > 0) {
               // In 32-bit arithmetic, subtracting 1640531527 adds the usual 0x9E3779B9 delta.
               sum -= 1640531527;
               // v0 mixes with key words 0 and 1, then v1 with 2 and 3 from the new v0. decrypt
               // must undo these in reverse order.
               v0 += ((v1 << 4) + this.key[0] ^ v1) + (sum ^ v1 >>> 5) + this.key[1];
               v1 += ((v0 << 4) + this.key[2] ^ v0) + (sum ^ v0 >>> 5) + this.key[3];
            }

            words[i] = v0;
            words[i + 1] = v1;
         }
      }

      return unpackBytes(words, 0, words.length << 2);
   }

   /**
    * Returns null unless the input is whole words with an odd count, as encrypt produces. The
    * plain length comes from the clear header word.
    */
   public final byte[] decrypt(byte[] data) {
      if (data.length % 4 == 0) {
         int[] words;
         if ((words = new int[data.length >> 2]).length % 2 == 1) {
            packBytes(data, words, 0);
            if (words.length % 2 == 1) {
               for(int i = 1; i < words.length; i += 2) {
                  int rounds = 32;
                  int v0 = words[i];
                  int v1 = words[i + 1];
                  // sum after 32 rounds of encryption
                  int sum = -957401312;

                  while(rounds-- > 0) {
                     v1 -= ((v0 << 4) + this.key[2] ^ v0) + (sum ^ v0 >>> 5) + this.key[3];
                     v0 -= ((v1 << 4) + this.key[0] ^ v1) + (sum ^ v1 >>> 5) + this.key[1];
                     sum += 1640531527;
                  }

                  words[i] = v0;
                  words[i + 1] = v1;
               }
            }

            // A header longer than the decrypted payload yields null.
            return unpackBytes(words, 1, words[0]);
         }
      }

      return null;
   }

   /**
    * Packs bytes big-endian from start and zeroes each word first, so the last word's unused bytes
    * are zero padding.
    */
   private static void packBytes(byte[] data, int[] words, int start) {
      if (start + (data.length >> 2) <= words.length) {
         int shift = 24;
         int word = start;
         if (start < words.length) {
            words[start] = 0;
         }

         for(int i = 0; i < data.length; ++i) {
            words[word] |= (data[i] & 255) << shift;
            if (shift == 0) {
               shift = 24;
               ++word;
               if (word < words.length) {
                  words[word] = 0;
               }
            } else {
               shift -= 8;
            }
         }

      }
   }

   /**
    * Reads length bytes big-endian from start; returns null when they exceed the words.
    */
   private static byte[] unpackBytes(int[] words, int start, int length) {
      if (length <= words.length - start << 2) {
         byte[] out = new byte[length];
         int byteInWord = 0;

         for(int i = 0; i < length; ++i) {
            out[i] = (byte)(words[start] >> 24 - (byteInWord << 3));
            ++byteInWord;
            if (byteInWord == 4) {
               byteInWord = 0;
               ++start;
            }
         }

         return out;
      } else {
         return null;
      }
   }

   public XteaCipher() {
   }

   /**
    * Tabs 0–2 select command 121–123, and any other tab falls back to 121.
    */
   public static void requestCatalogue(int tab) {
      byte command = 121;
      switch(tab) {
      case 0:
         command = 121;
         break;
      case 1:
         command = 122;
         break;
      case 2:
         command = 123;
      }

      byte[] payload = new byte[]{3, command, 0, 100};
      Network.send(99, payload);
   }

   /**
    * Unlike the byte-array requests, this writes the int owner id through DataPacket.
    */
   public static void requestFarm(int ownerId) {
      DataPacket packet = new DataPacket(99);
      packet.writeByte(1);
      packet.writeByte(96);
      packet.writeInt(ownerId);
      Network.connection.send(packet);
   }

   public static void requestOwnFarm() {
      byte[] payload = new byte[]{1, 120};
      Network.send(99, payload);
   }

   public static void requestLandPrice() {
      byte[] payload = new byte[]{1, 94};
      Network.send(99, payload);
   }
}
