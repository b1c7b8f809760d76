/*
 * Shows one of two text screens, chosen by screenId, and turns the user's acceptance into a game
 * flag and a next-screen id. Screen 125 shows the terms of use with an accept button (8001) and an
 * exit command. Screen 1281 shows the SMS subscription text from game.premiumData with an accept
 * button and a menu entry (8002). handleCommand relies on game having been set by enter.
 */
package unnamed;

public final class TermsOfUseScreen extends Screen {

    /**
     * Set in enter and null until then, so handleCommand needs enter to have run.
     */
    private MapController game = null;

    public TermsOfUseScreen(ScreenController controller, int screenId) {
         super(controller, screenId);
    }

    /**
     * Defaults to the terms-of-use screen, 125.
     */
    public TermsOfUseScreen() {
        this(null, 125);
    }
    
    public final void enter(ScreenController controller, int transition) {
        super.enter(controller, transition);
        Localizer   localizer = Localizer.getInstance();
        game = MainScreenManager.getInstance().game;
        // Each entry starts from an empty form. Any screenId other than 125 or 1281 leaves it
        // empty apart from what the parent adds.
        this.controller.resetAll();
        this.controller.setOptionsSimple(null);
        if (this.screenId == 125) {
            this.controller.showTextMessage(localizer.getString("TermsOfUseTitle"));
            this.controller.addIconItem(
                8000,
                new TreeNode(localizer.getString("TermsOfUseBody")),
                0, AppConstants.TEXT_STYLE);
            this.controller.addTextItemWithExtra(
                8001,
                AppConstants.BUTTON_STYLE, AppConstants.BUTTON_TYPE,
                localizer.getString("TermsOfUseButton"));
            controller.showNotice(
                8001, 
                localizer.getString("TermsOfUseButton"));
            controller.showNotify(304,
                                  localizer.getString("MExit"));
        } else if (this.screenId == 1281) {
            this.controller.showTextMessage(localizer.getString("TermsOfUseTitleForPremiumBySms"));
            // The body is the subscribe_sms_message entry of premiumData, cast to String.
            this.controller.addIconItem(
                8000,
                new TreeNode((String) game.premiumData.get("subscribe_sms_message")),
                0, AppConstants.TEXT_STYLE);
            this.controller.addTextItemWithExtra(
                8002,
                AppConstants.BUTTON_STYLE, AppConstants.BUTTON_TYPE,
                localizer.getString("AcceptTermsOfUseButton"));
            TreeNode menu = new TreeNode();
            menu.addChild(new TreeNode(localizer.getString("TermsOfUseButton"), new Integer(8002)));
            menu.addChild(new TreeNode(localizer.getString("MMain"), new Integer(301)));
            controller.showMessage(
                101, 
                localizer.getString("BMenu"), 
                menu);
            controller.showNotify(300,
                                  localizer.getString("BBack"));
        }
    }
    
    public final int handleCommand(int command, int menuId, int flags) {
        switch (command) {
        // Marks the terms as shown and returns screen id 11611.
        case 8001:
            game.termsShown = true;
            return 11611;
        // Flags a route request on the game and returns 10.
        case 8002: // accept
            game.routeRequested = true;
            return 10;
        }
        return super.handleCommand(command, menuId, flags);
    }

    public final boolean handlesBack() {
        return false;
    }

    public final boolean isStackable() {
        return true;
    }

    public final String toString() {
        return "TermsOfUseScreen(" + screenId + ")";
    }}
