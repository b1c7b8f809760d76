/*
 * Builds and handles the voice navigation form for screen 1121. The form has a source picker (item
 * 105), a destination picker (106), buttons to navigate, calculate a route or run a demo, and a
 * menu. Chosen addresses are kept in the shared MapController as lastRequest and pendingRequest.
 * Before another screen is opened to pick an address, postSelection pushes a Layout onto the prefs
 * stack. When this screen is built again, populateMenu pops that entry and copies its address into
 * the matching slot. handleCommand maps each command id to a returned screen id or 0.
 */
package unnamed;

public final class VoiceNavMenu extends Screen2 {
	/**
	 * Screen id passed to the constructor; Back pushes a pending selection again only when this id
	 * is 104 to 109 or 114.
	 */
	private int stage2;
	/**
	 * Type of the last pending entry that populateMenu popped; the Back command reuses it.
	 */
	private int slot;
	public MapController navState = MainScreenManager.getInstance().appState;

	public VoiceNavMenu(FormManager formManager, int id) {
		super(formManager, 1121);
		this.stage2 = id;
		onReset();
		populateMenu(formManager);
	}

	private void populateMenu(FormManager formManager) {
		Object obj = null;
		formManager.setTitle(LocalizedStrings.getInstance().getString("TCalcVoiceNav"));
		// Only an entry tagged with this screen's id 1121 is popped, so entries for other screens
		// stay on the stack. Type 105 fills the source and type 106 the destination; a null
		// address leaves the slot unchanged.
		if (!MainScreenManager.getInstance().prefs.isEmpty()
				&& ((Layout) MainScreenManager.getInstance().prefs.peek()).screenId == 1121) {
			Layout pendingResult = (Layout) MainScreenManager.getInstance().prefs.pop();
			this.slot = pendingResult.type;
			if (pendingResult.type == 105) {
				if ((obj = pendingResult.address) != null) {
					navState.lastRequest = (Address) obj;
				}
			} else if (pendingResult.type == 106 && (obj = pendingResult.address) != null) {
				navState.pendingRequest = (Address) obj;
			}
		}

		formManager.addLabel(-1, LocalizedStrings.getInstance().getString("Src"));
		formManager.addChoiceEx(105, null,
				Screen2.buildSearchMenu(1121, navState.lastRequest, true), false,
				0, false);
		TreeItem sourceItem;
		// When the source item's label is empty and the profile has a home name, the source
		// defaults to the GPS position; its geoPoint is set only when getLoginStatus() is 2.
		if ((sourceItem = view.getItemData(105)) != null && StringUtil.isEmpty(sourceItem.label)
				&& !StringUtil.isEmpty(navState.userProfile.homeName)) {
			if (navState.lastRequest == null) {
				navState.lastRequest = new Address();
			}

			if (navState.getLoginStatus() == 2) {
				navState.lastRequest.geoPoint = navState.getCurrentLocation();
			}

			navState.lastRequest.setNameKey("GPSPos");
			view.updateItem(105,
					new TreeItem(LocalizedStrings.getInstance().getString("GPSPos"), navState.lastRequest));
		}

		formManager.addLabel(-2, LocalizedStrings.getInstance().getString("Dst"));
		formManager.addChoiceEx(106, null,
				Screen2.buildSearchMenu(1121, navState.pendingRequest, false), false,
				0, false);
		formManager.addButton(107, "center-button", LocalizedStrings.getInstance().getString("Nav"));
		formManager.addButton(108, "center-button",
				LocalizedStrings.getInstance().getString("CalculateRoute"));
		formManager.addButton(102, "center-button", LocalizedStrings.getInstance().getString("NavDemo"));
		TreeItem menu;
		(menu = new TreeItem())
				.addChild(new TreeItem(LocalizedStrings.getInstance().getString("MRoutConfig"),
						new Integer(111)));
		menu.addChild(new TreeItem(LocalizedStrings.getInstance().getString("Clr"), new Integer(112)));
		menu.addChild(new TreeItem(LocalizedStrings.getInstance().getString("THlp"), new Integer(302)));
		menu.addChild(new TreeItem(LocalizedStrings.getInstance().getString("MMain"), new Integer(301)));
		formManager.showMenu(120, LocalizedStrings.getInstance().getString("BMenu"), menu);
		formManager.showSecondaryMessage(300, LocalizedStrings.getInstance().getString("BBack"));
		// The item id that isAvailable saved under stage is passed to deleteItem when the form is
		// rebuilt.
		if ((obj = navState.getAttribute(stage)) != null) {
			formManager.deleteItem(((Integer) obj).intValue());
		}

		// Combo entry 107 in both pickers is set when a transaction with pending data exists, and
		// entry 114 is set when favorites are stored.
		boolean selected = MainScreenManager.getInstance().appState.transaction != null
				&& MainScreenManager.getInstance().appState.transaction.pendingData != null;
		view.setComboItemSelected(105, new Integer(107), selected);
		view.setComboItemSelected(106, new Integer(107), selected);
		selected = StorageManager.getInstance().getFavorites() != null;
		view.setComboItemSelected(105, new Integer(114), selected);
		view.setComboItemSelected(106, new Integer(114), selected);
	}

