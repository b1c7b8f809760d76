/*
 * Keeps the map centre and zoom, lays out the grid of map tiles that covers the view, and draws
 * each frame. The tile slots in routeSegments are laid out by refreshRoute, filled by handleEvent,
 * and drawn by drawFrame. A zoom or mode change goes through applyView, which drops every slot and
 * then recomputes pixelScale and the tile grid. Input from nudge, drag and fling only records
 * scroll or fling state, which updateFrame advances one tick at a time before re-laying tiles.
 * While navigating, the map image is rotated or perspective-projected into rotatedImage, and
 * toScreen applies the same heading so markers line up with the map.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Three paths share the instance state: painting (drawFrame), ticking (updateFrame) and tile
 * responses (handleEvent). The slot pool, viewCenter and heading are changed under lock. The quick
 * drag path in drawFrame reads them without it.
 */
public final class MapView {
    /**
     * Tilt in degrees behind cosTilt and sinTilt, which projectPoint and GeoRenderUtils use for
     * the 3D view.
     */
    private static final double PITCH_DEG = 63.0;
    /**
     * Pixels per second. endDrag starts a fling above it, stepFling stops an axis at or below it,
     * and updateDrag freezes the drag offset on an axis whose fling speed is at or above it.
     */
    private static final int VELOCITY_THRESH = 130;
    /**
     * Pixel length of the leader from a route point to its street label, horizontally and
     * vertically.
     */
    private static final int FONT_OFFSET = 15;
    /**
     * Bias in pixels added before the integer division in drawRouteSegment, so an offset a few
     * pixels short of a whole tile still snaps to that tile.
     */
    private static final int SNAP_DEG = 5;
    /**
     * Minimum tile size in percent of the larger canvas side, for example 21 * 404 / 100 = 84
     * pixels.
     */
    private static final int TILE_SIZE_RATIO = 21;
    /**
     * Level count handed to TrackRenderer.renderTrack by applyShade.
     */
    private static final int CURVE_LEVELS = 8;

    private static final int MODE_NORMAL = 0;

    /**
     * Initial routeMode. Because it differs from every real mode, the first applyView never takes
     * the early return. It also marks "no index" for the visible route range.
     */
    private static final int ROUTE_NONE = -1;

    /**
     * zoomState is DEFAULT_ZOOM_STATE below zoomThreshold and ZOOM_STATE_UTM at or above it.
     * isZoomedIn tests for the latter.
     */
    private static final int DEFAULT_ZOOM_STATE = 2;
    private static final int ZOOM_STATE_UTM = 5;

    /**
     * False on the blackberry platform. There, applyShade does nothing, drawUserMarker skips
     * renderShadow, and drawFrame draws the route line into the map image itself.
     */
    private boolean notBlackBerry = !AppConfig.getPlatform().equalsIgnoreCase("blackberry");

    /**
     * Only read on blackberry with a non-empty route, where it sends drawFrame down the quick path
     * for up to 20 frames.
     */
    public boolean suppressRefresh = false;

    /**
     * Counts consecutive quick-path frames and is reset by each full render. On blackberry this
     * caps the quick path at 20 frames.
     */
    public int frameCounter = 0;

    /**
     * Size of the slot pool. Each loop over routeSegments that uses it covers the whole pool.
     */
    private static final short slotCount = AppConfig.getMaxSearchRadius();

    /**
     * Set only by setZoom(500000000), which leaves the rest of the view unchanged. Every other
     * setZoom call clears it.
     */
    public boolean globeView = false;

    /**
     * Position drawn with navArrowImage by drawMarker. setMarkerPosition keeps a private copy and
     * reuses it on later calls.
     */
    private Location markerPosition;
    /**
     * Together with routeEnabled, decides isNavigating.
     */
    private boolean hasFix = false;

    /**
     * Read from game settings in applyViewport. Type 0 draws tiles straight to the screen. Type 1
     * draws into mapImage, which is enlarged to the view diagonal so that rotating it leaves no
     * empty corners.
     */
    public int mapType;
    /**
     * Off-screen map buffer. applyViewport creates it for any mapType other than 0, and tiles,
     * compass and route are drawn into it through mapGraphics.
     */
    public LazyImage mapImage;
    /**
     * View-sized result of renderRotated or renderPerspective. clearViewPixels drops it when
     * navigation stops.
     */
    public LazyImage rotatedImage;
    public int mapWidth;
    public int mapHeight;

    public int viewWidth;
    public int viewHeight;

    /**
     * Painter on mapImage. drawFrame draws tiles through it instead of the screen when
     * routeEnabled is set.
     */
    public Painter mapGraphics = null;

    /**
     * Pixel buffers reused across frames. applyViewport drops both so they are rebuilt at the new
     * size on next use.
     */
    private int[] mapPixels = null;
    private int[] viewPixels = null;

    /**
     * Degrees. updateFrame sets it to the negated controller bearing while tracking. renderRotated
     * uses it as is, and renderPerspective uses it negated.
     */
    public double heading = 0.0;
    /**
     * Time the last drawUserMarker took. clearViewPixels zeroes it.
     */
    public long frameTimeMs = 0L;
    /**
     * Length of the last full drawFrame. When persistent and navigating, the next full render
     * waits 1.5 times this long after lastRenderTime.
     */
    public long renderDurationMs = 0L;
    public long lastRenderTime;
    /**
     * Screen offset of rotatedImage from the drawFrame origin. mapType 1 sets both offsets to
     * zero.
     */
    public int offsetX;

    public int offsetY;
    /**
     * Half the view size. The margins are how far mapImage extends past the view on each side; for
     * 240 x 320 with mapType 1 the image is 404 pixels, giving margins of 82 and 42.
     */
    public int halfViewWidth;
    public int halfViewHeight;
    public int marginX;
    public int marginY;
    /**
     * Starts from AppConfig and is replaced in applyViewport by mapType != 0. When set, tiles go
     * to mapImage and are composed onto the screen later.
     */
    private boolean routeEnabled = AppConfig.getMaxZoom() == 1;

    /**
     * Static, so shared by all instances. The constructor sets it to 1000000, and crossing it in
     * applyView switches the form viewCenter is held in.
     */
    public static int zoomThreshold;
    public static int zoomState = DEFAULT_ZOOM_STATE;
    public static int zoomMode = 0;

    /**
     * screenId of the focused item. drawLayer paints it after all others, and setSelectedIndex
     * changes its marker type.
     */
    public int selectedId = 0;

    /**
     * Entries are cast to PinMarker by the selection and cluster code. overlays are drawn with no
     * focused entry.
     */
    public Vector items;
    public Vector overlays;
    /**
     * When set, updateFrame recentres on the controller position and nudge or fling start no
     * auto-select.
     */
    public boolean trackingUser;
    /**
     * Guards the slot pool, viewCenter, scale changes, heading and pendingLabels.
     */
    private final Object lock;

    /**
     * Held in the internal form chosen by applyView. External callers read and write it through
     * getCenter and setViewCenter.
     */
    public Location viewCenter;
    /**
     * scrollDx and scrollDy hold the remaining animated move in internal map units. stepScroll
     * eases them toward zero.
     */
    public boolean animatingScroll = false;
    public int scrollDx = 0;
    public int scrollDy = 0;
    private boolean dragging = false;

    private int dragFrames = 0;
    /**
     * Pixel displacement of the view during a drag or fling. toScreen and drawGrid add it, and
     * panBy turns it into a centre move when the gesture ends.
     */
    public int dragOffsetX = 0;
    public int dragOffsetY = 0;
    /**
     * Time of the previous fling step, or of the fling's start. startFling only sets it when it is
     * 0, so a fling already running keeps its timing.
     */
    public long flingStartTime = 0L;
    public int dragStartX;
    public int dragStartY;
    /**
     * Fling speed in pixels per second on each axis.
     */
    public double flingVelX = 0.0;
    public double flingVelY = 0.0;
    public long dragStartTime;
    public boolean flinging = false;

    /**
     * Set when renderScaled left a rescaled preview of the old zoom in mapImage. While it is set,
     * drawRouteSegment skips blank placeholders so the preview stays visible, and drawFrame clears
     * it once every visible slot has drawn.
     */
    public boolean recalcPending = false;

    /**
     * Fixed pool of tile slots. In a slot, outbox is the tile's top-left key in map units and
     * inbox is the cell centre.
     */
    public SessionState[] routeSegments;
    public final MapController controller;
    /**
     * 500 at rest and 100 while a scroll, nudge or fling is animating.
     */
    public int moveDelay = 500;
    /**
     * Distinct label strings gathered from tile responses. commitRoute clears them when
     * buildSearchRequest returns a positive count, and getLabelsText joins them.
     */
    public Vector pendingLabels = new Vector();

    private final boolean isRouteMode;
    /**
     * Shared work point for drawRouteSegment and layoutTiles. Both run only while lock is held.
     */
    private Location scratchPoint;
    /**
     * commitRoute passes routeFlagAlt for any mapType other than 0, and routeFlagDefault
     * otherwise.
     */
    private static final short routeFlagDefault = AppConfig.getSmallSize();
    private static final short routeFlagAlt = AppConfig.getTinySize();

    /**
     * Screen position of slot 0's tile from the last drawRouteSegment. The other tiles snap to a
     * grid anchored here, and drawGrid draws its lines from it.
     */
    private long tileOriginX;
    private long tileOriginY;
    /**
     * Size the tile grid is derived from. applyViewport replaces it with the map image size.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * On-screen size of the map view, used for screen projection and clipping.
     */
    private int viewportWidth;

    private int viewportHeight;
    /**
     * Canvas size in map units. drawRouteSegment uses half of it to find the canvas top-left.
     */
    private long tileSpanX;
    private long tileSpanY;
    /**
     * Tile size in pixels, re-derived by updateTileGrid from the even map-unit step in gridStepX.
     */
    private int tileSizeX;

    private int tileSizeY;
    /**
     * Starts at -1 so the first applyView cannot match it and return early.
     */
    public int scale = -1;
    public int routeMode = ROUTE_NONE;

    /**
     * Map units per pixel, the derived scale divided by 10000.
     */
    public float pixelScale = 0.0F;
    /**
     * Half a pixel in map units, rounded down; for pixelScale 16.949 it is 8. drawRouteSegment
     * adds it away from zero so tile offsets round to the nearest pixel.
     */
    private int edgeTolerance;
    /**
     * Distance in map units between tile keys. It is always even.
     */
    private int gridStepX;
    private int gridStepY;
    /**
     * Half the canvas in map units, giving the visible bounds around viewCenter.
     */
    private int halfCanvasWPx;
    private int halfCanvasHPx;
    /**
     * Scale of normal mode. It is saved when a special mode is entered and restored on return.
     */
    private int baseScale = 100000;

    /**
     * Canvas bounds in map units from the last layoutTiles. updateFrame tests the position against
     * them, and findFreeTile evicts slots outside them.
     */
    public long visMinX;
    public long visMaxX;
    public long visMinY;
    public long visMaxY;

    /**
     * Union of the extents of all laid tiles, with 0 meaning unset. When the view still fits
     * inside, layoutTiles skips the new layout and request.
     */
    public int occMinX;
    public int occMaxX;
    public int occMaxY;
    public int occMinY;

    /**
     * Percent of the remaining scroll distance taken per stepScroll.
     */
    public int easing = 30;

    /**
     * Percent of fling speed kept after each stepFling.
     */
    public int frictionPct = 85;
    /**
     * Blend strength (0-255) TrackRenderer fills the route track with; 255 paints it solid in
     * the route colour, as drawRouteOverlay draws it.
     */
    public int bColor = 255;
    public boolean use3dView = true;
    /**
     * 0.83 of the canvas height. It is the eye distance in projectPoint and is copied to
     * GeoRenderUtils.viewDistance.
     */
    public double horizonY;
    /**
     * 20 percent of viewHeight. projectPoint subtracts it so that projection starts below the sky
     * band.
     */
    public double horizonMargin;
    /**
     * Fraction of viewportHeight by which offsetCenterForHeading moves the centre ahead in 3D. The
     * 2D view uses one sixth instead.
     */
    public final double perspectiveFactor = AppConfig.getPlatform().equalsIgnoreCase("blackberry") ? 0.40
            : 0.48;
    /**
     * Rotation written by renderPerspective and read by projectPoint, so a drag maps back through
     * the angle last drawn.
     */
    public double cosHeading;
    public double sinHeading;
    public double cosTilt;
    public double sinTilt;
    /**
     * Output of projectPoint. Callers must read both values before calling it again, as panBy
     * does.
     */
    public final double[] projected = new double[2];
    /**
     * 20 percent of viewHeight. It is the height of the sky band, and in 3D toScreen marks points
     * above it as hidden.
     */
    public int bottomMargin;
    /**
     * Horizontal field of view in degrees; arrowSpacing is pixels per degree. For viewWidth 240
     * and horizonY 265.6, atan2Degrees(120, 265.6) is 24.81, so fovSpan is 49.62 and arrowSpacing
     * is 4.84.
     */
    public double fovSpan;
    public double arrowSpacing;
    /**
     * Its currentLocation follows the position in updateFrame and is what refreshCenter recentres
     * on. It is painted after items and overlays.
     */
    public final NavigationArrow labelLayer = new NavigationArrow(1002);
    /**
     * Set by nudge or fling while not tracking. tryAutoSelect acts on it once a second has passed
     * since selectStartTime.
     */
    private boolean pendingSelect;
    /**
     * -1 until the first applyViewport without tracking sets it to (max(w, h) / 10) squared, for
     * example 32 * 32 = 1024 for 240 x 320.
     */
    private long selectRadiusSq = -1L;
    /**
     * Marker picked by tryAutoSelect. updateFrame releases it when its time runs out or its linked
     * engine item goes away.
     */
    private PinMarker selectedMarker;
    private long selectStartTime;
    /**
     * Index in items of the auto-selected marker. drawLayer paints it after the focused item, and
     * -1 means none.
     */
    private int selectedItemIndex = -1;
    public PinMarker infoBubble;
    /**
     * Static, so reloading them in one instance affects every instance. loadArrowImages picks the
     * flat or the 3D set.
     */
    private static LazyImage arrowNorthImage;
    private static LazyImage arrowSouthImage;
    private static LazyImage arrowEastImage;
    private static LazyImage arrowWestImage;
    private static LazyImage skyImage;
    private static LazyImage navArrowImage;
    public static LazyImage noMapImage;

    /**
     * Route points skipped per drawn segment, from getStepForZoom.
     */
    public int routeStep = 1;
    /**
     * Indexes of the route points that start the first and last drawn segments in the last
     * drawRouteOverlay. drawRouteLabels clips its ranges to them.
     */
    public int firstVisibleRouteIdx;
    public int lastVisibleRouteIdx;
    /**
     * Map location under the last setPointer call, in external form.
     */
    public Location pointerPosition;
    public boolean pointerActive;

