package unnamed;

public final class FrameBorder extends TextBox2 {
    private int topColor;
    private int bottomColor;
    private int leftColor;
    private int rightColor;

    public FrameBorder(int backgroundColor, int topColor, int bottomColor, int leftColor, int rightColor, int borderWidth) {
        this(backgroundColor, topColor, bottomColor, leftColor, rightColor, borderWidth, (byte) -1);
    }

    private FrameBorder(int backgroundColor, int topColor, int bottomColor, int leftColor, int rightColor,
                        int borderWidth, byte alignment) {
        super(backgroundColor, 16777215, borderWidth, alignment);
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        this.leftColor = leftColor;
        this.rightColor = rightColor;
    }

    /**
     * Draws the border inward from the area edge, one outline per unit of secondarySize.
     */
    public final void renderSecondary(int x, int y, int width, int height, Painter painter) {
        int remaining = this.secondarySize;
        // Edges are inclusive, so for width 10 the right line sits at x + 9, not x + 10.
        width--;
        height--;
        // Draws one inset rectangle outline per pixel of border width; a side colored -1 is skipped.
        while (remaining > 0) {
            // Offsets run from secondarySize - 1 down to 0, so the outermost outline is drawn last.
            // At shared corners, left and right overdraw top and bottom.
            remaining--;
            if (this.topColor != -1) {
                painter.setColor(this.topColor);
                painter.drawLine(x + remaining, y + remaining, x + width - remaining, y + remaining);
            }
            if (this.bottomColor != -1) {
                painter.setColor(this.bottomColor);
                painter.drawLine(x + remaining, y + height - remaining, x + width - remaining, y + height - remaining);
            }
            if (this.leftColor != -1) {
                painter.setColor(this.leftColor);
                painter.drawLine(x + remaining, y + remaining, x + remaining, y + height - remaining);
            }
            if (this.rightColor != -1) {
                painter.setColor(this.rightColor);
                painter.drawLine(x + width - remaining, y + remaining, x + width - remaining, y + height - remaining);
            }
        }
    }
}
