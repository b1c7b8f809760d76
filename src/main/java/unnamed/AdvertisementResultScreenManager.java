/*
 * Lists the ads held by the game's resource cache, records an impression for each ad item the
 * controller reports as active, and then offers a menu of actions for the selected ad. If the
 * cache is missing or unavailable, only the back key is shown. Screen id 0x401 holds the menu back
 * behind a countdown that needsRepaint drives through the static startTime; every other id builds
 * the menu at once. updateAdEntries enables or disables each entry from the fields of the ad under
 * the cursor, and handleCommand turns the chosen entry into a stored record, a link, a description
 * dialog or media playback.
 */
package unnamed;

import java.util.Vector;

public final class AdvertisementResultScreenManager extends LocationMenuScreen {
    /**
     * Upper bound of the ad item command range checked in handleCommand, read once at class load;
     * 500 through 500 + itemCount are both included.
     */
    private static final int itemCount = AppConfig.getSelectedIndex();

    /**
     * Set by updateAdEntries to true only for an ad whose sole content is a description. Selecting
     * such an ad is then redirected to the description dialog.
     */
    public boolean hasAdvertisement = true;
    /**
     * Static, so every instance shares one countdown; -1 means no countdown is running.
     */
    private static long startTime = -1L;
    /**
     * Last countdown value written to item 64, so the label is rewritten only when the
     * whole-second value changes.
     */
    private long lastSecond = -1L;



    public AdvertisementResultScreenManager(ScreenController controller, int id) {
        super(controller, id);
    }

    public AdvertisementResultScreenManager() {
        // With no controller, the screen id defaults to 0x400, the id whose event kind 27
        // activates the resource cache in handleEvent.
        this(null, 0x400);
    }

    public final void enter(ScreenController controller, int id) {
        // Option images are cleared before super.enter runs and before the ad items are painted.
        this.controller.setOptionsSimple((LazyImage[]) null);
        super.enter(controller, id);
        this.showAdvertisement(controller);
    }

    private void showAdvertisement(ScreenController controller) {
        Localizer localizer = Localizer.getInstance();
        controller.showTextMessage(localizer.getString("MSales"));
        AdQueue adQueue = MainScreenManager.getInstance().game.getResourceCache();
        // A null or unavailable cache skips the list and shows only the back key through
        // showResultMenu(false).
        if (adQueue != null && adQueue.isAvailable()) {
            Vector vector = adQueue.ads;
            int size = vector.size();
            // Ad i gets item id 500 + i. handleCommand treats that id range as ad selections, and
            // the impression loop below checks the same ids.
            for (int i = 0; i < size; i++) {
                ((AdItem) vector.elementAt(i)).paintItem(this.controller, 500 + i, i + 1, AppConstants.adItemStyle, 0);
            }
            this.controller.handleEvent((Painter) null);

            // Only ads whose item reports active after the pass above get an impression sent.
            for (int i = 0; i < size; i++) {
                if (this.controller.isActive(500 + i)) {
                    ((AdItem) vector.elementAt(i)).sendImpression();
                }
            }

            // Only screen 0x401 (1025) waits for the countdown in needsRepaint. Every other id shows the
            // menu at once.
            if (this.screenId != 0x401) {
                this.showResultMenu(true);
                return;
            }

            // A countdown already running is not restarted, so entering the screen again keeps the
            // first start time.
            if (startTime == -1L) {
                startTime = System.currentTimeMillis();
            }

            // Item 64 starts at "5", matching the 5000 ms window that needsRepaint counts down.
            this.controller.showNotice(64, "5");
            // Integer division truncates toward zero: width 250 gives -25, width 5 gives 0.
            this.controller.setItemValue(64, (MainScreenManager.getScreenWidth() * -10) / 100);
        } else {
            this.showResultMenu(false);
        }

    }

