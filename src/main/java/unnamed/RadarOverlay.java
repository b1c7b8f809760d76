/*
 * Draws a radar image centered in its box and, when the game has a satellite set, one colored dot
 * per satellite placed by azimuth and elevation, labelled with its pseudoRandom text. It takes no
 * input and holds no value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RadarOverlay extends GridCell
{
    private LazyImage dot = null;
    
    public RadarOverlay(int index, int x, int y, boolean flag)
    {
        super(index, x, y, flag);
        // The radar image is fetched from ImageCache only when it is first drawn or measured.
        dot = new LazyImage((byte)1, "app/Radar.png");
    }

    public final boolean isInteractive()
    {
        return false;
    }

    public final int handleInput(int i1, int i2)
    {
        return 0;
    }

    public final void setValue(Object x)
    {
    }

    public final Object getValue()
    {
        return null;
    }

    public final void setText(String txt)
    {
    }

    public final String getText()
    {
        return null;
    }
    public final int getX()
    {
        return 0;
    }
    public final int getY()
    {
        return 0;
    }

    public final void paintContent(int x, int y, int w, int h, Painter dc)
    {
        // Rounds half the box to the nearest pixel: w 101 gives 50.5 + 0.5, so x moves by 51.
        x = x + (int)((w / 2.0D) + .5D);
        y = y + (int)((h / 2.0D) + .5D);
        dc.drawImage(dot, x, y, Graphics.HCENTER | Graphics.VCENTER);
        SatelliteSet radar = MainScreenManager.getInstance().game.getSatellites();
        if (radar != null)
            drawDots(radar, dc, x, y);
    }

    private void drawDots(SatelliteSet radar, Painter dc, int x, int y)
    {
        int[] dotPos = {0,0};
        int dotSize;
        int w = style.getFontWidth();
        int h = style.getFontHeight();
        dotSize = Painter.measureString(style.getFont(), "99");
        dotSize = Math.max(dotSize, w);
        // The dot is sized to fit a two-digit label: a "99" 14 wide and a font width of 8 give
        // dotSize 9 and diameter 18.
        dotSize = (dotSize/ 2) + 2;
        int diameter = 2*dotSize;
        SatelliteSignal signal = null;
        for(int i = 0, len = radar.count();i < len;i++)
        {
            signal = radar.getSatellite(i);
            if (signal == null)
                continue;

            computeOffset(signal.elevation, signal.azimuth, dotPos);
            if(signal.active)
                dc.setColor(0x0FF00F); // green
            else
                dc.setColor(0xED1B23); // red
            dc.fillArc(x+dotPos[0]-dotSize, y-dotPos[1]-dotSize, diameter-1, diameter-1, 0, 360);
            dc.setColor(0xFF000000);
            // The label is centered on the dot with its baseline one font height above the dot's
            // center.
            dc.drawString(signal.pseudoRandom, x + dotPos[0], y - dotPos[1] - h, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    /**
     * Azimuth is measured clockwise from straight up, and the radius shrinks with cos(elevation)
     * down to the center at elevation 90. For a 100-pixel image, azimuth 90 and elevation 0 give
     * (50, 0), the right edge; drawDots subtracts points[1], so positive values go up.
     */
    private void computeOffset(int elevation, int azymuth, int[] points)
    {
        points[0] = (int)Math.floor((Math.sin(Math.toRadians(azymuth))*(dot.getImage().
                             getWidth()/2.0D)*Math.cos(Math.toRadians(elevation)))+.5D);
        points[1] = (int)Math.floor((Math.cos(Math.toRadians(azymuth))*(dot.getImage().
                             getHeight()/2.0D)*Math.cos(Math.toRadians(elevation)))+.5D);
    }
}
