/*
 * Form item that shows a Codec map view. It passes painting, key panning, dragging and refresh
 * requests to the view and, when enabled, draws a crosshair at the centre. The constructor sets
 * the shared crosshair size and calls updateView. updateView resets the view, chooses satellite
 * mode from the route settings and reinitializes the view's buffer. A refresh requested through
 * requestRefresh is held in a flag until the next refreshIfNeeded. Several FormItem callbacks are
 * empty or return fixed values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 *  GUI layer which wraps a {@link unnamed.Codec}.
 */
public final class MapViewLayer extends FormItem implements ZoomRange, SoftKeyLabels {

    public Codec mapView;

    /**
     * True unless the view was last set up with satelliteFlag.
     */
    public boolean showCrosshair;

    /**
     * Set by requestRefresh and cleared by the next refreshIfNeeded.
     */
    private boolean refreshPending;

    /**
     * Creates a new map item.
     */
    public MapViewLayer(final int id, final String label, final boolean immutableFlag, Codec mapView, int drawFlags, int elementHeight, boolean satelliteFlag) {
        super(id, label, "map", immutableFlag);

        //set crosshair size
        crosshairSize = (10 * drawFlags) / 200;

        //there is nothing to refresh
        refreshPending = false;

        this.mapView = mapView;

        // mapView must be assigned before this call, since updateView works on it.
        updateView(drawFlags, elementHeight, satelliteFlag);
    }

    /**
     * Resets and reinitializes the map view.
     */
    public final void updateView(int drawFlags, int elementHeight, boolean satelliteFlag) {

        mapView.reset();

        final RouteSettings settings = AppContext.getInstance().engine.settings;
        int stateFlags = mapView.mapType;

        // check if a satellite image
        if ((settings.satelliteMode == 1) && satelliteFlag) {
            // In satellite mode the map type comes from the route settings; otherwise the view's
            // own mapType is kept.
            if (stateFlags != settings.mapType) {
                stateFlags = settings.mapType;
            }
            mapView.setSatellite(true);
        } else {
            mapView.setSatellite(false);
        }

        // (re)initialize the buffer
        mapView.init(drawFlags, elementHeight, stateFlags, false);

        // show crosshair for "change map view" operation
        showCrosshair = !satelliteFlag;
    }

    /**
     *  Sets the source data object.
     */
    public final void setSourceData(Route2 source) {
        mapView.setRoute(source);
    }

    /**
     * Gets the source data object.
     */
    public final Object getModel() {
        return mapView;
    }

    public final void setZoomLevel(final int zoomLevel) {
        mapView.zoomLevel = zoomLevel;
    }

    public final int getViewHeight() {
        return height;
    }
    public final int getViewWidth() {
        return width;
    }

    public final int onKeyAction(final int keyCode, final int gameActionCode) {
        switch (gameActionCode) {
            case 1:
            case 6:
                // Game actions 1 and 6 are Canvas.UP and DOWN. When they come from the digit keys
                // '2' or '8', nothing pans. A pan step is a tenth of the view, e.g. 32 pixels for
                // a view 320 pixels high.
                if (keyCode == '8' || keyCode == '2') {
                    break;
                }
                panMap(gameActionCode, mapView.viewHeight / 10);
                break;
            case 2:
            case 5:
                // Game actions 2 and 5 are Canvas.LEFT and RIGHT. The digit keys '4' and '6' are
                // ignored the same way, and the step is a tenth of the view width.
                if (keyCode == '6' || keyCode == '4') {
                    break;
                }
                panMap(gameActionCode, mapView.viewWidth / 10);
                break;
            default:
                break;
        }
        // Returns 0 for every key.
        return 0;
    }

    /** Pans the map by a given number of pixels.
     *  @param direction    game action of the direction
     *  @param delta        number of pixels to scroll by
     */
    private void panMap(final int direction, final int delta) {
        mapView.pan(direction, delta);
    }

    /** Screen crosshair diameter */
    private static int crosshairSize;

    /**
     * Paints the map and, if enabled, the crosshair.
     */
    public final void paintContent(final int deltaX, final int deltaY,  final int availableWidth, final int availableHeight, final Graphics g) {
        mapView.paint(g, deltaX, deltaY);
        if (this.showCrosshair) {
            // The crosshair is centred in the available area and is not shifted by deltaX or
            // deltaY.
            final int xMiddle = availableWidth / 2,
                        yMiddle = availableHeight / 2;

            // crosses
            g.setColor(0x000000); // black
            // Each arm reaches crosshairSize pixels from the centre. The constructor sets it to 10
            // * drawFlags / 200, e.g. 12 for 240; it is static, so the layer built last sets it
            // for all.
            g.drawLine(xMiddle - crosshairSize, yMiddle, xMiddle + crosshairSize, yMiddle);
            g.drawLine(xMiddle, yMiddle - crosshairSize, xMiddle, yMiddle + crosshairSize);
        }
    }

     public final void setValue(Object value) {
    }

    public final String getSelectLabel() {
        return null;
    }

    public final String getCloseLabel() {
        return null;
    }

     public final int getMinZoom() {
        // Asks the view to update its zoom limits as a side effect, while the range reported here
        // stays fixed at -1000 to 0.
        mapView.updateZoomLimits();
        return -1000;
    }

    public final int getMaxZoom() {
       return 0;
    }

    public final void onShow() {
    }

    public final void onHide() {
    }

    public final void setLabel(String title) {
    }

    public final String getType() {
        return "map";
    }

    public final boolean refreshIfNeeded() {
        // A pending request forces a refresh and returns true whatever mapView.refresh returns;
        // otherwise the view's own answer is returned.
        if (refreshPending) {
            refreshPending = false;
            mapView.refresh();
            return true;
        }
        return mapView.refresh();
    }

    public final void requestRefresh() {
        refreshPending = true;
    }

    public final HitResult handleTap(int x, int y) {
        // Outside switch mode a tap gives action code -3 for this item; in switch mode it gives
        // code 0.
        if (!mapView.isSwitchMode()) {
            return new HitResult(id, -3, 0);
        }
        return new HitResult(id, 0, 0);
    }

    public final HitResult handleDrag(int startX, int startY) {
        // The bounds include all four edges; in switch mode a drag inside them does nothing.
        final boolean isInside = startX >= posX && startX <= posX + width && startY >= posY && startY <= posY + height;

        if (isInside) {
            if (mapView.isSwitchMode()) {
            } else {
                //drag map
                mapView.dragTo(startX, startY);
            }
        }
        // Reports item -1 whether or not the map was dragged.
        return new HitResult(-1, 0, 0);
    }

    public final boolean isKeyEnabled(final int keyCode) {
        return true;
    }

}
