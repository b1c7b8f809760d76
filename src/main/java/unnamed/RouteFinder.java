/*
 * Holds the candidates for one evaluation round. reset sets the reference value and copies the
 * attachment into graph. addCandidate builds each candidate against graph and tracks the lowest
 * cost seen. getBest scores every candidate against the reference and that lowest cost. reset must
 * start each round, since it empties the list and restores bestCost to Double.MAX_VALUE.
 */
package unnamed;

import java.util.Vector;

/**
* Collects route candidates and evaluates them to choose the best one.
*/
public final class RouteFinder {
    private double reference = -1.0;
    private Attachment graph;
    private double bestCost = Double.MAX_VALUE;
    private Vector candidates;

    public RouteFinder() {
        this.graph = new Attachment();
        this.candidates = new Vector();
    }

    public final void reset(double newReference, Attachment attachment) {
        this.bestCost = Double.MAX_VALUE;
        this.candidates.removeAllElements();
        this.reference = newReference;
        this.graph.set(attachment);
    }

    public final void addCandidate(Attachment from, Attachment to, int kind) {
        RouteCandidate candidate;
        (candidate = new RouteCandidate(kind)).init(from, to, this.graph);
        this.candidates.addElement(candidate);

        double cost;
        // bestCost ends as the minimum cost over all candidates added since the last reset.
        if ((cost = candidate.cost) <= this.bestCost) {
            this.bestCost = cost;
        }
    }

    public final double getCostFor(int kind) {
        int size = this.candidates.size();
        for (int i = 0; i < size; ++i) {
            RouteCandidate candidate;
            if ((candidate = (RouteCandidate)this.candidates.elementAt(i)) != null && candidate.kind == kind) {
                // Returns the value of the first candidate of that kind, or -1.0 if none matches.
                return candidate.value;
            }
        }
        return -1.0;
    }

    public final RouteCandidate getBest() {
        double best = -1.0;
        int size = this.candidates.size();
        RouteCandidate bestCandidate = null;
        for (int i = 0; i < size; ++i) {
            RouteCandidate candidate;
            double score;
            // Because of >=, ties go to the later candidate. best starts at -1.0, so null is
            // returned for an empty list or when every score is below -1.0.
            if ((candidate = (RouteCandidate)this.candidates.elementAt(i)) != null && (score = candidate.score(this.reference, this.bestCost)) >= best) {
                best = score;
                bestCandidate = candidate;
            }
        }
        return bestCandidate;
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        int size = this.candidates.size();
        for (int i = 0; i < size; ++i) {
            RouteCandidate candidate;
            if ((candidate = (RouteCandidate)this.candidates.elementAt(i)) != null) {
                buffer.append(candidate.toString()).append("\n");
            }
        }
        return buffer.toString();
    }
}
