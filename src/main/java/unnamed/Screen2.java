package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Base for screens. stage holds this screen's id. The command and event handlers return the id of
 * the next screen to show, or 0.
 */
public abstract class Screen2 {

    public FormManager view;
    public int stage;
    public int itemIndex;
    public String itemKey;
    public long lastCheckTime = 0L;
    private boolean dirty = false;
    public boolean downloadRequired;
    private int lastLedState = -2;

    public static boolean suspended = false;
    public static boolean updatingSounds = false;
    public static boolean brandConfirmPending = false;
    public static boolean brandDeclined = false;

    /**
     * Registers with the app state's event queue only when the app state already exists.
     */
    public Screen2(FormManager view, int stage)
    {
        this.view = view;
        this.stage = stage;
        if (MainScreenManager.getInstance().appState != null)
            MainScreenManager.getInstance().appState.enqueueEvent(this);
    }

    /**
     * The view argument is not used; only the stage changes.
     */
    public void setStage(FormManager view, int stage)
    {
        this.stage = stage;
    }

    /**
     * An empty value or "No resource" falls back to the demo URL. The finally block exits the
     * application whatever happens, including when the request fails. Only
     * ConnectionNotFoundException is caught, so other exceptions still propagate after the exit
     * call.
     */
    public static void openUrl()
    {
        try
        {
            String url = MainScreenManager.getInstance().appState.getValue(60);
            if ((StringUtil.isEmpty(url)) || (url.equals("No resource")))
                url = Settings.getDemoUrl();
            MIDlet startup;
            (startup = (MIDlet) MainScreenManager.getInstance().appState.midlet).platformRequest(url);
        }
        catch (ConnectionNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            MainScreenManager.getInstance().appState.midlet.exitApp();
        }
    }

    /**
     * Returns the next screen id, 0, or -20000 while brand data is being updated. Ids not listed
     * here go to mapCommand.
     */
    public int handleCommand(int commandId, int param, int extra)
    {
        MapController map = MainScreenManager.getInstance().appState;
        switch (commandId)
        {
            case 123:
                map.lastRequest.location = MainScreenManager.getInstance().appState.buildLocation();
                return startRouting(true);
            case 124:
                map.lastRequest.location = MainScreenManager.getInstance().appState.buildLocation();
                return startRouting(false);
            case 125:
                return 1163;
            case 126:
                return 121;
            case 302:
                // The item is removed first. Its key and old index then reach screen 117 through
                // attribute 117.
                map.removeValue(this.itemIndex);
                map.setAttribute(117, new Object[]{null, itemKey, new Integer(this.itemIndex)});
                return 117;
            case 600:
                openUrl();
                break;
            case 603:
                updatingSounds =  false;
                MainScreenManager.getInstance().appState.applyBrandResult();
                break;
            case 604:
                updatingSounds =  false;
                break;
            case 601:
            	map = MainScreenManager.getInstance().appState;
                map.state = 1;
                // Moves on to screen 101 only from screen 100, with login state 1, outside light
                // mode. In every other case it only records state 1.
                if ((stage != 100) || (map.loginState != 1) || (map.lightMode))
                    break;
                map.connected = true;
                this.view.close();

                return 101;
            case 605:
                // Clearing the flag lets navigateTo switch screens again.
                brandConfirmPending = false;
                LocalizedStrings lm;
                String msg;
                lm = LocalizedStrings.getInstance();
                MainScreenManager.getInstance().appState.sendKeyRequest(new int[] { 62, 3, 64 });
                msg = lm.getString("MsgWaitBrandDataIsUpdated");
                this.view.showStatusMessage(msg, (byte) 6, null, null);
                return -20000;
            case 606:
                brandConfirmPending = false;
                LocalizedStrings lm1;
                String msg1;
                lm1 = LocalizedStrings.getInstance();
                // Differs from 605 only by the extra leading 38 in the key list.
                MainScreenManager.getInstance().appState.sendKeyRequest(new int[] { 38, 62, 3, 64 });
                msg1 = lm1.getString("MsgWaitBrandDataIsUpdated");
                this.view.showStatusMessage(msg1, (byte) 6, null, null);
                return -20000;
            case 607:
                brandDeclined = false;
                break;
            case 602:
                MainScreenManager.getInstance().appState.connected = true;
                this.view.close();
                return 101;

            default:
                return MainScreenManager.getInstance().mapCommand(commandId);
        }

        return 0;
    }

