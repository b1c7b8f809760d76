package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wrapped text item that shows an icon set.
 */
public class ImageTextItem extends WrappedTextItem {

	/** The icon set. */
	private LazyImage icons[];

	/**
	 * Instantiates an ImageTextItem.
	 * 
	 * @param menuLabel the menu label
	 * @param textStyle text style
	 * @param textContent text contents
	 * @param tag the user data
	 * @param imagePaths the icon paths
	 * @param full full size the flag
	 */
	public ImageTextItem(String menuLabel, int maxDistance, String textStyle, String textContent, Object tag, String imagePaths[], boolean full) {
		super(menuLabel, maxDistance, textStyle, textContent, tag, full);
		// The icon size replaces the width and height set by the superclass.
		loadIcons(imagePaths);
		style.getAlignment();
	}

	/**
	 * Instantiates an ImageTextItem from an image.
	 * 
	 * @param name the name
	 * @param textStyle text style
	 * @param textContent text contents
	 * @param tag the user data
	 * @param img the image
	 * @param full full size the flag
	 */
	public ImageTextItem(String name, int maxDistance, String textStyle, String textContent, Object tag, Image img, boolean full) {
		super(name, maxDistance, textStyle, textContent, tag, full);
		if (img!=null) {
			// A null image leaves icons null, so the item lays out and paints as plain wrapped
			// text.
			icons = new LazyImage[] { new LazyImage(img) };
		}
		style.getAlignment();
	}

	/**
	 * Loads image icons.
	 * 
	 * @param imagePaths the icon set paths
	 */
	private void loadIcons(String imagePaths[]) {
		// Only the first path is checked for null. The item's size is taken from the first icon
		// alone.
		if (imagePaths!=null && imagePaths[0]!=null) {
			icons = new LazyImage[imagePaths.length];

			for (int i=0; i<imagePaths.length; i++) {
				icons[i] = ImageFactory.getInstance().getLazyImage((byte) 1,imagePaths[i]);
			}

			if (icons[0]!=null && icons[0].getImage()!=null) {
				width = icons[0].getImage().getWidth()+getLeftSpace()+getRightSpace();
				height = icons[0].getImage().getHeight()+getTopSpace()+getBottomSpace();
			}
		}
	}

	public final void navigateTo(int maxx) {
		if (icons!=null) {
			// Alignment 0 also removes spacing 3, alignment 2 removes spacing 5, and alignment 1
			// removes no spacing. refreshState adds back exactly the same amounts, so the two must
			// stay in step.
			maxx -= maxIconWidth();
			if (style.getAlignment()==0) {
				maxx -= style.getSpacing((byte) 3);
			} else if (style.getAlignment()==2) {
				maxx -= style.getSpacing((byte) 5);
			}
		}

		super.navigateTo(maxx);
	}

	public final int refreshState() {
		int maxx = super.refreshState();
		if (icons!=null) {
			maxx += maxIconWidth();
			if (style.getAlignment()==0) {
				maxx += style.getSpacing((byte) 3);
			} else if (style.getAlignment()==2) {
				maxx += style.getSpacing((byte) 5);
			}
		}

		return maxx;
	}

	public final int getRefreshInterval() {
		// The height is the larger of the text height and the stacked icon heights. For example,
		// icons of 16 and 16 against text of 20 give 32.
		int y = super.getRefreshInterval();
		if (icons!=null) {
			int h = 0;
			for (int i=0; i<icons.length; i++) {
				if (icons[i]!=null) {
					h += icons[i].getImage().getHeight();
				}
			}
			if (h>y) {
				return h;
			}
		}
		return y;
	}

	public void paintContents(int maxx, int maxy, int targetX, int targetY, Graphics g) {
		// if empty
		if (icons==null) {
			super.paintContents(maxx, maxy, targetX, targetY, g);
			return;
		}
		
		// determine text position
		byte align = style.getAlignment();
		
		// save clip
		int clipx = g.getClipX();
		int clipy = g.getClipY();
		int clipw = g.getClipWidth();
		int cliph = g.getClipHeight();
		
		// text beside the icons
		int x;
		int y;
		int i;
		int iw = maxIconWidth();
		switch(align) {
			case 0:
				// For left alignment the text origin moves right by the icon width plus spacing,
				// and the text width shrinks by the same amount.
				super.paintContents(maxx+iw+style.getSpacing((byte) 3), maxy, targetX-iw-style.getSpacing((byte) 3), targetY, g);
				break;
			case 1:
				super.paintContents(maxx, maxy, targetX-iw, targetY, g);
				break;
			case 2:
				super.paintContents(maxx, maxy, targetX-iw-style.getSpacing((byte) 5), targetY, g);
				break;
		}

		// restore clip
		g.setClip(clipx, clipy, clipw, cliph);

		x = 0;
		y = maxy;
		// Icons are stacked downward from maxy. Null entries are skipped without leaving a gap.
		for (i=0; i<icons.length; i++) {
			if (icons[i]!=null) {
				switch(align) {
					case 0:
						x = maxx;
						break;
					case 1:
						// Centred: for example, targetX 100 and icon width 20 give maxx+40.
						x = maxx+(targetX-icons[i].getImage().getWidth())/2;
						break;
					case 2:
						x = maxx+(targetX-icons[i].getImage().getWidth());
						break;
				}
				g.drawImage(icons[i].getImage(), x, y, Graphics.LEFT | Graphics.TOP);
				y += icons[i].getImage().getHeight();
			}
		}
	}
	
	/**
	 * Gets the maximum icon width.
	 * 
	 * @return maximum icon width
	 */
	private int maxIconWidth() {
		int maxWidth = 0;
		if (icons!=null) {
			for (int i=0; i<icons.length; i++) {
				if (icons[i]!=null) {
					if (icons[i].getImage().getWidth()>maxWidth) {
						maxWidth = icons[i].getImage().getWidth();
					}
				}
			}
		}
		return maxWidth;
	}
}
