/*
 * Follows the device along the loaded route on its own thread: each refresh interval, run reads
 * the host's position, bearing and speed and calls update. update snaps the position to the route
 * polyline through advance. When the snap is close in both distance and heading, it finds the
 * current segment, computes the distance and time remaining, notifies listeners and queues
 * announcements picked by chooseSlot and selectSegmentData. setSegment holds the current segment
 * and up to three that follow, plus per-segment announcement flags. start creates the thread, stop
 * ends it, and pause/resume skip updates.
 */
package unnamed;

import java.util.Vector;

public final class RouteTracker implements Runnable {

	// Distance thresholds and bands, set per detail level
	public static int farThreshold;
	public static int midThreshold;
	public static int nearThreshold;
	public static int closeThreshold;
	public static int minThreshold;
	public static int bandHigh;
	public static int bandMid;
	public static int bandLow;
	public static int bandBase;

	/**
	 * Announcement distances indexed by slot: 0 near, 1 close, 2 min, and 3 far or mid depending
	 * on segment length, which is 0 until a segment is set.
	 */
	private static final int[] thresholds = new int[4];
	/**
	 * Records which slots have already fired on the current segment, so each is announced at most
	 * once until resetSegmentState.
	 */
	private final boolean[] usedSlot = { false, false, false, false };

	/**
	 * Last position handled, used to ignore moves of 5 or less on both axes.
	 */
	private int lastLat;
	private int lastLon;
	private long lastFixTime;
	private boolean hasFix;
	private long startTime;
	private boolean firstRun;
	private int segmentIndex;
	private int distance;
	/**
	 * Distance and heading difference of the last snap, rounded; -1 before any snap.
	 */
	private int errorA;
	private int errorB;
	/**
	 * Length of the next segment when a segment follows it, otherwise 185, which is above the 175
	 * limit for short link roads.
	 */
	private int nextLimit;
	private boolean lastSegment;

	private NearestPointTracker predictor;
	/**
	 * Index of the route point that starts the polyline piece the position is snapped to; -1
	 * before the first snap.
	 */
	public int segIdx;
	public Location position;
	private RoadSegment curSeg;
	private RoadSegment nextSeg;
	private RoadSegment afterSeg;
	private RoadSegment farSeg;
	private RoadSegment pendingSeg;
	private Vector listeners;
	public Location lastFix;
	private Thread thread;
	public boolean paused;
	private boolean running = false;

	/**
	 * Distance left on the current segment plus any short link roads skipped by loadNextSegments
	 * (offset).
	 */
	private int totalDistance;
	private int sumDist;
	private int segDuration;
	private int sumDuration;
	private int offset;
	private int pendingDx = 0;
	private int pendingDy = 0;

	public RouteTracker(MapController host, ViewListener listener) {
		this.host = host;
		this.listeners = new Vector();
		this.listeners.removeAllElements();
		this.listeners.addElement(listener);
		this.lastFix = null;
		this.predictor = new NearestPointTracker();
	}

	/**
	 * Full reset used by start(true): reloads bands and thresholds for the unit system, clears fix
	 * tracking and selects the first segment.
	 */
	private void reset() {
		setBands(this.host.settings.unitSystem);
		setThresholds(this.host.settings.unitSystem);
		this.lastLat = -1;
		this.lastLon = -1;
		this.lastFixTime = -1;
		this.hasFix = false;
		this.startTime = -1;
		this.firstRun = true;
		this.segIdx = -1;
		this.segmentIndex = 0;
		this.errorA = -1;
		this.errorB = -1;
		this.sumDist = -1;
		this.sumDuration = -1;
		this.position = new Location();
		this.distance = -1;
		this.totalDistance = -1;
		this.segDuration = -1;
		this.setSegment(0);
	}

	/**
	 * Unlike reset it reloads no bands or thresholds. It restarts from now the 30-second timer
	 * that gates the lost-route notice.
	 */
	public final synchronized void restart() {
		this.startTime = System.currentTimeMillis();
		this.firstRun = true;
		this.segIdx = -1;
		this.segmentIndex = 0;
		this.errorA = -1;
		this.errorB = -1;
		this.sumDist = -1;
		this.sumDuration = -1;
		this.position = new Location();
		this.pendingSeg = this.nextSeg = this.afterSeg = this.farSeg = (RoadSegment) null;
		this.resetSegmentState();
	}

