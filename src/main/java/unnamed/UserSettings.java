package unnamed;

/**
 * Holds the user preferences and converts them to and from a single '#'-separated record. The
 * field order in toBytes and in fromBytes must stay identical, and formatVersion guards against
 * records written in another layout.
 */
public final class UserSettings implements ByteConvertible {

    public int autoRoute = 1;
    public int showNames = 1;
    /**
     * Written as the first token of every record. fromBytes ignores any record whose first number
     * differs, so change this whenever a field is added, removed or moved.
     */
    private int formatVersion = 18;
    public String userName = null;
    public String email = null;
    public int sessionId = -1;
    public String token = "-1";
    public String serverUrl = null;
    private String encoding;
    private String altEncoding = "";
    public String language = "";
    public String charset = "ascii";
    public String region;
    public String regionCode;
    public String regionName;
    public int maxHistory = 0;
    /**
     * Both this and vibrateEnabled start from Settings.getDefaultRotationQuality(). vibrateEnabled
     * is 1 only when that value is positive.
     */
    public int timeZoneOffset = Settings.getDefaultRotationQuality();
    public int units = 1;
    public int displayMode = 0;
    public int scrollMode = 0;
    public int rotation = 0;
    public int soundEnabled = 1;
    public int vibrateEnabled = Settings.getDefaultRotationQuality() > 0 ? 1 : 0;
    public String timeUnit = "";
    public String distanceUnit = "";
    public String speedUnit = "";
    public String altitudeUnit = "";
    public String startAddress = "";
    public String endAddress = "";
    public String provider = "";
    public String startCity = "";
    public String endCity = "";
    public String startState = "";
    public String endZip = "";
    public String startZip = "";
    public String waypointNote = "";
    public String waypoint = "";
    public String avoidOptions = "";

    public int routeType;
    public String routeOption = "";
    public MapObject[] entries;
    private int totalItems;
    public boolean hasSelected;
    public boolean hasUnselected;

    public String notes = "";
    public int speedIndex = 0;
    public int zoom = 100;

    /**
     * Starts as the unset marker. setBaseUrl keeps it when the stored value is null or empty.
     */
    public String baseUrl = Settings.getUnsetMarker();
    public String waypointId = "-1";
    public String summary = "";
    public UtmPoint profile = null;
    public int panStep = 0;
    public int zoomStep = 0;
    public double heading = -1;
    public double longitude = -1;
    public double latitude = -1;
    public int selectedIndex = -1;
    public String savedFavorites;
    private int resultCount = 0;
    public String selectedRoute = "0";
    public String pendingEncoding = null;
    public String pendingAltEncoding = null;
    public boolean modified = false;
    public String lastError = null;
    private int active = 1;

    /**
     * Sets the default region and encoding depending on the theme
     */
    public UserSettings() {
        // The theme is compared case-insensitively. Only the first branch leaves regionName null.
        if (Settings.getTheme().equalsIgnoreCase("Orange")) {
            region = "Israel";
            regionCode = "Israel";
            encoding = "hebrew";
        } else {
            region = "Germany";
            regionCode = "Germany";
            regionName = "Germany";
            encoding = "ascii";
        }
        this.pendingEncoding = null;
        this.pendingAltEncoding = null;
    }

