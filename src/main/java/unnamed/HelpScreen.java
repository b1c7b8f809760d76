/*
 * Shows a text page whose content is held under the screen's id in the game's value store, and
 * reacts to events that refill that store. enter reads the stored Object[] in one of two layouts.
 * Command 120 uses {ForecastItem, title, message}; other commands use {title, text, command type}.
 * When no title is stored yet, enter shows a progress indicator and sends a request. handleEvent
 * later writes the reply back with setValue, flushes the resource cache and returns screenId so
 * the screen is entered again. Screen 118 serves as a navigation prompt: its menu depends on the
 * stored title, and its events can end navigation and switch to the map screen id.
 */
package unnamed;

public final class HelpScreen extends Screen {

    private ForecastItem helpPage = null;

    public HelpScreen(ScreenController parent, int id) {
        super(parent, id);
    }

    public HelpScreen() {
        super(null, 117);
    }

    public final void enter(ScreenController screen, int command) {
        super.enter(screen, command);

        // Command 120 shows the stored message at once; a non-empty title becomes label 600
        // directly, while an empty title means the page content still has to be requested.
        if (command == 120) {

            Object[] values = (Object[]) MainScreenManager.getInstance().game.getValue(this.screenId);
            helpPage = ((ForecastItem) values[0]);
            String screenTitle = (String) values[1];
            screen.showTextMessage((String) values[2]);
            if (!screenTitle.equals("")) {
                screen.addLabelAlt(600, AppConstants.LABEL_STYLE, 0, screenTitle);
            } else {
                String langCode;
                ListScroller request = MainScreenManager.getInstance().game.activeRequest;
                // A ListScroller request is created only when none is active. Field 22 is parsed
                // with Integer.parseInt, so a non-numeric value throws NumberFormatException. A
                // blank field 1 takes its codeKey from the first entry of settings.getPoints for
                // that same field.
                if (request == null) {
                    langCode = helpPage.getField(22);
                    String topic = helpPage.getField(1);
                    if (UnitFormatter.isEmpty(topic)) {
                        helpPage.codeKey = MainScreenManager.getInstance().game.settings.getPoints(langCode)[0];
                    }
                    MainScreenManager.getInstance().game.activeRequest = new ListScroller(Integer.parseInt(langCode));
                }
                // Registration is sent whether or not a request already existed; the label stays
                // empty and the progress indicator shows until the reply event arrives.
                MainScreenManager.getInstance().game.sendRegistration(helpPage);
                screen.addLabelAlt(600, AppConstants.LABEL_STYLE, 0, "");
                MainScreenManager.getInstance().game.getResourceCache().fillSlots(AppConstants.PROGRESS_INDICATOR, false);
            }
        }

        // With nothing stored, title stays null and commandType stays 0, so the branch below sends
        // command 0.
        if (command != 120) {

            Object[] values = (Object[]) MainScreenManager.getInstance().game.getValue(this.screenId);

            String title = null;
            String screenTitle = null;
            int commandType = 0;
            if (values != null) {
                title = (String) values[0];
                screenTitle = (String) values[1];
                commandType = ((Integer) values[2]).intValue();
            }
            // On screen 118 an empty title blanks the text instead of showing the stored text.
            if (this.screenId == 118 && UnitFormatter.isEmpty(title)) {
                screen.showTextMessage("");
            } else {
                screen.showTextMessage(screenTitle);
            }
            // A null title means the data must still be fetched: the progress indicator is shown
            // and the command type is sent, and event kind 17 later stores the title.
            if (title != null) {
                screen.addLabelAlt(600, AppConstants.LABEL_STYLE, 0, title);
            } else {
                MainScreenManager.getInstance().game.getResourceCache().fillSlots(AppConstants.PROGRESS_INDICATOR, false);
                MainScreenManager.getInstance().game.sendCommands(new int[]{commandType});
                screen.addLabelAlt(600, AppConstants.LABEL_STYLE, 0, "");
            }
        }
        if (this.screenId == 118) {
            showNavigationMenu();
        } else {
            addMenuCommands();
        }
    }

    /**
     * Builds a one-entry menu ("MMain", command 301) under key 120, plus a back command 300; only
     * the menu and back labels fall back to fixed English text when Localizer is not loaded.
     */
    private void addMenuCommands() {
        TreeNode item_;
        TreeNode root2 = new TreeNode();

        item_ = new TreeNode(Localizer.getInstance().getString("MMain"), new Integer(301));
        root2.addChild(item_);

        this.controller.showMessage(120, Localizer.getInstance().loaded ? Localizer.getInstance().getString("BMenu") : "Menu", root2);
        this.controller.showNotify(300, Localizer.getInstance().loaded ? Localizer.getInstance().getString("BBack") : "Back");
    }