	public final int handleEvent(ItemGroup event) {
		// An event whose startIndex is 4 returns 113; every other event goes to Screen2.
		return event.startIndex == 4 ? 113 : super.handleEvent(event);
	}

	public final int handleCommand(int commandId, int param1, int param2) {
		switch (commandId) {
		case 102:
			return startRoute(true);
		case 105:
			return handleResult(105);
		case 106:
			return handleResult(106);
		case 107:
			return startRoute(false);
		case 108:
			// A route is calculated only when GpsHelper.moveItem accepts items 105 and 106; when
			// units is 1, the method returns screen 1124 instead of requesting the route.
			if (GpsHelper.moveItem(view, 105, 106,
					false, false)) {
				if (navState.userProfile.units == 1) {
					return 1124;
				} else {
					Screen2.refreshDestination();
					navState.requestRoute(navState.lastRequest.geoPoint, navState.pendingRequest.geoPoint,
							false);
					return 113;
				}
			} else {
				return 0;
			}
		case 110:
			return 0;
		case 111:
			return 1122;
		case 112:
			navState.resetMapState(true);
			// Clear resets the map state and returns 1121, this screen's own id.
			return 1121;
		case 120:
		case 121:
			return 0;
		case 300:
			// On Back, when the screen was opened with one of these ids, the stored slot is pushed
			// again before Screen2 handles the command, so the next build of this screen pops it.
			switch (stage2) {
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 114:
				postSelection(slot);
				break;
			default:
				break;
			}

			return super.handleCommand(commandId, param1, param2);
		default:
			return super.handleCommand(commandId, param1, param2);
		}
	}

	private int startRoute(boolean demo) {
		// The session is reset before routeFlag records whether this is the demo run; startRouting
		// is reached only when moveItemChecked accepts both items.
		navState.resetSession();
		navState.routeFlag = demo;
		return !GpsHelper.moveItemChecked(view, 105, 106, false, true, demo) ? 0
				: startRouting(true);
	}

	private int handleResult(int itemId) {
		Address gpsAddress = new Address();
		int selection;
		// The picked entry's value decides the path. 10222 and 1022 push a pending selection and
		// return GpsHelper.getItemResource with false or true. -20 puts the GPS position into the
		// item, stores it as lastRequest and returns 0. Any other value pushes a pending selection
		// and is returned unchanged.
		if ((selection = ((Integer) view.getItemData(itemId).value).intValue()) == 10222) {
			postSelection(itemId);
			return GpsHelper.getItemResource(false);
		} else if (selection == 1022) {
			postSelection(itemId);
			return GpsHelper.getItemResource(true);
		} else if (selection == -20) {
			// geoPoint stays unset unless getLoginStatus() is 2.
			if (navState.getLoginStatus() == 2) {
				gpsAddress.geoPoint = navState.getCurrentLocation();
			}

			gpsAddress.setNameKey("GPSPos");
			navState.lastRequest = gpsAddress;
			view.updateItem(itemId,
					new TreeItem(LocalizedStrings.getInstance().getString("GPSPos"), gpsAddress));
			return 0;
		} else {
			postSelection(itemId);
			return selection;
		}
	}

	public final String toString() {
		return null;
	}

	private static void postSelection(int itemId) {
		TreeItem selectItem = new TreeItem(LocalizedStrings.getInstance().getString("BSelect"), new Integer(306));
		// Tagged with screen id 1121 and itemId so that populateMenu finds this entry on the next
		// build; the attached item carries "BSelect" with value 306.
		Layout pending = new Layout(selectItem, false, 1121, null, 0, itemId);
		MainScreenManager.getInstance().prefs.push(pending);
	}

	private void onReset() {
		itemKey = (new StringBuffer(LocalizedStrings.getInstance().getString("TCalcVoiceNav"))).append("-")
				.append(LocalizedStrings.getInstance().getString("THlp")).toString();
		itemIndex = 22;
	}

	public final boolean isAvailable(MapController state) {
		// Records the focused item id under stage before Screen2 decides availability;
		// populateMenu reads it back on the next build.
		state.setAttribute(stage, new Integer(view.getCurrentItemId()));
		return super.isAvailable(state);
	}
}
