/*
 * Runs the turn-by-turn arrow screen. It builds one of three layouts from the route state held by
 * the shared MapController, then keeps those items current as route callbacks arrive. onKey,
 * onSelect, onClose and onShow compare incoming values with cached fields, update only the changed
 * widgets and set needsRedraw, which needsRepaint reports once and then clears. enter must run
 * first, because it resolves navigation and creates the items that the callbacks look up by id.
 * prepareIcon registers the screen as a tracker, and canLeave removes it; canLeave also pauses the
 * route unless needsRefresh was set.
 */
package unnamed;

public final class ArrowsScreenManager extends Screen implements ViewListener {
    /**
     * Fallback length for the progress pair {total, total - distanceLeft}. It is replaced by the
     * next segment's length when one is known; for example, a length of 1200 and 300 remaining
     * give {1200, 900}.
     */
    private int totalDistance = 500;
    /**
     * Nothing shown here ever resets this flag to false. Once a map, night-mode or back action
     * sets it, this instance leaves the route running when it is left.
     */
    private boolean needsRefresh = false;

    /**
     * The source string holds the ten digits and a point, separated by '#'. Every selector gets
     * this same symbol list to pair with its digit image.
     */
    public static final String[] digitSymbols = UnitFormatter.splitToStrings("0#1#2#3#4#5#6#7#8#9#.", '#');
    /**
     * Set by every callback that changes something and by the 100-tick night-mode check.
     * needsRepaint clears it only after reporting true.
     */
    private boolean needsRedraw = false;
    /**
     * These three cached values are seeded by the build methods from navigation (lastTransition,
     * homeId, lastMapEvent) and compared in onKey. A value of -1 or below is always shown as empty
     * text.
     */
    private int timeLeft;
    private int distanceToTurn;
    private int distanceLeft;
    /**
     * Compared by reference in onSelect. A code of 100 selects the "Arrival" text and the arrival
     * icon instead of the street name.
     */
    private RoadSegment destination;
    private RoadSegment nextWaypoint;

    private MapController navigation;
    /**
     * Zero until prepareIcon measures form 2008, then at least 20 when the measured size is not
     * positive. onSelect builds icons at whatever these hold.
     */
    private int iconWidth = 0;
    private int iconHeight = 0;
    /**
     * The first buildMenu call shows menu 120 and sets the map title. Later calls replace menu 120
     * in place.
     */
    private boolean firstMenu = true;

    /**
     * Captured once, when the object is created. onKey, onSelect and onShow use it to choose
     * between the 2010 widget and the selector, label and form items. It must match the layout
     * that enter actually built.
     */
    private boolean legacyLayout = MainScreenManager.isAhead();
    /**
     * Row ids passed to the add calls in the build methods. enter applies night mode before
     * building, so the items land on the shifted rows when night mode is on.
     */
    private int arrivalRow = AppConstants.ROW_ARRIVAL;
    private int arrivalRowAlt = AppConstants.ROW_ARRIVAL_ALT;
    private int arrivalRowCompact = AppConstants.ROW_ARRIVAL_COMPACT;
    private int subRow = AppConstants.ROW_SUB;
    private int distanceRow = AppConstants.ROW_DISTANCE;
    private int distanceMapRow = AppConstants.ROW_DISTANCE_MAP;
    private int timeMapRow = AppConstants.ROW_TIME_MAP;

    /**
     * Static, so the 100-update cadence in needsRepaint counts updates across every instance, not
     * per screen.
     */
    private static int tickCounter = 0;
    /**
     * Set by onClose and cleared by the next destination change in onSelect, which restores
     * shortcut item 344.
     */
    private boolean requestedDestination;

    /**
     * Creates a new instance of ArrowsScreenManager
     */
    public ArrowsScreenManager(ScreenController owner, int screenId) {
        super(owner, screenId);
    }

    public ArrowsScreenManager() {
        // With no owner, the screen is usable only after enter supplies one.
        this(null, 111);
    }

    /**
     * Resolves the shared MapController and records 111 as its map screen id before any build
     * method reads navigation.
     */
    public final void enter(ScreenController owner, int screenId) {
        super.enter(owner, screenId);
        navigation = MainScreenManager.getInstance().game;
        navigation.settings.mapScreenId = 111;

        // Night mode must be applied before the layout is built, because setNightMode shifts the
        // row ids that the build methods pass to the controller.
        if (Screen.isOptionOn(navigation.settings.nightModeOption)) {
            setNightMode(navigation.isActive);
        }

        // Layout choice runs in a fixed order: the named platform first, then isAhead(), then the
        // icon layout. Each build method calls super.enter again before adding its items.
        if (AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
            buildTextLayout(owner, screenId);
        } else if (MainScreenManager.isAhead()) {
            buildAltLayout(owner, screenId);
        } else {
            buildIconLayout(owner, screenId);
        }
    }

