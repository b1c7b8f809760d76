/*
 * Shows a form of route preferences, saves it into the user profile, and holds back leaving while
 * edits are unsaved. buildMenu adds the items and snapshots their values; each item command runs
 * checkChanged, which compares the form with that snapshot and enables Apply (58) only on a
 * difference. onReset copies items 55, 56, 57, 54 and 62 into the profile and persists it. When
 * isAvailable finds unsaved edits it asks the user, and answers 63 and 64 save or skip saving
 * before lastCommand is replayed.
 */
package unnamed;

public final class RouteSettingsScreen extends BaseScreen {

    /**
     * Snapshot of the five form values taken by isRefreshDue; slot 3 holds an empty item when
     * ferries are unsupported, so both arrays keep the same length.
     */
    private MenuItem[] buttons;

    /**
     * True while the form differs from the snapshot; isAvailable reads it to decide whether to ask
     * before leaving.
     */
    private boolean dirtyFlag = false;

    /**
     * Set once the user agrees to save on leaving, so later saves and events replay lastCommand.
     */
    private boolean confirmPending = false;

    /**
     * Last action that fell through to the base class; every action handled here is excluded from
     * that branch, so replaying it never loops back into this switch.
     */
    private int lastCommand = 0;

    private boolean ferryEnabled;

    public RouteSettingsScreen(AppHost view, int stage) {
        super(view, stage);
        setTitle();
        buildMenu(view);
    }

    private AppHost buildMenu(AppHost panel) {
        // Set before the toggles, onReset and the snapshot, which all skip item 54 when ferries
        // are unsupported.
        ferryEnabled = DeviceInfo.getFerrySupport() == 1;
        Localizer loc = Localizer.getInstance();
        Settings settings = AppContext.getInstance().appState.userProfile;
        panel.refresh();
        panel.setTitle(loc.getString("MRoutConfig"));

        MenuItem speedOptions = new MenuItem(new Integer(
                settings.soundEnabled));
        speedOptions.addChild(new MenuItem(loc.getString("MinRoad"),
                new Integer(0)));
        speedOptions.addChild(new MenuItem(loc.getString("MinTime"),
                new Integer(1)));
        panel.addSideLabel(-1, "label", "top-full", loc.getString("FConfSpeed"));
        panel.addChoice(55, null, speedOptions, false, 0);

        MenuItem vehicleType = new MenuItem(
                new Integer(settings.rotation));
        vehicleType.addChild(new MenuItem(loc.getString("PrivatVehicl"),
                new Integer(0)));
        vehicleType.addChild(new MenuItem(loc.getString("Pedestrian"),
                new Integer(1)));
        vehicleType.addChild(new MenuItem(loc.getString("Bus"),
                new Integer(2)));
        vehicleType.addChild(new MenuItem(loc.getString("Taxi"),
                new Integer(3)));
        vehicleType.addChild(new MenuItem(loc.getString("LargeTruck"),
                new Integer(6)));
        panel.addSideLabel(-1, "label", "top-full",
                loc.getString("FConfVehicle"));
        panel.addChoice(56, null, vehicleType, false, 0);

        view.addToggle(57, "checkbox", "checkbox",
                loc.getString("FConfToll"), settings.autoRoute == 1);

        if (ferryEnabled) {
            view.addToggle(54, "checkbox", "checkbox",
                    loc.getString("FConfFerry"), settings.showNames == 1);
        }

        view.addToggle(62, "checkbox", "checkbox",
                loc.getString("DisplayRouteSettings"),
                settings.panStep == 1);

        // Stages 1123 and 1124 get a Continue button (60) that saves and moves on; other stages
        // get Apply (58), added disabled until an edit is detected.
        if (stage == 1123 || stage == 1124) {
            panel.addLinkButton(60, "bottomButSmall", "bottom-button",
                    loc.getString("BCont"));
        } else {
            panel.addLinkButton(58, "bottomButSmall", "bottom-button",
                    loc.getString("BApply"));
            view.setItemSelected(58, false);
        }

        MenuItem menu = new MenuItem();
        menu.addChild(new MenuItem(loc.getString("THlp"), new Integer(302)));
        menu.addChild(new MenuItem(loc.getString("MMain"), new Integer(301)));
        panel.showMenu(120, loc.getString("BMenu"), menu);

        panel.showSecondaryMessage(300, loc.getString("BBack"));

        // Taken only after every item exists, so checkChanged compares against the values shown on
        // entry.
        isRefreshDue();
        return panel;
    }

