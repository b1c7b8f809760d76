/*
 * Draws the user's position arrow over the map as a non-interactive grid cell. The constructor
 * loads a flat and a 3D arrow image, sizes a square buffer for rotated copies and reads the flat
 * arrow's pixels once. paint delegates to drawArrow. drawArrow projects currentLocation through
 * the route manager and draws the matching image, a rotated copy of the flat arrow, or a
 * line-drawn arrow. The other widget methods return fixed values or do nothing.
 */
package unnamed;

/**
 * Arrow showing the current bearing on the map.
 */
public final class NavigationArrow extends GridCell implements Overlay {
    
    public LazyImage arrowImage;
    public LazyImage arrow3DImage;
    public int[] arrowPixels = null;
    public int[] rotatedPixels = null;
    public int arrowWidth;
    public int arrowHeight;
    public int rotatedWidth;
    public int rotatedHeight;
    /**
     * Determines center of image for drawing between rotates
     */
    public int centerX;
    public int centerY;
    
    public boolean rotateArrow;
    /**
     * Filled once at construction; drawArrow projects whatever this field holds at paint time.
     */
    public Location currentLocation = MainScreenManager.getInstance().game.
            getValidPositionOrDefault();
    
    /**
     * Arrow showing direction where to go
     * @param pMode is container mode
     */
    public NavigationArrow(final int pMode) {
        super(pMode, 0, false);
        // Rotation is enabled only if AppConfig.isVerbose() is true when the arrow is built.
        rotateArrow = AppConfig.isVerbose();
        arrow3DImage = new LazyImage(ImageCache.getInstance().
                loadImage("onMap/3DArrow.png"));
        arrowImage = new LazyImage(ImageCache.getInstance().
                loadImage("onMap/arrow.png"));
        arrowWidth = arrowImage.getWidth2();
        arrowHeight = arrowImage.getHeight2();
        // compute size of rotated image
        rotatedWidth = rotatedHeight = 
                (int)((arrowWidth - 2) * 0.707106781);
        centerX = rotatedWidth/2;
        centerY = rotatedHeight/2;
        if (rotatedPixels == null) {
            rotatedPixels = new int[rotatedWidth*rotatedHeight];
        }
        if (arrowPixels == null) {
            arrowPixels = new int[arrowWidth * arrowHeight];            
        }
        // Copies the flat arrow's pixels once; every rotation starts from this copy, so the 3D
        // image is never rotated.
        if (arrowPixels != null) {
            arrowImage.getRgb(arrowPixels, 0, arrowWidth, 0, 0, 
                    arrowWidth, 
                              arrowHeight);
        }
    }
    
    public final int getX() { return 0; }
    public final int getY() { return 0; }
    public final Object getValue() { return null; }
    public final String getText() { return null; }
    public final void setValue(final Object pValue) { }
    public final void setText(final String pText) { }
    public final void paintContent(final int posX, 
                                   final int posY, 
                                   final int width, 
                                   final int height, 
                                   final Painter painter) { }
    public final int handleInput(final int keyCode, int event) { return 0; }
    public final boolean isInteractive() { return false; }
    
    public final void paint(final Painter painter) {
        drawArrow(painter);
    }
    
