/*
 * Lists either the stored favorite places (screen id 114) or the favorite history (any other id,
 * whose commands return 1271), and drives the menus and dialogs that act on the focused place.
 * fillList loads the records from gameState.nodes or from AppStorage, adds one numbered controller
 * entry per record and builds the menus through showMainMenu. handleCommand routes menu ids:
 * delete and delete-all first show a confirmation dialog whose buttons send 5056 or 5055, and
 * those commands save the reduced list and return 114 or 1271. Renaming opens an InputScreen whose
 * result comes back to onFavoritDialogResult, which checks the name, saves it and refills the list
 * while keeping the focus. Most actions work on the record that controller.getCurrentLabelInfo
 * reports as focused.
 */
package unnamed;

public final class FavoritesScreen extends LocationMenuScreen
{
    /**
     * The records in list order; entry i has controller id 500 + i. Null or empty selects the
     * empty-list menu and the empty dialog.
     */
    public TreeNode[] items;
    /**
     * Created by command 5011 and read in onFavoritDialogResult, so a rename result must follow a
     * 5011 command.
     */
    private InputScreen nameDialog;
    private boolean busy;

    public FavoritesScreen(ScreenController controller, int screenId)
    {
        super(controller, screenId);
    }
    
    /**
     * Builds the favorites variant (id 114) without a controller.
     */
    public FavoritesScreen()
    {
        this(null, 114);
    }

    public final void enter(ScreenController controller, int menuId)
    {    
        super.enter(controller, menuId);
        fillList(controller, -1);    	
    }
    
    /**
     * Fills the controller with one numbered entry per stored item. When the list is not empty and
     * index is not -1, controller.focusItem(index) runs after the entries are added.
     */
    private void fillList(ScreenController controller, int index)
    {
        TreeNode tmpList3 = null;
        String caption,itemText2,itemText3;    	
        
        PlaceRecord record;

        if(this.screenId == 114)
        {
            controller.showTextMessage(Localizer.getInstance().getString("TFavorit"));
            // For favorites, items is the same array as gameState.nodes, not a separate list.
            items = this.gameState.nodes;    
        }
        else
        {
            controller.showTextMessage(Localizer.getInstance().getString("TagFavoritHistory"));
            items = AppStorage.getInstance().loadFavoriteHistory();
        }

        if(this.items!=null)
        {
            for (int idx=0; idx < this.items.length; idx++)
            {
                itemText2 = "";
                // Every entry's data must be a PlaceRecord. Any other type throws here and stops
                // the fill.
                record = ((PlaceRecord)items[idx].value);
                String name = (String)record.getTitle();
                itemText3 = record.categoryCode;
                caption = (String)((PlaceRecord)items[idx].value).getLabel();
                    
                // the name is shown for favorites and for history entries received by SMS
                if (!UnitFormatter.isEmpty(name) && (screenId == 114 ||  
                        ((screenId == 1271)&& (!UnitFormatter.isEmpty(itemText3) && (itemText3).equals("ItemFromSms")))))
                {
                    itemText2 = name;
                }
                // An empty label is replaced by the localized text for the record's category code.
                if(UnitFormatter.isEmpty(caption))
                {
                    String key = record.categoryCode;
                    caption = Localizer.getInstance().getString(key);
                }
                if(!UnitFormatter.isEmpty(itemText2))
                {
                    caption = itemText2 + " - "+ caption;
                }
                // For idx 0, name "Home" and label "Station", the entry reads "1. Home - Station";
                // the value keeps the original record, so later lookups through
                // getCurrentLabelInfo get the PlaceRecord.
                tmpList3 = new TreeNode(String.valueOf(idx+1)+"." +" "+ caption, items[idx].value);
                // Entry ids are 500 + idx. handleCommand treats every such id as a list
                // selection.
                controller.addIconItem(500+idx,
                                       tmpList3, 0, AppConstants.ICON_GAP); 
            }
        }  
        							
        // An empty or missing list shows a dialog with the localized empty message instead of
        // entries.
        if (this.items == null || this.items.length == 0)
        {
            String msg = (screenId == 114 ?
                                "EFavoritEmpty" : "EHistoryFavoritEmpty");

            showDialog(Localizer.getInstance().getString(msg),
                    -1,
                    AppConstants.DIALOG_ID,
                    null,
                    (byte) 5,
                    5000L,
                    screenId,
                    false,
                    true);
        }
        else
        {
            if (index!=-1)    	                            
            {
                controller.focusItem(index);
            }    	            
        }
		
        controller.showNotice(300,
                              Localizer.getInstance().getString("BBack"));        
		
        // true makes the menus be created rather than updated, which is needed on the first fill
        // of a screen.
        showMainMenu(true);
        }
    
