/*
 * Fixed per-build values, each exposed as a static getter over fields inherited from DeviceConfig,
 * which are referenced without qualification. Most getters return either a literal or an inherited
 * field unchanged. A few derive their result: getBaseUrl joins two strings, getRangeSpan subtracts
 * two array entries, and the min and max coordinate getters index fixed positions in inherited
 * arrays. Nothing is cached, so every call reads the current field values. Array getters return
 * the shared field arrays themselves.
 */
package unnamed;

/**
 * Inheriting from DeviceConfig is what lets the bare names below resolve to its static fields.
 */
public final class AppConfig extends DeviceConfig {
    
    public static int getSlot(){
        return brand;
    }

    public static boolean isEnabled(){
        return true;
    }

    public static int getWidth() {
        return realWidth;
    }

    public static int getHeight() {
        return realHeight;
    }

    public static String getBaseUrl(){
        // StringBuffer.append turns a null prefix into the text "null". Because getSuffix returns
        // "", a prefix of "abc" yields "abc".
        return new StringBuffer().append(getPrefix()).append(getSuffix()).toString();
    }

    private static String getPrefix(){
        return lnUrl;
    }

    public static String getSuffix(){
        return "";
    }

    public static String getAudioExtension(){
        return ".mp3";
    }

    public static String getAudioMimeType(){
        return "audio/mpeg";
    }

    public static boolean isVerbose(){
        return transparentRotation;
    }

    public static String getSessionTag(){
        // Returns the inherited debugMode field, which is a String here rather than a flag.
        return debugMode;
    }

    public static int getTimeout(){
        return gpsType;
    }

    public static int getRetryCount(){
        return maxCoordinate;
    }

    public static String getServerHost(){
        return providersLogosSize;
    }

    public static int[] getLevels(){
        return offsets16a;
    }

    public static int getCharHeight(){
        return 11;
    }

    public static int getArrowWidth(){
        return 12;
    }

    public static int getArrowHeight(){
        return 14;
    }

    public static int getRangeSpan(){
        // Taking entries 0 and 1, an offsets2 of {10, 40} gives 30, while {40, 10} gives -30. An
        // array shorter than two elements throws ArrayIndexOutOfBoundsException.
        return offsets2[1] - offsets2[0];
    }

    public static int getMinX(){
        // Entries 0 and 1 of offsets43 form one x,y pair, read here and in getMinY. getMaxX and
        // getMaxY read the same positions from offsets95.
        return offsets43[0];
    }

    public static int getMinY(){
        return offsets43[1];
    }

    public static int getMaxX(){
        return offsets95[0];
    }

    public static int getMaxY(){
        return offsets95[1];
    }

    public static int[] getGridSizes(){
        return offsets12;
    }

    public static int[] getGridOffsets(){
        return offsets16b;
    }

    public static int getMinWidth(){
        return 23;
    }

    public static int getItemHeight(){
        return 24;
    }

    public static int getKeyStar(){
        // Returns the same 16 as getKeyPound, so callers cannot tell the two apart by value.
        return 16;
    }

    public static int getKeyPound(){
        return 16;
    }

    public static boolean hasShortcutButton(){
        return false;
    }

    public static int getScreenDensity(){
        return toggLightSupport;
    }

    public static String getVersion(){
        return "5.2";
    }

    public static int getStartupDelay(){
        return isFerry;
    }

    public static int getIconSize(){
        return rtlOk;
    }

    public static int getPadding(){
        return multipleSendSms;
    }

    public static String getPlatform(){
        return devBrand;
    }

    public static String getLocale(){
        return deviceId;
    }

    public static String getBuildDate(){
        return "04/05/2010 12:00";
    }

    public static String getCountryCode(){
        // Parsing and re-formatting gives back the same digits, "277". A literal that was not a
        // valid integer would throw NumberFormatException on every call.
        return String.valueOf(Integer.parseInt("277"));
    }

    public static String getDemoUrl(){
        return "http://demo.vendor.example/operator";
    }

    public static int getMaxZoom(){
        return defaultRotationQuality;
    }

