/*
 * Builds the navigation info panel as a LayoutContainer of numbered items and updates them by
 * number. The constructor reads game.isActive as the night flag and picks the compact layout for
 * the alternative resolution, else the wide one. Each setter finds its item with findChild and
 * does nothing when the chosen layout lacks it.
 */
package unnamed;

public final class NavigationScreen extends LayoutContainer {    
    public NavigationScreen(final int mode,
        final boolean isAlternativeResolution) {
        super(mode, 0, AppConstants.navigationPanelStyle, true, true);
        final MapController mapController = 
                MainScreenManager.getInstance().game;
        // game.isActive is taken as night mode; it selects the night styles and digit images.
        final boolean isNightMode = mapController.isActive;
                
        if (isAlternativeResolution) {
            buildCompactLayout(isNightMode);
        } else {
            buildNightLayout(isNightMode);
        }
    }
    
    private void buildNightLayout(final boolean isNightMode) {
        String imgResNavNight = isNightMode ? "app/numbers_night.png" : 
            "app/numbers_wide.png";
        // The wide layout numbers its items 1 speed, 3 distance left, 5 time left, 4 and 6 their
        // icons, and 7 signal strength. The setters look up 1, 3, 5 and 7; the icons have no
        // setter.
        IconTextItem speedItem = new IconTextItem(1, 
            isNightMode ? AppConstants.numberNightStyle : AppConstants.numberStyle, 
            0, false, "", new LazyImage(ImageCache.getInstance().loadImage(
            imgResNavNight)), AppConfig.getGridSizes(), 
            ArrowsScreenManager.digitSymbols);
        appendItem(speedItem);
            
        AnimatedImageItem distIcon = 
                new AnimatedImageItem(4, "notifications/distanceLeft_icon.png", 
                AppConstants.iconStyle);
        IconTextItem atsDistanceLeft = new IconTextItem(3, 
            isNightMode ? AppConstants.distanceNightStyle : AppConstants.distanceStyle, 
            AppConstants.secondaryStyle, 
            false, 
            "", 
            new LazyImage(
            ImageCache.getInstance().loadImage(
                (MainScreenManager.getInstance().game.isActive ? 
            "app/numbers_night.png" : "app/numbers_wide.png"))), 
            AppConfig.getGridSizes(), 
            ArrowsScreenManager.digitSymbols);
            
        appendItem(distIcon);
        appendItem(atsDistanceLeft);
            
        AnimatedImageItem timeIcon = new AnimatedImageItem(6, 
                "notifications/timeLeft_icon.png", AppConstants.iconStyle);
        IconTextItem atsTimeLeft = 
            new IconTextItem(5, isNightMode ? 
            AppConstants.numberNightStyle : AppConstants.numberStyle, AppConstants.secondaryStyle, false, "", new LazyImage(
            ImageCache.getInstance().loadImage((MainScreenManager.
            getInstance().game.isActive ? "app/numbers_night.png": 
            "app/numbers_wide.png"))), 
            AppConfig.getGridSizes(), 
            ArrowsScreenManager.digitSymbols);
            
        appendItem(timeIcon);
        appendItem(atsTimeLeft);

        // setTrackPoints targets number 7, so track points reach this signal-strength item only in
        // the wide layout.
        SignalStrengthItem signalStrItem = new SignalStrengthItem(7, 
            isNightMode ? AppConstants.numberNightStyle : AppConstants.numberStyle, AppConstants.signalStyle, 4);
        appendItem(signalStrItem);
    }
    
    private void buildCompactLayout(final boolean isNightMode) {
        String imgRes = isNightMode ? "app/numbers_night.png" : 
            "app/numbers.png";
        // The compact speed item keeps the day number style even at night, unlike the bearing item
        // below.
        IconTextItem speedItem = new IconTextItem(1, AppConstants.compactNumberStyle, 0, 
                false, "", new LazyImage(
            ImageCache.getInstance().loadImage(imgRes)), 
            AppConfig.getGridSizes(), ArrowsScreenManager.digitSymbols);
        appendItem(speedItem);
        // This is the only item built with the number 2, so setBearingText has an effect only in
        // the compact layout.
        MultiLineTextItem bearingItem = new MultiLineTextItem(
            0, 2, 
            isNightMode ? AppConstants.compactNumberNightStyle : AppConstants.compactNumberStyle, "");
        appendItem(bearingItem);
            
        // Compact distance and time are icon labels numbered 3 and 5, so the same setters reach
        // them in either layout.
        IconLabel atsDistanceLeft = 
                new IconLabel(0, 3, AppConstants.compactIconStyle, "", "", new String[] {
            "notifications/distanceLeft_icon.png"}, false);
        appendItem(atsDistanceLeft);
        IconLabel atsTimeLeft = 
                new IconLabel(0, 5, AppConstants.compactIconStyle, "", "", new String[] {
            "notifications/timeLeft_icon.png"}, false);
        appendItem(atsTimeLeft);
    }
    
    /**
     * When no item has the number, findChild returns null and the text is dropped silently.
     */
    public final void setSpeedText(final String speedTxt) {
        Widget2 speedword = findChild(1);
        if (speedword != null) {
            speedword.setText(speedTxt);
        }
    }
    
    public final void setBearingText(final String bearingTxt) {
        Widget2 bearingLabel = findChild(2);
        if (bearingLabel != null) {
            bearingLabel.setText(bearingTxt);
        }
    }
    
    public final void setDistanceLeftText(final String distanceTxt) {
        Widget2 distanceLeftWord = findChild(3);
        if (distanceLeftWord != null) {
            distanceLeftWord.setText(distanceTxt);
        }
    }
    
    public final void setTimeLeftText(final String timeTxt) {
        Widget2 timeLeftWord = findChild(5);
        if (timeLeftWord != null) {
            timeLeftWord.setText(timeTxt);
        }
    }
    
    /**
     * The array is passed through setValue, not setText.
     */
    public final void setTrackPoints(double[] trackPoints) {
        Widget2 trackItem = findChild(7);
        if (trackItem != null) {
            trackItem.setValue(trackPoints);
        }
    }    
}
