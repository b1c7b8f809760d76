/*
 * Empty marker type, used as the parameter type of the public encoder constructors.
 */
package unnamed;

public final class AccessTag {
}
