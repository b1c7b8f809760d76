/*
 * Builds and drives a search form for points of interest or general places, then starts the
 * search. fillScreen rebuilds the form from a locator (SearchCriteria). It restores a five-element
 * state saved by canLeave when the provider and mode still match, and takes a place chosen on a
 * later screen from the history stack. It then prepares default place records in addSearchFields
 * and adds one row per locator field in addFieldRows, which also files the field numbers by
 * requirement key in pendingEntries. On search, handleCommand packs the form through
 * notifySoundDownload, checks it in validateFields, calls appState.startSearch and returns the
 * next screen from resolveStateCode. Classification queries go out in onWaitConfirm, and
 * handleEvent merges the replies into the list.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Relies on members inherited from Screen that are not declared here, such as controller,
 * screenId, dialogId, itemKey, itemIndex and the showDialog and closeDialog helpers.
 */
public final class SearchPoiScreenManager extends Screen{
    public Localizer strings = Localizer.getInstance();
    /**
     * Captured once when the screen object is created; several methods instead reach the same
     * state through MainScreenManager.getInstance().game each time.
     */
    public MapController appState = MainScreenManager.getInstance().game;
    
    /* Fields the provider asks for, grouped by requirement key (1 = all required, greater = at least one).
     * Each value lists the field numbers of its group */
    private Hashtable pendingEntries = new Hashtable ();
    /**
     * Id of the locator chosen in the provider row (item 205); integer division by 100 gives the
     * index of its cell in settings.cells, so id 1203 selects cells[12].
     */
    private Integer locationId;
    /**
     * Default place records that prefill the country, state and city rows; index 0 is the fallback
     * whenever those rows are left empty. addSearchFields builds a new array on every fillScreen,
     * and refillCity updates element 0.
     */
    private PlaceRecord[] searchItems = null;
    /**
     * Kept as a Boolean object because it is stored as element 2 of the saved state array and
     * compared with it through equals.
     */
    private Boolean isPoiSearch;
    /**
     * Text of the current layer selection; compared with element 0 of the saved state to decide
     * whether that state still applies, and used as a localization key for the help title.
     */
    private String providerName;
    /**
     * Numeric code of the provider cell, parsed from RouteEntry.code; command 123 passes it to
     * startSearch and resolveStateCode.
     */
    private int areaId;
    /**
     * True when any field of the current locator is named FState (case ignored); then the country
     * row reads and searches field 0 only, and test builds derive a default state.
     */
    private boolean hasStateField;
    /**
     * Five elements in this order: provider name, locator id, POI flag, form record and location
     * record; canLeave stores it under this screen id for fillScreen to restore.
     */
    private Object savedState;
    /* County names by key for the county field (the key whose name is "-1" is the placeholder);
     * nothing in this version fills the table, so the county list stays empty */
    private Hashtable areaNames = new Hashtable();
    
    
    
    public SearchPoiScreenManager(ScreenController controller, int screenId) {
        super(controller, screenId);
    }
    
    /**
     * Starts the form with no locator, so fillScreen takes it from the saved state or from the
     * layer selection.
     */
    public final void enter(ScreenController controller, int screenId) {
              
        super.enter(controller, screenId);
        fillScreen(controller, null, null);
    }
    
    
    /**
     * Passing a non-null base, as commands 151 and 205 do, skips the saved-state restore; with
     * null arguments the locator comes from the saved state or the layer selection. Each call
     * clears the controller and rebuilds every row, leaving pendingEntries with only the
     * requirement groups of the new locator.
     */
    private void fillScreen(ScreenController controller, SearchCriteria base, RouteEntry locations){
        
        // Slot 0 holds a restored form record that prefills the field rows; slot 1 holds the place
        // shown in the location row (206). Both stay null when nothing is restored.
        PlaceRecord locs[]=new PlaceRecord[2];
        // Clears all existing items so that rebuilding after a provider change or Clear does not
        // stack a second copy of every row.
        controller.resetAll();
        
        
        
        // Screens 10221 and 1022 are the POI search; any other id is the general search.
        // layerIndex makes the same test to choose layer 0.
        if ((screenId== 10221) || (screenId== 1022)){
            isPoiSearch= new Boolean(true);
        }else{
            isPoiSearch = new Boolean(false);
        }//if        
        
        if (isPoiSearch.booleanValue()) {
            controller.showTextMessage(this.strings.getString("TSearchPoi"));
        } else {
            controller.showTextMessage(this.strings.getString("TSearchGP"));
        }//if
        
        	// Read before the saved state is checked, because the restore applies only when this
        	// name equals the stored one.
        	providerName = appState.getLayer(layerIndex()).selection.text;

        //recuperar el estado guardado de esta pantalla
        Object[] objects=(Object[]) appState.getValue(this.screenId);
        
       
        // The saved state is removed as soon as it is read, so one stored state is restored at
        // most once.
        if (objects!=null){
        	//se borra el estado guardado
        	appState.setValue(this.screenId, null);
        }//if
        
        //si se está volviendo de una pantalla posterior y hay un estado recuperado
        if ((objects!=null) && (base==null)){
        	//si coincide con la información almacenada en el stack se almacena, sino se recupera la nueva
        	if ((this.providerName.equals((String)objects[0]))&&((Boolean)objects[2]).equals(isPoiSearch)){
        		// Restores only when both the provider name and the POI flag match, so a form
        		// saved for another provider or mode is dropped. The locator, its cell and areaId
        		// are looked up again from the stored id rather than stored themselves.
        		locationId=(Integer)objects[1];//se recupera el locator seleccionado
        		locs[0] = (PlaceRecord)objects[3];
        		locs[1] =(PlaceRecord)objects[4];
        		//obtener mediante el id el locator correspondiente
        		base = appState.settings.getEntry(locationId);
        		// The cell index is the locator id divided by 100, as in the fallback below and in
        		// handleCommand.
        		locations=appState.settings.cells[locationId.intValue()/100];
        		areaId = Integer.valueOf(locations.code).intValue();
        	}//if
        }//if
		// throttleElapsed pushes a history entry for this screen before the user leaves to pick a
		// location. On return it is popped here, and its place, when not null, replaces the
		// restored location in slot 1. Entries of other screens stay on the stack.
		if( !MainScreenManager.getInstance().uiState.isEmpty() ){
			if (((HistoryEntry)MainScreenManager.getInstance().uiState.peek()).screenId == this.screenId){
				PlaceRecord selected = ((HistoryEntry)MainScreenManager.getInstance().uiState.pop()).place;
				if (selected != null){
					locs[1] = selected;
				}//if
			}//if
		}//if
        
        		
    	
        // Reached when no state was restored or it belonged to another provider or mode: the
        // locator id is the value of the current layer selection.
        if (base==null)  {    	
	        Integer areaIds=appState.getLayer(layerIndex()).selection.value;
	        locationId = areaIds;
	        base = appState.settings.getEntry(areaIds);
	        locations=appState.settings.cells[areaIds.intValue()/100];
	        areaId = Integer.valueOf(locations.code).intValue();
        }
        
        // Must follow the locator choice because the help key and index depend on its type code.
        updateHelpTitle(base);

        // Runs before the rows are added because addFieldRows reads searchItems[0] and
        // hasStateField.
        addSearchFields(base, locations);
        
        // Logo row 1007 shows the label of the provider cell.
        controller.addTextItemSimple(1007, locations.label, 0, AppConstants.LOGO_STYLE);

        this.controller.addLabelAlt(2051, AppConstants.LABEL_STYLE, 0, this.strings.getString("FProvider"));
        // Provider row 205 offers the children of the layer item named providerName, and its value
        // is the locator id, which commands 123, 150, 151 and 205 read back. base.id must hold
        // that id; command 205 sets it before calling here.
        TreeNode providerMI = new TreeNode();

            providerMI.children =this.appState.getLayer(layerIndex()).findItem(providerName).children;
        providerMI.value = base.id;
        providerMI.name = null;
        controller.addTextPair(205, "", "",providerMI , false, 0);
        //si el locator cambia se borran todos los LookUp guardados con anterioridad
        pendingEntries.clear();
        
        // Hides the provider row and its label at one step or fewer: in the POI search, and in the
        // general search when settings.cells has two or fewer cells. pendingEntries was emptied
        // just above so the groups of a previous locator cannot reach validation.
        if (getStepCount()<=1){
        	this.controller.setItemVisible(205, false);
        	this.controller.setItemVisible(2051, false);
        }        
        // Adds the rows and fills pendingEntries; slot 0 prefills values and slot 1 sets the
        // location row.
        addFieldRows(base, locs);
        controller.addTextItemWithExtra(150,AppConstants.BUTTON_STYLE,AppConstants.BUTTON_LAYOUT, strings.getString("BSearch"));
       
        // Menu entries: 151 (Clear) rebuilds the form for the current locator without restored
        // values, while 302 and 301 reach the inherited handler through the default case.
        TreeNode p = new TreeNode();
        p.addChild(new TreeNode(this.strings.getString("Clr"), new Integer(151)));
        p.addChild(new TreeNode(this.strings.getString("THlp"), new Integer(302)));
        p.addChild(new TreeNode(this.strings.getString("MMain"), new Integer(301)));

        controller.showMessage(120, this.strings.getString("BMenu"), p);
        // Back (300) passes through handleCommand before the inherited handler runs.
        controller.showNotify(300, this.strings.getString("BBack"));
    }//fill
    
