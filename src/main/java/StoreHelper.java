/*
 * Persists single values in MIDP record stores, one value per named store, held in record 1.
 * writeRecord creates the store if needed and either replaces or adds that record. The string,
 * image and int writers encode a value through it and swallow any failure. readRecord opens only
 * existing stores and returns null on any failure, and the typed readers pass that null on.
 * Instances just hold a name, a values array and a label; all storage work is static.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class StoreHelper {
    public String name;
    public String[] values;
    public String label;

    public StoreHelper(String name, String[] values, String label) {
        this.name = name;
        this.values = values;
        this.label = label;
    }

    public StoreHelper() {
    }

    /**
     * Returns the record's bytes, or null if the store or record is missing or any other exception
     * occurs; the store is closed whenever it was opened.
     */
    public static byte[] readRecord(String storeName, int recordId) {
        RecordStore store = null;
        try {
            // Passing false means an absent store throws instead of being created, which ends in
            // the null return.
            store = RecordStore.openRecordStore(storeName, false);
            return store.getRecord(recordId);
        } catch (Exception ignored) {
            return null;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // Overwrites record 1 when the store already holds records, otherwise adds it.
    public static void writeRecord(String storeName, byte[] data) throws RecordStoreException {
        // Creates the store on demand; open and write failures propagate to the caller, and the
        // store is still closed.
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        try {
            // The first record added to a fresh store gets id 1, so later writes replace that
            // record instead of appending new ones.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Encodes as UTF-8; a null value or any store failure is silently dropped.
     */
    public static void writeString(String storeName, String value) {
        try {
            writeRecord(storeName, value.getBytes("UTF-8"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Decodes record 1 as UTF-8 and falls back to the platform default encoding if that decoding
     * throws; returns null when nothing can be read.
     */
    public static String readString(String storeName) {
        byte[] record = readRecord(storeName, 1);
        if (record == null) return null;
        try {
            return new String(record, "UTF-8");
        } catch (Exception ignored) {
            return new String(record);
        }
    }

    public static void writeImage(String storeName, byte[] data) {
        try {
            writeRecord("image_" + storeName, data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns record 1 of the named store decoded with the platform default encoding, or null when
     * it cannot be read.
     */
    public static String readImage(String storeName) {
        byte[] record = readRecord(storeName, 1);
        if (record == null) return null;
        return new String(record);
    }

    /**
     * Stores the value as four big-endian bytes; for example, 258 becomes 00 00 01 02. Failures
     * are ignored.
     */
    public static void writeInt(String storeName, int value) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(value);
            writeRecord(storeName, baos.toByteArray());
        } catch (Exception ignored) {
        } finally {
            try {
                dos.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the first four bytes of record 1 back as an int; an absent record or one shorter than
     * four bytes gives null.
     */
    public static Integer readInt(String storeName) {
        byte[] record = readRecord(storeName, 1);
        if (record != null) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
            try {
                int value = dis.readInt();
                return new Integer(value);
            } catch (Exception ignored) {
                return null;
            } finally {
                try {
                    dis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Removes the whole store; errors such as a missing or still-open store are ignored.
     */
    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception ignored) {
        }
    }

    // Deletes every record store except the saved login ones.
    public static void deleteOtherStores() {
        String[] storeNames = RecordStore.listRecordStores();
        // A null list means no stores exist, so there is nothing to delete.
        if (storeNames == null) return;
        for (int i = 0; i < storeNames.length; i++) {
            if (!storeNames[i].equals("nick") && !storeNames[i].equals("pass")) {
                // A failure on one store does not stop the loop from deleting the rest.
                try {
                    RecordStore.deleteRecordStore(storeNames[i]);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