	private final void resetSegmentState() {
		this.distance = -1;
		this.totalDistance = -1;
		this.segDuration = -1;
		this.usedSlot[0] = false;
		this.usedSlot[1] = false;
		this.usedSlot[2] = false;
		this.usedSlot[3] = false;
		thresholds[3] = 0;
		this.lastSegment = true;
		this.nextLimit = 185;
		this.offset = 0;
	}

	/**
	 * A level of 0 picks one set of values and any other level the second; for instance, near is
	 * 570 and close 250 at level 0, otherwise 470 and 200.
	 */
	public static void setThresholds(int level) {
		RouteTracker.farThreshold = level == 0 ? '\u0c80' : '\u0d48';
		RouteTracker.midThreshold = level == 0 ? 2200 : 1800;
		RouteTracker.nearThreshold = level == 0 ? 570 : 470;
		RouteTracker.closeThreshold = level == 0 ? 250 : 200;
		RouteTracker.minThreshold = 50;
		thresholds[3] = 0;
		thresholds[2] = RouteTracker.minThreshold;
		thresholds[1] = RouteTracker.closeThreshold;
		thresholds[0] = RouteTracker.nearThreshold;
	}

	private final synchronized void update(Location current, double bearing, int speed) {
		if (this.host.currentRoute == null) {
			return;
		} else {
			// Moves of 5 or less on both axes are ignored.
			if (Math.abs(current.y - this.lastLon) <= 5 && Math.abs(current.x - this.lastLat) <= 5) {
				return;
			}

			this.lastLon = current.y;
			this.lastLat = current.x;
			boolean advanced;
			if (!(advanced = this.advance(current, (int) bearing))) {
				return;
			}

			this.lastFixTime = System.currentTimeMillis();
			// A snap within 75 in distance and 120 in heading counts as on the route.
			if (this.errorA <= 75 && this.errorB <= 120) {
				this.hasFix = true;
				int segment;
				if ((segment = this.findSegmentIndex(this.segIdx)) != this.segmentIndex) {
					this.segmentIndex = segment;
					boolean loaded;
					if (!(loaded = this.setSegment(segment))) {
						return;
					}
				}

				// segDuration scales the segment's estimate by the share still ahead: 500 left of
				// a 1000-long segment estimated at 120 gives 60.
				this.distance = this.computeRouteOffset();
				this.totalDistance = this.distance + this.offset;
				RoadSegment[] segments = this.host.currentRoute.segments;
				RoadSegment seg;
				if (segment >= 0 && segment <= segments.length - 1) {
					seg = segments[segment];
					this.segDuration = (int) ((double) this.totalDistance / (double) seg.length
							* seg.estimatedSeconds + 0.5D);
				} else {
					this.segDuration = 0;
				}

				// sumFrom totals the later segments, and the current remainder is then added, so
				// listeners get whole-route distance and time.
				this.sumFrom(segments, segment + 1);
				this.sumDist += this.totalDistance;
				this.sumDuration += this.segDuration;
				this.notifyPosition();
				int threshold = this.chooseSlot(this.distance, speed);
				int[] codes = null;
				if (threshold != -1) {
					codes = this.selectSegmentData(threshold);
				}

				if (codes != null && codes.length > 0) {
					MediaPlayerThread.getInstance().queueIndices(codes);
				}

				// Within 15 of the end of the last segment, code 100 is announced, listeners are
				// told of arrival and all totals return to -1.
				if (this.lastSegment && this.distance <= 15) {
					(seg = new RoadSegment()).setCode(100);
					if ((codes = seg.encodeCodes(minThreshold, false)) != null && codes.length > 0) {
						MediaPlayerThread.getInstance().queueIndices(codes);
					}

					this.notifyArrive();
					this.distance = this.totalDistance = this.sumDist = this.segDuration = this.sumDuration = -1;
				}

			} else {
				// Before the first good snap, a snap within 300 shows the full-route totals.
				// Otherwise, once 30 seconds have passed since restart, the first pass only clears
				// firstRun and later passes report that the route is lost.
				if (!this.hasFix && this.errorA <= 300) {
					RoadSegment[] segments;
					if ((segments = this.host.currentRoute.segments) != null) {
						this.totalDistance = segments[0].length;
						this.sumFrom(segments, 0);
					}

					this.notifyPosition();
				} else if ((double) (System.currentTimeMillis() - this.startTime) >= 30000D) {
					if (this.firstRun) {
						this.firstRun = false;
					} else {
						this.notifyLost();
					}
				}

			}
		}
	}

