/*
 * Keeps one GpsFix object that callers read, refreshed in place from whichever source is active. A
 * second fix detects when the position or heading has changed enough to report. setRoute creates
 * and starts a playback; open and disconnect stop it first. The public constructor attaches no
 * track source, so configure attaches a GpsReader later.
 */
package unnamed;

/**
 * Chooses between a running playback and a GPS track source; a running playback wins in
 * getGpsFix, getSatellites and getStatus.
 */
public final class RouteManager {
    
    private GpsFix   routeA;
    private GpsFix   routeB;
    private GpsSource   trackSource;
    private RouteSimulator  playback;
    
    public RouteManager() {
        this(null);
    }
    
    /**
     * A null or blank string leaves trackSource null; a failed open is ignored and trackSource
     * keeps the new reader.
     */
    private RouteManager(String s) {
        if (s != null && !s.trim().equals("")) {
            try {
                trackSource = new GpsReader();
                trackSource.open(s);
            } catch (Exception e) {
                    // Impossible to use this source
            }
        }
        playback = null;
        routeA = new GpsFix();
        routeB = new GpsFix();
    }
    
    public final void setCenter(Location loc) {
        // routeA holds the latest fix, and routeB the last one reported by isOnSegment.
        this.routeA.coord.copyFrom(loc);
        this.routeB.coord.copyFrom(loc);
    }
    
    public final void setRoute(Location[] entries, int mode) {
        playback = new RouteSimulator(entries, mode, 1);
        playback.restart();
    }
    
    public final void stopNavigation() {
        // Only the speed is zeroed; routeA keeps its last position.
        if (playback != null) {
            playback.close();
            this.routeA.speed = 0;
        }
    }
    
    /**
     * With no track source, the playback just closed by stopNavigation is restarted.
     */
    public final void open() {
        this.stopNavigation();
        if (trackSource != null) {
            trackSource.restart();
        } else if (playback != null) {
            playback.restart();
        }
    }
    
    public final boolean isNavigating() {
        if (playback != null && playback.isRunning()) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the same routeA object every time, updated in place; with no source, or a null fix,
     * it keeps its previous values.
     */
    public synchronized final GpsFix getGpsFix() {
        GpsFix snapshot = currentSource();
        if (snapshot != null) {
            this.routeA.copyFrom(snapshot);
        }
        return this.routeA;
    }
    
    private synchronized GpsFix currentSource() {
        if (playback != null && playback.isRunning()) {
            return playback.readFix();
        } else if (trackSource != null) {
            return trackSource.readFix();
        }
        return null;
    }
    
    public SatelliteSet getSatellites() {
        if (playback != null && playback.isRunning()) {
            return playback.readSatellites();
        } else if (trackSource != null) {
            return trackSource.readSatellites();
        }
        return null;
    }
    
    /**
     * Example: meters 10, routeB at (0,0), routeA at (0,15) gives true and routeB becomes routeA.
     * Equal positions within 10 and the same azimuth give false with no change.
     */
    public synchronized boolean isOnSegment(int meters) {
        if (Math.abs(routeB.coord.y - this.routeA.coord.y) > meters
             || Math.abs(routeB.coord.x - this.routeA.coord.x) > meters
             || routeB.azimuth != this.routeA.azimuth) {
            this.routeB.copyFrom(this.routeA);
            return true;
        }
        return false;
    }
    
    public void disconnect() {
        this.stopNavigation();
        if (this.trackSource != null) {
            this.trackSource.close();
        }
    }
    
    /**
     * No track source counts as idle.
     */
    public boolean isIdle() {
        if (this.trackSource == null) {
            return true;
        }
        return trackSource.isIdle();
    }
    
    /**
     * Returns 3 for a running playback and -1 with no source at all.
     */
    public final int getStatus() {
        if (playback != null && playback.isRunning()) {
            return 3;
        } else if (trackSource != null) {
            return trackSource.getStatus();
        }
        return -1;
    }
    
    /**
     * Any playback, even one not running, takes precedence over the track source; with neither,
     * 1000 is returned.
     */
    public int getRefreshInterval() {
        if (playback != null) {
            return playback.getInterval();
        } else if (trackSource != null) {
            return trackSource.getInterval();
        } else {
            return 1000;
        }
    }
    
    public void accelerateDemo(int offset) {
        if (playback != null) {
            playback.accelerate(offset);
        }
    }
    
    public void brakeDemo(int offset) {
        if (playback != null) {
            playback.brake(offset);
        }
    }
    
    public int getDemoSpeed() {
        if (playback != null) {
            // speedFor(1) is cast to int, dropping any fraction.
            return (int) playback.speedFor(1);
        } else {
            return 0;
        }
    }
    
    /**
     * Types 1 and 3 open the source as a String, reusing an existing reader. Type 2 is accepted
     * without action, and other types return false. Any exception, including a ClassCastException
     * for a non-String source, returns false.
     */
    public boolean configure(int type, Object source) {
        try {
            switch (type) {
                case 1:
                case 3:
                    if (trackSource == null) {
                        trackSource = new GpsReader();
                    }
                    trackSource.open((String) source);
                    break;
                case 2:
                    break;
                default:
                    return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
