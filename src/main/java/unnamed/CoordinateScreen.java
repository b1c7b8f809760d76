/*
 * Lets the user type a latitude and a longitude as whole degrees, minutes and seconds, and turns
 * them into a map Location for the map or routing commands. enter builds the form with the
 * latitude fields as items 8, 9 and 10 and the longitude fields as items 5, 6 and 7, prefilled
 * from the map's default position. When a field item issues its own id as a command, handleCommand
 * checks that one value against its range. It keeps a snapshot of the last accepted texts in
 * userInput, so that a rejected value can be put back through command 18. On command 12 or 13 all
 * six fields are read again, converted to decimal degrees and then to UTM, and the result is
 * stored in coordinate before the command is passed on.
 */
package unnamed;

/**
 * A screen for entering a map coordinate.
 */

public final class CoordinateScreen extends LocationMenuScreen {

    /**
     * Set only by a successful parseCoordinate; null before that.
     */
    private PlaceRecord coordinate;
    /**
     * Last accepted texts of items 5 to 10, restored after rejected input.
     */
    private String[]      userInput;

    /**
     * screenId decides what command 12 does and whether command 13 is offered: 1261 adds the
     * select button and menu entry, 1261 and 126 route, 1262 moves the game position, and any
     * other id recentres the route view.
     */
    public CoordinateScreen(ScreenController controller, int screenId) {
        super(controller, screenId);
    }

    /**
     * Defaults to screen 1262, for which command 12 sets the game position and shows the map.
     */
    public CoordinateScreen() {
        this(null, 1262);
    }

    public final void enter(ScreenController controller, int transition) {
        Localizer localizer = Localizer.getInstance();
        super.enter(controller, transition);
        // A fresh six-slot snapshot is made on each entry. Slots 0 to 2 hold the longitude degree,
        // minute and second (items 5 to 7), and slots 3 to 5 hold the latitude ones (items 8 to
        // 10).
        userInput = new String[6];
        this.controller.showTextMessage(localizer.getString("TSelectCoord"));
        MapController game = MainScreenManager.getInstance().game;
        Location center = game.getDefaultPosition();
        // latlon[0] is used as latitude and latlon[1] as longitude; splitDegrees gives the degree,
        // minute and second texts in that order for the input items.
        double[] latlon = UtmConverter.toLatLon(center);
        String[] coord = UtmConverter.splitDegrees(latlon[0]);
        this.controller.addSimpleLabel(1, localizer.getString("SelectLat"));
        this.controller.addLabelAlt(
            2, AppConstants.ARROW_STYLE,
            AppConstants.BOX_STYLE, localizer.getString("LatLonDegree"));
        this.controller.addLabelAlt(
            3, AppConstants.ARROW_STYLE,
            AppConstants.BOX_STYLE, localizer.getString("LatLonMinutes"));
        this.controller.addLabelAlt(
            4, AppConstants.ARROW_STYLE,
            AppConstants.BOX_STYLE, localizer.getString("LatLonSeconds"));
        // The latitide `fields'
        this.controller.addLinkButtonFlag(8, localizer.getString("LatLonDegree"),
            new TreeNode(coord[0]), 
            AppConstants.BOX_STYLE, AppConstants.INPUT_FLAG, true);
        this.controller.addLinkButtonFlag(9, localizer.getString("LatLonMinutes"),
            new TreeNode(coord[1]),
            AppConstants.BOX_STYLE, AppConstants.INPUT_FLAG, true);
        this.controller.addLinkButtonFlag(10, localizer.getString("LatLonSeconds"),
            new TreeNode(coord[2]),
            AppConstants.BOX_STYLE, AppConstants.INPUT_FLAG, true);
        // Longitude
        this.controller.addSimpleLabel(11, localizer.getString("SelectLon"));
        // coord is reused: from here on it holds the longitude parts for items 5 to 7.
        coord = UtmConverter.splitDegrees(latlon[1]);
        this.controller.addLabelAlt(14, AppConstants.ARROW_STYLE,
            AppConstants.BOX_STYLE, localizer.getString("LatLonDegree"));
        this.controller.addLabelAlt(16, AppConstants.ARROW_STYLE,
            AppConstants.BOX_STYLE, localizer.getString("LatLonMinutes"));
        this.controller.addLabelAlt(17, AppConstants.ARROW_STYLE,
            AppConstants.BOX_STYLE, localizer.getString("LatLonSeconds"));
        // The longitude `fields'
        this.controller.addLinkButtonFlag(5, localizer.getString("LatLonDegree"),
            new TreeNode(coord[0]), 
            AppConstants.BOX_STYLE, AppConstants.INPUT_FLAG, true);
        this.controller.addLinkButtonFlag(6, localizer.getString("LatLonMinutes"),
            new TreeNode(coord[1]), 
            AppConstants.BOX_STYLE, AppConstants.INPUT_FLAG, true);
        this.controller.addLinkButtonFlag(7, localizer.getString("LatLonSeconds"),
            new TreeNode(coord[2]), 
            AppConstants.BOX_STYLE, AppConstants.INPUT_FLAG, true);
        // The prefilled texts are snapshotted now, so that a value rejected before any edit has
        // been accepted can still be restored from userInput.
        requestWeather();
        this.controller.addTextItemWithExtra(
            12, AppConstants.BUTTON_STYLE, 
            AppConstants.BUTTON_TYPE, localizer.getString("JumpToMap"));
        // Only screen 1261 offers command 13, which hands the coordinate to the parent as command
        // 306.
        if (screenId == 1261) {
            this.controller.addTextItemWithExtra(
                13, AppConstants.BUTTON_STYLE, 
                AppConstants.BUTTON_TYPE, localizer.getString("BSelect"));
        }
        TreeNode menu = new TreeNode();
        menu.addChild(new TreeNode(localizer.getString("JumpToMap"), new Integer(12)));
        if (screenId == 1261) {
            menu.addChild(new TreeNode(localizer.getString("BSelect"), new Integer(13)));
        }
        menu.addChild(new TreeNode(Localizer.getInstance().getString("MMain"), 
                                   new Integer(301)));
        // The menu reaches the same commands as the buttons, plus 301 for the main screen; 300
        // below is the back command.
        this.controller.showMessage(
            120, localizer.getString("BMenu"), menu);
        this.controller.showNotify(300,
                              localizer.getString("BBack"));
    }
    
