/*
 * Projects speed cameras onto the tilted radar view and draws each one as a marker, tracking its
 * distance from the current position. All markers share static state: images, ground scale, screen
 * margins, position and heading. initImages sets this once, and setProjection and setHeading
 * update it per tick, so all of these must run before markers are built or moved. Each marker
 * turns the offset to its camera into pixels and projects it through GeoRenderUtils. It hides
 * itself or clears its distance when the camera is off screen, behind, or facing away. When
 * hasMapImage holds, directional cameras draw a copy of the camera image rotated against the
 * heading.
 */
package unnamed;

public final class SpeedCameraMarker extends GridCell {

    /**
     * Fixed 45 degree pitch. RadarScreen also copies these into GeoRenderUtils.
     */
    public static final double sin45 = Math.sin(Math.toRadians(45.0));
    public static final double cos45 = Math.cos(Math.toRadians(45.0));
    public static int cameraColor = AppConstants.cameraColorDay;
    private static int markerStyle = AppConstants.markerStyle;

    public static LazyImage cameraImage;
    public static LazyImage cameraNoDirImage;
    public static LazyImage cameraIcon;
    public static LazyImage arrowImage;

    /**
     * Meters of ground per pixel, set once in initImages.
     */
    private static double metersPerPixel;
    private static double screenDiagonal;
    /**
     * Pixels from the bottom of the map up to the marker baseline, where the current position
     * sits.
     */
    private static int markerOffset;
    private static int mapHeight;
    /**
     * 20% of mapHeight. Markers projecting above it are hidden.
     */
    private static int topMargin;

    private static Location projection;
    private static double heading;
    private static double sinHeading;
    private static double cosHeading;

    private CellKey cameraInfo;
    private int[] screenPos;
    /**
     * Truncated straight-line distance to the camera, or -1 when the camera is hidden, behind, or
     * facing away. RadarScreen takes the smallest value other than -1.
     */
    public int distance;
    private LazyImage rotatedArrow;
    private static int[] mapPixels;
    private static int mapWidth;
    private static int mapPixelHeight;
    /**
     * One buffer shared by every marker's rotation.
     */
    private static int[] rotatedPixels;
    private static int squareSize;
    private static int squareSideLength;
    private static boolean hasMapImage;
    /**
     * Bounds for abs(slot - heading) in degrees. A difference strictly between them marks a camera
     * facing away.
     */
    private static int minAngleOffset = 22;
    private static int maxAngleOffset = 338;

