/*
 * Shows GPS readings as seven labelled rows, ids 200 to 206: status, longitude, latitude,
 * altitude, speed, fix time and accuracy. enter builds the rows and needsRepaint rewrites their
 * text from the latest fix on every pass. A fix is read only when the map status is 2, so the
 * value rows show empty text otherwise. Unit system 0 gives metres and km/h; any other value gives
 * feet and mph. When AppConfig.getTimeout() is not 2, two extra buttons (207, 208) are shown,
 * enabled only while a satellite set exists, and handleCommand answers them with 1167 and 1168.
 */
package unnamed;

public final class GPSStatsScreenManager extends Screen {
    /**
     * Last known satellite availability, so needsRepaint changes the button state only when
     * availability flips.
     */
    private boolean hasSignalData;

    public GPSStatsScreenManager(ScreenController controller, int screenId) {
        super(controller, screenId);
    }

    public GPSStatsScreenManager() {
        // With no controller, the screen id defaults to 0x48e.
        this(null, 0x48e);
    }

    public final int getSortOrder() {
        return 1000;
    }

    public final void enter(ScreenController controller, int id) {
        super.enter(controller, id);
        Localizer localizer = Localizer.getInstance();
        MapController mapController = MainScreenManager.getInstance().game;


        GpsFix gpsFix = null;
        // Only status 2 yields a fix, and statusText shows status 2 as OK.
        if (mapController.getMapStatus() == 2) {
            gpsFix = mapController.getGpsFix();
        }


        String offlineStatus = "";
        String noSatsStatus = "";
        String defaultLabel = "";
        String speedLabel = "";
        String emptyLabel = "";
        String accuracyLabel = "";


        // A fix with an empty longitude counts as no fix, and all value rows stay empty.
        if (gpsFix != null && gpsFix.longitude.length() > 0) {

            // Unless the timeout setting is 2, the coordinates go through UtmConverter; with 2 the
            // raw fix strings are shown.
            if (AppConfig.getTimeout() != 2) {
                offlineStatus = Float.toString(UtmConverter.parseLongitude(gpsFix.longitude));
                noSatsStatus = Float.toString(UtmConverter.parseLatitude(gpsFix.latitude));
            } else {
                offlineStatus = gpsFix.longitude;
                noSatsStatus = gpsFix.latitude;
            }


            // Coordinates are cut to five decimals.
            offlineStatus = UnitFormatter.truncateDecimals(offlineStatus, 5);
            noSatsStatus = UnitFormatter.truncateDecimals(noSatsStatus, 5);

            String unitLabel;
            if (mapController.settings.unitSystem == 0) {
                unitLabel = Double.toString(gpsFix.altitudeInMeters);
                // m/s to km/h, rounded by adding 0.5 before the int cast: 12.7 m/s gives 45.72 +
                // 0.5 = 46.22, shown as 46.
                speedLabel = Integer.toString((int) (gpsFix.speed * 3.6 + 0.5));
                accuracyLabel = Double.toString(gpsFix.hdop);
            } else {
                // Metres to feet; speed goes to mph and accuracy is scaled to feet as well.
                unitLabel = Double.toString(gpsFix.altitudeInMeters * 3.28083990);
                speedLabel = Integer.toString((int) (gpsFix.speed * 2.23693629 + 0.5));
                accuracyLabel = Double.toString(gpsFix.hdop * 3.28083990);
            }

            defaultLabel = UnitFormatter.truncateDecimals(unitLabel, 1);
            accuracyLabel = UnitFormatter.truncateDecimals(accuracyLabel, 1);
            // 46 is the character '.', so any fractional seconds are cut: "123519.45" becomes
            // "123519".
            int decimalIndex = gpsFix.utcTimeOfFix.indexOf(46);
            if (decimalIndex != -1) {
                emptyLabel = gpsFix.utcTimeOfFix.substring(0, decimalIndex);
            } else {
                emptyLabel = gpsFix.utcTimeOfFix;
            }
        }

        this.controller.showTextMessage(localizer.getString("GPSStatsTitle"));
        this.controller.addButtonWithDefault(200, localizer.getString("GPSStatsStatusLabel"),
                                         new TreeNode(statusText(mapController.getMapStatus())), 0);
        this.controller.addButtonWithDefault(201, localizer.getString("GPSStatsLonLabel"), new TreeNode(offlineStatus), 0);
        this.controller.addButtonWithDefault(202, localizer.getString("GPSStatsLatLabel"), new TreeNode(noSatsStatus), 0);
        this.controller.addButtonWithDefault(203, localizer.getString("GPSStatsAltLabel"), new TreeNode(defaultLabel), 0);
        this.controller.addButtonWithDefault(204, localizer.getString("GPSStatsSpeedLabel"), new TreeNode(speedLabel), 0);
        this.controller.addButtonWithDefault(205, localizer.getString("GPSStatsFixTimeLabel"), new TreeNode(emptyLabel), 0);
        this.controller.addButtonWithDefault(206, localizer.getString("GPSStatsAccuracyLabel"), new TreeNode(accuracyLabel), 0);
        // Each row gets removeItem with its own id right after it is added.
        this.controller.removeItem(200);
        this.controller.removeItem(201);
        this.controller.removeItem(202);
        this.controller.removeItem(203);
        this.controller.removeItem(204);
        this.controller.removeItem(205);

        this.controller.removeItem(206);
        // The buttons exist only outside timeout setting 2; needsRepaint checks the same condition
        // before it touches them.
        if (AppConfig.getTimeout() != 2) {
            this.controller.addTextItem(207, AppConstants.buttonStyle, localizer.getString("GPSStatsConstButton"));
            this.controller.addTextItem(208, AppConstants.buttonStyle, localizer.getString("GPSStatsSigButton"));
            this.hasSignalData = false;
            SatelliteSet satelliteSet = mapController.getSatellites();
            boolean hasSatelliteData = satelliteSet != null;
            this.hasSignalData = hasSatelliteData;
            this.controller.activateItem(207, hasSatelliteData);
            this.controller.activateItem(208, this.hasSignalData);
        }

        TreeNode menuNode = new TreeNode();
        // The menu holds only the main entry (0x12d), and the back key takes 0x12c.
        menuNode.addChild(new TreeNode(localizer.getString("MMain"), new Integer(0x12d)));
        this.controller.showMessage(120, localizer.getString("BMenu"), menuNode);
        this.controller.showNotify(0x12c, localizer.getString("BBack"));
    }

