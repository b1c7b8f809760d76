package unnamed;

/**
 * Base for screens. screenId holds this screen's id. The command and event handlers return the id of
 * the next screen to show, or 0.
 */
public abstract class Screen {

    public ScreenController controller;
    public int screenId;
    public int backScreenId;
    public int dialogId = -1;
    public int itemIndex;
    public String itemKey;
    public long lastCheckTime = 0L;
    private boolean dirty = false;
    public boolean downloadRequired;
    private int lastLedState = -2;
    private int popupId = -1;

    public static boolean suspended = false;
    public static boolean updatingSounds = false;
    public static boolean brandConfirmPending = false;
    public static boolean brandDeclined = false;
    public static boolean upgradeNotified = false;

    /**
     * The timed overlay (an ad) shown by showTimedItem, or null.
     */
    public static TimedItem activeOverlay = null;

    /**
     * Last id handed out by showDialog; each dialog keeps its id in TimedItem.layoutMode.
     */
    private static int lastDialogId = 0;
    private static int regionSelections = 0;
    private static int lastSoundProgress = 0;

    /**
     * Registers with the controller's command queue only when the controller already exists.
     */
    public Screen(ScreenController controller, int screenId)
    {
        this.controller = controller;
        this.screenId = screenId;
        this.backScreenId = screenId;
        if (MainScreenManager.getInstance() != null && MainScreenManager.getInstance().game != null)
            MainScreenManager.getInstance().game.addListener(this);
    }

    /**
     * The controller argument is not used; only the screen id changes.
     */
    public void enter(ScreenController controller, int screenId)
    {
        this.screenId = screenId;
    }

    /**
     * Called by MainScreenManager after the screen became current: marks it for a repaint and
     * removes the idle item 2001.
     */
    public void show()
    {
        dirty = true;
        controller.hideIdle();
    }

    /**
     * Remembers the help page that command 302 asks screen 117 for.
     */
    public final void setHelpPage(int index, String key)
    {
        this.itemIndex = index;
        this.itemKey = key;
    }

    /**
     * An empty value or "No resource" falls back to the demo URL. MainScreenManager.startCall
     * opens it and exits the application when the platform cannot keep running.
     */
    public static void openDownloadUrl()
    {
        String url = MainScreenManager.getInstance().game.getResourceValue(59);
        if ((UnitFormatter.isEmpty(url)) || (url.equals("No resource")))
            url = AppConfig.getDemoUrl();
        MainScreenManager.getInstance().startCall(url);
    }

