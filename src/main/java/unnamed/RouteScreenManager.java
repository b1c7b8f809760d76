/*
 * Route planning screen (id 1121) with a source row (105), a destination row (106), a drive or
 * walk choice (114 or 113) and Nav, Calculate and Demo buttons. enter copies a history entry for
 * this screen into the game's current or pending item. When the source row is empty and a cell
 * title exists, it fills the source with the GPS position. It then focuses the saved index, or Nav
 * when a destination exists. handleCommand maps these ids to route actions and returns the next
 * result, with 0 to stay. canLeave saves the focused index that enter restores.
 */
package unnamed;

public final class RouteScreenManager extends Screen {
    /**
     * True when the pending item has extra data or history restores a destination; then Nav gets
     * focus and isRestorable returns false.
     */
    public boolean hasDestination = false;
    /**
     * Action given at construction; Back calls selectDestination only for 104 to 109 and 114.
     */
    private int mode;
    /**
     * Action of the history entry consumed in enter, passed to selectDestination on Back.
     */
    private int lastState;
    public MapController navState;
    private int startAction;

   public RouteScreenManager(ScreenController screenController, int action) {
        super(screenController, 1121);
        this.navState = MainScreenManager.getInstance().game;
        this.mode = action;
        // 113 (Walk to) when walking is set, else 114 (Drive to). These are the same commands that set and clear
        // walking.
        this.startAction = getStartAction();
    }

    public final void enter(ScreenController screenController, int id) {
        super.enter(screenController, id);
        Object value = null;
        screenController.showTextMessage(Localizer.getInstance().getString("CalculateRoute"));
        if (this.navState.pendingItem != null && this.navState.pendingItem.getExtraData() != null) {
            this.hasDestination = true;
        }
        // Only the top entry is taken, and only if it belongs to this screen: 105 sets the source
        // and clears hasDestination, 106 sets the destination.
        if (!MainScreenManager.getInstance().uiState.isEmpty() && ((HistoryEntry) MainScreenManager.getInstance().uiState.peek()).screenId == 1121) {
            HistoryEntry entry = (HistoryEntry) MainScreenManager.getInstance().uiState.pop();
            this.lastState = entry.action;
            PlaceRecord place;
            if (entry.action == 105) {
                if ((place = entry.place) != null) {
                    this.navState.currentItem = place;
                    this.hasDestination = false;
                }
            } else if (entry.action == 106 && (place = entry.place) != null) {
                this.navState.pendingItem = place;
                this.hasDestination = true;
            }
        }
        screenController.addSimpleLabel(-1, Localizer.getInstance().getString("Src"));
        screenController.addTextPairSimple(105, null, Screen.createLocationItem(1121, this.navState.currentItem, true), false, 0, false);
        TreeNode gpsItem;
        // The position itself is copied only when getMapStatus returns 2; otherwise the item keeps
        // its extraData.
        if ((gpsItem = this.controller.getLabelInfo(105)) != null && UnitFormatter.isEmpty(gpsItem.name) && !UnitFormatter.isEmpty(this.navState.settings.cellTitle)) {
            if (this.navState.currentItem == null) {
                this.navState.currentItem = new PlaceRecord();
            }
            if (this.navState.getMapStatus() == 2) {
                this.navState.currentItem.extraData = this.navState.getCurrentPosition();
            }
            this.navState.currentItem.setCategoryCode("GPSPos");
            this.controller.updateItemText(105, new TreeNode(Localizer.getInstance().getString("GPSPos"), this.navState.currentItem));
        }
        screenController.addSimpleLabel(-2, Localizer.getInstance().getString("Dst"));
        screenController.addTextPairSimple(106, null, Screen.createLocationItem(1121, this.navState.pendingItem, false), false, 0, false);
        screenController.addTextItems(new int[]{114, 113}, new String[]{Localizer.getInstance().getString("DriveTo"), Localizer.getInstance().getString("WalkTo")}, AppConstants.ROUTE_MODE_STYLE, 0, this.startAction);
        screenController.addTextItem(107, AppConstants.MENU_STYLE, Localizer.getInstance().getString("Nav"));
        screenController.addTextItem(108, AppConstants.MENU_STYLE, Localizer.getInstance().getString("CalculateRoute"));
        screenController.addTextItem(102, AppConstants.MENU_STYLE, Localizer.getInstance().getString("NavDemo"));
        TreeNode menu;
        (menu = new TreeNode()).addChild(new TreeNode(Localizer.getInstance().getString("MRoutConfig"), new Integer(111)));
        menu.addChild(new TreeNode(Localizer.getInstance().getString("Clr"), new Integer(112)));
        menu.addChild(new TreeNode(Localizer.getInstance().getString("MMain"), new Integer(301)));
        screenController.showMessage(120, Localizer.getInstance().getString("BMenu"), menu);
        screenController.showNotify(300, Localizer.getInstance().getString("BBack"));
        // The focus saved by canLeave is applied first, then overridden by Nav when a destination
        // exists.
        if ((value = this.navState.getValue(this.screenId)) != null) {
            screenController.focusItem(((Integer) value).intValue());
        }
        if (this.hasDestination) {
            screenController.focusItem(107);
        }
        GpsRouteHelper.updateMenuItems(105, screenController);
        GpsRouteHelper.updateMenuItems(106, screenController);
    }

