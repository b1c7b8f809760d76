/*
 * Holds the single screen manager that turns queued canvas input into commands for the current
 * screen and swaps screens when a screen asks for it. getOrCreate builds the instance and attaches
 * the MapController; gameState must also be assigned before reset or switchScreen run, and engine
 * is created by the first createScreen call. Each reset call takes one snapshot of key and pointer
 * input from gameState, sends keys through handleKey, sends presses, releases and long presses to
 * the engine, repaints when needed and runs a memory check every gcInterval calls. Screen handlers
 * return a positive id to move on. switchScreen keeps a history stack of stackable screens and a
 * map of saved focus positions keyed by screen id.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;

/**
 * Manages the application screens, the screen history and the dispatch of
 * key and pointer input.
 */
public final class MainScreenManager implements StatusSource {
	/**
	 * Counts the System.gc calls made by forceGc.
	 */
	public static int gcCount = 0;
	/**
	 * Number of reset calls since the last periodic memory check; it goes back to zero once it
	 * reaches gcInterval.
	 */
	public static int frameCounter = 0;
	private static final int gcInterval = AppConfig.getMarkerCount();
	private static MainScreenManager instance;

	/**
	 * The last four key codes, newest at index 0, which KeyCanvas.isCodeA and isCodeB inspect.
	 */
	private int[] keyHistory = new int[4];
   
	/**
	 * Each detector gets its own previous result back on the next key; pressedA also switches the
	 * engine overlay on or off.
	 */
	private boolean pressedA = false;
    private boolean pressedB = false;
	public NavStack uiState;
	/**
	 * Maps an Integer screen id to the Integer focus index it had when it was last left or set
	 * through putPosition.
	 */
	private Hashtable screenPositions = new Hashtable();

	/**
	 * Integer ids of stackable screens; when the current screen is stackable, its id is on top.
	 */
	private final Stack history
	       ;
	public int currentScreenId;

	public Screen          currentScreen;

	public MapController      game;

	public KeyCanvas     gameState;
	
    
	public ScreenController    engine;

	/**
	 * Hit found by the last pointer press; the long-press check in reset uses it later.
	 */
	public HitResult pendingAction = null;

	/**
	 * True while switchScreen runs; reset drops the input it has already taken from gameState
	 * during that time.
	 */
	private boolean switching = false;

	/**
	 * Cleared at the start of every switch so that a pointer release arriving after a switch is
	 * ignored once instead of being looked up.
	 */
	private boolean canRedraw = true;

	private MainScreenManager() {
		AppConfig.getPlatform().equalsIgnoreCase( "blackberry" );
		history = new Stack();		 
		uiState = new NavStack( );
		EventDispatcher.getInstance().schedule( this, 100, 
				-1 );    
	}

	/**
	 * The first call creates the instance. A non-null host replaces game on every call, and a null
	 * host keeps the MapController already attached.
	 */
	public static final MainScreenManager getOrCreate( MapController host) {
		if ( instance == null ) {
			instance = new MainScreenManager( );
		}
		if ( host != null ) instance.game = host;
		return instance;
	}

	public static final MainScreenManager getInstance() {
		return instance;
	}

	/**
	 * Needs engine, which exists only after the first screen has been created.
	 */
	public final void setPaused( boolean toggle  ) {
		engine.setVisibleF( toggle);
	}
	/**
	 * Handles a key event and passes the resulting command to the current screen.
	 */
	public final boolean handleKey( int key , int allowed ) {
	   
	    
		// Overlapping arraycopy acts as if it went through a temporary copy, so every entry moves
		// one place right and the oldest is dropped: [a,b,c,d] with key k becomes [k,a,b,c].
		System.arraycopy(
				keyHistory , 0 ,  keyHistory , 1 , keyHistory.length - 1 );
		keyHistory[0] = key ;      
		pressedA = KeyCanvas.isCodeA(keyHistory, pressedA, key);
        pressedB = KeyCanvas.isCodeB(keyHistory, pressedB, key);
		if ( engine != null ) {
			engine.setOverlay(  pressedA );
		}
		try {
			if ( currentScreen != null ) {
				// The engine turns the key into a hit; a positive value from handleCommand is the
				// id of the screen to show next.
				HitResult result = engine.getItemAt( key, allowed );
				int move;
               
				if ( ( move =currentScreen.handleCommand( result.id, result.type, result.code)) > 0 ) {
				switchScreen( move );
				}
			}
		} catch ( Exception anything ) {
			// Failures are only printed, and true is still returned, so reset repaints after every
			// key it passes on.
			anything.printStackTrace();			
		}
		return true;
	}

	

