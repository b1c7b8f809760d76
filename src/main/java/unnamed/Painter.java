/*
 * Wraps one MIDP Graphics context given at construction and forwards each call to it with
 * arguments in the same order, adding only the unwrapping of LazyImage and AppFont. Two static
 * helpers measure text through AppFont without touching any Graphics, and fromImage builds a
 * Painter that draws into an image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Thin wrapper over {@link Graphics} that forwards every drawing primitive
 * used by the rendering layer of the application.
 */
public final class Painter {

    ////////////////////////////////////////////////////////////
    //////////////////////// Variables ////////////////////////
    ////////////////////////////////////////////////////////////
    /** All primitive calls are forwarded directly to this context. */
    private Graphics g;
//////////////////////////////////////////////////////////////
////////// methods - ////////////////////////////////////////
//////////////////////////////////////////////////////////////

    /**
     * Draws a region of the image, untransformed, at the given destination
     * point and anchor.
     */
    public final void drawImageRegion(LazyImage rendering_object, int rx, int ry, int clipW, int clipH, int real, int imaginary, int rim) {
        // The last three arguments become drawRegion's destination x, y and anchor; transform 0 is
        // Sprite.TRANS_NONE.
        g.drawRegion(rendering_object.getImage(), rx, ry, clipW, clipH, 0, real, imaginary, rim);
    }

    public final void drawImage(LazyImage game_file, int rx, int ry, int rm) {
        g.drawImage(game_file.getImage(), rx, ry, rm);
    }

    public Painter(Graphics g0) {
        g = g0;
    }

    //////////////////////////////////////////////////////
    /////////////// Graphics wrapper /////////////////////
    //////////////////////////////////////////////////////
    public final void fillRoundRect(int x, int y, int w, int h, int r, int b) {
        // r and b are the corner arc width and height.
        g.fillRoundRect(x, y, w, h, r, b);
    }

    public final void drawRoundRect(int x, int y, int w, int h, int r, int b) {
        g.drawRoundRect(x, y, w, h, r, b);
    }

    public final void setColor(int x) {
        g.setColor(x);
    }

    public final void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    /**
     * Despite their names, w and h are passed as the end point of the line.
     */
    public final void drawLine(int x, int y, int w, int h) {
        g.drawLine(x, y, w, h);
    }

    public final void drawArc(int x, int y, int w, int h, int s, int a) {
        g.drawArc(x, y, w, h, s, a);
    }

    public final void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public final void drawString(String x, int y, int w, int h) {
        // x is the text; y, w and h go on as x, y and anchor.
        g.drawString(x, y, w, h);
    }

    public final void drawChar(char x, int y, int w, int h) {
        g.drawChar(x, y, w, h);
    }

    public final void setFont(AppFont f) {
        g.setFont(f.font);
    }

    public static int measureString(AppFont f, String txt) {
        // Static and independent of any context, so widths can be measured before a Painter
        // exists.
        return f.stringWidth(txt);
    }

    public static int measureChar(AppFont f, char ch) {
        return f.charWidth(ch);
    }

    public final void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public final void clipRect(int x, int y, int w, int h) {
        g.clipRect(x, y, w, h);
    }

    public final void fillArc(int x, int y, int w, int h, int s, int a) {
        g.fillArc(x, y, w, h, s, a);
    }

    public final void drawRgb(int[] x, int y, int w, int h, int q, int i, int j, boolean b) {
        // Order follows drawRGB: pixel array, offset, scan length, x, y, width, height, alpha
        // flag.
        g.drawRGB(x, y, w, h, q, i, j, b);
    }

    public final int getClipY() {
        return g.getClipY();
    }

    public final int getClipHeight() {
        return g.getClipHeight();
    }

    public final int getClipX() {
        return g.getClipX();
    }

    public final int getClipWidth() {
        return g.getClipWidth();
    }

    public final int getColor() {
        return g.getColor();
    }

    //______________________________________________ FROM IMAGE
    public static Painter fromImage(LazyImage x) {
        // getGraphics works only on mutable images; MIDP throws IllegalStateException for an
        // immutable one.
        return new Painter(x.getImage().getGraphics());
    }
}
