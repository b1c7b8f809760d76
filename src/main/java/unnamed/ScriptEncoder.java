/*
 * Base for char-to-byte encoders. Each encode overload allocates a byte array as long as the input
 * and hands the work to the subclass's encodeInto. HEBREW and ARABIC are shared static instances.
 */
package unnamed;

public abstract class ScriptEncoder {

    public static final ScriptEncoder HEBREW = new HebrewEncoder();

    public static final ScriptEncoder ARABIC = new ArabicEncoder();

    public final byte[] encode(String s)
    {
        return encode(s.toCharArray());
    }

    public final byte[] encode(char source[])
    {
        return encode(source, 0, source.length);
    }

    public final byte[] encode(char source[], int offset, int size)
    {
        byte bytes[] = new byte[size];
        encodeInto(source, offset, bytes, 0, size);
        return bytes;
    }

    public abstract void encodeInto(char source[], int offset, byte bytes[], int bytesOffset, int size);
}
