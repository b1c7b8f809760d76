package unnamed;

public final class AdGroup implements ByteSerializable {
    public final int kind;
    public final int offset;
    public final int span;
    public final int count;
    public Paintable[] items;
    public NamedPoint listener;

    public AdGroup(int kind, int offset, int span, int count, Paintable[] items, NamedPoint listener) {
        this.kind = kind;
        this.offset = offset;
        this.span = span;
        this.count = count;
        this.items = items;
        this.listener = listener;
    }

    public AdGroup(int kind, Paintable[] items, NamedPoint listener) {
        this(kind, 0, 0, items == null ? 0 : items.length, items, listener);
    }

    public final void setBytes(byte[] data) {
    }

    public final byte[] getBytes2() {
        return null;
    }
}
