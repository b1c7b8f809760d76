package unnamed;

/**
 * Debug page whose child items show position, render timing, counters and memory figures.
 */
public final class GpsInfoPage extends LayoutContainer {

    private long lastRenderDuration = 0;

    public GpsInfoPage() {
        super(2002, AppConstants.textColor, AppConstants.backgroundColor, false);
        // Items 1 and 2 exist only off the "motorola_car" platform. refresh guards
        // findChild(1) and findChild(2) with the same test, so the two checks must stay in step.
        if (!AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
            appendItem(new MultiLineTextItem(AppConstants.labelFont, 1, AppConstants.textColor, ""));
            appendItem(new MultiLineTextItem(AppConstants.labelFont, 2, AppConstants.textColor, ""));
        }
        appendItem(new MultiLineTextItem(AppConstants.labelFont, 3, AppConstants.textColor, ""));
        appendItem(new MultiLineTextItem(AppConstants.labelFont, 4, AppConstants.textColor, ""));
        appendItem(new MultiLineTextItem(AppConstants.labelFont, 5, AppConstants.textColor, ""));
        headerHeight = 10;
    }

    public final void refresh() {
        MapController ctrl;
        if ((ctrl = MainScreenManager.getInstance().game) == null) {
            return;
        }
        // A NullPointerException anywhere abandons the rest of this update. Children already set
        // keep their new text and the others keep the old.
        try {
            final long freeMem = Runtime.getRuntime().freeMemory();
            final long totalMem = Runtime.getRuntime().totalMemory();
            // Shifting right by 10 turns bytes into k, e.g. 2097152 bytes gives 2048 k.
            String memStats = " freemem=" + (int) (freeMem >> 10) + " k ";
            memStats += UnitFormatter.formatWithDecimals(((float) freeMem / (float) totalMem) * 100.0F, 2) + "%";
            memStats += " totalmem=" + (int) (totalMem >> 10) + " k";

            final Location location = ctrl.getCurrentPosition();
            final double azimuth = ctrl.getBearing();

            String gps = "GPS ";
            if (location != null) {
                gps += location.toString();
            } else {
                gps += "no reception";
            }
            gps += " azi " + UnitFormatter.formatWithDecimals(azimuth, 2) + " spd " + ctrl.getGpsFix().speed;

            String speed = "";
            String gpsQuality = " PC ";
            if (parent != null) {
                gpsQuality += getContainer().getFrameCount();
                // lastRenderDuration is the time in milliseconds taken by the previous draw call.
                speed = " PT " + (getContainer().getLastFrameMs() - lastRenderDuration);
            }
            if (!AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) {
                try {
                    findChild(1).setText(gpsQuality + speed + " RT " + ctrl.getGpsFix().hdop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                findChild(2).setText(gps.trim());
            }
            findChild(3).setText("spTr=" + ctrl.cycleCount);
            findChild(4).setText(memStats);
        } catch (NullPointerException npe) {
            // missing data: skip this update
        }
    }

    public final Object getValue() {
        return null;
    }

    public final int getScrollCode() {
        return -1000;
    }

    public final void draw(Painter g) {
        /* time the page rendering */
        final long time = System.currentTimeMillis();
        super.draw(g);
        // Stored so that the next refresh can show it.
        lastRenderDuration = System.currentTimeMillis() - time;
    }

    public final String getText() {
        return super.getText();
    }

    public final void measure(int wx, int hx, int wm, int hm) {
        // The width becomes screen width * scale(1) / 100, e.g. 240 * 50 / 100 = 120. The screen
        // height is used as the height.
        super.measure(wx = (MainScreenManager.getScreenWidth() * layout.getNumber((byte) 1) / 100), wx, hm = MainScreenManager.getScreenHeight(), hm);
        width = computeWidth();
        // When mode 4 is 1, the page is placed against the right edge given by getScreenWidth.
        if (layout.getSetting((byte) 4) == 1) {
            posX = MainScreenManager.getScreenWidth() - width;
        }
    }
}
