/*
 * Draws an equirectangular map image as a globe turned to the current latitude and longitude, with
 * a crosshair at the centre, and lets keys or taps rotate it. Each render projects map pixels into
 * the int array dstPixels and publishes the result as the Image in buffer, which paintContent
 * reads. Input runs a quick coarse render at once, and a worker thread started by the constructor
 * follows with a finer one. The renderDone, pending, moving and ready flags and the synchronized
 * render method coordinate the two. resetScroll stops the worker, hands the centre back to the
 * host as a UTM Location and frees the pixel arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlobeView extends GridCell implements ItemBounds, ItemHost {
    /**
     * running is cleared by resetScroll to end the worker loop; done is set by the worker as it
     * exits, and resetScroll waits for it.
     */
    public volatile boolean running = true;
    public volatile boolean done = false;
    private int tick = 1;
    public int[] srcPixels = null;
    public int[] dstPixels = null;
    public int srcWidth;
    public int srcHeight;
    public int size;
    public int width;
    public int height;
    public Image buffer = null;
    public Image frameImage = null;
    public double yScale;
    public double xScale;
    public double perspective;
    public double lat;
    public double lon;
    public double radius;
    public double stepAngle;
    public double maxLat;
    /**
     * radiusFactor 0.8 makes the globe's diameter 80 percent of the smaller screen side.
     */
    public double radiusFactor = 0.8D;
    public double latStep;
    public double lonStep;
    /**
     * latFactor and lonFactor set how many sample steps span π: with size 240, latStep is π/120
     * for coarse renders and lonStep π/408 for fine ones.
     */
    public double latFactor = 0.5D;
    public double lonFactor = 1.7D;
    public double stepDegrees = 3.0D;
    public boolean ready = false;
    public boolean renderDone = false;
    public MapController host;
    private Thread thread;
    /**
     * lowRes is passed as the coarse argument for input renders and highFlag for worker renders,
     * so with their starting values input renders are coarse and worker renders fine.
     */
    public boolean lowRes = true;
    public boolean highFlag = false;
    public boolean moving = false;
    public boolean pending = false;

    /**
     * Needs both images in the cache and MainScreenManager's game to be set; the map pixels are
     * copied once into srcPixels, so later renders read only the array.
     */
    public GlobeView(int id) {
        super(id, 0, AppConstants.DEFAULT_STYLE, true);
        new Object();
        System.gc();
        Image mapImage = ImageCache.getInstance().loadImage("app/globeMap.jpg");
        Image background = ImageCache.getInstance().loadImage("app/globeBg.png");
        this.srcWidth = mapImage.getWidth();
        this.srcHeight = mapImage.getHeight();
        // The map fills the screen minus the height from ScreenController.computeHeight(); size is
        // the smaller side, so the globe fits either way.
        this.height = MainScreenManager.getScreenHeight() - ScreenController.computeHeight();
        this.width = MainScreenManager.getScreenWidth();
        this.size = Math.min(this.width, this.height);
        // The viewer sits 1.5 sizes from the globe centre; with size 240 that is 360 pixels, used
        // by render's perspective divide.
        this.perspective = (double)this.size * 1.5D;
        // yScale is negative so latitude +π/2 maps to row 0: with a 200-row map yScale is about
        // -63.7, and latitude π/2 gives row 100 - 100 = 0.
        this.yScale = (double)(-this.srcHeight) / 3.141592653589793D;
        // A full turn of longitude spans the map width, e.g. 400 pixels / 2π ≈ 63.7 pixels per
        // radian.
        this.xScale = (double)this.srcWidth / 6.283185307179586D;
        // One key step turns the globe by stepDegrees, 3° ≈ 0.0524 rad.
        this.stepAngle = 0.017453292519943295D * this.stepDegrees;
        this.maxLat = 1.5707963267948966D;
        this.latStep = 3.141592653589793D / ((double)this.size * this.latFactor);
        this.lonStep = 3.141592653589793D / ((double)this.size * this.lonFactor);
        if (this.srcPixels == null) {
            this.srcPixels = new int[this.srcWidth * this.srcHeight];
        }

        if (mapImage != null) {
            mapImage.getRGB(this.srcPixels, 0, this.srcWidth, 0, 0, this.srcWidth, this.srcHeight);
        }

        if (this.dstPixels == null) {
            this.dstPixels = new int[this.width * this.height];
        }

        // tile the background image into the destination pixel buffer
        this.buffer = Image.createImage(this.width, this.height);
        Graphics graphics = this.buffer.getGraphics();

        for(int x = 0; x < this.width; x += background.getWidth()) {
            for(int y = 0; y < this.height; y += background.getHeight()) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                graphics.drawImage(background, x, y, 20);
            }
        }

        // dstPixels starts as the tiled background; render only writes the pixels it projects from
        // the globe, so the background shows around the disk.
        this.buffer.getRGB(this.dstPixels, 0, this.width, 0, 0, this.width, this.height);
        // Dropped so paintContent draws nothing until the first render publishes a frame.
        this.buffer = null;
        this.host = MainScreenManager.getInstance().game;
        Location settings = this.host.getDefaultPosition();
        double[] coords = UtmConverter.toLatLon(settings);
        // Degrees to radians: 45° becomes π/4 ≈ 0.785.
        this.lat = coords[0] / 180.0D * 3.141592653589793D;
        this.lon = coords[1] / 180.0D * 3.141592653589793D;
        System.gc();
        // A coarse frame is ready before the worker starts; that frame leaves renderDone true and
        // pending false, so the worker's first pass is a fine render.
        this.render(this.lowRes);
        this.startWorker();
    }

    public final Object getValue() {
        return null;
    }

    public final int getX() {
        return this.width;
    }

    public final int getY() {
        return this.height;
    }

    /**
     * Turns the globe by one step and redraws coarsely: direction 1 raises lat, 6 lowers it, 2
     * lowers lon, 5 raises it, and other values only re-render. keyCode is not read and the result
     * is always 0.
     */
    public final int handleInput(int keyCode, int direction) {
        // Held keys speed up: tick 0–4 gives 1 step, 10–14 gives 3, and from tick 20 the cap of 5
        // steps (about 15°) applies.
        int multiplier = this.tick / 5 + 1;
        if (multiplier > 5) {
            multiplier = 5;
        }

        switch(direction) {
            case 1:
                this.lat += this.stepAngle * (double)multiplier;
                // Latitude is clamped at ±π/2 rather than wrapped, so the view cannot pass over a
                // pole.
                if (this.lat > this.maxLat) {
                    this.lat = this.maxLat;
                }
                break;
            case 2:
                this.lon -= this.stepAngle * (double)multiplier;
                // Longitude wraps into [-π, π]: -3.10 minus 0.0524 gives -3.152, which becomes
                // 3.131.
                if (this.lon < -3.141592653589793D) {
                    this.lon = 6.283185307179586D + this.lon;
                }
                break;
            case 5:
                this.lon += this.stepAngle * (double)multiplier;
                if (this.lon > 3.141592653589793D) {
                    this.lon = -6.283185307179586D + this.lon;
                }
                break;
            case 6:
                this.lat -= this.stepAngle * (double)multiplier;
                if (this.lat < -this.maxLat) {
                    this.lat = -this.maxLat;
                }
        }

        // moving stays true during the coarse render so a fine render running in the worker stops
        // at its next column; render is synchronized, so this call waits for that render to return
        // first.
        this.moving = true;
        this.render(this.lowRes);
        this.moving = false;
        return 0;
    }

    public final void paintContent(int x, int y, int w, int h, Painter graphics) {
        // buffer is read once so a frame swapped in by the worker cannot change between the size
        // query and the draw; before the first published frame it is null and nothing is painted.
        Image image = this.buffer;
        if (image != null) {
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            int centerX = imageWidth / 2;
            int centerY = imageHeight / 2;
            graphics.setClip(0, 0, imageWidth, imageHeight);
            graphics.drawImage(new LazyImage(image), 0, 0, 0);
            // The crosshair arms reach 6 pixels each way from the image centre.
            graphics.setColor(15538979);
            graphics.drawLine(centerX - 6, centerY, centerX + 6, centerY);
            graphics.drawLine(centerX, centerY - 6, centerX, centerY + 6);
        }
    }

    public final void setValue(Object state) {
    }

    public final Widget2 getPrimaryItem() {
        return null;
    }

    public final Widget2 getAltItem() {
        return null;
    }

    public final int getActionId() {
        return -1000;
    }

    /**
     * Ends the globe session and must be the last call: it stops the worker and nulls the pixel
     * arrays that render needs.
     */
    public final int resetScroll() {
        long[] encoded = new long[4];
        this.running = false;
        // moving makes a fine render in progress quit at its next column, so the wait below ends
        // soon after; the loop polls done every 100 ms.
        this.moving = true;

        while(!this.done) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }

        // Radians go back to degrees, longitude first; toUtm fills the four slots of encoded,
        // which become the Location's two ints, its byte and its boolean (true when the fourth
        // slot is 1).
        UtmConverter.toUtm(this.lon / 3.141592653589793D * 180.0D, this.lat / 3.141592653589793D * 180.0D, encoded, 0);
        Location settings = new Location((int)encoded[0], (int)encoded[1], (byte)((int)encoded[2]), encoded[3] == 1L);
        this.host.setPosition(settings);
        this.srcPixels = null;
        this.dstPixels = null;
        this.buffer = null;
        System.gc();
        return 0;
    }

    public final void onPress() {
    }

    public final void onRelease() {
    }

    public final void setText(String message) {
    }

    public final String getText() {
        return "map";
    }

    public final boolean isInteractive() {
        // One-shot: reports a fine frame published since the last call and clears ready, so each
        // frame is reported once.
        if (this.ready) {
            this.ready = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Projects the map onto the sphere for the current centre and publishes the frame. Coarse
     * renders use the larger latStep and 4×4 blocks, fine renders use lonStep and single pixels.
     * Returns false only when a fine render is cut short by moving, leaving the previous frame in
     * buffer.
     */
    public final synchronized boolean render(boolean coarse) {
        if (coarse) {
            // pending keeps the worker from starting another pass while a coarse render is under
            // way.
            this.pending = true;
        }

        // The centre is copied once so input arriving mid-render cannot mix two views in one
        // frame.
        double centerLon = this.lon;
        double centerLat = this.lat;
        int lastX = 0;
        int lastY = 0;
        int srcIndex = 0;
        int dstIndex = 0;
        int color = 0;
        System.gc();
        // skipStep (π/40, 4.5°) is an extra jump taken over points on the far side, which cuts the
        // sampling of the hidden hemisphere.
        double skipStep = 0.07853981633974483D;
        double innerStep;
        double outerStep;
        if (coarse) {
            innerStep = this.latStep;
            outerStep = this.latStep;
        } else {
            innerStep = this.lonStep;
            outerStep = this.lonStep;
        }

        // With size 240 the radius is 0.8 · 240 / 2 = 96 pixels.
        this.radius = this.radiusFactor * (double)this.size / 2.0D;
        // The +0.5 makes the later (int) truncation round to the nearest pixel for positive
        // coordinates.
        double halfWidth = (double)(this.width / 2) + 0.5D;
        double halfHeight = (double)(this.height / 2) + 0.5D;
        int srcHalfWidth = this.srcWidth / 2;
        int srcHalfHeight = this.srcHeight / 2;
        double halfPi = 1.5707963267948966D;
        double pi = 3.141592653589793D;
        int srcLength = this.srcWidth * this.srcHeight;
        double cosLat = Math.cos(centerLat);
        double sinLat = Math.sin(centerLat);

        // walk the sphere by longitude/latitude and project each visible point onto the screen
        for(double lonOffset = -pi; lonOffset <= pi; lonOffset += outerStep) {
            // Only fine renders abort; this also clears moving and renderDone, so the worker waits
            // for the next coarse frame before another fine pass.
            if (!coarse && this.moving) {
                this.renderDone = false;
                this.moving = false;
                return false;
            }

            boolean columnHidden = true;
            double sinLon = Math.sin(lonOffset);
            double cosLon = Math.cos(lonOffset);
            double srcX;
            // The map column is wrapped once into [0, srcWidth): with width 400, centre 3 rad and
            // offset 1 rad, 4 · 63.7 + 200 ≈ 454.6 becomes 54.6.
            if ((srcX = (centerLon + lonOffset) * this.xScale + (double)srcHalfWidth) >= (double)this.srcWidth) {
                srcX -= (double)this.srcWidth;
            }

            if (srcX < 0.0D) {
                srcX = (double)this.srcWidth + srcX;
            }

            for(double latOffset = -halfPi; latOffset <= halfPi; latOffset += innerStep) {
                // The sample point lies at latOffset, lonOffset on the sphere and is then rotated
                // about the horizontal axis by the centre latitude, giving depth toward the viewer
                // and projY on screen.
                double cosPoint = Math.cos(latOffset);
                double pointY = this.radius * Math.sin(latOffset);
                double pointR = this.radius * cosPoint;
                double pointZ = pointR * cosLon;
                double depth;
                // only the front hemisphere is drawn
                if ((depth = pointY * sinLat + pointZ * cosLat) >= 0.0D) {
                    double projX = pointR * sinLon;
                    double projY = pointY * cosLat - pointZ * sinLat;
                    // Perspective divide: at depth 0 the scale is 1, and at the nearest point
                    // (depth 96, perspective 360) it is 360/264 ≈ 1.36, so the centre bulges.
                    double scale = this.perspective / (this.perspective - depth);
                    double screenX = projX * scale;
                    double screenY = projY * scale;
                    int px = (int)(screenX + halfWidth);
                    int py = (int)(-screenY + halfHeight);
                    // Consecutive samples landing on the same screen pixel are written once.
                    if (px != lastX || py != lastY) {
                        srcIndex = (int)srcX + (int)(latOffset * this.yScale + (double)srcHalfHeight) * this.srcWidth;
                        dstIndex = px + py * this.width;
                        // An index past the end of the map keeps the colour of the previous
                        // sample.
                        if (srcIndex < srcLength) {
                            color = this.srcPixels[srcIndex];
                        }

                        if (coarse) {
                            // fill a 4x4 block around the target pixel
                            int blockStart = dstIndex - (this.width + 1);
                            int pos = blockStart;
                            this.dstPixels[pos++] = color;
                            this.dstPixels[pos++] = color;
                            this.dstPixels[pos++] = color;
                            this.dstPixels[pos] = color;
                            // The block covers columns px-1 to px+2 and rows py-1 to py+2: the
                            // first row is written directly, then copied to the next three rows.
                            System.arraycopy(this.dstPixels, blockStart, this.dstPixels, dstIndex - 1, 4);
                            System.arraycopy(this.dstPixels, blockStart, this.dstPixels, dstIndex + (this.width - 1), 4);
                            System.arraycopy(this.dstPixels, blockStart, this.dstPixels, dstIndex + (2 * this.width - 1), 4);
                        } else {
                            this.dstPixels[dstIndex] = color;
                        }

                        lastX = px;
                        lastY = py;
                    }

                    columnHidden = false;
                } else {
                    // A hidden point skips an extra 4.5° of latitude.
                    latOffset += skipStep;
                }
            }

            if (columnHidden) {
                // A column with no visible point also skips 4.5° of longitude.
                lonOffset += skipStep;
            }
        }

        // Publishes the frame as the Image in buffer for paintContent.
        this.frameImage = Image.createRGBImage(this.dstPixels, this.width, this.height, true);
        if (this.frameImage != null) {
            this.buffer = null;
            this.buffer = this.frameImage;
            this.frameImage = null;
        }

        // A coarse frame sets renderDone so the worker follows with a fine pass; a fine frame
        // clears it so the worker idles until the next input, and sets ready for isInteractive.
        if (coarse) {
            this.pending = false;
            this.renderDone = true;
        } else {
            this.renderDone = false;
            this.ready = true;
        }

        return true;
    }

    public final TreeNode getOptionData() {
        return null;
    }

    public final int getOptionIndex() {
        return -1;
    }

    public final String getMenuIcon(boolean active) {
        return null;
    }

    public final void scroll() {
    }

    public final int[] getBounds() {
        return null;
    }

    /**
     * Runs until running is cleared, checking every 100 ms and rendering once after each coarse
     * frame, then sets done so resetScroll can go on.
     */
    private void startWorker() {
        this.thread = new Thread(new Runnable() {
            private final GlobeView globe;
            {
                globe = GlobeView.this;
            }
            public final void run() {
                while (globe.running) {
                    try {
                        // renderDone with pending false means a coarse frame has finished and no
                        // coarse render is running.
                        if (globe.renderDone && !globe.pending) {
                            globe.render(globe.highFlag);
                            globe.ready = true;
                        }
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                globe.done = true;
            }
        });
        this.thread.start();
    }

    public final boolean isInteractive(int tick) {
        this.tick = tick;
        // The tick is stored for handleInput's speed-up; the key repeats only on every sixth tick.
        return this.tick % 6 == 0;
    }

    /**
     * A tap becomes the same turn as a key: the left region lowers longitude (2), right raises it
     * (5), top raises latitude (1), bottom lowers it (6). Taps in no region give item index -1 and
     * result 0.
     */
    public final HitResult findTarget(int x, int y) {
        int itemIndex = -1;
        int result = 0;
        int area;
        if ((area = quadrant(x, y)) != -1) {
            itemIndex = this.screenId;
            switch(area) {
                case 0:
                    result = this.handleInput(AppConfig.getCodeD(), 2);
                    break;
                case 1:
                    result = this.handleInput(AppConfig.getCodeE(), 5);
                    break;
                case 2:
                    result = this.handleInput(AppConfig.getCodeNone(), 1);
                    break;
                case 3:
                    result = this.handleInput(AppConfig.getCodeF(), 6);
            }
        }

        return new HitResult(itemIndex, -1, result);
    }

    /**
     * Splits the map area by its two diagonals into left (0), right (1), top (2) and bottom (3),
     * with ratio as the diagonal slope. E.g. with centre (120, 150) and ratio 1.25, a tap at (200,
     * 160) has dx 80, dy 10 and slope 0.125, so it is right. Taps on the centre lines or exactly
     * on a diagonal return -1.
     */
    private static int quadrant(int x, int y) {
        int result = 0;
        double centerX = 0.0D;
        double centerY = 0.0D;
        double dx = 0.0D;
        double dy = 0.0D;
        double ratio = 0.0D;
        double slope = 0.0D;
        int lowerRight = 0;
        int lowerLeft = 0;
        int upperLeft = 0;
        int upperRight = 0;
        int left = 0;
        int right = 0;
        int up = 0;
        int down = 0;
        centerX = (double)MainScreenManager.getScreenWidth() / 2.0D;
        centerY = (double)(MainScreenManager.getScreenHeight() - ScreenController.computeHeight()) / 2.0D;
        dx = (double)x - centerX;
        dy = (double)y - centerY;
        ratio = centerY / centerX;
        slope = Math.abs(dy / dx);
        lowerRight = dx > 0.0D && dy > 0.0D ? 1 : 0;
        lowerLeft = dx < 0.0D && dy > 0.0D ? 1 : 0;
        upperLeft = dx < 0.0D && dy < 0.0D ? 1 : 0;
        upperRight = dx > 0.0D && dy < 0.0D ? 1 : 0;
        left = (lowerLeft != 0 && slope < ratio || upperLeft != 0 && slope < ratio) ? 1 : 0;
        right = (lowerRight != 0 && slope < ratio || upperRight != 0 && slope < ratio) ? 1 : 0;
        up = (upperLeft != 0 && slope > ratio || upperRight != 0 && slope > ratio) ? 1 : 0;
        down = (lowerRight != 0 && slope > ratio || lowerLeft != 0 && slope > ratio) ? 1 : 0;
        if (left != 0) {
            result = 0;
        } else if (right != 0) {
            result = 1;
        } else if (up != 0) {
            result = 2;
        } else if (down != 0) {
            result = 3;
        } else {
            result = -1;
        }

        return result;
    }
}
