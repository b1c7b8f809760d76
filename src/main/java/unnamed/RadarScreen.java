/*
 * Shows a driving radar view: a perspective fan of distance rings behind a heading arrow, camera
 * markers projected ahead, a road name, a sky strip and two info panels for current speed and
 * nearest camera distance. enter first sets the shared projection state in SpeedCameraMarker and
 * GeoRenderUtils. It then builds each item once, using forced panel updates. needsRepaint
 * refreshes heading and projection on each tick and rewrites the two panel texts only when their
 * values change. Menu commands change navigation or night mode and rebuild the menu, and
 * needsRedraw decides whether leaving the screen pauses an active route.
 */
package unnamed;

public final class RadarScreen extends Screen {

    private int ringColor;
    private int[] scaleColors;
    private int backgroundColor;
    private int fontId;
    private int infoStyle;
    private String mapNumbersImage;
    private String currentSpeedIconImage;
    /**
     * Ring distances in display units. Index i also selects scaleColors[i], so the palette needs
     * at least three entries.
     */
    private final double[] dayScaleFactors = {0.5, 1.0, 1.5};
    private final double[] nightScaleFactors = {0.3, 0.6, 1.0};
    /**
     * Last value of game.getSpeed() put in the speed panel. -1 means empty text.
     */
    private int lastSpeedLimit;
    /**
     * Last nearest-camera distance put in the camera panel. -1 when no camera counts as ahead.
     */
    private int nearestCameraDistance;
    /**
     * Markers occupy item ids 100 to 100 + cameraCount - 1. handleEvent needs this count to remove
     * exactly those ids before rebuilding.
     */
    private int cameraCount;
    private String roadName;
    /**
     * While false, leaving the screen pauses an active route (see canLeave). Several commands and
     * markDirty set it to true.
     */
    private boolean needsRedraw;
    private String skyImage;

    /**
     * Static, so the every-100-calls night mode check in needsRepaint counts calls across all
     * instances.
     */
    private static int tickCounter;

    public RadarScreen() {
        this(null, 1264);
    }

    public RadarScreen(ScreenController scr, int id) {
        super(scr, id);

        // Day defaults. setNightMode overwrites each of these eight values.
        this.ringColor = -1;
        this.scaleColors = ColorPalette.RED_SHADES;
        this.backgroundColor = -16777216;
        this.fontId = 0;
        this.infoStyle = AppConstants.infoStyleDay;
        this.mapNumbersImage = "onMap/mapNumbers.png";
        this.currentSpeedIconImage = "notifications/currentSpeed_icon.png";
        this.skyImage = "app/sky.png";
        this.lastSpeedLimit = -1;
        this.nearestCameraDistance = -1;
        this.needsRedraw = false;
    }

    public void enter(ScreenController scr, int id) {
        super.enter(scr, id);
        // initImages must run before anything below, because drawSpeedScale, drawSpeedIcon and the
        // markers read its images, markerOffset and screenDiagonal. It loads only once, so later
        // calls just return.
        SpeedCameraMarker.initImages();
        // The radar uses a fixed 45 degree pitch. The view distance is the doubled screen diagonal
        // computed in initImages.
        GeoRenderUtils.sinPitch = SpeedCameraMarker.sin45;
        GeoRenderUtils.cosPitch = SpeedCameraMarker.cos45;
        GeoRenderUtils.viewDistance = SpeedCameraMarker.getScreenDiagonal();
        MapController game = MainScreenManager.getInstance().game;

        // Night mode follows game.isActive only when the night mode option is on. Otherwise the
        // day values from the constructor stay.
        if (Screen.isOptionOn(game.settings.nightModeOption)) {
            setNightMode(game.isActive);
        }
        this.controller.showTextMessage((String) null);
        drawRoadName();
        drawTitle();
        drawSpeedIcon();
        // Projection and heading must be set before rebuildCameraMarkers, because each marker
        // computes its screen position in its constructor.
        updateHeading();
        rebuildCameraMarkers();
        // Forced updates create the speed panel (item 4) and the camera panel (item 1). The camera
        // update must come after the markers exist, since it reads their distances.
        updateSpeedLimit(true);
        updateCameraDistance(true);
        drawSpeedScale();
        buildMenu();

        // When the feature check does not return 1, onFeatureUnavailable runs after the screen has
        // been fully built.
        if (MainScreenManager.getInstance().game.checkAllowed(2001000) != 1) {
            onFeatureUnavailable();
        }
    }

