/*
 * Lists advertisement records from the map controller's data loader and builds the menus that act
 * on the focused record. Entering the screen adds each record as a display item with an id from
 * 500 upward. On screen 1025 the menu is not built at once: shownAt stores the display time, and
 * updateTimer builds the menu once 3000 ms have passed. refreshButtons enables menu groups
 * according to which fields of the focused SaveRecord are non-empty. sendAdAction and
 * cacheStore.sendArgs report actions together with the record's field 20, while handleAction
 * routes menu ids and passes most of them on to the superclass.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AdvertisementScreen extends MenuScreen2 {

	/**
	 * Upper bound of the id range 500 to 500+maxAdvertisements that handleAction treats as
	 * selecting a list record. It is read once, from AppConfig.getIndex(), when the class loads.
	 */
	private static final int maxAdvertisements = AppConfig.getIndex();
	/**
	 * Time in milliseconds at which the list on screen 1025 was shown, or -1 when no delayed menu
	 * is waiting; updateTimer reads it and resets it.
	 */
	private long shownAt;

	public AdvertisementScreen(FormScreen d, int screenId) {
		super(d, screenId);
	}

	public final void enter(FormScreen display, int screenId) {
		// Icons are cleared on this screen's own display field before the superclass enter runs.
		this.display.setIcons((Image[]) null);
		super.enter(display, screenId);
		// set result info
		loadAdvertisements(display);
	}

	/**
	 * Sets the title and adds one item for each record; the menus are then built at once, after a
	 * delay, or in their reduced form when there are no records.
	 */
	private void loadAdvertisements(FormScreen display) {
		// Resets the timestamp first, so a value left from an earlier visit cannot make
		// updateTimer build the menu.
		shownAt = -1;
		display.setTitle(StringResources.getInstance().translate("MSales"));
		// getDataLoader may return null, which is checked below together with hasRecords.
		ScreenBuilder dataLoader = AppContext.getInstance().mapController.getDataLoader();
		if (dataLoader != null && dataLoader.hasRecords()) {
			for (int i = 0, length = dataLoader.records.length; i < length; i++) {
				// Record i gets item id 500+i and position i+1; for example, the third record (i =
				// 2) gets id 502, which falls in the selection range checked in handleAction.
				dataLoader.records[i].addItem(this.display, 500 + i, i + 1, "advertisement_result_item", "top-full");
			}
			// add menu
			if (screenId != 1025) {
				// Screens other than 1025 build the full menu immediately; screen 1025 only
				// records the time, and updateTimer builds the menu later.
				showMenu(true);
			} else {
				shownAt = System.currentTimeMillis();
			}
		} else {
			// With no records, only the back or continue button is added: no menus are built and
			// no action is sent.
			showMenu(false);
		}
	}

	/**
	 * Shows menu and send POP event for the current selected item
	 *
	 * @param pop whether to build the menus
	 */
	private void showMenu(boolean pop) {
		StringResources res = StringResources.getInstance();
		// When pop is false, only the secondary button at the end of this method is added.
		if (pop) {
			// add menu
			MenuItem menu = new MenuItem();
			// The first main-menu entry is the id-1210 submenu that holds the advertisement
			// entries.
			menu.addChild(buildInfoMenu(true, true));
			// call 
			menu.addChild(new MenuItem(res.translate("Call"), new Integer(5046)));
			// Options
			MenuItem[] menuItems = buildMenuItems();
			// The same item objects from buildMenuItems go into the Options submenu here and are
			// added flat to the center menu below, so they appear in both menus.
			MenuItem options = new MenuItem(menuItems);
			options.title = res.translate("MOptions");
			menu.addChild(options);
			// build center menu
			MenuItem menuCenter = new MenuItem();
			// The center menu, registered as secondary menu 122, lists the advertisement entries,
			// Call, and the common options without nesting.
			addAdvertisementItems(menuCenter, true, true);
			menuCenter.addChild(new MenuItem(res.translate("Call"), new Integer(5046)));
			// add common options
			for (int i = 0; i < menuItems.length; i++) {
				menuCenter.addChild(menuItems[i]);
			}
			menuCenter.title = "";
			display.addMenuSecondary(122, "", menuCenter);
			// back / main
			menu.addChild(new MenuItem(res.translate("THlp"), new Integer(302)));
			menu.addChild(new MenuItem(res.translate("MMain"), new Integer(301)));
			// The main menu is registered under id 120 once all of its children are in place.
			display.setMenuItems(120, res.translate("BMenu"), menu);

			// Group states are set only after both menus have been registered; action code 1 is
			// then sent for the focused record.
			refreshButtons();
			sendAdAction(1);
		}
		// Screen 1025 gets a continue button with id 301; every other screen gets a back button
		// with id 300.
		if (screenId == 1025) {
			display.addSecondaryButton(301, res.translate("BCont"));
		} else {
			display.addSecondaryButton(300, res.translate("BBack"));
		}
	}

	/**
	 * Kind 27 resets the data loader and returns this screen's own id; kinds 23 and 22 show or
	 * remove a message; all other kinds go to the superclass.
	 */
	public final int handleEvent(UiEvent event) {
		switch (event.kind) {
		case 27:
			// Unlike loadAdvertisements, this line assumes getDataLoader returns a loader.
			AppContext.getInstance().mapController.getDataLoader().reset();
			return screenId;
		case 23:
			display.addMessage(StringResources.getInstance().translate("MsgNotPlayed"),
				(byte) 5,
				new MenuItem(StringResources.getInstance().translate("BOk"), new Integer(0)),
				null);
			// Both message cases return -20000 instead of a screen id.
			return -20000;
		case 22:
			display.removeMessage(2000);
			return -20000;
		default:
			return super.handleEvent(event);
		}
	}

	public final int handleAction(int message, int x, int y) {
		MapController ac = AppContext.getInstance().mapController;
		// Selecting a list item refreshes the groups and sends code 1 before the switch runs. Such
		// ids match no case, so they also reach the superclass through default.
		if (message >= 500 && message <= 500 + maxAdvertisements) {
			refreshButtons();
			sendAdAction(1);
		}
		switch (message) {
		// Behaves like a selection but returns 0 without calling the superclass.
		case -1:
			refreshButtons();
			sendAdAction(1);
			return 0;

		case 65:
			// Assumes the focused item's data id is a SaveRecord; if it is not, the
			// ClassCastException is not caught here.
			SaveRecord data = (SaveRecord) display.getCurrentItemData().id;
			// Code 10 is sent before the field is checked, so it is sent even when field 10 is
			// empty.
			sendAdAction(10);
			String value = data.getField(10);
			// If field 10 is set, a wait message is shown and fields 10 and 11 go to
			// Analytics.track with type 4. Entry 66 below does the same with fields 8 and 9 and
			// type 3.
			if (!StringUtils.isEmpty(value)) {
				display.addMessage(StringResources.getInstance().translate("MsgWaitMedia"),
					(byte) 5, null, null);
				String launchMessage = data.getField(11);
				Analytics.track(value, launchMessage, (byte) 4);
			}
			return 0;

		case 66:
			data = (SaveRecord) display.getCurrentItemData().id;
			sendAdAction(10);
			value = data.getField(8);
			if (!StringUtils.isEmpty(value)) {
				display.addMessage(StringResources.getInstance().translate("MsgWaitMedia"),
					(byte) 5, null, null);
				String launchMessage = data.getField(9);
				Analytics.track(value, launchMessage, (byte) 3);
			}
			return 0;

		case 68:
			data = (SaveRecord) display.getCurrentItemData().id;
			sendAdAction(10);
			// Entry 68 shows the record's field 2 as a message with an OK button.
			display.addMessage(data.getField(2),
				(byte) 4,
				new MenuItem(StringResources.getInstance().translate("BOk"), new Integer(0)),
				null);
			return 0;

		case 69:
			data = (SaveRecord) display.getCurrentItemData().id;
			// Entry 69 opens field 12 through openLink with the arguments {field 20, "10", "0"}
			// and sends no ad action.
			openLink(data.getField(12), new String[] {
				data.getField(20),
				String.valueOf(10),
				String.valueOf(0) });
			return 0;

		case 5000:
			data = (SaveRecord) display.getCurrentItemData().id;
			// Ids 5000, 5001/5044 and 5041–5043/5050 each send {field 20, code, "0"} to
			// cacheStore, with codes 11, 5 and 4 respectively. They then break, so the superclass
			// call at the end still runs.
			ac.cacheStore.sendArgs(new String[] {
				data.getField(20),
				String.valueOf(11),
				String.valueOf(0) });
			break;

		case 5001:
		case 5044:
			data = (SaveRecord) display.getCurrentItemData().id;
			ac.cacheStore.sendArgs(new String[] {
				data.getField(20),
				String.valueOf(5),
				String.valueOf(0) });
			break;

		case 5041:
		case 5042:
		case 5043:
		case 5050:
			data = (SaveRecord) display.getCurrentItemData().id;
			ac.cacheStore.sendArgs(new String[] {
				data.getField(20),
				String.valueOf(4),
				String.valueOf(0) });
			break;

		case 5046:
			// The Call entry (5046) sends action code 3 and then goes on to the superclass.
			sendAdAction(3);
			break;

		default:
			return super.handleAction(message, x, y);
		}
		// Cases that break reach the superclass here as well, while the cases that return 0 skip
		// it.
		return super.handleAction(message, x, y);
	}

	/**
	 * Sets menu group states from the focused record: groups 1200, 5044, 5040, 5045 and 5054
	 * depend on whether lastRecord is present, and the advertisement entries depend on fields 2,
	 * 8, 10 and 12.
	 */
	private void refreshButtons() {
		try {
			SaveRecord data = (SaveRecord) display.getCurrentItemData().id;
			if (data.lastRecord == null) {
				// Has no details
				display.setGroupSelected(1200, false);
				display.setGroupSelected(5044, false);
				display.setGroupSelected(5040, false);
				display.setGroupSelected(5045, false);
				display.setGroupSelected(5054, false);
			} else {
				// Has details
				display.setGroupSelected(1200, true);
				display.setGroupSelected(5044, true);
				display.setGroupSelected(5040, true);
				display.setGroupSelected(5045, true);
				display.setGroupSelected(5054, true);
				// clear menu center
				display.clearMenuFlag(122);
			}

			// The Call group 5046 is enabled only when field 7 is non-empty.
			boolean hasCallButton = !StringUtils.isEmpty(data.getField(7));
			display.setGroupSelected(5046, hasCallButton);
			boolean hasVideo = !StringUtils.isEmpty(data.getField(10));
			boolean hasAudio = !StringUtils.isEmpty(data.getField(8));
			boolean hasUrlWeb = !StringUtils.isEmpty(data.getField(12));
			boolean hasDescription = !StringUtils.isEmpty(data.getField(2));
			// onlyDescription is true only when field 2 is set and fields 10, 8 and 12 are all
			// empty. For example, with only field 2 set, spacer 68 is added and flag 122 stays
			// set; with field 10 also set, the flag is cleared.
			boolean onlyDescription = !hasVideo && !hasAudio && !hasUrlWeb;
			if (!hasDescription) {
				onlyDescription = false;
			}

			// enable / disable menu advert
			display.setGroupSelected(1210, hasAudio || hasVideo || hasUrlWeb
				|| hasDescription);
			display.setGroupSelected(65, hasVideo);
			display.setGroupSelected(66, hasAudio);
			display.setGroupSelected(69, hasUrlWeb);
			display.setGroupSelected(68, hasDescription);
			// build menu
			display.setMenuFlag(122);
			display.clearItems(KeyCodes.MENU_GROUP);
			if (onlyDescription) {
				display.addSpacer(KeyCodes.MENU_GROUP, 68);
			} else {
				display.clearMenuFlag(122);
			}
		} catch (ClassCastException ex) {
			// When the focused item's data is not a SaveRecord, flag 122 is set and the options
			// group 1200 is disabled; the other groups keep their previous state.
			display.setMenuFlag(122);
			display.setGroupSelected(1200, false);
		}
	}

	public final String toString() {
		return "Result (" + screenId + ")";
	}

	/**
	 * Builds the id-1210 submenu whose enabled state refreshButtons derives from fields 2, 8, 10
	 * and 12; both call sites enable both video and audio.
	 */
	private MenuItem buildInfoMenu(boolean enableVideo, boolean enableAudio) {
		StringResources res = StringResources.getInstance();
		MenuItem menu = new MenuItem("");
		menu.title = res.translate("MoreInfo");
		menu.id = new Integer(1210);
		addAdvertisementItems(menu, enableVideo, enableAudio);
		return menu;
	}

	/**
	 * Adds the entries in the order 68, 65, 66, 69, where 65 and 66 depend on their flags.
	 */
	private static void addAdvertisementItems(MenuItem item, boolean enableVideo, boolean enableAudio) {
		StringResources res = StringResources.getInstance();
		item.addChild(new MenuItem(res.translate("MAdvDsc"), new Integer(68)));
		// The video and audio entries are each added when enabled.
		if (enableVideo) {
			item.addChild(new MenuItem(res.translate("MAdvVi"), new Integer(65)));
		}
		if (enableAudio) {
			item.addChild(new MenuItem(res.translate("MAdvAu"), new Integer(66)));
		}
		item.addChild(new MenuItem(res.translate("MAdvURL"), new Integer(69)));
	}

	/**
	 * Collects the common items, entry 5044, the back item and the menu item; the parent with id
	 * 1200 is only a temporary container, and just its children are returned.
	 */
	private MenuItem[] buildMenuItems() {
		// build Options menu
		MenuItem menu = new MenuItem("");
		menu.id = new Integer(1200);
		MenuScreen2.addCommonItems(menu);
		// Show on map
		menu.addChild(new MenuItem(StringResources.getInstance().translate("Nav"), new Integer(5044)));
		// back /main
		menu.addChild(getBackItem());
		menu.addChild(getMenuItem());
		// Copies the children into an array so the same items can be added to two different menus.
		MenuItem[] items = new MenuItem[menu.childCount()];
		for (int k = 0; k < menu.childCount(); k++) {
			items[k] = menu.getChild(k);
		}
		return items;
	}

	/**
	 * Depends only on the application's current state not being -1; it does not look at the loaded
	 * records.
	 */
	public final boolean hasAdvertisements() {
		return ((AppContext.getInstance()).getCurrentState() != -1);
	}

	/**
	 * For screen 1024, builds a PlaceRecord from the focused record's lastRecord. save 0, 1 and 4
	 * choose the destination, source and weather types, and any other value leaves the type unset.
	 */
	public final PlaceRecord createPage(int save) {
		PlaceRecord res;
		switch (screenId) {
		case 1024: // from result
			SaveRecord sr = (SaveRecord) display.getCurrentItemData().id;
			res = new PlaceRecord();
			res.details = sr.lastRecord;
			switch (save) {
			case 0:
				res.setType("TRouteDstFromAdvertise");
				break;

			case 1:
				res.setType("TRouteSrcFromAdvertise");
				break;

			case 4:
				res.setType("TWeatherFromAdvertise");
				break;
			}
			return res;

		default:
			return super.createPage(save);
		}

	}

	/**
	 * Marks the data loader active and sends the action with the focused record's field 20 to the
	 * server URL from settings; -1 sends nothing. Every caller in this file passes 1, 3 or 10.
	 */
	private void sendAdAction(int action) {
		if (action != -1) {
			AppContext.getInstance().mapController.getDataLoader().setActive(true);
			SaveRecord data = (SaveRecord) display.getCurrentItemData().id;
			AppContext.getInstance().mapController.cacheStore.sendRequest(AppContext.getInstance().mapController.settings.serverUrl,
				data.getField(20),
				action,
				1L,
				0);
		}
	}

	/**
	 * Deletes the focused item when there is one, then recomputes the group states for whichever
	 * item is focused afterwards.
	 */
	public final void restoreFocus() {
		if (display.getCurrentItemId() != -1) {
			display.deleteItem(display.getCurrentItemId());
			refreshButtons();
		}
	}

	public final boolean updateTimer() {
		boolean ret = super.updateTimer();
		// The shownAt != -1 check makes this run once. For example, shownAt 10000 and now 13000
		// give a difference of 3000 ≥ 3000, so the menu is built, shownAt is reset and true is
		// returned.
		if (screenId == 1025 && (System.currentTimeMillis() - shownAt) >= 3000 && shownAt != -1) {
			shownAt = -1;
			showMenu(true);
			ret = true;
		}
		return ret;
	}

	/**
	 * Removes the items of MENU_GROUP, such as the spacer added by refreshButtons, before the
	 * superclass handles the dialog.
	 */
	public final boolean handleDialog(MapController ac) {
		display.clearItems(KeyCodes.MENU_GROUP);
		return super.handleDialog(ac);
	}

}