    public final boolean needsRepaint() {
        super.needsRepaint();
        MapController mapController = MainScreenManager.getInstance().game;
        GpsFix gpsFix = null;


        if (mapController.getMapStatus() == 2) {
            gpsFix = mapController.getGpsFix();
        }

        boolean hasSatelliteData;

        String noSatsStatus2 = "";
        String defaultLabel2 = "";
        String emptyLabel2 = "";
        String speedLabel2 = "";
        String fixTimeLabel2 = "";
        String defaultLabel3 = "";

        String defaultLabel4 = "";

        // Same derivation as in enter, so both methods must change together or the rows will
        // differ after the first repaint.
        if (gpsFix != null && gpsFix.longitude.length() > 0) {

            if (AppConfig.getTimeout() != 2) {
                noSatsStatus2 = Float.toString(UtmConverter.parseLongitude(gpsFix.longitude));
                defaultLabel2 = Float.toString(UtmConverter.parseLatitude(gpsFix.latitude));
            } else {
                noSatsStatus2 = gpsFix.longitude;
                defaultLabel2 = gpsFix.latitude;
            }

            noSatsStatus2 = UnitFormatter.truncateDecimals(noSatsStatus2, 5);
            defaultLabel2 = UnitFormatter.truncateDecimals(defaultLabel2, 5);
            if (mapController.settings.unitSystem == 0) {
                emptyLabel2 = Double.toString(gpsFix.altitudeInMeters);
                speedLabel2 = Integer.toString((int) (gpsFix.speed * 3.6 + 0.5));
                defaultLabel3 = Double.toString(gpsFix.hdop);
            } else {
                emptyLabel2 = Double.toString(gpsFix.altitudeInMeters * 3.28083990);
                speedLabel2 = Integer.toString((int) (gpsFix.speed * 2.23693629 + 0.5));
                defaultLabel3 = Double.toString(gpsFix.hdop * 3.28083990);
            }

            defaultLabel4 = Double.toString(gpsFix.azimuth);
            emptyLabel2 = UnitFormatter.truncateDecimals(emptyLabel2, 1);
            defaultLabel3 = UnitFormatter.truncateDecimals(defaultLabel3, 1);
            UnitFormatter.truncateDecimals(defaultLabel4, 1);
            int decimalIndex = gpsFix.utcTimeOfFix.indexOf(46);

            if (decimalIndex != -1) {
                fixTimeLabel2 = gpsFix.utcTimeOfFix.substring(0, decimalIndex);
            } else {
                fixTimeLabel2 = gpsFix.utcTimeOfFix;
            }
        }

        this.controller.updateItemText(200, new TreeNode(statusText(mapController.getMapStatus()), null));
        this.controller.updateItemText(201, new TreeNode(noSatsStatus2, null));
        this.controller.updateItemText(202, new TreeNode(defaultLabel2, null));
        this.controller.updateItemText(203, new TreeNode(emptyLabel2, null));
        this.controller.updateItemText(204, new TreeNode(speedLabel2, null));
        this.controller.updateItemText(205, new TreeNode(fixTimeLabel2, null));
        this.controller.updateItemText(206, new TreeNode(defaultLabel3, null));
        if (AppConfig.getTimeout() != 2) {
            SatelliteSet satelliteSet = mapController.getSatellites();
            hasSatelliteData = satelliteSet != null;
            // Buttons are re-enabled only when availability changed since the last pass.
            if (hasSatelliteData != this.hasSignalData) {
                this.hasSignalData = hasSatelliteData;
                this.controller.activateItem(207, this.hasSignalData);
                this.controller.activateItem(208, this.hasSignalData);
            }
        }

        // Always true, whatever super returned.
        return true;
    }

    public final String toString() {
        return "GPSStatsScreenManager";
    }

    private static String statusText(int gpsStatus) {
        Localizer localizer = Localizer.getInstance();

        switch (gpsStatus) {
            // Any status other than 0 to 3, negatives included, shows the undefined label.
            default:
                return localizer.getString("GPSStatsStatusUndefined");
            case 0:
                return localizer.getString("GPSStatsStatusOffline");
            case 1:
                return localizer.getString("GPSStatsStatusNoSats");
            case 2:
                return localizer.getString("GPSStatsStatusOK");
            case 3:
                return localizer.getString("GPSStatsStatusDemo");
        }
    }

    public final int handleCommand(int commandId, int itemId, int parentId) {
        int returnCode = -1;

        // Only 207 and 208 are handled here; every other command goes to super, so the initial -1
        // is never returned.
        switch (commandId) {
            case 207:
                returnCode = 1167;
                break;
            case 208:
                returnCode = 1168;
                break;
            default:
                return super.handleCommand(commandId, itemId, parentId);
        }

        return returnCode;
    }
}