    /**
     * Returns 0 or another id for the cases listed here; any other id goes to
     * LocationMenuScreen.handleCommand.
     */
    public final int handleCommand(int id, int action, int count)
    {
        Localizer loc = Localizer.getInstance();

        // a list entry was selected
        if (id >= 500 && items != null && id < 500 + items.length)
        {
            showMainMenu(false);
        }
            
        switch(id)
        {
            // Refreshes the menus when the list has entries and returns 0 either way.
            case -1:
                if (items != null && items.length > 0)
                {
                    showMainMenu(false);
                }
                return 0;

            case 1:
                return 102;
            
            case 5011:
            {
                // The name dialog (id 5049) opens holding the focused record's current name. Its
                // result arrives in onFavoritDialogResult.
                PlaceRecord inputRecord = getPlace(2);
                nameDialog = new InputScreen(5049, loc.getString("WFavoritName"), 
                                             0, inputRecord.getTitle());
                nameDialog.setListener(this);
                nameDialog.getActionId();
                return 0;
            }

            case 5047:
            {
                String msgDelOne = Localizer.getInstance().getString("MsgConfirmFavDelOne");
                if (screenId != 114)
                {
                    msgDelOne = Localizer.getInstance().getString("MsgConfirmHistoryFavDelOne");
                }
                showDialog(msgDelOne,
                        -1,
                        AppConstants.DIALOG_ID,
                        new TreeNode(Localizer.getInstance().getString("Del"), new Integer(5056)),
                        new TreeNode(Localizer.getInstance().getString("BNo"), new Integer(0)),
                        (byte) 2,
                        screenId,
                        false,
                        true);
                return 0;
            }
                
            case 5048:
            {
                String msgDelAll = Localizer.getInstance().getString("MsgConfirmFavDel");
                if (screenId != 114)
                {
                    msgDelAll = Localizer.getInstance().getString("MsgConfirmHistoryFavDel");
                }
                showDialog(msgDelAll,
                        -1,
                        AppConstants.DIALOG_ID,
                        new TreeNode(Localizer.getInstance().getString("DelAll"), new Integer(5055)),
                        new TreeNode(Localizer.getInstance().getString("BNo"), new Integer(0)),
                        (byte) 2,
                        screenId,
                        false,
                        true);
                return 0;
            }

            case 5051:
                return 0;

            // Saving an empty array clears the whole list; favorites go through gameState and
            // history through AppStorage.
            case 5055:
            {
                PlaceRecord[] noRecords = new PlaceRecord[0];
                if (screenId == 114)
                {
                    this.gameState.addFavorites(noRecords);
                    return 114;
                }
                AppStorage.getInstance().saveFavorites(noRecords, true);
                return 1271;
            }

            // Removes only the focused record after the user confirmed through the 5047 dialog.
            case 5056:
                deleteSelectedEntry();
                if (screenId == 114)
                {
                    return 114;
                }
                return 1271;

            // On the favorites screen the shortcut menu's last tab is recorded before the
            // superclass handles the command.
            case 800007:
                if (screenId == 114)
                {
                    ShortcutMenu.setLastTab((byte) 1, 108);
                }
                return super.handleCommand(id, action, count);

            default:
            	return super.handleCommand(id, action, count);
        }
    }
        
    public final String toString()
    {
        return "FavoritesScreenManager(" + screenId + ")";
    }

