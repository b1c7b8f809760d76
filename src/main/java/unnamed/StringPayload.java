/*
 * Wraps one string and converts it to and from bytes using the encoding StringUtil reports,
 * falling back to the platform default encoding when that one is unsupported.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

final public class StringPayload implements BinaryCodec
{
    public String text;

    public StringPayload(String text)
    {
        this.text = text;
    }

    public StringPayload()
    {
        this(null);
    }

    final public void fromBytes(byte[] content)
    {
        try
        {
            this.text = new String(content, StringUtil.getEncoding());
        }
        catch (UnsupportedEncodingException ex)
        {
            this.text = new String(content);
            ex.printStackTrace();
        }
    }

    final public byte[] toBytes()
    {
        try
        {
            // A null text makes this throw NullPointerException, and toString returns null for it.
            return this.text.getBytes(StringUtil.getEncoding());
        }
        catch (UnsupportedEncodingException ex)
        {
            UnsupportedEncodingException ex2 = ex;
            ex.printStackTrace();
            return this.text.getBytes();
        }
    }

    final public String toString()
    {
        return this.text;
    }
}
