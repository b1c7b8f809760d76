/*
 * Base for drawable widgets, holding position, size, a style record, a layout record, a parent
 * link and focus flags. Looks are picked by loading style ids offset from baseId: +1000 and +3000
 * for the alternate look, +2000 for focus and disable, and +4000 for an extra look, each used only
 * when that style exists. measure caches the content size from getX/getY and, in size mode 4,
 * derives width or height from it plus the insets, while invalidate marks layout as due and passes
 * it up the parent chain. draw removes margins, clips, renders the border element, then hands the
 * padded inner rectangle to paintContent.
 */
package unnamed;

/**
 * Abstract base class for widgets.
 */
public abstract class Widget2
{
    /** Parent container or null if root-level widget. */
    public Widget2 parent;

    /** Widget visibility flag. */
    public boolean visible;

    /** Identifier reported in hit results. */
    public final int screenId;

    public final boolean selectable;

    /** Whether this widget is currently highlighted. */
    public boolean highlighted;

    public int targetId;

    // x,y coordinates
    /** X coordinate for rendering. */
    public int posX;

    /** Y coordinate for rendering. */
    public int posY;

    /** Content width cached by the last measure. */
    public int cachedX;

    /** Content height cached by the last measure. */
    public int cachedY;

    // Width and height
    /** Computed width after layout. */
    public int width;

    /** Computed height after layout. */
    public int height;

    // Style
    /** Current style record. */
    public LayoutNode style;

    /** Last loaded layout record. */
    public DataRecord layout;

    /** Base style ID for this widget. */
    private int baseId;

    /** Current layout mode. */
    public byte mode;

    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;

    // Flags
    /** Whether measurement has been completed. */
    public boolean layoutDone;

    /** Whether layout needs recalculation. */
    public boolean needsLayout;

    /** When set, the widget is not drawn. */
    public boolean active;

    /** Set by disable(), cleared by enable(). */
    public boolean disabled;

    /**
     * Style metric 18, read once at construction.
     */
    public int headerHeight;

    /** Whether to suppress border drawing. */
    public boolean suppressBorder;

    /** Timestamp of last draw call. */
    private long drawTime;

    public int[] keys;
    public boolean dummyFlag;

    /**
     * Layout record id that refreshStyle reloads.
     */
    public final int defaultLayoutId;

    public Widget2(int screenId, int baseId, boolean selectable)
    {
        this(screenId, baseId, 0, selectable);
    }

    /**
     * The style must be loaded before headerHeight reads it, and loadLayout runs while layout is
     * still null so it always stores a record.
     */
    public Widget2(int screenId, int baseId, int layoutId, boolean selectable)
    {
        keys = null;
        this.screenId = screenId;
        this.visible = true;
        this.targetId = -1;
        this.layoutDone = false;
        this.needsLayout = true;
        this.active = false;
        this.selectable = selectable;
        this.highlighted = false;
        this.baseId = baseId;
        this.setBaseId(baseId);
        this.defaultLayoutId = layoutId;
        loadLayout(layoutId);
        this.mode = 1;
        this.headerHeight = style.getMetric((byte)18);
    }

    public final boolean setBaseId(int baseId)
    {
        return loadStyle(baseId, false);
    }

    /**
     * With updateBase false only the look changes and baseId stays the root for the offsets; for
     * example, pressing loads baseId+2000 and releasing returns to baseId.
     */
    public final boolean loadStyle(int baseId, boolean updateBase)
    {
        style = AppConstants.getInstance().getLayout(baseId);
        if(updateBase)
        {
            this.baseId = baseId;
        }
        return true;
    }

    /**
     * The record replaces the layout only when its id is non-zero or no layout exists yet, so a
     * missing id keeps the previous layout.
     */
    public final boolean loadLayout(int layoutId)
    {
        DataRecord res;
        if((res = AppConstants.getInstance().getRecord(layoutId)).id != 0 || layout == null)
        {
            layout = res;
            return true;
        } else
        {
            return false;
        }
    }

