/*
 * Holds a key suffix with its category and flags, plus public data slots, and produces bytes for
 * any prefix joined to that suffix.
 */
package unnamed;

public final class EncodedKey {
    public final String suffix;
    public long[] data;
    public byte[] payload = null;
    public int count = 0;
    public int index;
    public final byte flags;
    public final String category;

    /**
     * Uses the default category and zero flags.
     */
    public EncodedKey(String suffix) {
        this(suffix, (byte)0, Globals.DEFAULT_CATEGORY, (byte)0);
    }

    public EncodedKey(String suffix, String category, byte flags) {
        this(suffix, (byte)0, category, flags);
    }

    private EncodedKey(String suffix, byte kind, String category, byte flags) {
        this.category = category;
        this.suffix = suffix;
        this.flags = flags;
        if (this.flags == 0) {
            int start = suffix.indexOf("$") + 1;
            suffix.substring(start, start + 4);
        }
    }

    private static byte[] encode(String text) {
        return StringUtils.toBytes(text);
    }

    /**
     * The prefix comes first: prefix "ab" with suffix "cd" gives the bytes of "abcd", converted by
     * StringUtils.toBytes.
     */
    public final byte[] encodeSuffixed(String prefix) {
        StringBuffer buffer;
        (buffer = new StringBuffer(prefix)).append(this.suffix);
        return encode(buffer.toString());
    }
}
