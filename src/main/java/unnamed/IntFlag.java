package unnamed;

/**
 * Holds a level and an enabled flag. Its ViewPart methods do nothing, and toBytes returns null.
 */
public final class IntFlag implements ViewPart {
    public int level;
    public boolean enabled;

    public IntFlag(int level, boolean enabled) {
        this.level = level;
        this.enabled = enabled;
    }

    public final void fromBytes(byte[] data) {
    }

    public final byte[] toBytes() {
        return null;
    }

    public final String getName2() {
        return null;
    }

    public final void apply(FormManager w, int width, int height, String font1, String font2) {
    }

}
