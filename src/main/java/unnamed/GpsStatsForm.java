/*
 * Builds and refreshes a read-only form showing GPS status, longitude, latitude, altitude, speed
 * and fix time taken from the map controller. populate adds labelled items with ids 200 to 205,
 * buttons 207 and 208 when getMaxSessions is not 2, an options menu and a back command.
 * refreshState recomputes the same values and replaces the items by those ids, so both methods
 * must keep the same ids and formatting. Position data is read only when the map state is 2; in
 * every other state each value shows as empty text.
 */
package unnamed;

import com.welvemex.infra.location.api.LnBluetoothLocationProvider;

/**
 * Simple form of gps performance.
 */
public final class GpsStatsForm extends ScreenController {

    /**
     * Remembers whether a navigation state existed at the last update, so the buttons are enabled
     * or disabled only when that changes.
     */
    private boolean hasDevice;

    public GpsStatsForm(FormScreen fs, int type) {
        super(fs, type);
    }

    /**
     * Asks for a refresh every 1000 ms.
     */
    public final int refreshIntervalMs() {
        return 1000;
    }

    public final void populate(FormScreen target, int typeOfForm) {
        super.populate(target, typeOfForm);

        StringResources sr = StringResources.getInstance();

        MapController canvas = AppContext.getInstance().controller;
        GpsFix gdEntry = null;

        // Only map state 2 reads the route context; any other state leaves gdEntry null and all
        // value strings empty.
        if (canvas.getMapState() == 2)
            gdEntry = canvas.getRouteContext();

        String longitude = "";
        String latitude = "";
        String velocity = "";
        String time = "";
        String altitude = "";

        // An empty longitude string is treated like no fix.
        if (gdEntry != null && gdEntry.longitude.length() > 0) {
            // When getMaxSessions returns 2 the raw strings are shown; otherwise they are parsed
            // by LnBluetoothLocationProvider into floats and printed.
            longitude = AppConfig.getMaxSessions() == 2
                ? gdEntry.longitude
                : Float.toString(LnBluetoothLocationProvider.parseLongitude(gdEntry.longitude));
            latitude = AppConfig.getMaxSessions() == 2
                ? gdEntry.latitude
                : Float.toString(LnBluetoothLocationProvider.parseLatitude(gdEntry.latitude));

            // meters and km/h, or feet and mph.
            String unitAlt = "";
            // Units 0 gives metres and km/h; adding 0.5 before truncating rounds, e.g. 12.4 m/s
            // gives 44.64 + 0.5 = 45 km/h. Any other value gives feet and mph, e.g. 10 m/s gives
            // 22.37 + 0.5 = 22.
            if ( canvas.settings.units == 0 ) {
                unitAlt = Double.toString(gdEntry.altitude);
                velocity = Integer.toString((int)(gdEntry.speed * 3.6 + 0.5D));
            } else {
                unitAlt = Double.toString(gdEntry.altitude * 3.2808399d);
                /* METERS-PER-SECOND-TO-MILES-PER-HOUR */
                velocity = Integer.toString((int)(gdEntry.speed * 2.23693629D + 0.5D));
            }
            // Rounding happens after the unit choice: one decimal for altitude, five for the
            // coordinates.
            altitude  = StringUtils.formatDecimals(unitAlt, 1);
            longitude = StringUtils.formatDecimals(longitude, 5);
            latitude = StringUtils.formatDecimals(latitude, 5);

            int timeDot;
            // The fix time is cut at the first dot, e.g. "12.5" becomes "12"; text without a dot
            // is kept whole.
            if ((timeDot=gdEntry.fixTime.indexOf('.')) != -1) {
                time = gdEntry.fixTime.substring(0, timeDot);
            } else {
                time = gdEntry.fixTime;
            }
        }

        ScreenBuilder.setTitle(sr.translate("GPSStatsTitle"));

        // Ids 200 to 205 are the keys that refreshState later uses to replace these values.
        ScreenBuilder.addItem(200, sr.translate("GPSStatsStatusLabel"), new MenuItem( statusText(canvas.getMapState()) ),0);
        ScreenBuilder.addItem(201, sr.translate("GPSStatsLonLabel"),    new MenuItem(longitude),0);
        ScreenBuilder.addItem(202, sr.translate("GPSStatsLatLabel"),    new MenuItem(latitude),0);
        ScreenBuilder.addItem(203, sr.translate("GPSStatsAltLabel"),    new MenuItem(altitude),0);
        ScreenBuilder.addItem(204, sr.translate("GPSStatsSpeedLabel"),  new MenuItem(velocity),0);
        ScreenBuilder.addItem(205, sr.translate("GPSStatsFixTimeLabel"),new MenuItem(time),0);

        ScreenBuilder.setReadOnly(200);
        ScreenBuilder.setReadOnly(201);
        ScreenBuilder.setReadOnly(202);
        ScreenBuilder.setReadOnly(203);
        ScreenBuilder.setReadOnly(204);
        ScreenBuilder.setReadOnly(205);


        // The two buttons exist only when getMaxSessions is not 2, and they are enabled only while
        // a navigation state is present.
        if ( AppConfig.getMaxSessions() != 2 ) {
            ScreenBuilder.addButton(207, "bottomButSmall", sr.translate("GPSStatsConstButton"));
            ScreenBuilder.addButton(208, "bottomButSmall", sr.translate("GPSStatsSigButton"));

            this.hasDevice = canvas.getNavigationState() != null;

            ScreenBuilder.setEnabled(207, this.hasDevice);
            ScreenBuilder.setEnabled(208, this.hasDevice);
        }

        // Help (302), main (301) and back (300) are not matched in handleCommand, so they reach
        // the superclass.
        MenuItem list = new MenuItem();
        list.add(new MenuItem(sr.translate("THlp"), new Integer(302)));
        list.add(new MenuItem(sr.translate("MMain"),new Integer(301)));
        ScreenBuilder.addMenu(120, sr.translate("MOptions"), list);
        ScreenBuilder.addBackCommand(300, sr.translate("BBack"));
    }

