/*
 * Collects route legs around a reference position and picks the one whose grade best fits the
 * current heading. reset must come first: it clears the candidates, sets the heading and copies
 * the origin that each later addSegment measures against. addSegment also tracks the smallest leg
 * distance, which findNearest passes to each leg's grade.
 */
package unnamed;

import java.util.Vector;

public final class NearestPointTracker {

    private double bearing;
    private Location origin;
    private double minDistance;
    private Vector candidates;

    public NearestPointTracker () {
        bearing = -1D;
        minDistance = Double.MAX_VALUE;
        origin = new Location();
        candidates = new Vector();
    }

    public final void reset(final double heading, final Location gpRef) {
		minDistance = Double.MAX_VALUE;
        candidates.removeAllElements();
		bearing = heading;
		origin.copyFrom(gpRef);
    }

    public final void addSegment(final Location a, final Location b, final int routePlanIndex) {
        final RouteLeg leg = new RouteLeg (routePlanIndex);
        double distanceFromCurrentPosition;
        
        leg.setPoints(a, b, origin);
        candidates.addElement (leg);
		// minDistance holds the smallest distToDriver so far and stays Double.MAX_VALUE until a
		// leg is added.
		if ((distanceFromCurrentPosition = leg.distToDriver) <= minDistance) {
			minDistance = distanceFromCurrentPosition;
        }
    }

    /**
     * Returns the length of the first segment with the given route plan index.
     * @param routePlanIndex The route plan index for which the length is requested.
     * @return The segment's length, or -1 when no segment has that index.
     */
    public final double getDistanceFor(final int routePlanIndex) {
        // Legs are kept in insertion order, so when two legs share an index, the earlier leg's
        // length is returned.
        for (int i = 0, size = candidates.size(); i < size; i++) {
            final RouteLeg leg = (RouteLeg) candidates.elementAt(i);
            if (leg != null && leg.index == routePlanIndex) {
                return leg.length;
            }
        }
        return -1D;
    }
    
    public final RouteLeg findNearest() {
        RouteLeg nearest = null;
        double currentGrade = -1D;
        double localGrade;
        final int size = candidates.size();
        for (int i = 0; i < size; i++) {
            final RouteLeg leg;
            if ((leg = (RouteLeg) candidates.elementAt(i)) != null) {
                // currentGrade starts at -1 and ties use >=, so the later of two equal-grade legs
                // wins. A leg graded below -1 is never chosen, and an empty list yields null.
                if ((localGrade = leg.computeGrade(bearing, minDistance))
                    >= currentGrade)
                {
                    currentGrade = localGrade;
                    nearest = leg;
                }
            }
        }
        return nearest;
    }

    public final String toString () {
    	final StringBuffer out = new StringBuffer();
    	for (int i = 0, size = candidates.size(); i < size; i++) {
    		final RouteLeg leg = (RouteLeg) candidates.elementAt(i);
    		if (leg == null) {
    			continue;
    		}
    		out.append(leg.toString()).append("\n");
    	}
    	return out.toString();
    }

}
