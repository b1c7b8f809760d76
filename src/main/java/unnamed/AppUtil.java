/*
 * Adds no members of its own and offers only what it inherits from Logger.
 */
package unnamed;

public final class AppUtil extends Logger {

}
