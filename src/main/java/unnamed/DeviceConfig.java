/*
 * Holds device profile constants, each fetched once through AppConfig2 with a hard-coded default,
 * plus fixed tables and a light helper. Every value is computed during static initialization, so a
 * property change is seen only on the next class load. Integer properties that act as switches
 * become booleans by comparing with 1, while some stay plain ints. Nothing here writes back to the
 * properties.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

/**
 * Device profile values, each read once from the application properties
 * with a default.
 * They are read in source order when the class initializes. Some lookups discard their result,
 * so removing them changes only which properties get read.
 */
public class DeviceConfig {

    public static final int brand;

    static {
        // Static blocks and field initializers run in textual order, so brand is the first
        // property read.
        brand = AppConfig2.getInstance().getIntProperty("brand-id", 0);

        AppConfig2.getInstance().getIntProperty("raster-support", 1);

    }

    /**
     * Kept as an int with default 1 rather than turned into a boolean.
     */
    public static final int isFerry = AppConfig2.getInstance().getIntProperty("is-ferry", 1);

    public static final boolean isRtti = AppConfig2.getInstance().getBooleanProperty("is-rtti", true);

    static {
        AppConfig2.getInstance().getBooleanProperty("is7To0KeysSpecialUsingInMap", true);

        AppConfig2.getInstance().getIntProperty("is-big-scale", 1);
    }

    public static final String debugMode = AppConfig2.getInstance().getStringProperty("amaze-debugMode", "none");

    public static final String lnUrl = AppConfig2.getInstance().getStringProperty("LN-URL", "http://service2.maps.example/sm_5");

    /**
     * The default is the string "-1", not a number.
     */
    public static final String msisdn = AppConfig2.getInstance().getStringProperty("msisdn", "-1");

    /**
     * True only for the exact value 1: a property of 2 gives false, and an absent one gives true
     * through the default.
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

    /**
     * Fixed null arrays, never filled here.
     */
    public static final int[] noIndices = null;
    public static final int[] noOffsets = null;
    /**
     * Both dimensions default to -1 when the property is absent.
     */
    public static final int realWidth = AppConfig2.getInstance().getIntProperty("real-width", -1);
    public static final int realHeight = AppConfig2.getInstance().getIntProperty("real-height", -1);
    /**
     * The default of 1 makes this true when the property is unset, whereas gpsSupportEnabled
     * defaults to false through its 0.
     */
    public static final boolean transparentRotation =
            (1 == AppConfig2.getInstance().getIntProperty("isTransparentRotationSupported", 1));
    public static final int gpsType = AppConfig2.getInstance().getIntProperty("gps-type", 1);
    public static final int maxCoordinate = AppConfig2.getInstance().getIntProperty("number-of-max-coordinate", 100000);
    public static final String providersLogosSize = AppConfig2.getInstance().getStringProperty("providers-logos-size", "tiny");
    /**
     * Fixed tables written into the class; no property can change them.
     */
    public static final int[] offsets16a = {0, 7, 11, 17, 23, 30, 36, 43, 49, 55, 62, 70, 76, 81, 87, 90};
    public static final int[] offsets2 = {0, 19};
    public static final int[] offsets12 = {0, 13, 22, 34, 44, 56, 67, 78, 89, 100, 111, 114};
    public static final int[] offsets16b = {0, 6, 11, 16, 22, 29, 34, 40, 46, 52, 59, 61, 64, 70, 76, 81};
    public static final int toggLightSupport = AppConfig2.getInstance().getIntProperty("togg-light-supp", 0);
    public static final int rtlOk = AppConfig2.getInstance().getIntProperty("RTL-OK", 1);
    public static final int multipleSendSms = AppConfig2.getInstance().getIntProperty("is-multiple-send-sms", 1);
    public static final String devBrand = AppConfig2.getInstance().getStringProperty("Dev-Brand", "nokia");
    public static final String deviceId = AppConfig2.getInstance().getStringProperty("device-id", "G108");
    public static final int defaultRotationQuality = AppConfig2.getInstance().getIntProperty("default-rotation-quality", 0);
    public static final boolean gpsSupportEnabled = (1 == AppConfig2.getInstance().getIntProperty("supp-enabler-gps", 0));
    public static final int bluetoothReadMode = AppConfig2.getInstance().getIntProperty("bluetooth-read-mode", 2);
    public static final boolean roundRectExtraPixel = (1 == AppConfig2.getInstance().getIntProperty("is-round-rect-extra-pixel", 0));
    public static final boolean storeMainMenuImages = (1 == AppConfig2.getInstance().getIntProperty("is-store-main-menu-images", 1));
    public static final boolean urlStreamingSupport = AppConfig2.getInstance().getBooleanProperty("is-url-streaming-support", true);
    public static final int advertisementsToRequest = AppConfig2.getInstance().getIntProperty("advertisements-count-to-request", 5);
    public static final int jpegSupportLevel = AppConfig2.getInstance().getIntProperty("jpeg-support-level", 2);
    public static final int gcRatio = AppConfig2.getInstance().getIntProperty("activate_gc_ratio", 10);
    public static final int gcTicks = AppConfig2.getInstance().getIntProperty("activate_gc_ticks", 40);
    public static final int containerItemSpacing = AppConfig2.getInstance().getIntProperty("container-item-spacing", 1);
    /**
     * Default of 4; Communicator sizes its worker pool from AppConfig.getMaxPoints, not from this
     * value.
     */
    public static final int commThreadsNum = AppConfig2.getInstance().getIntProperty("comm-threads-num", 4);
    public static final boolean isHdDevice = AppConfig2.getInstance().getBooleanProperty("is-hd-device", false);
    public static final int[] offsets43 = {4, 3};
    public static final int[] offsets95 = {9, 5};
    public static final int menubarPadding = AppConfig2.getInstance().getIntProperty("menubar-padding", 0);

    public static void setLights(int level) {
        // Light 0 in the Nokia UI API is the display backlight; levels run from 0 to 100, with 0
        // turning it off.
        DeviceControl.setLights(0, level);
    }
}
