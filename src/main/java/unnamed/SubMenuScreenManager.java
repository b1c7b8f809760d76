/*
 * Fills a submenu screen with entries chosen by the screen id given to enter: tools, help, search,
 * favorites, settings, SMS subscription actions, or the keywords of one of three search layers.
 * Each builder sets a title and adds panels with fixed command ids. Every builder except the
 * keyword one then passes the index that canLeave stored in MapController under the screen id to
 * removeItem. For keyword screens the entries stay in items, and handleCommand turns a command
 * from 100 to 119 back into an entry, selects it in the matching layer and returns a follow-on id.
 * updateMenuFlags enables or disables entries 25 and 26 on entry and before every event.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class SubMenuScreenManager extends MainMenu {

    /**
     * Shared Localizer that supplies every title, panel label and the Back notification text.
     */
    public Localizer strings = Localizer.getInstance();

    /**
     * Taken from MainScreenManager once, when the manager is created; it supplies settings flags,
     * layers, permission checks and the saved per-screen index.
     */
    public MapController state = MainScreenManager
            .getInstance().game;

    /**
     * Entries of the layer shown by a keyword screen; addKeywordsMenu sets it and handleCommand
     * indexes into it, so commands 100 to 119 depend on a keyword screen having been built first.
     */
    private Vector items;

    /**
     * Position of the last keyword command within items, e.g. 3 for command 103.
     */
    private int selectedIndex;

    public SubMenuScreenManager(ScreenController sc, int id) {
        super(sc, id);
    }

    /**
     * Base enter runs first, then one builder is chosen by id; ids missing from the switch keep
     * only the base contents. The flags and the Back notification follow every builder, so for
     * 102, whose builder already does both, they run a second time.
     */
    public void enter(ScreenController sc, int id) {
        super.enter(sc, id);

        switch (id) {
        case 116: {
            this.addToolsMenu(sc);
            break;
        }

        case 119: {
            this.addHelpMenu(sc, id);
            break;
        }

        case 102: {
            this.addSearchMenu(sc);
            break;
        }

        case 127: {
            this.addFavoritesMenu(sc);
            break;
        }

        case 1022:
        case 10222:
        case 10224: {
            this.addKeywordsMenu(sc, id);
            break;
        }

        case 1169: {
            this.addSettingsMenu(sc);
            break;
        }

        case 1282: {
            this.addSmsMenu(sc);
            break;
        }
        }

        this.updateMenuFlags();

        sc.showNotify(300, this.strings.getString("BBack"));
    }

    /**
     * Help topics use panel ids 71 to 79, with the last argument counting 0 to 8 in the same
     * order; the saved index is read under the id passed in.
     */
    private void addHelpMenu(ScreenController sc, int id) {
        sc.showTextMessage(this.strings.getString("THlp"));

        sc.addPanel(71, new TreeNode(this.strings
                .getString("TTerms")), "app/subMenuIcons_help.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 0);
        sc.addPanel(72, new TreeNode(this.strings
                .getString("TAbout")), "app/subMenuIcons_help.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 1);
        sc.addPanel(73, new TreeNode(this.strings
                .getString("TSearch")), "app/subMenuIcons_help.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 2);
        sc.addPanel(74, new TreeNode(this.strings
                .getString("TMap")), "app/subMenuIcons_help.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 3);
        sc.addPanel(75, new TreeNode(this.strings
                .getString("TNavigation")), "app/subMenuIcons_help.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 4);

        // Topic 76, at position 5, appears only when checkAllowed(2001000) does not return -1;
        // without it position 5 is simply absent and the later topics keep their numbers.
        if (this.state.checkAllowed(2001000) != -1) {
            sc.addPanel(76, new TreeNode(
                    this.strings.getString("speedTrapPin")),
                    "app/subMenuIcons_help.png", AppConstants.MENU_ICON_WIDTH,
                    AppConstants.MENU_ICON_HEIGHT, true, AppConfig
                            .getSecondaryKey(), 5);
        }
        sc.addPanel(77, new TreeNode(this.strings
                .getString("TTools")), "app/subMenuIcons_help.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 6);
        sc.addPanel(78, new TreeNode(this.strings
                .getString("TFavorit")), "app/subMenuIcons_help.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 7);
        sc.addPanel(79, new TreeNode(this.strings
                .getString("TagBVersion")), "app/subMenuIcons_help.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 8);

        // The index stored by canLeave on an earlier visit, if any, goes to removeItem only after
        // all panels exist.
        Integer lastItem = (Integer) this.state
                .getValue(id);
        if (lastItem != null) {
            sc.removeItem(lastItem.intValue());
        }

    }

    /**
     * Calls clear on the main screen manager's uiState before building, so each visit to the
     * search menu first empties that state.
     */
    private void addSearchMenu(ScreenController sc) {
        MainScreenManager.getInstance().uiState.clear();
        sc.showTextMessage(this.strings.getString("TSearch"));

        sc.addPanel(21, new TreeNode(
                this.strings.getString("MSearchAdr")),
                "app/subMenuIcons_searchAndNav.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 0);

        // Entries 22, 23 and 27 depend on hasSelectedCell, hasUnknownCell and hasExtraCell
        // respectively; entry 24 below depends on checkAllowed(2000010) not returning -1.
        if (this.state.settings.hasSelectedCell) {
            sc.addPanel(22, new TreeNode(
                    this.strings.getString("MSearchPoi")),
                    "app/subMenuIcons_searchAndNav.png",
                    AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                    true, AppConfig.getSecondaryKey(), 2);
        }

        if (this.state.settings.hasUnknownCell) {
            sc.addPanel(23, new TreeNode(
                    this.strings.getString("MSearchGP")),
                    "app/subMenuIcons_searchAndNav.png",
                    AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                    true, AppConfig.getSecondaryKey(), 3);
        }

        if (this.state.settings.hasExtraCell) {
            sc.addPanel(27, new TreeNode(
                    this.strings.getString("MSearchWhitePages")),
                    "app/subMenuIcons_searchAndNav.png",
                    AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                    true, AppConfig.getSecondaryKey(), 4);
        }

        if (this.state.checkAllowed(2000010) != -1) {
            sc.addPanel(24, new TreeNode(
                    this.strings.getString("TRouteWthFromMap")),
                    "app/subMenuIcons_searchAndNav.png",
                    AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                    true, AppConfig.getSecondaryKey(), 5);
        }
        sc.addPanel(28, new TreeNode(
                this.strings.getString("MSelectCoord")),
                "app/subMenuIcons_searchAndNav.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 6);
        sc.addPanel(3, new TreeNode(
                this.strings.getString("CalculateRoute")),
                "app/subMenuIcons_searchAndNav.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 7);

        // show last search results
        sc.addPanel(26, new TreeNode(
                this.strings.getString("MLastRes")),
                "app/subMenuIcons_searchAndNav.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 8);

        // Entries 26 and 25 are always added, but updateMenuFlags at the end enables 26 only for
        // an active request with items and 25 only when product ads are allowed and the resource
        // cache is available.
        sc.addPanel(25, new TreeNode(
                strings.getString("IBAds")),
                "app/subMenuIcons_searchAndNav.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 9);

        sc.showNotify(300, this.strings.getString("BBack"));

        Integer lastItem = (Integer) this.state.getValue(screenId);
        if (lastItem != null) {
            sc.removeItem(lastItem.intValue());
        }

        updateMenuFlags();
    }

    /**
     * Settings (69), GPS statistics (68), SMS (64) and Help (7) are always listed; the premium
     * entry 9 and entry 63 depend on the conditions below.
     */
    private void addToolsMenu(ScreenController sc) {
        sc.showTextMessage(Localizer.getInstance().getString("TTools"));

        Hashtable premiumData = state.premiumData;

        // Entry 9 needs premium data present, isProvisioned(73), and at least one of hasProfile,
        // hasSmsButton, hasMap or hasMessage.
        if (premiumData != null
                && this.state
                        .isProvisioned(73)
                && (this.state.hasProfile() || this.state.hasSmsButton()
                        || this.state.hasMap() || this.state
                            .hasMessage())) {
            sc.addPanel(9,
                    new TreeNode(this.strings.getString("AmazePremium")),
                    "app/subMenuIcons_tools.png", AppConstants.MENU_ICON_WIDTH,
                    AppConstants.MENU_ICON_HEIGHT, true, AppConfig
                            .getSecondaryKey(), 3);
        }

        sc.addPanel(69, new TreeNode(
                this.strings.getString("Settings")),
                "app/subMenuIcons_tools.png", AppConstants.MENU_ICON_WIDTH,
                AppConstants.MENU_ICON_HEIGHT, true, AppConfig
                        .getSecondaryKey(), 0);

        // Entry 63 is added only when AppConfig.getTimeout() returns exactly 1.
        if (AppConfig.getTimeout() == 1) {
            sc.addPanel(63, new TreeNode(this.strings
                    .getString("BTSearch")),
                    "app/subMenuIcons_tools.png",
                    AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                    true, AppConfig.getSecondaryKey(), 5);
        }

        // GPS statistics
        sc.addPanel(68, new TreeNode(
                this.strings.getString("GPSStatsTitle")),
                "app/subMenuIcons_tools.png", AppConstants.MENU_ICON_WIDTH,
                AppConstants.MENU_ICON_HEIGHT, true, AppConfig
                        .getSecondaryKey(), 1);

        // SMS functionality
        sc.addPanel(64, new TreeNode(this.strings
                .getString("TSms")), "app/subMenuIcons_tools.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 2);

        // Help item
        sc.addPanel(7, new TreeNode(this.strings
                .getString("THlp")), "app/subMenuIcons_tools.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 4);

        // The result of requestWeather is stored in the inherited navigating field before
        // refreshWeather runs.
        navigating = MainMenu.requestWeather();
        this.refreshWeather();

        // Back is sent here unless functionality is 0 and the state is offline; enter still sends
        // its own Back after this builder returns.
        if (state.functionality != 0
                || !this.state.offline) {
            sc.showNotify(300, this.strings.getString("BBack"));
        }

        Integer lastItem = (Integer) this.state.getValue(screenId);
        if (lastItem != null) {
            sc.removeItem(lastItem.intValue());
        }
    }

    /**
     * Four fixed settings entries, 61, 33, 67 and 70, at positions 0 to 3, with no conditions.
     */
    private void addSettingsMenu(ScreenController sc) {
        sc.showTextMessage(Localizer.getInstance().getString("Settings"));

        // personalize
        sc.addPanel(61, new TreeNode(
                this.strings.getString("TRegConf")),
                "app/subMenuIcons_settings.png", AppConstants.MENU_ICON_WIDTH,
                AppConstants.MENU_ICON_HEIGHT, true,
                AppConfig.getSecondaryKey(), 0);
        sc.addPanel(33, new TreeNode(
                this.strings.getString("MRoutConfig")),
                "app/subMenuIcons_settings.png", AppConstants.MENU_ICON_WIDTH,
                AppConstants.MENU_ICON_HEIGHT, true,
                AppConfig.getSecondaryKey(), 1);
        sc.addPanel(67, new TreeNode(
                this.strings.getString("TGeneralConf")),
                "app/subMenuIcons_settings.png", AppConstants.MENU_ICON_WIDTH,
                AppConstants.MENU_ICON_HEIGHT, true,
                AppConfig.getSecondaryKey(), 2);
        sc.addPanel(70, new TreeNode(
                this.strings.getString("friendsSettings")),
                "app/subMenuIcons_settings.png", AppConstants.MENU_ICON_WIDTH,
                AppConstants.MENU_ICON_HEIGHT, true,
                AppConfig.getSecondaryKey(), 3);

        this.controller.showNotify(300, this.strings.getString("BBack"));

        Integer lastItem = (Integer) this.state.getValue(screenId);
        if (lastItem != null) {
            sc.removeItem(lastItem.intValue());
        }
    }

    /**
     * Lists the entries of layer 0, 1 or 2 for screen 1022, 10222 or 10224 under command ids 100
     * plus their position; Back is sent, but no saved index goes to removeItem.
     */
    private void addKeywordsMenu(ScreenController sc, int id) {
        super.enter(sc, id);

        if (this.screenId == 1022) {
            // fetch the list of item for a given layer
            // and update the menu items according to it
            // note: we show the POI menu
            this.items = this.state
                    .getLayer(0).items;
            sc.showTextMessage(this.strings.getString("MRsltPoi"));
        } else if (this.screenId == 10222) {
            this.items = this.state
                    .getLayer(1).items;
            sc.showTextMessage(this.strings.getString("MSearchGP"));
        } else if (this.screenId == 10224) {
            this.items = this.state
                    .getLayer(2).items;
            sc
                    .showTextMessage(this.strings
                            .getString("MSearchWhitePages"));
        }

        // Each entry's title is used as a localizer key. Its icon comes from the type code of the
        // settings entry named by the Integer value of the node's first child: 2 gives icon 1, 11
        // gives icon 2, and any other code gives 0.
        for (int i = 0; i < this.items.size(); ++i) {
            TreeNode item = (TreeNode) this.items.elementAt(i);
            int iconIndex = 0;
            String title = item.name;
            // Any exception while reading the child, the entry or its type code, such as a
            // non-Integer child value or getEntry returning null, falls back to icon 0 and the
            // loop goes on to the next entry.
            try {
                SearchCriteria wrapper = this.state.settings
                        .getEntry(((Integer) item.getChild(0).value));
                int categoryCode = wrapper.getTypeCode();
                switch (categoryCode) {
                case 2:
                    iconIndex = 1;
                    break;
                case 11:
                    iconIndex = 2;
                    break;
                default:
                    iconIndex = 0;
                    break;
                }
            } catch (Exception ex) {
                iconIndex = 0;
            }
            // Ids run 100, 101 and so on; handleCommand recognizes only 100 to 119, so an entry at
            // position 20 or later carries id 120 or more and goes to the base handler.
            sc.addPanel(100 + i, new TreeNode(
                    this.strings.getString(title)),
                    "app/subMenuIcons_keywordsPoi.png",
                    AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                    true, AppConfig.getSecondaryKey(), iconIndex);
        }

        sc.showNotify(300, Localizer.getInstance().getString("BBack"));
    }

    /**
     * Three fixed favorites entries: my places (51), history (52) and friends (53).
     */
    private void addFavoritesMenu(ScreenController sc) {
        sc.showTextMessage(Localizer.getInstance().getString("TFavorit"));

        sc.addPanel(51, new TreeNode(
                this.strings.getString("TagFavoritMyPlaces")),
                "app/subMenuIcons_favorites.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 0);

        sc.addPanel(52, new TreeNode(
                this.strings.getString("TagFavoritHistory")),
                "app/subMenuIcons_favorites.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 1);

        sc.addPanel(53, new TreeNode(
                this.strings.getString("friendsScreen")),
                "app/subMenuIcons_favorites.png",
                AppConstants.MENU_ICON_WIDTH, AppConstants.MENU_ICON_HEIGHT,
                true, AppConfig.getSecondaryKey(), 2);

        sc.showNotify(300, this.strings.getString("BBack"));

        Integer lastItem = (Integer) this.state.getValue(screenId);
        if (lastItem != null) {
            sc.removeItem(lastItem.intValue());
        }

    }

    /**
     * All shown content comes from the premium data table; when the table is null only the Back
     * notification and the saved index are applied.
     */
    private void addSmsMenu(ScreenController sc) {
        Hashtable premiumData = state.premiumData;

        if (premiumData != null) {
            String tmpString = (String) premiumData.get("sms_title");

            String smsButton = (String) premiumData.get("sms_button");
            String subscribeSmsButton = (String) premiumData
                    .get("subscribe_sms_button");
            String subscribeSmsMessage = (String) premiumData
                    .get("subscribe_sms_message");
            String subscribeSmsWord = (String) premiumData
                    .get("subscribe_sms_word");
            String subscribeSmsNumber = (String) premiumData
                    .get("subscribe_sms_number");
            String unsubscribeSmsButton = (String) premiumData
                    .get("unsubscribe_sms_button");
            String unsubscribeSmsMessage = (String) premiumData
                    .get("unsubscribe_sms_message");
            String unsubscribeSmsWord = (String) premiumData
                    .get("unsubscribe_sms_word");
            String unsubscribeSmsNumber = (String) premiumData
                    .get("unsubscribe_sms_number");
            String retrievePasswordButton = (String) premiumData
                    .get("retrieve_password_button");
            String retrievePasswordSmsMessage = (String) premiumData
                    .get("retrieve_password_sms_message");
            String retrievePasswordSmsWord = (String) premiumData
                    .get("retrieve_password_sms_word");
            String retrievePasswordSmsNumber = (String) premiumData
                    .get("retrieve_password_sms_number");
            // The title is whatever sms_title holds, and it is passed to showTextMessage even when
            // that key is absent.
            sc.showTextMessage(tmpString);
            // The three action groups below appear only when sms_button is non-empty; each group
            // adds its description label (93, 94 or 95) when that description is non-empty,
            // whether or not its button appears.
            if (!UnitFormatter.isEmpty(smsButton)) {

                /* Subscribe to SMS messages */
                
                // add label
                tmpString = (String) premiumData.get("subscribe_sms_description");
                if (!UnitFormatter.isEmpty(tmpString)) {
                    this.controller.addLabelAlt(93, AppConstants.LABEL_STYLE, 0, (String)premiumData.get("subscribe_sms_description"));
                }

                // A button (83 subscribe, 84 unsubscribe, 85 retrieve password) is added only when
                // its button text, message, word and number are all non-empty. Message, word and
                // number are only checked here, so e.g. a subscribe group missing just its number
                // shows the description but no button.
                if (!UnitFormatter.isEmpty(subscribeSmsButton)
                        && !UnitFormatter.isEmpty(subscribeSmsMessage)
                        && !UnitFormatter.isEmpty(subscribeSmsWord)
                        && !UnitFormatter.isEmpty(subscribeSmsNumber)) {
                    sc.addTextItem(83,
                            AppConstants.TEXT_ITEM_STYLE, subscribeSmsButton);
                }

                /* Unsubscribe to SMS messages */
              
                // add label
                tmpString = (String) premiumData.get("unsubscribe_sms_description");
                if (!UnitFormatter.isEmpty(tmpString)) {
                    this.controller.addLabelAlt(94, AppConstants.LABEL_STYLE, 0, (String)premiumData.get("unsubscribe_sms_description"));
                }

                if (!UnitFormatter.isEmpty(unsubscribeSmsButton)
                        && !UnitFormatter.isEmpty(unsubscribeSmsMessage)
                        && !UnitFormatter.isEmpty(unsubscribeSmsWord)
                        && !UnitFormatter.isEmpty(unsubscribeSmsNumber)) {
                    sc.addTextItem(84,
                            AppConstants.TEXT_ITEM_STYLE, unsubscribeSmsButton);
                }

                /* Request password SMS message */

                // add label
                tmpString = (String) premiumData.get("retrieve_password_sms_description");
                if (!UnitFormatter.isEmpty(tmpString)) {
                    this.controller.addLabelAlt(95, AppConstants.LABEL_STYLE, 0, (String)premiumData.get("retrieve_password_sms_description"));
                }
                
                if (!UnitFormatter.isEmpty(retrievePasswordButton)
                        && !UnitFormatter.isEmpty(retrievePasswordSmsMessage)
                        && !UnitFormatter.isEmpty(retrievePasswordSmsWord)
                        && !UnitFormatter.isEmpty(retrievePasswordSmsNumber)) {
                    sc.addTextItem(85,
                            AppConstants.TEXT_ITEM_STYLE,
                            retrievePasswordButton);
                }
            }
        }

        sc.showNotify(300, this.strings.getString("BBack"));

        Integer lastItem = (Integer) this.state.getValue(screenId);
        if (lastItem != null) {
            sc.removeItem(lastItem.intValue());
        }

    }

    /**
     * Refreshes entries 25 and 26 before the base handles each event, so their state follows the
     * active request, permissions and resource cache.
     */
    public int handleEvent(AdGroup ed) {
        this.updateMenuFlags();
        return super.handleEvent(ed);
    }

    /**
     * For the tools screen this gives "SubMenuScreenManager(116)".
     */
    public String toString() {
        return new StringBuffer().append("SubMenuScreenManager(").append(
                screenId).append(")").toString();
    }

    /**
     * activateItem receives the fixed ids 26 and 25 on every screen, not only on the search screen
     * that adds those panels.
     */
    private void updateMenuFlags() {
        // Entry 26 is active only when there is an active request and it has items.
        boolean hasTrackToRecord = (this.state.activeRequest != null && this.state.activeRequest.items != null);
        this.controller
                .activateItem(26,
                        hasTrackToRecord);

        // Entry 25 needs checkAllowed(2010000) other than -1 and a non-null, available resource
        // cache; isAvailable is reached only after the null check passes.
        boolean hasProductAds = this.state
                .checkAllowed(2010000) != -1
                && this.state.getResourceCache() != null
                && this.state.getResourceCache().isAvailable();
        this.controller.activateItem(25,
                hasProductAds);
    }

    public int handleCommand(int command, int action, int flags) {
        // Commands 100 to 119 are keyword picks; e.g. command 103 on screen 10222 takes element 3
        // of items, selects it in layer 1 and returns 10223. Every other command goes to the base
        // handler.
        if (command >= 100
                && command < 120) {
            // KeywordsMenu control sequence
            this.selectedIndex = command
                    - 100;

            final TreeNode node = (TreeNode) this.items
                    .elementAt(this.selectedIndex);

            // Screen 1022 maps to layer 0 and returns 10221, and 10222 maps to layer 1 and returns
            // 10223; any other screen id falls into layer 2 and returns 10225.
            if (this.screenId == 1022) {
                this.state.getLayer(0).selection.select(node);

                return 10221;
            } else if (this.screenId == 10222) {
                this.state.getLayer(1).selection.select(node);

                return 10223;
            } else {
                this.state.getLayer(2).selection.select(node);

                return 10225;
            }
        }

        return super.handleCommand(command, action, flags);
    }

    /**
     * Stores the controller's current index under this screen id before the base check, so the
     * index is saved even when the base refuses to leave, and the next build of this screen passes
     * it to removeItem. The value goes into the parameter, not the field of the same name.
     */
    public boolean canLeave(MapController state) {
        state.setValue(screenId, new Integer(controller.getCurrentIndex()));

        return super.canLeave(state);
    }
}
