/*
 * Draws the current route into a pixel buffer as filled four-cornered segments between sampled
 * route points. renderTrack steps through the points with mapView's zoom step. Unless zoomed in,
 * it breaks the chain at points whose hemisphere or zone differs from the view centre. Each
 * visible segment gets corners from computeArrowheads, is projected to screen and is filled by
 * fillPolygon, which also keeps firstVisibleRouteIdx and lastVisibleRouteIdx up to date.
 * fillPolygon looks for an interior seed point and passes it to applyShadow between two outline
 * passes.
 */
package unnamed;

/**
 * Handles Track rendering for 2D maps.
 */
public final class TrackRenderer {

    public static void renderTrack(int[] pixels, int startX, int startY, int pixelWidth,
            boolean allSouth, MapView mapView) {
	Location earlier = null;
	int firstX = 0;
	int firstY = 0;
	// Reset first so -1 remains when no segment is drawn or the route is missing.
	mapView.firstVisibleRouteIdx = -1;
	
	if (mapView.controller.currentRoute == null) return;
	
	Location[] allLocations = mapView.controller.currentRoute.points;
	
	if (allLocations == null) return;
	
	int idx = 0, last = allLocations.length;
	// At least two points are needed for one segment.
	if ((last < 2) || (allLocations == null)) return;

	int[][] mapToScreenPolygon = new int[4][];
	// Width in screen pixels; when zoomed in, it is further divided by a fixed factor.
	double pixelRouteWidth = pixelWidth * mapView.pixelScale;

	if (MapView.isZoomedIn())
	    pixelRouteWidth /= 8.982708287;

	// One corner buffer serves every segment; computeArrowheads returns the array to use next.
	Location[] pts = new Location[4];
	pts[0] = new Location();
	pts[1] = new Location();
	pts[2] = new Location();
	pts[3] = new Location();

	boolean isSouthHemisphere = mapView.viewCenter.isSouth();
	byte zone = mapView.viewCenter.getZone();
	
	mapView.routeStep = mapView.getStepForZoom();

	for (idx=0; idx < last; idx = idx + mapView.routeStep) {
	    if (idx >= last) idx = last - 1;
	    // Unless zoomed in, a point outside the view's hemisphere or zone clears earlier and is
	    // not kept. No segment is drawn into or out of it.
	    if ((isSouthHemisphere != allLocations[idx].isSouth())
	            || (zone != allLocations[idx].getZone()))
	        if (!MapView.isZoomedIn()) {
	            // Remove next segment from list
	            earlier = null;
	            continue;
	        }

	    if (earlier != null) {
	    	Location later = allLocations[idx];

	        if (mapView.isSegmentVisible(earlier, later)) {
	            pts = mapView.computeArrowheads(earlier, later, pts, pixelRouteWidth);
	            mapView.projectCorners(pts, mapToScreenPolygon, allSouth);
	            fillPolygon(pixels, startX, startY, mapToScreenPolygon, 0xffff,
	                mapView.bColor, mapView);

	            // Recorded indices are each segment's start point, idx - routeStep. Example: step
	            // 3, first visible end at idx 6 records 3.
	            if (mapView.firstVisibleRouteIdx == -1)
	                mapView.firstVisibleRouteIdx = idx - mapView.routeStep;
	            mapView.lastVisibleRouteIdx = idx - mapView.routeStep;
	        }
	    }

        // Every sampled point becomes the start of the next segment, so segments join consecutive
        // samples.
        earlier = allLocations[idx];
	}

	pts[0] = null;
	pts[1] = null;
	pts[2] = null;
	pts[3] = null;
    }

