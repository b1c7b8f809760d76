package unnamed;

/**
 * Shows a LAT line and a LON line. In live mode, isInteractive refreshes them from the current
 * position. Otherwise only setPosition writes them.
 */
public final class LocationPanel extends LayoutContainer {

    private boolean live;

    private boolean laidOut;
    
    private MultiLineTextItem latLabel;
    private MultiLineTextItem lonLabel;
    
    private String lastLat = "";
    private String lastLon = "";

    public LocationPanel(int id, boolean live) {
        super(id, AppConstants.LOCATION_PANEL_STYLE, AppConstants.LOCATION_PANEL_LAYOUT);
        this.live = live;

        mode = 3;

        latLabel = new MultiLineTextItem(0, 1, AppConstants.LOCATION_LABEL_STYLE, "");
        lonLabel = new MultiLineTextItem(0, 2, AppConstants.LOCATION_LABEL_STYLE, "");

        appendItem(latLabel);
        appendItem(lonLabel);
        // Drawn in the map's overlay layer, as the scale bar and the weather icon are, above the map.
        headerHeight = 6;
    }

    /**
     * In live mode this reports whether either label text changed, so a true result means the
     * panel needs repainting. A non-live panel is never interactive.
     */
    public boolean isInteractive() {
    	if (live)
    		return computeFixedWidth();
    	else
    		return false;
    }

    /**
     * Sizes the panel to the wider of the two prefixes plus a widest-case value sample. It then
     * centres the panel in the gap between the right edge of item 2006's icon and the screen
     * margin, less the image width. Example: edge 100, margin 400, image 40, width 120 gives
     * posX = 100 + (400-40-100-120)/2 = 170.
     */
    private void createCommandMap() {
    	int w = Math.max(Painter.measureString(latLabel.style.getFont(), "LAT: "),
        		Painter.measureString(latLabel.style.getFont(), "LON: "));

        width = getLeftInset() + 
        		latLabel.getLeftInset() + 
        		w + 
        		Painter.measureString(latLabel.style.getFont(), "+199\u00b099'99\"") + 
        		latLabel.getRightInset() + 
        		getRightInset();
        
        // Center the panel in the space after item 2006's icon (2004): the footer's layout
        // stretches the bar itself over the whole width, and a bar without an icon leaves no edge.
        Widget2 weatherWidget = getContainer().footer.findChild(2006); 
        Widget2 icon = ((LayoutContainer) weatherWidget).findChild(2004);
        int pos = icon != null ? icon.posX + icon.computeWidth() : weatherWidget.posX;

        LayoutNode screenStyle = AppConstants.getInstance().getLayout(AppConstants.SCREEN_STYLE);
        int marginWidth = ((parent.computeWidth() - parent.getRightInset())
    			 - screenStyle.getMetric((byte) 7) 
    			 - screenStyle.getMetric((byte) 9) 
    			 - screenStyle.getMetric((byte) 3) 
    			 - screenStyle.getMetric((byte) 5));
        // A screen border eats its width on both sides, hence the factor of 2.
        if (screenStyle.getStyle() != null) {
        	int border = (2 * screenStyle.getStyle().secondarySize);
        	marginWidth = marginWidth - border;
        }
        
        pos = pos + 
        ((marginWidth - ImageCache.getInstance().loadImage("onMap/noWeather.png").getWidth() - pos - width)
        / 2);
        posX = pos;
    }

    public void measure(int width1, int height1, int visibleHeight, int viewportTop) {
        // Layout is computed once, on the first measure; later measures keep the same width and
        // posX.
        if (!laidOut) {
        	createCommandMap();
        	laidOut = true;
        }
        // Both size arguments are replaced by the width computed above, so the caller's width1 and
        // height1 are ignored.
        super.measure(width, width, visibleHeight, viewportTop);
    }

    private boolean computeFixedWidth() {
    	boolean changed = false;
        String[] tuple = UtmConverter.currentPositionStrings(true);
        // Labels are only reset when the string differs, so changed stays false when the position
        // text is unchanged.
        if (!tuple[0].equals(lastLat)) {
            lastLat = tuple[0];
            latLabel.setText("LAT: " + lastLat);
            changed = true;
        }
        if (!tuple[1].equals(lastLon)) {
            lastLon = tuple[1];
            lonLabel.setText("LON: " + lastLon);
            changed = true;
        }
        return changed;
    }

	public void setPosition(double lat, double lon) {
		// A live panel ignores explicit positions, so the next refresh cannot be overwritten.
		if (!live) {
			latLabel.setText("LAT: " + UtmConverter.formatDegrees(lat, true));
			lonLabel.setText("LON: " + UtmConverter.formatDegrees(lon, true));
		}
	}
}
