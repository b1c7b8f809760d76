/*
 * Text item that draws icons stacked beside its text and narrows the text to make room for them.
 * loadIcons fetches the icons from the image cache and sizes the item to the first one.
 * computeHeight2 gives the width of the icon column (the fixed width or else the widest icon).
 * wrapText, getX and paintContent subtract that width from the text area. The text's side is
 * chosen by the style alignment: 0 puts the text right of the icons, and 2 puts the icons at the
 * right edge. paintContent draws the text through the parent first, restores the clip, then paints
 * the icons top to bottom.
 */
package unnamed;

/**
 * Text item with one or more icons beside it
 */
public class IconLabel extends MultiLineTextItem
{

    public LazyImage[] icons;

    /**
     * A value of -1 means no fixed width; any value above -1 also switches painting to drawing one
     * frame of an icon strip.
     */
    private int fixedIconWidth = -1; // by default, icon width is determined by widest icon

    /**
     * Frame index within an icon strip, used with a fixed icon width
     */
    private int iconGap = -1;


    public IconLabel(int x, int y, int width, String title, Object value, String[] picName, boolean wrap)
    {
        super(x, y, width, title, value, wrap);
        this.loadIcons(picName);
    }

    public IconLabel(int x, int y, int width, String title, Object value, LazyImage singlePic, boolean wrap)
    {
        super(x, y, width, title, value, wrap);
        if(singlePic != null)
        this.icons = new LazyImage[]{singlePic};
    }

    public IconLabel(int x, int y, int width, String title, Object value, String picName, boolean wrap, int iconFixedWidth, int idx)
    {
        super(x, y, width, title, value, wrap);
        this.fixedIconWidth = iconFixedWidth;
        this.iconGap = idx;
        this.loadIcons(new String[]{picName});
    }

    /**
     * Loads the icons and sizes the item to the first one
     */
    public final void loadIcons(String[] path)
    {
        // A null array or an empty first name leaves the item without icons, so it paints as plain
        // text.
        if( path == null || UnitFormatter.isEmpty(path[0]) )
        {
            icons = null;
        }
        else
        {
            icons = new LazyImage[path.length];
            for (int k = 0; k< path.length; k++)
            {
                icons[k] = ImageCache.getInstance().getOrCreateEntry((byte)1, path[k]);
            }
            // If the first image is not available, the earlier width and height are kept.
            if(icons == null || icons[0] == null ||icons[0].getImage() == null)
            {
                return;
            }
            // For example, a first icon 24 wide and 18 high with insets of 2 on each side gives 28
            // by 22; a fixed width replaces the icon's own width.
            width = (fixedIconWidth > -1 ? fixedIconWidth : icons[0].getImage().getWidth()) + getLeftInset() + getRightInset();
            height = icons[0].getImage().getHeight() + getTopInset() + getBottomInset();
        }
    }

    /**
     * Wraps the text in the width left beside the icons
     */
    public void wrapText(int viewablePaneWidth)
    {
        if (icons != null)
        {
            // Removes the icon column, plus half the secondary key as a gap for alignments 0 and
            // 2. A 200 pane with 32-wide icons and a key of 10 wraps at 163.
            viewablePaneWidth -= this.computeHeight2();

            if(style.getAlignment() == 0)
            {
                viewablePaneWidth -= AppConfig.getSecondaryKey()/2;
            }
            else if (style.getAlignment() == 2)
            {
                viewablePaneWidth -= AppConfig.getSecondaryKey()/2;
            }
        }
        super.wrapText(viewablePaneWidth);
    }

     public int getX()
     {
        int offset = super.getX();
        if (icons != null)
        {
        	// The gap is added only when the parent offset is positive, but the icon column width
        	// is always added when icons exist.
        	if (offset > 0)
        	{
	            if(style.getAlignment() == 0)
	            {
	                offset += AppConfig.getSecondaryKey()/2;
	            }
	            else if (style.getAlignment() == 2)
	            {
	                offset += AppConfig.getSecondaryKey()/2;
	            }
        	}
	       // Room For Icon
	       offset += this.computeHeight2();
        }

        return offset;
     }
     
     public final int getY()
     {
        int offset = super.getY();
        if (icons != null)
        {
	       // Total height of the stacked icons; the larger of that and the parent's value is
	       // returned.
	       int offset2 = 0;
	
	        for (int k=0; k <icons.length; k++)
	        {
	        if(icons[k] != null)
	           offset2 += icons[k].getHeight2();
	        }
	
	        offset = offset2>offset?offset2:offset;
        }
        return offset;
     } 


    public void paintContent(int x, int y, int width, int height, Painter g)
    {
        if (icons == null)
        {
            super.paintContent(x, y, width, height, g);
            return;
        }

        byte align = style.getAlignment();

        // Restore Graphics
        int xx = g.getClipX();
        int yy = g.getClipY();
        int ww = g.getClipWidth();
        int hh = g.getClipHeight();

        int imgw = this.computeHeight2();

        // Text Render
        switch(align)
        {
        case 0:
            // Alignment 0 moves the text right by the icon width plus the gap. Alignment 1 only
            // narrows it. Alignment 2 narrows it by the icons and the gap, leaving them room at
            // the right.
            super.paintContent(x+imgw+AppConfig.getSecondaryKey()/2, y, width-imgw-AppConfig.getSecondaryKey()/2, height, g);
            break;

        case 1:
            super.paintContent(x,y, width-imgw, height, g);
            break;

        case 2:
            super.paintContent(x,y, width-imgw-AppConfig.getSecondaryKey()/2, height, g);
            break;
        }

        // The parent painting may change the clip, so the saved clip is restored before the icons
        // are drawn.
        g.setClip(xx, yy, ww, hh);

        int img_x = 0;
        for (int k = 0; k<icons.length; k++)
        {
            // Icons without an image are skipped and do not advance y.
            if (icons[k] == null || icons[k].getImage() == null)
            {
                continue;
            }
            switch (align){
            case 0:
                img_x = x;
                break;

            case 1:
                // Centred icon: with a width of 100 and an icon 20 wide, img_x is x + 40.
                img_x = x + (width - (fixedIconWidth > -1?fixedIconWidth:icons[k].getWidth2()))/2;
                break;

            case 2:
                img_x = x + (width - (fixedIconWidth > -1?fixedIconWidth:icons[k].getWidth2()));
                break;

            }

            if (fixedIconWidth > -1)
            {
                g.drawImageRegion(icons[k], fixedIconWidth * iconGap, 0, fixedIconWidth, icons[k].getHeight2(), img_x, y, 0);
            }
            else
            {
            	g.drawImage(icons[k], img_x, y, 20);
            }
            // Each icon is drawn below the previous one.
            y += icons[k].getHeight2();
        }
    }

    /**
     * Width taken by the icons: the fixed width, or else the widest icon
     */
    private int computeHeight2()
    {
        int maxWidth = 0;
        if (fixedIconWidth > -1)
        {
            maxWidth = fixedIconWidth;
        }
        else
        {
            if (icons != null)
            {
                for (int k = 0; k <icons.length; k++)
                {
                    if (icons[k] != null && icons[k].getWidth2() > maxWidth)
                    {
                        maxWidth = icons[k].getWidth2();
                    }
                }
            }
        }
        return maxWidth;
    }
     
}