    public void refreshStyle()
    {
        // Reloads the current style id, which may be an offset look, and the default layout.
        setBaseId(style != null ? style.id : baseId);
        loadLayout(defaultLayoutId);
    }

    public final int getBaseId()
    {
        return baseId;
    }

    public void setParent(Widget2 parent)
    {
        this.parent = parent;
    }

    public void setSize(int w, int h)
    {
        width = w;
        height = h;
        invalidate();
    }

    /**
     * In mode 4 the size follows the content; for example, content 40 wide with left inset 3 and
     * right inset 5 gives width 48.
     */
    public void measure(int x, int y, int w, int h)
    {
        cachedX = getX();
        cachedY = getY();
        if(layout.getSizeMode((byte)0) == 4)
            width = cachedX + getLeftInset() + getRightInset();
        if(layout.getSizeMode((byte)2) == 4)
            height = cachedY + getTopInset() + getBottomInset();
        layoutDone = true;
        needsLayout = false;
    }

    /**
     * In mode 3 the stored width is used; other modes give content plus insets.
     */
    public int computeWidth()
    {
        if(layout.getSizeMode((byte)0) != 3)
            return getLeftInset() + getX() + getRightInset();
        else
            return width;
    }

    public int computeHeight()
    {
        if(layout.getSizeMode((byte)2) != 3)
            return getTopInset() + getY() + getBottomInset();
        else
            return height;
    }

    /**
     * Each inset adds an outer metric (7 to 10), a padding metric (3 to 6) and the border element
     * thickness, the same parts that draw removes.
     */
    public final int getLeftInset()
    {
        CanvasElement el = style.getStyle();
        return style.getMetric((byte)7) + style.getMetric((byte)3) + (el == null ? 0 : el.secondarySize);
    }

    public final int getRightInset()
    {
        CanvasElement el = style.getStyle();
        return style.getMetric((byte)9) + style.getMetric((byte)5) + (el == null ? 0 : el.secondarySize);
    }

    public final int getTopInset()
    {
        CanvasElement el = style.getStyle();
        return style.getMetric((byte)8) + style.getMetric((byte)4) + (el == null ? 0 : el.secondarySize);
    }

    public final int getBottomInset()
    {
        CanvasElement el = style.getStyle();
        return style.getMetric((byte)10) + style.getMetric((byte)6) + (el == null ? 0 : el.secondarySize);
    }

    /**
     * Checks overlap with the parent's inner rectangle using exclusive edges; a widget without a
     * parent always counts as overlapping.
     */
    public final boolean intersects()
    {
        int tmpWidth;
        int tmpHeight;
        int tmpX;
        int tmpY;
        if(parent != null)
        {
            tmpX = parent.posX + parent.getLeftInset();
            tmpWidth = parent.posX + parent.computeWidth() - parent.getRightInset();
            tmpY = parent.posY + parent.getTopInset();
            tmpHeight = parent.posY + parent.computeHeight() - parent.getBottomInset();
            if(posX < tmpWidth && posX + width > tmpX && posY < tmpHeight && posY + height > tmpY)
                return true;
            else
                return false;
        } else
        {
            return true;
        }
    }

    /**
     * True while a measure is still due, either because layout was invalidated or because it never
     * completed.
     */
    public final boolean isReady()
    {
        return needsLayout || !layoutDone;
    }

    public final void invalidate()
    {
        needsLayout = true;
        // Only content-sized widgets (mode 4 on either axis) push invalidation upward. It stops at
        // the container's root widget and below a SimpleMenuItem parent or grandparent.
        if(parent == null || layout.getSizeMode((byte)0) != 4 && layout.getSizeMode((byte)2) != 4)
            return;

        // overlay is the container's root widget, where the upward propagation stops.
        KeyConstants screen = getContainer();
        Widget2 overlay = screen != null ? screen.container : null;
        if(this != overlay && parent != overlay)
            if(parent instanceof SimpleMenuItem || parent.parent != null && (parent.parent instanceof SimpleMenuItem))
                return;
            else
                parent.invalidate();
    }

