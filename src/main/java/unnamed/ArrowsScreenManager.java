package unnamed;

/**
 * Arrow guidance screen. It keeps the last distance, time and waypoint values it was given and
 * updates only the widgets whose value changed.
 */
public final class ArrowsScreenManager extends Screen implements ViewListener {
    private int totalDistance = 500;
    private boolean needsRefresh = false;

    /**
     * Splitting on '#' gives 11 glyph symbols, "0" to "9" then ".". The number strip images passed
     * with it to addSelector are read in this order.
     */
    public static final String[] digitSymbols = UnitFormatter.splitToStrings("0#1#2#3#4#5#6#7#8#9#.", '#');
    private boolean needsRedraw = false;
    private int timeLeft;
    private int distanceToTurn;
    private int distanceLeft;
    private Waypoint destination;
    private Waypoint nextWaypoint;

    private MapController navigation;
    private int iconWidth = 0;
    private int iconHeight = 0;
    private boolean firstMenu = true;

    /**
     * Captured once, when the object is created. onKey, onSelect and onShow use it to choose
     * between the 2010 widget and the selector, label and form items. It must match the layout
     * that setupScreen actually built.
     */
    private boolean legacyLayout = MainScreenManager.isAhead();
    private int arrivalRow = AppConstants.ROW_ARRIVAL;
    private int arrivalRowAlt = AppConstants.ROW_ARRIVAL_ALT;
    private int arrivalRowCompact = AppConstants.ROW_ARRIVAL_COMPACT;
    private int subRow = AppConstants.ROW_SUB;
    private int distanceRow = AppConstants.ROW_DISTANCE;
    private int distanceMapRow = AppConstants.ROW_DISTANCE_MAP;
    private int timeMapRow = AppConstants.ROW_TIME_MAP;

    /**
     * Static, so the 100-tick cadence is shared by every instance of this screen, not counted per
     * instance.
     */
    private static int tickCounter = 0;
    private boolean requestedDestination;

    /**
     * Creates a new instance of ArrowsScreenManager
     */
    public ArrowsScreenManager(ScreenController owner, int screenId) {
        super(owner, screenId);
    }

    public ArrowsScreenManager() {
        // With no owner, the screen is usable only after setupScreen supplies one.
        this(null, 111);
    }

