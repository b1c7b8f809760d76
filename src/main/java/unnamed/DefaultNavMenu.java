/*
 * Declares an empty final subclass of Logger that adds no members of its own.
 */
package unnamed;

public final class DefaultNavMenu extends Logger {
}
