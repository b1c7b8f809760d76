/*
 * Grid cell that paints a bar chart of satellite signal strengths, taken from the game's satellite
 * snapshot at paint time. Its other overrides return null, 0 or false or do nothing, so the cell
 * holds no value and takes no input. drawSignalGraph draws a 0-to-50 axis, then one row per
 * satellite: active ones in green first, inactive ones in red after.
 */
package unnamed;

/**
 * Chart of satellite signal strengths
 */
public final class SignalChart extends GridCell {

    public SignalChart(int x, int y, int width, boolean disabled)
    {
        super(x, y, width, disabled);
    }

    public final String getText() {
        return null;
    }

    public final int getX()
    {
        return 0;
    }

    public final int getY() {
        return 0;
    }

    public final int handleInput(int keyCode, int type) {
    	return 0;
    }

    public final boolean isInteractive() {
        return false;
    }

    public final Object getValue() {
        return null;
    }

    public final void paintContent(int x, int y, int width, int height, Painter g) {
        drawSignalGraph(MainScreenManager.getInstance().game.getSatellites(), g, x, y, width, height);
    }

    public final void setText(String text) {
    }

    public final void setValue(Object value)
    {
    }

    /**
     * Draws the axis and one bar per satellite, active satellites first
     */
    private void drawSignalGraph(SatelliteSet snapshot, Painter g, int x, int y, int width, int height)
    {
        int h = this.style.getLineHeight();
        // x1 starts the bars after room for a two-digit label plus 5 pixels; x2 ends them 5 pixels
        // before the right edge.
        int x1 = Painter.measureString(this.style.getFont(), "99")+5+x;
        int x2 = x + width - 5;
        int yPos = y + (int)(h*0.4);

        // 0-50db axis
        g.setColor(0xFF000000);
        g.drawString("0", x1+1, yPos + this.style.getTextOffset(), 20);
        g.drawString("50db", x2, yPos + this.style.getTextOffset(), 24);

        // 0-50db axis line
        yPos += h+2;
        g.drawLine(x1-5, yPos, x2, yPos);
        g.drawLine(x1, yPos-5, x1, y+height);

        // Without a snapshot only the axes are drawn.
        if (snapshot == null)
        {
            return;
        }

        // signal bars
        int count = snapshot.count();
        yPos += 5;
        int bheight = yPos;
        y = yPos + h;
        // Two passes over the same list: pass 0 draws only active satellites and pass 1 only
        // inactive ones, so active rows come first.
        for (int pass = 0; pass < 2; pass++)
        {
            for (int i=0; i< count; i++)
            {
                SatelliteSignal sat = snapshot.getSatellite(i);
                if (sat != null)
                {
                    if (pass == 0)
                    {
                        if (!sat.active)
                        {
                            continue;
                        }
                        g.setColor(0x0FF00F);        // green
                    }
                    else
                    {
                        if (sat.active)
                        {
                            continue;
                        }
                        g.setColor(0xED1B23);       // red
                    }
                    g.drawString(sat.pseudoRandom, x, y, 36);

                    // draw signal bar
                    int len = (int) (sat.signalToNoise / 50.0 * (x2 - x1) + 0.5);
                    g.setColor(0xE0E795);
                    g.fillRoundRect(x1+1, bheight+1, len, h-2, 4, 4);
                    g.setColor(0x949962);
                    g.drawRoundRect(x1+1, bheight+1, len, h-2, 4, 4);

                    // Each row, label and bar, moves down one line height plus 2.
                    bheight += h + 2;
                    y += h + 2;
                }
            }
        }
    }

}