    public abstract String toString();

    /**
     * Handles event types 31 to 35. Every other type returns 0.
     */
    public int handleEvent(Event event)
    {
        if (event == null)
            return 0;

        LocalizedStrings lm = LocalizedStrings.getInstance();
        if (event.type == 31)
        {
            updatingSounds = true;
            String msg = lm.getString("QuestionUpdateSounds");
            view.showStatusMessage(msg, (byte) 5, new TreeItem(lm
                    .getString("BYes"), new Integer(603)), new TreeItem(
                    lm.getString("BNo"), new Integer(604)));
        }
        else if (event.type == 32)
        {
            // Set before prompting, so navigateTo holds the current screen until 605 or 606 clears
            // it. On screen 100 the prompt is skipped and the update starts at once.
            brandConfirmPending = true;
            if ( (stage == 100))
            {
                return handleCommand(605, 0, 0);
            }
            else
            {
                String msg = lm.getString("ConfirmBrandDataIsUpdated");
                view.showStatusMessage(msg, (byte) 5, new TreeItem(lm.getString("BCont"), new Integer(605)),  null);
            }
        }
        else if (event.type == 33)
        {
            brandConfirmPending = true;
            if ( (stage == 100))
            {
                return handleCommand(606, 0, 0);
            }
            else
            {
                String msg = lm.getString("ConfirmBrandDataIsUpdated");
                view.showStatusMessage(msg, (byte) 5, new TreeItem(lm.getString("BCont"), new Integer(606)), null);
            }
        }
        else if (event.type == 34)
        {
            // Removes item 2000, the id updateSoundProgress looks up, before going to screen 101.
            view.dismiss(2000);
            return 101;
        }
        else if (event.type == 35)
        {
            return 100;
        }

        return 0;
    }

    /**
     * Runs refreshState at most once per getRefreshInterval milliseconds.
     */
    public final boolean tryRefresh()
    {
        if (!isRefreshDue())
            return false;
        return refreshState();
    }

    /**
     * Returns true when anything needs repainting. The flag set by redraw is consumed here, so
     * each redraw is reported once.
     */
    public boolean refreshState()
    {
        MapController map = MainScreenManager.getInstance().appState;
        boolean dirty = this.dirty;
        this.dirty = false;
        String newCaption = null;
        int loginStatus = MainScreenManager.getInstance().appState.getLoginStatus();
        // The caption changes only when the login status changes. lastLedState starts at -2, which
        // none of the listed statuses use, so the first refresh normally sets it. A status of -1
        // clears it.
        if (lastLedState != loginStatus) {
            switch (loginStatus) {
                case -1:
                    newCaption = null;
                    break;
                case 1:
                    newCaption = "notifications/ledred.png";
                    break;
                case 2:
                    newCaption = "notifications/ledgreen.png";
                    break;
                case 3:
                    newCaption = "notifications/ledsimulation.png";
                    break;
                default:
                    newCaption = "notifications/ledgray.png";
                    break;
            }
            view.setCaption(newCaption);
            lastLedState = loginStatus;
            dirty = true;
        }
        // Screen changes follow the connection status only while the controller cannot send.
        if (!map.canSend() && navigateTo(map.getConnectionStatus()))
            dirty = true;
        // A dictionary change takes precedence, and sound progress waits for a later tick.
        if (map.dictionaryChanged)
        {
            view.showSimpleMessage(LocalizedStrings.getInstance().getString("MsgLoadDict"), System.currentTimeMillis()+1000);
            map.dictionaryChanged = false;
            dirty = true;
        }
        else if (map.offlineMode)
        {
            updateSoundProgress();
            dirty = true;
        }
        boolean reqDirty;
        // processTick is evaluated first, so it runs on every refresh even when already dirty.
        if ( (!(reqDirty=view.processTick())) && (!dirty))
            return false;
        return true;
    }

    /**
     * Returns true when the screen changed or a modal prompt is pending.
     */
    public boolean navigateTo(int connectionState)
    {
        // while any modal prompt is pending, report a change without switching screens
        if ( (updatingSounds) || (brandConfirmPending) || (brandDeclined) || (suspended))
            return true;
        MapController map;
        // Services start on state 101 even when this already is screen 101 and nothing switches.
        if ((!(map = MainScreenManager.getInstance().appState).lightMode) && ((connectionState == 101) && (map.ready)))
            map.startServices();
        // States of 0 or below never switch screens, and neither does the current stage.
        if ( (connectionState <= 0) || (stage == connectionState))
            return false;
        // Screen 117 stays put when state 115 arrives.
        if ((stage == 117) && ((connectionState == 115)))
            return false;
        MainScreenManager.getInstance().switchScreen(connectionState);
        if (connectionState == 101) {
            map.connected = true;
        }
        return true;
    }

