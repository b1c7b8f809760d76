package unnamed;

import com.welvemex.infra.location.api.LnBluetoothLocationProvider;
import com.welvemex.infra.location.api.LnDemoLocationProvider;

/**
 * Class abstracting providers of location
 */

public final class LocationManager {
	/** GPS connector selected for current run */
	private Screen provider;

	/** Demo provider if demo is on, null otherwise */
	private LnDemoLocationProvider demoProvider;

	/** Current GPS fix for access by the map engine and GPS status screen */
	private GpsFix currentFix;

	/** Current GPS fix while computing the movement region */
	private GpsFix pendingFix;


	/** Creates an empty location manager, with no external connector selected */
	public LocationManager() {
		// With no address, provider stays null until selectProvider is called.
		this(null);
	}


	/**
	 * Prepares to use the Bluetooth connector.
     * @param serverAddress		Address of server
	 */
	private LocationManager(String serverAddress) {
		// An empty or whitespace-only address creates no provider.
		if (serverAddress != null && !serverAddress.trim().equals(""))
			provider = new LnBluetoothLocationProvider(serverAddress);

		demoProvider = null;
		currentFix = new GpsFix();
		pendingFix = new GpsFix();
	}


	/** Overrides the position in both fixes */
	public final void setPosition(final UtmPoint d) {
		// Both fixes get the same point, so this override alone never makes hasMoved report a
		// move.
		currentFix.coord.copyFrom(d);
		pendingFix.coord.copyFrom(d);
	}


	/** Starts demo. */
	public final void startDemo(UtmPoint[] demoPath, int demoDriver) {
		stopDemo();
		demoProvider = new LnDemoLocationProvider(demoPath, demoDriver, 1);
		demoProvider.start();
	}


	/** Stops the location demo (if running). */
	public final void stopDemo() {
		if (demoProvider != null) {
			demoProvider.stop();
		}
	}


	/** Starts tracking. */
	public final void startTracking() {
		// Stop demo (if running)
		stopDemo();
			
		// An external provider takes priority; the demo restarts only when there is none.
		if (provider != null) {
			provider.show();
		}
		else if (demoProvider != null) {
			demoProvider.start();
		}
	}


	/** @return Whether the demo provider is running */
	public final boolean isDemoRunning() {
		if (demoProvider != null && demoProvider.isRunning())
			return true;
		return false;
	}


	/**
	 * Selects the external location provider
	 * @param connType		Type of provider (1 or 3 Bluetooth, 2 internal)
	 * @param initdata		Identifier passed to the Bluetooth provider
	 * @return whether a provider was selected
	 */
	public final boolean selectProvider(int connType, Object initdata) {
		// Any failure while loading, creating or casting returns false. For case 2 the earlier
		// provider is then kept; for 1 and 3 a provider that was just created stays even if
		// setData fails.
		try {
			String providerClass = null;
            switch (connType) {
                case 1:
                case 3:
                	// If there is no Bluetooth provider yet - create new one;
					// Otherwise use previously allocated instance
                	if (!(provider instanceof LnBluetoothLocationProvider)) {
                        providerClass = "com.welvemex.infra.location.api.LnBluetoothLocationProvider";
						provider = (Screen)Class.forName(providerClass).newInstance();
                    }
                    // Set identifier
                    provider.setData((String)initdata);
                    return true;
                case 2:
                    // Create internal provider
                    providerClass = "com.welvemex.infra.location.api.LnInternalLocationProvider";
					// Type 2 always replaces the current provider.
					provider = (Screen)Class.forName(providerClass).newInstance();
                    return true;
                default:
                    // Unsupported provider
                    return false;
			}
		} catch (Exception e) {
			return false;
		}
	}


	/** @return the current fix */
	public final synchronized GpsFix getFix() {
		// hasMoved compares against currentFix, so getFix must run before hasMoved for a new
		// position to count.
		GpsFix demofix = fetchFix();
        // Store most recent move
		currentFix.copyFrom(demofix);
		return (demofix);
	}


	/** @return the current fix */
	private synchronized GpsFix fetchFix() {
		// A running demo wins; with no source a new empty fix is returned.
		GpsFix result = new GpsFix();

		if (demoProvider != null && demoProvider.isRunning()) {
			result = demoProvider.getFix();
		}
		else {
			if (provider != null)
				result = provider.getHandler();
		}
		return result;
	}


	/**
	 * @return the satellite data
	 */
	public final SatelliteList getLocationData() {
		SatelliteList result = null;

		if (demoProvider != null && demoProvider.isRunning()) {
			result = demoProvider.getSatellites();
		}
		else {
			if (provider != null) {
				result = provider.getMenu();
			}
		}
		return result;
	}


	/**
	 * Finds whether the fix has changed enough to move the map
	 * @param margin		Distance below which a move is ignored
	 * @return boolean		Whether the fix has changed enough to draw the GPS arrow over the map
	 */
	public final synchronized boolean hasMoved(int margin) {
		// Ignore tiny moves
		if (Math.abs(pendingFix.coord.northing - currentFix.coord.northing) <= margin &&
				Math.abs(pendingFix.coord.easting - currentFix.coord.easting) <= margin &&
					pendingFix.azimuth == currentFix.azimuth) {
			return false;
		}

		// pendingFix moves only when a move is reported, so small steps add up. Example: margin 5
		// and steps of 3 are reported on the second step.
		pendingFix.copyFrom(currentFix);
		return true;
	}


	/** Stops using external location provider */
	public final void stopTracking() {
		stopDemo();

		if (provider != null) {
			provider.hide();
		}
	}


	/** @return Whether the provider able to deliver location information */
	public final boolean isProviderReady() {
		// Having no external provider counts as ready.
		if (provider == null)
			return true;

		return provider.isActive();
	}


	/** @return The signal state of the selected provider */
	public final int getSignalState() {
		if (demoProvider != null && demoProvider.isRunning())
            return 3;
		
        if (provider != null)
            return provider.getIndex();

		return -1;
	}


	/** @return the current interval of updates from the provider */
	public final int getInterval() {
		// A demo provider wins here even when it is stopped; with no source the default is 1000.
		if (demoProvider != null) {
			return demoProvider.getInterval();
		}
        if (provider != null)
            return provider.getCount();
		else
			return 1000;
	}


	/** Changes the interval of updates from the provider (now implemented only for demo) */
	public final void setInterval(int interval) {
		if (demoProvider != null) {
			demoProvider.setInterval(interval);
		}
	}


	/** Load the saved speed (now implemented only for demo) */
	public final void setSpeed(int maxSpeed) {
		if (demoProvider != null) {
			demoProvider.setSpeed(maxSpeed);
		}
	}


	/** @return the current demo value  */
	public final int getDemoValue() {
		if (demoProvider != null) {
			return (int)demoProvider.getValue(1);
		}
		else {
			return 0;
		}
	}
}