	/**
	 * Maps a UI command to a screen id; some commands are handled here directly.
	 * 
	 * @param command
	 *            the widget command
	 * @return the screen id, or 0
	 */
	 
	public final int mapCommand( final int command) {
		// Returns a screen id for switchScreen; 300 gives 10, which switchScreen treats as going
		// back.
		switch ( command ) {
		
			case 300:
				return 10;

			case 301:
				return 101;		

			case 302:
				return 117;

			case 303:
				return 0;
				
			case 304:
				// The Yes button carries 305, so confirming sends that value back through this
				// method and exits.
				currentScreen.showDialog( Localizer.getInstance().getString( "MsgConfirmExit" ), -1, AppConstants.dialogIcon, new TreeNode(
						Localizer.getInstance().getString( "BNo" ), new Integer( 0 ) ), new TreeNode( Localizer
						.getInstance().getString( "BYes" ), new Integer( 305 ) ), (byte)2, this.currentScreenId, true, true );
				return 0;
				
			case 305:
				exitApp();
				gameState.closeMap();			
				return 0;
				
		    case 307:
		    	// Unlike 305, this clears the list store before the app closes.
		    	game.listStore.clear();
				exitApp();	
				gameState.closeMap();
				return 0;	
				
		}

		return 0;
	}

	/**
	 * Returns the name of this module.
	 */
	public final String toString() {
		return "MainScreenManager";
	}

	/**
	 * Passes a command to the current screen.
	 */
	public final void sendKey( int keyCode ) {
		// The value returned by handleCommand is ignored, so this never switches screens.
		currentScreen.handleCommand( keyCode, 0, 0 );
	}
	
	public final void resetAll() {
        gameState.clearKey();
	}

	/**
	 * Returns the game state width.
	 * 
	 * @return the width of the play area.
	 */
	public static int getScreenWidth() {
		// Needs getOrCreate to have run and gameState to be set.
		return instance.gameState.width;
	}

	/**
	 * Returns the game state height.
	 * 
	 * @return the height of the play area.
	 */
	public static int getScreenHeight() {
		return instance.gameState.height;
	}

	/**
	 * Repaints the canvas, if there is one.
	 * 
	 */
	private void repaintView() {
		if ( gameState != null ) {
			( (Canvas)gameState ).repaint();
		}
	}

