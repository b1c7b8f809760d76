/*
 * Wraps a MapView as a grid item, forwarding sizing, key presses, touch callbacks and painting to
 * that view. setViewport picks zoom and follow mode from the game settings and shows a crosshair
 * only for non-interactive use. Keys become nudges or flings, depending on AppConfig's max zoom.
 * Touch callbacks begin, update and end the view's drag. requestRefresh sets a flag that makes the
 * next isInteractive() call report true, and most of the remaining item-interface methods do
 * nothing or return fixed values.
 */
package unnamed;

public final class MapScreen extends GridCell implements ItemBounds, ItemHost {
    public MapView mapView;
    public boolean showCrosshair;
    private boolean refreshPending;
    /**
     * Static, so every MapScreen shares the value computed by the most recently constructed
     * instance.
     */
    private static int crosshairSize;
    private int moveSpeed;

    public MapScreen(int posX, int posY, boolean visible, MapView mapView, int width, int height, boolean interactive) {
        super(posX, posY, AppConstants.DEFAULT_STYLE, visible);
        this.moveSpeed = 1;
        // Half-length of the crosshair arms scales with width in integer math: width 240 gives
        // 10*240/200 = 12 pixels, and any width below 20 gives 0.
        crosshairSize = 10 * width / 200;
        this.refreshPending = false;
        this.mapView = mapView;
        this.setViewport(width, height, interactive);
    }

    /**
     * Items on the view are cleared first. Only when navMode is 1 and the screen is interactive
     * does the view take the settings' mode as zoom and follow the position; otherwise it keeps
     * its own mapType and follow mode is turned off.
     */
    public final void setViewport(int width, int height, boolean interactive) {
        this.mapView.clearItems();
        PageSet pageSet = MainScreenManager.getInstance().game.settings;
        int zoom = this.mapView.mapType;
        if (pageSet.navMode == 1 && interactive) {
            if (zoom != pageSet.mode) {
                zoom = pageSet.mode;
            }
            this.mapView.setFollowMode(true);
        } else {
            this.mapView.setFollowMode(false);
        }
        this.mapView.setViewport(width, height, zoom, false);
        this.width = width;
        this.height = height;
        this.showCrosshair = !interactive;
    }

    public final void handleInput(Overlay overlay) {
        this.mapView.addItem(overlay);
    }

    public final Object getValue() {
        return this.mapView;
    }

    public final void setZoomLevel(int index) {
        this.mapView.setSelectedIndex(index);
    }

    public final int getY() {
        return this.height;
    }

    public final int getX() {
        return this.width;
    }

    /**
     * Keys 1 and 6 move by a tenth of mapHeight and keys 2 and 5 by a tenth of mapWidth, so
     * mapHeight 320 moves 32. Other keys are ignored, and the result is 0 in every case.
     */
    public final int handleInput(int keyCode, int key) {
        switch (key) {
            case 1:
            case 6: {
                this.moveMap(key, this.mapView.mapHeight / 10);
                break;
            }
            case 2:
            case 5: {
                this.moveMap(key, this.mapView.mapWidth / 10);
                break;
            }
        }
        return 0;
    }

    /**
     * With max zoom 0 the view is nudged by amount; otherwise a fling starts at moveSpeed and
     * amount is not used.
     */
    private void moveMap(int key, int amount) {
        if (AppConfig.getMaxZoom() == 0) {
            this.mapView.nudge(key, amount);
            return;
        }
        this.mapView.startFling(key, this.moveSpeed);
    }

    /**
     * The crosshair is centred on width/2 and height/2 of the painter's coordinates, not offset by
     * x and y; -16777216 is opaque black as ARGB 0xFF000000.
     */
    public final void paintContent(int x, int y, int width, int height, Painter painter) {
        if (AppConfig.getPlatform().equals("android")) {
            painter.setColor(AppConstants.ANDROID_COLOR);
            painter.fillRect(0, 0, width, height);
        }
        this.mapView.drawFrame(painter, x, y);
        if (this.showCrosshair) {
            int halfWidth = width / 2;
            int halfHeight = height / 2;
            painter.setColor(-16777216);
            painter.drawLine(halfWidth - crosshairSize, halfHeight, halfWidth + crosshairSize, halfHeight);
            painter.drawLine(halfWidth, halfHeight - crosshairSize, halfWidth, halfHeight + crosshairSize);
        }
    }

    public final void setValue(Object value) {
    }

    public final Widget2 getPrimaryItem() {
        return null;
    }

    public final Widget2 getAltItem() {
        return null;
    }

    public final int getActionId() {
        this.mapView.refreshRoute();
        return -1000;
    }

    public final int resetScroll() {
        return 0;
    }

    public final void onPress() {
    }

    public final void onRelease() {
    }

    public final void setText(String text) {
    }

    public final String getText() {
        return "map";
    }

    /**
     * After requestRefresh this returns true once, even when updateFrame reports nothing to
     * redraw; updateFrame runs in both paths.
     */
    public final boolean isInteractive() {
        if (this.refreshPending) {
            this.refreshPending = false;
            this.mapView.updateFrame();
            return true;
        }
        return this.mapView.updateFrame();
    }

    public final void requestRefresh() {
        this.refreshPending = true;
    }

    /**
     * A press starts a drag on the view at the touch point and reports a hit on this screen with
     * code -3.
     */
    public final HitResult findTarget(int x, int y) {
        this.mapView.beginDrag(x, y);
        return new HitResult(this.screenId, -3, 0);
    }

    public final HitResult getTouchInfo(int x, int y) {
        int inside;
        // Bounds are inclusive on all four edges; outside them the drag is left running, and the
        // same -1 result is returned either way.
        if ((inside = x >= this.posX && x <= this.posX + this.width && y >= this.posY && y <= this.posY + this.height ? 1 : 0) != 0) {
            this.mapView.endDrag(true);
            this.mapView.cancelSelection(false);
        }
        return new HitResult(-1, 0, 0);
    }

    public final boolean isInteractive(int mode) {
        // Stores the speed that moveMap passes to startFling.
        this.moveSpeed = mode;
        return true;
    }

    public final TreeNode getOptionData() {
        return null;
    }

    public final int getOptionIndex() {
        return -1;
    }

    public final String getMenuIcon(boolean index) {
        return null;
    }

    public final void scroll() {
    }

    public final int[] getBounds() {
        return null;
    }

    public final HitResult findChildAt(int x, int y) {
        // Moves the view's active drag to the new point; no child is ever returned.
        this.mapView.updateDrag(x, y);
        return null;
    }
}
