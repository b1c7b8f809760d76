/*
 * Adds a second image beside an icon text item. The reported width grows by the image width plus a
 * gap that depends on alignment, and the height becomes the larger of the two. Painting narrows
 * the area passed to the parent, then draws the image at the aligned edge or centre.
 */
package unnamed;

/**
 *
 *	An icon text item with an additional image beside the text
 *
 */
public final class IconItem2 extends IconTextItem
{
	private LazyImage icon2;
	
    public IconItem2(int id, int itemWidth, int itemHeight, boolean hasStar, String content, LazyImage icon, int[] ids, String[] labels, LazyImage icon2)
    {
    	super(id, itemWidth, itemHeight, hasStar, content, icon, ids, labels);
    	this.icon2 = icon2;
    }
	
	public final int getX()
	{
		int result = super.getX();
		if(this.icon2!= null)
		{
			int size = this.icon2.getImage().getWidth();
			
			result += size;
			// Alignment 0 adds the gap metric 3, alignment 2 adds metric 5, and alignment 1 adds
			// no gap.
			if(style.getAlignment() == 0)
			{
				result += style.getMetric((byte) 3);
			}
			else if((style.getAlignment() == 2 ) )
			{
				result += style.getMetric((byte) 5);
			}
		}
		return result;
	}
	
	public final int getY()
	{
		int result = super.getY();
		if(this.icon2!= null)
		{
			int size = this.icon2.getImage().getHeight();
			if(size > result)
			{
				result = size;
			}
		}
		return result;
	}
	
	public final void paintContent(int x, int y, int w, int h, Painter painter)
	{
		if(this.icon2 == null)
		{
			super.paintContent(x, y, w, h, painter);
			return;
		}
		byte align = style.getAlignment();
		int dx = this.icon2.getImage().getWidth();
		// Saves the cached extents and, for the parent's call, replaces them with the parent's own
		// extents, which exclude icon2; the saved values are restored afterwards.
		int ax = this.cachedX;
		int ay = this.cachedY;
		this.cachedX = super.getX();
		this.cachedY = super.getY();
		switch(align)
		{
			case 0:
				{
					super.paintContent(x + (dx + style.getMetric((byte) 3)),y,w - (dx+style.getMetric((byte) 3)), h, painter);	
				}
			break;
			case 1:
				{
					super.paintContent(x,y,w-dx, h, painter);	
				}
			break;
			case 2:
				{					
					super.paintContent(x,y,w-(dx+ style.getMetric((byte) 5)), h, painter);	
				}
			break;			
		}
		this.cachedX = ax;
		this.cachedY = ay;		
		
		ax = 0;
		switch(align)
		{
			case 0:
				{
					ax = x;
				}
			break;
			case 1:
				{
					// Centred: w 100 and a 20-pixel image give x + 40.
					ax = x+(w - this.icon2.getImage().getWidth() )/2;
				}
				break;
			case 2:
				{
					ax = x +(w - this.icon2.getImage().getWidth() );
				}
				break;			
		}
		painter.drawImage(this.icon2, ax ,y, 20);		
	}
	
}
