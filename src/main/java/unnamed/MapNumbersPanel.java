/*
 * Builds an on-map panel that shows three numbers drawn with a digit image, plus one picture, and
 * keeps them in step with the MapController. The constructor registers the panel as a tracker with
 * the controller and reads the controller's current values. It formats homeId as a distance into
 * child 5, lastTransition as a duration into child 3 and lastMapEvent as a distance into child 2,
 * and child 4 holds the picture. onKey later rewrites only the labels whose values changed, and
 * onSelect and refreshSource rebuild the picture from a RoadSegment. Where each child sits depends
 * on compactMode and on the platform, so every lookup must search the same container the
 * constructor used.
 */
package unnamed;

public final class MapNumbersPanel extends LayoutContainer implements ViewListener {
    /**
     * Created only in non-compact mode, where it holds children 5 and 4; null otherwise.
     */
    private LayoutContainer mapPanel;
    /**
     * Created only on the blackberry platform, where it holds children 3 and 2.
     */
    private LayoutContainer blackberryPanel;
    private RoadSegment mapSource;
    /**
     * Last values shown, compared in onKey so that unchanged labels are not reformatted. A value
     * below zero shows as an empty label.
     */
    private int lastZoom = 0;
    private int lastScale;
    private int lastUnit;
    /**
     * Scratch array of two parts, filled by each UnitFormatter call and joined straight
     * afterwards.
     */
    private String[] textBuffer = new String[2];
    /**
     * Set by createCommandMap when the picture item cannot be found or filled, and returned by
     * isInteractive.
     */
    private boolean hasError = false;
    /**
     * Read once at construction, so the layout it selects stays fixed for the panel's life.
     */
    private boolean compactMode = MainScreenManager.isAhead();

