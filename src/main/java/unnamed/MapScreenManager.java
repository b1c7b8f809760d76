/*
 * Runs the map screen on top of the shared MapController that enter() fetches from
 * MainScreenManager. enter() must run first, because it sets state and builds the MapScreen view
 * (navView) that almost every other method reads. setupScreen then places pins for saved route
 * places, search waypoints, start and destination, speed traps and friends, and builds the options
 * menu. handleEvent and handleCommand rebuild only the parts an event or menu choice affects, and
 * needsRepaint polls each tick to keep the address and speed labels current. canLeave tears the
 * view down and stores the chosen stop index as value 113, which loadSelectedStop reads on the
 * next entry.
 */
package unnamed;

import java.util.Vector;

public final class MapScreenManager extends LocationMenuScreen implements ViewListener {
    /**
     * Created anew by each setupScreen call. It is the view that receives every pin through
     * handleInput, and it carries the underlying mapView.
     */
    private MapScreen navView;
    /**
     * When true, the next buildMapMenu creates or updates menu 120 and refreshes the back button,
     * then clears the flag. Later calls only update menu 120.
     */
    private boolean menuBuilt;
    /**
     * Point of the stop selected when the screen was entered. canLeave writes value 113 only when
     * the current stop point differs from it.
     */
    private Location lastStop;
    /**
     * Taken from the controller while routing and detached when routing ends. The reference stays
     * set after the detach.
     */
    private MapNumbersPanel infoPanel;
    /**
     * Set by loadStops only when mapTracker holds a Payload2 array, and null otherwise. Stop
     * navigation (getStopPoint, moveToStop, getMenuType 9) depends on it being non-null.
     */
    private Payload2[] stops;
    /**
     * Index into stops. getStopPoint also accepts -1 (start place), stops.length (last route
     * point) and values above that (destination).
     */
    public int currentStep;
    /**
     * Number of ids 740 and up added by the last addFriendItems, so the next call can remove
     * exactly those items.
     */
    private int friendCount;
    /**
     * Number of ids 701 and up added for waypoint results, used by handleEvent kinds 9 and 10 to
     * remove them before re-adding.
     */
    private int waypointCount;
    /**
     * Number of saved route pins with ids 720 and up. handleCommand accepts ids only below 720 +
     * routeCount.
     */
    private int routeCount;
    /**
     * Holds the wrapped first line last shown in label 1004.
     */
    private String lastAddress;
    /**
     * Set by onClose while a new route is calculated, and cleared by the next onSelect callback.
     */
    private boolean routeCalcPending;
    /**
     * Static, so it is shared by every instance and counts needsRepaint calls across screens.
     * Every 100th call re-applies night mode.
     */
    private static int tickCounter2;
    /**
     * Last getRouteSpeed value shown in scale item 1009. needsRepaint compares against it to avoid
     * redundant updates.
     */
    private int lastEta;
    /**
     * Marks that a command or night-mode change happened. canLeave pauses an active navigation
     * only when this is still false.
     */
    private boolean dirty;
    /**
     * Set by onShow so that the next needsRepaint returns true once, even when nothing else
     * changed.
     */
    public boolean returnPending;
    private MapController state;

    /**
     * menuBuilt starts true so that the first buildMapMenu creates menu 120 and the back button.
     * currentStep starts at -1, which getStopPoint maps to the start place.
     */
    public MapScreenManager(ScreenController screen, int id) {
        super(screen, id);
        menuBuilt = true;
        dirty = false;
        infoPanel = null;
        stops = null;
        lastStop = null;
        currentStep = -1;
        routeCount = 0;
        waypointCount = 0;
        lastAddress = null;
        routeCalcPending = false;
        returnPending = false;
    }

    /**
     * The default screen id is 1100, which getPlace treats as the favourites-from-map
     * screen.
     */
    public MapScreenManager() {
        this(null, 1100);
    }

    public final void enter(ScreenController screen, int id) {
        // state must be assigned before setupScreen, which reads state and its routeManager
        // throughout.
        super.enter(screen, id);
        state = MainScreenManager.getInstance().game;
        setupScreen(screen, state.routeManager);
    }

    /**
     * The order matters: night mode and the routing layer come first, then navView is created, and
     * only then are the calls that use navView made (view mode, labels, pins, menu). Each entry
     * builds a new MapScreen and adds it to the screen again.
     */
    private void setupScreen(ScreenController screen, MapView mapView) {
        active = true;
        controller.setMode(true);
        if (Screen.isOptionOn(state.settings.nightModeOption)) {
            setNightMode(state.isActive);
            dirty = true;
        }
        screen.showTextMessage(null);
        if (state.needsRefresh()) {
            // While routing, the settings record screen id 1103, the same id updateBackButton
            // checks for.
            state.settings.mapScreenId = 1103;
            controller.setLayerIndex(AppConstants.NAV_SCREEN);
        }
        // The view height excludes the controller bar. The last flag is true only when routing,
        // tracking the user and navMode is 1.
        navView = new MapScreen(1001, 0, true, mapView, MainScreenManager.getScreenWidth(), MainScreenManager.getScreenHeight() - ScreenController.computeHeight(), state.needsRefresh() && mapView.trackingUser && state.settings.navMode == 1);
        // z ends up false exactly when the map tracks the user, so applyViewMode(!z) passes true
        // for tracking.
        boolean z = true;
        if (mapView.trackingUser) {
            z = false;
            mapView.set3dEnabled(state.settings.navAllowed);
            if (state.settings.navMode == 1) {
                mapView.setFollowMode(true);
            } else {
                mapView.setFollowMode(false);
            }
        }
        refreshWeather();
        applyViewMode(!z);
        screen.addDt(navView);
        // Seeded here because showWeatherIcon builds item 1009 from lastEta.
        lastEta = state.getRouteSpeed();
        showWeatherIcon();
        rebuildItems();
        loadSelectedStop();
        buildMapMenu();
        // While routing, this screen registers as a tracker so onSelect receives segment changes.
        // The current pendingEvent2 sets the marker at once instead of waiting for the first
        // callback.
        if (state.needsRefresh()) {
            state.addTracker(this);
            RoadSegment segment = state.pendingEvent2;
            if (segment != null) {
                navView.mapView.setMarkerPosition(segment.coordinates);
            }
        }
        // Traffic info needs three things: needsReload set, feature 2000010 not reported as -1,
        // and pinsEnabled equal to 1.
        if (state.needsReload && state.checkAllowed(2000010) != -1 && state.settings.pinsEnabled == 1) {
            showTrafficInfo();
        }
        screen.handleEvent(null);
        refreshInfoPanel();
        // The map selection survives only when the previous screen is one of the ids in
        // isKnownPoiId. Coming from any other screen cancels it.
        if (!isKnownPoiId(MainScreenManager.getInstance().getPreviousScreen(screenId))) {
            navView.mapView.cancelSelection(false);
        }
        // Connection state 2 is the same state in which addFriendItems draws friends, so a fresh
        // location request is sent on entry.
        if (state.connectionState == 2) {
            state.sendLocationRequest();
        }
    }

