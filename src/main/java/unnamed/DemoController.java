package unnamed;

/**
 * The controller for the demo and sound controls
 */
public final class DemoController {
	/** A reference to the display */
	private FormManager display;

	/** A reference to the main information services */
	private MapController state;
	
	
	/**
	 * Creates a new display controller
	 * @param display the device's display for which this is the controller
	 */
	public DemoController(FormManager display) {
		this.display = display;
		// state is read once here; a later appState is not picked up.
		this.state = MainScreenManager.getInstance().appState;
	}
	
	
	/**
	 * Display the volume control
	 */
	public final int playSound() {
		// An empty sound id shows a message and returns 0; otherwise a volume control is added and
		// -1000 is returned.
		if (MainScreenManager.getInstance().appState.userProfile.soundId.equals("")) {
			display.showStatusMessage(LocalizedStrings.getInstance().getString("MsgNoSound"), (byte) 5,
					new TreeItem(LocalizedStrings.getInstance().getString("BOk"), new Integer(0)), null);
		} else {
			SoundToggleItem volumeControl = new SoundToggleItem(1008, MainScreenManager.getInstance().appState.userProfile.getSoundVolume(), display);	
			display.addControlItem(volumeControl);
			return -1000;
		}
		return 0;
	}

    
	/**
     * Handles slow down demo on layered map
     * @return the processing result
     */
    public final int brake() {
        // Only acts while state is busy.
        if (state.isBusy()) {
        	state.setLastCode(5);
        	
            showSpeedMessage();
        }
        return 0;
    }
    
    
    /**
     * Handles speed up demo on layered map
     * @return the processing result
     */
    public final int accelerate() {
        if (state.isBusy()) {
        	state.setLastStatus(5);
        	
            showSpeedMessage();
        }
        return 0;
    }
    
    
    /**
     * Handles slow down demo to a stop on layered map
     * @return the processing result
     */
    public final int brakeToStop() {
        if (state.isBusy()) {
            // The loop ends only if each setLastCode call lowers getZoomLevel.
            while (state.getZoomLevel() > 0) {
            	state.setLastCode(5);
            }
            
            showSpeedMessage();
        }
        return 0;
    }

    
    /**
     * Shows current speed and explanation message
     */
    public final void showSpeedMessage() {
        final LocalizedStrings loc = LocalizedStrings.getInstance();

        // Prepare one of the optional messages
        int speed = state.getZoomLevel();
        String speedValue;
		if (state.userProfile.speedUnits == 0) {
            // Multiplies before dividing in integers. Example: speed 25 gives 900 / 10 = 90.
            speedValue = 36 * speed/10 + " " + loc.getString("KPH");
        } else {
        	// Example: speed 25 gives 900 / 16 = 56, with the remainder dropped.
        	speedValue = 36 * speed/16 + " " + loc.getString("MPH");
        }
        String text = loc.getString("msgRouteDemoBrake") + " " + speedValue + " "
                + loc.getString("msgRouteDemoAccel");

        // First close any pending alerts
        display.dismiss(2000);
        // Show a non-blocking disappearing message
        display.showSimpleMessage(text, System.currentTimeMillis() + 5000L);
    }
	
	
    /**
     * Handle end of demo
     * @return the code of the action selected
     */
    public final int endDemo() {
        // Clear the demo from memory
        state.resetSession();
        // Switch to top-level menu
        return 1121;
    }

	
	/**
	 * Exiting from demo screen
	 */
	public final int exitDemo(Listener mainController) {
		// Only when a refresh is needed and the demo mode asks for exit
		if (state.needsRefresh() && state.userProfile.demoMode	== 2) {
		    // Play the notification sound
		    SoundPlayer.getInstance().playIndex(135);
		    
			// Resets state before the main controller's own reset.
			state.onReset();
			
			// Exit demo
			mainController.onReset();
		}
		return 0;
	}
}