    /**
     * Returns the next screen id, 0, or -20000 while brand data is being updated. Ids not listed
     * here go to mapCommand.
     */
    public int handleCommand(int commandId, int param, int extra)
    {
        MapController map = MainScreenManager.getInstance().game;
        switch (commandId)
        {
            case 123:
                map.currentItem.extraData = MainScreenManager.getInstance().game.getCurrentPosition();
                return startRoute(true);
            case 124:
                map.currentItem.extraData = MainScreenManager.getInstance().game.getCurrentPosition();
                return startRoute(false);
            case 125:
                return 1163;
            case 126:
                return 121;
            case 302:
                // The page text is dropped first. Its key and index then reach screen 117 through
                // value 117.
                map.removeResourceValue(this.itemIndex);
                map.setValue(117, new Object[]{null, itemKey, new Integer(this.itemIndex)});
                return 117;
            case 600:
                openDownloadUrl();
                break;
            case 603:
                updatingSounds =  false;
                MainScreenManager.getInstance().game.requestSounds();
                break;
            case 604:
                updatingSounds =  false;
                break;
            case 601:
            	map = MainScreenManager.getInstance().game;
                map.targetState = 1;
                // Moves on to screen 101 only from screen 100, with account state 1, online. In
                // every other case it only records state 1.
                if ((screenId != 100) || (map.state != 1) || (map.offline))
                    break;
                map.started = true;
                this.controller.removeItemById(1999);

                return 101;
            case 605:
                // Clearing the flag lets navigateTo switch screens again.
                brandConfirmPending = false;
                Localizer lm;
                String msg;
                lm = Localizer.getInstance();
                MainScreenManager.getInstance().game.sendCommands(new int[] { 62, 3, 64 });
                msg = lm.getString("MsgWaitBrandDataIsUpdated");
                showDialog(msg, -1, AppConstants.dialogIcon, (byte) 6, screenId, false, false);
                return -20000;
            case 606:
                brandConfirmPending = false;
                Localizer lm1;
                String msg1;
                lm1 = Localizer.getInstance();
                // Differs from 605 only by the extra leading 38 in the key list.
                MainScreenManager.getInstance().game.sendCommands(new int[] { 38, 62, 3, 64 });
                msg1 = lm1.getString("MsgWaitBrandDataIsUpdated");
                showDialog(msg1, -1, AppConstants.dialogIcon, (byte) 6, screenId, false, false);
                return -20000;
            case 607:
                brandDeclined = false;
                break;
            case 602:
                MainScreenManager.getInstance().game.started = true;
                this.controller.removeItemById(1999);
                return 101;
            case 800007:
                return GpsRouteHelper.finishSelection(map.routeManager.scale, map.routeManager.routeMode, getSelectedPlace());
            case 800008:
                return GpsRouteHelper.finishSelection(map.routeManager.scale, 0, getSelectedPlace());
            case 800009:
                return GpsRouteHelper.finishSelection(map.routeManager.scale, 2, getSelectedPlace());
            case 800010:
                return GpsRouteHelper.finishSelection(map.routeManager.scale, 3, getSelectedPlace());
            case 800011:
                return GpsRouteHelper.finishSelection(map.routeManager.scale, 1, getSelectedPlace());
            case 800028:
            case 800029:
            case 800030:
            case 800031:
            case 800032:
                // The camera tab's buttons report as their icons name them: tt-camera<F|B><Fixed|Mobile>
                // (in my direction or the other), then tt-deleteCamera (remove the report ahead).
                GpsRouteHelper.reportRadar(commandId == 800032 ? "Delete" : commandId % 2 == 0 ? "Fixed" : "Mobile", commandId < 800030 || commandId == 800032 ? "F" : "B");
                return 0;
            case 800014:
                // Close of a popup menu shown with showDialog.
                closeDialog(popupId);
                popupId = -1;
                return 0;

            default:
                return MainScreenManager.getInstance().mapCommand(commandId);
        }

        return 0;
    }

    /**
     * The place the map commands (800007 to 800011) show: the place behind the focused item, or
     * null when the focused item holds none.
     */
    PlaceRecord getSelectedPlace()
    {
        TreeNode node;
        if ((controller == null) || ((node = controller.getCurrentLabelInfo()) == null))
            return null;
        if (node.value instanceof PlaceRecord)
            return (PlaceRecord) node.value;
        if ((node.value instanceof MapMarker) && (((MapMarker) node.value).target instanceof PlaceRecord))
            return (PlaceRecord) ((MapMarker) node.value).target;
        return null;
    }

    public abstract String toString();

    /**
     * Handles event types 31 to 35. Every other type returns 0.
     */
    public int handleEvent(AdGroup event)
    {
        if (event == null)
            return 0;

        Localizer lm = Localizer.getInstance();
        if (event.kind == 31)
        {
            updatingSounds = true;
            String msg = lm.getString("QuestionUpdateSounds");
            showDialog(msg, -1, AppConstants.dialogIcon, new TreeNode(
                    lm.getString("BNo"), new Integer(604)), new TreeNode(lm
                    .getString("BYes"), new Integer(603)), (byte) 5, screenId, false, true);
        }
        else if (event.kind == 32)
        {
            // Set before prompting, so navigateTo holds the current screen until 605 or 606 clears
            // it. On screen 100 the prompt is skipped and the update starts at once.
            brandConfirmPending = true;
            if ( (screenId == 100))
            {
                return handleCommand(605, 0, 0);
            }
            else
            {
                String msg = lm.getString("ConfirmBrandDataIsUpdated");
                showDialog(msg, -1, AppConstants.dialogIcon, null, new TreeNode(lm.getString("BCont"), new Integer(605)), (byte) 5, screenId, false, true);
            }
        }
        else if (event.kind == 33)
        {
            brandConfirmPending = true;
            if ( (screenId == 100))
            {
                return handleCommand(606, 0, 0);
            }
            else
            {
                String msg = lm.getString("ConfirmBrandDataIsUpdated");
                showDialog(msg, -1, AppConstants.dialogIcon, null, new TreeNode(lm.getString("BCont"), new Integer(606)), (byte) 5, screenId, false, true);
            }
        }
        else if (event.kind == 34)
        {
            // Removes item 2000, the id updateSoundProgress looks up, before going to screen 101.
            controller.removeItemById(2000);
            return 101;
        }
        else if (event.kind == 35)
        {
            return 100;
        }

        return 0;
    }