    /**
     * Outside routing, adds speed scale item 1009 (placed just below the controller bar) and
     * address label 1004. While routing, it removes both.
     */
    private void showWeatherIcon() {
        if (!state.needsRefresh()) {
            ScaleBarItem etaLabel = new ScaleBarItem(1009, lastEta, ScreenController.computeHeight() + 2);
            controller.addItem(etaLabel);
            LayoutNode fontNode = AppConstants.getInstance().getLayout(AppConstants.FONT_ID);
            UnitFormatter.getInstance();
            // wrapText splits the address to fit the menu label width in the layout font, and only
            // the first wrapped line is shown.
            String text = UnitFormatter.wrapText(navView.mapView.getLabelsText(), controller.getMenuLabel(), fontNode.getFont())[0];
            controller.addLabelItem(1004, AppConstants.ROUTE_LABEL, AppConstants.FONT_ID, text, 2);
            return;
        }
        controller.removeItemById(1009);
        controller.removeItemById(1004);
    }

    private void refreshWeather() {
        // The live coordinates panel (2012) shows once "Coordinates on" is chosen (coordsOff is
        // then true and the menu offers "Coordinates off"); while routing it is removed. A second
        // add of the same id is refused.
        if (state.needsRefresh() || !state.settings.coordsOff) {
            controller.hideEr();
        } else {
            controller.addEr(true);
        }
    }

    /**
     * isTracking hides the crosshair and switches mapView tracking. While routing, it also picks
     * up the info panel and shows the turn arrow for the pending segment; outside routing, it
     * removes panel 2005 and clears the text message.
     */
    private void applyViewMode(boolean isTracking) {
        navView.showCrosshair = !isTracking;
        navView.mapView.setTracking(isTracking);
        if (state.needsRefresh()) {
            infoPanel = controller.getInfoPanel();
            showRouteInfo(state.pendingEvent2);
            return;
        }
        if (infoPanel != null) {
            infoPanel.detach();
        }
        controller.removeItemById(2005);
        controller.showTextMessage(null);
    }

    /**
     * Chooses one of four arrow images: night or day from state.isActive, with the 3D variant when
     * the view is in 3D. A null event shows nothing and leaves the previous message in place.
     */
    private void showRouteInfo(RoadSegment event) {
        int arrowImage = 0;
        if (event != null) {
            if (state.isActive) {
                arrowImage = AppConstants.ARROW_NIGHT;
            } else {
                arrowImage = AppConstants.ARROW_DAY;
            }
            if (navView.mapView.is3dActive()) {
                if (state.isActive) {
                    arrowImage = AppConstants.ARROW_NIGHT_3D;
                } else {
                    arrowImage = AppConstants.ARROW_DAY_3D;
                }
            }
            // Segment code 100 shows the localized "Arrival" text instead of the street name.
            if (event.code != 100) {
                controller.showTextMessageFlagged(arrowImage, event.street, true);
            } else {
                controller.showTextMessageFlagged(arrowImage, Localizer.getInstance().getString("Arrival"), true);
            }
        }
    }

    /**
     * Menu id 300 maps to the start place (currentItem, pin kind 7) and 301 to the destination
     * (pendingItem, pin kind 8). Any other id leaves place null, so nothing is added. A place
     * without coordinates is skipped as well.
     */
    private void setGpsLocation(int menuId) {
        PlaceRecord place = null;
        int kind = 0;
        if (menuId == 300) {
            place = state.currentItem;
            kind = 7;
        } else if (menuId == 301) {
            place = state.pendingItem;
            kind = 8;
        }
        if (!(place == null || place.getExtraData() == null)) {
            // If the menu item already exists, its value and text are replaced and the old pins of
            // that kind are removed from the view, so the re-add below does not duplicate them.
            TreeNode menuItem = controller.getLabelInfo(menuId);
            if (menuItem != null) {
                menuItem.value = place;
                controller.updateItemText(menuId, menuItem);
                navView.mapView.removeItemsOfType(kind);
            } else {
                controller.addItem(new PinMarker(menuId, place, kind, 0, place.getLabel()));
            }
        }
        // The item is then handed to the view as an overlay. An item of another type throws
        // ClassCastException, which is caught, so it is simply not drawn.
        try {
            if (controller.findItem(menuId) != null) {
                navView.handleInput((Overlay) controller.findItem(menuId));
            }
        } catch (ClassCastException e) {
        }
    }

