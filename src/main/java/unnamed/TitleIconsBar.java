package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Title bar container showing the GPS and sound icons.
 */
public final class TitleIconsBar extends LayoutContainer {

	/** Icon coordinates. */
	private static int gpsIconX = -1;
	private static int gpsIconY = -1;
	private static int soundIconX = -1;
	private static int soundIconY = -1;

	private static int iconBounds[];

	/**
	 * Instantiates the container with its icons.
	 * 
	 * @param gpsIcon the GPS icon
	 */
	public TitleIconsBar(int maxDistance,String gpsIcon) {
		super(maxDistance, "title-icons", "title-icons",false);

		// determine icon placement
		if (iconBounds==null) {
			iconBounds = Settings.getVersionParts();
			gpsIconX = iconBounds[0];
			gpsIconY = iconBounds[1];
			soundIconX = iconBounds[2];
			soundIconY = iconBounds[3];
		}

		// layout
		BoxStyle iconStyle = style.getBoxStyle();
		if (iconStyle instanceof AnchoredImages) {
			width = ((AnchoredImages)iconStyle).getImageWidth();
		}
		
		// gps icon
		if (gpsIcon!=null) {
			this.addChildAt(new ImageItem(2004, gpsIcon, "gps-icon", "gps-icon"), gpsIconX, gpsIconY, (byte) 3);
		}
		
		// sound icon
		String soundImage = null;
		// The sound icon exists only if redraw returned a path here. refreshSoundIcon cannot add
		// it later, because it finds no child 2005.
		if ((soundImage = redraw())!=null) {
			this.addChildAt(new ImageItem(2005, soundImage, "sound-icon", "sound-icon"), soundIconX, soundIconY, (byte) 3);
		}
	}
    
	/**
	 * Gets the sound icon.
	 * 
	 * @return the path of the sound or silent mode icon
	 */
	private static String redraw() {
		UserSettings profile = MainScreenManager.getInstance().appState.userProfile;
		// The icon is shown only when the optional feature is off, charset is non-empty, and light
		// mode is off. A speed above 0 selects the "on" icon.
		if (Settings.isOptionalFeatureOff() && !profile.charset.equals("") && !MainScreenManager.getInstance().appState.lightMode) {
			if (profile.getSpeed()>0) {
				return "notifications/sound_on.png";
			} else {
				return "notifications/sound_off.png";
			}
		}
		
		return null; 
	}

	/**
	 * Refreshes the sound icon.
	 */
	public final void refreshSoundIcon() {
		String icon;
		if ((icon = redraw())!=null) {
			Image img = ImageFactory.getInstance().getImage(redraw());
			Widget soundIcon = getChildById(2005);
			if (img!=null && soundIcon!=null) {
				((ImageItem)soundIcon).setValue(img);
			}
		}
	}
}
