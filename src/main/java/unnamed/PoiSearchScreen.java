/*
 * Builds and runs a point-of-interest search form. It picks the region list for the current stage
 * and checks whether the default region applies, then lays out a logo, a provider selector, one
 * widget per tag of the region's record, a search button, a menu and a back button. Commands from
 * those widgets either rebuild the form for another region, refresh the dependent country, state
 * and city choices, or collect the widget values into an Address through onReset, validate them
 * against pendingFields and send a map request. isAvailable stores an in-progress form under the
 * stage id in the shared MapController, and buildScreen reads and clears it to restore the form.
 * options, hasStateField, regionCode and locationId are set while building and read by the command
 * handlers, so buildScreen has to run before any command arrives.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Widget ids form a contract between fillFields, onReset and handleCommand. 200 is country, 201
 * state, 202 county, 203 city, 204 POI name, 205 region selector, 206 location, 207 radius, 208
 * classification, 209 fixed classification, 210 zip and 150 the search button. Changing an id in
 * one of these methods means changing it in all three.
 */
public final class PoiSearchScreen extends Screen2{
    /**
    *   Localization object
    */
    public LocalizedStrings strings = LocalizedStrings.getInstance();

    /**
    *   Main instance for maintaining the own parts of the application
    */
    public MapController searchConfig = AppContext.getInstance().appState;

    /**
     * Fields which are in the form
     */
    private Hashtable pendingFields = new Hashtable();

    /**
     * Region label
     */
    private String searchKey;

    /**
     * Region Id
     */
    private Integer locationId;

    /**
     * Country like region exists
     */
    private Boolean useDefaultRegion;

    /**
     * Form state exist type
     */
    private boolean hasStateField;

    /**
     * Last region code
     */
    private int regionCode;

    /**
     * In the default region this holds one entry built from the user profile; otherwise it holds
     * one entry per name of the region's MapObject. onReset, fillFields, isRefreshDue,
     * onCountryPicked and startGeoDownload all read entry 0 as the fallback country, state and
     * code.
     */
    private Address[] options = null;

    /**
     * The element order {searchKey, locationId, useDefaultRegion, collected address, location
     * address} must match the state[0]..state[4] reads in buildScreen. Only isAvailable hands this
     * array to the MapController.
     */
    private Object savedState;

    /**
     * Search field for poi search
     * @param master reference to the screen manager
     * @param navigationItem navigation id in the application tree
     */
    public PoiSearchScreen(final FormManager master, final int navigationItem)
    {
        super(master, navigationItem);

        // The form is built inside the constructor, so every widget exists before the first
        // command or event arrives.
        initScreen(master);
    }

    private void initScreen(FormManager master){
        // Passing null for both the record and the region object marks this as a first build, so
        // buildScreen may restore saved state or fall back to the first region of the list.
        buildScreen(master,null,null);
    }

    /**
     * regionNumber and hash are either both null (a first build) or both supplied by a region
     * change in handleCommand. In the second case the stored state is still read and cleared but
     * not applied, because the restore branch requires regionNumber to be null. Every exit from
     * the null branches leaves both set, since later steps dereference regionNumber and hash.logo.
     */
    private void buildScreen(FormManager master, SerialRecord regionNumber, MapObject hash) {
        // Slot 0 holds an earlier entered address used to prefill the fields, and slot 1 holds a
        // location for the location chooser. Both stay null unless restored state or a navigator
        // entry fills them.
        Address[] callResult = new Address[2];
        Object[] state = null;

        master.refresh();

        // Region list of the current search type
        TreeItem regionList = (TreeItem)this.searchConfig.getAttribute(
                this.stage == 10221 ? 1022 : 10222);

        // Check is selected region the same like default one
        this.useDefaultRegion = isSameRegion(regionList);

        // isSameRegion has just set regionCode from the list's first child as a side effect. Its
        // result also decides the options built in applyRegionOptions and the level count used to
        // hide the selector.
        if (this.useDefaultRegion.booleanValue()) {
            // Set the title text
            master.setTitle(this.strings.getString("TSearchPoi"));
        }else{
            master.setTitle(this.strings.getString("TSearchGP"));
        }

        this.searchKey = regionList.label; // Key label for requests

        // Reading the saved state also clears the attribute, so the next build does not see it
        // unless isAvailable stores it again.
        if ((state = (Object[]) this.searchConfig.getAttribute(this.stage)) != null) {
            this.searchConfig.setAttribute(this.stage, null);
        }

        // Saved state is applied only on a first build, and only when it was saved for the same
        // region list key and the same default-region decision. Any mismatch leaves the form to
        // start from the first region.
        if (state != null && regionNumber == null) {
            final String tempString = (String) state[0];
            final Integer tempId = (Integer) state[1];
            final Boolean tempDefault = (Boolean) state[2];

            if (this.searchKey.equals(tempString)
                    && tempDefault.equals(this.useDefaultRegion)) {
                this.locationId = tempId;

                callResult[0] = (Address) state[3];// Set destination

                callResult[1] = (Address) state[4];// Set current location

                // The regions array is indexed by the id divided by 100. For example, a saved id
                // of 1203 reads regions[12], and that entry's code string is parsed into
                // regionCode.
                regionNumber = this.searchConfig.userProfile.getRecord(tempId);
                this.regionCode = Integer.valueOf(
                        (hash = this.searchConfig.userProfile.regions[tempId.intValue()
                                / 100]).code).intValue();
            }
        }

        Address curLocation = null;

        // A Navigator on top of prefs whose screenId equals this stage, such as the one pushed by
        // pushSelectButton, is popped here. Its location, when not null, replaces whatever
        // location the saved state put into slot 1. Entries for other screens are left on the
        // stack.
        if (AppContext.getInstance().prefs.isEmpty() == false) {
            Navigator activeNode = (Navigator) AppContext.getInstance().prefs.peek();
            if (activeNode.screenId == this.stage) {
                // Get Location
                curLocation = ((Navigator) AppContext.getInstance().prefs.pop()).location;

                // If location exists set
                if (curLocation != null) {
                    callResult[1] = curLocation;
                }
            }
        }

        // Without usable saved state, the first child of the region list supplies the region id,
        // its record and its MapObject.
        if (regionNumber == null) {
            this.locationId = (Integer) regionList.getChild(0).value;// Get Region ID
            regionNumber = this.searchConfig.userProfile.getRecord(this.locationId);

            this.regionCode = Integer.valueOf(
                    (hash = this.searchConfig.userProfile.regions[this.locationId
                            .intValue() / 100]).code).intValue();
        }

        // updateHelpTitle reads searchKey and useDefaultRegion, so it must run after both are set.
        updateHelpTitle(regionNumber);

        // applyRegionOptions must run before fillFields, because fillFields reads options[0] and
        // hasStateField.
        applyRegionOptions(regionNumber, hash);// Calculate different form for different option

        // Set the label
        regionList.value = regionNumber.regionId;
        // Add the components to the screen
        master.addImage(1007, hash.logo, "logo-image",
                "default-format");

        // Provider label
        this.view.addLabel(2051, "central_label",
                this.strings.getString("FProvider"));

        // Region selector
        master.addChoice(205, "", regionList, false, 0);

        // Restore the region label
        regionList.value = this.searchKey;
        regionList.label = this.searchKey;

        // Clear the prevoius record fields
        this.pendingFields.clear();

        // getLevelCount returns 1 in the default region and otherwise the regions array length
        // minus 1. A regions array of length 2 or less therefore also hides the selector and its
        // label.
        if (getLevelCount() <= 1) {
            // Hide combo box
            this.view.getWidget(205).hide();

            // Hide label
            this.view.getWidget(2051).hide();
        }

        // pendingFields was just cleared, so after this call it holds only the tags of the current
        // record, which is what validateFields checks.
        fillFields(regionNumber,callResult);

        // Create the search button
        master.addButton(150, "bottomButSmall", "bottom-button",
                this.strings.getString("BSearch"));

        // Create the menu
        final TreeItem searchMenu = new TreeItem();
        // Clear sends command 151, which handleCommand handles exactly like a region change by
        // rebuilding the form. Help (302) and main menu (301) fall through to the base screen.
        searchMenu.addChild(new TreeItem(this.strings.getString("Clr"), new Integer(
                151)));
        searchMenu.addChild(new TreeItem(this.strings.getString("THlp"), new Integer(
                302)));
        searchMenu.addChild(new TreeItem(this.strings.getString("MMain"), new Integer(
                301)));

        // Add a menu
        master.addMenu(120,
                this.strings.getString("BMenu"), searchMenu);

        // Add a BACK button
        master.addBackButton(300, this.strings
                .getString("BBack"));
    }

