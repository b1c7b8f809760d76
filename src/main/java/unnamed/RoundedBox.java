/*
 * Paints a box style with rounded corners of a fixed arc size. When both the background and border
 * colours are set, the box is drawn as two filled rounded rectangles, the border colour first and
 * then the background inset by the border thickness. Otherwise painting falls back to the parent
 * style. paintBorder instead strokes one outline per pixel of thickness.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RoundedBox extends BoxStyle {

    private int cornerRadius;
    private int shadowOffset;

    public RoundedBox(int background, int borderColor, int borderThickness,
            int cornerRadius) {
        super(background, borderColor, borderThickness);
        this.cornerRadius = cornerRadius;
        // One extra pixel is taken off the stroked outline size when the platform setting calls
        // for it.
        this.shadowOffset = Settings.isRoundRectExtraPixel() ? 1 : 0;
    }

    public final void paint(int x, int y, int width, int height, Graphics g) {
        if (this.bgColor != -1 && this.borderColor != -1) {
            this.paintRoundRect(x, y, width, height, g);
        } else {
            super.paint(x, y, width, height, g);
        }
    }

    private void paintRoundRect(int x, int y, int width, int height, Graphics g) {
        if (this.bgColor == -1 || this.borderColor == -1) {
            return;
        }
        g.setColor(this.borderColor);
        g.fillRoundRect(x, y, width, height, this.cornerRadius, this.cornerRadius);
        g.setColor(this.bgColor);
        g.fillRoundRect(x + this.borderThick, y + this.borderThick, width 
                - (2 * this.borderThick), height - (2 * this.borderThick), 
                this.cornerRadius, this.cornerRadius);
    }

    public final void paintBackground(int x, int y, int width, int height, 
            Graphics g) {
        // The fill shrinks by the border thickness only on the right and bottom, and keeps the
        // same top-left corner.
        int m = width - this.borderThick;
        int n = height - this.borderThick;
        g.setColor(this.bgColor);
        g.fillRoundRect(x, y, m, n, this.cornerRadius, this.cornerRadius);
    }

    public final void paintBorder(int x, int y, int width, int height, 
            Graphics g) {
        int m = this.borderThick;
        // Paints no border when the border color is -1 or the thickness is not positive.
        if (this.borderColor == -1 || m <= 0) {
            return;
        }
        g.setColor(this.borderColor);
        // Draws nested outlines from the innermost to the outermost. drawRoundRect covers width +
        // 1 pixels, so with a thickness of 2, a width of 50 and no extra pixel, the outlines are
        // 47 wide at x + 1 and 49 wide at x. The outer one spans exactly 50 pixels.
        while (--m >= 0) {
            int n = x + m;
            int n2 = y + m;
            g.drawRoundRect(n, n2, width - (2 * m + 1) - this.shadowOffset,
                    height - (2 * m + 1) - this.shadowOffset, this.cornerRadius, this.cornerRadius);
        }
    }

    public final String toString() {
        return super.toString() + "<arcSize>" + this.cornerRadius + "</arcSize>\n";
    }
}
