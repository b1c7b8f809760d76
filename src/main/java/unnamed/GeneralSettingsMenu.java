/*
 * Settings screen that builds a form with account labels, a keep-alive choice, a traffic toggle
 * and buttons, then tracks edits against a snapshot. loadItems snapshots choice 903 and toggle
 * 904, and checkChanges compares their labels to enable the Apply link 905. Leaving with unsaved
 * changes shows a yes/no prompt: yes (906) saves and replays the last command, and no (907)
 * replays it without saving. Saving writes displayMode and scrollMode into the user profile and
 * persists it through StorageManager.
 */
package unnamed;

public final class GeneralSettingsMenu extends MainMenuScreen2 {
    private TreeItem[] savedValues;
    private boolean changed = false;
    private boolean confirmed = false;
    private int lastCommand = 0;

    public GeneralSettingsMenu(FormManager form, int index) {
        super(form, index);
        setTitle();
        buildMenu();
    }

    private void buildMenu() {
        LocalizedStrings strings = LocalizedStrings.getInstance();
        ((Screen2)super.view).setTitle(strings.getString("TGeneralConf"));

        MapController state = MainScreenManager.getInstance().appMidlet;
        // Both account labels are skipped when hideAccountInfo is set; label 901 shows the email
        // under the "pw" string key.
        if (!MainScreenManager.getInstance().appMidlet.hideAccountInfo) {
            ((Screen2)super.view).addSideLabel(900, "subtitle", "top-full", strings.getString("un") + " : " + state.userProfile.userName);
            ((Screen2)super.view).addSideLabel(901, "subtitle", "top-full", strings.getString("pw") + " : " + state.userProfile.email);
        }

        String keepAliveLabel = strings.getString("FKeepAlive");
        TreeItem keepAliveOptions = new TreeItem();
        // The choice starts at the stored displayMode, and its children carry the values 0, 1, 2,
        // 5 and 10.
        keepAliveOptions.value = new Integer(MainScreenManager.getInstance().appMidlet.userProfile.displayMode);
        keepAliveOptions.addChild(new TreeItem(strings.getString("TagKeepAliveDisabled"), new Integer(0)));
        keepAliveOptions.addChild(new TreeItem(" 1 " + strings.getString("RoutMin"), new Integer(1)));
        keepAliveOptions.addChild(new TreeItem(" 2 " + strings.getString("RoutMin"), new Integer(2)));
        keepAliveOptions.addChild(new TreeItem(" 5 " + strings.getString("RoutMin"), new Integer(5)));
        keepAliveOptions.addChild(new TreeItem("10 " + strings.getString("RoutMin"), new Integer(10)));
        ((Screen2)super.view).addSideLabel(-1, "label_wrapped", "top-full", keepAliveLabel);
        ((Screen2)super.view).addChoice(903, null, keepAliveOptions, false, 0);

        String trafficLabel = strings.getString("FShowNetworkTraffic");
        ((Screen2)super.view).addToggle(904, "checkbox", "checkbox", trafficLabel, state.userProfile.scrollMode == 1);
        ((Screen2)super.view).addButton(66, "center-button", strings.getString("MSetVol"));

        if (Settings.getTogglLightSupport() == 1) {
            // A zoom of 20 picks the increase label; any other value picks the decrease label.
            if (state.userProfile.zoom == 20) {
                ((Screen2)super.view).addButton(65, "center-button", strings.getString("IncreaseLights"));
            } else {
                ((Screen2)super.view).addButton(65, "center-button", strings.getString("DecreaseLights"));
            }
        }

        ((Screen2)super.view).addLinkButton(905, "bottomButSmall", "bottom-button", strings.getString("BApply"));
        ((Screen2)super.view).setItemSelected(905, false);

        TreeItem menuItems = new TreeItem();
        menuItems.addChild(new TreeItem(strings.getString("THlp"), new Integer(302)));
        menuItems.addChild(new TreeItem(strings.getString("MMain"), new Integer(301)));
        ((Screen2)super.view).showMenu(120, strings.getString("BMenu"), menuItems);
        ((Screen2)super.view).showSecondaryMessage(300, strings.getString("BBack"));
        // The snapshot is taken after building, so the initial form counts as unchanged.
        loadItems();
    }