    /**
     * The row ids move by a fixed page offset of 5000 while enabled, and the container moves to
     * the offset layer. Callers pass the night-mode flag (isActive) as the flag.
     */
    public final void setNightMode(boolean enabled) {
        super.setNightMode(enabled);
        final int pageOffset = 5000;
        if (enabled) {
            // Only arrivalRow is tested, so every row must be shifted in this same block. The
            // guard makes repeated calls harmless, and needsRepaint() calls this every 100 ticks.
            // Without it, a row of 12 would become 5012, then 10012, and so on. A row of 0 is
            // never shifted.
            if (arrivalRow != 0 && arrivalRow < pageOffset) {
                arrivalRow += pageOffset;
                arrivalRowAlt += pageOffset;
                arrivalRowCompact += pageOffset;
                subRow += pageOffset;
                distanceRow += pageOffset;
                distanceMapRow += pageOffset;
                timeMapRow += pageOffset;
            }

            this.controller.moveLayer(AppConstants.OFFSET_LAYER);
        } else {
            // Turning night mode off restores the base constants, so a later enable shifts again
            // from the base rows rather than from shifted ones.
            arrivalRow = AppConstants.ROW_ARRIVAL;
            arrivalRowAlt = AppConstants.ROW_ARRIVAL_ALT;
            arrivalRowCompact = AppConstants.ROW_ARRIVAL_COMPACT;
            subRow = AppConstants.ROW_SUB;
            distanceRow = AppConstants.ROW_DISTANCE;
            distanceMapRow = AppConstants.ROW_DISTANCE_MAP;
            timeMapRow = AppConstants.ROW_TIME_MAP;
        }
    }

    /**
     * The text layout uses the NavigationScreen widget 2010 for distance, street, turn distance
     * and time, with the arrival label on arrivalRowAlt.
     */
    private void buildTextLayout(ScreenController screenController, int screenId) {
        super.enter(screenController, screenId);

        // formatDistance and formatDuration fill both slots of this array, and joinWith joins them
        // with a space.
        String[] reusableBuffer = new String[2];
        screenController.showTextMessageFlagged(0, "", true);

        // destination must be set before getDestinationText, which reads it.
        destination = navigation.pendingEvent2;
        String info = getDestinationText();
        if (info != null) {
            this.controller.addLabelAlt(1002, arrivalRowAlt, 0, info);
        } else {
            this.controller.addLabelAlt(1002, arrivalRowAlt, 0, "");
        }

        this.controller.addShowCall(true);
        this.controller.addCw(true);
        NavigationScreen front = (NavigationScreen) this.controller.findItem(2010);
        // When widget 2010 is absent, none of the cached distance, time or waypoint fields are
        // refreshed here. onKey then compares against their earlier values.
        if (front != null) {
            distanceLeft = navigation.lastMapEvent;
            String buffer = "";
            final boolean roundToDecimal = false;
            final boolean isShortForm = true;
            // Remaining distance goes into the speed text only while navigating. At -1 or below,
            // or when not navigating, the text stays empty.
            if (distanceLeft > -1 && navigation.isNavigating()) {
                UnitFormatter.getInstance().formatDistance(distanceLeft,
                        navigation.settings.unitSystem,
                        reusableBuffer, false, false, isShortForm);
                buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            }
            front.setSpeedText(buffer);

            nextWaypoint = navigation.pendingEvent;
            buffer = "";
            if (nextWaypoint != null) {
                buffer = nextWaypoint.street;
            }
            front.setBearingText(buffer);
            buffer = "";

            // homeId is the turn distance. The last flag is false here, whereas the icon layout
            // and onKey pass distanceToTurn < 10000.
            distanceToTurn = navigation.homeId;
            if (distanceToTurn > -1) {
                UnitFormatter.getInstance().formatDistance(distanceToTurn, navigation.settings.unitSystem, reusableBuffer, roundToDecimal, !isShortForm, roundToDecimal);
                buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            }
            front.setDistanceLeftText(buffer);

            buffer = "";
            timeLeft = navigation.lastTransition;
            if (timeLeft > -1) {
                UnitFormatter.getInstance();
                UnitFormatter.formatDuration(timeLeft, reusableBuffer);

                buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            }
            front.setTimeLeftText(buffer);

        }

        // Item 2010 is made visible only after all its texts are set.
        this.controller.setItemVisible(2010, true);
        // The icon step runs last, after the menu is built and the controller has handled a null
        // painter.
        buildMenu();
        screenController.handleEvent((Painter) null);

        // When not navigating and with no next segment, the arrival icon is drawn at the current
        // sizes (0 if prepareIcon never ran). prepareIcon is skipped in that case, so the screen
        // is not registered as a tracker.
        if (!navigation.isNavigating() && nextWaypoint == null) {
            LazyImage icon = IconRenderer.arrivalIcon(iconWidth, iconHeight, false);
            LocationSettingsForm form = (LocationSettingsForm) this.controller.findItem(2008);
            form.setIcon(icon);
        } else {
            prepareIcon();
        }
    }