    /**
     * Renders the distance scale into one offscreen image: a filled background, two edge lines
     * fanning out from the arrow, one ellipse per scale entry shrunk for the tilted view, and a
     * text label per ring. The image is then added as item 10.
     */
    private void drawSpeedScale() {
        Localizer loc = Localizer.getInstance();

        int screenW = this.controller.getMenuLabel();
        int screenH = this.controller.getAvailableHeight();

        int iconW = 0;
        int iconH = 0;

        // If the arrow sprite size can't be read, iconW and iconH stay 0 and the fan and rings
        // center on the bottom edge.
        try {
            LazyImage sprite = SpeedCameraMarker.arrowImage;
            iconW = sprite.getWidth2();
            iconH = sprite.getHeight2();
        } catch (Exception e) {
        }

        // The image spans from 20% of the height down to the middle of the arrow. For screenH 300,
        // markerOffset 60 and iconH 40 this gives 300 - 60 - 60 + 20 = 200.
        int scaleHeight = screenH - SpeedCameraMarker.getMarkerOffset() - 
                (screenH * 20) / 100 + iconH / 2;

        LazyImage scaleImage = new LazyImage(screenW, scaleHeight);
        Painter painter = Painter.fromImage(scaleImage);

        painter.setColor(backgroundColor);
        painter.fillRect(0, 0, scaleImage.getWidth2(), scaleImage.getHeight2());

        LayoutNode layoutNode = AppConstants.getInstance().getLayout(fontId);
        int labelHalfHeight = -layoutNode.getTop() / 2 - layoutNode.getMetric((byte) 10);
        BaseRecord record = AppConstants.getInstance().getRecord(AppConstants.scaleLabelRecord);

        painter.setColor(ringColor);

        // i takes -1 and 0, so each edge line is drawn twice one pixel apart for a two-pixel
        // stroke. The lines run from the arrow's bottom corners to the image's top corners.
        for (int i = -1; i < 1; i++) {
            painter.drawLine((screenW - iconW) / 2 - i, scaleHeight, 0 - i, 0);
            painter.drawLine((screenW + iconW) / 2 + i, scaleHeight, screenW + i, 0);
        }

        // unitSystem 1 selects miles together with nightScaleFactors. Any other value uses
        // kilometers with dayScaleFactors.
        boolean isMiles = MainScreenManager.getInstance().game.settings.unitSystem == 1;
        double[] scales = isMiles ? nightScaleFactors : dayScaleFactors;
        // All labels share one x position: a percentage of the width taken from field 1 of the
        // scale label record.
        int textX = (screenW * record.getInt((byte) 1)) / 100;
        int[] centerYOffsets = new int[scales.length];

        for (int i = 0; i < scales.length; i++) {
            // Example in kilometers: 0.5 becomes 500 meters, then a pixel radius through the
            // metersPerPixel set in initImages.
            double distanceMeters = scales[i] * (isMiles ? 1609.344 : 1000.0);
            double pixels = distanceMeters / SpeedCameraMarker.getMetersPerPixel();
            // The radius is split across the 45 degree pitch. The depth part dy drives the
            // perspective shrink, and dx becomes the vertical radius.
            double dx = pixels * SpeedCameraMarker.cos45;
            double dy = pixels * SpeedCameraMarker.sin45;

            // perspective shrink of the ring on the tilted ground plane
            double diagonal = SpeedCameraMarker.getScreenDiagonal();
            double scale = diagonal / (diagonal + dy);

            // Example: pixels 100 gives dx and dy of about 70.7. With a diagonal of 2000 the scale
            // is about 0.966, so radiusW is 97 and radiusH is 68, a flattened ellipse.
            int radiusW = (int) (pixels * scale + 0.5);
            int radiusH = (int) (dx * scale + 0.5);

            int ellipseX = screenW / 2 - radiusW;
            // The ellipse's center sits at scaleHeight - iconH / 2, half an icon height above the
            // image bottom, centered horizontally.
            int ellipseY = scaleHeight - iconH / 2 - radiusH;
            int ellipseW = radiusW * 2;
            int ellipseH = radiusH * 2;

            painter.setColor(scaleColors[i]);

            // Two passes at vertical offsets -1 and 0 thicken each ring to two pixels.
            for (int offset = -1; offset < 1; offset++) {
                painter.drawArc(ellipseX, ellipseY + offset, ellipseW, ellipseH, 0, 360);
            }

            centerYOffsets[i] = ellipseY + labelHalfHeight;
            // Labels of rings that reach above the image are clamped to the top edge.
            if (centerYOffsets[i] < 0) {
                centerYOffsets[i] = 0;
            }
        }

        painter.setColor(layoutNode.getMetric((byte) 2));
        painter.setFont(layoutNode.getFont());

        for (int i = 0; i < scales.length; i++) {
            String labelText;
            // Whole numbers print without a decimal: 1.0 gives "1 " and 0.5 gives "0.5 ". The
            // localized unit string is appended after that.
            if ((int) scales[i] == scales[i]) {
                labelText = new StringBuffer().append((int) scales[i]).append(" ").toString();
            } else {
                labelText = new StringBuffer().append(scales[i]).append(" ").toString();
            }
            labelText = new StringBuffer().append(labelText)
                    .append(isMiles ? loc.getString("ScaleM") : loc.getString("ScaleKM"))
                    .toString();

            painter.drawString(labelText, textX, centerYOffsets[i] + layoutNode.getTextOffset(), 20);
        }

        // Placed at y = 20% of the available height, the same fraction SpeedCameraMarker uses as
        // its top margin.
        this.controller.addAnimItemTimed(10, scaleImage, 0, AppConstants.overlayAnim, 0, (screenH * 20) / 100, (byte) 3);
    }

