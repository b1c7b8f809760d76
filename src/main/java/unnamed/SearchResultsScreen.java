/*
 * Screen listing one page of search results held in the app state's current transaction. The
 * constructor sets the help page and builds the list: subtitle, page counter, previous and next
 * buttons and one item per non-null result. Focus changes (command -1) and the menu key switch
 * between a Select menu for results without a geo point and a full Options menu for those with
 * one, and refreshButtons enables the per-result entries. Commands 60 and 61 request another page;
 * 64 and 65 send a map request for the chosen city or destination and move to screen 104.
 */
package unnamed;

public final class SearchResultsScreen extends ListScreen
{
    /**
     * Set when the results are cities to choose from; items then become prompt items and the
     * options start with Select city (64).
     */
    private boolean showCityPrompt;
    private int nextCommand = 0;
    private String cityLabel;
    private int pendingCommand = 0;
    private String pendingLabel;
    /**
     * Becomes 0 when the transaction's spare is positive outside stage 10231, which adds Call,
     * Coupon and More info to the options; otherwise stays -1.
     */
    private byte optionsType = -1;
    /**
     * True while the Options menu is shown, false while the Select menu is; command -1 compares it
     * with the focused result to rebuild only when the kind changes.
     */
    private boolean optionsVisible;
    
    
    public SearchResultsScreen (AppHost navigator, int stage)
    {
	    super(navigator, stage);
            
            setTitleForType(stage);
	    buildResults (navigator);
    }
	
    private void buildResults (AppHost navigator)
    {
        Localizer localizer = Localizer.getInstance();
	navigator.setTitle (localizer.getString("Rslts"));
	Record transaction =AppContext.getInstance().appState.transaction;
	if (transaction!=null) {
	    ResultEntry[] items = transaction.items;
	    // Without an item array the subtitle is the transaction's info text, else No results when
	    // bound is 0; otherwise the bottom message image is hidden.
	    if (items==null) {
                if (transaction.info != null && !StringUtil.isBlank (transaction.info.text))
                {
                    navigator.addSideLabel (62, "subtitle", "top-absolute", transaction.info.text);
                } else if (transaction.bound == 0)  {
                    navigator.addSideLabel(62,  "subtitle", "top-absolute", localizer.getString("NoRslt"));
                } else {
                    AppContext.getInstance().appState.getNavigator().setVisible("image-message-bottom",false);
                }    
	    } else {
	        int length = items.length;
	        int filled = 0;
	        for (int i=0; i<length; i++) {
	            if (items[i]!=null) filled++;
	        }
	        if (filled == 0) {
	            navigator.addSideLabel(62,  "subtitle", "top-absolute", localizer.getString("NoRslt"));
	        } else {
	            int addresses = 0;
	            if (this.stage==10231) {
	                navigator.setTitle( localizer.getString("TRouteWthFromMap"));   
                    } else if (transaction.spare > 0) {
	                optionsType = 0;
	            }
                    // Info type 112 with subtype 18 and a non-blank field 5 in the pending query
                    // turns the list into a city choice.
                    if (transaction.info!=null && transaction.info.type ==112 &&  transaction.info.subtype==18 && !StringUtil.isBlank(transaction.pending.getField(5))) {
                        showCityPrompt = true;
                        nextCommand = 64;
                        cityLabel = localizer.getString("BSelectCity");
                        navigator.setTitle( localizer.getString("BSelectCity"));
	            }
	            // Route lists (stage 10231 or spare 6) show the pending query's name instead of a
	            // result count and get no page counter.
	            boolean routeItem = this.stage==10231 || transaction.spare ==6;
	            if (routeItem) { 
	                navigator.addSideLabel(62,  "subtitle", "top-absolute", transaction.pending.getName2());
			
	            } else if (transaction.bound == 1) {
		        navigator.addSideLabel(62, "subtitle", "top-absolute", localizer.getString("Found") + " " + transaction.bound + " " +  localizer.getString("Rslt"));
	            } else {
		        navigator.addSideLabel(62, "subtitle", "top-absolute", localizer.getString("Founds") + " " + transaction.bound + " " + localizer.getString("Rslts"));
	            }	
	            // Pages hold 9: bound/9 is an int division, 0 becomes 1, and a remainder adds one
	            // more page only above 9 results. Bound 20 gives 2 + 1 = 3, bound 5 gives 1, bound
	            // 18 gives 2.
	            double amountOfPages = (transaction.bound/9);
	            int modResult = transaction.bound % 9;
	            if (amountOfPages == 0) amountOfPages = 1;
	            if (modResult >= 1 && transaction.bound > 9) amountOfPages += 1;
	            if (!routeItem) navigator.addSideLabel(63, "subtitle-last", "top-absolute", localizer.getString("Page") + " " + transaction.nesting + "/" + (int)amountOfPages);
				
			
			
	            boolean nextPrevious = false;
	            // A previous-page button (60) appears when depth is above 0, a next one (61) when
	            // depth + 9 is still below bound.
	            if (transaction.depth > 0) {
		        navigator.addLinkButton( 60, "top-full", "button", localizer.getString("LstPrv"));
		        nextPrevious = true;
		    }
                    int spaceCounter = 500;
	            // Items get ids from 500 upwards and numbers from 1, counting only non-null
	            // results, so gaps in the array leave no gaps in the numbering.
	            for (int i=0; i<length; i++)
	            {
		        if (items[i]==null) continue;
		
		        if (showCityPrompt) navigator.addPromptItem( spaceCounter, new MenuNode((addresses+1)+ ". "+MessageFormatter.formatWithTemplate( (GpsPosition) items[i], (byte)0), items[i]), "top-full", "select_label_wrapped");
		        else items[i].apply( view, spaceCounter, addresses+1, "select_label_wrapped", "top-full");
		        ++addresses;
		        ++spaceCounter;
	            }
	            if (transaction.depth + 9 < transaction.bound) {
		        navigator.addButton( 61, "top-full", localizer.getString("LstNxt"));
		        nextPrevious = true;
	            }
	            if (nextPrevious) navigator.deleteItem( 500);
	        }
	    }
	}
        navigator.showSecondaryMessage( 300, localizer.getString("BBack"));
        // Back (300) is always offered; with no transaction a status message with its own Back
        // button is shown too.
        if (transaction==null)
            navigator.showStatusMessage( localizer.getString("ENoSearchCommit"),(byte)2, new MenuNode(localizer.getString("BBack"),new Integer(300)),null);
            
    }
    