    private void updateSoundProgress()
    {
        int cur = SoundPlayer.getInstance().lastStatus;
        int total = SoundPlayer.getInstance().fileCount;
        // Progress shows only for a positive index that differs from the last one shown, so each
        // file updates the text once.
        if ((cur > 0) && (total > 0) &&
                (cur != MainScreenManager.getInstance().appState.pendingRequestId))
        {
            String msg = "Please wait, downloading sound files";
            if (LocalizedStrings.getInstance().loaded)
                msg = LocalizedStrings.getInstance().getString("MsgLoadSound");
            String statusStr = cur + "/" + total;
            String status = null;
            // Indices below 10 are padded, so 7 of 12 reads "07/12". The total is not padded.
            if (cur < 10)
                status = "0" + cur + "/" + total;
            else
                status = cur + "/" + total;
            Widget w = this.view.getItem(2000);
            // The first file, or a missing item 2000, opens a new message. Later files edit its
            // text in place.
            if ((cur == 1) || (w == null))
                view.showStatusMessage(msg + " " + status, (byte) 4, null, null);
            else
                w.setText(msg + " " + status);
            MainScreenManager.getInstance().appState.pendingRequestId = cur;
        }
    }

    private final boolean isRefreshDue()
    {
        long time = System.currentTimeMillis();
        // lastCheckTime starts at 0, so the first check is always due. The stored time moves only
        // when a check is due.
        if (time - this.lastCheckTime < getRefreshInterval())
            return false;
        this.lastCheckTime = time;
        return true;
    }

    public int getRefreshInterval()
    {
        return 300;
    }

    public boolean isAvailable(MapController controller)
    {
        return true;
    }

    public final void showItem(String caption, Address cur, Address favAddress, int [] itemIds, int [] labels, int nextId, boolean sort, boolean append)
    {
        showItems(caption, cur, new Address [] { favAddress }, itemIds, labels,
                nextId, sort, append, null, false, false, false);
    }

    /**
     * otherAddress needs at least one element. Children found for the second element onward are
     * appended to the tree of the first. When cur is given, the group is labelled with cur and
     * takes the matching favourite as its value, or the label string if none matches.
     */
    public final void showItems(String caption, Address cur, Address [] otherAddress, int [] itemIds, int [] labels, int nextId, boolean sort, boolean append, TreeItem nextOption, boolean isSorted, boolean isAppend, boolean isSelected)
    {
        TreeItem favs = MainScreenManager.getInstance().appState.queryRequestsFiltered(otherAddress[0], itemIds, labels);
        for (int i = 1; i < otherAddress.length; i++)
        {
            TreeItem collapsedFavs = MainScreenManager.getInstance().appState.queryRequestsFiltered(otherAddress[i], itemIds, labels);
            for (int j = 0; j < collapsedFavs.getChildCount(); j++)
                favs.addChild(collapsedFavs.getChild(j));
        }
        TreeItem group = null;
        Address nameAddress = null;
        if (cur != null)
        {
            if (favs != null)
                for (int i = 0; i < favs.getChildCount(); i++)
                {
                    Address addr;
                    if ((addr = (Address) favs.getChild(i).value).matches(cur, itemIds))
                    {
                        nameAddress = addr;
                        break;
                    }
                }
            if (nameAddress != null)
                group = new TreeItem(cur.format(labels), nameAddress);
            else
                group = new TreeItem(cur.format(labels), cur.format(labels));
            if (favs != null)
                for (int i = 0; i < favs.getChildCount(); i++)
                    group.addChild(favs.getChild(i));
        }
        if (append)
        {
            TreeItem tree;
            if (group == null)
                tree = favs;
            else
                tree = group;
            if (isSelected)
                tree.sortChildren();
            // nextOption goes first. isAppend is applied after isSorted, so with both set the
            // empty Address and label win.
            if (nextOption != null)
            {
                tree.insertChild(nextOption, 0);
                if (isSorted)
                    tree.value = nextOption.value;
                if (isAppend)
                {
                    tree.value = new Address();
                    tree.label = "";
                }
            }
            this.view.addChoice(nextId, LocalizedStrings.getInstance().getString(caption), tree, sort, 0);
        }
        else
        {
            if (favs == null)
                favs = new TreeItem();
            Object data;
            // An existing String value of the item is kept as the label and value of the
            // replacement tree.
            if (((data = this.view.getItemData(nextId).value) != null) && (!(data instanceof Address)) && ((data instanceof String)))
            {
                favs.label = ((String) data);
                favs.value = data;
            }
            this.view.setListItemContent2(nextId, favs);
        }
    }