    /**
     * Adds the sky image as item 25. setNightMode picks which sky file this loads, so night mode
     * must be applied before this runs.
     */
    private void drawTitle() {
        ScreenController scr = this.controller;
        ImageCache.getInstance();
        scr.addAnimItem(25, new LazyImage(ImageCache.loadImage(this.skyImage)), AppConstants.skyStyle, AppConstants.skyAnim);
    }

    /**
     * Stores the road name from settings and shows it as text item 2.
     */
    private void drawRoadName() {
        MapController game = MainScreenManager.getInstance().game;
        this.roadName = game.settings.getRoadName();
        this.controller.addTextItemSimple(2, this.roadName, AppConstants.roadNameStyle, 0);
    }

    /**
     * Adds the shared arrow sprite as item 3, centered horizontally. Its middle sits markerOffset
     * plus the arrow style's metric 10 above the bottom of the available height.
     */
    private void drawSpeedIcon() {
        LazyImage sprite = SpeedCameraMarker.arrowImage;

        LayoutNode layout = AppConstants.getInstance().getLayout(AppConstants.arrowStyle);
        int textHeight = layout.getMetric((byte) 10);

        int iconX = (this.controller.getMenuLabel() - sprite.getWidth2()) / 2;
        int iconY = this.controller.getAvailableHeight() - SpeedCameraMarker.getMarkerOffset() - textHeight - sprite.getHeight2() / 2;

        this.controller.addAnimItemTimed(3, sprite, AppConstants.arrowStyle, AppConstants.overlayAnim, iconX, iconY, (byte) 3);
    }

