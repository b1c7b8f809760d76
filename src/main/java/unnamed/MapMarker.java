/*
 * Draws a target's icon at that target's projected map position. The target is a PlaceRecord, or
 * for type 6 a CellKey whose cell gives the location; routeManager.toScreen projects it, and
 * drawIcon draws getIcon() with offset as the anchor. When maxDistance is set, markers too far
 * from the projected map center are not drawn. The pin and flag shadow images are loaded once into
 * static fields shared by all markers.
 */
package unnamed;

public class MapMarker extends GridCell implements Overlay
{
    /**
     * 6 selects a CellKey target; 9 hides the marker while routeManager.scale is above 500000.
     */
    public int type;
    public Paintable target;
    private static LazyImage pinShadow = null;
    private static LazyImage flagShadow = null;
    /**
     * -1 turns off the distance check; any other value is set through setMode.
     */
    public int maxDistance = -1;
    private LazyImage icon;
    /**
     * Passed as the anchor argument of drawImage.
     */
    public int offset;
    /**
     * The last projected position; it becomes {-100,-100,0} when the distance check hides the
     * marker.
     */
    public int[] screenPos;
    public LazyImage overrideIcon = null;
    
    public MapMarker(int left, Paintable data, LazyImage icon, int offset)
    {
        this(left, data, icon, offset, 0);
    }

    public MapMarker(int left, Paintable data, LazyImage icon, int offset, int mode)
    {
        super(left, 0, false);
        this.type = mode;
        this.target = data;
        this.icon = icon;
        this.offset = offset;
    }

    public int getX()
    {
        return 0;
    }

    public int getY()
    {
        return 0;
    }

    public void paintContent(int x, int y, int width, int mode, Painter dc)
    {
    }

    public void paint(Painter dc)
    {
        if (MainScreenManager.getInstance().game.routeManager.scale > 500000 && type==9)
            return;

        // getIcon can be overridden, and its result is stored in icon before drawing.
        icon = getIcon();

        this.drawIcon(icon, dc);
    }

    public final void drawIcon(LazyImage img, Painter dc)
    {
        if(img==null)
          return;

        screenPos = new int[]{-100,-100};
        screenPos = MainScreenManager.getInstance().game.routeManager.toScreen(
               new Location(
               (type == 6)?
                ((CellKey)target).cell : ((PlaceRecord)target).getExtraData()),0.0);
        // A third element of 0 skips drawing, and screenPos keeps the array toScreen returned.
        if(screenPos[2] == 0)
          return;

        if(maxDistance>-1)
        {
            int[] screneOffset = MainScreenManager.getInstance().game.routeManager.toScreen(
                    MainScreenManager.getInstance().game.routeManager.getCenter()
                    ,0.0);
            int dx = Math.abs(screenPos[0] - screneOffset[0]);
            int dy = Math.abs(screenPos[1] - screneOffset[1]);
            // Squared distances avoid a square root: dx 30 and dy 40 give 2500, which for
            // maxDistance 50 is not above 2500, so the marker is drawn.
            int dist = dx*dx + dy*dy;
            if(dist > maxDistance * maxDistance)
            {
                screenPos = new int[]{-100,-100,0};
                return;
            }
        }

        dc.drawImage(img, screenPos[0], screenPos[1], offset);
    }

    public void paintOverlay(Painter dc)
    {
    }

    public LazyImage getIcon()
    {
        return this.icon;
    }

    /**
     * overrideIcon wins when set; otherwise modes below 7 get the pin shadow and all others the
     * flag shadow, each loaded on first request.
     */
    public final LazyImage getShadow(int mode)
    {
        if (this.overrideIcon != null)
        {
            return this.overrideIcon;
        }
        if (mode < 7)
        {
            if (pinShadow == null)
            {
                ImageCache.getInstance();
                pinShadow = new LazyImage(ImageCache.loadImage("onMap/pin_shadow.png"));
            }
            return pinShadow;
        }
        if (flagShadow == null)
        {
            ImageCache.getInstance();
            flagShadow = new LazyImage(ImageCache.loadImage("onMap/flag_shadow.png"));
        }
        return flagShadow;
    }

    public final Object getValue()
    {
        return this.target;
    }

    public String getText()
    {
        return null;
    }

    public void setValue(Object x)
    {
        this.target = (Paintable)x;
    }

    public final void setText(String txt)
    {
    }

    public final int handleInput(int i1, int i2)
    {
        return 0;
    }

    public final boolean isInteractive()
    {
        return false;
    }

    public void setMode(int radius)
    {
        this.maxDistance = radius;
    }
}
