/*
 * Wraps a byte array for ByteSerializable; the constructors, setBytes and getBytes2 store and
 * return the caller's array reference directly.
 */
package unnamed;

/**
 * Serializable byte wrapper.
 */
public final class ByteHolder
    implements ByteSerializable
{
    public byte data[];

    public ByteHolder()
    {
        data = null;
    }

    public ByteHolder(byte data[])
    {
        this.data = null;
        this.data = data;
    }

    public final byte[] getBytes2()
    {
        return data;
    }

    public final void setBytes(byte data[])
    {
        this.data = data;
    }
}