    /**
     * subMenu sets only the tree's name: "MOptions" when the tree is nested under the main menu,
     * and empty when it is shown on its own. Add-to-favorites appears only on the history screen
     * and rename only on favorites; the route-from-map and send-via-SMS entries appear only when
     * game.checkAllowed returns something other than -1 for their ids.
     */
    private TreeNode buildOptionsMenu(boolean subMenu)
    {
        MapController game = MainScreenManager.getInstance().game;
        Localizer loc = Localizer.getInstance();

        TreeNode menuData = new TreeNode((subMenu ? loc.getString("MOptions") 
                                                   : ""));

        //
        // history menu
        //
        addHistoryItems(menuData);
        
        menuData.addChild(new TreeNode(loc.getString("DriveTo"),
                                 new Integer(800006)));        
        
        menuData.addChild(new TreeNode(loc.getString("WalkTo"),
                                 new Integer(8000062)));        
            
        // add to favorites item
        if(screenId != 114)
        {
            menuData.addChild(createAddToFavoritItem());
        }

        // map menu
        menuData.addChild(createMapMenuItem());
        menuData.addChild(createRouteMenu());
            
        if(game.checkAllowed(2000010) != -1)
        {
            menuData.addChild(new TreeNode(loc.getString("TRouteWthFromMap"),
                    				 new Integer(5045)));
        }

        menuData.addChild(new TreeNode(loc.getString("Call"),
                                 new Integer(800004)));            			    
        
		// see more information	
		menuData.addChild(new TreeNode(loc.getString("MoreInfo"), 
								 new Integer(5052)));	
        
	    // delete menu item
	    menuData.addChild(new TreeNode(loc.getString("Del"), 
	    		                 new Integer(5047)));
	    
	    // delete all items
        menuData.addChild(new TreeNode(loc.getString("DelAll"),
                                 new Integer(5048)));

        // add name to the location
        if(screenId == 114)
        {
            menuData.addChild(new TreeNode(loc.getString(Localizer.tagRenameFavorite), 
                                     new Integer(5011)));
        }
        
        if(game.checkAllowed(2100000) != -1)
        {
        	menuData.addChild(new TreeNode(loc.getString("sendViaSMS"), 
					 				 new Integer(5061)));
        }

        return menuData;
    }

    /* removes the selected entry and stores the remaining ones */
    private void deleteSelectedEntry()
    {
        int tmpIdx = 0;
        PlaceRecord[] entries = new PlaceRecord[items.length - 1];
        PlaceRecord tmpRecord = (PlaceRecord) this.controller.getCurrentLabelInfo().value;
        for (int i=0; i < items.length; i++)
        {
            if (!((PlaceRecord)items[i].value).sameFields(tmpRecord))
            {
                entries[tmpIdx] = (PlaceRecord)items[i].value;
                tmpIdx++;
            }
        }        
        // The reduced list replaces the stored one, in gameState for favorites and in AppStorage
        // for history.
        if (screenId == 114)
        {
            this.gameState.addFavorites(entries);
        }
        else
        {
            AppStorage stor = AppStorage.getInstance();

            stor.saveFavorites(entries, true);
        }
    }

    /**
     * type is ignored; the result is always the focused entry's value cast to PlaceRecord.
     */
    public final PlaceRecord getPlace(int type)
    {
        PlaceRecord tmpType = (PlaceRecord)this.controller.getCurrentLabelInfo().value;
        return tmpType;
    }

    
    /**
     * Enables Call (800004) when field 20 of the focused record is non-empty. More info (5052) is
     * enabled only for typeCode 12 records that have a valid coupon or an info text other than the
     * localized "NoMoreInfoFound"; every other type gets it disabled.
     */
    private void showWeatherIcon()
    {
        try
        {
            PlaceRecord record = (PlaceRecord)this.controller.getCurrentLabelInfo().value;      
            boolean canCall = record.getField(20).length()>0;

			this.controller.activateItems(800004, canCall);

            boolean extraData = record.typeCode == 12;
            if (extraData)
            {
                ForecastItem vo = ((ForecastItem) record);
    			extraData = vo.isValidCoupon() || !record.buildInfoText(false).equals(Localizer.getInstance().getString("NoMoreInfoFound"));
            } 
			this.controller.activateItems(5052, extraData);
            
            this.controller.setFlagOff(122);
        }
        catch (Exception e)
        {
        	this.controller.setFlagOn(122);
        }
    }
     
    /**
     * Re-reads the entries for the restored row on every resume, as the other lists do.
     */
    public final void show()
    {
        super.show();
        // updateMenu only rebuilds the menus from the current items; the entries themselves are
        // not reloaded here.
        updateMenu();
    }

    public final void updateMenu()
    {
        if(items!=null && items.length > 0)
        {
            showMainMenu(false);
        }
    }
        
    /* nicknames management */
    private void setSelectedName(String result)
    {
        TreeNode[] entries = this.gameState.nodes;
        PlaceRecord[] records = new PlaceRecord[entries.length];
        PlaceRecord record = (PlaceRecord) this.controller.getCurrentLabelInfo().value;
        for (int i=0; i < entries.length; i++)
        {
            if (((PlaceRecord)entries[i].value).sameFields(record))
            {
                ((PlaceRecord)entries[i].value).title = result;
            }
            records[i] = (PlaceRecord)entries[i].value;
        }
        this.gameState.addFavorites(records);
    }

