package unnamed;

/**
 * Checked exception carrying a parse error message.
 */
public final class ParseError extends Exception {

    /** Constructor
     *  @param message  error message
     */
    public ParseError(String message) {

        // The message is passed unchanged to Exception.
        super(message);
    }
}
