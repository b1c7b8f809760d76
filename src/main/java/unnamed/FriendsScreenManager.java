/*
 * Builds and drives the friends list screen. enter fills the list from the game's secondaryRequest
 * results and gives each row a command id from 500 upward. Both softkey menus are rebuilt whenever
 * the selection changes: menu 122 holds row options and menu 120 the Menu. The alert flag passed
 * through refreshFriends chooses between showing a menu fresh and updating it in place. The static
 * skipNextUpdate stops the next enter from requesting locations after an update event (kind 41)
 * has already brought results. The connection state decides whether entering requests an update or
 * shows a register or teaser dialog.
 */
package unnamed;

public final class FriendsScreenManager extends LocationMenuScreen {
    /**
     * Static, so it outlives this instance; set by event 41 and cleared by the next enter that
     * runs with connectionState 2.
     */
    private static boolean skipNextUpdate;
    /**
     * Number of rows last listed; handleCommand treats commands 500 to 500 + friendCount - 1 as
     * row selections.
     */
    private int friendCount;
    /**
     * Id from showDialog for the pending or teaser dialog, closed when event 41 arrives; -1 until
     * one is shown.
     */
    private int dialogId = -1;

    public FriendsScreenManager(ScreenController screenController, int i) {
        super(screenController, i);
    }

    public final void enter(ScreenController screenController, int id) {
        super.enter(screenController, id);
        Localizer localizer = Localizer.getInstance();
        screenController.showTextMessage(localizer.getString("friendsScreen"));
        ListScroller results;
        if ((results = MainScreenManager.getInstance().game.secondaryRequest) != null) {
            if (results.items != null && results.items.length != 0) {
                FriendListItem[] friends;
                this.friendCount = (friends = (FriendListItem[]) results.items).length;
                int count = this.friendCount;
                // count starts at the array length and drops by one for each row whose
                // serializeSlots is true; null rows stay counted. E.g. 4 rows with 1 true give
                // "Founds 3 friends".
                for (int index = 0; index < friends.length; index++) {
                    if (friends[index] != null && friends[index].serializeSlots()) {
                        count--;
                    }
                }
                // The singular keys are used only when count is exactly 1, so 0 takes the plural.
                screenController.addLabelAlt(1, AppConstants.LIST_STYLE, AppConstants.LIST_LAYOUT, new StringBuffer().append(localizer.getString(count == 1 ? "Found" : "Founds")).append(" ").append(count).append(" ").append(localizer.getString(count == 1 ? "friend" : "friends")).toString());
                for (int index = 0; index < friends.length; index++) {
                    if (friends[index] != null) {
                        // The id 500 + index ties each row to handleCommand's selection range, and
                        // the same serializeSlots test picks the online or offline icon.
                        friends[index].paintItem(screenController, 500 + index, index, friends[index].serializeSlots() ? AppConstants.FRIEND_ICON_ONLINE : AppConstants.FRIEND_ICON_OFFLINE, 0);
                    }
                }
            } else if (results.source == null || UnitFormatter.isEmpty(results.source.name)) {
                screenController.addLabelAlt(1, AppConstants.LIST_STYLE, AppConstants.LIST_LAYOUT, localizer.getString("noFriends"));
            } else {
                screenController.addLabelAlt(1, AppConstants.LIST_STYLE, AppConstants.LIST_LAYOUT, results.source.name);
            }
        } else {
            screenController.addLabelAlt(1, AppConstants.LIST_STYLE, AppConstants.LIST_LAYOUT, localizer.getString("noFriends"));
        }
        updateFriendOptions();
        // Back takes the right soft key: the left one holds the row options 122 (showAlert in show).
        screenController.showNotice(300, localizer.getString("BBack"));
        // State 2 asks for fresh locations unless an update event has just filled the list; state
        // 1 offers registration (command 70) besides Back; any other state shows only a teaser
        // with Back.
        if (this.gameState.connectionState == 2) {
            if (!skipNextUpdate) {
                this.gameState.sendLocationRequest();
            }
            skipNextUpdate = false;
        } else if (this.gameState.connectionState == 1) {
            this.dialogId = showDialog(localizer.getString("friendsPendingMessage"), -1, AppConstants.DIALOG_STYLE, new TreeNode(localizer.getString("BBack"), new Integer(300)), new TreeNode(localizer.getString("MsgTeaserRegisterNow"), new Integer(70)), (byte)5, this.screenId, false, true);
        } else {
            this.dialogId = showDialog(localizer.getString("friendsTeaserMessage"), -1, AppConstants.DIALOG_STYLE, new TreeNode(localizer.getString("BBack"), new Integer(300)), null, (byte)5, this.screenId, false, true);
        }
    }

