/*
 * Persists typed data in one MIDP RecordStore named "amaze_store" plus a suffix, with an in-memory
 * index from each type number to the record id that holds that type's data. The index is itself
 * saved as a text record and reloaded whenever the store name is set, which the constructor does
 * before any read or write. List-style types are stored as one record of length-prefixed chunks
 * through writeRecords, appendRecords, readRecords and readRecord. Named types keep a directory
 * record that maps names to separate record ids through writeNamed and readNamed. Every write of a
 * non-index type rewrites the index record afterwards.
 */
package com.welvemex.mymap4.storage;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.BinaryCodec;
import unnamed.IntegerRecord;
import unnamed.LlpEndOfBufferException;
import unnamed.Logger;
import unnamed.NumberFormatException;
import unnamed.ObjectStore;
import unnamed.StorageKeys;
import unnamed.TokenReader;

public class RmsStorage implements StorageKeys {
    private String storeName = "amaze_store";
    /**
     * Maps each type number, boxed as Integer, to its record id; 0 means the type has no record
     * yet, and a negative id is made positive on the next write of that type.
     */
    private Hashtable recordIndex;
    /**
     * One lazily built name directory per type, indexed by type number; loadIndex replaces the
     * array, so switching the store name drops every cached directory.
     */
    private ObjectStore[] dataCache; // key = TYPE_XXX

    public RmsStorage(String suffix) {
        setStoreName(suffix);
    }

    /**
     * Resets the index and directory cache, then overlays the pairs read from the saved index
     * record; a pair that fails to parse is printed and reading continues.
     */
    private void loadIndex() {
        this.recordIndex = new Hashtable();
        dataCache = new ObjectStore[StorageKeys.TYPE_NAMES.length];
        for (int i = 0; i < StorageKeys.TYPE_NAMES.length; i++) {
            this.recordIndex.put(new Integer(i), new Integer(0));
        }
        // Type 0 alone starts at record id 1, the first id a new RecordStore hands out, so it can
        // be read before any index is loaded; all other types start at 0.
        this.recordIndex.put(new Integer(0), new Integer(1));
        byte[] bytes;
        // With no saved index record, the defaults just set are written out so the next load finds
        // them.
        if ((bytes = readRecordBytes(StorageKeys.INDEX_KEY)) == null) {
            saveIndex();
            return;
        }
        TokenReader reader = new TokenReader(bytes);
        // The index text holds number pairs, type then record id, as produced by saveIndex.
        while (reader.hasMore()) {
            try {
                int key = reader.readInt();
                int value = reader.readInt();
                this.recordIndex.put(new Integer(key), new Integer(value));

            } catch (NumberFormatException e1) {
                NumberFormatException e2 = e1;
                e1.printStackTrace();
            } catch (LlpEndOfBufferException e1) {
                LlpEndOfBufferException e3 = e1;
                e1.printStackTrace();
            }
        }
    }

    public final void setStoreName(String suffix) {
        this.storeName = new StringBuffer().append("amaze_store").append(suffix).toString();
        this.loadIndex();
    }

    /**
     * Splits the type's record into chunks, each stored as a 4-byte big-endian length followed by
     * that many bytes; an absent record yields an empty Vector.
     */
    public final Vector readRecords(Integer key) {
        Vector records;
        byte[] data;
        records = new Vector();
        data = this.readRecordBytes(key);
        int offset = 0;
        int count = 0;

        if (data != null) {
            int length;
            // For chunks of 3 and 5 bytes the data is 16 bytes long: the first length is read at 0
            // with bytes copied from 4, offset then reaches 7, the second length is read there
            // with bytes copied from 11, ending at 16.
            for (; offset < data.length; offset += length) {
                byte[] record;
                record = new byte[length = bytesToInt(data, offset)];
                offset += 4;
                System.arraycopy(data, offset, record, 0, length);
                records.addElement(record);
            }
        }

        return records;
    }

