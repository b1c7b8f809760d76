/*
 * Text item that can also draw an icon at the right edge of its content box, centered vertically
 * and clipped to the parent's inner area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconButton extends WrappedTextItem
{
	private Image icon;

	public IconButton(String value, int id, String style)
	{
		this(value, id, "button", style);
	}

	public IconButton(String value, int id, String text, String style)
	{
		super(value, id, text, style, true);
	}

	public void paintContents(int x, int y, int w, int h, Graphics g)
	{
		super.paintContents(x, y, w, h, g);
		if (this.icon != null)
		{
			// With x=10, w=100 and a 16-pixel-wide icon, iconX is 94; with h=30 and a
			// 16-pixel-high icon, iconY is y+7.
			int iconX = x + w - this.icon.getWidth();
			int iconY = y + (h - this.icon.getHeight()) / 2;
			
			int pw = parent.width - parent.getRightSpace()
				- parent.getLeftSpace();

			int ph = parent.height - parent.getBottomSpace()
				- parent.getTopSpace();
			
			// setClip replaces any earlier clip with the parent's inner rectangle, and clipRect
			// then narrows it to the icon's bounds; anchor 20 is TOP|LEFT.
			g.setClip(parent.offsetX + parent.getLeftSpace(), parent.offsetY
				+ parent.getTopSpace(), pw, ph);

			g.clipRect(iconX, iconY, icon.getWidth(), icon.getHeight());
				
			g.drawImage(this.icon, iconX, iconY, 20);
		}
	}
}