    /**
     * Rebuilds the whole menu from the current game state. This is why each command that changes
     * that state calls it again to refresh the labels. Every entry carries the command id that
     * handleCommand dispatches on.
     */
    private void buildMenu() {
        Localizer loc = Localizer.getInstance();
        MapController game = MainScreenManager.getInstance().game;
        String nightModeLabel = null;

        TreeNode menu = new TreeNode();

        // The lights entry appears only at screen density 1. Its label depends on whether
        // pageSizeChoice is 20, and both labels send command 9000005.
        if (AppConfig.getScreenDensity() == 1) {
            if (game.settings.pageSizeChoice == 20) {
                menu.addChild(new TreeNode(loc.getString("IncreaseLights"), new Integer(9000005)));
            } else {
                menu.addChild(new TreeNode(loc.getString("DecreaseLights"), new Integer(9000005)));
            }
        }

        // With needsRefresh, navigating offers stop (9000006) and otherwise pause (9000007).
        // Without it, continue (9000008) appears only while an event is pending and the game is
        // paused.
        if (game.needsRefresh()) {
            if (game.isNavigating()) {
                menu.addChild(new TreeNode(loc.getString("StopNav"), new Integer(9000006)));
            } else {
                menu.addChild(new TreeNode(loc.getString("NavPaus"), new Integer(9000007)));
            }
        } else if (game.hasPendingEvent() && game.isPaused()) {
            menu.addChild(new TreeNode(loc.getString("NavCont"), new Integer(9000008)));
        }

        if (game.hasPendingEvent()) {
            menu.addChild(new TreeNode(loc.getString("TRoutNew"), new Integer(9000009)));
        }

        // game.isActive serves as the night mode flag, so the label offers the opposite of the
        // current state.
        if (game.isActive) {
            nightModeLabel = loc.getString("NightModeOff");
        } else {
            nightModeLabel = loc.getString("NightModeOn");
        }
        menu.addChild(new TreeNode(nightModeLabel, new Integer(9000010)));
        menu.addChild(new TreeNode(loc.getString("MMain"), new Integer(301)));

        this.controller.showMessage(120, loc.getString("BMenu"), menu);
        addBackButton();
        // Adds item 2014, which handleCommand maps to toggling the shortcut menu.
        this.controller.showMessageFlag(2014, "app/shortCutMenu_open_btn.png", true);

        if (AppConfig.hasShortcutButton()) {
            this.controller.showShortcutAnim(1);
        }
    }

    public void addBackButton() {
        this.controller.showNotify(300, Localizer.getInstance().getString("BBack"));
    }

    public boolean canLeave(MapController game) {
        // Pausing happens only while needsRedraw is false, so the commands that set it let the
        // screen be left with navigation still running.
        if (!this.needsRedraw && game.isNavigating()) {
            game.pauseRoute();
        }
        return super.canLeave(game);
    }

    public boolean needsRepaint() {
        // Heading and projection are refreshed first so the rest of this tick works from the
        // current position.
        this.updateHeading();
        boolean changed = super.needsRepaint();

        boolean speedChanged = updateSpeedLimit(false);
        boolean cameraChanged = updateCameraDistance(false);

        // Non-short-circuit OR: both updates have already run, and the result is true if any part
        // changed.
        changed |= speedChanged | cameraChanged;

        this.controller.refreshTimer(false);

        // On every 100th call, with the night option on, night mode is re-applied, needsRedraw is
        // set, and event -20001 is dispatched through MainScreenManager.
        if (++tickCounter % 100 == 0 && Screen.isOptionOn(MainScreenManager.getInstance().game.settings.nightModeOption)) {
            setNightMode(MainScreenManager.getInstance().game.isActive);
            this.needsRedraw = true;
            AdGroup event = new AdGroup(-20001, (Paintable[]) null, (NamedPoint) null);
            MainScreenManager.getInstance().handleCommand(event);
        }

        return changed;
    }

    /**
     * Pushes the current position and bearing into SpeedCameraMarker's static state, which every
     * marker projects from.
     */
    private static void updateHeading() {
        MapController game = MainScreenManager.getInstance().game;
        SpeedCameraMarker.setProjection(game.getCurrentPosition());
        SpeedCameraMarker.setHeading(game.getBearing());
    }

    public int handleEvent(AdGroup event) {
        int type = event.kind;
        int i;
        // Kind 36 replaces all markers. The old ids are removed using the previous cameraCount,
        // then new markers are built from the current cached points.
        if (type == 36) {
            for (i = 0; i < this.cameraCount; i++) {
                this.controller.removeItemById(100 + i);
            }
            rebuildCameraMarkers();
        }
        return super.handleEvent(event);
    }

    /**
     * Adds one marker per cached point, with id 100 + index. A null array adds none and sets
     * cameraCount to 0. Nothing is removed here, so callers must remove old markers first.
     */
    private void rebuildCameraMarkers() {
        CellKey[] points = MainScreenManager.getInstance().game.cachedPoints;

        int i;
        SpeedCameraMarker marker;
        if (points != null) {
            for (i = 0; i < points.length; i++) {
                marker = new SpeedCameraMarker(100 + i, points[i]);
                this.controller.addItem(marker, false);
            }
        }

        this.cameraCount = points != null ? points.length : 0;
    }

