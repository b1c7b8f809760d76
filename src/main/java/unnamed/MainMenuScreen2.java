/*
 * Builds the main menu as a tree of TreeItems and turns the command id of a chosen item into an
 * int result for the caller. buildMenu adds sponsor, search, route, extra, favourites, tools and
 * sales entries. It fills the search submenus from the POI and GP list groups cached by
 * loadSearchLists under attribute 2102, shows the tree, and then sets which items are selectable
 * through updateMenuItems. handleCommand maps fixed ids through a switch and maps ids 4000 to 4199
 * back to a list group by subtracting 4000 or 4100; some cases act on the shared MapController
 * first.
 */
package unnamed;

import java.util.Vector;

public abstract class MainMenuScreen2 extends ListScreen {
    /**
     * Two Vectors of list groups, [0] for POI lists and [1] for GP lists; null when the profile
     * has neither kind.
     */
    private Object[] searchLists;

    public MainMenuScreen2(FormManager formManager, int i) {
        super(formManager, i);
    }

    /**
     * Rebuilds without forcing, so with a dialog open only the item states are refreshed.
     */
    public final void show() {
        buildMenu(false);
    }

    public final void buildMenu(boolean z) {
        // z forces a rebuild even while a dialog is open; otherwise an open dialog keeps the
        // current tree and only the selectable states are recomputed at the end.
        if (z || !this.view.isDialogOpen()) {
            LocalizedStrings instance = LocalizedStrings.getInstance();
            TreeItem treeItem = new TreeItem();
            MapController logicController = MainScreenManager.getInstance().appState;
            // Sponsor entries go first, ahead of Search, and only when sponsorship is on and a
            // profile exists.
            MainMenuScreen2.addSponsorItems(treeItem);
            TreeItem searchItem = new TreeItem(instance.getString("TSearch"));
            searchItem.addChild(new TreeItem(instance.getString("MSearchAdr"), new Integer(21)));
            if (logicController.userProfile.hasPoiLists || logicController.userProfile.hasGpLists) {
                this.searchLists = MainMenuScreen2.loadSearchLists();
            } else {
                this.searchLists = null;
            }
            TreeItem treeItem2 = new TreeItem(instance.getString("MSearchPoi"));
            if (logicController.userProfile.hasPoiLists) {
                // POI groups get ids 4000 plus their index and GP groups 4100 plus theirs, so the
                // third POI group is 4002. handleCommand subtracts the same base to find the
                // group. Both loops rely on searchLists having been loaded above whenever either
                // flag is set.
                for (int i = 0; i < ((Vector) this.searchLists[0]).size(); i++) {
                    String label = ((TreeItem) ((Vector) this.searchLists[0]).elementAt(i)).label;
                    // The group's label is used as a string key, so the menu shows its localized
                    // form.
                    treeItem2.addChild(new TreeItem(instance.getString(label), new Integer(4000 + i)));
                }
                searchItem.addChild(treeItem2);
            }
            TreeItem treeItem3 = new TreeItem(instance.getString("MSearchGP"));
            if (logicController.userProfile.hasGpLists) {
                for (int i2 = 0; i2 < ((Vector) this.searchLists[1]).size(); i2++) {
                    String label2 = ((TreeItem) ((Vector) this.searchLists[1]).elementAt(i2)).label;
                    treeItem3.addChild(new TreeItem(instance.getString(label2), new Integer(4100 + i2)));
                }
                searchItem.addChild(treeItem3);
            }
            // The route-weather entry is added only when weather support is 1.
            if (Settings.getWeatherSupport() == 1) {
                searchItem.addChild(new TreeItem(LocalizedStrings.getInstance().getString("TRouteWthFromMap"), new Integer(24)));
            }
            searchItem.addChild(new TreeItem(LocalizedStrings.getInstance().getString("MLastRes"), new Integer(26)));
            treeItem.addChild(searchItem);
            TreeItem routeItem = new TreeItem(instance.getString("TRout"));
            routeItem.addChild(new TreeItem(instance.getString("MRout"), new Integer(3)));
            routeItem.addChild(new TreeItem(instance.getString("MRoutInstr"), new Integer(31)));
            routeItem.addChild(new TreeItem(instance.getString("NavCont"), new Integer(32)));
            routeItem.addChild(new TreeItem(instance.getString("MRoutConfig"), new Integer(33)));
            routeItem.addChild(new TreeItem(instance.getString("MRoutClean"), new Integer(34)));
            treeItem.addChild(routeItem);
            treeItem.addChild(buildExtraItems());
            treeItem.addChild(new TreeItem(instance.getString("TFavorit"), new Integer(5)));
            TreeItem toolsItem = new TreeItem(instance.getString("TTools"));
            toolsItem.addChild(new TreeItem(instance.getString("TRegConf"), new Integer(61)));
            // The BTSearch entry appears only for GPS type 1.
            if (Settings.getGpsType() == 1) {
                toolsItem.addChild(new TreeItem(instance.getString("BTSearch"), new Integer(63)));
            }
            toolsItem.addChild(new TreeItem(instance.getString("GPSStatsTitle"), new Integer(68)));
            // MRoutConfig appears under both Route and Tools with the same id 33, so both entries
            // reach case 33.
            toolsItem.addChild(new TreeItem(instance.getString("MRoutConfig"), new Integer(33)));
            toolsItem.addChild(new TreeItem(instance.getString("TMapConf"), new Integer(5053)));
            // With toggle-light support 1 the general settings entry (67) is shown; otherwise the
            // volume entry (66) takes its place.
            if (Settings.getTogglLightSupport() == 1) {
                toolsItem.addChild(new TreeItem(instance.getString("TGeneralConf"), new Integer(67)));
            } else {
                toolsItem.addChild(new TreeItem(instance.getString("MSetVol"), new Integer(66)));
            }
            toolsItem.addChild(new TreeItem(instance.getString("TSms"), new Integer(64)));
            treeItem.addChild(toolsItem);
            TreeItem helpItem = new TreeItem(instance.getString("THlp"));
            helpItem.addChild(new TreeItem(instance.getString("TTerms"), new Integer(71)));
            helpItem.addChild(new TreeItem(instance.getString("TAbout"), new Integer(72)));
            helpItem.addChild(new TreeItem(instance.getString("TSearch"), new Integer(73)));
            helpItem.addChild(new TreeItem(instance.getString("TMap"), new Integer(74)));
            helpItem.addChild(new TreeItem(instance.getString("TRout"), new Integer(75)));
            helpItem.addChild(new TreeItem(instance.getString("TTools"), new Integer(76)));
            helpItem.addChild(new TreeItem(instance.getString("TFavorit"), new Integer(77)));
            helpItem.addChild(new TreeItem(instance.getString("TagBVersion"), new Integer(78)));
            // Help becomes a submenu of Tools, not of the root; its entries carry the ids 71 to
            // 78.
            toolsItem.addChild(helpItem);
            treeItem.addChild(new TreeItem(LocalizedStrings.getInstance().getString("MSales"), new Integer(25)));
            // updateMenuItems runs after showMenu, once the new items are in the view.
            this.view.showMenu(120, instance.getString("BMenu"), treeItem);
            updateMenuItems();
            return;
        }
        // Without a rebuild, only the selectable states are refreshed.
        updateMenuItems();
    }

