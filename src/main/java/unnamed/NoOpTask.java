package unnamed;

/**
 * Holds an index and a confirmed flag (one acknowledged report, or one accepted request). Its
 * Paintable methods do nothing, and getBytes2 returns null.
 */
public final class NoOpTask implements Paintable {
    public int index;
    public boolean confirmed;

    public NoOpTask(int index, boolean confirmed) {
        this.index = index;
        this.confirmed = confirmed;
    }

    public final void setBytes(byte[] data) {
    }

    public final byte[] getBytes2() {
        return null;
    }

    public final byte getKind() {
        return 0;
    }

    public final String getLabel() {
        return null;
    }

    public final void paintItem(ScreenController screen, int x, int y, int w, int h) {
    }

}
