package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text item with word-wrap support.
 * 
 */
public class WrappedTextItem extends Widget implements Sized {
	/**
	 * Text to be displayed.
	 */
	public String text;

	/**
	 * Value linked to the item. By default it is same as text.
	 */
	public Object value;

	/**
	 * Text split into lines/rows.
	 */
	private String[] lines;

	/**
	 * Rendering space (Y-axis) between lines of the item.
	 */
	private final int lineSpacing;

	/**
	 * Constructor.
	 * 
	 * @param key
	 *            menu/select item key: local menu space to the parent container
	 *            widget.
	 * @param format
	 *            layout format of the item.
	 * @param text
	 *            text to be displayed.
	 */
	public WrappedTextItem(int key, String format, String text) {
		this(key, format, text, text, false);
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            name/style of the item.
	 * @param key
	 *            menu/select item key: local menu space to the parent container
	 *            widget.
	 * @param format
	 *            layout format of the item.
	 * @param text
	 *            text to be displayed.
	 */
	public WrappedTextItem(String name, int key, String format, String text) {
		this(name, key, format, text, text, false);
	}

	/**
	 * Constructor.
	 * 
	 * @param key
	 *            menu/select item key: local menu space to the parent container
	 *            widget.
	 * @param format
	 *            layout format of the item.
	 * @param text
	 *            text (label) to be displayed.
	 * @param selectable
	 *            accepts the command.
	 */
	public WrappedTextItem(int key, String format, String text,
			boolean selectable) {
		this(key, format, text, text, selectable);
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            name/style of the item.
	 * @param key
	 *            menu/select item key: local menu space to the parent container
	 *            widget.
	 * @param format
	 *            layout format of the item.
	 * @param text
	 *            text (label) to be displayed.
	 * @param selectable
	 *            accepts the command.
	 */
	public WrappedTextItem(String name, int key, String format, String text,
			boolean selectable) {
		this(name, key, format, text, text, selectable);
	}

	/**
	 * Constructor.
	 * 
	 * @param key
	 *            menu/select item key: local menu space to the parent container
	 *            widget.
	 * @param format
	 *            layout format of the item.
	 * @param text
	 *            text to be displayed.
	 * @param value
	 *            linked. Use null for 'same as text'.
	 * @param selectable
	 *            accepts the command.
	 */
	public WrappedTextItem(int key, String format, String text, Object value,
			boolean selectable) {
		this("default-format", key, format, text, value, selectable);
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            name/style of the item.
	 * @param key
	 *            menu/select item key: local menu space to the parent container
	 *            widget.
	 * @param format
	 *            layout format of the item.
	 * @param text
	 *            text to be displayed.
	 * @param value
	 *            linked. Use null for 'same as text'.
	 * @param selectable
	 *            accepts the command.
	 */
	public WrappedTextItem(String name, int key, String format, String text,
			Object value, boolean selectable) {
		super(key, format, name, selectable);
		this.text = text;
		this.value = (value == null) ? text : value;
		// cache line-spacing property for faster access
		lineSpacing = style.getIntProperty((byte) 14);
		// This must follow the text assignment. Afterwards lines holds at least one entry, which
		// is null when text is null.
		splitLines();
	}

	/**
	 * Only an ImageSpec with a positive row count decides the result. Anything else (another spec
	 * type, none, or no rows) falls through to the text height. Example: line height 12, three
	 * lines and spacing 2 give 12*3 + 2*2 = 40.
	 */
	public int getRefreshInterval() {
		try {
			ImageSpec image = (ImageSpec) style.getImageSpec();
			if (image == null)
				throw new ClassCastException();
			int rowCount = image.getRowCount();
			if (rowCount <= 0)
				throw new ClassCastException();
			return rowCount;
		} catch (ClassCastException e) {
			int lineHeight = style.getLineHeight();
			if (text == null)
				return lineHeight;
			return lineHeight * lines.length + lineSpacing
					* (lines.length - 1);
		}
	}

	/**
	 * Returns the width of the widest line in pixels, or 0 when there is no text or no font.
	 */
	public int refreshState() {
		Font font = style.getFont();
		if ((text == null) || (font == null))
			return 0;
		int refreshX = 0;
		for (int i = 0; i < lines.length; i++) {
			int width = font.stringWidth(lines[i]);
			refreshX = Math.max(refreshX, width);
		}
		return refreshX;
	}

	public void layout(int w, int h, int dx, int dy) {
		// The arguments are kept so that paint can lay the item out again with them.
		paddingLeft = w;
		paddingRight = h;
		paddingBottom = dy;

		int l, r, t, b;
		l = getLeftSpace();
		r = getRightSpace();
		t = getTopSpace();
		b = getBottomSpace();

		// word wrap enabled
		if (style.getBooleanProperty((byte) 13)) {
			// make word-wrap over the rows of the text
			format.getByteProperty((byte) 0);
			// Wrapping has to happen before measuring, since refreshState and getRefreshInterval
			// read the wrapped lines.
			navigateTo(h);
		}

		contentX = refreshState();
		contentY = getRefreshInterval();

		// 4: the size follows the content
		if (format.getByteProperty((byte) 0) == 4) {
			width = contentX + l + r;
		}
		if (format.getByteProperty((byte) 2) == 4) {
			height = contentY + t + b;
		}

		laidOut = true;
		dirty2 = false;
	}

	public void paint(Graphics g) {
		// lays the item out again before painting when needed
		if (isSizeValid()) {
			layout(paddingLeft, paddingRight, height, paddingBottom);
		}

		super.paint(g);
	}

	public void paintContents(int x, int y, int w, int h, Graphics g) {
		// puts strict boundaries to the painting area
		g.clipRect(x, y, w, h);

		g.setColor(style.getIntProperty((byte) 2));
		g.setFont(style.getFont());

		// draw each line of text as specified over the item component
		byte align = style.getAlignment();
		int textX = 0;
		int anchor = 0;
		// Any other alignment value leaves both textX and the anchor at 0.
		switch (align) {
		case 0:
			// left
			textX = x;
			anchor = Graphics.TOP | Graphics.LEFT;
			break;
		case 1:
			// center
			textX = x + w / 2;
			anchor = Graphics.TOP | Graphics.HCENTER;
			break;
		case 2:
			// right
			textX = x + w;
			anchor = Graphics.TOP | Graphics.RIGHT;
			break;
		}
		// y increment between rows
		int row = style.getLineHeight() + lineSpacing;
		int lineCount = lines.length;
		int startY = y;
		// Only content that fits is centred. Taller content starts at y and the clip cuts the
		// rest. Example: h 50, line height 12, two lines and spacing 2 give (50 - 24 - 2) / 2 =
		// 12.
		if (contentY <= h) {
			// make vertical centering of the lines for draw
			startY += (h - style.getLineHeight() * lineCount - lineSpacing
					* (lineCount - 1))
					/ 2;
		}
		for (int i = 0; i < lines.length; i++) {
			StringUtil.drawText(g, lines[i], textX, startY + i * row, anchor, style);
		}
	}

	public final Object canExit() {
		return value;
	}

	/**
	 * Changes the value of the item and fires the state-changed event, unless
	 * the change is refused.
	 * 
	 * @param value
	 *            new associated value to the item.
	 */
	public void setValue(Object value) {
		// A true result from checkEvent refuses the change. Event 83 fires only after the new
		// value is in place.
		if (!checkEvent(82)) {
			this.value = value;
			checkEvent(83);
		}
	}

	public final String allowsBack() {
		return text;
	}

	public void setText(String text) {
		if (!checkEvent(80)) {
			// Both the old and the new text must be non-null here. Equal text changes nothing and
			// fires no event 81.
			if (this.text.compareTo(text) != 0) {
				String newText = new String(text);
				// when the value is the same as the old text, it follows the
				// new text
				if ((value != null) && (value.equals(this.text))) {
					value = newText;
				}
				this.text = newText;
				splitLines();
				// The new text can change the item's size, so the parent has to lay out again.
				invalidateParent();
				checkEvent(81);
			}
		}
	}

	/**
	 * Splits the rows of the text to new ones with "wrapped" words. This
	 * procedure uses the given width minus the left and right spaces of the
	 * item.
	 */
	public void navigateTo(int w) {
		// Starting again from the newline split keeps repeated calls from wrapping rows that are
		// already wrapped. Example: w 100 with left and right spaces of 4 gives a wrap width of
		// 92.
		splitLines();
		// word wrap enabled
		if (style.getBooleanProperty((byte) 13)) {
			Vector result = new Vector();
			if ((lines != null) && (lines.length > 0)) {
				for (int i = 0; i < lines.length; i++) {
					StringUtil.reset();
					int width = w - getLeftSpace() - getRightSpace();
					String[] multiline = StringUtil.wrap(lines[i], width, style
							.getFont());
					for (int j = 0; j < multiline.length; j++) {
						result.addElement(multiline[j]);
					}
				}
			}
			lines = new String[result.size()];
			for (int i = 0; i < lines.length; i++) {
				lines[i] = (String) result.elementAt(i);
			}
		}
	}

	/**
	 * Splits the rows of the text after the new lines. This procedure does not
	 * use the bounds of the current text panel.
	 */
	public final void splitLines() {
		String[] result = StringUtil.split(text, '\n');
		// A null or one-element split counts as text with no newlines.
		if ((result != null) && (result.length >= 2)) {
			lines = new String[result.length];
			for (int i = 0; i < result.length; i++) {
				lines[i] = result[i];
			}
		} else {
			// a single row holding the whole text (or null)
			lines = new String[1];
			if (text != null) {
				if (text.length() > 0) {
					lines[0] = text;
				} else {
					lines[0] = "";
				}
			} else {
				lines[0] = null;
			}
		}
	}

	public boolean isRefreshDue() {
		return super.isRefreshDue();
	}

	public int measureExtra(int keyCode, int gameAction) {
		dispatchKey(keyCode, (char) keyCode, false, false, false);
		// Only FIRE from a key other than numeric 5 returns the key. The key is dispatched first
		// in every case.
		if ((gameAction == Canvas.FIRE) &&
				(keyCode != (Canvas.KEY_NUM5)) && (!disabled)) {
			return key;
		}
		return -1;
	}

	public int getWidth2() {
		// A true checkEvent(1) suppresses the key, even for a selectable, enabled item.
		if (checkEvent(1)) {
			return -1;
		}
		if (selectable && (!disabled)) {
			return key;
		}
		return -1;
	}

	public int getHeight2() {
		return -1;
	}
}