    public boolean overlayEnabled;
    /**
     * Multiplier on the projected pixel offset in toScreen.
     */
    public double mapScale = 1.0;
    private LayoutNode labelFont = AppConstants.getInstance().getLayout(AppConstants.labelFontId);

    /**
     * On the blackberry path, records that the route was drawn once into a preview, so it is not
     * drawn again each frame while recalcPending stays set.
     */
    public boolean needsRepaint = false;
    /**
     * Makes the next tracking updateFrame recentre even when the controller reports not on route.
     */
    private boolean refreshRequested = false;

    /**
     * Loads the marker and missing-tile images, resets the static zoom state shared by instances,
     * and sizes the grid to the screen minus the height from ScreenController.
     */
    public MapView(MapController controller) {
        ImageCache.getInstance();
        navArrowImage = new LazyImage(ImageCache.loadImage("onMap/nextTurnArrow.png"));
        ImageCache.getInstance();
        noMapImage = new LazyImage(ImageCache.loadImage("onMap/noMapData.png"));
        // These fields are static, so a new view resets whatever an earlier one left.
        zoomState = DEFAULT_ZOOM_STATE;
        zoomMode = MODE_NORMAL;
        zoomThreshold = 1000000;
        this.items = new Vector();
        this.overlays = new Vector();
        this.lock = new Object();
        // Must be set before initCanvas, which reads the default position and settings from it.
        this.controller = controller;
        isRouteMode = false;

        initCanvas(MainScreenManager.getScreenWidth(), MainScreenManager.getScreenHeight() - ScreenController.computeHeight());
    }

    /**
     * Builds the slot pool, puts the centre at the controller default and applies the saved scale,
     * or 100000 when none is saved.
     */
    private void initCanvas(int canvasW, int canvasH) {
        horizonY = 0.83 * canvasH;

        // A fresh pool is allocated, so no earlier slot survives.
        routeSegments = new SessionState[slotCount];
        for (int i = 0; i < slotCount; i++) {
            routeSegments[i] = new SessionState();
        }
        viewCenter = new Location(controller.getDefaultPosition());
        animatingScroll = false;

        scratchPoint = new Location();
        canvasWidth = canvasW;
        canvasHeight = canvasH;

        int initialScale = controller.settings.lineHeight;
        if (initialScale <= 0)
            initialScale = 100000;
        baseScale = initialScale;
        // scale and routeMode still hold -1 here, so this applyView never takes its early return.
        setViewState(initialScale, MODE_NORMAL, 0);
    }

    private boolean setViewState(int scale, int mode, double zoomFactor) {
        return applyView(scale, mode, zoomFactor, false);
    }

    /**
     * Changes scale and mode under lock. An unforced call with the same scale and mode and no
     * zoomFactor returns at once. Every other path drops all tile slots and re-requests. The
     * zoomState tests below compare against the old scale, so they must run before it is
     * overwritten.
     */
    private boolean applyView(int scale, int mode, double zoomFactor, boolean force) {
        synchronized (lock) {
            if (!force
                    && this.scale == scale
                    && routeMode == mode
                    && zoomFactor <= 0) {
                return true;
            }

            // Slots hold tiles for the old geometry, so they are dropped before anything changes
            // and a fresh map request is queued.
            flushTiles();
            controller.enqueue("RQMA");

            if (isRouteMode)
                controller.enqueue("RQRO");

            // Returning to normal mode ignores the passed scale and restores baseScale. Entering
            // another mode saves the current scale there first.
            if (mode == MODE_NORMAL && routeMode != MODE_NORMAL) {
                scale = baseScale;

                if (scale >= zoomThreshold) {
                    this.scale = scale;
                    zoomState = ZOOM_STATE_UTM;
                    UtmConverter.toLatLonInPlace(viewCenter);
                }
            } else if (routeMode == MODE_NORMAL && mode != MODE_NORMAL) {
                baseScale = this.scale;

                if (zoomState == ZOOM_STATE_UTM) {
                    this.scale = scale;
                    zoomState = DEFAULT_ZOOM_STATE;
                    UtmConverter.toUtmInPlace(viewCenter);
                }
            }

            // Crossing zoomThreshold changes the form viewCenter is held in. At or above it the
            // centre is converted with toLatLonInPlace, and getCenter/setViewCenter convert at
            // the boundary. Below it the raw form is kept.
            if (scale >= zoomThreshold && this.scale < zoomThreshold) {
                zoomState = ZOOM_STATE_UTM;
                UtmConverter.toLatLonInPlace(viewCenter);
            } else if (scale < zoomThreshold && this.scale >= zoomThreshold) {
                zoomState = DEFAULT_ZOOM_STATE;
                UtmConverter.toUtmInPlace(viewCenter);
            }

            // Only within normal mode is the old image rescaled as a preview. From 100000 to 50000
            // the ratio is 2, so the centre half is enlarged.
            if (routeMode == MODE_NORMAL && mode == MODE_NORMAL) {
                recalcPending = renderScaled((double) this.scale / (double) scale);
            }

            this.scale = scale;
            routeMode = mode;
            // updateScale reads the new scale and mode, and updateTileGrid reads the pixelScale it
            // sets, so this order is required.
            updateScale(zoomFactor);
            updateTileGrid();

            return true;
        }
    }

    // Tile sizes are kept even in map units and re-derived in pixels from them.
    private void updateTileGrid() {
        // Worked through for a 404-pixel canvas at pixelScale 16.949: minTile is 84, 84 * 16.949 =
        // 1423 is made even as 1422, and 1422 / 16.949 rounds back to 84.
        int minTile = (TILE_SIZE_RATIO * Math.max(canvasWidth, canvasHeight)) / 100;
        int aligned = (int) (minTile * pixelScale) & ~1;
        aligned = (int) (aligned / pixelScale + 0.5);

        // A larger tile size kept from before is left as is. Only a grow drops the slots, since
        // they were laid out with the smaller size.
        if (tileSizeX < aligned) {
            flushTiles();
            tileSizeX = (tileSizeY = aligned);
        }

        // The pixel size is turned into an even map-unit step, and the pixel size is then
        // recomputed from that step so the two agree.
        int tile = (int) (tileSizeX * pixelScale) & ~1;
        gridStepY = (gridStepX = tile);
        tile = (int) (tile / pixelScale + 0.5);
        tileSizeX = (tileSizeY = tile);

        // Half the canvas in map units, rounded: 404 * 16.949 / 2 = 3423.7, giving 3424. The full
        // spans are 6847.
        halfCanvasWPx = (int) (canvasWidth * pixelScale / 2.0F + 0.5);
        halfCanvasHPx = (int) (canvasHeight * pixelScale / 2.0F + 0.5);
        tileSpanX = (long) (canvasWidth * pixelScale + 0.5);
        tileSpanY = (long) (canvasHeight * pixelScale + 0.5);
    }

    /**
     * Derives map units per pixel times 10000 and hands it to applyScale. Modes 2 and 3 use
     * zoomFactor * 10000 when given, else the stored scaleX (30000 when unset). Mode 1 uses
     * scaleY, or a per-scale table when it is -1. Normal mode multiplies scale by a fixed
     * factor, with a second factor at or above zoomThreshold. Example, normal at 100000: 169491.4,
     * so pixelScale is 16.949.
     */
    private void updateScale(double zoomFactor) {
        double scale;
        if (routeMode == 2 || routeMode == 3) {
            if (zoomFactor == 0) {
                scale = controller.settings.scaleX;
                if (scale <= 0)
                    scale = 30000;
            } else {
                scale = zoomFactor * 10000;
            }
        } else if (routeMode == 1) {
            scale = controller.settings.scaleY;
            // -1 means no scale is saved for mode 1, so a value is taken from the scale, with
            // 160130 for any scale not listed.
            if (scale == -1f)
                switch (this.scale) {
                    case 50000:
                        scale = 80060f;
                        break;
                    case 100000:
                        scale = 160130f;
                        break;
                    case 250000:
                        scale = 633640f;
                        break;
                    case 400000:
                        scale = 679690f;
                        break;
                    default:
                        scale = 160130f;
                        break;
                }
        } else if (this.scale >= zoomThreshold) {
            // The extra factor applies only at or above zoomThreshold, where the centre is held in
            // the converted form.
            scale = this.scale * 1.694914 * 8.982708287;
        } else {
            scale = this.scale * 1.694914;
        }

        applyScale(scale);

    }

    /**
     * scale here is map units per pixel times 10000.
     */
    private void applyScale(double scale) {
        // Example: 169491.4 gives (169492.4 / 2) / 10000, which is 8 after truncation, and
        // pixelScale 16.949.
        edgeTolerance = (int) ((scale + 1.0) / 2.0);
        edgeTolerance /= 10000;
        pixelScale = (float) (scale / 10000.0);
    }

    /**
     * Resets only active slots, clears the occlusion box so the next layoutTiles cannot skip, and
     * asks for a garbage collection to free tile images.
     */
    private void flushTiles() {
        for (int s = 0; s < slotCount; s++) {
            if (routeSegments[s].active) {
                routeSegments[s].reset();
            }
        }
        resetOcclusion();
        MainScreenManager.collectGarbage();
    }

    private void resetOcclusion() {
        occMinX = 0;
        occMaxX = 0;
        occMaxY = 0;
        occMinY = 0;
    }

    public final void addItem(Overlay item) {
        items.addElement(item);
    }

    public final void clearItems() {
        items.removeAllElements();
    }

    public final void addOverlay(Overlay overlay) {
        overlays.addElement(overlay);
    }

    /**
     * Walks backwards so that removals do not shift entries still to be visited. An entry that
     * fails the cast or the type read is kept.
     */
    public final void removeItemsOfType(int type) {
        int size;
        synchronized (lock) {
            if (items == null)
                return;
            size = items.size();
            for (int i = size - 1; i >= 0; i--) {
                try {
                    if (((PinMarker) items.elementAt(i)).getType() == type)
                        items.removeElementAt(i);
                } catch (Exception ex) {
                }
            }
        }
    }

    public final void clearOverlays() {
        overlays.removeAllElements();
    }

    /**
     * Paints one frame. While dragging or flinging it takes a quick path that reuses the last
     * composed image. Otherwise it draws every visible slot, the route and the compass, then
     * markers and overlays on top.
     */
    public final void drawFrame(Painter g, int originX, int originY) {
        long start = System.currentTimeMillis();
        boolean tilesOk = true;
        boolean onlyMissing = false;
        Painter target = g;
        // With routeEnabled, tiles go into mapImage and reach the screen only through
        // drawUserMarker, which may rotate or project them.
        if (routeEnabled) {
            target = mapGraphics;
        }
        // On blackberry with a non-empty route, suppressRefresh or a checked engine makes up to 20
        // consecutive frames reuse the last image. A missing route or point array counts as empty.
        if (AppConfig.getPlatform().equals("blackberry")) {
            int wdg = 0;
            try {
                wdg = controller.currentRoute.points.length > 0 ? 1 : 0;
            } catch (Exception ex) {
                wdg = 0;
            }
            if (wdg != 0) {
                onlyMissing = (suppressRefresh || MainScreenManager.getInstance().engine.isChecked()) && frameCounter < 20;
            }
        }
        // Quick path: no tiles are drawn. The last map image is shifted by the drag offset in
        // drawGrid, and heading indicators, labels, markers and overlays are drawn over it.
        if (dragging || flinging || onlyMissing) {

            // Reached only through the blackberry cap path while tracking. It clears scroll state
            // and passes the centre to setCenterIfChanged.
            if (!dragging && !flinging && trackingUser) {
                panBy(0, 0, true);
            }

            frameCounter++;
            drawGrid(g);

            if (isNavigating()) {
                if (is3dActive()) {
                    if (skyImage == null)
                        loadArrowImages(true);
                    g.drawImageRegion(skyImage, 0, 0, skyImage.getImage().getWidth(),
                            bottomMargin, 0, 0, 20);
                    drawHeadingArrow(g);
                } else {
                    drawHeadingRing(g);
                }
            }

            if (controller.settings.visible)
                drawRouteLabels(g);

            drawMarker(g);
            drawItems(g);
            drawOverlays(g);
            labelLayer.paint(g);

            if (infoBubble != null)
                infoBubble.paint(g);

            // Returning here leaves renderDurationMs untouched, so only full renders set the
            // pacing.
            return;
        }

        frameCounter = 0;
        // When persistent and navigating, a full render waits 1.5 times the last render's length
        // after the previous one; with 200 ms renders that means 300 ms apart.
        boolean due = !AppConfig.isPersistent()
                || !isNavigating() || ((start - lastRenderTime) >= 1.5 * renderDurationMs);

        if (!due) {
            MainScreenManager.getInstance().setPaused(false);
            return;
        }

        MainScreenManager.getInstance().setPaused(true);
        // Held for the whole render so handleEvent and refreshRoute cannot change slots or the
        // centre mid-frame.
        synchronized (lock) {
            for (int i = 0; i < slotCount; i++) {
                if (routeSegments[i].active && routeSegments[i].visible) {
                    // One visible slot whose tile is neither loaded nor marked paused makes
                    // tilesOk false, which keeps recalcPending and the preview for another frame.
                    boolean drawn = drawRouteSegment(target, originX, originY, routeSegments[i], i);
                    tilesOk = drawn ? tilesOk : false;
                }
            }
            if (recalcPending && tilesOk == true)
                recalcPending = false;
            if (routeEnabled) {
                if (isNavigating() && !is3dActive())
                    drawCompass(target);

                // On blackberry the route line goes into the map image in flat map coordinates.
                // While a preview is showing it is drawn only once.
                if (!notBlackBerry) {
                    if (recalcPending && needsRepaint == false) {
                        drawRouteOverlay(target, 5, true);
                        needsRepaint = true;
                    } else if (!recalcPending) {
                        drawRouteOverlay(target, 5, true);
                        needsRepaint = false;
                    }
                }
                // Composes mapImage onto the screen g, rotated or projected when navigating.
                drawUserMarker(g, originX, originY);
                if (isNavigating()) {
                    if (is3dActive()) {
                        if (skyImage == null)
                            loadArrowImages(true);
                        g.drawImageRegion(skyImage, 0, 0, skyImage.getImage().getWidth(),
                                bottomMargin, 0, 0, 20);
                        drawHeadingArrow(g);
                        if (controller.settings.visible)
                            drawRouteLabels(g);
                    } else {
                        drawHeadingRing(g);
                    }
                }
            } else {
                // With mapType 0 the tiles are already on screen, so the route is drawn with
                // toScreen coordinates.
                drawRouteOverlay(g, 5, false);
            }

            // Drawn last so markers and overlays sit above the map and route.
            drawMarker(g);
            drawItems(g);
            drawOverlays(g);
            labelLayer.paint(g);

            if (infoBubble != null) {
                infoBubble.paint(g);
            }
            renderDurationMs = System.currentTimeMillis() - start;
        }
    }