	/**
	 * Processes the pending key and pointer input and repaints when needed.
	 */
	public final void reset() {      
	    boolean pointerPressed  = false ;	    

		int[] toHandle = null;
		int realCode = 0;
		int keyCode = 0;
		// Locking gameState makes the key code, action state and pointer event one snapshot for
		// any code that also synchronizes on it; releaseKeyIfShort runs inside the same lock.
		synchronized ( gameState ) {
			realCode = gameState.mapKeyCode();
			keyCode = gameState.actionState;
			toHandle = gameState.pollEvent();
			gameState.releaseKeyIfShort();
		}

		if ( switching ) return; 

		// A key is handled when either code differs from -1001.
		if ( realCode != -1001 ||
		        keyCode != -1001) {
		     pointerPressed = handleKey( realCode, keyCode );
		}
		// The event is read as x, y, kind, and a -1 coordinate skips it. Kind 0 is a press, which
		// is stored in pendingAction; kind 1 is a release, which is looked up only if canRedraw is
		// set; kind 2 queries a tile.
		if ( toHandle != null && toHandle[0] != -1 && toHandle[1] != -1) {
			switch ( toHandle[2] ) {
				case 0 : {
					if ( !switching ) canRedraw = true;
					pendingAction = queryAt( toHandle[0], toHandle[1] );
				    pointerPressed = true;
				} break;
				case 1 : {
					if (canRedraw) lookupAction( toHandle[0], toHandle[1], pendingAction );
					else{                         
						canRedraw = true;                           
					} 
				} break;
				case 2 : {
					    queryTile( toHandle[0], toHandle[1] );
					} break;
			}
		}

         

		// A long press fires once, when both the press and the last drag are at least 500 ms old.
		// For example, with a press at 1000, a drag at 1200 and the time now 1700, both gaps are
		// 700 and 500, so it fires. Clearing pointerDownTime stops it from firing again.
		if ( gameState.pointerDownTime > 0 ) {
			if ( ( System.currentTimeMillis() - gameState.pointerDownTime ) >= 500 && ( System.currentTimeMillis() - gameState.lastDragTime ) >= 500 ) {
				if ( pendingAction != null && ( pendingAction.type == -3 || pendingAction.type == -4 || ( pendingAction.id > 0 && pendingAction.code > 0 && pendingAction.type != -2 ) ) ) {
					int[] xy = gameState.getPointerPosition();
					applyAction( xy[0], xy[1],pendingAction );
				}
				gameState.pointerDownTime = 0;
			}
		}

		boolean repaint = currentScreen.needsRepaint();
		if ( repaint || pointerPressed ) {
			repaintView();
		}

		// The periodic check is the non-forced forceGc, so it collects only when memory is low.
		frameCounter++;
		if ( frameCounter >= gcInterval ) {
			forceGc( false );
			frameCounter = 0;
		}
	}

	/**
	 * Performs a garbage collection (GC).
	 */
	public static void collectGarbage() {
		// On android and blackberry collection depends on free memory; every other platform
		// collects unconditionally.
		if ( AppConfig.getPlatform().equalsIgnoreCase( "android" ) || AppConfig.getPlatform().equalsIgnoreCase( "blackberry" ) ) {
			forceGc( false );
			return;
		}
		forceGc( true );
	}

	
	/**
	 * When forced, it always collects and then sleeps 100 ms. Otherwise it compares the
	 * free-to-total ratio with UnitSettings.scale: 2 MB free of 8 MB is 0.25, which collects only
	 * when scale is at least 0.25.
	 */
	private static void forceGc( boolean force ) {
		if ( force ) {
			gcCount++;
			System.gc();
			try {
				Thread.sleep( 100 );
			} catch ( Throwable anything ) {
			}
		} else {
			double percent = (double)Runtime.getRuntime().freeMemory() / Runtime.getRuntime().totalMemory();
			if ( percent <= UnitSettings.scale ) {
				gcCount++;
				System.gc();
				try {
					Thread.sleep( 100 );
				} catch ( Throwable anything ) {
				}
			}
		}
	}

	
	public final boolean handlePointer( int x, int y ) {
		if (engine != null)engine.resetLayout( x, y );
		// Switching to the current id rebuilds the screen; createScreen does not flush the
		// resource cache because the id has not changed.
		if ( currentScreen != null && currentScreen.handlesBack() ) {
			switchScreen( currentScreenId );
			return true;
		}
		return false;
	}
	
	/**
	 * Passes the event to the engine and repaints when the current screen is
	 * finished.
	 * 
	 * @param event
	 *            the event to handle
	 */
	public final void handleEvent( Painter event ) {
		// Any Throwable, including running out of memory, is answered only with a garbage
		// collection.
		try {
			if ( engine != null ) engine.handleEvent( event );
			boolean done = currentScreen.isFinished();
			if ( done ) repaintView();
		} catch ( Throwable anything ) {
			collectGarbage();
		}
	}

	/**
	 * Returns the game state for other game modules to access.
	 * 
	 */
	public static KeyCanvas getGameState() {
		if ( instance == null ) return null;
		return instance.gameState;
	}

	/**
	 * Passes an event to the current screen and switches screens as it requests.
	 * 
	 * @param e
	 *            the action event
	 */
	public final void handleCommand( AdGroup e ) {
		if ( currentScreen == null ) return;
		int move;
		// A positive result switches to that screen, -20001 rebuilds the current screen and -20000
		// only repaints.
		if ( ( move = currentScreen.handleEvent( e ) ) > 0 && move != -20000 ) {
			  switchScreen( move );
		} else if(move == -20001) {
			  switchScreen( currentScreenId);
		}
		if (move == -20000) repaintView();
	}