    public static void initImages() {
        // The whole body runs once, guarded by cameraImage. Later night switches therefore patch
        // the image fields instead.
        if (cameraImage != null) {
            return;
        } else {
            boolean isNightMode = MainScreenManager.getInstance().game.isActive;

            ImageCache.getInstance();
            cameraImage = new LazyImage(ImageCache.loadImage("onMap/speedCamera_night.png"));

            ImageCache.getInstance();
            cameraNoDirImage = new LazyImage(ImageCache.loadImage("onMap/speedCamera_noDir_night.png"));

            ImageCache.getInstance();
            String iconPath = isNightMode ? "notifications/speedCamera_icon_night.png" : "notifications/speedCamera_icon.png";
            cameraIcon = new LazyImage(ImageCache.loadImage(iconPath));

            ImageCache.getInstance();
            String arrowPath = isNightMode ? "onMap/3DArrow_night.png" : "onMap/3DArrow.png";
            arrowImage = new LazyImage(ImageCache.loadImage(arrowPath));
            mapHeight = MainScreenManager.getInstance().engine.getAvailableHeight();

            int screenW = MainScreenManager.getScreenWidth();
            int screenH = MainScreenManager.getScreenHeight();
            screenDiagonal = Math.sqrt(screenW * screenW + screenH * screenH) * 2.0;

            LayoutNode layout = AppConstants.getInstance().getLayout(AppConstants.infoStyleDay);
            CanvasElement padding;
            // Stack below the baseline: camera icon height, four info style metrics, twice the
            // style's secondarySize when it has one, plus half the arrow height.
            markerOffset = cameraIcon.getHeight2() + layout.getMetric((byte) 8) + layout.getMetric((byte) 10)
                    + layout.getMetric((byte) 4) + layout.getMetric((byte) 6)
                    + ((padding = layout.getStyle()) != null ? padding.secondarySize * 2 : 0);
            markerOffset += arrowImage.getHeight2() / 2;
            topMargin = (mapHeight * 20) / 100;

            // scale chosen so the visible ground strip maps onto the area between the margins
            double available = mapHeight - markerOffset - topMargin;
            // Example: available 180 and diagonal 2000 give 2000 × 0.7071 × (1 - 0.09) ≈ 1287
            // meters over 180 pixels, about 7.15 meters per pixel.
            metersPerPixel = (2000.0 * (cos45 - sin45 * available / screenDiagonal)) / available;
            hasMapImage = AppConfig.isVerbose();

            if (hasMapImage) {
                mapWidth = cameraImage.getWidth2();
                mapPixelHeight = cameraImage.getHeight2();
                mapPixels = new int[mapWidth * mapPixelHeight];
                cameraImage.getRgb(mapPixels, 0, mapWidth, 0, 0, mapWidth, mapPixelHeight);
                // The largest square whose diagonal fits the source side. For example, 64×64 gives
                // 45×45. The smaller side wins so the buffer stays square.
                squareSize = (int) (mapWidth * Math.sqrt(0.5));
                squareSideLength = (int) (mapPixelHeight * Math.sqrt(0.5));

                if (squareSize != squareSideLength) {
                    squareSize = squareSideLength = Math.min(squareSize, squareSideLength);
                }

                rotatedPixels = new int[squareSize * squareSideLength];
            }

        }
    }

    public static double getMetersPerPixel() {
        return metersPerPixel;
    }

    /**
     * Directional cameras (slot not -1) use the rotated square size when hasMapImage holds, and
     * other cameras use the no-direction image size. The position is computed immediately, so
     * projection and heading must already be set.
     */
    public SpeedCameraMarker(int id, CellKey record) {
        super(id, cameraColor, markerStyle, false);
        this.highlighted = true;

        if (cameraImage == null) {
            initImages();
        }

        this.mode = 3;
        this.cameraInfo = record;

        if (this.cameraInfo.slot != -1) {
            this.width = hasMapImage ? squareSize : cameraImage.getWidth2();
            this.height = hasMapImage ? squareSideLength : cameraImage.getHeight2();
        } else {
            this.width = cameraNoDirImage.getWidth2();
            this.height = cameraNoDirImage.getHeight2();
        }

        this.updatePosition();
    }

    public boolean isInteractive() {
        // Recomputes the position and reports whether it changed or the marker disappeared.
        return this.updatePosition();
    }

    /**
     * Returns true when the marker appears, moves or disappears. Returns false when it is
     * unchanged or stays hidden.
     */
    private boolean updatePosition() {
        int[] position = this.computeScreenPos();
        boolean positionChanged = false;

        if (position == null) {
            if (this.screenPos != null) {
                this.screenPos = null;
                return true;
            }
            return false;
        }

        if (this.screenPos == null) {
            positionChanged = true;
        } else if (this.screenPos[0] != position[0] || this.screenPos[1] != position[1]) {
            positionChanged = true;
        }

        this.screenPos = position;
        this.posX = position[0] - this.width / 2;

        if (this.cameraInfo.slot != -1) {
            this.posY = position[1] - (hasMapImage ? squareSideLength : cameraImage.getHeight2()) / 2;
        } else {
            this.posY = position[1] - cameraNoDirImage.getHeight2() / 2;
        }

        if (hasMapImage && this.cameraInfo.slot != -1) {
            // slot is used as a bearing. Example: slot 90 and heading 30 rotate by 240 degrees.
            double rotationAngle = this.cameraInfo.slot - heading + 180.0;
            this.rotatedArrow = GeoRenderUtils.rotateImage(mapPixels, mapWidth, mapPixelHeight, 
                    rotatedPixels, squareSize, squareSideLength, rotationAngle);
        }

        return positionChanged;
    }

