/*
 * Supplies configuration values. Most are read from AppProperties by key with a default passed in,
 * and a few are fixed constants that ignore properties. Boolean switches stored as integers count
 * as true only when they equal 1.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

/**
 * Manages the LN settings
 * 
 */
public final class Settings {

	public static String getTheme() {
		return AppProperties.getInstance().getString("theme", "vendor");
	}


	/**
	 * The default passed here is Carrier, so the fallback gives false. Any letter case of Carrier
	 * also gives false.
	 */
	public static boolean isNotCarrierTheme() {
		return !AppProperties.getInstance().getString("theme", "Carrier").equalsIgnoreCase("Carrier");
	}
	
	
	public static int getRealWidth() {
		return AppProperties.getInstance().getInt("real-width", -1);
	}


	public static int getRealHeight() {
		return AppProperties.getInstance().getInt("real-height", -1);
	}

	/**
	 * getUrlSuffix adds nothing, so the result is the LN-URL property or its default.
	 */
	public static String getServerUrl() {
		return new StringBuffer().append(getBaseUrl()).append(getUrlSuffix()).toString();
	}

	private static String getBaseUrl() {
		return AppProperties.getInstance().getString("LN-URL", "http://service2.navservice.example/sm_4_200");
	}

	private static String getUrlSuffix() {		

		return "";
	}
	
	public static String getMp3Extension() {
		return ".mp3";
	}

	public static String getMp3MimeType() {
		return "audio/mpeg";
	}



	/**
	 * Only 1 reads as true, so any other value, such as 0 or 2, disables the feature.
	 */
	public static boolean isTransparentRotationSupported() {
		return AppProperties.getInstance().getInt("isTransparentRotationSupported", 1) == 1;
	}

	/**
	 * A fixed four-part version number that is not read from properties.
	 */
	public static int[] getVersionParts() {
		return new int[] { 13, 2, 0, 0 };
	}

	public static String getDebugMode() {
		return AppProperties.getInstance().getString("amaze-debugMode", "none");
	}

	public static int getGpsType() {
		return AppProperties.getInstance().getInt("gps-type", 1);
	}

	public static int getMaxCoordinateCount() {
		return AppProperties.getInstance().getInt("number-of-max-coordinate", 5000);
	}

	public static String getProvidersLogosSize() {
		return AppProperties.getInstance().getString("providers-logos-size", "medium");
	}

	public static int getTogglLightSupport() {
		return AppProperties.getInstance().getInt("togg-light-supp", 0);
	}

	public static String getPlatformVersion() {
		return "4.4";
	}

	public static int getRasterSupport() {
		return AppProperties.getInstance().getInt("raster-support", 0);
	}

	public static int getWeatherSupport() {
		return AppProperties.getInstance().getInt("is-weather", 1);
	}

	public static int getFerrySupport() {
		return AppProperties.getInstance().getInt("is-ferry", 1);
	}

	public static int getBigScaleSupport() {
		return AppProperties.getInstance().getInt("is-big-scale", 1);
	}

	public static int getHebrewSupport() {
		return AppProperties.getInstance().getInt("hebrew-ok", 0);
	}

	public static int getMultipleSmsSupport() {
		return AppProperties.getInstance().getInt("is-multiple-send-sms", 1);
	}

	public static String getDevBrand() {
		return AppProperties.getInstance().getString("Dev-Brand", "SE");
	}

	public static String getDeviceId() {
		return AppProperties.getInstance().getString("device-id", "G201");
	}

	public static String getBuildDate() {
		return "14/05/2008 04:05 PM";
	}

	public static String getBuildCode() {
		return "000081";
	}

	public static String getDemoUrl() {
		return "http://demo.mapvendor.example/carrier";
	}

	public static int getDefaultRotationQuality() {
		return AppProperties.getInstance().getInt("default-rotation-quality", 1);
	}

	public static String getProductCode() {
		return "607";
	}

	public static boolean isGpsEnablerSupported() {
		return AppProperties.getInstance().getInt("supp-enabler-gps", 1) == 1;
	}

	/**
	 * The default read mode is 2.
	 */
	public static int getBluetoothReadMode() {
		return AppProperties.getInstance().getInt("bluetooth-read-mode", 2);
	}
	
	public static boolean isRoundRectExtraPixel() {
		return AppProperties.getInstance().getInt("is-round-rect-extra-pixel", 0) == 1;
	}

	
	/**
	 * A fixed limit of 50, returned as a short.
	 */
	public static short getDefaultLimit() {
		return 50;
	}

	public static String getUnsetMarker() {
		return "-1";
	}

	/**
	 * A constant that ignores properties.
	 */
	public static boolean isFeatureOff() {
		return false;
	}

	/**
	 * The comparison is exact and case-sensitive. Only that one brand string gives 0, while the
	 * default SE and any other spelling give 1.
	 */
	public static int getPlatformKind() {
		if (Settings.getDevBrand().equals("motorola"))
			return 0;
		else
			return 1;
	}

	/**
	 * A constant that ignores properties.
	 */
	public static boolean isLegacyFeatureOff() {
		return false;
	}

	public static boolean isSponsorshipSupported() {
		return AppProperties.getInstance().getInt("is-support-sponsorship", 1) == 1;
	}

	public static boolean isAdvertisementSupported() {
		return AppProperties.getInstance().getInt("is-support-advertisement", 1) == 1;
	}

	public static int getActionsCountToReportRms() {
		return AppProperties.getInstance().getInt("actions-count-to-report-rms", 3);
	}

	public static int getAdvertisementsCountToRequest() {
		return AppProperties.getInstance().getInt("advertisements-count-to-request", 5);
	}

	public static int getNonDefaultCountrySelectionsCount() {
		return AppProperties.getInstance().getInt("count-non-default-country-selections", 6);
	}

	/**
	 * A constant that ignores properties.
	 */
	public static boolean isOptionalFeatureOff() {
		return false;
	}

	/**
	 * A constant true that ignores properties.
	 */
	public static boolean isFeatureOn() {

		return true;
	}
	
	/**
	 * Sets device light 0 to intensity through the platform's DeviceControl.
	 */
	public static void setLights(final int intensity) {
		DeviceControl.setLights(0, intensity);
	}

	/**
	 * Read with getBoolean, unlike the switches that are compared with 1.
	 */
	public static boolean isJpegSupported() {
		return AppProperties.getInstance().getBoolean("is-jpeg-supported", true);
	}

	public static int getZoomIn3d() {
		return AppProperties.getInstance().getInt("zoom-in-in-3d", 275);
	}

	/**
	 * Defaults to 20 when the property is not set.
	 */
	public static int getGcActivateRatio() {
		return AppProperties.getInstance().getInt("activate_gc_ratio", 20);
	}

	/**
	 * Defaults to 20 when the property is not set.
	 */
	public static int getGcActivateTicks() {
		return AppProperties.getInstance().getInt("activate_gc_ticks", 20);
	}
}