     /**
      * The per-friend options are used only when the focused row holds a FriendListItem whose
      * extra data exists and isValid; otherwise the general menu is built. z is passed on as the
      * alert flag.
      */
     private void refreshFriends(boolean z) {
        boolean selected = false;
         try {
            // Throws when nothing or a non-friend row is focused; selected then stays false.
            selected = ((FriendListItem) this.controller.getCurrentLabelInfo().value).serializeSlots();
        } catch (Exception ex) {
        } 
        if (this.controller.getCurrentLabelInfo() == null || !(this.controller.getCurrentLabelInfo().value instanceof FriendListItem) || ((FriendListItem) this.controller.getCurrentLabelInfo().value).getExtraData() == null || !((FriendListItem) this.controller.getCurrentLabelInfo().value).getExtraData().isValid()) {
            showMenu(z);
        } else {
            showOptions(z, selected);
        }
    }

    public final int handleEvent(AdGroup event) {
        // Event 41 carries the update result: the waiting dialog closes, a 2000 ms message reports
        // it, and the next enter skips its own request.
        if (event.kind == 41) {
            closeDialog(this.dialogId);
            // Any count above 0 shows the updated message.
            showDialog(Localizer.getInstance().getString(event.count > 0 ? "friendsUpdatedMsg" : "NoFriendsMsg"), -1, AppConstants.DIALOG_STYLE, null, (byte)5, 2000L, this.screenId, false, true);
            FriendsScreenManager.skipNextUpdate = true;
            return this.screenId;
        } 
	 // Event 43 is absorbed by staying on this screen.
	 if (event.kind == 43) {
            return this.screenId;
        }
        return super.handleEvent(event);
    }

    public final int handleCommand(int command, int arg1, int arg2) {
            // A row selection rebuilds the menus, ignoring any exception, and still reaches the
            // switch, whose default hands it to the superclass.
            if (command >= 500 && command < 500 + this.friendCount) {
                try {
                    this.refreshFriends(false);
                } catch (Exception ex) {
                }
                this.updateFriendOptions();
            }
            switch (command) {
                case -2:
                case -1:
                    // Commands -1 and -2 rebuild the menus without an alert and keep this screen.
                    this.refreshFriends(false);
                    this.updateFriendOptions();
                    return 0;
                case 96:
                    int code = this.gameState.sendLocationRequest();
                    // Only result code 2 from sendLocationRequest shows the updated message here.
                    if (code == 2) {
                        showDialog(Localizer.getInstance().getString("friendsUpdatedMsg"), -1, AppConstants.DIALOG_STYLE, null, (byte)5, 2000L, this.screenId, false, true);
                    }
                    return 0;
                case 5045:
                    // Stores the focused place under this screen's id before the superclass
                    // handles 5045.
                    MainScreenManager.getInstance().game.setValue(this.screenId, this.getPlace(-1));
                    return super.handleCommand(command, arg1, arg2);
                case 800007:
                    ShortcutMenu.setLastTab((byte)1, 102);
                    return super.handleCommand(command, arg1, arg2);
                default:
				return super.handleCommand(command, arg1, arg2);
            }
    }

     /**
      * The same TreeNode is passed for key 122 and then extended with MMain before it is used for
      * key 120.
      */
     private void showMenu(boolean alert) {
         Localizer localizer = Localizer.getInstance();
        TreeNode menu;
        (menu = new TreeNode()).addChild(new TreeNode(localizer.getString("SendMyPosition"), new Integer(42)));
        menu.addChild(new TreeNode(localizer.getString("UpdateFriends"), new Integer(96)));
         menu.addChild(new TreeNode(localizer.getString("friendsSettings"), new Integer(70)));
         if (alert) {
            this.controller.showAlert(122, "", menu);
        } else {
            this.controller.updateMenuItem(122, menu);
        }

         menu.addChild(new TreeNode(localizer.getString("MMain"), new Integer(301)));
        if (alert) {
            this.controller.showMessage(120, localizer.getString("BMenu"), menu);
        } else {
            this.controller.updateMenuItem(120, menu);
        }
    }

