/*
 * Holds one int and converts it to and from a four-byte big-endian array.
 */
package unnamed;

public final class IntegerRecord implements BinaryCodec{
	private Integer value;
	
	/**
	 * The default value is -1.
	 */
	public IntegerRecord() {
		this.value = new Integer(-1);
	}

	public IntegerRecord(final int v) {
		this.value = new Integer(v);
	}
	
	public int getValue() {
		return this.value.intValue();
	}

	/**
	 * Most significant byte comes first, so 258 becomes 0, 0, 1, 2.
	 */
	public byte[] toBytes() {
		final int value = this.value.intValue();
		final byte[] buffer = new byte[4];
		buffer[0] = (byte) ((value >> 24) & 0xFF);
		buffer[1] = (byte) ((value >> 16) & 0xFF);
		buffer[2] = (byte) ((value >> 8) & 0xFF);
		buffer[3] = (byte) (value & 0xFF);
		return buffer;
	}

	/**
	 * Reads the first four bytes big-endian. offset stays 0, so the shifts are 24, 16, 8 and 0,
	 * and an array shorter than four bytes throws.
	 */
	public void fromBytes(final byte[] bytes) {
		int offset = 0;
		int value = 0;
		value += ((bytes[0] & 0xFF) << (0x18 - (offset * 0x08)));
		value += (((bytes[1]) & 0xFF) << (0x10 - (offset * 0x08)));
		value += (((bytes[2]) & 0xFF) << (0x08 - (offset * 0x08)));
		value += (((bytes[3]) & 0xFF));
		this.value = new Integer(value);
	}
	
	
}
