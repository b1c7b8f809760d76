package unnamed;

/**
 * Pages of one route reply: the route points or the turn instructions as the list items, the
 * route totals and the route id the server assigned. data holds the last array set, whichever
 * kind it is.
 */
public final class RouteList extends ListScroller {
    /**
     * Route length in km and travel time, as the server sent them.
     */
    public String distance, duration;
    /**
     * The error or notice that came with the last reply; null when the route was found.
     */
    public NamedPoint routeNotice;
    public int routeId;
    public Object data;

    public RouteList(int serviceId) {
        super(serviceId);
    }

    /**
     * Stores the route length and travel time of a reply.
     */
    public final void add(String distance, String duration) {
        this.distance = distance;
        this.duration = duration;
    }

    /**
     * Sets the next page of segments (route points or instructions). The instructions that come
     * with a page of route points leave that page in place: the route result list (113) and the
     * map's stops page through the points.
     */
    public final void setSegments(Paintable[] items, NamedPoint notice, int total, int offset) {
        if (items instanceof Payload2[] || !(this.items instanceof Payload2[])) {
            this.updateItems(items, notice, total, offset);
            this.data = items;
        }
        this.routeNotice = notice;
    }

    /**
     * Replaces the held segments; setData(null, null, 0, 0) clears the route.
     */
    public final void setData(Paintable[] items, NamedPoint notice, int total, int offset) {
        this.setItems(items, notice, total, offset);
        this.data = items;
        this.routeNotice = notice;
    }
}