    /**
     * Returns true when the speed changed or force is set. force creates panel item 4 with the
     * number sprite and icon for the current style; otherwise only its text is rewritten. -1
     * produces empty text.
     */
    private boolean updateSpeedLimit(boolean force) {
        int currentSpeed = MainScreenManager.getInstance().game.getSpeed();

        if (currentSpeed == lastSpeedLimit && !force) {
            return false;
        } else {
            lastSpeedLimit = currentSpeed;
            String speedText = "";

            if (lastSpeedLimit != -1) {
                String[] speedParts = new String[2];
                UnitFormatter formatter = UnitFormatter.getInstance();
                formatter.formatSpeed(lastSpeedLimit, MainScreenManager.getInstance().game.settings.unitSystem, speedParts);
                UnitFormatter.getInstance();
                speedText = UnitFormatter.joinWith(speedParts, " ");
            }

            if (force) {
                ScreenController scr = this.controller;
                int slot = this.infoStyle;
                int icon = AppConstants.speedPanelIcon;
                ImageCache.getInstance();
                LazyImage sprite = new LazyImage(ImageCache.loadImage(this.mapNumbersImage));
                int[] paddings = AppConfig.getGridOffsets();
                String[] units = UnitSettings.unitLabels;
                ImageCache.getInstance();
                LazyImage iconImage = new LazyImage(ImageCache.loadImage(this.currentSpeedIconImage));
                scr.addSelectorWithTwo(4, slot, icon, speedText, sprite, paddings, units, iconImage);
            } else {
                // If item 4 is absent or setText throws, the exception is dropped and the method
                // still returns true.
                try {
                    this.controller.findItem(4).setText(speedText);
                } catch (Exception e) {
                }
            }

            return true;
        }
    }