    public final int handleEvent(AdGroup event) {
        if (event.kind == 4) {
            // Event 4 gives 113, the same result as a successful calculation under 108.
            return 113;
        }
        return super.handleEvent(event);
    }

    public final int handleCommand(int type, int code, int code2) {
        int routeCode = 0;
        switch (type) {
            case 102:
                return startNavigation(true);
            case 105:
            case 106:
                // The row's Integer value, or -1 when it has none, goes to handleTrackKey, and
                // onItemChanged runs only when that returns 0.
                if ((routeCode = requestRoute(type)) == 0) {
                    onItemChanged(type);
                }
                return routeCode;
            case 107:
                return startNavigation(false);
            case 108:
                this.navState.dirty = false;
                if (GpsRouteHelper.checkRoute(this.controller, 105, 106, false, false)) {
                    // dataType 1 returns 1124 instead of routing here.
                    if (this.navState.settings.dataType == 1) {
                        return 1124;
                    }
                    // Any running navigation stops before routing from the current item to the
                    // pending item.
                    Screen.stopNavigation();
                    this.navState.routeTo(this.navState.currentItem, this.navState.pendingItem, false);
                    return 113;
                }
                return 0;
            case 110:
                return 0;
            case 111:
                return 1122;
            case 112:
                this.navState.clearRoute(true);
                // Returns this screen's own id after clearing the route.
                return 1121;
            case 113:
                MainScreenManager.getInstance().game.settings.walking = true;
                return 0;
            case 114:
                MainScreenManager.getInstance().game.settings.walking = false;
                return 0;
            case 120:
            case 121:
                return 0;
            // The listed modes call selectDestination, then control falls through to default, so
            // the superclass still handles 300.
            case 300:
                switch (this.mode) {
                    case 104:
                    case 105:
                    case 106:
                    case 107:
                    case 108:
                    case 109:
                    case 114:
                        GpsRouteHelper.selectDestination(this.controller, this.lastState, this.screenId);
                        break;
                }
            default:
                return super.handleCommand(type, code, code2);
        }
    }

    /**
     * Demo (102) passes true and Nav (107) passes false; the value also becomes dirty before the
     * option check on rows 105 and 106, and a failed check returns 0.
     */
    private int startNavigation(boolean useDemoLocation) {
        this.navState.pauseRoute();
        this.navState.dirty = useDemoLocation;
        if (GpsRouteHelper.checkRouteOptions(this.controller, 105, 106, false, true, useDemoLocation)) {
            return Screen.startRoute(true);
        }
        return 0;
    }

    private int requestRoute(int labelId) {
        int cmd;
        if (this.controller.getLabelInfo(labelId).value == null) {
            cmd = -1;
        } else {
            cmd = ((Integer) this.controller.getLabelInfo(labelId).value).intValue();
        }
        return GpsRouteHelper.handleTrackKey(cmd, this.controller, labelId, this.screenId);
    }

    public final String toString() {
        return "RouteScreenManager";
    }

    public final boolean canLeave(MapController state) {
        state.setValue(this.screenId, new Integer(this.controller.getCurrentIndex()));
        return super.canLeave(state);
    }

    public final boolean isRestorable() {
        if (this.hasDestination) {
            return false;
        }
        return true;
    }

    public final boolean isOverlay() {
        return false;
    }

    private int getStartAction() {
        if (!this.navState.settings.walking) {
            return 114;
        }
        return 113;
    }
}