    /**
     * The alternate layout shows the arrival label on the compact row, the next street in label
     * 1001, and distance, turn and time texts plus a progress track in widget 2010.
     */
    private void buildAltLayout(ScreenController owner, int screenId) {
        super.enter(owner, screenId);
        String[] reusableBuffer = new String[2];
        owner.showTextMessageFlagged(0, "", true);

        destination = navigation.pendingEvent2;
        String info = getDestinationText();

        if (info != null) {
            this.controller.addLabelAlt(1002, arrivalRowCompact, AppConstants.LABEL_STYLE_ARRIVAL, info);
        } else {
            this.controller.addLabelAlt(1002, arrivalRowCompact, AppConstants.LABEL_STYLE_ARRIVAL, "");
        }

        this.controller.addShowCall(false);
        this.controller.addCw(false);

        String buffer = "";
        nextWaypoint = navigation.pendingEvent;

        if (nextWaypoint != null) {
            buffer = nextWaypoint.street;
        }

        // Label 1001 is what onSelect and onShow update in the legacy layout.
        this.controller.addLabelAlt(1001, subRow, AppConstants.LABEL_STYLE_SUB, buffer);
        NavigationScreen front = (NavigationScreen) this.controller.findItem(2010);
        double[] arg;
        if (front != null) {
            distanceLeft = navigation.lastMapEvent;
            final boolean roundToDecimal = false;
            final boolean isShortForm = true;

            buffer = "";
            if (distanceLeft > -1 && navigation.isNavigating()) {
                UnitFormatter.getInstance().formatDistance(distanceLeft,
                        navigation.settings.unitSystem,
                        reusableBuffer, false, false, isShortForm);
                buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            }
            front.setSpeedText(buffer);
            buffer = "";

            distanceToTurn = navigation.homeId;
            if (distanceToTurn > -1) {

                UnitFormatter.getInstance().formatDistance(distanceToTurn, navigation.settings.unitSystem, reusableBuffer, roundToDecimal, !isShortForm, roundToDecimal);
                buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            }
            front.setDistanceLeftText(buffer);

            buffer = "";
            timeLeft = navigation.lastTransition;
            if (timeLeft > -1) {
                UnitFormatter.getInstance();
                UnitFormatter.formatDuration(timeLeft, reusableBuffer);
                buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            }
            front.setTimeLeftText(buffer);

            // Progress is {length, length - remaining}; for example, a 2000 segment with 500 left
            // gives {2000, 1500}. Without a next segment, no track points are set.
            nextWaypoint = navigation.pendingEvent;
            if (nextWaypoint != null) {
                totalDistance = nextWaypoint.length;
                arg = new double[]{totalDistance, totalDistance - distanceLeft};
                front.setTrackPoints(arg);
            }
        }

        buildMenu();
        owner.handleEvent((Painter) null);
        if (!navigation.isNavigating() && nextWaypoint == null) {
            LazyImage icon = IconRenderer.arrivalIcon(iconWidth, iconHeight, false);
            LocationSettingsForm form = (LocationSettingsForm) this.controller.findItem(2008);
            form.setIcon(icon);
        } else {
            prepareIcon();
        }
    }