    /**
     * Handle a button press event
     *
     * @param commandId The id of the command issued
     * @param itemIndex The index of the item this event was issued from
     * @param inputEvent The type of event
     * @return screen code or zero
     */
    public final int handleCommand(final int commandId, final int itemIndex, final int inputEvent)
    {
        // Cases that return pass a screen code back to the caller. Cases that break, including
        // failed validation, reach the final return 0.
        SerialRecord record;
        switch (commandId)
        {
            case 209: {
                // Command 209 comes from the fixed classification choice. startGeoDownload decides
                // for itself whether anything is sent.
                startGeoDownload();
                return 0;
            }

            case 123:{
                // The region id is re-read from selector 205 and stored in locationId before the
                // request is built, so savedState carries the region currently shown.
                record = this.searchConfig.userProfile
                        .getRecord(this.locationId = (Integer) this.view.getItem(205).value);

                // Unlike case 150, this case reuses the regionCode field instead of recomputing it
                // from the selected region.
                int regionCode = this.regionCode;

                Address currentLocAddress = onReset();

                // Case 123 skips validation. The collected address's position is replaced by
                // buildLocation and its type is set to GPSPos, whatever the location chooser
                // shows.
                currentLocAddress.geoPoint = this.searchConfig.buildLocation();// Set coords
                currentLocAddress.setLocationType("GPSPos");

                TreeItem currentLocationRegion = this.view.getItem(206);
                Address tempObject = new Address();

                if (currentLocationRegion != null
                        && currentLocationRegion.value != null) {
                    // The second address gets the current position only when the chooser's label
                    // is the localized GPSPos text. Otherwise it stays an empty Address.
                    if (currentLocationRegion.label.equals(this.strings
                            .getString("GPSPos"))) {
                        tempObject.setLocationType("GPSPos");
                        tempObject.geoPoint = this.searchConfig
                                .getCurrentLocation();
                    }
                }

                this.savedState = new Object[] { this.searchKey,
                        this.locationId, this.useDefaultRegion,
                        currentLocAddress, tempObject };

                this.searchConfig.sendMapRequest(currentLocAddress, record.getType(),
                        regionCode);

                return mapFieldToCode(record.getType(), regionCode);
            }

            case 150:{
                record = this.searchConfig.userProfile
                        .getRecord(this.locationId = (Integer) this.view.getItem(205).value);

                // The code is recomputed from the region just read from selector 205, so the
                // request matches the selector even if regionCode is stale.
                final int regionCode = Integer.parseInt(this.searchConfig.userProfile.getRegion(
                        this.locationId).code);

                final Address currentLocAddress = onReset();

                // Validate the fields
                if (validateFields(currentLocAddress) == false) {
                    // On failed validation validateFields has already shown its message. break
                    // leads to return 0 with no request sent.
                    break;
                }

                TreeItem currentLocationRegion = this.view.getItem(206);

                Address tempObject = null;

                // When a location is chosen, the GPS requirement check must pass or the command
                // stops without sending. A GPSPos choice puts the current position into both
                // addresses, and any other choice uses the chosen Address as the second one.
                if (currentLocationRegion != null
                        && currentLocationRegion.value != null) {
                    // Ask gps status
                    if (GpsHelper.checkGpsRequirement(this.view,
                            currentLocationRegion.label, true, false)) {
                        // Check gps name
                        if (currentLocationRegion.label.equals(this.strings
                                .getString("GPSPos"))) {
                            currentLocAddress.geoPoint = this.searchConfig
                                    .getCurrentLocation();
                            currentLocAddress.setLocationType("GPSPos");
                            tempObject = new Address();
                            tempObject.geoPoint = this.searchConfig
                                    .getCurrentLocation();
                            tempObject.setLocationType("GPSPos");
                        }
                        else {
                            tempObject = (Address) currentLocationRegion.value;
                        }
                    }
                    else {
                        break;
                    }
                }

                this.savedState = new Object[] { this.searchKey,
                        this.locationId, this.useDefaultRegion,
                        currentLocAddress, tempObject };

                // Operator mode drops the placeholder county
                if (this.searchConfig.operatorMode
                        && currentLocAddress.getField(2)
                                .equals("-1")) {
                    // The county value comes from the 202 choice's value, and listKeys places the
                    // entry whose value is "-1" first in that choice.
                    currentLocAddress.setCounty("");
                }

                Screen2.handleDestinationChange(currentLocAddress, false);
                // The record type and the region code chosen above decide both the request and,
                // through mapFieldToCode, the returned screen code.
                this.searchConfig.sendMapRequest(currentLocAddress, record.getType(),
                        regionCode);

                return mapFieldToCode(record.getType(), regionCode);
            }

            // Clear (151) and a region change (205) both rebuild the whole form from the selected
            // region. Because buildScreen gets a non-null record, it ignores any saved state, and
            // fillFields starts without prefill values.
            case 151:
            case 205:{
                record = this.searchConfig.userProfile
                        .getRecord(this.locationId = (Integer) this.view.getItem(205).value);

                // The record's regionId is updated before buildScreen runs, because buildScreen
                // shows regionNumber.regionId in the selector.
                record.regionId = this.locationId;

                MapObject reg =
                        this.searchConfig.userProfile.regions[this.locationId.intValue() / 100];

                this.regionCode = Integer.parseInt(reg.code);

                buildScreen(this.view,record,reg);
                break;
            }

            case 200:
                // A new country or state choice reopens the city list filtered by that choice.
                onCountryPicked();
                break;

            case 201:
                isRefreshDue();
                break;

            case 202:
                // In operator mode, once the county choice has a non-empty label, the city choice
                // is reset to an empty item so a city from another county is not kept.
                if (AppContext.getInstance().appState.operatorMode
                        && !StringUtil.isEmpty(this.view
                                .getItem(202).label)
                        && !StringUtil.isEmpty(this.view
                                .getItem(202).label)) {
                    this.view
                            .setItem(203,
                                    new TreeItem("", ""));
                }
                break;

            case 203:
                // The base screen handles the city command, but its result is dropped and 0 is
                // returned.
                super.handleCommand(commandId, itemIndex,
                        inputEvent);
                break;

            case 206: {
                // The chooser's value is an Integer code here. pushSelectButton runs first so
                // buildScreen can pick up the picked location when this stage is shown again.
                final int startState = ((Integer) this.view
                        .getItem(206).value).intValue();

                pushSelectButton();

                // 10222 and 1022 are the same two codes buildScreen uses for the region list. They
                // map to GpsHelper resources, and any other code is returned as the next screen.
                if (startState == 10222) {
                    return GpsHelper.getItemResource(false);
                }

                if (startState == 1022) {
                    return GpsHelper.getItemResource(true);
                }

                return startState;
            }
            // Forward the back call to the application manager
            case 300:
                // A select navigator is pushed only when the location chooser exists, keeping the
                // prefs stack matched with what buildScreen pops.
                if (this.view.getItem(206) != null) {
                    pushSelectButton();
                }
                return AppContext.getInstance().mapCommand(commandId);
            // Forward other commands to the base screen
            default:
                return super.handleCommand(commandId, itemIndex,
                        inputEvent);
        }

        return 0;
    }