    /**
     * Returns what the parent's handleCommand returns for forwarded commands, 10 after a jump on
     * non-routing screens, and 0 when the screen stays, which includes after every field check.
     */
    public final int handleCommand(int command, int menuId, int flags) {
        Localizer localizer = Localizer.getInstance();
        String coordParse;
        switch (command) {
        // Latitude degree, item 8. Non-numeric text comes back from parseFieldValue as
        // Integer.MAX_VALUE, so it fails the check just as 95 would. The alert's OK button issues
        // command 18, which puts the last accepted texts back.
        case 8:
            coordParse = controller.findItem(command).getText();
            int degree = parseFieldValue(coordParse);
            if (Math.abs(degree) > 89) {
                showDialog(showTwoLineAlert(localizer.getString("LatLonDegree"),
                                            "-90 <" + localizer.getString("LatLonDegree")+ "< 90"), 
                    -1, AppConstants.DIALOG_LAYOUT, 
                    new TreeNode(Localizer.getInstance().getString("BOk"), 
                                 new Integer(18)),
                    null, (byte) 5, screenId, false, true);
            } else {
                // Accepted: the texts of all six fields become the new snapshot.
                requestWeather();
            }
            return 0;
        // Minutes of latitude (item 9) and of longitude (item 6) share the range 0 to 59.
        case 9:
        case 6:
            coordParse = controller.findItem(command).getText();
            int min = parseFieldValue(coordParse);
            if (min < 0 || min > 59) {
                showDialog(showTwoLineAlert(localizer.getString("LatLonMinutes"),
                                            "0-59"), 
                    -1, AppConstants.DIALOG_LAYOUT, 
                    new TreeNode(Localizer.getInstance().getString("BOk"), 
                                 new Integer(18)),
                    null, (byte) 5, screenId, false, true);
            } else {
                requestWeather();
            }
            return 0;
        // Seconds of latitude (item 10) and of longitude (item 7) are also limited to 0 to 59.
        case 10:
        case 7:
            coordParse = controller.findItem(command).getText();
            int sec = parseFieldValue(coordParse);
            if (sec < 0 || sec > 59) {
                showDialog(showTwoLineAlert(localizer.getString("LatLonSeconds"),
                                            "0-59"), 
                    -1, AppConstants.DIALOG_LAYOUT, 
                    new TreeNode(Localizer.getInstance().getString("BOk"), 
                                 new Integer(18)),
                    null, (byte) 5, screenId, false, true);
            } else {
                requestWeather();
            }
            return 0;
        // Longitude degree, item 5, allowed up to 179 either way: -179 passes and 180 is rejected.
        case 5:
            coordParse = controller.findItem(command).getText();
            degree = parseFieldValue(coordParse);
            if (Math.abs(degree) > 179) {
                showDialog(showTwoLineAlert(localizer.getString("LatLonDegree"),
                                            "-180 <" + localizer.getString("LatLonDegree")+ "< 180"), 
                    -1, AppConstants.DIALOG_LAYOUT, 
                    new TreeNode(Localizer.getInstance().getString("BOk"), 
                                 new Integer(18)),
                    null, (byte) 5, screenId, false, true);
            } else {
                requestWeather();
            }
            return 0;
        case 12:
            // parseCoordinate parses all six fields and builds coordinate; on false it has already
            // shown its own dialog.
            if (parseCoordinate()) {
                // Non-routing screens move the map and show it; screens 1261 and 126 go on to a
                // route command instead.
                if (screenId != 1261 && screenId != 126) {
                    MainScreenManager mgr = MainScreenManager.getInstance();
                    // Screen 1262 moves the game position; any other such id only recentres the
                    // route manager's view.
                    if (screenId == 1262) {
                        mgr.game.setPosition(this.coordinate.getExtraData());
                    } else {
                        mgr.game.routeManager.setViewCenter(this.coordinate.getExtraData());
                    }
                    return 10; // map
                }
                // pick the route command from the current route mode
                int routeCommand = 800008;
                // Route mode 1 gives 800011, 2 gives 800009 and 3 gives 800010; any other mode
                // keeps 800008.
                switch (MainScreenManager.getInstance().game.routeManager.routeMode) {
                case 1:
                    routeCommand = 800011;
                    break;
                case 2:
                    routeCommand = 800009;
                    break;
                case 3:
                    routeCommand = 800010;
                    break;
                default:
                    break;
                }
                return super.handleCommand(routeCommand, menuId, flags);
            }
            return 0;
        case 13:
            // On success the parent handles command 306. On failure the dialog from
            // parseCoordinate is already up and the screen stays.
            if (parseCoordinate()) {
                return super.handleCommand(306, menuId, flags);
            }
            return 0;
        case 18:
            // Command 18 comes from the OK button of a range alert.
            restoreFields();
            return 0;
        default:
            return super.handleCommand(command, menuId, flags);
        }
    }

