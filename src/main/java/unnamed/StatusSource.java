/*
 * Declares a source that can be reset and reports a count.
 */
package unnamed;

public interface StatusSource {

    void reset();

    int count();
}