    /**
     * The key must be a type number present in the index, since the looked-up value is unboxed
     * directly.
     */
    public final boolean hasRecord(Integer key) {
        int value;
        if ((value = ((Integer) recordIndex.get(key)).intValue()) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Decodes only the first length-prefixed chunk of the type's record into the given codec and
     * returns it, or null when the type has no readable record.
     */
    public final BinaryCodec readRecord(Integer key, BinaryCodec codec) {
        byte[] data;
        data = this.readRecordBytes(key);
        int offset = 0;
        if (data != null) {
            int length;
            byte[] record;
            record = new byte[length = bytesToInt(data, 0)];
            System.arraycopy(data, 4, record, 0, length);
            codec.fromBytes(record);
            return codec;
        }
        return null;
    }

    /**
     * Opens the store only when the index holds a positive id and closes it in every case; a
     * failed read is logged and gives null, as does a zero or negative id.
     */
    private byte[] readRecordBytes(Integer key) {
        byte[] bytes;
        RecordStore store;
        bytes = null;
        store = null;
        try {
            int recordId;
            if ((recordId = ((Integer) this.recordIndex.get(key)).intValue()) > 0) {
                bytes = (store = RecordStore.openRecordStore(this.storeName, true)).getRecord(recordId);
            }
        } catch (Exception e1) {
            Logger.logInfo(this, new StringBuffer().append("Record Id was incorrect for type ").append(key.toString()).toString());
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e3) {
                Logger.logException(this, new StringBuffer().append("Unable to get data for type ").append(StorageKeys.TYPE_NAMES[key.intValue()]).toString(), e3);
            } catch (RecordStoreException e3) {
                Logger.logException(this, new StringBuffer().append("Unable to get data for type ").append(StorageKeys.TYPE_NAMES[key.intValue()]).toString(), e3);
            }
        }
        return bytes;
    }

    /**
     * Replaces the type's whole record with the codecs serialized in order, each prefixed by its
     * length, so readRecords returns them in the same order.
     */
    public final void writeRecords(Integer key, BinaryCodec[] codecs) {
        byte[][] chunks = new byte[codecs.length][];
        int offset = 0;

        int i;
        // First pass builds the prefixed chunks and sums their sizes, so the output buffer is
        // allocated once at its exact length.
        for (i = 0; i < codecs.length; ++i) {
            byte[] bytes = (byte[]) codecs[i].toBytes();
            chunks[i] = new byte[bytes.length + 4];
            offset += 4 + bytes.length;
            System.arraycopy(intToBytes(bytes.length), 0, chunks[i], 0, 4);
            System.arraycopy(bytes, 0, chunks[i], 4, bytes.length);
        }

        byte[] buffer = new byte[offset];
        offset = 0;

        for (i = 0; i < codecs.length; ++i) {
            System.arraycopy(chunks[i], 0, buffer, offset, chunks[i].length);
            offset += chunks[i].length;
        }

        this.writeBytes(key, buffer);
    }

    /**
     * Same chunk layout as writeRecords, but the new chunks follow the bytes already stored, so
     * existing entries keep their positions.
     */
    public final void appendRecords(Integer key, BinaryCodec[] codecs) {
        byte[][] chunks = new byte[codecs.length][];
        int offset = 0;

        int i;
        for (i = 0; i < codecs.length; ++i) {
            byte[] bytes = (byte[]) codecs[i].toBytes();
            chunks[i] = new byte[bytes.length + 4];
            offset += 4 + bytes.length;
            System.arraycopy(intToBytes(bytes.length), 0, chunks[i], 0, 4);
            System.arraycopy(bytes, 0, chunks[i], 4, bytes.length);
        }

        byte[] existing = this.readRecordBytes(key);
        if (existing == null) {
            existing = new byte[0];
        }

        byte[] merged = new byte[offset + existing.length];
        // Existing bytes go first and offset continues from their end; a type with no record
        // counts as empty.
        offset = existing.length;
        System.arraycopy(existing, 0, merged, 0, existing.length);

        for (i = 0; i < codecs.length; ++i) {
            System.arraycopy(chunks[i], 0, merged, offset, chunks[i].length);
            offset += chunks[i].length;
        }

        this.writeBytes(key, merged);
    }

    private void writeBytes(Integer key, byte[] data) {
        RecordStore store = null;

        int recordId;
        try {
            store = RecordStore.openRecordStore(this.storeName, true);

            try {
                if ((recordId = ((Integer) this.recordIndex.get(key)).intValue()) != 0) {
                    // A negative indexed id is made positive and the index re-saved before the
                    // record is overwritten.
                    if (recordId < 0) {
                        recordId = Math.abs(recordId);
                        this.recordIndex.put(key, new Integer(recordId));
                        if (key.intValue() != INDEX_KEY.intValue()) {
                            this.saveIndex();
                        }
                    }

                    store.setRecord(recordId, data, 0, data.length);
                } else {
                    // No record yet: addRecord returns the new id, which becomes the type's index
                    // entry.
                    this.recordIndex.put(key, new Integer(store.addRecord(data, 0, data.length)));
                }
            } catch (InvalidRecordIDException e) {
                Logger.logInfo(this, new StringBuffer().append("Record Id was incorrect for type ").append(StorageKeys.TYPE_NAMES[key.intValue()]).toString());
                // When the indexed id names no record in this store, the data is added as a new
                // record and the index repointed to it.
                recordId = store.addRecord(data, 0, data.length);
                this.recordIndex.put(key, new Integer(recordId));
            }
        } catch (Exception e) {
            Logger.logException(this, new StringBuffer().append("Unable to save data for type ").append(StorageKeys.TYPE_NAMES[key.intValue()]).toString(), e);
        } finally {
            try {
                if (store != null) {
                    // saveIndex calls writeBytes with INDEX_KEY, which skips this step, so the
                    // recursion stops after one level; the store is closed only afterwards.
                    if (key.intValue() != INDEX_KEY.intValue()) {
                        this.saveIndex();
                    }

                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                Logger.logException(this, new StringBuffer().append("Unable to save data for type ").append(StorageKeys.TYPE_NAMES[key.intValue()]).toString(), e);
            } catch (RecordStoreException e) {
                Logger.logException(this, new StringBuffer().append("Unable to save data for type ").append(StorageKeys.TYPE_NAMES[key.intValue()]).toString(), e);
            }
        }

    }

    /**
     * Writes every type number and its record id as text, each followed by '#', into the INDEX_KEY
     * record.
     */
    private void saveIndex() {
        String indexText = "";

        for (int i = 0; i < TYPE_NAMES.length; ++i) {
            // With three types whose ids are 1, 0 and 4, the text becomes "0#1#1#0#2#4#".
            indexText = new StringBuffer().append(indexText).append(i).append("#").append(((Integer) this.recordIndex.get(new Integer(i))).intValue()).append("#").toString();
        }

        this.writeBytes(INDEX_KEY, indexText.getBytes());
    }

    /**
     * Most significant byte first, the order bytesToInt reads back.
     */
    private static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value >> 24 & 255);
        bytes[1] = (byte) (value >> 16 & 255);
        bytes[2] = (byte) (value >> 8 & 255);
        bytes[3] = (byte) (value & 255);
        return bytes;
    }