	/**
	 * Creates the screen for the given id.
	 * 
	 * @param screen id
	 * @return the new screen, or null for an unknown id
	 */
	private Screen createScreen( final int screen ) {
		// The engine is built once, sized to the canvas, and then reused by every later screen.
		if ( engine == null ) engine = new ScreenController(  AppConstants.defaultFlags,  gameState.width, gameState.height  );
	
		// cached resources are flushed when the screen changes
		if ( screen != currentScreenId )  game.getResourceCache().flush();
			
		engine.resetAll();
		Screen state = null;
		// Several ids share one screen class, and each is passed its id so that it can tell them
		// apart.
		switch ( screen ) {
			case 99:
			case 100: {
				state = new OpeningSequenceScreenManager( engine, screen );
			}
			break;
			
			case 101: {
				game.hasMap = true;
				state = new MainMenuScreen( engine, screen );
			} break;
			
			case 102:
			case 116:
			case 119:
			case 127:
			case 1022:
			case 1169:
			case 1282:
			case 10222:
			case 10224: {
				state = new SubMenuScreenManager( engine, screen );
			} break;

			case 104: 
			case 105: 
			case 106: 
			case 107: 
			case 108: 
			case 109: 
			case 10226:
			case 10227:
			case 10231: {
				state = new ResultScreenManager( engine, screen );
			} break;
			
			case 111 : {
				state = new ArrowsScreenManager( engine, screen );
			} break;
			
			case 113 : {
				state = new RouteResultScreen( engine, screen );
			} break;
			
			case 114 :
			case 1271 : {
				state = new FavoritesScreen( engine, screen );
			} break;
			
			case 115 : {
				state = new LoginScreen( engine, screen );
			} break;
			
			case 117 :
			case 118 :
			case 120 : {
				state = new HelpScreen( engine, screen );
			} break;
			
			case 121:
			case 122:
			case 123:
			case 1163: {
				state = new BluetoothGpsScanScreen( engine, screen );
			} break;
			
			case 124 :
			case 128 : {
				// Which of the two screens is built depends on the settings and the functionality
				// mode.
				if (game.settings.ptType != 1 && game.functionality != -3 ) {
					state = new ProvisionDataScreen( engine, screen );
				} else {
					state = new CarrierLoginScreen( engine, screen );
				}
			} break;
			
			case 125 :
			case 1281 : {
				state = new TermsOfUseScreen( engine, screen );
			} break;
			
			case 126 : 
			case 1261 : 
			case 1262 : 
			case 1263 : {
	        state = new CoordinateScreen( engine , screen );
	      }break;
			
			case 1021: {
				game.hasMap = true;
				state = new SearchAddressScreen( engine, screen);
			} break;
			
			case 1023 :{
				state = new WeatherScreenManager( engine, screen );			
			}
			break;
			
			case 1024: 
			case 1025: {
				game.hasMap = true;
				state = new AdvertisementResultScreenManager( engine, screen );
			} break;
			
			case 1100:
			case 1101:
			case 1102:
			case 1103: {
				state = new MapScreenManager( engine, screen );
			} break;
			
			case 1121 :{
				// This screen receives the id of the screen being left rather than 1121.
				state = new RouteScreenManager( engine, currentScreenId );
			} break;
			
			case 1122: 
			case 1123:
			case 1124: {
				state = new RouteSettingScreen( engine, screen );
			} break;			
			
			case 1161:
			case 11611: {
				game.hasProfile = true;
				state = new RegionalSettingScreenManager( engine, screen );
			} break;
			
			case 1162 : {
				state = new FriendsSettingsScreen( engine, screen );
			} break;			
			
			case 1164:
			case 11641: {
				state = new SendSmsScreen( engine , screen );
			} break;
			
			case 1165: {
				state = new GeneralSettingsScreen( engine, screen );
			} break;
			
			case 1166: {
				state = new GPSStatsScreenManager( engine, screen );
			} break;
			
			case 1167: {
				state = new ConstellationScreen( engine, screen );
			} break;
			
			case 1168: {
				state = new SatelliteSignalsScreenManager( engine, screen );
			} break;
			
			case 1264:
			case 12641: {
				state = new RadarScreen( engine, screen );
			} break;
			
			case 1272: {
				state = new FriendsScreenManager( engine, screen );
			} break;
			
			case 10221:
			case 10223:
			case 10225: {
				state = new SearchPoiScreenManager( engine, screen );
			} break;
			
			case 11001 : {
				state = new GlobeScreen( engine, screen );
			} break;
			
			// Unknown ids produce null and never reach enter.
			default :
				state = null;
				break;
		}
	
		/* the screen is initialized */
		if ( state != null ) {
			state.enter( engine, screen );
		}
		return state;
	}

