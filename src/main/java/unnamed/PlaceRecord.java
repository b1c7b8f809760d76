/*
 * Stores a place as a string array. Indexes 2 and up are plain fields, which the setters fill as
 * name, street, city, subtitle, headline, phone, website and note. Indexes 0 and 1, and a few high
 * indexes, are computed from the code key through the game's places holder or from other fields.
 * The record reads itself from a ByteFieldReader in field order, writes itself back as
 * '#'-separated text, and can carry a Location and a table of string attributes. Comparison,
 * matching and summaries all read through getField, so computed indexes take part in them just as
 * stored ones do.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class PlaceRecord implements ValueProvider {
    /**
     * Attribute keys that buildInfoText treats as yes/no flags, and the values that count as yes.
     * Both are compared case-insensitively.
     */
    private static final String[] flagKeys;
    private static final String[] trueValues;
    public static int defaultFieldCount;
    /**
     * Slots 0 and 1 are never written or read, because setField and getField handle only index 2
     * and up.
     */
    private String[] fields;
    public Location extraData;
    public Hashtable attributes;
    public String title;
    public String categoryCode;
    public boolean isGpsPos;
    public boolean flagged = false;
    public byte typeCode;
    /**
     * Key into the places holder. Fields 0 and 1 and the key type are looked up from it.
     */
    public String codeKey;
    public long lastUpdated = -1L;

    static {
    	flagKeys = UnitFormatter.splitToStrings("HasBusinessHours#MembersOnly#Open24/7#National-Importance", '#');
    	trueValues = UnitFormatter.splitToStrings("true#y#1", '#');
        UnitFormatter.splitToStrings("Recommendation#Phone#CouponContent#Dcoupon#CouponHeader", '#');
    	defaultFieldCount = 11;
    }

    /**
     * Reads the fields without a leading type code and keeps type 14. A malformed stream throws
     * DisplaySwitchException.
     */
    public PlaceRecord(ByteFieldReader in) throws DisplaySwitchException {
        this();
        this.typeCode = 14;
        this.readFieldsFrom(in);
    }

    public PlaceRecord() {
        this(defaultFieldCount);
        this.typeCode = 14;
        this.title = null;
        this.categoryCode = "";
    }

    /**
     * Fields from index 2 start as empty strings, so getField returns null for them only if null
     * is set later.
     */
    public PlaceRecord(int fieldCount) {
        this.fields = new String[fieldCount];
        this.codeKey = "";

        for(int i = 2; i < this.fields.length; ++i) {
            this.setField(i, "");
        }

        this.extraData = null;
        this.attributes = null;
        this.typeCode = 14;
        this.categoryCode = "";
    }

    public String toString() {
        return this.serialize('^');
    }

    /**
     * The output starts with the delimiter and ends every field with it, for example ^a^b^. Fields
     * 0 and 1 come from the places holder, and the location follows when present.
     */
    private String serialize(char delimiter) {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(delimiter);

        for(int i = 0; i < this.fields.length; ++i) {
            buffer.append(this.getField(i) + delimiter);
        }

        if (this.extraData != null) {
        	buffer.append(this.extraData.toString());
        	buffer.append(delimiter);
        }

        return buffer.toString();
    }

    public final void copyFrom(PlaceRecord src) {
        this.typeCode = src.typeCode;
        // Only the shared prefix of fields is copied, starting at index 2. The attributes are
        // rebuilt into a new Hashtable, and the location goes through Location's constructor.
        int fieldCount = Math.min(src.fields.length, this.fields.length);

        for(int i = 2; i < fieldCount; ++i) {
            this.setField(i, src.getField(i));
        }

        if (src.attributes == null) {
        	this.attributes = null;
        } else {
        	this.attributes = cloneTable(src.attributes);
        }

        if (src.extraData == null) {
        	this.extraData = null;
        } else {
        	this.extraData = new Location(src.extraData);
        }

        this.title = src.title;
        this.categoryCode = src.categoryCode;
        this.codeKey = src.codeKey;
        this.flagged = src.flagged;
        this.lastUpdated = src.lastUpdated;
    }

    /**
     * Copies indexes 2 through maxIndex inclusive. Indexes beyond this record's size are ignored,
     * and those beyond src's size copy as empty strings. Type, title, category, location and
     * attributes are left untouched.
     */
    public final void copyFieldsUpTo(PlaceRecord src, int maxIndex) {
        for(int i = 2; i <= maxIndex; ++i) {
            this.setField(i, src.getField(i));
        }

        this.codeKey = src.codeKey;
        this.flagged = src.flagged;
        this.lastUpdated = src.lastUpdated;
    }

    /**
     * Writes below index 2 or past the end are dropped without notice.
     */
    public final void setField(int index, String value) {
        if (index >= 2 && index < this.fields.length) {
            this.fields[index] = value;
        }

    }

    /**
     * Index 0 is the places-holder label and index 1 the short name for codeKey. Index 100 is the
     * name line with website, 101 the address and 107 the title. Any other index outside the
     * stored range gives "".
     */
    public final String getField(int index) {
        if (index >= 2 && index < this.fields.length) {
            return this.fields[index];
        } else {
            switch(index) {
            case 0:
                return MainScreenManager.getInstance().game.placesHolder.lookupLabel(this.codeKey);
            case 1:
                return MainScreenManager.getInstance().game.placesHolder.lookupShortName(this.codeKey);
            case 100:
                return this.buildNameLine(true);
            case 101:
                return this.buildAddress();
            case 107:
                return this.getTitle();
            default:
                return "";
            }
        }
    }

    /**
     * Puts field 4, then field 3 in parentheses, or field 3 alone when field 4 is empty. Field 2
     * follows after a comma unless it is empty or equals field 3. Example: fields 4, 3 and 2 set
     * to "Oslo", "Main 1" and "Cafe" give "Oslo (Main 1), Cafe".
     */
    private String buildAddress() {
        StringBuffer sb = new StringBuffer();
        String city = this.getField(4);
        String prefZip = this.getField(3);
        String fallbackZip = this.getField(2);
        if (!UnitFormatter.isEmpty(city)) {
            sb.append(city);
            if (!UnitFormatter.isEmpty(prefZip)) {
                sb.append(" ").append("(").append(prefZip).append(")");
            }
        } else {
            sb.append(prefZip);
        }

        if (!UnitFormatter.isEmpty(fallbackZip) && !fallbackZip.equals(prefZip)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }

            sb.append(fallbackZip);
        }

        return sb.toString();
    }

    /**
     * Joins fields 6 and 5 with no separator, or uses field 5 alone when field 6 is empty. Field 7
     * is appended directly, and with includeUrl field 8 follows after a space. Example: "A", "B",
     * "1" and "w" give "AB1 w".
     */
    private String buildNameLine(boolean includeUrl) {
        StringBuffer sb = new StringBuffer();
        if (this.getField(6).length() > 0) {
            sb.append(this.getField(6));
            if (this.getField(5).length() > 0) {
                sb.append(this.getField(5));
            }
        } else {
            sb.append(this.getField(5));
        }

        if (this.getField(7).length() > 0) {
            sb.append(this.getField(7));
        }

        if (includeUrl && this.getField(8).length() > 0) {
            if (sb.length() > 0) {
                sb.append(" ");
            }

            sb.append(this.getField(8));
        }

        return sb.toString();
    }

    public final String toRecordString(boolean includeExtra) {
        return this.toRecordStringWithId(includeExtra, false);
    }

    private String toRecordStringWithId(boolean includeExtra, boolean withId) {
        return this.toRecordStringFull(includeExtra, withId, true);
    }

    /**
     * Writes fields 0 through 9, each followed by '#', optionally after typeCode and '#'. It ends
     * with "1#" plus the location in format (2, 0) when that is requested and present, and "0#"
     * otherwise. Field 10 and beyond are never written. This is the layout readFieldsFull reads
     * back.
     */
    public final String toRecordStringFull(boolean includeExtra, boolean withId, boolean trim) {
        StringBuffer sb = new StringBuffer();
        if (withId) {
            sb.append(this.typeCode);
            sb.append("#");
        }

        for(int i = 0; i < 10; ++i) {
            if (trim) {
                sb.append(this.getField(i).trim());
            } else {
                sb.append(this.getField(i));
            }

            sb.append("#");
        }

        if (this.extraData != null && includeExtra) {
            sb.append("1#").append(this.extraData.format((byte)2, (byte)0));
        } else {
            sb.append("0#");
        }

        return sb.toString();
    }

    /**
     * Emits count#key#value#..., with the count put in front after the loop. A pair whose key or
     * value is not a String fails its cast before anything is appended, so it is skipped and not
     * counted. An empty or null table gives "0#". Pair order follows the Hashtable's enumeration.
     */
    public final String encodeExtras() {
        StringBuffer sb = new StringBuffer();
        int count = 0;
        if (this.attributes != null && !this.attributes.isEmpty()) {
            Enumeration keys = this.attributes.keys();

            while(keys.hasMoreElements()) {
                try {
                    String key = (String)keys.nextElement();
                    String value = (String)this.attributes.get(key);
                    sb.append(key).append("#");
                    sb.append(value).append("#");
                    ++count;
                } catch (Exception e) {
                }
            }
        }

        sb.insert(0, new StringBuffer().append(count).append("#").toString());
        return sb.toString();
    }

    /**
     * Compares trimmed fields from index 0 up to the shorter length. It returns i+1 when other's
     * field i sorts after this one's and -(i+1) when it sorts before, so the size names the first
     * differing field. For example, a difference at field 2 with other greater gives 3. A null
     * other gives 1, and all-equal fields give 0.
     */
    public final int compareFields(PlaceRecord other) {
        if (other == null) {
            return 1;
        } else {
            int len = Math.min(this.fields.length, other.fields.length);

            for(int i = 0; i < len; ++i) {
                int cmp;
                if ((cmp = other.getField(i).trim().compareTo(this.getField(i).trim())) < 0) {
                    return -i - 1;
                }

                if (cmp > 0) {
                    return i + 1;
                }
            }

            return 0;
        }
    }

    /**
     * Locations must both be null or be equal. Fields are then compared case-insensitively up to
     * this record's length. If other is shorter, its end triggers a typeCode comparison. With
     * equal or longer other, the type is never compared and other's extra fields are ignored.
     */
    public final boolean sameFields(PlaceRecord other) {
        if (this.extraData != null) {
            if (!this.extraData.equals(other.extraData)) {
                return false;
            }
        } else if (other.extraData != null) {
            return false;
        }

        for(int i = 0; i < this.fields.length; ++i) {
            if (other.fields.length == i) {
                if (this.typeCode != other.typeCode) {
                    return false;
                }

                return true;
            }

            if (!this.getField(i).equalsIgnoreCase(other.getField(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * A null other matches everything. Otherwise the match fails when every listed field of other
     * is empty, and succeeds only when each listed field equals this record's ignoring case.
     */
    public final boolean matches(PlaceRecord other, int[] fieldIndexes) {
        if (other == null) {
            return true;
        } else {
            boolean allFieldsEmpty = true;

            int i;
            for(i = 0; i < fieldIndexes.length; ++i) {
                if (!UnitFormatter.isEmpty(other.getField(fieldIndexes[i]))) {
                    allFieldsEmpty = false;
                    break;
                }
            }

            if (allFieldsEmpty) {
                return false;
            } else {
                for(i = 0; i < fieldIndexes.length; ++i) {
                    if (!this.fieldMatches(other, fieldIndexes[i])) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    /**
     * False when other is null or its field is null.
     */
    private boolean fieldMatches(PlaceRecord other, int index) {
        return other != null && other.getField(index) != null ? other.getField(index).equalsIgnoreCase(this.getField(index)) : false;
    }

    public final void setBytes(byte[] data) {
        this.readFromStream(new ByteFieldReader(data));
    }

    /**
     * Reads the full layout with type code and location flag, then the title and category code.
     * The code key is read only when both favourite version counters are at least 1, and it
     * replaces the one resolved in readFieldsFull. A location is then read in every case, and the
     * attribute block only when both counters are at least 2. A DisplaySwitchException stops
     * reading and keeps whatever was already set.
     */
    public void readFromStream(ByteFieldReader in) {
        try {
            this.readFieldsFull(in, true, true);
            this.title = in.readString();
            this.categoryCode = in.readString();
            if (AppStorage.getInstance().favoriteVersion >= 1 && AppStorage.getInstance().favoriteHistoryVersion >= 1) {
                this.codeKey = in.readString();
            }

            this.extraData = new Location(in);
            if (AppStorage.getInstance().favoriteVersion >= 2 && AppStorage.getInstance().favoriteHistoryVersion >= 2) {
                this.readExtras(in);
            }

        } catch (DisplaySwitchException e) {
        }
    }

    /**
     * Encodes with the charset from UnitFormatter.detectCharset and falls back to the platform
     * default if that throws.
     */
    public final byte[] getBytes2() {
        String encoded = this.toEncodedString();
        try {
            return encoded.getBytes(UnitFormatter.detectCharset());
        } catch (Exception e) {
            return encoded.getBytes();
        }
    }

    /**
     * Builds the record string with type code and untrimmed fields, which gives the location flag
     * "0#". Title, category and code key follow. The location in format (2, 0), when present,
     * comes after the code key, where readFromStream reads it. The attribute block comes last.
     */
    public String toEncodedString() {
        String result = new StringBuffer().append(this.toRecordStringFull(false, true, false)).append(this.getTitle()).append("#").toString();
        result = new StringBuffer().append(result).append(this.categoryCode).append("#").toString();
        result = new StringBuffer().append(result).append(this.codeKey).append("#").toString();
        if (this.extraData != null) {
            result = new StringBuffer().append(result).append(this.extraData.format((byte)2, (byte)0)).toString();
        }

        result = new StringBuffer().append(result).append(this.encodeExtras()).toString();
        return result;
    }

    public final void setName(String name) {
        this.setField(2, name);
    }

    public final void setStreet(String street) {
        this.setField(3, street);
    }

    public final void setCity(String city) {
        this.setField(4, city);
    }

    public final void setSubtitle(String subtitle) {
        this.setField(5, subtitle);
    }

    public final void setHeadline(String headline) {
        this.setField(6, headline);
    }

    public final void setPhone(String phone) {
        this.setField(7, phone);
    }

    public final void setWebsite(String website) {
        this.setField(8, website);
    }

    public final void setNote(String note) {
        this.setField(9, note);
    }

    public final void readFieldsFrom(ByteFieldReader in) throws DisplaySwitchException {
        this.readFieldsFull(in, true, false);
    }

    public final void readFields(ByteFieldReader in, boolean hasExtra) throws DisplaySwitchException {
        this.readFieldsFull(in, hasExtra, false);
    }

    /**
     * Reads an optional type code, then ten strings and a location flag. A non-numeric type code
     * is ignored. The second string is tried as a code and then the first as a name to resolve
     * codeKey through the places holder, and codeKey stays unchanged when both lookups come back
     * empty. Fields 2 to 9 change only after every read succeeds, but typeCode and the location
     * may already be set when a later step fails. Any failure is printed and rethrown with code 6.
     */
    public final void readFieldsFull(ByteFieldReader in, boolean hasExtra, boolean readTypeCode) throws DisplaySwitchException {
        String name = "";

        try {
            if (readTypeCode) {
                String t = in.readString();

                try {
                    this.typeCode = (byte)Integer.parseInt(t);
                } catch (Exception e) {
                }
            }

            String categoryCode = in.readString();
            String keyCode = in.readString();
            String placeName = in.readString();
            String street = in.readString();
            String city = in.readString();
            String subtitle = in.readString();
            String headline = in.readString();
            String phone = in.readString();
            String website = in.readString();
            String note = in.readString();
            int hasLoc = in.readInt();
            if (hasExtra && hasLoc == 1) {
                this.extraData = new Location(in);
            }

            if (!UnitFormatter.isEmpty(keyCode)) {
                name = MainScreenManager.getInstance().game.placesHolder.lookupByCode(keyCode);
            }

            if (UnitFormatter.isEmpty(name) && !UnitFormatter.isEmpty(categoryCode)) {
                name = MainScreenManager.getInstance().game.placesHolder.lookupByName(categoryCode);
            }

            if (!UnitFormatter.isEmpty(name)) {
                this.codeKey = name;
            }

            this.setName(placeName);
            this.setStreet(street);
            this.setCity(city);
            this.setSubtitle(subtitle);
            this.setHeadline(headline);
            this.setPhone(phone);
            this.setWebsite(website);
            this.setNote(note);
        } catch (Exception e) {
        	e.printStackTrace();
            throw new DisplaySwitchException(this.getClass().getName(), 6);
        }
    }

    /**
     * An unreadable count is treated as 0, and a count of 0 or less clears the table. A pair that
     * fails to read is skipped, but the loop still runs for the full count.
     */
    public final void readExtras(ByteFieldReader in) {
        int extraCount;
        try {
            extraCount = in.readInt();
        } catch (Exception e) {
            extraCount = 0;
        }

        if (extraCount > 0) {
            this.attributes = new Hashtable();

            for(int i = 0; i < extraCount; ++i) {
                try {
                    String key = in.readString();
                    String value = in.readString();
                    this.attributes.put(key, value);
                } catch (Exception e) {
                }
            }
        } else {
            this.attributes = null;
        }

    }

    public final byte getKind() {
        return this.typeCode;
    }

    public final String getTitle() {
        return this.title == null ? "" : this.title;
    }

    /**
     * Adds a line such as "3. Cafe" to the controller as an icon item whose tree node carries this
     * record.
     */
    public void paintItem(ScreenController sc, int iconId, int index, int textStyle, int fontSize) {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(index).append(". ");
        buffer.append(this.getLabel());
        sc.addIconItem(iconId, new TreeNode(buffer.toString(), this), fontSize, textStyle);
    }

    /**
     * Without a category code the label comes from TemplateFormatter. Otherwise it is the
     * localized string for that code.
     */
    public String getLabel() {
        if (UnitFormatter.isEmpty(this.categoryCode)) {
            return TemplateFormatter.format(this);
        } else {
            String t = Localizer.getInstance().getString(this.categoryCode);
            return t;
        }
    }

    public String getDisplayLabel() {
        return this.getLabel();
    }

    public String getShortName() {
        return this.getLabel();
    }

    /**
     * Every "&dz;" in the summary becomes '#'.
     */
    public final String describe(int[] template) {
        return UnitFormatter.replaceAll(this.buildFieldSummary(template), "&dz;", "#");
    }

    /**
     * The index pairs {0,1} or {1,0} give field 1 when field 0 equals codeKey ignoring case;
     * otherwise they take the general path. {2,3,4} gives the address, and {6,5,7} or {5,6,7}
     * gives the name line without website. The general path puts the localized category first,
     * except for a one-element template or one starting with 12, then each non-blank field
     * followed by ", ", and removes the final ", ". The category has no separator before the first
     * field: template {2,4} with category "Food", name "Cafe" and city "Oslo" gives "FoodCafe,
     * Oslo".
     */
    private String buildFieldSummary(int[] template) {
    	if (template != null && template.length == 2 && (template[0] == 0 && template[1] == 1 || template[0] == 1 && template[1] == 0)) {
            if (this.getField(0).equalsIgnoreCase(this.codeKey)) {
                return this.getField(1);
            }
        } else {
            if (template != null && template.length == 3 && template[0] == 2 && template[1] == 3 && template[2] == 4) {
                return this.buildAddress();
            }

            if (template != null && template.length == 3 && (template[0] == 6 && template[1] == 5 && template[2] == 7 || template[0] == 5 && template[1] == 6 && template[2] == 7)) {
                return this.buildNameLine(false);
            }
        }

        StringBuffer sb = new StringBuffer();
        if (this.categoryCode != null && !this.categoryCode.equals("") && template != null && template.length != 1 && template[0] != 12) {
            sb.append(Localizer.getInstance().getString(this.categoryCode));
        }

        for(int i = 0; i < template.length; ++i) {
            String fieldValue;
            if ((fieldValue = this.getField(template[i])) != null && !fieldValue.trim().equals("")) {
                sb.append(fieldValue);
                sb.append(", ");
            }
        }

        if (sb.length() > 1 && sb.charAt(sb.length() - 2) == ',' && sb.charAt(sb.length() - 1) == ' ') {
            sb.delete(sb.length() - 2, sb.length());
        }

        return sb.toString();
    }

    public Location getExtraData() {
        return this.extraData;
    }

    /**
     * Replaces every field from index 2 that is empty or equals the localized "Othr" string with
     * other's value. It returns this for chaining.
     */
    public final PlaceRecord fillMissingFrom(PlaceRecord other) {
        for(int i = 2; i < this.fields.length; ++i) {
            if (UnitFormatter.isEmpty(this.getField(i)) || this.getField(i).equals(Localizer.getInstance().getString("Othr"))) {
                this.setField(i, other.getField(i));
            }
        }

        return this;
    }

    public final String getExtra(String key) {
        return this.attributes != null ? (String)this.attributes.get(key) : null;
    }

    /**
     * Each attribute whose key has a localized label becomes a line, and keys whose translation is
     * null are skipped. Recommendation appears only when showRecommendation is set. A flag key
     * shows just its label when its value is a yes value, yet still adds the line break when it is
     * not. Every other key shows "label: value". With nothing written, the localized
     * NoMoreInfoFound text is returned.
     */
    public final String buildInfoText(boolean showRecommendation) {
        StringBuffer sb = new StringBuffer();
        if (this.attributes != null && this.attributes.size() > 0) {
            Enumeration keys = this.attributes.keys();

            while(keys.hasMoreElements()) {
                String fieldKey;
                String fieldLabel;
                if ((fieldLabel = lookupLabel(fieldKey = (String)keys.nextElement())) != null) {
                    if (fieldKey.equals("Recommendation")) {
                        if (showRecommendation) {
                            if (sb.length() > 0) {
                                sb.append('\n');
                            }

                            sb.append(fieldLabel);
                        }
                    } else if (UnitFormatter.containsIgnoreCase(flagKeys, fieldKey)) {
                        if (sb.length() > 0) {
                            sb.append('\n');
                        }

                        if (UnitFormatter.containsIgnoreCase(trueValues, (String)this.attributes.get(fieldKey))) {
                            sb.append(fieldLabel);
                        }
                    } else {
                        if (sb.length() > 0) {
                            sb.append('\n');
                        }

                        sb.append(fieldLabel);
                        sb.append(": ");
                        sb.append((String)this.attributes.get(fieldKey));
                    }
                }
            }
        }

        if (sb.length() == 0) {
            sb.append(Localizer.getInstance().getString("NoMoreInfoFound"));
        }

        return sb.toString();
    }

    private static String lookupLabel(String key) {
        String res;

        res = Localizer.getInstance().translate(key, null);

        return res;
    }

    public final int getExtraCount() {
        return this.attributes != null ? this.attributes.size() : 0;
    }

    /**
     * isGpsPos is true only for exactly "GPSPos", compared case-sensitively. A null value throws
     * NullPointerException.
     */
    public final void setCategoryCode(String value) {
        if (value.equals("GPSPos")) {
            this.isGpsPos = true;
        } else {
            this.isGpsPos = false;
        }

        this.categoryCode = value;
    }

    /**
     * The new table holds the same key and value objects as src, so the values themselves are
     * shared.
     */
    private static Hashtable cloneTable(Hashtable src) {
        Hashtable out = new Hashtable();
        Enumeration e = src.keys();

        while(e.hasMoreElements()) {
            Object key;
            out.put(key = e.nextElement(), src.get(key));
        }

        return out;
    }

    /**
     * Both this and isCodeKnown ask the places holder about codeKey.
     */
    public final byte getKeyType() {
        return MainScreenManager.getInstance().game.placesHolder.getKeyType(this.codeKey);
    }

    public static int getDefaultFieldCount() {
        return defaultFieldCount;
    }

    public final String getName2() {
        return this.codeKey;
    }

    /**
     * Starts from a default record of defaultFieldCount fields and fills it with copyFrom, so only
     * the fields both records share are copied.
     */
    public PlaceRecord copy() {
        PlaceRecord p = new PlaceRecord();
        p.copyFrom(this);
        return p;
    }

    public final boolean isCodeKnown() {
        return MainScreenManager.getInstance().game.placesHolder.isCodeKnown(this.codeKey);
    }
}
