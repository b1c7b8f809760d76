package unnamed;

/**
 * All values are read once, in source order, when the class initializes. The second argument is
 * the fallback. Some lookups discard their result, so removing them changes only which properties
 * get read.
 */
public class AppConfig3 {

    public static final int brand;

    static {
        brand = AppConfig2.getInstance().getIntProperty("brand-id", 0);

        AppConfig2.getInstance().getIntProperty("raster-support", 1);

    }

    public static final int isFerry = AppConfig2.getInstance().getIntProperty("is-ferry", 1);

    public static final boolean isRtti = AppConfig2.getInstance().getBooleanProperty("is-rtti", true);

    static {
        AppConfig2.getInstance().getBooleanProperty("is7To0KeysSpecialUsingInMap", true);

        AppConfig2.getInstance().getIntProperty("is-big-scale", 1);
    }

    public static final String debugMode = AppConfig2.getInstance().getStringProperty("amaze-debugMode", "none");

    public static final String lnUrl = AppConfig2.getInstance().getStringProperty("LN-URL", "http://service2.maps.example/sm_5");

    public static final String msisdn = AppConfig2.getInstance().getStringProperty("msisdn", "-1");

    /**
     * True only when the property is exactly 1.
     */
    public static final boolean supportsSponsorship = AppConfig2.getInstance().getIntProperty("is-support-sponsorship", 1) == 1;

    static {
        AppConfig2.getInstance().getIntProperty("is-support-advertisement", 1);
    }

    public static final int reportActionsCount = AppConfig2.getInstance().getIntProperty("actions-count-to-report-rms", 3);

    public static final int nonDefaultCountryCount = AppConfig2.getInstance().getIntProperty("count-non-default-country-selections", 6);

    public static final String midletVersion = AppConfig2.getInstance().getStringProperty("MIDlet-Version", "5.2");

    static {
        AppConfig2.getInstance().getBooleanProperty("use-restricted-area", false);

        AppConfig2.getInstance().getBooleanProperty("reboot", false);
    }

}