    public void draw(Painter gc)
    {
        // A set active flag or a false visible flag skips drawing entirely.
        if(active || !visible)
            return;

        drawTime = System.currentTimeMillis();
        int x = posX;
        int y = posY;
        int wd = width;
        int ht = height;
        int cy = 0;
        int ch = 0;
        int cx = 0;
        CanvasElement el = style.getStyle();
        int imgWidth = 0;
        int imgHeight = 0;
        if(el != null)
        {
            imgWidth = el.getWidth();
            imgHeight = el.getHeight3();
        }
        // The margins shift the origin and shrink the box; for example, width 100 with horizontal
        // margins 4 and 6 leaves wd 90. cx, ch and y are reused as temporaries here.
        x += (cx = style.getMetric((byte)7));
        cy = y += style.getMetric((byte)8);
        wd -= ch = style.getMetric((byte)7) + style.getMetric((byte)9);
        ht -= y = style.getMetric((byte)8) + style.getMetric((byte)10);
        // A border image wider than the box spreads evenly; for example, an image 100 wide over wd
        // 90 moves x left by 5 and sets wd to 100.
        int imageBleed = imgWidth - wd;
        if(imgWidth > 0 && imageBleed > 0)
        {
            x -= imageBleed / 2;
            wd += imageBleed;
        }
        // When the image has a height, the clip is extended upward by that height so the image
        // above the box is drawn; the previous clip y and height are kept in cx and ch. Without
        // it, clipRect narrows the current clip.
        if(imgHeight > 0)
        {
            cx = gc.getClipY();
            ch = gc.getClipHeight();
            gc.setClip(x, cy - imgHeight, wd, ht + imgHeight);
        } else
        {
            gc.clipRect(x, cy, wd, ht);
        }
        if(el != null)
        {
            if(!suppressBorder)
                el.render(x, cy, wd, ht, gc);
            // The border thickness is removed from every side before the content is laid out.
            x += el.secondarySize;
            cy += el.secondarySize;
            wd -= el.secondarySize * 2;
            ht -= el.secondarySize * 2;
        }
        if(imgHeight > 0)
            gc.setClip(x, cx, wd, ch);
        int padLeft = style.getMetric((byte)3);
        int padRight = style.getMetric((byte)5);
        int padTop = style.getMetric((byte)4);
        // The content rectangle also excludes padding metrics 3, 5, 4 and 6.
        paintContent(x + padLeft, cy + padTop, wd - padLeft - padRight, ht - padTop - style.getMetric((byte)6), gc);
        System.currentTimeMillis();
    }



    public void translateX(int dx)
    {
        posX += dx;
    }

    public void translateY(int dy)
    {
        posY += dy;
    }

    /**
     * Asks each parent in turn; the base version returns null at the root, so only an override
     * higher up supplies a container.
     */
    public KeyConstants getContainer()
    {
        if(parent == null)
            return null;
        else
            return parent.getContainer();
    }

    public abstract void paintContent(int x, int y, int w, int h, Painter gc);

    public boolean useAlternateStyle()
    {
        // A highlighted widget takes +3000 when it exists; otherwise, or when not highlighted,
        // +1000 is used if it exists. The method always returns true.
        if(highlighted && AppConstants.getInstance().getLayout(baseId + 3000).id != 0)
            setBaseId(baseId + 3000);
        else
        if(AppConstants.getInstance().getLayout(baseId + 1000).id != 0)
            setBaseId(baseId + 1000);
        return true;
    }

    public boolean useFocusedStyle()
    {
        // Focus look +2000 only when highlighted and defined, and otherwise the base look.
        if(highlighted && AppConstants.getInstance().getLayout(baseId + 2000).id != 0)
            return setBaseId(baseId + 2000);
        else
            return setBaseId(baseId);
    }

