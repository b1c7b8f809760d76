package unnamed;

import java.util.Hashtable;

/**
 * Singleton table of localized strings. The constructor entries serve until text is loaded, and
 * the load replaces them.
 */
public final class Localizer {

    public static String promptKey = "MsgWait";
    public static String tagRenameFavorite = "TagRenameFavorite";
    public static String confirmExitNotMultitasking = "ConfirmBeforeExitApplicationNotMultitasking";
    public static String confirmExitMultitasking = "ConfirmBeforeExitApplicationMultitasking";
    public static String createNewUser = "CreateNewUser";
    private Hashtable strings;
    private static Localizer instance = new Localizer();
    public boolean loaded = false;

    /**
     * private constructor for singleton instance
     */
    private Localizer() {
        this.strings = new Hashtable();
        this.strings.put("TLogin", "Login");
        this.strings.put("un", "Username");
        this.strings.put("pw", "Password");
        this.strings.put("TRegConf", "Regional Settings");
        this.strings.put("FLang", "Language");
        this.strings.put("FSndLang", "Sound");
        this.strings.put("Metric", "Metric/Kph/Celcius");
        this.strings.put("Imperial", "Imperial/Mph/Fahrenheit");
        this.strings.put("FMeasureMethod", "Measurement Method");
        this.strings.put("FState", "State");
        this.strings.put("BApply", "Apply");
        this.strings.put("THlp", "Help");
        this.strings.put("MOptions", "Options");
        this.strings.put("MExit", "Exit");
        this.strings.put("BSelect", "Select");
        this.strings.put("ClsCombo", "Close");
        this.strings.put(promptKey, "Please wait while requested changes are loaded ...");
        this.strings.put("EComProb", "Communication problem");
        this.strings.put("message_must", "There is a new version, you must download it.");
        this.strings.put("message_optional", "There is a new version, you may download it.");
        this.strings.put("fontChecker", "NFHR-gjpqy-acemnrsz");
        this.strings.put(confirmExitNotMultitasking, "browsing to this site will close Trailmap."
                + "You can restart Trailmap later. Are you sure you want to close Trailmap now?");
        this.strings.put(confirmExitMultitasking, "Trailmap will keep runing in the background while "
                + "you surf to this site. You can switch back to it at any time. Do you want to proceed?");
        this.strings.put("BNo", "No");
        this.strings.put("BOk", "Ok");
        this.strings.put("BYes", "Yes");
        this.strings.put("MsgConfirmNotAuthenticated", "Not Authenticated. Try again");
        this.strings.put("MsgConfirmExit", "Are you sure you want to exit?");
        this.strings.put(createNewUser, "Create New User");
        this.strings.put("ConfirmBrandDataIsUpdated", "Application data has to be updated, please confirm");
        this.strings.put("QuestionUpdateSounds", "There is a new sound update available. Would you like to download it now?");
        this.strings.put("SelectState", "Select State");
        this.strings.put("MsgClsApp", "Please wait while application is closing");
        this.strings.put("MsgWaitBrandDataIsUpdated", "Updating resources data");
        this.strings.put("BDownldNow", "Now");
        this.strings.put("BDownldLater", "Later");
        this.strings.put("BCont", "Continue");
        this.strings.put("MsgYouShouldFillNextFields", "Please fill in: ");
    }

    /**
     * @return singleton instance of Localizer
     */
    public static Localizer getInstance() {
        return instance;
    }

    /**
     * @param untoken
     *            the localization text, one key=value pair per line
     * @see Localizer#applyText(String, boolean)
     */
    public final void loadDictionary(String untoken) {
        applyText(untoken, true);
    }

    /**
     * @param in
     *            the localization text
     * @param d
     *            whether the text is also stored
     * @see AppStorage#setDictionaryWord(String)
     */
    private void applyText(String in, boolean d) {
        // Lines are applied first, so the unit labels and menu refresh read the new strings.
        applyLines(UnitFormatter.splitToStrings(in, '\n'));
        UnitFormatter.getInstance().setUnitLabels(
            this.getString("FeetUnitLong"),
            this.getString("FeetUnitShort"),
            this.getString("MileUnitLong"),
            this.getString("MileUnitShort"),
            this.getString("MPH"),
            this.getString("MeterUnitLong"),
            this.getString("MeterUnitShort"),
            this.getString("KilometerUnitLong"),
            this.getString("KilometerUnitShort"),
            this.getString("KPH"));
        MainScreenManager.getInstance().engine.loadStrings();
        // Only a fresh load replaces the stored text. load() passes false, so it does not
        // rewrite what it just read.
        if (d) {
            AppStorage.deleteDictionaryStore();
            AppStorage.getInstance().setDictionaryWord(in);
        }
    }

    /**
     * @param key
     * @return the localization string for the key, or the key itself when there is none
     */
    public final String getString(String key) {
        // A missing key or an empty value returns the key itself, so a non-null key never yields
        // null.
        if (this.strings.containsKey(key)) {
            String res = (String) this.strings.get(key);
            if (!UnitFormatter.isEmpty(res)) {
                return res;
            } else {
                return key;
            }
        }
        return key;
    }

    /**
     * @param in
     *            the key=value lines
     */
    private void applyLines(String in[]) {
        // Clearing drops every constructor default, leaving keys absent from the text to fall back
        // to themselves. Only fontChecker is put back, chosen by the RTL flag.
        strings.clear();
        if (AppConstants.isRtl()) {
            strings.put("fontChecker", "\u05dc\u05e2-\u05da\u05df\u05e3\u05e5\u05e7-\u05d1\u05db\u05e1");
        } else {
            strings.put("fontChecker", "NFHR-gjpqy-acemnrsz");
        }
        for (int i = 0; i < in.length; i++) {
            int len = in[i].length();
            // Lines shorter than 3 characters are skipped. Every other line must contain '=',
            // because without one substring(0, -1) throws.
            if (len < 3) {
                continue;
            }
            int sp = in[i].indexOf('=');
            String key = in[i].substring(0, sp);
            // The value is everything after the first '=', so "a=b=c" stores key "a" with value
            // "b=c". A trailing '\r' from CRLF text stays in the value.
            String lang = in[i].substring(sp + 1, len);
            // The text "&dz;" in a value becomes '#'.
            lang = UnitFormatter.replaceAll(lang, "&dz;", "#");
            strings.put(key, lang);
        }
        // Set even when no line yielded a pair.
        loaded = true;
    }

    /**
     * Loads localization resources from the stored text
     * 
     * @return true if there is stored text, false otherwise
     */
    public final boolean load() {
        String untoken = AppStorage.getInstance().getDictionaryWord();
        // Null or empty stored text returns false and leaves the table untouched.
        if (untoken == null || untoken.length() == 0) {
            return false;
        }
        applyText(untoken, false);
        return true;
    }

    /**
     * Returns the text for the key. An empty text gives the key itself; only an unknown key gives
     * defaultValue.
     */
    public final String translate(String key, String defaultValue) {
        String res = defaultValue;
        if (this.strings.containsKey(key)) {
            res = (String) this.strings.get(key);
            if (UnitFormatter.isEmpty(res)) {
                res = key;
            }
        }
        return res;
    }

    /**
     * Sets the text for a key, unless the text is blank. A null value throws.
     */
    public final void setText(String key, String value) {
        if ((this.strings != null) && (!UnitFormatter.isEmpty(value.trim()))) {
            this.strings.put(key, value);
        }
    }
}