    public MapNumbersPanel(int bubbleId) {
        super(bubbleId, AppConstants.panelStyle, AppConstants.panelSize, false);
        MapController mapController = MainScreenManager.getInstance().game;
        // The controller's isActive flag selects the night styles and the night digit image.
        boolean nightMode = mapController.isActive;
        // Registering here lets the controller call onKey and onSelect; detach removes the
        // registration.
        mapController.addTracker(this);
        lastZoom = mapController.homeId;
        String zoomLabel = "";
        if (lastZoom > -1) {
            UnitFormatter.getInstance()
                         .formatDistance(lastZoom,
                                              mapController.settings.unitSystem,
                                              textBuffer, false,
                                              false, true);
            zoomLabel = UnitFormatter.joinWith(textBuffer, "");
        }

        // Non-compact mode nests digit label 5 and picture 4 in mapPanel. Compact mode appends the
        // picture first and then the digit label, both directly onto this panel.
        if (!compactMode) {
            mapPanel = new LayoutContainer(1, 
                                           nightMode ? AppConstants.mapPanelNightStyle : AppConstants.mapPanelStyle,
                                           AppConstants.mapPanelSize);
            int textColor = nightMode ? AppConstants.numberNightStyle : AppConstants.numberStyle;
            int fontId = AppConstants.numberSize;
            LazyImage digits = new LazyImage(ImageCache.loadImage(nightMode ? "onMap/mapNumbers_night.png" : "onMap/mapNumbers.png"));
            mapPanel.appendItem(new IconTextItem(5, 
                                                        textColor, 
                                                        fontId,
                                                        false,
                                                        zoomLabel, 
                                                        digits,
                                                        AppConfig.getGridOffsets(),
                                                        ArrowsScreenManager.digitSymbols));
            AnimatedImageItem animatedImageView = new AnimatedImageItem(4,
                                                                        "", 
                                                                        nightMode ? AppConstants.labelNightStyle : AppConstants.labelStyle, 
                                                                        AppConstants.labelSize);
            mapPanel.appendItem(animatedImageView);
            appendItem(mapPanel);
            
        } else {
            AnimatedImageItem animatedImageView = new AnimatedImageItem(4,
                                                                        "", 
                                                                        nightMode ? AppConstants.altLabelNightStyle : AppConstants.altLabelStyle, 
                                                                        AppConstants.altLabelSize);
            appendItem(animatedImageView);
            int textColor = nightMode ? AppConstants.altNumberNightStyle : AppConstants.altNumberStyle;
            int fontId = AppConstants.altNumberSize;
            LazyImage digits = new LazyImage(ImageCache.loadImage(nightMode ? "onMap/mapNumbers_night.png" : "onMap/mapNumbers.png"));
            appendItem(new IconTextItem(5, 
                                                        textColor, 
                                                        fontId,
                                                        false,
                                                        zoomLabel, 
                                                        digits,
                                                        AppConfig.getGridOffsets(),
                                                        ArrowsScreenManager.digitSymbols));
        }
        
        lastScale = mapController.lastTransition;
        String scaleLabel = "";
        if (lastScale > -1) {
            UnitFormatter.getInstance()
                         .formatDuration(lastScale, textBuffer);
            scaleLabel = UnitFormatter.joinWith(textBuffer, "");
        }
        int textcolor = 0;
        if (compactMode) { 
         textcolor = nightMode ? AppConstants.compactNightStyle : AppConstants.compactStyle;
        } else {
            textcolor = nightMode ? AppConstants.fullNightStyle : AppConstants.fullStyle;
        }
        
        int fontId = AppConstants.distanceSize;
        // Repeats the isActive test that nightMode holds, reading it again from the controller.
        LazyImage digits = new LazyImage(
                ImageCache.loadImage(
                    MainScreenManager.getInstance().game.isActive
                    ?
                    "onMap/mapNumbers_night.png"
                    :
                    "onMap/mapNumbers.png"));
        
        IconTextItem labelScale =
             new IconTextItem(
                    3,
                    textcolor, 
                    fontId,
                    false,
                    scaleLabel, 
                    digits,
                    AppConfig.getGridOffsets(),
                    ArrowsScreenManager.digitSymbols);
        
        // Off blackberry, label 3 gets a fixed width. For example, grid offsets 0 and 9, a colon 8
        // pixels wide and insets of 2 on each side give 9*4+8+2+2 = 48.
        if (!AppConfig.getPlatform().equalsIgnoreCase("blackberry")) {
            // Reserve room for four digits and a colon
            int minWidth = (AppConfig.getGridOffsets()[1]-AppConfig.getGridOffsets()[0])*4
                          +Painter.measureString(labelScale.style.getFont(), ":")+labelScale.getLeftInset()+labelScale.getRightInset();
            labelScale.width = minWidth;
        } 
        
        lastUnit = mapController.lastMapEvent;
        String unitLabel = "";
        if (lastUnit > -1) {
            // The final flag is true only for values under 10000, so 9999 passes true and 10000
            // passes false. The parts are joined with a space, whereas the other labels use an
            // empty separator.
            UnitFormatter.getInstance()
                         .formatDistance(lastUnit,
                                              mapController.settings.unitSystem,
                                              textBuffer, false,
                                              false, lastUnit < 10000);
            unitLabel = UnitFormatter.joinWith(textBuffer, " ");
        }
        
        // Despite its name, this holds AppConstants.timeSize and is passed as the font argument;
        // the color argument is textcolor from above.
        int textColor = AppConstants.timeSize;
        IconTextItem labelUnit =
            new IconTextItem(
                   2, 
                   textcolor,
                   textColor,
                   false,
                   unitLabel,
                   new LazyImage(ImageCache.loadImage(MainScreenManager.getInstance().game.isActive
                                                            ? "onMap/mapNumbers_night.png"
                                                            : "onMap/mapNumbers.png")),
                   AppConfig.getGridOffsets(),
                   ArrowsScreenManager.digitSymbols);
        
        // On blackberry, labels 3 and 2 go inside blackberryPanel, which is why onKey looks them
        // up there.
        if (!AppConfig.getPlatform().equalsIgnoreCase("blackberry")) {
            appendItem(labelScale);
            appendItem(labelUnit);
        } else {
            blackberryPanel = new LayoutContainer(6, 0, AppConstants.blackberryPanelSize);
            blackberryPanel.appendItem(labelScale);
            blackberryPanel.appendItem(labelUnit);
            appendItem(blackberryPanel);
        }
        
        headerHeight = 6;
    }

    public final void detach() {
        MainScreenManager.getInstance().game.removeTracker(this);
    }

    /**
     * True only after the latest createCommandMap call failed to find or fill the picture item.
     */
    public final boolean isInteractive() {
        return hasError;
    }

