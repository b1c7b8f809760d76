package com.welvemex.testmidlets;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import testhost.Host;
import unnamed.EventDispatcher;

public class TimerTesterTest {

    /** After the tester cancels its endless third task, every entry runs out and the timer is empty. */
    @Test
    public void cancelledTaskLeavesTheTimer() throws Exception {
        Host.start("com.welvemex.testmidlets.TimerTester");
        Field count = EventDispatcher.class.getDeclaredField("timerCount");
        count.setAccessible(true);
        long end = System.currentTimeMillis() + 3000;
        while (count.getInt(EventDispatcher.getInstance()) > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(0, count.getInt(EventDispatcher.getInstance()));
    }
}
