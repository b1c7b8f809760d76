package unnamed;

/**
 * One route reply: the route points, the turn instructions and the decoded polyline, held exactly
 * as passed in. Its byte and paint methods do nothing, and getBytes2 and getLabel return null.
 */
public final class RouteResult implements Paintable {

    public Payload2[] route;
    public RoadSegment[] segments;
    public Location[] points;

    public RouteResult(Payload2[] route, RoadSegment[] segments, Location[] points) {
        this.route = route;
        this.segments = segments;
        this.points = points;
    }

    public final void setBytes(byte[] data) {
    }

    public final byte[] getBytes2() {
        return null;
    }

    public final byte getKind() {
        return 0;
    }

    public final String getLabel() {
        return null;
    }

    public final void paintItem(ScreenController screen, int x, int y, int w, int h) {
    }
}
