/*
 * Runs the startup screen: it shows brand and sponsor logos, starts the application once on the
 * first refresh, then leaves for the next screen with action 101. refreshState drives this on a
 * timer, while showState and handleEvent react to connection states and map events, mostly by
 * arming pendingAdvance and calling navigateTo(101). navigateTo leaves only once pendingAdvance
 * holds (or, in light mode, one of several conditions), so advancing usually takes an arming call
 * and then a later one. finished, set when a waypoint message is shown, blocks all further
 * navigation.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Opening sequence screen manager.
 */
public final class OpeningSequenceManager extends Screen2 {
	
	/** The completion flag. */
	private boolean finished = false;
	
	/** Forces the next refresh to report a change. */
	private static boolean skipNext = false;
	
	/** Sponsorship screen start time */
	private long startTime;
	
	/** The logo display flag */
	private boolean showLogo = true;
	
	/** The pending navigation flag */
	private boolean pendingAdvance = false;
	
	/** The last button press time */
	private long lastPressTime;
	
	/** The advance flag */
	private boolean advanced = false;
	
	/** The initialization flag */
	private static boolean services = false;
	
	/** The initialization flag */
	private boolean started = false;
	
	/**
	 * Instantiates a OpeningSequenceManager (opening sequence screens of the MIDlet).
	 * 
	 * @param parent the parent form
	 * @param stage the stage identifier
	 */
	public OpeningSequenceManager(FormManager parent, int stage) {
		super(parent,stage);
		layoutScreen(parent);
	}

	/**
	 * Updates screen layout.
	 * 
	 * @param form the master screen manager
	 */
	private void layoutScreen(FormManager form) {
		form.addSideLabel(0,"label", "bottom-right","v"+AppProperties.getInstance().getString("MIDlet-Version",""));
		form.showExitDialog();
		form.setInteractive(false);
		
		this.onReset();
	}

