/*
 * Read-only build values, each served by a static method that returns one of three things: a
 * literal constant, a field of BuildSettings, or a static field inherited from VersionDevice under
 * a different name. The class holds no state of its own, so calls can come in any order. Each
 * result reflects whatever the source field holds at the moment of the call. Array getters hand
 * back the field's own array reference, so callers share one array with VersionDevice.
 */
package unnamed;

import com.welvemex.mymap4.engine.VersionDevice;

/**
 * Extending VersionDevice makes its static fields reachable here; final together with the
 * all-static members means nothing is meant to be instantiated or overridden.
 */
public final class AppConfig extends VersionDevice {
	public static int getBuildCode() {
		return BuildSettings.buildCode;
	}

	public static boolean isStandalone() {
		return true;
	}

	public static int getMajorVersion() {
		// The value is the inherited realWidth field, not a separately stored number, so it
		// changes whenever VersionDevice's realWidth does.
		return VersionDevice.realWidth;
	}

	public static int getMinorVersion() {
		return VersionDevice.realHeight;
	}

	public static String getVersionName() {
		// The suffix is always empty, so the result equals BuildSettings.versionPrefix; if that
		// prefix were null, Java string concatenation would yield the text "null".
		return getVersionPrefix()+getVersionSuffix();
	}

	private static String getVersionPrefix() {
		return BuildSettings.versionPrefix;
	}

	public static String getVersionSuffix() {
		return "";
	}

	public static String getAudioFileExtension() {
		return ".mp3";
	}

	public static String getAudioMimeType() {
		return "audio/mpeg";
	}

	public static boolean isRecordingEnabled() {
		return VersionDevice.transparentRotationSupported;
	}

	public static int[] getSupportedCodes() {
		// No copy is made, so writing into the returned array changes VersionDevice.version for
		// every later caller.
		return VersionDevice.version;
	}

	public static String getLocaleCode() {
		return BuildSettings.localeCode;
	}

	public static int getMaxSessions() {
		return VersionDevice.gpsType;
	}

	public static int getMaxRetries() {
		return VersionDevice.maxCoordinateCount;
	}

	public static String getServerHost() {
		return VersionDevice.providersLogosSize;
	}

	public static int[] getTimeoutCodes() {
		return VersionDevice.rotationPositions;
	}

	public static int getMinLevel() {
		// Together with getMaxLevel and getRetryLevel this forms the pair 17 and 18, with the
		// retry value equal to the maximum.
		return 17;
	}

	public static int getMaxLevel() {
		return 18;
	}

	public static int getRetryLevel() {
		return 18;
	}

	public static int[] getRegionCodes() {
		return VersionDevice.zoomPositions;
	}

	public static int[] getBlockedCodes() {
		return VersionDevice.scalePositions;
	}

	public static int[] getPriorityCodes() {
		return VersionDevice.sliderPositions;
	}
	
	public static int getMinPrefix() {
		// With getMaxPrefix this gives the inclusive span 33 to 35, three values.
		return 33;
	}
	
	public static int getMaxPrefix() {
		return 35;
	}
	
	public static int getTotalCount() {
		return VersionDevice.toggLightSupported;
	}
	
	public static String getVersionString() {
		return "4.5";
	}
	
	public static int getStartMode() {
		return BuildSettings.startMode;
	}
	
	public static int getEndMode() {
		return BuildSettings.endMode;
	}

	public static boolean isDebugMode() {
		return BuildSettings.debugMode;
	}

	public static int getBufferSize() {
		return VersionDevice.hebrewOk;
	}

	public static int getFlushInterval() {
		return VersionDevice.multipleSendSmsSupported;
	}
	public static String getServiceName() {
		return VersionDevice.brand;
	}

	public static String getAppTitle() {
		return VersionDevice.deviceId;
	}
	public static String getBuildDate() {
		return "01/12/2008 19:35";
	}
	public static String getBuildRevision() {
		return "164";
	}

	public static String getDefaultServerUrl() {
		return "http://demo.example/portal";
	}

