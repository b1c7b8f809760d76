package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Form item that draws weather values with bitmap digit glyphs.
 */
public final class WeatherWidget extends FormItem
{
    private byte type;               // 0 = value with speed unit and wind arrow, 1 = two text lines
    private String text;             // primary display text
    private int heading;             // wind direction in degrees
    private String secondaryText;     // secondary display text (for dual-line mode)
    private static Image numbersImage;      // weather-specific number font
    private static Image unitImage;         // speed unit symbol
    private static Image windImage;      // wind direction arrows
    private static int unitSystem;          // metric or imperial preference

    static {
        numbersImage = ImageCache.getInstance().getImage("onMap/numbersWeather.png");
        windImage = ImageCache.getInstance().getImage("onMap/arrowsWind.png");
    }

    /**
     * Creates a wind display item (type 0).
     * @param id item id
     * @param field field key or label source
     * @param label label text
     * @param degrees value text shown before the unit
     * @param windDir wind direction in degrees
     */
    public WeatherWidget(int id, String field, String label, String degrees, int windDir) {
        super(id, field, label, false);
        this.type = 0;
        this.text = degrees;
        this.heading = windDir;
        // The unit image is shared between instances and reloaded only when the speed unit setting
        // changes.
        if (unitImage == null || AppContext.getInstance().data.routeSettings.speedUnit != unitSystem) {
            unitSystem = AppContext.getInstance().data.routeSettings.speedUnit;
            unitImage = ImageCache.getInstance().getImage(unitSystem == 0 ? "onMap/kph.png" : "onMap/mph.png");
        }
    }

    /**
     * Creates a dual-line text display item (type 1).
     * @param id item id
     * @param field field key or label source
     * @param label label text
     * @param secondLine first line text
     * @param alternateSecondLine second line text
     */
    public WeatherWidget(int id, String field, String label, String secondLine, String alternateSecondLine) {
        super(id, field, label, false);
        this.type = 1;
        this.text = secondLine;
        this.secondaryText = alternateSecondLine;
    }

    public final int getContentWidth() {
        // Without the unit image a wind item takes no width.
        if (this.type == 0 && unitImage == null) {
            return 0;
        }
        int minWidth = AppConfig.getMinPrefix();
        int[] widths = AppConfig.getTimeoutCodes();
        boolean dualLine = this.type == 1;
        // Letter glyph columns start at 14 in wind mode and at 10 in dual-line mode.
        int baseIndex = this.type == 0 ? 14 : 10;
        int textWidth = measureText(this.text, widths, '0', baseIndex, dualLine);
        int unitWidth = this.type == 0 ? unitImage.getWidth() : 0;
        int total = textWidth + unitWidth + 6;
        return Math.max(total, minWidth);
    }

    public final int getContentHeight() {
        return AppConfig.getMaxPrefix();
    }

    public final void paint(int x, int y, int width, int height, Graphics g)
    {
        if (this.type == 0) {
            this.paintTemperature(x, y, g);
        } else if (this.type == 1) {
            this.paintDualLine(x, y, g);
        }
    }

    private void paintTemperature(int x, int y, Graphics g)
    {
        if (numbersImage == null || unitImage == null || windImage == null)
        {
            return;
        }
        int iconH = AppConfig.getRetryLevel();
        int iconW = AppConfig.getMaxLevel();
        int minW = AppConfig.getMinPrefix();
        int[] widths = AppConfig.getTimeoutCodes();
        int sp = AppConfig.getMinLevel();
        int baseIndex = 14;
        int textW = measureText(this.text, widths, '0', baseIndex, false);
        int unitW = unitImage.getWidth();
        int boxW = Math.max(textW + unitW + 6, minW);
        int textOffset = (boxW - unitW - textW) / 2;
        drawText(g, this.text, numbersImage, widths, sp, baseIndex, x + textOffset, y, false);
        g.drawImage(unitImage, x + boxW - unitW, y, 20);
        // pick the correct wind icon frame
        int windFrame = (int) ((this.heading / 45.0 + 0.5) % 8.0);
        int iconOffset = (boxW - unitW - iconW) / 2;
        g.setClip(x + iconOffset, y + sp, iconW, iconH);
        // The clip shows one frame of the strip, and the image is shifted left by frame times
        // frame width.
        g.drawImage(windImage, x + iconOffset - iconW * windFrame, y + sp, 20);
        // The clip is restored to the full display so that later drawing is not cut off.
        g.setClip(0, 0, AppContext.getDisplay().getWidth(), AppContext.getDisplay().getHeight());
    }

    private void paintDualLine(int x, int y, Graphics g)
    {
        if (numbersImage == null)
        {
            return;
        }
        int minW = AppConfig.getMinPrefix();
        int[] widths = AppConfig.getTimeoutCodes();
        int sp = AppConfig.getMinLevel();
        int baseIndex = 10;
        int textW = measureText(this.text, widths, '0', baseIndex, true);
        int boxW = Math.max(textW + 6, minW);
        int textOffset = (boxW - textW) / 2;
        drawText(g, this.text, numbersImage, widths, sp, baseIndex, x + textOffset + 3, y, true);
        int altW = measureText(this.secondaryText, widths, '0', baseIndex, false);
        int altOffset = (boxW - altW) / 2;
        drawText(g, this.secondaryText, numbersImage, widths, sp, baseIndex, x + altOffset + 3, y + sp, false);
    }

