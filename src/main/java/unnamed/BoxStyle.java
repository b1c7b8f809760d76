/*
 * Base for rectangle painters that keeps a fill color, a border color and a border thickness, and
 * paints the fill before the border so the border lands on top. A color of -1 turns that layer
 * off, and subclasses supply the drawing of each layer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BoxStyle {

    public final int bgColor;
    public final int borderColor; // if -1 no border
    public final int borderThick;

    public BoxStyle(int bgColor, int borderColor, int borderThick) {
        this.bgColor = bgColor;
        this.borderColor = borderColor;
        // A missing border is stored as thickness 0, so callers that add borderThick into sizes
        // need no separate -1 check.
        if (borderColor == -1) {
            this.borderThick = 0;
        } else {
            this.borderThick = borderThick;
        }
    }

    public void paint(int x, int y, int width, int height, Graphics g) {
        if (bgColor != -1) {
            paintBackground(x, y, width, height, g);
        }
        if (borderColor != -1) {
            paintBorder(x, y, width, height, g);
        }
    }

    public abstract void paintBackground(int x, int y, int width, int height, Graphics g);

    public abstract void paintBorder(int x, int y, int width, int height, Graphics g);

    /**
     * Emits one XML-like tag per field, each on its own line, e.g. "<bgColor>255</bgColor>".
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("<bgColor>").append(bgColor).append("</bgColor>\n");
        b.append("<borderColor>").append(borderColor).append("</borderColor>\n");
        b.append("<borderThick>").append(borderThick).append("</borderThick>\n");
        return b.toString();

    }

}
