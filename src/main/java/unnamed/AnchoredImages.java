package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 * A convenience class that fills the background of the screen with a color and draws a list of images at anchored positions (left, center, right and top, middle, bottom). Left and right anchors are swapped for a right to left UI.
 */
public final class AnchoredImages extends FillBackground {
	/** Array of anchors for images provided ||images|| == ||anchors|| after creation*/
	private final int[] anchors;

	/** Array of images*/
	private Image[] images;

	/** Array of anchors for faster referencing */
	private int[] currentAnchors;

	/** Array of images for faster referencing */
	public Image[] currentImages;

	/** Is the image presented as a flow layout or as an absolute background inside bounds */
	private boolean flowLayout = false;

	/** The flow direction of the images */
	private int direction;

	/** if rendering type is flow layout the positions of images */
	private int[][] positions;

	/** Does this image object needs layout prior or eventually drawing */
	private boolean needsLayout = false;


	/**
	 * Create a single anchored image
	 * @param imagePath				Path of the image
	 * @param position 				Anchor of the image
	 * @param width					The width of the component
	 * @param height				The height of the component
	 */
	public AnchoredImages(String imagePath, int position, int width, int height) {
		// Wraps the single path and anchor in one-element arrays so one image takes the same paint
		// path as a list.
		this (new String[]{imagePath}, new int[]{position}, width, height);
	}

	/**
	 * Creates image list with a background color
	 *
	 * @param images				String array of image filename paths
	 * @param anchors				Int array of locator anchors
	 * @param width					The width of the component
	 * @param height				The height of the component
	 */
	public AnchoredImages(String[] images, int[] anchors, int width, int height) {
		// Chains to the private constructor with null images, because the constructor call must
		// come first; the images are loaded only afterwards.
		this ((Image[])null, anchors, width, height);
		// loadImages gives null if any path fails, and painting then falls back to the plain white
		// fill.
		this.images = loadImages(images);
	}

	/**
	 * Private constructor without loading images
	 */
	private AnchoredImages(Image[] images, int[] anchors, int width, int height) {
		// The white background here matches the fill used when there are no images to draw.
		super(0xffffff, width, height);
		this.images = images;
		this.anchors = anchors;
		this.flowLayout = false;
		needsLayout = false;
	}


	/**
	 * Creates a lists of images based on image string paths
	 * If one of the images is missing return null else return list of images
	 * @param imagePaths		Paths of the images
	 * @return	 				List of images
	 */
	private static Image[] loadImages(String[] imagePaths) {
		Image[] images = null;
		if (imagePaths != null) {
			images = new Image[imagePaths.length];
			for (int i=0; i<imagePaths.length; i++) {
				images[i] =  DrawUtil.loadImage(imagePaths[i]);
				if (images[i] == null) {
					// One missing image drops the whole list, so callers see null rather than an
					// array with gaps.
					return null;
				}
			}
		}
		return images;
	}

	/**
	 * From the super-class: paints the background of the 2D component
	 * @param width		Width of the background area
	 * @param height	Height of the background area
	 * @param g			The graphic context on which to paint
	 */
	public final void paintBackground(int x, int y, int width, int height, Graphics g) {
		if (flowLayout) {
			//Recalculate the positions for flow layout
			if (needsLayout) {
				// Positions are computed once and reused until needsLayout is set again;
				// layoutImages clears it.
				layoutImages(x, y, width);
			}
			//Draw the images based on the computed positions
			if (currentImages!=null) {
				for (int i=0; i<currentImages.length; i++) {
					if (currentImages[i]!=null) {
						// positions rows run parallel to currentImages, so both must come from the
						// same layout pass.
						g.drawImage(currentImages[i], positions[i][0], positions[i][1], Graphics.TOP|Graphics.LEFT);
					}
				}
			}
			return;
		}

		// Replacement images and anchors fall back separately, so the anchors in use must be at
		// least as long as the images in use.
		Image[] imagesArray = (currentImages==null)? images:currentImages;
		int[] anchorsArray = (currentAnchors==null)? anchors:currentAnchors;


		if (imagesArray!=null && imagesArray.length>0) {
			g.setColor(0xffffff);
			g.fillRect(x, y, width, height);
			//Get the drawing location based on the current alignment

			int[][] coordinates = new int[imagesArray.length][4];
			// The caller's clip is saved so it can be restored before each image and after the
			// loop.
			int xClip = g.getClipX();
			int yClip = g.getClipY();
			int widthClip = g.getClipWidth();
			int heightClip = g.getClipHeight();

			for (int i=0; i<imagesArray.length; i++) {
				if (imagesArray[i]!=null) {
					//Get horizontal anchor (1 left, 2 center, 4 right)
					int h = anchorsArray[i] & 7;
					// For right to left, left and right swap and center stays; a mixed value such
					// as 3 falls to the default left position.
					if (!StyleSheet.isLeftToRight()) {
						if (h == 1) {
							h = 4;
						} else if (h == 4) {
							h = 1;
						}
					}
					//Compute x
					int xPos = x;
					switch (h) {
						case 4:
							xPos = x + width - imagesArray[i].getWidth();
							break;
						case 1:
							xPos = x;
							break;
						case 2:
							// Example: width 100 and image width 30 give x + 35.
							xPos = x + (width - imagesArray[i].getWidth()) / 2;
							break;
						default:
							xPos = x;
					}
					//Get vertical anchor (8 top, 16 middle, 32 bottom)
					int v = anchorsArray[i] & 0x38;
					//Compute y
					int yPos = y;
					switch (v) {
						case 8:
							yPos = y;
							break;
						case 32:
							yPos = y + height - imagesArray[i].getHeight();
							break;
						case 16:
							// Example: height 50 and image height 20 give y + 15.
							yPos = y + (height - imagesArray[i].getHeight()) / 2;
							break;
						default:
							yPos = y;
					}
					//Put result to array
					coordinates[i][0] = h;
					coordinates[i][1] = xPos;
					coordinates[i][2] = v;
					coordinates[i][3] = yPos;
				}
			}

			for (int i=0; i<imagesArray.length; i++) {
				if (imagesArray[i]!=null) {
					// Resets to the full clip so cuts made for an earlier image do not add up.
					g.setClip(xClip, yClip, widthClip, heightClip);
					//Clip overlapping
					for (int j=i+1; j<imagesArray.length; j++) {
						//A later image with the same vertical anchor on the opposite side is clipped away
						if (imagesArray[j]!=null && coordinates[i][2] == coordinates[j][2]) {
							// Only a left and right pair on the same vertical anchor is clipped.
							// The earlier image is cut at the edge of the later one, so the later
							// image wins where they overlap. Example: x 0, right image at 70
							// leaves a 70 wide area.
							if (coordinates[i][0] == 1 && coordinates[j][0] == 4) {
								//Keep the area left of the right image
								g.clipRect(x, y,
										coordinates[j][1] - x,
										height);
							} else if (coordinates[i][0] == 4 && coordinates[j][0] == 1) {
								//Keep the area right of the left image
								g.clipRect(x + imagesArray[j].getWidth(),
										y,
										width - imagesArray[j].getWidth(),
										height);
							}
						}
					}
					//Draw the image
					g.drawImage(imagesArray[i], coordinates[i][1], coordinates[i][3], Graphics.TOP|Graphics.LEFT);
				}
			}
			// Gives the caller back its own clip.
			g.setClip(xClip, yClip, widthClip, heightClip);
		} else {
			g.setColor(0xffffff);
			g.fillRect(x, y, width, height);
		}
	}