    public int onEvent( Event event) {
        // Events of type 9 or 10 reset the navigator and return this stage, so the same result
        // screen is built again.
        if ((event.type==10|| event.type==9)) {
            AppContext.getInstance().appState.getNavigator().reset();
            return stage;
        }    
        return super.onEvent( event); 
    }

   
    public int onCommand( int command, int action, int commandIndex)
    {
        GameState appState = AppContext.getInstance().appState;
        switch (command) {
            // Focus moved: menus are rebuilt only when the focused result's kind differs from the
            // menu shown, and data that is not a GpsPosition is logged. Call (5046) is then
            // cleared and refreshButtons sets the entries for the new focus.
            case -1: {
                try {
                GpsPosition pos = (GpsPosition) view.getCurrentItemData().value;
                if (pos.geoPoint==null && optionsVisible)
                    showSelectMenu(false);
                else if (pos.geoPoint!=null && !optionsVisible) showOptions( false);
                } catch (Exception e) {
                  Logger.logError( this, "is nt geoitem");
                }
                view.setItemsSelected( 5046, false);
                refreshButtons();  
                return 0;
            }
			
            // Commands 60 and 61 resend the pending query with the transaction's spare and limit,
            // mode 3 for previous and 2 for next, hiding the bottom message image meanwhile.
            case 60: {
                GpsPosition mapPos = appState.transaction.pending;
                int spare = appState.transaction.spare;
                int top = appState.transaction.limit;
                AppContext.getInstance().appState.getNavigator().setVisible("image-message-bottom",false);
                appState.sendMapRequestWithTimeout( mapPos, 3, spare, top );
                return 0;
            }
		
            case 61: {
                GpsPosition mapPos = appState.transaction.pending;
                int spare = appState.transaction.spare;
                int top = appState.transaction.limit;
                AppContext.getInstance().appState.getNavigator().setVisible("image-message-bottom",false);
		appState.sendMapRequestWithTimeout( mapPos, 2, spare, top );
                return 0;
            }
            // The chosen city is recorded as this stage's destination, merged with the pending
            // query and sent with the profile's zone id parsed from its text; then screen 104
            // follows.
            case 64: {
		GpsPosition mapPos = appState.transaction.pending;
	        GpsPosition city = (GpsPosition) view.getCurrentItemData().value;
                appState.updateDestination( stage, city);				
                mapPos = city.combineWith( mapPos);
                int x1 = Integer.parseInt(appState.userProfile.zoneIdText);
                AppContext.getInstance().appState.sendMapRequest( mapPos, -1,x1);
                return 104;
            }
            // Same steps as 64, but for a chosen destination result.
            case 65: {
                GpsPosition mapPos =  appState.transaction.pending;
                GpsPosition destination=  (GpsPosition) view.getCurrentItemData().value;
                appState.updateDestination( stage, destination);				
                destination = destination.combineWith(mapPos);
                int x1 = Integer.parseInt(appState.userProfile.zoneIdText);
                AppContext.getInstance().appState.sendMapRequest( destination, -1,x1);
                return 104;
                }
            default: return super.onCommand( command, action, commandIndex);
        }
    }
    
    
    /**
     * Enables Call when field 20 is non-empty, Coupon when a CouponContent attribute exists and
     * More info when a ResultList has details or attributes; a result that is no ResultList fails
     * the inner cast and gets More info disabled.
     */
    private void refreshButtons() {
          try {
            GpsPosition destination  =(GpsPosition) view.getCurrentItemData().value;
            String phoneString = destination.getField( 20);
            view.setItemsSelected( 5046, phoneString.length() > 0);
            view.setItemsSelected( 5051, destination.getAttributeByName( "CouponContent")!=null);
            try {
                ResultList resultList = (ResultList) destination;
                boolean hasReview = resultList.hasDetails() || destination.countAttributes(true) > 0;
                view.setItemsSelected( 5052, hasReview);
            } catch (Exception e) {
                view.setItemsSelected( 5052, false);
            }
            view.releaseSoftKey(122);
            view.setItemsSelected( 1200, true);
        } catch (ClassCastException e) {
            view.pressSoftKey(122);
            view.setItemsSelected( 1200, false);
        }            	
    }
		