	public final synchronized void addListener(ViewListener listener) {
		this.listeners.addElement(listener);
	}

	public final synchronized void removeListener(ViewListener listener) {
		this.listeners.removeElement(listener);
	}

	private final synchronized void notifyPosition() {
		int count = this.listeners.size();

		for (int i = 0; i < count; ++i) {
			ViewListener listener;
			if ((listener = (ViewListener) this.listeners.elementAt(i)) != null) {
				// Arguments are the distance left on this segment, the total time left and the
				// total distance left.
				listener.onKey(this.totalDistance, this.sumDuration, this.sumDist);
			}
		}

	}

	private synchronized void notifySegments(RoadSegment current, RoadSegment next) {
		int count = this.listeners.size();

		for (int i = 0; i < count; ++i) {
			ViewListener listener;
			if ((listener = (ViewListener) this.listeners.elementAt(i)) != null) {
				listener.onSelect(current, next);
			}
		}

	}

	private final synchronized void notifyLost() {
		int count = this.listeners.size();
		// Clears the queue first, so older announcements are not spoken ahead of this one.
		MediaPlayerThread.getInstance().clearQueue();
		MediaPlayerThread.getInstance().queueIndex(49);

		for (int i = 0; i < count; ++i) {
			ViewListener listener;
			if ((listener = (ViewListener) this.listeners.elementAt(i)) != null) {
				listener.onClose();
			}
		}

	}

	private final synchronized void notifyArrive() {
		int count = this.listeners.size();

		for (int i = 0; i < count; ++i) {
			ViewListener listener;
			if ((listener = (ViewListener) this.listeners.elementAt(i)) != null) {
				listener.onShow();
			}
		}

	}

	/**
	 * Clears announcement state and loads the current segment plus up to three following ones. It
	 * returns false only for index -1, leaving the previous window in place.
	 */
	private boolean setSegment(int index) {
		this.resetSegmentState();
		if (index == -1) {
			return false;
		} else {
			RoadSegment[] segments = this.host.currentRoute.segments;
			this.curSeg = segments[index];
			this.nextSeg = this.afterSeg = this.farSeg = (RoadSegment) null;
			// Example: index 2 of 4 segments sets nextSeg to 3 and lastSegment to false; with no
			// third segment after it, nextLimit stays 185.
			if (index < segments.length - 1) {
				this.lastSegment = false;
				++index;
				this.nextSeg = segments[index];
				if (index < segments.length - 1) {
					++index;
					this.afterSeg = segments[index];
					this.nextLimit = this.nextSeg.length;
					if (index < segments.length - 1) {
						this.farSeg = segments[index + 1];
					}
				}
			} else {
				this.lastSegment = true;
			}

			// Segments longer than farThreshold announce first at farThreshold, others at
			// midThreshold.
			if (this.curSeg.length > farThreshold) {
				thresholds[3] = farThreshold;
			} else {
				thresholds[3] = midThreshold;
			}

			this.loadNextSegments();
			this.notifySegments(this.curSeg, this.pendingSeg);
			return true;
		}
	}

