/*
 * Provides the common behaviour for screens that list places. It builds menus as TreeNode trees
 * whose Integer values are command ids, and handleCommand dispatches those ids. Commands can set
 * the game's route source (currentItem) and destination (pendingItem), save favorites through an
 * InputScreen whose answer arrives in onFavoritDialogResult, show coupons or links, and send SMS
 * requests. Ids built by createLocationMenu (8000061, 8000062, 50001, 50011, 50101, 50451, 50611)
 * read the place through getPlace kind 5 where a kind is passed, while the plain ids read the
 * focused row. The static fields are shared by all instances. locationType is set when a pin menu
 * is built and read later by command 5064. needsRepaint acts as a periodic tick that drives the
 * weather overlay item 5086.
 */
package unnamed;

import java.util.Hashtable;

public abstract class LocationMenuScreen extends Screen {

	/**
	 * Shared by all instances and reset to false by each constructor. While it is false,
	 * needsRepaint and event kind 24 skip all weather work.
	 */
	public static boolean active = false;
	/**
	 * Time of the last overlay rotation, compared against 3000 ms in needsRepaint.
	 */
	private long lastSpeedCheckTime;
	public boolean nearFavoritePoint;
	/**
	 * Counts needsRepaint calls made while active. It is reset at 100, when day or night is
	 * rechecked.
	 */
	private static int tickCounter = 0;
	private static LazyImage noWeatherIcon;
	private static LazyImage speedUnitIcon;
	/**
	 * Unit system the cached speed icon was loaded for. A different value forces a reload.
	 */
	private static int lastSpeedUnit;
	/**
	 * Field of the weather record shown in item 5086. It is advanced modulo the field count at
	 * most every 3 s.
	 */
	private static int weatherFieldIndex;
	public MapController gameState = null;
	public boolean favoritAdded;
	/**
	 * Pin type of the last menu built by createLocationMenu. Because it is static, command 5064 on
	 * any instance picks the details screen from it.
	 */
	private static int locationType;
	private InputScreen favoritDialog;
	/**
	 * Favorites limit: with 30 stored entries the list counts as full.
	 */
	public int maxFavorites = 30;
	/**
	 * Place picked from the pin menu for a new favorite. It is null when the favorite comes from a
	 * list row, and that null lets modal screens tag the record FavoritFromMap.
	 */
	public PlaceRecord pendingLocation;

	public LocationMenuScreen(final ScreenController screenController, final int id) {
		super(screenController, id);
		active = false;
		if (gameState == null) {
			this.gameState = MainScreenManager.getInstance().game;
		}
	}

	public void onUpdate() {
	}

	/**
	 * The place a command acts on. By default the focused row's place, which is also added to the
	 * place history; screens whose rows are not places override it.
	 */
	public PlaceRecord getPlace(int kind) {
		// The kind argument is unused by this default. The cast throws if the focused row holds
		// something other than a PlaceRecord.
		PlaceRecord place = (PlaceRecord) this.controller.getCurrentLabelInfo().value;
		MainScreenManager.getInstance().game.addToList(place);
		return place;
	}

	/**
	 * The ad a place command acts on: the ad of the open ad popup, or null when none is shown (a
	 * popup gone by itself is marked shown and stays the active overlay).
	 */
	public AdItem getSelectedAd() {
		if (Screen.activeOverlay == null || Screen.activeOverlay.isHidden()) {
			return null;
		}
		return MainScreenManager.getInstance().game.getResourceCache().getCurrentAd();
	}

	public void storeSelectedIndex() {
		TreeNode node;
		// Matches the focused place against the active request's items by identity (==), not
		// equals. The index is stored as a byte, so index 130 would be stored as -126.
		if ((node = this.controller.getCurrentLabelInfo()) != null) {
			if (node.value != null && node.value instanceof PlaceRecord) {
				PlaceRecord thisRecord = (PlaceRecord) node.value;
				ListScroller request;
				if (((request = MainScreenManager.getInstance().game.activeRequest) != null)
						&& request.items != null) {
					final Paintable[] items = request.items;
					for (int i = 0; i < items.length; i++) {
						if (thisRecord == items[i]) {
							MainScreenManager.getInstance().game.selectedResult = (byte) i;
							break;
						}
					}
				}
			}
		}
	}