    public String toString()
    {
        return "Result ("+ stage +")";
    }
    
    private MenuNode[] buildOptions(byte optionsType) {
        Localizer localizer = Localizer.getInstance();
        MenuNode[] options;
        // The container only collects children; its value 1200 matches the id refreshButtons
        // enables and disables.
        MenuNode container = new MenuNode("");
        container.value = new Integer( 1200);
        if (showCityPrompt) {
            nextCommand = 64;
            cityLabel = localizer.getString("BSelectCity");
            container.addChild( new MenuNode(cityLabel,new Integer(nextCommand)));
        } else addDefaultItems(container);
	container.addChild( new MenuNode(Localizer.getInstance().getString("Nav"), new Integer(5044)));
	container.addChild( getCommonItems());
	// The weather route entry (5045) needs weather support 1 and is left out on stage 10231.
	if ( (DeviceInfo.getWeatherSupport()== 1) && this.stage!=10231) {
            container.addChild( new MenuNode( localizer.getString("TRouteWthFromMap"),new Integer(5045)));
        }
        container.addChild( getStaticItems());
        container.addChild( getExtraItems());
	if (optionsType == 0) {
	    container.addChild( new MenuNode(localizer.getString("Call"),new Integer(5046)));
	    container.addChild( new MenuNode(localizer.getString("MCOUPON"),new Integer(5051)));
	    container.addChild( new MenuNode(localizer.getString("MoreInfo"),new Integer(5052)));	
	}
	options = new MenuNode[container.getChildCount()];
	for (int i=0; i<container.getChildCount(); i++)
	    options [i] = container.getChild(i);
	return options;
    }
	
    /**
     * Returns the single Select entry for command 65; the parent node only holds it.
     */
    private MenuNode buildSelectItem() {
        Localizer localizer = Localizer.getInstance();
        MenuNode options;
        MenuNode top = new MenuNode( "");
        top.value = new Integer( 1200);
	pendingCommand = 65;
	pendingLabel = localizer.getString("BSelect"); 
        top.addChild( new MenuNode(pendingLabel,new Integer(pendingCommand)));
	options = top.getChild( 0);
	return options;
    }	
	
	/**
	 * Sets the help key and page for stages 10231, 107 and 104, e.g. 104 gives the TRsltAdr help
	 * text at page 26; other stages keep the inherited values.
	 */
	private void setTitleForType(int type) {
		if (type ==10231) {
		    itemKey = Localizer.getInstance().getString("TRouteWthFromMap")+"-"+Localizer.getInstance().getString("THlp");
		    itemIndex = 44;
		} else if (type ==107) {
		    itemKey = Localizer.getInstance().getString("MLastRes")+"-"+Localizer.getInstance().getString("THlp");
		    itemIndex = 26;
		} else if (type ==104) {
			itemKey = Localizer.getInstance().getString("TRsltAdr")+"-"+Localizer.getInstance().getString("THlp");
		    itemIndex = 26;
		}	
	}	
        