    private void drawArrow(final Painter painter) {
        final MapController mapController = 
                    MainScreenManager.getInstance().game;
        final boolean useImageArrow = arrowImage != null;
        // The 3D image is picked when the route manager reports 3D mode, but it is used only on
        // the unrotated path.
        final LazyImage arrowIm = mapController.routeManager.is3dActive() ?
                    arrow3DImage : arrowImage;
        final MapView mapModel = mapController.routeManager;
        
        LazyImage arrowImageRotated = null;
        int bearing = 0;
        int arrowRadius = 5;
        // The location is projected with bearing 0; a third returned value of 0 ends the method
        // without drawing.
        int[] xyz = mapModel.toScreen(currentLocation, bearing);
        
        if (xyz[2] == 0) {
            return;
        }
        int arrowPixelX = xyz[0];
        int arrowPixelY = xyz[1];
        
        double curBearing = mapController.getBearing();

        // A rotated copy is made only when rotation is on and the route manager is not navigating;
        // otherwise the upright image is drawn.
        if (rotateArrow && useImageArrow && 
                !mapController.routeManager.isNavigating()) {
            double rotateBearing = curBearing;
            arrowImageRotated = GeoRenderUtils.rotateImage(
                    arrowPixels, arrowWidth, arrowHeight,
                    rotatedPixels, rotatedWidth, rotatedHeight, rotateBearing);
        } 
        
        if(useImageArrow) { // draw real arrow image - rotated
            if (arrowImageRotated == null){
                // Subtracting half the image size centres it on the projected point, with 20 as
                // the TOP | LEFT anchor. The rotated copy uses centerX and centerY for the same
                // purpose.
                painter.drawImage(arrowIm, 
                                  arrowPixelX - arrowIm.getWidth2()/2, 
                                  arrowPixelY - arrowIm.getHeight2()/2,
                                  20
                                  );
            } else {
                painter.drawImage(arrowImageRotated, 
                                  arrowPixelX - centerX, 
                                  arrowPixelY - centerY, 
                                  20
                                  );
            }
        } else { // draw arrow
            // Bearing is in degrees, clockwise from screen up: x adds sin and y subtracts cos.
            double rad = (curBearing / 180D) * Math.PI;
            painter.setColor(255);
            // draw mark point
            painter.drawLine(arrowPixelX - arrowRadius, 
                             arrowPixelY, 
                             arrowPixelX + arrowRadius, 
                             arrowPixelY);
            painter.drawLine(arrowPixelX, arrowPixelY - arrowRadius, 
                             arrowPixelX, arrowPixelY + arrowRadius);
            
            // draw arrow itself
            int arrowThickness = 4;
            int arrowLength = 33;
            // The line-drawn arrow has a tip 33 pixels ahead and a base point 17 behind with wings
            // 10 pixels to each side. Its notch is 8 behind. The four thick lines run notch, wing,
            // tip, other wing, notch. At bearing 90 the tip is at (x+33, y), the wings at (x-17,
            // y-10) and (x-17, y+10), and the notch at (x-8, y).
            double gearLeftX = arrowPixelX + arrowLength*Math.sin(rad);
            double gearLeftY = arrowPixelY - arrowLength*Math.cos(rad);
            
            arrowLength = 17;
            double gearRightX = arrowPixelX - arrowLength*Math.sin(rad);
            double gearRightY = arrowPixelY + arrowLength*Math.cos(rad);
            
            arrowLength = 8;
            double polutailX = arrowPixelX - arrowLength*Math.sin(rad);
            double polutailY = arrowPixelY + arrowLength*Math.cos(rad);
            
            arrowLength = 10;
            double wing1X = gearRightX - arrowLength*Math.cos(rad);
            double wing1Y = gearRightY - arrowLength*Math.sin(rad);
            
            double wing2X = gearRightX + arrowLength*Math.cos(rad);
            double wing2Y = gearRightY + arrowLength*Math.sin(rad);
            GeoRenderUtils.drawThickLine(painter, arrowThickness, 
                    (int)polutailX, (int)polutailY, (int)wing1X, (int)wing1Y, 
                    255);
            GeoRenderUtils.drawThickLine(painter, arrowThickness, 
                    (int)wing1X, (int)wing1Y, (int)gearLeftX, (int)gearLeftY, 
                    255);            
            GeoRenderUtils.drawThickLine(painter, arrowThickness, 
                    (int)gearLeftX, (int)gearLeftY, 
                    (int)wing2X, (int)wing2Y, 
                    255);
            GeoRenderUtils.drawThickLine(painter, arrowThickness, 
                    (int)wing2X, (int)wing2Y, (int)polutailX, (int)polutailY, 
                    255);
        }
    
    } 
    public final void paintOverlay(final Painter painter) { }
    public final void setMode(final int mode) { }
 
}
