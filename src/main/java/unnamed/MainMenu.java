/*
 * Builds and runs the main menu tree for a map screen: buildMenu assembles nested TreeNode
 * entries, each leaf carrying an Integer command ID, and hands the tree to the controller as item
 * 120. handleCommand later turns a chosen ID into a screen or action code for the caller.
 * showWeatherIcon enables or disables individual menu items from current map, route and sponsor
 * state, and runs after every build and on most events. needsRepaint polls the map status on each
 * call and toggles item 68 when it changes. A static flag shared by all instances records whether
 * the tree has been built since data finished loading.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public abstract class MainMenu
extends LocationMenuScreen {
    /**
     * Last map-status result from requestWeather; needsRepaint keeps it current and refreshWeather
     * uses it to enable item 68.
     */
    public boolean navigating;
    /**
     * Static, so one build after data loads counts for every instance; once true, later non-forced
     * builds reuse the existing menu.
     */
    private static boolean menuBuilt = false;

    public MainMenu(ScreenController screenController, int n) {
        super(screenController, n);
    }

    /**
     * Non-forced build: rebuilds only when item 120 is missing or data has loaded since the last
     * build; otherwise it just refreshes item states.
     */
    public final void rebuildMenu() {
        this.buildMenu(false);
    }

    public final void buildMenu(boolean force) {
        // True when data is loaded but no build has happened since, so a tree built before loading
        // is replaced exactly once.
        boolean pendingRebuild = MainScreenManager.getInstance().game.dataLoaded && !MainMenu.menuBuilt;
        // Skips the rebuild only if all three hold: not forced, item 120 already present, nothing
        // pending; item enable states are still refreshed.
        if (!force && this.controller.findItem(120) != null && !pendingRebuild) {
            this.showWeatherIcon();
            return;
        }
        // The flag is set only when data is loaded, so builds made earlier keep pendingRebuild
        // armed for the next call.
        if (MainScreenManager.getInstance().game.dataLoaded) {
            MainMenu.menuBuilt = true;
        }
        Localizer localizer = Localizer.getInstance();
        TreeNode treeNode = new TreeNode();
        MapController mapController = MainScreenManager.getInstance().game;
        // Any exception from the sponsor section is swallowed so the rest of the menu is still
        // built; the sponsor entry is then simply absent.
        try {
            MainMenu.addAdvertItems(treeNode);
        }
        catch (Exception ignored) {
            // empty catch block
        }
        TreeNode treeNode2 = new TreeNode(localizer.getString("TSearch"));
        treeNode2.addChild(new TreeNode(localizer.getString("MSearchAdr"), new Integer(21)));
        TreeNode treeNode3 = new TreeNode(localizer.getString("MSearchPoi"));
        // Each layer's items get command IDs in their own band: layer 0 uses 4000+i, layer 1 uses
        // 4100+i, layer 2 uses 4200+i; for example the third layer-1 item gets 4102. handleCommand
        // decodes these bands, so each layer is assumed to hold fewer than 100 items. Each submenu
        // is attached only when its settings flag is set.
        if (mapController.settings.hasSelectedCell) {
            Vector vector = mapController.getLayer(0).items;
            for (int i = 0; i < vector.size(); ++i) {
                String string = ((TreeNode)vector.elementAt(i)).name;
                treeNode3.addChild(new TreeNode(localizer.getString(string), new Integer(4000 + i)));
            }
            treeNode2.addChild(treeNode3);
        }
        TreeNode treeNode4 = new TreeNode(localizer.getString("MSearchGP"));
        if (mapController.settings.hasUnknownCell) {
            Vector vector = mapController.getLayer(1).items;
            for (int i = 0; i < vector.size(); ++i) {
                String string = ((TreeNode)vector.elementAt(i)).name;
                treeNode4.addChild(new TreeNode(localizer.getString(string), new Integer(4100 + i)));
            }
            treeNode2.addChild(treeNode4);
        }
        TreeNode treeNode5 = new TreeNode(localizer.getString("MSearchWhitePages"));
        if (mapController.settings.hasExtraCell) {
            Vector vector = mapController.getLayer(2).items;
            for (int i = 0; i < vector.size(); ++i) {
                String string = ((TreeNode)vector.elementAt(i)).name;
                treeNode5.addChild(new TreeNode(localizer.getString(string), new Integer(4200 + i)));
            }
            treeNode2.addChild(treeNode5);
        }
        // A result of -1 means the feature is not allowed, so the route-from-map entry is left
        // out; the same test gates the help entry for item 76.
        int n = mapController.checkAllowed(2000010);
        if (n != -1) {
            treeNode2.addChild(new TreeNode(Localizer.getInstance().getString("TRouteWthFromMap"), new Integer(24)));
        }
        treeNode2.addChild(new TreeNode(Localizer.getInstance().getString("MSelectCoord"), new Integer(28)));
        treeNode2.addChild(new TreeNode(Localizer.getInstance().getString("CalculateRoute"), new Integer(3)));
        treeNode2.addChild(new TreeNode(Localizer.getInstance().getString("MLastRes"), new Integer(26)));
        treeNode2.addChild(new TreeNode(Localizer.getInstance().getString("MSales"), new Integer(25)));
        treeNode.addChild(treeNode2);
        treeNode.addChild(this.createMapMenu());
        TreeNode treeNode6 = new TreeNode(localizer.getString("TTools"));
        TreeNode treeNode7 = new TreeNode(localizer.getString("Settings"));
        treeNode7.addChild(new TreeNode(localizer.getString("TRegConf"), new Integer(61)));
        treeNode7.addChild(new TreeNode(localizer.getString("MRoutConfig"), new Integer(33)));
        treeNode7.addChild(new TreeNode(localizer.getString("TGeneralConf"), new Integer(67)));
        treeNode7.addChild(new TreeNode(localizer.getString("friendsSettings"), new Integer(70)));
        treeNode6.addChild(treeNode7);
        // The search item 63 is added only when AppConfig.getTimeout() returns exactly 1.
        if (AppConfig.getTimeout() == 1) {
            treeNode6.addChild(new TreeNode(localizer.getString("BTSearch"), new Integer(63)));
        }
        treeNode6.addChild(new TreeNode(localizer.getString("GPSStatsTitle"), new Integer(68)));
        treeNode6.addChild(new TreeNode(localizer.getString("TSms"), new Integer(64)));
        Hashtable hashtable = mapController.premiumData;
        // The premium entry needs premium data, provisioning of 73, and at least one of the four
        // listed features.
        if (hashtable != null && mapController.isProvisioned(73) && (mapController.hasProfile() || mapController.hasSmsButton() || mapController.hasMap() || mapController.hasMessage())) {
            treeNode6.addChild(new TreeNode(localizer.getString("AmazePremium"), new Integer(9)));
        }
        treeNode.addChild(treeNode6);
        TreeNode treeNode8 = new TreeNode(localizer.getString("THlp"));
        treeNode8.addChild(new TreeNode(localizer.getString("TTerms"), new Integer(71)));
        treeNode8.addChild(new TreeNode(localizer.getString("TAbout"), new Integer(72)));
        treeNode8.addChild(new TreeNode(localizer.getString("TSearch"), new Integer(73)));
        treeNode8.addChild(new TreeNode(localizer.getString("TMap"), new Integer(74)));
        treeNode8.addChild(new TreeNode(localizer.getString("TRout"), new Integer(75)));
        if (mapController.checkAllowed(2001000) != -1) {
            treeNode8.addChild(new TreeNode(localizer.getString("speedTrapPin"), new Integer(76)));
        }
        treeNode8.addChild(new TreeNode(localizer.getString("TTools"), new Integer(77)));
        treeNode8.addChild(new TreeNode(localizer.getString("TFavorit"), new Integer(78)));
        treeNode8.addChild(new TreeNode(localizer.getString("TagBVersion"), new Integer(79)));
        // The help submenu is nested under the tools submenu, not at the top level.
        treeNode6.addChild(treeNode8);
        TreeNode treeNode9 = new TreeNode(localizer.getString("IBFavorites"));
        treeNode9.addChild(new TreeNode(localizer.getString("TagFavoritMyPlaces"), new Integer(51)));
        treeNode9.addChild(new TreeNode(localizer.getString("TagFavoritHistory"), new Integer(52)));
        treeNode9.addChild(new TreeNode(localizer.getString("friendsScreen"), new Integer(53)));
        treeNode.addChild(treeNode9);
        // Shows the tree as item 120, the same ID the early-return check looks for, then applies
        // enable states to the new items.
        this.controller.showMessage(120, localizer.getString("BMenu"), treeNode);
        this.showWeatherIcon();
    }

    /**
     * Adds a sponsor submenu with link, call and media entries (81, 80, 82) only when SMS is
     * enabled, a sponsor name is set, and at least one of phone, web or sound is set;
     * showWeatherIcon later enables each entry by its own field.
     */
    private static void addAdvertItems(TreeNode treeNode) {
        MapController mapController = MainScreenManager.getInstance().game;
        if (mapController.isSmsEnabled()) {
            Localizer localizer = Localizer.getInstance();
            PageSet pageSet = mapController.settings;
            if (!UnitFormatter.isEmpty(pageSet.sponsorName) && (!UnitFormatter.isEmpty(pageSet.sponsorPhone) || !UnitFormatter.isEmpty(pageSet.sponsorWebUrl) || !UnitFormatter.isEmpty(pageSet.sponsorSoundUrl))) {
                TreeNode treeNode2 = new TreeNode(pageSet.sponsorName);
                treeNode2.addChild(new TreeNode(localizer.getString("MAdvURL"), new Integer(81)));
                treeNode2.addChild(new TreeNode(localizer.getString("Call"), new Integer(80)));
                treeNode2.addChild(new TreeNode(localizer.getString("MAdvVi"), new Integer(82)));
                treeNode.addChild(treeNode2);
            }
        }
    }

    /**
     * Maps a menu command ID to a result code for the caller; 0 means the action was handled here
     * and no screen change is requested. IDs not matched fall through to the superclass.
     */
    public int handleCommand(int command, int param, int extra) {
        int index = 0;
        Localizer localizer = Localizer.getInstance();
        MapController mapController = MainScreenManager.getInstance().game;
        // Decodes the per-layer bands from buildMenu: 4000-4099 selects layer 0 item command-4000,
        // 4100-4199 layer 1, 4200-4299 layer 2. For example 4205 selects item 5 of layer 2 and
        // returns 10225, the same code as choosing a single layer-2 item in case 27.
        if (command >= 4000 && command < 4300) {
            if (command < 4100) {
                index = command - 4000;
                Vector vector = mapController.getLayer(0).items;
                TreeNode treeNode = new TreeNode();
                TreeNode treeNode2 = null;
                treeNode2 = (TreeNode)vector.elementAt(index);
                mapController.getLayer(0).selection.select(treeNode2);
                return 10221;
            }
            if (command < 4200) {
                Vector vector = mapController.getLayer(1).items;
                TreeNode treeNode = (TreeNode)vector.elementAt(command - 4100);
                mapController.getLayer(1).selection.select(treeNode);
                return 10223;
            }
            Vector vector = mapController.getLayer(2).items;
            TreeNode treeNode = (TreeNode)vector.elementAt(command - 4200);
            mapController.getLayer(2).selection.select(treeNode);
            return 10225;
        }
        switch (command) {
            // With more than one layer item the list code is returned; otherwise item 0 is
            // selected directly, which requires the layer to hold at least one item. Cases 23 and
            // 27 follow the same pattern for layers 1 and 2.
            case 22: {
                Vector vector = mapController.getLayer(0).items;
                if (vector.size() > 1) {
                    return 1022;
                }
                TreeNode treeNode = (TreeNode)vector.elementAt(0);
                mapController.getLayer(0).selection.select(treeNode);
                return 10221;
            }
            case 21: {
                return 1021;
            }
            case 23: {
                Vector vector = mapController.getLayer(1).items;
                if (vector.size() > 1) {
                    return 10222;
                }
                TreeNode treeNode = (TreeNode)vector.elementAt(0);
                mapController.getLayer(1).selection.select(treeNode);
                return 10223;
            }
            case 25: {
                return 1024;
            }
            case 24: {
                return 1023;
            }
            case 26: {
                return 107;
            }
            case 27: {
                Vector vector = mapController.getLayer(2).items;
                if (vector.size() > 1) {
                    return 10224;
                }
                TreeNode treeNode = (TreeNode)vector.elementAt(0);
                mapController.getLayer(2).selection.select(treeNode);
                return 10225;
            }
            case 28: {
                return 126;
            }
            case 32: {
                MainScreenManager.getInstance().game.resumeRoute();
                return 111;
            }
            case 31: {
                // When the tracker already holds Payload2[] results the route is not recalculated;
                // either way 113 is returned.
                if (mapController.mapTracker != null && mapController.mapTracker.data != null && mapController.mapTracker.data instanceof Payload2[]) {
                    return 113;
                }
                mapController.routeTo(mapController.currentItem, mapController.pendingItem, false);
                return 113;
            }
            case 34: {
                // Clears and pauses the route, stores 3 under this screen's ID, then re-enters
                // this screen in place, so 0 is returned.
                MainScreenManager.getInstance().game.clearRoute(true);
                MainScreenManager.getInstance().game.pauseRoute();
                MainScreenManager.getInstance().game.setValue(screenId, new Integer(3));
                this.enter(controller, screenId);
                return 0;
            }
            case 33: {
                return 1122;
            }
            case 51: {
                return 114;
            }
            case 52: {
                return 1271;
            }
            case 53: {
                return 1272;
            }
            case 7: {
                return 119;
            }
            case 61: {
                return 1161;
            }
            case 5: {
                return 127;
            }
            case 65: {
                MainScreenManager.getInstance().game.settings.toggleBacklight();
                this.controller.refreshTimer(true);
                return 1165;
            }
            case 63: {
                return 1163;
            }
            case 64: {
                return 1164;
            }
            case 67: {
                return 1165;
            }
            case 68: {
                return 1166;
            }
            case 69: {
                return 1169;
            }
            case 9: {
                return 128;
            }
            case 3: {
                return 1121;
            }
            // Each help case sets a help page number and a title joining the localized topic and
            // help strings with a hyphen, then asks the superclass to handle command 302.
            case 71: {
                this.setHelpPage(2, localizer.getString("TTerms") + "-" + localizer.getString("THlp"));
                return super.handleCommand(302, param, extra);
            }
            case 72: {
                this.setHelpPage(1, localizer.getString("TAbout") + "-" + localizer.getString("THlp"));
                return super.handleCommand(302, param, extra);
            }
            case 73: {
                this.setHelpPage(12, localizer.getString("TSearch") + "-" + localizer.getString("THlp"));
                return super.handleCommand(302, param, extra);
            }
            case 74: {
                this.setHelpPage(14, localizer.getString("TMap") + "-" + localizer.getString("THlp"));
                return super.handleCommand(302, param, extra);
            }
            case 75: {
                this.setHelpPage(13, localizer.getString("TNavigation") + "-" + localizer.getString("THlp"));
                return super.handleCommand(302, param, extra);
            }
            case 76: {
                this.setHelpPage(80, localizer.getString("speedTrapPin") + "-" + localizer.getString("THlp"));
                return super.handleCommand(302, param, extra);
            }
            case 77: {
                this.setHelpPage(15, localizer.getString("TTools") + "-" + localizer.getString("THlp"));
                return super.handleCommand(302, param, extra);
            }
            case 78: {
                this.setHelpPage(31, localizer.getString("TFavorit") + "-" + localizer.getString("THlp"));
                return super.handleCommand(302, param, extra);
            }
            case 79: {
                // Builds a multi-line info text; screen size and base URL are appended only when
                // the session tag is not "none". The dialog has a single OK item with ID 0.
                String text = "Application version: " + AppConfig2.getInstance().getStringProperty("MIDlet-Version", "") + "\n";
                text = text + "Build date: ";
                text = text + AppConfig.getBuildDate() + "\n";
                text = text + "Build number: ";
                text = text + AppConfig.getCountryCode() + "\n";
                text = text + "Group: ";
                text = text + AppConfig.getLocale();
                if (!AppConfig.getSessionTag().equals("none")) {
                    text = text + "\nHeight: ";
                    int height = MainScreenManager.getScreenHeight();
                    text = text + height + "\nWidth: ";
                    int width = MainScreenManager.getScreenWidth();
                    text = text + width + "\nurl:" + AppConfig.getBaseUrl();
                }
                this.showDialog(text, AppConstants.infoIcon, AppConstants.dialogStyle, new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(0)), null, (byte)5, screenId, false, true);
                return 0;
            }
            case 800012: {
                return 1264;
            }
            case 82: {
                // Plays sponsor media only when a sound URL is set: the wait dialog's ID is kept
                // in dialogId, playback starts, and event 11 is recorded.
                String mediaUrl = mapController.settings.sponsorSoundUrl;
                if (!UnitFormatter.isEmpty(mediaUrl)) {
                    dialogId = this.showDialog(Localizer.getInstance().getString("MsgWaitMedia"), -1, AppConstants.dialogStyle, (byte)5, screenId, false, false);
                    MediaPlayerThread.play(mediaUrl, null, (byte)4);
                    mapController.listStore.recordEvent(11);
                    return 0;
                }
                return 0;
            }
            case 81: {
                PageSet pageSet = mapController.settings;
                // Opens the sponsor web link, passing the sponsor ID and the fixed values 9 and 1
                // as arguments.
                GpsRouteHelper.openLink(pageSet.sponsorWebUrl, new String[]{pageSet.sponsorId, String.valueOf(9), String.valueOf(1)});
                return 0;
            }
            case 80: {
                // Records event 8 before dialing the sponsor phone number.
                mapController.listStore.recordEvent(8);
                MainScreenManager.getInstance().dial(MainScreenManager.getInstance().game.settings.sponsorPhone);
                return 0;
            }
        }
        return super.handleCommand(command, param, extra);
    }

    /**
     * Always returns null, whatever the ID.
     */
    public final PlaceRecord getPlace(int id) {
        return null;
    }

    /**
     * Sets the enabled state of each state-dependent menu item without changing the menu
     * structure.
     */
    public final void showWeatherIcon() {
        MapController mapController = MainScreenManager.getInstance().game;
        // Item 31 is enabled only when tracker data holds Payload2[] or RoadSegment[] results.
        boolean hasRouteResults = MainScreenManager.getInstance().game.mapTracker != null && MainScreenManager.getInstance().game.mapTracker.data != null && (MainScreenManager.getInstance().game.mapTracker.data instanceof Payload2[] || MainScreenManager.getInstance().game.mapTracker.data instanceof RoadSegment[]);
        this.controller.activateItems(31, hasRouteResults);
        boolean hasLastResults = MainScreenManager.getInstance().game.activeRequest != null && MainScreenManager.getInstance().game.activeRequest.items != null;
        int allowed = mapController.checkAllowed(2010000);
        // Sales (25) needs the feature allowed and a resource cache that reports itself available.
        boolean salesAvailable = allowed != -1 && mapController.getResourceCache() != null && mapController.getResourceCache().isAvailable();
        this.controller.activateItems(25, salesAvailable);
        // Sponsor items are touched only when SMS is enabled, matching the condition under which
        // addAdvertItems creates them.
        if (mapController.isSmsEnabled()) {
            PageSet pageSet = mapController.settings;
            this.controller.activateItems(81, !UnitFormatter.isEmpty(pageSet.sponsorWebUrl));
            this.controller.activateItems(80, !UnitFormatter.isEmpty(pageSet.sponsorPhone));
            this.controller.activateItems(82, !UnitFormatter.isEmpty(pageSet.sponsorSoundUrl));
        }
        this.controller.activateItems(26, hasLastResults);
        this.controller.activateItems(32, MainScreenManager.getInstance().game.hasPendingEvent());
        this.controller.activateItems(25, salesAvailable);
        // Item 34 needs no pending refresh and extra data on either the current or the pending
        // item.
        boolean canPause = !mapController.needsRefresh() && (mapController.currentItem != null && mapController.currentItem.getExtraData() != null || mapController.pendingItem != null && mapController.pendingItem.getExtraData() != null);
        this.controller.activateItems(34, canPause);
        this.refreshWeather();
    }

    /**
     * Item 68 is enabled only while the map status held in navigating was 1 or 2.
     */
    public final void refreshWeather() {
        this.controller.activateItems(68, this.navigating);
    }

    /**
     * Kind 17 with offset 73 forces a full rebuild; kind 23 shows a notice dialog and returns
     * -20000 without passing the event to the superclass; every other kind except 26 refreshes
     * item states before the superclass handles it.
     */
    public int handleEvent(AdGroup screenEvent) {
        int kind = screenEvent.kind;
        if (screenEvent != null) {
            if (kind == 17 && screenEvent.offset == 73) {
                this.buildMenu(true);
            }
            if (kind == 23) {
                this.showDialog(Localizer.getInstance().getString("MsgNotPlayed"), -1, AppConstants.dialogStyle, new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(0)), null, (byte)5, screenId, false, true);
                return -20000;
            }
            if (kind != 26) {
                this.showWeatherIcon();
            }
        }
        return super.handleEvent(screenEvent);
    }

    /**
     * True only for map status 1 or 2; needsRepaint compares this with navigating.
     */
    public static boolean requestWeather() {
        MapController mapController = MainScreenManager.getInstance().game;
        int status = mapController.getMapStatus();
        return status == 2 || status == 1;
    }

    /**
     * Polls map status on every call; for example if status becomes 2 while navigating was false,
     * navigating becomes true, item 68 is enabled, and true is returned even if the superclass
     * reported no change.
     */
    public final boolean needsRepaint() {
        boolean changed = super.needsRepaint();
        boolean navigatingChanged = false;
        boolean nowNavigating = MainMenu.requestWeather();
        if (nowNavigating != this.navigating) {
            this.navigating = nowNavigating;
            navigatingChanged = true;
            this.refreshWeather();
        }
        if (changed || navigatingChanged) {
            return true;
        }
        return false;
    }

    public final boolean isClosable() {
        return true;
    }
}
