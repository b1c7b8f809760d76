/*
 * Collects one weather observation from key/value pairs passed to setField. computeFields then
 * lists which display fields are present, so callers can walk them with getField up to fieldCount.
 * Call reset, then setField, then computeFields, since only reset and computeFields change
 * fieldCount and valid. Values are stored in metric units, and the getters convert temperature and
 * wind speed when the settings select unit system 1. The painting and byte methods do nothing or
 * return null.
 */
package unnamed;

public final class WeatherRecord implements Paintable {
  public int windDirection;
  private int temperature;
  private String windSpeed;

  /**
   * Field ids in display order are 11 for the icon, 12 for wind speed and 13 for temperature.
   * Entries past fieldCount are zero or left over.
   */
  public int[] fieldIds = new int[3];
  public int fieldCount;
  public String iconPath;
  /**
   * Shared by every record and reassigned on each getTemperatureText call.
   */
  public static String unit;

  private int iconNumber;
  private String iconCode;
  public boolean isNight;
  public boolean valid;

  public WeatherRecord() { this.reset(); }

  public final byte getKind() { return 11; }

  public final void setBytes(byte[] data) {}

  public final byte[] getBytes2() { return null; }

  public final String getLabel() { return null; }

  public final void paintItem(ScreenController controller, int x, int y, int width, int height) {}

  /**
   * Leaves iconNumber, iconCode and isNight untouched, so toggleNight after a reset still uses the
   * last icon.
   */
  public final void reset() {
    this.iconPath = null;
    this.windSpeed = null;
    this.windDirection = 0;
    this.temperature = 0;
    this.valid = false;
    for (int index = 0; index < 3; ++index) {
      this.fieldIds[index] = 0;
    }
    this.fieldCount = 0;
  }

  public final String toString() {
    return this.windSpeed != null
            ? new StringBuffer()
            .append("temp:").append(this.temperature)
            .append(" speed:").append(this.windSpeed)
            .append(" dir:").append(this.windDirection).toString()
            : "synop record not full";
  }

  public final int getField(int index) {
    // With only wind speed and temperature set, fieldCount is 2, so getField(0) is 12, getField(1)
    // is 13 and getField(2) is 0.
    return index < this.fieldCount ? this.fieldIds[index] : 0;
  }

  public final String getWindSpeedLabel() {
    return localizeDigits(this.windSpeed);
  }

  public final boolean hasFields() {
    return this.fieldCount > 0;
  }

  private int countFields() {
    int count = 0;

    if (this.iconPath != null) {
      this.fieldIds[count++] = 11;
    }

    if (this.windSpeed != null) {
      this.fieldIds[count++] = 12;
    }

    // A reading of exactly 0 degrees is treated as absent and gets no field.
    if (this.temperature != 0) {
      this.fieldIds[count++] = 13;
    }

    return count;
  }

  public final void computeFields() {
    this.fieldCount = this.countFields();
    this.valid = true;
  }

  public final void setField(String key, String value) {
    if (key.equals("Icon")) {
      // A one-character code is zero-padded, so "7" becomes "07", parses to 7 and maps to
      // onMap/07_day.png. Only codes 0 to 3 check UnitFormatter.isNight for a night image, and
      // isNight is left unchanged for codes above 3.
      if (value.length() < 2) {
        value = new StringBuffer().append("0").append(value).toString();
      }
      this.iconNumber = Integer.parseInt(value);
      this.iconCode = value;
      if (this.iconNumber > 3) {
        this.iconPath = new StringBuffer()
                .append("onMap/").append(value).append("_day.png").toString();
      } else if (UnitFormatter.isNight()) {
        this.isNight = true;
        this.iconPath = new StringBuffer()
                .append("onMap/").append(value).append("_night.png").toString();
      } else {
        this.isNight = false;
        this.iconPath = new StringBuffer()
                .append("onMap/").append(value).append("_day.png").toString();
      }
      return;
    }

    if (key.equals("WindSpeedInKpH")) {
      this.windSpeed = value;
      return;
    }

    if (key.equals("WindDirection")) {
      // Integer.parseInt throws NumberFormatException on a non-numeric direction, temperature or
      // icon value.
      this.windDirection = Integer.parseInt(value);
      return;
    }

    if (key.equals("TemperatureInCelsius")) {
      this.temperature = Integer.parseInt(value);
    }
  }

  private static void updateUnit() {
    unit = MainScreenManager.getInstance().game.settings.unitSystem == 1
            ? UnitSettings.fahrenheitUnit
            : UnitSettings.celsiusUnit;
  }

  public static String getTemperatureText(boolean withDegree) {
    updateUnit();
    return withDegree ? new StringBuffer().append(unit).append('°').toString() : unit;
  }

  public final int getTemperatureValue() {
    return MainScreenManager.getInstance().game.settings.unitSystem == 1
            ? UnitFormatter.celsiusToFahrenheit(String.valueOf(this.temperature))
            : this.temperature;
  }

  private static String localizeDigits(String speed) {
    return MainScreenManager.getInstance().game.settings.unitSystem == 1
            ? UnitFormatter.kmToMiles(String.valueOf(speed))
            : speed;
  }

  /**
   * Switches between the day and night images for codes 0 to 3, while codes above 3 always get the
   * day image. isNight flips in every case.
   */
  public final void toggleNight() {
    if (this.isNight) {
      this.iconPath = new StringBuffer()
              .append("onMap/").append(this.iconCode).append("_day.png").toString();
    } else if (this.iconNumber > 3) {
      this.iconPath = new StringBuffer()
              .append("onMap/").append(this.iconCode).append("_day.png").toString();
    } else {
      this.iconPath = new StringBuffer()
              .append("onMap/").append(this.iconCode).append("_night.png").toString();
    }
    this.isNight = !this.isNight;
  }
}