    /**
     * Each value is compared with its cached copy, and only a changed one is reformatted and
     * written. The cache is updated before the label is looked up, so repeating the same value
     * later does not rewrite the label.
     */
    public final void onKey(int newZoom, int newScale, int newUnit) {
        IconTextItem labelZoom = null;
        if (lastZoom != newZoom) {
            lastZoom = newZoom;
            try {
                if (!compactMode) {
                    // Any exception from the lookup or the cast leaves labelZoom null and the
                    // label untouched.
                    labelZoom = (IconTextItem)mapPanel.findChild(5);
                } else {
                    labelZoom = (IconTextItem)findChild(5);
                }
            } catch (Exception e){}
            if (labelZoom != null) {
                String labelText = "";
                // lastZoom already equals newZoom here, so a value of -1 clears the label.
                if (lastZoom > -1) {
                    UnitFormatter.getInstance()
                                 .formatDistance(newZoom,
                                                      MainScreenManager.getInstance().game.settings.unitSystem,
                                                      textBuffer, false,
                                                      false, true);
                    labelText = UnitFormatter.joinWith(textBuffer, "");
                }
                labelZoom.setText(labelText);
            }
        }
        if (lastScale != newScale) {
            lastScale = newScale;
            String labelText = "";
            if (lastScale > -1) {
                UnitFormatter.getInstance()
                             .formatDuration(newScale, textBuffer);
                labelText = UnitFormatter.joinWith(textBuffer, "");
            }
            // The lookups for labels 3 and 2 are not inside a try, so an exception from them
            // reaches the caller.
            if (!AppConfig.getPlatform().equalsIgnoreCase("blackberry")) {
                findChild(3).setText(labelText);
            } else {
                blackberryPanel.findChild(3).setText(labelText);
            }
        }
        if (lastUnit != newUnit) {
            lastUnit = newUnit;
            String labelText = "";
            if (lastUnit > -1) {
                UnitFormatter.getInstance()
                             .formatDistance(newUnit,
                                             MainScreenManager.getInstance().game.settings.unitSystem,
                                             textBuffer,
                                             false,
                                             false, newUnit < 10000);
                labelText = UnitFormatter.joinWith(textBuffer, " ");
            }
            if (!AppConfig.getPlatform().equalsIgnoreCase("blackberry")) {
                findChild(2).setText(labelText);
            } else {
                blackberryPanel.findChild(2).setText(labelText);
            }
        }
    }

    public final void onClose() {
    }
    
    public final void onShow() {
    }
    
    /**
     * Takes the controller's pendingEvent2 and rebuilds the picture even when it is already the
     * current source, unlike onSelect.
     */
    public final void refreshSource() {
        mapSource=MainScreenManager.getInstance().game.pendingEvent2;
        createCommandMap();
    }
    
    public final void onSelect(RoadSegment oldHighlight, RoadSegment newHighlight) {
        // Rebuilds only when the new highlight is a different object, compared by reference.
        if (mapSource != newHighlight) {
            mapSource = newHighlight;
            createCommandMap(); 
        }
    }

    /**
     * Clears hasError first, then looks for picture item 4 in the container that matches
     * compactMode.
     */
    private final void createCommandMap() {
        hasError = false;
        AnimatedImageItem labelMap = null;
        
        try {
            if (!compactMode) {
                labelMap = ((AnimatedImageItem)mapPanel.findChild(4));
            } else {
                labelMap = ((AnimatedImageItem)findChild(4));
            }
        } catch(Exception e){}
        
        try {
            if (labelMap != null) {         
                // The usable area is the computed size minus the insets; for example, width 50
                // with insets 3 and 4 gives 43.
                int mapWidth = labelMap.computeWidth()-labelMap.getLeftInset()-labelMap.getRightInset();
                int mapHeight = labelMap.computeHeight()-labelMap.getTopInset()-labelMap.getBottomInset();
                LazyImage img = null;
                if (mapSource != null) {
                    // A segment with code 100 gets the arrival icon. Any other code asks the
                    // segment to build its own image, which may return null.
                    if (mapSource.code!=100)
                        img = mapSource.tryBuild(mapWidth, mapHeight, true);
                    else img = IconRenderer.arrivalIcon(mapWidth, mapHeight, true);
                }
                if (mapSource != null && img != null) {
                    labelMap.setValue(img);
                }
                else {
                    // With no source, or with a null image, a blank image of the same size is
                    // shown. If either side is negative, both become 20, while zero sizes pass
                    // through unchanged.
                    if (mapWidth<0 || mapHeight<0) {
                        mapWidth = 20;
                        mapHeight = 20;
                    }
                    labelMap.setValue(new LazyImage(ImageCache.createBlankImage(mapWidth, mapHeight)));
                }
            }
        }catch(Exception e){
            // An exception while measuring or building sets hasError and leaves the previous
            // picture in place.
            hasError = true;
        }
        if (labelMap == null) {
            hasError = true;
        }
    }
}
