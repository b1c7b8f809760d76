package com.welvemex.testmidlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import javax.microedition.lcdui.Display;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.TarFileServer;
import testhost.Host;
import unnamed.Payload;

public class TarMidletTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i % 61 == 60 ? '\n' : 'a' + i % 26);
        }
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static Object screenOf(TarMidlet midlet, long ms) throws Exception {
        Object shown = null;
        for (long end = System.currentTimeMillis() + ms; shown == null && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
            shown = Display.getDisplay(midlet).getCurrent();
        }
        return shown;
    }

    /** Every file of the served archive arrives whole, one larger than a 32 KiB chunk among them. */
    @Test
    public void readsEveryFileOfTheArchiveWhole() throws Exception {
        File[] files = {file("big.txt", 70000), file("small.txt", 300)};
        HttpServer server = TarFileServer.start(0, new String[] {files[0].getPath(), files[1].getPath()});
        try {
            proxy(server.getAddress().getPort());
            TarMidlet midlet = (TarMidlet) Host.start("com.welvemex.testmidlets.TarMidlet");
            assertEquals(midlet.infoBox, screenOf(midlet, 5000));
            assertEquals(2, midlet.entries.size());
            for (int i = 0; i < files.length; i++) {
                Payload entry = (Payload) midlet.entries.elementAt(i);
                assertEquals(files[i].getName(), entry.name);
                assertArrayEquals(java.nio.file.Files.readAllBytes(files[i].toPath()), entry.data);
            }
        } finally {
            server.stop(0);
        }
    }

    /** A download that fails still shows the box, with its Exit command. */
    @Test
    public void failedDownloadShowsTheBox() throws Exception {
        ServerSocket free = new ServerSocket(0);
        free.close();
        proxy(free.getLocalPort());
        TarMidlet midlet = (TarMidlet) Host.start("com.welvemex.testmidlets.TarMidlet");
        assertEquals(midlet.infoBox, screenOf(midlet, 2000));
        assertEquals(0, midlet.entries.size());
    }
}