    /**
     * Runs only when feature 2001000 reports exactly 1. Speed-trap pins (kind 6) are cleared
     * first, then re-added from recentItems only when autoSave is on. With autoSave off, existing
     * traps are removed and none are drawn.
     */
    public final void refreshCameras() {
        if (state.checkAllowed(2001000) == 1) {
            Vector vector = state.recentItems;
            navView.mapView.removeItemsOfType(6);
            if (vector != null && state.settings.autoSave) {
                String string = Localizer.getInstance().getString("speedTrapPin");
                for (int i = 0; i < vector.size(); i++) {
                    if (vector.elementAt(i) != null) {
                        try {
                            // Any element that is not a CellKey, or whose marker fails, is skipped
                            // by the catch. The id -1 keeps these pins out of the controller item
                            // list, so they exist only in the view.
                            CellKey trap = (CellKey) vector.elementAt(i);
                            if (trap.cell != null) {
                                PinMarker marker = new PinMarker(-1, trap, 6, 0, string);
                                marker.heading = trap.slot;
                                navView.handleInput(marker);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one pin per saved route node with ids 720, 721 and so on. Old pins are not removed
     * here, so callers rely on the view and controller being reset.
     */
    private void addRouteItems() {
        TreeNode[] menuItemArr = state.nodes;
        if (menuItemArr != null) {
            routeCount = menuItemArr.length;
            int i = 0;
            while (i < menuItemArr.length) {
                String title = ((PlaceRecord) menuItemArr[i].value).getTitle();
                String label = ((PlaceRecord) menuItemArr[i].value).getLabel();
                // A non-empty title is joined to the label with " - ". For example, title "Home"
                // and label "Main St" give "Home - Main St", while an empty title gives just "Main
                // St".
                if (!UnitFormatter.isEmpty(title)) {
                    title = new StringBuffer().append(title).append(" - ").toString();
                }
                PinMarker marker = new PinMarker(720 + i, (PlaceRecord) menuItemArr[i].value, 1, 0, new StringBuffer().append(title).append(label).toString());
                controller.addItem(marker);
                navView.handleInput(marker);
                i++;
            }
        }
    }

    /**
     * Always removes the previous friend pins (view kind 11 and ids 740 up to 740 + friendCount -
     * 1) before re-adding. New pins are added only when the connection state is 2 and friends are
     * not hidden.
     */
    private void addFriendItems() {
        if (friendCount > 0) {
            navView.mapView.removeItemsOfType(11);
            for (int i = 0; i < friendCount; i++) {
                controller.removeItemById(740 + i);
            }
        }
        friendCount = 0;
        if (state.connectionState == 2 && state.settings.friendsMode != 0) {
            ListScroller friends = MainScreenManager.getInstance().game.secondaryRequest;
            if (friends != null && friends.items != null) {
                FriendListItem[] friendListItemArr = (FriendListItem[]) friends.items;
                String userId = null;
                try {
                    // The user's own id comes from value 1272. If that value is missing or of
                    // another type, userId stays null and no pin is treated as the user's own.
                    userId = ((FriendListItem) state.getValue(1272)).getExtra("UserId");
                } catch (Exception e) {
                }
                // the user's own pin is handed to the view after all the others
                PinMarker ownMarker = null;
                // friendCount takes the full array length even when some entries are skipped
                // below, so the next removal covers every id that could have been used.
                friendCount = friendListItemArr.length;
                for (int i = 0; i < friendCount; i++) {
                    if (!friendListItemArr[i].serializeSlots()) {
                        PinMarker marker = new PinMarker(740 + i, friendListItemArr[i], 11, 0, friendListItemArr[i].getLabel());
                        controller.addItem(marker);
                        if (userId != null && userId.equals(friendListItemArr[i].getExtra("UserId"))) {
                            ownMarker = marker;
                        } else {
                            navView.handleInput(marker);
                        }
                    }
                }
                if (ownMarker != null) {
                    navView.handleInput(ownMarker);
                }
            }
        }
    }

    /**
     * Pins are added in a fixed order: saved route places, search results, start, destination,
     * speed traps, friends.
     */
    private void rebuildItems() {
        addRouteItems();
        addWaypointItems();
        setGpsLocation(300);
        setGpsLocation(301);
        refreshCameras();
        addFriendItems();
    }

    /**
     * Draws the current page of search results. items[selectedResult] is the selected entry and
     * gets the highlighted pin kind. The other entries are drawn from last to first, and the
     * selected one goes last and receives the zoom.
     */
    private void addWaypointItems() {
        ListScroller scroller = state.activeRequest;
        if (scroller != null) {
            Paintable[] items = scroller.items;
            if (items != null && items.length > 0) {
                byte b = state.selectedResult;
                PlaceRecord selected;
                int i;
                // waypointCount is set before the dayMode return below, so handleEvent later still
                // removes ids over the whole page even when nothing was drawn.
                waypointCount = items.length;
                selected = (PlaceRecord) items[b];
                int i3;
                // Type code 14 uses pin kinds 2 (others) and 4 (selected); any other type uses 3
                // and 5. For those other types, the selected entry is cast to ForecastItem, and in
                // day mode no pins are drawn at all.
                if (selected.typeCode == 14) {
                    i3 = 2;
                    i = 4;
                } else {
                    i3 = 3;
                    i = 5;
                    if (((ForecastItem) selected).dayMode) {
                        return;
                    }
                }
                for (int length = items.length - 1; length >= 0; length--) {
                    if (length != b) {
                        PlaceRecord place = (PlaceRecord) items[length];
                        if (place.getExtraData() != null) {
                            // The visible number counts across pages. For example, scrollOffset 10
                            // and index 2 give the label number 13.
                            PinMarker marker = new PinMarker(701 + length, place, i3, scroller.scrollOffset + length + 1, place.getLabel());
                            controller.addItem(marker);
                            navView.handleInput(marker);
                        }
                    }
                }
                // The selected pin is added even when its coordinates are missing. Only the other
                // entries are filtered by getExtraData.
                PinMarker selectedMarker = new PinMarker(701 + b, selected, i, scroller.scrollOffset + b + 1, selected.getLabel());
                controller.addItem(selectedMarker);
                navView.handleInput(selectedMarker);
                navView.setZoomLevel(701 + b);
            }
        }
    }

    /**
     * Places a kind-10 marker with an empty label at the current valid position (or its default)
     * as the view's info bubble.
     */
    public final void toggleNightMode() {
        PlaceRecord place = new PlaceRecord();
        place.extraData = state.getValidPositionOrDefault();
        navView.mapView.infoBubble = new PinMarker(-1, place, 10, 0, "");
    }

    /**
     * Builds the options tree, where each leaf carries the command id that handleCommand later
     * receives. Which entries appear depends on whether a route is being followed (needsRefresh),
     * whether the view tracks the user, and which features checkAllowed enables.
     */
    public final void buildMapMenu() {
        Localizer instance = Localizer.getInstance();
        boolean z = state.isActive;
        String string = z ? instance.getString("NightModeOff") : instance.getString("NightModeOn");
        TreeNode treeNode = new TreeNode();
        if (state.needsRefresh()) {
            treeNode.addChild(new TreeNode(instance.getString("Arrows"), new Integer(30)));
        }
        if (!state.needsRefresh() && !navView.mapView.trackingUser) {
            treeNode.addChild(createRouteMenu());
        }
        if (state.needsRefresh()) {
            treeNode.addChild(new TreeNode(instance.getString("MJumpToDestination"), new Integer(5062)));
        }
        if (state.hasPendingEvent()) {
            treeNode.addChild(new TreeNode(instance.getString("TRoutNew"), new Integer(14)));
        }
        // "Clear route" (730) appears only outside routing and only when the start or the
        // destination has coordinates.
        boolean z2 = !state.needsRefresh() && ((state.currentItem != null && state.currentItem.getExtraData() != null) || (state.pendingItem != null && state.pendingItem.getExtraData() != null));
        if (z2) {
            treeNode.addChild(new TreeNode(instance.getString("MRoutClean"), new Integer(730)));
        }
        // While routing, the entry is "stop" (5) when navigating and "pause" (12) otherwise.
        // Outside routing, a paused pending route offers "continue" (6).
        if (state.needsRefresh()) {
            if (state.isNavigating()) {
                treeNode.addChild(new TreeNode(instance.getString("StopNav"), new Integer(5)));
            } else {
                treeNode.addChild(new TreeNode(instance.getString("NavPaus"), new Integer(12)));
            }
        } else if (state.hasPendingEvent() && state.isPaused()) {
            treeNode.addChild(new TreeNode(instance.getString("NavCont"), new Integer(6)));
        }
        // The night-mode toggle (18) shows the opposite of the current state.isActive. The
        // backlight entry (13) appears only at screen density 1, and its label depends on whether
        // pageSizeChoice is 20.
        if ((state.hasPendingEvent() && !state.isPaused()) || navView.mapView.trackingUser) {
            treeNode.addChild(new TreeNode(string, new Integer(18)));
            if (AppConfig.getScreenDensity() == 1) {
                TreeNode treeNode2;
                if (state.settings.pageSizeChoice == 20) {
                    treeNode2 = new TreeNode(instance.getString("IncreaseLights"), new Integer(13));
                } else {
                    treeNode2 = new TreeNode(instance.getString("DecreaseLights"), new Integer(13));
                }
                treeNode.addChild(treeNode2);
            }
        }
        treeNode.addChild(buildPositionMenu());
        treeNode.addChild(buildFriendsMenu());
        if (state.checkAllowed(2000010) != -1 && !state.needsRefresh()) {
            treeNode.addChild(LocationMenuScreen.createWeatherMenu());
        }
        treeNode.addChild(buildCoordMenu());
        // The traffic legend submenu (714) lists four levels with ids 6001 to 6004 and is shown
        // only when feature 2000100 is not reported as -1.
        if (state.checkAllowed(2000100) != -1) {
            TreeNode treeNode3 = new TreeNode(instance.getString("BRTTILegend"), new Integer(714));
            treeNode3.addChild(new TreeNode(instance.getString("BRTTILight"), new Integer(6001)));
            treeNode3.addChild(new TreeNode(instance.getString("BRTTIMedium"), new Integer(6002)));
            treeNode3.addChild(new TreeNode(instance.getString("BRTTIHeavy"), new Integer(6003)));
            treeNode3.addChild(new TreeNode(instance.getString("BRTTIBlocked"), new Integer(6004)));
            treeNode.addChild(treeNode3);
        }
        treeNode.addChild(new TreeNode(instance.getString("MMain"), new Integer(301)));
        if (menuBuilt) {
            if (controller.findItem(120) == null) {
                controller.showMessage(120, instance.getString("BMenu"), treeNode);
            } else {
                controller.updateMenuItem(120, treeNode);
            }
            updateBackButton();
            menuBuilt = false;
        } else {
            controller.updateMenuItem(120, treeNode);
        }
        new TreeNode();
        TreeNode routeMenu = createRouteMenu();
        // The route submenu is also shown as item 127. Its flag is switched off exactly when the
        // same submenu was added to the main menu above, that is, when the user is neither routing
        // nor tracking.
        controller.showWarning(127, "", routeMenu);
        if (!state.needsRefresh() && !navView.mapView.trackingUser) {
            controller.setFlagOff(127);
        } else {
            controller.setFlagOn(127);
        }
        controller.showMessageFlag(2014, "app/shortCutMenu_open_btn.png", true);
        if (AppConfig.hasShortcutButton()) {
            controller.showShortcutAnim(1);
        }
    }

    /**
     * The toggle (43) reads "HideFriends" while friendsMode is 1 and "ShowFriends" otherwise,
     * matching the flip in handleCommand.
     */
    private TreeNode buildFriendsMenu() {
        Localizer instance = Localizer.getInstance();
        TreeNode treeNode = new TreeNode(instance.getString("MyFriend"));
        treeNode.addChild(new TreeNode(instance.getString("UpdateFriends"), new Integer(96)));
        treeNode.addChild(new TreeNode(instance.getString(state.settings.friendsMode == 1 ? "HideFriends" : "ShowFriends"), new Integer(43)));
        return treeNode;
    }

    private static TreeNode buildPositionMenu() {
        Localizer instance = Localizer.getInstance();
        TreeNode treeNode = new TreeNode(instance.getString("MyPosition"));
        treeNode.addChild(new TreeNode(instance.getString("MapCenter"), new Integer(44)));
        treeNode.addChild(new TreeNode(instance.getString("SendMyPosition"), new Integer(42)));
        return treeNode;
    }

    /**
     * "Select coordinates" (36) requires a freely moved map. The on/off toggle (37) shows whenever
     * the user is not routing, so while routing this submenu is empty.
     */
    private TreeNode buildCoordMenu() {
        TreeNode treeNode = new TreeNode(Localizer.getInstance().getString("CoordMenu"));
        if (!state.needsRefresh() && !navView.mapView.trackingUser) {
            treeNode.addChild(new TreeNode(Localizer.getInstance().getString("MSelectCoord"), new Integer(36)));
        }
        if (!state.needsRefresh()) {
            boolean z = state.settings.coordsOff;
            treeNode.addChild(new TreeNode(Localizer.getInstance().getString(z ? "CoordOff" : "CoordOn"), new Integer(37)));
        }
        return treeNode;
    }

    /**
     * On screen 1103, a route in progress gets soft key 30 ("Arrows"). Otherwise it gets back key
     * 11, which is activated at once when the controller reports it checked. Other screens use 30
     * while routing and back command 300 otherwise.
     */
    public final void updateBackButton() {
        Localizer instance = Localizer.getInstance();
        if (screenId == 1103) {
            if (state.needsRefresh()) {
                controller.showNotify(30, instance.getString("Arrows"));
                return;
            }
            controller.showNotify(11, instance.getString("BBack"));
            if (controller.isChecked()) {
                controller.findItem(11).activate();
                return;
            }
            return;
        }
        if (state.needsRefresh()) {
            controller.showNotify(30, instance.getString("Arrows"));
        } else {
            controller.showNotify(300, instance.getString("BBack"));
        }
    }

    /**
     * Handled kinds return early (mostly -20000) instead of reaching the superclass. Kinds 3 and
     * 20, and kind 4 without stops or while routing, still fall through to super.handleEvent.
     */
    public final int handleEvent(AdGroup event) {
        if (event.kind == 3) {
            navView.requestRefresh();
        } else if (event.kind == 4) {
            if (!state.needsRefresh()) {
                // Kind 4 means a stop page arrived. Tracker mode 2 (requested by moveToStop going
                // forward) starts at the first stop and mode 3 (going back) at the last. Any other
                // mode keeps currentStep.
                loadStops();
                if (stops != null) {
                    if (state.mapTracker.mode == 2) {
                        currentStep = 0;
                    } else if (state.mapTracker.mode == 3) {
                        currentStep = stops.length - 1;
                    }
                    Location stopPoint = getStopPoint(currentStep);
                    if (stopPoint != null) {
                        MainScreenManager.getInstance().game.setPosition(stopPoint);
                    }
                    return -20000;
                }
            }
        } else if (event.kind == 20) {
            if (state.hasPendingEvent()) {
                buildMapMenu();
            }
            // When the tracker carries a source with a name, an active route is paused and the
            // views are reset before the name is shown in an OK dialog.
            NamedPoint source = MainScreenManager.getInstance().game.mapTracker.source;
            if (source != null) {
                if (MainScreenManager.getInstance().game.needsRefresh()) {
                    MainScreenManager.getInstance().game.pauseRoute();
                    onShow();
                }
                showDialog(source.name, -1, AppConstants.DIALOG_ICON, new TreeNode(Localizer.getInstance().getString("CommandOk"), new Integer(0)), null, (byte) 2, screenId, false, true);
            }
        } else if (event.kind == 36 || event.kind == 40) {
            refreshCameras();
        } else if (event.kind == 9 || event.kind == 10) {
            navView.mapView.removeItemsOfType(2);
            navView.mapView.removeItemsOfType(3);
            navView.mapView.removeItemsOfType(4);
            navView.mapView.removeItemsOfType(5);
            for (int i = 0; i < waypointCount; i++) {
                controller.removeItemById(701 + i);
            }
            addWaypointItems();
            Widget2 widget = controller.findItem(2013);
            if (widget != null) {
                ((ShortcutMenu) widget).resetPins();
            }
            return -20000;
        } else if (event.kind == 41) {
            addFriendItems();
            return -20000;
        }
        return super.handleEvent(event);
    }

    /**
     * Any positive command first closes a visible active overlay. The three ints come from the
     * controller, and only the first selects the action here.
     */
    public final int handleCommand(int i, int i2, int i3) {
        int result = 0;
        if (i > 0 && Screen.activeOverlay != null && !Screen.activeOverlay.isHidden()) {
            Screen.activeOverlay.close();
            Screen.activeOverlay.markShown();
        }
        // waypoint pins (701-710) and saved route pins (720+) move the map to that place
        if ((i >= 701 && i < 711 || i >= 720 && i < 720 + routeCount) && !navView.mapView.trackingUser) {
            TreeNode itemById = controller.getLabelInfo(i);
            if (itemById != null) {
                // A waypoint id also becomes the selected result (703 gives index 2) and is
                // recorded as a recent place. Route pins only move the map.
                if (i >= 701 && i < 711) {
                    state.selectedResult = (byte) (i - 701);
                    state.placesHolder.addPlace((PlaceRecord) itemById.value, true);
                    state.addToList((PlaceRecord) itemById.value);
                }
                state.setPosition(((PlaceRecord) itemById.value).getExtraData());
                navView.mapView.setTracking(false);
                navView.setZoomLevel(i);
                navView.mapView.cancelSelection(true);
            }
            return 0;
        }
        switch (i) {
            case -1001:
                // In globe view, -1001 resets and refreshes the map and returns 11001. Otherwise
                // it leaves result at 0.
                if (navView.mapView.globeView) {
                    navView.mapView.reset();
                    navView.mapView.refresh();
                    return 11001;
                }
                break;
            case 5:
                state.pauseRoute();
                onShow();
                navView.mapView.setMarkerPosition(null);
                break;
            case 6:
                state.resumeSession();
                resetMapView(state.settings.navMode == 1, false);
                return screenId;
            case 11:
                result = 101;
                break;
            case 12:
                state.suspendRoute();
                onShow();
                navView.mapView.setMarkerPosition(null);
                break;
            case 13:
                state.settings.toggleBacklight();
                controller.setVisible(true);
                buildMapMenu();
                result = 0;
                break;
            case 14:
                return GpsRouteHelper.stopTracking();
            case 15:
                // While tracking, commands 15, 16 and 34 set the mode and 3D directly and rebuild.
                // Otherwise applyNavCommand runs first and navMode is set afterwards, so the value
                // written here is the one that remains.
                if (navView.mapView.trackingUser) {
                    state.settings.navMode = 0;
                    navView.mapView.set3dEnabled(false);
                    state.settings.navAllowed = false;
                    result = resetMapView(false, false);
                    break;
                }
                applyNavCommand(i);
                state.settings.navMode = 0;
                return 0;
            case 16:
                if (navView.mapView.trackingUser) {
                    state.settings.navMode = 1;
                    navView.mapView.set3dEnabled(false);
                    state.settings.navAllowed = false;
                    result = resetMapView(true, false);
                    break;
                }
                applyNavCommand(i);
                state.settings.navMode = 1;
                return 0;
            case 18:
                // Flips the night state and sets resumeNeeded, then returns this screen's id.
                state.isActive = !state.isActive;
                dirty = true;
                state.resumeNeeded = true;
                return screenId;
            case 23:
                if (state.hasPendingEvent()) {
                    return GpsRouteHelper.resetAndNotify(this);
                }
                return 0;
            case 30:
                dirty = true;
                return 111;
            case 34:
                if (navView.mapView.trackingUser) {
                    state.settings.navMode = 1;
                    navView.mapView.set3dEnabled(true);
                    state.settings.navAllowed = true;
                    result = resetMapView(true, false);
                    break;
                }
                applyNavCommand(i);
                state.settings.navMode = 1;
                return 0;
            case 35:
                navView.mapView.set3dEnabled(false);
                state.settings.navAllowed = false;
                result = resetMapView(true, false);
                break;
            case 36:
                return 1262;
            case 37:
                // Flipping coordsOff updates panel 2012 through refreshWeather and relabels entry
                // 37 in place, without rebuilding the menu.
                state.settings.coordsOff = !state.settings.coordsOff;
                refreshWeather();
                controller.updateItems(37, new TreeNode(Localizer.getInstance().getString(state.settings.coordsOff ? "CoordOff" : "CoordOn"), new Integer(37)));
                return -20000;
            case 39:
                if (state.checkAllowed(2001000) == 1) {
                    state.refreshPositions(true);
                    break;
                }
                return 1264;
            case 43:
                // friendsMode alternates between 1 and 0. Pins are redrawn at once, and turning
                // friends on with connection state 2 also asks for fresh positions.
                state.settings.friendsMode = state.settings.friendsMode == 1 ? 0 : 1;
                addFriendItems();
                if (state.settings.friendsMode == 1 && state.connectionState == 2) {
                    state.sendLocationRequest();
                }
                controller.updateItems(43, new TreeNode(Localizer.getInstance().getString(state.settings.friendsMode == 1 ? "HideFriends" : "ShowFriends"), new Integer(43)));
                break;
            case 44:
                state.setPosition(state.getValidPositionOrDefault());
                break;
            case 96: {
                // Status 1 ends here. Status 0 shows a registration prompt (command 70) when the
                // connection state is 1, and a plain notice otherwise. Any other status only
                // breaks.
                int status = state.sendLocationRequest();
                if (status == 1) {
                    return 0;
                }
                if (status == 0) {
                    if (state.connectionState == 1) {
                        showDialog(Localizer.getInstance().getString("friendsPendingMessage"), -1, AppConstants.DIALOG_ICON, new TreeNode(Localizer.getInstance().getString("MsgTeaserRegisterNow"), new Integer(70)), new TreeNode(Localizer.getInstance().getString("MsgTeaserRegisterLater"), new Integer(0)), (byte) 5, screenId, false, true);
                        break;
                    }
                    showDialog(Localizer.getInstance().getString("friendsTeaserMessage"), -1, AppConstants.DIALOG_ICON, new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(0)), null, (byte) 5, screenId, false, true);
                }
                break;
            }
            case 300:
                // Back while routing sets dirty, so canLeave will not pause the route.
                if (state.needsRefresh()) {
                    dirty = true;
                }
                result = super.handleCommand(i, i2, i3);
                break;
            case 700:
            case 711:
                scrollRoute(i);
                break;
            case 712:
            case 713:
                moveToStop(i);
                break;
            case 730:
                // After clearing the route and removing the start and destination pins and items,
                // the screen is re-entered so that the view, pins and menu are all rebuilt.
                MainScreenManager.getInstance().game.clearRoute(true);
                MainScreenManager.getInstance().game.pauseRoute();
                navView.mapView.removeItemsOfType(8);
                navView.mapView.removeItemsOfType(7);
                controller.removeItemById(300);
                controller.removeItemById(301);
                enter(controller, screenId);
                return 0;
            case 2014:
            case 2015:
                return toggleShortcutMenu(1);
            case 5000: {
                // The superclass handles "select as start" or "select as destination" first. The
                // matching pin (300 or 301) is then refreshed from the new state.
                int superResult = super.handleCommand(i, i2, i3);
                setGpsLocation(300);
                result = superResult;
                if (!navView.mapView.trackingUser) {
                    navView.mapView.clearPendingSelect();
                }
                break;
            }
            case 5001: {
                int superResult = super.handleCommand(i, i2, i3);
                setGpsLocation(301);
                result = superResult;
                if (!navView.mapView.trackingUser) {
                    navView.mapView.clearPendingSelect();
                }
                break;
            }
            case 5057:
                // Rebuilds the view and zeroes lastSnapshotTime and routeSent before
                // checkAutoRefresh runs.
                resetMapView(state.settings.navMode == 1, navView.mapView.trackingUser);
                state.lastSnapshotTime = 0L;
                state.routeSent = false;
                state.checkAutoRefresh();
                result = 0;
                break;
            case 5058:
                return 122;
            case 5059:
                applyNavCommand(i);
                result = 0;
                break;
            case 5062:
                // Only while routing. A view that tracks the user is first switched to free mode
                // through applyNavCommand, then centred on the destination's coordinates.
                if (state.needsRefresh()) {
                    if (navView.mapView.trackingUser) {
                        applyNavCommand(i);
                    }
                    Location extraData = state.pendingItem.getExtraData();
                    if (extraData != null) {
                        navView.mapView.setCenterIfChanged(extraData);
                    }
                }
                break;
            case 800007:
            case 800008:
            case 800009:
            case 800010:
            case 800011:
                // These ids set dirty and then deliberately fall through to the superclass
                // handling.
                dirty = true;
            default:
                result = super.handleCommand(i, i2, i3);
                break;
            case 800012:
                dirty = true;
                return 12641;
        }
        return result;
    }

    /**
     * The checks run in priority order: navigating gives 1; tracking or routing gives 5, or 6 when
     * routing with layoutType 2; loaded stops give 9; a non-empty result page gives 8; anything
     * else gives 7.
     */
    public final int getMenuType() {
        if (state.isNavigating()) {
            return 1;
        }
        if (navView.mapView.trackingUser || state.needsRefresh()) {
            if (!state.needsRefresh() || state.settings.layoutType != 2) {
                return 5;
            }
            return 6;
        } else if (stops != null) {
            return 9;
        } else {
            ListScroller scroller = state.activeRequest;
            Paintable[] items = null;
            if (scroller != null) {
                items = scroller.items;
            }
            if (items != null && items.length > 0) {
                return 8;
            }
            return 7;
        }
    }

    /**
     * Maps a step index to a point. For example, with 3 stops, 0 to 2 give the stops' owners, 3
     * gives the last point of the current route, 4 or more give the destination, and -1 gives the
     * start. Indexes below -1, or a null stops array, give null.
     */
    private Location getStopPoint(int position) {
        Location[] routePoints = state.currentRoute.points;
        if (stops != null) {
            if (position >= 0 && position < stops.length) {
                return stops[position].owner;
            }
            if (position == stops.length) {
                return routePoints[routePoints.length - 1];
            }
            if (position > stops.length) {
                PlaceRecord destination = MainScreenManager.getInstance().game.pendingItem;
                if (destination != null) {
                    return destination.getExtraData();
                }
            } else if (position == -1) {
                PlaceRecord start = MainScreenManager.getInstance().game.currentItem;
                if (start != null) {
                    return start.getExtraData();
                }
            }
        }
        return null;
    }

    /**
     * z is passed to setViewport as the follow-mode flag. z2 is inverted before applyViewMode, so
     * true here turns tracking off. Setting menuBuilt makes buildMapMenu re-show menu 120 and the
     * back button. The method always returns 0.
     */
    private int resetMapView(boolean z, boolean z2) {
        navView.setViewport(MainScreenManager.getScreenWidth(), MainScreenManager.getScreenHeight() - ScreenController.computeHeight(), z);
        applyViewMode(!z2);
        showWeatherIcon();
        refreshWeather();
        menuBuilt = true;
        rebuildItems();
        buildMapMenu();
        return 0;
    }

    public final String toString() {
        return new StringBuffer().append("MapScreenManager(").append(screenId).append(")").toString();
    }

    /**
     * Holds the actions for the map point: drive or walk to it, set it as start or destination,
     * and favourites. Weather (5045), speed-trap update (39) and SMS (5061) entries depend on
     * checkAllowed, and the speed-trap entry also needs autoSave.
     */
    public final TreeNode createRouteMenu() {
        Localizer instance = Localizer.getInstance();
        TreeNode treeNode = new TreeNode(instance.getString("CenterMap"));
        treeNode.addChild(new TreeNode(instance.getString("DriveTo"), new Integer(800006)));
        treeNode.addChild(new TreeNode(instance.getString("WalkTo"), new Integer(8000062)));
        treeNode.addChild(new TreeNode(new StringBuffer().append(instance.getString("SelectAs")).append(instance.getString("Src")).toString(), new Integer(5000)));
        treeNode.addChild(new TreeNode(new StringBuffer().append(instance.getString("SelectAs")).append(instance.getString("Dst")).toString(), new Integer(5001)));
        if (state.checkAllowed(2000010) != -1) {
            treeNode.addChild(new TreeNode(instance.getString("TRouteWthFromMap"), new Integer(5045)));
        }
        treeNode.addChild(LocationMenuScreen.createAddToFavoritItem());
        if (state.checkAllowed(2001000) != -1 && state.settings.autoSave) {
            treeNode.addChild(new TreeNode(instance.getString("updateSpeedTraps"), new Integer(39)));
        }
        if (state.checkAllowed(2100000) != -1) {
            treeNode.addChild(new TreeNode(instance.getString("sendViaSMS"), new Integer(5061)));
        }
        return treeNode;
    }

    /**
     * Slot 2 returns the pending location when one exists. Slot 5 takes the current menu item's
     * place, either directly or through a MapMarker, and gives null if neither fits. Other
     * slots create a place at the pointer or the view centre.
     */
    public final PlaceRecord getPlace(int i) {
        if (i == 2 && pendingLocation != null) {
            return pendingLocation;
        }
        PlaceRecord place;
        if (i == 5) {
            place = null;
            try {
                place = (PlaceRecord) controller.getCurrentLabelInfo().value;
            } catch (ClassCastException e) {
                try {
                    // A value that is not a PlaceRecord may be a MapMarker, whose target is used.
                    // Any other value gives null.
                    place = (PlaceRecord) ((MapMarker) controller.getCurrentLabelInfo().value).target;
                } catch (Exception e2) {
                }
            }
        } else {
            place = new PlaceRecord();
            if (((MapView) navView.mapView).pointerActive) {
                place.extraData = ((MapView) navView.mapView).pointerPosition;
            } else {
                place.extraData = ((MapView) navView.mapView).getCenter();
            }
            // These category codes are set one after another. On screen 1100 with slot 0 or 1, two
            // calls run, and the route code is set last.
            if (screenId == 1100 || i == 4) {
                place.setCategoryCode("FavoritFromMap");
            }
            if (i == 0) {
                place.setCategoryCode("TRouteDstFromMap");
            }
            if (i == 1) {
                place.setCategoryCode("TRouteSrcFromMap");
            }
        }
        return place;
    }

    /**
     * Called on every tick. It returns true when night mode was re-applied, the address label
     * changed, the superclass asks for a repaint, or onShow left returnPending set. Any Throwable
     * is printed and reported as no repaint.
     */
    public final boolean needsRepaint() {
        long currentTimeMillis = System.currentTimeMillis();
        try {
            boolean z = false;
            tickCounter2++;
            // Every 100th call across all instances re-applies night mode when that option is on,
            // and sends command -20001 through MainScreenManager.
            if (tickCounter2 % 100 == 0 && Screen.isOptionOn(state.settings.nightModeOption)) {
                setNightMode(state.isActive);
                dirty = true;
                z = true;
                MainScreenManager.getInstance().handleCommand(new AdGroup(-20001, null, null));
            }
            if (state.needsRefresh() || navView.mapView.trackingUser) {
                controller.setVisible(false);
            }
            // Outside routing, the label is rewritten only when the map's address text differs
            // from the stored line. A wrapped result of one character or less is stored but not
            // shown.
            if (!state.needsRefresh() && !navView.mapView.getLabelsText().equals(lastAddress)) {
                LayoutNode fontNode = AppConstants.getInstance().getLayout(AppConstants.FONT_ID);
                UnitFormatter.getInstance();
                lastAddress = UnitFormatter.wrapText(navView.mapView.getLabelsText(), controller.getMenuLabel(), fontNode.getFont())[0];
                if (lastAddress != null && lastAddress.length() > 1) {
                    controller.updateItemText(1004, new TreeNode(lastAddress));
                    z = true;
                }
            }
            if (lastEta != state.getRouteSpeed()) {
                lastEta = state.getRouteSpeed();
                controller.updateItemText(1009, new TreeNode("", new Integer(lastEta)));
            }
            if (!state.needsRefresh()) {
                if (infoPanel != null) {
                    infoPanel.detach();
                }
                controller.removeItemById(2005);
            }
            // The interval is in minutes. For example, 5 means a new location request once 300000
            // ms have passed since lastRegCheck, and only while friendsMode is 1.
            int i = state.settings.friendsUpdateInterval;
            if (MainScreenManager.getInstance().game.settings.friendsMode == 1 && currentTimeMillis - state.lastRegCheck > i * 60 * 1000) {
                state.sendLocationRequest();
            }
            // The superclass call always runs, so its per-tick work happens whatever the result
            // above.
            boolean onTick = super.needsRepaint();
            if (returnPending) {
                returnPending = false;
                onTick = true;
            }
            if (onTick || z) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    public final boolean requestRefresh() {
        dirty = true;
        return true;
    }

    /**
     * The parameter shadows the field, so this.controller is the screen controller and controller
     * is the map state passed in. The view is reset, trackers are removed and the stop index is
     * saved before the superclass decides.
     */
    public final boolean canLeave(MapController controller) {
        active = false;
        this.controller.setVisible(true);
        navView.getActionId();
        navView.mapView.reset();
        if (navView.mapView.routeMode != 0 && AppConfig.getDefaultMode() == 0) {
            navView.mapView.refresh();
        }
        // The route is paused on leaving unless a command set dirty first (night toggle, arrows,
        // back while routing, or ids 800007 to 800012).
        if (!dirty && controller.isNavigating()) {
            controller.pauseRoute();
        }
        if (infoPanel != null) {
            state.removeTracker(infoPanel);
        }
        this.controller.setOptionsSimple((LazyImage[]) null);
        state.removeTracker(this);
        // currentStep is clamped into the stop range (for example, -1 becomes 0) and stored as an
        // Integer under 113 only when that point differs from the one seen on entry.
        if (stops != null) {
            if (currentStep < 0) {
                currentStep = 0;
            } else if (currentStep >= stops.length) {
                currentStep = stops.length - 1;
            }
            Location stopPoint = getStopPoint(currentStep);
            if (!(stopPoint == null || stopPoint.equals(lastStop))) {
                state.setValue(113, new Integer(currentStep));
            }
        }
        MainScreenManager.collectGarbage();
        return super.canLeave(controller);
    }

    public final int getRefreshInterval() {
        // The polling interval comes from the view's move delay.
        return navView.mapView.moveDelay;
    }

    public final void onKey(int i, int i2, int i3) {
    }

    /**
     * Tracker callback for a new route segment. It clears the pending-calculation flag, moves the
     * marker and, while routing, updates the turn arrow. Exceptions are swallowed so a bad segment
     * does not stop the tracker.
     */
    public final void onSelect(RoadSegment previous, RoadSegment event) {
        try {
            if (routeCalcPending) {
                routeCalcPending = false;
            }
            if (event != null) {
                navView.mapView.setMarkerPosition(event.coordinates);
            }
            if (state.needsRefresh()) {
                showRouteInfo(event);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes start item 300 from the current place and shows the "CalcNewRoute" dialog.
     * routeCalcPending stays set until the next onSelect.
     */
    public final void onClose() {
        controller.updateItemText(300, new TreeNode(state.currentItem));
        routeCalcPending = true;
        showDialog(Localizer.getInstance().getString("CalcNewRoute"), -1, AppConstants.DIALOG_ICON, null, (byte) 5, 5000L, screenId, false, true);
    }

    /**
     * Leaves 3D and tracking through resetMapView(false, true), recentres the map, and forces one
     * repaint through returnPending.
     */
    public final void onShow() {
        navView.mapView.set3dEnabled(false);
        resetMapView(false, true);
        navView.mapView.refreshCenter();
        returnPending = true;
    }

    public final void onFavoritDialogResult(int i) {
        super.onFavoritDialogResult(i);
        // Only after the superclass confirmed a new favourite. The new pin takes the next route
        // id, so with routeCount 3 it becomes 4 and the pin id is 723, and handleCommand then
        // accepts it.
        if (favoritAdded) {
            favoritAdded = false;
            PlaceRecord location = getPlace(2);
            if (location != null) {
                location.getExtraData();
                routeCount++;
                PinMarker pinMarker = new PinMarker(720 + routeCount - 1, location, 1, 0, location.getLabel());
                controller.addItem(pinMarker);
                navView.handleInput(pinMarker);
                if (!navView.mapView.trackingUser) {
                    navView.mapView.clearPendingSelect();
                }
            }
        }
    }

    private void loadSelectedStop() {
        loadStops();
        if (stops != null) {
            Object value = MainScreenManager.getInstance().game.getValue(113);
            Payload2 selected = null;
            // Value 113 may be a Payload2, a MultiLineTextItem wrapping one, or the index of the
            // stop this screen left. The match against the loaded stops uses reference identity,
            // not equals.
            if (!(value == null || !(value instanceof Payload2))) {
                selected = (Payload2) value;
            }
            if (selected == null && (value != null && (value instanceof MultiLineTextItem) && ((Widget2) value).getValue() != null && (((Widget2) value).getValue() instanceof Payload2))) {
                selected = (Payload2) ((MultiLineTextItem) value).value;
            }
            // An Integer index is used only when it is below stops.length. It overrides a Payload2
            // found above.
            if (value instanceof Integer && ((Integer) value).intValue() < stops.length) {
                selected = stops[((Integer) value).intValue()];
            }
            if (selected != null) {
                int i = 0;
                int length = stops.length;
                while (i < length) {
                    // On a match, currentStep and lastStop are set together, so canLeave can tell
                    // whether the user moved. With no match, currentStep keeps its earlier value.
                    if (selected == stops[i]) {
                        currentStep = i;
                        lastStop = getStopPoint(currentStep);
                        return;
                    }
                    i++;
                }
            }
        }
    }

    /**
     * 712 steps forward and 713 steps back. Each scan skips candidates whose point equals the
     * current one and stops at the first different point. At either end of a page, it asks the
     * controller for the next or previous page (mode 2 or 3), which handleEvent kind 4 then
     * positions.
     */
    private void moveToStop(int i) {
        MapController controller = MainScreenManager.getInstance().game;
        if (stops != null) {
            Location current = getStopPoint(currentStep);
            if (i == 712) {
                // Without more pages, the scan can still reach stops.length (last route point) and
                // stops.length + 1 (destination).
                for (int next = currentStep + 1; next <= stops.length + 1; next++) {
                    if (next >= stops.length && hasNextStop()) {
                        if (next == stops.length + 1 && hasNextStop()) {
                            controller.routeTo(controller.currentItem, controller.pendingItem, false, 2);
                        }
                    } else {
                        Location candidate = getStopPoint(next);
                        // With more pages, landing on the last stop sets currentStep one past it.
                        // The next press then starts at stops.length + 1 and requests the
                        // following page instead of showing the route end.
                        if (next == stops.length - 1 && hasNextStop()) {
                            currentStep = next + 1;
                            controller.setPosition(candidate);
                            navView.mapView.setMarkerPosition(candidate);
                            break;
                        }
                        if (candidate != null && !candidate.equals(current)) {
                            currentStep = next;
                            controller.setPosition(candidate);
                            navView.mapView.setMarkerPosition(candidate);
                            break;
                        }
                    }
                }
            } else {
                // Index -1 is the start place. When an earlier page exists, reaching it requests
                // that page instead, and the loop ends without a move.
                for (int previous = currentStep - 1; previous >= -1; previous--) {
                    if (previous < 0 && hasPreviousStop()) {
                        controller.routeTo(controller.currentItem, controller.pendingItem, false, 3);
                    } else {
                        Location candidate = getStopPoint(previous);
                        if (candidate != null && !candidate.equals(current)) {
                            currentStep = previous;
                            controller.setPosition(candidate);
                            navView.mapView.setMarkerPosition(candidate);
                            break;
                        }
                    }
                }
            }
            // Every stop move leaves tracking mode so the map stays on the chosen point.
            navView.mapView.setTracking(false);
        }
        updateStopLabel();
    }

    /**
     * Pages hold 10 results. Next (711) needs scrollOffset + 10 below itemCount: for example,
     * offset 10 and count 25 give 20 < 25, so it requests. Previous (700) needs an offset above 0.
     * A request puts a wait text in shortcut menu 2013.
     */
    private void scrollRoute(int i) {
        ListScroller scroller = state.activeRequest;
        if (scroller != null) {
            boolean z = false;
            if (i == 711) {
                if (scroller.scrollOffset + 10 < scroller.itemCount) {
                    state.requestPage(scroller.anchor, 2, scroller.extra, scroller.index);
                    z = true;
                }
            } else if (i == 700 && scroller.scrollOffset > 0) {
                state.requestPage(scroller.anchor, 3, scroller.extra, scroller.index);
                z = true;
            }
            if (z) {
                Widget2 widget = controller.findItem(2013);
                if (widget != null) {
                    ((ShortcutMenu) widget).setItemText(Localizer.getInstance().getString("PlsWait"), 341);
                }
            }
        }
    }

    private void updateStopLabel() {
        try {
            ShortcutMenu shortcutMenu = (ShortcutMenu) controller.findItem(2013);
            if (shortcutMenu != null) {
                // The name comes from the tracker's item at currentStep. Out-of-range steps, such
                // as one past the last stop, or a missing menu, are caught and leave the text as
                // it was.
                shortcutMenu.setItemText(((Payload2) state.mapTracker.items[currentStep]).name, 342);
            }
        } catch (Exception e) {
        }
    }

    private void loadStops() {
        // Cleared first, so a tracker that now holds no Payload2 array also clears the stops.
        stops = null;
        ListScroller scroller = MainScreenManager.getInstance().game.mapTracker;
        if (scroller != null && scroller.items != null && (scroller.items instanceof Payload2[])) {
            stops = (Payload2[]) scroller.items;
        }
    }

    private boolean hasPreviousStop() {
        if (stops == null) {
            return false;
        }
        ListScroller scroller = state.mapTracker;
        // An earlier page exists only when the tracker's scroll offset is above 0.
        if (scroller == null || scroller.scrollOffset <= 0) {
            return false;
        }
        return true;
    }

    private boolean hasNextStop() {
        if (stops == null) {
            return false;
        }
        ListScroller scroller = MainScreenManager.getInstance().game.mapTracker;
        // A later page exists while remaining plus this page's size is below itemCount. For
        // example, remaining 0, 10 stops and 25 items give true.
        if (scroller == null || scroller.remaining + stops.length >= scroller.itemCount) {
            return false;
        }
        return true;
    }

    /**
     * For request 36, the calling thread sleeps 7 seconds before state.onClose. The superclass is
     * notified in every case.
     */
    public final void onRequestDone(boolean z, byte i, int i2) {
        if (i2 == 36) {
            try {
                Thread.sleep(7000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            state.onClose();
        }
        super.onRequestDone(z, i, i2);
    }

    /**
     * Only while routing. A failed cast of item 2005 is printed, and the refresh is skipped.
     */
    private void refreshInfoPanel() {
        if (state.needsRefresh()) {
            MapNumbersPanel panel = null;
            try {
                panel = (MapNumbersPanel) controller.findItem(2005);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (panel != null) {
                panel.refreshSource();
            }
        }
    }

    /**
     * Only turning night mode on switches the background layer. Turning it off is left to the
     * superclass.
     */
    public final void setNightMode(boolean z) {
        super.setNightMode(z);
        if (z) {
            controller.setLayerIndex(AppConstants.NIGHT_BACKGROUND);
        }
    }

    /**
     * With map status 2 or 3, or while tracking, nav commands 15, 16 and 34 set navMode and 3D (3D
     * only for 34), and rebuild only when not tracking. 5059 and 5062 rebuild with follow off and
     * tracking turned off if it was on. In any other state, only 3D is set from the command and
     * the view is rebuilt with the current navMode.
     */
    private void applyNavCommand(int cmd) {
        if ((state.getMapStatus() == 2 || state.getMapStatus() == 3) || navView.mapView.trackingUser) {
            if (cmd == 15 || cmd == 16 || cmd == 34) {
                state.settings.navMode = cmd == 15 ? 0 : 1;
                navView.mapView.set3dEnabled(cmd == 34);
                state.settings.navAllowed = cmd == 34;
                if (!navView.mapView.trackingUser) {
                    resetMapView(state.settings.navMode == 1, navView.mapView.trackingUser);
                }
            }
            if (cmd == 5059 || cmd == 5062) {
                resetMapView(false, navView.mapView.trackingUser);
                return;
            }
            return;
        }
        navView.mapView.set3dEnabled(cmd == 34);
        state.settings.navAllowed = cmd == 34;
        resetMapView(state.settings.navMode == 1, navView.mapView.trackingUser);
    }

    public final boolean isBlocking() {
        return false;
    }

    /**
     * Previous screens with these eleven ids keep the map selection when the map is entered.
     */
    private static boolean isKnownPoiId(int id) {
        return id == 10227 || id == 10231 || id == 107 || id == 104 || id == 105 || id == 106 || id == 108 || id == 109 || id == 10226 || id == 1271 || id == 114;
    }
}