    public static int bytesToInt(byte[] data, int offset) {
        int value = 0;

        for (int i = 0; i < 4; ++i) {
            // Subtraction binds tighter than the shift, so this is (3 - i) * 8, giving shifts of
            // 24, 16, 8 and 0; bytes 0, 0, 1, 2 decode to 258.
            int shift = 3 - i << 3;
            value += (data[i + offset] & 255) << shift;
        }

        return value;
    }

    /**
     * The type's record is decoded once into a cached directory of names to record ids, and the
     * entry's bytes come from its own record; null when the type has no record, the name is
     * unknown or the read fails.
     */
    public final byte[] readNamed(Integer key, String name) {
        int type = key.intValue();
        ObjectStore cache;
        if ((cache = this.dataCache[type]) == null) {
            byte[] stored;
            if ((stored = this.readRecordBytes(key)) == null) {
                return null;
            }

            cache = new ObjectStore();
            this.dataCache[type] = cache;
            cache.fromBytes(stored);
        }

        byte[] result = null;
        if (cache.contains(name)) {
            RecordStore store = null;

            try {
                int recordId = ((IntegerRecord) cache.get(name)).getValue();
                store = RecordStore.openRecordStore(this.storeName, true);
                result = store.getRecord(recordId);
            } catch (Exception e) {
                Logger.logException(this, new StringBuffer().append("In get(Integer, String): Unable to get data for type ").append(StorageKeys.TYPE_NAMES[type]).append(" with name == ").append(name).toString(), e);
            } finally {
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (Exception e) {
                    Logger.logInfo(this, "In get(Integer, String): can't close record store");
                }

            }
        }

        return result;
    }

    /**
     * Stores each codec under the name at the same position in names, overwriting that name's
     * record if known and adding one otherwise; returns false if any item failed, though items
     * already written stay written.
     */
    public final boolean writeNamed(Integer key, String[] names, BinaryCodec[] codecs) {
        boolean saved = true;
        int type = 0;
        ObjectStore cache = null;
        byte[] bytes = null;
        RecordStore store = null;

        try {
            type = key.intValue();
            // An uncached directory is filled from the stored type record when one exists, so new
            // names merge with saved ones.
            if ((cache = this.dataCache[type]) == null) {
                cache = new ObjectStore();
                this.dataCache[type] = cache;
                cache.formatVersion = 0;
                byte[] stored;
                if ((stored = this.readRecordBytes(key)) != null) {
                    cache.fromBytes(stored);
                }
            }

            // Only added names change the size; updates reuse existing ids and leave the stored
            // directory as it is.
            int previousSize = cache.size();
            store = RecordStore.openRecordStore(this.storeName, true);

            for (int i = 0; i < names.length; ++i) {
                try {
                    bytes = (byte[]) codecs[i].toBytes();
                    if (cache.contains(names[i])) {
                        store.setRecord(((IntegerRecord) cache.get(names[i])).getValue(), bytes, 0, bytes.length);
                    } else {
                        cache.put(names[i], new IntegerRecord(store.addRecord(bytes, 0, bytes.length)));
                    }
                } catch (RecordStoreFullException e) {
                    // A full store marks the call as failed, but the loop goes on with the
                    // remaining names.
                    saved = false;
                } catch (Exception e) {
                    Logger.logException(this, new StringBuffer().append("In put(Integer, String[], Serializable[]): Unable to save data for type ").append(StorageKeys.TYPE_NAMES[type]).append(" with name == ").append(names[i]).toString(), e);
                    saved = false;
                }
            }

            // The directory record is rewritten only when a name was added, and writeBytes then
            // re-saves the index too.
            if (cache.size() != previousSize) {
                this.writeBytes(key, cache.toBytes());
            }
        } catch (Exception e) {
            Logger.logException(this, new StringBuffer().append("In put(Integer, String[], Serializable[]): Unable to save data for type ").append(StorageKeys.TYPE_NAMES[type]).toString(), e);
            saved = false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                Logger.logInfo(this, "In put(Integer, String[], Serializable[]): can't close record store");
            }

        }

        return saved;
    }
}
