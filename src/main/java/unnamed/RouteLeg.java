/*
 * Describes one route segment relative to a node point and scores how well it fits a heading.
 * setPoints must run first: it stores the endpoints, computes length and azimuth, projects the
 * node onto the segment's line into nodePoint, and sets distToDriver. That distance is the
 * perpendicular distance when the projected foot lies inside the segment's bounding box, otherwise
 * the distance to the nearer endpoint. computeGrade then combines the azimuth difference with
 * distToDriver; before setPoints, azimuth and distToDriver are still -1.
 */
package unnamed;

public final class RouteLeg {
    private Location startPoint = new Location();
    private Location endPoint = new Location();
    /**
     * A value of -1 in this and the other double fields means not yet computed.
     */
    public double length = -1.0;
    private double azimuth = -1.0;
    public double distToDriver;
    public double azimuthDiff = -1.0;
    private double minDistToNode;
    private double perpDistance;
    public Location nodePoint;
    public int index;
    private double grade;

    public RouteLeg() {
        this.distToDriver = -1.0;
        this.minDistToNode = -1.0;
        this.perpDistance = -1.0;
        this.nodePoint = new Location();
        this.index = -1;
        this.grade = -1.0;
    }

    public RouteLeg(int legIndex) {
        this();
        this.index = legIndex;
    }

    public final void setPoints(Location from, Location to, Location node) {
        this.startPoint.copyFrom(from);
        this.endPoint.copyFrom(to);
        this.length = this.startPoint.distanceTo(this.endPoint);
        this.azimuth = this.startPoint.bearingTo(this.endPoint);
        // The foot of the perpendicular lands in nodePoint and the rounded, truncated distance is
        // widened to double here.
        this.perpDistance = projectOntoLine(node, this.startPoint, this.endPoint, this.nodePoint);
        // minDistToNode is only updated on the endpoint branch, so after an in-between result it
        // keeps whatever value it had before.
        if (this.isNodeBetween()) {
            this.distToDriver = this.perpDistance;
            return;
        }
        double distToStart = node.distanceTo(this.startPoint);
        double distToEnd = node.distanceTo(this.endPoint);
        if (distToStart <= distToEnd) {
            this.minDistToNode = distToStart;
        } else {
            this.minDistToNode = distToEnd;
        }
        this.distToDriver = this.minDistToNode;
    }

    // Grade is the sum of how well the leg's azimuth matches and how close the leg is relative to referenceDistance.
    public final double computeGrade(double carAzimuth, double referenceDistance) {
        double distanceTerm = 0.0;
        // The heading difference is folded into 0..180: car 350 and leg 10 give 340, folded to 20,
        // so angleTerm is 160/180 ≈ 0.889.
        this.azimuthDiff = Math.abs(carAzimuth - this.azimuth);
        if (this.azimuthDiff > 180.0) {
            this.azimuthDiff = 360.0 - this.azimuthDiff;
        }
        double angleTerm = (180.0 - this.azimuthDiff) / 180.0;
        int handled = 0;
        // A zero reference scores 1 when the driver is on the leg; otherwise it is replaced by 0.1
        // so the distance term stays small but non-zero.
        if (referenceDistance == 0.0) {
            if (this.distToDriver == 0.0) {
                distanceTerm = 1.0;
                handled = 1;
            } else {
                referenceDistance = 0.1;
            }
        }
        if (handled == 0) {
            // Worked case: reference 50 and distToDriver 100 give 0.5, added to the 0.889 angle
            // term for a grade of about 1.389.
            distanceTerm = referenceDistance / this.distToDriver;
        }
        this.grade = angleTerm + distanceTerm;
        return this.grade;
    }

    public final String toString() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("\n===== leg data =====\n");
        buffer.append("index: ").append(this.index).append("\n");
        buffer.append("start coord: ").append(this.startPoint.toString()).append("\n");
        buffer.append("end coord: ").append(this.endPoint.toString()).append("\n");
        buffer.append("length: ").append(this.length).append("\n");
        buffer.append("azimuth: ").append(this.azimuth).append("\n");
        buffer.append("min. dist. to node: ").append(this.minDistToNode).append("\n");
        buffer.append("perpendicular dist.: ").append(this.perpDistance).append("\n");
        buffer.append("dist. to driver: ").append(this.distToDriver).append("\n");
        buffer.append("azimuth diff.: ").append(this.azimuthDiff).append("\n");
        buffer.append("grade: ").append(this.grade).append("\n");
        buffer.append("====================");
        return buffer.toString();
    }

    private boolean isNodeBetween() {
        int minX = this.startPoint.x;
        int maxX = this.endPoint.x;
        if (this.endPoint.x < this.startPoint.x) {
            minX = this.endPoint.x;
            maxX = this.startPoint.x;
        }
        int minY = this.startPoint.y;
        int maxY = this.endPoint.y;
        if (this.endPoint.y < this.startPoint.y) {
            minY = this.endPoint.y;
            maxY = this.startPoint.y;
        }
        // Inclusive box test on the rounded foot; for a vertical or horizontal leg the box is only
        // one unit wide in that axis.
        if (this.nodePoint.x >= minX && this.nodePoint.x <= maxX && this.nodePoint.y >= minY && this.nodePoint.y <= maxY) {
            return true;
        }
        return false;
    }

    // Stores the foot of the perpendicular from point onto the line in result and returns the distance to it.
    private static int projectOntoLine(Location point, Location lineStart, Location lineEnd, Location result) {
        // Vertical lines take the foot straight across at the point's y, and horizontal lines
        // straight down at the point's x, which avoids dividing by a zero slope.
        if (lineStart.x - lineEnd.x == 0) {
            result.x = lineStart.x;
            result.y = point.y;
        } else if (lineStart.y - lineEnd.y == 0) {
            result.x = point.x;
            result.y = lineStart.y;
        } else {
            // Intersects the line with the perpendicular through point, of slope -1/slope. For the
            // line (0,0)-(10,10) and the point (10,0): slope 1, ix = (0 - 0 + 10 + 0) / 2 = 5, iy
            // = 5, and the distance is sqrt(50) ≈ 7.07, returned as 7.
            double slope = (double) (lineStart.y - lineEnd.y) / (lineStart.x - lineEnd.x);
            double inverseSlope = 1.0 / slope;
            double ix = (slope * lineStart.x - lineStart.y + inverseSlope * point.x + point.y) / (slope + inverseSlope);
            double iy = slope * (ix - lineStart.x) + lineStart.y;
            // Adding 0.5 and then casting rounds half-up for non-negative coordinates.
            result.x = (int) (ix + 0.5);
            result.y = (int) (iy + 0.5);
        }
        int dx = result.x - point.x;
        int dy = result.y - point.y;
        int distance;
        return distance = (int) Math.sqrt(dx * dx + dy * dy);
    }
}
