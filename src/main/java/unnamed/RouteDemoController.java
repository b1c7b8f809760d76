package unnamed;

/**
 * This class handles the route demo.
 *
 */
public final class RouteDemoController
{
    /**
     * The screen the demo is shown on.
     */
    private FormScreen screen;
    /**
     * The route state.
     */
    private MapController routeState;
    
	/**
	 * Constructor.
	 * @param formScreen reference to screen object
	 */
	public RouteDemoController(FormScreen formScreen)
	{
	    screen = formScreen;
	    routeState = AppContext.getInstance().mapController;

	}
	
	/**
	 * Displays the list box to allow for turning the sound off / on.
	 * @return 0 if there is no sound, -1000 otherwise
	 */
	public final int playSound()
	{
		int n = 0;
		String disd = 
		    AppContext.getInstance().mapController.settings.soundPackage;
		
		// A null sound package throws here; an empty one means no sound is installed.
		if (disd.equals(""))
		{
			screen.addMessage(
				StringResources.getInstance().translate("MsgNoSound"),
				(byte) 5,
				new MenuItem(StringResources.getInstance().translate(
					"BOk"), new Integer(0)),
				null);
		}
		else
		{
			SoundToggleItem sndTgl = new SoundToggleItem(
				1008, 
				AppContext.getInstance().mapController.settings.getSoundState(), 
				screen);
			
			screen.addItem(sndTgl);			
			// Returns -1000 only when the toggle item was added.
			n -= 1000;
		}
		
		return n;
	}
	
	/**
	 * decreases the speed and shows a notification with the new speed.
	 * @return 0 always
	 */
	public final int brake()
	{
		if (routeState.isNavigating())
		{	
			routeState.setMapMode(5);
			showSpeedMessage();
		}
		
		return 0;
	}
	
	/**
	 * accelerates and shows a notification with the new speed.
	 *
	 * @return 0 always
	 */
	public final int accelerate()
	{
		if (routeState.isNavigating())
		{
			routeState.setMapLayer(5);
			showSpeedMessage();
		}
		
		return 0;
	}
	
	/**
	 * stop slowly and shows a notification with the new speed.
	 * @return 0 always
	 */
	public final int brakeToStop()
	{
		if (routeState.isNavigating())
		{

		    // Repeats until the map setting reaches 0; this ends only if each setMapMode(5) call
		    // lowers it.
		    while (routeState.getMapSetting() > 0)
		    {
		        routeState.setMapMode(5); 
		    }
			
			showSpeedMessage();
		}	
		
		return 0;
	}
	
	/**
	 * Shows a message with the new speed.
	 */
	public final void showSpeedMessage()
	{
		StringResources stringRes = StringResources.getInstance();

		int sl = routeState.getMapSetting();
		
		String speed;
		
		boolean metric = 
		    routeState.settings.measureMethod == 0;
		
		String mph = stringRes.translate("MPH");
		String kph = stringRes.translate("KPH");
		
		// The setting is used as meters per second times ten over 36: 10 gives 36 KPH, and
		// 10*36/16 gives 22 MPH.
		if (metric) speed= (sl * 36 / 10) + " " + kph;
		else speed= (sl * 36 / 16) + " " + mph;
		
		
		
		String message = stringRes.translate("msgRouteDemoBrake") + " " + speed 
			+ " " + stringRes.translate("msgRouteDemoAccel");
	    
	    //Removing the old message if still in the list 
	    screen.removeMessage(2000);
	    
	    // The message expires five seconds from now
	    screen.addAutoHideMessage(message, 
		    System.currentTimeMillis() + 5000L);	
	}
	
	/**
	 * ends the route demo and returns to the Route Options screen.
	 * @return the route options screen id
	 */
	public final int endDemo()
	{
		routeState.stopRouteTracking();
		
		return 1121;
	}
	
	/**
	 * handles an exit from the demo.
	 * @param child the viewCallback
	 * @return 0 always
	 */
	public final int exitDemo(ViewCallback child)
	{
		// Runs only when the server should be pinged and the exit action setting is 2.
		if (routeState.shouldPingServer() && 
			routeState.settings.demoExitAction == 2)
		{
		    
			Analytics.getInstance().logEvent(135);
		
			//update if needed
			routeState.recalculateRoute();
			child.update();
		}
		
		return 0;
	}
}