	/**
	 * Switches to the given screen; the id 10 returns to the previous screen.
	 * 
	 * @param screen
	 *            Id
	 */
	
	public final synchronized void switchScreen( int screen  ) {
	    // Clears pending pointers first so that input from the old screen does not reach the new
	    // one.
	    gameState.clearPointers();
		canRedraw = false;
		switching = true;
		try {
			if ( currentScreen != null ) {
				 // The focus is saved before canLeave runs. When canLeave refuses, the return
				 // still passes through finally, which clears switching, and the old screen stays
				 // current.
				 screenPositions.put( new Integer( currentScreen.screenId ), new Integer( engine.getCurrentIndex() ) );
				if ( !currentScreen.canLeave( game ) ) return;
				game.removeListener(  currentScreen );
			}

			Integer position = null;
			// Going back pops the current id if it is stackable and then shows the new top, or 101
			// when the stack is empty. For example, history [101,1100,113] with 113 current pops
			// 113 and rebuilds 1100, which stays on the stack.
			if ( screen == 10) {
				if ( currentScreen.isStackable() ) {
					currentScreenId = ( (Integer)history.pop() ).intValue();
				}
				int inner;
				if ( history.isEmpty() ) {
					inner = 101;
				} else {
					inner = ((Integer)history.peek()).intValue();
				}
				currentScreen = createScreen( inner );
				currentScreenId = inner;
			} else {
				currentScreen = createScreen( screen );
				if ( currentScreen.isStackable() ) {
					// The id is pushed only if it is not already on top, so re-entering the same
					// screen adds no duplicate.
					if ( history.isEmpty() ||( (Integer)history.peek() ).intValue() != screen  ) {
						history.push( new Integer( screen ) );
					}
				}
				currentScreenId = screen;
			}
			// restore the saved position of the new screen
			position = (Integer)screenPositions.get( new Integer( currentScreen.screenId ) );
			if ( position != null && currentScreen.isRestorable() ) {
				engine.focusItem( position.intValue() );
			}
			currentScreen.show();
			} catch ( NullPointerException exception) {
				System.out.println("Null Exception has occured in SwitchScreen");
				exception.printStackTrace();		   	
			}
			finally {
		switching = false;
	   }
	}
	
	/**
	 * Returns -1 when no position has been saved for the current screen.
	 */
	public final int getSavedPosition() {
	Object o = null;
		o = screenPositions.get( new Integer( currentScreen.screenId ) );
		if ( o != null ) {
			return ((Integer)o).intValue();
		} else {
			return -1;
		}
	}
	
	/**
	 * Shows the closing dialog, closes the current screen and repaints; the callers then close the
	 * map.
	 */
	private void exitApp() {
		Screen state = currentScreen;		
		state.showDialog( Localizer.getInstance().getString( "MsgClsApp" ), -1, AppConstants.dialogIcon, (byte)5, -1, false, false);
		state.close();	
		repaintView();
	}
	
	/**
	 * Runs a long press: the engine checks the position against the stored hit, and the result may
	 * switch screens. It always repaints, even after a failure.
	 */
	private void applyAction( int x, int y, HitResult hr) {
		try {
			if ( currentScreen != null ) {	
				HitResult result = engine.checkPosition(  x,  y, hr );
				int move;
				if ( ( move = currentScreen.handleCommand( result.id, result.type, result.code ) ) > 0 ) {
				    switchScreen( move );
				}						
			} 
		} catch (Exception anything) {
			anything.printStackTrace();			
		}
	    repaintView();
	}
	
