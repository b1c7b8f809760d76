/*
 * Builds the map settings form: rotation-quality combo 6, weather checkbox 5 when mapId is not
 * "-1", and apply button 7, hidden at first. A snapshot of those values is kept in options so
 * checkChanged shows the apply button only while they differ. Applying writes the values to
 * routeSettings and saves them. Leaving with unsaved changes first shows a Yes/No prompt whose
 * commands 8 and 9 either save and then replay, or just replay, the command held in pendingAction.
 * open must run before handleCommand, because later comparisons read the snapshot it takes.
 */
package unnamed;

/**
 * Screen controller for map settings (rotation, weather).  Tracks modifications and manages
 * notification prompts for unsaved changes.
 */
public final class MapSettingsScreen extends ScreenController {
    /**
     * Index 0 holds the checkbox value, or a "" placeholder when there is no checkbox, so it lines
     * up with checkChanged's array; index 1 holds the combo's selected item.
     */
    private MenuItem[] options;      // values captured when the form was built or last saved
    private boolean dirty = false;          // whether values changed
    private boolean confirmLeave = false;   // set when saving was confirmed before leaving
    /**
     * The last command handed to the superclass; it is replayed once the save prompt is answered.
     */
    private int pendingAction = 0;   // deferred command code

    public MapSettingsScreen(FormScreen screen, int context) {
        super(screen, context);
    }

    /**
     * Initializes the map settings screen with rotation and weather controls.
     * @param screen the form screen to populate
     * @param context the navigation context when opening
     */
    public final void open(FormScreen screen, int context) {
        super.open(screen, context);
        // Reset on each opening so an earlier Yes answer is not carried over.
        this.confirmLeave = false;
        StringResources strings = StringResources.getInstance();
        screen.refresh();
        screen.setTitle(strings.translate("TMapConf"));

        // rotation quality dropdown
        MenuItem rotationMenu = new MenuItem();
        // The combo preselects the stored rotationQuality; its five choices carry values 0 to 4.
        rotationMenu.value = new Integer(AppContext.getInstance().data.routeSettings.rotationQuality);
        rotationMenu.addChild(new MenuItem(strings.translate("FRotDisabled"), new Integer(0)));
        rotationMenu.addChild(new MenuItem(strings.translate("FRotH"), new Integer(1)));
        rotationMenu.addChild(new MenuItem(strings.translate("FRotM"), new Integer(2)));
        rotationMenu.addChild(new MenuItem(strings.translate("FRotL"), new Integer(3)));
        rotationMenu.addChild(new MenuItem(strings.translate("FRotP"), new Integer(4)));
        screen.addLabelStyled(-1, "label_wrapped", "top-full", strings.translate("FRotSet"));
        screen.addComboBox(6, null, null, rotationMenu, false, 0);

        // weather toggle (if applicable)
        if (!AppContext.getInstance().data.routeSettings.mapId.equals("-1")) {
            ScreenBuilder.addTextBox(5, "checkbox", "checkbox", strings.translate("FWeaSet"),
                    AppContext.getInstance().data.routeSettings.weatherFlag == 1);
        }

        // apply button
        screen.addText(7, "bottomButSmall", "bottom-button", strings.translate("BApply"));
        // Stays hidden until checkChanged finds a value that differs from the snapshot.
        ScreenBuilder.setItemVisible(7, false);

        // options menu
        MenuItem actionsMenu = new MenuItem();
        actionsMenu.addChild(new MenuItem(strings.translate("THlp"), new Integer(302)));
        actionsMenu.addChild(new MenuItem(strings.translate("MMain"), new Integer(301)));
        screen.setMenuItems(120, strings.translate("BMenu"), actionsMenu);
        screen.addSecondaryButton(300, strings.translate("BBack"));

        // Runs last because it reads items 5 and 6, which must already exist.
        throttleElapsed();
    }

    /**
     * Processes map settings commands.
     * @param command the command identifier
     * @param screenId the interface screen ID
     * @param activeBox the interface box identifier
     */
    public final int handleCommand(int command, int screenId, int activeBox) {
        StringResources strings = StringResources.getInstance();
        switch (command) {
            case 5:
            case 6:
                // Changing either control only warns (for rotation) and rechecks dirty state. It
                // returns 0 without saving.
                if (this.isBetterQuality()) {
                    ScreenBuilder.addMessage(strings.translate("MRotationQuality"), (byte) 5,
                            new MenuItem(strings.translate("BOk"), new Integer(0)), null);
                }
                this.checkChanged();
                return 0;
            // Command 7 (apply) and 8 (Yes in the save prompt) break out to the save path below; 8
            // also marks that the pending command should follow.
            case 7:
                break;
            case 8:
                this.confirmLeave = true;
                break;
            case 9:
                // Command 9 (No in the save prompt) replays the pending command without saving.
                return this.handleCommand(this.pendingAction, screenId, activeBox);
            default:
                this.pendingAction = command;
                return super.handleCommand(command, screenId, activeBox);
        }
        // Re-snapshotting before the check makes checkChanged find no difference, which hides the
        // apply button before the values are saved.
        this.throttleElapsed();
        this.checkChanged();
        return this.notifySoundDownload();
    }

