/*
 * Holds raw bytes and text in public fields; setBytes copies a prefix of the source into a fresh
 * array sized by the given length.
 */
package unnamed;

final public class DataBlob
{
    public byte[] bytes;
    public String text;
    private int length;

    public DataBlob()
    {
        this.bytes = null;
        this.text = null;
    }

    final public void setText(String txt)
    {
        this.text = new String(txt);
    }

    /**
     * source must hold at least altLength bytes.
     */
    final public void setBytes(byte[] source, int altLength)
    {
        this.length = altLength;
        this.bytes = new byte[this.length];

        for (int i = 0; i < this.length; i++)
        {
            this.bytes[i] = source[i];
        }
    }
}
