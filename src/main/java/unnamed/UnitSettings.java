/*
 * Static unit values read once at class load from AppConfig and UnitFormatter. speedLevels parses
 * "100#75#50#25#0" into [100, 75, 50, 25, 0]. scale is the frame count divided by 100.0, so 150
 * gives 1.5. useAltUnits is true when either configured label is non-empty.
 */
package unnamed;

public final class UnitSettings {
    public static int defaultLimit = 30;
    public static int[] speedLevels = UnitFormatter.splitToInts("100#75#50#25#0", '#');
    public static final double scale = AppConfig.getFrameCount() / 100.0;
    public static final String emptyText = null;
    public static String celsiusUnit = "C";
    public static String fahrenheitUnit = "F";
    public static String defaultUnitSystem = AppConfig.getBaseUrl();
    public static final String[] unitLabels = UnitFormatter.splitToStrings("0#1#2#3#4#5#6#7#8#9#.#ft#mi#km#m#MpH#KpH", '#');

    public static final boolean useAltUnits = !UnitFormatter.isEmpty(AppConfig.getEmptyLabel()) || !UnitFormatter.isEmpty(AppConfig.getDefaultLabel());

    public static final int stateOne = AppConfig.getCodeNone();
    public static final int stateTwo = AppConfig.getCodeF();
    public static final int stateThree = AppConfig.getCodeD();
    public static final int stateFour = AppConfig.getCodeE();
}
