/*
 * Wraps one String as a BinaryCodec: toBytes gives the text in the default charset, fromBytes
 * rebuilds it from the whole reader data, and text must be non-null before toBytes.
 */
package unnamed;

public final class StringValue implements BinaryCodec {

    public String text;

    public StringValue() {
        this.text = null;
    }

    public StringValue(String str) {
        this.text = str;
    }

    public final void fromBytes(byte[] bArr) {
        TokenReader reader = new TokenReader(bArr);
        try {
            readFrom(reader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final byte[] toBytes() {
        return this.text.getBytes();
    }

    private void readFrom(TokenReader reader) throws Exception {
        this.text = new String(reader.data);
    }
}
