package unnamed;

/**
 * The screen that shows ad result information in a full screen dialog
 *
 */
public final class AdResultScreen extends ListScreen {

	/**
	 * Creates a new form that shows advertisement result
	 * @param viewManager		The manager that coordinates views and commands
	 */
	public AdResultScreen(FormManager viewManager, int id) {
		super(viewManager, id);
		// The title is set before the menu is built; setupTitle changes it only for id 1024.
		setupTitle(id);
		populateMenu(viewManager);
	}

	
	/**
	 * Takes the current advertisement list and builds a UI form and some item sets
	 * @param view  	The view whose title is set
	 */
	private void populateMenu(FormManager view) {
		// Get a reference to the localization function
		final LocalizedStrings loc = LocalizedStrings.getInstance();
		view.setTitle(loc.getString("MSales"));

		TreeItem items = new TreeItem();
		AdList advIndex;
		ProfileData[] listArray;
		// Add the advertisement items if any exist
		if ((advIndex = MainScreenManager.getInstance().appState.getNavigator()) != null && advIndex.hasAds()
				&& (listArray = advIndex.ads) != null) {
			// Now add all available advertisements
			int limit = listArray.length;
			for (int n = 0; n < limit; n++) {
				// Each ad gets id 500 + n and a 1-based position. Example: three ads get ids 500
				// to 502 and positions 1 to 3.
				listArray[n].apply(this.view,
						500 + n, //unique ID
						n + 1,
						"advertisement_result_item", 
						"top-full");
			}
			
			// Ad section options
			TreeItem adOptionsMenu[] = buildNavItems();
			TreeItem main = new TreeItem(adOptionsMenu);
			main.label = loc.getString("MOptions");
			items.addChild(main);
			items.addChild(new TreeItem(loc.getString("Call"), new Integer(5046)));
			items.addChild(buildMoreInfo(true, true));
			
			// Add links to info sections
			TreeItem views = new TreeItem(adOptionsMenu);
			views.addChild(new TreeItem(loc.getString("Call"), new Integer(5046)));
			addAdLinks(views, true, true);

			// Show secondary menu with links only
			views.label = "";
			this.view.showSecondaryMenu(122, "", views);
			
			//Help section options
			items.addChild(new TreeItem(loc.getString("THlp"), new Integer(302)));
			items.addChild(new TreeItem(loc.getString("MMain"), new Integer(301)));
			
			// Show menu
			this.view.showMenu(120, loc.getString("BMenu"), items);
			
			// Buttons are updated for the selected item before the click is tracked.
			updateButtons();
			// Mark ad has been selected once
			trackAdClick(1);
		}

		// Always add active Back option to exit the advertisement screen
		this.view.showSecondaryMessage(300, loc.getString("BBack"));
	}
	
	
	/** Process the key press
	 * @param event the keyboard event
	 * @return the code of the next stage to process
	 */
	public final int onEvent(Event event) {
		int code = event.keyCode;
		if (code == 27) {
			// Close the ad list
			AdList adv = MainScreenManager.getInstance().appState.getNavigator();
			if (adv != null)
				adv.close();
			// Returns the current stage, staying on this screen.
			return stage;
		} else if (code == 23) {
			this.view.showStatusMessage(LocalizedStrings.getInstance().getString("MsgNotPlayed"), (byte) 5, 
					new TreeItem(LocalizedStrings.getInstance().getString("BOk"), new Integer(0)), null);
			// Keys 23 and 22 return the same code and never reach the parent handler.
			return -20000;
		} else if (code == 22) {
			// Dismiss the pending message
			this.view.dismiss(2000);
			return -20000;
		}

		return super.onEvent(event);
	}
	
	
	/**
	 * Process commands from any menu
	 * @param command		Code of command
	 * @param param			State of command
	 * @param vid			View id in which the command was issued
	 * @return the code of the next stage to process
	 */
	public final int onCommand(int command, int param, int vid) {
		MapController appState = MainScreenManager.getInstance().appState;
		ProfileData item;
		ProfileData sponsorData;
		String mediaFile;
		String[] sponsorInfo;
		// Get the currently selected item, and proceed according to its type
		switch (command) {
		// -1 is received when the selection changes.
		case -1:
			// If a new advertisement had been selected		
			view.setItemsSelected(5046, false);
			updateButtons();
			// Mark ad has been selected once
			trackAdClick(1);
			return 0;
		case 65:
			// Play the video of the ad
			item = (ProfileData)view.getCurrentItemData().value;
			// The click is counted before checking whether the ad has any media.
			trackAdClick(10);
			// Plays only when value 10 is not blank; value 11 is passed along with it.
			if (!StringUtil.isBlank(mediaFile = item.getValue(10)))
			{
				view.showStatusMessage(LocalizedStrings.getInstance().getString("MsgWaitMedia"), (byte) 5, null, null);
				SoundPlayer.playFile(mediaFile, 
									item.getValue(11), 
									(byte) 4);
			}		
			return 0;
		case 66:
			// Play the audio of the ad
			item = (ProfileData)view.getCurrentItemData().value;
			trackAdClick(10);
			if (!StringUtil.isBlank(mediaFile = item.getValue(8)))
            {
            	view.showStatusMessage(LocalizedStrings.getInstance().getString("MsgWaitMedia"), 
            										(byte) 5, null, null);
            	SoundPlayer.playFile(mediaFile, 
            						item.getValue(9), 
            						(byte) 3);
            }
			return 0;
		case 68:
			item = (ProfileData)view.getCurrentItemData().value;
			trackAdClick(10);
			// Show the text of the ad
            view.showStatusMessage(item.getValue(2), (byte) 4,
            		new TreeItem(LocalizedStrings.getInstance().getString("BOk"), new Integer(0)), null);
			return 0;
		case 69:
			sponsorData = (ProfileData)view.getCurrentItemData().value;
			sponsorInfo = new String[3];
			sponsorInfo[0] = sponsorData.getValue(20);
			// sponsorInfo holds the id, an action code and 0. The code differs per command: 10
			// here, 11, 5 and 4 below.
			sponsorInfo[1] = String.valueOf(10);
			sponsorInfo[2] = String.valueOf(0);
			launchAction(sponsorData.getValue(12), sponsorInfo);
			return 0;
		case 5000:
			sponsorData = (ProfileData)view.getCurrentItemData().value;
			sponsorInfo = new String[3];
			sponsorInfo[0] = sponsorData.getValue(20);
			sponsorInfo[1] = String.valueOf(11);
			sponsorInfo[2] = String.valueOf(0);
			appState.cache.refresh(sponsorInfo);
			// Commands that break still reach the parent handler; those that return 0 do not.
			break;
		case 5001:
		case 5044:
			sponsorData = (ProfileData)view.getCurrentItemData().value;
			sponsorInfo = new String[3];
			sponsorInfo[0] = sponsorData.getValue(20);
			sponsorInfo[1] = String.valueOf(5);
			sponsorInfo[2] = String.valueOf(0);
			appState.cache.refresh(sponsorInfo);
			break;
		case 5041:
		case 5042:
		case 5043:
		case 5050:
			sponsorData = (ProfileData)view.getCurrentItemData().value;
			sponsorInfo = new String[3];
			sponsorInfo[0] = sponsorData.getValue(20);
			sponsorInfo[1] = String.valueOf(4);
			sponsorInfo[2] = String.valueOf(0);
			appState.cache.refresh(sponsorInfo);
			break;
		case 5046:
			trackAdClick(3);
			break;
		default:
			//Let the parent state machine handle the events
			return super.onCommand(command, param, vid);
		}

		return super.onCommand(command, param, vid);
	}
	
		
	/**
	 * Sets footer F1 state according to the state of a selected item
	 */
	private void updateButtons() {
		try {
			// An item whose value is not ProfileData ends in the catch block below.
			ProfileData data = (ProfileData)view.getCurrentItemData().value;
			// With no session, the items that need one are disabled.
			if (data.session == null) {
				view.setItemsSelected(1200, false);
				view.setItemsSelected(5044, false);
				view.setItemsSelected(5040, false);
				view.setItemsSelected(5045, false);
				view.setItemsSelected(5054, false);
			} else {
				view.setItemsSelected(1200, true);
				view.setItemsSelected(5044, true);
				view.setItemsSelected(5040, true);
				view.setItemsSelected(5045, true);
				view.setItemsSelected(5054, true);
				
				view.releaseSoftKey(122);
			}
			
			// Enabled only when value 7 is not blank.
			view.setItemsSelected(5046, (StringUtil.isBlank(data.getValue(7))) ? false : true);
			
			boolean hasVideo = (StringUtil.isBlank(data.getValue(10))) ? false : true;
			boolean hasAudio = (StringUtil.isBlank(data.getValue(8))) ? false : true;
			boolean hasURL = (StringUtil.isBlank(data.getValue(12))) ? false : true;
			boolean hasAds = (StringUtil.isBlank(data.getValue(1))) ? false : true;
			
			// More info is enabled when any of the four values is present.
			view.setItemsSelected(1210, 
												(hasAudio||hasVideo||hasURL||hasAds) ? true : false);
			view.setItemsSelected(65, hasVideo);
			view.setItemsSelected(66, hasAudio);
			view.setItemsSelected(69, hasURL);
			view.setItemsSelected(68, hasAds);
			
		} catch (ClassCastException cce) {
			//Press 
			view.pressSoftKey(122);
			//hide the navigation button
			view.setItemsSelected(1200, false);
		}
	}
	
	
	public final String toString() {
		return "Result ("+stage+")";
	}
	
	
	/**
	 * Builds the "more info" menu
	 * @param hasVideo
	 * @param hasAudio
	 * @return the menu item
	 */
	private TreeItem buildMoreInfo(boolean hasVideo, boolean hasAudio) {
		// Get a reference to the localization function
		final LocalizedStrings loc = LocalizedStrings.getInstance();
		
		TreeItem menu = new TreeItem("");
		menu.label = loc.getString("MoreInfo");
		menu.value = new Integer(1210);
		
		//Add the available items to the menu
		addAdLinks(menu, hasVideo, hasAudio);

		return menu;
	}