    private void drawOverlays(Painter g) {
        drawLayer(overlays, -1, g);
    }

    private void drawItems(Painter g) {
        drawLayer(items, selectedId, g);
    }

    /**
     * Paints a layer in two passes, backgrounds with paintOverlay and then foregrounds with paint.
     * Each pass holds back the focused entry and, for items only, the selected one, and paints
     * them last so they end on top.
     */
    private void drawLayer(Vector layer, int focusId, Painter g) {
        int count = layer.size();
        Overlay focused = null;
        Overlay selectedOvl = null;
        int mk = -1;
        int p = ((layer == items)) ? 1 : 0;
        // At scale 50000 and above the mode value is 50000 / scale * 60, so 100000 gives 30 and
        // 400000 gives 7. Below 50000 every entry gets -1.
        if (scale >= 50000.0) {
            mk = (int) (float) (50000.0 / scale * 60.0);
        }
        for (int i = 0; i < count; i++) {
            Overlay ovl = (Overlay) layer.elementAt(i);
            ovl.setMode(mk);
            if (ovl == null) {
                continue;
            }
            if (((Widget2) ovl).screenId == focusId) {
                focused = ovl;
            } else if (p == 1 && i == selectedItemIndex) {
                selectedOvl = ovl;
            } else {
                ovl.paintOverlay(g);
            }
        }

        if (focused != null)
            focused.paintOverlay(g);
        if (selectedOvl != null)
            selectedOvl.paintOverlay(g);

        for (int i = 0; i < count; i++) {
            Overlay ovl = (Overlay) layer.elementAt(i);
            if (ovl == null)
                continue;
            if (((Widget2) ovl).screenId == focusId)
                continue;
            if (ovl == selectedOvl)
                continue;
            ovl.paint(g);
        }

        if (focused != null)
            focused.paint(g);
        if (selectedOvl != null)
            selectedOvl.paint(g);

    }

    public static boolean isZoomedIn() {
        return zoomState == ZOOM_STATE_UTM;
    }

    /**
     * Moves the highlight. The old selected marker's type goes back from 4 to 2 or from 5 to 3.
     * The new one goes from 2 to 4 or from 3 to 5 and moves to the front of items.
     */
    public final void setSelectedIndex(int index) {
        int idx = findSelectedIndex();

        PinMarker pt;
        int t;
        if (idx != -1) {
            pt = (PinMarker) items.elementAt(idx);

            t = pt.getType();

            if (t == 4)
                pt.setType(2);
            else if (t == 5)
                pt.setType(3);
        }

        selectedId = index;
        idx = findSelectedIndex();

        if (idx != -1) {
            pt = (PinMarker) items.elementAt(idx);
            t = pt.getType();

            if (t == 2)
                pt.setType(4);
            else if (t == 3)
                pt.setType(5);

            items.removeElementAt(idx);
            items.insertElementAt(pt, 0);
        }
    }

    /**
     * Takes every type-6 marker out of items, sorts them by their distance from position and
     * appends them again in reverse of the sorted order. An entry that fails the cast or lacks a
     * cell stays where it was.
     */
    private void groupClusters(Location position) {
        TreeNode clusters = null;
        for (int i = items.size() - 1; i >= 0; i--)
            try {
                PinMarker pt;
                PinMarker mk = pt = (PinMarker) items.elementAt(i);
                if (pt.getType() == 6) {
                    if (clusters == null)
                        clusters = new TreeNode();
                    // The key is the distance as a decimal string, which sortByNumber orders
                    // numerically.
                    clusters.addChild(new TreeNode(Long.toString((long) position.distanceTo(((CellKey) mk.target).cell)),
                            mk));
                    items.removeElementAt(i);
                }
            } catch (Exception ex) {
            }

        if (clusters != null) {
            clusters.sortByNumber();
            for (int i = clusters.getChildCount() - 1; i >= 0; i--)
                items.addElement(clusters.getChild(i).value);
        }
    }