	/**
	 * Chooses the segment to announce next. Up to two short (175 or less) link roads after the
	 * current one are skipped, and their lengths go into offset so distances reach the real turn.
	 * A missing segment stops the skipping through the caught NullPointerException.
	 */
	private void loadNextSegments() {
		if (this.lastSegment) {
			this.pendingSeg = new RoadSegment();
			this.pendingSeg.setCode(100);
		} else {
			try {
				if ((this.pendingSeg = this.nextSeg).length <= 175) {
					if (this.pendingSeg.isLinkRoad()) {
						this.offset = this.pendingSeg.length;
						this.pendingSeg = this.afterSeg;
					}

					if (this.pendingSeg.length <= 175 && this.pendingSeg.isLinkRoad()) {
						this.offset += this.pendingSeg.length;
						this.pendingSeg = this.farSeg;
					}
				}
			} catch (NullPointerException e) {
			}

		}
	}

	/**
	 * Distance still to go on the current segment: from the snapped position to the next route
	 * point, plus the polyline from there to the next segment's start (the last point on the last
	 * segment). Returns -1 if any index is out of range.
	 */
	private int computeRouteOffset() {
		Location next = new Location();
		int end = -1;
		int length = -1;
		if ((end = this.findSegmentEnd(this.segIdx)) == -1) {
			return -1;
		} else if ((length = this.sumSegmentLength(this.segIdx + 1, end)) == -1) {
			return -1;
		} else {
			try {
				next = this.host.currentRoute.points[this.segIdx + 1];
			} catch (Exception e) {
				return -1;
			}

			int toNext = distanceBetween(this.position, next);
			return toNext + length;
		}
	}

	/**
	 * Feeds the nearest-point tracker route pieces starting one before the current piece, stops
	 * once the distance along the route exceeds maxDistance, then adopts the nearest piece as the
	 * new snap. Returns true in every case.
	 */
	private boolean advance(Location current, int bearing) {
		int travelled = 0;
		Location[] points = this.host.currentRoute.points;
		Location from = new Location();
		Location to = new Location();
		int first;
		if ((first = this.segIdx - 1) < 0) {
			first = 0;
		}

		int last = points.length - 1;
		this.predictor.reset(bearing, current);
		// Only search as far ahead as could have been travelled since the last fix
		int maxDistance;
		if (this.lastFixTime != -1) {
			// For instance, 2 seconds since the last on-route fix gives 100; before any such fix
			// the limit is 1500.
			maxDistance = (int) ((double) (System.currentTimeMillis() - this.lastFixTime) / 1000D * 50D + 0.5D);
		} else {
			maxDistance = 1500;
		}

		from.copyFrom(points[first]);

		for (int i = first + 1; i <= last; ++i) {
			to.copyFrom(points[i]);
			this.predictor.addSegment(from, to, i - 1);
			if (i >= this.segIdx + 1) {
				if (i == this.segIdx + 1) {
					travelled = distanceBetween(this.position, to);
				} else if (i > 1) {
					travelled += (int) (this.predictor.getDistanceFor(i - 1) + 0.5D);
				}
			}

			if (travelled > maxDistance) {
				break;
			}

			from.copyFrom(to);
		}

		RouteLeg nearest = this.predictor.findNearest();
		this.segIdx = nearest.index;
		this.errorA = (int) (nearest.distToDriver + 0.5D);
		this.errorB = (int) (nearest.azimuthDiff + 0.5D);
		this.position.copyFrom(nearest.nodePoint);
		return true;
	}

