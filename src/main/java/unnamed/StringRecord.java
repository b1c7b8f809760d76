package unnamed;

/**
 * Holds three ints or a text. Kind 18 serializes only the text.
 */
public final class StringRecord implements Paintable {
    public int first;
    public int second;
    public int third;
    public String text;

    public StringRecord(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * With text, second and third are set to -1.
     */
    public StringRecord(String text, int first) {
        this.text = text;
        this.first = first;
        this.second = -1;
        this.third = -1;
    }

    public void paintItem(ScreenController screen, int index, int width, int x, int y) {
    }

    public byte getKind() {
        return 18;
    }

    public void setBytes(byte[] data) {
        // Bytes are converted with the platform default charset, the same one getBytes2 uses.
        // getBytes2 needs text to be set.
        text = new String(data);
    }

    public byte[] getBytes2() {
        return text.getBytes();
    }

    public String getLabel() {
        return text;
    }
}