    /**
     * ids and commands are parallel arrays. The entry whose command equals screenId is left out,
     * so a screen does not offer itself. Entries are matched by their translated labels.
     */
    public static TreeItem buildSearchMenu(int screenId, Address optionalAddress, boolean destOnly)
    {
        String [] ids = new String[] { LocalizedStrings.getInstance().getString("GPSPos"), LocalizedStrings.getInstance().getString("MFavorit"), LocalizedStrings.getInstance().getString("MLastRes"), LocalizedStrings.getInstance().getString("MSearchAdr"), LocalizedStrings.getInstance().getString("MSearchGP"), LocalizedStrings.getInstance().getString("MSearchPoi") };
        Integer [] commands = new Integer[] { new Integer(-20), new Integer(114), new Integer(107), new Integer(1021), new Integer(10222), new Integer(1022) };
        TreeItem result = new TreeItem(ids.length);

        String cSearch, cPoi;
        // An address with a point becomes the root and the first child. Its label is "Type -
        // Name", or just the name when there is no type name.
        if ((optionalAddress != null) && (optionalAddress.geoPoint != null))
        {
            String t;
            if (((t = optionalAddress.getTypeName()) != null) && (t.length() > 0))
                t += " - ";
            else
                t = "";
            result.label = (t + optionalAddress.getName2());
            result.value = optionalAddress;
            result.addChild(new TreeItem(t + optionalAddress.getName2(), optionalAddress));
        }

        cSearch = LocalizedStrings.getInstance().getString("MSearchGP");
        cPoi = LocalizedStrings.getInstance().getString("MSearchPoi");
        for (int i = 0; i < ids.length; i++)
            if (commands[i].intValue() != screenId)
            {
                if (! (ids[i].equals(cSearch) || ids[i].equals(cPoi)))
                {
                    if (ids[i].equals(LocalizedStrings.getInstance().getString("GPSPos")))
                    {
                        // GPS position is offered only when destOnly is set.
                        if (destOnly)
                            result.addChild(new TreeItem(ids[i], commands[i]));
                    }
                    else
                        result.addChild(new TreeItem(ids[i], commands[i]));
                }
                else if (((ids[i].equals(cSearch)) && (MainScreenManager.getInstance().appState.userProfile.hasUnselected))
                        || ((ids[i].equals(cPoi)) && (MainScreenManager.getInstance().appState.userProfile.hasSelected)))
                    result.addChild(new TreeItem(ids[i], commands[i]));
            }
        return result;
    }

    /**
     * Sets current item as destination and starts navigation
     *
     * @return id of next screen
     */
    public final int startRouting(boolean addFavorites)
    {
        MainScreenManager.getInstance().appState.setAttribute(118, new Object[] { "", LocalizedStrings.getInstance().getString("TMsg"), new Integer(10) });
        // Pan step 1 diverts to 1123 or 1124 without calculating a route.
        if (MainScreenManager.getInstance().appState.userProfile.panStep == 1)
        {
            if (addFavorites)
                return 1123;
            return 1124;
        }
        // Refreshed before calculating, so a route from the current location uses the latest
        // position.
        refreshDestination();

        MainScreenManager.getInstance().appState.calculateRoute(MainScreenManager.getInstance().appState.lastRequest.location, MainScreenManager.getInstance().appState.pendingRequest.location, addFavorites);
        if (addFavorites)
            return 118;
        return 113;
    }

    public boolean allowsBack()
    {
        return true;
    }

    public boolean canExit()
    {
        return true;
    }

    public static void refreshDestination()
    {
        if (MainScreenManager.getInstance().appState.lastRequest.useCurrentLocation)
            MainScreenManager.getInstance().appState.lastRequest.location = MainScreenManager.getInstance().appState.buildLocation();
    }
    public void getWidth2()
    {
    }

