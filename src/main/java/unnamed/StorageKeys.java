/*
 * Builds storage key strings once, from AppConfig values, when this class is first initialized.
 * Because the fields are static final, later changes to the network code, path, country or locale
 * do not alter these keys.
 */
package unnamed;

public final class StorageKeys {
	
    public static final String historyKey;
    
    public static final String storeKeyPrefix;
    
    public static final String versionKey;
    public static final String soundFilesKey;
    
    static {
        historyKey = new StringBuffer().append(AppConfig.getNetworkCode()).append("#").toString();
        // For example, server path "s" and country "x" give the prefix "s_x#".
        storeKeyPrefix = new StringBuffer().append(AppConfig.getServerPath()).append("_").append(AppConfig.getCountryCode()).append("#").toString();
        versionKey = new StringBuffer().append("GET_VERSION_").append(AppConfig.getLocale()).toString();
        soundFilesKey = new StringBuffer().append("SOUND_FILES_NAMES_").append(AppConfig.getLocale()).toString();
    }
}
