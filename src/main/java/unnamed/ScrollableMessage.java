package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Message item with soft key labels and vertical scrolling when its content
 * does not fit.
 * 
 */
public final class ScrollableMessage extends ImageTextItem implements
		MenuLabels {

	public byte kind;

	private boolean scrollable;

	private int scrollOffset;

	private TreeItem rightSoftKey;

	private TreeItem leftSoftKey;

	/**
	 * Constructor for the MessageItem object
	 * 
	 * @param text
	 *            text of the message
	 * @param kind
	 *            kind of the message
	 */
	public ScrollableMessage(String text, byte kind) {
		// Defaults are key 2000, no soft keys, and "message" as both style and format.
		this(2000, text, null, null, "message", "message", kind);
	}

	/**
	 * Constructor for the MessageItem object
	 * 
	 * @param key
	 *            item key
	 * @param text
	 *            text of the message
	 * @param left
	 *            left soft key item
	 * @param right
	 *            right soft key item
	 * @param styleName
	 *            style name
	 * @param format
	 *            layout format
	 * @param kind
	 *            kind of the message
	 */
	public ScrollableMessage(int key, String text, TreeItem left,
			TreeItem right, String styleName, String format, byte kind) {
		this(key, text, null, left, right, styleName, format, kind);
	}

	/**
	 * Constructor for the MessageItem object
	 * 
	 * @param key
	 *            item key
	 * @param image
	 *            image of the message
	 * @param left
	 *            left soft key item
	 * @param right
	 *            right soft key item
	 * @param styleName
	 *            style name
	 * @param format
	 *            layout format
	 * @param kind
	 *            kind of the message
	 */
	public ScrollableMessage(int key, Image image, TreeItem left,
			TreeItem right, String styleName, String format, byte kind) {
		super(format, key, styleName, "", null, image, false);
		this.leftSoftKey = left;
		this.rightSoftKey = right;
		this.kind = kind;
		scrollOffset = 0;
	}

	/**
	 * Constructor for the MessageItem object
	 * 
	 * @param key
	 *            item key
	 * @param text
	 *            text of the message
	 * @param images
	 *            image names
	 * @param left
	 *            left soft key item
	 * @param right
	 *            right soft key item
	 * @param styleName
	 *            style name
	 * @param format
	 *            layout format
	 * @param kind
	 *            kind of the message
	 */
	private ScrollableMessage(int key, String text, String[] images,
			TreeItem left, TreeItem right, String styleName, String format,
			byte kind) {
		super(format, key, styleName, text, text, images, false);
		this.leftSoftKey = left;
		this.rightSoftKey = right;
		this.kind = kind;
		scrollOffset = 0;
	}

	public final boolean isRefreshDue() {
		return false;
	}

	/**
	 * Fetches the label of the right soft key item.
	 * 
	 * @return The primaryLabel value
	 */
	public final String getPrimaryLabel() {
		if (rightSoftKey != null) {
			return rightSoftKey.label;
		}
		return null;
	}

	/**
	 * Fetches the label of the left soft key item.
	 * 
	 * @return The secondaryLabel value
	 */
	public final String getSecondaryLabel() {
		if (leftSoftKey != null) {
			return (leftSoftKey.label);
		}
		return null;
	}

	public final int measureExtra(int keyCode, int gameAction) {
		MainScreen screen = getRootContainer();
		try {
			// The left soft key returns the value of rightSoftKey, whose label is the primary
			// label, and the right soft key returns that of leftSoftKey. A value that is not an
			// Integer, or any other exception, yields 0.
			if ((keyCode == MainScreen.softLeftKeyCode)
					&& (rightSoftKey != null)) {
				if (screen != null) {
					screen.navigateTo(key);
				}
				return ((Integer) rightSoftKey.value).intValue();
			} else if ((keyCode == MainScreen.softRightKeyCode)
					&& (leftSoftKey != null)) {
				if (screen != null) {
					screen.navigateTo(key);
				}
				return ((Integer) leftSoftKey.value).intValue();
			}
		} catch (Exception ex) {
			return 0;
		}
		// Canvas key event: line up/down
		if (scrollable) {
			int contentHeight = height - getTopSpace() - getBottomSpace();
			if ((gameAction == Canvas.DOWN)
					&& (keyCode != Canvas.KEY_NUM8)) {
				// Each step is a quarter of the visible content height, clamped so the window
				// never passes the end of the content. Example: height 100 with top and bottom
				// spaces of 5 gives 90 and a step of 22; with contentY 200 the offset stops at
				// 110.
				scrollOffset += contentHeight / 4;
				if (scrollOffset + contentHeight > contentY) {
					scrollOffset = contentY - contentHeight;
				}
			} else if ((gameAction == Canvas.UP)
					&& (keyCode != Canvas.KEY_NUM2)) {
				scrollOffset -= contentHeight / 4;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
			}
		}
		return 0;
	}

	public final int getWidth2() {
		return -1000;
	}

	public final void layout(int w, int h, int dx, int dy) {
		super.layout(w, h, dx, dy);
		// Height is capped at dy, and any overflow turns on scrolling and the root's menu arrows.
		if (height > dy) {
			height = dy;
			scrollable = true;
			getRootContainer().showMenuArrows = true;
		} else {
			scrollable = false;
		}
	}

	public final void paintContents(int x, int y, int w, int h, Graphics g) {
		if (scrollable) {
			// Shifting up by the offset and extending the height by the same amount shows content
			// rows scrollOffset to scrollOffset + h.
			super.paintContents(x, y - scrollOffset, w, h + scrollOffset, g);
			int contentHeight = height - getTopSpace() - getBottomSpace();
			if (scrollOffset > 0) {
				getRootContainer().setMenuArrowUp();
			}
			if (scrollOffset + contentHeight < contentY) {
				getRootContainer().setMenuArrowDown();
			}
		} else {
			super.paintContents(x, y, w, h, g);
		}
	}
}