    private static void addSponsorItems(TreeItem treeItem) {
        MapController locationController = MainScreenManager.getInstance().appState;
        if (locationController.sponsorshipEnabled) {
            LocalizedStrings loc = LocalizedStrings.getInstance();
            ProfileData profile = locationController.dataStore;
            if (profile != null) {
                String suffix = profile.getValue(17);
                // A non-empty value 17 gets a leading space and is appended to both sponsor
                // labels; an empty value adds nothing.
                if (suffix.length() > 0) {
                    suffix = " " + suffix;
                }
                treeItem.addChild(new TreeItem(new StringBuffer().append(loc.getString("MAdvURL")).append(suffix).toString(), new Integer(80)));
                treeItem.addChild(new TreeItem(new StringBuffer().append(loc.getString("Call")).append(suffix).toString(), new Integer(79)));
            }
        }
    }

    public int handleCommand(int arg1, int arg2, int arg3) {
        LocalizedStrings loc = LocalizedStrings.getInstance();
        MapController locationController = MainScreenManager.getInstance().appState;
        // Ids 4000 to 4199 are search-list groups; every other id goes through the switch.
        if (arg1 < 4000 || arg1 >= 4200) {
            switch (arg1) {
                case 3:
                    return 1121;
                case 5:
                    return 114;
                case 7:
                    return 119;
                case 21:
                    return 1021;
                case 22:
                    return GpsHelper.getItemResource(true);
                case 23:
                    return GpsHelper.getItemResource(false);
                case 24:
                    return 1023;
                case 25:
                    return 1024;
                case 26:
                    return 107;
                case 31:
                    // Route instructions: the last and pending request data are restored, with
                    // false, unless the sender already holds a MenuItem[] payload; 113 is returned
                    // either way.
                    if (locationController.sender == null || locationController.sender.payload == null || !(locationController.sender.payload instanceof MenuItem[])) {
                        locationController.restoreRequests(locationController.lastRequest.data, locationController.pendingRequest.data, false);
                    }
                    return 113;
                case 32:
                    locationController.resumeSession();
                    return 111;
                case 33:
                    return 1122;
                case 61:
                    return 1161;
                case 63:
                    return 1163;
                case 64:
                    return 1164;
                case 65:
                    locationController.userProfile.clearSound();
                    this.view.refreshIfDue(true);
                    return 1165;
                case 66:
                    // An empty sound setting shows a MsgNoSound status message with one OK item
                    // and returns 0. Otherwise a SoundToggleItem with id 1008 and the current
                    // sound value is added to the view and -1000 is returned.
                    if (locationController.userProfile.soundSetting.equals("")) {
                        this.view.showStatusMessage(loc.getString("MsgNoSound"), (byte) 5, new TreeItem(loc.getString("BOk"), new Integer(0)), null);
                        return 0;
                    }
                    SoundToggleItem soundToggleItem = new SoundToggleItem(1008, locationController.userProfile.getSoundValue(), this.view);
                    this.view.addControlItem(soundToggleItem);
                    return -1000;
                case 67:
                    return 1165;
                case 68:
                    return 1166;
                case 71:
                    // Help cases 71 to 77 store a help index and a title of the form title-THlp
                    // text, then delegate to the parent as command 302 with the same two other
                    // arguments.
                    setHelpContext(2, loc.getString("TTerms"));
                    return super.handleCommand(302, arg2, arg3);
                case 72:
                    setHelpContext(1, loc.getString("TAbout"));
                    return super.handleCommand(302, arg2, arg3);
                case 73:
                    setHelpContext(12, loc.getString("TSearch"));
                    return super.handleCommand(302, arg2, arg3);
                case 74:
                    setHelpContext(14, loc.getString("TMap"));
                    return super.handleCommand(302, arg2, arg3);
                case 75:
                    setHelpContext(13, loc.getString("TRout"));
                    return super.handleCommand(302, arg2, arg3);
                case 76:
                    setHelpContext(15, loc.getString("TTools"));
                    return super.handleCommand(302, arg2, arg3);
                case 77:
                    setHelpContext(31, loc.getString("TFavorit"));
                    return super.handleCommand(302, arg2, arg3);
                case 78:
                    // Builds three lines, "Application version:", "Build date:" and "Build
                    // number:", from the MIDlet-Version property (empty if missing), the build
                    // date and the build code. The build code goes through Integer.parseInt, so it
                    // must be decimal digits, and leading zeros are dropped: "0042" shows as 42.
                    String message = new StringBuffer().append("").append("Application version: ").append(AppProperties.getInstance().getString("MIDlet-Version", "")).append("\n").toString();
                    String message2 = new StringBuffer().append("").append("Build date: ").toString();
                    String info = new StringBuffer().append(new StringBuffer().append(message).append(message2).append(Settings.getBuildDate()).append("\n").toString()).append("Build number: ").toString();
                    this.view.showTypedMessage(new StringBuffer().append(info).append(Integer.parseInt(Settings.getBuildCode())).toString(), "small-message", (byte) 5, new TreeItem(LocalizedStrings.getInstance().getString("BOk"), new Integer(0)), null);
                    return 0;
                case 79:
                    ProfileData callProfile = MainScreenManager.getInstance().appState.dataStore;
                    if (callProfile != null) {
                        // Before dialling number 15 from the profile, a cache record with the
                        // profile id, value 20 and 8, 1L and 1 is stored. With no profile nothing
                        // happens and 0 is returned.
                        locationController.cache.record(locationController.userProfile.profileId, callProfile.getValue(20), 8, 1L, 1);
                        dial(callProfile.getValue(15));
                    }
                    return 0;
                case 80:
                    ProfileData linkProfile = MainScreenManager.getInstance().appState.dataStore;
                    if (linkProfile != null) {
                        // Opens link 16 with value 20, "9" and "1" as parameters; with no profile
                        // nothing happens.
                        openLink(linkProfile.getValue(16), new String[]{linkProfile.getValue(20), String.valueOf(9), String.valueOf(1)});
                    }
                    return 0;
                case 5053:
                    return 1162;
                default:
                    return super.handleCommand(arg1, arg2, arg3);
            }
        } else {
            // The groups are re-read from attribute 2102 rather than taken from the field, so the
            // attribute must hold the array loadSearchLists stores.
            this.searchLists = (Object[]) locationController.getAttribute(2102);
            if (arg1 < 4100) {
                // For example, 4002 stores the third POI group under attribute 1022 and returns
                // 10221, and 4101 stores the second GP group under 10222 and returns 10223.
                locationController.setAttribute(1022, ((Vector) this.searchLists[0]).elementAt(arg1 - 4000));
                return 10221;
            }
            locationController.setAttribute(10222, ((Vector) this.searchLists[1]).elementAt(arg1 - 4100));
            return 10223;
        }
    }

