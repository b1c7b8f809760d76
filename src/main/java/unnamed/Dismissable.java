/*
 * Exposes two integer values through getWidth2 and getHeight2.
 */
package unnamed;

public interface Dismissable {
    int getWidth2();

    int getHeight2();
}
