package unnamed;

import java.util.Vector;

public final class CandidateSet {

	/** The value of the best cost candidate */
    private double bestCost;

	/** Search radius used when grading candidates */
    private double radius;

	/** Origin around which we search results */
	private UtmPoint origin;

	/** Route legs collected so far */
	private Vector candidates;


	/** Prepares a collection that can store a set of candidates */
	public CandidateSet() {
		// radius stays -1 until the first reset.
		radius = -1;
		origin = new UtmPoint();
		// Starts at the maximum so the first candidate always sets bestCost.
		bestCost = Double.MAX_VALUE;
		candidates = new Vector();
	}

	/** Reinitialize before starting a new round of accumulating candidates */
	public final void reset(double radius, final UtmPoint origin) {
		bestCost = Double.MAX_VALUE;
		candidates.removeAllElements();
        // Copy the new origin
		this.radius = radius;
		// origin stays the same object held since construction; only its contents change.
		this.origin.copyFrom(origin);
	}


	/**
	 * Adds a candidate to the current collection of route legs
	 * @param source		Edge source node
	 * @param target		Edge target node
	 * @param candidateId	Id used later to refer to this leg
	 */
	public final void addCandidate(final UtmPoint source, final UtmPoint target, final int candidateId) {
		// Creates a new route leg for the edge, measured against the origin
		RouteLeg leg = new RouteLeg(candidateId);

		leg.setEndpoints(source, target, origin);
			
		// Stores the candidate, reading off the best figure of merit
		candidates.addElement(leg);
		
		double distance = leg.distToDriver;
		// bestCost ends as the smallest distToDriver since the last reset.
		if (distance <= bestCost)
			bestCost = distance;
	}


	/**
	 * Finds the length of a route leg
	 * @param candidateId	Id of leg of interest
	 * @return length		Length of the route leg, or -1 if not found
	 */
	public final double scoreOf(int candidateId) {
		RouteLeg leg;

		int count = candidates.size();
		for (int ii = 0; ii < count; ii++) {
			// Get the data for this leg
			leg = (RouteLeg)candidates.elementAt(ii);
			// The first leg with a matching index wins, and the method returns its length, not a
			// grade.
			if (leg != null && leg.index == candidateId) {
				return leg.length;
            }
		}		

		return -1.0;
	}


	/**
	 * Analyzes the collection of route legs to find the one that is most suitable according to the optimization criteria
	 * @return The selected leg, or null if there is no candidate
	 */
	public final RouteLeg findBest() {
		// With -1 and >=, any grade of at least -1 can win, and ties go to the later leg.
		double bestMark = -1.0;
		RouteLeg chosen = null;
		RouteLeg leg;
		int count = candidates.size();

		for (int i = 0; i < count; i++) {
			leg = (RouteLeg)candidates.elementAt(i);
			if (leg == null) {
				continue;
			}

			double mark;
			// Grades depend on bestCost over the whole set, so call this only after all candidates
			// are added.
			mark = leg.computeGrade(radius, bestCost);
			if (mark >= bestMark) {
				bestMark = mark;
				chosen = leg;
			}
		}

		return chosen;
	}


	/**
	 * @return a printable representation of the collection
	 */
	public final String toString() {
		StringBuffer b = new StringBuffer();
		int count = candidates.size();

		for (int i= 0; i < count; i++) {
			RouteLeg leg = (RouteLeg)candidates.elementAt(i);
			if (leg != null) {
				b.append(leg.toString() + "\n");
			}
		}
		return b.toString();
	}
}