    public final Address getPanel(int i) {
        return null;
    }

    public final void setHelpContext(int i, String str) {
        LocalizedStrings loc = LocalizedStrings.getInstance();
        this.itemIndex = i;
        // The key joins the given title, a dash and the localized THlp text.
        this.itemKey = new StringBuffer().append(str).append("-").append(loc.getString("THlp")).toString();
    }

    public final void updateMenuItems() {
        MapController locationController = MainScreenManager.getInstance().appState;
        boolean z = false;
        boolean z2 = false;
        // Item 31 (route instructions) is selectable only when the sender payload is a MenuItem[]
        // or a RouteSegment[].
        this.view.setItemsSelected(31, MainScreenManager.getInstance().appState.sender != null && MainScreenManager.getInstance().appState.sender.payload != null && (MainScreenManager.getInstance().appState.sender.payload instanceof MenuItem[] || MainScreenManager.getInstance().appState.sender.payload instanceof RouteSegment[]));
        // Item 26 (last results) follows whether the transaction holds a payload.
        if (MainScreenManager.getInstance().appState.transaction != null && MainScreenManager.getInstance().appState.transaction.payload != null) {
            z = true;
        }
        ProfileData profile = null;
        if (locationController.sponsorshipEnabled) {
            profile = locationController.dataStore;
        }
        // Sponsor items 80 and 79 are updated only when sponsorship is on and a profile exists;
        // each is enabled when its link 16 or number 15 is not blank.
        if (profile != null) {
            this.view.setItemsSelected(80, !StringUtil.isBlank(profile.getValue(16)));
            this.view.setItemsSelected(79, !StringUtil.isBlank(profile.getValue(15)));
        }
        this.view.setItemsSelected(26, z);
        this.view.setItemsSelected(32, MainScreenManager.getInstance().appState.hasPendingRoute());
        this.view.setItemsSelected(25, MainScreenManager.getInstance().appState.getNavigator().isAvailable());
        // Item 34 (clear route) needs no pending refresh and data in either the last or the
        // pending request.
        if (!locationController.needsRefresh() && ((locationController.lastRequest != null && locationController.lastRequest.data != null) || (locationController.pendingRequest != null && locationController.pendingRequest.data != null))) {
            z2 = true;
        }
        this.view.setItemsSelected(34, z2);
    }

    public int handleItemGroup(ItemGroup t) {
        // Item states are refreshed for every group except group 26 while a profile exists; a null
        // group skips the refresh but is still passed to the parent.
        if (t != null && (t.startIndex != 26 || MainScreenManager.getInstance().appState.dataStore == null)) {
            updateMenuItems();
        }
        return super.handleItemGroup(t);
    }

    public static Object[] loadSearchLists() {
        MapController locationController = MainScreenManager.getInstance().appState;
        Object[] objArr = new Object[2];
        Object[] objArr2 = (Object[]) locationController.getAttribute(2102);
        // The first call collects POI (true) and GP (false) groups and caches them under 2102;
        // later calls reuse the same Vectors in a new two-slot array.
        if (objArr2 != null) {
            objArr[0] = (Vector) objArr2[0];
            objArr[1] = (Vector) objArr2[1];
        } else {
            objArr[0] = GpsHelper.collectGroups(true);
            objArr[1] = GpsHelper.collectGroups(false);
            locationController.setAttribute(2102, objArr);
        }
        return objArr;
    }
}