	public boolean canLeave(final MapController game) {
		// The result index is recorded before leaving, whatever the superclass then decides.
		this.storeSelectedIndex();
		return super.canLeave(game);
	}

	public final void showGpsMenu() {
		// An empty cell title offers to set GPS (Yes gives 5058). Otherwise map status 1 shows
		// WGPSForMapCenter with OK giving 5057, and any other status shows CheckGPS.
		if (!MainScreenManager.getInstance().game.settings.cellTitle.equals("")) {
			if (MainScreenManager.getInstance().game.getMapStatus() == 1) {
				showDialog(Localizer.getInstance().getString("WGPSForMapCenter"), -1, AppConstants.DIALOG_STYLE,
						new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(5057)),
						(TreeNode) null, (byte) 2, screenId, false, true);
			} else {
				showDialog(Localizer.getInstance().getString("CheckGPS"), -1, AppConstants.DIALOG_STYLE,
						new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(0)),
						(TreeNode) null, (byte) 2, screenId, false, true);
			}
		} else {
			showDialog(Localizer.getInstance().getString("SetGPS"), -1, AppConstants.DIALOG_STYLE,
					new TreeNode(Localizer.getInstance().getString("BYes"), new Integer(5058)),
					new TreeNode(Localizer.getInstance().getString("BNo"), new Integer(0)),
					(byte) 2, screenId, false, true);
		}
	}

	public int handleCommand(final int command, final int i, int k) {
		final Localizer localizer = Localizer.getInstance();
		final MapController game = MainScreenManager.getInstance().game;
		int newState;
		PlaceRecord place;
		HistoryEntry entry;


		switch (command) {
			case 800006:
			// 800006 and 8000061 clear walking, 8000062 sets it. Both set the GPS position as
			// source, and a route is started only when checkGpsPosition passes; otherwise 0 is
			// returned.
			case 8000061:
				MainScreenManager.getInstance().game.settings.walking = false;
				setGpsLocation(command);
				if (GpsRouteHelper.checkGpsPosition(this.controller, localizer.getString("GPSPos"), false, true)) {
					return Screen.startRoute(true);
				}
				break;

			case 8000062:
				MainScreenManager.getInstance().game.settings.walking = true;
				setGpsLocation(command);
				if (GpsRouteHelper.checkGpsPosition(this.controller, localizer.getString("GPSPos"), false, true)) {
					return Screen.startRoute(true);
				}
				break;

			// From Address
			case 5000:
			case 50001: {
				AdItem ad;
				// An open ad popup wins over the focused row, and the ad's target becomes a new
				// place tagged LocationFromAd. Otherwise 5000 reads kind 1 and 50001 reads kind 5.
				if ((ad = this.getSelectedAd()) == null) {
					game.currentItem = getPlace(command == 5000 ? 1 : 5);
					game.setValue(screenId, game.currentItem);
				} else {
					game.currentItem = new PlaceRecord();
					game.currentItem.extraData = new Location(ad.getTarget());
					game.currentItem.setCategoryCode("LocationFromAd");
				}
			}
			break;

			// To Address
			case 5001:
			case 50011: {
				AdItem ad;
				if ((ad = this.getSelectedAd()) == null) {
					game.pendingItem = getPlace(command == 5001 ? 0 : 5);
					game.setValue(screenId, game.pendingItem);
				} else {
					game.pendingItem = new PlaceRecord();
					game.pendingItem.extraData = new Location(ad.getTarget());
					game.pendingItem.setCategoryCode("LocationFromAd");
				}
				// Both sources of destination lead to screen 1121.
				return 1121;
			}
			case 42:
				// Connection state 1 shows the pending message, where Register gives 70 and so
				// screen 1162. State 0 shows the teaser with OK only. Any other state requests a
				// push.
				if (this.gameState.connectionState == 1) {
					showDialog(Localizer.getInstance().getString("friendsPendingMessage"), -1,
							AppConstants.DIALOG_STYLE, new TreeNode(Localizer.getInstance().getString("MsgTeaserRegisterNow"), new Integer(70)),
							new TreeNode(Localizer.getInstance().getString("MsgTeaserRegisterLater"), new Integer(0)), (byte) 5,
							screenId, false, true);
				} else if (this.gameState.connectionState == 0) {
					showDialog(Localizer.getInstance().getString("friendsTeaserMessage"), -1,
							AppConstants.DIALOG_STYLE, new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(0)),
							(TreeNode) null, (byte) 5, screenId, false, true);
				} else {
					game.requestPush(true);
				}
				break;

			case 70:
				return 1162;

			case 306:
				// Go back to previous screen
				entry = (HistoryEntry) MainScreenManager.getInstance().uiState.pop();
				entry.place = getPlace(3);

				entry.node = null;
				game.setValue(screenId, getPlace(-1));
				MainScreenManager.getInstance().uiState.push(entry);
				return entry.screenId;

			// Add to favorites
			case 5010:
			case 50101: {
				// pendingLocation is cleared first and set only for 50101. The name dialog (id
				// 5049) is prefilled with the place title, or with an empty string when there is
				// none.
				if (hasRoomForFavorite()) {
					String favoritName = "";
					pendingLocation = null;
					PlaceRecord record = getPlace(command == 5010 ? -1 : 5);
					pendingLocation = (command == 50101) ? record : null;
					if (record != null && record.getTitle() != null) {
						favoritName = record.getTitle();
					}
					favoritDialog = new InputScreen(5049, localizer.getString("WFavoritName"),
							0, favoritName);
					favoritDialog.setListener(this);
					favoritDialog.getActionId();
				} else {
					showDialog(Localizer.getInstance().getString("EFavoritFull"), -1, AppConstants.DIALOG_STYLE, new TreeNode(localizer.getString("CommandOk"), new Integer(0)), null, (byte) 5, screenId, false, true);
				}
				break;
			}

			case 5045:
			case 50451:
				// 5045 reads kind 4 and 50451 reads kind 5. The place is handed to screen 1023,
				// which is returned.
				game.setValue(1023, getPlace(command == 5045 ? 4 : 5));
				return 1023;

			case 5090:
				// Turning weather on refreshes the screen first. The forecast is then requested
				// for the home place in either case.
				if (MainScreenManager.getInstance().game.settings.showWeather == 0) {
					MainScreenManager.getInstance().game.settings.showWeather = 1;
					this.onUpdate();
				}
				requestWeather();
				break;

			case 5091:
				// Toggles between 0 and 1: 1 - 1 gives 0 and 1 - 0 gives 1. Turning it off also
				// removes the overlay item 5086.
				newState = 1 - MainScreenManager.getInstance().game.settings.showWeather;
				MainScreenManager.getInstance().game.settings.showWeather = newState;

				this.onUpdate();

				if (newState == 0) {
					this.controller.removeItem(5086);
				}

				break;

			// Call location
			case 800004:
				GpsRouteHelper.startCall();
				break;

			// Send location
			case 5061:
			case 50611:
				// Only checkAllowed == 1 proceeds. The place must then have a location that is not
				// the origin to open screen 11641; otherwise 0 is returned with no message.
				if (game.checkAllowed(2100000) == 1) {
					if ((place = getPlace(command == 5061 ? -1 : 5)).getExtraData() != null && !place.getExtraData().isOrigin()) {
						MainScreenManager.getInstance().game.setValue(11641, place);
						return 11641;
					}
				} else {
					onFeatureUnavailable();
				}
				break;

			//show coupon
			case 5051:
				place = null;
				try {
					// The row value may be the place itself or a MapMarker targeting it. If both
					// casts fail, place stays null and no dialog appears.
					place = (PlaceRecord) this.controller.getCurrentLabelInfo().value;
				} catch (ClassCastException cce) {
					try {
						place = (PlaceRecord) ((MapMarker) this.controller.getCurrentLabelInfo().value).target;
					} catch (Exception e) {
					}
				}
				if (place != null && !UnitFormatter.isEmpty(place.getExtra("CouponContent"))) {
					showDialog(place.getExtra("CouponContent"),
							-1, AppConstants.DIALOG_STYLE, new TreeNode(localizer.getString("CommandOk"), new Integer(0)),
							null, (byte) 4, screenId, false, true);
				}
				break;
			case 5052:
				ForecastItem forecast;
				boolean isValid;
				// An invalid coupon with extras replaces the focused widget with an empty
				// container at the same posY and shows the info text, whose OK gives 5053. A valid
				// coupon opens screen 120. An invalid one with no extras falls through to 5053.
				if (!(isValid = (forecast = (ForecastItem) (this.controller.getCurrentLabelInfo()).value).isValidCoupon()) && forecast.getExtraCount() > 0) {
					Widget2 widget;
					LayoutContainer container;
					(container = new LayoutContainer((widget = this.controller.getFocusedItem()).screenId, 0)).posY = widget.posY;
					showDialog(forecast.buildInfoText(false), -1,
							AppConstants.DIALOG_STYLE, new TreeNode(localizer.getString("CommandOk"), new Integer(5053)),
							null, (byte) 5, screenId, false, true);
					((LayoutContainer) widget.parent).replaceItem(widget, container);
					return 0;
				} else if (isValid) {
					game.setValue(120, new Object[]{forecast, "", localizer.getString("MoreInfo")});
					return 120;
				}
				// falls through
			case 5053:
				Widget2 widget1;
				LayoutContainer wdg;
				(wdg = new LayoutContainer((widget1 = this.controller.getFocusedItem()).screenId, 0)).posY = widget1.posY;
				((LayoutContainer) widget1.parent).replaceItem(widget1, wdg);
				break;
			// Browse to the tag link
			case 5060:
				try {
					// Same fallback as the coupon case: either a ForecastItem row or a MapMarker
					// whose target is one. Other values do nothing.
					GpsRouteHelper.openLink(((ForecastItem) this.controller.getCurrentLabelInfo().value).note, null);
				} catch (ClassCastException cce) {
					try {
						GpsRouteHelper.openLink(((ForecastItem) ((MapMarker) this.controller.getCurrentLabelInfo().value).target).note, null);
					} catch (Exception e) {
					}
				}
				break;
			// Show location details
			case 5064:
				// Uses the type of the last pin menu built: 1 gives 114, 11 gives 1272, any other
				// gives 107.
				switch (locationType) {
					case 1:
						return 114;
					case 11:
						return 1272;
					default:
						return 107;
				}

			case 83:
				// The OK ids 86, 87 and 89 send the matching SMS below. The No ids 90 to 92 do
				// nothing.
				return this.showConfirmDialog("subscribe_sms_message", 86, 90);
			case 84:
				return this.showConfirmDialog("unsubscribe_sms_message", 87, 91);
			case 85:
				return this.showConfirmDialog("retrieve_password_sms_message", 89, 92);
			case 86:
				openUrlWithParams("subscribe_sms_number", "subscribe_sms_word");
				break;
			case 87:
				openUrlWithParams("unsubscribe_sms_number", "unsubscribe_sms_word");
				break;
			case 89:
				openUrlWithParams("retrieve_password_sms_number", "retrieve_password_sms_word");
				break;
			case 90:
			case 91:
			case 92:
				break;
			default:
				return super.handleCommand(command, i, k);
		}
		return 0;
	}

	private boolean hasRoomForFavorite() {
		final TreeNode[] favorites = this.gameState.nodes;
		// A null list counts as having room.
		if (favorites != null && favorites.length >= maxFavorites) {
			return false;
		}
		return true;
	}

	public TreeNode createRouteMenu() {
		TreeNode menu;
		(menu = new TreeNode(
				Localizer.getInstance().getString("TRout"),
				new Integer(800005))).
				addChild(new TreeNode(Localizer.getInstance().getString("SelectAs") + Localizer.getInstance().getString("Src"), new Integer(5000)));
		// The parent node itself carries command 800005, with source (5000) and destination (5001)
		// as its children.
		menu.addChild(new TreeNode(Localizer.getInstance().getString("SelectAs") + Localizer.getInstance().getString("Dst"), new Integer(5001)));
		return menu;
	}

	public final TreeNode createMapMenu() {
		return createMapMenuItem();
	}

	public static TreeNode createMapMenuItem() {
		return new TreeNode(Localizer.getInstance().getString("MMap"), new Integer(800007));
	}

	public static TreeNode createAddToFavoritItem() {
		return new TreeNode(Localizer.getInstance().getString("AddToFavorit"), new Integer(5010));
	}

	public static void addHistoryItems(TreeNode node) {
		// Nothing is added while the history stack is empty. Otherwise the top entry's node name
		// and value are copied into a new child.
		if (!MainScreenManager.getInstance().uiState.isEmpty()) {
			HistoryEntry entry = (HistoryEntry) MainScreenManager.getInstance().uiState.peek();
			node.addChild(new TreeNode(entry.node.name, entry.node.value));
		}
	}

	public void onFavoritDialogResult(final int i) {
		final Localizer localizer = Localizer.getInstance();
		favoritAdded = false;

		// Only 1 (OK) is acted on. Any other value just detaches the listener below.
		if (i == 1) {
			// OK
			final PlaceRecord record;
			// An empty name is rejected only when the place also lacks a codeKey.
			if (UnitFormatter.isEmpty((record = getPlace(2)).codeKey)
					&& ((MultiLineTextItem) favoritDialog).text.equals("")) {
				showDialog(localizer.getString("EFavoritNameEmpty"), -1, AppConstants.DIALOG_STYLE,
						new TreeNode(localizer.getString("CommandOk"), new Integer(0)),
						(TreeNode) null, (byte) 5, screenId, false,
						true);
			} else {
				// The typed name is written into the record before the uniqueness check, so it
				// stays even when the favorite is rejected.
				record.title = ((MultiLineTextItem) favoritDialog).text;
				if (!isFavoritUnique(record)) {
					showDialog(localizer.getString("EFavoritExist"), -1, AppConstants.DIALOG_STYLE,
							new TreeNode(localizer.getString("CommandOk"), new Integer(0)),
							(TreeNode) null, (byte) 5, screenId, false,
							true);
				} else {
					// FavoritFromMap is set only on a modal screen, and only when the favorite did
					// not come from the pin menu.
					if (MainScreenManager.isModal(screenId)) {
						if (pendingLocation == null) {
							record.setCategoryCode("FavoritFromMap");
						}
					}
					gameState.addItem(record);
					MainScreenManager.getInstance().game.setValue(screenId, record);
					String thisTitle;
					// A space is appended only to a non-empty title, so "Home" becomes "Home " and
					// an empty title adds nothing between the two texts.
					if ((thisTitle = record.getTitle()).length() > 0) {
						thisTitle += " ";
					}
					favoritAdded = true;
					showDialog(localizer.getString("EFavoritTheItem") + " " + thisTitle + localizer.getString("EFavoritOkAdd"), -1,
							AppConstants.DIALOG_STYLE, null,
							(byte) 5, 2000, screenId, false,
							true);
				}
			}
		}

		// Detached after every result, OK or not.
		favoritDialog.setListener((LocationMenuScreen) null);
	}

	/**
	 * A favorite duplicates when its location equals the new one and either that location is valid
	 * or the labels match. It also duplicates when the new title is non-empty and equal to its
	 * title. Exceptions from the location test are ignored, so the title test still runs.
	 */
	public final boolean isFavoritUnique(PlaceRecord newItem) {
		TreeNode favorites[] = gameState.nodes;
		String name = newItem.getTitle();
		if (favorites != null) {
			for (int i = 0; i < favorites.length; i++) {
				PlaceRecord favourite = (PlaceRecord) favorites[i].value;
				if (favourite.getExtraData().equals(newItem.getExtraData())) {
					try {
						if (newItem.getExtraData().isValid()) {
							return false;
						} else { //undefined locations
							if (newItem.getLabel().equals(favourite.getLabel())) {
								return false;
							}
						}
					} catch (Exception e) {
					}
				}
				if (!UnitFormatter.isEmpty(newItem.getTitle())) {
					if (name.equals(favourite.getTitle())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public static TreeNode createLocationMenu(PinMarker pin) {
		Localizer localizer = Localizer.getInstance();
		TreeNode menu = new TreeNode();
		MapController game = MainScreenManager.getInstance().game;
		boolean coordsValid;
		PlaceRecord record = (PlaceRecord) pin.target;
		// Route items and source/destination items need valid coordinates, and 50451 is also
		// hidden when checkAllowed returns -1.
		coordsValid = record.getExtraData() != null
				&& record.getExtraData().isValid();
		locationType = pin.getType();
		// Directions by car and on foot
		if (coordsValid) {
			menu.addChild(new TreeNode(localizer.getString("DriveTo"), new Integer(8000061)));
			menu.addChild(new TreeNode(localizer.getString("WalkTo"), new Integer(8000062)));
			if (game.checkAllowed(2000010) != -1) {
				menu.addChild(new TreeNode(localizer.getString("TRouteWthFromMap"), new Integer(50451)));
			}
		}
		// Pin types 1 and 11 get no add-to-favorites item.
		if (locationType != 1
				&& locationType != 11) {
			menu.addChild(new TreeNode(localizer.getString("AddToFavorit"), new Integer(50101)));
		}
		if (coordsValid) {
			menu.addChild(new TreeNode(localizer.getString("SelectAs") + localizer.getString("Src"), new Integer(50001)));
			menu.addChild(new TreeNode(localizer.getString("SelectAs") + localizer.getString("Dst"), new Integer(50011)));
		}
		if (record != null
				&& pin.getType() == 1
				|| pin.getType() == 3
				|| pin.getType() == 5) {
			// Field 20 non-empty adds Call. The ForecastItem cast below fails silently for other
			// record types, leaving out the link item.
			if (!UnitFormatter.isEmpty(record.getField(20))) {
				menu.addChild(new TreeNode(localizer.getString("Call"), new Integer(800004)));
			}
			try {
				if (!UnitFormatter.isEmpty(((ForecastItem) record).note)) {
					menu.addChild(new TreeNode(localizer.getString("TagBrowseTo"), new Integer(5060)));
				}
			} catch (Exception e) {
			}
			if (record.getExtra("CouponContent") != null) {
				menu.addChild(new TreeNode(localizer.getString("MCOUPON"), new Integer(5051)));
			}
		}
		// The menu hides the item only for checkAllowed -1, while the handler acts only on 1.
		if (coordsValid && game.checkAllowed(2100000) != -1) {
			menu.addChild(new TreeNode(localizer.getString("sendViaSMS"), new Integer(50611)));
		}

		menu.addChild(new TreeNode(localizer.getString("MDetails"), new Integer(5064)));
		// The row position for the details screen is the pin id minus a base for its type, plus
		// 500. For example, a type 1 pin with id 725 gives 725 - 720 + 500 = 505 for screen 114.
		int k = pin.screenId, scrId = 0;
		if (locationType == 1) {
			k -= 720;
			scrId = 114;
		} else if (locationType == 11) {
			k -= 740;
			scrId = 1272;
		} else {
			k -= 701;
			scrId = 107;
		}
		MainScreenManager.getInstance().putPosition(scrId, k + 500);
		menu.addChild(new TreeNode(localizer.getString("BClose"), new Integer(
				800014)));
		return menu;
	}

	protected void showTrafficInfo() {
		final WeatherRecord weather = MainScreenManager.getInstance().game.locationStore;
		// With weather fields the icon path is shown. Without them, the noWeather image is loaded
		// once and cached in a static field.
		if (weather.hasFields()) {
			this.controller.addTextItemSimple(5086,
					weather.iconPath,
					AppConstants.OVERLAY_ALIGN,
					AppConstants.OVERLAY_COLOR);
		} else {
			if (noWeatherIcon == null) {
				noWeatherIcon = new LazyImage(ImageCache.getInstance().loadImage("onMap/noWeather.png"));
			}
			this.controller.addAnimItem(5086, noWeatherIcon, AppConstants.OVERLAY_ALIGN, AppConstants.OVERLAY_COLOR);
		}

		Widget2 widget;
		if ((widget = this.controller.findItem(5086)) != null) {
			widget.headerHeight = 6;
		}
	}

	private void showAlert(final String s, final int index) {
		this.controller.addPItem(5086, s, index);
	}

	private void showTwoLineAlert(final String s, final String s1) {
		this.controller.addPItemStr(5086, s, s1);
	}

	public final void updateSpeedDisplay() {
		// Nothing happens while the game needs a refresh. Otherwise item 5086 is removed and
		// re-added for the current field: 11 shows the icon, 12 the wind and 13 the temperature.
		// Any other value leaves it removed.
		if (gameState.needsRefresh()) {
			return;
		}
		ImageCache.getInstance();
		if (speedUnitIcon == null
				|| gameState.settings.unitSystem != lastSpeedUnit) {
			lastSpeedUnit = gameState.settings.unitSystem;
			// Unit system 0 loads the kph icon and any other value loads mph.
			if (lastSpeedUnit == 0) { //kph
				speedUnitIcon = new LazyImage(ImageCache.loadImage("onMap/kph.png"));
			} else { //mi/h
				speedUnitIcon = new LazyImage(ImageCache.loadImage("onMap/mph.png"));
			}
		}
		final WeatherRecord weather = gameState.locationStore;
		this.controller.removeItem(5086);
		if (weather.hasFields()) {
			switch (weather.getField(weatherFieldIndex)) {
				case 11:
					this.showTrafficInfo();
					break;
				case 12:
					this.showAlert(weather.getWindSpeedLabel(), weather.windDirection);
					break;
				case 13:
					this.showTwoLineAlert(Integer.toString(weather.getTemperatureValue()),
							WeatherRecord.getTemperatureText(false));
					break;
			}
		} else {
			this.showTrafficInfo();
		}
	}

	public final boolean isNearFavoritePoint() {
		final boolean valid = gameState.locationStore.valid;
		Location homeLoc = null;
		try {
			// A null home place or location gives false. Being near also needs the feature not -1,
			// weather shown, a valid store, the same hemisphere bit, and a distance of at most
			// 100000 in distanceTo's units.
			PlaceRecord homeRecord = getPlace(4);
			homeLoc = homeRecord.getExtraData();
		} catch (NullPointerException e) {
		}
		if (homeLoc == null) {
			return false;
		}
		final Location currLoc = gameState.mapCenter;
		if (gameState.checkAllowed(2000010) != -1
				&& gameState.settings.showWeather == 1
				&& valid
				&& homeLoc.getSouthBit() == currLoc.getSouthBit()
				&& homeLoc.distanceTo(currLoc) <= 100000) {
			return true;
		}
		return false;
	}

	public final void updateWeather() {
		final WeatherRecord weather = gameState.locationStore;
		// Toggles only when the record's night flag disagrees with the current time of day.
		if (weather.isNight != UnitFormatter.isNight()) {
			weather.toggleNight();
		}
	}

	private void refreshWeather() {
		final MapController game = MainScreenManager.getInstance().game;
		// Works only while weather is shown.
		if (game.settings.showWeather == 1) {
			game.markNeedsReload();
			requestWeather();
		}
	}

	private void requestWeather() {
		Location homeLoc = null;
		try {
			// Returns early without a home location. Otherwise the map center moves to home, the
			// store is reset, and a day-mode forecast request for home is sent.
			PlaceRecord homeRecord = getPlace(4);
			homeLoc = homeRecord.getExtraData();
		} catch (NullPointerException e) {
		}
		if (homeLoc == null) {
			return;
		}
		gameState.mapCenter = homeLoc;
		gameState.locationStore.reset();
		final ForecastItem forecast;
		(forecast = new ForecastItem()).extraData = homeLoc;
		forecast.lookupLabel("1000");
		forecast.setDayMode();
		MainScreenManager.getInstance().game.sendUpdate(forecast);
	}

	public static TreeNode createWeatherMenu() {
		TreeNode menu;
		(menu = new TreeNode(
				Localizer.getInstance().getString("MWea"))).
				addChild(new TreeNode(Localizer.getInstance().getString("MWeaGet"), new Integer(5090)));
		// Both labels map to 5091, which toggles the setting. The label reflects the current
		// state.
		if (MainScreenManager.getInstance().game.settings.showWeather == 1) {
			menu.addChild(new TreeNode(Localizer.getInstance().getString("FHideWeather"), new Integer(5091)));
		} else {
			menu.addChild(new TreeNode(Localizer.getInstance().getString("FShowWeather"), new Integer(5091)));
		}
		return menu;
	}

	public boolean needsRepaint() {
		boolean hasWeather = false;
		if (active) {

			nearFavoritePoint = isNearFavoritePoint();

			if (gameState.needsReload) {
				if (!nearFavoritePoint) {
					this.controller.removeItem(5086);
				} else if (nearFavoritePoint
						&& System.currentTimeMillis() - lastSpeedCheckTime > 3000) {
					lastSpeedCheckTime = System.currentTimeMillis();
					final int n = MainScreenManager.getInstance().game.locationStore.fieldCount;
					if (n > 0) {
						// With 3 fields the index cycles 0, 1, 2, 0. With no fields it is left
						// unchanged.
						weatherFieldIndex = (weatherFieldIndex + 1) % n;
					}
					hasWeather = true;
					updateSpeedDisplay();
				}
			}

			// Day or night is rechecked every 100th call.
			if (++tickCounter % 100 == 0) {
				updateWeather();
				tickCounter = 0;
			}
			// With no reload pending and no navigation, refreshWeather marks a reload on the
			// manager's game and requests weather.
			if (!gameState.needsReload && !gameState.routeManager.isNavigating()) {
				refreshWeather();
			}
		}
		// Also true when the overlay was rotated on this call.
		if (super.needsRepaint() || hasWeather) {
			return true;
		}
		return false;
	}

	public int handleEvent(final AdGroup event) {
		// Kind 24 refreshes the overlay when near home. Kind 22 closes the current dialog and
		// returns -20000 without consulting the superclass.
		if (event.kind == 24) {
			if (active) {
				nearFavoritePoint = isNearFavoritePoint();
				if (nearFavoritePoint) {
					updateSpeedDisplay();
				}
			}
		} else if (event.kind == 22) {
			closeDialog(dialogId);
			return -20000;
		}
		return super.handleEvent(event);
	}

	public final int showConfirmDialog(String confirmationKey, int okId, int noId) {
		MapController game;
		Hashtable texts = (game = MainScreenManager.getInstance().game).premiumData;
		String text = (String) texts.get(confirmationKey);
		// Nothing is shown when the key has no text. 0 is returned either way, so the screen
		// stays.
		if (!UnitFormatter.isEmpty(text)) {
			showDialog(text, -1, AppConstants.DIALOG_STYLE,
					new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(okId)),
					new TreeNode(Localizer.getInstance().getString("BNo"), new Integer(noId)),
					(byte) 2, screenId, false, true);
		}
		return 0;
	}

	public static void openUrlWithParams(String numPath, String wordPath) {
		MapController game;
		Hashtable texts = (game = MainScreenManager.getInstance().game).premiumData;
		String number = (String) texts.get(numPath);
		String word = (String) texts.get(wordPath);
		// The message is word#user#password#session, for example "W#u#p#s". Missing table entries
		// appear as the text "null" through concatenation.
		String smsContent = word + "#" + game.settings.getUserName() + "#"
				+ game.settings.getPassword() + "#" + game.getSessionId((byte) 0);
		game.sendSms(number, -1, smsContent, MainScreenManager.getInstance().currentScreen);
	}

	private void setGpsLocation(int command) {
		// The route is paused and the source becomes a fresh GPSPos record. The destination is the
		// ad target if an ad is open, else the focused place of kind -1 for 800006 and 8000062 or
		// kind 5 for 8000061.
		gameState.pauseRoute();
		PlaceRecord record = new PlaceRecord();
		record.setCategoryCode("GPSPos");
		MainScreenManager.getInstance().game.dirty = false;
		AdItem ad = this.getSelectedAd();
		gameState.currentItem = record;
		if (ad != null) {
			gameState.pendingItem = new PlaceRecord();
			gameState.pendingItem.extraData = new Location(ad.getTarget());
			gameState.pendingItem.setCategoryCode("LocationFromAd");
		} else if (command == 8000062 || command == 800006) {
			gameState.pendingItem = getPlace(-1);
		} else {
			gameState.pendingItem = getPlace(5);
		}
		gameState.setValue(screenId, gameState.pendingItem);
	}
}
