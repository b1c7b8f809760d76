/*
 * Scrolling log list: each appended line becomes a label item, old lines are trimmed in halves
 * once a limit is passed, and after every append the rows are relaid so the view stays anchored to
 * the newest line. appendLine drives layout, which places the newest row below its predecessor and
 * then shifts all rows so they either start at the top gap or end at the bottom gap. paint draws
 * every row clipped to the view.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LogView
	extends ItemList
{
	private boolean needLayout = false;
        /**
         * Running total of text length over the lines kept; appendLine adds each new line's length
         * and subtracts each removed line's length.
         */
        private int charactersCounter = 0;
        
	 public LogView(int commandId,String itemName, String itemData, boolean bottomUp)
         {
            super( commandId,itemName, itemData, true, bottomUp);
	
         }
	
        public final void appendLine(String text)
	{
            // Any exception in append, trim or layout is caught and dropped, so callers never see
            // one.
            try {
                    Vector data = this.children;
                    data.addElement( new LabelItem( "top-full", -1, "debug-console-item", text));
                    charactersCounter+=text.length();
                    // check if reach max counter index or max character index
                    final int MAX_SLICE_OF_LOG = 1000000;
                    final int MAX_CHAR_IN_LOG = 1000000000;
                    // Past either limit the oldest half is dropped, for example 1000001 lines
                    // remove the first 500000, each subtracting its length from the counter.
                    if (this.getChildCount() > MAX_SLICE_OF_LOG || charactersCounter>MAX_CHAR_IN_LOG) {
                        // delete
                        int delete = getChildCount()/2;
                        for (int i=0;i<delete;i++) {
                            LabelItem lb = (LabelItem)  data.elementAt(0);
                            charactersCounter-=lb.text.length();
                            data.removeElementAt(0);
                        }
                    }
                    this.layout( this.width, this.width, this.height, this.height);
	    } catch (Exception e) {
            }
	}	
	
	public final int getFocusedId()
	{
		return super.getFocusedId();
	}	
	
	public void layout(int targetSize, int maxSize, int columnTargetSize, int columnMaxSize)
	{
		int borderWidth = getLeftSpace();
		int borderHeight = getRightSpace();
		int gap0 = getTopSpace();
		int gap1 = getBottomSpace();
		// Usable row width is the maximum less the left and right spaces; usable column height
		// likewise loses the top and bottom gaps.
		borderWidth = maxSize - (borderWidth + borderHeight);
		columnMaxSize = columnMaxSize - (gap0 + gap1);
		if (this.needLayout)
		{
			int offsetY = this.offsetY + gap0;
			int i = 0;
			while (i < getChildCount() - 1)
			{
				Item row = getChild(i);
				if (row.format.getKind((byte) 0) == 1) {
					// Rows whose format kind at index 0 is 1 take a percentage of the usable
					// width, e.g. 50 percent of 200 gives 100.
					row.width = borderWidth * row.format.getPercent((byte) 1) / 100;
				}
				row.layout( row.width, row.width, row.height, row.height);
				row.offsetY = offsetY;
				offsetY += row.height;
				i++;
			}
		}
		if (getChildCount() > 0)
		{
			Item newestRow = getChild(getChildCount() - 1);
			if (newestRow.format.getKind((byte) 0) == 1) {
				newestRow.width = borderWidth * newestRow.format.getPercent((byte) 1) / 100;
			}
			newestRow.layout( targetSize, borderWidth, columnTargetSize, columnMaxSize);
			if (getChildCount() == 1) {
				newestRow.offsetY = (this.offsetY + gap0);
			} else {
				newestRow.offsetY = (getChild(getChildCount() - 2).offsetY + getChild(getChildCount() - 2).height);
			}
			int offset = 0;
			int oldBottom = getChild(0).offsetY;
			// If all rows fit, they are shifted so the first starts at the top gap; otherwise so
			// the newest ends at the bottom gap. Example: view at 0, height 100, no gaps, rows
			// spanning 0 to 120 give offset -20.
			if (newestRow.offsetY + newestRow.height - oldBottom <= columnMaxSize)
			{
				if (oldBottom != this.offsetY + gap0) {
					offset = this.offsetY + gap0 - oldBottom;
				}
			}
			else if (newestRow.offsetY + newestRow.height != this.offsetY + this.height - gap1) {
				offset = this.offsetY + this.height - gap1 - (newestRow.offsetY + newestRow.height);
			}
			if (offset != 0) {
				shiftChildren(offset);
			}
		}
		this.needLayout = false;
	}	
	
    public void paint( Graphics g)
    {
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth  = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        int oldColor  = g.getColor();
        if (Alignment.getInstance()!=null)
            Alignment.getInstance().paintContents( offsetX,offsetY, width, height, g);
        for( int i=0; i<getChildCount(); i++) {
            Item child = getChild(i);
            // Each child gets the view's clip, and the caller's clip and color are restored once
            // all children are painted.
            g.setClip( offsetX, offsetY, width, height);            
            child.paint(g);
        }
        g.setClip( oldX, oldY, oldWidth, oldHeight);
        g.setColor( oldColor);
        
          
    }

    public final boolean isKeyConsumed(int key, int keyCode)
    {
        // Only these two key and key-code pairs count as consumed; every other pair returns false.
        if ((keyCode==6 && key==56) || 
            (keyCode==1 && key==50)) {
            return true;
        }
        return false;
    }	
	
}