    /**
     * Command 308 comes from the Ok entry of the dialog shown in handleEvent and returns 10.
     * Command 307 repeats the end-of-navigation steps of handleEvent kind 20 and returns the map
     * screen id. All other commands go to the superclass.
     */
    public final int handleCommand(int command, int param1, int param2) {
        int target;

        switch (command) {
            case 308:
                return 10;
            case 307:
                endNavigation();
                MainScreenManager.getInstance().game.routeManager.setZoom(25000, 0);
                ShortcutMenu.setLastTab((byte) 1, 101);
                ShortcutMenu.setLastTab((byte) 0, 107);

                target = MainScreenManager.getInstance().game.settings.mapScreenId;

                return target;
            default:
                return super.handleCommand(command, param1, param2);
        }
    }

    public final int handleEvent(AdGroup event) {
        int timeout;
        Object[] info;

        if (event.kind == 17) {
            // Replaces only the title and keeps entries 1 and 2; without stored data, no text and
            // command type 0 are kept, as enter uses.
            info = (Object[]) MainScreenManager.getInstance().game.getValue(this.screenId);

            String title = MainScreenManager.getInstance().game.removeResourceValue(event.offset);

            MainScreenManager.getInstance().game.setValue(this.screenId, new Object[]{title, info != null ? (String) info[1] : null, info != null ? (Integer) info[2] : new Integer(0)});
            MainScreenManager.getInstance().game.getResourceCache().flush();

            return this.screenId;
        }
        // Kind 25 is handled only while a request is active. The text comes from the pending
        // source if there is one; otherwise it comes from the event point's name, or "NoRslt" when
        // the point or name is missing. A help page with extras overrides both of these last two.
        if (event.kind == 25 && MainScreenManager.getInstance().game.activeRequest != null) {
            String rows;
            PlaceRecord location = MainScreenManager.getInstance().game.activeRequest.pendingSource;
            if (location != null) {
                rows = MainScreenManager.getInstance().game.activeRequest.pendingSource.buildInfoText(true);
            } else {
                NamedPoint point;
                if ((point = event.listener) == null || UnitFormatter.isEmpty(rows = point.name)) {
                    rows = Localizer.getInstance().getString("NoRslt");
                }
                if (helpPage != null && helpPage.getExtraCount() > 0) {
                    rows = helpPage.buildInfoText(true);
                }
            }
            // Stores the result with a null title and "MoreInfo" as the third entry, then flushes
            // so the re-entered screen picks it up.
            MainScreenManager.getInstance().game.setValue(this.screenId, new Object[]{null, rows, Localizer.getInstance().getString("MoreInfo")});
            MainScreenManager.getInstance().game.getResourceCache().flush();
            return this.screenId;
        }
        // For screen 118 the calling thread polls every 200 ms. The current ad is fetched and
        // marked active once, on the first pass that finds one. Any exception clears
        // activeOverlay, which ends the loop.
        if (this.screenId == 118) {
            AdItem menuItem = null;
            // Wait until the open popup is gone
            while (Screen.activeOverlay != null && !Screen.activeOverlay.isHidden()) {
                try {
                    if (menuItem == null) {
                        menuItem = MainScreenManager.getInstance().game.getResourceCache().getCurrentAd();
                        if (menuItem != null) {
                            menuItem.markActive();
                        }
                    }
                    Thread.sleep(200L);
                } catch (Exception e) {
                    Screen.activeOverlay = null;
                }
            }
            String navText = Localizer.getInstance().getString("TMsg");

            String rows = null;

            MapController game = MainScreenManager.getInstance().game;
            // Kind 20 with a route notice shows a one-button dialog and returns -20000. Without a
            // notice, either the ConfirmNav prompt is stored or navigation ends and the map screen
            // is chosen.
            if (event.kind == 20) {
                MainScreenManager.getInstance().game.getResourceCache().flush();

                NamedPoint path = MainScreenManager.getInstance().game.mapTracker.routeNotice;

                if (path != null) {
                    rows = path.name;
                    if (UnitFormatter.isEmpty(rows)) {
                        rows = Localizer.getInstance().getString("RouteNotFound");
                    }
                    // Item 120 is closed first, but only when it is a SimpleMenuItem.
                    Widget2 entry = this.controller.findItem(120);
                    if (entry != null && entry instanceof SimpleMenuItem) {
                        this.controller.closeMenu();
                    }
                    // show with "Ok" command
                    showDialog(rows, -1, AppConstants.DIALOG_ICON, new TreeNode(Localizer.getInstance().getString("CommandOk"), new Integer(308)), null, (byte) 2, this.screenId, false, true);
                    timeout = -20000;
                    return timeout;
                } else {
                    int target = this.screenId;
                    // Storing ConfirmNav as the title is what makes showNavigationMenu offer
                    // Continue (307) when the screen is entered again. Deactivating settings means
                    // a second kind 20 event goes to the map instead.
                    if (game.settings.isActive() && !game.dirty) {
                        rows = Localizer.getInstance().getString("ConfirmNav");
                        game.setValue(target, new Object[]{rows, navText, new Integer(10)});
                        game.settings.deactivate();
                    } else {
                        endNavigation();
                        MainScreenManager.getInstance().game.routeManager.setZoom(25000, 0);
                        ShortcutMenu.setLastTab((byte) 1, 101);
                        ShortcutMenu.setLastTab((byte) 0, 107);

                        target = game.settings.mapScreenId;
                    }

                    return target;
                }
            }
        }

        // Other event kinds, and any kind not handled above on screens other than 118, go to the
        // superclass.
        timeout = super.handleEvent(event);
        return timeout;
    }

