package unnamed;

/**
 * A status bar that shows a loading icon and, optionally, the amount of
 * data transferred.
 *
 */
public final class TrafficStatusBar extends ItemList
{

    /**
     * Refresh counter.
     */
    private int updateCount;
    
    /**
     * Unit shown after the data amount.
     */
    private String unitLabel = "KB";
    
    /**
     * Whether the data amount text is shown next to the icon.
     */
    public boolean combined;
    
    /**
     * animated icon.
     */
    private static String[] loadIcons = {
      "app/loadIcon01.png",
      "app/loadIcon02.png",
      "app/loadIcon03.png",
      "app/loadIcon04.png"};
    
    
    /**
     * Constructor - initialize individual items in the group.
     * @param id the screen ID
     * @param comb the flag to determine whether to combine text and icon
     */
    public TrafficStatusBar(int id, boolean comb)
    {   
        // The combined bar uses its own style.
        super(id, comb ? "comb-bar" : "default-style", false);
        
		AnimatedIcon loadIcon = new AnimatedIcon(
		              1,
		              "default-style", "traffic-item", 
		              loadIcons, false, "", 
		              true, true);
		        
		addItem(loadIcon);

		// Item 2, the text, exists only for a combined bar; layout and refresh check for null.
		if (comb)
		{
		    ListItem statusText = new ListItem("traffic-item", 
		    		2, "traffic-item", "");
		    
		    addItem(statusText);
		}
		
	    combined = comb;
	    
        thickness = 8;
        updateCount = 0;
        
    }
    
    
    /* (non-Javadoc)
     * @see unnamed.ItemList#layoutItems(int, int, int, int)
     */
    public final void layoutItems(int x, int y, 
    		int availWidth, int availHeight)
    {
		posX = 2;
		Record titlebar = Orientation.getRecord("titlebar");
		    
		if (titlebar != null)
		{
		    // The titlebar attribute is a percentage of the canvas height, so 10 on a 320 pixel
		    // canvas gives 32.
		    posY = titlebar.getAttribute((byte) 3) * 
		        AppContext.getCanvas().getHeight() / 100;
		}
		
		UiItem statusIcon = this.getItem(1);
		statusIcon.posX = posX + this.getPaddingLeft();
        statusIcon.posY = posY + this.getPaddingTop();
        statusIcon.width = statusIcon.getContentWidth() +
	        statusIcon.getPaddingLeft() + statusIcon.getPaddingRight();
        statusIcon.height = statusIcon.getContentHeight() + 
	        statusIcon.getPaddingTop() + statusIcon.getPaddingBottom();
        
        width = this.getPaddingLeft() + statusIcon.getContentWidth() + this.getPaddingRight();
        height = this.getPaddingTop() + statusIcon.getContentHeight() + this.getPaddingBottom();
        
		UiItem statusText = this.getItem(2);
		
		if (statusText != null)
		{
		    statusText.posX = statusIcon.posX + 
		    	statusIcon.getContentWidth();
		    
	        // Width is sized for five digits so the bar does not resize as the count grows.
	        String text = "99999 " 
	        	+ unitLabel;
	        
	        int tw = statusText.style.getFont().stringWidth(
	        	text) + statusText.getPaddingLeft() + statusText.getPaddingRight();
	        
	        statusText.width = tw;
	        width += tw;
	        tw = statusText.style.getLineHeight() + 
        		statusText.getPaddingTop() + statusText.getPaddingBottom();
	        
	        statusText.height = tw;
	        
	        if (getPaddingTop() + tw + getPaddingBottom() > height)
	        {
	            height = getPaddingTop() + tw + getPaddingBottom();
	        }
	        
	        // Center both items vertically
	        y = posY + getPaddingTop();
	        tw = height - getPaddingTop() - getPaddingBottom();
	        statusIcon.posY = y + 
	        	(tw - statusIcon.getContentHeight()) / 2;
	        
	        statusText.posY = y + (tw - statusText.height) / 2;
		}   	
    	
		laidOut = true;
		needsLayout = false;
    }
    
    
    /* (non-Javadoc)
     * @see unnamed.UiItem#getValue()
     */
    public final Object getValue()
    {
        return null;
    }

    
    /* (non-Javadoc)
     * @see unnamed.UiItem#getText()
     */
    public final String getText()
    {
        return null;
    }

    
    /* (non-Javadoc)
     * @see unnamed.UiItem#setValue(java.lang.Object)
     */
    public final void setValue(Object value) {}

    
    /* (non-Javadoc)
     * @see unnamed.UiItem#setLabel(java.lang.String)
     */
    public final void setLabel(String label) {}

    
    
    /**
     * Returns the extra width of the item.
     * @param y the y offset
     * @param h the height
     * @return 0 always
     */
    public final int getExtraWidth(int y, int h)
    {
    	return 0;
    }

    
    /**
     * Updates the data amount text.
     * @return true if the bar needs to be redrawn
     * @see unnamed.ItemList#refresh()
     */
    public final boolean refresh()
    {
    	boolean changed = false;
    	
    	ListItem statusText = (ListItem) getItem(2);
    	
    	updateCount++;
    	
    	if (statusText != null)
    	{ 
    		String oldText = statusText.text;
    		// The two counts are added and shown in units of 1024.
    		int kb = AppContext.getInstance().mapController.getBytesReceived() + 
    			AppContext.getInstance().mapController.getBytesSent();
    		
    		String stext = "";
    		
    		if (kb < 1024)
    		{
    			// Under 1024 it shows hundredths: 512 gives 50 and "0.50", 20 gives 1 and "0.01".
    			int hundredths = (kb * 100) >> 10;
    			stext = "0." + (hundredths < 10 ? "0" : "") + hundredths;
    		}
    		else
    		{
    			// 1024 or more drops the remainder: 3000 gives "2".
    			stext = "" + (kb >> 10);
    		}
    		
    		stext += " " + unitLabel;
    		
    	    statusText.setText(stext);
    	    
    	    changed = !stext.equals(oldText);
    	}
    	
    	// Force a redraw every fifth refresh
    	if (updateCount % 5 == 0)
    		changed = true;
    	
        // super.refresh runs first, so it always runs even when changed is already true.
        if ((super.refresh() || changed))
            return true;
    	
        return false;
    }
}
