/*
 * Extends BinaryCodec with a name getter and an apply step.
 */
package unnamed;

public interface ViewPart extends BinaryCodec {

    String getName2();

    void apply(FormManager w, int width, int height, String font1, String font2);
}
