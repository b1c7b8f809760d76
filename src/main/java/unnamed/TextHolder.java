/*
 * Wraps a string that is stored as bytes in the encoding from StringUtils.getEncoding(), falling
 * back to the platform default when that encoding is unsupported.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class TextHolder implements ByteSerializable {
    public String text;

    public TextHolder(String str) {
        text = str;
    }

    /**
     * Here text starts as null, so toString returns null and getBytes cannot be used until
     * setBytes runs.
     */
    public TextHolder() {
        this((String) null);
    }

    public final void setBytes(byte[] data) {
        try {
            text = new String(data, StringUtils.getEncoding());
        } catch (UnsupportedEncodingException e) {
            text = new String(data);
            e.printStackTrace();
        }
    }

    public final byte[] getBytes() {
        try {
            return text.getBytes(StringUtils.getEncoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text.getBytes();
        }
    }

    public final String toString() {
        return text;
    }
}
