package unnamed;

public abstract class BidiEncoder
{
    public static final BidiEncoder HEBREW = new HebrewBidiTable();
    public static final BidiEncoder ARABIC = new ArabicBidiTable();

    /**
     * Converts the whole string, so the result has exactly one class byte per char of the text.
     */
    public final byte[] encode(final String text)
    {
        return encode(text.toCharArray());
    }

    public final byte[] encode(final char[] in)
    {
        return encode(in, 0, in.length);
    }

    /**
     * Allocates an output the size of the slice; out index 0 matches in index offset.
     */
    public final byte[] encode(final char[] in, final int offset, final int length)
    {
        final byte[] out = new byte[length];
        encode(in, offset, out, 0, length);
        return out;
    }

    public abstract void encode(char[] in, int inOffset, byte[] out, int outOffset, int length);
}
