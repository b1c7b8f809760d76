package unnamed;

public final class RouteSimulator implements GpsSource {
    /**
     * The refresh rate, in milliseconds.
     */
    private static final int UPDATE_INTERVAL = 1000;

    /**
     * The route to follow.
     */
    private Location[] route;

    /**
     * The current location.
     */
    private Location current;

    /**
     * The fix that is filled in for each snapshot.
     */
    private GpsFix profile;

    /**
     * The progress along the route, as an index.
     */
    public int segment = 0;

    /**
     * The progress in a straight line.
     */
    public int travelled = 0;

    /**
     * The travel azimuth, in degrees.
     */
    private double remaining;

    /**
     * The current speed.
     */
    private int speed;

    /**
     * The speed scaled by a factor of 2.22222.
     */
    private int speedScaled;

    /**
     * The distance to move per update.
     */
    private int speedMs;

    /**
     * The speed scaled by a factor of 3.6.
     */
    private int speedKmh;

    /**
     * Controls automatic updates.
     */
    private volatile boolean stopped = false;

    /**
     * The thread running the automatic updates.
     */
    private Thread thread;

    private static int passThrough(int kmh) {
        return kmh;
    }

    public RouteSimulator(Location[] route, int speedKmh, int interval) {
        setSpeed(passThrough(speedKmh));

        this.route = route;
        this.profile = new GpsFix();
    }

    /**
     * Calculate the new position for this simulator.
     * @param currentSpeed The current speed; at zero the simulator only waits.
     * @param interval The time to wait, in milliseconds.
     * @param step The distance to move per update.
     * @return True if the end has been reached.
     */
    private boolean advance(int currentSpeed, int interval, int step) {
        // At zero speed the position is held and false is returned, so the thread keeps polling
        // once per interval.
        if (currentSpeed == 0) {
            try {
                Thread.sleep(interval);
            } catch (Exception e) {

            }
            return false;
        }
        // The first move only places the simulator on route[0].
        if (segment == 0) {
            synchronized (this) { // Starting position
                current = new Location(route[0]);
            }
            segment++;
        } else if ((segment + 1 < route.length) && (route[segment + 1].getZone() != current.getZone())) {
            ++segment;
            synchronized (this) {
                current = new Location(route[segment]);
            }
        } else {
            int dx = 0;
            int dy = 0;

            // Each update covers one step afresh from the current position.
            travelled = 0;

            // Waypoints are walked until one step's distance is covered. Example: step 14,
            // travelled 0, dx 30, dy 40 gives distance 50, so the move is 30*14/50 = 8 and
            // 40*14/50 = 11.
            while ((travelled < step) && (segment < route.length)) {
                synchronized (this) {
                    dx = route[segment].x - current.x;
                    dy = route[segment].y - current.y;
                }

                int before = travelled;
                // The compound assignment truncates the double distance to int.
                travelled += Math.sqrt((dx * dx) + (dy * dy));

                if (travelled >= step) {
                    dx = (dx * (step - before)) / (travelled - before);
                    dy = (dy * (step - before)) / (travelled - before);
                } else {
                    ++segment;
                }

                synchronized (this) {
                    current.shiftX(dx);
                    current.shiftY(dy);
                }
            }
        }

        // Segment is clamped and the position snapped to the last waypoint. Returning true ends
        // the thread loop.
        if (segment >= route.length) {
            segment = route.length;
            synchronized (this) { // Final position
                current = new Location(route[route.length - 1]);
            }
            return true;
        }

        try {
            synchronized (this) {
                // If we're not at the last segment,
                if (segment + 1 < route.length) {
                    // Within one step of the waypoint, the heading already points at the following
                    // one.
                    if (current.distanceTo(route[segment]) < step) { // Either just passed / transitioning past a turn
                        // Next segment
                        remaining = current.bearingTo(route[segment + 1]);
                    } else { // Approaching next turn
                        remaining = current.bearingTo(route[segment]);
                    }
                }
            }
        } catch (Exception e) {
            // Fall back to a zero azimuth
            remaining = 0;
        }

        try {
            Thread.sleep(interval);
        } catch (Exception e) {

        }
        return false;
    }

    private void startThread() {
        thread = new Thread() {
            private RouteSimulator owner;

            {
                owner = RouteSimulator.this;
            }

            public final void run() {
                // stopped is cleared before the thread starts, so a close() or reaching the end
                // ends the loop.
                boolean stop = false;
                while (!owner.stopped) {
                    if (stop) {
                        owner.stopped = true;
                        break;
                    }
                    try {
                        // Speed is read again on every pass, so accelerate and brake take effect
                        // on the next update.
                        stop = owner.advance(speed, 1000, speedMs);
                    } catch (Throwable t) {
                        MainScreenManager.collectGarbage();
                    }
                }
            }
        };
        thread.start();
    }

    public final boolean isRunning() {
        if (!stopped) {
            return true;
        }

        return false;
    }

    /**
     * Stops automatic updates.
     */
    public final void close() {
        stopped = true;
    }

    /**
     * Accelerate.
     */
    public final void accelerate(int offset) {
        int max = 50;
        if (speed < max) {
            setSpeed(Math.min(speed + offset, max));
        } else {
            setSpeed(max);
        }
    }

    /**
     * Decelerate.
     */
    public final void brake(int offset) {
        if (speed > 0) {
            setSpeed(Math.max(speed - offset, 0));
        } else {
            setSpeed(0);
        }
    }

    /**
     * Set the speed.
     * @param kmh The value to set it to.
     */
    private void setSpeed(int kmh) {
        speed = kmh;
        // With UPDATE_INTERVAL at 1000, speedMs equals speed. Example: speed 36 gives speedMs 36,
        // speedKmh 129 (from 129.6) and speedScaled 79 (from 79.99992).
        speedMs = (1000 * speed) / UPDATE_INTERVAL;
        speedKmh = (int)(speed * 3.6);
        speedScaled = (int)(speed * 2.22222);
    }

    public final void open(Object event) {
        // Not used
    }

    public final void restart() {
        // A null or empty route clears the position and starts no thread.
        if (route == null || route.length <= 0) {
            synchronized (this) {
                current = null;
            }
            return;
        }
        if (thread != null) {
            stopped = true;
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
        synchronized (this) { // Starting position
            current = new Location(route[0]);
        }

        segment = 0;
        stopped = false;
        // Each call stops a running thread before it starts a new one.
        startThread();
    }

    public final int getStatus() {
        return 3;
    }

    /**
     * Provides the speed estimate for a kind of source.
     * @param kind The kind of source to give the speed for.
     */
    public final double speedFor(int kind) {
        double baseSpeed = speed;
        // Every kind, known or not, gets the unscaled speed.
        switch (kind) {
        case 1:
            baseSpeed *= 1;
            break;
        case 2:
            baseSpeed *= 1;
            break;
        case 3:
            baseSpeed *= 1;
            break;
        case 4:
            baseSpeed *= 1;
            break;
        }
        return baseSpeed;
    }

    public final int getInterval() {
        return UPDATE_INTERVAL;
    }

    public final boolean isIdle() {
        return true;
    }

    public final SatelliteSet readSatellites() {
        return null;
    }

    /**
     * This synchronizes with the blocks in advance so it reads a consistent position. Before
     * restart, current is null and copyFrom yields zeros.
     */
    public final synchronized GpsFix readFix() {
        profile.azimuth = remaining;
        profile.speed = speed;
        profile.coord.copyFrom(current);
        return new GpsFix(profile);
    }
}
