/*
 * Paints a two-pixel square box, with a tick when checked, beside text wrapped by
 * MultiLineTextItem. Wrapping and the reported width both reserve the box size plus 6 pixels.
 * Painting puts the box at the left or right edge, depending on the style direction, and gives the
 * text what is left. Any input flips checked.
 */
package unnamed;

public final class CheckBox extends MultiLineTextItem {

    //Check box size
    private int buttonSize = style.getBoxSize();
    public boolean checked;

    public CheckBox(int id, int padding, int imageId, String text, boolean checked) {
        super(imageId, id, padding, text, true);
        this.checked = checked;
    }

    /**
     * Returns the check value
     */
    public final int checkedIndex() {
        return (this.checked) ? 1 : 0;
    }

    /**
     * Wraps the text to the room left beside the box
     */
    public final void wrapText(int max) {
        // Example: max 100 with a 12-pixel box wraps the text at 82.
        super.wrapText(max - this.buttonSize - 6);
    }

    /**
     * Text extent plus the room taken by the box
     */
    public final int getX() {
        return super.getX() + this.buttonSize + 6;
    }

    public final void paintContent(int x, int y, int w, int h, Painter g) {
        if (style.getDirection() == 0) {
            int bX = x + 0;
            // Centres the box vertically: h 30 and a 12-pixel box give y + 9.
            int bY = y + (h - this.buttonSize) / 2;
            this.drawBox(bX, bY, g);
            bX += this.buttonSize + 3;
            super.paintContent(bX, y, w - this.buttonSize - 3, h, g);
        } else {
            int bX = x + w - this.buttonSize;
            int bY = y + (h - this.buttonSize) / 2;
            this.drawBox(bX, bY, g);
            super.paintContent(x, y, w - this.buttonSize - 3, h, g);
        }
    }

    private void drawBox(int x, int y, Painter g) {
        g.setColor(style.getMetric((byte) 2));
        for (int i = 0; i < 2; i++) {
            // Two outlines, each inset one more pixel and two pixels smaller, make the border.
            g.drawRect(x + i, y + i, this.buttonSize - 2 * i - 1, this.buttonSize - 2 * i - 1);
        }
        if (this.checked) {
            x += 2;
            y += 2;
            int color = style.getMetric((byte) 17);
            int size = this.buttonSize - 4;
            // The tick sits two pixels inside the border: a short stroke down to the bottom
            // middle, then a longer one up to the top right.
            GeoRenderUtils.drawThickLine(g, 3, x + 2, y + size / 2 - 2, x + size / 2 - 1, y + size - 3, color);
            GeoRenderUtils.drawThickLine(g, 3, x + size / 2, y + size - 2, x + size - 3, y + 1, color);
        }
    }

    public final int handleInput(int keyCode, int direction) {
        // Toggles on any key; keyCode and direction are ignored and screenId is returned.
        this.checked = !this.checked;
        return this.screenId;

    }
}
