package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utility methods for drawing.
 */
public final class DrawUtil {

	/**
	 * Draws in the given colour and then restores the previous one, so callers' colour state is
	 * unchanged.
	 */
	public static void drawLineSet(Graphics g, int linesPerSide,
								   int x1, int y1, int x2, int y2, int color) {
        // Save the old color
        int c = g.getColor();
        
        // Set it to the new color
        g.setColor(color);
        
		drawThickLine(g, linesPerSide, x1, y1, x2, y2);
        
		// Set it back
		g.setColor(c);
	}

	/**
	 * Draw a thick line as a set of parallel lines, each separated by the
	 * specified number of lines.
	 * @param g graphics to draw on
	 * @param linesPerSide number of lines to draw up and down from the base
	 * @param x1 first endpoint, x-coordinate
	 * @param y1 first endpoint, y-coordinate
	 * @param x2 second endpoint, x-coordinate
	 * @param y2 second endpoint, y-coordinate
	 */
	private static void drawThickLine(Graphics g, int linesPerSide,
								 int x1, int y1, int x2, int y2) {
		int dir = 0; // 0 = odd slope, 1 = down and left, 2 = down and right,
					 // 3 = left and down, 4 = right and down
		
		// Make sure we're not line perpindicual to anything!
	    if((x1 == x2)) {
	   		if(y2 > y1) {
	   			dir = 1; // slope is straight down
	   		} else {
	   			dir = 2; // slope is straight up
	   		}
	    } else if(y2 == y1) {
	   		if(x2 > x1) {
	   			dir = 4; // slope straight right
	   		} else {
	   			dir = 3; // slope straight left
	   		}
	    } else { // Direction is not perfectly vertical or horizontal
	   		// The ratio dx/dy is scaled by 10000 to stay in integer math; a slope of 0.5 gives
	   		// 5000. For very long segments the multiply can overflow.
	   		int m2 = (x2 - x1) * 10000/ (y2 - y1);
	
	   		// A magnitude of 10000 or less means the line is mostly vertical, so copies are offset
	   		// horizontally (dir 1 or 2). A larger magnitude means mostly horizontal, so copies are
	   		// offset vertically (dir 3 or 4).
	   		if(0 > m2 && m2 >= -10000) {
		   		if(x2 > x1) {
		   			dir = 1; // down and left
		   		} else {
		   			dir = 2; // down and right
		   		}
	    	} else if(-10000 > m2) {
	   			if(x2 > x1) {
	   				dir = 4; // right and down
	   			} else {
	   				dir = 3; // left and down
	   			}
	    	} else if(m2 >= 10000) {
	   			if(x2 > x1) {
	   				dir = 4; // right and down
	   			} else {
	   				dir = 3; // left and down
	   			}
	    	} else if(0 < m2 && m2 < 10000) {
	   			if(x2 > x1) {
	   				dir = 1; // down and left
	   			} else {
	   				dir = 2; // down and right
	   			}
	    	}
	    }
		
		// dir stays 0 only if no branch matched, which the branches above leave unreachable;
		// nothing is drawn in that case.
		if(dir == 0) {
			return;
		}
		
		// Copies are offset along only one axis: x for dir 1 and 2, y for dir 3 and 4.
		int p;
		
		// Figure out how to get to the next increment level
		int inc1 = 0, inc2 = 0;
		
		if(dir == 3) {
			inc1 = 0;
			inc2 = 1;
		} else if(dir == 4) {
			inc1 = 0;
			inc2 = -1;
		} else if(dir == 2) {
			inc1 = -1;
			inc2 = 0;
		} else { // dir == 1
			inc1 = 1;
			inc2 = 0;
		}
		
		int newX1 = x1, newY1 = y1, newX2 = x2, newY2 = y2;
		
		// Draw all of the needed lines
		for(p=0; p<linesPerSide; p++) {
			// First half the lines will be closer to y1, with each one closer
			// to y2
			newX1 += inc1*p;
			// The step grows by p and its sign flips each pass, so the offsets alternate sides of
			// the base line: 0, +1, -1, +2. The first line drawn is the original segment.
			newX2 += inc1*p;
			newY1 += inc2*p;
			newY2 += inc2*p;
			// And then swap for the next block
			inc1 = -inc1;
			// Flipping the sign here is what makes the next copy land on the opposite side.
			inc2 = -inc2;
			
			g.drawLine(newX1, newY1, newX2, newY2);
    	}
	}