    /**
     * @return Height of the image
     */
    public final int getImageHeight() {
    	// Reports only the first original image; replacement images set by setImages are not
    	// considered. Returns 0 when there is none.
    	if (images==null || images.length==0 || images[0]==null) {
    		return 0;
    	}
    	return images[0].getHeight();
    }


    /**
     * @return	Width of the image
     */
    public final int getImageWidth() {
    	if (images==null || images.length==0 || images[0]==null) {
    		return 0;
    	}
    	return images[0].getWidth();
    }


	/**
	 * Sets the images and anchors used instead of the original ones
	 * @param images
	 * @param anchors
	 */
	public final void setImages(Image[] images, int[] anchors) {
		// Keeps the given arrays as they are. A null argument makes painting fall back to the
		// original images or anchors.
		currentImages = images;
		currentAnchors = anchors;
	}

	/**
	 * Layout the images which are loaded on an empty canvas in a bound specified by the parameters
	 * @param x
	 * @param y
	 * @param width
	 */
	private void layoutImages(int x, int y, int width) {
		if (currentImages == null || !flowLayout) {
			return;
		}
		int dx = 	x;
		int rightBound = x+width;
		// Direction 1 flows with the reading order and any other value flows against it. For
		// example, right to left with direction 1 fills from the right.
		boolean dl2rt = StyleSheet.isLeftToRight() == (direction == 1);

		positions = new int[currentImages.length][2];
		int maxImageHeight=	-1;
		for (int i=0; i<currentImages.length; i++) {
			Image image = currentImages[i];
			if (image!=null) {
				// Wraps only after at least one image is placed, so a first image wider than the
				// bounds still goes on the first row.
				if (image.getWidth() > rightBound-dx && maxImageHeight!=-1) {
					dx = x;
					// The next row starts lower by the height of the last image placed.
					y += maxImageHeight;
					rightBound = x+width;
				}
				// A reverse flow fills from the right bound inward. Example: x 0, width 100,
				// images 30 and 20 land at 70, then 50.
				positions[i][0]		= dl2rt ? dx : rightBound-image.getWidth();
				if (dl2rt) {
					dx		+= 	image.getWidth();
				} else {
					rightBound-= 	image.getWidth();
				}
				// Rows for null images stay at 0,0; they are never drawn.
				positions[i][1]		=	y;
				maxImageHeight 	= 	image.getHeight();
			}
		}
		needsLayout = false;
	}


	/**
	 * Drops the current images and anchors and leaves flow layout
	 */
	public final void reset() {
		// positions and needsLayout are left as they are.
		this.currentImages = null;
		this.currentAnchors = null;
		this.flowLayout = false;
	}


	/**
	 * @return the xml representation of the object
	 */
	public final String toString() {
		String toReturn = "";
		// Lists the original images and anchors, not the replacement ones, and writes the index
		// instead of the path.
		for (int i=0; images!=null && i<images.length; i++) {
			toReturn += 	"<image "+
							"locationAnchor=\""+anchors[i]+"\"> path to image no"+i+"</image>";
		}
		return super.toString()+toReturn;
	}

}
