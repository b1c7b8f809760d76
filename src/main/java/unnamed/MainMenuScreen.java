/*
 * Main menu screen: builds the search, map, tools and favorites text boxes on entry and maps their
 * commands to next-screen ids. canLeave saves the focused index in the game's value store under
 * this screen's id, and enter restores it on return. A non-blank footer code adds layer 49, whose
 * command 61820 dials that code.
 */
package unnamed;

public final class MainMenuScreen extends MainMenu {
    public MainMenuScreen(ScreenController controller, int screenId) {
        super(controller, screenId);
    }

    public MainMenuScreen() {
        this((ScreenController)null, 101);
    }

    public final void enter(ScreenController controller, int screenId) {
        super.enter(controller, screenId);
        // Read before uiState is cleared; it holds the Integer index that canLeave stored, or null
        // on first entry.
        Object savedIndex = MainScreenManager.getInstance().game.getValue(this.screenId);
        MainScreenManager.getInstance().uiState.clear();
        Localizer localizer = Localizer.getInstance();
        this.controller.setOptionsSimple((LazyImage[])null);
        this.controller.setLayerZOrder(2);
        // Ids 2, 6 and 5 are mapped in handleCommand; 800007 goes to the parent handler.
        controller.addTextBox(2, localizer.getString("IBSearch"), setGpsLocation(0), (String)null, AppConstants.iconSet, true, localizer.getString("TSearch"), AppConstants.showIcon(), false);
        controller.addTextBox(800007, localizer.getString("IBMap"), setGpsLocation(2), (String)null, AppConstants.iconSet, true, localizer.getString("TMap"), AppConstants.showIcon(), false);
        controller.addTextBox(6, localizer.getString("IBTools"), setGpsLocation(3), (String)null, AppConstants.iconSet, true, localizer.getString("TTools"), AppConstants.showIcon(), false);
        controller.addTextBox(5, localizer.getString("IBFavorites"), setGpsLocation(5), (String)null, AppConstants.iconSet, true, localizer.getString("TFavorit"), AppConstants.showIcon(), false);
        if (savedIndex != null) {
            controller.focusItem(((Integer)savedIndex).intValue());
        }

        // Shows the focused item's name as the text message.
        controller.showTextMessage(controller.getCurrentLabelInfo().name);
        this.rebuildMenu();
        controller.showNotify(304, localizer.getString("MExit"));
        controller.refreshTimer(true);
        String footerCode;
        // A non-blank footer code brings in layer 49, bound to command 61820.
        if (!UnitFormatter.isBlankOrNull(footerCode = MainScreenManager.getInstance().game.settings.footerCode, true)) {
            this.controller.setLayerZ(49, 61820);
        }
    }

    public final int handleCommand(int command, int arg, int extra) {
        // Commands 2, 5, 6 and 7 return the next screen ids 102, 127, 116 and 119 without calling
        // the parent. -1 refreshes the message unless the host is a TimedItem and returns 0. 61820
        // dials the footer code, then defers to the parent like any other command.
        switch(command) {
            case -1:
                if (!(this.controller.getItemHost() instanceof TimedItem)) {
                    this.controller.showTextMessage(this.controller.getCurrentLabelInfo().name);
                }

                return 0;
            case 2:
                return 102;
            case 5:
                return 127;
            case 6:
                return 116;
            case 7:
                return 119;
            case 61820:
                String footerCode;
                if (!UnitFormatter.isBlankOrNull(footerCode = MainScreenManager.getInstance().game.settings.footerCode, true)) {
                    MainScreenManager.getInstance().dial(footerCode);
                }
                break;
            default:
                return super.handleCommand(command, arg, extra);
        }

        return super.handleCommand(command, arg, extra);
    }

    public final String toString() {
        return "MainMenuScreenManager";
    }

    public final boolean canLeave(MapController game) {
        // Removes the footer layer, saves the focused index under screenId and runs onUpdate on
        // each menu item before the parent decides whether to leave.
        this.controller.removeLayer(49);
        game.setValue(this.screenId, new Integer(this.controller.getCurrentIndex()));
        this.controller.findItem(2).onUpdate();
        this.controller.findItem(5).onUpdate();
        this.controller.findItem(800007).onUpdate();
        this.controller.findItem(6).onUpdate();
        return super.canLeave(game);
    }

    /**
     * Left empty; the index is saved in canLeave instead.
     */
    public final void storeSelectedIndex() {
    }

    /**
     * Returns AppConstants' option strings for the given index.
     */
    private static String[] setGpsLocation(int index) {
        return AppConstants.getOptions(index);
    }
}