    public final int handleCommand(int action, int x, int y) {
        int result = 0;
        switch (action) {
        case 55:
            view.getItemData(55);
            checkChanged();
            break;
        case 56:
        case 57:
        case 62:
        case 54:
            checkChanged();
            break;
        // Re-snapshotting before checkChanged makes the form count as unchanged, clearing
        // dirtyFlag and disabling Apply before the values are saved.
        case 58:
        case 63:
            if (action == 63) {
                confirmPending = true;
            }
            isRefreshDue();
            checkChanged();
            result = onReset();
            break;
        // The user declined to save; isAvailable already cleared dirtyFlag, so the replayed
        // command is not held back by it again.
        case 64:
            result = handleCommand(lastCommand, x, y);
            break;
        // Saves first; stage 1123 passes the last and pending request points to setRoutePoints
        // with true, stage 1124 with false, and any other stage resumes lastCommand.
        case 60:
            onReset();
            if (stage == 1123) {
                BaseScreen.refreshDestination();
                AppContext.getInstance().appState.setRoutePoints(
                        AppContext.getInstance().appState.lastRequest.geoPoint,
                        AppContext.getInstance().appState.pendingRequest.geoPoint,
                        true);
                result = 118;
            } else if (stage == 1124) {
                BaseScreen.refreshDestination();
                AppContext.getInstance().appState.setRoutePoints(
                        AppContext.getInstance().appState.lastRequest.geoPoint,
                        AppContext.getInstance().appState.pendingRequest.geoPoint,
                        false);
                result = 113;
            } else {
                result = handleCommand(lastCommand, x, y);
            }
            break;
        // Remembered so a save prompt or Continue can resume this action later.
        default:
            lastCommand = action;
            result = super.handleCommand(action, x, y);
            break;
        }
        return result;
    }

    /**
     * Reads items in snapshot order, persists the profile and shows a confirmation for five
     * seconds; after a confirmed save it resumes lastCommand.
     */
    private int onReset() {
        Settings settings = AppContext.getInstance().appState.userProfile;
        settings.soundEnabled = ((Integer) view.getItemData(55)
                .value).intValue();
        settings.rotation = ((Integer) view.getItemData(56)
                .value).intValue();
        settings.autoRoute = view.getItemValue(57);
        if (ferryEnabled) {
            settings.showNames = view.getItemValue(54);
        }
        settings.panStep = view.getItemValue(62);
        SettingsStore.getInstance().savePreferences(settings);
        view.showSimpleMessage(
                Localizer.getInstance().getString("MsgLoadOk"),
                System.currentTimeMillis() + 5000L);
        if (confirmPending) {
            return handleCommand(lastCommand, 0, 0);
        } else {
            return 0;
        }
    }

    /**
     * After a confirmed save any event resumes the pending action; otherwise events are ignored.
     */
    public final int handleEvent(Event event) {
        if (confirmPending) {
            return handleCommand(lastCommand, 0, 0);
        } else {
            return 0;
        }
    }

    public final String toString() {
        return "RouteSettingScreenManager";
    }

    private void isRefreshDue() {
        buttons = new MenuItem[5];
        buttons[0] = view.getItemData(55);
        buttons[1] = view.getItemData(56);
        buttons[2] = new MenuItem(new Integer(view.getItemValue(57)));
        if (ferryEnabled) {
            buttons[3] = new MenuItem(new Integer(view.getItemValue(54)));
        } else {
            buttons[3] = new MenuItem("");
        }
        buttons[4] = new MenuItem(new Integer(view.getItemValue(62)));
    }

    /**
     * Rebuilds the values as isRefreshDue does and marks the form dirty at the first label
     * differing from the snapshot.
     */
    private void checkChanged() {
        MenuItem[] current = new MenuItem[5];
        current[0] = view.getItemData(55);
        current[1] = view.getItemData(56);
        current[2] = new MenuItem(new Integer(view.getItemValue(57)));
        if (ferryEnabled) {
            current[3] = new MenuItem(new Integer(view.getItemValue(54)));
        } else {
            current[3] = new MenuItem("");
        }
        current[4] = new MenuItem(new Integer(view.getItemValue(62)));
        dirtyFlag = false;
        for (int i = 0; i < current.length; i++) {
            if (!current[i].label.equals(buttons[i].label)) {
                dirtyFlag = true;
                break;
            }
        }
        view.setItemSelected(58, dirtyFlag);
        if (!dirtyFlag) {
            view.deleteItem(55);
        } else {
            return;
        }
    }

    /**
     * Joins the localized config title and help label with a hyphen.
     */
    private void setTitle() {
        this.itemKey = new StringBuffer().append(
                Localizer.getInstance().getString("MRoutConfig")).append("-")
                .append(Localizer.getInstance().getString("THlp")).toString();
        this.itemIndex = 23;
    }

    /**
     * Exit is refused only in stages 1123 and 1124.
     */
    public final boolean canExit() {
        if (stage != 1123 && stage != 1124) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean allowsBack() {
        return false;
    }

    /**
     * With unsaved edits, clears dirtyFlag and disables Apply, then shows a Yes/No prompt
     * answering with commands 63 and 64, and returns false so the pending action waits.
     */
    public final boolean isAvailable(GameState mgr) {
        if (dirtyFlag) {
            Localizer loc = Localizer.getInstance();
            dirtyFlag = false;
            view.setItemSelected(58, dirtyFlag);
            view.showStatusMessage(loc.getString("MsgSaveChanges"),
                    (byte) 5, new MenuItem(loc
                            .getString("BYes"), new Integer(63)),
                    new MenuItem(loc.getString("BNo"), new Integer(64)));
            return false;
        } else {
            return true;
        }
    }
}
