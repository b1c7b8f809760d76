/*
 * Tracks a nesting level that steps by 9 units of depth, with count, peak and bound kept in step.
 * setState(1) resets everything, setState(2) goes one level deeper while canGrow allows it, and
 * setState(3) steps back out. setItems adjusts count according to the current state before it
 * replaces the items. setTail clears head, and setHead clears tail when it is given items.
 */
package unnamed;

public class FrameState {
	public Address item;
	public int state, count = 1, depth, peak, bound, spare,
			nesting;

	public ViewPart[] items;
	public Span info;
	public int limit;
	public Address head, tail;

	public Address pending;

	public FrameState(int aLimit) {
		limit = aLimit;
		state = 0;

		items = null;
		info = null;

		this.depth = 0;
		this.peak = 8;
		this.bound = 0;
	}

	public final void applyItems(ViewPart[] newItems, Span callback, int extent,
			int pos) {
		setItems(newItems, callback, extent, 0);
	}

	public final void setItems(ViewPart[] fresh, Span callback, int extent,
			int depth) {
		if (fresh == null) {
			this.count = 0;
		} else if (this.state == 3) {
			this.count -= fresh.length;
		} else if (this.state == 2 && this.items != null) {
			this.count += this.items.length;
		}

		this.items = fresh;
		this.info = callback;
		this.bound = extent;

	}

	public final void setState(int newState) {
		this.state = newState;

		switch (this.state) {
		case 1:
			this.bound = -1;
			this.nesting = 1;
			this.depth = 0;
			this.count = 0;
			this.peak = 8;
			break;

		// Example: depth 0, peak 8, bound 30 and no items: 9 < 30, so depth becomes 9, and since
		// 17 is not over 30, peak becomes 17.
		case 2:
			if (canGrow()) {
				// Modify default positions
				this.nesting++;
				this.depth += 9;
				if (fitsNext()) {
					this.peak = bound;
				} else
					this.peak += 9;
			}
			break;

		// Below depth 9 the level is left unchanged.
		case 3:
			if (this.depth >= 9) {
				this.nesting--;
				this.peak = this.depth - 1;
				this.depth -= 9;
			}
			break;

		default:
			break;
		}
	}

	public final boolean canGrow() {
		if (this.items == null) {
			if (this.depth + 9 < this.bound)
				return true;
		} else if (this.depth + this.items.length < this.bound)
			return true;
		return false;
	}

	public final boolean fitsNext() {
		if (this.peak + 9 > this.bound)
			return true;
		return false;
	}

	public final void setHead(ViewPart[] items, Span callback) {
		this.info = callback;
		if (items != null) {
			this.tail = null;
			this.head = (Address) items[0];
		}
	}

	public final void setTail(Address entry) {
		this.head = null;
		this.tail = entry;
	}
}
