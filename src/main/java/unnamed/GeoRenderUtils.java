/*
 * Draws line and wedge primitives and rotated images for the map screen, and projects ground
 * points into a rotated, tilted perspective view. drawThickLine sets a temporary color and hands
 * off to drawParallelLines. drawScanLines fills a tapering wedge one scan line at a time.
 * rotateImage resamples an ARGB pixel array into a second array and wraps the result as an image.
 * projectPoint reads the five public static view fields, so callers must set them before
 * projecting; the fields are shared by every caller.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public final class GeoRenderUtils {
    /**
     * Cosine and sine of the map rotation, then of the view pitch; projectPoint uses them as given
     * and never derives them from an angle.
     */
    public static double cosRotation;
    public static double sinRotation;
    public static double cosPitch;
    public static double sinPitch;
    /**
     * Eye distance for the perspective divide in projectPoint; points whose depth reaches or
     * passes it get the fixed maximum scale of 3.
     */
    public static double viewDistance;
    
    /**
     * Draws a line, thickens it by cloning parallel lines near the
     * actual line
     */
    public static void drawThickLine(final Painter painter, 
                                      final int thickness, 
                                      final int x1, final int y1, 
                                      final int x2, final int y2, 
                                      final int color) {
        int oldColor = painter.getColor();
        painter.setColor(color);
        drawParallelLines(painter, thickness, x1, y1, x2, y2); 
        painter.setColor(oldColor);
    }
    
    /**
     * Draws parallel lines
     */
    private static void drawParallelLines(final Painter painter, 
                                           final int lineCount, 
                                           final int x1, final int y1, 
                                           final int x2, final int y2) {
        
        final int FALL_TOP_BOTTOM = 1;
        final int FALL_BOTTOM_TOP = 2;
        final int FALL_LEFT_RIGTH = 3;
        final int FALL_RIGHT_LEFT = 4;
        final int UNKNOWN_FALL = 0;
        
        int fall = UNKNOWN_FALL;
        // k turns the slope into fixed point so integer comparison can split lines at 45 degrees:
        // a ratio of plus or minus 10000 means |dx| equals |dy|.
        int k = 10000;
        if(x1 == x2) { // vertical line;
            if(y2 > y1) {
                fall = FALL_TOP_BOTTOM;
            } else {
                fall = FALL_BOTTOM_TOP;
            }
        } else if(y2 == y1) {
            if(x2 > x1) {
                fall = FALL_RIGHT_LEFT;
            } else {
                fall = FALL_LEFT_RIGTH;
            }
        } else {
            // Integer division truncates toward zero, so a line with |dy| more than 10000 times
            // |dx| gives 0, matches no branch and is not drawn. Steep lines, with |dx| at most
            // |dy|, get horizontal offsets and flatter lines get vertical offsets. At exactly 45
            // degrees a ratio of +k takes vertical offsets but -k takes horizontal ones.
            int directingLine = k * (x2 - x1) / (y2 - y1);
            if(0 > directingLine && directingLine >= -k) {
                if(x2 > x1) {
                    fall = FALL_TOP_BOTTOM;
                } else {
                    fall = FALL_BOTTOM_TOP;
                }
            } else if(-k > directingLine) {
                if(x2 > x1) {
                    fall = FALL_RIGHT_LEFT;
                } else {
                    fall = FALL_LEFT_RIGTH;
                }
            } else if(directingLine >= k) {
                if(x2 > x1) {
                    fall = FALL_RIGHT_LEFT;
                } else {
                    fall = FALL_LEFT_RIGTH;
                }
            } else if(0 < directingLine && directingLine < k) {
                if(x2 > x1) {
                    fall = FALL_TOP_BOTTOM;
                } else {
                    fall = FALL_BOTTOM_TOP;
                }
            }
        }
        
        if(fall == UNKNOWN_FALL) {
            return;
        }
        
        int dx = 0;
        int dy = 0;
        if(fall == FALL_LEFT_RIGTH) {
            dx = 0;
            dy = 1;
        } else if(fall == FALL_RIGHT_LEFT) {
            dx = 0;
            dy = -1;
        } else if(fall == FALL_BOTTOM_TOP) {
            dx = -1;
            dy = 0;
        } else { // fall == FALL_TOP_BOTTOM
            dx = 1;
            dy = 0;
        }
        
        int xx1 = x1;
        int yy1 = y1;
        int xx2 = x2;
        int yy2 = y2;
        
        // Each pass adds i times the current step and then flips the step's sign, so the copies
        // alternate around the original line. With a starting dx of 1 and lineCount 4 the x
        // offsets are 0, -1, +1, -2. An even count therefore puts one more line on the negative
        // side. A lineCount of 0 or less draws nothing.
        for(int i = 0; i < lineCount; i++) {
            xx1 += dx * i;
            xx2 += dx * i;
            yy1 += dy * i;
            yy2 += dy * i;
            dx = -dx;
            dy = -dy;
            painter.drawLine(xx1, yy1, xx2, yy2);
        }
    }
    
    /**
     * Draws multiline
     */
    public static void drawScanLines(final Painter painter, 
                                      final int x, final int y, 
                                      final int width, final int height, 
                                      final int activeEdge) {
        final int FALL_TOP_BOTTOM = 1;
        final int FALL_BOTTOM_TOP = 2;
        final int FALL_LEFT_RIGTH = 3;
        final int FALL_RIGHT_LEFT = 4;
        
        final double startSpanSize;
        final double startstartSpanMovement;
        final double endSpanSize;
        final double endstartSpanMovement;
        
        final int lineCount;
        
        final int scanLineC = 2;
        // Only activeEdge values 1 to 4 paint anything; any other value returns first.
        switch(activeEdge) {
            case FALL_TOP_BOTTOM:
            case FALL_BOTTOM_TOP:
                startSpanSize = 0; // point span
                endSpanSize   = height;
                // The span start moves forward and the span end moves back by the same step, so
                // the lines shrink from full size toward about one pixel. Example: width 5, height
                // 9 gives a step of 1.0 and spans [0,9), [1,8), [2,7), [3,6), [4,5). A width of 1
                // divides by zero, but only the first full-height line is drawn, before any step
                // is added.
                startstartSpanMovement = (height - 1) / (scanLineC * (double)(width - 1));
                endstartSpanMovement = - (height - 1) / (scanLineC * (double)(width - 1));
                lineCount = width;
                break;
            case FALL_RIGHT_LEFT:
            case FALL_LEFT_RIGTH:
                startSpanSize = 0; // point span
                endSpanSize   = width;
                startstartSpanMovement = (width - 1) / (scanLineC * (double)(height - 1));
                endstartSpanMovement = - (width - 1) / (scanLineC * (double)(height - 1));
                lineCount = height;
                break;
            default:
                return;
        }
        // init
        double startSpan = startSpanSize;
        double endSpan = endSpanSize;
        double startMovement = startstartSpanMovement;
        double endMovement = endstartSpanMovement;
        
        switch(activeEdge) {
            case FALL_TOP_BOTTOM: {
                int lineYpos = y;
                for(int lineNo = 0; lineNo < lineCount; lineNo++) {
                    // Columns run from the right edge leftward, so the full-height line is on the
                    // right and the tip on the left; BOTTOM_TOP walks left to right instead.
                    int xx = x + width - 1 - lineNo;
                    // Adding 0.5 before the int cast rounds the non-negative spans to the nearest
                    // pixel; the trailing -1 makes the span end exclusive.
                    painter.drawLine(xx, lineYpos + (int)(startSpan+0.5d), 
                                     xx, lineYpos + (int)(endSpan+0.5d) - 1);
                    
                    startSpan += startMovement;
                    endSpan   += endMovement;
                }
                break;
             }
            case FALL_BOTTOM_TOP: {
                int lineYpos = y;
                for(int lineNo = 0; lineNo < lineCount; lineNo++) {
                    int xx = x + lineNo;
                    painter.drawLine(xx, lineYpos + (int)(startSpan+0.5d), 
                                     xx, lineYpos + (int)(endSpan+0.5d) - 1);
                    
                    startSpan += startMovement;
                    endSpan   += endMovement;
                }
                break;
            }
                               
            case FALL_RIGHT_LEFT: {
                int lineXpos = x;
                for(int lineNo = 0; lineNo < lineCount; lineNo++) {
                    // Rows go top to bottom, putting the full-width line at the top; LEFT_RIGTH
                    // starts from the bottom row.
                    int yy = y + lineNo;
                    painter.drawLine(lineXpos + (int)(startSpan+0.5d), yy,
                                     lineXpos + (int)(endSpan+0.5d) - 1, yy);
                    
                    startSpan += startMovement;
                    endSpan   += endMovement;
                }
                break;
            }                       
            case FALL_LEFT_RIGTH: {
                int lineXpos = x;
                for(int lineNo = 0; lineNo < lineCount; lineNo++) {
                    int yy = y + height - 1 - lineNo;
                    painter.drawLine(lineXpos + (int)(startSpan+0.5d), yy,
                                     lineXpos + (int)(endSpan+0.5d) - 1, yy);
                    
                    startSpan += startMovement;
                    endSpan   += endMovement;
                }
                break;
            }
        }
    }
    
    public static Image loadImage(String name) {
        Image img = null;
        // The leading slash makes the name an absolute resource path. Any exception, including a
        // missing resource, returns null.
        String imagePath = "/" + name; // images are in the root directory
        try {
            img = Image.createImage(imagePath);
        } catch(Exception ioe) {   
        }
        return img;
    }
    
    
    public static LazyImage rotateImage(int[] source, 
                                     final int sourceWidth, 
                                     final int sourceHeight, 
                                     int[] dest, 
                                     final int destWidth, 
                                     final int destHeight, 
                                     double angle) {

        int x0 = destWidth/2;
        int y0 = destHeight/2;
        int normx0 = (sourceWidth - destWidth) / 2;
        int normy0 = (sourceHeight - destHeight) / 2;
        double arad = 0;
        arad = Math.toRadians(angle);
        double cosa = Math.cos(arad);
        double sina = Math.sin(arad);
        // Positions are 16.16 fixed point: 1 << 16 is one source pixel, and >> 16 keeps the
        // integer part.
        int pixelTransformationBits = 16;
        int kt = (1 << pixelTransformationBits);
        int costx = (int )(kt*cosa);
        int costy = (int )(kt*cosa);
        int sintx = (int )(kt*sina);
        // in back transition matrix there is sina with opposite sign
        int nsinty = (int )(kt*(-sina));
        // This is the source position of destination pixel (0,0) under the inverse rotation about
        // both images' centres. The 0.5 makes the later shift round instead of truncate. One row
        // down adds (sin, cos); one column right adds (cos, -sin). At angle 0 the result is the
        // centred destWidth by destHeight crop of the source.
        double xxx = normx0 + x0 - x0*cosa + -y0*sina + 0.5d; 
        double yyy = normy0 + y0 - x0*-sina + -y0*cosa + 0.5d;
        int ixxx = (int)(xxx*kt); 
        int iyyy = (int)(yyy*kt); 
        // do rotation
        for(int x = 0; x < destWidth; x++) {
            int ix = ixxx;
            int iy = iyyy;
            for(int y = 0; y < destHeight; y++) {
                
                // There is no bounds check. Every sampled position must fall inside source, and
                // dest must hold destWidth * destHeight entries, or an
                // ArrayIndexOutOfBoundsException escapes.
                dest[x + (y * destWidth)] = source[(ix >> pixelTransformationBits) + 
                                        (iy >> pixelTransformationBits)*sourceWidth];
                // perform transition for next pixel in line
                ix += sintx;
                iy +=  costy;
            }
            // prepare transition matrix for next line
            ixxx += costx;
            iyyy += nsinty;
        }
        
        Image tmpImg = null;
        try {
            // If image creation fails, the returned LazyImage wraps null rather than the method
            // throwing.
            tmpImg = Image.createRGBImage(dest, destWidth, destHeight, true);
        } catch(Exception ex) {
            
        }
        return new LazyImage(tmpImg);
    }
    
    public static double[] projectPoint(double x, double y, double h) {
        double[] result = new double[2];
        
        // Rotates the ground point about the origin by the map rotation, then tilts it by the
        // pitch, so that zc becomes its depth toward the viewer.
        double nx = x * cosRotation - y * sinRotation;
        double ny = x * sinRotation + y * cosRotation;
        
        double xc = nx;
        double yc = ny * cosPitch - h * sinPitch;
        double zc = -ny * sinPitch + h * cosPitch;        

        double scale = 3.0D;

        // With viewDistance 100, depth 50 scales by 2 and depth -100 by 0.5. Depth 80 would give 5
        // and is capped at 3. Depth at or beyond viewDistance keeps the default 3, avoiding a zero
        // or negative divisor.
        if (viewDistance > zc) {
            scale = viewDistance / (viewDistance - zc);
        }
        
        if (scale > 3.0D) {
            scale = 3.0D;
        }
        
        result[0] = xc * scale;
        result[1] = yc * scale;
        
        return result;
    }
    
    /**
	 * Gets the supported media types
     * @return the supported media types
     */
    public static String[] getSupportedContentTypes() {
        // A null protocol asks MMAPI for the content types supported over any protocol.
        return Manager.getSupportedContentTypes(null);
    }
}
