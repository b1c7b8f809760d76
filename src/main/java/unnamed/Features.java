package unnamed;

/**
 * Device features the screen code switches on.
 */
public final class Features {
    /** BlackBerry devices blink the notification indicator when a screen is rebuilt. */
    public static final boolean blinkIndicator = "blackberry".equalsIgnoreCase(AppConfig.getPlatform());

    private Features() {
    }
}