    /**
     * Measures the total pixel width of a weather value string.
     * @param text the string to measure
     * @param widths column offset table
     * @param zeroDigit the digit character whose column is the zero glyph
     * @param letterBase base column index for character layout
     * @param leadingDigit when true, adds the width of the last glyph in the table
     */
    private static int measureText(String text, int[] widths, char zeroDigit, int letterBase, boolean leadingDigit)
    {
        int total = 0;
        for (int i = 0; i < text.length(); ++i)
        {
            char ch = text.charAt(i);
            if (ch >= zeroDigit && ch <= (char) ('9'))
            {
                total += widths[ch - zeroDigit + 1] - widths[ch - zeroDigit];
            }
            else if (ch == (char) ('K') || ch == (char) ('C'))
            {
                total += widths[letterBase + 1] - widths[letterBase];
            }
            else if (ch == (char) ('M') || ch == (char) ('F'))
            {
                total += widths[letterBase + 2] - widths[letterBase + 1];
            }
            else if (ch == (char) 45)
            {
                total += widths[letterBase + 3] - widths[letterBase + 2];
            }
            else
            {
                total += widths[letterBase + 4] - widths[letterBase + 3];
            }
        }
        if (leadingDigit)
        {
            // Adds the width of the last glyph in the table; drawText draws that glyph after the
            // text when drawLast is set.
            total += widths[widths.length - 1] - widths[widths.length - 2];
        }
        return total;
    }

    /**
     * Renders a weather value string glyph by glyph from a sprite image.
     * @param g graphics context to draw into
     * @param text the string to render
     * @param image sprite image containing number glyphs
     * @param widths column offset table
     * @param height pixel height of each glyph
     * @param letterBase base column index for character layout
     * @param x left x offset
     * @param y top y offset
     * @param drawLast when true, also draws the last glyph of the table after the text
     */
    private static void drawText(Graphics g, String text, Image image, int[] widths, int height, int letterBase, int x, int y, boolean drawLast)
    {
        int length = text.length();
        int xOffset = 0;
        for (int i = 0; i < length; ++i)
        {
            char ch = text.charAt(i);
            if (ch >= (char) ('0') && ch <= (char) ('9'))
            {
                // Each glyph is drawn by clipping to its cell and shifting the strip left by the
                // glyph's offset.
                g.setClip(x + xOffset, y, widths[ch - 48 + 1] - widths[ch - 48], height);
                g.drawImage(image, x + xOffset - widths[ch - 48], y, 20);
                xOffset += widths[ch - 48 + 1] - widths[ch - 48];
            }
            else if (ch == (char) ('C') || ch == (char) ('K'))
            {
                g.setClip(x + xOffset, y, widths[letterBase + 1] - widths[letterBase], height);
                g.drawImage(image, x + xOffset - widths[letterBase], y, 20);
                xOffset += widths[letterBase + 1] - AppConfig.getTimeoutCodes()[letterBase];
            }
            else if (ch == (char) ('F') || ch == (char) ('M'))
            {
                g.setClip(x + xOffset, y, widths[letterBase + 2] - widths[letterBase + 1], height);
                g.drawImage(image, x + xOffset - widths[letterBase + 1], y, 20);
                xOffset += widths[letterBase + 2] - widths[letterBase + 1];
            }
            else if (ch == (char) 45)
            {
                g.setClip(x + xOffset, y, widths[letterBase + 3] - widths[letterBase + 2], height);
                g.drawImage(image, x + xOffset - widths[letterBase + 2], y, 20);
                xOffset += widths[letterBase + 3] - widths[letterBase + 2];
            }
            else
            {
                g.setClip(x + xOffset, y, widths[letterBase + 4] - widths[letterBase + 3], height);
                g.drawImage(image, x + xOffset - widths[letterBase + 3], y, 20);
                xOffset += widths[letterBase + 4] - widths[letterBase + 3];
            }
        }
        if (drawLast)
        {
            g.setClip(x + xOffset, y, widths[widths.length - 1] - widths[widths.length - 2], height);
            g.drawImage(image, x + xOffset - widths[widths.length - 2], y, 20);
        }
        g.setClip(0, 0, AppContext.getDisplay().getWidth(), AppContext.getDisplay().getHeight());
    }

    public final Object getValue()
    {
        return null;
    }

    public final void setValue(Object value)
    {

    }

    public final String getText()
    {
        return null;
    }

    public final void setText(String text)
    {

    }

    public final int getIndex(int x, int y)
    {
        return 0;
    }

    public final boolean isSelectable()
    {
        return false;
    }
}