    public static String getNetworkCode(){
        return "616";
    }

    public static boolean isSoundEnabled(){
        return gpsSupportEnabled;
    }

    public static int getMaxItems(){
        return bluetoothReadMode;
    }

    public static boolean isPixelAdjustNeeded(){
        return roundRectExtraPixel;
    }

    public static boolean isFullscreen(){
        return storeMainMenuImages;
    }

    public static short getMaxSearchRadius(){
        return 50;
    }

    public static String getUserAgent(){
        return msisdn;
    }

    public static boolean isTestBuild(){
        return false;
    }

    public static boolean isLowMemory(){
        return urlStreamingSupport;
    }

    public static boolean isMultiTouch(){
        return true;
    }

    public static boolean isAutoLocate(){
        return supportsSponsorship;
    }

    public static int getRefreshRate(){
        return reportActionsCount;
    }

    public static int getSelectedIndex(){
        return advertisementsToRequest;
    }

    public static int getTileSize(){
        return nonDefaultCountryCount;
    }

    public static boolean supportsHttps(){
        return true;
    }

    public static int getJpegMode(){
        return jpegSupportLevel;
    }

    public static int getFrameCount(){
        return gcRatio;
    }

    public static int getMarkerCount(){
        return gcTicks;
    }

    /**
     * getCodeA through getCodeF and getCodeNone together return -1 through -7, each once.
     * getCodeNone is -1.
     */
    public static int getCodeA(){
        return -6;
    }

    public static int getCodeB(){
        return -7;
    }

    public static int getCodeC(){
        return -5;
    }

    public static int getPaddingSmall(){
        return 8;
    }

    public static String getEmptyLabel(){
        return "";
    }

    public static String getDefaultLabel(){
        return "";
    }

    public static int getDefaultScale(){
        return 100;
    }

    public static short getSmallSize(){
        return 8;
    }

    public static short getTinySize(){
        return 6;
    }

    public static int[] getPointsX(){
        // Like getPointsY, this hands out the inherited array itself, so changes made through the
        // result persist in DeviceConfig.
        return noIndices;
    }

    public static int[] getPointsY(){
        return noOffsets;
    }

    public static int getAnimationSpeed(){
        return containerItemSpacing;
    }

    public static int getMaxHistory(){
        return menubarPadding;
    }

    public static String getExitLabel(){
        return "Exit";
    }

    public static String getErrorMessage(){
        return "Communication Problem";
    }

    public static int getMaxPoints(){
        return commThreadsNum;
    }

    public static boolean isCompact(){
        return isHdDevice;
    }

    public static int getCodeD(){
        return -3;
    }

    public static int getCodeE(){
        return -4;
    }

    public static int getCodeNone(){
        return -1;
    }

    public static int getCodeF(){
        return -2;
    }

    public static boolean isSupported(){
        return true;
    }

    public static int getColumns(){
        return 2;
    }

    public static boolean isLegacy(){
        return false;
    }

    public static boolean isOfflineAllowed(){
        return false;
    }

    public static int getDefaultMode(){
        return 0;
    }

    public static boolean isCacheEnabled(){
        return true;
    }

    public static boolean isAutoRetry(){
        return true;
    }

    public static boolean isSecure(){
        return true;
    }

    public static int getSmsPort(){
        // Returned as a plain int constant; this class performs no port validation or range check.
        return 20504;
    }

    /**
     * Whether the footer keeps an info label (2011) beside its message; no device of this build
     * does.
     */
    public static boolean supportsShortMessages(){
        return false;
    }

    public static boolean isPushEnabled(){
        return true;
    }

    public static boolean isPersistent(){
        return true;
    }

    public static String getServerPath(){
        // The path is the inherited midletVersion value returned unchanged.
        return midletVersion;
    }

    public static boolean isBeta(){
        return false;
    }

    public static boolean isDemo(){
        // The result tracks the inherited isRtti field, not a constant, unlike isBeta and
        // isTestBuild.
        return isRtti;
    }

    public static int getSecondaryKey(){
        return 23;
    }

    public static int getDefaultId(){
        return 1;
    }
}