    /**
     * Draws one slot's tile at its screen position within the canvas. It returns false while the
     * tile is neither loaded nor paused, and records the draw time for eviction.
     */
    private boolean drawRouteSegment(Painter g, int originX, int originY, SessionState pkg, int slot) {
        LazyImage icon = null;
        boolean rv = true;
        // Canvas top-left in map units: half a span left of the centre and half a span up, since
        // map y grows upward.
        scratchPoint.copyFrom(viewCenter);
        scratchPoint.x = (int) (scratchPoint.x - tileSpanX / 2L);
        scratchPoint.y = (int) (scratchPoint.y + tileSpanY / 2L);

        long dx = pkg.outbox.x - scratchPoint.x;
        // The half-pixel tolerance is added away from zero so the division rounds to nearest. With
        // pixelScale 16.949, dx = 1422 gives (1422 + 8) / 16.949 = 84.
        int toleranceX = dx < 0 ? -edgeTolerance : edgeTolerance;
        long x = (long) ((dx + toleranceX) / pixelScale);

        long dy = pkg.outbox.y - scratchPoint.y;

        int toleranceY = dy < 0 ? -edgeTolerance : edgeTolerance;
        // Negated because screen y grows downward.
        long y = -(long) ((dy + toleranceY) / pixelScale);

        // Slot 0 is the top-left cell of the layout and anchors the grid. Every other tile snaps
        // to whole tile sizes from it so neighbours meet without one-pixel gaps.
        if (slot == 0) {
            tileOriginX = x;
            tileOriginY = y;
        } else {
            long baseX = x;
            long tempX = baseX - tileOriginX;
            // With a tile size of 84, an offset of 163 becomes (163 + 5) / 84 = 2 tiles, so the
            // tile lands at the origin plus 168.
            long roundX = tempX + SNAP_DEG;
            tempX = roundX / ((long) pkg.count);
            x = tileOriginX + tempX * ((long) pkg.count);
            int tmp = pkg.offset;
            long baseY = y;
            long tempY = baseY - tileOriginY;
            long roundY = tempY + SNAP_DEG;
            tempY = roundY / tmp;
            y = tileOriginY + tempY * tmp;
        }

        // Raw data is decoded into an image once, and the raw bytes are dropped after a successful
        // decode. A decode failure leaves the slot with its data, to be tried on the next frame.
        if (pkg.icon != null || pkg.data != null) {
            if (pkg.icon == null) {
                try {
                    icon = new LazyImage(pkg.data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (icon != null) {
                pkg.icon = icon;
                pkg.data = null;
            }

            if (pkg.icon != null) {
                // kind 0 marks a response without usable map data, so it is drawn as a missing
                // tile.
                if (pkg.kind == 0)
                    drawTile(g, (int) x + originX, (int) y + originY, pkg.count, pkg.offset, true);
                else
                    g.drawImage(pkg.icon, (int) x + originX, (int) y + originY, 20);
                needsRepaint = false;
            }
        } else {
            // With no data yet, the blank placeholder is skipped while a preview is showing,
            // unless the slot is paused. A paused slot shows the missing-map image.
            if (!recalcPending || pkg.paused) {
                drawTile(g, (int) x + originX, (int) y + originY, pkg.count, pkg.offset, pkg.paused);
            }
            rv = pkg.paused;
        }

        // findFreeTile evicts the slot with the oldest draw time among those off view.
        pkg.startTime = System.currentTimeMillis();
        return rv;
    }

    /**
     * Fills the tile area with the background colour, outlines it and, when asked, centres the
     * missing-map image on it.
     */
    private void drawTile(Painter g, int x, int y, int w, int h, boolean showMissing) {
        g.setColor(AppConstants.backgroundColor);
        g.fillRect(x, y, w, h);
        g.setColor(29116);
        g.drawRect(x, y, w, h);
        if (showMissing)
            g.drawImage(noMapImage, x + tileSizeX / 2, y + tileSizeY / 2, 3);
    }

    /**
     * Puts mapImage on screen. When navigating it is first rotated (2D) or projected (3D) into
     * rotatedImage. Otherwise the rotation buffers are freed and the image is drawn centred as is.
     */
    private void drawUserMarker(Painter g, int originX, int originY) {
        long start = System.currentTimeMillis();
        if (isNavigating()) {
            if (!is3dActive())
                renderRotated(heading);
            else
                renderPerspective(-heading);

            if (rotatedImage != null) {
                g.drawImage(rotatedImage, originX + offsetX, originY + offsetY, 20);
            }
        } else {
            clearViewPixels();

            if (notBlackBerry) {
                renderShadow();
            }
            // The map image can be larger than the view, so it is drawn at minus its margin, for
            // example -(404 - 240) / 2 = -82.
            int x = -(mapImage.getWidth2() - viewportWidth) / 2;
            int y = -(mapImage.getHeight2() - viewportHeight) / 2;
            g.drawImage(mapImage, originX + x, originY + y, 20);
        }

        lastRenderTime = System.currentTimeMillis();
        frameTimeMs = lastRenderTime - start;
    }

    /**
     * Frees the rotation buffers and zeroes the timings. The garbage-collect request is made only
     * when a buffer existed.
     */
    private void clearViewPixels() {
        frameTimeMs = 0;
        if (viewPixels != null) {
            viewPixels = null;
            rotatedImage = null;
            renderDurationMs = 0;
            MainScreenManager.collectGarbage();
        }
    }

    /**
     * Drops the rotation buffers and the static arrow and sky images, then reloads the set that
     * matches the current 3D state.
     */
    public final void reset() {
        clearViewPixels();
        arrowNorthImage = (arrowSouthImage = (arrowEastImage = (arrowWestImage = null)));
        skyImage = null;
        loadArrowImages(is3dActive());
    }

    /**
     * One animation tick. It expires the auto-selection, then advances in order of priority:
     * scroll animation, then fling, else tracking or the in-view test and auto-select. It returns
     * whether anything needs a repaint, and re-lays tiles when the view moved.
     */
    public final boolean updateFrame() {
        boolean redraw = false;
        boolean inView = false;
        boolean selectHandled = false;
        Location newCtr = controller.getValidPositionOrDefault();
        if (!trackingUser && selectedMarker != null) {
            boolean clearSelection = false;
            // A marker with a requestId lives while engine item 2000 exists with a matching
            // layoutMode. Any other marker lives until its expireTime.
            if (selectedMarker.requestId != -1) {
                TimedItem item = null;
                item = (TimedItem) MainScreenManager.getInstance().engine
                        .findItem(2000);
                clearSelection = (item == null || item.layoutMode != selectedMarker.requestId) ? true
                        : clearSelection;
            } else if (System.currentTimeMillis() >= selectedMarker.expireTime) {
                clearSelection = true;
            }
            if (clearSelection) {
                selectedMarker.clearIcons();
                selectedMarker = null;
                selectedItemIndex = -1;
                selectHandled = true;
            }
        }
        if (animatingScroll) {
            redraw = stepScroll();
            labelLayer.currentLocation = newCtr;
        } else {
            if (flinging) {
                redraw = stepFling();
            } else {
                moveDelay = 500;
                if (trackingUser) {
                    if (controller.isOnRoute() || refreshRequested) {
                        refreshRequested = false;
                        if (isNavigating()) {
                            synchronized (lock) {
                                // Written under lock because the render path reads heading.
                                heading = -controller.getBearing();
                            }
                            // When navigating, the centre is moved ahead along the heading so the
                            // position sits below the middle of the view.
                            offsetCenterForHeading(newCtr);
                        } else {
                            setViewCenter(newCtr);
                        }

                        labelLayer.currentLocation = newCtr;
                        groupClusters(newCtr);
                        redraw = true;
                        animatingScroll = false;
                    }
                } else {
                    // Strict bounds, so a position exactly on the edge counts as outside.
                    if (newCtr.x > visMinX && newCtr.x < visMaxX
                            && newCtr.y > visMinY
                            && newCtr.y < visMaxY) {
                        if (controller.isOnRoute()) {
                            inView = true;
                            labelLayer.currentLocation = newCtr;
                        }
                    }
                }
                if (tryAutoSelect())
                    selectHandled = true;
            }
        }
        if (redraw)
            refreshRoute();

        return redraw || inView || selectHandled;
    }

    /**
     * Eases a scroll. Each axis takes a step of easing percent of the remaining distance, but at
     * least one pixel in map units. The centre is shifted by what is left after that step, and the
     * step becomes the new remaining value. With 1000 remaining and a 30 percent step, the shifts
     * are 700, then 210, then 63.
     */
    private boolean stepScroll() {
        boolean updated = false;
        int dx = scrollDx;
        int dy = scrollDy;

        int minStep = (int) ((double) pixelScale + 0.5);
        if (dy != 0) {

            int moveY = 0;
            if (dy > 0)
                moveY = Math.max(minStep, easing * dy / 100);
            else
                moveY = Math.min(-minStep, easing * dy / 100);

            // An axis within one pixel's worth of map units ends; when both have ended, the state
            // is cleared and one more redraw is reported.
            if (Math.abs(dy) <= minStep) {
                dy = 0;
            } else {
                dy = dy - moveY;
            }

            updated = true;
        }

        if (dx != 0) {

            int moveX = 0;
            if (dx > 0)
                moveX = Math.max(minStep, easing * dx / 100);
            else
                moveX = Math.min(-minStep, easing * dx / 100);

            if (Math.abs(dx) <= minStep) {
                dx = 0;
            } else {
                dx = dx - moveX;
            }

            updated = true;
        }

        if (updated && (dx != 0 || dy != 0)) {
            Location newCenter = copyCenter();
            shiftCenter(newCenter, dx, dy, isZoomedIn());
            scrollDx = scrollDx - dx;
            scrollDy = scrollDy - dy;
            // newCenter was copied in internal form, so it is stored without conversion.
            moveCenter(newCenter);
        } else {
            resetScroll();
            updated = true;
        }

        return updated;
    }

    private void shiftCenter(Location loc, int dx, int dy, boolean zoomed) {
        loc.x = loc.x + dx;
        loc.y = loc.y + dy;
        clampCenter(loc, zoomed);
    }

    /**
     * Keeps y in range. In raw form, y below 0 with the flag set moves into the other band by
     * adding 10000000 and clears the flag; without the flag it stops at 0. Above 10000000 it stops
     * there when the flag is set, and otherwise 10000000 is subtracted and the flag set. In
     * converted form y is clamped to plus or minus 90000000, and the flag is cleared when y is
     * negative and set otherwise.
     */
    private static void clampCenter(Location loc, boolean zoomed) {
        if (!zoomed) {
            if (loc.y < 0) {
                if (loc.isSouth()) {
                    // Example: y = -300 with the flag set becomes 9999700 with the flag cleared.
                    loc.y = loc.y + 10000000;
                    loc.setSouth(false);
                    return;
                }
                loc.y = 0;
                return;
            }
            if (loc.y <= 10000000) {
                return;
            }
            if (loc.isSouth()) {
                loc.y = 10000000;
                return;
            }
            loc.y = loc.y - 10000000;
        } else {
            if (loc.y > 90000000)
                loc.y = 90000000;
            else if (loc.y < -90000000)
                loc.y = -90000000;
            if (loc.y < 0) {
                loc.setSouth(false);
                return;
            }
        }
        loc.setSouth(true);
    }

    /**
     * Shifts the centre ahead along the heading: one sixth of viewportHeight in 2D, or
     * perspectiveFactor of it in 3D. At viewportHeight 320 and pixelScale 16.949 the 2D shift is
     * 53 * 16.949 = 898 map units; heading 0 puts all of it on y.
     */
    private void offsetCenterForHeading(Location loc) {
        Location adj = new Location(loc);
        double angle = Math.toRadians(heading);
        double sx = Math.sin(angle);
        double cy = Math.cos(angle);
        double d = 0;
        if (!is3dActive()) {
            d = ((viewportHeight / 6));
        } else {
            d = (double) viewportHeight * perspectiveFactor;
        }
        int ex = (int) (d * pixelScale * sx);
        int ey = (int) (d * pixelScale * cy);
        // The location comes in external form. In converted form the shift is applied after
        // toLatLonInPlace and undone with toUtmInPlace, because setViewCenter converts again.
        if (isZoomedIn()) {
            Location geo = new Location(adj);
            UtmConverter.toLatLonInPlace(geo);
            geo.x = geo.x - ex;
            geo.y = geo.y + ey;
            UtmConverter.toUtmInPlace(geo);
            adj.copyFrom(geo);
        } else {
            adj.x = adj.x - ex;
            adj.y = adj.y + ey;
        }
        setViewCenter(adj);
    }

    /**
     * Re-lays the tile grid and requests the tiles. It does nothing when the view still fits
     * inside the tiles already laid.
     */
    public final void refreshRoute() {
        synchronized (lock) {
            if (!layoutTiles())
                return;
            controller.enqueueWithParams("RQMA", routeSegments);
            commitRoute();
        }
    }

    private boolean commitRoute() {
        // buildSearchRequest returns a count of previously active entries. When it is positive,
        // the stored labels are dropped.
        short flag = (mapType != 0) ? routeFlagAlt : routeFlagDefault;
        int prevActive = controller.buildSearchRequest(routeSegments, flag);
        if (prevActive > 0)
            pendingLabels.removeAllElements();
        return true;
    }

    /**
     * Computes the visible bounds, then walks the grid over them column by column from left to
     * right, each column from top to bottom. Every cell gets a slot and a priority score. Returns
     * false only when the view is still inside the laid tiles.
     */
    private boolean layoutTiles() {
        int nc = 1;
        int rc = 1;

        visMinX = (long) (viewCenter.x - halfCanvasWPx);
        visMaxX = (long) (viewCenter.x + halfCanvasWPx);
        visMinY = (long) (viewCenter.y - halfCanvasHPx);
        visMaxY = (long) (viewCenter.y + halfCanvasHPx);

        // In converted form, a view lying wholly past plus or minus 180000000 on x is moved one
        // full turn of 360000000 back, together with the centre.
        if (isZoomedIn()) {
            if (visMinX < -180000000L && visMaxX < -180000000L) {
                viewCenter.x = viewCenter.x + 360000000;
                visMinX = visMinX + 360000000L;
                visMaxX = visMaxX + 360000000L;
            } else if (visMinX > 180000000L && visMaxX > 180000000L) {
                viewCenter.x = viewCenter.x - 360000000;
                visMinX = visMinX - 360000000L;
                visMaxX = visMaxX - 360000000L;
            }
        }
        if (!isZoomedIn()) {
            if (isViewOccluded()) {
                return false;
            }
            resetOcclusion();
        }

        // Every slot starts hidden, so only the slots this layout touches are drawn or protected
        // from eviction.
        for (int i = 0; i < routeSegments.length; i++) {
            routeSegments[i].visible = false;
        }

        Location key = new Location();
        scratchPoint.copyFrom(viewCenter);
        key.copyFrom(viewCenter);
        scratchPoint.x = (int) visMinX;

        int index = 0;
        while (scratchPoint.x <= visMaxX) {
            scratchPoint.y = (int) visMaxY;
            while (scratchPoint.y >= visMinY) {
                snapTileOrigin(scratchPoint, key);
                wrapLongitude(key);
                // Score is twice the squared distance from cell (3.5, 3.5): cell (1, 1) scores 25
                // and cell (3, 4) scores 1.
                double dist = ((nc - 3.5) * (nc - 3.5)) + ((rc - 3.5) * (rc - 3.5));
                // index 0 is the first, top-left cell. assignTile moves it into slot 0, which
                // anchors the pixel grid in drawRouteSegment.
                assignTile(key, index, (int) (2.0 * dist));
                index++;
                if (scratchPoint.y == visMinY)
                    break;
                scratchPoint.y = (int) (scratchPoint.y - gridStepY);

                // The last row and column are clamped onto the exact bound, so the far edge is
                // always covered. With a 6848-unit width and 1422 step there are six columns, the
                // last one at the bound.
                if (scratchPoint.y < visMinY) {
                    scratchPoint.y = (int) visMinY;
                }
                nc++;
            }
            if (scratchPoint.x == visMaxX)
                break;
            scratchPoint.x = (int) (scratchPoint.x + gridStepX);

            if (scratchPoint.x > visMaxX) {
                scratchPoint.x = (int) visMaxX;
            }
            rc++;
            nc = 1;
        }
        return true;
    }

    /**
     * True only when the current bounds lie inside the occlusion box. A zero minimum means no box
     * has been recorded.
     */
    private boolean isViewOccluded() {
        if (visMinX < occMinX || occMinX == 0)
            return false;
        if (visMaxX > occMaxX)
            return false;
        if (visMaxY > occMaxY)
            return false;
        if (visMinY < occMinY || occMinY == 0)
            return false;
        return true;
    }

    /**
     * Returns the first inactive slot. Otherwise it takes the least recently drawn slot that is
     * hidden and lies wholly outside the view, or slot 0 when none qualifies, and resets it.
     */
    private int findFreeTile() {
        int idx = -1;

        for (int i = 0; i < slotCount; i++) {
            if (!routeSegments[i].active) {
                idx = i;
                break;
            }
        }

        if (idx == -1) {
            idx = 0;
            // Starting just past now lets any drawn slot qualify, including one never drawn, whose
            // time is 0.
            long worst = System.currentTimeMillis() + 10;
            for (int i = 0; i < slotCount; i++) {
                SessionState pkg = routeSegments[i];
                if (pkg.visible)
                    continue;

                if (pkg.outbox.x + pkg.padding < visMinX
                        || pkg.outbox.x > visMaxX
                        || pkg.outbox.y - pkg.margin > visMaxY
                        || pkg.outbox.y < visMinY) {
                    if (pkg.startTime < worst) {
                        worst = pkg.startTime;
                        idx = i;
                    }
                }
            }

            routeSegments[idx].reset();
        }
        return idx;
    }

    /**
     * Reuses the slot already holding this key or allocates one. The first cell of a layout is
     * swapped into slot 0. The slot is then marked visible with its score, and the occlusion box
     * grows.
     */
    private void assignTile(Location key, int pos, int score) {
        int idx = -1;
        boolean isNew = false;
        int i = 0;
        while (i < slotCount) {
            if (routeSegments[i].active && routeSegments[i].outbox.equals(key)) {
                idx = i;
                break;
            }
            i++;
        }
        if (idx == -1) {
            idx = findFreeTile();
            isNew = true;
        }
        if (pos == 0 && pos != idx) {
            // Slots are swapped by copying contents, so each array entry keeps its identity.
            SessionState tmp = new SessionState();
            tmp.copyFrom(routeSegments[0]);
            routeSegments[0].copyFrom(routeSegments[idx]);
            routeSegments[idx].copyFrom(tmp);
            idx = 0;
        }
        // A new slot records the scale, mode and pixelScale it was requested at; handleEvent
        // matches responses on height and mode. inbox is the cell centre, half a step right and
        // down.
        if (isNew) {
            SessionState pkg = routeSegments[idx];
            pkg.outbox.copyFrom(key);
            pkg.inbox.copyFrom(key);
            pkg.inbox.x = (pkg.inbox.x + gridStepX / 2);
            pkg.inbox.y = (pkg.inbox.y - gridStepY / 2);
            pkg.width = scale;
            pkg.height = routeMode;
            pkg.scale = pixelScale;
            pkg.count = tileSizeX;
            pkg.offset = tileSizeY;
            pkg.padding = gridStepX;
            pkg.margin = gridStepY;
            pkg.active = true;
            pkg.mode = 0;
            pkg.startTime = 0;
        }
        routeSegments[idx].visible = true;
        routeSegments[idx].lifetime = score;
        updateOcclusionBounds(idx);
    }

    /**
     * A tile reaches right by its x step and down (y minus its y step) from its key.
     */
    private void updateOcclusionBounds(int idx) {
        SessionState pkg = routeSegments[idx];
        int x = pkg.outbox.x;
        int y = pkg.outbox.y;
        int w = pkg.padding;
        int h = pkg.margin;
        if (occMinX == 0 || x < occMinX)
            occMinX = x;
        if (x + w > occMaxX)
            occMaxX = x + w;
        if (y > occMaxY)
            occMaxY = y;
        if (occMinY == 0 || y - h < occMinY)
            occMinY = y - h;
    }

    /**
     * Linear search by screenId; returns -1 when items is null or nothing matches.
     */
    private int findSelectedIndex() {
        if (items == null)
            return -1;
        for (int i = 0; i < items.size(); i++) {
            PinMarker p = (PinMarker) items.elementAt(i);
            if (p.screenId == selectedId)
                return i;
        }
        return -1;
    }

    /**
     * Finds the key of the grid cell containing src: x floored to the step, y raised to the cell's
     * top edge. With a step of 1422, x = 3000 gives 2844 and x = -100 gives -1422, while y = 3000
     * gives 4266.
     */
    private void snapTileOrigin(Location src, Location dst) {
        dst.x = (int) (((long) src.x / gridStepX) * gridStepX);
        if (src.x < 0)
            dst.x = dst.x - gridStepX;
        dst.y = (int) (((long) src.y / gridStepY) * gridStepY + gridStepY);
        if (src.y < 0)
            dst.y = dst.y - gridStepY;
        dst.setSouth(src.isSouth());
    }

    /**
     * In converted form, sets the flag from the sign of y: set for 0 and above, cleared below.
     */
    private void wrapLongitude(Location loc) {
        if (!isZoomedIn())
            return;
        if (loc.y >= 0) {
            loc.setSouth(true);
        } else {
            loc.setSouth(false);
        }
    }

    /**
     * Returns a copy in external form, so callers cannot change the stored centre.
     */
    public final Location getCenter() {
        Location copy = new Location(viewCenter);
        if (isZoomedIn()) {
            UtmConverter.toUtmInPlace(copy);
        }
        return copy;
    }

    /**
     * Converts to the internal form before storing, and works on a copy so the caller's location
     * is left unchanged.
     */
    public final void setViewCenter(Location loc) {
        Location ePos = new Location(loc);
        if (isZoomedIn()) {
            UtmConverter.toLatLonInPlace(ePos);
        }
        synchronized (lock) {
            viewCenter.copyFrom(ePos);
        }
    }

    /**
     * Stores a location already in internal form, with no conversion.
     */
    private void moveCenter(Location loc) {
        synchronized (lock) {
            viewCenter.copyFrom(loc);
        }
    }

    private Location copyCenter() {
        Location ctr = new Location(viewCenter);
        return ctr;
    }

    /**
     * Ends every movement: scroll, drag and fling. It also clears recalcPending.
     */
    private void resetScroll() {
        animatingScroll = false;
        scrollDy = scrollDx = 0;

        dragOffsetX = dragOffsetY = 0;
        flingStartTime = 0;
        dragging = false;
        dragFrames = 0;
        flinging = false;
        flingVelX = flingVelY = 0;
        recalcPending = false;
    }

    /**
     * Re-lays tiles only when the location differs from the stored centre.
     */
    public final void setCenterIfChanged(Location loc) {
        if (!loc.equals(viewCenter)) {
            setViewCenter(loc);
            refreshRoute();
        }
    }

    /**
     * Within the same zone and hemisphere flag, it starts an eased scroll to the target. Otherwise
     * it jumps there at once.
     */
    public final void moveTo(Location target) {
        Location current = getCenter();
        if (current.isSouth() != target.isSouth() || current.getZone() != target.getZone()) {
            setCenterIfChanged(target);
        } else {
            // In converted form the distance is taken between the internal centre and the
            // converted target.
            if (isZoomedIn()) {
                Location fromUtm = copyCenter();
                Location toUtm = new Location(target);
                UtmConverter.toLatLonInPlace(toUtm);
                scrollDx = toUtm.x - fromUtm.x;
                scrollDy = toUtm.y - fromUtm.y;
            } else {
                scrollDx = target.x - current.x;
                scrollDy = target.y - current.y;
            }

            moveDelay = 100;
            animatingScroll = true;
        }
    }

    /**
     * Applies a new view size, then reruns applyView with the same scale and mode; force makes it
     * rebuild even though nothing else changed.
     */
    public final void setViewport(int width, int height, int dpi, boolean force) {
        synchronized (lock) {
            horizonY = 0.83 * height;
            GeoRenderUtils.viewDistance = horizonY;
            applyViewport(width, height, dpi);
            applyView(scale, routeMode, 0.0, force);
        }
        refreshRoute();
    }

    /**
     * Sizes the view and map buffers for mapType, derives the margins, sky band and field of view,
     * and rebuilds the tile grid.
     */
    private void applyViewport(int w, int h, int dpi) {
        viewportWidth = w;
        viewportHeight = h;

        // The select radius is set once, from the first viewport seen while not tracking.
        if (selectRadiusSq == -1L && !trackingUser) {
            selectRadiusSq = (long) (Math.max(w, h) / 10);
            selectRadiusSq *= selectRadiusSq;

        }

        mapType = MainScreenManager.getInstance().game.settings.mode;
        routeEnabled = mapType != 0;
        switch (mapType) {
            case 0:
                mapWidth = w;
                viewWidth = w;
                mapHeight = (viewHeight = h);

                break;
            case 1:
                // Side of an image that covers the view at any rotation: 4 plus twice the half
                // diagonal. For 240 x 320 that is 4 + 2 * 200 = 404.
                int sz = 4 + 2 * (int) Math.sqrt((w * w) / 4 + (h * h) / 4);
                mapHeight = (mapWidth = sz);
                viewWidth = w;
                viewHeight = h;
                offsetX = (offsetY = 0);

                break;
            default:
                break;
        }

        marginX = (mapWidth - viewWidth) / 2;
        marginY = (mapHeight - viewHeight) / 2;
        halfViewWidth = viewWidth / 2;
        halfViewHeight = viewHeight / 2;
        viewPixels = null;
        mapPixels = null;
        rotatedImage = null;

        if (mapType != 0) {
            mapImage = new LazyImage(mapWidth, mapHeight);
            mapGraphics = Painter.fromImage(mapImage);
        }
        // The grid is sized from the map image, not the screen, since tiles are drawn into it.
        canvasWidth = mapWidth;
        canvasHeight = mapHeight;

        bottomMargin = (int) (viewHeight * 20 / 100);

        double rad = Math.toRadians(PITCH_DEG);
        cosTilt = Math.cos(rad);
        sinTilt = Math.sin(rad);

        GeoRenderUtils.sinPitch = sinTilt;
        GeoRenderUtils.cosPitch = cosTilt;
        GeoRenderUtils.viewDistance = horizonY;

        // atan2Degrees adds 0.5, so fovSpan carries a 1-degree bias.
        fovSpan = 2.0 * atan2Degrees((double) viewWidth * 0.5, horizonY);
        arrowSpacing = (double) viewWidth / fovSpan;

        updateTileGrid();
    }

    public final void refresh() {
        flushTiles();
    }

    /**
     * Queues an eased scroll of distance pixels. Codes 1 and 6 move along y in opposite
     * directions, 2 and 5 along x, and any other code returns false. When navigating the move is
     * rotated by heading. Example: distance 10 at pixelScale 16.949 gives 169 units; at heading 0,
     * code 1 adds 169 to scrollDy.
     */
    public final boolean nudge(int direction, int distance) {
        double sy = 0, cx = 1, dx = 0, dy = 0;

        if (isNavigating()) {
            double rad = Math.toRadians(heading);
            sy = Math.sin(rad);
            cx = Math.cos(rad);
        }

        // Whole map units; truncation can lose up to one unit per nudge.
        int stepX = (int) (distance * pixelScale);
        int stepY = (int) (distance * pixelScale);

        switch (direction) {
            case 1:
                dy = dy + (int) ((double) stepY * cx);
                dx = dx - (int) ((double) stepX * sy);
                break;
            case 6:
                dy = dy - (int) ((double) stepY * cx);
                dx = dx + (int) ((double) stepX * sy);
                break;
            case 2:
                dx = dx - (int) ((double) stepX * cx);
                dy = dy - (int) ((double) stepY * sy);
                break;
            case 5:
                dx = dx + (int) ((double) stepX * cx);
                dy = dy + (int) ((double) stepY * sy);
                break;
            default:
                return false;
        }

        scrollDx = scrollDx + (int) dx;
        scrollDy = scrollDy + (int) dy;
        moveDelay = 100;
        animatingScroll = true;

        // Starts the one-second wait before the nearest marker is auto-selected.
        if (!trackingUser) {
            pendingSelect = true;
            selectStartTime = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * Starts a fling along one axis at 130 times 1.5 times strength pixels per second, or 195 when
     * persistent; strength 2 gives 390. The other axis keeps its current speed.
     */
    public final boolean startFling(int dir, int strength) {
        double spd = AppConfig.isPersistent() ? 1.5
                : 1.5 * (double) strength;

        double vel = 130.0 * spd;
        switch (dir) {
            case 1:
                flingVelY = vel;
                break;
            case 6:
                flingVelY = -vel;
                break;
            case 2:
                flingVelX = vel;
                break;
            case 5:
                flingVelX = -vel;
                break;
            default:
                return false;
        }
        moveDelay = 100;
        flinging = true;
        if (flingStartTime == 0)
            flingStartTime = System.currentTimeMillis();

        if (!trackingUser) {
            pendingSelect = true;
            selectStartTime = flingStartTime;
        }
        return true;
    }

    /**
     * Scale 500000000 only sets globeView and changes nothing else. A positive scale is also
     * saved in settings; zero or less keeps the current scale. A negative mode counts as 0.
     */
    public final boolean setZoom(int scale, int mode) {
        if (scale == 500000000) {
            globeView = true;
            return true;
        }
        globeView = false;
        clearViewPixels();
        mode = (mode < 0) ? 0 : mode;
        if (scale > 0) {
            // Saved so a new view starts at this scale.
            controller.settings.lineHeight = scale;
            setViewState(scale, mode, 0);
        } else {
            setViewState(this.scale, mode, 0);
        }
        refreshRoute();
        // Makes the next tracking tick recentre on the position.
        refreshRequested = true;
        return true;
    }

    /**
     * Takes a batch of tile results and acts on its first entry, matched to the first active slot
     * with the same stored mode and height. It may recentre, adopt a new scale or store tile data.
     * Returns false when the view was changed and new tiles requested, else true.
     */
    public final boolean handleEvent(AdGroup update) {
        SessionState[] pkgs = (SessionState[]) update.items;
        NamedPoint listener = update.listener;
        if (pkgs == null || pkgs.length <= 0)
            return true;
        SessionState first = pkgs[0];
        int match = -1;
        synchronized (lock) {
            for (int i = 0; i < slotCount; i++) {
                if (!routeSegments[i].active)
                    continue;
                if (routeSegments[i].height != first.height
                        || routeSegments[i].mode != first.mode)
                    continue;

                match = i;
                // Labels arrive joined by '^'; each part is added only if it is not already
                // stored.
                if (first.label != null) {
                    String[] parts = UnitFormatter.splitToStrings(first.label, '^');
                    if (parts != null)
                        for (int i2 = 0; i2 < parts.length; i2++) {

                            boolean found = false;

                            for (int i3 = 0; i3 < pendingLabels.size(); i3++) {
                                if (parts[i2].equals(pendingLabels.elementAt(i3))) {
                                    found = true;
                                }
                            }
                            if (!found)
                                pendingLabels.addElement(parts[i2]);
                        }
                }
                break;
            }

            // No matching slot: when a listener is attached, every slot with the same mode is
            // marked paused without data, so it shows the missing-map image.
            if (match < 0 || match >= routeSegments.length) {
                if (listener != null)
                    for (int i = 0; i < routeSegments.length; i++)
                        if (first.mode == routeSegments[i].mode) {
                            routeSegments[i].paused = true;
                            routeSegments[i].kind = 0;
                        }
                return true;
            }
            // When the response names another location and the centre lies within half a map of
            // its tile's top-left, the view moves there and all tiles are requested again.
            if (first.cache != null
                    && first.outbox.x <= viewCenter.x
                    && first.outbox.x + mapWidth / 2 + 1 >= viewCenter.x
                    && first.outbox.y >= viewCenter.y
                    && first.outbox.y - mapHeight / 2 + 1 <= viewCenter.y) {
                centerOnSegment(first);
                controller.enqueue("RQMA");
                if (isRouteMode)
                    controller.enqueue("RQRO");
                refreshRoute();
                return false;
            }
            // In a special mode the tile's scale wins. The view is rebuilt at it and the value
            // saved in settings times 10000, so 16.013 is stored as 160130.
            if (routeMode != 0 && first.scale != routeSegments[match].scale) {
                setViewState(scale, routeMode, first.scale);
                PageSet settings = controller.settings;
                switch (routeMode) {
                    case 1:
                        settings.scaleY = first.scale * 10000.0F;

                        break;
                    case 2:
                    case 3:
                        settings.scaleX = first.scale * 10000.0F;

                        break;
                    default:
                        break;
                }
                controller.enqueue("RQMA");
                refreshRoute();
                return false;
            }
            if (first.data != null) {
                routeSegments[match].data = first.data;
            } else {
                // No data: the slot shows as missing, and it is paused only when a listener is
                // attached.
                first.kind = 0;
                routeSegments[match].kind = 0;

                if (listener != null) {
                    first.paused = true;
                    routeSegments[match].paused = true;
                }
            }

            return true;
        }
    }

    /**
     * Keeps the centre's offset from the tile key but measures it from the response's location,
     * adopting that location's zone and hemisphere flag.
     */
    private void centerOnSegment(SessionState pkg) {
        int dx = viewCenter.x - pkg.outbox.x;
        int dy = viewCenter.y - pkg.outbox.y;
        viewCenter.setZone(pkg.cache.getZone());
        viewCenter.setSouth(pkg.cache.isSouth());
        viewCenter.x = pkg.cache.x + dx;
        viewCenter.y = pkg.cache.y + dy;
    }

    /**
     * Projects a location to view pixels and returns x, y and a flag that is 0 when the point
     * falls outside the view. The view is rotated by heading in 2D navigation or
     * perspective-projected in 3D, then offset by the drag. Example at heading 90: offset (100, 0)
     * becomes (0, -100), which in a 240 x 320 view is pixel (120, 260).
     */
    public final int[] toScreen(Location geo, double h) {
        int[] result = new int[3];
        double[] pt = toMapOffset(geo);
        if (isNavigating()) {
            if (!is3dActive()) {
                double ang = Math.toRadians(heading);
                double s = Math.sin(ang);
                double c = Math.cos(ang);
                double tx = pt[0] * c + pt[1] * s;
                double ty = (-pt[0]) * s + pt[1] * c;
                pt[0] = tx;
                pt[1] = ty;
            } else {
                double[] pr = GeoRenderUtils.projectPoint(pt[0], pt[1], h);
                pt[0] = pr[0];
                pt[1] = pr[1] + horizonMargin;
            }
        }
        result[0] = (int) ((double) viewportWidth / 2.0 + pt[0] * mapScale + 0.5 + dragOffsetX);
        result[1] = (int) ((double) viewportHeight / 2.0 - pt[1] * mapScale + 0.5 + dragOffsetY);
        result[2] = 1;
        // In 3D the sky band at the top counts as outside.
        if (is3dActive()) {
            if (result[1] < bottomMargin)
                result[2] = 0;
        } else {
            if (result[1] < 0)
                result[2] = 0;
        }
        // x equal to viewportWidth still counts as visible.
        if (result[1] > viewportHeight) {
            result[2] = 0;
        } else if (result[0] > viewportWidth) {
            result[2] = 0;
        } else if (result[0] < 0) {
            result[2] = 0;
        }

        return result;
    }

    /**
     * Position in mapImage pixels, with no rotation or drag offset, for drawing into the map
     * buffer.
     */
    private int[] projectFlat(Location geo) {
        int[] pos = new int[2];
        double[] pt = toMapOffset(geo);
        pos[0] = (int) ((double) mapWidth / 2.0 + pt[0] + 0.5);
        pos[1] = (int) ((double) mapHeight / 2.0 - pt[1] + 0.5);
        return pos;
    }

    /**
     * Pixel offset from the centre with y pointing up. In converted form the target is converted
     * first, so both points are in the same form.
     */
    private double[] toMapOffset(Location geo) {
        double[] pt;
        if (isZoomedIn()) {
            Location tmp = new Location(geo);
            UtmConverter.toLatLonInPlace(tmp);
            pt = new double[2];
            pt[0] = tmp.x - viewCenter.x;
            pt[1] = tmp.y - viewCenter.y;
        } else {
            pt = viewCenter.offsetTo(geo);
        }
        return new double[]{pt[0] / pixelScale, pt[1] / pixelScale};
    }

    public final void set3dEnabled(boolean enabled) {
        use3dView = enabled;
        loadArrowImages(use3dView);
    }

    /**
     * Heading is reset, and the next tick recentres.
     */
    public final void setTracking(boolean tracking) {
        trackingUser = tracking;
        heading = 0;
        refreshRequested = true;
    }

    public final boolean isNavigating() {
        return routeEnabled && hasFix;
    }

    // Rotates the map image into the view using 17.15 fixed-point stepping.
    private void renderRotated(double angle) {
        // Fills rotatedImage by sampling mapImage along rotated rows. The start point is the
        // view's top-left corner rotated about the map centre. Each column steps by (cos, -sin)
        // and each row by (sin, cos). At angle 0 it starts at (marginX + 0.5, marginY + 0.5),
        // which copies the centred view window.
        int dstIdx = 0;
        try {
            int vh = viewHeight;
            int vw = viewWidth;

            if (viewPixels == null) {
                viewPixels = new int[vw * vh];
            }
            if (mapPixels == null) {
                mapPixels = new int[mapImage.getWidth2() * mapImage.getHeight2()];
            }
            if (mapImage != null) {
                mapImage.getRgb(mapPixels, 0, mapWidth, 0, 0, mapWidth, mapHeight);
            }
            if (rotatedImage == null) {
                rotatedImage = new LazyImage(vw, vh);
            }
            Painter rg = Painter.fromImage(rotatedImage);

            double ang = Math.toRadians(angle);
            double s = Math.sin(ang);
            double c = Math.cos(ang);

            // The 0.5 added to the start rounds each sample to the nearest source pixel, since the
            // shift floors non-negative values.
            int fixedOne = 1 << 15;
            int a00 = (int) (c * (double) fixedOne);
            int a10 = (int) (s * (double) fixedOne);
            int a01 = (int) ((-s) * (double) fixedOne);
            int a11 = (int) (c * (double) fixedOne);

            double x0 = marginX + halfViewWidth + (-halfViewWidth) * c + (-halfViewHeight) * s + 0.5;
            double y0 = marginY + halfViewHeight - (-halfViewWidth) * s + (-halfViewHeight) * c + 0.5;

            int fx = (int) (x0 * (double) fixedOne);
            int fy = (int) (y0 * (double) fixedOne);
            for (int ry = 0; ry < vh; ry++) {
                int cx = fx;
                int cy = fy;
                for (int rx = 0; rx < vw; rx++) {
                    viewPixels[dstIdx] = mapPixels[(cx >> 15) + (cy >> 15) * mapWidth];
                    cx += a00;
                    cy += a01;
                    dstIdx++;
                }
                fx += a10;
                fy += a11;
            }
            // The route track is laid onto the rotated pixels before they are wrapped into an
            // image.
            applyShade(viewPixels, vw, vh, false);
            rg.drawImage(new LazyImage(viewPixels, vw, vh, true), 0, 0, 20);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Fills rotatedImage row by row as a tilted view of mapImage. Each row's left and right view
     * points are projected onto the map with projectPoint, then sampled at even steps between
     * them. Samples off the map get the background colour.
     */
    private void renderPerspective(double angle) {
        double vpX, vpY, endX, endY;
        int fixedOne = 1 << 15;
        int ring = 0;
        int definition = 0;
        int bgColor = AppConstants.backgroundColor;

        int w = viewWidth;
        int h = viewHeight;

        if (viewPixels == null)
            viewPixels = new int[w * h];
        if (mapPixels == null)
            mapPixels = new int[mapImage.getWidth2() * mapImage.getHeight2()];
        if (mapImage != null)
            mapImage.getRgb(mapPixels, 0, mapWidth, 0, 0, mapWidth, mapHeight);
        if (rotatedImage == null)
            rotatedImage = new LazyImage(w, h);

        Painter gr = Painter.fromImage(rotatedImage);

        // Recomputed each frame because projectPoint and toScreen both subtract it.
        horizonMargin = viewHeight * 20 / 100;
        double rad = Math.toRadians(angle);
        cosHeading = Math.cos(rad);
        sinHeading = Math.sin(rad);

        // Stored so GeoRenderUtils.projectPoint in toScreen uses the same rotation as this
        // image.
        GeoRenderUtils.sinRotation = sinHeading;
        GeoRenderUtils.cosRotation = cosHeading;
        GeoRenderUtils.viewDistance = horizonY;

        // The first row is the top of the view, at +halfViewHeight with y up. Each row moves one
        // pixel down.
        vpX = -halfViewWidth;
        vpY = halfViewHeight;
        endX = halfViewWidth;
        endY = halfViewHeight;

        int cx = marginX + halfViewWidth;
        int cy = marginY + halfViewHeight;

        int row;
        for (row = 0; row < h; row++) {
            projectPoint(vpX, vpY);
            double sx = projected[0];
            double sy = projected[1];

            projectPoint(endX, endY);
            double ex = projected[0];
            double ey = projected[1];

            double dx = ex - sx;
            double dy = ey - sy;
            // Dividing by w - 1 makes the last column land exactly on the projected right end.
            int fdx = (int) ((dx / (double) (w - 1)) * (double) fixedOne);
            int fdy = (int) ((dy / (double) (w - 1)) * (double) fixedOne);
            int fx = (int) (((double) cx + sx + 0.5) * (double) fixedOne);
            int fy = (int) (((double) cy - sy + 0.5) * (double) fixedOne);
            for (int col = 0; col < w; col++) {
                int ix = fx >> 15;
                int iy = fy >> 15;

                if (ix < 0 || ix >= mapWidth) {
                    viewPixels[ring] = bgColor;
                } else if (iy < 0) {
                    viewPixels[ring] = bgColor;
                } else if (iy >= mapHeight) {
                    viewPixels[ring] = bgColor;
                } else {
                    int idx = ix + iy * mapWidth;
                    viewPixels[ring] = mapPixels[idx];
                }
                fx += fdx;
                // Subtracted because the projection's y grows up while the map image's y grows
                // down.
                fy -= fdy;
                ring++;
            }
            definition++;
            vpY = vpY - 1.0;
            endY = endY - 1.0;
        }

        applyShade(viewPixels, w, h, false);

        try {
            // After the loop row equals definition, so the image is drawn at 0.
            gr.drawImage(new LazyImage(viewPixels, w, h, true), 0, row - definition, 20);
        } catch (Exception e) {
        }
    }

    /**
     * Draws the four flat arrows around the map image centre at half the smaller view side. They
     * are drawn into the map buffer, so they rotate with the map.
     */
    private void drawCompass(Painter g) {
        // The flat set is reloaded when missing, or when the sky shows that the 3D set is loaded.
        if (arrowNorthImage == null || skyImage != null)
            loadArrowImages(false);
        int ring = Math.min(viewWidth, viewHeight) / 2;
        if (arrowNorthImage != null)
            g.drawImage(arrowNorthImage, (int) (mapWidth / 2 - arrowNorthImage.getWidth2() / 2),
                    (int) (mapHeight / 2 - ring), 20);
        if (arrowSouthImage != null)
            g.drawImage(arrowSouthImage, (int) (mapWidth / 2 - arrowSouthImage.getWidth2() / 2),
                    (int) (mapHeight / 2 + ring - arrowSouthImage.getHeight2()), 20);
        if (arrowEastImage != null)
            g.drawImage(arrowEastImage, (int) (mapWidth / 2 + ring - arrowEastImage.getWidth2()),
                    (int) (mapHeight / 2 - arrowEastImage.getHeight2() / 2), 20);
        if (arrowWestImage != null)
            g.drawImage(arrowWestImage, (int) (mapWidth / 2 - ring), (int) (mapHeight / 2 - arrowWestImage
                    .getHeight2() / 2), 20);
    }

    /**
     * Two circles a pixel apart with diameter min(viewWidth, viewHeight), centred on the viewport.
     */
    private void drawHeadingRing(Painter g) {
        g.setColor(255);
        int sz = Math.min(viewWidth, viewHeight);
        int cx = viewportWidth / 2 - sz / 2;
        int cy = viewportHeight / 2 - sz / 2;
        g.drawArc(cx, cy, sz, sz, 0, 360);
        g.drawArc(cx + 1, cy + 1, sz - 2, sz - 2, 0, 360);
    }

    /**
     * Draws the one cardinal arrow nearest the view direction in the sky band. It is offset
     * sideways by its angle from straight ahead times arrowSpacing. North covers above 305 or up
     * to 45 degrees, east 45 to 135, south 135 to 225, and west the rest. Example: angle 100 puts
     * the east arrow (90 - 100) * 4.84 = 48 pixels left of centre.
     */
    private void drawHeadingArrow(Painter g) {
        g.setColor(255);
        int imgHalf = arrowNorthImage.getWidth2() / 2;

        double angle = (-heading);
        double cx0;
        double y0 = (double) (bottomMargin + (double) imgHalf * 1.5);
        // Angles above 305 become the distance below 360, so 350 gives +10; angles up to 45 are
        // negated, so 20 gives -20.
        if (angle > 305.0 || angle <= 45.0) {
            if (angle > 305.0 && angle <= 360.0)
                angle = (360.0 - angle);
            else
                angle = (-angle);
            cx0 = (double) ((double) (viewWidth / 2) + angle * (double) arrowSpacing);
            g.drawImage(arrowNorthImage, (int) ((double) cx0 - (double) imgHalf), (int) y0,
                    36);
        } else if (angle > 45.0 && angle <= 135.0) {
            cx0 = (double) ((double) (viewWidth / 2) + (90.0 - angle) * (double) arrowSpacing);
            g.drawImage(arrowEastImage, (int) ((double) cx0 - (double) imgHalf), (int) y0,
                    36);
        } else if (angle > 135.0 && angle <= 225.0) {
            cx0 = (double) ((double) (viewWidth / 2) + (180.0 - angle) * (double) arrowSpacing);
            g.drawImage(arrowSouthImage, (int) ((double) cx0 - (double) imgHalf), (int) y0,
                    36);
        } else {
            cx0 = (double) ((double) (viewWidth / 2) + (270.0 - angle) * (double) arrowSpacing);
            g.drawImage(arrowWestImage, (int) ((double) cx0 - (double) imgHalf), (int) y0,
                    36);
        }
    }

    /**
     * Joins the stored labels with commas after a fixed leading character, and is empty when there
     * are none. Any '^' still in a label also becomes a comma.
     */
    public final String getLabelsText() {
        StringBuffer sb = new StringBuffer();
        synchronized (lock) {
            int n;

            if (pendingLabels != null && (n = pendingLabels.size()) > 0) {
                sb.append('\251');
                for (int i = 0; i < n; i++) {
                    if (i > 0)
                        sb.append(", ");
                    sb.append(pendingLabels.elementAt(i));
                }
            }
        }
        return UnitFormatter.replaceAll(sb.toString(), "^", ", ");
    }

    /**
     * Changing fix state can switch between flat and 3D arrows, so they are reloaded.
     */
    public final void setFollowMode(boolean hasFix) {
        this.hasFix = hasFix;
        loadArrowImages(is3dActive());
    }

    public final void setMarkerPosition(Location loc) {
        if (loc == null) {
            markerPosition = null;
        } else if (markerPosition == null) {
            markerPosition = new Location(loc);
        } else {
            markerPosition.copyFrom(loc);
        }
    }

    /**
     * Draws navArrowImage at the marker unless toScreen reports it outside the view.
     */
    private void drawMarker(Painter g) {
        if (markerPosition == null)
            return;
        int[] pos = toScreen(markerPosition, 0.0);
        if (pos[2] == 0)
            return;
        int x = pos[0], y = pos[1];
        g.drawImage(navArrowImage, x, y, 36);
    }

    /**
     * Marks the slot with this stateId as having no map data. It always returns null.
     */
    public final SessionState updateIfChanged(long packageId) {
        int length = routeSegments.length;
        synchronized (lock) {
            for (int i = 0; i < length; i++) {
                if (routeSegments[i] != null && routeSegments[i].stateId == packageId) {
                    routeSegments[i].kind = 0;
                    break;
                }
            }
            return null;
        }
    }

    /**
     * Draws a line as thick-by-thick squares, stepping one pixel along the longer axis and
     * carrying the other in 16.16 fixed point. The end point is not drawn. Example (0, 0) to (10,
     * 3): the step is 19660, so at x = 5, y is 98300 >> 16 = 1.
     */
    private void drawLine(Painter g, int x1, int y1, int x2, int y2, int thick) {
        long ax = x2 - x1;
        long ay = y2 - y1;
        long absX = Math.abs(ax);

        long absY = Math.abs(ay);

        if (absX >= absY) {
            long scale = 65536;

            long k = (ax == 0) ? 0 : (int) (((double) ay / (double) ax) * (double) scale);

            long a = Math.abs(k);

            if (ay < 0)
                a = -a;
            long y = (long) (y1 + 0.5) << 16;
            long dir;
            if (ax < 0) {
                dir = -1;
            } else {
                dir = 1;
            }
            for (long x = x1, i = 0; i < absX; i++) {
                g.fillRect((int) x, (int) (y >> 16), thick, thick);
                y = y + a;
                x = x + dir;
            }
        } else {
            long scale = 65536;

            long k = (ay == 0) ? 0 : (int) (((double) ax / (double) ay) * (double) scale);

            long a = Math.abs(k);

            if (ax < 0)
                a = -a;
            long x = (long) (x1 + 0.5) << 16;
            long dir;
            if (ay < 0) {
                dir = -1;
            } else {
                dir = 1;
            }
            for (long y = y1, i = 0; i < absY; i++) {
                g.fillRect((int) (x >> 16), (int) y, thick, thick);
                x = x + a;
                y = y + dir;
            }
        }
    }

    // Bearing in degrees from a series approximation of the arctangent.
    private static double atan2Degrees(double x, double y) {
        // Takes x as the east offset and y as the north offset, and returns degrees clockwise from
        // +y plus 0.5. (1, 1) gives 45.5 and (-1, 1) gives 315.5; x = 0 returns exactly 0 or 180.
        double angle;
        boolean swap = false;
        if (x == 0) {
            if (y < 0) {
                return 180;
            }
            return 0;
        }
        // Compared after truncation to int, so (120.7, 120.2) counts as equal and gives 45
        // degrees.
        if (Math.abs((int) y) == Math.abs((int) x)) {
            angle = Math.PI / 4;
        } else {
            double t = x / y;
            if (t < 0)
                t = -t;
            // The series is used only for ratios up to 1; larger ratios are inverted and the angle
            // taken from 90 degrees.
            if (t > 1) {
                t = 1.0 / t;
                swap = true;
            }
            double t2 = t * t;
            double t4 = t2 * t2;
            angle = t * (1.0 - t2 / 3.0 + t4 / 5.0 - t4 * t2 / 7.0);
        }
        if (swap)
            angle = Math.PI / 2 - angle;
        if (x < 0) {
            if (y < 0)
                angle = Math.PI + angle;
            else
                angle = 2 * Math.PI - angle;
        } else {
            if (y < 0)
                angle = Math.PI - angle;
        }
        double angle2 = (180.0 * angle / Math.PI) + 0.5;
        return angle2;
    }

    /**
     * Recentres on the location the label layer last recorded and re-lays tiles.
     */
    public final void refreshCenter() {
        setViewCenter(labelLayer.currentLocation);
        refreshRoute();
    }

    public final void clearPendingSelect() {
        pendingSelect = false;
    }

    /**
     * A start time of 0 makes the next tick's auto-select run immediately.
     */
    public final void cancelSelection(boolean clearIcons) {
        if (!trackingUser) {
            pendingSelect = true;
            selectStartTime = 0;
        }
        if (clearIcons && selectedMarker != null) {
            selectedMarker.clearIcons();
            selectedMarker = null;
            selectedItemIndex = -1;
        }
    }

    /**
     * Once a second has passed since the last nudge or fling, selects the marker nearest the view
     * centre and starts its animation. The animation flag is false while engine item 2013 exists
     * or the scale is above 500000.
     */
    private boolean tryAutoSelect() {
        if (!pendingSelect)
            return false;
        if (System.currentTimeMillis() - selectStartTime < 1000L)
            return false;
        int idx = findNearestMarker();
        if (idx == -1) {
            pendingSelect = false;
            return false;
        }
        PinMarker mk = (PinMarker) items.elementAt(idx);
        if (selectedMarker != null) {
            selectedMarker.clearIcons();
            selectedMarker = null;
        }
        boolean v = true;
        if (MainScreenManager.getInstance().engine.findItem(2013) != null) {
            v = false;
        }
        if (scale > 500000) {
            v = false;
        }
        mk.startAnimation(v);
        selectedMarker = mk;
        selectedItemIndex = idx;
        pendingSelect = false;
        return true;
    }

    /**
     * Returns the index of the visible-type marker nearest the view centre within selectRadiusSq,
     * or -1. Distance is squared screen pixels divided by pixelScale rounded. Example at
     * pixelScale 16.949: a marker 20 pixels right and 10 down has distSq 500, within 1024, and
     * scores 29.
     */
    private int findNearestMarker() {
        int bestIdx = -1;
        if (items == null)
            return bestIdx;
        int dx0 = 0;
        int dy0 = 0;
        long bestScore = Integer.MAX_VALUE;
        int scale = (int) ((double) pixelScale + 0.5);
        long bestDis = scale > 0 ? bestScore / scale : bestScore;
        for (int i = 0; i < items.size(); i++) {
            PinMarker mk = (PinMarker) items.elementAt(i);

            if (!mk.isVisibleType())
                continue;

            Location g = ((PlaceRecord) mk.target).getExtraData();
            if (!g.isValid())
                continue;
            int[] sc = toScreen(g, 0);

            dx0 = sc[0] - halfViewWidth;
            long distSq = (long) dx0 * (long) dx0;
            // x alone already beyond the radius rules a marker out before y is computed.
            if (distSq >= bestScore || distSq > selectRadiusSq)
                continue;
            dy0 = sc[1] - halfViewHeight;
            distSq = distSq + (long) dy0 * (long) dy0;
            long score;
            if (scale > 0) {
                score = distSq / scale;
            } else {
                score = (int) (distSq / pixelScale + 0.5);
            }
            if (score > bestDis || distSq > selectRadiusSq)
                continue;
            // On a tie, the item that is already selected keeps its place.
            if (bestDis - score == 0 && ((PinMarker) items.elementAt(bestIdx)).screenId == selectedId)
                continue;
            bestDis = score;
            bestIdx = i;

        }
        return bestIdx;
    }

    /**
     * Route points skipped per drawn segment: every point up to 100000 and in special modes, every
     * second up to 250000, then 3, 30 and 40.
     */
    public final int getStepForZoom() {
        if (routeMode != 0)
            return 1;
        if (scale <= 100000)
            return 1;
        if (scale <= 250000)
            return 2;
        if (scale <= 500000)
            return 3;
        if (scale <= 1000000)
            return 30;

        return 40;
    }

    /**
     * Fills out with four arrowhead points, each size / sqrt(2) away: out[0] and out[3] at start,
     * turned 225 and 135 degrees from the bearing; out[1] and out[2] at end, at -45 and +45. out
     * must hold four locations already. size 10 gives 7.07.
     */
    public final Location[] computeArrowheads(Location start, Location end, Location[] out,
                                            double size) {
        double bearingDeg = atan2Degrees((double) (end.x - start.x), (double) (end.y - start.y));
        double rad = bearingDeg * Math.PI / 180.0;

        double dist = size / 1.414213562;

        out[0].copyFrom(start);
        double a = rad + Math.PI + Math.PI / 4;
        double dx = Math.sin(a) * dist;
        double dy = Math.cos(a) * dist;
        out[0].x = (int) ((int) start.x + (int) dx);
        out[0].y = (int) ((int) start.y + (int) dy);

        out[3].copyFrom(start);
        a = rad + Math.PI / 2 + Math.PI / 4;
        dx = Math.sin(a) * dist;
        dy = Math.cos(a) * dist;
        out[3].x = (int) ((int) start.x + (int) dx);
        out[3].y = (int) ((int) start.y + (int) dy);

        out[1].copyFrom(end);
        a = rad - Math.PI / 4;
        dx = Math.sin(a) * dist;
        dy = Math.cos(a) * dist;
        out[1].x = (int) ((int) end.x + (int) dx);
        out[1].y = (int) ((int) end.y + (int) dy);

        out[2].copyFrom(end);
        a = rad + Math.PI / 4;
        dx = Math.sin(a) * dist;
        dy = Math.cos(a) * dist;
        out[2].x = (int) ((int) end.x + (int) dx);
        out[2].y = (int) ((int) end.y + (int) dy);

        return out;
    }

    // Scanline flood fill that blends the shade into pixels up to the border alpha.
    public static final void applyShadow(int[] px, int pitch, int minX, int minY, int maxX, int maxY,
                                         int startX, int y, int shade, int gap, int strength) {
        int sx = startX;
        // The fill stops at pixels whose top byte equals gap's. Filled pixels get a fixed top
        // byte, and pixels already carrying it are not blended again, so a span is never shaded
        // twice.
        long s = (long) gap & 0xFF000000;
        long m2 = 0xFF000000;

        if (startX < minX || startX > maxX || y < minY || y > maxY)
            return;
        int idx = y * pitch + startX;

        while (startX >= minX && ((long) px[idx] & m2) != s) {
            if (((long) px[idx] & m2) != (-50331648))
                px[idx] = blendColor(px[idx], shade, strength) + (-50331648);
            idx--;
            startX--;
        }

        // The right scan starts again at startX, which the left scan already shaded, so that pixel
        // is matched against the marker and left alone.
        idx = y * pitch + sx;
        while (sx <= maxX && ((long) px[idx] & m2) != s) {
            if (((long) px[idx] & m2) != (-50331648))
                px[idx] = blendColor(px[idx], shade, strength) + (-50331648);
            idx++;
            sx++;
        }

        // The recursion goes one row up or down per call, so its depth grows with the filled area.
        boolean up = y - 1 >= minY;

        boolean down = y + 1 <= maxY;
        if (!up && !down)
            return;
        int rowUp = (y - 1) * pitch;
        int rowDn = (y + 1) * pitch;
        for (int cx = startX + 1; cx < sx; cx++) {
            if (up
                    && ((long) px[rowUp + cx] & m2) != (-50331648L)
                    && ((long) px[rowUp + cx] & m2) != s)
                applyShadow(px, pitch, minX, minY, maxX, maxY, cx, y - 1, shade, gap, strength);
            if (down
                    && ((long) px[rowDn + cx] & m2) != (-50331648L)
                    && ((long) px[rowDn + cx] & m2) != s)
                applyShadow(px, pitch, minX, minY, maxX, maxY, cx, y + 1, shade, gap, strength);
        }
    }

    /**
     * Mixes each RGB channel linearly by opacity out of 255 and returns a colour with a zero top
     * byte. Red 200 mixed with 100 at opacity 51 gives 200 * 0.8 + 100 * 0.2 = 180.
     */
    private static final int blendColor(int a, int b, int opacity) {
        double f1 = (255.0 - opacity) / 255.0;
        double f2 = opacity / 255.0;
        int r = (int) ((double) ((a & 16711680) >> 16) * f1 + (double) ((b & 16711680) >> 16) * f2);
        r = r << 16;
        r += (int) ((double) ((a & 65280) >> 8) * f1 + (double) ((b & 65280) >> 8) * f2) << 8;
        r += (int) ((double) (a & 255) * f1 + (double) (b & 255) * f2);
        return r;
    }

    /**
     * Steps a line into a pixel array in 16.16 fixed point along the longer axis, skipping pixels
     * outside pitch by rows. preshaded keeps each pixel's colour and sets its top byte to opacity.
     * Below 255 the tint is blended. Otherwise the tint is written. The end pixel is not drawn.
     */
    public static void drawAntialiasedLine(int[] px, int x0, int y0, int x1, int y1, int pitch, int rows,
                                           int tint, int opacity, boolean preshaded) {

        // 2 << 15 is 65536, one pixel in 16.16.
        long mask = (long) 2 << 15;
        long alphaMask = (long) opacity << 24;

        int dx = (int) ((long) x1 - (long) x0);
        int dy = (int) ((long) y1 - (long) y0);
        int ix = Math.abs(dx);

        int iy = Math.abs(dy);

        if (ix >= iy) {
            double t = (dx == 0) ? 0f : (double) dy / (double) dx;
            int s = (int) (t * mask);
            int r = Math.abs(s);
            if (dy < 0)
                r = -r;
            int f = (int) ((long) ((int) (y0 + 0.5) << 16));
            int head = (dx < 0) ? -1 : 1;
            if (preshaded) {
                for (int x = x0, t2 = 0; t2 < ix; t2++) {
                    int y = f >> 16;
                    if (x >= 0 && x < pitch && y >= 0 && y < rows) {
                        int idx = pitch * y + x;
                        px[idx] = (int) (((long) px[idx] & 0xFFFFFF) + alphaMask);
                    }
                    f = f + r;
                    x = x + head;
                }
            } else if (opacity < 255) {
                for (int x = x0, t2 = 0; t2 < ix; t2++) {
                    int y = f >> 16;
                    if (x >= 0 && x < pitch && y >= 0 && y < rows) {
                        int idx = pitch * y + x;
                        px[idx] = blendColor(px[idx], tint, opacity) - 16777216;
                    }
                    f = f + r;
                    x = x + head;
                }
            } else {
                for (int x = x0, t2 = 0; t2 < ix; t2++) {
                    int y = f >> 16;
                    if (x >= 0 && x < pitch && y >= 0 && y < rows) {
                        px[pitch * y + x] = tint;
                    }
                    f = f + r;
                    x = x + head;
                }
            }
        } else {

            double t = (dy == 0) ? 0f : (double) dx / (double) dy;

            int s = (int) (t * mask);

            int r = Math.abs(s);
            if (dx < 0)
                r = -r;
            int f = (int) ((long) ((int) (x0 + 0.5) << 16));
            int head = (dy < 0) ? -1 : 1;
            if (preshaded) {
                for (int y = y0, t2 = 0; t2 < iy; t2++) {
                    int x = f >> 16;
                    if (x >= 0 && x < pitch && y >= 0 && y < rows) {
                        int idx = pitch * y + x;
                        px[idx] = (int) (((long) px[idx] & 0xFFFFFF) + alphaMask);
                    }
                    f = f + r;
                    y = y + head;
                }
            } else if (opacity < 255) {
                for (int y = y0, t2 = 0; t2 < iy; t2++) {
                    int x = f >> 16;
                    if (x >= 0 && x < pitch && y >= 0 && y < rows) {
                        int idx = pitch * y + x;
                        px[idx] = blendColor(px[idx], tint, opacity) - 16777216;
                    }
                    f = f + r;
                    y = y + head;
                }
            } else {
                for (int y = y0, t2 = 0; t2 < iy; t2++) {
                    int x = f >> 16;
                    if (x >= 0 && x < pitch && y >= 0 && y < rows) {
                        px[pitch * y + x] = tint;
                    }
                    f = f + r;
                    y = y + head;
                }
            }
        }
    }

    /**
     * Draws the route through every routeStep-th point, either in map image pixels (center) or in
     * view pixels. It also records which points start the first and last drawn segments.
     */
    private void drawRouteOverlay(Painter g, int thick, boolean center) {
        Location prevLoc = null;
        Location ePos = null;
        int[] last = null;
        int[] scr = null;
        firstVisibleRouteIdx = ROUTE_NONE;
        lastVisibleRouteIdx = ROUTE_NONE;
        if (controller.currentRoute == null)
            return;
        Location[] pts = controller.currentRoute.points;
        if (pts == null)
            return;
        int n = pts.length;

        if (n < 2 || pts == null)
            return;
        boolean also = viewCenter.isSouth();
        byte zone = viewCenter.getZone();
        g.setColor(65535);
        routeStep = getStepForZoom();
        for (int i = 0; i < n; i += routeStep) {
            if (i >= n)
                i = n - 1;
            // A point in another zone or hemisphere band breaks the line in raw form, since
            // offsets across bands are not comparable. In converted form it is kept.
            if (also != pts[i].isSouth() || zone != pts[i].getZone()) {
                if (!isZoomedIn()) {
                    prevLoc = null;
                    continue;
                }
            }
            if (prevLoc == null) {
                prevLoc = pts[i];
                continue;
            }
            ePos = pts[i];
            boolean shouldDraw = isSegmentVisible(prevLoc, ePos);

            // An off-view segment also clears the last projected point, so the next visible one
            // starts fresh.
            if (!shouldDraw) {
                prevLoc = ePos;
                last = null;

            } else {
                if (last == null) {
                    last = center ? projectFlat(prevLoc) : toScreen(prevLoc, 0.0);
                }
                scr = center ? projectFlat(ePos) : toScreen(ePos, 0.0);
                drawLine(g, last[0], last[1], scr[0], scr[1], thick);

                last = scr;

                if (firstVisibleRouteIdx == ROUTE_NONE) {
                    firstVisibleRouteIdx = i - routeStep;
                }
                // The index recorded is the segment's start point.
                lastVisibleRouteIdx = i - routeStep;
                prevLoc = pts[i];
            }
        }
    }

    /**
     * Clips a segment against a box of the map size around the external centre using outcodes, as
     * in Cohen-Sutherland. It rejects only segments with both ends outside on one side, so a
     * segment past a corner can still pass.
     */
    public final boolean isSegmentVisible(Location pA, Location pB) {
        int ax;
        int ay;
        int bx;
        int by;
        int ac = 0;
        int oc = 0;

        int rw = mapHeight;
        int rh = mapWidth;

        int dx = (int) (rw * pixelScale * 0.5);
        int dy = (int) (rh * pixelScale * 0.5);

        Location uc = getCenter();
        int bot = (int) (uc.y + dx);
        int top = (int) (uc.y - dx);
        int left = (int) (uc.x - dy);
        int right = (int) (uc.x + dy);
        ax = pA.x;
        bx = pB.x;
        ay = pA.y;
        by = pB.y;
        if (ax < left)
            ac = 1;
        else if (ax > right)
            ac = 2;
        if (ay < top)
            ac |= 4;
        else if (ay > bot)
            ac |= 8;
        if (bx < left)
            oc = 1;
        else if (bx > right)
            oc = 2;
        if (by < top)
            oc |= 4;
        else if (by > bot)
            oc |= 8;
        boolean intersects = (ac & oc) == 0;
        return intersects;
    }

    /**
     * Lays the route track into the pixels through TrackRenderer. This does nothing on blackberry.
     */
    private void applyShade(int[] px, int w, int h, boolean preshaded) {
        if (!notBlackBerry)
            return;

        TrackRenderer.renderTrack(px, w, h, CURVE_LEVELS, preshaded, this);
    }

    /**
     * Shades the route track into mapImage when not navigating. It copies the pixels out, lets
     * TrackRenderer draw and writes them back; a failure only triggers a garbage collection.
     */
    private void renderShadow() {
        if (controller.currentRoute == null)
            return;
        Location[] pts = controller.currentRoute.points;
        if (pts == null)
            return;
        int n = pts.length;
        if (n < 2 || pts == null)
            return;
        if (mapPixels == null)
            mapPixels = new int[mapImage.getWidth2() * mapImage.getHeight2()];
        if (mapImage != null)
            mapImage.getRgb(mapPixels, 0, mapWidth, 0, 0, mapWidth, mapHeight);

        Painter painter = Painter.fromImage(mapImage);
        LazyImage ni = null;
        try {
            applyShade(mapPixels, mapWidth, mapHeight, true);

            ni = new LazyImage(mapPixels, mapWidth, mapHeight, true);
            painter.drawImage(ni, 0, 0, 20);
        } catch (Exception e) {
            MainScreenManager.collectGarbage();
        }
    }

    /**
     * Projects four corners either into map image pixels or onto the screen.
     */
    public final void projectCorners(Location[] geo, int[][] out, boolean flat) {
        if (flat) {
            out[0] = projectFlat(geo[0]);
            out[1] = projectFlat(geo[1]);
            out[2] = projectFlat(geo[2]);
            out[3] = projectFlat(geo[3]);
            return;
        }
        out[0] = toScreen(geo[0], 0);
        out[1] = toScreen(geo[1], 0);
        out[2] = toScreen(geo[2], 0);
        out[3] = toScreen(geo[3], 0);
    }

    /**
     * Follows the pointer on each axis unless a fling at or above the threshold is running on it.
     * Then it repaints the game canvas.
     */
    public final void updateDrag(int x, int y) {
        if (Math.abs(flingVelX) < VELOCITY_THRESH)
            dragOffsetX = x - dragStartX;
        if (Math.abs(flingVelY) < VELOCITY_THRESH)
            dragOffsetY = y - dragStartY;
        dragging = true;
        ++dragFrames;
        ((Canvas) MainScreenManager.getGameState()).repaint();
    }

    public final void beginDrag(int x, int y) {
        dragStartX = x;
        dragStartY = y;
        dragStartTime = System.currentTimeMillis();
        dragging = true;
    }

    /**
     * Speed is offset times 1000 over the milliseconds held; 60 pixels in 200 ms is 300 per
     * second, which starts a fling. Slower releases pan by the offset at once.
     */
    public final void endDrag(boolean momentum) {
        long now;
        double totalX = dragOffsetX;
        double totalY = dragOffsetY;

        long elapsed = (now = System.currentTimeMillis()) - dragStartTime;
        flingVelX = totalX * 1000.0 / elapsed;
        flingVelY = totalY * 1000.0 / elapsed;
        if (Math.abs(flingVelX) > VELOCITY_THRESH
                || Math.abs(flingVelY) > VELOCITY_THRESH) {
            moveDelay = 100;
            flinging = true;
            flingStartTime = now;
            return;
        }
        panBy(totalX, totalY, momentum);
    }

    /**
     * Turns a pixel drag into a centre move opposite to it. The drag is projected through the
     * perspective in 3D, rotated by heading in 2D navigation, or scaled with y flipped on a flat
     * map. A flat 100-pixel drag right moves the centre 1694 units west at pixelScale 16.949.
     */
    private void panBy(double dx, double dy, boolean resetCenter) {
        Location loc = new Location(viewCenter);
        double dstX = 0, dstY = 0;
        if (isNavigating()) {
            if (is3dActive()) {
                // Measured from the projection of the origin, so only the drag's own displacement
                // counts.
                projectPoint(-dx, dy);
                double a1 = projected[0];
                double b1 = projected[1];
                projectPoint(0, 0);
                dstX = (double) (a1 - projected[0]) * pixelScale;
                dstY = (double) (b1 - projected[1]) * pixelScale;
            } else {
                double a1 = (-dx) * pixelScale;
                double b1 = (-dy) * pixelScale;
                double rad = Math.toRadians(heading);
                double s = Math.sin(rad);
                double cw = Math.cos(rad);
                double tmp = a1 * cw + b1 * s;
                dstY = -(-a1 * s + b1 * cw);
                dstX = tmp;
            }
        } else {
            dstX = (-dx) * pixelScale;
            dstY = dy * pixelScale;
        }
        shiftCenter(loc, (int) dstX, (int) dstY, isZoomedIn());
        // Returned to external form because setCenterIfChanged converts again when storing.
        if (isZoomedIn())
            UtmConverter.toUtmInPlace(loc);
        if (resetCenter)
            resetScroll();
        setCenterIfChanged(loc);
        ((Canvas) MainScreenManager.getGameState()).repaint();
    }

    /**
     * Maps a point of the view plane, relative to the centre with y up, to a map offset through
     * the tilt and heading. At ay equal to horizonMargin the depth is 0 and x passes through
     * unchanged.
     */
    private void projectPoint(double ax, double ay) {
        ay -= horizonMargin;
        double d = (horizonY * ay) / (horizonY * cosTilt - ay * sinTilt);
        ax = (ax * (horizonY + d * sinTilt)) / horizonY;
        projected[0] = ax * cosHeading + d * sinHeading;
        projected[1] = -ax * sinHeading + d * cosHeading;
    }

    /**
     * Advances a fling by up to 300 ms per call and keeps frictionPct of each speed. An axis at or
     * below the threshold stops. When both stop, the accumulated offset is panned and all motion
     * cleared. Starting at 390 the speed goes 331.5, 281.8, 239.5, 203.6, 173, 147.1, 125, then
     * stops.
     */
    private boolean stepFling() {

        long now;
        boolean includeFactor = false;
        long elapsed = (now = System.currentTimeMillis()) - flingStartTime;
        flingStartTime = now;
        elapsed = Math.min(elapsed, 300);
        dragOffsetX = (int) ((int) dragOffsetX + (flingVelX * elapsed) / 1000.0);
        dragOffsetY = (int) ((int) dragOffsetY + (flingVelY * elapsed) / 1000.0);
        float fric = frictionPct;
        flingVelY = (flingVelY * fric) / 100.0;
        if (Math.abs(flingVelY) <= VELOCITY_THRESH)
            flingVelY = 0;
        else
            includeFactor = true;
        flingVelX = (flingVelX * fric) / 100.0;
        if (Math.abs(flingVelX) <= VELOCITY_THRESH)
            flingVelX = 0;
        else
            includeFactor = true;
        ++dragFrames;
        if (flingVelX == 0 && flingVelY == 0) {
            panBy(dragOffsetX, dragOffsetY, true);
            resetScroll();

            includeFactor = true;
        }
        return includeFactor;
    }

    /**
     * Quick-path background. It draws the last composed image shifted by the drag offset and fills
     * one exposed strip per axis with the background. Grid lines at tile spacing from the tile
     * origin are drawn before the image, so they show only where it does not cover.
     */
    private void drawGrid(Painter g) {
        int imgW;

        int imgH;
        int imgX;
        int imgY;
        int right;
        int bottom;
        LazyImage src = null;
        if (isNavigating() && rotatedImage != null) {
            imgW = rotatedImage.getWidth2();

            imgH = rotatedImage.getHeight2();
            imgX = dragOffsetX + (-(imgW - viewportWidth) / 2);
            imgY = dragOffsetY + (-(imgH - viewportHeight) / 2);
            right = imgX + imgW;
            bottom = imgY + imgH;
            if (rotatedImage != null) {
                src = rotatedImage;
            }
        } else {
            imgW = mapImage.getWidth2();
            imgH = mapImage.getHeight2();
            imgX = dragOffsetX + (-(imgW - viewportWidth) / 2);
            imgY = dragOffsetY + (-(imgH - viewportHeight) / 2);
            right = imgX + imgW;
            bottom = imgY + imgH;
            if (mapImage != null) {
                src = mapImage;
            }
        }
        g.setColor(AppConstants.backgroundColor);
        if (imgX > 0) {
            g.fillRect(0, 0, imgX, viewportHeight);
        } else if (right < viewportWidth) {
            g.fillRect(imgX + imgW, 0, viewportWidth - right, viewportHeight);
        }
        if (imgY > 0) {
            g.fillRect(0, 0, viewportWidth, imgY);
        } else if (bottom < viewportHeight) {
            g.fillRect(0, imgY + imgH, viewportWidth, viewportHeight - bottom);
        }
        g.setColor(29116);
        int gx = imgX + (int) tileOriginX;
        int gy = imgY + (int) tileOriginY;
        for (int x = gx; x < viewportWidth; x += tileSizeX) {
            g.drawLine(x, 0, x, viewportHeight);
        }
        for (int x = gx; x > 0; x -= tileSizeX) {
            g.drawLine(x, 0, x, viewportHeight);
        }
        for (int y = gy; y < viewportHeight; y += tileSizeY) {
            g.drawLine(0, y, viewportWidth, y);
        }
        for (int y = gy; y > 0; y -= tileSizeY) {
            g.drawLine(0, y, viewportWidth, y);
        }
        g.drawImage(src, imgX, imgY, 20);
    }

    /**
     * Turns mapImage into a preview at the new zoom from the old/new scale ratio. Zooming out
     * shrinks the whole image, by at least 0.5. Zooming in crops the centre 1/ratio part, at most
     * 4, and enlarges it. Returns false when the ratio is 1 or there is no image.
     */
    private boolean renderScaled(double ratio) {
        double f = ratio;
        LazyImage g1 = null;
        LazyImage sc = null;
        if (mapImage == null || f == 1.0)
            return false;
        needsRepaint = false;
        int cw = mapImage.getWidth2();
        int ch = mapImage.getHeight2();
        int x;
        int y;
        if (f < 1.0) {
            if (f < 0.5) {
                f = 0.5;
            }
            sc = IconRenderer.scaleIcon(mapImage, f, false);
        } else if (f > 1.0) {
            if (f > 4.0) {
                f = 4.0;
            }
            // Example for 404 pixels and ratio 2: a 202-pixel copy takes the image drawn at -101,
            // the centre half, which is scaled back to 404.
            g1 = new LazyImage((int) (cw / f), (int) (ch / f));
            Painter gb1 = Painter.fromImage(g1);

            x = (int) ((g1.getWidth2() - cw) / 2);
            y = (int) ((g1.getHeight2() - ch) / 2);
            gb1.drawImage(mapImage, x, y, 20);
            sc = IconRenderer.scaleIcon(g1, f, false);
        }
        if (sc == null)
            return false;
        x = (int) ((cw - sc.getWidth2()) / 2);
        y = (int) ((ch - sc.getHeight2()) / 2);
        Painter gb = Painter.fromImage(mapImage);
        gb.setColor(AppConstants.backgroundColor);
        gb.fillRect(0, 0, cw, ch);
        gb.drawImage(sc, x, y, 20);
        return true;
    }

    /**
     * Records the map location under a view pixel, with y flipped and scaled by pixelScale, in
     * external form.
     */
    public final void setPointer(int x, int y) {
        pointerActive = true;
        pointerPosition = new Location(viewCenter);
        int dx = (int) ((x - viewportWidth / 2.0F) * pixelScale);

        int dy = (int) ((viewportHeight / 2.0F - y) * pixelScale);
        shiftCenter(pointerPosition, dx, dy, isZoomedIn());
        if (isZoomedIn())
            UtmConverter.toUtmInPlace(pointerPosition);
    }

    /**
     * In 3D up to scale 500000, labels the street of the route segment matching the pending event
     * and of the next two. Each label goes at the first point of its visible range that projects
     * within the upper 65 percent of the view.
     */
    private void drawRouteLabels(Painter g) {
        int maxLabelY = 1000;
        int[] sc = null;

        if (!controller.needsRefresh()
                || !is3dActive() || scale > 500000)
            return;

        RoadSegment[] routes = controller.currentRoute.segments;
        Location[] pts = controller.currentRoute.points;
        if (pts == null)
            return;
        RoadSegment home = controller.pendingEvent;
        RoadSegment work = controller.pendingEvent2;
        if (home == null || work == null || routes == null)
            return;

        int n = routes.length;
        int len = pts.length;

        new Location(home.coordinates);
        int fromPos = 0;
        // Without a match, labelling starts at the first segment.
        for (int i = 0; i < n; i++) {

            if (routes[i].coordIndex == home.coordIndex) {

                fromPos = i;
            }
        }

        int toPos;
        if (fromPos + 2 >= n)
            toPos = n - 1;
        else
            toPos = fromPos + 2;

        int maxLabelBottom = (int) (viewportHeight * 0.65);

        for (int i = fromPos; i <= toPos; i++) {
            int rs;
            int re;
            if (i == 0)
                rs = 0;
            else {
                rs = routes[i].coordIndex;

            }
            // Each range is clipped to the points whose segments the last drawRouteOverlay drew.
            if (rs < firstVisibleRouteIdx)
                rs = firstVisibleRouteIdx;
            if (rs > lastVisibleRouteIdx)
                continue;

            if (i == n - 1) {
                re = len;
            } else {
                re = routes[i + 1].coordIndex - 1;
            }
            if (re > lastVisibleRouteIdx)
                re = lastVisibleRouteIdx;
            if (re < firstVisibleRouteIdx)
                continue;
            int pt = rs;
            boolean done = false;

            String sn = routes[i].street;

            if (UnitFormatter.isEmpty(sn.trim()))
                continue;

            int tw = Painter.measureString(labelFont.getFont(), sn);

            while (!done) {

                sc = toScreen(pts[pt], 0.0);
                if (pt == re || sc[1] <= maxLabelBottom) {
                    done = true;
                } else {
                    pt++;
                }
                if (!done) {
                    if (pt <= rs)
                        pt = rs;
                    if (pt >= re)
                        pt = re;
                }
            }
            int dx;
            int dy;
            int m;

            // A point in the left 60 percent puts its label to the left, otherwise to the right.
            // The flags in m tell drawTextBoxed which way to anchor.
            if (sc[0] < viewportWidth * 0.6) {
                dx = -FONT_OFFSET;

                if (sc[0] + dx - tw >= 0) {
                    m = 8;
                } else {
                    m = 4;
                }
            } else {
                dx = FONT_OFFSET;

                if (sc[0] + dx + tw > viewportWidth) {
                    m = 8;
                } else {
                    m = 4;
                }
            }
            if (sc[1] - FONT_OFFSET < bottomMargin) {
                dy = FONT_OFFSET;

                m = m | 16;
            } else {
                dy = -FONT_OFFSET;

                m = m | 32;
            }
            // Labels are taken in route order, so one that reaches the sky band ends the loop.
            if (sc[1] + dy < bottomMargin)
                break;
            if (sc[1] < bottomMargin)
                break;
            // maxLabelY starts at 1000 and then holds the last drawn label's y, spacing later
            // labels against earlier ones.
            if (maxLabelY - sc[1] + dy > 10) {
                GeoRenderUtils.drawThickLine(g, 3,
                        (int) sc[0], (int) sc[1], (int) (sc[0] + dx),
                        (int) (sc[1] + dy), 6449280);

                UnitFormatter.drawTextBoxed(g, sn, (int) (sc[0] + dx),
                        (int) (sc[1] + dy), m, labelFont, true);

                maxLabelY = (int) (sc[1] + dy);
            }
        }
    }

    /**
     * true loads the 3D arrows and, if no sky is loaded yet, the night or day sky depending on
     * controller.isActive. false loads the flat arrows and drops the sky, which drawCompass relies
     * on to tell the two sets apart.
     */
    private void loadArrowImages(boolean force) {
        if (force) {
            ImageCache.getInstance();
            arrowNorthImage = new LazyImage(ImageCache.loadImage("onMap/3d_nArrow.png"));
            ImageCache.getInstance();
            arrowSouthImage = new LazyImage(ImageCache.loadImage("onMap/3d_sArrow.png"));
            ImageCache.getInstance();
            arrowEastImage = new LazyImage(ImageCache.loadImage("onMap/3d_eArrow.png"));
            ImageCache.getInstance();
            arrowWestImage = new LazyImage(ImageCache.loadImage("onMap/3d_wArrow.png"));
            if (controller.isActive) {
                if (skyImage == null) {
                    ImageCache.getInstance();
                    skyImage = new LazyImage(ImageCache.loadImage("app/sky_night.png"));
                }
            } else {
                if (skyImage == null) {
                    ImageCache.getInstance();
                    skyImage = new LazyImage(ImageCache.loadImage("app/sky.png"));
                }
            }
        } else {
            ImageCache.getInstance();
            arrowNorthImage = new LazyImage(ImageCache.loadImage("onMap/nArrow.png"));
            ImageCache.getInstance();
            arrowSouthImage = new LazyImage(ImageCache.loadImage("onMap/sArrow.png"));
            ImageCache.getInstance();
            arrowEastImage = new LazyImage(ImageCache.loadImage("onMap/eArrow.png"));
            ImageCache.getInstance();
            arrowWestImage = new LazyImage(ImageCache.loadImage("onMap/wArrow.png"));
            skyImage = null;
        }
    }

    /**
     * True only when navigating, mapType is 1 and use3dView is set.
     */
    public final boolean is3dActive() {
        return isPerspectiveMode() && use3dView;
    }

    private boolean isPerspectiveMode() {
        return isNavigating() && mapType == 1;
    }
}