    public boolean canExit() {
        return false;
    }

    public String toString() {
        return null;
    }

    public boolean canLeave(MapController controller) {
        // Clearing changed before prompting means a second leave attempt passes even if the prompt
        // was never answered.
        if (this.changed) {
            LocalizedStrings strings = LocalizedStrings.getInstance();
            this.changed = false;
            ((Screen2)super.view).setItemSelected(905, this.changed);
            ((Screen2)super.view).showStatusMessage(strings.getString("MsgSaveChanges"), (byte)5, new TreeItem(strings.getString("BYes"), new Integer(906)), new TreeItem(strings.getString("BNo"), new Integer(907)));
            return false;
        } else {
            return true;
        }
    }

    public int handleCommand(int command, int arg1, int arg2) {
        switch (command) {
            // An edit only re-evaluates the changed state; nothing is saved.
            case 903:
            case 904:
                this.checkChanges();
                return 0;
            case 905:
                // The snapshot is refreshed first, so the following comparison matches it and the
                // Apply link is switched off before saving.
                this.loadItems();
                this.checkChanges();
                return this.saveSettings();
            case 906:
                this.confirmed = true;
                this.loadItems();
                this.checkChanges();
                return this.saveSettings();
            case 907:
                // lastCommand is only set in the default branch, so replaying it never loops back
                // into 903 to 907.
                return this.handleCommand(this.lastCommand, arg1, arg2);
            default:
                // Remembered so that a later answer to the save prompt can run it.
                this.lastCommand = command;
                return super.handleCommand(command, arg1, arg2);
        }
    }

    private void loadItems() {
        this.savedValues = new TreeItem[2];
        this.savedValues[0] = ((Screen2)super.view).getItemData(903);
        // The toggle's int is wrapped in a TreeItem so that both snapshot slots have the shape
        // checkChanges compares.
        this.savedValues[1] = new TreeItem(new Integer(((Screen2)super.view).getItemValue(904)));
    }

    private void checkChanges() {
        TreeItem[] currentValues = new TreeItem[2];
        currentValues[0] = ((Screen2)super.view).getItemData(903);
        currentValues[1] = new TreeItem(new Integer(((Screen2)super.view).getItemValue(904)));
        this.changed = false;

        for (int i = 0; i < currentValues.length; i++) {
            // Any label difference in either slot marks the form as changed and stops the scan.
            if (!currentValues[i].label.equals(this.savedValues[i].label)) {
                this.changed = true;
                break;
            }
        }

        ((Screen2)super.view).setItemSelected(905, this.changed);
    }

    private int saveSettings() {
        UserSettings profile = MainScreenManager.getInstance().appMidlet.userProfile;
        // The selected child's Integer value, for example 5, becomes displayMode.
        profile.displayMode = ((Integer)((Screen2)super.view).getItemData(903).value).intValue();
        profile.scrollMode = ((Screen2)super.view).getItemValue(904);
        StorageManager.getInstance().savePreferences(profile);
        ((Screen2)super.view).showSimpleMessage(LocalizedStrings.getInstance().getString("MsgLoadOk"), System.currentTimeMillis() + 5000L);
        // After a yes answer the pending command runs. confirmed stays true for this instance
        // afterwards, so later Apply presses also replay lastCommand.
        return this.confirmed ? this.handleCommand(this.lastCommand, 0, 0) : 0;
    }

    private void setTitle() {
        super.itemKey = LocalizedStrings.getInstance().getString("TGeneralConf") + "-" + LocalizedStrings.getInstance().getString("THlp");
        super.itemIndex = 53;
    }
}
