/*
 * Thrown when the tokenizer reaches the end of its input buffer.
 */
package unnamed;

public final class LlpEndOfBufferException extends TokenConversionException {
	public LlpEndOfBufferException() {
		super("LLP Tokenizer has reached end of buffer");
	}
}
