/*
 * Runs repeating timers on one background thread. schedule adds a TimerEntry with a period in
 * milliseconds and a count. Every 100 ms tick adds 100 to each entry's elapsed time and calls
 * reset() on the target of each due entry. Entries whose count has reached 0, after firing or
 * after cancel, are dropped at the end of the tick by moving the last entry into their slot. The
 * first getInstance() creates the dispatcher and starts its worker.
 */
package unnamed;

public final class EventDispatcher extends Thread implements Runnable {

    private Thread worker = null;

    private boolean running;

    private TimerEntry[] timers;

    // tick length in milliseconds
    private int tickInterval = 100;

    private int timerCount = 0;

    private static EventDispatcher instance = null;

    public static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
            // start() below overrides Thread.start without calling super, so this object never
            // runs as a thread itself; a separate Thread wrapping it does.
            instance.start();
        }
        return instance;
    }

    private EventDispatcher() {
        this.timers = new TimerEntry[2];
    }

    public final void start() {
        this.running = true;
        // Only the first call creates the worker, at priority 1; later calls only set running
        // again.
        if (this.worker == null) {
            this.worker = new Thread(this);
            this.worker.setPriority(1);
            this.worker.start();
        }
    }

    public final void run() {
        while (this.running) {
            try {
                long start = System.currentTimeMillis();
                for (int i = 0; i < this.timerCount; i++) {
                    this.timers[i].elapsed += (long) this.tickInterval;
                    // Example with period 250 and count 2: elapsed goes 100, 200, 300, so the
                    // entry fires on the third tick with 50 left, then 150, 250 and fires on the
                    // fifth with 0 left. remaining is then 0, so the entry is dropped. A count of
                    // 0 never fires, and a negative count never reaches 0 by decrementing.
                    if (this.timers[i].elapsed >= ((long) this.timers[i].period) && this.timers[i].remaining != 0) {
                        this.timers[i].elapsed -= (long) this.timers[i].period;
                        this.timers[i].remaining--;
                        this.timers[i].target.reset();
                    }
                }
                for (int i2 = 0; i2 < this.timerCount; i2++) {
                    if (this.timers[i2].remaining == 0) {
                        remove(i2);
                    }
                }
                // Sleeps for what is left of the 100 ms after the work. If the work took longer,
                // the argument is negative, Thread.sleep throws IllegalArgumentException, the
                // catch ignores it and the next tick starts at once.
                Thread.sleep(((long) this.tickInterval) - (System.currentTimeMillis() - start));
            } catch (Exception e) {
            }
        }
    }

    public final String toString() {
        return "LnTimer";
    }

    public final void schedule(StatusSource target, int period, int count) {
        resize();
        // resize() runs first, so a full array is doubled before the new entry goes at index
        // timerCount.
        this.timers[this.timerCount] = new TimerEntry(this, target, period, count);
        this.timerCount++;
    }

    /**
     * Ends every entry of target; the worker drops them on its next tick.
     */
    public final void cancel(StatusSource target) {
        for (int i = 0; i < this.timerCount; i++) {
            if (this.timers[i].target == target) {
                this.timers[i].remaining = 0;
            }
        }
    }

    private void remove(int i) {
        if (i >= 0) {
            if (i <= this.timerCount - 1) {
                // The last entry moves into the freed slot, so the order of entries is not kept.
                this.timers[i] = this.timers[this.timerCount - 1];
                this.timers[this.timerCount - 1] = null;
            }
            this.timerCount--;
            resize();
        }
    }

    // grows the array when full, shrinks it when mostly empty
    private void resize() {
        int i;
        // With 2 slots and 2 entries the array grows to 4. With 16 slots and 2 entries, 2 + 1 is
        // below 16 / 4, so it halves to 8. With 8 slots and 1 entry, 1 + 1 reaches 8 / 4, so it
        // stays.
        if (this.timerCount >= this.timers.length) {
            i = this.timerCount * 2;
        } else if (this.timerCount + 1 >= this.timers.length / 4) {
            i = -1;
        } else {
            i = this.timers.length / 2;
        }
        if (i > 0) {
            TimerEntry[] old = this.timers;
            this.timers = new TimerEntry[i];
            for (int i2 = 0; i2 < Math.min(this.timers.length, old.length); i2++) {
                this.timers[i2] = old[i2];
            }
        }
    }
}