	/**
	 * Draw an arrow given the specified rectangle and direction of the arrow.
	 * The direction is either 1 (left), 2 (right), 3 (up) or 4 (down)
	 * @param g graphics to draw on
	 * @param x x coorindate of the upper left corner of the arrow bounding box
	 * @param y y coordinate of the upper left corner of the arrow bounding box
	 * @param width the width of the arrow bounding box
	 * @param height the height of the arrow bounding box
	 * @param type the direction of the arrow
	 */
	public static void drawArrow(Graphics g, int x, int y, int width, int height,
								 int type) {
		// Make widest direction be in the direction of the arrow
		int max = width;
		// The longer extent, max, runs along the arrow's direction. An unknown type keeps width as
		// max, and the second switch then draws nothing.
		int min = height;
		switch(type) {
		case 1:
		case 2:
			max = width;
			min = height;
			break;
		case 3:
		case 4:
			max = height;
			min = width;
			break;
		}
		
		// How to get from one round of lines to the next
    	double p1 = 0;
    	// Each column narrows the span from both ends by (min-1)/(2(max-1)). For min 9 and max 5
    	// that is 1 per step, so the span goes from 9 rows down to 1 at the tip.
    	double d1 = (min - 1.0)/(2.0*(max-1.0));
    	double p2 = min;
    	double d2 = -(min - 1.0)/(2.0*(max-1.0));
		
		switch(type) {
		case 1:
			// Start at the upper right corner and draw down and left
			x = x + width - 1;
			// Starts at the base and draws toward the tip. Adding .5 before the cast rounds the
			// edges, and the -1 makes the end pixel inclusive.
			for(int i=0; i<max; i++) {
				g.drawLine(x-i, y + (int)(p1 + .5),
						   x-i, y + (int)(p2 + .5) - 1);
				// Next line, move the extremes closer to the center location
				p1 += d1;
				p2 += d2;
			}		
			break;
		case 2:
			// Start at the upper left corner and draw down and right
			for(int i=0; i<max; i++) {
				g.drawLine(x + i, y + (int)(p1 + .5),
						   x + i, y + (int)(p2 + .5) - 1);
				// Next line, move the extremes closer to the center location
				p1 += d1;
				p2 += d2;
			}
			break;
		case 3:
			// Start at the lower left corner and draw up and right
			y = y + height - 1;
			for(int i=0; i<max; i++) {
				g.drawLine(x + (int)(p1 + .5), y - i,
						   x + (int)(p2 + .5) - 1, y - i);
				// Next line, move the extremes closer to the center location
				p1 += d1;
				p2 += d2;
			}
			break;
		case 4:
			// Start at the upper left corner and draw down and right
			for(int i=0; i<max; i++) {
				g.drawLine(x + (int)(p1 + .5), y + i,
						   x + (int)(p2 + .5) - 1, y + i);
				// Next line, move the extremes closer to the center location
				p1 += d1;
				p2 += d2;
			}
			break;
		}
	}

	/**
	 * Loads an image and returns it
	 * @param path path to the image
	 * @return the Image object, or null if it failed
	 */
	public static Image loadImage(String path) {
		Image img = null;
		// A leading slash makes the path absolute within the application jar.
		path = "/" + path;
		
		try{
			// Any failure, such as a missing or bad image, is swallowed and null is returned.
			img = Image.createImage(path);
		}catch(Exception ex){
		}
		
		return img;
	}
}
