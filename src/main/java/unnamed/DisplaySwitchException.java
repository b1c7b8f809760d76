/*
 * Checked exception, carrying a message, that DisplayManager throws before init has run.
 */
package unnamed;

public final class DisplaySwitchException 
	extends
	  Exception {

	public DisplaySwitchException(String message, int errorCode) {
		super(message);
	}
}
