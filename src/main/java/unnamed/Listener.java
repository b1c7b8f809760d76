package unnamed;

/**
 * An interface for notification of the state changes.
 */

public interface Listener
{
	/**
	 * Callbacks return nothing, so a listener cannot veto a reported change.
	 */
	public void onStep( int kind, int index, int count);
		
	public void onSwap( RouteSegment first, RouteSegment second);
		
	public void onReset();
		
	public void onFinish();
}
