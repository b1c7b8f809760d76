/*
 * Shows either one image or a run of image frames as a selectable item, and animates the frames
 * while the item is neither focused-and-selectable nor highlighted. The frames are LazyImage
 * entries fetched from ImageCache by name, or a single LazyImage passed in directly; initFrames
 * sizes the item from the first frame plus the style insets. Each call to isInteractive is one
 * animation tick: it moves frameIndex by step and reports whether the frame moved, and
 * paintContent then draws the chosen frame aligned inside the given box. Style changes and release
 * reset frameIndex to 0, and useFocusedStyle and onUpdate can drop decoded frame images so that
 * they reload on their next use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedImageItem extends Widget2 implements ItemBounds
{
    private String title;
    /**
     * Null when no usable first image was found; otherwise frameIndex indexes into it.
     */
    public LazyImage[] frames;
    private int frameIndex;
    /**
     * Set by useAlternateStyle and cleared by useFocusedStyle; while it is false, a selectable
     * item neither animates nor paints anything but frame 0.
     */
    public boolean suspended = false;
    public boolean cycling = false;
    /**
     * True wraps from the last frame back to frame 0; false makes the animation run forward and
     * then back.
     */
    public boolean looping = false;
    /**
     * Drawn in place of the frames while the item is highlighted; null when no hint name was
     * given.
     */
    private LazyImage hint;
    /**
     * Added to frameIndex on each tick; when not looping, its sign flips at each end.
     */
    public int step = 1;
    
    public AnimatedImageItem(int screenId, LazyImage icon, int x, int y)
    {
        this(screenId, icon, x, y, false);
    }

    /**
     * Wraps an already built LazyImage as the only frame; unlike the constructors that go through
     * initFrames, width and height are not computed here.
     */
    public AnimatedImageItem(int action, LazyImage source, int x, int y, boolean animated)
    {
        super(action, x, y, animated);
        this.frames = new LazyImage[]{source};
    }

    public AnimatedImageItem(int action, int x, int y, String[] images, boolean animated, String label)
    {
        this(action, x, y, images, animated, label, false, false);
    }

    public AnimatedImageItem(int action, int x, int y, String[] images, boolean renderEveryFrame,
        String caption, boolean animate, boolean loop)
    {
        this(action, x, y, images, null, renderEveryFrame, caption, animate, loop);
    }

    public AnimatedImageItem(int action, int x, int y, String[] mainImages, String hintImage,
            boolean renderEveryFrame, String caption, boolean animate, boolean loop)
    {
        super(action, x, y, renderEveryFrame);
        this.title = caption;
        // cycling must be set before initFrames, because initFrames reads it to choose the cache
        // entry type in fullscreen mode.
        this.cycling = animate;
        initFrames(mainImages);
        // The hint uses cache entry type 2 when animate is true and type 1 otherwise, whether or
        // not the screen is fullscreen.
        if (hintImage != null)
            this.hint = ImageCache.getInstance().getOrCreateEntry(animate ? (byte) 2 : (byte)1,
                    hintImage);
        this.looping = loop;
    }

    /**
     * Does nothing when icons is null or its first name is empty, so frames keeps its earlier
     * value. When the first frame yields no image, frames becomes null and width and height keep
     * their earlier values.
     */
    private void initFrames(String[] icons)
    {
        int entryType = 1;
        if (AppConfig.isFullscreen())
            entryType = cycling?2:1;

        if (icons != null && !UnitFormatter.isEmpty(icons[0]))
        {
            frames = new LazyImage[icons.length];
            for (int idx = 0; idx < icons.length; idx++)
                frames[idx] = ImageCache.getInstance().getOrCreateEntry(
                    (byte)entryType, icons[idx]);
            // getImage loads the first frame now, so that the item's size is known before it is
            // painted.
            if (frames[0].getImage()  != null)
            {
                this.width = frames[0].getImage().getWidth()+getLeftInset() +getRightInset();
                this.height = frames[0].getImage().getHeight()+getTopInset() +getBottomInset();
            }
            else
            {
                frames = null;
            }
        }
    }

    /**
     * Replaces the frames with the named images and starts again from the first frame.
     */
    public final void setImages(String[] images)
    {
        initFrames(images);
        this.frameIndex = 0;
        invalidate();
    }

    /**
     * Passes AppConstants.DEFAULT_X as x and iconId as y, with a single frame, no caption and no
     * animation.
     */
    public AnimatedImageItem(int qualifier, String source, int iconId)
    {
        this(qualifier, AppConstants.DEFAULT_X, iconId, new String[] { source }, false, null);
    }

    /**
     * Passes iconId as x and size as y.
     */
    public AnimatedImageItem(int qualifier, String source, int iconId, int size)
    {
        this(qualifier, iconId, size, new String[] { source }, false, null);
    }

    public AnimatedImageItem(int qualifier, String source, int iconId, boolean useCache)
    {
        this(qualifier, AppConstants.DEFAULT_X, iconId, new String[] { source }, useCache, null);
    }

    /**
     * Does not move the frame when the item is highlighted, or is selectable while not suspended,
     * because paintContent then shows the hint or frame 0. With 3 frames, step 1 and no looping,
     * the index runs 0,1,2,2,1,0,0,1: each end frame repeats once, because the same tick clamps
     * the index and reverses the step.
     */
    public final boolean isInteractive()
    {
        if ((this.selectable && !this.suspended) || this.highlighted)
            return false;

        if(frames != null && frames.length > 1 && cycling)
        {
            this.frameIndex += this.step;
            if(this.frameIndex >= frames.length)
            {
                if (this.looping)
                    this.frameIndex = 0;
                else
                {
                    this.frameIndex = frames.length - 1;
                    this.step = -this.step;
                }
            }
            else if (this.frameIndex < 0)
            {
                this.frameIndex = 0;
                this.step = -this.step;
            }
            return true;
        }
        return false;
    }

    /**
     * Pixel height of the current frame's image, or 0 when there are no frames; computeHeight
     * instead returns the stored height including the insets.
     */
    public final int getY()
    {
        return (frames != null && frames[frameIndex] != null 
                ? frames[frameIndex].getHeight2() 
                : 0);
    }

    public final int computeWidth()
    {
        return this.width;
    }

    public final int computeHeight()
    {
        return this.height;
    }

    /**
     * The width counterpart of getY.
     */
    public int getX()
    {
        return (frames != null && frames[frameIndex] != null 
                ? frames[frameIndex].getWidth2() 
                : 0);
    }

    /**
     * Returns screenId for the select action, unless type is 53 or the item is highlighted; any
     * other input returns 0.
     */
    public final int handleInput(int type, int i2)
    {
        if (i2 == KeyConstants.ACTION_SELECT &&
                type != 53 &&
                !this.highlighted)
            return this.screenId;
        return 0;
    }

    public void paintContent(int leftLimit, int topLimit, int minWidth, int minHeight, Painter dc)
    {
        LazyImage ii = null;
        int halign;
        int valign;

        // Choice of image: the hint while highlighted, frame 0 while selectable and not suspended,
        // and otherwise the current animation frame.
        if (this.highlighted && hint != null)
            ii = hint;
        else if (this.selectable && !this.suspended && frames != null)
            ii = this.frames[0];
        else if (frames != null)
            ii = this.frames[this.frameIndex];

        if (ii != null)
        {
            // Alignment 1 centers the image and 2 pushes it right; any other value keeps
            // leftLimit. For a box with minWidth 40 and an image 16 wide, the offset is 12 for 1
            // and 24 for 2.
            switch (halign = style.getAlignment())
            {
                case 1:
                    leftLimit += (minWidth - ii.getImage().getWidth())
                            / 2;
                    break;
                case 2:
                    leftLimit += minWidth - ii.getImage().getWidth();
                    break;
            }
            
            // Vertical placement reads style byte 12 and uses the same codes: 1 centers and 2
            // aligns to the bottom.
            switch (valign = style.getByte((byte) 12))
            {
                case 1:
                    topLimit += (minHeight - ii.getImage().getHeight())
                            / 2;
                    break;
                case 2:
                    topLimit += minHeight - ii.getImage().getHeight();
                    break;
            }
            dc.drawImage(ii, leftLimit, topLimit, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * A LazyImage becomes the single frame; null also passes the cast and gives one null frame,
     * which getX and getY report as 0. A String[] goes through initFrames. Any other type is
     * ignored and frames stays as it was. Unlike setImages, no invalidate follows.
     */
    public final void setValue(Object x)
    {
        try
        {
            try
            {
              frames =  new LazyImage[]{(LazyImage)x};
              this.frameIndex = 0;
            }catch(ClassCastException ce)
            {
                initFrames((String[])x);
                this.frameIndex = 0;
                return;
            }
        }catch(ClassCastException ce)
        {
        }
    }

    public final Object getValue()
    {
        return frames;
    }

    public final void setText(String x)
    { }

    public final String getText()
    {
        return this.title;
    }

    /**
     * Setting suspended lets a selectable item animate again, starting from frame 0.
     */
    public final boolean useAlternateStyle()
    {
        super.useAlternateStyle();
        this.frameIndex = 0;
        this.suspended = true;
        return true;
    }

    /**
     * Clearing suspended stops a selectable item from animating and makes paintContent show frame
     * 0, so the decoded images of the other frames are not needed while it stays focused.
     */
    public final boolean useFocusedStyle()
    {
        super.useFocusedStyle();
        this.frameIndex = 0;
        this.suspended = false;
        
        // When cycling, gaining focus releases every frame except the first, when frames is
        // non-null.
        if(cycling && frames != null)
        for(int i=1; i < frames.length; i++)
            frames[i].releaseImage();

        return true;
    }

    public final void onRelease()
    {
        super.onRelease();
        this.frameIndex = 0;
    }

    public final int getActionId()
    {
        return this.screenId;
    }

    public final int resetScroll()
    {
        return 0;
    }

    /**
     * Drops the decoded image of every frame; each one reloads on its next getImage call.
     */
    public final void onUpdate()
    {
        if(frames != null)
          for(int i=0; i <frames.length ; i++)
            frames[i].releaseImage();
    }
}
