/*
 * Paging state for a list loaded in blocks of ten. It holds the current block's items, the total
 * itemCount, a scrollOffset moved by ten, a page level and a pageSize bound. setMode resets (1),
 * pages forward (2) or pages back (3), and updateItems then stores the loaded block and adjusts
 * remaining. setSource and setPendingItem leave at most one of pendingSource and pendingItem set.
 */
package unnamed;

public class ListScroller {
    public Paintable[] items;
    public int index;
    public int mode;
    public int scrollOffset;
    public int pageSize;
    public int itemCount;
    public int level;
    /**
     * Starts at 1; setMode(1) and a null block both set it to 0.
     */
    public int remaining = 1;
    public int extra;
    public NamedPoint source;
    public PlaceRecord anchor;
    public PlaceRecord pendingSource;
    public PlaceRecord pendingItem;

    public ListScroller(int index) {
        this.index = index;
        this.mode = 0;
        this.items = null;
        this.source = null;
        this.scrollOffset = 0;
        this.pageSize = 9;
        this.itemCount = 0;
    }

    /**
     * Delegates to updateItems with an offset of 0.
     */
    public final void setItems(Paintable[] items, NamedPoint source, int itemCount, int offset) {
        this.updateItems(items, source, itemCount, 0);
    }

    /**
     * In mode 3, remaining drops by the new block's length. In mode 2 it grows by the length of
     * the block being replaced, so that length is read before items is overwritten.
     */
    public final void updateItems(Paintable[] items, NamedPoint source, int itemCount, int offset) {
        if (items == null) {
            this.remaining = 0;
        } else if (this.mode == 3) {
            this.remaining -= items.length;
        } else if (this.mode == 2 && this.items != null) {
            this.remaining += this.items.length;
        }

        this.items = items;
        this.source = source;
        this.itemCount = itemCount;
    }

    public final void setMode(int mode) {
        this.mode = mode;
        switch (this.mode) {
            case 1:
                this.itemCount = -1;
                this.level = 1;
                this.scrollOffset = 0;
                this.remaining = 0;
                this.pageSize = 9;
                return;
            case 2:
                // Example with 25 items: from offset 0 and pageSize 9, offset becomes 10 and
                // pageSize 19. The next step gives offset 20, and because 19 + 10 > 25, pageSize
                // becomes 25.
                if (this.canScrollDown()) {
                    ++this.level;
                    this.scrollOffset = this.scrollOffset + 10;
                    if (this.isAtEnd()) {
                        this.pageSize = this.itemCount;
                        return;
                    }

                    this.pageSize += 10;
                    return;
                }
                return;
            case 3:
                // Paging back from offset 20 sets pageSize to 19 and offset to 10. Below offset 10
                // nothing changes.
                if (this.scrollOffset >= 10) {
                    --this.level;
                    this.pageSize = this.scrollOffset - 1;
                    this.scrollOffset -= 10;
                    return;
                }
            default:
        }
    }

    public final boolean canScrollDown() {
        if (this.items == null) {
            // With no block loaded, a full block of 10 is assumed.
            if (this.scrollOffset + 10 < this.itemCount) {
                return true;
            }
        } else if (this.scrollOffset + this.items.length < this.itemCount) {
            return true;
        }

        return false;
    }

    public final boolean isAtEnd() {
        return this.pageSize + 10 > this.itemCount;
    }

    public final void setSource(Paintable[] newItems, NamedPoint source) {
        this.source = source;
        if (newItems != null) {
            this.pendingItem = null;
            // Only the first new item is kept, and it must be a PlaceRecord or the cast throws.
            this.pendingSource = (PlaceRecord) newItems[0];
        }

    }

    public final void setPendingItem(PlaceRecord item) {
        this.pendingSource = null;
        this.pendingItem = item;
    }
}