    public final int handleEvent(final Event theEvent){
        // Type 8 events carry either an error with a message or a ResultList array. In both
        // branches dialog 209 is closed and -20000 is returned. Every other type goes to the base
        // screen.
        switch (theEvent.type) {

            case 8: {
                if (theEvent.error != null
                        && !StringUtil.isEmpty(theEvent.error.message)) {
                    this.view.showMessage(theEvent.error.message, (byte) 5,
                            new TreeItem(LocalizedStrings
                                    .getInstance().getString("BOk"),
                                    new Integer(0)), null);// Show the error message
                }
                else {
                    final ResultList[] res = (ResultList[]) theEvent.data;
                    TreeItem list = buildResultList(res);
                    // The new results come first, followed by the profile's stored categories, and
                    // the combined list replaces the choices of widget 209.
                    list = mergeLists(list, this.searchConfig.userProfile
                            .getCategories());
                    this.view.setChoices(209, list);

                    this.view
                            .updateItem(2000);
                }

                this.view.closeDialog(209);// Close Dialog

                return -20000;
            }

            default:
                return super.handleEvent(theEvent);
        }
    }

    public final String toString()
    {
        return "SearchPoiScreenManager";
    }

    /**
     * Fills options, then sets hasStateField by scanning the record's tags. When a state tag
     * exists, the state and code of options[0] are taken from a country query.
     */
    private void applyRegionOptions(SerialRecord record, MapObject reg) {
        if (this.useDefaultRegion.booleanValue()) {
            // A single option built from the user profile's country, state and code.
            this.options = new Address[] { new Address() };

            this.options[0].setCountry(AppContext.getInstance().appState
                    .userProfile.country);
            this.options[0].setState(AppContext.getInstance().appState
                    .userProfile.state);
            this.options[0].code = AppContext.getInstance().appState
                    .userProfile.code;
        }
        else {
            // Each region name is used as country, state and code at once. For example, names
            // {"A","B"} give two options whose three values are "A" and "B".
            String[] list = reg.names;

            this.options = new Address[list.length];

            for (int item = 0; item < list.length; ++ item) {
                this.options[item] = new Address();
                this.options[item].setCountry(list[item]);
                this.options[item].setState(list[item]);
                this.options[item].code = list[item];
            }
        }

        // hasStateField is reset first, so a record without an FState tag clears any value left
        // from an earlier region. The tag match ignores case.
        final int totalItems = record.getTagCount();
        this.hasStateField = false;

        String temp;
        for (int item = 0; item < totalItems; ++ item) {
            if ((temp = record.getTag(item)).equalsIgnoreCase("FState")) {
                this.hasStateField = true;
                break;
            }
        }
        if (this.hasStateField) {
            Address curRequest = new Address();
            curRequest.setCountry(this.options[0].getField(0));

            // The query asks for field 1 (state) of the given country. Only the first result is
            // used, so queryRequests must return at least one.
            Address[] results = this.searchConfig.queryRequests(curRequest, new int[] { 1 });

            this.options[0].setState(results[0].getField(1));
            this.options[0].code = results[0].code;
        }
    }

