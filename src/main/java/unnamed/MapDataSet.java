/*
 * Holds menu groups, route segments and UTM points as public arrays, keeping the references passed
 * in; its ViewPart methods read nothing, write nothing and return null.
 */
package unnamed;

public final class MapDataSet implements ViewPart {
    
    public UtmPoint[] points;
    public MenuItem[] groups;
    public RouteSegment[] forms;
    
    
    public MapDataSet(MenuItem[] groups, RouteSegment[] forms, UtmPoint[] points) {
        this.groups = groups;
        this.forms = forms;
        this.points = points;
    }

    
    public final void fromBytes(byte[] data) {
    }
    
    
    public final byte[] toBytes() {
        return null;
    }
    
    
    public final String getName() {
        return null;
    }
    
    
    public final void apply(FormManager form, int bearing, int zoomIndex, String modeKey, String title) {
    }
}
