/*
 * Singleton that reads application properties from the MIDlet stored in its public field. It
 * returns the caller's default when no MIDlet is set or the property is absent.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class AppProperties {

    public MIDlet midlet;

    private static AppProperties ourInstance;

    private AppProperties() {
    }

    /**
     * Creates the instance on first call; until midlet is assigned, every getter returns its
     * default.
     */
    public static AppProperties getInstance() {
        if (ourInstance == null)
            ourInstance = new AppProperties();
        return ourInstance;
    }

    public int getInt(String propertyName, int defaultValue) {
        if (midlet == null)  {
            return defaultValue;
        }

        String tempValue = midlet.getAppProperty(propertyName);
        // A present but non-numeric value makes Integer.parseInt throw NumberFormatException
        // instead of falling back to the default.
        if (tempValue != null)
            return Integer.parseInt(tempValue);
        else
            return defaultValue;
    }

    public String getString(String propertyName, String defaultValue) {
        if (midlet == null)
            return defaultValue;

        String temp = midlet.getAppProperty(propertyName);
        if (temp != null)
            return temp;
        else
            return defaultValue;
    }

    public boolean getBoolean(String propertyName, boolean defaultValue) {
        boolean returnedValue = defaultValue;
        if (midlet == null)
            return defaultValue;

        String tempValue = midlet.getAppProperty(propertyName);
        // Values that StringUtil.isEmpty accepts keep the default; any other value except "true"
        // in any case (e.g. "yes") yields false.
        if (!StringUtil.isEmpty(tempValue))
        {
            if (tempValue.equalsIgnoreCase("true"))
                returnedValue = true;
            else
                returnedValue = false;
        }

        return returnedValue;
    }
}
