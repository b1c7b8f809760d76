package unnamed;

/**
 * Event delivered to screen controllers: a kind code, three int values,
 * a list of items and the listener it came from.
 */
public final class UiEvent implements Storable {
    public final int kind;
    public final int param1;
    public final int param2;
    public final int count;
    public ListingScreen[] items;
    public Listener listener;

    public UiEvent(int kind, int param1, int param2, int count, ListingScreen[] items,
            Listener listener) {
        this.kind = kind;
        this.param1 = param1;
        this.param2 = param2;
        this.count = count;
        this.items = items;
        this.listener = listener;
    }

    public UiEvent(int kind, ListingScreen[] items, Listener listener) {
        // The count defaults to the number of items, or 0 for a null array.
        this(kind, 0, 0, items == null ? 0 : items.length, items, listener);
    }

    public final void readFrom(byte[] src) {
    }

    public final byte[] toBytes() {
        return null;
    }
}