    /**
     * With false, only the back notice is set. With true, the full menu tree and the offer's alert
     * 122 are built, and then the entries are enabled to match the current ad.
     */
    private void showResultMenu(boolean hasResult) {
        Localizer localizer = Localizer.getInstance();

        if (hasResult) {
            TreeNode rootNode = new TreeNode();
            rootNode.addChild(this.showWeatherIcon());
            // updateAdEntries enables this Call entry (0xC3504) only when the ad's field 7 is
            // non-empty.
            rootNode.addChild(new TreeNode(localizer.getString("Call"), new Integer(0xC3504)));

            // The same node objects are added as children of both the Options submenu and infoNode
            // below.
            TreeNode[] weatherNodes = this.refreshWeather();
            TreeNode optionsNode = new TreeNode(weatherNodes);
            optionsNode.name = localizer.getString("MOptions");
            rootNode.addChild(optionsNode);

            TreeNode infoNode = new TreeNode();
            // infoNode repeats the four info entries, Call and the navigation entries, giving the
            // alert 122 the same choices as the menu.
            addAdvertInfoItems(infoNode);
            infoNode.addChild(new TreeNode(localizer.getString("Call"), new Integer(0xC3504)));

            for (int i = 0; i < weatherNodes.length; i++) {
                infoNode.addChild(weatherNodes[i]);
            }

            infoNode.name = "";
            this.controller.showAlert(122, "", infoNode);
            rootNode.addChild(new TreeNode(localizer.getString("MMain"), new Integer(0x12D)));
            this.controller.showMessage(120, localizer.getString("BMenu"), rootNode);
            // Runs after both trees exist, so the activateItems calls reach the new entries.
            this.updateAdEntries();
            Screen.refreshDisplay();
        }


        // Back takes the right soft key: the left one holds the offer's options 122 (setFlagOn/Off).
        this.controller.showNotice(0x12c, localizer.getString("BBack"));
    }

    public final int handleEvent(AdGroup event) {
        int eventType = event.kind;

        // Kind 27 activates the cache only on screen 0x400 and keeps this screen by returning its
        // own id.
        if (eventType == 27 && this.screenId == 0x400) {
            MainScreenManager.getInstance().game.getResourceCache().activate();
            return this.screenId;
        } else {


            if (eventType == 23) {
                this.showDialog(Localizer.getInstance().getString("MsgNotPlayed"),
                                -1, AppConstants.dialogIcon, new TreeNode(Localizer.getInstance().getString("BOk"),
                                new Integer(0)), null, (byte) 5, this.screenId, false, true);
                // Kind 23 shows the "not played" dialog and returns -20000 instead of passing the
                // event to super.
                return -20000;
            } else {
                return super.handleEvent(event);
            }
        }
    }
    public final int handleCommand(int command, int itemId, int param) {
        MapController mapController = MainScreenManager.getInstance().game;

        // Example: with itemCount 3, commands 500 to 503 count as ad selections. A
        // description-only ad turns the command into 0xC3500, so the switch below opens its
        // description.
        if (command >= 500 && command <= 500 + itemCount) {
            this.updateAdEntries();
            if (this.hasAdvertisement) {
                command = 0xC3500;
            }

            Screen.refreshDisplay();
        }

        switch (command) {
            // -1 only re-evaluates the entries and redraws.
            case -1:
                this.updateAdEntries();
                Screen.refreshDisplay();
                return 0;
            case 0x1388:
                MainScreenManager.getInstance().game.getResourceCache().getCurrentAd();
                break;
            // Sets walking mode, then stores the same record as the commands below.
            case 8000062:
                mapController.settings.walking = true;
                // falls through
            case 0x1389:
            case 0xC3506:
                // Uses the cache's current ad; 0xC3507 below uses the ad under the cursor and
                // status "4" instead.
                AdItem currentAd = MainScreenManager.getInstance().game.getResourceCache().getCurrentAd();
                String statusStr = String.valueOf(5);
                String resultStr = String.valueOf(0);
                mapController.listStore.setFieldByName(new String[]{currentAd.getField(25), statusStr, resultStr});
                break;
            case 0xC3507:
                currentAd = (AdItem) this.controller.getCurrentLabelInfo().value;
                statusStr = String.valueOf(4);
                resultStr = String.valueOf(0);
                mapController.listStore.setFieldByName(new String[]{currentAd.getField(25), statusStr, resultStr});
                break;
            // More information: the web link goes with the offer's click (10) as slot data; the
            // description, audio and video count the click first.
            case 0xC3503:
                currentAd = (AdItem) this.controller.getCurrentLabelInfo().value;
                GpsRouteHelper.openLink(currentAd.getField(12), new String[]{currentAd.getField(25), String.valueOf(10), String.valueOf(0)});
                return 0;
            // Sends command 10 first, then shows the ad's field 2 as the dialog text.
            case 0xC3500:
                GpsRouteHelper.sendCommand(10);
                currentAd = (AdItem) this.controller.getCurrentLabelInfo().value;
                this.showDialog(currentAd.getField(2), -1, AppConstants.dialogIcon, new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(0)), null, (byte) 4, this.screenId, false, true);
                return 0;
            case 0xC3501:
            case 0xC3502:
                GpsRouteHelper.sendCommand(10);
                currentAd = (AdItem) this.controller.getCurrentLabelInfo().value;
                // Audio is in fields 8 and 9 (kind 3), video in fields 10 and 11 (kind 4).
                int media = command == 0xC3501 ? 8 : 10;
                // The wait dialog's id is kept in dialogId while the media starts playing.
                this.dialogId = this.showDialog(Localizer.getInstance().getString("MsgWaitMedia"), -1, AppConstants.dialogStyle, (byte) 5, this.screenId, false, false);
                MediaPlayerThread.play(currentAd.getField(media), currentAd.getField(media + 1), (byte) (media == 8 ? 3 : 4));
                return 0;
        // Switches to screen 1021, then also passes the command to super after the break.
        case 301555555:
 MainScreenManager.getInstance().switchScreen(1021);
 break;
            default:
                return super.handleCommand(command, itemId, param);
        }