    /**
     * The icon layout draws numbers as image selectors: 1006 for remaining distance, 1005 for turn
     * distance and 1003 for time. It also adds two notification icons and fills form 2008 with
     * progress and the street name.
     */
    private void buildIconLayout(ScreenController controller, int screenId) {
        super.enter(controller, screenId);
        String[] reusableBuffer = new String[2];
        controller.showTextMessageFlagged(0, "", true);

        distanceLeft = navigation.lastMapEvent;
        String buffer = "";
        if (distanceLeft > -1 && navigation.isNavigating()) {
            UnitFormatter.getInstance().formatDistance(distanceLeft,
                    navigation.settings.unitSystem,
                    reusableBuffer, false, false, true);
            buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
        }

        // The digit strip image is chosen by the game's night flag, and the strip must match
        // digitSymbols.
        this.controller.addSelector(1006, distanceRow, AppConstants.SELECTOR_STYLE_DISTANCE, buffer, new LazyImage(ImageCache.getInstance().loadImage(MainScreenManager.getInstance().game.isActive ? "app/numbers_night.png" : "app/numbers.png")), AppConfig.getGridSizes(), digitSymbols);
        destination = navigation.pendingEvent2;
        String info = getDestinationText();

        if (info != null) {
            this.controller.addLabelAlt(1002, arrivalRow, 0, info);
        } else {
            this.controller.addLabelAlt(1002, arrivalRow, 0, "");
        }

        this.controller.addShowCall(false);

        LazyImage icon;
        nextWaypoint = navigation.pendingEvent;
        if (nextWaypoint != null) {
            totalDistance = nextWaypoint.length;
            // Form 2008 receives the same {total, total - remaining} pair that onKey later updates
            // through setValues.
            LocationSettingsForm form = (LocationSettingsForm) this.controller.findItem(2008);
            double[] arg = new double[]{totalDistance, totalDistance - distanceLeft};
            form.setValues(arg);
            form.setFooterText(nextWaypoint.street);
        }

        String resName;

        if (navigation.isActive) {
            resName = "notifications/distanceLeft_icon_night.png";
        } else {
            resName = "notifications/distanceLeft_icon.png";
        }

        // Both notification icons use id -111, one at DISTANCE_ICON_X and one at x 0, on the same
        // y.
        controller.addTextItemSimple(-111, resName, AppConstants.DISTANCE_ICON_X, AppConstants.NOTIFICATION_ICON_Y);
        distanceToTurn = navigation.homeId;
        if (distanceToTurn > -1) {
            // The last flag is true only below 10000; for example, 9500 passes true and 12000
            // passes false.
            UnitFormatter.getInstance().formatDistance(distanceToTurn, navigation.settings.unitSystem, reusableBuffer, false, false, distanceToTurn < 10000);
            buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            this.controller.addSelector(1005, distanceMapRow, AppConstants.SELECTOR_STYLE_DISTANCE_MAP, buffer, new LazyImage(ImageCache.getInstance().loadImage(MainScreenManager.getInstance().game.isActive ? "onMap/mapNumbers_night.png" : "onMap/mapNumbers.png")), AppConfig.getGridOffsets(), digitSymbols);
        } else {
            this.controller.addSelector(1005, distanceMapRow, AppConstants.SELECTOR_STYLE_DISTANCE_MAP, "", new LazyImage(ImageCache.getInstance().loadImage(MainScreenManager.getInstance().game.isActive ? "onMap/mapNumbers_night.png" : "onMap/mapNumbers.png")), AppConfig.getGridOffsets(), digitSymbols);
        }

        if (navigation.isActive) {
            resName = "notifications/timeLeft_icon_night.png";
        } else {
            resName = "notifications/timeLeft_icon.png";
        }

        controller.addTextItemSimple(-111, resName, 0, AppConstants.NOTIFICATION_ICON_Y);

        timeLeft = navigation.lastTransition;
        if (timeLeft > -1) {
            UnitFormatter.getInstance();
            UnitFormatter.formatDuration(timeLeft, reusableBuffer);
            this.controller.addSelector(1003, timeMapRow, AppConstants.SELECTOR_STYLE_TIME_MAP, UnitFormatter.getInstance().joinWith(reusableBuffer, " "), new LazyImage(ImageCache.getInstance().loadImage(MainScreenManager.getInstance().game.isActive ? "onMap/mapNumbers_night.png" : "onMap/mapNumbers.png")), AppConfig.getGridOffsets(), digitSymbols);
        } else {
            this.controller.addSelector(1003, timeMapRow, AppConstants.SELECTOR_STYLE_TIME_MAP, "", new LazyImage(ImageCache.getInstance().loadImage(MainScreenManager.getInstance().game.isActive ? "onMap/mapNumbers_night.png" : "onMap/mapNumbers.png")), AppConfig.getGridOffsets(), digitSymbols);
        }

        buildMenu();
        controller.handleEvent((Painter) null);
        if (!navigation.isNavigating() && nextWaypoint == null) {
            icon = IconRenderer.arrivalIcon(iconWidth, iconHeight, false);
            LocationSettingsForm form = (LocationSettingsForm) this.controller.findItem(2008);
            form.setIcon(icon);
        } else {
            prepareIcon();
        }
    }

    /**
     * Chooses the destination text in this order. With a destination, code 100 gives "Arrival";
     * otherwise a non-empty street gives "To" plus the street (for example, "To Main St"), and an
     * empty street gives "". With no destination, the result is "CalcNewRoute" while navigating
     * and "Arrival" otherwise.
     */
    private String getDestinationText() {
        String info = null;
        Localizer localizer = Localizer.getInstance();

        if (destination != null) {
            if (destination.code != 100) {
                info = destination.street;
                if (UnitFormatter.isEmpty(info)) {
                    info = "";
                } else {
                    info = localizer.getString("To") + " " + info;
                }
            } else {
                info = localizer.getString("Arrival");
            }
        } else if (navigation.isNavigating()) {
            info = localizer.getString("CalcNewRoute");
        } else {
            info = localizer.getString("Arrival");
        }

        return info;
    }