    /**
     * Reads widgets 200 to 210 into a ResultList in a fixed order. A widget that is absent
     * contributes an empty string, and later widgets override earlier ones for the same field.
     */
    private Address onReset() {
        String countryName, stateName, code, countyName, cityName, districtName, locationType, poiName, radius, textInfo, zip;

        TreeItem tmp;
        UtmPoint pos = null;
        Address tmp2;

        // poiName, radius, textInfo and zip are not set here. Each of them is assigned later from
        // a getter that returns "" for a missing widget.
        countryName = stateName = code = countyName = cityName = districtName = locationType = "";

        if (this.view.getItem(200) != null) {
            tmp2 = (Address) this.view.getItem(200)
                    .value;

            // If the country picked in widget 200 is empty, the country, state and code of
            // options[0] are used instead.
            countryName = getFieldValue(tmp2, 0);

            if (StringUtil.isEmpty(countryName)) {
                countryName = this.options[0].getField(0);
                stateName = this.options[0].getField(1);
                code = this.options[0].code;
            }
            else {
                stateName = getFieldValue(tmp2, 1);
                code = tmp2.code;
            }
        }

        // The state widget is read after the country widget, so when both exist its country, state
        // and code win. An empty state falls back to options[0].
        if (this.view.getItem(201) != null) {
            tmp2 = (Address) this.view
                    .getItem(201).value;
            stateName = getFieldValue(tmp2, 1);
            code = tmp2.code;

            if (StringUtil.isEmpty(stateName)) {
                countryName = this.options[0].getField(0);
                stateName = this.options[0].getField(1);
                code = this.options[0].code;
            }
            else {
                countryName = getFieldValue(tmp2, 0);
            }
        }

        // A city label that is empty or the localized Othr text is skipped. A value that is an
        // Address gives city, district and county, and any other value throws ClassCastException,
        // so the typed label is taken as the city.
        if (this.view.getItem(203) != null
                && !this.view.getItem(203).label
                        .equals("")
                && !this.view.getItem(203).label
                        .equals(this.strings.getString("Othr"))) {
            try {
                tmp2 = (Address) this.view.getItem(
                        203).value;

                cityName = getFieldValue(tmp2, 3);
                districtName = getFieldValue(tmp2, 4);
                countyName = getFieldValue(tmp2, 2);
            }
            catch (ClassCastException e) {
                cityName = this.view
                        .getItem(203).label;
            }
        }

        if (this.view.getItem(202) != null) {
            // The county choice is read after the city, so its value replaces a county taken from
            // the city's Address.
            countyName = getStringValue(this.view
                    .getItem(202));
        }

        // The options[0] fallback applies only when neither state nor country was found by any
        // widget.
        if (StringUtil.isEmpty(stateName)
                && StringUtil.isEmpty(countryName)) {
            countryName = this.options[0].getField(0);
            stateName = this.options[0].getField(1);
            code = this.options[0].code;
        }

        tmp = this.view.getItem(204);
        poiName = getTextValue(tmp);

        TreeItem locationItem = this.view.getItem(206);

        if (locationItem != null) {
            if (locationItem.label.equals(LocalizedStrings.getInstance().getString(
                    "GPSPos"))) {
                pos = new UtmPoint(670736, 3549867, (byte) -92, false);
                // The location type is "GPSPos" only for the localized GPSPos label, and stays ""
                // otherwise.
                locationType = "GPSPos";
            }

            try {
                // A chooser value that is not an Address, such as an Integer code, throws
                // ClassCastException and leaves pos as set above.
                pos = new UtmPoint(((Address) locationItem.value).geoPoint);
            }
            catch (ClassCastException e) {
                // Keep the position found so far
            }
        }

        tmp = this.view.getItem(207);
        // The radius is the value of the 207 choice, which buildMetricOptions and
        // buildImperialOptions fill from the radius value arrays.
        radius = getStringValue(tmp);

        String gpName = "";
        String street = "";

        if (this.view.getItem(208) != null
                && !this.view.getItem(208).label.equals("")
                && !this.view.getItem(208).label.equals(LocalizedStrings.getInstance()
                        .getString("Othr"))) {
            try {
                Address category = (Address) this.view
                        .getItem(208).value;

                getFieldValue(category, 14);
                // Fields 15 and 16 of the chosen classification Address become the group name and
                // street. The label checks mirror those of the city widget.
                gpName = getFieldValue(category, 15);
                street = getFieldValue(category, 16);
                getFieldValue(category, 17);
            }
            catch (ClassCastException e) {
                this.view.getItem(208);
            }
        }

        tmp = this.view
                .getItem(209);

        // For widget 209 the label supplies both the text and the site label, and the value
        // supplies the URL. When label and value differ, the profile's category list is updated
        // with the item.
        textInfo = getTextValue(tmp);

        String siteUrl = "";
        String siteLabel = "";

        siteUrl = getStringValue(tmp);
        siteLabel = getTextValue(tmp);

        if (!textInfo.equals(siteUrl)) {
            this.searchConfig.userProfile.updateCategory(tmp);
        }

        tmp = this.view
                .getItem(210);
        zip = getTextValue(tmp);

        ResultList result = new ResultList();

        result.setCity(cityName);
        result.setCounty(countyName);
        result.setDistrict(districtName);
        result.setCountry(countryName);
        result.setState(stateName);
        result.code = code;
        result.setPoiName(poiName);
        result.setZip(zip);

        // These field numbers match the ones fillFields records and fieldLabel names. For example,
        // 11 is the radius and 15 the classification, and validateFields reads them back by the
        // same numbers.
        result.setField(11, radius);
        result.setField(14, textInfo);
        result.setField(15, gpName);
        result.setField(16, street);
        result.setField(17, siteUrl);
        result.setField(19, siteLabel);

        result.geoPoint = pos;
        result.setLocationType(locationType);

        return result;
    }

    /**
     * Returns "" for a null address, so callers never have to check widget values for null.
     */
    private static String getFieldValue(Address address, int field) {
        String fieldValue = "";

        if (address != null) {
            fieldValue = address.getField(field);
        }

        return fieldValue;
    }

