/*
 * Pairs a text with a resource id and with status and code numbers, reports kind 18 and uses its
 * text as label. setBytes and getBytes2 convert the text with the platform default charset, and
 * paintItem draws nothing.
 */
package unnamed;

public final class StringRecord implements Paintable {
    public int resourceId;
    public int status;
    public int code;
    public String text;

    /**
     * Leaves text null until setBytes assigns it.
     */
    public StringRecord(int resourceId, int status, int code) {
        this.resourceId = resourceId;
        this.status = status;
        this.code = code;
    }

    /**
     * With text, status and code are set to -1.
     */
    public StringRecord(String text, int resourceId) {
        this.text = text;
        this.resourceId = resourceId;
        this.status = -1;
        this.code = -1;
    }

    public void paintItem(ScreenController screen, int index, int width, int x, int y) {
    }

    public byte getKind() {
        return 18;
    }

    public void setBytes(byte[] data) {
        text = new String(data);
    }

    public byte[] getBytes2() {
        return text.getBytes();
    }

    public String getLabel() {
        return text;
    }
}
