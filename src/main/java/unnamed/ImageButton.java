package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A button item that may draw an icon at its right edge.
 */
public final class ImageButton extends ListItem {

	private Image icon;

	public ImageButton(String title, int id, String text) {
		this(title, id, "button", text);
	}

	/**
	 * Creates a button using the specified style name.
	 */
	public ImageButton(String title, int id, String style, String text) {
		super(title, id, style, text, true);
	}

	public final void paint(int contentX, int contentY, int width, int height, Graphics g) {
		super.paint(contentX, contentY, width, height, g);
		if (icon != null) {
			// The icon is right-aligned in the content area and vertically centred; with height 30
			// and an icon 20 tall, y is contentY + 5.
			int x = (contentX + width - icon.getWidth());
			int y = (contentY + ((height - icon.getHeight()) / 2));
			// draw image
			g.setClip(bounds.x + bounds.getLeftInset(), bounds.y + bounds.getTopInset(),
				bounds.width - bounds.getRightInset() - bounds.getLeftInset(),
				bounds.height - bounds.getBottomInset() - bounds.getTopInset() // the height minus the bottom and top padding
			);
			// Restricting the clip to the icon's rectangle keeps it inside the padded bounds set
			// just above.
			g.clipRect(x, y, icon.getWidth(), icon.getHeight());
			g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