	/**
	 * Returns the hit even when the press switched screens. It returns null if there is no current
	 * screen or if the engine lookup throws.
	 */
	private HitResult queryAt( int x, int y ) {		
		HitResult item = null;
		try {
			if ( currentScreen != null ) {	
               item = engine.getPositionResult( x, y );
				int move;
				if ( ( move = currentScreen.handleCommand( item.id, item.type, item.code ) ) > 0 ) {
				switchScreen( move );
				}
			} 
		} catch (Exception anything) {
			anything.printStackTrace();			
		}
	    repaintView();
		return item;
	}
	
	private HitResult lookupAction( int x, int y, HitResult hr ) {
		HitResult action = null;
		action = engine.checkPositionAlt( x, y, hr ); 
		return action;
	}
	
	
	
	private HitResult queryTile( int x, int y ) {
		HitResult item = null;
		item = engine.getPositionAt( x, y );
		return item;
	}
	
	/**
	 * When AppConfig.supportsHttps is false, the app also closes and shuts the midlet down after
	 * opening the number.
	 */
	public final void startCall( String number ){
		try {	
			game.openUrl( number, false );	
			if ( !(AppConfig.supportsHttps())) {
			exitApp();
			game.midlet.shutdown();
		    }
		} catch (Throwable anything) {
			anything.printStackTrace();			
		}
	}
	
	public final void dial( String number ){
		if ( !UnitFormatter.isEmpty( number ) ) {					
			String cleanNumber =  stripNonDigits( number) ;
			game.midlet.callNumber( cleanNumber );
		}
	}
	
	/**
	 * Keeps only the digits and, in some cases, the first character. Because && binds tighter than
	 * ||, that character is kept when it is '*', or when it is '+' and plusAllowed is false. With
	 * plusAllowed false, "+49 (30) 123" gives "+4930123"; with it true, the result is "4930123".
	 * "*21#" gives "*21".
	 */
	private String stripNonDigits( String number ){
		if ( ( number == null ) || ( number.length() == 0 ) ) return "";
		final int length = number.length();
		StringBuffer buffer = new StringBuffer();
		if (number.charAt(0) == '+' && !game.settings.plusAllowed || number.charAt(0) == '*' ) buffer.append(number.charAt(0));
		for ( int i = 0; i < length; i++ ) {
			if ( Character.isDigit( number.charAt( i ) ) ) {
				buffer.append( number.charAt( i ) );
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Stores the saved position for a screen.
	 */
	public final void putPosition( int screen, int pos ) {
		screenPositions.put( new Integer( screen ), new Integer( pos ) );
	}
	
	/**
	 * Returns the previous Id in the history.
	 */
	public final int getPreviousScreen( int id ) {
		// Returns the top of the history unless it equals id, in which case it returns the entry
		// below it. With [101,1100,113], id 113 gives 1100 and id 1100 gives 113; fewer than two
		// entries give 101.
		if ( history.size() < 2 ) return 101;
		int screen = ((Integer)history.peek()).intValue();
		if ( id != screen ) return screen;
		
		return ( (Integer)history.elementAt( history.size() - 2 ) ).intValue();
		
	}
	
	public static boolean isModal( int screen ) {
		switch ( screen ) {
			case 101:
			case 1100:
            case 1101:
			case 1102:
			case 1103:
		   case 12641:
				return true;

			default:
				return false;
		}
	}

	/**
	 * Removes the screen id from the screen's history
	 * 
	 * @param screen
	 */
	public final void removeScreen( final int screen ) {
		if ( history != null ) {
			// removeElement drops only the first matching Integer, compared by value.
			history.removeElement( new Integer( screen ) );
		}
	}
	
	public static boolean isAhead() {
	// Returns false without an instance; otherwise it is true only when the canvas is wider than
	// it is tall.
	if (instance == null ) return false;
		if (instance.gameState.width > instance.gameState.height ) {
			return true;
		} 
		return false;
	}
	
	public final int count() {
		return 0;
	}	

}