        public boolean isNavigable() {
            int buttonId = AppContext.getInstance().getScreenPosition();
            // True only for a valid position that is neither paging button; -1 yields false.
            if (buttonId!=-1)  {
                return buttonId!=61 && buttonId!=60;
            }
            return false;
        }        
        
    public GpsPosition getItemAt( int index)
    {
        // Stage 10231 always yields the transaction's pending position; elsewhere a loaded
        // ResultList is replaced by it and any other item is returned as is.
        switch (this.stage) {
                case 10231: return getTransactionPosition();
            }
            GpsPosition floatItem;
            floatItem = super.getItemAt( index);
            try {
                ResultList item = (ResultList)floatItem;
                if (!item.loaded) return floatItem;
                else return getTransactionPosition();
            } catch (ClassCastException e) {
                return floatItem;
            }
	}
	
	private static GpsPosition getTransactionPosition() {
	   Record transaction = AppContext.getInstance().appState.transaction;
	   if (transaction!=null) {
               GpsPosition position = transaction.pending;
               // The position is added to the place store each time it is fetched.
               AppContext.getInstance().appState.placeStore.add( position, true);
               return position;
	    } else 
		return null;
	}
        
         public void onMenu() {
            Localizer localizer = Localizer.getInstance();
            int focusId =  view.getCurrentItemId();
            // With nothing focused the menu offers only Help (302) and Main (301).
            if (focusId == -1) {
               MenuNode menu = new MenuNode();
	       menu.addChild( new MenuNode( localizer.getString("THlp"),new Integer( 302))); 
	       menu.addChild( new MenuNode( localizer.getString("MMain"),new Integer( 301))); 
               view.showMenu( 120, localizer.getString("BMenu"), menu);
               return;
            }    
            else  view.deleteItem( focusId);    
            try {
                GpsPosition destination= (GpsPosition) view.getCurrentItemData().value;
                // Results without a geo point get the Select menu, others the Options menu, both
                // opened rather than updated.
                if (destination.geoPoint==null) {
                    showSelectMenu(true);
                } else if (destination.geoPoint!=null) { 
                    showOptions( true);
                }
	    } catch (Exception e) {
	       Logger.logError( this, "is nt geoitem");
            }
	    refreshButtons();
        }
        
        private void showOptions( boolean show) {
            Localizer localizer = Localizer.getInstance();
            optionsVisible = true;
            MenuNode root = new MenuNode();
            MenuNode[] choices = buildOptions( optionsType);
            // The same choices back both the Options entry of the main menu (120) and the
            // unlabelled secondary menu (122); show opens them, otherwise they are updated in
            // place.
            MenuNode options = new MenuNode(choices);
            options.label = localizer.getString("MOptions");
            MenuNode empty = new MenuNode(choices);
            empty.label = "";
	    root.addChild( options );
	    if (show) view.showSecondaryMenu( 122, "", empty);
            else view.updateMenu( 122, empty);
            root.addChild( new  MenuNode( localizer.getString("THlp"), new Integer( 302))); 
            root.addChild( new  MenuNode( localizer.getString("MMain"), new Integer( 301))); 
            if (show) view.showMenu( 120, localizer.getString("BMenu"), root);
            else  view.updateMenu( 120, root);
        }
        
       private void showSelectMenu( boolean show) {
           Localizer localizer = Localizer.getInstance();
           MenuNode root = new MenuNode();
           optionsVisible = false;
           pendingCommand = 65;
	   pendingLabel = localizer.getString("BSelect"); 
           // The title changes to Select while this menu is in use.
           view.setTitle( localizer.getString("BSelect"));
           root.addChild( buildSelectItem());
	   if (show) view.showSecondaryMenu(122, "", root);
           else view.updateMenu( 122, root);
           root.addChild( new  MenuNode(localizer.getString("THlp"), new Integer( 302))); 
           root.addChild( new  MenuNode(localizer.getString("MMain"), new Integer( 301)));
           if (show) view.showMenu( 120, localizer.getString("BMenu"), root);
           else  view.updateMenu( 120, root);
       }    
        
  
}