    /**
     * Returns the id of the screen to show next, or 0 to stay here; commands that only change the
     * form end at the final return 0.
     */
    public final int handleCommand(int cmd, int selected, int option) {
        
        int i;
        SearchCriteria locator = null;
                  
        switch (cmd) {
            // Command 123 searches around the current position. The form record takes the GPS
            // position as its location, no field validation runs, and the provider code is areaId
            // rather than the code of the selected cell used by command 150.
            case 123:
                locationId = (Integer)controller.getLabelInfo(205).value;
                locator=appState.settings.getEntry(locationId);               
                i=areaId;
                PlaceRecord placeRec= notifySoundDownload();
                placeRec.extraData=appState.getValidPositionOrDefault();
                placeRec.setCategoryCode("GPSPos");
                TreeNode popItem = (TreeNode)controller.getLabelInfo(206);
                PlaceRecord locationMI = new PlaceRecord (); 
                // The location record gets the position only when the location row shows the GPS
                // entry; otherwise it stays an empty record.
                if ((popItem != null) && (popItem.value != null)) {
                    if (popItem.name.equals(strings.getString("GPSPos"))) {
                        locationMI.setCategoryCode("GPSPos");
                        locationMI.extraData = appState.getValidPositionOrDefault();
                    }
                }
                // Same layout that canLeave stores.
                savedState = new Object[]{providerName,locationId,isPoiSearch,placeRec,locationMI};
                appState.startSearch(placeRec,locator.getTypeCode(),i);
                return resolveStateCode(locator.getTypeCode(),i);
            // Command 150 is the Search button.
            case 150:
                {
                    locationId = (Integer)controller.getLabelInfo(205).value;
                    locator = appState.settings.getEntry(locationId);
                    // Unlike command 123, the provider code is parsed from the cell that
                    // settings.getCell returns for the selected locator.
                    int providerCode = Integer.parseInt(appState.settings.getCell(locationId).code);
                    PlaceRecord searchRecord = notifySoundDownload();
                    // On failure validateFields has already shown its dialog; break leads to
                    // return 0, so the form stays open.
                    if (!validateFields(searchRecord)) {
                        break;
                    }
                    // Item 206 is the location row; without a value the search goes ahead with a
                    // null location record.
                    TreeNode locationItem = controller.getLabelInfo(206);
                    PlaceRecord locationRecord = null;
                    if ((locationItem != null) && (locationItem.value != null)) {
                        // When checkGpsPosition returns false the search is abandoned and the form
                        // stays open.
                        if (!GpsRouteHelper.checkGpsPosition(controller, locationItem.name, true, false)) {
                            break;
                        }
                        // The GPS entry puts the current position into both the search record and
                        // the location record, both tagged GPSPos. A chosen place instead passes
                        // its fields to the search record through copyFieldsUpTo with limit 10,
                        // along with its codeKey.
                        if (locationItem.name.equals(strings.getString("GPSPos"))) {
                            searchRecord.extraData = appState.getValidPositionOrDefault();
                            searchRecord.setCategoryCode("GPSPos");
                            locationRecord = new PlaceRecord();
                            locationRecord.extraData = appState.getValidPositionOrDefault();
                            locationRecord.setCategoryCode("GPSPos");
                        } else {
                            locationRecord = (PlaceRecord)locationItem.value;
                            searchRecord.copyFieldsUpTo(locationRecord, 10);
                            searchRecord.codeKey = locationRecord.codeKey;
                        }
                    }
                    savedState = new Object[]{providerName,locationId,isPoiSearch,searchRecord,locationRecord};
                    // A county (field 2) equal to "-1" becomes an empty string before the search
                    // starts.
                    if (searchRecord.getField(2).equals("-1")) {
                        searchRecord.setField(2, "");
                    }
                    Screen.rememberPlace(searchRecord, false);
                    // The same provider code also selects the returned screen through
                    // resolveStateCode.
                    appState.startSearch(searchRecord, locator.getTypeCode(), providerCode);
                    return resolveStateCode(locator.getTypeCode(), providerCode);
                }
            // Clear (151) and a new provider (205) both rebuild the form. Because a non-null
            // locator is passed, fillScreen skips the saved state, so the rows carry no restored
            // values unless a history entry for this screen is on the stack.
            case 151:
            case 205:
                locationId = (Integer)controller.getLabelInfo(205).value;
                locator= appState.settings.getEntry(locationId);
                // fillScreen uses base.id as the selected value of the provider row, so it is set
                // to the id just read.
                locator.id = locationId;
                RouteEntry provider = appState.settings.cells[locationId.intValue()/100];
                areaId    = Integer.parseInt(provider.code);
                fillScreen(controller, locator, provider);    
                
                break;
            // A new country (200) or state (201) rebuilds the city list.
            case 200:
            case 201:
                refillCity(cmd);
                break;
            // County (202) and city (203) exclude each other: a non-empty choice in one clears the
            // other.
            case 202:
                if (!UnitFormatter.isEmpty(controller.getLabelInfo(202).name)){
                    controller.updateItemText(203, new TreeNode("", ""));
                }//if
                break;
            case 203:
                if (!UnitFormatter.isEmpty(controller.getLabelInfo(203).name)){
                    controller.updateItemText(202, new TreeNode("", ""));
                }//if
                break;
            // The location row was opened; its value is the chosen option, which also names the
            // next screen.
            case 206:
                TreeNode optionsMI = (TreeNode)controller.getLabelInfo(206);
                int selectedOption = ((Integer)optionsMI.value).intValue();
                // Pushes a history entry so that fillScreen can take back the place picked on the
                // next screen; nothing is pushed while the row shows the GPS entry.
                throttleElapsed();
                //con una sola entrada en la cache se selecciona directamente
                if (selectedOption == 10222) {
                    // For option 10222 the items of layer 1 are checked: with more than one, list
                    // screen 10222 opens; otherwise element 0 is selected directly and screen
                    // 10223 opens. Option 1022 does the same with layer 0 and screens 1022 and
                    // 10221.
                    Vector a = appState.getLayer(1).items;
                    if (a.size() > 1) {
                        return 10222;
                    }
                    TreeNode uiu = (TreeNode)a.elementAt(0);
                    appState.getLayer(1).selection.select(uiu);
                    return 10223;
                }//if
                if (selectedOption == 1022) {
                    Vector a = appState.getLayer(0).items;
                    if (a.size() > 1) {
                        return 1022;
                    }
                    TreeNode uiu = (TreeNode)a.elementAt(0);
                    appState.getLayer(0).selection.select(uiu);
                    return 10221;
                }//if
                // Any other option value is returned unchanged as the next screen id.
                return selectedOption;
            // Sends the text of the classification row as a provider query; the reply arrives in
            // handleEvent.
            case 209:
                onWaitConfirm();
                return 0;
            // Going back with a location row pushes the same history entry as case 206 before the
            // inherited handler runs.
            case 300:
                if (controller.getLabelInfo(206) != null) {
                    throttleElapsed();
                }
                return super.handleCommand(cmd, selected, option);
            default:
                return super.handleCommand(cmd, selected, option);
        }//switch
        return 0;
    }
    
    
    /**
     * Event kind 8 carries the provider's reply to the classification query sent by onWaitConfirm;
     * other kinds go to the inherited handler.
     */
    public final int handleEvent(AdGroup e){
        
        if (e.kind == 8){
            
            
            // A non-empty listener name closes the wait dialog without changing the list.
            if ((e.listener != null)&&(!UnitFormatter.isEmpty(e.listener.name))){
        		
            	closeDialog(dialogId);
            }
            else{
	            // Each returned item becomes a list entry named by its field 14 and valued by its
	            // field 17. The provider's stored list, looked up by the name of row 205, is then
	            // appended, skipping names already present.
	            ForecastItem[] pois = (ForecastItem[])e.items;
	            TreeNode options = toEntries (pois);
	           
	                  TreeNode mergedList = mergeEntries(options, appState.settings.getResource(controller.getLabelInfo(205).name));
	                closeDialog(dialogId);
	                controller.updateItems(209, mergedList);
	                closeDialog(dialogId);
	            }
            // Both branches end by calling controller.removeItem(209) and returning -20000.
            controller.removeItem (209);
            return -20000;
        }//if
        else {
            return super.handleEvent(e);
        }//if
    }
    