    /**
     * Builds the shortcut menu whose Integer ids handleCommand dispatches on: 11 map, 13 new
     * route, 12 stop, 15 continue, 18 night toggle, 17 lights and 301 main.
     */
    private void buildMenu() {
        Localizer localizer = Localizer.getInstance();
        TreeNode shortCutMenu = new TreeNode();
        String nightText = localizer.getString("NightModeOn");

        // The night entry's label reflects the current state: with night mode active it offers to
        // turn it off.
        if (navigation.isActive) {
            nightText = localizer.getString("NightModeOff");
        }

        shortCutMenu.addChild(new TreeNode(localizer.getString("MMap"), new Integer(11)));

        shortCutMenu.addChild(new TreeNode(localizer.getString("TRoutNew"), new Integer(13)));
        if (navigation.isNavigating()) {
            if (navigation.isNavigating()) {
                shortCutMenu.addChild(new TreeNode(localizer.getString("StopNav"), new Integer(12)));
            } else {
                shortCutMenu.addChild(new TreeNode(localizer.getString("NavPaus"), new Integer(16)));
            }
        } else {
            // Continue is offered only when not navigating, with a pending event, and while
            // paused.
            if (navigation.hasPendingEvent() && navigation.isPaused()) {
                shortCutMenu.addChild(new TreeNode(localizer.getString("NavCont"), new Integer(15)));
            }
        }

        shortCutMenu.addChild(new TreeNode(nightText, new Integer(18)));

        // The lights entry appears only at screen density 1; its label depends on whether
        // pageSizeChoice is 20.
        if (AppConfig.getScreenDensity() == 1) {
            if (MainScreenManager.getInstance().game.settings.pageSizeChoice == 20) {
                shortCutMenu.addChild(new TreeNode(localizer.getString("IncreaseLights"), new Integer(17)));
            } else {
                shortCutMenu.addChild(new TreeNode(localizer.getString("DecreaseLights"), new Integer(17)));
            }
        }

        shortCutMenu.addChild(new TreeNode(localizer.getString("MMain"), new Integer(301)));

        if (firstMenu) {
            this.controller.showMessage(120, localizer.getString("BMenu"), shortCutMenu);
            setMapTitle();
            firstMenu = false;
        } else {
            this.controller.updateMenuItem(120, shortCutMenu);
        }

        // Button 2014 opens the menu; handleCommand maps 2014 and 2015 to toggleShortcutMenu.
        this.controller.showMessageFlag(2014, "app/shortCutMenu_open_btn.png", true);

        if (AppConfig.hasShortcutButton()) {
            this.controller.showShortcutAnim(0);
        }
    }

    public final void setMapTitle() {
        String buffer = Localizer.getInstance().getString("TMap");
        this.controller.showNotify(11, buffer);
    }

    /**
     * Returns 0 when the command is handled in place (16, 15, 17, -1001, or 23 without a pending
     * event). Other cases return a screen id or a helper's result, and unknown ids fall to the
     * superclass.
     */
    public final int handleCommand(int id, int arg1, int arg2) {
        int result = 0;
        switch (id) {
            case 11:
                // Set before leaving for the map, so canLeave on the next screen does not
                // pause the route.
                needsRefresh = true;
                result = 1103;
                break;
            case 18:
                // Toggling night mode flips isActive, asks for a resume, and returns to
                // backScreenId with needsRefresh set, so canLeave does not pause the route.
                navigation.isActive = !navigation.isActive;
                navigation.resumeNeeded = true;
                needsRefresh = true;
                result = backScreenId;
                break;
            case 12:
                MainScreenManager.getInstance().game.pauseRoute();
                result = backScreenId;
                break;
            case 13:

                result = GpsRouteHelper.stopTracking();
                break;
            case 23:
                if (navigation.hasPendingEvent()) {
                    // Clearing destination first means the next onSelect with any destination
                    // counts as a change and refreshes the label and icon.
                    destination = null;

                    result = GpsRouteHelper.resetAndNotify(this);
                }
                break;
            case 16:
                MainScreenManager.getInstance().game.suspendRoute();
                // The menu is rebuilt so the pause and continue entries match the new route state.
                // Because firstMenu is already false, the menu is updated in place.
                buildMenu();
                break;
            case 15:
                MainScreenManager.getInstance().game.resumeSession();
                buildMenu();
                break;
            case 301:
                result = 101;
                break;
            case 2014:
            case 2015:
                result = toggleShortcutMenu(0);
                break;
            case 17:
                MainScreenManager.getInstance().game.settings.toggleBacklight();
                // The timer is refreshed with true right after the backlight setting changes, and
                // the menu is rebuilt so the lights label flips.
                this.controller.refreshTimer(true);
                buildMenu();
                break;
            case -1001:
                this.controller.showTextMessage((String) null);
                break;
            default:
                result = super.handleCommand(id, arg1, arg2);
                break;
        }

        return result;
    }

