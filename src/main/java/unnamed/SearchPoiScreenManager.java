package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SearchPoiScreenManager extends ScreenController{
    public StringResources strings = StringResources.getInstance();
    public MapController appState = AppContext.getInstance().mapController;
    
    /* Fields the provider asks for, grouped by requirement key (1 = all required, greater = at least one).
     * Each value lists the field numbers of its group */
    private Hashtable pendingEntries = new Hashtable ();
    private Integer locationId;
    private PlaceRecord[] searchItems = null;
    private Boolean isPoiSearch;
    private String providerName;
    private int areaId;
    private boolean hasStateField;
    private Object savedState;
    
    
    
    public SearchPoiScreenManager(FormScreen display, int screenId) {
        super(display, screenId);
    }
    
    public final void open(FormScreen display, int screenId) {
              
        super.open(display, screenId);
        fillScreen(display, null, null);
    }
    
    
    private void fillScreen(FormScreen display, Locator base, ProviderEntry locations){
        
        PlaceRecord locs[]=new PlaceRecord[2];
        display.refresh();
        
        
        
        // Both screen ids open the POI search; every other id opens the general search.
        if ((screenId== 10221) || (screenId== 1022)){
            isPoiSearch= new Boolean(true);
        }else{
            isPoiSearch = new Boolean(false);
        }//if        
        
        if (isPoiSearch) {
            display.setTitle(this.strings.translate ("TSearchPoi"));
        } else {
            display.setTitle(this.strings.translate ("TSearchGP"));
        }//if
        
        if (isPoiSearch){
        	providerName = appState.pendingQueue.provider;
        }else{
        	providerName = appState.sendQueue.provider;
        }//if

        //recuperar el estado guardado de esta pantalla
        Object[] objects=(Object[]) appState.getSessionValue(this.screenId);
        
       
        if (objects!=null){
        	//se borra el estado guardado
        	appState.setSessionValue(this.screenId, null);
        }//if
        
        //si se está volviendo de una pantalla posterior y hay un estado recuperado
        if ((objects!=null) && (base==null)){
        	//si coincide con la información almacenada en el stack se almacena, sino se recupera la nueva
        	if ((this.providerName.equals((String)objects[0]))&&((Boolean)objects[2]).equals(isPoiSearch)){
        		locationId=(Integer)objects[1];//se recupera el locator seleccionado
        		locs[0] = (PlaceRecord)objects[3];
        		locs[1] =(PlaceRecord)objects[4];
        		//obtener mediante el id el locator correspondiente
        		base = appState.settings.locatorFor(locationId);
        		// A locator id carries its provider index in the hundreds, for example id 305
        		// selects providers[3].
        		locations=appState.settings.providers[locationId.intValue()/100];
        		areaId = Integer.valueOf(locations.code).intValue();
        	}//if
        }//if
		// A selection pushed by throttleElapsed for this screen is taken off the stack here and
		// replaces the restored location record.
		if( !AppContext.getInstance().pendingSelections.isEmpty() ){
			if (((PendingSelection)AppContext.getInstance().pendingSelections.peek()).screenId == this.screenId){
				PlaceRecord selected = ((PendingSelection)AppContext.getInstance().pendingSelections.pop()).place;
				if (selected != null){
					locs[1] = selected;
				}//if
			}//if
		}//if
        
        		
    	
        // No locator came from the caller or from the saved state, so the one held by the active
        // queue is used.
        if (base==null)  {    	
	        Integer areaIds=(isPoiSearch)?appState.pendingQueue.locatorId:appState.sendQueue.locatorId;
	        locationId = areaIds;
	        base = appState.settings.locatorFor(areaIds);
	        locations=appState.settings.providers[areaIds.intValue()/100];
	        areaId = Integer.valueOf(locations.code).intValue();
        }
        
        updateHelpTitle(base);

        addSearchFields(base, locations);
        
        display.addRowStyled(1007, locations.logo,"logo-image", "default-format");

        this.display.addLabel(2051, "central_label",this.strings.translate ("FProvider"));
        MenuItem providerMI = new MenuItem();

        if (isPoiSearch) {
            providerMI.options =this.appState.getSponsoredCache().find(providerName).options;
        }else{ 
            providerMI.options =this.appState.getStandardCache().find(providerName).options;
        }//if
        providerMI.value = base.id;
        providerMI.label = null;
        display.addComboBox(205, "", "",providerMI , false, 0);
        //si el locator cambia se borran todos los LookUp guardados con anterioridad
        pendingEntries.clear();
        
        // With a single step (always the case for POI search) there is nothing to choose, so the
        // provider combo and its label are hidden.
        if (getStepCount()<=1){
        	this.display.getItem(205).hide();
        	this.display.getItem(2051).hide();
        }        
        addFieldRows(base, locs);
        display.addText(150,"bottomButSmall","bottom-button", strings.translate ("BSearch"));
       
        MenuItem p = new MenuItem();
        p.addChild(new MenuItem(this.strings.translate ("Clr"), new Integer(151)));
        p.addChild(new MenuItem(this.strings.translate ("THlp"), new Integer(302)));
        p.addChild(new MenuItem(this.strings.translate ("MMain"), new Integer(301)));

        display.setMenuItems(120, this.strings.translate ("BMenu"), p);
        display.addSecondaryButton(300, this.strings.translate ("BBack"));
    }//fill
    
    public final int handleCommand(int cmd, int selected, int option) {
        
        int i;
        Locator locator = null;
                  
        switch (cmd) {
            case 123:
                // Command 123 sends a request for the current position: the form values are used
                // with the device location and the type "GPSPos".
                locationId = (Integer)display.getItemData(205).value;
                locator=appState.settings.locatorFor(locationId);               
                i=areaId;
                PlaceRecord placeRec= notifySoundDownload();
                placeRec.details=appState.buildCurrentLocation();
                placeRec.setType("GPSPos");
                MenuItem popItem = (MenuItem)display.getItemData(206);
                PlaceRecord locationMI = new PlaceRecord (); 
                if ((popItem != null) && (popItem.value != null)) {
                    if (popItem.label.equals(strings.translate ("GPSPos"))) {
                        locationMI.setType("GPSPos");
                        locationMI.details = appState.getRouteLocation();
                    }
                }
                savedState = new Object[]{providerName,locationId,isPoiSearch,placeRec,locationMI};
                appState.sendRequest(placeRec,locator.serviceType(),i);
                // resolveStateCode maps the service type and provider code to the next screen id.
                return resolveStateCode(locator.serviceType(),i);
            case 150:
                {
                    locationId = (Integer)display.getItemData(205).value;
                    locator = appState.settings.locatorFor(locationId);
                    // The provider code is parsed as an integer; a non-numeric code throws
                    // NumberFormatException here.
                    int providerCode = Integer.parseInt(appState.settings.providerFor(locationId).code);
                    PlaceRecord searchRecord = notifySoundDownload();
                    // When validation fails a message is already shown, and break leaves the
                    // method returning 0.
                    if (!validateFields(searchRecord)) {
                        break;
                    }
                    MenuItem locationItem = display.getItemData(206);
                    PlaceRecord locationRecord = null;
                    if ((locationItem != null) && (locationItem.value != null)) {
                        if (!InputValidator.validate(display, locationItem.label, true, false)) {
                            break;
                        }
                        if (locationItem.label.equals(strings.translate ("GPSPos"))) {
                            searchRecord.details = appState.getRouteLocation();
                            searchRecord.setType("GPSPos");
                            locationRecord = new PlaceRecord();
                            locationRecord.details = appState.getRouteLocation();
                            locationRecord.setType("GPSPos");
                        } else {
                            locationRecord = (PlaceRecord)locationItem.value;
                            searchRecord.copyFields(locationRecord, 10);
                            searchRecord.sourceKey = locationRecord.sourceKey;
                        }
                    }
                    savedState = new Object[]{providerName,locationId,isPoiSearch,searchRecord,locationRecord};
                    // A field-2 value of "-1" is the placeholder for no county, so it is cleared
                    // before sending.
                    if (searchRecord.getField(2).equals("-1")) {
                        searchRecord.setCounty("");
                    }
                    // The record is saved first so that returning to this screen restores the
                    // values as typed.
                    ScreenController.prepareRecord(searchRecord, false);
                    appState.sendRequest(searchRecord, locator.serviceType(), providerCode);
                    return resolveStateCode(locator.serviceType(), providerCode);
                }
            case 151:
            case 205:
                locationId = (Integer)display.getItemData(205).value;
                locator= appState.settings.locatorFor(locationId);
                // The locator id is set from the combo value before the screen is rebuilt with it.
                locator.id = locationId;
                ProviderEntry provider = appState.settings.providers[locationId.intValue()/100];
                areaId    = Integer.parseInt(provider.code);
                fillScreen(display, locator, provider);    
                
                break;
            case 200:
            case 201:
                refillCity(cmd);
                break;
            case 202:
                // County (202) and city (203) exclude each other: choosing one clears the other.
                if (!StringUtils.isEmpty(display.getItemData(202).label)){
                    display.updateItem(203, new MenuItem("", ""));
                }//if
                break;
            case 203:
                if (!StringUtils.isEmpty(display.getItemData(203).label)){
                    display.updateItem(202, new MenuItem("", ""));
                }//if
                break;
            case 206:
                MenuItem optionsMI = (MenuItem)display.getItemData(206);
                int selectedOption = ((Integer)optionsMI.value).intValue();
                throttleElapsed();
                //con una sola entrada en la cache se selecciona directamente
                if (selectedOption == 10222) {
                    Vector a = appState.getStandardCache().entries;
                    if (a.size() > 1) {
                        return 10222;
                    }
                    MenuItem uiu = (MenuItem)a.elementAt(0);
                    appState.sendQueue.setSelection(uiu);
                    return 10223;
                }//if
                if (selectedOption == 1022) {
                    Vector a = appState.getSponsoredCache().entries;
                    if (a.size() > 1) {
                        return 1022;
                    }
                    MenuItem uiu = (MenuItem)a.elementAt(0);
                    appState.pendingQueue.setSelection(uiu);
                    return 10221;
                }//if
                return selectedOption;
            case 209:
                onWaitConfirm();
                return 0;
            case 300:
                // A pending selection is pushed only when the location combo exists, because
                // throttleElapsed reads its label.
                if (display.getItemData(206) != null) {
                    throttleElapsed();
                }
                return AppContext.getInstance().navigateBack(cmd);
            default:
                return super.handleCommand(cmd, selected, option);
        }//switch
        return 0;
    }
    
    
    public final int handleEvent(UiEvent e){
        
        // Event kind 8 carries the classification results, which are merged with the stored ones
        // so that labels already in the list are not added twice.
        if (e.kind == 8){
            
            
            if ((e.error != null)&&(!StringUtils.isEmpty(e.error.message))){
        		
            	display.removeMessage (1999);
            }
            else{
	            OfferItem[] pois = (OfferItem[])e.items;
	            MenuItem options = toEntries (pois);
	           
	                  MenuItem mergedList = mergeEntries(options, appState.settings.classificationsFor(display.getItemData(205).label));
	                display.removeMessage (1999);
	                display.setListItemContent2 (209, mergedList);
	                display.removeMessage (2000);
	            }
            // Returns -20000 after handling the event, in every case.
            display.removeItem (209);
            return -20000;
        }//if
        else {
            return super.handleEvent(e);
        }//if
    }
    
    public final String toString(){
        return "SearchPoiScreenManager";
    }
    
    /*
     * Builds the default search records for the selected provider and checks whether its locator asks for a state
     */
    private void addSearchFields(Locator base,ProviderEntry locations){
    	
        
        // The POI search uses a single record with the default area; the general search uses one
        // record per area code of the provider.
        if (isPoiSearch){
            searchItems = new PlaceRecord[1];
            searchItems[0]=new PlaceRecord();
            searchItems[0].sourceKey = AppContext.getInstance().mapController.settings.defaultAreaCode;
             
        }else{
            
            String[] areas = locations.areaCodes;
            searchItems = new PlaceRecord[areas.length];
            
            for (int i = 0; (i<areas.length); i++) {
                searchItems[i]=new PlaceRecord();
                
                	searchItems[i].sourceKey = AppContext.getInstance().mapController.areaList.keyForArea(areas[i]);
               
            }//for
        }//if
        hasStateField = false;//flag que indica si con el locator actual se debe mostrar el campo state o no
        for (int i = 0; i < base.fieldCount(); i++){
            if (base.fieldName(i).equalsIgnoreCase("FState")){
                hasStateField = true;
                break;
            }//if
        }//for
        
        // In test mode the state comes from a scene lookup on the first record's label, and the
        // first scene found replaces the first record's state and key; an empty result makes
        // states[0] throw.
        if ( (hasStateField)&&(AppConfig.isTestMode())) {
            PlaceRecord rec = new PlaceRecord();
            int sts[] = new int[1];
            sts[0]= 1;
            rec.setLabel (searchItems[0].getField (0));
            PlaceRecord[] states = appState.findScenes(rec, sts );
            searchItems[0].setTypeSlot (states[0].getField (1));
            searchItems[0].sourceKey = states[0].sourceKey;
           
        }//if
        
        if (!AppConfig.isTestMode())  AppContext.getInstance().mapController.areaList.selectArea(searchItems[0].sourceKey);
    }//addSearchFields
    
    
    
      private PlaceRecord notifySoundDownload(){
          
          String userFullName = "";
          String userLastName = "";
          String userNick = "";
          String recState = "";
          String recCity = "";
          String recCountry = "";
          String placeName = "";
        
        // Field values come from the form in this order: country (200), then state (201), then
        // city (203), then county (202). A later control may replace what an earlier one set.
        if (display.getItemData(200) != null) {
            if (AppConfig.isTestMode()) {
                PlaceRecord StateRec = (PlaceRecord)display.getItemData (200).value;
                userFullName = getFieldValue(StateRec, 0);
                if (StringUtils.isEmpty(userFullName)) {
                    // An empty country choice falls back to the first default search record.
                    userFullName=searchItems[0].getField(0);
                    userLastName=searchItems[0].getField(1);
                    userNick=searchItems[0].sourceKey;
                }else{
                    userLastName=getFieldValue(StateRec, 1);
                    userNick=StateRec.sourceKey;
                }//if
            }else{
                UserEntry ent = (UserEntry) display.getItemData (200).value;
                userFullName=ent.firstName;
                if (StringUtils.isEmpty(userFullName)) {
                    userFullName=searchItems[0].getField(0);
                    userLastName=searchItems[0].getField(1);
                    userNick=searchItems[0].sourceKey;
                }else{
                    userLastName=ent.lastName;
                    userNick=ent.nickname;
                }//if
            }//if
        }//if
        if (display.getItemData(201) != null) {
            if (AppConfig.isTestMode()) {
                PlaceRecord CityRec = (PlaceRecord)display.getItemData (201).value;
                userLastName = getFieldValue(CityRec, 1);
                userNick=CityRec.sourceKey;
                if (StringUtils.isEmpty(userLastName)) {
                    userFullName=searchItems[0].getField(0);
                    userLastName=searchItems[0].getField(1);
                    userNick=searchItems[0].sourceKey;
                }else{
                    userFullName=getFieldValue(CityRec, 0);
                }//if
            }else{
                UserEntry ent = (UserEntry) display.getItemData (201).value;
                userLastName=ent.lastName;
                if (StringUtils.isEmpty(userLastName)) {
                    userFullName=searchItems[0].getField(0);
                    userLastName=searchItems[0].getField(1);
                    userNick=searchItems[0].sourceKey;
                }else{
                    userFullName=ent.firstName;
                    userNick=ent.nickname;
                }//if
            }
        }
        if ( (display.getItemData(203)!= null) &&
            !display.getItemData(203).label.equals("") &&
            !display.getItemData(203).label.equals(strings.translate ("Othr"))) {
            try {
                PlaceRecord Rec =(PlaceRecord) display.getItemData (203).value;
                recCity = getFieldValue(Rec, 3);
                recCountry = getFieldValue(Rec, 4);
                recState = getFieldValue(Rec, 2);
            }catch (ClassCastException cce) {
                recCity = display.getItemData (203).label;
            }//try
        }//if
        if (display.getItemData(202) != null) {
            MenuItem counti = display.getItemData(202);
            recState = getEntryValue(counti);
        }//if
        // With neither country nor state the first default search record supplies both values and
        // the key.
        if( (StringUtils.isEmpty(userLastName)) &&  (StringUtils.isEmpty(userFullName))) {
            //sin pais ni estado se usan los valores por defecto
            userFullName=searchItems[0].getField(0);
            userLastName=searchItems[0].getField(1);
            userNick=searchItems[0].sourceKey;
        }//if
        
        MenuItem tmI= display.getItemData(204);
        String poiName = getEntryLabel(tmI);
        
        MenuItem loct = display.getItemData(206);
        GeoPoint locationMI = null;
        if (loct!=null){
            // When the current position is chosen the fixed point set here is kept only when the
            // value cast below fails; otherwise the value's coordinates replace it.
            if (loct.label.equals(StringResources.getInstance().translate("GPSPos"))){
                
                locationMI=new GeoPoint(670736,3549867,(byte)-92,false);
                placeName="GPSPos";
            }//if
            try {
                locationMI = new GeoPoint(((PlaceRecord)loct.value).details);
            }catch(ClassCastException e){
                //the selected value is not a place record
            }//try           
        }//if
        MenuItem tmpItem = display.getItemData(207);
        
        String distance =  getEntryValue(tmpItem);
        
        String bridgeKey = "";
        String placeCategoryId = "";
        
        if (display.getItemData(208)!= null 
            &&  !display.getItemData(208).label.equals("")
            &&  !display.getItemData(208).label.equals(StringResources.getInstance().translate("Othr"))) {
            try {
                PlaceRecord Rec =(PlaceRecord) display.getItemData (208).value;
                getFieldValue(Rec, 14);
                bridgeKey =  getFieldValue(Rec, 15);
                placeCategoryId =  getFieldValue(Rec, 16);
                getFieldValue(Rec, 17);
            }catch (ClassCastException cce) {
                display.getItemData (208);
            }//try
        }//if
        
        tmI = display.getItemData (209);
        String classification = getEntryLabel(tmI);
        String classificationId = getEntryValue(tmI);
        String classificationLabel = getEntryLabel(tmI);
        // A classification whose label differs from its value was picked from the list, so it is
        // stored for this provider.
        if (!classification.equals(classificationId)) {
            appState.settings.storeClassification(tmI, display.getItemData(205).label);
        }//if
        
        String zipCode =  getEntryLabel(display.getItemData(210));
        
        /* pack the data into a new search record */
            OfferItem d = new OfferItem ();
            d.setCity (recCity);
            d.setCounty (recState);
            d.setDistrict (recCountry);
            d.setLabel (userFullName);
            d.setTypeSlot (userLastName);
            d.sourceKey = userNick;
            d.setPoiName (poiName);
            d.setZip (zipCode);
            d.setField (11,distance);
             /* Others */
            d.setField (14,classification);
            d.setField (15,bridgeKey);
            d.setField (16,placeCategoryId);
            d.setField (17,classificationId);
            d.setField (19,classificationLabel);
            d.details = locationMI;
            d.setType(placeName);
         return d;
    }
    
    private static MenuItem toEntries (OfferItem[] pois) {
        MenuItem options = new MenuItem(pois.length);
        for (int i = 0; i < pois.length; ++i) {
            
                // Each result becomes an item labelled with field 14 and valued with field 17.
                options.addChild(new MenuItem(pois[i].getField (14), pois[i].getField (17)));
            
        }//for
        return options;
    }//toEntries
    
    /**
     * Appends to l1 the children of l2 whose label is not already in l1; only the original
     * children of l1 are compared, so duplicates within l2 are all kept. l1 is changed in place
     * and returned.
     */
    private static MenuItem mergeEntries (MenuItem l1, MenuItem l2) {
        boolean repeated;
        int s2 = l2.childCount();
        int l=l1.childCount();
        for (int i = 0; i < s2; ++i) {
            repeated = false;
            for (int k = 0; k < l; ++k) {
                if (l2.childAt(i).label.equals(l1.childAt(k).label)){
                    repeated = true;
                    break;
                }//if
            }//for
            if (!repeated) {
                l1.addChild(l2.childAt(i));
            }//if
        }//for
        return l1;
    }//mergeEntries
    
    /**
     * Return "" for a null record or menu item, so callers never need to check for null.
     */
    private static String getFieldValue(PlaceRecord entity, int fieldNumber) {
        String a = "";
        if (entity != null) a = entity.getField(fieldNumber);
        return a;
    }
    
    private static String getEntryValue(MenuItem mi) {
        String a = "";
        if (mi != null) a =  (String)mi.value;
        return a;
    }
    
    private static String getEntryLabel(MenuItem mi) {
        String a = "";
        if (mi != null) a =  mi.label;
        return a;
    }
    
    
    /**
     * Builds the county list; the current value is the given key and its label is the first area
     * key whose name matches it.
     */
    private MenuItem buildLookupList (String selectedKey) {
        String[] keys = sortedKeys ();
        MenuItem info = new MenuItem(keys.length);
        info.value = selectedKey;
        info.label = reverseLookupKey(selectedKey);
        for (int i = 0; i < keys.length; ++i) {
            info.addChild(new MenuItem(keys[i], lookupValue(keys[i])));
        }//for
        return info;
    }
    
    
    private static MenuItem buildMetricList(String selectedKey) {
        
        //default radius metric
        MenuItem mi = new MenuItem(Debug.metricRadii.length);
        mi.value = selectedKey;
        
        MenuItem aux;
        
        for (int i = 0; i<Debug.metricRadii.length; i++) {
            aux = new MenuItem(Debug.metricRadii[i]+" "+StringUtils.getInstance().metricUnit, Debug.metricRadiusKeys[i]);
            mi.addChild(aux);
        }//for
        return mi;
    }//buildMetricList
    
    
    private static MenuItem buildImperialList(String selectedKey) {
        MenuItem mi = new MenuItem(Debug.imperialRadii.length);
        mi.value = selectedKey;
        MenuItem aux;
        
        for (int i = 0; i<Debug.imperialRadii.length; i++) {
            aux = new MenuItem(Debug.imperialRadii[i]+" "+StringUtils.getInstance().imperialUnit, Debug.imperialRadiusKeys[i]);
            mi.addChild(aux);
        }//for
        return mi;
    }//buildImperialList
    
    /*
     * Add the corresponding rows depending on the fields of the selected locator
     */
    private void addFieldRows(Locator base, PlaceRecord[] locations){
        
        int fieldsCnt;
        String fieldName, fieldNumberKey, fieldNumberValue;
        MenuItem poiRadius;
        
        fieldsCnt = base.fieldCount();
        for (int i = 0; (i < fieldsCnt); i++) {
            fieldNumberValue = "";
            fieldName = base.fieldName(i);
            fieldNumberKey = Integer.toString(base.fieldNumber(i));
            // Each locator field adds its label and control and records which search-record field
            // it fills; the record numbers must match those read by notifySoundDownload and named
            // by getFieldName.
            if (fieldName.equalsIgnoreCase ("FCounty")) {
                /* county */
                display.addLabel (-1, "central_label", this.strings.translate ("FCounty"));
                recordField (fieldNumberKey, 2);
                if (locations[0] != null)
                    fieldNumberValue=locations[0].getField(2);
                display.addComboBox (202,
                    "",
                    "",
                    buildLookupList (fieldNumberValue),
                    false, 0);
            }else if (fieldName.equalsIgnoreCase ("FCity")) {
                    display.addLabel (-1, "central_label", this.strings.translate ("FCity"));
                    recordField (fieldNumberKey, 3);
                    PlaceRecord place = null, newPlace;
                    
                    if (locations[0] != null) {
                         place = locations[0];
                    }//if
                    
                    newPlace = new PlaceRecord();
                        if (place != null) {
                            newPlace.setLabel(place.getField(0));
                            newPlace.setTypeSlot(place.getField(1));
                            newPlace.sourceKey= place.sourceKey;
                        } else {
                            newPlace.setLabel(searchItems[0].getField(0));
                            newPlace.setTypeSlot(searchItems[0].getField(1));
                            newPlace.sourceKey= searchItems[0].sourceKey;
                        }//if
                    int [] fields = {2,3,4};                    
                

                    
                if (AppConfig.isTestMode()){
                    addFnListMenuLabeled("",
                        strings.translate ("FCity"),
                        place,
                        new PlaceRecord[]{newPlace},
                        fields,
                        fields,
                            203, true, true, null, false, false, false);
                }else{
                    addAbListMenuLabeled("",
                        strings.translate ("FCity"),
                        place,
                        new PlaceRecord[]{newPlace},
                        fields,
                        fields,
                            203, true, true, null, false, false, false);
                    
                }//if
            }else if (fieldName.equalsIgnoreCase ("FCountry")) {
                    display.addLabel (-1, "central_label", this.strings.translate ("FCountry"));
                    recordField (fieldNumberKey, 0);
                    PlaceRecord place = null;
                    if (locations[0] != null) {
                        place = locations[0];
                    } else {
                        place = searchItems[0];
                    }//if
                    
                    // When a state field follows, the country list reads only field 0; otherwise
                    // it reads fields 0 and 1 and searches them in reverse order.
                    if (hasStateField) {
                        int[] fields = {0};
                        if (AppConfig.isTestMode()){
                            addFnListMenuLabeled("",
                                "",
                                place,
                                searchItems,
                                fields,
                                fields,
                                    200,false, true, null, false, false, true);
                        }else{
                            addAbListMenuLabeled("",
                                "",
                                place,
                                searchItems,
                                fields,
                                fields,
                                    200,false, true, null, false, false, true);
                        }//if
                    }//if
                    else {
                        int [] readFields = {0,1};
                        int [] searchFields = {1,0};
                        if (AppConfig.isTestMode()){
                            addFnListMenuLabeled("",
                                "",
                                place,
                                searchItems,
                                readFields,
                                searchFields,
                                    200,false, true, null, false, false, true);
                        }else{
                            addAbListMenuLabeled("",
                                "",
                                place,
                                searchItems,
                                readFields,
                                searchFields,
                                    200,false, true, null, false, false, true);
                        }//if
                    }//if
                }else if (fieldName.equalsIgnoreCase ("FState")) {
                        display.addLabel (-1, "central_label", this.strings.translate ("FState"));
                        recordField (fieldNumberKey, 1);
                        PlaceRecord place;
                        //se coloca el valor recuperado del stack
                        if (locations[0] != null ) place= locations[0];
                        else place= searchItems[0];
                        
                        
                        int [] fields = {1};
                        if (AppConfig.isTestMode()){
                            addFnListMenuLabeled("",
                                "",
                                place,
                                searchItems,
                                fields,
                                fields,
                                201,false, true, null, false, false, true);
                        }else{
                            addAbListMenuLabeled("",
                                "",
                                place,
                                searchItems,
                                fields,
                                fields,
                                201,false, true, null, false, false, true);
                        }//if
                    }else if (fieldName.equalsIgnoreCase ("TLocation")) {
                        display.addLabel (-1, "central_label", this.strings.translate ("TLocation"));
                        recordField (fieldNumberKey, 10);
                            // The combo is editable only when a restored location carries
                            // coordinates.
                            if ( (locations[1] != null) && (locations[1].details!=null)){
                                display.addComboBox( 206, "", "", ScreenController.buildPlaceList ((screenId == 10221) ? 1022 : 10222, locations[1], true), false, 0);
                            }else{
                                display.addComboBoxEnabled( 206, "", "", ScreenController.buildPlaceList ((screenId == 10221) ? 1022 : 10222, null, true), false, 0, false);
                            }//if
                        // Option 107 depends on a pending request with coordinates, and option 114
                        // on stored favourites.
                        boolean b = ( (AppContext.getInstance().mapController.pendingRequest  != null) && (AppContext.getInstance().mapController.pendingRequest.details != null) );
                        display.setListItemSelected(206, new Integer(107), b);
                        b=DataStore.getInstance().loadFavorites()!=null;
                        display.setListItemSelected(206, new Integer(114), b);
                        
                    }else if (fieldName.equalsIgnoreCase ("FPoiRadius")) {
                        display.addLabel (-1, "central_label", this.strings.translate ("FPoiRadius"));
                        recordField (fieldNumberKey, 11);
                        if (locations[0] != null) {
                            fieldNumberValue = locations[0].getField(11);
                        }//if
                        
                        poiRadius = buildSuggestions(this.appState.settings.unitSystem == 1, fieldNumberValue);
                        display.addComboBox( 207, "", "",poiRadius, false, 0);
                    }else if (fieldName.equalsIgnoreCase ("FGpClassificat")) {
                        /* Other */
                        display.addLabel (-1, "central_label", this.strings.translate ("FGpClassificat"));
                        recordField (fieldNumberKey, 15);
                        if (locations[0] != null)
                            fieldNumberValue=locations[0].getField(15);
                                             
                        int [] fields = {14,15,16};
                        if (AppConfig.isTestMode())
                            addFnMenu("",locations[0], null, fields, fields, 208, true, true );
                        else
                            addAbMenu("",locations[0], null, fields, fields, 208, true, true );
                    }else if (fieldName.equalsIgnoreCase ("FGpClassificatFixed")) {
                        /* POI SUPER CATEGORY */
                        display.addLabel (-1, "central_label", this.strings.translate ("FGpClassificatFixed"));
                        recordField (fieldNumberKey, 19);
                        MenuItem jj= appState.settings.classificationsFor(display.getItemData(205).label);
                         if (jj != null){
                            if (locations[0] != null) {
                                String key = locations[0].getField(19);
                                String value = locations[0].getField(17);
                                
                                MenuItem gg = new MenuItem ();
                                gg.options = jj.options;
                                gg.label = key;
                                gg.value = value;
                                display.addComboBox(209, "", "",gg, true, 0);
                            } else {
                                display.addComboBox(209, "", "",jj, true, 0);
                            }
                          } else {
                            display.addComboBox(209, "", "",new MenuItem(), true, 0);
                          }
                    } else if (fieldName.equalsIgnoreCase ("FZip")) {
                  display.addLabel (-1, "central_label", this.strings.translate ("FZip"));
                            recordField (fieldNumberKey, 9);
                            if (locations[0] != null)
                                fieldNumberValue=locations[0].getField(9);
                            
                            display.addInputField( 210, "", new MenuItem(fieldNumberValue), "top-full", "combobox");
                    } else if (fieldName.equalsIgnoreCase ("FPoiName")) {
                        display.addLabel (-1, "central_label", this.strings.translate ("FPoiName"));
                        recordField (fieldNumberKey, 12);
                        int [] fields = {12};
                        if (locations[0] != null &&  !StringUtils.isEmpty(locations[0].getField(12))){
                            if (AppConfig.isTestMode())
                                addFnMenuLabeled("", strings.translate ("FPoiName"), locations[0], null, fields, fields, 204, true, true);
                            else
                                addAbMenuLabeled("", strings.translate ("FPoiName"), locations[0], null, fields, fields, 204, true, true);
                        }
                        else{
                            if (AppConfig.isTestMode())
                                addFnMenuLabeled("", strings.translate ("FPoiName"), null, null, fields, fields, 204, true, true);
                            else
                                addAbMenuLabeled("", strings.translate ("FPoiName"), null, null, fields, fields, 204, true, true);
                        }
                    } 
        }//for
    }//addFieldRows
    
    /**
     * Groups the search-record field numbers by the locator's requirement key, so two fields with
     * the same key form one group that validateFields checks together.
     */
    private void recordField (String fieldNumber, int fieldRecord) {
        
        if (! pendingEntries.containsKey (fieldNumber)) {
                MenuItem item = new MenuItem(fieldNumber);
                item.addChild(new MenuItem(String.valueOf(fieldRecord)));
                pendingEntries.put(fieldNumber, item);
        } else {
            MenuItem item = (MenuItem)pendingEntries.get(fieldNumber);
            item.addChild(new MenuItem(String.valueOf(fieldRecord)));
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
                // Each key of pendingEntries is a requirement level: 1 means every listed field
                // must be filled, any greater value means at least one of them is enough.
                int obligation = Integer.parseInt ((String)list.nextElement());
                Object uu = pendingEntries.get (Integer.toString(obligation));
                if (uu != null) {
                    filledFields = 0;
                    missingFields = "";
                     MenuItem item;
                    item = (MenuItem) uu;
                    // A child label is a field number of the search record, for example "3" for
                    // the city. The location field (10) counts as filled when the record carries
                    // coordinates rather than text.
                    for (int k = 0; k < item.childCount(); ++k) {
                        int record = Integer.parseInt(item.childAt(k).label);
                        if ((getFieldName(record).equals(strings.translate ("TLocation"))) && (lookup.details!=null)) {
                            filledFields+=1;
                        }else{
                            // A field holding only spaces or the translated "Othr" choice counts
                            // as empty.
                            if ((!lookup.getField(record).trim().equals(""))
                                && (!lookup.getField(record).equals(strings.translate ("Othr")))){
                                    filledFields+=1;
                            }else{
                                //clave 1: todos los campos son obligatorios; mayor que 1: basta con uno de ellos
                                if (obligation==1){
                                    if (missingFields.trim().equals(""))
                                        missingFields= getFieldName(record);
                                    else
                                        missingFields=getFieldName(record)+" "+", "+" "+missingFields;
                                }else{
                                    if (missingFields.trim().equals(""))
                                        missingFields= getFieldName(record);
                                    else
                                        missingFields=getFieldName(record)+" "+strings.translate ("WOr")+" "+missingFields;
                                }//if
                            }//if
                            
                        }//if
                    }// for

                    // Example: level 1 with fields {2,3} and only 3 filled gives filledFields 1 of
                    // 2 and fails; level 2 with fields {2,3} and only 3 filled passes. Only the
                    // first failing group is reported, because of the break.
                    if(  ((obligation == 1) && (filledFields != item.childCount())) ||
                    ((obligation > 1) && (filledFields == 0))){
                        validLookup = false;
                        display.addMessage (this.strings.translate ("MsgYouShouldFillNextFields")+missingFields,
                            (byte) 2,
                            new MenuItem(this.strings.translate ("CommandOk"), new Integer(-1)), null);
                        break;
                    }//if
                }// if
        }// for	
        return validLookup;
    }// validateFields

    private String getFieldName(int number){
        String fieldName;
        switch (number) {
            case 1:
                    fieldName = this.strings.translate ("FState");
                    break;
            case 2:
                    fieldName = this.strings.translate ("FCounty");
                    break;
            case 3:
                    fieldName = this.strings.translate ("FCity");
                    break;
            case 9:
                    fieldName = this.strings.translate ("FZip");
                    break;
            case 10:
                    fieldName = this.strings.translate ("TLocation");
                    break;
            case 11:
                    fieldName = this.strings.translate ("FPoiRadius");
                    break;
            case 12:
                    fieldName = this.strings.translate ("FPoiName");
                    break;
            case 18:
                    fieldName = this.strings.translate ("FGpClassificat");
                    break;
            case 19:
                    fieldName = this.strings.translate ("FGpClassificatFixed");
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
        // Only the country (200) and state (201) controls refill the city list.
        if ( (cmd != 200) &&
            (cmd != 201)) return;
        
        if (AppConfig.isTestMode()) {
            PlaceRecord NOT = (PlaceRecord)display.getItemData (cmd).value;
            PlaceRecord place = new PlaceRecord();
            place.setLabel(NOT.getField(0));
            place.setTypeSlot(NOT.getField(1));
            place.sourceKey=NOT.sourceKey;
            
            // Only the single-record POI search keeps its default record in step with the chosen
            // country or state.
            if (searchItems.length == 1) {
                searchItems[0].setLabel(NOT.getField(0));
                searchItems[0].setTypeSlot(NOT.getField(1));
                searchItems[0].sourceKey = NOT.sourceKey;
            }//if
            int [] fields = {2,3,4};
            
            addFnListMenu("FCity", null, new PlaceRecord[]{place}, fields, fields, 203, true, false, null, false, false, cmd == 200);
            return;
        }//if
        UserEntry place = (UserEntry)display.getItemData (cmd).value;
        AppContext.getInstance().mapController.areaList.selectArea(place.nickname);
        if (searchItems.length == 1) {
            searchItems[0].sourceKey=place.nickname;
        }//if
        int [] fields = {2,3,4};           
        addAbListMenu("FCity", null, new UserEntry[]{place}, fields, fields, 203, true, false, null, false, false, cmd == 200);
    }//refillCity
    
    
    /**
     * Pushes a select action for this screen, which fillScreen picks up when the screen opens
     * again; nothing is pushed when the current position is chosen. A null location item makes
     * this throw.
     */
    private void throttleElapsed(){
            MenuItem popItem = (MenuItem)display.getItemData(206);
            if (popItem.label.equals(strings.translate ("GPSPos"))) return;
            MenuItem selectOption = new MenuItem(StringResources.getInstance().translate ("BSelect"),new Integer(306));
            PendingSelection delayInfo = new PendingSelection(selectOption, false , screenId, null, 0,0);
            AppContext.getInstance().pendingSelections.push (delayInfo);
    }//throttleElapsed
    
    /*
     * Saves the state of this handler so it can be resumed when the screen is opened again.
     * */
    public final boolean acceptsState(MapController appState){
        
        MenuItem popItem = (MenuItem)display.getItemData(206);
        GeoPoint attach = null;
        if (popItem != null) {
            if (popItem.label.equals(StringResources.getInstance().translate ("GPSPos"))) {
                attach = AppContext.getInstance().mapController.getRouteLocation();
            } else {
                try {
                    attach = new GeoPoint(((PlaceRecord)popItem.value).details);
                } catch (ClassCastException e) {
                    attach = null;
                }//try
            }//if
        }//if
        
        PlaceRecord place = new PlaceRecord();
        if (attach!=null){
            if (!popItem.label.equals(strings.translate ("GPSPos"))) {
                place.copyFrom ( (PlaceRecord)popItem.value);
            } else{
                place.setType("GPSPos");
            } //if
        } //if
        place.details=attach;
        
        PlaceRecord irl= notifySoundDownload();
        savedState = new Object[]{providerName,locationId,isPoiSearch,irl,place};
        appState.setSessionValue(this.screenId, savedState);
        
        return true;
    }//acceptsState
    
    
    private void updateHelpTitle(Locator base){
         StringResources strings = StringResources.getInstance();
        // Service type 2 uses help code 20; type 3 uses 19 for POI search and 21 otherwise.
        if (base.serviceType() == 2) {
            messageText = strings.translate (providerName) + "-"+ strings.translate ("THlp");
            messageCode = 20;
        }//if
        
        if (base.serviceType() == 3){
            messageText = strings.translate (providerName) + "-"+ strings.translate ("THlp");
            if (isPoiSearch) {
                messageCode = 19;
                return;
            }//if
            messageCode = 21;
        }//if
        
    }//updateHelpTitle
    
    
    /* Sends the text of the classification field as a query to the provider */
    private void onWaitConfirm() {
        String Query= display.getItemData (209).label;
        // The query is sent only when the classification text was typed, so its label equals its
        // value, and is not blank.
        if ( (Query.equals(  (String)  display.getItemData (209).value)) && (Query.trim().length() !=0)){
            Integer areaIds = (Integer) display.getItemData (205).value;
            ProviderEntry locations =this.appState.settings.providers[areaIds.intValue()/100];
            
            this.appState.sendAuthRequest(locations.code, searchItems[0].getField(1), Query );
            display.addMessage (StringResources.getInstance().translate ("PlsWait"),
                                (byte) 2,
                                new MenuItem("", ""), new MenuItem("", ""));
        }//if
    }//onWaitConfirm
    
    private String lookupValue(String key){
        Object a = appState.areaNames.get(key);
        String value = "";
        if (a != null) value = (String)a;
        return value;
    }//lookupValue
    
    /**
     * Returns the last key whose value equals the given text, or null when no value matches; with
     * duplicate values the winner depends on enumeration order.
     */
    private String reverseLookupKey(String keyToBeLooked){
        String key = null;
        Enumeration keys = appState.areaNames.keys();
        while (keys.hasMoreElements()){
            String keyx = (String)keys.nextElement();
            String value = (String)appState.areaNames.get(keyx);
            if (value.equals(keyToBeLooked)) key = keyx;
        }//while
        
        return key;
    }//reverseLookupKey
    
    /* the key whose value is "-1" goes first, the rest follow in table order */
    private String [] sortedKeys(){
        // Returns the area-name keys with the one whose value is "-1" at index 0 and the rest from
        // index 1 on, in enumeration order. Slot 0 stays null when no value is "-1", and if the
        // table holds no such value every key shifts one slot, so the last key would be written
        // past the end of the array.
        int length = appState.areaNames.size();
        String [] keys = new String[length];
        
        if (length > 0) {
            int k = 1;
            Enumeration enumeration =appState.areaNames.keys();
            // Only the first pass of this loop does any work, because the inner while drains the
            // shared enumeration; later passes find it empty.
            for(int i=0; i<length; i++) {
                while (enumeration.hasMoreElements()){
                    String key = (String)enumeration.nextElement();
                    if(((String)appState.areaNames.get(key)).equals("-1")) {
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
     * The general search has one step per provider less one.
     */
    private int getStepCount(){
      if (isPoiSearch){ return 1; }
      return AppContext.getInstance().mapController.settings.providers.length - 1;
    }//getStepCount
    
    /**
     * Returns 108 or 109 when the code equals the home provider and 105 or 106 otherwise, for
     * service types 2 and 3; any other type returns 0.
     */
    private static int resolveStateCode(int respTyp,int state){
        Integer stateCode = Integer.valueOf(AppContext.getInstance().mapController.settings.homeProviderId);
        switch (respTyp){
            case 2:
                return (state == stateCode.intValue()) ? 108 : 105;
            case 3:
                return (state == stateCode.intValue()) ? 109 : 106;
            default: return 0;
        }//switch
    }//resolveStateCode
    
    private MenuItem buildSuggestions(boolean imperial,String selectedKey){
        double constant = 1;
        MenuItem mi = null;
        String units = StringUtils.getInstance().metricUnit;
        String key = display.getItemData(205).label;
        if (!StringUtils.isEmpty(key)){
            String proper =  this.appState.settings.radiusOptionsFor(key);
            if (!StringUtils.isEmpty(proper)){
                //properties are available
                String [] radius = StringUtils.split(proper,'*');
                if (imperial) {
                    units = StringUtils.getInstance().imperialUnit;
                    constant = .6; //kilometres to miles
                } //if
                mi = new MenuItem(radius.length);
                for (int i = 0; i<radius.length; i++) {
                        MenuItem aux = new MenuItem(Integer.valueOf(radius[i]).doubleValue()*constant+" "+units, String.valueOf(Integer.valueOf(radius[i]).intValue()*1000));
                        mi.addChild(aux);
                }
            }//if
        }//if
        // Without provider options the fixed lists for the unit system are used.
        if (mi == null)
            if (!imperial)
                mi = buildMetricList(selectedKey);
            else
                mi = buildImperialList(selectedKey);
        
        return mi;
    }//buildSuggestions
}//class
