/*
 * Keeps one shared instance that reads application properties through a MIDlet and returns them as
 * int, string or boolean. The caller's default is returned when the midlet field is unset or the
 * property is absent, so the midlet must be assigned before real values come back.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class AppConfig2 {
    public MIDlet midlet;
    private static AppConfig2 instance = null;

    private AppConfig2() {
    }

    public static AppConfig2 getInstance() {
        if (instance == null) {
            instance = new AppConfig2();
        }

        return instance;
    }

    /**
     * A property that is present but not numeric makes Integer.parseInt throw
     * NumberFormatException instead of returning the default.
     */
    public final int getIntProperty(String name, int defaultValue) {
        if (this.midlet == null) {
            return defaultValue;
        } else {
            String sv;
            if ((sv = this.midlet.getAppProperty(name)) != null) {
                return Integer.parseInt(sv);
            }

            return defaultValue;
        }
    }

    public final String getStringProperty(String name, String defaultValue) {
        if (this.midlet == null) {
            return defaultValue;
        } else {
            String sv;
            if ((sv = this.midlet.getAppProperty(name)) != null) {
                return sv;
            }

            return defaultValue;
        }
    }

    public final boolean getBooleanProperty(String name, boolean defaultValue) {
        if (this.midlet == null) {
            return defaultValue;
        } else {
            String sv;
            if ((sv = this.midlet.getAppProperty(name)) != null) {
                // Only a case-insensitive "true" gives true. Any other present value, such as
                // "yes" or "1", gives false rather than the default.
                return sv.equalsIgnoreCase("true");
            }

            return defaultValue;
        }
    }
}