	/**
	 * Picks the threshold nearest to dist, testing far, then near, then min against close; if that
	 * slot has already fired it returns -1.
	 */
	private int chooseSlot(int dist, int speed) {
		int farDiff = Math.abs(dist - thresholds[3]);
		int nearDiff = Math.abs(dist - nearThreshold);
		int slot;
		if (farDiff < nearDiff) {
			if (this.usedSlot[3]) {
				return -1;
			}

			slot = 3;
		} else {
			int closeDiff = Math.abs(dist - closeThreshold);
			if (nearDiff < closeDiff) {
				if (this.usedSlot[0]) {
					return -1;
				}

				slot = 0;
			} else {
				int minDiff;
				if ((minDiff = Math.abs(dist - minThreshold)) < closeDiff) {
					if (this.usedSlot[2]) {
						return -1;
					}

					slot = 2;
				} else {
					if (this.usedSlot[1]) {
						return -1;
					}

					slot = 1;
				}
			}
		}

		int target = thresholds[slot];
		int remaining;
		// At or past the threshold: it announces unless more than 200 past, and marks the slot
		// either way so it is not tried again.
		if ((remaining = dist - target) <= 0) {
			if (-remaining > 200) {
				this.usedSlot[slot] = true;
				return -1;
			}

			this.usedSlot[slot] = true;
			return target;
		}

		// Announce only if the next second passes the threshold and the current point is nearer to it
		double perSecond = speed * 1000 / 3600.0;
		// Example: dist 580 and near 570 at speed 72 give perSecond 20, nextDist 560 and overshoot
		// -10; remaining 10 is not above 10, so 570 is announced. At dist 600, nextDist is 580 and
		// -1 is returned.
		int nextDist = dist - (int) (perSecond * 1.0 + 0.5);
		int overshoot = nextDist - target;
		if (overshoot > 0) {
			return -1;
		}

		if (remaining > Math.abs(overshoot)) {
			return -1;
		}

		this.usedSlot[slot] = true;
		return target;
	}

	/**
	 * Builds the speech codes for a threshold. On the last segment it returns the destination code
	 * unless the threshold is minThreshold. Otherwise it uses the next segment, or the one after
	 * it when the next is a short link road and the one after is coded neither 37 nor 38. At
	 * minThreshold two segments may be chained through encodeSequence.
	 */
	private int[] selectSegmentData(int threshold) {
		boolean nextIsLink = false;
		boolean afterIsLink = false;
		if (this.lastSegment) {
			if (threshold != minThreshold) {
				RoadSegment destination;
				(destination = new RoadSegment()).setCode(100);
				return destination.encodeCodes(threshold, false);
			}

			return null;
		} else {
			if (this.nextSeg != null) {
				nextIsLink = this.nextSeg.isLinkRoad();
			}

			if (this.afterSeg != null) {
				afterIsLink = this.afterSeg.isLinkRoad();
			}

			if (threshold != minThreshold) {
				if (this.nextLimit <= 175 && this.afterSeg.code != 37 && this.afterSeg.code != 38) {
					if (nextIsLink && !afterIsLink) {
						return this.afterSeg.encodeCodes(threshold, false);
					} else {
						return nextIsLink ? null : this.nextSeg.encodeCodes(threshold, false);
					}
				} else if (nextIsLink) {
					return null;
				} else {
					return this.nextSeg.encodeCodes(threshold, false);
				}
			} else if (this.nextLimit <= 175 && this.afterSeg.code != 37 && this.afterSeg.code != 38) {
				if (nextIsLink) {
					return afterIsLink ? null : this.afterSeg.encodeSequence((RoadSegment) null);
				} else {
					return afterIsLink ? this.nextSeg.encodeCodes(minThreshold, false)
							: this.afterSeg.encodeSequence(this.nextSeg);
				}
			} else {
				return this.nextSeg.encodeCodes(minThreshold, false);
			}
		}
	}

	/**
	 * Adds the straight distances between consecutive route points from index from to index to;
	 * from at or above to gives 0, and an index past the end gives -1.
	 */
	private int sumSegmentLength(int from, int to) {
		Location start = new Location();
		Location end = new Location();
		int total = 0;

		for (int i = from; i < to; ++i) {
			try {
				start = this.host.currentRoute.points[i];
			} catch (Exception e) {
				return -1;
			}

			try {
				end = this.host.currentRoute.points[i + 1];
			} catch (Exception e) {
				return -1;
			}

			int length = distanceBetween(start, end);
			total += length;
		}

		return total;
	}

	private static int distanceBetween(Location from, Location to) {
		return (int) from.distanceTo(to);
	}

	/**
	 * Finds the segment whose first point, coordIndex, is the last one not after pointIndex: with
	 * coordIndex 0, 10 and 25, point 12 gives 1 and point 30 gives 2. A point before the first
	 * segment gives -1.
	 */
	private int findSegmentIndex(int pointIndex) {
		if (pointIndex >= this.host.currentRoute.points.length) {
			return -1;
		} else {
			RoadSegment[] segments = this.host.currentRoute.segments;

			for (int i = 0; i < segments.length; ++i) {
				RoadSegment seg;
				if ((seg = segments[i]).coordIndex > pointIndex) {
					return i - 1;
				}
			}

			return segments.length - 1;
		}
	}