	/**
	 * Reinitializes the state of the manager.
	 */
	private void onReset() {
		Image brandLogoImg = null;
		Image sponsorImage = null;
		
		// count logo types
		int logoType = 0;
		TreeItem brand;
		if ((brand = ImageFactory.getInstance().getNamedResource("brand-logo-name")).label!=null) {
			brandLogoImg = (Image)brand.value;
			logoType++;
		}
		if (!((sponsorImage = StorageManager.getInstance().getSponsorshipImage())==null)) {
			logoType++;
		}
		
		// show images
		if (logoType>0 && this.view.getCurrentView()!=null && showLogo) {
			// Logos are set only while showLogo holds, and onSelect clears it. When both logos
			// exist, the brand image comes first.
			if (logoType==1) {
				if (sponsorImage!=null) {
					this.view.setImages(new Image[] {sponsorImage },new int[] { 10 });
					
				} else if (brandLogoImg!=null) {
					this.view.setImages(new Image[] {brandLogoImg }, new int[] { 34 });
				}
			} else {
				this.view.setImages(new Image[] { brandLogoImg, sponsorImage }, new int[] { 34, 10 });
			}
			
			// determine timeout
			if (!MainScreenManager.getInstance().appState.sponsorshipEnabled) {
				return;
			}
			
			// startTime is set only here, when sponsorship is enabled and a sponsor image exists.
			// Otherwise it keeps its earlier value (0 at first), so refreshState's
			// more-than-5000-ms check passes at once.
			if (sponsorImage!=null) {
				startTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Gets the message to show, if any.
	 * 
	 * @return the message, or <code>null</code>
	 */
	private static String resolveWaypoint() {
		String message = MainScreenManager.getInstance().appState.userProfile.waypoint;
		if (StringUtil.isEmpty(message) || "No resource".equals(message)) {
			message = MainScreenManager.getInstance().appState.userProfile.waypointNote;
		}
		if (StringUtil.isEmpty(message) || "No resource".equals(message)) {
			return null;
		} else {
			return message;
		}
	}

	public final boolean navigateTo(int action) {
		// Does nothing and returns false once finished is set, or while the inherited
		// updatingSounds or brandConfirmPending flags hold.
		if (finished || updatingSounds || brandConfirmPending) {
			return false;
		}
		
		final MapController appState = MainScreenManager.getInstance().appState;
		boolean menuShown = false;
		String message;

		// skip button in light mode (executed on keypress)
		if (appState.lightMode) {
			
			// if hide
			if (action==101 && appState.state==1 && ((!appState.sponsorshipEnabled) 
					|| (pendingAdvance && (System.currentTimeMillis()-lastPressTime)>5000) || (appState.connecting && appState.countriesLoaded) || Settings.getDeviceId().equals("G301"))) {
					// In light mode, only action 101 in state 1 leaves the screen, and only when
					// one of these holds: sponsorship is off, pendingAdvance has held for more
					// than 5 s since the last startCity event, the app is connecting with
					// countries loaded, or the device id is G301.
					menuShown = true;
			} 
		} else {
			// Outside light mode, 101 leaves only once pendingAdvance is armed, and services start
			// at that moment.
			menuShown = action==101 && pendingAdvance;
			if (menuShown) {
				appState.startServices();
			}	
		}
		
		// if hide
		if (menuShown) {
			try {
				// With no waypoint message the screen switches at once. Otherwise the message is
				// shown with a continue button carrying command 602 and finished stops later
				// navigation, unless the app is offline or a download is required.
				if (StringUtil.isEmpty((message=resolveWaypoint()))) {
					if (action==101) {
						appState.connected = true;
					}
					this.view.hideExitDialog();
					MainScreenManager.getInstance().switchScreen(action);
				} else {
					if (!appState.offlineMode && !this.downloadRequired) {
						this.view.showStatusMessage(message, (byte) 5, new TreeItem(LocalizedStrings.getInstance().getString("BCont"),new Integer(602)), null);
						this.finished = true;
					}
				}
			} catch (Exception e) {
				if (!appState.offlineMode) { 
					this.view.showStatusMessage("Enjoy", (byte) 5, new TreeItem("Continue",new Integer(602)), null);
				}
			}

			this.advanced = true;
		} else {
	
			if (action>0 && action!=101) {
		        MainScreenManager.getInstance().switchScreen(action);
		        
	        	this.view.hideExitDialog();
			}
		}

		return true;
	}

	public final boolean refreshState() {
		boolean found = super.refreshState();
		
		// no logo
		if (skipNext) {
			skipNext = false;
			found = true;
		} 
		
		if (stage==99) {
			return found;
		}

		if (MainScreenManager.getInstance().appState!=null) {
			// services is static, so listener registration, initialize and cache load happen once
			// per process. started is per instance, so a later instance can advance only through
			// the connected branch.
			if (!services) {
				services = true;
				registerListener();
				MainScreenManager.getInstance().appState.initialize();
				started = true;
				
				MainScreenManager.getInstance().appState.cache.load();
			}

			// standard startup flow
			if (started && !MainScreenManager.getInstance().appState.lightMode) {
				// Fires after 5 s from startTime, or at once when no start city is set. Outside
				// light mode navigateTo(101) needs pendingAdvance, so unless an event armed it
				// earlier, the first pass only arms it and the next refresh leaves.
				if ((System.currentTimeMillis()-startTime)>5000 || StringUtil.isEmpty(MainScreenManager.getInstance().appState.userProfile.startCity)) {
					navigateTo(101);
					MainScreenManager.getInstance().appState.ready = true;
					advanced = true;
					pendingAdvance = true;
				}
			}
			
			// mixed flow
			else if (MainScreenManager.getInstance().appState.connected) {
				if ((System.currentTimeMillis()-startTime)>5000 || StringUtil.isEmpty(MainScreenManager.getInstance().appState.userProfile.startCity)) {
					navigateTo(101);
					advanced = true;
					pendingAdvance = true;
				}
			}
		}

		if (found || advanced) {
			return true;
		}
		
		return false;
	}

	public final boolean canExit() {
		if (MainScreenManager.getInstance().appState.lightMode) {
			return true;
		}
		return false;
	}

	public final String toString() {
		return "OpeningSequenceScreenManager";
	}

	/**
	 * Registers as a map event listener.
	 */
	private void registerListener() {
		MainScreenManager.getInstance().appState.addListener(this);
	}
	
	public final boolean onSelect(MapController appState) {
		showLogo = false;
		return super.onSelect(appState);
	}
	
	public final void showState(boolean error, int state, int milliseconds) {
		// State 2 calls dismiss(2000) on the view, resets the profile charset and route, clears
		// sounds and shows an error for 5 s. skipNext makes the next refreshState report a change.
		if (state==2) {		
			view.dismiss(2000);

			MapController appState = MainScreenManager.getInstance().appState;
			appState.userProfile.charset = "";
			appState.userProfile.selectedRoute = "0";
			appState.setFlag(false);
			
			StorageManager.getInstance().clearSounds();
			
			skipNext = true;
			
			this.view.showMessageForTime(LocalizedStrings.getInstance().getString("EComTarProb"), (byte) 5, System.currentTimeMillis()+5000);
			return;
		} else if (state==1 && MainScreenManager.getInstance().appState.connecting) {
			this.pendingAdvance = true;
			return;
		}
		
		super.showState(error, state, milliseconds);
	}

	public final int handleEvent(Event e) {
		if (e.type==26) {
			if (StringUtil.isEmpty(MainScreenManager.getInstance().appState.userProfile.startCity)) {
				this.onReset();
				navigateTo(101);
				// Set after the call, so outside light mode a first such event only arms the
				// advance.
				pendingAdvance = true;
				return -20000;
			}
		} else if (e.type==28) {
			// The first record's text is matched against provider, then startCity. A startCity
			// match records lastPressTime, which the light-mode 5 s check in navigateTo reads.
			TextRecord[] items = (TextRecord[])e.data;
			String layerLabel = items[0].text;
			if (layerLabel.equals(MainScreenManager.getInstance().appState.userProfile.provider)) {
				this.onReset();
			} else if (layerLabel.equals(MainScreenManager.getInstance().appState.userProfile.startCity)) {
				this.onReset();
				if (Settings.isSponsorshipSupported()) {
					navigateTo(101);
				}
				
				lastPressTime = System.currentTimeMillis();
				pendingAdvance = true;
				return -20000;
			}
			
			return 0;
		} else if (e.type==21) {
			if (stage==99) {
				return 1161;
			}
			
			if (MainScreenManager.getInstance().appState.lightMode) {
				this.navigateTo(101);
				return -20000;
			} else {
				int targetScreen = 0;
				
				try {
					// A missing or non-Integer attribute throws and is ignored, leaving 0, so the
					// event falls through to the inherited handler.
					targetScreen = ((Integer)MainScreenManager.getInstance().appState.getAttribute(1161)).intValue();
				} catch (Exception ie) {
				}
				if (targetScreen!=0) {
					return targetScreen;
				}
			}
		} 
		
		int result;
		if ((result = super.handleEvent(e))==101) {
			result = 0;
		}
		
		return result;
	}
}