     /**
      * Key 122 gets the friend items, with the three position items inserted at 0 when the uiState
      * stack is empty and at 1 otherwise. Key 120 gets the position items first, then an Options
      * submenu holding the same friend items, then MMain.
      */
     private void showOptions(boolean alert, boolean show) {
        Localizer localizer = Localizer.getInstance();
         TreeNode[] items;
        TreeNode rootMenu = new TreeNode(items = this.buildMenuItems(show));
        rootMenu.name = localizer.getString("MOptions");
         TreeNode alertMenu = new TreeNode("");
        for (int itemInd = 0; itemInd < items.length; itemInd++) {
            alertMenu.addChild(items[itemInd]);
        }
         addPositionItems(alertMenu, MainScreenManager.getInstance().uiState.isEmpty() ? 0 : 1);
         if (alert) {
             this.controller.showAlert(122, "", alertMenu);
        } else {
            this.controller.updateMenuItem(122, alertMenu);
        }

         TreeNode menu;
        FriendsScreenManager.addPositionItems(menu = new TreeNode(), 0);
        menu.addChild(rootMenu);
         menu.addChild(new TreeNode(localizer.getString("MMain"), new Integer(301)));
         if (alert) {
            this.controller.showMessage(120, localizer.getString("BMenu"), menu);
        } else {
            this.controller.updateMenuItem(120, menu);
        }

     }

	/**
	 * z true (the focused friend's serializeSlots) leaves out Drive to and Walk to. Items guarded
	 * by checkAllowed appear only when the check does not return -1. The children are copied into
	 * an array so showOptions can place them in two menus.
	 */
	private TreeNode[] buildMenuItems(boolean z) {
        Localizer localizer = Localizer.getInstance();

        TreeNode menu;
        LocationMenuScreen.addHistoryItems(menu = new TreeNode());
        if (!z) {
            menu.addChild(new TreeNode(Localizer.getInstance().getString("DriveTo"), new Integer(800006)));
            menu.addChild(new TreeNode(Localizer.getInstance().getString("WalkTo"), new Integer(8000062)));
        }
         menu.addChild(createMapMenu());
        if (this.gameState.checkAllowed(2000010) != -1) {
            menu.addChild(new TreeNode(localizer.getString("TRouteWthFromMap"), new Integer(5045)));
        }
         menu.addChild(createRouteMenu());
        if (this.gameState.checkAllowed(2100000) != -1) {
            menu.addChild(new TreeNode(localizer.getString("sendViaSMS"), new Integer(5061)));
        }
         TreeNode[] treeNodes = new TreeNode[menu.getChildCount()];
        for (int index = 0; index < menu.getChildCount(); index++) {
            treeNodes[index] = menu.getChild(index);
        }
        return treeNodes;
    }

	/**
	 * Inserts three items at consecutive positions from index, e.g. index 1 gives positions 1, 2
	 * and 3.
	 */
	private static void addPositionItems(TreeNode treeNode, int index) {
        treeNode.insertChild(new TreeNode(Localizer.getInstance().getString("SendMyPosition"), new Integer(42)), index++);
        treeNode.insertChild(new TreeNode(Localizer.getInstance().getString("UpdateFriends"), new Integer(96)), index++);
        treeNode.insertChild(new TreeNode(Localizer.getInstance().getString("friendsSettings"), new Integer(70)), index);
    }
	
	private void updateFriendOptions() {
		// Keeps the row options key (122) in step with the focus; called after each list build and
		// row selection.
		if (this.controller.getCurrentLabelInfo() == null || !(this.controller.getCurrentLabelInfo().value instanceof FriendListItem)) {
            this.controller.setFlagOn(122);
        } else {
            this.controller.setFlagOff(122);
        }
	}

	 public final PlaceRecord getPlace(int index) {
      try {
		 // index is ignored; no focus or a value that is not a PlaceRecord ends in the caught
		 // exception and null.
		 return (PlaceRecord) this.controller.getCurrentLabelInfo().value;
          } catch (Exception e) {
        }
        return null;
    }
	
	 public final void show() {
        super.show();
        // On show both menus are built with alert true, so they are shown rather than just
        // updated.
        this.refreshFriends(true);
    }

     public final String toString() {
        return "FriendsScreenManager";
    }

}