    private int notifySoundDownload() {
        RouteSettings routeSettings = AppContext.getInstance().data.routeSettings;
        if (!AppContext.getInstance().data.routeSettings.mapId.equals("-1")) {
            // The weather flag is written only when the checkbox was built, matching the condition
            // in open.
            routeSettings.weatherFlag = ScreenBuilder.getIntValue(5);
        }
        routeSettings.rotationQuality = (Integer) ScreenBuilder.getMenuItem(6).value;
        DataStore.getInstance().saveAccount(routeSettings);
        // The confirmation message is set to hide 5000 ms after now.
        ScreenBuilder.addAutoHideMessage(StringResources.getInstance().translate("MsgLoadOk"), System.currentTimeMillis() + 5000L);
        // After a Yes answer, saving continues straight into the command that triggered the
        // prompt.
        if (this.confirmLeave) {
            return this.handleCommand(this.pendingAction, 0, 0);
        }
        return 0;
    }

    /**
     * Continues with the pending command once saving has been confirmed.
     * @param event the interface event to process
     */
    public final int handleEvent(UiEvent event) {
        if (this.confirmLeave) {
            return this.handleCommand(this.pendingAction, 0, 0);
        }
        return 0;
    }

    public final String toString() {
        return "MapSettingScreenManager";
    }

    private void throttleElapsed() {
        this.options = new MenuItem[2];
        if (!AppContext.getInstance().data.routeSettings.mapId.equals("-1")) {
            this.options[0] = new MenuItem(new Integer(ScreenBuilder.getIntValue(5)));
        } else {
            this.options[0] = new MenuItem("");
        }
        this.options[1] = ScreenBuilder.getMenuItem(6);
    }

    private void checkChanged() {
        MenuItem[] current = new MenuItem[2];
        if (!AppContext.getInstance().data.routeSettings.mapId.equals("-1")) {
            current[0] = new MenuItem(new Integer(ScreenBuilder.getIntValue(5)));
        } else {
            current[0] = new MenuItem("");
        }
        current[1] = ScreenBuilder.getMenuItem(6);
        this.dirty = false;
        for (int i = 0; i < current.length; ++i) {
            // Compares by text; the "" placeholders on both sides compare equal, so a missing
            // checkbox never marks the form dirty.
            if (!current[i].text.equals(this.options[i].text)) {
                this.dirty = true;
                break;
            }
        }
        ScreenBuilder.setItemVisible(7, this.dirty);
        if (!this.dirty) {
            // When nothing differs, combo item 6 is passed to discardItem.
            ScreenBuilder.discardItem(6);
        }
    }

    private boolean isBetterQuality() {
        MenuItem item;
        // Examples: 3 to 1 returns true, 0 to 4 returns true, 2 to 0 returns false, and 1 to 3
        // returns false.
        int newSelection = (Integer) (item = ScreenBuilder.getMenuItem(6)).value;
        int oldSelection = (Integer) this.options[1].value;
        if (newSelection != oldSelection) {
            if (oldSelection == 0) {
                return true;
            }
            if (newSelection == 0) {
                return false;
            }
            if (newSelection < oldSelection) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Asks whether to save unsaved changes before the screen may be left.
     * @param mapController the map controller owning this screen manager
     */
    public final boolean acceptsState(MapController mapController) {
        if (this.dirty) {
            StringResources strings = StringResources.getInstance();
            // dirty is cleared before prompting, so the next acceptsState call returns true and
            // the screen can be left.
            this.dirty = false;
            ScreenBuilder.setItemVisible(7, this.dirty);
            ScreenBuilder.addMessage(strings.translate("MsgSaveChanges"), (byte) 5,
                    new MenuItem(strings.translate("BYes"), new Integer(8)),
                    new MenuItem(strings.translate("BNo"), new Integer(9)));
            // Returning false holds the screen until the prompt's command 8 or 9 arrives.
            return false;
        }
        return true;
    }

    /**
     * @return always false
     */
    public final boolean isReady() {
        return false;
    }


}
