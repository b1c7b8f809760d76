/*
 * An IOException subtype with a no-message and a message constructor.
 */
package unnamed;

import java.io.IOException;

public final class CommException extends IOException {
	public CommException() {
	}

	public CommException(String s) {
		super(s);
	}
}