    public final String toString(){
        return "SearchPoiScreenManager";
    }
    
    /**
     * The search layer this screen works on: 0 for the POI search (10221), 2 for the white pages
     * (10225) and 1 for the general search (10223).
     */
    private int layerIndex(){
        // Screen 1022 also maps to layer 0, matching the POI test in fillScreen.
        if ((screenId== 10221) || (screenId== 1022)) return 0;
        return (screenId == 10225) ? 2 : 1;
    }
    
    /*
     * Builds the default search records for the selected provider and checks whether its locator asks for a state
     */
    private void addSearchFields(SearchCriteria base,RouteEntry locations){
    	
        
        // POI search: one record keyed by the settings locale. General search: one record per
        // alias of the provider cell, keyed through placesHolder.lookupByName, so the alias count
        // sets the length of searchItems.
        if (isPoiSearch.booleanValue()){
            searchItems = new PlaceRecord[1];
            searchItems[0]=new PlaceRecord();
            searchItems[0].codeKey = MainScreenManager.getInstance().game.settings.locale;
             
        }else{
            
            String[] areas = locations.aliases;
            searchItems = new PlaceRecord[areas.length];
            
            for (int i = 0; (i<areas.length); i++) {
                searchItems[i]=new PlaceRecord();
                
                	searchItems[i].codeKey = MainScreenManager.getInstance().game.placesHolder.lookupByName(areas[i]);
               
            }//for
        }//if
        // Reset before the scan so a state row of the previous locator does not carry over.
        hasStateField = false;//flag que indica si con el locator actual se debe mostrar el campo state o no
        for (int i = 0; i < base.size(); i++){
            if (base.getFirstValue(i).equalsIgnoreCase("FState")){
                hasStateField = true;
                break;
            }//if
        }//for
        
        // In test builds with a state row, placesHolder.findEntries is queried with a record
        // holding only field 0 of the default record and the one-element array {1}. Field 1 and
        // codeKey of the first result become the default state, so that result must not be empty.
        if ( (hasStateField)&&(AppConfig.isTestBuild())) {
            PlaceRecord rec = new PlaceRecord();
            int sts[] = new int[1];
            sts[0]= 1;
            rec.setField(0, searchItems[0].getField (0));
            PlaceRecord[] states = (PlaceRecord[]) appState.placesHolder.findEntries(rec, sts );
            searchItems[0].setField(1, states[0].getField (1));
            searchItems[0].codeKey = states[0].codeKey;
           
        }//if
        
        // Outside test builds the placesHolder region follows the default record's codeKey;
        // refillCity moves it again when the country or state changes.
        if (!AppConfig.isTestBuild())  MainScreenManager.getInstance().game.placesHolder.selectRegion(searchItems[0].codeKey);
    }//addSearchFields
    
    
    
