/*
 * Pairs an int value with an enabled flag, starting at -1 and false. Copying from null leaves the
 * Java defaults, so value is 0 rather than -1. toString gives " value, enabled".
 */
package unnamed;

public final class ToggleState {
    public int value;
    public boolean enabled;

    public ToggleState() {
        this.enabled = false;
        this.value = -1;
    }

    public ToggleState(ToggleState s) {
        if (s != null) {
            this.value = s.value;
            this.enabled = s.enabled;
        }
    }

    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        buf.append(value);
        buf.append(", ");
        buf.append(enabled);
        return buf.toString();
    }
}