    /**
     * The result is 0 while navigating and 2 otherwise.
     */
    public final int getArrowStyle() {
        int s = 0;
        if (navigation.isNavigating()) {
            s = 0;
        } else {
            if (navigation.isNavigating()) {
                if (navigation.settings.layoutType == 2) {
                    s = 3;
                } else {
                    s = 2;
                }
            } else {
                s = 2;
            }
        }

        return s;
    }

    /**
     * Measures form 2008, builds the destination icon at that size with a blank-image fallback,
     * sets the icon, and registers this screen for route callbacks.
     */
    private void prepareIcon() {
        LazyImage icon = null;
        LocationSettingsForm form = null;

        // Sizes stay at 0 until the first successful measure. That makes this whole block,
        // including the addTracker(this) registration below, run once per instance. Later
        // calls do nothing.
        if (iconHeight <= 0 || iconWidth <= 0) {
            try {
                form = (LocationSettingsForm) this.controller.findItem(2008);
                iconHeight = form.getInnerHeight();
                iconWidth = form.getInnerWidth();

                // A non-positive measurement falls back to 20. This also keeps the guard above
                // false on every later call.
                if (iconHeight <= 0) {
                    iconHeight = 20;
                }

                if (iconWidth <= 0) {
                    iconWidth = 20;
                }

                if (destination != null) {
                    if (destination.code != 100) {
                        // tryBuild may yield null, and the blank-image step below covers that
                        // case.
                        icon = destination.tryBuild(iconWidth, iconHeight, false);
                    } else {
                        icon = IconRenderer.arrivalIcon(iconWidth, iconHeight, false);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (icon == null) {
                if (iconHeight <= 0) {
                    iconHeight = 20;
                }

                if (iconWidth <= 0) {
                    iconWidth = 20;
                }

                icon = new LazyImage(ImageCache.createBlankImage(iconWidth, iconHeight));
            }

            if (form != null) {
                form.setIcon(icon);
            }

            navigation.addTracker(this);
        }
    }

    public final String toString() {
        return "ArrowsScreenManager";
    }

    /**
     * Receives new turn distance, time and remaining distance. The legacy layout and the named
     * platform update widget 2010; the icon layout updates selectors 1005, 1003 and 1006 and form
     * 2008.
     */
    public final void onKey(int distanceToTurn, int timeLeft, int distanceLeftKm) {
        NavigationScreen front = null;
        // Each value is cached, and widgets are touched only when the new value differs from the
        // cache. Any change also forces a redraw on the next needsRepaint().
        if (this.distanceToTurn != distanceToTurn) {
            needsRedraw = true;
            this.distanceToTurn = distanceToTurn;

            if (distanceToTurn > -1) {
                String[] reusableBuffer = new String[2];

                UnitFormatter.getInstance().formatDistance(this.distanceToTurn, navigation.settings.unitSystem, reusableBuffer, false, false, distanceToTurn < 10000);

                if (legacyLayout || AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                    front = (NavigationScreen) this.controller.findItem(2010);
                    front.setDistanceLeftText(UnitFormatter.getInstance().joinWith(reusableBuffer, " "));
                } else {
                    this.controller.updateItemText(1005, new TreeNode(UnitFormatter.getInstance().joinWith(reusableBuffer, " "), null));
                }
            } else {
                if (legacyLayout || AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                    front = (NavigationScreen) this.controller.findItem(2010);
                    front.setDistanceLeftText("");
                } else {
                    this.controller.updateItemText(1005, new TreeNode("", null));
                }
            }
        }

        if (this.timeLeft != timeLeft) {
            needsRedraw = true;
            this.timeLeft = timeLeft;
            if (timeLeft > -1) {
                String[] reusableBuffer = new String[2];

                UnitFormatter.getInstance();
                UnitFormatter.formatDuration(timeLeft, reusableBuffer);

                if (legacyLayout || AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                    // front is looked up at most once per call and reused by the later blocks.
                    if (front == null) {
                        front = (NavigationScreen) this.controller.findItem(2010);
                        front.setTimeLeftText(UnitFormatter.getInstance().joinWith(reusableBuffer, " "));
                    } else {
                        front.setTimeLeftText(UnitFormatter.getInstance().joinWith(reusableBuffer, " "));
                    }
                } else {
                    this.controller.updateItemText(1003, new TreeNode(UnitFormatter.getInstance().joinWith(reusableBuffer, " "), null));
                }
            } else {
                if (legacyLayout || AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                    if (front == null) {
                        front = (NavigationScreen) this.controller.findItem(2010);
                        front.setTimeLeftText("");
                    } else {
                        front.setTimeLeftText("");
                    }
                } else {
                    this.controller.updateItemText(1003, new TreeNode("", null));
                }
            }
        }

        if (distanceLeft != distanceLeftKm) {
            needsRedraw = true;

            distanceLeft = distanceLeftKm;
            LocationSettingsForm form = (LocationSettingsForm) this.controller.findItem(2008);

            if (distanceLeftKm > -1) {
                double[] arg = null;
                String[] reusableBuffer = new String[2];

                final boolean isShortForm = true;

                // The progress pair uses totalDistance as last set by a build method or onSelect;
                // for example, 800 total and 200 left give {800, 600}.
                UnitFormatter.getInstance().formatDistance(distanceLeft, navigation.settings.unitSystem, reusableBuffer, false, false, isShortForm);
                String buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");

                if (legacyLayout || AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                    if (front == null) {
                        front = (NavigationScreen) this.controller.findItem(2010);
                    }

                    front.setSpeedText(buffer);

                    // Track points are skipped on the named platform, whose layout shows no
                    // progress track.
                    if (!AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                        arg = new double[]{totalDistance, (double) (totalDistance - distanceLeft)};
                        front.setTrackPoints(arg);
                    }
                } else {
                    this.controller.updateItemText(1006, new TreeNode(buffer, null));
                    arg = new double[]{totalDistance, (double) (totalDistance - distanceLeft)};
                    form.setValues(arg);

                }
            } else {
                if (legacyLayout || AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                    if (front == null) {
                        front = (NavigationScreen) this.controller.findItem(2010);
                    }

                    front.setSpeedText("");
                    if (!AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                        // {-1, -1} is passed when the remaining distance is unknown, replacing the
                        // previous progress.
                        double[] arg = new double[]{-1, -1};
                        front.setTrackPoints(arg);
                    }
                } else {
                    double[] arg0 = new double[]{-1, -1};
                    form.setValues(arg0);
                    this.controller.updateItemText(1006, new TreeNode("", null));
                }
            }
        }
    }

    /**
     * The destination and the next segment are compared by reference, so a new object with equal
     * content still counts as a change.
     */
    public final void onSelect(RoadSegment nextUnitToMove, RoadSegment destination) {
        LocationSettingsForm form;
        if (this.destination != destination) {
            needsRedraw = true;
            this.destination = destination;

            Widget2 item;
            // onClose() replaced shortcut item 344 with the route-calculation text. The
            // first destination change after that puts "PushToRecalculate" back and clears the
            // flag.
            if (requestedDestination) {
                item = null;
                item = this.controller.findItem(2013);

                if (item != null) {
                    ((ShortcutMenu) item).setItemText(Localizer.getInstance().getString("PushToRecalculate"), 344);
                }

                requestedDestination = false;
            }

            String info = getDestinationText();
            if (info != null) {
                this.controller.updateItemText(1002, new TreeNode(info, null));
            } else {
                this.controller.updateItemText(1002, new TreeNode("", null));
            }

            LazyImage icon;
            // Icons use the cached sizes, which stay 0 until prepareIcon has run. A null
            // destination gives a blank image.
            if (destination != null) {
                if (destination.code != 100) {
                    icon = destination.tryBuild(iconWidth, iconHeight, false);
                } else {
                    icon = IconRenderer.arrivalIcon(iconWidth, iconHeight, false);
                }
            } else {
                icon = new LazyImage(ImageCache.createBlankImage(iconWidth, iconHeight));
            }

            if (icon != null) {
                form = (LocationSettingsForm) this.controller.findItem(2008);
                form.setIcon(icon);
            }
        }

        if (nextWaypoint != nextUnitToMove) {
            needsRedraw = true;

            nextWaypoint = nextUnitToMove;
            form = (LocationSettingsForm) this.controller.findItem(2008);

            // The street goes to bearing text on the named platform, to label 1001 in the legacy
            // layout, and to the form footer otherwise.
            if (AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                NavigationScreen front = (NavigationScreen) this.controller.findItem(2010);
                if (front != null) {
                    if (nextUnitToMove != null) {
                        if (nextUnitToMove.street == null) {
                            front.setBearingText("");
                        } else {
                            front.setBearingText(nextUnitToMove.street);
                        }
                    } else {
                        front.setBearingText("");
                    }
                }
            } else if (nextUnitToMove != null) {
                // The new length is stored but the progress is not redrawn here. It appears on the
                // next onKey that sees a changed remaining distance.
                totalDistance = nextUnitToMove.length;
                String info = nextUnitToMove.street;
                if (info != null) {
                    if (legacyLayout) {
                        this.controller.findItem(1001).setText(info);
                    } else {
                        form.setFooterText(info);
                    }
                } else if (!legacyLayout) {
                    form.setFooterText("");
                } else {
                    this.controller.findItem(1001).setText("");
                }
            } else if (!legacyLayout) {
                form.setFooterText("");
            } else {
                this.controller.findItem(1001).setText("");
            }
        }
    }

    /**
     * Shows the route-calculation text in label 1002 and in shortcut item 344, and flags the
     * screen so that onSelect restores item 344 later.
     */
    public final void onClose() {
        Localizer localizer = Localizer.getInstance();
        String info = localizer.getString("CalcNewRoute");
        this.controller.updateItemText(1002, new TreeNode(info, null));

        Widget2 item = null;
        item = this.controller.findItem(2013);

        if (item != null) {
            ((ShortcutMenu) item).setItemText(info, 344);
        }

        requestedDestination = true;
        needsRedraw = true;
    }

    /**
     * All text is cleared and a redraw is requested.
     */
    public final void onShow() {
        // The arrival label is set to the localized "Arrival" rather than to empty text.
        this.controller.updateItemText(1002, new TreeNode(Localizer.getInstance().getString("Arrival"), null));

        LocationSettingsForm form = (LocationSettingsForm) this.controller.findItem(2008);

        // Uses the same layout test as onKey: the selectors and footer only when neither the
        // legacy layout nor the named platform applies.
        if (!legacyLayout && !AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
            form.setFooterText("");
            this.controller.updateItemText(1006, new TreeNode("", null));
            this.controller.updateItemText(1003, new TreeNode("", null));
            this.controller.updateItemText(1005, new TreeNode("", null));
        } else {
            NavigationScreen front = (NavigationScreen) this.controller.findItem(2010);

            if (front != null) {
                front.setSpeedText("");

                if (AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                    front.setBearingText("");
                } else {
                    this.controller.findItem(1001).setText("");
                }

                front.setDistanceLeftText("");
                front.setTimeLeftText("");
            }
        }

        needsRedraw = true;
    }

    /**
     * Calls the superclass and the timer refresh on every call, counts the update, and returns
     * true when this screen or the superclass wants a redraw.
     */
    public final boolean needsRepaint() {
        boolean needsUpdate = super.needsRepaint();
        this.controller.refreshTimer(false);
        ++tickCounter;
        // Re-check the layout offset every 100 updates
        if (tickCounter % 100 == 0) {
            if (Screen.isOptionOn(navigation.settings.nightModeOption)) {
                setNightMode(navigation.isActive);
                needsRefresh = true;
                needsRedraw = true;

                // After re-applying night mode, a message of kind -20001 is sent to
                // MainScreenManager.
                AdGroup m = new AdGroup(-20001, null, null);

                MainScreenManager.getInstance().handleCommand(m);
            }
        }
        boolean result = needsRedraw || needsUpdate;
        if (result) {
            // The flag is cleared only once its request has been reported, so a change is never
            // lost between checks.
            needsRedraw = false;
        }

        return result;
    }

    public final boolean canLeave(MapController route) {
        // The tracker is removed first, so no route callback reaches this screen after it is left.
        route.removeTracker(this);
        // needsRefresh is set only by the map and night-mode commands and by handlesBack(). When none
        // of those ran and the route can be stopped, attaching a new screen pauses the route.
        if (!needsRefresh && route.isNavigating()) {
            route.pauseRoute();
        }

        MainScreenManager.collectGarbage();
        return super.canLeave(route);
    }

    /**
     * Closing counts as a refresh, so canLeave on the next screen leaves the route
     * running.
     */
    public final boolean handlesBack() {
        needsRefresh = true;
        return true;
    }

    /**
     * Returning false means this screen is always rebuilt through enter rather than restored.
     */
    public final boolean isRestorable() {
        return false;
    }

    /**
     * For column 36, the calling thread waits 7000 ms before closing navigation. The superclass is
     * then called in every case.
     */
    public final void onRequestDone(boolean b, byte row, int col) {
        if (col == 36) {
            try {
                Thread.sleep(7000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            navigation.onClose();
        }

        super.onRequestDone(b, row, col);
    }

    /**
     * For kind 20 while navigating with a route notice, shows the notice's name in a dialog with
     * one OK item, pauses the route and returns 0. Every other case is passed to the superclass.
     */
    public final int handleEvent(AdGroup m) {
        int result = 0;
        NamedPoint p;

        if (m.kind == 20) {
            boolean b = MainScreenManager.getInstance().game.isNavigating();
            if (b) {
                p = MainScreenManager.getInstance().game.mapTracker.routeNotice;

                if (p != null) {
                    Localizer localizer = Localizer.getInstance();
                    TreeNode list = new TreeNode(localizer.getString("CommandOk"), new Integer(0));
                    String message = p.name;
                    byte dialogType = (byte) 2;
                    this.showDialog(message, -1, AppConstants.LB_NO_MESH_ERROR, list, null, dialogType, backScreenId, false, true);
                    MainScreenManager.getInstance().game.pauseRoute();
                } else {
                    result = super.handleEvent(m);
                }
            } else {
                result = super.handleEvent(m);
            }
        } else {
            result = super.handleEvent(m);
        }

        return result;
    }
}
