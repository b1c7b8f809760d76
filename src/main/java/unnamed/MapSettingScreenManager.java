/*
 * Builds and runs the map settings form: a rotation choice, an optional weather toggle and an
 * Apply button, saved into the user profile. The constructor builds the form and snapshots its
 * values; handleCommand reacts to edits, compares them with that snapshot and enables Apply when
 * something differs. Applying writes the profile through StorageManager. When leaving with unsaved
 * changes, isAvailable blocks once and asks Yes (command 8) or No (command 9), and both paths end
 * by replaying the command that was deferred.
 */
package unnamed;

/**
 * 定义地图设置管理类. 负责执行地图设置界面的初始化及更新
 *
 */
public final class MapSettingScreenManager extends Screen2 {
    /**
     * Snapshot of the last remembered values: index 0 holds the weather toggle or an empty-label
     * placeholder, and index 1 holds the selected rotation item.
     */
    private TreeItem[] previousValues;
    private boolean changed;
    /**
     * Set once the user answers Yes to the save prompt; after that, saving and every later event
     * replay lastCommand.
     */
    private boolean confirmPending;
    /**
     * The last command passed on to the superclass; commands 5 to 9 never overwrite it, so Yes and
     * No replay the action that was interrupted.
     */
    private int lastCommand;

    public MapSettingScreenManager(FormManager formManager, int id) {
        super(formManager, id);
        changed = false;
        confirmPending = false;
        initTitle();
        createUi(formManager);
    }

    private FormManager createUi(FormManager formManager) {
        LocalizedStrings localizedStrings = LocalizedStrings.getInstance();
        formManager.clearForm();
        formManager.setTitle(localizedStrings.getString("TMapConf"));
        TreeItem rotationOptions;
        (rotationOptions = new TreeItem()).value = new Integer(MainScreenManager.getInstance().appState.userProfile.timeZoneOffset);
        rotationOptions.addChild(new TreeItem(localizedStrings.getString("FRotDisabled"), new Integer(0)));
        rotationOptions.addChild(new TreeItem(localizedStrings.getString("FRotH"), new Integer(1)));
        rotationOptions.addChild(new TreeItem(localizedStrings.getString("FRotM"), new Integer(2)));
        rotationOptions.addChild(new TreeItem(localizedStrings.getString("FRotL"), new Integer(3)));
        rotationOptions.addChild(new TreeItem(localizedStrings.getString("FRotP"), new Integer(4)));
        formManager.addSideLabel(-1, "label_wrapped", "top-full", localizedStrings.getString("FRotSet"));
        formManager.addChoice(6, null,  rotationOptions, false, 0);
        if (Settings.getWeatherSupport() == 1) {
            view.addToggle(5, "checkbox", "checkbox", localizedStrings.getString("FWeaSet"), MainScreenManager.getInstance().appState.userProfile.units == 1);
        }
        formManager.addLinkButton(7, "bottomButSmall", "bottom-button", localizedStrings.getString("BApply"));
        view.setItemSelected(7, false);
        TreeItem menuItems;
        (menuItems = new TreeItem()).addChild(new TreeItem(localizedStrings.getString("THlp"), new Integer(302)));
        menuItems.addChild(new TreeItem(localizedStrings.getString("MMain"), new Integer(301)));
        formManager.showMenu(120, localizedStrings.getString("BMenu"), menuItems);
        formManager.showSecondaryMessage(300, localizedStrings.getString("BBack"));
        rememberValues();
        return formManager;
    }

    /**
     * Commands 5 and 6 come from the toggle and the rotation choice, 7 from Apply, and 8 and 9
     * from the save prompt's Yes and No.
     */
    public final int handleCommand(int command, int arg1, int arg2) {
        LocalizedStrings localizedStrings = LocalizedStrings.getInstance();
        switch (command) {
            case 5:
            case 6:
                if (needsRotationPrompt()) view.showStatusMessage(localizedStrings.getString("MRotationQuality"), (byte) 5, new TreeItem(localizedStrings.getString("BOk"), new Integer(0)), null);
                checkChanged();
                return 0;
            case 7:
                // Taking the snapshot before checkChanged makes the comparison find no difference,
                // so Apply is turned off again.
                rememberValues();
                checkChanged();
                return onReset();
            case 8:
                confirmPending = true;
                rememberValues();
                checkChanged();
                return onReset();
            case 9:
                // No discards the edits and simply runs the deferred command.
                return handleCommand(lastCommand, arg1, arg2);
            default:
                lastCommand = command;
                return super.handleCommand(command, arg1, arg2);
        }
    }