      /**
       * Packs the form into a new ForecastItem that serves as the search record. Fields 0, 1 and
       * codeKey come from the country and state rows, 2 is the county, 3 the city, 4 comes from
       * the city entry, 9 is the zip, 11 the radius and 12 the name. Fields 14 and 19 hold the
       * classification label, 15 and 16 come from row 208, and 17 is the classification value.
       */
      private PlaceRecord notifySoundDownload(){
          
          String userFullName = "";
          String userLastName = "";
          String userNick = "";
          String recState = "";
          String recCity = "";
          String recCountry = "";
          String placeName = "";
        
        // Row 200 holds a PlaceRecord in test builds and a FieldOption otherwise; an empty first
        // value (field 0 or category) makes the default record supply fields 0, 1 and codeKey.
        if (controller.getLabelInfo(200) != null) {
            if (AppConfig.isTestBuild()) {
                PlaceRecord StateRec = (PlaceRecord)controller.getLabelInfo(200).value;
                userFullName = getFieldValue(StateRec, 0);
                if (UnitFormatter.isEmpty(userFullName)) {
                    userFullName=searchItems[0].getField(0);
                    userLastName=searchItems[0].getField(1);
                    userNick=searchItems[0].codeKey;
                }else{
                    userLastName=getFieldValue(StateRec, 1);
                    userNick=StateRec.codeKey;
                }//if
            }else{
                FieldOption ent = (FieldOption) controller.getLabelInfo(200).value;
                userFullName=ent.category;
                if (UnitFormatter.isEmpty(userFullName)) {
                    userFullName=searchItems[0].getField(0);
                    userLastName=searchItems[0].getField(1);
                    userNick=searchItems[0].codeKey;
                }else{
                    userLastName=ent.label;
                    userNick=ent.key;
                }//if
            }//if
        }//if
        // Read after row 200, so when both rows exist a non-empty state choice supplies fields 0,
        // 1 and codeKey. An empty one resets all three to the default record.
        if (controller.getLabelInfo(201) != null) {
            if (AppConfig.isTestBuild()) {
                PlaceRecord CityRec = (PlaceRecord)controller.getLabelInfo(201).value;
                userLastName = getFieldValue(CityRec, 1);
                userNick=CityRec.codeKey;
                if (UnitFormatter.isEmpty(userLastName)) {
                    userFullName=searchItems[0].getField(0);
                    userLastName=searchItems[0].getField(1);
                    userNick=searchItems[0].codeKey;
                }else{
                    userFullName=getFieldValue(CityRec, 0);
                }//if
            }else{
                FieldOption ent = (FieldOption) controller.getLabelInfo(201).value;
                userLastName=ent.label;
                if (UnitFormatter.isEmpty(userLastName)) {
                    userFullName=searchItems[0].getField(0);
                    userLastName=searchItems[0].getField(1);
                    userNick=searchItems[0].codeKey;
                }else{
                    userFullName=ent.category;
                    userNick=ent.key;
                }//if
            }
        }
        // The city row counts only when its text is non-empty and not the localized Othr entry. A
        // PlaceRecord value supplies city, field 4 and county (its fields 3, 4 and 2). A value of
        // another type makes the cast fail, and the row's text is used as the city.
        if ( (controller.getLabelInfo(203)!= null) &&
            !controller.getLabelInfo(203).name.equals("") &&
            !controller.getLabelInfo(203).name.equals(strings.getString("Othr"))) {
            try {
                PlaceRecord Rec =(PlaceRecord) controller.getLabelInfo(203).value;
                recCity = getFieldValue(Rec, 3);
                recCountry = getFieldValue(Rec, 4);
                recState = getFieldValue(Rec, 2);
            }catch (ClassCastException cce) {
                recCity = controller.getLabelInfo(203).name;
            }//try
        }//if
        // A county row, when present, replaces the county taken from the city entry.
        if (controller.getLabelInfo(202) != null) {
            TreeNode counti = controller.getLabelInfo(202);
            recState = getEntryValue(counti);
        }//if
        // With neither value set, for example when the locator has no country or state row, the
        // default record fills fields 0, 1 and codeKey.
        if( (UnitFormatter.isEmpty(userLastName)) &&  (UnitFormatter.isEmpty(userFullName))) {
            //sin pais ni estado se usan los valores por defecto
            userFullName=searchItems[0].getField(0);
            userLastName=searchItems[0].getField(1);
            userNick=searchItems[0].codeKey;
        }//if
        
        // getEntryLabel and getEntryValue return "" for a missing row, so rows the locator does
        // not ask for give empty fields.
        TreeNode tmI= controller.getLabelInfo(204);
        String poiName = getEntryLabel(tmI);
        
        // The GPS entry yields a Location built from fixed constants and the category GPSPos. A
        // PlaceRecord value then replaces that with a Location made from its extraData; a value of
        // another type is ignored.
        TreeNode loct = controller.getLabelInfo(206);
        Location locationMI = null;
        if (loct!=null){
            if (loct.name.equals(Localizer.getInstance().getString("GPSPos"))){
                
                locationMI=new Location(670736,3549867,(byte)-92,false);
                placeName="GPSPos";
            }//if
            try {
                if (loct.value != null)
                    locationMI = new Location(((PlaceRecord)loct.value).extraData);
            }catch(ClassCastException e){
                //the selected value is not a place record
            }//try           
        }//if
        // Value of the radius row: the distance in meters as built by buildSuggestions.
        TreeNode tmpItem = controller.getLabelInfo(207);
        
        String distance =  getEntryValue(tmpItem);
        
        String bridgeKey = "";
        String placeCategoryId = "";
        
        // Uses the same empty and Othr tests as the city row; from the chosen entry only fields 15
        // and 16 reach the search record.
        if (controller.getLabelInfo(208)!= null 
            &&  !controller.getLabelInfo(208).name.equals("")
            &&  !controller.getLabelInfo(208).name.equals(Localizer.getInstance().getString("Othr"))) {
            try {
                PlaceRecord Rec =(PlaceRecord) controller.getLabelInfo(208).value;
                getFieldValue(Rec, 14);
                bridgeKey =  getFieldValue(Rec, 15);
                placeCategoryId =  getFieldValue(Rec, 16);
                getFieldValue(Rec, 17);
            }catch (ClassCastException cce) {
                controller.getLabelInfo(208);
            }//try
        }//if
        
        // Row 209 supplies the classification label (fields 14 and 19) and value (field 17).
        tmI = controller.getLabelInfo(209);
        String classification = getEntryLabel(tmI);
        String classificationId = getEntryValue(tmI);
        String classificationLabel = getEntryLabel(tmI);
        // When label and value differ, the row is passed to settings.updateResource under the
        // provider name of row 205; addFieldRows and handleEvent read that resource back with
        // getResource under the same name.
        if (!classification.equals(classificationId)) {
            appState.settings.updateResource(tmI, controller.getLabelInfo(205).name);
        }//if
        
        // The zip is the text (label) of row 210.
        String zipCode =  getEntryLabel(controller.getLabelInfo(210));
        
        /* pack the data into a new search record */
            ForecastItem d = new ForecastItem ();
            d.setField (3,recCity);
            d.setField (2,recState);
            d.setField (4,recCountry);
            d.setField(0, userFullName);
            d.setField(1, userLastName);
            d.codeKey = userNick;
            d.setField (12,poiName);
            d.setField (9,zipCode);
            d.setField (11,distance);
             /* Others */
            d.setField (14,classification);
            d.setField (15,bridgeKey);
            d.setField (16,placeCategoryId);
            d.setField (17,classificationId);
            d.setField (19,classificationLabel);
            d.extraData = locationMI;
            d.setCategoryCode(placeName);
         return d;
    }
    
    /**
     * Builds the reply list with names from field 14 and values from field 17, the same fields
     * notifySoundDownload fills from row 209.
     */
    private static TreeNode toEntries (ForecastItem[] pois) {
        TreeNode options = new TreeNode(pois.length);
        for (int i = 0; i < pois.length; ++i) {
            
                options.addChild(new TreeNode(pois[i].getField (14), pois[i].getField (17)));
            
        }//for
        return options;
    }//toEntries
    