    /**
     * Same pattern as updateSpeedLimit, for panel item 1. The value is the smallest distance among
     * markers that count as ahead, and -1 shows empty text.
     */
    private boolean updateCameraDistance(boolean force) {
        int distance = this.findNearestCamera();

        if (distance == nearestCameraDistance && !force) {
            return false;
        } else {
            nearestCameraDistance = distance;
            String distanceText = "";

            if (nearestCameraDistance != -1) {
                String[] distanceParts = new String[2];
                UnitFormatter formatter = UnitFormatter.getInstance();
                formatter.formatDistance(nearestCameraDistance, MainScreenManager.getInstance().game.settings.unitSystem, distanceParts, false, false, true);
                UnitFormatter.getInstance();
                distanceText = UnitFormatter.joinWith(distanceParts, " ");
            }

            if (force) {
                ScreenController scr = this.controller;
                int slot = this.infoStyle;
                int icon = AppConstants.cameraPanelIcon;
                ImageCache.getInstance();
                LazyImage sprite = new LazyImage(ImageCache.loadImage(this.mapNumbersImage));
                int[] paddings = AppConfig.getGridOffsets();
                String[] units = UnitSettings.unitLabels;
                LazyImage iconImage = SpeedCameraMarker.getCameraIcon();
                scr.addSelectorWithTwo(1, slot, icon, distanceText, sprite, paddings, units, iconImage);
            } else {
                try {
                    this.controller.findItem(1).setText(distanceText);
                } catch (Exception e) {
                }
            }

            return true;
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("RadarScreen(");
        buffer.append(this.screenId);
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Example: marker distances -1, 300 and 120 give 120. If every distance is -1 or no marker is
     * found, the result stays -1.
     */
    private int findNearestCamera() {
        int nearestDistance = -1;

        for (int i = 0; i < this.cameraCount; i++) {
            // Ids without an item are skipped. The cast expects every item at these ids to be a
            // marker.
            SpeedCameraMarker marker = (SpeedCameraMarker) this.controller.findItem(100 + i);

            if (marker != null) {
                int distance = marker.distance;

                if (distance != -1 && (distance < nearestDistance || nearestDistance == -1)) {
                    nearestDistance = distance;
                }
            }
        }

        return nearestDistance;
    }

    /**
     * Menu commands act on the game, rebuild the menu and return 0. The exceptions are 9000009,
     * which pauses and returns 1121, and 9000010, which returns this screen's own id. Commands 300
     * and 800007 to 800011 only set needsRedraw before the default handling.
     */
    public int handleCommand(int action, int param1, int param2) {
        MapController game = MainScreenManager.getInstance().game;

        switch (action) {
            case 300:
                // Back keeps a running route alive only for screen id 12641.
                if (this.screenId == 12641) {
                    this.needsRedraw = true;
                }
                return super.handleCommand(action, param1, param2);

            case 2014:
            case 2015:
                return super.toggleShortcutMenu(1);

            case 800007:
            case 800008:
                this.needsRedraw = true;
                return super.handleCommand(action, param1, param2);

            case 800009:
                this.needsRedraw = true;
                return super.handleCommand(action, param1, param2);

            case 800010:
                this.needsRedraw = true;
                return super.handleCommand(action, param1, param2);

            case 800011:
                this.needsRedraw = true;
                return super.handleCommand(action, param1, param2);

            case 9000005:
                game.settings.toggleBacklight();
                this.controller.refreshTimer(true);
                buildMenu();
                return 0;

            case 9000006:
                game.pauseRoute();
                buildMenu();
                return 0;

            case 9000007:
                game.suspendRoute();
                buildMenu();
                return 0;

            case 9000008:
                game.resumeSession();
                buildMenu();
                return 0;

            case 9000009:
                game.pauseRoute();
                return 1121;

            case 9000010:
                // Toggles the flag that enter reads as night mode and sets resumeNeeded.
                // needsRedraw keeps a running route from being paused when the screen is left.
                game.isActive = !game.isActive;
                game.resumeNeeded = true;
                this.needsRedraw = true;
                return this.screenId;

            default:
                return super.handleCommand(action, param1, param2);
        }
    }

    public PlaceRecord getOverlay(int id) {
        return null;
    }

    /**
     * Swaps every themed color, font, style and file path; most take effect only when items are
     * next built. The camera icon and arrow are patched in place, so items already holding those
     * LazyImage objects show the new pictures.
     */
    public void setNightMode(boolean night) {
        super.setNightMode(night);

        this.skyImage = night ? "app/sky_night.png" : "app/sky.png";
        SpeedCameraMarker.cameraColor = night ? AppConstants.cameraColorNight : AppConstants.cameraColorDay;
        this.ringColor = night ? 14408667 : -7558712;
        this.scaleColors = night ? ColorPalette.WARM_SHADES : ColorPalette.RED_SHADES;
        this.backgroundColor = night ? 5395026 : 3947590;
        this.fontId = night ? AppConstants.scaleFontNight : 0;
        this.infoStyle = night ? AppConstants.infoStyleNight : AppConstants.infoStyleDay;
        this.mapNumbersImage = night ? "onMap/mapNumbers_night.png" : "onMap/mapNumbers.png";
        this.currentSpeedIconImage = night ? "notifications/currentSpeed_icon_night.png" : "notifications/currentSpeed_icon.png";

        // Ensures the shared LazyImage objects exist before their image fields are replaced. After
        // the first load this call returns at once.
        SpeedCameraMarker.initImages();

        LazyImage cameraIcon = SpeedCameraMarker.cameraIcon;
        ImageCache.getInstance();
        cameraIcon.image = ImageCache.loadImage(night ? "notifications/speedCamera_icon_night.png" : "notifications/speedCamera_icon.png");

        LazyImage arrow = SpeedCameraMarker.arrowImage;
        ImageCache.getInstance();
        arrow.image = ImageCache.loadImage(night ? "onMap/3DArrow_night.png" : "onMap/3DArrow.png");
    }

    public int getMenuType() {
        // Menu type 11 while navigating, otherwise 12.
        return MainScreenManager.getInstance().game.isNavigating() ? 11 : 12;
    }

    /**
     * Sets needsRedraw and always reports true.
     */
    public boolean markDirty() {
        this.needsRedraw = true;
        return true;
    }

    static {
        tickCounter = 0;
    }
}