    private int onReset() {
        UserSettings userSettings = MainScreenManager.getInstance().appState.userProfile;
        if (Settings.getWeatherSupport() == 1) {
            userSettings.units = view.getItemValue(5);
        }
        // Writes the selected item's Integer value; the message below expires 5000 ms after the
        // current time.
        userSettings.timeZoneOffset = ((Integer) view.getItemData(6).value).intValue();
        StorageManager.getInstance().savePreferences(userSettings);
        view.showSimpleMessage(LocalizedStrings.getInstance().getString("MsgLoadOk"), System.currentTimeMillis() + 5000);
        if (confirmPending) return handleCommand(lastCommand, 0, 0);
        else {
            return 0;
        }
    }

    public final int handleEvent(Event event) {
        if (confirmPending) {
            return handleCommand(lastCommand, 0, 0);
        } else return 0;
    }

    public final String toString() {
        return "MapSettingScreenManager";
    }

    // Stores the current form values so later edits can be detected.
    private void rememberValues() {
        // Two slots in the same order that checkChanged builds, with a placeholder when weather is
        // unsupported so the indices stay aligned.
        previousValues = new TreeItem[2];
        if (Settings.getWeatherSupport() == 1) {
            previousValues[0] = new TreeItem(new Integer(view.getItemValue(5)));
        } else {
            previousValues[0] = new TreeItem("");
        }
        previousValues[1] = view.getItemData(6);
    }

    private void checkChanged() {
        TreeItem[] currentValues = new TreeItem[2];
        if (Settings.getWeatherSupport() == 1) currentValues[0] = new TreeItem(new Integer(view.getItemValue(5)));
        else currentValues[0] = new TreeItem("");
        currentValues[1] = view.getItemData(6);
        changed = false;
        int i = 0;
        while (true) {
            if (i >= currentValues.length) break;
            // Values are compared by their label, and the first difference ends the loop.
            if (!currentValues[i].label.equals(previousValues[i].label)) {
                changed = true;
                break;
            } else {
                i++;
            }
        }
        view.setItemSelected(7, changed);
        if (!changed) {
            view.deleteItem(6);
        }
    }

    /**
     * Prompts only when the rotation really changes: 0 to 2 asks, 3 to 1 asks, 1 to 3 does not,
     * and any change to 0 does not.
     */
    private boolean needsRotationPrompt() {
        TreeItem selectedItem;
        int selectedRotation;
        int previousRotation;
        boolean result;
        selectedItem = view.getItemData(6);
        selectedRotation = ((Integer) selectedItem.value).intValue();
        previousRotation = ((Integer) previousValues[1].value).intValue();
        if (selectedRotation != previousRotation) {
            if (previousRotation == 0) result = true;
            else if (selectedRotation == 0) result = false;
            else if (selectedRotation < previousRotation) {
                result = true;
            } else result = false;
        } else result = false;
        return result;
    }

    private void initTitle() {
        itemKey = new StringBuffer().append(LocalizedStrings.getInstance().getString("TMapConf")).append("-").append(LocalizedStrings.getInstance().getString("THlp")).toString();
        itemIndex = 49;
    }

    /**
     * Returns false while unsaved changes exist; clearing changed first means a second call
     * returns true unless another edit sets it again.
     */
    public final boolean isAvailable(MapController mapController) {
        if (changed) {
            LocalizedStrings localizedStrings = LocalizedStrings.getInstance();
            changed = false;
            view.setItemSelected(7, changed);
            view.showStatusMessage(localizedStrings.getString("MsgSaveChanges"), (byte) 5, new TreeItem(localizedStrings.getString("BYes"), new Integer(8)), new TreeItem(localizedStrings.getString("BNo"), new Integer(9)));
            return false;
        }
        return true;
    }

    public final boolean allowsBack() {
        return false;
    }
}
