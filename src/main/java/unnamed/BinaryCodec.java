package unnamed;

/**
 * Interface for objects which can be serialized to and deserialized from
 * byte buffers.
 */

public interface BinaryCodec
{
	/**
	 * @return the byte representation of this object.
	 */
	
	public byte[] toBytes();	
	
	/**
	 * Initializes this object from the given byte buffer.
	 */
	
	public void fromBytes( byte[] bytes);
}