	/**
	 * Adds the media, link and text items of an ad to a menu
	 * @param menu
	 * @param hasVideo
	 * @param hasAudio
	 */
	private static void addAdLinks(TreeItem menu, boolean hasVideo, boolean hasAudio) {
		// Get a reference to the localization function
		final LocalizedStrings loc = LocalizedStrings.getInstance();
		
		// Adds one media entry only: audio just when there is no video. buildMoreInfo passes true
		// for both, so it always gets video.
		if (!hasVideo && hasAudio) {
			menu.addChild(new TreeItem(loc.getString("MAdvAu"), new Integer(66))); // play audio
		} else {
			menu.addChild(new TreeItem(loc.getString("MAdvVi"), new Integer(65))); // play video
		}
		menu.addChild(new TreeItem(loc.getString("MAdvURL"), new Integer(69)));
		menu.addChild(new TreeItem(loc.getString("MAdvDsc"), new Integer(68))); // show text
	}

	
	/**
	 * Builds the Navigate menu for advertisement result page
	 * @return the resulting navigation menu for advertisement result page
	 */
	private TreeItem[] buildNavItems() {
		TreeItem nav = new TreeItem("");
		nav.value =  new Integer(1200);
		//Add common commands
		addCommonItems(nav);
		nav.addChild(new TreeItem(LocalizedStrings.getInstance().getString("Nav"), new Integer(5044)));
		nav.addChild(getNavigationItem());
		nav.addChild(getHelpItem());

		// Prepare items to add for now
		TreeItem[] items = new TreeItem[nav.getChildCount()];
		// Copies the children into an array so they can seed other menus.
		for (int n = 0; n < nav.getChildCount(); n++)
			items[n] = nav.getChild(n);
		
		return items;
	}
	