    public final void setupScreen(ScreenController owner, int screenId) {
        super.setupScreen(owner, screenId);
        navigation = MainScreenManager.getInstance().game;
        navigation.settings.activeScreenId = 111;

        if (usesOffsetLayout(navigation.settings.layoutMode)) {
            applyLayoutOffset(navigation.nightMode);
        }

        // Layout choice runs in a fixed order: the named platform first, then isAhead(), then the
        // icon layout. Each build method calls super.setupScreen again before adding its items.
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
     * the offset layer. Callers pass nightMode as the flag.
     */
    public final void applyLayoutOffset(boolean enabled) {
        super.applyLayoutOffset(enabled);
        final int pageOffset = 5000;
        if (enabled) {
            // Only arrivalRow is tested, so every row must be shifted in this same block. The
            // guard makes repeated calls harmless, and update() calls this every 100 ticks.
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

            container.moveLayer(AppConstants.OFFSET_LAYER);
        } else {
            // Disabling always restores the base constants, whatever shift was applied before.
            arrivalRow = AppConstants.ROW_ARRIVAL;
            arrivalRowAlt = AppConstants.ROW_ARRIVAL_ALT;
            arrivalRowCompact = AppConstants.ROW_ARRIVAL_COMPACT;
            subRow = AppConstants.ROW_SUB;
            distanceRow = AppConstants.ROW_DISTANCE;
            distanceMapRow = AppConstants.ROW_DISTANCE_MAP;
            timeMapRow = AppConstants.ROW_TIME_MAP;
        }
    }

    private void buildTextLayout(ScreenController screenController, int screenId) {
        super.setupScreen(screenController, screenId);

        String[] reusableBuffer = new String[2];
        screenController.showTextMessageFlagged(0, "", true);

        destination = navigation.destination;
        String info = getDestinationText();
        if (info != null) {
            container.addLabelAlt(1002, arrivalRowAlt, 0, info);
        } else {
            container.addLabelAlt(1002, arrivalRowAlt, 0, "");
        }

        container.addShowCall(true);
        container.setWideLayout(true);
        NavigationScreen front = (NavigationScreen) container.findItem(2010);
        if (front != null) {
            distanceLeft = navigation.distanceLeft;
            String buffer = "";
            final boolean roundToDecimal = false;
            final boolean isShortForm = true;
            // Remaining distance is shown here only while navigating. onKey shows it for any value
            // above -1.
            if (distanceLeft > -1 && navigation.isNavigating()) {
                UnitFormatter.getInstance().formatDistance(distanceLeft,
                        navigation.settings.distanceUnits,
                        reusableBuffer, false, false, isShortForm);
                buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            }
            front.setSpeedText(buffer);

            nextWaypoint = navigation.nextWaypoint;
            buffer = "";
            if (nextWaypoint != null) {
                buffer = nextWaypoint.name;
            }
            front.setBearingText(buffer);
            buffer = "";

            distanceToTurn = navigation.distanceToTurn;
            // Values of -1 or below mean "unknown" and leave the text empty.
            if (distanceToTurn > -1) {
                UnitFormatter.getInstance().formatDistance(distanceToTurn, navigation.settings.distanceUnits, reusableBuffer, roundToDecimal, !isShortForm, roundToDecimal);
                buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            }
            front.setDistanceLeftText(buffer);

            buffer = "";
            timeLeft = navigation.timeLeft;
            if (timeLeft > -1) {
                UnitFormatter.getInstance();
                UnitFormatter.formatDuration(timeLeft, reusableBuffer);

                buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            }
            front.setTimeLeftText(buffer);

        }

        container.setItemVisible(2010, true);
        buildMenu();
        screenController.handleEvent((Painter) null);

        // With no route and no next waypoint, the arrival icon is used directly and prepareIcon()
        // is skipped. In that case navigation is not attached from this method.
        if (!navigation.isNavigating() && nextWaypoint == null) {
            LazyImage icon = IconRenderer.arrivalIcon(iconWidth, iconHeight, false);
            LocationSettingsForm form = (LocationSettingsForm) container.findItem(2008);
            form.setIcon(icon);
        } else {
            prepareIcon();
        }
    }

    private void buildAltLayout(ScreenController owner, int screenId) {
        super.setupScreen(owner, screenId);
        String[] reusableBuffer = new String[2];
        owner.showTextMessageFlagged(0, "", true);

        destination = navigation.destination;
        String info = getDestinationText();

        if (info != null) {
            container.addLabelAlt(1002, arrivalRowCompact, AppConstants.LABEL_STYLE_ARRIVAL, info);
        } else {
            container.addLabelAlt(1002, arrivalRowCompact, AppConstants.LABEL_STYLE_ARRIVAL, "");
        }

        container.addShowCall(false);
        container.setWideLayout(false);

        String buffer = "";
        nextWaypoint = navigation.nextWaypoint;

        if (nextWaypoint != null) {
            buffer = nextWaypoint.name;
        }

        container.addLabelAlt(1001, subRow, AppConstants.LABEL_STYLE_SUB, buffer);
        NavigationScreen front = (NavigationScreen) container.findItem(2010);
        double[] arg;
        if (front != null) {
            distanceLeft = navigation.distanceLeft;
            final boolean roundToDecimal = false;
            final boolean isShortForm = true;

            buffer = "";
            if (distanceLeft > -1 && navigation.isNavigating()) {
                UnitFormatter.getInstance().formatDistance(distanceLeft,
                        navigation.settings.distanceUnits,
                        reusableBuffer, false, false, isShortForm);
                buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            }
            front.setSpeedText(buffer);
            buffer = "";

            distanceToTurn = navigation.distanceToTurn;
            if (distanceToTurn > -1) {

                UnitFormatter.getInstance().formatDistance(distanceToTurn, navigation.settings.distanceUnits, reusableBuffer, roundToDecimal, !isShortForm, roundToDecimal);
                buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            }
            front.setDistanceLeftText(buffer);

            buffer = "";
            timeLeft = navigation.timeLeft;
            if (timeLeft > -1) {
                UnitFormatter.getInstance();
                UnitFormatter.formatDuration(timeLeft, reusableBuffer);
                buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            }
            front.setTimeLeftText(buffer);

            nextWaypoint = navigation.nextWaypoint;
            if (nextWaypoint != null) {
                totalDistance = nextWaypoint.distance;
                arg = new double[]{totalDistance, totalDistance - distanceLeft};
                front.setTrackPoints(arg);
            }
        }

        buildMenu();
        owner.handleEvent((Painter) null);
        if (!navigation.isNavigating() && nextWaypoint == null) {
            LazyImage icon = IconRenderer.arrivalIcon(iconWidth, iconHeight, false);
            LocationSettingsForm form = (LocationSettingsForm) container.findItem(2008);
            form.setIcon(icon);
        } else {
            prepareIcon();
        }
    }

    private void buildIconLayout(ScreenController controller, int screenId) {
        super.setupScreen(controller, screenId);
        String[] reusableBuffer = new String[2];
        controller.showTextMessageFlagged(0, "", true);

        distanceLeft = navigation.distanceLeft;
        String buffer = "";
        if (distanceLeft > -1 && navigation.isNavigating()) {
            UnitFormatter.getInstance().formatDistance(distanceLeft,
                    navigation.settings.distanceUnits,
                    reusableBuffer, false, false, true);
            buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
        }

        container.addSelector(1006, distanceRow, AppConstants.SELECTOR_STYLE_DISTANCE, buffer, new LazyImage(ImageCache.getInstance().loadImage(MainScreenManager.getInstance().game.nightMode ? "app/numbers_night.png" : "app/numbers.png")), AppConfig.getGridSizes(), digitSymbols);
        destination = navigation.destination;
        String info = getDestinationText();

        if (info != null) {
            container.addLabelAlt(1002, arrivalRow, 0, info);
        } else {
            container.addLabelAlt(1002, arrivalRow, 0, "");
        }

        container.addShowCall(false);

        LazyImage icon;
        nextWaypoint = navigation.nextWaypoint;
        if (nextWaypoint != null) {
            totalDistance = nextWaypoint.distance;
            LocationSettingsForm form = (LocationSettingsForm) container.findItem(2008);
            double[] arg = new double[]{totalDistance, totalDistance - distanceLeft};
            form.setValues(arg);
            form.setFooterText(nextWaypoint.name);
        }

        String resName;

        if (navigation.nightMode) {
            resName = "notifications/distanceLeft_icon_night.png";
        } else {
            resName = "notifications/distanceLeft_icon.png";
        }

        controller.addTextItemSimple(-111, resName, AppConstants.DISTANCE_ICON_X, AppConstants.NOTIFICATION_ICON_Y);
        distanceToTurn = navigation.distanceToTurn;
        if (distanceToTurn > -1) {
            // The last flag is true only while the distance is below 10000, so larger distances
            // are formatted differently.
            UnitFormatter.getInstance().formatDistance(distanceToTurn, navigation.settings.distanceUnits, reusableBuffer, false, false, distanceToTurn < 10000);
            buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");
            container.addSelector(1005, distanceMapRow, AppConstants.SELECTOR_STYLE_DISTANCE_MAP, buffer, new LazyImage(ImageCache.getInstance().loadImage(MainScreenManager.getInstance().game.nightMode ? "onMap/mapNumbers_night.png" : "onMap/mapNumbers.png")), AppConfig.getGridOffsets(), digitSymbols);
        } else {
            container.addSelector(1005, distanceMapRow, AppConstants.SELECTOR_STYLE_DISTANCE_MAP, "", new LazyImage(ImageCache.getInstance().loadImage(MainScreenManager.getInstance().game.nightMode ? "onMap/mapNumbers_night.png" : "onMap/mapNumbers.png")), AppConfig.getGridOffsets(), digitSymbols);
        }

        if (navigation.nightMode) {
            resName = "notifications/timeLeft_icon_night.png";
        } else {
            resName = "notifications/timeLeft_icon.png";
        }

        controller.addTextItemSimple(-111, resName, 0, AppConstants.NOTIFICATION_ICON_Y);

        timeLeft = navigation.timeLeft;
        if (timeLeft > -1) {
            UnitFormatter.getInstance();
            UnitFormatter.formatDuration(timeLeft, reusableBuffer);
            container.addSelector(1003, timeMapRow, AppConstants.SELECTOR_STYLE_TIME_MAP, UnitFormatter.getInstance().joinWith(reusableBuffer, " "), new LazyImage(ImageCache.getInstance().loadImage(MainScreenManager.getInstance().game.nightMode ? "onMap/mapNumbers_night.png" : "onMap/mapNumbers.png")), AppConfig.getGridOffsets(), digitSymbols);
        } else {
            container.addSelector(1003, timeMapRow, AppConstants.SELECTOR_STYLE_TIME_MAP, "", new LazyImage(ImageCache.getInstance().loadImage(MainScreenManager.getInstance().game.nightMode ? "onMap/mapNumbers_night.png" : "onMap/mapNumbers.png")), AppConfig.getGridOffsets(), digitSymbols);
        }

        buildMenu();
        controller.handleEvent((Painter) null);
        if (!navigation.isNavigating() && nextWaypoint == null) {
            icon = IconRenderer.arrivalIcon(iconWidth, iconHeight, false);
            LocationSettingsForm form = (LocationSettingsForm) container.findItem(2008);
            form.setIcon(icon);
        } else {
            prepareIcon();
        }
    }

    /**
     * A destination of type 100 is shown as "Arrival". A named destination becomes "To <name>",
     * and one with an empty name gives "". With no destination, the text is "CalcNewRoute" while
     * navigating and "Arrival" otherwise.
     */
    private String getDestinationText() {
        String info = null;
        Localizer localizer = Localizer.getInstance();

        if (destination != null) {
            if (destination.type != 100) {
                info = destination.name;
                if (UnitFormatter.isEmpty(info)) {
                    info = "";
                } else {
                    info = localizer.getText("To") + " " + info;
                }
            } else {
                info = localizer.getText("Arrival");
            }
        } else if (navigation.isNavigating()) {
            info = localizer.getText("CalcNewRoute");
        } else {
            info = localizer.getText("Arrival");
        }

        return info;
    }

    private void buildMenu() {
        Localizer localizer = Localizer.getInstance();
        TreeNode shortCutMenu = new TreeNode();
        String nightText = localizer.getText("NightModeOn");

        if (navigation.nightMode) {
            nightText = localizer.getText("NightModeOff");
        }

        shortCutMenu.addChild(new TreeNode(localizer.getText("MMap"), new Integer(11)));

        shortCutMenu.addChild(new TreeNode(localizer.getText("TRoutNew"), new Integer(13)));
        if (navigation.isNavigating()) {
            // Stop and pause are exclusive: a stoppable route offers stop (12), otherwise pause
            // (16).
            if (navigation.isStoppable()) {
                shortCutMenu.addChild(new TreeNode(localizer.getText("StopNav"), new Integer(12)));
            } else {
                shortCutMenu.addChild(new TreeNode(localizer.getText("NavPaus"), new Integer(16)));
            }
        } else {
            // Continue (15) appears only when not navigating, with a route that exists and is
            // paused.
            if (navigation.hasRoute() && navigation.isPaused()) {
                shortCutMenu.addChild(new TreeNode(localizer.getText("NavCont"), new Integer(15)));
            }
        }

        shortCutMenu.addChild(new TreeNode(nightText, new Integer(18)));

        // The backlight entry exists only at screen density 1. Its label depends on whether the
        // level is exactly 20.
        if (AppConfig.getScreenDensity() == 1) {
            if (MainScreenManager.getInstance().game.settings.backlightLevel == 20) {
                shortCutMenu.addChild(new TreeNode(localizer.getText("IncreaseLights"), new Integer(17)));
            } else {
                shortCutMenu.addChild(new TreeNode(localizer.getText("DecreaseLights"), new Integer(17)));
            }
        }

        shortCutMenu.addChild(new TreeNode(localizer.getText("MMain"), new Integer(301)));

        // The first call creates menu 120 and sets the map title. Later calls only replace its
        // items, so the stop, pause or continue entry follows the route state after each command.
        if (firstMenu) {
            container.showMessage(120, localizer.getText("BMenu"), shortCutMenu);
            setMapTitle();
            firstMenu = false;
        } else {
            container.updateMenuItem(120, shortCutMenu);
        }

        container.showMessageFlag(2014, "app/shortCutMenu_open_btn.png", true);

        if (AppConfig.isTrialMode()) {
            container.showShortcutAnim(0);
        }
    }

    public final void setMapTitle() {
        String buffer = Localizer.getInstance().getText("TMap");
        container.showNotify(11, buffer);
    }

    /**
     * Menu ids 11 to 18 and 301 match the nodes built in buildMenu(). A result of 0 means the
     * command was handled here. Unknown ids go to the superclass.
     */
    public final int handleCommand(int id, int arg1, int arg2) {
        int result = 0;
        switch (id) {
            case 11:
                // Set before leaving for the map, so attachNavigation on the next screen does not
                // pause the route.
                needsRefresh = true;
                result = 1103;
                break;
            case 18:
                navigation.nightMode = !navigation.nightMode;
                navigation.nightModeChanged = true;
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
                if (navigation.hasRoute()) {
                    // Cleared first, so the next onSelect() sees any destination as a change.
                    destination = null;

                    result = GpsRouteHelper.resetAndNotify(this);
                }
                break;
            case 16:
                MainScreenManager.getInstance().game.suspendRoute();
                // The menu is rebuilt because pause and continue change which route entries are
                // valid.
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
                container.refreshTimer(true);
                buildMenu();
                break;
            case -1001:
                container.showTextMessage((String) null);
                break;
            default:
                result = super.handleCommand(id, arg1, arg2);
                break;
        }

        return result;
    }

    /**
     * Style is 0 for a stoppable route, 3 when navigating with routeType 2, and 2 in every other
     * case.
     */
    public final int getArrowStyle() {
        int s = 0;
        if (navigation.isStoppable()) {
            s = 0;
        } else {
            if (navigation.isNavigating()) {
                if (navigation.settings.routeType == 2) {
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

    private void prepareIcon() {
        LazyImage icon = null;
        LocationSettingsForm form = null;

        // Sizes stay at 0 until the first successful measure. That makes this whole block,
        // including the attachNavigation(this) registration below, run once per instance. Later
        // calls do nothing.
        if (iconHeight <= 0 || iconWidth <= 0) {
            try {
                form = (LocationSettingsForm) container.findItem(2008);
                iconHeight = form.getInnerHeight();
                iconWidth = form.getInnerWidth();

                if (iconHeight <= 0) {
                    iconHeight = 20;
                }

                if (iconWidth <= 0) {
                    iconWidth = 20;
                }

                if (destination != null) {
                    if (destination.type != 100) {
                        icon = destination.tryBuild(iconWidth, iconHeight, false);
                    } else {
                        icon = IconRenderer.arrivalIcon(iconWidth, iconHeight, false);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // The 20 by 20 default is applied again here because an exception may have skipped the
            // first defaults.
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

            navigation.attachNavigation(this);
        }
    }

    public final String toString() {
        return "ArrowsScreenManager";
    }

    public final void onKey(int distanceLeftKm, int timeLeft, int distanceToTurn) {
        // The first branch that looks up the 2010 widget stores it here, so the later branches
        // reuse it instead of searching again.
        NavigationScreen front = null;
        // Each value is cached, and widgets are touched only when the new value differs from the
        // cache. Any change also forces a redraw on the next update().
        if (this.distanceToTurn != distanceToTurn) {
            needsRedraw = true;
            this.distanceToTurn = distanceToTurn;

            if (distanceToTurn > -1) {
                String[] reusableBuffer = new String[2];

                UnitFormatter.getInstance().formatDistance(this.distanceToTurn, navigation.settings.distanceUnits, reusableBuffer, false, false, distanceToTurn < 10000);

                if (legacyLayout || AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                    front = (NavigationScreen) container.findItem(2010);
                    front.setDistanceLeftText(UnitFormatter.getInstance().joinWith(reusableBuffer, " "));
                } else {
                    container.updateItemText(1005, new TreeNode(UnitFormatter.getInstance().joinWith(reusableBuffer, " "), null));
                }
            } else {
                if (legacyLayout || AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                    front = (NavigationScreen) container.findItem(2010);
                    front.setDistanceLeftText("");
                } else {
                    container.updateItemText(1005, new TreeNode("", null));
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
                    if (front == null) {
                        front = (NavigationScreen) container.findItem(2010);
                        front.setTimeLeftText(UnitFormatter.getInstance().joinWith(reusableBuffer, ""));
                    } else {
                        front.setTimeLeftText(UnitFormatter.getInstance().joinWith(reusableBuffer, ""));
                    }
                } else {
                    container.updateItemText(1003, new TreeNode(UnitFormatter.getInstance().joinWith(reusableBuffer, ""), null));
                }
            } else {
                if (legacyLayout || AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                    if (front == null) {
                        front = (NavigationScreen) container.findItem(2010);
                        front.setTimeLeftText("");
                    } else {
                        front.setTimeLeftText("");
                    }
                } else {
                    container.updateItemText(1003, new TreeNode("", null));
                }
            }
        }

        if (distanceLeft != distanceLeftKm) {
            needsRedraw = true;

            distanceLeft = distanceLeftKm;
            LocationSettingsForm form = (LocationSettingsForm) container.findItem(2008);

            if (distanceLeftKm > -1) {
                double[] arg = null;
                String[] reusableBuffer = new String[2];

                final boolean isShortForm = true;

                UnitFormatter.getInstance().formatDistance(distanceLeft, navigation.settings.distanceUnits, reusableBuffer, false, false, isShortForm);
                String buffer = UnitFormatter.getInstance().joinWith(reusableBuffer, " ");

                if (legacyLayout) {
                    if (front == null) {
                        front = (NavigationScreen) container.findItem(2010);
                    }

                    front.setSpeedText(buffer);

                    if (!AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                        // The track gets {total, covered}. With a waypoint distance of 500 and 120
                        // left, that is {500.0, 380.0}. totalDistance keeps its last value (500 at
                        // start) until a waypoint supplies one.
                        arg = new double[]{totalDistance, (double) (totalDistance - distanceLeft)};
                        front.setTrackPoints(arg);
                    }
                } else {
                    container.updateItemText(1006, new TreeNode(buffer, null));
                    arg = new double[]{totalDistance, (double) (totalDistance - distanceLeft)};
                    form.setValues(arg);

                }
            } else {
                if (legacyLayout) {
                    if (front == null) {
                        front = (NavigationScreen) container.findItem(2010);
                    }

                    front.setSpeedText("");
                    if (!AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                        // {-1, -1} is passed when the remaining distance is negative, so the track
                        // is given no real total or progress.
                        double[] arg = new double[]{-1, -1};
                        front.setTrackPoints(arg);
                    }
                } else {
                    double[] arg0 = new double[]{-1, -1};
                    form.setValues(arg0);
                    container.updateItemText(1006, new TreeNode("", null));
                }
            }
        }
    }

    public final void onSelect(Waypoint nextUnitToMove, Waypoint destination) {
        LocationSettingsForm form;
        // Waypoints are compared by reference. A new object with the same data still counts as a
        // change and rebuilds the label and icon.
        if (this.destination != destination) {
            needsRedraw = true;
            this.destination = destination;

            Widget2 item;
            // requestRefresh() replaced shortcut item 344 with the route-calculation text. The
            // first destination change after that puts "PushToRecalculate" back and clears the
            // flag.
            if (requestedDestination) {
                item = null;
                item = container.findItem(2013);

                if (item != null) {
                    ((ShortcutMenu) item).setItemText(Localizer.getInstance().getText("PushToRecalculate"), 344);
                }

                requestedDestination = false;
            }

            String info = getDestinationText();
            if (info != null) {
                container.updateItemText(1002, new TreeNode(info, null));
            } else {
                container.updateItemText(1002, new TreeNode("", null));
            }

            LazyImage icon;
            if (destination != null) {
                if (destination.type != 100) {
                    icon = destination.tryBuild(iconWidth, iconHeight, false);
                } else {
                    icon = IconRenderer.arrivalIcon(iconWidth, iconHeight, false);
                }
            } else {
                icon = new LazyImage(ImageCache.createBlankImage(iconWidth, iconHeight));
            }

            // tryBuild may give null. In that case the previous icon stays on the form.
            if (icon != null) {
                form = (LocationSettingsForm) container.findItem(2008);
                form.setIcon(icon);
            }
        }

        if (nextWaypoint != nextUnitToMove) {
            needsRedraw = true;

            nextWaypoint = nextUnitToMove;
            form = (LocationSettingsForm) container.findItem(2008);

            // This platform shows the next waypoint name as bearing text. The other layouts use
            // label 1001 when legacyLayout is set, and the form footer otherwise. This matches
            // where the build methods placed it.
            if (AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                NavigationScreen front = (NavigationScreen) container.findItem(2010);
                if (front != null) {
                    if (nextUnitToMove != null) {
                        if (nextUnitToMove.name == null) {
                            front.setBearingText("");
                        } else {
                            front.setBearingText(nextUnitToMove.name);
                        }
                    } else {
                        front.setBearingText("");
                    }
                }
            } else if (nextUnitToMove != null) {
                totalDistance = nextUnitToMove.distance;
                String info = nextUnitToMove.name;
                if (info != null) {
                    if (legacyLayout) {
                        container.findItem(1001).setText(info);
                    } else {
                        form.setFooterText(info);
                    }
                } else if (!legacyLayout) {
                    form.setFooterText("");
                } else {
                    container.findItem(1001).setText("");
                }
            } else if (!legacyLayout) {
                form.setFooterText("");
            } else {
                container.findItem(1001).setText("");
            }
        }
    }

    /**
     * The destination label and shortcut item 344 show the route-calculation text until onSelect()
     * sees a new destination.
     */
    public final void requestRefresh() {
        Localizer localizer = Localizer.getInstance();
        String info = localizer.getText("CalcNewRoute");
        container.updateItemText(1002, new TreeNode(info, null));

        Widget2 item = null;
        item = container.findItem(2013);

        if (item != null) {
            ((ShortcutMenu) item).setItemText(info, 344);
        }

        requestedDestination = true;
        needsRedraw = true;
    }

    /**
     * All text is cleared and the cached main data is then applied again, and a redraw is
     * requested.
     */
    public final void onShow() {
        container.updateItemText(1002, new TreeNode(Localizer.getInstance().getText("Arrival"), null));

        LocationSettingsForm form = (LocationSettingsForm) container.findItem(2008);

        if (!legacyLayout) {
            form.setFooterText("");
            container.updateItemText(1006, new TreeNode("", null));
            container.updateItemText(1003, new TreeNode("", null));
            container.updateItemText(1005, new TreeNode("", null));
        } else {
            NavigationScreen front = (NavigationScreen) container.findItem(2010);

            if (front != null) {
                front.setSpeedText("");

                if (AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                    front.setBearingText("");
                } else {
                    container.findItem(1001).setText("");
                }

                front.setDistanceLeftText("");
                front.setTimeLeftText("");
            }
        }

        MainData mainData = MainScreenManager.getInstance().game.dataStore.getMainData();

        MainScreenManager.getInstance().game.applyMainData(mainData);
        needsRedraw = true;
    }

    public final boolean update() {
        boolean needsUpdate = super.update();
        container.refreshTimer(false);
        ++tickCounter;
        // Re-check the layout offset every 100 updates
        if (tickCounter % 100 == 0) {
            if (usesOffsetLayout(navigation.settings.layoutMode)) {
                applyLayoutOffset(navigation.nightMode);
                needsRefresh = true;
                needsRedraw = true;

                // Each time the offset is re-applied, message -20001 is also posted to the main
                // manager.
                AdGroup m = new AdGroup(-20001, null, null);

                MainScreenManager.getInstance().handleCommand(m);
            }
        }
        // needsRedraw is cleared only when this call reports true, so a pending redraw is never
        // dropped.
        boolean result = needsRedraw || needsUpdate;
        if (result) {
            needsRedraw = false;
        }

        return result;
    }

    /**
     * This screen is removed as a tracker before the base class attaches the route.
     */
    public final boolean attachNavigation(MapController route) {
        route.removeTracker(this);
        // needsRefresh is set only by the map and night-mode commands and by canClose(). When none
        // of those ran and the route can be stopped, attaching a new screen pauses the route.
        if (!needsRefresh && route.isStoppable()) {
            route.pauseRoute();
        }

        MainScreenManager.collectGarbage();
        return super.attachNavigation(route);
    }

    /**
     * Closing counts as a refresh, so attachNavigation on the next screen leaves the route
     * running.
     */
    public final boolean canClose() {
        needsRefresh = true;
        return true;
    }

    public final boolean isPersistent() {
        return false;
    }

    public final void handleEvent(boolean b, int row, int col) {
        if (col == 36) {
            try {
                Thread.sleep(7000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            navigation.onClose();
        }

        super.handleEvent(b, row, col);
    }

    public final int handleMessage(AdGroup m) {
        int result = 0;
        NamedPoint p;

        // Kind 20 while navigating with a known end point shows a dialog with that point's name
        // and pauses the route. Any other case goes to the superclass.
        if (m.kind == 20) {
            boolean b = MainScreenManager.getInstance().game.isNavigating();
            if (b) {
                p = MainScreenManager.getInstance().game.route.endPoint;

                if (p != null) {
                    Localizer localizer = Localizer.getInstance();
                    TreeNode list = new TreeNode(localizer.getText("CommandOk"), new Integer(0));
                    String message = p.name;
                    byte dialogType = (byte) 2;
                    this.showDialog(message, -1, AppConstants.LB_NO_MESH_ERROR, list, null, dialogType, backScreenId, false, true);
                    MainScreenManager.getInstance().game.pauseRoute();
                } else {
                    result = super.handleMessage(m);
                }
            } else {
                result = super.handleMessage(m);
            }
        } else {
            result = super.handleMessage(m);
        }

        return result;
    }
}
