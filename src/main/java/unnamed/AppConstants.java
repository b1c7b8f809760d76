package unnamed;

public final class AppConstants {
    public static final double distanceScale;
    public static final String emptyValue = null;
    public static String tempUnitCelsius = "C";
    public static String tempUnitFahrenheit = "F";
    public static final String appVersion;
    public static final String buildNumber;
    public static final String[] distanceKmOptions = {"1", "5", "10"};
    public static final String[] distanceMileOptions = {"0.5", "3", "6"};
    /**
     * These metre values are index-aligned with distanceMileOptions, so 0.5 mi maps to 804 m.
     */
    public static final String[] distanceMileMeters = {"804", "4827", "9654"};
    public static final String[] distanceMeterOptions = {"1000", "5000", "10000"};

    static {
        // The setting is a percentage, so a ratio of 150 gives a scale of 1.5.
        distanceScale = ((double) Settings.getGcActivateRatio()) / 100.0d;
        appVersion = Settings.getServerUrl();
        buildNumber = Settings.getDeviceId();
    }
}