    /**
     * Appends to l1 each child of l2 whose name is not among l1's original children, and returns
     * l1 itself. Example: l1 {A, B} and l2 {B, C} give {A, B, C}. A null l2 leaves l1 unchanged.
     */
    private static TreeNode mergeEntries (TreeNode l1, TreeNode l2) {
        boolean repeated;
        int s2 = (l2 == null) ? 0 : l2.getChildCount();
        // Fixed before the loop, so appended children are not compared against, and repeated names
        // within l2 are all kept.
        int l=l1.getChildCount();
        for (int i = 0; i < s2; ++i) {
            repeated = false;
            for (int k = 0; k < l; ++k) {
                if (l2.getChild(i).name.equals(l1.getChild(k).name)){
                    repeated = true;
                    break;
                }//if
            }//for
            if (!repeated) {
                l1.addChild(l2.getChild(i));
            }//if
        }//for
        return l1;
    }//mergeEntries
    
    /**
     * A null record gives "".
     */
    private static String getFieldValue(PlaceRecord entity, int fieldNumber) {
        String a = "";
        if (entity != null) a = entity.getField(fieldNumber);
        return a;
    }
    
    /**
     * A missing node gives ""; a present node's value must be a String or the cast fails.
     */
    private static String getEntryValue(TreeNode mi) {
        String a = "";
        if (mi != null) a =  (String)mi.value;
        return a;
    }
    
    /**
     * A missing node gives "", otherwise its name.
     */
    private static String getEntryLabel(TreeNode mi) {
        String a = "";
        if (mi != null) a =  mi.name;
        return a;
    }
    
    
    /**
     * County list from areaNames, with children named by key and valued by area name in sortedKeys
     * order. The row's value is selectedKey and its shown name is the key whose area name equals
     * it, or null when none does, as happens while the table is empty.
     */
    private TreeNode buildLookupList (String selectedKey) {
        String[] keys = sortedKeys ();
        TreeNode info = new TreeNode(keys.length);
        info.value = selectedKey;
        info.name = reverseLookupKey(selectedKey);
        for (int i = 0; i < keys.length; ++i) {
            info.addChild(new TreeNode(keys[i], lookupValue(keys[i])));
        }//for
        return info;
    }
    
    
    /**
     * Each child is labeled with a kilometre option and the kilometre unit and valued by the
     * matching entry of distanceMeterOptions, which must be at least as long as distanceKmOptions.
     */
    private static TreeNode buildMetricList(String selectedKey) {
        
        //default radius metric
        TreeNode mi = new TreeNode(AppConstants.distanceKmOptions.length);
        mi.value = selectedKey;
        
        TreeNode aux;
        
        for (int i = 0; i<AppConstants.distanceKmOptions.length; i++) {
            aux = new TreeNode(AppConstants.distanceKmOptions[i]+" "+UnitFormatter.getInstance().kilometersUnit, AppConstants.distanceMeterOptions[i]);
            mi.addChild(aux);
        }//for
        return mi;
    }//buildMetricList
    
    
    /**
     * Mile list built the same way from the parallel arrays distanceMileOptions and
     * distanceMileMeters.
     */
    private static TreeNode buildImperialList(String selectedKey) {
        TreeNode mi = new TreeNode(AppConstants.distanceMileOptions.length);
        mi.value = selectedKey;
        TreeNode aux;
        
        for (int i = 0; i<AppConstants.distanceMileOptions.length; i++) {
            aux = new TreeNode(AppConstants.distanceMileOptions[i]+" "+UnitFormatter.getInstance().milesUnit, AppConstants.distanceMileMeters[i]);
            mi.addChild(aux);
        }//for
        return mi;
    }//buildImperialList
    
    /*
     * Add the corresponding rows depending on the fields of the selected locator
     */
    private void addFieldRows(SearchCriteria base, PlaceRecord[] locations){
        
        int fieldsCnt;
        String fieldName, fieldNumberKey, fieldNumberValue;
        TreeNode poiRadius;
        
        // For each locator field, getFirstValue gives its name and getFlag its requirement key,
        // and recordField files the field's record number under that key for validateFields. A
        // name that matches no branch adds no row. Slot 0 of locations prefills values.
        fieldsCnt = base.size();
        for (int i = 0; (i < fieldsCnt); i++) {
            fieldNumberValue = "";
            fieldName = base.getFirstValue(i);
            fieldNumberKey = Integer.toString(base.getFlag(i));
            // County row 202, record number 2.
            if (fieldName.equalsIgnoreCase ("FCounty")) {
                /* county */
                controller.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, this.strings.getString("FCounty"));
                recordField (fieldNumberKey, 2);
                if (locations[0] != null)
                    fieldNumberValue=locations[0].getField(2);
                controller.addTextPair(202,
                    "",
                    "",
                    buildLookupList (fieldNumberValue),
                    false, 0);
            }else if (fieldName.equalsIgnoreCase ("FCity")) {
                    // City row 203, record number 3. Its list is seeded with the country and state
                    // of the restored record, or of the default record when none is restored, and
                    // offers fields 2, 3 and 4.
                    controller.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, this.strings.getString("FCity"));
                    recordField (fieldNumberKey, 3);
                    PlaceRecord place = null, newPlace;
                    
                    if (locations[0] != null) {
                         place = locations[0];
                    }//if
                    
                    newPlace = new PlaceRecord();
                        if (place != null) {
                            newPlace.setField(0, place.getField(0));
                            newPlace.setField(1, place.getField(1));
                            newPlace.codeKey= place.codeKey;
                        } else {
                            newPlace.setField(0, searchItems[0].getField(0));
                            newPlace.setField(1, searchItems[0].getField(1));
                            newPlace.codeKey= searchItems[0].codeKey;
                        }//if
                    int [] fields = {2,3,4};                    
                

                    
                if (AppConfig.isTestBuild()){
                    Screen.addChoiceField("",
                        strings.getString("FCity"),
                        place,
                        new PlaceRecord[]{newPlace},
                        fields,
                        fields,
                            203, true, true, null, false, false, false, true, controller);
                }else{
                    Screen.addChoiceField("",
                        strings.getString("FCity"),
                        place,
                        new PlaceRecord[]{newPlace},
                        fields,
                        fields,
                            203, true, true, null, false, false, false, true, controller);
                    
                }//if
            }else if (fieldName.equalsIgnoreCase ("FCountry")) {
                    // Country row 200, record number 0, prefilled from the restored or default
                    // record and choosing among searchItems.
                    controller.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, this.strings.getString("FCountry"));
                    recordField (fieldNumberKey, 0);
                    PlaceRecord place = null;
                    if (locations[0] != null) {
                        place = locations[0];
                    } else {
                        place = searchItems[0];
                    }//if
                    
