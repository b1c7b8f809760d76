/*
 * Abstract char-to-byte encoder. The String and char[] overloads narrow down to the offset/length
 * form, which allocates the output array and has the subclass's encodeInto fill it. HEBREW and
 * ARABIC are shared prebuilt instances.
 */
package unnamed;

public abstract class CharsetEncoder {
    
    public static final CharsetEncoder HEBREW = new HebrewEncoder(null);
    
    public static final CharsetEncoder ARABIC = new ArabicEncoder(null);
    
    public final byte[] encode(final String str) {
        return this.encode(str.toCharArray());
    }
    
    public final byte[] encode(final char[] array) {
        return this.encode(array, 0, array.length);
    }
    
    /**
     * n is the start offset and n2 the count; the result always has length n2 and starts at output
     * index 0.
     */
    public final byte[] encode(final char[] array, final int n, final int n2) {
        final byte[] array2 = new byte[n2];
        this.encodeInto(array, n, array2, 0, n2);
        return array2;
    }
    
    public abstract void encodeInto(final char[] p0, final int p1, final byte[] p2, final int p3, final int p4);
}
