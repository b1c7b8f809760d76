/*
 * Paints a box background and border, filling the background with the box colour either as a solid
 * rectangle or, when partly transparent, as repeated ARGB tiles cached between calls. The
 * constructors set the opacity and clear the tile cache. paintBackground rebuilds the cache only
 * when the item size changes, and toString adds the opacity after the inherited description.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FillBackground extends BoxStyle {

    private byte opacity;
    private int[] pixels;
    private int tileWidth;
    private int tileHeight;

    public FillBackground(int color, int borderColor, int borderWidth) {
        this(color, borderColor, borderWidth, (byte) 0xFF);
    }

    public FillBackground(int color, int borderColor, int borderWidth, byte bgOpacity) {
        super(color, borderColor, borderWidth);
        this.opacity = bgOpacity;
        pixels = null;
    }

    public void paintBackground(int backgroundX, int backgroundY, int itemWidth, int itemHeight, Graphics g) {
        // Full opacity skips the pixel buffer and uses a plain fillRect.
        if (opacity == (byte) 0xFF) {
            g.setColor(this.bgColor);
            g.fillRect(backgroundX, backgroundY, itemWidth, itemHeight);
            return;
        }

        // tiles are a tenth of the width, at least one pixel wide
        if (pixels == null || tileWidth != Math.max(1, itemWidth / 10) || tileHeight != itemHeight) {
            tileWidth = Math.max(1, itemWidth / 10);
            tileHeight = itemHeight;
            pixels = new int[tileWidth * tileHeight];

            // Shifting the byte left by 24 keeps only its low eight bits as the alpha, so 0x80
            // yields alpha 0x80 over the box colour's RGB.
            int fillColor = (opacity << 24) + (0x00FFFFFF & this.bgColor);

            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = fillColor;
            }
        }

        // Example: width 95 gives tileWidth 9, so tiles start at 0, 9, …, 90, and the last one is
        // clipped to 5 pixels.
        for (int i = 0; i < itemWidth; i += tileWidth) {
            g.drawRGB(pixels, 0, tileWidth, backgroundX + i, backgroundY, Math.min(tileWidth, itemWidth - i), tileHeight, true);
        }
    }

    public void paintBorder(int borderX, int borderY, int width, int height, Graphics g) {
        int count = this.borderThick;

        g.setColor(this.borderColor);

        // Draws borderThick nested outlines, from the innermost inset down to inset 0. The -1 is
        // needed because drawRect covers width+1 pixels.
        while (count > 0) {
            --count;
            g.drawRect(borderX + count, borderY + count, width - (2 * count) - 1, height - (2 * count) - 1);
        }

    }

    public String toString() {
        StringBuffer buffer = new StringBuffer(super.toString());

        buffer.append("<");
        buffer.append("bgOpacity").append(">");
        // The opacity is appended as a signed byte, so 0xFF prints as -1.
        buffer.append(this.opacity);
        buffer.append("</").append("bgOpacity").append(">").append("\n");

        return buffer.toString();
    }
}
