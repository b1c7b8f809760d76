/*
 * Holds paging state for a list shown in pages of nine entries. index is the first entry of the
 * current page, lastIndex its last entry, count the total and depth the page number. setState
 * moves between pages, assignItems stores the loaded items and adjusts remaining, and
 * replaceItems/setPending switch between a current and a pending PlaceRecord.
 */
package unnamed;

public class Navigator {

	public int index;
	public int offset;
	public int depth;
	public int count;
	public int type;
	public int lastIndex;
	/**
	 * Starts at 1; assignItems and setState(1) change it.
	 */
	public int remaining = 1;
	public PlaceRecord pending;

	public PlaceRecord source;
	public PlaceRecord current;
	public ListingScreen[] items;
	public Listener owner;
	public int state;

	public Navigator(int type) {
		this.state = 0;
		this.items = null;
		this.owner = null;

		this.type = type;
		this.index = 0;
		// With index 0 and lastIndex 8, the first page covers entries 0 to 8.
		this.lastIndex = 8;
		this.count = 0;
	}

	/**
	 * The a argument is ignored, and segmentId is always passed as 0.
	 */
	public final void loadItems(ListingScreen[] items, Listener owner, int s, int a) {
		assignItems(items, owner, s, 0);
	}

	public final void assignItems(ListingScreen[] items, Listener owner, int count, int segmentId) {
		if (items == null) {
			remaining = 0;
		} else {
			if (state == 3) {
				remaining -= items.length;
			} else if (state == 2 && this.items != null) {
				remaining += this.items.length;
			}
		}

		this.items = items;
		this.owner = owner;
		this.count = count;
	}

	public final void setState(int s) {
		state = s;

		switch (state) {
		case 2:
			// forward one page
			if (hasPrevious()) {
				depth++;
				this.index += 9;
				if (hasNext()) {
					lastIndex = this.count;
				} else {
					lastIndex += 9;
				}
			}
			break;

		case 3:
			// back one page
			if (index >= 9) {
				depth--;
				this.lastIndex = (this.index - 1);
				this.index -= 9;
			}
			break;

		case 1:
			// reset to the first page
			this.count = -1;
			this.depth = 1;
			this.index = 0;
			this.remaining = 0;
			this.lastIndex = 8;
			break;
		}
	}

	public final boolean hasPrevious() {
		if (this.items == null) {
			return ((this.index + 9) < this.count);
		}
		return ((this.index + this.items.length) < this.count);
	}

	public final boolean hasNext() {
		// For example, lastIndex 8 and count 15 give 17 > 15, which is true.
		return ((this.lastIndex + 9) > this.count);
	}

	public final void replaceItems(ListingScreen[] items, Listener owner) {
		this.owner = owner;
		if (items != null) {
			this.pending = null;
			// The first item must be a PlaceRecord; it becomes current and clears pending. A null
			// array leaves both fields unchanged.
			current = (PlaceRecord) items[0];
		}
	}

	/**
	 * setPending and replaceItems keep current and pending from both being set by these methods.
	 */
	public final void setPending(PlaceRecord next) {
		this.current = null;
		this.pending = next;
	}
}