    public final String toString() {
        return new StringBuffer().append("HelpScreenManager(").append(this.screenId).append(")").toString();
    }

    public final boolean canLeave(MapController game) {
        return super.canLeave(game);
    }

    public final boolean isStackable() {

        return true;
    }

    //  Displays menu depending on the stored message title
    private void showNavigationMenu() {
        // Read screen data
        Object[] values = (Object[]) MainScreenManager.getInstance().game.getValue(this.screenId);
        String title = "";
        if (values != null && values[0] != null) {
            title = (String) values[0];
        }

        // Check message title to show menu
        if (title.equals(Localizer.getInstance().getString("ConfirmNav"))) {

            TreeNode item_;
            String text;

            TreeNode root2 = new TreeNode();

            // On the "blackberry" platform, Continue is placed in the menu and the soft key
            // becomes Back (300); elsewhere Continue (307) takes the soft key directly.
            if (AppConfig.getPlatform().equals("blackberry")) {
                item_ = new TreeNode(Localizer.getInstance().getString("BCont"), new Integer(307));
                root2.addChild(item_);
                text = Localizer.getInstance().getString("BBack");
                this.controller.showNotify(300, text);
            } else {
                text = Localizer.getInstance().getString("BCont");
                this.controller.showNotify(307, text);
            }

            item_ = new TreeNode(Localizer.getInstance().getString("ClsMenu"), new Integer(601));
            root2.addChild(item_);

            item_ = new TreeNode(Localizer.getInstance().getString("MMain"), new Integer(301));
            root2.addChild(item_);

            text = Localizer.getInstance().getString("BMenu");
            this.controller.showMessage(120, text, root2);
        } else if (title.equals(Localizer.getInstance().getString("RouteNotFound"))) {

            TreeNode item_;

            TreeNode root2 = new TreeNode();
            item_ = new TreeNode(Localizer.getInstance().getString("ClsMenu"), new Integer(601));
            root2.addChild(item_);

            item_ = new TreeNode(Localizer.getInstance().getString("MMain"), new Integer(301));
            root2.addChild(item_);

            this.controller.showMessage(120, Localizer.getInstance().getString("BMenu"), root2);
            this.controller.showNotify(300, Localizer.getInstance().getString("BBack"));
        } else {
            // Any other title gets the plain menu and shows the progress indicator.
            MainScreenManager.getInstance().game.getResourceCache().fillSlots(AppConstants.PROGRESS_INDICATOR, false);
            addMenuCommands();
        }
    }

    public final boolean handlesBack() {
        return false;
    }

    /**
     * Shows the route list first only when the game is dirty, then always resumes the route;
     * callers reset zoom and shortcut tabs afterwards.
     */
    private static void endNavigation() {
        if (MainScreenManager.getInstance().game.dirty) {
            MainScreenManager.getInstance().game.showRouteList();
        }
        MainScreenManager.getInstance().game.resumeRoute();
    }
}
