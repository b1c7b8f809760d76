/*
 * Extends ListingScreen with a name, coordinate formatting and a boolean fillBuffer step.
 */
package unnamed;

public abstract interface Element
    extends ListingScreen
{

    public String getName();

    public String formatCoords(int[] aCoordinatesCenimeters);

    public abstract boolean fillBuffer(PlaceRecord awayl, int[] ai);

}