	/**
	 * Chooses proper title for the help variant of the screen
	 * @param titleType
	 */
	private void setupTitle(final int titleType) {
		if (titleType == 1024) {
			itemKey = LocalizedStrings.getInstance().getString("MSales")+"-"+LocalizedStrings.getInstance().getString("THlp");
			itemIndex  = 59;
		}
	}
	

	/**
	 * @return whether there is a current screen position
	 */
	public final boolean hasAdResult() {
		int cpos;
		// -1 means there is no screen position.
		if ((cpos = MainScreenManager.getInstance().getScreenPosition()) == -1)
			return false;
		return true;
	}

	
	public final Address getHint(int hint) {
		Address address;
		// Only stage 1024 builds an address from the selected item. Hints 0, 1 and 4 set a name
		// key; other hints leave it unset.
		switch (stage) {
		case 1024:
			ProfileData item = (ProfileData)view.getCurrentItemData().value;
			
			address = new Address();
			address.geoPoint = item.session;
			switch (hint) { 
			case 0:
				address.setNameKey("TRouteDstFromAdvertise");
				break;
			case 1:
				address.setNameKey("TRouteSrcFromAdvertise");
				break;
			case 4:
				address.setNameKey("TWeatherFromAdvertise");
				break;
			default:
				break;
			}
			return address;
		default:
			return super.getHint(hint);
		}
	}


	/**
	 * Removes the selected item and updates the buttons
	 */
	public final void refresh() {
		// -1 means nothing is selected.
		if (view.getCurrentItemId() != -1) {
			view.deleteItem(view.getCurrentItemId());
			//Reset the buttons & menu
			updateButtons();
		}
	}
	
	private void trackAdClick(int kind) {
		// -1 means nothing is tracked.
		if(kind==-1) return;
		
		if (!(view.getCurrentItemData().value instanceof ProfileData)) return;
		//Start a request that a given ad has been seen
		MainScreenManager.getInstance().appState.getNavigator().setRequested(true);
		ProfileData item = (ProfileData)view.getCurrentItemData().value;
		// Queues one count of this kind for the user and the item's value 20.
		MainScreenManager.getInstance().appState.cache.queueRequest(
				MainScreenManager.getInstance().appState.userProfile.userId,
				item.getValue(20),
				kind, 1L, 0);
	}
}