    private int[] computeScreenPos() {
        int[] screenPos = new int[2];
        double[] mapOffset = this.computeMapOffset();
        double[] projection = GeoRenderUtils.projectPoint(mapOffset[0], mapOffset[1], 0.0);

        // y is measured up from the baseline. Example: mapHeight 300, markerOffset 60 and
        // projection[1] 100 give 140, visible because it is not below topMargin 60.
        screenPos[1] = (int) (mapHeight - markerOffset - projection[1] + 0.5);

        if (screenPos[1] < topMargin) {
            this.distance = -1;
            this.visible = false;
            return null;
        } else {
            // behind the current position: still drawn, but not counted as ahead
            if (screenPos[1] > mapHeight - markerOffset) {
                this.distance = -1;
            }

            int screenWidth = MainScreenManager.getScreenWidth();
            screenPos[0] = (int) (screenWidth / 2.0 + projection[0] + 0.5);

            if (screenPos[0] >= 0 && screenPos[0] < screenWidth) {
                int angleOffset;
                if (this.cameraInfo.slot != -1) {
                    // Example: slot 90 and heading 0 give 90, inside 22 to 338, so the distance is
                    // cleared. Slot 350 and heading 5 give 345, outside that range, so it is kept.
                    angleOffset = Math.abs(this.cameraInfo.slot - (int) heading);
                } else {
                    angleOffset = 0;
                }

                // cameras facing away from the driving direction are ignored for the distance
                if (angleOffset > minAngleOffset && angleOffset < maxAngleOffset) {
                    this.distance = -1;
                }

                this.visible = true;
                return screenPos;
            } else {
                this.distance = -1;
                this.visible = false;
                return null;
            }
        }
    }

    private double[] computeMapOffset() {
        double[] offset = projection.offsetTo(this.cameraInfo.cell);
        // Set before computeScreenPos runs its checks, which may overwrite it with -1.
        this.distance = (int) Math.sqrt(offset[0] * offset[0] + offset[1] * offset[1]);
        return new double[]{offset[0] / metersPerPixel, offset[1] / metersPerPixel};
    }

    public static void setProjection(Location location) {
        projection = location;
    }

    public static void setHeading(double angle) {
        // Also feeds GeoRenderUtils' rotation, which projectPoint uses to turn offsets into the
        // heading-up view.
        heading = angle;
        double radians = Math.toRadians(angle);
        sinHeading = Math.sin(radians);
        cosHeading = Math.cos(radians);
        GeoRenderUtils.sinRotation = sinHeading;
        GeoRenderUtils.cosRotation = cosHeading;
    }

    /**
     * The value, text, position and input methods here return fixed values or do nothing. Markers
     * show themselves only through draw.
     */
    public Object getValue() {
        return null;
    }

    public int getY() {
        return 0;
    }

    public int getX() {
        return 0;
    }

    public String getText() {
        return null;
    }

    public int handleInput(int action, int value) {
        return 0;
    }

    public void draw(Painter painter) {
        // Draws only a visible marker, clipped to its own bounds. Directional cameras use the
        // rotated copy when hasMapImage holds.
        if (!this.visible) {
            return;
        }

        int x = this.posX;
        int y = this.posY;
        painter.clipRect(x, y, this.width, this.height);

        if (this.cameraInfo.slot != -1) {
            painter.drawImage(hasMapImage ? this.rotatedArrow : cameraImage, x, y, 20);
        } else {
            painter.drawImage(cameraNoDirImage, x, y, 20);
        }
    }

    public void setValue(Object value) {
    }

    public static LazyImage getCameraIcon() {
        return cameraIcon;
    }

    public static double getScreenDiagonal() {
        return screenDiagonal;
    }

    public static int getMarkerOffset() {
        return markerOffset;
    }

    public void setText(String text) {
    }

    public void paintContent(int x, int y, int width, int height, Painter painter) {
    }
}
