/*
 * Draws the GPS position marker on the map as a bitmap arrow, a software-rotated copy of it, or a
 * vector-drawn arrow. The constructor copies the flat arrow's pixels into rgbBuffer and sizes a
 * square crop. Each paintTop call runs drawArrow, which asks rotateImage to resample that crop at
 * the GPS heading into a new image. A zero heading, unsupported rotation or a failed image falls
 * back to the vector arrow, while a rotating map view gets the unrotated bitmap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GPS arrow overlay with 3D and transparent rotation effect support.
 */
public final class GpsArrowOverlay extends AbstractWidget implements Drawable {

	/** The arrows. */
	public Image arrowRotated;
	public Image arrow;
	public Image arrow3D;

	/** The RGB buffers. */
	public int[] rgbBuffer = null;
	public int[] rotatedBuffer = null;

	/** The width and height. */
	public int width2;
	public int height2;

	/** The rotated image dimensions. */
	public int rotatedSide; 
	public int diagonal;
	
	/** The rotation constants. */
	public int offsetX2;
	public int offsetY2;
	public int halfSize;
	public int halfDiagonal;

	/** The rotation flag. */
	public boolean transparentRotation;

	/** The location of the gps dot. */
	public UtmPoint projection;

	/**
	 * Instantiates a gps arrow
	 */
	public GpsArrowOverlay(int maxDistance) {
		super(maxDistance,"GpsIcon", false);
		projection = MainScreenManager.getInstance().appState.buildLocation();
		transparentRotation = Settings.isTransparentRotationSupported();
		
		// load arrows
		arrow3D	= ImageFactory.getInstance().getImage("onMap/3DArrow.png");
		arrow = ImageFactory.getInstance().getImage("onMap/arrow.png");
		
		width2 = arrow.getWidth();
		height2 = arrow.getHeight();
		
		// The crop side is (width2-2) times cos 45°, so a square of that side, turned to any angle
		// about the centre, stays within the arrow's width. For example, a 34-pixel arrow gives 32
		// × 0.7071 = 22.6, truncated to 22, so halfSize is 11 and offsetX2 is (34-22)/2 = 6.
		rotatedSide = diagonal = (int)((width2-2)*.707106781); // .707106781 = cos (45 degrees)
		halfSize = rotatedSide/2;
		halfDiagonal = diagonal/2;
		offsetX2 = (width2-rotatedSide)/2;
		offsetY2 = (height2-diagonal)/2;

		// instantiate buffers
		if (rotatedBuffer==null) {
			rotatedBuffer = new int[rotatedSide*diagonal];
		}
		if (rgbBuffer==null) {
			rgbBuffer = new int[width2*height2];
		}
		if (rgbBuffer!=null) {
			arrow.getRGB(rgbBuffer, 0, width2, 0, 0, width2, height2);
		}
	}

	public final int refreshState() {
		return 0;
	}

	public final int getRefreshInterval() {
		return 0;
	}

	public final void paintContents(int maxx, int maxy, int targetX, int targetY, Graphics g) {
	}

	/**
	 * Draws arrow.
	 * 
	 * @param g the graphics context
	 */
	private void drawArrow(Graphics g) {
		MapController appState = MainScreenManager.getInstance().appState;
		MapView screen = appState.screen;
		Image currentImg = (screen.isTiltedView()) ? arrow3D : arrow;

		boolean hasIcon = (arrow != null);
		boolean supportsRotation = false;

		final int[] dot = screen.toScreen(projection);
		final int cx = dot[0];
		final int cy = dot[1];

		double ang = 0;
		double degree = appState.getGpsValue();

		// check transparent rotation support
		if (transparentRotation && !appState.screen.isRotationActive() && degree!=0) {
			// Reached only when transparent rotation is supported, the map itself is not rotating
			// and the heading is non-zero. If rotateImage fails, hasIcon becomes false and the
			// vector arrow below is drawn instead.
			supportsRotation = true;
			if (hasIcon && (hasIcon = rotateImage(degree))) {
				currentImg = arrowRotated;
			}
		}

		// Normal gps arrow
		if (hasIcon && !supportsRotation && appState.screen.isRotationActive()) {
			g.drawImage(currentImg, cx - currentImg.getWidth() / 2, cy
					- currentImg.getHeight() / 2, Graphics.LEFT
					| Graphics.TOP);
			
			return;
			
		} else if (hasIcon && supportsRotation && transparentRotation) {
			g.drawImage(currentImg, cx - halfSize, cy
					- halfSize, Graphics.LEFT
					| Graphics.TOP);
			
			return;
		}

		// Vector-drawn arrow
		ang = degree / 180 * (Math.PI);
		g.setColor(255);
		g.drawLine(cx - 5, cy, cx + 5, cy);
		g.drawLine(cx, cy - 5, cx, cy + 5);

		double fx = cx + 33 * Math.sin(ang);
		double fy = cy - 33 * Math.cos(ang);
		double cfx = cx - 17 * Math.sin(ang);
		double cfy = cy + 17 * Math.cos(ang);
		double cfrx = cx - 8 * Math.sin(ang);
		double cfry = cy + 8 * Math.cos(ang);
		double sx = cfx - 10 * Math.cos(ang);
		double sy = cfy - 10 * Math.sin(ang);
		double sdx = cfx + 10 * Math.cos(ang);
		double sdy = cfy + 10 * Math.sin(ang);
		DrawUtil.drawColoredLine(g, 4, (int) cfrx, (int) cfry, (int) sx,
				(int) sy, 255);
		DrawUtil.drawColoredLine(g, 4, (int) sx, (int) sy, (int) fx,
				(int) fy, 255);
		DrawUtil.drawColoredLine(g, 4, (int) fx, (int) fy, (int) sdx,
				(int) sdy, 255);
		DrawUtil.drawColoredLine(g, 4, (int) sdx, (int) sdy, (int) cfrx,
				(int) cfry, 255);
	}

