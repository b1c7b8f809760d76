/*
 * Paintable value that matches records by column indexes and describes itself.
 */
package unnamed;

public interface ValueProvider extends Paintable {

    public abstract boolean matches(PlaceRecord result, int[] colIndex);

    public abstract String getName2();

    public abstract String describe(int[] colIndex);
}