    public final boolean refreshState() {
        // The superclass result is ignored; this method always returns true.
        super.refreshState();

        MapController canvas = AppContext.getInstance().controller;
        GpsFix gdEntry = null;

        if (canvas.getMapState() == 2)
            gdEntry = canvas.getRouteContext();

        String longitude = "";
        String latitude = "";
        String time = "";
        String velocity = "";
        String altitude = "";

        // Same computation as in populate; both must be kept in step.
        if (gdEntry != null && gdEntry.longitude.length() > 0) {
            longitude = AppConfig.getMaxSessions() == 2
                ? gdEntry.longitude
                : Float.toString(LnBluetoothLocationProvider.parseLongitude(gdEntry.longitude));
            latitude = AppConfig.getMaxSessions() == 2
                ? gdEntry.latitude
                : Float.toString(LnBluetoothLocationProvider.parseLatitude(gdEntry.latitude));
            String unitAlt = "";
            if ( canvas.settings.units == 0 ) {
                unitAlt = Double.toString(gdEntry.altitude);
                velocity = Integer.toString((int)(gdEntry.speed * 3.6 + 0.5D));
            } else {
                unitAlt = Double.toString(gdEntry.altitude * 3.2808399d);
                velocity = Integer.toString((int)(gdEntry.speed * 2.23693629D + 0.5D));
            }
            altitude = StringUtils.formatDecimals(unitAlt, 1);

            latitude = StringUtils.formatDecimals(latitude, 5);
            longitude = StringUtils.formatDecimals(longitude, 5);
            int timeDot;
            if ((timeDot=gdEntry.fixTime.indexOf('.')) != -1) {
                time = gdEntry.fixTime.substring(0, timeDot);
            } else {
                time = gdEntry.fixTime;
            }
        }


        // Each item is replaced by its id, with null as the MenuItem's second argument.
        ScreenBuilder.updateItem(200, new MenuItem( statusText(canvas.getMapState()),null));
        ScreenBuilder.updateItem(201, new MenuItem(longitude,null));
        ScreenBuilder.updateItem(202, new MenuItem(latitude,null));
        ScreenBuilder.updateItem(203, new MenuItem(altitude,null));
        ScreenBuilder.updateItem(204, new MenuItem(velocity,null));
        ScreenBuilder.updateItem(205, new MenuItem(time,null));

        if ( AppConfig.getMaxSessions() != 2 ) {
            Route route = canvas.getNavigationState();
            boolean deviceFound = route != null;
            // setEnabled runs only when the presence of a navigation state has changed since the
            // last update.
            if ( deviceFound != this.hasDevice ) {
                this.hasDevice = deviceFound;
                ScreenBuilder.setEnabled(207, this.hasDevice);
                ScreenBuilder.setEnabled(208, this.hasDevice);
            }
        }

        return true;
    }

    public final String toString() {
        return null;
    }

    /** mapState (1-to-1 conversion). */
    private static String statusText(int i) {
        StringResources sr = StringResources.getInstance();
        // States 0 to 3 each have their own text; any other value shows the undefined text.
        switch (i)
        {
        case 0: return sr.translate("GPSStatsStatusOffline");
        case 1: return sr.translate("GPSStatsStatusNoSats");
        case 2: return sr.translate("GPSStatsStatusOK");
        case 3: return sr.translate("GPSStatsStatusDemo");
        default: return sr.translate("GPSStatsStatusUndefined");
        }
    }

    /**
     * The buttons 207 and 208 are turned into the results 1167 and 1168; every other command is
     * passed to the superclass.
     */
    public final int handleCommand(int paramInt1, int paramInt2, int paramInt3) {
        switch (paramInt1) {
            case 207:
                return 1167;
            case 208:
                return 1168;
            default:
                return super.handleCommand(paramInt1, paramInt2, paramInt3);
        }
    }
}