    /**
     * Reads user settings from preferences
     * 
     * @param data
     *            settings data
     * @see ByteConvertible#fromBytes(byte[])
     */
    public final void fromBytes(byte[] data) {
        try {
            TokenReader reader = new TokenReader(data);
            try {
                int version = reader.readInt();
                // A version mismatch returns before any field is assigned, so the constructor
                // defaults stay in place.
                if (this.formatVersion != version) {
                    return;
                }
            } catch (Exception ex) {
                Logger.logException(this, "2. you might have an oldRMS version", ex);
                return;
            }
            // Fields are read in exactly the order toBytes writes them. A change here needs the
            // same change there and a new formatVersion.
            displayMode = reader.readInt();
            scrollMode = reader.readInt();
            userName = reader.readString();

            email = reader.readString();
            sessionId = reader.readInt();
            token = reader.readString();
            serverUrl = reader.readString();
            encoding = reader.readString();
            altEncoding = reader.readString();
            language = reader.readString();
            charset = reader.readString();
            // setRegion sorts only when routeType is 1, and at this point routeType and entries
            // still hold their earlier values. The sort that reflects the loaded record is the one
            // in applyOptions at the end.
            setRegion(reader.readString());
            regionCode = reader.readString();
            regionName = reader.readString();
            maxHistory = reader.readInt();
            timeZoneOffset = reader.readInt();
            units = reader.readInt();
            autoRoute = reader.readInt();
            showNames = reader.readInt();
            rotation = reader.readInt();
            soundEnabled = reader.readInt();
            vibrateEnabled = reader.readInt();
            // The unit setters store "0" for an empty token.
            setTimeUnit(reader.readString());
            setDistanceUnit(reader.readString());
            setSpeedUnit(reader.readString());
            setAltitudeUnit(reader.readString());
            startAddress = reader.readString();
            endAddress = reader.readString();
            startCity = reader.readString();
            endCity = reader.readString();
            startState = reader.readString();
            startZip = reader.readString();
            endZip = reader.readString();
            waypointNote = reader.readString();
            waypoint = reader.readString();
            provider = reader.readString();
            avoidOptions = reader.readString();
            routeType = reader.readInt();
            routeOption = reader.readString();
            speedIndex = reader.readInt();
            zoom = reader.readInt();
            setBaseUrl(reader.readString());
            waypointId = reader.readString();
            summary = reader.readString();
            panStep = reader.readInt();
            zoomStep = reader.readInt();
            selectedIndex = reader.readInt();
            longitude = reader.readDouble();
            latitude = reader.readDouble();
            heading = reader.readDouble();
            resultCount = reader.readInt();
            selectedRoute = reader.readString();
            savedFavorites = reader.readString();
            active = reader.readInt();
            // A flag of 1 means a UtmPoint follows and is read from the same reader. Any other
            // value leaves profile unchanged.
            int isProfile = reader.readInt();
            if (isProfile == 1) {
                profile = new UtmPoint(reader);
            }
            int count = reader.readInt();
            // The array is allocated with the final length, so setEntry keeps it, and index 0
            // resets totalItems. A count of 0 leaves an empty array.
            entries = new MapObject[count];
            for (int i = 0; i < count; i++) {
                setEntry(reader.readString(), count, i);
            }
            // Runs after all fields are read, so sorting uses the loaded region and routeType, and
            // the match flags use the loaded altitudeUnit.
            applyOptions();
        } catch (TokenConversionException tce) {
            Logger.logError(this, "got error while serializing the user setting");
        }
    }

    /**
     * Sorts the entries alphabetically and moves the entries of the current region to the front
     */
    private void sortEntries() {
        // Entries must be non-null, because they are dereferenced through parts[0].
        if (this.routeType == 0 || entries == null || entries.length < 1) {
            return;
        }
        // Sorts by parts[0] using TreeItem labels, then copies the sorted order back into entries.
        TreeItem tree = new TreeItem();
        int count = entries.length;
        for (int i = 0; i < count; i++) {
            tree.addChild(new TreeItem(entries[i].parts[0], entries[i]));
        }
        tree.sortChildren();
        for (int i = 0; i < count; i++) {
            entries[i] = (MapObject) tree.getChild(i).value;
        }
        // Swaps entries matching the region into the front slots. For example, sorted [A, B, C]
        // with region B becomes [B, A, C]. If entry 0 already matches, the loop stops at once and
        // no later entry moves.
        int current = 0;
        for (int i = 0; i < count; i++) {
            if (entries[i].parts[0].equals(region)) {
                if (i == 0) {
                    break;
                }
                MapObject mark = entries[current];
                entries[current++] = entries[i];
                entries[i] = mark;
            }
        }
        // Ids are reassigned after reordering, so each entry's ids follow its final position.
        int i = 0;
        while (i < count) {
            entries[i].assignIds(i);
            i++;
        }
    }

    /**
     * Applies any preferences that still need to be applied to each map object
     * 
     * @see UserSettings#fromBytes(byte[])
     */
    public final void applyOptions() {
        /*
         * test if sorting is needed
         */
        if (this.routeType == 1) {
            // Sorting happens only for routeType 1, but the match flags are always refreshed.
            sortEntries();
        }

        /*
         * refresh the match flags
         */
        updateMatchFlags();
    }