    private static String getTextValue(TreeItem value) {
        String name = "";

        if (value != null) {
            name = value.label;
        }

        return name;
    }

    /**
     * Casts the item's value to String. A non-null value of another type throws
     * ClassCastException.
     */
    private static String getStringValue(TreeItem value) {
        String info = "";

        if (value != null) {
            info = (String) value.value;
        }

        return info;
    }

    /**
     * Builds the county choice from countyCodes. The children pair each key with its code, and the
     * root holds the current code as value and the matching key as label.
     */
    private TreeItem buildChoiceList(String current)
    {
        // Create the root item and add the children
        final String[] options = listKeys();

        TreeItem root = new TreeItem(options.length);
        // Set user choice and create the option list
        root.value = current;
        // reverseLookupKey scans every entry, so with duplicate codes the key enumerated last
        // wins. When nothing matches, the label is null.
        root.label = reverseLookupKey(current);

        for (int i = 0, n = options.length; i < n; i ++) {
            root.addChild(new TreeItem(options[i], lookupValue(options[i])));
        }

        return root;
    }

    /**
     * Labels join each radius with the metric unit name, and values come from the parallel value
     * array. For this to work, metricRadiusValues must be at least as long as metricRadii. The
     * root value preselects the previous radius.
     */
    private static TreeItem buildMetricOptions(String source){

        int i = 0;
        TreeItem root = new TreeItem(AppConstants.metricRadii.length);
        root.value = source;

        for (i = 0; i < AppConstants.metricRadii.length; i ++) {
            root.addChild(new TreeItem(AppConstants.metricRadii[i] + " "
                    + StringUtil.getUnits().metricUnit,
                    AppConstants.metricRadiusValues[i]));
        }

        return root;
    }

    /**
     * The imperial twin of buildMetricOptions, with the same rule that the value array must be at
     * least as long as imperialRadii.
     */
    private static TreeItem buildImperialOptions(String source){

        int i = 0;
        TreeItem root = new TreeItem(AppConstants.imperialRadii.length);
        root.value = source;

        for (i = 0; i < AppConstants.imperialRadii.length; i ++) {
            root.addChild(new TreeItem(AppConstants.imperialRadii[i] + " "
                    + StringUtil.getUnits().imperialUnit,
                    AppConstants.imperialRadiusValues[i]));
        }

        return root;
    }

