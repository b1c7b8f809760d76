/*
 * Keeps BinaryCodec values under String keys and writes them as one byte array. The array holds a
 * version byte, then for each entry three length-prefixed parts: the key, the value's class name
 * and the value's own bytes. Reading creates each value by class name with its no-argument
 * constructor and feeds it those bytes. Lengths are 4-byte big-endian ints written by writeInt and
 * read by readInt.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ObjectStore implements BinaryCodec {

    public byte formatVersion = 1;

    private Hashtable entries = null;

    public ObjectStore() {
        this.entries = new Hashtable();
    }

    public final BinaryCodec put(String str, BinaryCodec value) {
        // Returns the value previously under the key, or null.
        return (BinaryCodec) this.entries.put(str, value);
    }

    public final BinaryCodec get(String str) {
        return (BinaryCodec) this.entries.get(str);
    }

    public final boolean contains(String str) {
        return this.entries.containsKey(str);
    }

    public final int size() {
        return this.entries.size();
    }

    // one version byte followed by the serialized entries
    public final byte[] toBytes() {
        Enumeration enumeration = null;
        byte[][] entryBytes = null;
        byte[] result = null;
        int i = 0;
        int i2 = 0;
        int i4 = 0;
        enumeration = this.entries.keys();
        entryBytes = new byte[this.entries.size()][];
        // Counting starts at 1 for the version byte, and each entry adds its encoded size. Key "a"
        // with StringValue "hi" adds 12 + 1 + 19 + 2 = 34, giving 35 bytes in all.
        i++;
        // Entries follow the Hashtable's key order, which is not sorted; reading back does not
        // depend on it.
        while (enumeration.hasMoreElements()) {
            i += writeEntry((String) enumeration.nextElement(), entryBytes, i2);
            i2++;
        }
        result = new byte[i];
        result[0] = this.formatVersion;
        i4++;
        for (int i5 = 0; i5 < entryBytes.length; i5++) {
            System.arraycopy(entryBytes[i5], 0, result, i4, entryBytes[i5].length);
            i4 += entryBytes[i5].length;
        }
        return result;
    }

    // writes key, class name and value, each prefixed with its length
    private int writeEntry(String str, byte[][] entryBytes, int i) {
        BinaryCodec value = null;
        byte[] classNameBytes = null;
        byte[] valueBytes = null;
        int i2 = 0;
        byte[] bytes = str.getBytes();
        value = (BinaryCodec) this.entries.get(str);
        if (value != null) {
            classNameBytes = value.getClass().getName().getBytes();
            valueBytes = value.toBytes();
        } else {
            classNameBytes = new byte[0];
            valueBytes = new byte[0];
        }
        // 12 covers the three 4-byte length prefixes.
        entryBytes[i] = new byte[(bytes.length + 12 + valueBytes.length + classNameBytes.length)];
        // The three writes chain their offsets: the key at 0, then the class name, then the value.
        return writeField(entryBytes, i, valueBytes, writeField(entryBytes, i, classNameBytes, writeField(entryBytes, i, bytes, i2)));
    }

    private int writeField(byte[][] entryBytes, int i, byte[] data, int offset) {
        writeInt(data.length, entryBytes[i], offset);
        int i3 = offset + 4;
        System.arraycopy(data, 0, entryBytes[i], i3, data.length);
        return i3 + data.length;
    }

    public final void fromBytes(byte[] bArr) {
        // The array must hold at least the version byte. Entries read are added to the current
        // ones, replacing any with the same key, and the store is not cleared first.
        this.formatVersion = bArr[0];
        int i2 = 0 + 1;
        while (i2 < bArr.length) {
            i2 = readEntry(bArr, i2);
        }
    }

    private int readEntry(byte[] bArr, int i) {
        String key = null;
        BinaryCodec value = null;
        byte[] valueBytes = null;
        String className = null;
        int a = readInt(bArr, i);
        int i3 = i + 4;
        // Key and class name are decoded with the platform default charset, the same one toBytes
        // used.
        key = new String(bArr, i3, a);
        int i4 = i3 + a;
        int a2 = readInt(bArr, i4);
        int i5 = i4 + 4;
        className = new String(bArr, i5, a2);
        int i6 = i5 + a2;
        int a3 = readInt(bArr, i6);
        int i7 = i6 + 4;
        valueBytes = new byte[a3];
        System.arraycopy(bArr, i7, valueBytes, 0, a3);
        int i8 = i7 + a3;
        try {
            // newInstance needs a public no-argument constructor. If the class or its fromBytes
            // fails, the error is logged and the entry skipped, but the offset still moves past it
            // so later entries are read.
            value = (BinaryCodec) Class.forName(className).newInstance();
            value.fromBytes(valueBytes);
        } catch (Exception e) {
            Logger.logException(this, "In readEntry(): couldn't instantiate an entry's value", e);
            value = null;
        }
        if (value != null) {
            this.entries.put(key, value);
        }
        return i8;
    }

    private static void writeInt(int i, byte[] bArr, int i2) {
        bArr[i2] = (byte) ((i >> 24) & 255);
        bArr[i2 + 1] = (byte) ((i >> 16) & 255);
        bArr[i2 + 2] = (byte) ((i >> 8) & 255);
        bArr[i2 + 3] = (byte) (i & 255);
    }

    private static int readInt(byte[] bArr, int i) {
        int i2 = 0;
        // Reverses writeInt: each byte is masked with 255 before shifting so a negative byte does
        // not spread its sign; bytes 0, 0, 1, 0 give 256.
        return (((i2 + ((bArr[i] & 255) << 24)) + ((bArr[i + 1] & 255) << 16)) + ((bArr[i + 2] & 255) << 8)) + (bArr[i + 3] & 255);
    }
}