    /**
     * @return saved preferences in byte array format
     * @see ByteConvertible#toBytes()
     */
    public final byte[] toBytes() {
        // Each value is followed by '#'. A null string field is written as the text "null" and
        // reads back as that text, not as null.
        StringBuffer sb = new StringBuffer();
        int i;
        sb.append(formatVersion).append("#");
        sb.append(displayMode).append("#");
        sb.append(scrollMode).append("#");
        sb.append(this.userName).append("#");
        sb.append(this.email).append("#");
        sb.append(this.sessionId).append("#");
        sb.append(this.token).append("#");
        sb.append(this.serverUrl).append("#");
        sb.append(this.encoding).append("#");
        sb.append(this.altEncoding).append("#");
        sb.append(this.language).append("#");
        sb.append(this.charset).append("#");
        sb.append(this.region).append("#");
        sb.append(this.regionCode).append("#");
        sb.append(this.regionName).append("#");
        sb.append(this.maxHistory).append("#");
        sb.append(this.timeZoneOffset).append("#");
        sb.append(this.units).append("#");
        sb.append(autoRoute).append("#");
        sb.append(this.showNames).append("#");
        sb.append(this.rotation).append("#");
        sb.append(this.soundEnabled).append("#");
        sb.append(this.vibrateEnabled).append("#");
        sb.append(this.timeUnit).append("#");
        sb.append(this.distanceUnit).append("#");
        sb.append(this.speedUnit).append("#");
        sb.append(this.altitudeUnit).append("#");
        sb.append(this.startAddress).append("#");
        sb.append(this.endAddress).append("#");
        sb.append(this.startCity).append("#");
        sb.append(this.endCity).append("#");
        sb.append(this.startState).append("#");
        sb.append(this.startZip).append("#");
        sb.append(this.endZip).append("#");
        sb.append(this.waypointNote).append("#");
        sb.append(this.waypoint).append("#");
        sb.append(this.provider).append("#");
        sb.append(this.avoidOptions).append("#");
        sb.append(this.routeType).append("#");
        sb.append(this.routeOption).append("#");
        sb.append(this.speedIndex).append("#");
        sb.append(this.zoom).append("#");
        sb.append(this.baseUrl).append("#");
        sb.append(this.waypointId).append("#");
        sb.append(this.summary).append("#");
        sb.append(this.panStep).append("#");
        sb.append(this.zoomStep).append("#");
        sb.append(this.selectedIndex).append("#");
        sb.append(this.longitude).append("#");
        sb.append(this.latitude).append("#");
        sb.append(this.heading).append("#");
        sb.append(this.resultCount).append("#");
        sb.append(this.selectedRoute).append("#");
        sb.append(this.savedFavorites).append("#");
        sb.append(this.active).append("#");

        // A flag of 0 or 1, followed by the profile's own text when 1. No '#' is added after that
        // text.
        if (profile == null) {
            sb.append(0).append("#");
        } else {
            sb.append(1).append("#").append(StringUtil.bytesToString(profile.toBytes()));
        }
        // The entry count comes first, then each entry's text followed by '#'. As a side effect,
        // the match flags are refreshed.
        if (entries == null) {
            sb.append("0").append("#");
        } else {
            int count = entries.length;
            sb.append(count).append("#");
            for (i = 0; i < count; i++) {
                sb.append(entries[i].toString()).append("#");
            }
            updateMatchFlags();
        }

        return StringUtil.stringToBytes(sb.toString());
    }

    /**
     * Sets the entry at the given position, recreating the entry array if its size differs
     * 
     * @param value
     *            the value to be set
     * @param size
     *            the number of entries
     * @param index
     *            the position in the list
     */
    public final void setEntry(String value, int size, int index) {
        // A different size replaces the array, dropping every earlier entry.
        if ((entries == null) || (entries.length != size)) {
            entries = new MapObject[size];
        }
        // totalItems is rebuilt only when entries are set in order starting at index 0. Setting
        // the same index again adds its count a second time.
        if (index == 0) {
            totalItems = 0;
        }
        entries[index] = new MapObject(value, index);
        totalItems += entries[index].getItemCount();
    }

    /**
     * @param str
     *            the speed unit, "0" is used when empty
     */
    public final void setSpeedUnit(String str) {
        speedUnit = (str.equals("")) ? "0" : str;
    }

    /**
     * @param str
     *            the time unit, "0" is used when empty
     */
    public final void setTimeUnit(String str) {
        timeUnit = (str.equals("")) ? "0" : str;
    }

    /**
     * @param str
     *            the altitude unit, "0" is used when empty
     */
    public final void setAltitudeUnit(String str) {
        altitudeUnit = (str.equals("")) ? "0" : str;
    }

    /**
     * @param str
     *            the distance unit, "0" is used when empty
     */
    public final void setDistanceUnit(String str) {
        distanceUnit = (str.equals("")) ? "0" : str;
    }

