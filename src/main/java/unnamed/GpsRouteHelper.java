/*
 * Static helpers for route planning, ad sessions, phone calls and radar reports. They read shared
 * state through the MainScreenManager singleton, mainly its game and its current screen. A route
 * check runs the endpoint test first, then registration and GPS-position tests. Each failing
 * branch shows at most one dialog on the current screen and returns false, so callers should go on
 * only when they get true. collectCandidates groups the items of chosen settings cells by item
 * name. Ad helpers find the active AdItem and send slot commands through game.listStore.
 * refreshSensorData must run before reportRadar, which reads the speed, position and bearing
 * cached in static fields.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class GpsRouteHelper {
    /**
     * Same as checkRouteOptions with force off, so a source other than the GPS position is
     * rejected whenever gpsRequired is set.
     */
    public static boolean checkRoute(ScreenController controller, int sourceIndex, int destIndex, boolean forSearch, boolean gpsRequired) {
        return checkRouteOptions(controller, sourceIndex, destIndex, forSearch, gpsRequired, false);
    }

    public static boolean checkRouteOptions(ScreenController controller, int sourceIndex, int destIndex, boolean forSearch, boolean gpsRequired, boolean force) {
        TreeNode source;
        // Endpoints are tested before the GPS step, and the GPS step looks only at the source
        // label's name; the destination's name plays no part there.
        if (checkEndpoints(source = controller.getLabelInfo(sourceIndex), controller.getLabelInfo(destIndex))) {
            return checkGpsPositionOptions(controller, source.name, forSearch, gpsRequired, force);
        } else {
            return false;
        }
    }

    /**
     * Both nodes must exist with non-empty names and hold different value objects, compared by
     * reference, so two labels holding the same PlaceRecord count as one place. A value that is
     * not a PlaceRecord makes the cast throw, and the catch shows the same dialog. Every false
     * path shows the DestAndSourceShouldBeOk dialog exactly once.
     */
    private static boolean checkEndpoints(TreeNode source, TreeNode destination) {
        Screen screen = MainScreenManager.getInstance().currentScreen;

        if (source != null && !UnitFormatter.isEmpty(source.name) && destination != null && !UnitFormatter.isEmpty(destination.name)) {
            try {
                if ((PlaceRecord) source.value != (PlaceRecord) destination.value) {
                    return true;
                }
            } catch (Exception e) {
                screen.showDialog(Localizer.getInstance().getString("DestAndSourceShouldBeOk"), -1, AppConstants.defaultFlags, new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(0)), null, (byte) 2, screen.screenId, false, true);
                return false;
            }
        }

        // Reached for a null or unnamed endpoint, or when both endpoints share the same value.
        screen.showDialog(Localizer.getInstance().getString("DestAndSourceShouldBeOk"), -1, AppConstants.defaultFlags, new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(0)), null, (byte) 2, screen.screenId, false, true);
        return false;
    }

    public static boolean checkGpsPosition(ScreenController controller, String label, boolean forSearch, boolean gpsRequired) {
        return checkGpsPositionOptions(controller, label, forSearch, gpsRequired, false);
    }

    /**
     * Returns false if registration fails. Returns true at once for a label that is not the GPS
     * position, unless gpsRequired is set without force. A GPS-position label passes only when GPS
     * is configured, or force is set, and the wireless check passes. In that case a GPSPos
     * PlaceRecord is stored as game.currentItem.
     */
    private static boolean checkGpsPositionOptions(ScreenController controller, String label, boolean forSearch, boolean gpsRequired, boolean force) {
        PlaceRecord record = new PlaceRecord();
        Screen screen = MainScreenManager.getInstance().currentScreen;
        boolean allowed = false;

        // Searching skips the registration check. Other uses need ensureRegistered, which shows
        // its own prompt when it fails.
        if (forSearch) {
            allowed = true;
        } else {
            allowed = ensureRegistered();
        }

        if (allowed) {
            // With gpsRequired set and force off, only the GPS position is accepted. For example,
            // a saved place named Home fails here with the SelectGPSPos dialog.
            if (!label.equals(Localizer.getInstance().getString("GPSPos")) && gpsRequired && !force) {
                screen.showDialog(Localizer.getInstance().getString("SelectGPSPos"), -1, AppConstants.defaultFlags, new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(0)), null, (byte) 2, screen.screenId, false, true);
                return false;
            } else {
                if (label.equals(Localizer.getInstance().getString("GPSPos"))) {
                    if (allowed) {
                        // GPS counts as usable when map status is non-zero and a cell title is
                        // set. Force skips both tests, but not the wireless check below.
                        if (MainScreenManager.getInstance().game.getMapStatus() != 0 && !MainScreenManager.getInstance().game.settings.cellTitle.equals("") || force) {
                            if (checkWirelessGps(forSearch, gpsRequired)) {
                                if (label.equals(Localizer.getInstance().getString("GPSPos"))) {
                                    record.setCategoryCode("GPSPos");
                                    // getValidPositionOrDefault supplies the position, so the
                                    // stored record always carries position data from the game.
                                    record.extraData = MainScreenManager.getInstance().game.getValidPositionOrDefault();
                                    MainScreenManager.getInstance().game.currentItem = record;
                                }

                                return true;
                            }
                        } else if (!MainScreenManager.getInstance().game.settings.cellTitle.equals("")) {
                            screen.showDialog(Localizer.getInstance().getString("CheckGPS"), -1, AppConstants.defaultFlags, new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(0)), null, (byte) 2, screen.screenId, false, true);
                        } else if (forSearch) {
                            screen.showDialog(Localizer.getInstance().getString("SetGPS"), -1, AppConstants.defaultFlags, new TreeNode(Localizer.getInstance().getString("BYes"), new Integer(125)), new TreeNode(Localizer.getInstance().getString("BNo"), new Integer(0)), (byte) 2, screen.screenId, false, true);
                        } else {
                            screen.showDialog(Localizer.getInstance().getString("SetGPS"), -1, AppConstants.defaultFlags, new TreeNode(Localizer.getInstance().getString("BYes"), new Integer(126)), new TreeNode(Localizer.getInstance().getString("BNo"), new Integer(0)), (byte) 2, screen.screenId, false, true);
                        }
                    }

                    // Every GPS-position path that did not return true above ends here, after at
                    // most one dialog.
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Only map status 1 blocks. Search shows WGPSForSearch with OK command 123; otherwise WGPS is
     * shown with 123 when gpsRequired is set and 124 when it is not. Any other status returns true
     * with no dialog.
     */
    private static boolean checkWirelessGps(boolean forSearch, boolean gpsRequired) {
        Screen screen = MainScreenManager.getInstance().currentScreen;
        if (MainScreenManager.getInstance().game.getMapStatus() == 1) {
            if (forSearch) {
                screen.showDialog(Localizer.getInstance().getString("WGPSForSearch"), -1, AppConstants.defaultFlags, new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(123)), null, (byte) 2, screen.screenId, false, true);
            } else if (gpsRequired) {
                screen.showDialog(Localizer.getInstance().getString("WGPS"), -1, AppConstants.defaultFlags, new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(123)), null, (byte) 2, screen.screenId, false, true);
            } else {
                screen.showDialog(Localizer.getInstance().getString("WGPS"), -1, AppConstants.defaultFlags, new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(124)), null, (byte) 2, screen.screenId, false, true);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Each entry's Integer value divided by 100 gives the cell index, so 305 selects cells[3].
     * Flagged cells and the cell whose code equals settings.soundE are skipped. Mode 0 keeps the
     * cell matching settings.soundD. Mode 1 keeps other non-enhanced cells, and mode 2 keeps
     * enhanced cells whatever their code. Any other mode returns an empty Vector.
     */
    public static Vector collectCandidates(int mode) {
        Vector candidates = new Vector();
        PageSet settings = MainScreenManager.getInstance().game.settings;
        TreeNode[] entries = settings.buildEntries();
        String currentCode = settings.soundD;

        for (int i = 0; i < entries.length; ++i) {
            int entryIndex = ((Integer) entries[i].value).intValue();
            RouteEntry entry;
            if (!(entry = settings.cells[entryIndex / 100]).flagged && !entry.code.equals(settings.soundE) && (0 == mode && entry.code.equals(currentCode) || 1 == mode && !entry.code.equals(currentCode) && !entry.enhanced || entry.enhanced && 2 == mode)) {
                addCategoryItems(entry, candidates);
            }
        }

        return candidates;
    }

    /**
     * Groups are keyed by exact item name. A new name starts a group whose first child is this
     * cell's name paired with the item id. An existing group gains this cell's name only once, so
     * a repeated category keeps the id it was first added with.
     */
    private static void addCategoryItems(RouteEntry entry, Vector groups) {
        String categoryName = entry.name;

        for (int i = 0; i < entry.getItemCount(); ++i) {
            String itemName = entry.getItem(i).name;
            Integer itemId = entry.getItem(i).id;
            TreeNode group;
            int groupIndex;
            if ((groupIndex = indexOfName(itemName, groups)) == -1) {
                (group = new TreeNode(itemName)).addChild(new TreeNode(categoryName, itemId));
                groups.addElement(group);
            } else if (!hasName(group = (TreeNode) groups.elementAt(groupIndex), categoryName)) {
                // When cellMode is 1 and one of the cell's aliases matches settings.country, its
                // child goes to the front of the group; otherwise it is appended.
                if (MainScreenManager.getInstance().game.settings.cellMode == 1 && containsIgnoreCase(MainScreenManager.getInstance().game.settings.country, entry)) {
                    group.insertChild(new TreeNode(categoryName, itemId), 0);
                } else {
                    group.addChild(new TreeNode(categoryName, itemId));
                }
            }
        }

    }

    /**
     * Compares each alias with value, ignoring case, and stops at the first match. An empty alias
     * array gives false.
     */
    private static boolean containsIgnoreCase(String value, RouteEntry entry) {
        boolean found = false;
        String[] aliases = entry.aliases;
        int count = aliases.length;

        for (int i = 0; i < count; ++i) {
            String alias = aliases[i];

            if (alias.equalsIgnoreCase(value)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Linear search by exact, case-sensitive name over the top-level nodes; returns -1 when no
     * node matches.
     */
    private static int indexOfName(String name, Vector nodes) {
        for (int i = 0; i < nodes.size(); ++i) {
            TreeNode node = (TreeNode) nodes.elementAt(i);
            if (node.name.equals(name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Checks direct children only, by exact name.
     */
    private static boolean hasName(TreeNode node, String name) {
        for (int i = 0; i < node.getChildCount(); ++i) {
            String childName = node.getChild(i).name;
            if (childName.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Permission 2000001 must report 1. Otherwise a Yes/No registration prompt (608/609) is shown
     * when settings.brandId is 1, or onFeatureUnavailable runs, and false is returned either way.
     */
    private static boolean ensureRegistered() {
        if (MainScreenManager.getInstance().game.checkAllowed(2000001) != 1) {
            Screen screen = MainScreenManager.getInstance().currentScreen;
            if (MainScreenManager.getInstance().game.settings.brandId == 1) {
                screen.showDialog(Localizer.getInstance().getString("YouAreNotRegToTbt"), -1, AppConstants.defaultFlags, new TreeNode(Localizer.getInstance().getString("BYes"), new Integer(608)), new TreeNode(Localizer.getInstance().getString("BNo"), new Integer(609)), (byte) 2, screen.screenId, false, true);
            } else {
                screen.onFeatureUnavailable();
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Does nothing without a listener. An empty listener name is replaced by premiumData's
     * non_success_message followed by the listener's x:y, for example "message 12:40". The OK
     * button carries a null command.
     */
    public static void showMessage(AdGroup group) {
        Screen screen = MainScreenManager.getInstance().currentScreen;
        if (group.listener != null) {
            String message;
            if (UnitFormatter.isEmpty(message = group.listener.name)) {
                Hashtable premiumData = MainScreenManager.getInstance().game.premiumData;
                screen.showDialog((String) premiumData.get("non_success_message") + " " + group.listener.x + ":" + group.listener.y, -1, AppConstants.defaultFlags, new TreeNode(Localizer.getInstance().getString("BOk"), null), null, (byte) 2, screen.screenId, false, true);
            } else {
                screen.showDialog(message, -1, AppConstants.defaultFlags, new TreeNode(Localizer.getInstance().getString("BOk"), null), null, (byte) 2, screen.screenId, false, true);
            }
        }

    }

    /**
     * Uses the highlighted label's value when it is an AdItem. A value of another type, or a
     * missing controller or label, falls back to the resource cache's current ad. startCall checks
     * the result for null.
     */
    private static AdItem getActiveSession() {
        MapController game = MainScreenManager.getInstance().game;
        Screen screen = MainScreenManager.getInstance().currentScreen;
        Object unused = null;

        AdItem session;
        try {
            session = (AdItem) screen.controller.getCurrentLabelInfo().value;
        } catch (ClassCastException e) {
            session = game.getResourceCache().getCurrentAd();
        } catch (NullPointerException e) {
            session = game.getResourceCache().getCurrentAd();
        }

        return session;
    }

    /**
     * A NullPointerException from a missing session or from inside sendImpression is swallowed, so
     * callers never see it.
     */
    public static void endSession() {
        try {
            AdItem session;
            (session = getActiveSession()).sendImpression();
        } catch (NullPointerException e) {
        }

    }

    /**
     * -1 sends nothing. Command 14 first sends the impression through endSession. Every other
     * command then goes to listStore with the session's field 25 as the slot, a count of 1L and 0.
     * Any exception, including one from a null session, drops the command silently.
     */
    public static void sendCommand(int command) {
        MainScreenManager manager = MainScreenManager.getInstance();
        MapController game = manager.game;
        if (command != -1) {
            try {
                AdItem session = getActiveSession();
                if (command == 14) {
                    endSession();
                }

                game.listStore.sendSlotCommand(game.settings.tagLine, session.getField(25), command, 1L, 0);
            } catch (Exception e) {
            }
        }

    }

    public static void openLink(String url, String[] slotData) {
        MapController game = MainScreenManager.getInstance().game;
        Screen screen = MainScreenManager.getInstance().currentScreen;
        Localizer localizer = Localizer.getInstance();

        if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
            url = "http://" + url;
        }

        try {
            boolean permitted;
            // If openUrl accepts the URL, slotData is stored by name and a dialog offers No (0) or
            // Continue (307). If it refuses, slotData's first three elements are sent as slot,
            // command and number. Short or non-numeric slotData throws, and the exception is
            // printed.
            if (permitted = game.openUrl(url, false)) {
                if (slotData != null && slotData.length > 0) {
                    game.listStore.setFieldByName(slotData);
                }

                screen.showDialog(localizer.getString("MsgConfirmExitBrowse"), -1, AppConstants.defaultFlags, new TreeNode(localizer.getString("BNo"), new Integer(0)), new TreeNode(localizer.getString("BCont"), new Integer(307)), (byte) 5, screen.screenId, false, true);
            } else if (slotData != null && slotData.length > 0) {
                game.listStore.sendSlotCommand(game.settings.tagLine, slotData[0], Integer.parseInt(slotData[1]), 1L, Integer.parseInt(slotData[2]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Screen 1024, or any overlay still shown outside screen 1100, uses session field 7 and counts
     * the call for that ad. Screens 128 and 124 use the premium calling number. Other screens read
     * field 20 of the highlighted place or forecast item. An empty result dials nothing.
     */
    public static void startCall() {
        MainScreenManager manager = MainScreenManager.getInstance();
        Screen screen;
        int screenId = (screen = manager.currentScreen).screenId;
        String number = "";
        Object unused = null;
        if (screenId != 1024 && (Screen.activeOverlay == null || Screen.activeOverlay.isHidden() || screenId == 1100)) {
            if (screenId != 128 && screenId != 124) {
                Object unusedItem = null;

                try {
                    // The highlighted value is tried as a PlaceRecord first. On a
                    // ClassCastException it is read as a MapMarker whose target is a ForecastItem.
                    // Any other failure leaves the number empty.
                    PlaceRecord record = (PlaceRecord) screen.controller.getCurrentLabelInfo().value;
                    number = record.getField(20);
                } catch (ClassCastException e) {
                    try {
                        ForecastItem item = (ForecastItem) ((MapMarker) screen.controller.getCurrentLabelInfo().value).target;
                        number = item.getField(20);
                    } catch (Exception e1) {
                    }
                } catch (NullPointerException e) {
                }
            } else {
                String callingNumber;
                if (!UnitFormatter.isEmpty(callingNumber = (String) manager.game.premiumData.get("calling_phone_number"))) {
                    number = callingNumber;
                }
            }
        } else {
            AdItem session = getActiveSession();
            if (session != null) {
                number = session.getField(7);
            }
            // Command 3 is sent even when no session or number was found.
            sendCommand(3);
        }

        if (!UnitFormatter.isEmpty(number)) {
            // Any active overlay's timed item is removed from the screen before dialing.
            if (Screen.activeOverlay != null) {
                screen.removeTimedItem(Screen.activeOverlay.screenId);
            }

            manager.dial(number);
        }
    }

    /**
     * If listStore has an entry for slot 4, commands 14 and then 4 are sent for it, using slot[2]
     * as the number. A given place recentres the map and always reapplies the zoom; without one,
     * zoom is reapplied only when the route mode changes. Tracking stops unless the current screen
     * is modal. Returns 1103 when already on screen 1103, otherwise 1100.
     */
    public static int finishSelection(int level, int mode, PlaceRecord place) {
        MainScreenManager manager = MainScreenManager.getInstance();
        MapController game = manager.game;
        StatsReporter stats = game.listStore;
        MapView routeManager = game.routeManager;
        String[] slot;
        if ((slot = stats.findEntry(4)) != null) {
            stats.sendSlotCommand(MainScreenManager.getInstance().game.settings.tagLine, slot[0], 14, 1L, Integer.parseInt(slot[2]));
            stats.sendSlotCommand(MainScreenManager.getInstance().game.settings.tagLine, slot[0], 4, 1L, Integer.parseInt(slot[2]));
        }

        if (place != null) {
            game.setPosition(place.getExtraData());
            routeManager.setZoom(level, mode);
        } else if (routeManager.routeMode != mode) {
            routeManager.setZoom(level, mode);
        }

        int screenId;
        if (!MainScreenManager.isModal(screenId = manager.currentScreenId)) {
            routeManager.setTracking(false);
        }

        if (screenId != 1103) {
            return 1100;
        } else {
            return 1103;
        }
    }

    /**
     * Pauses the route and always returns 1121.
     */
    public static int stopTracking() {
        MainScreenManager.getInstance().game.pauseRoute();
        return 1121;
    }

    /**
     * Runs only when the game needs a refresh and layoutType is 2. It queues media index 135, then
     * closes the game before the listener. Always returns 0.
     */
    public static int resetAndNotify(ViewListener listener) {
        MapController game;
        if ((game = MainScreenManager.getInstance().game).needsRefresh() && game.settings.layoutType == 2) {
            MediaPlayerThread.getInstance().queueIndex(135);
            game.onClose();
            listener.onClose();
        }

        return 0;
    }

    /**
     * Key -20 on screen 1121 or 1023 builds a GPSPos record and returns 0. The record carries the
     * current position only when map status is 2. On 1121 the record also becomes game.currentItem
     * and relabels the item. Keys 1022, 10222 and 10224 choose layers 0, 1 and 2.
     */
    public static int handleTrackKey(int key, ScreenController controller, int itemIndex, int screenId) {
        PlaceRecord record = new PlaceRecord();
        MapController game = MainScreenManager.getInstance().game;
        switch (key) {
            case -20:
                if (screenId == 1121 || screenId == 1023) {
                    if (game.getMapStatus() == 2) {
                        record.extraData = game.getCurrentPosition();
                    }

                    record.setCategoryCode("GPSPos");
                    if (screenId == 1121) {
                        game.currentItem = record;
                        controller.updateItemText(itemIndex, new TreeNode(Localizer.getInstance().getString("GPSPos"), record));
                    }

                    return 0;
                }
            // Also reached by key -20 on other screens, by falling through from the case above. It
            // pushes a Select entry and returns the key unchanged.
            default:
                selectDestination(controller, itemIndex, screenId);
                return key;
            case 1022:
            case 10222:
            case 10224:
                int layerIndex;
                switch (key) {
                    case 1022:
                        layerIndex = 0;
                        break;
                    case 10222:
                        layerIndex = 1;
                        break;
                    default:
                        layerIndex = 2;
                }

                selectDestination(controller, itemIndex, screenId);
                Vector items;
                // With more than one item, or none, the same key is returned. With one item, it
                // becomes the layer's selection and the key advances, for example 1022 to 10221.
                if ((items = game.getLayer(layerIndex).items).size() != 1) {
                    return key;
                } else {
                    TreeNode first = (TreeNode) items.elementAt(0);
                    LabelValue owner = game.getLayer(layerIndex).selection;
                    owner.select(first);
                    switch (key) {
                        case 1022:
                            return 10221;
                        case 10222:
                            return 10223;
                        default:
                            return 10225;
                    }
                }
        }
    }

    /**
     * Item 107 is enabled only when the active request has items. Item 127 is enabled when any
     * favorite source is non-empty: game nodes, the stored favorite history or the secondary
     * request's items.
     */
    public static void updateMenuItems(int itemIndex, ScreenController controller) {
        MapController game;
        boolean hasRoute = (game = MainScreenManager.getInstance().game).activeRequest != null && game.activeRequest.items != null;
        controller.activateSubItem(itemIndex, new Integer(107), hasRoute);
        TreeNode[] nodes = game.nodes;
        TreeNode[] history = AppStorage.getInstance().loadFavoriteHistory();
        ListScroller secondary = game.secondaryRequest;
        boolean hasFavorites = nodes != null && nodes.length > 0 || history != null && history.length > 0 || secondary != null && secondary.items != null && secondary.items.length > 0;
        controller.activateSubItem(itemIndex, new Integer(127), hasFavorites);
    }

    /**
     * Pushes a Select button (command 306) onto the UI history unless the item is labelled as the
     * GPS position; a missing item also pushes.
     */
    public static void selectDestination(ScreenController controller, int itemIndex, int screenId) {
        TreeNode current;
        if ((current = controller.getLabelInfo(itemIndex)) == null || !current.name.equals(Localizer.getInstance().getString("GPSPos"))) {
            TreeNode selectButton = new TreeNode(Localizer.getInstance().getString("BSelect"), new Integer(306));
            HistoryEntry entry = new HistoryEntry(selectButton, false, screenId, (Paintable[]) null, 0, itemIndex);
            MainScreenManager.getInstance().uiState.push(entry);
        }

    }

    /**
     * Filled by refreshSensorData and read by reportRadar. They keep their default values, 0.0,
     * null and 0, until the first refresh.
     */
    private static double azimuth;
    private static Location position;
    private static int currentSpeed;

    public static void refreshSensorData() {
        MapController game;
        currentSpeed = (game = MainScreenManager.getInstance().game).getSpeed();
        position = game.getCurrentPosition();
        azimuth = game.getBearing();
    }

    public static void reportRadar(String type, String direction) {
        MapController game = MainScreenManager.getInstance().game;
        Screen screen = MainScreenManager.getInstance().currentScreen;
        StringBuffer buffer = new StringBuffer();
        Object unused = null;
        // A report needs map status 2 and a speed of at least 5.56. At the 3.6 factor below, that
        // is about 20 km/h (5.56 × 3.6 = 20.016).
        if (game.getMapStatus() == 2 && (double) currentSpeed >= 5.56D) {
            // The message is #-separated: two 1 fields, the selected cell, a ;-joined key=value
            // header, a 6, then six name#value pairs.
            buffer.append("1").append("#");
            buffer.append("1").append("#");
            buffer.append(game.settings.selectedCell).append("#");
            buffer.append("AppId=");
            buffer.append(AppConfig.getNetworkCode());
            buffer.append(";ClientName=");
            String contactName;
            // ClientName is the stored user name, or the user agent when no name exists.
            if ((contactName = game.settings.getUserName()) != null) {
                buffer.append(contactName);
            } else {
                buffer.append(game.settings.userAgent);
            }

            buffer.append(";State=");
            buffer.append(game.settings.region);
            buffer.append(";Language=");
            buffer.append(game.settings.getDefaultCharset());
            buffer.append(";PhoneType=");
            if (!UnitFormatter.isEmpty(AppConfig.getLocale())) {
                buffer.append(AppConfig.getLocale());
            } else {
                buffer.append("");
            }

            buffer.append("#");
            buffer.append("6").append("#");
            double[] coordinates;
            // Converts the position from the last refresh; index 0 is latitude and index 1 is
            // longitude.
            coordinates = UtmConverter.toLatLon(position);
            buffer.append("Latitude").append("#");
            buffer.append(coordinates[0]).append("#");
            buffer.append("Longitude").append("#");
            buffer.append(coordinates[1]).append("#");
            buffer.append("Azimuth").append("#");
            buffer.append(azimuth).append("#");
            buffer.append("Type").append("#");
            buffer.append(type).append("#");
            buffer.append("Direction").append("#");
            buffer.append(direction).append("#");
            buffer.append("Speed").append("#");
            // speed is kept in m/s, the report expects km/h
            buffer.append((double) currentSpeed * 3.6D).append("#");
            // Sent as URL command 39, then a thank-you dialog is shown.
            game.sendUrlCommand(buffer.toString(), 39);
            screen.showDialog(Localizer.getInstance().getString("MRadarThankYouForReport"), -1, AppConstants.defaultFlags, null, (byte) 5, 2000L, screen.screenId, false, true);
        } else {
            screen.showDialog(Localizer.getInstance().getString("MRadarCanNotBeReported"), -1, AppConstants.defaultFlags, null, (byte) 5, 5000L, screen.screenId, false, true);
        }

    }
}
