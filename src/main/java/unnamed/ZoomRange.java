/*
 * Declares getters for the lowest and highest zoom values.
 */
package unnamed;

public abstract interface ZoomRange
{

    public abstract int getMinZoom();

    public abstract int getMaxZoom();

}