    // This is a fill routine for convex polygons.
    private static void fillPolygon(int[] pixels, int pixelLeft, int pixelTop,
            int[][] pts, int color, int borderColor, MapView mapView) {
        boolean intersect = false;
        int alpha = 254;
        double startX = 0;
        double startY = 0;
        // In 3D mode, rows above bottomMargin are cut off by raising the minimum y.
        int topLimit = mapView.is3dActive() ? mapView.bottomMargin : 0;
        // Alpha 254 is placed in the top byte to form the ARGB opacity passed to applyShadow.
        int opacity = alpha << 24;
        double mX = 0;
        double mY = 0;
        double deltaX = 0;
        double deltaY = 0;
        double val = 0;
        int xMax = pts[0][0];
        int xMin = pts[0][0];
        int yMax = pts[0][1];
        int yMin = pts[0][1];
        int length = pts.length;

        // Determine largest rectangle encompassing given polygon.
        for (int q = 0; q < length; q++) {
            if (pts[q][0] < xMin)
                xMin = pts[q][0];
            else if (pts[q][0] > xMax)
                xMax = pts[q][0];
            if (pts[q][1] < yMin)
                yMin = pts[q][1];
            else if (pts[q][1] > yMax)
                yMax = pts[q][1];
        }

        try {
	        // find the width of the spine
	        deltaX = (xMax - xMin);
	        deltaY = (yMax - yMin);
	        val = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        } catch (Exception e) {
        }

        // Adjust coordinates to keep the point inside bounds of the image
        if (xMin < 0) xMin = 0;
        // pixelLeft and pixelTop act as exclusive upper bounds for x and y, so the box is clamped
        // to 0..pixelLeft-1 and topLimit..pixelTop-1.
        if (xMin >= pixelLeft) xMin = pixelLeft - 1;
        if (xMax < 0) xMax = 0;
        if (xMax >= pixelLeft) xMax = pixelLeft - 1;
        if (yMin < topLimit) yMin = topLimit;
        if (yMin >= pixelTop) yMin = pixelTop - 1;
        if (yMax < 0) yMax = 0;
        if (yMax >= pixelTop) yMax = pixelTop - 1;

        // Find the spine for the polygon
        for (int p = 0; (p < length) && (intersect != true); p++) {
        	// Walk the sides of the polygon
            int e = p + 2;
            if (e >= length) e %= length;

	        deltaX = pts[e][0] - pts[p][0];
	        deltaX = deltaX / val;
	        deltaY = pts[e][1] - pts[p][1];
	        deltaY = deltaY / val;

	        // Where to start on the line in order to walk the spine
	        startX = pts[p][0] + (pts[e][0] - pts[p][0]) / 2
	            + deltaX;
	        startY = pts[p][1] + (pts[e][1] - pts[p][1]) / 2
	            + deltaY;

            // Walk the spine of the polygon
            for (int q = 0; (q < (val / 2.0)) && (intersect != true); q++) {
            	// check if each point in turn is in the polygon (stop searching at half the line)
                if (!((startX >= xMin) && (startX <= xMax) && (startY >= yMin)
                   && (startY <= yMax))) {
                   // point is outside bounding rectangle of polygon
                } else {
                	// The sign of each edge's cross product against the point is tested, stopping
                	// at the first negative. The point is taken only when the last value is
                	// positive, so it must lie on the positive side of every edge, which depends
                	// on corner order.
                	double side = -1.0;
	                for (int i = 0; i < length; i++) {
	                    int rX = pts[i][0];
	                    int rY = pts[i][1];
	                    int rdX = pts[(i + 1) % length][0];
	                    int rdY = pts[(i + 1) %
	                        length][1];
	
	                    // check if the point lies inside the polygon
	                    if ((side = rX * rdY - rY * rdX
	                            - (int) startX * rdY
	                            + (int) startY * rdX
	                            + (int) startX * rY
	                            - (int) startY * rX) < 0.0) {
	                        break;
	                    }
	                }
	                if (side > 0.0)
	                	intersect = true;
                }
                // Steps only while no point is found, so startX and startY keep the seed once
                // found.
                if (!intersect) {
	                // move down the polygon side
	                startX += deltaX;
	                startY += deltaY;
                }
            }
        }

        // Draw the outline and fill the polygon
        if (intersect == true) {
        	// draw outline for polygon
            for (int q = 0; q < length; q++) {
            	// The outline is drawn with 0xfe, applyShadow gets the seed and the clamped box,
            	// and then the outline is drawn again with 0xff.
            	MapView.drawAntialiasedLine(pixels, pts[q][0], pts[q][1],
                    pts[(q + 1) %
                    length][0], pts[(q + 1) %
                    length][1], pixelLeft, pixelTop, 0, 0xfe, true);
            }

            MapView.applyShadow(pixels, pixelLeft, xMin, yMin, xMax, yMax,
                (int) startX, (int) startY, color, opacity, borderColor);
            for (int q = 0; q < length; q++) {
            	MapView.drawAntialiasedLine(pixels,
            			pts[q][0], pts[q][1], pts[(q + 1) % length][0],
            			pts[(q + 1) % length][1], pixelLeft, pixelTop, 0,
            			0xff, true);
            }
        }
    } // fillPolygon
}
