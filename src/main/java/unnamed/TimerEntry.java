/*
 * Holds one EventDispatcher timer: its target, its period in milliseconds, the time elapsed and
 * the firings remaining.
 */
package unnamed;

public final class TimerEntry {

    public StatusSource target;

    public int period;

    public long elapsed;

    public int remaining;

    public TimerEntry(EventDispatcher timer, StatusSource target, int i, int i2) {
        this.target = target;
        this.period = i;
        this.elapsed = 0;
        this.remaining = i2;
    }
}
