/*
 * Canvas element that paints a filled box, a border of secondarySize nested rectangles and an
 * optional localized caption above its top edge. An alpha of -1 gives an opaque fill. Any other
 * alpha fills with a cached translucent ARGB strip, rebuilt only when the box size changes.
 * getWidth and getHeight3 report the caption's size, or 0 when there is no caption.
 */
package unnamed;

public class TextBox2 extends CanvasElement {
    /**
     * -1 selects an opaque fill; any other value becomes the top byte of the fill color.
     */
    private byte alpha;
    private int[] pattern;
    private int patternRows;
    private int patternCols;
    private String label;

    public TextBox2(int primaryColor, int secondaryColor, int borderSize) {
        this(primaryColor, secondaryColor, borderSize, (byte) -1);
    }

    public TextBox2(int primaryColor, int secondaryColor, int borderSize, String label) {
        this(primaryColor, secondaryColor, borderSize, (byte) -1);
        this.label = label;
    }

    public TextBox2(int primaryColor, int secondaryColor, int borderSize, byte alpha) {
        super(primaryColor, secondaryColor, borderSize);
        this.alpha = alpha;
        this.pattern = null;
    }

    public void renderPrimary(int x, int y, int width, int height, Painter painter) {
        if (this.alpha == -1) {
            painter.setColor(this.primaryLayer);
            painter.fillRect(x, y, width, height);
        } else {
            // translucent fill: a cached ARGB strip drawn repeatedly across the width
            if (this.pattern == null || this.patternRows != width / 10 || this.patternCols != height) {
                this.patternRows = width / 10;
                this.patternCols = height;
                this.pattern = new int[this.patternRows * this.patternCols];
                // Alpha goes in the top byte, and the primary color keeps its low 24 RGB bits.
                int color = (this.alpha << 24) + (this.primaryLayer & 16777215);

                for (int i = 0; i < this.pattern.length; ++i) {
                    this.pattern[i] = color;
                }
            }

            // Boxes narrower than 10 pixels give a zero-width strip and draw no fill.
            if (this.patternRows > 0) {
                for (int offset = 0; offset < width; offset += this.patternRows) {
                    painter.drawRgb(this.pattern, 0, this.patternRows, x + offset, y, this.patternRows, this.patternCols, true);
                }
            }

        }
    }

    public void renderSecondary(int x, int y, int width, int height, Painter painter) {
        int border = this.secondarySize;
        painter.setColor(this.secondaryLayer);

        // Draws secondarySize rectangles, each inset one more pixel, starting with the innermost.
        while (border > 0) {
            --border;
            painter.drawRect(x + border, y + border, width - border * 2 - 1, height - border * 2 - 1);
        }

        if (!UnitFormatter.isEmpty(this.label)) {
            String text = Localizer.getInstance().getString(this.label);
            LayoutNode metrics = AppConstants.getInstance().getLayout(AppConstants.fontKey);
            int textWidth = Painter.measureString(metrics.getFont(), text);
            int textHeight = metrics.getTop();
            // The caption is centered above y on a rectangle filled in the border color.
            painter.fillRect(x + (width - textWidth) / 2, y - textHeight, textWidth, textHeight);
            painter.setFont(metrics.getFont());
            UnitFormatter.drawText(painter, text, x + width / 2, y - textHeight, 17, metrics);
        }

    }

    /**
     * Caption width in the layout font, or 0 without a label.
     */
    public final int getWidth() {
        if (UnitFormatter.isEmpty(this.label)) {
            return 0;
        } else {
            LayoutNode metrics;
            return Painter.measureString((metrics = AppConstants.getInstance().getLayout(AppConstants.fontKey)).getFont(), Localizer.getInstance().getString(this.label));
        }
    }

    /**
     * Caption height is the layout's top metric, or 0 without a label.
     */
    public final int getHeight3() {
        if (UnitFormatter.isEmpty(this.label)) {
            return 0;
        } else {
            LayoutNode metrics = AppConstants.getInstance().getLayout(AppConstants.fontKey);
            return metrics.getTop();
        }
    }
}