        // Every case that breaks rather than returns ends here and returns super's result.
        return super.handleCommand(command, itemId, param);
    }

    private void updateAdEntries() {
        try {
            AdItem adItem = null;

            try {
                // If reading the label value fails, including a ClassCastException from the cast,
                // the method returns with every entry unchanged.
                adItem = (AdItem) this.controller.getCurrentLabelInfo().value;
            } catch (Exception ignored) {
                return;
            }

            // An ad target enables or disables the six navigation commands as one group.
            boolean hasTarget = adItem.getTarget() != null;
            if (!hasTarget) {
                this.controller.activateItems(1200, false);
                this.controller.activateItems(0xC3506, false);
                this.controller.activateItems(8000062, false);
                this.controller.activateItems(0xC3507, false);
                this.controller.activateItems(5045, false);
                this.controller.activateItems(0xC3505, false);
            } else {
                this.controller.activateItems(1200, true);
                this.controller.activateItems(0xC3506, true);
                this.controller.activateItems(8000062, true);
                this.controller.activateItems(0xC3507, true);
                this.controller.activateItems(5045, true);
                this.controller.activateItems(0xC3505, true);
                this.controller.setFlagOff(122);
            }

            // Call (0xC3504) is enabled only when field 7 has text.
            boolean field7Empty = UnitFormatter.isEmpty(adItem.getField(7));
            this.controller.activateItems(0xC3504, !field7Empty);

            boolean firstFlag = !UnitFormatter.isEmpty(adItem.getField(10));
            boolean secondFlag = !UnitFormatter.isEmpty(adItem.getField(8));
            boolean thirdFlag = !UnitFormatter.isEmpty(adItem.getField(12));
            boolean fourthFlag = !UnitFormatter.isEmpty(adItem.getField(2));

            // Example: an ad with only field 2 set gives true; any of fields 10, 8, 12 or 7, or a
            // target, gives false.
            this.hasAdvertisement = fourthFlag && !firstFlag && !secondFlag && !thirdFlag && !hasTarget && field7Empty;

            // The More info submenu 1210 is enabled when at least one of its four entries would
            // be.
            this.controller.activateItems(1210, secondFlag || firstFlag || thirdFlag || fourthFlag);
            this.controller.activateItems(0xC3502, firstFlag);
            this.controller.activateItems(0xC3501, secondFlag);
            this.controller.activateItems(0xC3503, thirdFlag);
            this.controller.activateItems(0xC3500, fourthFlag);
            // Flag 122 is set on here, but the else branch below turns it off again, so it stays
            // on only for description-only ads.
            this.controller.setFlagOn(122);
            // The center key binding is dropped, then restored to the description command only
            // when hasAdvertisement is true.
            this.controller.removeLayer(KeyConstants.centerCode);
            if (this.hasAdvertisement) {
                this.controller.setLayerZ(KeyConstants.centerCode, 0xC3500);
            } else {
                this.controller.setFlagOff(122);
            }

        } catch (ClassCastException e1) {
            this.controller.setFlagOn(122);
            this.controller.activateItems(1200, false);
        }

    }

    public final String toString() {
        return "AdvertisementResultScreenManager(" + this.screenId + ")";
    }

    /**
     * The 1210 submenu holds the four ad info entries that updateAdEntries enables by field.
     */
    private TreeNode showWeatherIcon() {
        Localizer localizer = Localizer.getInstance();
        TreeNode rootNode = new TreeNode("");
        rootNode.name = localizer.getString("MoreInfo");
        rootNode.value = new Integer(1210);
        addAdvertInfoItems(rootNode);
        return rootNode;
    }

    /**
     * Adds, in order, link (0xC3503), description (0xC3500), audio (0xC3501) and video (0xC3502).
     * The More info submenu and the alert's infoNode both use it.
     */
    private static void addAdvertInfoItems(TreeNode parent) {
        Localizer localizer = Localizer.getInstance();
        parent.addChild(new TreeNode(localizer.getString("MAdvURL"), new Integer(0xC3503)));
        parent.addChild(new TreeNode(localizer.getString("MAdvDsc"), new Integer(0xC3500)));
        parent.addChild(new TreeNode(localizer.getString("MAdvAu"), new Integer(0xC3501)));
        parent.addChild(new TreeNode(localizer.getString("MAdvVi"), new Integer(0xC3502)));
    }

    private TreeNode[] refreshWeather() {
        // The 1200 root only collects children. Just its children are returned, so the caller's
        // Options submenu is a new node without that value.
        TreeNode rootNode = new TreeNode("");
        rootNode.value = new Integer(1200);

        addHistoryItems(rootNode);
        rootNode.addChild(new TreeNode(Localizer.getInstance().getString("DriveTo"), new Integer(0xC3506)));
        rootNode.addChild(new TreeNode(Localizer.getInstance().getString("WalkTo"), new Integer(8000062)));
        rootNode.addChild(createMapMenuItem());
        rootNode.addChild(createRouteMenu());
        TreeNode[] nodes = new TreeNode[rootNode.getChildCount()];

        for (int i = 0; i < rootNode.getChildCount(); i++) {
            nodes[i] = rootNode.getChild(i);
        }

        return nodes;
    }

    /**
     * True whenever a saved position exists, that is, when getSavedPosition returns anything but
     * -1.
     */
    public final boolean hasLocation() {
        int position = MainScreenManager.getInstance().getSavedPosition();

        if (position == -1) {
            return false;
        } else {
            return true;
        }
    }

    public final PlaceRecord getPlace(int menuOption) {
        // The record always carries the ad's target as extraData. Options 0, 1 and 4 set a
        // category code; any other option leaves it unset.
        AdItem adItem = (AdItem) this.controller.getCurrentLabelInfo().value;
        PlaceRecord record = new PlaceRecord();
        record.extraData = adItem.getTarget();
        switch (menuOption) {
            case 0:
                record.setCategoryCode("TRouteDstFromAdvertise");
                break;
            case 1:
                record.setCategoryCode("TRouteSrcFromAdvertise");
                break;
            case 4:
                record.setCategoryCode("TWeatherFromAdvertise");
                break;
        }
        return record;
    }

    public final void refresh() {
        super.refresh();
        // Runs only when the controller has a current index; that index is passed to removeItem
        // before the entries are re-evaluated.
        if (this.controller.getCurrentIndex() != -1) {
            this.controller.removeItem(this.controller.getCurrentIndex());
            this.updateAdEntries();
        }
    }

    /**
     * Re-evaluates the entries for the restored row on every resume, as refresh does.
     */
    public final void show() {
        this.refresh();
    }

    public final boolean canLeave(MapController mapController) {
        // Clears the cache requests, the center key binding and flag 122 before leaving, so none
        // of them carry over to the next screen.
        MainScreenManager.getInstance().game.getResourceCache().clearRequests();
        this.controller.removeLayer(KeyConstants.centerCode);
        this.controller.setFlagOff(122);
        return super.canLeave(mapController);
    }

    public final boolean needsRepaint() {
        boolean superResult = super.needsRepaint();
        // Counts down five seconds before the result menu is shown
        if (this.screenId == 1025 &&
            startTime != -1L) {
            long currentTime = (System.currentTimeMillis() - startTime);
            // Integer division truncates: 0 ms gives 5, 2300 ms gives 2 and 4001 ms gives 0, so
            // the menu appears just after four seconds.
            long remainingSeconds = (5000L - currentTime) / 1000L;

            if (remainingSeconds <= 0L &&
                startTime != -1L) {
                // Resets the shared countdown before the menu is built, so the next entry to
                // screen 0x401 starts a new one.
                startTime = -1L;
                this.controller.hasLayerItem(64);

                this.showResultMenu(true);
                return true;
            }

            if (this.lastSecond != remainingSeconds) {
                this.lastSecond = remainingSeconds;

                if (startTime > 0L) {
                    this.controller.updateItems(64, new TreeNode(remainingSeconds + ""));
                    return true;
                }
            }
        }

        // Without a countdown step this pass, super's result is returned unchanged.
        return superResult;
    }

    public final boolean handlesBack() {
        // The countdown screen 1025 (0x401) always reports false; other ids defer to super.
        if (this.screenId == 1025) {
            return false;
        }

        return super.handlesBack();
    }
}
