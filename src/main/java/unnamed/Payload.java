package unnamed;

/**
 * A Payload is comprised of a tag and a copied array of bytes.
 */
public final class Payload {
    public byte[] data = null;
    public String name = null;
    private int length;

    /**
     * Assign a tag to this payload.
     * @param name The tag to assign.
     */
    public final void setName(String name) {
        // A null name throws NullPointerException.
        this.name = new String(name);
    }

    /**
     * Assign a value to this payload, copying the provided data.
     * @param data The data to copy over.
     * @param length The number of elements to copy from data.
     */
    public final void setData(byte[] data, int length) {
        // Only the first length bytes are kept. A length larger than data.length throws
        // ArrayIndexOutOfBoundsException.
        this.length = length;
        this.data = new byte[this.length];
        for (int i = 0; i < this.length; i++) {
            this.data[i] = data[i];
        }
    }
}