    public final void hideView()
    {
        view.showExitPrompt();
    }

    public final void redraw()
    {
        dirty = true;
        view.showDefaultDialog();
    }

    public void showState(boolean curWayPoint, int lastWayPoint, int isDownload)
    {
        MainScreenManager.getInstance().appState.getNavigator().reset();
        this.view.showErrorDialog(curWayPoint, lastWayPoint, null);
    }

    /**
     * zoom serves as a counter here. It grows on each call whose fields 0 and 1 both differ from
     * the profile region and code and equal the last transaction address. When it reaches the
     * configured count, the region is applied and the counter resets to 1. With a count of 3, two
     * consecutive matching calls starting from 1 apply the region. Any other address resets it to
     * 1, and without a transaction address it only grows.
     */
    public static void handleDestinationChange(Address addr, boolean isDownload)
    {
        MapController appState;
        UserSettings regionProperty = (appState = MainScreenManager.getInstance().appState).userProfile;
        if ((appState.transaction != null) && (appState.transaction.lastAddress != null))
        {
            Address cachedItem = appState.transaction.lastAddress;
            String state = addr.getField(0);
            String countryIsoCode = addr.getField(1);
            String cellId = addr.nameKey;

            if (!regionProperty.region.equals(state) && !regionProperty.regionCode.equals(countryIsoCode) && state.equals(cachedItem.getField(0)) && countryIsoCode.equals(cachedItem.getField(1))) {
                appState.zoom++;
                if (appState.zoom == Settings.getNonDefaultCountrySelectionsCount())
                {
                    regionProperty.applyRegion(state, countryIsoCode, cellId);
                    if (!isDownload)
                        GpsHelper.countItems(appState.pointCount, true);
                    appState.zoom = 1;
                }

            } else {
                appState.zoom = 1;
            }
            return;
        }

        appState.zoom++;
    }

    /**
     * The text holds the newest version, optionally followed by a newline and a '^'-separated list
     * of versions still supported. With "2.1\n2.0^1.9", an installed 2.0 gets an optional prompt
     * that can continue with 601, while 1.8 gets a mandatory one offering exit through 305. Null,
     * "No resource", the server key, or a newest version equal to the installed one set state 1
     * and show nothing.
     */
    public final void handleDownload(String newPlatformVersion)
    {
        LocalizedStrings lm = LocalizedStrings.getInstance();
        MapController appState = MainScreenManager.getInstance().appState;
        if ( (newPlatformVersion == null) || ("No resource".equals(newPlatformVersion))
                || (newPlatformVersion.equals(ServerKeys.versionKey)))
            appState.state = 1;
        else {
            // 10 is the newline character.
            int delimPos = newPlatformVersion.indexOf(10);
            String fresh = delimPos == -1 ? newPlatformVersion : newPlatformVersion.substring(0, delimPos);
            // set when the installed version is listed among the still supported ones
            boolean match = false;
            if (Settings.getPlatformVersion().equals(fresh)) {
                appState.state = 1;
            } else {
                String old = null;
                old = delimPos == -1 ? "" : newPlatformVersion.substring(fresh.length() + 1);
                if (delimPos == -1) {
                    appState.state = 0;
                }
                else {
                    String[] buffer = StringUtil.split(old, '^');
                    appState.state = 0;
                    for (int i = 0; (i < buffer.length) && (!match); i++) {
                        if (buffer[i].equals(Settings.getPlatformVersion()))
                            match = true;
                    }
                }
            }
            if (appState.state != 1)
            {
                this.downloadRequired = true;
                this.view.dismiss(1999);
                if (!match)
                {
                    String cont = lm.getString("BDownldNow");
                    String cancel = lm.getString("MExit");
                    this.view.showStatusMessage(LocalizedStrings.getInstance().getString("message_must"), (byte) 6, new TreeItem(cont, new Integer(600)), new TreeItem(cancel, new Integer(305)));
                }
                else
                {
                    String cont = lm.getString("BDownldNow");
                    String cancel = lm.getString("BDownldLater");
                    this.view.showStatusMessage(LocalizedStrings.getInstance().getString("message_optional"), (byte) 6, new TreeItem(cont, new Integer(600)), new TreeItem(cancel, new Integer(601)));
                }
            }
        }
    }
}