	private int findNextSegment(int pointIndex) {
		int segment;
		if ((segment = this.findSegmentIndex(pointIndex)) == -1) {
			return -1;
		} else {
			// Wraps to 0 after the last segment, which findSegmentEnd reads as the end of the
			// route.
			return segment == this.host.currentRoute.segments.length - 1 ? 0 : segment + 1;
		}
	}

	private int findSegmentEnd(int pointIndex) {
		int next = -1;
		if ((next = this.findNextSegment(pointIndex)) == -1) {
			return -1;
		} else if (next == 0) {
			return this.host.currentRoute.points.length - 1;
		} else {
			RoadSegment seg = null;
			synchronized (this) {
				seg = this.host.currentRoute.segments[next];
			}

			return seg.coordIndex;
		}
	}

	/**
	 * Overwrites sumDist and sumDuration with the totals of segments from start onward; null
	 * segments give 0 for both.
	 */
	private void sumFrom(RoadSegment[] segments, int start) {
		this.sumDist = 0;
		this.sumDuration = 0;
		if (segments != null) {
			for (int i = start; i < segments.length; ++i) {
				this.sumDist += segments[i].length;
				this.sumDuration += segments[i].estimatedSeconds;
			}

		}
	}

	/**
	 * Loop ends when running is cleared or another thread has replaced this one. Any Throwable is
	 * swallowed so polling continues.
	 */
	public final void run() {
		while (this.running && this.thread == Thread.currentThread()) {
			try {
				// Sleeps first, so the first update comes one refresh interval after start.
				Thread.sleep(MainScreenManager.getInstance().game.mapHost.getRefreshInterval());
				if (!this.host.isMidletPaused() && !this.paused) {
					Location current = this.host.getCurrentPosition();
					// A pending shift, when set, is applied to a copy of the host position and
					// kept in lastFix; otherwise lastFix is cleared.
					if (this.pendingDx == 0 && this.pendingDy == 0) {
						lastFix = null;
					} else {
						current = new Location(current);
						current.shiftY(this.pendingDy);
						current.shiftX(this.pendingDx);
						this.pendingDx = 0;
						this.pendingDy = 0;
						this.lastFix = new Location(current);
					}

					double bearing = this.host.getBearing();
					int speed = this.host.getSpeed();
					this.update(current, bearing, speed);
				}
			} catch (Throwable e) {
				MainScreenManager.collectGarbage();
			}
		}

	}

	public static void setBands(int level) {
		bandHigh = level == 0 ? '\u0050' : '\u0058';
		bandMid = level == 0 ? '\u004f' : '\u0057';
		bandLow = level == 0 ? '\u004d' : '\u0055';
		bandBase = level == 0 ? '\u004a' : '\u0053';
	}

	/**
	 * Creates the thread only when none exists. fullReset also queues index 1 unless simulated and
	 * calls reset; otherwise it only reselects the first segment.
	 */
	public final synchronized void start(boolean fullReset) {
		if (this.thread == null) {
			this.running = true;
			this.paused = false;
			this.thread = new Thread(this);
			this.thread.setPriority(1);
			this.thread.start();
		}

		if (fullReset) {
			if (!this.host.settings.simulated) {
				MediaPlayerThread.getInstance().queueIndex(1);
			}

			this.reset();
		} else {
			this.setSegment(0);
		}
	}

	public final void stop() {
		this.paused = true;
		this.running = false;
		// Clearing thread fails run's loop test, so the old thread exits after its current sleep,
		// and a later start creates a new one.
		this.thread = null;
	}

	public final void resume() {
		this.paused = false;
	}

	public final void pause() {
		this.paused = true;
	}

	public final void clearLastFix() {
		this.lastFix = null;
	}

	/**
	 * Map controller that supplies the route, settings, position, bearing and speed; set once in
	 * the constructor.
	 */
	private final MapController host;
}
