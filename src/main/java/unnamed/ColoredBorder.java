/*
 * Draws a rectangular border whose four sides each have their own color, on top of the fill and
 * thickness kept by FillBackground. paintBorder reads the inherited borderThick and the four
 * colors, and toString appends the colors as tagged text after the parent's description.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColoredBorder extends FillBackground {
    private int topColor;
    private int bottomColor;
    private int leftColor;
    private int rightColor;

    /**
     * The public constructor passes option -1 to the private one; a side color of -1 means that
     * side is not drawn.
     */
    public ColoredBorder(int type, int topColor, int bottomColor, int leftColor, int rightColor, int size) {
        this(type, topColor, bottomColor, leftColor, rightColor, size, (byte) -1);
    }

    private ColoredBorder(int type, int topColor, int bottomColor, int leftColor, int rightColor, int size, byte option) {
        super(type, 16777215, size, option);
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        this.leftColor = leftColor;
        this.rightColor = rightColor;
    }

    public final void paintBorder(int x, int y, int width, int height, Graphics graphics) {
        int inset = this.borderThick;
        int maxX = width - 1;
        int maxY = height - 1;
        // draw one line per side for each pixel of border thickness
        while (inset > 0) {
            // Decrementing first makes inset run from thickness-1 down to 0; with borderThick 2, x
            // 0 and width 10, the top side is drawn from x 1 to 8 and then from 0 to 9, so inner
            // lines are shorter.
            inset--;
            if (topColor != -1) {
                graphics.setColor(topColor);
                graphics.drawLine(x + inset, y + inset, (x + maxX) - inset, y + inset);
            }
            if (bottomColor != -1) {
                graphics.setColor(bottomColor);
                graphics.drawLine(x + inset, (y + maxY) - inset, (x + maxX) - inset, (y + maxY) - inset);
            }
            if (leftColor != -1) {
                graphics.setColor(leftColor);
                graphics.drawLine(x + inset, y + inset, x + inset, (y + maxY) - inset);
            }
            if (rightColor != -1) {
                graphics.setColor(rightColor);
                graphics.drawLine((x + maxX) - inset, y + inset, (x + maxX) - inset, (y + maxY) - inset);
            }
        }
    }

    /**
     * Each side color becomes one tagged line, and the four lines follow the parent's text.
     */
    public final String toString() {
        String withTop = new StringBuffer().append("").append("<borderTopColor>").append(topColor).append("</borderTopColor>\n").toString();
        String withBottom = new StringBuffer().append(withTop).append("<borderBottomColor>").append(bottomColor).append("</borderBottomColor>\n").toString();
        String withLeft = new StringBuffer().append(withBottom).append("<borderLeftColor>").append(leftColor).append("</borderLeftColor>\n").toString();
        String withRight = new StringBuffer().append(withLeft).append("<borderRightColor>").append(rightColor).append("</borderRightColor>\n").toString();
        return new StringBuffer().append(super.toString()).append(withRight).toString();
    }
}