    /**
     * Prepares map objects to be used as dropdown items
     * 
     * @return the prepared items list
     */
    public final TreeItem[] buildItems() {
        // The array is sized by totalItems, so it relies on setEntry having counted every item.
        // Null entries are skipped.
        TreeItem items[] = new TreeItem[totalItems];
        int kk = 0;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] == null) {
                continue;
            }
            for (int j = 0; j < entries[i].getItemCount(); j++) {
                items[kk++] = new TreeItem(entries[i].name + " " + entries[i].getItem(j).name, entries[i].getItem(j).code);
            }
        }
        return items;
    }

    /**
     * Gets the item of a dropdown entry
     * 
     * @param index
     *            the entry index times 100 plus the item index
     * @return item
     * @see SerialRecord
     * @see MapObject
     */
    public final SerialRecord getEntryItem(Integer index) {
        SerialRecord p = null;
        // The index packs both positions: 1203 means entry 12, item 3. Item positions must stay
        // below 100.
        p = entries[index.intValue() / 100].getItem(index.intValue() % 100);
        return p;
    }

    /**
     * @param index
     *            the entry index times 100 plus the item index
     * @return MapObject
     * @see MapObject
     */
    public final MapObject getEntry(Integer index) {
        return entries[index.intValue() / 100];
    }

    /**
     * Sets the region and sorts the route list if applicable
     * 
     * @param region2
     *            the region
     */
    private void setRegion(String region2) {
        // Sorting here uses the current routeType and entries.
        this.region = region2;
        if (routeType == 1) {
            sortEntries();
        }
    }

    /**
     * @return the alternative encoding
     */
    public final String getAltEncoding() {
        // A pending value overrides the saved one until commitEncodings moves it across.
        if (pendingAltEncoding == null) {
            return altEncoding;
        }
        return pendingAltEncoding;
    }

    /**
     * @return the selected encoding
     */
    public final String getEncoding() {
        if (pendingEncoding == null) {
            return encoding;
        }
        return pendingEncoding;
    }

    /**
     * Sets flags telling whether any entry has an address equal to the altitude unit and whether any entry has not
     */
    private void updateMatchFlags() {
        // With null entries or no non-null entries, both flags end up false.
        MapObject objs[] = entries;
        String sel = altitudeUnit;
        hasSelected = false;
        hasUnselected = false;
        if (objs == null) {
            return;
        }
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] == null) {
                continue;
            }
            // An entry counts as selected when its address equals altitudeUnit.
            if (objs[i].address.equals(sel)) {
                hasSelected = true;
            } else {
                hasUnselected = true;
            }
        }
    }

    /**
     * @return the volume level for the current speed index
     */
    public final int getSpeed() {
        // speedIndex must be a valid index into volumeLevels.
        return SoundToggleItem.volumeLevels[speedIndex];
    }

    /**
     * switches zoom from 20/100 to 100/20
     */
    public final void toggleZoom() {
        // Any value other than 100 becomes 100.
        if (zoom == 100) {
            zoom = 20;
        } else {
            zoom = 100;
        }
    }

    /**
     * @param url
     *            the base url, ignored when null or empty
     */
    public final void setBaseUrl(String url) {
        if (url != null && url.length() > 0) {
            this.baseUrl = url;
        }
    }

    /**
     * @param newPoint
     *            the location point
     */
    public final void setProfile(UtmPoint newPoint) {
        // The profile object is created once and reused afterwards. newPoint's values go in
        // through copyFrom.
        if (profile == null) {
            profile = new UtmPoint();
        }
        profile.copyFrom(newPoint);
    }

    /**
     * Extracts the saved favorites
     * 
     * @return the extracted favorites
     */
    public final TreeItem loadFavorites() {
        // savedFavorites holds "label*value*" pairs. It is split twice, once for labels and once
        // for values.
        String labels[] = splitFavorites(this.savedFavorites, true);
        String values[] = splitFavorites(this.savedFavorites, false);
        TreeItem managedFavorites = new TreeItem(labels.length);
        for (int i = 0; i < labels.length; i++) {
            managedFavorites.addChild(new TreeItem(labels[i], values[i]));
        }
        return managedFavorites;
    }

    /**
     * Adds a location to the saved favorites unless one with the same label exists
     * 
     * @param favorite
     *            the location to be saved
     */
    public final void addFavorite(TreeItem favorite) {
        TreeItem currentList = loadFavorites();
        int index;
        // Labels and values must not contain '*', since it separates the stored tokens. A new pair
        // is placed before all existing ones.
        String pair = favorite.label + '*' + favorite.value + '*';
        if ((index = indexOfFavorite(favorite)) == -1) {
            savedFavorites = pair + encodeFavorites(currentList);
        } else {
            currentList.removeChild(index);
        }
    }

    /**
     * @param f
     *            the favorite
     * @return the position of the saved favorite with the same label, or -1
     */
    private int indexOfFavorite(TreeItem f) {
        // Matches by label only, and the first match wins.
        TreeItem userFav = loadFavorites();
        int k = userFav.getChildCount();
        for (int i = 0; i < k; i++) {
            if (userFav.getChild(i).label.equals(f.label)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Converts a favorites list to a formatted string
     * 
     * @param t
     *            the list
     * @return the string
     */
    private static String encodeFavorites(TreeItem t) {
        String s = "";
        int k = t.getChildCount();
        for (int i = 0; i < k; i++) {
            s += (t.getChild(i).label + '*' + t.getChild(i).value + '*');
        }
        return s;
    }

    /**
     * Separates the saved favorite values from the associated keys
     * 
     * @param str
     *            the favorite list
     * @param keysOnly
     *            specifies whether the keys or the values should be returned
     * @return the separated values
     */
    private static String[] splitFavorites(String str, boolean keysOnly) {
        String split[] = StringUtil.split(str, '*');
        // An odd token count drops the last token. For example, 5 tokens give 2 pairs.
        int n = split.length / 2;
        String arr[] = new String[n];
        int i1 = 0;
        for (int i = 0; i < n; i++) {
            if (keysOnly) {
                arr[i] = split[i1];
            } else {
                arr[i] = split[i1 + 1];
            }
            i1 += 2;
        }
        return arr;
    }

    /**
     * Gets the parts of the entry with the given address if there is one
     * 
     * @param sel
     *            the address of the entry
     * @return String[]
     */
    public final String[] getItemsByName(final String sel) {
        String[] item = null;
        // Returns null when entries or sel is null, or when no entry's address matches. The first
        // match wins.
        if ((entries == null) || (sel == null)) {
            return null;
        }
        int len = entries.length;
        boolean found = false;
        int i = 0;
        while (!found && i < len) {
            if (entries[i].address.equals(sel)) {
                found = true;
                item = entries[i].parts;
            }
            i++;
        }
        return item;
    }

    /**
     * Checks whether both the charset and the selected coding are empty
     * 
     * @return true or false
     */
    public final boolean isAvailable() {
        // True only when both charset and the selected coding are empty.
        if (!StringUtil.isEmpty(charset) || !StringUtil.isEmpty((MainScreenManager.getInstance().appState.selectedCoding))) {
            return false;
        }
        return true;
    }

    /**
     * Applies the values that should be applied
     */
    public final void commitEncodings() {
        // Each pending value is cleared after it is copied, so the getters return the saved value
        // again.
        if (pendingEncoding != null) {
            encoding = pendingEncoding;
            pendingEncoding = null;
        }
        if (pendingAltEncoding != null) {
            altEncoding = pendingAltEncoding;
            pendingAltEncoding = null;
        }
    }

    /**
     * @return whether the active flag is set
     */
    public final boolean isActive() {
        // Only the exact value 1 counts as active.
        if (active == 1) {
            return true;
        }
        return false;
    }

    /**
     * Clears the active flag and saves the settings
     */
    public final void deactivate() {
        // The flag is persisted immediately. A failed save is only printed, so the in-memory flag
        // and storage can differ.
        active = 0;
        save();
    }

    /**
     * Saves the settings
     */
    private void save() {
        try {
            StorageManager.getInstance().savePreferences(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sets the region values and applies the options again
     * 
     * @param label
     *            the region
     * @param region
     *            the region code
     * @param regionName
     *            the region name
     */
    public final void applyRegion(String label, String region, String regionName) {
        this.region = label;
        this.regionCode = region;
        this.regionName = regionName;
        // Options are applied before the events are raised, so handlers see the sorted entries and
        // the fresh match flags.
        applyOptions();
        MainScreenManager.getInstance().appState.handleEvent(2102, null);
        MainScreenManager.getInstance().appState.handleEvent(1022, null);
        MainScreenManager.getInstance().appState.handleEvent(10222, null);
    }
}
