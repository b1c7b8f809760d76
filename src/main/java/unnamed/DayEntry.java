package unnamed;

public final class DayEntry extends Address {

	public boolean loaded;

	public static int SIZE=23;

	/**
	 * Initialization
	 */
	public DayEntry() {
		// The entry holds 23 fields. Slots 11 to 22 belong to this class, and version 12 tags it
		// in the cache stream.
		super(SIZE);
		this.loaded=false;
		this.version = 12;
	}

	/**
	 * Creates this entry from the buffer
	 *
	 * @param buf
	 *            The buffer
	 */
	public DayEntry(TokenReader buf) {
		// Reading errors are only printed and leave a partly filled entry. EntryCache reads the
		// extra fields separately after this.
		this();
		try {
			this.version = 12;
			this.readFields(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates this entry from a one single Address
	 * @param e The entry
	 */
	public DayEntry(Address e) {
		this();
		super.copyFrom(e);
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public final void setName(String name) {
		this.setField(11, name!=null?name:"");
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public final void setDescription(String description) {
		this.setField(12, description!=null?description:"");
	}

	/**
	 * @param link
	 *            the link to set
	 */
	private void setLink(String link) {
		this.setField(13, link!=null?link:"");
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public final void setAddress(String address) {
		this.setField(14, address!=null?address:"");
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public final void setCity(String city) {
		this.setField(15, city!=null?city:"");
	}

	/**
	 * @param region
	 *            the region to set
	 */
	private void setRegion(String region) {
		this.setField(16, region!=null?region:"");
	}

	/**
	 * @param zip
	 *            the zip to set
	 */
	private void setZip(String zip) {
		this.setField(17, zip!=null?zip:"");
	}

    public boolean enabled=false;

	/**
	 * Sets the distance field
	 *
	 * @param distance
	 *            The distance
	 */
	public final void setDistance(String distance) {
		this.setField(20, distance!=null?distance:"");
	}

	/**
	 * Sets the rating field
	 *
	 * @param rating
	 *            The rating
	 */
	public final void setRating(String rating) {
		// A missing rating becomes "0", while the other setters use "".
		this.setField(22, rating!=null?rating:"0");
	}

	/**
	 * Sets the score field
	 *
	 * @param score
	 *            The score
	 */
	public final void setScore(String score) {
		this.setField(21, score!=null?score:"");
	}

	/**
	 * Unpacks the Address from a buffer.
	 *
	 * @param buff
	 *            The buffer
	 */
	public final void readFrom(TokenReader buff) {
		super.readFrom(buff);
		this.readExtra(buff);
	}

	/**
	 * Serializes the object into a string
	 * @return The result
	 */
	public final String serializeToken() {
		StringBuffer sb=new StringBuffer();

		sb.append(super.serializeToken());
		sb.append(this.getLabel());

		return sb.toString();
	}

	/**
	 * Order must match getLabel. It reads fields 11 to 17, skips 18 and 19, reads 20 to 22 and
	 * then the enabled flag. '#' inside the description is stored as "&dz;" because '#' is the
	 * delimiter.
	 */
	public final void readExtra(TokenReader buff) {
	  //name, description
		this.setName(buff.readString());
		this.setDescription(StringUtil.replace(buff.readString(),"&dz;","#"));
		this.setLink(buff.readString());
		this.setAddress(buff.readString());
		this.setCity(buff.readString());
		this.setRegion(buff.readString());
		this.setZip(buff.readString());
		buff.skip(2);
		this.setDistance(buff.readString());
		this.setScore(buff.readString());
		this.setRating(buff.readString());
		String enable=buff.readString();
		this.enabled=!StringUtil.isEmpty(enable)&& enable.equals("1");
	}


	/**
	 * Returns the proper label for synchronization
	 * @return The label
	 */
	public final String getLabel() {
		StringBuffer sb = new StringBuffer();

		// Writes fields 11 to 22, each followed by '#', then "1" or "0" for enabled.
		for (int i = 11; i < SIZE; i++) {
			if (i == 12) {
				sb.append(StringUtil.replace(this.getField(i),"#",
						"&dz;"));
			} else
				sb.append(this.getField(i));
			sb.append("#");
		}
		sb.append(this.enabled?"1":"0").append("#");

		return sb.toString();
	}

	/**
	 * Returns an accurate info line about this place
	 * @return The info line
	 */
	public final String getName2() {
		StringBuffer sbfr = new StringBuffer();
		if (this.version == 14)
			return super.getName2();
		if (!this.loaded) {
			if (!StringUtil.isEmpty(this.getField(12)))
				sbfr.append(this.getField(12)).append(", ");
			if (!StringUtil.isEmpty(this.getField(15)))
				sbfr.append(this.getField(15)).append(", ");
			// Sets kind to -1 before formatting, and the change remains on the entry. The result
			// reads like "description, city, <formatted>, distance", with empty parts skipped.
			this.kind=-1;
			sbfr.append(MessageFormatter.format(this));
			if (!StringUtil.isEmpty(this.getField(20)))
				sbfr.append(", ").append(this.getField(20));
			return sbfr.toString();
		} else
			return this.getField(MainScreenManager.getInstance().appState.fieldIndex);
	}

	/**
	 * Applies the current entry to the supplied form
	 * @param mgr Form instance
	 * @param groupId The group to add the entry to
	 * @param idx The number shown in front of the entry
	 * @param label The label
	 * @param execute The action to pass when selecting the entry
	 */
	public final void apply(FormManager mgr,int groupId,int idx,String label, String execute) {
		if (!this.loaded) {
			if (this.getProperty("CouponContent") != null) {
				mgr.addPromptMenu(groupId,
						new TreeItem(
								idx+". "
										+ this.getName2(), this),
						"app/cupon.png",execute,"select_label_image_wrapped");
			} else if (this.getProperty("Recommendation") != null) {
				mgr.addPromptMenu(groupId, new TreeItem(idx+". "
						+ this.getName2(), this), "app/recommended.png",
						execute,"select_label_image_wrapped");
			} else {
				super.apply(mgr,groupId,idx,label,execute);
			}
		}
		else{
      // Unit system 0 shows Celsius, and any other value converts to Fahrenheit.
      boolean cc=(MainScreenManager.getInstance().appState.settings.unitSystem == 0);
			String tempUnits=cc?"C":"F";
			String icon=this.getProperty("Icon");
			// Pads the icon to two characters, so "7" becomes "07_day.png".
			if (icon.length()<2)
				icon="0"+icon;
			String img=icon+"_"+"day"+".png";
			StringBuffer tsb=new StringBuffer();
			tsb.append(LocalizedStrings.getInstance().getString("TDay" + this.getProperty("DayId")));
			tsb.append('\n');
			if (cc){
				tsb.append(this.getProperty("DayTemperatureInCelsius")).append(tempUnits).
				append('\u00b0');
			}
			else{
				tsb.append(StringUtil.toFahrenheit(this.getProperty("DayTemperatureInCelsius"))).append(tempUnits).
				append('\u00b0');
			}
			tsb.append(" | ");
			if (cc)
				tsb.append(this.getProperty("NightTemperatureInCelsius")).append(tempUnits).
				append('\u00b0');
			else
				tsb.append(StringUtil.toFahrenheit(this.getProperty("NightTemperatureInCelsius"))).append(tempUnits).
				append('\u00b0');
			mgr.addPromptMenu(groupId,
					new TreeItem(tsb.toString(),this),
					"onMap/"+img,execute,"weather_result");
		}
	}

	/**
	 * Marks this entry as loaded
	 */
	public final void getAddressLine() {
		// After this, getName2 and apply switch to the day view.
		this.loaded=true;
	}

	public final boolean getStreetLine() {
		String score=this.getField(21);
	  // True only when enabled and the score is present and not "-1".
	  return this.enabled && !StringUtil.isEmpty(score)&& !score.equals("-1");
	}

}