    /**
     * For each tag of the record it adds a label, records the tag id against a field number and
     * adds the widget. Tags not matched below add nothing. tempResults carries a prefill address
     * from one tag to the later ones.
     */
    private void fillFields(SerialRecord record, Address[] callResult){
        // Add all user items to the list box
        Address tempResults = null;
        Address tempResults2;
        TreeItem tempResults3;

        String currentValue = "";
        String currentTag = "";
        int tagCount = 0;
        tagCount = record.getTagCount();

        for (int i = 0; i < tagCount; i ++) {
            currentValue = "";
            currentTag = record.getTag(i);
            // The tag id, as a string, is the key in pendingFields. Tags sharing an id are
            // validated together as one group.
            String temp = Integer.toString(record.getTagId(i));

            // The county choice is prefilled with field 2 of the restored address, and that
            // address is kept for a later city tag.
            if (currentTag.equalsIgnoreCase("FCounty")) {
                this.view.addLabel(-1, "central_label", this.strings.getString("FCounty"));
                recordField(temp, 2);

                if (callResult[0] != null) {
                    currentValue = callResult[0].getField(2);
                    tempResults = callResult[0];
                }

                this.view.addChoice(202, "", buildChoiceList(currentValue), false, 0);
                continue;
            }

            // The city dialog is seeded with the country, state and code of the restored address,
            // or of options[0] when nothing was restored.
            if (currentTag.equalsIgnoreCase("FCity")) {
                this.view.addLabel(-1, "central_label", this.strings.getString("FCity"));
                recordField(temp, 3);

                if (callResult[0] != null) {
                    tempResults = callResult[0];
                }

                tempResults2 = new Address();

                if (tempResults != null) {
                    tempResults2.setCountry(tempResults.getField(0));
                    tempResults2.setState(tempResults.getField(1));
                    tempResults2.code = tempResults.code;
                }
                else {
                    tempResults2.setCountry(this.options[0].getField(0));
                    tempResults2.setState(this.options[0].getField(1));
                    tempResults2.code = this.options[0].code;
                }

                // In operator mode the dialog gets two fields, else three
                int fields[];

                // Field 2 is the county, so in operator mode the city dialog leaves the county
                // out.
                if (this.searchConfig.operatorMode) {
                    fields = new int[2];

                    fields[0] = 3;
                    fields[1] = 4;
                }
                else {
                    fields = new int[3];

                    fields[0] = 2;
                    fields[1] = 3;
                    fields[2] = 4;
                }

                showItemList("", tempResults, new Address[] { tempResults2 }, fields, fields,
                        203, true, true, null, false, false, false);
                continue;
            }

            if (currentTag.equalsIgnoreCase("FCountry")) {
                this.view.addLabel(-1, "central_label", this.strings.getString("FCountry"));
                recordField(temp, 0);

                if (callResult[0] != null) {
                    tempResults = callResult[0];
                }
                else {
                    tempResults = this.options[0];
                }

                // With a separate state tag, the country list shows only field 0. Otherwise it
                // shows country and state, with fieldOrder {1, 0} putting the state first.
                if (this.hasStateField) {
                    int fields[] = new int[1];
                    fields[0] = 0;

                    showItemList("", tempResults, this.options, fields,
                            fields, 200, false,
                            true, null, false, false, true);
                }
                else {
                    int fields[] = new int[2];
                    int fieldOrder[] = new int[2];

                    fields[0] = 0;
                    fields[1] = 1;

                    fieldOrder[0] = 1;
                    fieldOrder[1] = 0;

                    showItemList("", tempResults, this.options, fields,
                            fieldOrder, 200, false,
                            true, null, false, false, true);
                }

                continue;
            }

            // The state list offers the same options, showing only field 1.
            if (currentTag.equalsIgnoreCase("FState")) {
                this.view.addLabel(-1, "central_label", this.strings.getString("FState"));
                recordField(temp, 1);

                if (callResult[0] != null) {
                    tempResults = callResult[0];
                }
                else {
                    tempResults = this.options[0];
                }

                int fields[] = new int[1];
                fields[0] = 1;

                showItemList("", tempResults, this.options, fields,
                        fields, 201, false,
                        true, null, false, false, true);
                continue;
            }

            // The location chooser is enabled when a restored location with coordinates exists,
            // and otherwise added disabled. Option 107 is enabled only when a previous search has
            // a destination, and option 114 only when a waypoint is stored.
            if (currentTag.equalsIgnoreCase("TLocation")) {
                this.view.addLabel(-1, "central_label", this.strings.getString("TLocation"));
                recordField(temp, 10);

                if (callResult[1] != null && callResult[1].geoPoint != null) {
                    this.view.addChoice(206, "", Screen2.buildSearchMenu(
                            (this.stage == 10221 ? 1022
                                    : 10222), callResult[1], true), false, 0);
                }
                else {
                    this
                            .view
                            .addChoiceEnabled(
                                    206,
                                    "",
                                    Screen2
                                            .buildSearchMenu(
                                                    (this.stage == 10221 ? 1022
                                                            : 10222),
                                                    null, true), false, 0,
                                    false);
                }

                final boolean prevEnabled = AppContext.getInstance().appState.previousSearch != null
                        && AppContext.getInstance().appState.previousSearch.destination != null;
                this.view.setOptionEnabled(206,
                        new Integer(107),
                        prevEnabled);

                final boolean wpEnabled = StorageManager.getInstance()
                        .getWaypoint() != null;
                this.view.setOptionEnabled(206,
                        new Integer(114),
                        wpEnabled);

                continue;
            }

            if (currentTag.equalsIgnoreCase("FPoiRadius")) {
                this.view.addLabel(-1, "central_label", this.strings.getString("FPoiRadius"));
                recordField(temp, 11);

                if (callResult[0] != null) {
                    currentValue = callResult[0].getField(11);
                }

                // unitSystem 0 adds metric radii and 1 adds imperial radii. Any other value adds
                // no radius widget, and onReset then reads the radius as "".
                int radiusIndex = this.searchConfig.userProfile.unitSystem;
                if (radiusIndex == 0) {
                    this.view.addChoice(207, "",
                            buildMetricOptions(currentValue), false, 0);
                }

                if (radiusIndex == 1) {
                    this.view.addChoice(207, "",
                            buildImperialOptions(currentValue), false, 0);
                }

                continue;
            }

            if (currentTag.equalsIgnoreCase("FGpClassificat")) {
                this.view.addLabel(-1, "central_label", this.strings.getString("FGpClassificat"));
                recordField(temp, 15);

                if (callResult[0] != null) {
                    currentValue = callResult[0].getField(15);
                }

                // The classification item shows fields 14 to 16, the same fields that onReset
                // reads back from widget 208.
                int fields[] = new int[3];
                fields[0] = 14;
                fields[1] = 15;
                fields[2] = 16;

                showItem("", callResult[0], null, fields, fields,
                        208, true, true);
                continue;
            }

            if (currentTag.equalsIgnoreCase("FGpClassificatFixed")) {
                this.view.addLabel(-1, "central_label", this.strings
                        .getString("FGpClassificatFixed"));

                recordField(temp, 19);
                // When prefilling, the profile's shared category tree gets the saved label (field
                // 19) and URL (field 17) written into its root before being shown. Without
                // categories an empty choice is added, so widget 209 always exists for this tag.
                if (this.searchConfig.userProfile.getCategories() != null) {
                    if (callResult[0] != null) {
                        currentValue = callResult[0].getField(19);
                        temp = callResult[0].getField(17);
                        tempResults3 = this.searchConfig.userProfile
                                .getCategories();
                        tempResults3.label = currentValue;
                        tempResults3.value = temp;

                        this.view
                                .addChoice(209, "",
                                        tempResults3, true, 0);
                    }
                    else {
                        this.view
                                .addChoice(
                                        209,
                                        "",
                                        this.searchConfig.userProfile
                                                .getCategories(), true, 0);
                    }
                }
                else {
                    this.view.addChoice(209, "",
                            new TreeItem(), true, 0);
                }
                continue;
            }

            if (currentTag.equalsIgnoreCase("FZip")) {
                this.view.addLabel(-1, "central_label", this.strings.getString("FZip"));
                recordField(temp, 9);

                if (callResult[0] != null) {
                    currentValue = callResult[0].getField(9);
                }

                // The zip text field is prefilled with field 9 of the restored address, or "" when
                // nothing was restored.
                this.view.addTextField(210, "",
                        new TreeItem(currentValue), "top-full", "combobox");
                continue;
            }

            if (currentTag.equalsIgnoreCase("FPoiName")) {
                this.view.addLabel(-1, "central_label", this.strings.getString("FPoiName"));
                recordField(temp, 12);

                int fields[] = new int[1];
                fields[0] = 12;

                // The POI name item shows only field 12 and starts from the restored address when
                // there is one.
                showItem("", callResult[0], null, fields, fields,
                        204, true, true);
                continue;
            }
        }
    }


    /**
     * Each tag id maps to a TreeItem whose child labels are field numbers. For example, two tags
     * with id "2" for county and city produce "2" with children "2" and "3".
     */
    private void recordField(final String itemIndex, final int itemEvent) {
        if (this.pendingFields.containsKey(itemIndex) == false) {
            final TreeItem fieldKey = new TreeItem(itemIndex);

            fieldKey.addChild(new TreeItem(String.valueOf(itemEvent)));
            this.pendingFields.put(itemIndex, fieldKey);

            return;
        }

        ((TreeItem) this.pendingFields.get(itemIndex))
                .addChild(new TreeItem(String.valueOf(itemEvent)));
    }