    public void useExtraStyle()
    {
        // The extra look applies only when not highlighted and the +4000 style exists.
        if(!highlighted && AppConstants.getInstance().hasStyle(baseId + 4000))
            setBaseId(baseId + 4000);
    }

    public void activate()
    {
        // The parent is told only when the flag actually changes, so repeated calls cause no extra
        // relayout.
        boolean wasActive = active;
        active = true;
        if(!wasActive && parent != null)
            parent.onLayoutChanged();
    }

    public void deactivate()
    {
        boolean wasActive = active;
        active = false;
        if(wasActive && parent != null)
            parent.onLayoutChanged();
    }

    public void onLayoutChanged()
    {
    }

    public boolean isInteractive()
    {
        return false;
    }

    public abstract int getX();

    public abstract int getY();

    public abstract Object getValue();

    public abstract String getText();

    public abstract void setValue(Object obj);

    public abstract void setText(String s);

    public abstract int handleInput(int action, int keyCode);

    /**
     * Marks the widget highlighted and switches to the +2000 look when that style is defined.
     */
    public void onPress()
    {
        highlighted = true;
        int nstate = baseId + 2000;
        if(AppConstants.getInstance().getLayout(nstate).id != 0)
            setBaseId(nstate);
        // Widgets without a SimpleMenuItem two levels up, or without a parent, end in the caught
        // exception and skip the notify.
        try
        {
            ((SimpleMenuItem)parent.parent).onChildChanged(this);
        }
        catch(Exception e) { }
    }

    public void onRelease()
    {
        // Clears the highlight and returns to the base look, then notifies the menu item two
        // levels up if there is one.
        highlighted = false;
        setBaseId(baseId);
        try
        {
            ((SimpleMenuItem)parent.parent).onChildChanged(this);
        }
        catch(Exception e) { }
    }

    /** Drops the focus look; containers also clear their selected child. */
    public void clearFocus()
    {
        if(highlighted)
            onRelease();
    }

    /** Back to the base look after disable(). */
    public void enable()
    {
        disabled = false;
        onRelease();
    }

    /** Shows the disabled (+2000) look; the widget keeps its place but takes no focus or input. */
    public void disable()
    {
        disabled = true;
        onPress();
    }

    public boolean isActive()
    {
        return active;
    }

    public final void suppressBorderOn()
    {
        suppressBorder = true;
    }

    public final void suppressBorderOff()
    {
        suppressBorder = false;
    }

    public void onUpdate()
    {
    }

    public HitResult findTarget(int touchX, int touchY)
    {
        Object owner = null;
        int status = -1;
        int key = 0;
        int cmd = -1;
        boolean inside;
        // A hit on a widget that is not highlighted runs the select action and reports its command
        // with this widget's id. A highlighted widget reports key -2, with command 0 and its id
        // only if the point is inside; a miss on a plain widget gives -1, 0, -1.
        if((inside = containsPoint(touchX, touchY)) && !highlighted)
        {
            cmd = handleInput(AppConfig.getCodeC(), KeyConstants.ACTION_SELECT);
            status = screenId;
        } else
        if(highlighted)
        {
            if(inside)
            {
                cmd = 0;
                status = screenId;
            }
            key = -2;
        }
        HitResult target = new HitResult(status, key, cmd);
        return target;
    }

    public HitResult findChildAt(int x, int y)
    {
        return null;
    }

    /**
     * Edges are inclusive; for example, posX 0 and width 10 accept x from 0 to 10.
     */
    public final boolean containsPoint(int x, int y)
    {
        if(x >= posX && x <= posX + width)
        {
            return y >= posY && y <= posY + height;
        } else
        {
            return false;
        }
    }

    public HitResult getTouchInfo(int x, int y)
    {
        // The base widget reports no touch target.
        return new HitResult(-1, 0, 0);
    }

    public int getTop()
    {
        return posY;
    }
}
