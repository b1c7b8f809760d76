/*
 * Builds one weather record from named text fields: parseField stores icon, wind speed, wind
 * direction and temperature as pairs arrive. finish then records which of icon, speed and
 * temperature are present, as codes 11, 12 and 13 in fields. The display getters read the user
 * profile on each call and convert to Fahrenheit and miles per hour when its units value is 1.
 * reset clears all state, so one instance can be reused for a new record.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Image;

public final class SynopRecord implements ViewPart {
  public Image icon;

  /**
   * Holds up to three codes, one for each optional value that countFields finds, in the order
   * icon, speed, temperature.
   */
  public int[] fields = new int[3];
  public int fieldCount;
  private String windSpeed;
  public int windDirection;
  public boolean valid;
  private int temperature;

  public final void fromBytes(byte[] bytes) {
  }

  public final String getName2() {
	return null;
  }

  public final void apply(FormManager manager, int screen, int field, String label, String value) {
  }

  public final byte[] toBytes() {
	return null;
  }

  public static String unit;

  public SynopRecord() {
	reset();
  }

  public final void reset() {
	icon = null;
	windSpeed = null;
	windDirection = 0;
	temperature = 0;
	valid = false;
	for (int field = 0; field < 3; ++field) {
	  fields[field] = 0;
	}
	fieldCount = 0;
  }

  public final String toString() {
	return (windSpeed != null) ?
		new StringBuffer().append("temp:").append(temperature).append(" speed:").append(windSpeed).append(" dir:").append(windDirection).toString() :
		"synop record not full";
  }

  /**
   * Indexes at or beyond fieldCount give 0, so codes left over from an earlier record are not
   * returned.
   */
  public final int getField(int index) {
	if (index < fieldCount) {
	  return fields[index];
	}
	return 0;
  }

  /**
   * The sign is taken from the stored value before any unit conversion.
   */
  public final String getSign() {
	return (temperature < 0) ? "-" : "";
  }

  public final String getSpeedText() {
	return convertText(windSpeed);
  }

  public final int getAbsTemperature() {
	return Math.abs(convertTemperature(temperature));
  }

  public final boolean hasData() {
	return (fieldCount > 0);
  }

  private int countFields() {
	int count = 0;

	if (this.icon != null) {
	  this.fields[count++] = 11;
	}

	if (this.windSpeed != null) {
	  this.fields[count++] = 12;
	}

	// A temperature of exactly 0 counts as absent, so a 0° reading gets no code 13.
	if (this.temperature != 0) {
	  this.fields[count++] = 13;
	}

	return count;
  }

  public final void finish() {
	this.fieldCount = countFields();
	this.valid = true;
  }

  public final void parseField(String fieldType, String fieldValue) {
	if (fieldType.equals("Icon")) {
	  // Pads a single digit, so "3" loads "onMap/03_day.png" or its night form.
	  if (fieldValue.length() < 2) {
		fieldValue = new StringBuffer().append("0").append(fieldValue).toString();
	  }
	  int iconId;
	  // Ids above 3 always use the day image, while ids up to 3 choose day or night by the current
	  // hour.
	  if ((iconId = Integer.parseInt(fieldValue)) > 3) {
		this.icon = DrawUtil.loadImage(new StringBuffer().append("onMap/").append(fieldValue).append("_day.png").toString());
	  } else {
		// the hour is read from the text of the current date
		String dateString;
		// The two characters before the first colon of the date text are taken as the hour, so
		// "10:45" gives 10.
		int timeEnd = (dateString = new Date().toString()).indexOf(':');
		int hour;
		// Hours before 7 or after 18 count as night, so 18:59 still gives the day image.
		if (((hour = Integer.parseInt(dateString.substring(timeEnd - 2, timeEnd))) < 7) || (hour > 18)) {
		  this.icon = DrawUtil.loadImage(new StringBuffer().append("onMap/").append(fieldValue).append("_night.png").toString());
		} else {
		  this.icon = DrawUtil.loadImage(new StringBuffer().append("onMap/").append(fieldValue).append("_day.png").toString());
		}
	  }
	} else if (fieldType.equals("WindSpeedInKpH")) {
	  this.windSpeed = fieldValue;
	} else if (fieldType.equals("WindDirection")) {
	  this.windDirection = Integer.parseInt(fieldValue);
	} else if (fieldType.equals("TemperatureInCelsius"))
	  this.temperature = Integer.parseInt(fieldValue);
  }

  private static void updateUnit() {
	// Runs before each formatting call, so a change to the profile's units takes effect at once.
	unit = (MainScreenManager.getInstance().appState.userProfile.units == 1) ? AppConstants.fahrenheitUnit : AppConstants.celsiusUnit;
  }

  public static String formatTemperature(boolean key) {
	updateUnit();
	return key ? new StringBuffer().append(unit).append('\u00b0').toString() : unit;
  }

  private static int convertTemperature(int value) {
	return (MainScreenManager.getInstance().appState.userProfile.units == 1) ? StringUtil.toFahrenheit(String.valueOf(value)) : value;
  }

  private static String convertText(String text) {
	return (MainScreenManager.getInstance().appState.userProfile.units == 1) ? StringUtil.toMilesPerHour(String.valueOf(text)) : text;
  }
}
