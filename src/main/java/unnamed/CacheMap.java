package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The class provides caching mechanism.
 *
 */
public final class CacheMap implements ByteSerializable {

    /**
     * Written as the first byte of the serialized form and restored from it by setBytes.
     */
    public byte version = 1;
    
    private Hashtable entries = null;

	/**
	 * Constructs a cached data store.
	 */
	public CacheMap() {
		entries = new Hashtable();
	}
	
	public final ByteSerializable put(String key, ByteSerializable value) {
		return (ByteSerializable)entries.put(key, value);
	}
	
	public final ByteSerializable get(String key) {
		return (ByteSerializable)entries.get(key);
	}
	
	public final void remove(String key) {
		entries.remove(key);
	}	
		
	
	public final boolean containsKey(String key) {		
		return entries.containsKey(key);        
	}
	
	/**
	 * Returns the number of elements in the store.
	 */
	public final int size() {
		return entries.size();
	}

	/**
	 * Packs keys and values of this {@link CacheMap}. Also useful to implement
	 * persistence.
	 * 
	 * @return the serialized object
	 */
	public final byte[] getBytes2() {
        // The layout is one version byte, then three chunks per entry (key, class name, content).
        // Each chunk is a 4-byte big-endian length followed by its bytes. Entry order follows
        // Hashtable enumeration, not insertion.
        byte[] bytes = null;
        byte[][] items = null;
        int totalLength = 0;
		
		int offset = 0;
        Enumeration keys = entries.keys();
        items = new byte[entries.size()][];
        int index = 0;
        totalLength += 1; //for version
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // serializeEntry returns its final write offset, which equals the entry's full length.
            totalLength = totalLength + serializeEntry(key, items, index);
            index++;
        }
        bytes = new byte[totalLength];

        //Copy version
        bytes[0] = version;
		
		offset++;
        for (int i = 0; i < items.length; i = i+1) {
            System.arraycopy(items[i], 0, bytes, offset, items[i].length);
            offset = offset+items[i].length;
        }        
		return bytes;
	}
    private int serializeEntry(String key, byte[][] entries, int index) {
        byte[] className = null;
        byte[] content = null;
        byte[] packedKey = null;
        int offset = 0;

        // Keys use the platform default encoding here and when read back, so both sides must share
        // it.
        packedKey = key.getBytes();
        ByteSerializable value = (ByteSerializable) this.entries.get(
            key);
        if (value != null) {
            className = value.getClass().getName().getBytes();
            content = value.getBytes2();
        } else {
            className = new byte[0];
            content = new byte[0];
        }
		// The 12 bytes cover the three 4-byte length prefixes.
		entries[index] = new byte[12+packedKey.length +content.length + className.length];

        offset = writeChunk(entries, index, packedKey, offset);       
        offset = writeChunk(entries, index, className, offset);       
        offset = writeChunk(entries, index, content, offset); 

		return offset;
	}
    private int writeChunk(byte[][] entries, int index, byte[] content,
                           int offset) {
        int writeOffset = offset;
        writeInt(content.length, entries[index], writeOffset);
        writeOffset = writeOffset + 4;
        System.arraycopy(content, 0, entries[index], writeOffset,
                         content.length); 
        return writeOffset+content.length;
    }

	/**
	 * Initializes the cache with given content.
	 * 
	 * @param content
	 *            cache data
	 */
	public final void setBytes(byte[] content) {
        // An empty array throws on the version read, and a truncated entry throws while reading.
        // Entries are added to the existing map without clearing it.
        int offset = 0;

        //Copy version
        version = content[0];
        offset++;
        while (offset < content.length) {
            offset = readEntry(content, offset);
        }
	}
    private int readEntry(byte[] content, int offset) {
        ByteSerializable value = null;
        // Every value is restored as PackedInt, whatever class name was stored.
        value = new PackedInt();
        byte[] data = null;
        int length = readInt(content, offset); 
        offset =offset+4;
        String key = new String(content, offset, length);
        offset = offset + length;
        // The class name chunk is skipped unread.
        length = readInt(content, offset); 
        offset = offset+4; 
        offset = offset + length; 
        length = readInt(content, offset); 
        offset = offset+4; 
        data = new byte[length];
        System.arraycopy(content, offset, data, 0, length); 
        offset = offset + length;
        try {
            value.setBytes(data);
        } catch (Exception e) {
            // A value that fails to parse is dropped, and a key already present is replaced.
            value = null;
        }
        if (value != null) {
            entries.put(key, value);
        }
        return offset; 
    }
	
	/**
	 * This method writes four-byte value of the specified integer into the
	 * specified byte array, starting from the specified offset.
	 * 
	 * @param data
	 *            the integer to be written.
	 * @param array
	 *            the destination byte array.
	 * @param offset
	 *            the starting offset of the byte array.
	 */
	private static void writeInt(int data, byte[] array, int offset) {
		// Big-endian, so 300 is written as 0x00 0x00 0x01 0x2C, and readInt reverses it.
		array[offset] = (byte) ((data >> 24) & 0xFF);
		array[offset + 1] = (byte) ((data >> 16) & 0xFF);
		array[offset + 2] = (byte) ((data >> 8) & 0xFF);
		array[offset + 3] = (byte) (data & 0xFF);
	}

	/**
	 * Reads and decodes a four-byte integer from a byte array, starting from
	 * the specified offset.
	 * 
	 * @param input
	 *            the byte array to read from.
	 * @param offset
	 *            the starting offset of the byte array.
	 * @return the integer read
	 */
	private static int readInt(byte input[], int offset) {
		int result = 0;
		result = result + ((input[offset] & 0xFF) << 24);
		result = result + ((input[offset + 1] & 0xFF) << 16);
		result = result + ((input[offset + 2] & 0xFF) << 8);
		result = result + (input[offset + 3] & 0xFF);
		return result;
	}
}