    /**
     * Any text that Integer.valueOf rejects yields Integer.MAX_VALUE, which lies outside every
     * range handleCommand checks. For example, 12a gives 2147483647 and is refused as a degree,
     * minute or second.
     */
    private static int parseFieldValue(String text) {
        try {
            return Integer.valueOf(text).intValue();
        } catch (NumberFormatException ex) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Reads its argument as a signed DDMMSS number and returns decimal degrees, or
     * Double.MAX_VALUE when the minute or second part is 60 or more. Example: 523015 splits into
     * 52, 30 and 15, giving 52 + 30/60 + 15/3600 = 52.504166…, and -523015 gives the negated
     * value.
     */
    private static double toDecimalDegrees(double coord) {
        boolean isPositive = coord >= 0.0;
        double unsigned = Math.abs(coord);
        double decimal = 0.0;
        int d = ((int) unsigned) / 10000;
        int m;
        decimal += (double) d;
        unsigned -= (double) (d * 10000);
        // The minute part is what is left after the degrees, divided by 100, so a remainder of
        // 6000 gives m = 60 and is rejected.
        if (Math.abs(m = ((int) unsigned) / 100) < 60) {
            decimal += ((double) m) / 60.0; 
        } else {
            return Double.MAX_VALUE;
        }
        double s;
        unsigned -= (double) (m * 100);
        // Whatever is left below 100 is the seconds part; it stays fractional because unsigned is
        // a double.
        if (Math.abs(s = unsigned) < 60.0) {
            decimal += s / 3600.0; 
        } else {
            return Double.MAX_VALUE;
        }
        return (isPositive ? decimal : -decimal);
    }

    /**
     * Reads both coordinates from the current field texts, not from the snapshot, so unconfirmed
     * edits are used too. It returns false after showing a localized error dialog whose OK issues
     * command 0, which leaves the fields as they are. On success, coordinate holds a new
     * PlaceRecord whose extra data is the UTM Location.
     */
    private boolean parseCoordinate() {
        long[] location = new long[4];
        double latitude = showWeatherIcon();
        if (latitude == Double.MAX_VALUE) {
            showDialog(Localizer.getInstance().getString("MsgIllegalLat"), 
                -1, AppConstants.DIALOG_LAYOUT, 
                new TreeNode(Localizer.getInstance().getString("BOk"), 
                                new Integer(0)), 
                null, (byte) 5, screenId, false, true);
            return false;
        }
        double longitude = refreshWeather();
        if (longitude == Double.MAX_VALUE) {
            showDialog(Localizer.getInstance().getString("MsgIllegalLon"),
                -1, AppConstants.DIALOG_LAYOUT, 
                new TreeNode(Localizer.getInstance().getString("BOk"), 
                                new Integer(0)), 
                null, (byte) 5, screenId, false, true);
            return false;
        }
        // toUtm takes the longitude first. location is read afterwards as x, y, zone and a south
        // flag, in indices 0 to 3, with 1 meaning south.
        UtmConverter.toUtm(longitude, latitude, location, 0);
        coordinate = new PlaceRecord();
        coordinate.setCategoryCode(Localizer.getInstance().getString("userCoordDefintion"));
        Location coord = new Location();
        coord.x = (int) location[0];
        coord.y = (int) location[1];
        coord.setZone((byte) location[2]);
        coord.setSouth(location[3] == 1);
        coordinate.extraData = coord; 
        return true;
    }

    /**
     * Builds the latitude in decimal degrees from items 8, 9 and 10. It returns Double.MAX_VALUE
     * if any text is not an integer, any part is out of range, or the packed value exceeds 900000
     * in magnitude; every exception is caught and mapped to that same value.
     */
    private double showWeatherIcon() {
        try {
            int minute = Integer.valueOf(controller.findItem(9).getText()).intValue();
            int sec = Integer.valueOf(controller.findItem(10).getText()).intValue();
            int degree = Integer.valueOf(controller.findItem(8).getText()).intValue();
            if (Math.abs(degree) > 89 || minute < 0 || minute > 59
                || sec < 0 || sec > 59)
            {
                return Double.MAX_VALUE;
            }
            double coord = (double) UtmConverter.packCoordinate(degree, minute, sec);
            if (Math.abs(coord) > 900000) {
                return Double.MAX_VALUE;
            }
            // An int cannot hold -0, so for a typed -0 degree the sign is taken from the text and
            // the packed value is negated, making toDecimalDegrees return a negative result.
            if (degree == 0 && controller.findItem(8).getText().startsWith("-")) {
                coord = -coord;
            }
            coord = toDecimalDegrees(coord);
            return coord;
         } catch (Exception ex) {}
        return Double.MAX_VALUE;
    }

    /**
     * Same steps as the latitude reader, but for items 5, 6 and 7, with degrees up to 179 and a
     * packed limit of 1800000.
     */
    private double refreshWeather() {
        try {
            int minute = Integer.valueOf(controller.findItem(6).getText()).intValue();
            int sec = Integer.valueOf(controller.findItem(7).getText()).intValue();
            int degree = Integer.valueOf(controller.findItem(5).getText()).intValue();
            if (Math.abs(degree) > 179 || minute < 0 || minute > 59
                || sec < 0 || sec > 59)
            {
                return Double.MAX_VALUE;
            }
            double coord = (double) UtmConverter.packCoordinate(degree, minute, sec);
            if (Math.abs(coord) > 1800000) {
                return Double.MAX_VALUE;
            }
            if (degree == 0 && controller.findItem(5).getText().startsWith("-")) {
                coord = -coord;
            }
            coord = toDecimalDegrees(coord);
            return coord;
        } catch (Exception ex) {}
        return Double.MAX_VALUE;
    }

    /**
     * index is ignored; the single typed coordinate is returned, or null before a successful
     * parse.
     */
    public final PlaceRecord getPlace(int index) {
        return coordinate;
    }

    /**
     * The typed coordinate, which case 12 hands to the map commands.
     */
    final PlaceRecord getSelectedPlace() {
        return coordinate;
    }

    /**
     * Fills {0} of the MsgIllegalBoxInLatLon text with the field name and {1} with the allowed
     * range. A localized text that UnitFormatter.isEmpty reports as empty is returned unchanged.
     */
    private static String showTwoLineAlert(String field, String violation) {
        String alertMessage = Localizer.getInstance().getString("MsgIllegalBoxInLatLon");
        if (!UnitFormatter.isEmpty(alertMessage)) {
            alertMessage = UnitFormatter.replaceAll(alertMessage, "{0}", field);
            alertMessage = UnitFormatter.replaceAll(alertMessage, "{1}", violation);
        }
        return alertMessage;
    }

    /**
     * Copies items 5 to 10 into userInput[0] to userInput[5].
     */
    private void requestWeather() {
        for (int i = 5; i < 11; i++) {
            userInput[i - 5] = controller.findItem(i).getText();
        }
    }

    /**
     * Writes userInput back into items 5 to 10, undoing any field changed since the last accepted
     * check, not just the rejected one.
     */
    private void restoreFields() {
        for (int i = 5; i < 11; i++) {
            controller.findItem(i).setText(userInput[i - 5]);
        }
    }

    public final boolean isSkippable() {
        return false;
    }

    public final String toString() {
        return "CoordinateScreenManager(" + screenId + ")";
    }
}