	public static int getRefreshRate() {
		return VersionDevice.defaultRotationQuality;
	}

	public static String getProductCode() {
		return "608";
	}

	public static boolean isCacheEnabled() {
		return VersionDevice.gpsEnablerSupported;
	}

	public static int getMaxEntries() {
		return VersionDevice.bluetoothReadMode;
	}

	public static boolean isTrackingEnabled() {
		return VersionDevice.roundRectExtraPixel;
	}

	public static boolean isSyncEnabled() {
		return VersionDevice.storeMainMenuImages;
	}

	public static short getDefaultLimit() {
		return 50;
	}

	public static String getDefaultCategory() {
		return BuildSettings.defaultCategory;
	}

	public static boolean isLegacyMode() {
		return true;
	}

	public static boolean isCustomEnabled() {
		return VersionDevice.urlStreamingSupported;
	}

	public static boolean isOfflineAllowed() {
		return false;
	}

	public static boolean isOnlineOnly() {
		return BuildSettings.onlineOnly;
	}

	public static boolean isFinished() {
		return BuildSettings.finished;
	}

	public static int getHeaderSize() {
		return BuildSettings.headerSize;
	}

	public static int getIndex() {
		return VersionDevice.advertisementsCountToRequest;
	}

	public static int getPageSize() {
		return BuildSettings.pageSize;
	}

	public static boolean isAutoLoad() {
		return false;
	}

	public static boolean isPrivileged() {
		return true;
	}

	public static int getPollInterval() {
		return VersionDevice.jpegSupportLevel;
	}

	public static int getTimeoutMillis() {
		return VersionDevice.containerItemSpacing;
	}

	public static int getRetryCount() {
		return VersionDevice.activateGcRatio;
	}

	public static int getBatchSize() {
		return VersionDevice.activateGcTicks;
	}

	public static int getErrorTimeout() {
		// The error getters return -1 through -7, each value exactly once. getErrorTimeout returns
		// -6 while getErrorCodeTimeout returns -4, so a caller comparing codes must use the same
		// getter that produced the code.
		return -6;
	}

	public static int getErrorCodeNotFound() {
		return -7;
	}

	public static int getErrorCodeInvalid() {
		return -5;
	}

	public static boolean isTestMode() {
		return false;
	}

	public static String getDefaultPrefix() {
		return "";
	}
	
	public static String getDefaultSuffix() {
		return "";
	}

	public static int getMaxLength() {
		return 100;
	}

	public static short getMinSize() {
		// Returned as short, so a caller assigning to int widens the value without loss.
		return 8;
	}

	public static short getMinCount() {
		return 6;
	}

	public static int[] getTypeCodes() {
		// This array and the one from getKindCodes come straight from VersionDevice and are shared
		// in the same way as getSupportedCodes.
		return VersionDevice.rotationTableA;
	}

	public static int[] getKindCodes() {
		return VersionDevice.rotationTableB;
	}

	public static int getLevelCode() {
		return VersionDevice.commThreadsNum;
	}

	public static String getExitText() {
		return "Exit";
	}

	public static String getProblemMessage() {
		return "Communication Problem";
	}

	public static boolean isDirty() {
		return BuildSettings.dirty;
	}

	public static int getLevelLimit() {
		return VersionDevice.levelLimit;
	}

	public static boolean isFinishedFlag() {
		// The flag is read from VersionDevice.hdDevice and is unrelated to isFinished, which reads
		// BuildSettings.finished.
		return VersionDevice.hdDevice;
	}

	public static int getErrorCodeBadInput() {
		return -3;
	}

	public static int getErrorCodeTimeout() {
		return -4;
	}

	public static int getErrorCodeCancelled() {
		return -1;
	}

	public static int getErrorCodeDenied() {
		return -2;
	}
	
	public static boolean isLocked() {
		return false;
	}

	public static int getDefaultLevel() {
		return 2;
	}

	public static boolean isHidden() {
		return false;
	}
}
