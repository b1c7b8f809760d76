/*
 * Builds and runs the route settings form. enter adds items whose ids map onto PageSet fields: 55
 * speed, 61 RTTI refresh, 56 vehicle, and checkboxes 57, 54, 62, 66 and 65. It then snapshots
 * their values. Each edit recomputes a dirty flag against that snapshot, which enables the Apply
 * item 58. Saving through 58 or the dialog's Yes (63) writes PageSet and the stored profile, while
 * leaving or Continue with unsaved edits prompts first. The optional items depend on flags fixed
 * in enter, and screen ids 1123 and 1124 replace Apply with Continue, which starts routing.
 */
package unnamed;

public final class RouteSettingScreen extends Screen {
    /**
     * Snapshot compared entry by entry in updateDirtyState; both arrays have the same length
     * because the flags that size them are fixed at enter.
     */
    private TreeNode[] savedItems;
    private boolean dirty;
    private boolean pendingBack;
    /**
     * Command replayed after the save prompt or a save: 60, 300 (Back) or 301 (Main menu).
     */
    private int returnScreen;
    private boolean hasFerry;
    private boolean hasRtti;
    private boolean isIsrael;
    /**
     * Last speed selection that was not the RTTI fastest label, restored into item 55 on command
     * 800022.
     */
    private TreeNode lastItem;
    private MapController mapController;

    public RouteSettingScreen(ScreenController screenController, int screenId) {
        super(screenController, screenId);
        this.dirty = false;
        this.pendingBack = false;
        this.returnScreen = 0;
        this.lastItem = null;
        this.mapController = null;
    }

    public RouteSettingScreen() {
        this((ScreenController) null, 1122);
    }