    /**
     * In each tag group, missingProperty actually counts the filled fields. A location counts as
     * filled when the address has a position. Any other field counts when it is neither "" nor the
     * localized Othr text.
     */
    private boolean validateFields(Address currentLocAddress) {
        String labelIds = null;
        int commandId = 0;
        int missingProperty = 0;
        String label = "";

        Object tmp = null;
        Enumeration tempEnum = this.pendingFields.keys();

        while (tempEnum.hasMoreElements()) {
            labelIds = (String) tempEnum.nextElement();
            commandId = Integer.parseInt(labelIds);
            missingProperty = 0;
            label = "";

            if ((tmp = this.pendingFields
                    .get(labelIds = Integer.toString(commandId))) != null) {
                TreeItem labelIdArray = (TreeItem) tmp;

                for (int m = 0; m < labelIdArray.getChildCount(); m ++) {
                    labelIds = labelIdArray.getChild(m).label;

                    if (fieldLabel(Integer.parseInt(labelIds)).equals(
                            this.strings.getString("TLocation"))
                            && currentLocAddress.geoPoint != null) {
                        ++missingProperty;
                    }
                    else if (!currentLocAddress.getField(Integer.parseInt(labelIds))
                            .equals("")
                            && !currentLocAddress.getField(
                                    Integer.parseInt(labelIds)).equals(
                                    this.strings.getString("Othr"))) {
                        ++missingProperty;
                    }
                    else {
                        // Group id 1 needs every field filled, and its missing labels are joined
                        // with commas. Ids above 1 need at least one filled, and the message joins
                        // the alternatives with the localized "or". Each new label is put in
                        // front, so children 12 then 9 read "Zip or POI name".
                        if (commandId == 1) {
                            if (label.equals("")) {
                                label = fieldLabel(Integer.parseInt(labelIds));
                            }
                            else {
                                label = fieldLabel(Integer.parseInt(labelIds))
                                        + " " + ", " + " " + label;
                            }
                        }
                        else {
                            if (label.equals("")) {
                                label = fieldLabel(Integer.parseInt(labelIds));
                            }
                            else {
                                label =
                                        fieldLabel(Integer.parseInt(labelIds))
                                                + " " + this.strings.getString("WOr")
                                                + " " + label;
                            }
                        }
                    }
                }

                // Groups with id 0 or below never fail. Hashtable order is unspecified, so when
                // several groups fail only the first one enumerated is reported.
                if (commandId == 1 && missingProperty != labelIdArray.getChildCount()
                        || commandId > 1 && missingProperty == 0) {
                    this.view.showMessage(this.strings.getString("MsgYouShouldFillNextFields")
                            + label, (byte) 2, new TreeItem(this.strings
                            .getString("CommandOk"), new Integer(-1)),
                            null);

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Maps field numbers to localized labels. Numbers not listed return "", which is why
     * validateFields compares the location by its label.
     */
    private String fieldLabel(final int labelIndex) {
        String language = "";
        switch (labelIndex) {
            case 1:
                language = this.strings.getString("FState");
                break;
            case 2:
                language = this.strings.getString("FCounty");
                break;
            case 3:
                language = this.strings.getString("FCity");
                break;
            case 9:
                language = this.strings.getString("FZip");
                break;
            case 10:
                language = this.strings.getString("TLocation");
                break;
            case 11:
                language = this.strings.getString("FPoiRadius");
                break;
            case 12:
                language = this.strings.getString("FPoiName");
                break;
            case 15:
                language = this.strings.getString("FGpClassificat");
                break;
            case 19:
                language = this.strings.getString("FGpClassificatFixed");
                break;
        }

        return language;
    }

    /**
     * Compares the code of the region of the list's first child with the profile's default region,
     * both parsed as integers. It also stores that code in regionCode. A code that does not parse
     * throws NumberFormatException.
     */
    private Boolean isSameRegion(TreeItem reg){
        Integer region = Integer.valueOf(AppContext.getInstance().appState
                .userProfile.defaultRegion);

        Integer temp = (Integer) reg.getChild(0).value;

        MapObject hash = AppContext.getInstance().appState.userProfile.regions[temp
                .intValue() / 100];
        Integer code = Integer.valueOf(hash.code);
        this.regionCode = code.intValue();

        if (region.equals(code)) {
            return new Boolean(true);
        }

        return new Boolean(false);
    }

    /**
     * Runs after a state is picked. With a single option, options[0] takes the picked country,
     * state and code so later fallbacks match. The city item is then reopened, filtered by that
     * state.
     */
    private void isRefreshDue(){
        Address curRequest = (Address) this.view.getItem(
                201).value;
        Address stateRequest = new Address();
        stateRequest.setCountry(curRequest.getField(0));
        stateRequest.setState(curRequest.getField(1));
        stateRequest.code = curRequest.code;

        if (this.options.length == 1) {
            this.options[0].setCountry(curRequest.getField(0));
            this.options[0].setState(curRequest.getField(1));
            this.options[0].code = curRequest.code;
        }

        int fields[] = new int[3];
        fields[0] = 2;
        fields[1] = 3;
        fields[2] = 4;

        showItem("FCity", null, stateRequest, fields, fields,
                203, true, false);
    }

    /**
     * The country counterpart of isRefreshDue. It updates a single option the same way and reopens
     * the city list for the picked country.
     */
    private void onCountryPicked() {
        Address curRequest = (Address) this.view.getItem(
                200).value;
        Address cityRequest = new Address();
        cityRequest.setCountry(curRequest.getField(0));
        cityRequest.setState(curRequest.getField(1));
        cityRequest.code = curRequest.code;

        if (this.options.length == 1) {
            this.options[0].setCountry(curRequest.getField(0));
            this.options[0].setState(curRequest.getField(1));
            this.options[0].code = curRequest.code;
        }

        int fields[] = new int[3];
        fields[0] = 2;
        fields[1] = 3;
        fields[2] = 4;

        showItemList("FCity", null, new Address[] { cityRequest }, fields,
                fields, 203, true, false,
                null, false, false, true);
    }

    private void pushSelectButton(){
        TreeItem options =
                new TreeItem(LocalizedStrings.getInstance()
                        .getString("BSelect"), new Integer(306));
        // The Navigator records this stage so that buildScreen can recognise and pop it when this
        // screen is built again.
        Navigator info =
                new Navigator(options, false, this.stage, null, 0, 0);

        AppContext.getInstance().prefs.push(info);
    }

    /**
     * Stores a snapshot of the form in the given MapController under this stage, so a later
     * buildScreen can restore it. It always returns true.
     */
    public final boolean isAvailable(MapController state) {
        TreeItem currentLocationRegion = this.view.getItem(206);
        UtmPoint pos = null;

        if (currentLocationRegion != null) {
            if (currentLocationRegion.label
                    .equals(LocalizedStrings.getInstance().getString("GPSPos"))) {
                pos =
                        AppContext.getInstance().appState
                                .getCurrentLocation();
            }
            else {
                try {
                    pos =
                            new UtmPoint(((Address) currentLocationRegion.value).geoPoint);
                }
                catch (ClassCastException e) {
                    pos = null;
                }
            }
        }

        Address tempObject = new Address();

        // pos is non-null only when the chooser exists, so the label check is safe from a null
        // item. With no position, an empty Address with a null position is saved.
        if (pos != null) {
            if (!currentLocationRegion.label.equals(this.strings
                    .getString("GPSPos"))) {
                tempObject.copyFrom((Address) currentLocationRegion.value);
            }
            else {
                tempObject.setLocationType("GPSPos");
            }
        }

        tempObject.geoPoint = pos;

        Address currentLocAddress = onReset();

        this.savedState = new Object[] { this.searchKey, this.locationId,
                this.useDefaultRegion, currentLocAddress, tempObject };

        state.setAttribute(this.stage, this.savedState);

        return true;
    }

    /**
     * Returns the code for a county key, or "" when the key is missing.
     */
    private String lookupValue(String key)
    {
        Object found = this.searchConfig.countyCodes.get(key);
        String value = "";
        if (found != null)
        {
            value = (String) found;
        }
        return value;
    }

    private String reverseLookupKey(String name)
    {
        Enumeration init = this.searchConfig.countyCodes.keys();
        String key, id = null;
        while (init.hasMoreElements())
        {
            key = (String) init.nextElement();
            if (((String) this.searchConfig.countyCodes.get(key)).equals(name))
            {
                id = key;
            }
        }
        return id;
    }

    private String[] listKeys()
    {
        final int size = this.searchConfig.countyCodes.size();
        final String[] keys = new String[size];
        if (size > 0)
        {
            // i starts at 1 because slot 0 is kept for the key whose value is "-1". The remaining
            // keys follow in Hashtable enumeration order.
            int k = 0, i = 1;
            Enumeration el = this.searchConfig.countyCodes.keys();
            for (k = 0; k < size; k ++)
            {
                while (el.hasMoreElements())
                {
                    String id = (String) el.nextElement();
                    String s = lookupValue(id);
                    // The "-1" entry always goes first
                    if (s.equals("-1"))
                    {
                        keys[0] = id;
                    }
                    else
                    {
                        keys[i ++] = id;
                    }
                }
            }
        }
        return keys;
    }

    /**
     * Counts the selectable levels. buildScreen hides the region selector when this is 1 or less.
     */
    private int getLevelCount(){
        if (useDefaultRegion.booleanValue()) {
            return 1;
        }

        return AppContext.getInstance().appState.userProfile.regions.length - 1;
    }

    /**
     * Each result becomes a choice labelled with field 14 and valued with field 17, the same label
     * and value pair that onReset reads from widget 209.
     */
    private static TreeItem buildResultList( ResultList[] results) {
        int element = results.length;
        TreeItem resultsList = new TreeItem(element);

        for (int i = 0; i < results.length; i ++) {
            resultsList.addChild(new TreeItem(results[i].getField(14), results[i].getField(17)));
        }

        return resultsList;
    }

    /**
     * The new list is sized for both inputs and takes v's children first, then w's.
     */
    private static TreeItem mergeLists( TreeItem v, TreeItem w) {
        int wElements = w.getChildCount();
        int vElements = v.getChildCount();
        int total = wElements + v.getChildCount();
        TreeItem resultsMerge = new TreeItem(total);

        for (int i = 0; i < vElements; i ++) {
            resultsMerge.addChild(v.getChild(i));
        }

        for (int i = 0; i < wElements; i ++) {
            resultsMerge.addChild(w.getChild(i));
        }

        return resultsMerge;
    }

    /**
     * Chooses the next screen from the record type and whether the region is the default one. For
     * example, type 3 in the default region returns 109 and otherwise 106, type 2 returns 108 or
     * 105, and any other type returns 0.
     */
    private static int mapFieldToCode( int field, int regNum) {
        Integer region = Integer.valueOf(AppContext.getInstance().appState.userProfile.defaultRegion);

        switch (field) {
            case 2:
                if (regNum == region.intValue()) {
                    return 108;
                }
                else {
                    return 105;
                }

            case 3:
                if (regNum == region.intValue()) {
                    return 109;
                }
                else {
                    return 106;
                }

            default:
                break;
        }

        return 0;
    }

    private void startGeoDownload() {
        String country = this.view.getItem(209).label;

        String region = (String) this.view.getItem(209).value;

        // The request is sent only when the 209 label equals its value and is not blank. Otherwise
        // nothing is sent and no message is shown.
        if (!country.equals(region)
                || country.trim().length() == 0) {
            return;
        }

        Integer index = (Integer) this.view.getItem(205).value;

        MapObject regMob = this.searchConfig.userProfile.regions[index.intValue() / 100];// Get MapObject

        // The request uses the selected region's code, the state of options[0] and the chosen
        // text. The wait message is then shown, and handleEvent later closes dialog 209.
        this.searchConfig.sendLoginRequest(regMob.code, this.options[0].getField(1), country);

        this.view.showMessage(LocalizedStrings.getInstance().getString("PlsWait"), (byte) 2,
                new TreeItem("", ""), new TreeItem("", ""));
    }

    /**
     * Record type 2 sets help index 20, and type 3 sets 19 in the default region or 21 otherwise.
     * Other types leave the help fields unchanged. The key joins the localized search key with the
     * help text.
     */
    private void updateHelpTitle(SerialRecord record) {
        final LocalizedStrings strings = LocalizedStrings.getInstance();

        if (record.getType() == 2) {
            this.itemKey = strings.getString(this.searchKey) + "-"
                    + strings.getString("THlp");
            this.itemIndex = 20;
        }

        if (record.getType() == 3) {
            this.itemKey = strings.getString(this.searchKey) + "-"
                    + strings.getString("THlp");

            if (this.useDefaultRegion.booleanValue()) {
                this.itemIndex = 19;
            }
            else {
                this.itemIndex = 21;
            }
        }
    }
}
