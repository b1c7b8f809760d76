package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A style's font: the lcdui font and the measures the widgets take from it.
 */
public final class AppFont {
    public final Font font;

    private static AppFont defaultFont;

    private AppFont(Font font) {
        this.font = font;
    }

    public static AppFont createDefault() {
        if (defaultFont == null) {
            defaultFont = new AppFont(Font.getDefaultFont());
        }
        return defaultFont;
    }

    /**
     * face is the lcdui style bits (plain/bold/italic/underlined), size the lcdui size
     * (0 medium, 8 small, 16 large).
     */
    public static AppFont create(int face, int size) {
        return new AppFont(Font.getFont(Font.FACE_SYSTEM, face, size));
    }

    public final int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public final int charWidth(char c) {
        return font.charWidth(c);
    }

    public final int getSize() {
        return font.getSize();
    }

    public final int getHeight() {
        return font.getHeight();
    }

    /**
     * Draws the text and scans the ink: {rows above the ink, ink rows down to the baseline, ink rows
     * down to the lowest descender}. When the text cannot be drawn, the font's own metrics are used.
     */
    public final int[] glyphMetrics(String text) {
        int height = font.getHeight();
        int baseline = font.getBaselinePosition();
        int width = font.stringWidth(text);
        if (width <= 0 || height <= 0) {
            return new int[] { 0, baseline, height };
        }
        int[] rgb = new int[width];
        int top = -1;
        int bottom = -1;
        try {
            Image image = Image.createImage(width, height);
            Graphics g = image.getGraphics();
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
            g.setColor(0);
            g.setFont(font);
            g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
            for (int y = 0; y < height; y++) {
                image.getRGB(rgb, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x++) {
                    if ((rgb[x] & 0xffffff) != 0xffffff) {
                        if (top < 0) {
                            top = y;
                        }
                        bottom = y;
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            top = -1;
        }
        if (top < 0) {
            return new int[] { 0, baseline, height };
        }
        return new int[] { top, Math.max(0, baseline - top), bottom - top + 1 };
    }

    /** Rows of the font's height left below the given top gap and ink height. */
    public final int trailingGap(int topGap, int inkHeight) {
        return font.getHeight() - topGap - inkHeight;
    }
}
