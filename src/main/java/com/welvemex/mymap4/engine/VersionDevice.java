/*
 * Holds the device settings the map engine reads as static constants. Most values are fetched
 * once, when the class is initialised, from the AppSingleton configuration, with a coded fallback
 * for each key. A few position tables and the version array are fixed in code instead. setLights
 * is the only behaviour: it forwards a light level to the Nokia DeviceControl API.
 */
package com.welvemex.mymap4.engine;

import com.nokia.mid.ui.DeviceControl;

import unnamed.AppSingleton;
import unnamed.DeviceBase;

public class VersionDevice extends DeviceBase
{
	/**
	 * Both tables are final and set to null, so any code that reads them gets null for the life of
	 * the class.
	 */
	public static final int[] rotationTableA = null;
	public static final int[] rotationTableB = null;
	
	/**
	 * Each configured constant below is read only once, during class initialisation, with the
	 * second argument as the fallback value. Later changes to the configuration source are not
	 * seen, because the fields are static final.
	 */
	public static final int realWidth                       = AppSingleton.getInstance().getInt("real-width", -1);
	public static final int realHeight                      = AppSingleton.getInstance().getInt("real-height", -1);
	public static final int zoomIn3d                        = AppSingleton.getInstance().getInt("zoom-in-in-3d", 200);
	public static final int gpsType                         = AppSingleton.getInstance().getInt("gps-type", 1);
	public static final int maxCoordinateCount              = AppSingleton.getInstance().getInt("number-of-max-coordinate", 2000);
	/**
	 * These tables are fixed in code rather than configured. Each is ascending and starts at 0:
	 * rotation has 16 entries, zoom 10, scale 12 and slider 16.
	 */
	public static final int[] rotationPositions             = {0, 8, 14, 23, 32, 41, 50, 59, 68, 78, 87, 98, 107, 114, 123, 127};
	public static final int[] zoomPositions                 = {0, 20, 41, 61, 82, 102, 123, 143, 164, 184};
	public static final int[] scalePositions                = {0, 16, 30, 47, 62, 79, 94, 110, 125, 140, 155, 162};
	public static final int[] sliderPositions               = {0, 8, 15, 23, 31, 40, 48, 57, 65, 74, 83, 86, 90, 99, 107, 115};
	public static final int advertisementsCountToRequest    = AppSingleton.getInstance().getInt("advertisements-count-to-request", 2);
	public static final int toggLightSupported              = AppSingleton.getInstance().getInt("togg-light-supp", 0);
	public static final int hebrewOk                        = AppSingleton.getInstance().getInt("hebrew-ok", 0);
	public static final int multipleSendSmsSupported        = AppSingleton.getInstance().getInt("is-multiple-send-sms", 1);
	public static final String brand                        = AppSingleton.getInstance().getString("Dev-Brand", "SE");
	public static final String deviceId                     = AppSingleton.getInstance().getString("device-id", "G206");
	public static final int defaultRotationQuality          = AppSingleton.getInstance().getInt("default-rotation-quality", 0);
	/**
	 * Integer flags become booleans only when the value is exactly 1, so a configured 2 or -1
	 * gives false.
	 */
	public static final boolean gpsEnablerSupported         = AppSingleton.getInstance().getInt("supp-enabler-gps", 1) == 1;
	public static final int bluetoothReadMode               = AppSingleton.getInstance().getInt("bluetooth-read-mode", 2);
	public static final boolean roundRectExtraPixel         = AppSingleton.getInstance().getInt("is-round-rect-extra-pixel", 0) == 1;
	public static final boolean storeMainMenuImages         = AppSingleton.getInstance().getInt("is-store-main-menu-images", 0) == 1;
	/**
	 * This flag and hdDevice are read with getBoolean, unlike the integer flags compared with 1.
	 */
	public static final boolean urlStreamingSupported       = AppSingleton.getInstance().getBoolean("is-url-streaming-support", true);
	public static final String providersLogosSize           = AppSingleton.getInstance().getString("providers-logos-size", "small");
	public static final int jpegSupportLevel                = AppSingleton.getInstance().getInt("jpeg-support-level", 2);
	public static final int activateGcRatio                 = AppSingleton.getInstance().getInt("activate_gc_ratio", 10);
	public static final int activateGcTicks                 = AppSingleton.getInstance().getInt("activate_gc_ticks", 10);
	public static final int containerItemSpacing            = AppSingleton.getInstance().getInt("container-item-spacing", 1);
	public static final int commThreadsNum                  = AppSingleton.getInstance().getInt("comm-threads-num", 4);
	public static final boolean hdDevice                    = AppSingleton.getInstance().getBoolean("is-hd-device", false);

	/**
	 * The same exact-1 rule applies here: only a configured value of 1 turns this on.
	 */
	public static final boolean transparentRotationSupported = AppSingleton.getInstance().getInt("isTransparentRotationSupported", 0) == 1;
	/**
	 * The version numbers are fixed in code and are not read from configuration.
	 */
	public static final int[] version = { 9, 1, 0, 0 };
	
	/**
	 * Passes 0 as the light number to DeviceControl.setLights, which the Nokia UI API treats as
	 * the display backlight. The level is forwarded unchanged.
	 */
	public static void setLights(int level)
	{
		DeviceControl.setLights(0, level);
	}
}
