/*
 * Wraps one int for ByteSerializable: getBytes2 writes four bytes with the highest first, and
 * setBytes rebuilds the value from them.
 */
package unnamed;

/**
 * Holds a single int that is serialized as four big-endian bytes.
 */
public final class PackedInt implements ByteSerializable {
	private Integer value;

	public PackedInt(int newValue) {
		this.value = new Integer(newValue);
	}

	public PackedInt() {
		// -1 until a value is given or read.
		this.value = new Integer(-1);
	}

	public final int getValue() {
		return this.value.intValue();
	}

	public final byte[] getBytes2() {
		int i = this.value.intValue();
		byte[] ret = new byte[4];
		ret[0] = (byte) ((i >> 24) & 0xFF);
		ret[1] = (byte) ((i >> 16) & 0xFF);
		ret[2] = (byte) ((i >> 8) & 0xFF);
		ret[3] = (byte) (i & 0xFF);
		return ret;
	}

    public final void setBytes(byte[] binaryData) {
		int tempValue = 0, offset = 0;
		// Reads the first four bytes and ignores the rest; {0, 0, 1, 2} gives 258.
		tempValue += (binaryData[offset++] & 0xff) << 24;
		tempValue += (binaryData[offset++] & 0xff) << 16;
		tempValue += (binaryData[offset++] & 0xff) << 8;
		tempValue += (binaryData[offset++] & 0xff);
		
		value = new Integer(tempValue);
	}

}
