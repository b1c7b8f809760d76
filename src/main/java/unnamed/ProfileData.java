package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Profile
 */
public final class ProfileData implements ViewPart {

	/** The port, offset by 50000. */
	public int serverPort = 0;
	
	/** The raw image data. */
	private byte[] imageData;
	
	/** The decoded image. */
	private Image image;
	
	/** The values. */
	public String[] values;
	
	public UtmPoint session;

	/** The progress. */
	public int progress;
	
	/**
	 * Instantiates a profile.
	 *
	 * @param type the type
	 */
	public ProfileData(byte type) {
		// The array has 22 slots, but reset clears only indices 0 to 20. Index 21 stays null after
		// construction until setValue or applyConfig fills it.
		values = new String[22];
		reset();
	}

	/**
	 * Resets all profile values.
	 */
	public final void reset() {
		for (int i=0; i<21; i++) {
			values[i] = "";
		}
		progress = 0;
		
		session = null;
	}

	/**
	 * Sets progress so that it matches the corresponding value.
	 */
	public final void syncProgress() {
		try {
			// Adds the difference so progress ends equal to values[4], and the navigator gets the
			// same delta. For example, progress 3 and value "7" add 4. A null or non-numeric value
			// leaves both unchanged.
			addProgress(Integer.parseInt(values[4])-progress);
		} catch(Exception e) {
		}
	}

	/**
	 * Adds progress.
	 * 
	 * @param progress progress increment
	 */
	public final void addProgress(int progress) {
		this.progress += progress;
		// The navigator receives the increment, not the new total.
		MainScreenManager.getInstance().appState.getNavigator().addProgress(progress);
	}

	/**
	 * Sets the image data.
	 * 
	 * @param runtime runtime flag
	 * @param imageData the image data
	 */
	public final void setImageData(boolean runtime, byte[] imageData) {
		if (imageData==null) {
			return;
		}
		// In runtime mode the bytes are decoded at once and only the Image is kept. Otherwise only
		// the bytes are kept. A null argument leaves both previous values in place.
		if (runtime) {
			image = Image.createImage(imageData, 0,imageData.length);
			return;
		}
		this.imageData = imageData;
	}

	/**
	 * Gets the image.
	 * 
	 * @param runtime runtime flag
	 * @param rt runtime image flag
	 * 
	 * @return the image
	 */
	public final Image getImage(boolean runtime, boolean rt) {
		if (runtime) {
			return image;
		} else {
			// With rt false, a new Image is decoded from the stored bytes on every call. With rt
			// true the result is always null.
			if (!rt) {
				if (imageData!=null) {
					return Image.createImage(imageData, 0,imageData.length);
				}
			} else {
				return null;
			}
		}

		return null;
	}
	
	/**
	 * Gets the string representation.
	 * 
	 * @return the string representation
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		// Values are joined with '^' and there is no trailing separator, so 22 values give 21
		// separators.
		for (int i=0; i<values.length-1; i++) {
			sb.append(values[i]+"^");
		}
		sb.append(values[values.length-1]);
		return sb.toString();
	}

	/**
	 * Gets the name.
	 * 
	 * @return always <code>null</code>
	 */
	public final String getName2() {
		return null;
	}

	/**
	 * Sets a profile value.
	 * 
	 * @param field the zero-based field
	 * @param value the new value
	 */
	public final void setValue(int field, String value) {
		values[field] = value;
	}
	
	/**
	 * Applies configuration.
	 * 
	 * @param tokens the configuration tokens
	 */
	public final void applyConfig(String[] tokens) {
		boolean found = false;
		// The first matching key wins. Key index i is also the index into values, so adFieldKeys
		// must not be longer than values. tokens needs at least two elements.
		for (int i=0,n=ServerKeys.adFieldKeys.length; !found && i<n; i++) {
			if (StringUtil.matches(tokens[0],ServerKeys.adFieldKeys[i])) {
				values[i] = tokens[1];
				found = true;

				switch(i) {
					case 4:
						MainScreenManager.getInstance().appState.getNavigator().setProgress(values[i]);
						break;
					case 14:
						MainScreenManager.getInstance().appState.userProfile.waypointNote = values[i];
						break;
					case 15:
						MainScreenManager.getInstance().appState.userProfile.startZip = values[i];
						break;
					case 16:
						MainScreenManager.getInstance().appState.userProfile.endZip = values[i];
						break;
					case 17:
						MainScreenManager.getInstance().appState.userProfile.startState = values[i];
						break;
				}

			}
		}
	}
	
	/**
	 * Gets a profile value.
	 * 
	 * @param field zero-based field
	 * 
	 * @return the field value
	 */
	public final String getValue(int field) {
		// Only the upper bound is checked; a negative field still throws.
		if (field<values.length) {
			return values[field];
		}
		return null;
	}

	public final void fromBytes(byte rawData[]) {
	}

	public final byte[] toBytes() {
		return null;
	}

	public final void apply(FormManager form, int maxx, int maxy, String backLabel, String product) {
		Image img;
		// Without stored image bytes the item is labelled with value 1. With an image, the label
		// is empty.
		if ((img = getImage(false,false))==null) {
			form.addPromptImage(maxx, new TreeItem(getValue(1),this), (Image)null, product, backLabel);
		} else {
			form.addPromptImage(maxx, new TreeItem("",this), img, product, backLabel);
		}
	}

	/**
	 * Sets the session coordinates.
	 * 
	 * @param session the session coordinates
	 */
	public final void setSession(UtmPoint session) {
		String targetLocation = session.easting+"^"+session.northing+"^"+session.getZone();
		// A session whose easting, northing and zone join to exactly this string is ignored, and
		// the previous session is kept. A null session throws.
		if (targetLocation.equals("722562^9889402^30")) {
			return;
		}
		this.session = session;
	}

	/**
	 * Sets the port as 50000 plus the given offset.
	 * 
	 * @param port the port offset
	 */
	public final void setPort(int port) {
		// For example, an offset of 12 stores 50012.
		this.serverPort = 50000+port;
	}
}