	public final Object canExit() {
		return null;
	}

	public final String allowsBack() {
		return null;
	}

	public final void setValue(Object pImage) {
	}

	public final void setText(String value) {
	}

	public final int measureExtra(int maxx, int maxy) {
		return 0;
	}

	public final boolean isRefreshDue() {
		return false;
	}

	/**
	 * Rotates the arrow image.
	 *
	 * @param angle the angle
	 *   
	 * @return <code>true</code> if the image is rotated successfully,
	 * <code>false</code> otherwise
	 */
	private boolean rotateImage(double angle) {
		// calculations
		double r = Math.toRadians(angle);
		double sinA = Math.sin(r); // hoisted methods calls
		double cosA = Math.cos(r);
		// 16.16 fixed point turns each per-pixel step into an integer add, and >>16 then picks the
		// source pixel.
		int sinAFixed = (int) (sinA * 0x10000); // fixed point 16.16
		int cosAFixed = (int) (cosA * 0x10000); // fixed point 16.16
		// This is the source position of output pixel (0,0): the crop centre plus the rotated
		// top-left offset, with 0.5 added so the later shift rounds instead of truncating. At
		// angle 0 it is (offsetX2+0.5, offsetY2+0.5).
		int startXFixed = (int) (((offsetX2 + halfSize) + (-halfSize * cosA) + (-halfDiagonal * sinA) + 0.5) * 0x10000); // fixed point 16.16
		int startYFixed = (int) (((offsetY2 + halfDiagonal) - (-halfSize  * sinA) + (-halfDiagonal * cosA) + 0.5) * 0x10000); // fixed point 16.16
		int rowStartXFixed = startXFixed; // row start x
		int rowStartYFixed = startYFixed; // row start y
		int rowStartXFixed2;
		int rowStartYFixed2;
		for (int y2 = 0; y2 < rotatedSide; ++y2) {
			rowStartXFixed2 = rowStartXFixed;
			rowStartYFixed2 = rowStartYFixed;
			for (int x2 = 0; x2 < diagonal; ++x2) {
				int tempx = rowStartXFixed2 >> 16;
				int tempy = rowStartYFixed2 >> 16;
				// x2 picks the output row and y2 the column. At angle 0, row x2, column y2 reads
				// source (offsetX2+y2, offsetY2+x2), which is a plain copy of the crop.
				rotatedBuffer[y2 + x2 * rotatedSide] = rgbBuffer[tempy * width2 + tempx];
				rowStartXFixed2 += sinAFixed; // for ( x2...)
				rowStartYFixed2 += cosAFixed; // for (x2...)
			}
			rowStartXFixed += cosAFixed; // for (y2...)
			rowStartYFixed += -sinAFixed; // for (y2...)
		}
		try {
			arrowRotated = null;
			// processAlpha true keeps the arrow's transparent pixels. An exception here makes
			// drawArrow use the vector arrow.
			arrowRotated = Image.createRGBImage(rotatedBuffer, rotatedSide, diagonal, true);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public final void paintTop(Graphics g) {
		drawArrow(g);
	}

	public final void paintBottom(Graphics g) {
	}
}
