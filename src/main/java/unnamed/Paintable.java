/*
 * Serializable item with a kind and a label that paints itself into a rectangle.
 */
package unnamed;

public interface Paintable extends ByteSerializable {

    byte getKind();

    String getLabel();

    void paintItem(ScreenController screen, int x, int y, int w, int h);

}
