/*
 * Draws a CanvasElement as rounded rectangles, using the inherited primaryLayer and secondaryLayer
 * colors and the secondarySize width. render lays a secondary-colored rounded rectangle down and
 * then an inset primary one over it, falling back to CanvasElement.render when either color is -1.
 * renderPrimary and renderSecondary paint the fill and the outline separately.
 */
package unnamed;

/**
 * Rounded-rectangle element: fills a rounded rectangle and strokes a
 * rounded-rectangle border around it. The corner arc is the same for all
 * four corners.
 */
public final class RoundRectShape extends CanvasElement {

    ////////////////////////////////////////////////////////////
    //////////////////////// Variables ////////////////////////
    ////////////////////////////////////////////////////////////
    /** Corner arc size in pixels, used for both the horizontal and vertical
     *  arc of every corner. */
    private int arcSize;
    private int pixelAdjust;


    ////////////////////////////////////////////////////////////
    //////////////////////// Methods ///////////////////////////
    ////////////////////////////////////////////////////////////

    //________________________________________________ CONSTRUCTOR
    public RoundRectShape(int bg, int border, int size, int arc) {
        super(bg, border, size);
        this.arcSize = arc;
        // When AppConfig asks for it, each outline loses one more pixel of width and height.
        pixelAdjust = AppConfig.isPixelAdjustNeeded() ? 1 : 0;
    }

    //________________________________________________ RENDER
    public final void render(int xPos, int yPos, int yPos2, int count, Painter g) {
        if (primaryLayer == -1 || secondaryLayer == -1) {
            super.render(xPos, yPos, yPos2, count, g);
            return;
        }

        // The third and fourth arguments serve as width and height.
        paintBorderedShape(xPos, yPos, yPos2, count, g);
    }

    //________________________________________________ PAINT BORDERED SHAPE
    private void paintBorderedShape(int x, int y, int w, int h, Painter g) {
        if (primaryLayer == -1 || secondaryLayer == -1) {
            return;
        }

        g.setColor(secondaryLayer);
        g.fillRoundRect(x, y, w, h, arcSize, arcSize);

        g.setColor(primaryLayer);
        // Example: x 10, w 40 and secondarySize 2 put the inner fill at x 12 with width 36,
        // leaving a 2-pixel ring.
        g.fillRoundRect(x + secondarySize, y + secondarySize, w - secondarySize * 2, h - secondarySize * 2, arcSize, arcSize);

    }

    //________________________________________________ RENDER PRIMARY
    //__________________________________________________________________
    public final void renderPrimary(int xPos, int yPos, int w, int h, Painter g) {
        // Shrinks by secondarySize without shifting the origin: w 40 and size 2 fill width 38 from
        // xPos.
        int w2 = w - secondarySize;
        int h2 = h - secondarySize;

        g.setColor(primaryLayer);
        g.fillRoundRect(xPos, yPos, w2, h2, arcSize, arcSize);
    }

    //________________________________________________ RENDER SECONDARY
    public final void renderSecondary(int x, int y, int w, int h, Painter g) {
        if (secondaryLayer == -1 || secondarySize <= 0) {
            return;
        }

        g.setColor(secondaryLayer);
        int i = secondarySize;
        while (i > 0) {
            i--;
            // Draws secondarySize nested outlines, inset by i; the -1 is there because
            // drawRoundRect covers width+1 pixels. Example: size 2, w 40, no adjust gives width 37
            // at x+1, then width 39 at x.
            g.drawRoundRect(x + i, y + i, w - 2 * i - 1 - pixelAdjust, h - 2 * i - 1 - pixelAdjust, arcSize, arcSize);
        }

    }

    //________________________________________________ TO STRING
    public final String toString() {
        return super.toString() + "<arcSize>" + arcSize + "</arcSize>\n";
    }
}