    /**
     * Only the favorites screen handles renaming itself; other screens pass the result to the
     * superclass. Result 0 changes nothing, and result 1 applies the text typed in nameDialog.
     */
    public final void onFavoritDialogResult(int result)
    {
        if (screenId != 114)
        {
            super.onFavoritDialogResult(result);
            return;
        }
        int selectedIndex = 0;
        int button = 0;
       
        Localizer loc = Localizer.getInstance();

        busy = false;
        String text = ((InputScreen) nameDialog).text;
        PlaceRecord referredObject;
        int nextIdx;
        switch(result)
        {
            case 0:
                break;
            case 1:
                referredObject = getPlace(2);
                // Keeping the current name passes, even though that name is already present in the
                // list.
                boolean sameName = referredObject.getTitle().equals(text);
                if (isNameUnique(text) || sameName)
                {
                    // An empty name is refused for records whose category is FavoritFromMap,
                    // LocationWithoutAddress or GPSPos, and the rename stops after the error
                    // dialog.
                    if((UnitFormatter.isEmpty(text))&&
                        ("FavoritFromMap".equals(referredObject.categoryCode)||
                        "LocationWithoutAddress".equals(referredObject.categoryCode)||
                        "GPSPos".equals(referredObject.categoryCode) ))
                    {
                            String shortMsg = loc.getString("EFavoritNameEmpty");
                            showDialog(shortMsg,
                                    -1,
                                    AppConstants.DIALOG_ID,
                                    new TreeNode(loc.getString("CommandOk"), new Integer(0)),
                                    null,
                                    (byte) 5,
                                    screenId,
                                    false,
                                    true);
                            break;
                    }
                    setSelectedName(text);
                    
                    MapController game = MainScreenManager.getInstance().game;
                    game.recordChanged(this.screenId, referredObject);
                    // The focus index is read before resetAll clears the entries, so that fillList
                    // can focus the same row again.
                    nextIdx = this.controller.getCurrentIndex();
                    this.controller.resetAll();
                    fillList(this.controller, nextIdx);
                }
                else
                {
                    // A name that another favorite already uses is refused with the EFavoritExist
                    // dialog, and nothing is saved.
                    String shortMsg = loc.getString("EFavoritExist");
                    showDialog(shortMsg,
                            -1,
                            AppConstants.DIALOG_ID,
                            new TreeNode(Localizer.getInstance().getString("CommandOk"), new Integer(0)),
                            null,
                            (byte) 5,
                            screenId,
                            false,
                            true);
                }
                break;
        }
        // Runs for every result, so the dialog stops reporting to this screen.
        nameDialog.setListener((LocationMenuScreen) null);
    }