    /**
     * Runs refreshState at most once per getRefreshInterval milliseconds.
     */
    public boolean needsRepaint()
    {
        if (!isRefreshDue())
            return false;
        return refreshState();
    }

    /**
     * Returns true when anything needs repainting. The flag set by refresh is consumed here, so
     * each refresh is reported once.
     */
    public boolean refreshState()
    {
        MapController map = MainScreenManager.getInstance().game;
        boolean dirty = this.dirty;
        this.dirty = false;
        String newCaption = null;
        int loginStatus = MainScreenManager.getInstance().game.getMapStatus();
        // The icon changes only when the status changes. lastLedState starts at -2, which none of
        // the listed statuses use, so the first refresh normally sets it. A status of -1 clears
        // it.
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
            controller.setPrimaryText(newCaption);
            lastLedState = loginStatus;
            dirty = true;
        }
        // Screen changes follow the startup steps only while the controller is not ready.
        if (!map.isReady() && navigateTo(map.nextStartupStep()))
            dirty = true;
        // A dictionary change takes precedence, and sound progress waits for a later tick.
        if (map.dictionaryPending)
        {
            showDialog(Localizer.getInstance().getString("MsgLoadDict"), -1, AppConstants.dialogIcon, null, (byte) 5, 1000L, screenId, false, false);
            map.dictionaryPending = false;
            dirty = true;
        }
        else if (map.muted)
        {
            updateSoundProgress();
            dirty = true;
        }
        boolean reqDirty;
        // hasContent is evaluated first, so it runs on every refresh even when already dirty.
        if ( (!(reqDirty=controller.hasContent())) && (!dirty))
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
        MapController map = MainScreenManager.getInstance().game;
        // States of 0 or below never switch screens, and neither does the current screen id.
        if ( (connectionState <= 0) || (screenId == connectionState))
            return false;
        // Screen 117 stays put when state 115 arrives.
        if ((screenId == 117) && ((connectionState == 115)))
            return false;
        MainScreenManager.getInstance().switchScreen(connectionState);
        if (connectionState == 101) {
            map.started = true;
        }
        return true;
    }

    private void updateSoundProgress()
    {
        int cur = MediaPlayerThread.getInstance().loadedCount;
        int total = MediaPlayerThread.getInstance().expectedCount;
        // Progress shows only for a positive index that differs from the last one shown, so each
        // file updates the text once.
        if ((cur > 0) && (total > 0) &&
                (cur != lastSoundProgress))
        {
            String msg = "Please wait, downloading sound files";
            if (Localizer.getInstance().loaded)
                msg = Localizer.getInstance().getString("MsgLoadSound");
            String statusStr = cur + "/" + total;
            String status = null;
            // Indices below 10 are padded, so 7 of 12 reads "07/12". The total is not padded.
            if (cur < 10)
                status = "0" + cur + "/" + total;
            else
                status = cur + "/" + total;
            Widget2 w = this.controller.findItem(2000);
            // The first file, or a missing item 2000, opens a new message. Later files edit its
            // text in place.
            if ((cur == 1) || (w == null))
                showDialog(msg + " " + status, -1, AppConstants.dialogIcon, (byte) 4, screenId, false, false);
            else
                w.setText(msg + " " + status);
            lastSoundProgress = cur;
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

    public boolean canLeave(MapController controller)
    {
        return true;
    }

    public static void addDependentField(String label, String caption, PlaceRecord cur, ValueProvider favAddress, int [] itemIds, int [] labels, int nextId, boolean sort, boolean append, ScreenController controller)
    {
        addChoiceField(label, caption, cur, new ValueProvider [] { favAddress }, itemIds, labels,
                nextId, sort, append, null, false, false, false, false, controller);
    }

    /**
     * otherAddress needs at least one element. Children found for the second element onward are
     * appended to the tree of the first. When cur is given, the group is labelled with cur and
     * takes the matching entry as its value, or the label string if none matches.
     */
    public static void addChoiceField(String label, String caption, PlaceRecord cur, ValueProvider [] otherAddress, int [] itemIds, int [] labels, int nextId, boolean sort, boolean append, TreeNode nextOption, boolean isSorted, boolean isAppend, boolean isSelected, boolean selectFirst, ScreenController controller)
    {
        TreeNode favs = MainScreenManager.getInstance().game.buildSessionTree(otherAddress[0], itemIds, labels);
        for (int i = 1; i < otherAddress.length; i++)
        {
            TreeNode collapsedFavs = MainScreenManager.getInstance().game.buildSessionTree(otherAddress[i], itemIds, labels);
            for (int j = 0; j < collapsedFavs.getChildCount(); j++)
                favs.addChild(collapsedFavs.getChild(j));
        }
        TreeNode group = null;
        ValueProvider nameAddress = null;
        if (cur != null)
        {
            if (favs != null)
                for (int i = 0; i < favs.getChildCount(); i++)
                {
                    ValueProvider addr;
                    if ((addr = (ValueProvider) favs.getChild(i).value).matches(cur, itemIds))
                    {
                        nameAddress = addr;
                        break;
                    }
                }
            if (nameAddress != null)
                group = new TreeNode(cur.describe(labels), nameAddress);
            else
                group = new TreeNode(cur.describe(labels), cur.describe(labels));
            if (favs != null)
                for (int i = 0; i < favs.getChildCount(); i++)
                    group.addChild(favs.getChild(i));
        }
        if (append)
        {
            TreeNode tree;
            if (group == null)
                tree = favs;
            else
                tree = group;
            if (isSelected)
                tree.sortByName();
            // nextOption goes first. isAppend is applied after isSorted, so with both set the
            // empty place and label win.
            if (nextOption != null)
            {
                tree.insertChild(nextOption, 0);
                if (isSorted)
                    tree.value = nextOption.value;
                if (isAppend)
                {
                    tree.value = new PlaceRecord();
                    tree.name = "";
                }
            }
            controller.addTextPairFlag(nextId, label, Localizer.getInstance().getString(caption), tree, sort, 0, selectFirst);
        }
        else
        {
            if (favs == null)
                favs = new TreeNode();
            Object data;
            // An existing String value of the item is kept as the label and value of the
            // replacement tree.
            if (((data = controller.getLabelInfo(nextId).value) != null) && (!(data instanceof ValueProvider)) && ((data instanceof String)))
            {
                favs.name = ((String) data);
                favs.value = data;
            }
            controller.updateMenuItem(nextId, favs);
        }
    }

    /**
     * ids and commands are parallel arrays. The entry whose command equals screenId is left out,
     * so a screen does not offer itself. Entries are matched by their translated labels.
     */
    public static TreeNode createLocationItem(int screenId, PlaceRecord optionalAddress, boolean destOnly)
    {
        String [] ids = new String[] { Localizer.getInstance().getString("GPSPos"), Localizer.getInstance().getString("MFavorit"), Localizer.getInstance().getString("MLastRes"), Localizer.getInstance().getString("MSearchAdr"), Localizer.getInstance().getString("MSearchGP"), Localizer.getInstance().getString("MSearchPoi") };
        Integer [] commands = new Integer[] { new Integer(-20), new Integer(114), new Integer(107), new Integer(1021), new Integer(10222), new Integer(1022) };
        TreeNode result = new TreeNode(ids.length);

        String cSearch, cPoi;
        // A place with a position becomes the root and the first child. Its label is "Title -
        // Name", or just the name when there is no title.
        if ((optionalAddress != null) && (optionalAddress.extraData != null))
        {
            String t;
            if (((t = optionalAddress.getTitle()) != null) && (t.length() > 0))
                t += " - ";
            else
                t = "";
            result.name = (t + optionalAddress.getLabel());
            result.value = optionalAddress;
            result.addChild(new TreeNode(t + optionalAddress.getLabel(), optionalAddress));
        }

        cSearch = Localizer.getInstance().getString("MSearchGP");
        cPoi = Localizer.getInstance().getString("MSearchPoi");
        for (int i = 0; i < ids.length; i++)
            if (commands[i].intValue() != screenId)
            {
                if (! (ids[i].equals(cSearch) || ids[i].equals(cPoi)))
                {
                    if (ids[i].equals(Localizer.getInstance().getString("GPSPos")))
                    {
                        // GPS position is offered only when destOnly is set.
                        if (destOnly)
                            result.addChild(new TreeNode(ids[i], commands[i]));
                    }
                    else
                        result.addChild(new TreeNode(ids[i], commands[i]));
                }
                else if (((ids[i].equals(cSearch)) && (MainScreenManager.getInstance().game.settings.hasUnknownCell))
                        || ((ids[i].equals(cPoi)) && (MainScreenManager.getInstance().game.settings.hasSelectedCell)))
                    result.addChild(new TreeNode(ids[i], commands[i]));
            }
        return result;
    }

    /**
     * Sets current item as destination and starts navigation
     *
     * @return id of next screen, or 0 when 118 is already shown
     */
    public static int startRoute(boolean addFavorites)
    {
        MainScreenManager.getInstance().game.setValue(118, new Object[] { "", Localizer.getInstance().getString("TMsg"), new Integer(10) });
        // "Display route settings" diverts to 1123 or 1124 without calculating a route.
        if (MainScreenManager.getInstance().game.settings.dataType == 1)
        {
            if (addFavorites)
                return 1123;
            return 1124;
        }
        // Refreshed before calculating, so a route from the current location uses the latest
        // position.
        stopNavigation();
        // The reply's event 20 goes to the screen shown when it comes, so 118 is shown before the
        // route is asked for: leaving the map can take longer than the reply.
        if (addFavorites)
            MainScreenManager.getInstance().switchScreen(118);
        MainScreenManager.getInstance().game.routeTo(MainScreenManager.getInstance().game.currentItem, MainScreenManager.getInstance().game.pendingItem, addFavorites);
        if (addFavorites)
            return 0;
        return 113;
    }

    /**
     * The kind of shortcut menu this screen offers (ChoiceItem 2013); 0 by default.
     */
    public int getMenuType()
    {
        return 0;
    }

    /**
     * Opens the shortcut menu on the given entry, or closes it when it is open.
     */
    public int toggleShortcutMenu(int selection)
    {
        if (controller.findItem(2013) != null)
            controller.closeMenu();
        else
            controller.showShortcutMenu(getMenuType(), selection);
        return 0;
    }

    /**
     * Called with the controller's night flag when night mode is (re)applied; screens with night
     * images override it.
     */
    public void setNightMode(boolean night)
    {
    }

    /**
     * Called when the input item with this id changed; screens that react override it.
     */
    public void onItemChanged(int itemId)
    {
    }

    public boolean isStackable()
    {
        return true;
    }

    public boolean isRestorable()
    {
        return true;
    }

    public boolean handlesBack()
    {
        return true;
    }

    public boolean isFinished()
    {
        return false;
    }

    public boolean isRepeatAllowed()
    {
        return true;
    }

    /**
     * Refreshes the route start from GPS when it stands for the current position.
     */
    public static void stopNavigation()
    {
        if (MainScreenManager.getInstance().game.currentItem.isGpsPos)
            MainScreenManager.getInstance().game.currentItem.extraData = MainScreenManager.getInstance().game.getCurrentPosition();
    }

    /**
     * Shows the idle item 2001 over the screen.
     */
    public void close()
    {
        controller.refreshTimer();
    }

    /**
     * Marks the screen for a repaint and removes the idle item 2001.
     */
    public void refresh()
    {
        dirty = true;
        controller.hideIdle();
    }

    /**
     * Repaints the current screen.
     */
    public static void refreshDisplay()
    {
        KeyCanvas canvas;
        if ((canvas = MainScreenManager.getGameState()) != null)
            canvas.repaint();
    }

    /**
     * Tells the user the chosen function is not available.
     */
    public void onFeatureUnavailable()
    {
        showDialog(Localizer.getInstance().getString("MsgNotAvailable"), -1, AppConstants.dialogIcon, new TreeNode(Localizer.getInstance().getString("BOk"), new Integer(0)), null, (byte) 5, screenId, false, true);
    }

    /**
     * Communicator: the queue paused. Shows the idle item 2001.
     */
    public void onCommPaused()
    {
        controller.refreshTimer();
    }

    /**
     * Communicator: the queue resumed. Marks the screen for a repaint and removes item 2001.
     */
    public void onCommResumed()
    {
        dirty = true;
        controller.hideIdle();
    }

    /**
     * Communicator: a request failed. The ads are reset; kind 1 shows nothing. A fatal failure
     * gives a lasting error with an exit button (305), any other one a message for 5 seconds.
     */
    public void onRequestDone(boolean fatal, byte kind, int position)
    {
        MainScreenManager.getInstance().game.getResourceCache().reset();
        if (kind != 1)
        {
            String text = Localizer.getInstance().getString("EComProb");
            if (fatal)
            {
                showDialog(text, -1, AppConstants.dialogIcon, new TreeNode(Localizer.getInstance().getString("MExit"), new Integer(305)), null, (byte) 2, screenId, false, true);
                return;
            }
            showDialog(text, -1, AppConstants.dialogIcon, null, (byte) 5, 5000L, screenId, false, true);
        }
    }

    /**
     * With the automatic option set, follows the time of day: the night flag of the controller
     * is switched when day and night differ from it, and true is returned for that switch.
     */
    public static boolean isOptionOn(boolean automatic)
    {
        MapController game = MainScreenManager.getInstance().game;
        if (automatic && (UnitFormatter.isNight() != game.isActive))
        {
            game.isActive = !game.isActive;
            game.resumeNeeded = true;
            return true;
        }
        return false;
    }

    /**
     * Dialog with up to two soft-key buttons. The left button is the second one. Returns the
     * dialog id for closeDialog.
     */
    public final int showDialog(String text, int style, int layout, TreeNode rightButton, TreeNode leftButton, byte kind, int parentId, boolean persistent, boolean timed)
    {
        int id = ++lastDialogId;
        Widget dialog = new Widget((rightButton == null) && (leftButton == null) ? 2000 : 1999, text, null, rightButton, leftButton, style, layout, kind, id, 0L, parentId, persistent, timed);
        controller.addBItem(dialog);
        return id;
    }

    /**
     * Dialog closing itself after duration ms. A non-null menu is offered as its option menu and
     * closed by command 800014.
     */
    public final int showDialog(String text, int style, int layout, TreeNode menu, byte kind, long duration, int parentId, boolean persistent, boolean timed)
    {
        int id = ++lastDialogId;
        Widget dialog = new Widget(2000, text, null, null, null, style, layout, kind, id, duration, parentId, persistent, timed);
        if (menu != null)
        {
            dialog.setOption(menu, 0);
            popupId = id;
        }
        controller.addBItem(dialog);
        return id;
    }

    /**
     * Wait dialog without buttons.
     */
    public final int showDialog(String text, int style, int layout, byte kind, int parentId, boolean persistent, boolean timed)
    {
        return showDialog(text, style, layout, null, null, kind, parentId, persistent, timed);
    }

    /**
     * Closes the dialog showDialog returned this id for, if it is still shown.
     */
    public final void closeDialog(int id)
    {
        TimedItem dialog;
        if (((dialog = findTimedItem(2000)) != null && dialog.layoutMode == id)
                || ((dialog = findTimedItem(1999)) != null && dialog.layoutMode == id))
        {
            dialog.markShown();
            dialog.cleanup();
        }
    }

    /**
     * Shows an ad (text or image) for its slot, the ad as the item's value. An ad already shown in
     * the slot stays unless forceNext is set.
     */
    public final int showTimedItem(int slotId, String caption, LazyImage image, int slotIndex, AdItem ad, long duration, boolean requeue, boolean loop, boolean forceNext)
    {
        if (findTimedItem(slotId) != null)
        {
            if (!forceNext)
                return -1;
            removeTimedItem(slotId);
        }
        Widget item = new Widget(slotId, caption, image, null, null, -1, 0, (byte) 4, slotIndex, duration, -1, requeue, loop);
        item.setValue(ad);
        activeOverlay = item;
        return controller.addBItem(item);
    }

    public final TimedItem findTimedItem(int id)
    {
        Widget2 item;
        if ((controller != null) && ((item = controller.findItem(id)) instanceof TimedItem))
            return (TimedItem) item;
        return null;
    }

    public final void removeTimedItem(int id)
    {
        TimedItem item;
        if ((item = findTimedItem(id)) != null)
        {
            item.markShown();
            item.cleanup();
        }
        if ((activeOverlay != null) && (activeOverlay.screenId == id))
            activeOverlay = null;
    }

    /**
     * A place chosen in a country or region other than the profile's counts as a selection. When
     * the same one is chosen count-non-default-country-selections times in a row, it becomes the
     * profile's country and region and the counter resets to 1. Any other place resets it to 1,
     * and without a last searched place it only grows.
     */
    public static void rememberPlace(PlaceRecord addr, boolean isDownload)
    {
        MapController appState;
        PageSet regionProperty = (appState = MainScreenManager.getInstance().game).settings;
        if ((appState.activeRequest != null) && (appState.activeRequest.anchor != null))
        {
            PlaceRecord cachedItem = appState.activeRequest.anchor;
            String state = addr.getField(0);
            String countryIsoCode = addr.getField(1);
            String cellId = addr.codeKey;

            if ((!regionProperty.country.equals(state) || !regionProperty.region.equals(countryIsoCode)) && state.equals(cachedItem.getField(0)) && countryIsoCode.equals(cachedItem.getField(1))) {
                regionSelections++;
                if (regionSelections == AppConfig.getTileSize())
                {
                    regionProperty.applyLocale(state, countryIsoCode, cellId);
                    regionSelections = 1;
                }

            } else {
                regionSelections = 1;
            }
            return;
        }

        regionSelections++;
    }

    /**
     * The text holds the newest version, optionally followed by a newline and a '^'-separated list
     * of versions still supported. With "2.1\n2.0^1.9", an installed 2.0 gets an optional prompt
     * that can continue with 601, while 1.8 gets a mandatory one offering exit through 305. Null,
     * "No resource", the server key, or a newest version equal to the installed one set state 1
     * and show nothing.
     */
    public final void showSystemMessage(String newPlatformVersion)
    {
        Localizer lm = Localizer.getInstance();
        MapController appState = MainScreenManager.getInstance().game;
        if ( (newPlatformVersion == null) || ("No resource".equals(newPlatformVersion))
                || (newPlatformVersion.equals(StorageKeys.versionKey)))
            appState.targetState = 1;
        else {
            // 10 is the newline character.
            int delimPos = newPlatformVersion.indexOf(10);
            String fresh = delimPos == -1 ? newPlatformVersion : newPlatformVersion.substring(0, delimPos);
            // set when the installed version is listed among the still supported ones
            boolean match = false;
            if (AppConfig.getServerPath().equals(fresh)) {
                appState.targetState = 1;
            } else {
                String old = null;
                old = delimPos == -1 ? "" : newPlatformVersion.substring(fresh.length() + 1);
                if (delimPos == -1) {
                    appState.targetState = 0;
                }
                else {
                    String[] buffer = UnitFormatter.splitToStrings(old, '^');
                    appState.targetState = 0;
                    for (int i = 0; (i < buffer.length) && (!match); i++) {
                        if (buffer[i].equals(AppConfig.getServerPath()))
                            match = true;
                    }
                }
            }
            if (appState.targetState != 1)
            {
                this.downloadRequired = true;
                this.controller.removeItemById(1999);
                if (!match)
                {
                    String cont = lm.getString("BDownldNow");
                    String cancel = lm.getString("MExit");
                    showDialog(Localizer.getInstance().getString("message_must"), -1, AppConstants.dialogIcon, new TreeNode(cancel, new Integer(305)), new TreeNode(cont, new Integer(600)), (byte) 6, screenId, false, true);
                }
                else
                {
                    String cont = lm.getString("BDownldNow");
                    String cancel = lm.getString("BDownldLater");
                    showDialog(Localizer.getInstance().getString("message_optional"), -1, AppConstants.dialogIcon, new TreeNode(cancel, new Integer(601)), new TreeNode(cont, new Integer(600)), (byte) 6, screenId, false, true);
                }
            }
        }
    }
}