                    // With a state row the country is read and searched by field 0 only; without
                    // one, read order {0,1} and search order {1,0} are passed.
                    if (hasStateField) {
                        int[] fields = {0};
                        if (AppConfig.isTestBuild()){
                            Screen.addChoiceField("",
                                "",
                                place,
                                searchItems,
                                fields,
                                fields,
                                    200,false, true, null, false, false, true, true, controller);
                        }else{
                            Screen.addChoiceField("",
                                "",
                                place,
                                searchItems,
                                fields,
                                fields,
                                    200,false, true, null, false, false, true, true, controller);
                        }//if
                    }//if
                    else {
                        int [] readFields = {0,1};
                        int [] searchFields = {1,0};
                        if (AppConfig.isTestBuild()){
                            Screen.addChoiceField("",
                                "",
                                place,
                                searchItems,
                                readFields,
                                searchFields,
                                    200,false, true, null, false, false, true, true, controller);
                        }else{
                            Screen.addChoiceField("",
                                "",
                                place,
                                searchItems,
                                readFields,
                                searchFields,
                                    200,false, true, null, false, false, true, true, controller);
                        }//if
                    }//if
                }else if (fieldName.equalsIgnoreCase ("FState")) {
                        // State row 201, record number 1, chosen among searchItems by field 1.
                        controller.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, this.strings.getString("FState"));
                        recordField (fieldNumberKey, 1);
                        PlaceRecord place;
                        //se coloca el valor recuperado del stack
                        if (locations[0] != null ) place= locations[0];
                        else place= searchItems[0];
                        
                        
                        int [] fields = {1};
                        if (AppConfig.isTestBuild()){
                            Screen.addChoiceField("",
                                "",
                                place,
                                searchItems,
                                fields,
                                fields,
                                201,false, true, null, false, false, true, true, controller);
                        }else{
                            Screen.addChoiceField("",
                                "",
                                place,
                                searchItems,
                                fields,
                                fields,
                                201,false, true, null, false, false, true, true, controller);
                        }//if
                    }else if (fieldName.equalsIgnoreCase ("TLocation")) {
                        // Location row 206, record number 10. Its option targets 1022 on screen
                        // 10221 and 10222 otherwise, which case 206 of handleCommand resolves. A
                        // restored place is shown only when it carries extraData.
                        controller.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, this.strings.getString("TLocation"));
                        recordField (fieldNumberKey, 10);
                            if ( (locations[1] != null) && (locations[1].extraData!=null)){
                                controller.addTextPair( 206, "", "", Screen.createLocationItem((screenId == 10221) ? 1022 : 10222, locations[1], true), false, 0);
                            }else{
                                controller.addTextPairFlag(206, "", "", Screen.createLocationItem((screenId == 10221) ? 1022 : 10222, null, true), false, 0, false);
                            }//if
                        // Sub-entry 107 is enabled only when the pending item has extraData, and
                        // 114 only when loadFavorites returns non-null.
                        boolean b = ( (MainScreenManager.getInstance().game.pendingItem  != null) && (MainScreenManager.getInstance().game.pendingItem.extraData != null) );
                        controller.activateSubItem(206, new Integer(107), b);
                        b=AppStorage.getInstance().loadFavorites()!=null;
                        controller.activateSubItem(206, new Integer(114), b);
                        
                    }else if (fieldName.equalsIgnoreCase ("FPoiRadius")) {
                        // Radius row 207, record number 11; imperial units are used when
                        // settings.unitSystem is 1.
                        controller.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, this.strings.getString("FPoiRadius"));
                        recordField (fieldNumberKey, 11);
                        if (locations[0] != null) {
                            fieldNumberValue = locations[0].getField(11);
                        }//if
                        
                        poiRadius = buildSuggestions(this.appState.settings.unitSystem == 1, fieldNumberValue);
                        controller.addTextPair( 207, "", "",poiRadius, false, 0);
                    }else if (fieldName.equalsIgnoreCase ("FGpClassificat")) {
                        /* Other */
                        controller.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, this.strings.getString("FGpClassificat"));
                        // Classification row 208, record number 15, offering fields 14, 15 and 16.
                        recordField (fieldNumberKey, 15);
                        if (locations[0] != null)
                            fieldNumberValue=locations[0].getField(15);
                                             
                        int [] fields = {14,15,16};
                        if (AppConfig.isTestBuild())
                            Screen.addDependentField("", "",locations[0], null, fields, fields, 208, true, true , controller);
                        else
                            Screen.addDependentField("", "",locations[0], null, fields, fields, 208, true, true , controller);
                    }else if (fieldName.equalsIgnoreCase ("FGpClassificatFixed")) {
                        /* POI SUPER CATEGORY */
                        controller.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, this.strings.getString("FGpClassificatFixed"));
                        // Fixed classification row 209, record number 19, with choices from the
                        // resource stored under the provider name of row 205. A restored record
                        // sets the shown label (field 19) and value (field 17) while sharing the
                        // resource's children. Without a resource the row starts as an empty node.
                        recordField (fieldNumberKey, 19);
                        TreeNode jj= appState.settings.getResource(controller.getLabelInfo(205).name);
                         if (jj != null){
                            if (locations[0] != null) {
                                String key = locations[0].getField(19);
                                String value = locations[0].getField(17);
                                
                                TreeNode gg = new TreeNode ();
                                gg.children = jj.children;
                                gg.name = key;
                                gg.value = value;
                                controller.addTextPair(209, "", "",gg, true, 0);
                            } else {
                                controller.addTextPair(209, "", "",jj, true, 0);
                            }
                          } else {
                            controller.addTextPair(209, "", "",new TreeNode(), true, 0);
                          }
                    } else if (fieldName.equalsIgnoreCase ("FZip")) {
                  // Zip row 210, record number 9, prefilled with the restored zip.
                  controller.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, this.strings.getString("FZip"));
                            recordField (fieldNumberKey, 9);
                            if (locations[0] != null)
                                fieldNumberValue=locations[0].getField(9);
                            
                            controller.addLinkButtonTimed(210, "", new TreeNode(fieldNumberValue), 0, AppConstants.INPUT_STYLE);
                    } else if (fieldName.equalsIgnoreCase ("FPoiName") || fieldName.equalsIgnoreCase ("FPhone")) {
                        // Name and phone share row 204 and record number 12, each labeled with its
                        // own localized name.
                        controller.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, this.strings.getString(fieldName));
                        recordField (fieldNumberKey, 12);
                        int [] fields = {12};
                        if (locations[0] != null &&  !UnitFormatter.isEmpty(locations[0].getField(12))){
                            if (AppConfig.isTestBuild())
                                Screen.addDependentField("", strings.getString(fieldName), locations[0], null, fields, fields, 204, true, true, controller);
                            else
                                Screen.addDependentField("", strings.getString(fieldName), locations[0], null, fields, fields, 204, true, true, controller);
                        }
                        else{
                            if (AppConfig.isTestBuild())
                                Screen.addDependentField("", strings.getString(fieldName), null, null, fields, fields, 204, true, true, controller);
                            else
                                Screen.addDependentField("", strings.getString(fieldName), null, null, fields, fields, 204, true, true, controller);
                        }
                    } 
        }//for
    }//addFieldRows
    
    /**
     * Groups record numbers by requirement key. Example: FCity and FZip both with key 1 give entry
     * "1" with children "3" and "9"; FPoiName and FPhone both under key 2 give "2" with "12"
     * twice.
     */
    private void recordField (String fieldNumber, int fieldRecord) {
        
        if (! pendingEntries.containsKey (fieldNumber)) {
                TreeNode item = new TreeNode(fieldNumber);
                item.addChild(new TreeNode(String.valueOf(fieldRecord)));
                pendingEntries.put(fieldNumber, item);
        } else {
            TreeNode item = (TreeNode)pendingEntries.get(fieldNumber);
            item.addChild(new TreeNode(String.valueOf(fieldRecord)));
        }
    }//recordField
    
    
    /*
     * Validates the required fields of the form and shows a message listing the missing ones */
    private boolean validateFields(PlaceRecord lookup) {
        boolean validLookup = true;
        String missingFields;
        int filledFields;
        
        /*se itera por los campos que se pedian y se ve cuales se llegaron y cuales no.	*/
        for (Enumeration list = pendingEntries.keys (); list.hasMoreElements ();) {
                // Keys are the decimal strings written by addFieldRows, so parsing and
                // reformatting finds the same entry.
                int obligation = Integer.parseInt ((String)list.nextElement());
                Object uu = pendingEntries.get (Integer.toString(obligation));
                if (uu != null) {
                    filledFields = 0;
                    missingFields = "";
                     TreeNode item;
                    item = (TreeNode) uu;
                    for (int k = 0; k < item.getChildCount(); ++k) {
                        int record = Integer.parseInt(item.getChild(k).name);
                        // Record 10 (location) counts as filled when the search record has a
                        // location in extraData rather than a text field.
                        if ((getFieldName(record).equals(strings.getString("TLocation"))) && (lookup.extraData!=null)) {
                            filledFields+=1;
                        }else{
                            // Any other record counts as filled when its text is non-blank and not
                            // the localized Othr entry.
                            if ((!lookup.getField(record).trim().equals(""))
                                && (!lookup.getField(record).equals(strings.getString("Othr")))){
                                    filledFields+=1;
                            }else{
                                //clave 1: todos los campos son obligatorios; mayor que 1: basta con uno de ellos
                                if (obligation==1){
                                    // Missing names are prepended, joined by a comma for key 1 and
                                    // by the localized WOr word otherwise. Example: key 1 with
                                    // city (3) and then zip (9) both empty yields the zip name,
                                    // the comma, then the city name. A record number with no name
                                    // in getFieldName, such as 0, adds an empty name.
                                    if (missingFields.trim().equals(""))
                                        missingFields= getFieldName(record);
                                    else
                                        missingFields=getFieldName(record)+" "+", "+" "+missingFields;
                                }else{
                                    if (missingFields.trim().equals(""))
                                        missingFields= getFieldName(record);
                                    else
                                        missingFields=getFieldName(record)+" "+strings.getString("WOr")+" "+missingFields;
                                }//if
                            }//if
                            
                        }//if
                    }// for

                    // Key 1 fails unless every record is filled, a key above 1 fails when none is,
                    // and keys below 1 never fail. Only the first failing group is reported, and
                    // Hashtable enumeration sets no order among groups.
                    if(  ((obligation == 1) && (filledFields != item.getChildCount())) ||
                    ((obligation > 1) && (filledFields == 0))){
                        validLookup = false;
                        showDialog(this.strings.getString("MsgYouShouldFillNextFields")+missingFields, -1, AppConstants.DIALOG_STYLE,
                            new TreeNode(this.strings.getString("CommandOk"), new Integer(-1)), null,
                            (byte) 2, screenId, false, true);
                        break;
                    }//if
                }// if
        }// for	
        return validLookup;
    }// validateFields

    /**
     * Localized names of record numbers for the missing-field message; 15 and 18 share one name,
     * and unlisted numbers give "".
     */
    private String getFieldName(int number){
        String fieldName;
        switch (number) {
            case 1:
                    fieldName = this.strings.getString("FState");
                    break;
            case 2:
                    fieldName = this.strings.getString("FCounty");
                    break;
            case 3:
                    fieldName = this.strings.getString("FCity");
                    break;
            case 9:
                    fieldName = this.strings.getString("FZip");
                    break;
            case 10:
                    fieldName = this.strings.getString("TLocation");
                    break;
            case 11:
                    fieldName = this.strings.getString("FPoiRadius");
                    break;
            case 12:
                    fieldName = this.strings.getString("FPoiName");
                    break;
            case 15:
            case 18:
                    fieldName = this.strings.getString("FGpClassificat");
                    break;
            case 19:
                    fieldName = this.strings.getString("FGpClassificatFixed");
                    break;
            default:
                    fieldName = "";
                    break;
        }//switch
        return fieldName;
    }//getFieldName
    
    
    /*
     * refill the city list considering the currently selected country or state */
    private void refillCity(int cmd) {
        // Only the country (200) and state (201) rows lead here.
        if ( (cmd != 200) &&
            (cmd != 201)) return;
        
        // In test builds the row holds a PlaceRecord. A new record with its fields 0, 1 and
        // codeKey seeds the city list, and a single default record takes the same values so later
        // fallbacks use the new choice.
        if (AppConfig.isTestBuild()) {
            PlaceRecord NOT = (PlaceRecord)controller.getLabelInfo(cmd).value;
            PlaceRecord place = new PlaceRecord();
            place.setField(0, NOT.getField(0));
            place.setField(1, NOT.getField(1));
            place.codeKey=NOT.codeKey;
            
            if (searchItems.length == 1) {
                searchItems[0].setField(0, NOT.getField(0));
                searchItems[0].setField(1, NOT.getField(1));
                searchItems[0].codeKey = NOT.codeKey;
            }//if
            int [] fields = {2,3,4};
            
            Screen.addChoiceField("FCity", "FCity", null, new PlaceRecord[]{place}, fields, fields, 203, true, false, null, false, false, cmd == 200, true, controller);
            return;
        }//if
        // Otherwise the row holds a FieldOption whose key selects the placesHolder region and,
        // with a single default record, replaces its codeKey.
        FieldOption place = (FieldOption)controller.getLabelInfo(cmd).value;
        MainScreenManager.getInstance().game.placesHolder.selectRegion(place.key);
        if (searchItems.length == 1) {
            searchItems[0].codeKey=place.key;
        }//if
        int [] fields = {2,3,4};           
        Screen.addChoiceField("FCity", "FCity", null, new FieldOption[]{place}, fields, fields, 203, true, false, null, false, false, cmd == 200, true, controller);
    }//refillCity
    
    
    /**
     * Pushes a history entry (option BSelect, 306) for this screen, which fillScreen pops on
     * return to read the picked place; skipped when the location row shows the GPS entry. Callers
     * invoke it only when row 206 exists.
     */
    private void throttleElapsed(){
            TreeNode popItem = (TreeNode)controller.getLabelInfo(206);
            if (popItem.name.equals(strings.getString("GPSPos"))) return;
            TreeNode selectOption = new TreeNode(Localizer.getInstance().getString("BSelect"),new Integer(306));
            HistoryEntry delayInfo = new HistoryEntry(selectOption, false , screenId, null, 0,0);
            MainScreenManager.getInstance().uiState.push (delayInfo);
    }//throttleElapsed
    
    /*
     * Saves the state of this handler so it can be resumed when the screen is opened again.
     * */
    public final boolean canLeave(MapController appState){
        
        // Builds the location record for the saved state. The GPS entry saves the current position
        // tagged GPSPos, and a chosen PlaceRecord is copied with a Location made from its
        // extraData. A value of another type, or none, leaves an empty record with no location.
        TreeNode popItem = (TreeNode)controller.getLabelInfo(206);
        Location attach = null;
        if (popItem != null) {
            if (popItem.name.equals(Localizer.getInstance().getString("GPSPos"))) {
                attach = MainScreenManager.getInstance().game.getValidPositionOrDefault();
            } else {
                try {
                    if (popItem.value != null)
                        attach = new Location(((PlaceRecord)popItem.value).extraData);
                } catch (ClassCastException e) {
                    attach = null;
                }//try
            }//if
        }//if
        
        PlaceRecord place = new PlaceRecord();
        if (attach!=null){
            if (!popItem.name.equals(strings.getString("GPSPos"))) {
                place.copyFrom ( (PlaceRecord)popItem.value);
            } else{
                place.setCategoryCode("GPSPos");
            } //if
        } //if
        place.extraData=attach;
        
        // The form record and the location record are stored under this screen's id, and
        // fillScreen reads and clears them when the screen is entered again. This method returns
        // true in every case, so it never blocks leaving.
        PlaceRecord irl= notifySoundDownload();
        savedState = new Object[]{providerName,locationId,isPoiSearch,irl,place};
        appState.setValue(this.screenId, savedState);
        
        return true;
    }//canLeave
    
    
    /**
     * Type 2 uses help index 20, type 3 uses 19 for the POI search and 21 otherwise, and other
     * types keep the previous key and index. The key joins the localized provider name, a dash and
     * the localized help word.
     */
    private void updateHelpTitle(SearchCriteria base){
         Localizer strings = Localizer.getInstance();
        if (base.getTypeCode() == 2) {
            itemKey = strings.getString(providerName) + "-"+ strings.getString("THlp");
            itemIndex = 20;
        }//if
        
        if (base.getTypeCode() == 3){
            itemKey = strings.getString(providerName) + "-"+ strings.getString("THlp");
            if (isPoiSearch.booleanValue()) {
                itemIndex = 19;
                return;
            }//if
            itemIndex = 21;
        }//if
        
    }//updateHelpTitle
    
    
    /* Sends the text of the classification field as a query to the provider */
    private void onWaitConfirm() {
        // Sends only when the text of row 209 equals its value and is not blank.
        String Query= controller.getLabelInfo(209).name;
        if ( (Query.equals(  (String)  controller.getLabelInfo(209).value)) && (Query.trim().length() !=0)){
            Integer areaIds = (Integer) controller.getLabelInfo(205).value;
            RouteEntry locations =this.appState.settings.cells[areaIds.intValue()/100];
            
            // The query goes out with the provider cell code and field 1 of the default record;
            // the wait dialog's id is kept in dialogId so handleEvent can close it.
            this.appState.sendNamedCommandWithUser(locations.code, searchItems[0].getField(1), Query );
            dialogId = showDialog(Localizer.getInstance().getString("PlsWait"), -1, AppConstants.DIALOG_STYLE,
                                (byte) 2, screenId, false, false);
        }//if
    }//onWaitConfirm
    
    /**
     * A missing key gives "".
     */
    private String lookupValue(String key){
        Object a = areaNames.get(key);
        String value = "";
        if (a != null) value = (String)a;
        return value;
    }//lookupValue
    
    /**
     * Scans the whole table; when several keys share the value the last one enumerated wins, and
     * no match gives null.
     */
    private String reverseLookupKey(String keyToBeLooked){
        String key = null;
        Enumeration keys = areaNames.keys();
        while (keys.hasMoreElements()){
            String keyx = (String)keys.nextElement();
            String value = (String)areaNames.get(keyx);
            if (value.equals(keyToBeLooked)) key = keyx;
        }//while
        
        return key;
    }//reverseLookupKey
    
    /* the key whose value is "-1" goes first, the rest follow in table order */
    private String [] sortedKeys(){
        // The key whose name is "-1" takes index 0 and the rest fill from index 1, so every slot
        // fills only when the table holds exactly one such key. The first pass of the outer loop
        // drains the enumeration, and later passes find it empty.
        int length = areaNames.size();
        String [] keys = new String[length];
        
        if (length > 0) {
            int k = 1;
            Enumeration enumeration =areaNames.keys();
            for(int i=0; i<length; i++) {
                while (enumeration.hasMoreElements()){
                    String key = (String)enumeration.nextElement();
                    if(((String)areaNames.get(key)).equals("-1")) {
                        keys[0] = key;
                        continue;
                    }
                    keys[k++] = key;
                }//while
            }//for
        }//if
        return keys;
    }//sortedKeys
    
    /**
     * Step count: 1 for the POI search, otherwise the cell count less one; fillScreen hides the
     * provider row at 1 or fewer.
     */
    private int getStepCount(){
      if (isPoiSearch.booleanValue()){ return 1; }
      return MainScreenManager.getInstance().game.settings.cells.length - 1;
    }//getStepCount
    
    /**
     * Returns 108 or 109 when the code equals the home provider and 105 or 106 otherwise, for
     * service type 2 and for the text searches (3, and the people search by name 10 or phone 11);
     * any other type returns 0.
     */
    private static int resolveStateCode(int respTyp,int state){
        // Home provider code from settings.soundD. Example: with 7 there, type 3 and state 7
        // return 109, while state 4 returns 106.
        Integer stateCode = Integer.valueOf(MainScreenManager.getInstance().game.settings.soundD);
        switch (respTyp){
            case 2:
                return (state == stateCode.intValue()) ? 108 : 105;
            case 10:
            case 11:
            case 3:
                return (state == stateCode.intValue()) ? 109 : 106;
            default: return 0;
        }//switch
    }//resolveStateCode
    
    /**
     * Uses the provider's own radius options when settings.radiusOptionsFor returns any for the
     * provider name of row 205, otherwise the default unit lists; selectedKey reaches only the
     * default lists.
     */
    private TreeNode buildSuggestions(boolean imperial,String selectedKey){
        double constant = 1;
        TreeNode mi = null;
        String units = UnitFormatter.getInstance().kilometersUnit;
        String key = controller.getLabelInfo(205).name;
        if (!UnitFormatter.isEmpty(key)){
            String proper =  this.appState.settings.radiusOptionsFor(key);
            if (!UnitFormatter.isEmpty(proper)){
                //properties are available
                String [] radius = UnitFormatter.splitToStrings(proper,'*');
                if (imperial) {
                    units = UnitFormatter.getInstance().milesUnit;
                    // 0.6 approximates the kilometre-to-mile factor.
                    constant = .6; //kilometres to miles
                } //if
                mi = new TreeNode(radius.length);
                for (int i = 0; i<radius.length; i++) {
                        TreeNode aux = new TreeNode(Integer.valueOf(radius[i]).doubleValue()*constant+" "+units, String.valueOf(Integer.valueOf(radius[i]).intValue()*1000));
                        mi.addChild(aux);
                }
            }//if
        }//if
        // Fallback when there is no provider name or the provider has no radius options.
        if (mi == null)
            if (!imperial)
                mi = buildMetricList(selectedKey);
            else
                mi = buildImperialList(selectedKey);
        
        return mi;
    }//buildSuggestions
}//class
