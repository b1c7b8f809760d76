package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * This item represents a single checkbox and its related list item
 */
public final class CheckBoxItem extends ListItem {

	/**
	 * Width of the box for the checkmark.  It's assumed to be a square so the
	 * height is the same
	 */
	private int boxSize = Device.getBoxSize();
	
	/**
	 * True if the box is checked, false otherwise.
	 */
	private boolean checked;
	
	/**
	 * Constructor with width, text, name, hint text and checked value.
	 * @param w width of the item
	 * @param t text
	 * @param n name
	 * @param h hint text
	 * @param c checked value
	 */
	public CheckBoxItem(int w, String t, String n, String h, boolean c) {
		// The trailing true is passed to ListItem; its meaning is defined there.
		super(n, w, t, h, true);
		checked = c;
	}
	
	/**
	 * Returns the checked state.
	 * @return 1 if it is checked, 0 if not
	 */
	public final int getChecked() {
		if(checked) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Sets the width of the item.  The width value must allow room for the
	 * checkmark box and the associated border.
	 * @param w the new width
	 */
	public final void setWidth(int w) {
		// The text area is the total width minus the box and 6 pixels of padding; getWidth adds
		// the same amount back, so the two stay inverse.
		super.setWidth(w - boxSize - 6);
	}
	
	/**
	 * Returns the width of this item, including the size of the box and
	 * the surrounding border.
	 * @return the checkbox item's total width
	 */
	public final int getWidth() {
		// For example, a text width of 50 with a 12-pixel box reports 50 + 12 + 6 = 68.
		return super.getWidth() + boxSize + 6;
	}
	
	/**
	 * Draws the checkmark box and inherits the ListItem's paint.
	 * @param x x coordinate of paint position
	 * @param y y coordinate of paint position
	 * @param w width of the item
	 * @param h height of the item
	 * @param g graphics to draw on
	 */
	public final void paint(int x, int y, int w, int h, Graphics g) {

		// Orientation 0 puts the box on the left; any other value puts it flush right. In both
		// cases the text area gives up boxSize + 3 pixels.
		if(Device.getOrientation() == 0) {
			// Print then box
			drawBox(x, y + (h - boxSize) / 2, g);
			// Print the item
			super.paint(x + boxSize + 3, y, w - boxSize - 3, h, g);
		} else {
			// Print then box
			drawBox(x + w - boxSize, y + (h - boxSize) / 2, g);
			// Print the item
			super.paint(x, y, w - boxSize - 3, h, g);
		}
	}
	
	/**
	 * Draws the checkmark box, including the checkmark if necessary.
	 * @param x x coordinate of paint position
	 * @param y y coordinate of paint position
	 * @param g graphics to draw on
	 */
	private void drawBox(int x, int y, Graphics g) {
		
		// Set it to outline color
    	g.setColor(Device.getColor((byte) 2));
		// Draw the box
    	for(int i=0; i<2; i++) {
    		// Two nested rectangles, each inset by one pixel, form a border two pixels thick; the
    		// -1 keeps each rectangle inside the boxSize square.
    		g.drawRect(x+i, y+i,
    				   boxSize-2*i-1, boxSize-2*i-1);
    	}
		
		// Draw the checkmark
		if(checked) {
			// Moves past the two-pixel border so the checkmark is drawn inside the box.
			x += 2;
			y += 2;
			
			int c = Device.getColor((byte) 17);
			// len is the inner size; with a 12-pixel box, len = 8, and the short stroke runs from
			// (x+2, y+2) to (x+3, y+5).
			int len = boxSize - 4;
			
			DrawUtil.drawLineSet(g, 3,
							x+2, y+len/2-2, x+len/2-1, y+len-3,
					 		c);
			// The long stroke begins at len/2, just right of where the short stroke ends, so the
			// two meet to form the check.
			DrawUtil.drawLineSet(g, 3,
							x+len/2, y+len-2, x+len-3, y+1,
					 		c);
		}
	}

	/**
	 * Toggles the checked value
	 * @param x x coordinate of where the item was selected
	 * @param y y coordinate of where the item was selected
	 * @return the item's result value
	 */
	public final int toggle(int x, int y) {
		checked = !checked;  	// toggle the checked status

		// The result field is returned whether the item was checked or unchecked, so callers
		// cannot tell the new state from the return value.
		return result;			// Don't really care about where the user selected
	}
}