    public final void enter(ScreenController screenController, int screenId) {
        super.enter(screenController, screenId);
        this.mapController = MainScreenManager.getInstance().game;
        this.hasFerry = AppConfig.getStartupDelay() == 1;
        // RTTI options are listed whenever checkAllowed is not -1, but selecting them later needs
        // exactly 1; any other allowed value lists the option and then reports it unavailable.
        this.hasRtti = this.mapController.checkAllowed(2000100) != -1;
        Localizer localizer = Localizer.getInstance();
        PageSet pageSet = this.mapController.settings;
        this.isIsrael = pageSet.locale.equalsIgnoreCase("israel");
        screenController.resetAll();
        screenController.showTextMessage(localizer.getString("MRoutConfig"));
        Object placeholder = null;
        TreeNode speedNode;
        (speedNode = new TreeNode(new Integer(pageSet.layoutType))).addChild(new TreeNode(localizer.getString("MinRoad"), new Integer(0)));
        speedNode.addChild(new TreeNode(localizer.getString("MinTime"), new Integer(1)));
        if (this.hasRtti) {
            speedNode.addChild(new TreeNode(localizer.getString("TagFastestWithRTTI"), new Integer(2)));
        } else if (((Integer) speedNode.value).intValue() == 2) {
            speedNode.value = new Integer(1);
        }
        screenController.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, localizer.getString("FConfSpeed"));
        screenController.addTextPair(55, null, null, speedNode, false, 0);
        if (this.hasRtti) {
            TreeNode refreshNode;
            (refreshNode = new TreeNode(new Integer(pageSet.refreshInterval))).addChild(new TreeNode(localizer.getString("Min15"), new Integer(15)));
            refreshNode.addChild(new TreeNode(localizer.getString("Min30"), new Integer(30)));
            refreshNode.addChild(new TreeNode(localizer.getString("Min60"), new Integer(60)));
            refreshNode.addChild(new TreeNode(localizer.getString("MinDisable"), new Integer(0)));
            screenController.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, localizer.getString("RefreshRTTI"));
            screenController.addTextPair(61, null, null, refreshNode, false, 0);
        }
        // The refresh picker is disabled unless speed 2 is selected.
        if (((Integer) speedNode.value).intValue() != 2) {
            this.controller.activateItem(61, false);
        }
        TreeNode vehicleNode;
        (vehicleNode = new TreeNode(new Integer(pageSet.columns))).addChild(new TreeNode(localizer.getString("PrivatVehicl"), new Integer(0)));
        vehicleNode.addChild(new TreeNode(localizer.getString("Bus"), new Integer(2)));
        vehicleNode.addChild(new TreeNode(localizer.getString("Taxi"), new Integer(3)));
        vehicleNode.addChild(new TreeNode(localizer.getString("CarPool"), new Integer(4)));
        vehicleNode.addChild(new TreeNode(localizer.getString("LightTruck"), new Integer(5)));
        screenController.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, localizer.getString("FConfVehicle"));
        screenController.addTextPair(56, null, null, vehicleNode, false, 0);
        this.controller.addCheckBox(57, AppConstants.BOX_STYLE, 0, localizer.getString("FConfToll"), pageSet.pageVersion == 1);
        if (this.hasFerry) {
            this.controller.addCheckBox(54, AppConstants.BOX_STYLE, 0, localizer.getString("FConfFerry"), pageSet.pageCount == 1);
        }
        this.controller.addCheckBox(62, AppConstants.BOX_STYLE, 0, localizer.getString("DisplayRouteSettings"), pageSet.dataType == 1);
        this.controller.addCheckBox(66, AppConstants.BOX_STYLE, 0, localizer.getString("AutomticallyNightMode"), pageSet.nightModeOption);
        if (this.isIsrael) {
            this.controller.addCheckBox(65, AppConstants.BOX_STYLE, 0, localizer.getString("UseRestrictedAreas"), pageSet.selectedIndex == 1);
        }
        // Ordinary settings screens add Apply, disabled until an edit makes the form dirty; the
        // route-start ids use id 60 with the Continue label instead.
        if (this.screenId != 1123 && this.screenId != 1124) {
            screenController.addTextItemWithExtra(58, AppConstants.BUTTON_STYLE, AppConstants.BUTTON_KEY, localizer.getString("BApply"));
            this.controller.activateItem(58, false);
        } else {
            screenController.addTextItemWithExtra(60, AppConstants.BUTTON_STYLE, AppConstants.BUTTON_KEY, localizer.getString("BCont"));
            screenController.removeItem(60);
        }
        TreeNode menuNode;
        (menuNode = new TreeNode()).addChild(new TreeNode(localizer.getString("MMain"), new Integer(301)));
        screenController.showMessage(120, localizer.getString("BMenu"), menuNode);
        screenController.showNotify(300, localizer.getString("BBack"));
        // The snapshot is taken after every item exists, so the form starts clean.
        this.refreshSavedItems();
    }

    /**
     * Item edits (54, 55, 56, 57, 61, 62) break to the shared tail that recomputes dirty state.
     * Save, continue, discard and the two checkboxes 65 and 66 return directly, and unknown ids go
     * to the superclass.
     */
    public final int handleCommand(int commandId, int param1, int param2) {
        MapController mapController = MainScreenManager.getInstance().game;
        switch (commandId) {
            case 54:
            case 57:
            case 61:
            case 62:
                break;
            case 55: {
                TreeNode item;
                Integer value;
                if ((value = (Integer) (item = this.controller.getLabelInfo(55)).value).intValue() == 2) {
                    // Speed 2 enables the refresh picker only when the feature check returns
                    // exactly 1; otherwise onFeatureUnavailable runs and the picker stays
                    // disabled.
                    if (this.mapController.checkAllowed(2000100) == 1) {
                        this.controller.activateItem(61, true);
                        break;
                    } else {
                        this.onFeatureUnavailable();
                        break;
                    }
                } else {
                    this.controller.activateItem(61, false);
                    break;
                }
            }
            case 56: {
                break;
            }
            case 63: {
                // Yes in the save prompt marks pendingBack, so after saving, saveSettings replays
                // returnScreen.
                this.pendingBack = true;
            }
            // falls through to save
            case 58: {
                // Refreshing the snapshot before the dirty check makes the comparison find no
                // difference, so Apply is disabled after a save.
                this.refreshSavedItems();
                this.updateDirtyState();
                if (!this.dirty) {
                    this.controller.removeItem(55);
                }
                return this.saveSettings();
            }
            case 60: {
                // With unsaved edits, Continue shows the Yes (63) / No (64) prompt and records 60
                // so it is replayed afterwards.
                if (this.dirty) {
                    Localizer localizer = Localizer.getInstance();
                    this.showDialog(localizer.getString("MsgSaveChanges"), -1, AppConstants.DIALOG_TYPE, new TreeNode(localizer.getString("BYes"), new Integer(63)), new TreeNode(localizer.getString("BNo"), new Integer(64)), (byte) 5, this.screenId, false, true);
                    this.returnScreen = 60;
                    return 0;
                }
                // Screen 1123 routes with true and returns 118, and 1124 routes with false and
                // returns 113; any other id carries on into the discard case.
                if (this.screenId == 1123) {
                    Screen.stopNavigation();
                    mapController.routeTo(mapController.currentItem, mapController.pendingItem, true);
                    return 118;
                }
                if (this.screenId == 1124) {
                    Screen.stopNavigation();
                    mapController.routeTo(mapController.currentItem, mapController.pendingItem, false);
                    return 113;
                }
            }
            // falls through to discard changes
            case 64: {
                // Drops the unsaved edits and replays the stored command, such as 300 or 301 after
                // the prompt.
                this.dirty = false;
                return this.handleCommand(this.returnScreen, param1, param2);
            }
            case 65: {
                this.updateDirtyState();
                return 0;
            }
            case 66: {
                this.updateDirtyState();
                return 0;
            }
            case 800022: {
                // Before the superclass handles 800022, the remembered non-RTTI speed choice is
                // put back into item 55.
                if (this.lastItem != null) {
                    this.controller.updateItemText(55, this.lastItem);
                    this.updateDirtyState();
                }
                return super.handleCommand(commandId, param1, param2);
            }
            default: {
                TreeNode item;
                // The current speed choice is remembered unless it is the RTTI fastest entry, and
                // Back (300) or Main (301) is stored so it can be replayed after the save prompt.
                if (!(item = this.controller.getLabelInfo(55)).name.equals(Localizer.getInstance().getString("TagFastestWithRTTI"))) {
                    this.lastItem = item;
                }
                if (commandId == 300 || commandId == 301) {
                    this.returnScreen = commandId;
                }
                return super.handleCommand(commandId, param1, param2);
            }
        }
        TreeNode item;
        Integer value;
        // Choosing vehicle 0 while RTTI is listed forces speed to fastest-with-RTTI (value 2) and
        // enables the refresh picker.
        if (commandId == 56 && (value = (Integer) (item = this.controller.getLabelInfo(56)).value).intValue() == 0 && this.hasRtti) {
            this.controller.updateItemText(55, new TreeNode(Localizer.getInstance().getString("TagFastestWithRTTI"), new Integer(2)));
            this.controller.activateItem(61, true);
        }
        if (commandId == 61 || commandId == 55 || commandId == 56) {
            this.onItemChanged(commandId);
        }
        this.updateDirtyState();
        return 0;
    }

    /**
     * Copies each form value into PageSet. Checkbox values are stored as ints, except night mode,
     * which becomes true only for 1. Optional fields are written only when their item exists. The
     * profile is then stored, a confirmation is shown, and a pending back is replayed.
     */
    private int saveSettings() {
        PageSet pageSet = MainScreenManager.getInstance().game.settings;
        pageSet.layoutType = ((Integer) this.controller.getLabelInfo(55).value).intValue();
        pageSet.columns = ((Integer) this.controller.getLabelInfo(56).value).intValue();
        pageSet.pageVersion = this.controller.getCheckValue(57);
        if (this.hasFerry) {
            pageSet.pageCount = this.controller.getCheckValue(54);
        }
        pageSet.dataType = this.controller.getCheckValue(62);
        if (this.hasRtti) {
            pageSet.refreshInterval = ((Integer) this.controller.getLabelInfo(61).value).intValue();
        }
        if (this.isIsrael) {
            pageSet.selectedIndex = this.controller.getCheckValue(65);
        }
        pageSet.nightModeOption = this.controller.getCheckValue(66) == 1;
        AppStorage.getInstance().saveProfile(pageSet);
        this.showDialog(Localizer.getInstance().getString("MsgLoadOk"), -1, AppConstants.DIALOG_TYPE, null, (byte) 5, 5000L, this.screenId, false, true);
        if (this.pendingBack) {
            return this.handleCommand(this.returnScreen, 0, 0);
        }
        return 0;
    }

    public final int handleEvent(AdGroup event) {
        // When a save started from the prompt, the stored command is replayed here as well.
        if (this.pendingBack) {
            return this.handleCommand(this.returnScreen, 0, 0);
        }
        return 0;
    }

    public final String toString() {
        return new StringBuffer().append("RouteSettingScreenManager(").append(this.screenId).append(")").toString();
    }

    private void refreshSavedItems() {
        this.savedItems = this.buildCurrentItems();
    }

    /**
     * Dirty means some entry's name differs from the snapshot. While speed is 2 but the feature
     * check is not 1, a difference equal to the RTTI fastest label is ignored, so an unavailable
     * choice alone does not enable Apply.
     */
    private void updateDirtyState() {
        TreeNode[] current = this.buildCurrentItems();
        String fastestLabel = "";
        if (((Integer) this.controller.getLabelInfo(55).value).intValue() == 2 && this.mapController.checkAllowed(2000100) != 1) {
            fastestLabel = Localizer.getInstance().getString("TagFastestWithRTTI");
        }
        this.dirty = false;
        for (int i = 0; i < current.length; ++i) {
            if (!current[i].name.equals(this.savedItems[i].name) && (UnitFormatter.isEmpty(fastestLabel) || !current[i].name.equals(fastestLabel))) {
                this.dirty = true;
                break;
            }
        }
        this.controller.activateItem(58, this.dirty);
    }

    /**
     * Fixed slots keep comparisons aligned: 0 speed, 1 vehicle, 2 toll, 3 ferry or placeholder, 4
     * item 62, 5 refresh or placeholder, 6 night mode, 7 restricted areas only in the Israel
     * locale.
     */
    private TreeNode[] buildCurrentItems() {
        int count = 7;
        if (this.isIsrael) {
            ++count;
        }
        TreeNode[] items;
        (items = new TreeNode[count])[0] = this.controller.getLabelInfo(55);
        items[1] = this.controller.getLabelInfo(56);
        items[2] = new TreeNode(new Integer(this.controller.getCheckValue(57)));
        if (this.hasFerry) {
            items[3] = new TreeNode(new Integer(this.controller.getCheckValue(54)));
        } else {
            items[3] = new TreeNode("");
        }
        items[4] = new TreeNode(new Integer(this.controller.getCheckValue(62)));
        if (this.hasRtti) {
            items[5] = this.controller.getLabelInfo(61);
        } else {
            items[5] = new TreeNode("");
        }
        items[6] = new TreeNode(new Integer(this.controller.getCheckValue(66)));
        if (this.isIsrael) {
            items[7] = new TreeNode(new Integer(this.controller.getCheckValue(65)));
        }
        return items;
    }

    public final boolean handlesBack() {
        // Back is handled by this screen except on the two route-start ids.
        if (this.screenId != 1123 && this.screenId != 1124) {
            return true;
        }
        return false;
    }

    public final boolean isStackable() {
        return false;
    }

    public final boolean canLeave(MapController mapController) {
        // With unsaved edits the first leave attempt clears dirty, disables Apply, shows the save
        // prompt and blocks; a second attempt without new edits passes.
        if (this.dirty) {
            Localizer localizer = Localizer.getInstance();
            this.dirty = false;
            this.controller.activateItem(58, this.dirty);
            this.showDialog(localizer.getString("MsgSaveChanges"), -1, AppConstants.DIALOG_TYPE, new TreeNode(localizer.getString("BYes"), new Integer(63)), new TreeNode(localizer.getString("BNo"), new Integer(64)), (byte) 5, this.screenId, false, false);
            return false;
        }
        return true;
    }

    public final boolean onRouteLeave() {
        return false;
    }
}