    /**
     * An empty name always counts as unique, and a missing node array makes every name unique.
     */
    private boolean isNameUnique(String name)
    {
        TreeNode[] entries;
        boolean result = true;
        if ((entries = this.gameState.nodes) != null)
        {
            for (int i=0; i < entries.length; i++)
            {
                PlaceRecord r = (PlaceRecord) entries[i].value;
                if (r.getTitle().equals(name) && !UnitFormatter.isEmpty(name))
                {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }
    
    public final boolean handlesBack()
    {
    	return false;
    }
        
    /**
     * With entries, a focused record whose extra data is valid gets the full options menu, and any
     * other record gets the shorter call menu. Without entries, the menu offers only Add
     * (favorites only) and MMain. firstCall chooses between creating a menu and replacing its
     * items.
     */
    private void showMainMenu(boolean firstCall)
    { 
        boolean hasAddress = false;

        if(!(items == null || items.length == 0))
        {
            try
            {
                // Any exception, such as no focused entry or missing extra data, leaves hasAddress
                // false, so the call menu is used.
                hasAddress = ((PlaceRecord) this.controller.getCurrentLabelInfo().value).getExtraData().isValid();
            }catch(Exception ex)
            {
            }
            if (hasAddress)
            {
                showMenuWithOptions(firstCall);
            }
            else
            {                          
                showCallMenu(firstCall);
            }
        
            // Call is switched off first; showWeatherIcon then turns it back on when the focused
            // record has field 20.
            this.controller.activateItems(800004, false);
            showWeatherIcon();
        }
        else
        {
            TreeNode subItems = new TreeNode();
            if (screenId == 114)
            {
                subItems.addChild(new TreeNode(Localizer.getInstance().getString("Add"),
                                         new Integer(1)));
            }
            subItems.addChild(new TreeNode((Localizer.getInstance().getString("MMain")),
                                         new Integer(301)));
            if (firstCall)
            {
                this.controller.showMessage(120, 
                                               Localizer.getInstance().getString("BMenu"), subItems);
            }            
            else
            {
                 this.controller.updateMenuItem(120, subItems);
            }
        }
    }
    
    /**
     * Builds the options tree twice: the unnamed copy is shown as menu 122 on its own, and the
     * copy named "MOptions" is nested in the main menu 120 between Add and MMain.
     */
    private void showMenuWithOptions(boolean firstCall)
    {
        Localizer loc = Localizer.getInstance();
        
        TreeNode subItems = new TreeNode();
        TreeNode optionSubItems = buildOptionsMenu(true);        
        TreeNode optionSubItems2 = buildOptionsMenu(false);        
        optionSubItems2.name = "";        
        if (firstCall)
        {

            this.controller.showAlert(122, "", optionSubItems2);
        }
        else
        {
            this.controller.updateMenuItem(122, optionSubItems2);
        }
        
        if (screenId == 114)
        {
            subItems.addChild(new TreeNode(Localizer.getInstance().getString("Add"),
                                     new Integer(1)));
        }

        subItems.addChild(optionSubItems);       
        
        subItems.addChild(new TreeNode(loc.getString("MMain"), 
                                 new Integer(301))); 
        if (firstCall)
        {
            this.controller.showMessage(120, 
                                           loc.getString("BMenu"), subItems);
        }
        else
        {
             this.controller.updateMenuItem(120, subItems);
        }
        
        
    }
    
    /**
     * The same optionSubItems node is handed to menu 122 and also nested in the main menu; its
     * name is set to "MOptions" only after it is passed to menu 122.
     */
    private void showCallMenu(boolean firstCall)
    {
        Localizer loc = Localizer.getInstance();
     
        TreeNode mainMenuSubItems = new TreeNode();
        TreeNode optionSubItems = new TreeNode();
        
        
        optionSubItems.addChild(new TreeNode(loc.getString("Call"), 
                                       new Integer(800004)));  
        optionSubItems.addChild(new TreeNode(loc.getString("MoreInfo"), 
                                       new Integer(5052)));	
        if (screenId != 114)
        {
            optionSubItems.addChild(createAddToFavoritItem());
        }
        
        optionSubItems.addChild(new TreeNode(loc.getString("Del"), 
                                       new Integer(5047)));
        
        optionSubItems.addChild(new TreeNode(loc.getString("DelAll"), 
                                       new Integer(5048)));
        
        if (screenId == 114)
        {
            optionSubItems.addChild(new TreeNode(loc.getString(Localizer.tagRenameFavorite), 
                                           new Integer(5011)));
        }
        if (firstCall)
        {
            this.controller.showAlert(122, "", optionSubItems);
        }
        else
        {
             this.controller.updateMenuItem(122, optionSubItems);
        }
        
        optionSubItems.name = loc.getString("MOptions");
        
        if (screenId == 114)
        {
            mainMenuSubItems.addChild(new TreeNode(Localizer.getInstance().getString("Add"),
                                             new Integer(1)));
        }
        
        mainMenuSubItems.addChild(optionSubItems);
        mainMenuSubItems.addChild(new TreeNode(loc.getString("MMain"),
                                         new Integer(301)));
        
        if (firstCall)
        {
            this.controller.showMessage(120,
                                           loc.getString("BMenu"), mainMenuSubItems);
        }
        else
        {
             this.controller.updateMenuItem(120, mainMenuSubItems);
        }
    }
    
	/**
	 * Only favorites store a selection. The focused record is matched by identity against items,
	 * and its index is kept as a byte, so index 130 would be stored as -126.
	 */
	public final void storeSelectedIndex()
	{
	    if (!(screenId == 114)) 
	    {
	        return;
	    }
        TreeNode item;
        if (((item = this.controller.getCurrentLabelInfo()) != null))
        {
            if (item.value!=null&&(item.value instanceof PlaceRecord))
            {
                PlaceRecord record = (PlaceRecord)item.value;
	            
                if (this.items != null)
                {
                    for (int i = 0; i < this.items.length; i++)
                    {
                        if (this.items[i] != null && record == this.items[i].value)
                        {
                            this.gameState.selectedFavorite = (byte)i;
                            return;
                        }
                    }
                }
            }
        }
	}
	
}
