package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventDispatcherTest {

    static final class Counter implements StatusSource {
        volatile int ticks;

        public void reset() {
            ticks++;
        }

        public int count() {
            return ticks;
        }
    }

    @Test
    public void countedEntryFiresThatOftenAndEndlessOneStopsOnCancel() throws Exception {
        Counter three = new Counter();
        Counter endless = new Counter();
        Counter other = new Counter();
        EventDispatcher timer = EventDispatcher.getInstance();
        timer.schedule(three, 100, 3);
        timer.schedule(endless, 100, -1);
        timer.schedule(other, 100, -1);
        Thread.sleep(900);
        assertEquals(3, three.ticks);
        assertTrue(endless.ticks >= 6);

        timer.cancel(endless);
        Thread.sleep(150);
        int atCancel = endless.ticks;
        int otherAtCancel = other.ticks;
        Thread.sleep(500);
        assertEquals(atCancel, endless.ticks);
        assertTrue(other.ticks > otherAtCancel);
        timer.cancel(other);
    }
}
