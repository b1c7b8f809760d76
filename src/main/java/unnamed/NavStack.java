package unnamed;

import java.util.Stack;

public final class NavStack {
	private final Stack items = new Stack();

	public final void push(HistoryEntry navigator) {
		// Null navigators are dropped. peek and pop throw EmptyStackException when the stack is
		// empty.
		if (navigator != null)
			items.push(navigator);
	}

	public final Object peek() {
		return items.peek();
	}

	public final boolean isEmpty() {
		return items.isEmpty();
	}

	public final Object pop() {
		return items.pop();
	}

	public final void clear() {
		items.removeAllElements();
	}
}
