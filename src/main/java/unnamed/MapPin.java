package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a waypoint, starting location, or ending location.
 *
 */
public final class MapPin extends MapItem
{

	/**
	 * Default waypoint icon.
	 */
	private static Image greenIcon = ImageCache.getInstance().getImage("onMap/pin_green.png");
	/**
	 * Favorite waypoint icon.
	 */
	private static Image favoriteIcon = ImageCache.getInstance().getImage("onMap/pin_favorite.png");
	/**
	 * Blue pin icon.
	 */
	private static Image blueIcon = ImageCache.getInstance().getImage("onMap/pin_blue.png");
	/**
	 * Red pin icon.
	 */
	private static Image redIcon = ImageCache.getInstance().getImage("onMap/pin_red.png");

	/**
	 * Image strip that contains the pin numbers.
	 */
	private static Image numbersIcon = 
	   ImageCache.getInstance().getImage("onMap/pinsNumbers.png");

	/**
	 * Start pin flag.
	 */
	private static Image startFlagIcon = 
	   ImageCache.getInstance().getImage("onMap/flagStart.png");

	/**
	 * End pin flag.
	 */
	private static Image endFlagIcon = 
	   ImageCache.getInstance().getImage("onMap/flagEnd.png");

	/**
	 * The offset at which the number is drawn on the pin.
	 */
	private static int iconOffset = 0;

	/**
	 * The type of pin to display.
	 */
	private int pinType;

	/**
	 * The number shown on the pin.
	 */
	private int number;
	
	/**
	 * Constructor
	 * @param id the id of the item
	 * @param att attached data
	 * @param pinType type
	 * @param num number
	 */
	public MapPin(int id, Attachment att, int pinType, int num)
	{
		// No extra data is passed to MapItem here; the icon comes from getIcon.
		super(id, att, null);
		
		number = num;

		this.pinType = pinType;
	}
	
   
    /*
     * (non-Javadoc)
     * @see unnamed.MapItem#paintItem(int, int, int, int, 
     *    javax.microedition.lcdui.Graphics)
     */
    public final void paintItem(int x, int y, int iw, int ih, Graphics g)
    {
    	super.paintItem(x, y, iw, ih, g);
    }
    
    
    /**
     * Draws the pin's number over the pin.
     * @param g the graphics context
     */
    public final void paintNumber(Graphics g)
    {
    	super.paintNumber(g);
    	
    	// Number 0 or below draws no number.
    	if (number > 0)
    	{
    		int[] pos = position;
    		// Entries number-1 and number give the left and right edge of this number's image in
    		// the strip; number must be less than the array length.
    		int offset = AppConfig.getRegionCodes()[number - 1];
    		int offset2 = AppConfig.getRegionCodes()[number];
    		
    		// Draws only when the slice lies inside the strip's width.
    		if (numbersIcon != null && 
    			offset >= 0 && offset2 <= numbersIcon.getWidth())
    		{
    			g.drawRegion(numbersIcon, offset, 0, 
    					offset2 - offset, numbersIcon.getHeight(), 0, 
    					pos[0] + iconOffset, 
    					pos[1] - getIcon().getHeight() + iconOffset, 0);
    		}
    	}
    }
    
    
    /**
     * Draws the pin.
     * @param g the graphics context
     */
    public final void paintPin(Graphics g)
    {
    	// Draws the marker for this pin type.
    	paintMarker(MapItem.markerForType(pinType), g);
    }
    
    
    /* (non-Javadoc)
     * @see unnamed.MapItem#getPaddingX()
     */
    public final int getPaddingX()
    {
        return 0;
    }

    /* (non-Javadoc)
     * @see unnamed.MapItem#getPaddingY()
     */
    public final int getPaddingY()
    {
        return 0;
    }
    
    
    /* (non-Javadoc)
     * @see unnamed.MapItem#getIcon()
     */
    public final Image getIcon()
    {
    	Image icon = null;
    	
    	switch (pinType)
    	{
	    	// Types 1, 3, 4, 5 and 6 have their own icons; any other type, 2 included, uses the
	    	// green pin.
	    	case 1 :
	    		icon = favoriteIcon;
	    		break;
	    		
	    	case 3 :
	    		icon = blueIcon;
	    		break;
	    		
	    	case 4 : 
	    		icon = redIcon;
	    		break;
	    		
	    	case 5 :
	    		icon = startFlagIcon;
	    		break;
	    		
	    	case 6 :
	    		icon = endFlagIcon;
	    		break;
	    		
	    	default :
	    		icon = greenIcon;
	    		break;
    	}

    	return icon;
    }
    
    
    
    /* (non-Javadoc)
     * @see unnamed.MapItem#getNumberText()
     */
    public final String getNumberText()
    {
        return String.valueOf(number);
    }
    
    
    /* (non-Javadoc)
     * @see unnamed.MapItem#setData(java.lang.Object)
     */
    public final void setData(Object o)
    {
        super.setData(o);
    }
    
        
    /*
     * (non-Javadoc)
     * @see unnamed.MapItem#resetSelection(int)
     */
    public final void resetSelection(int pos)
    {
        // Start and end flags are never selected
        if ((pinType == 5) || (pinType == 6))
        {
        	selectedIndex = -1;
        }
    	else
    	{
    		super.resetSelection(pos);
    	}
    }

}
