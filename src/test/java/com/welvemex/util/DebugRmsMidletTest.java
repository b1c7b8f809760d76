package com.welvemex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import testhost.Host;
import unnamed.Logger;

public class DebugRmsMidletTest {

    private static String shown(DebugRmsMidlet midlet) throws Exception {
        Object canvas = null;
        for (int i = 0; canvas == null && i < 50; i++) {
            Thread.sleep(100);
            canvas = Display.getDisplay(midlet).getCurrent();
        }
        Field f = canvas.getClass().getDeclaredField("lines");
        f.setAccessible(true);
        String[] lines = (String[]) f.get(canvas);
        StringBuffer all = new StringBuffer();
        for (int i = 0; lines != null && i < lines.length; i++) {
            all.append(lines[i]);
        }
        // Lines break at spaces (dropped) or inside a word too wide for a line.
        return all.toString().replace(" ", "");
    }

    /** What Logger logs at the JAD's level (info) is what the MIDlet shows; finer entries are not. */
    @Test
    public void showsTheEntriesLoggedAtTheConfiguredLevel() throws Exception {
        DebugRmsMidlet first = (DebugRmsMidlet) Host.start("com.welvemex.util.DebugRmsMidlet");
        assertEquals("", shown(first));

        Logger.error(this, "gps lost");
        Logger.logWithLevel((byte) 10, this, "tilecached");
        Logger.info(this, "routeready");

        String log = shown((DebugRmsMidlet) Host.start("com.welvemex.util.DebugRmsMidlet"));
        assertTrue(log, log.indexOf("[ERROR]" + getClass().getName() + ":gpslost") >= 0);
        assertTrue(log, log.indexOf("routeready") >= 0);
        assertTrue(log, log.indexOf("tilecached") < 0);
    }
}
