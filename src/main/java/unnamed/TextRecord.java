/*
 * Wraps one string and converts it to and from bytes with the charset from
 * UnitFormatter.detectCharset. The platform default charset is used when that name is not
 * supported.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class TextRecord implements ByteSerializable {
    public String text;

    public TextRecord(String text) {
        this.text = text;
    }

    public TextRecord() {
        this((String)null);
    }

    public final void setBytes(byte[] data) {
        try {
            this.text = new String(data, UnitFormatter.detectCharset());
        } catch (UnsupportedEncodingException e) {
            this.text = new String(data);
            e.printStackTrace();
        }

    }

    /**
     * A null text makes this throw NullPointerException.
     */
    public final byte[] getBytes2() {
        try {
            return this.text.getBytes(UnitFormatter.detectCharset());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return this.text.getBytes();
        }
    }

    public final String toString() {
        return this.text;
    }
}
