/*
 * Unchecked exception type that declares no fields or constructors of its own.
 */
package unnamed;

public final class AppError extends RuntimeException {
}
