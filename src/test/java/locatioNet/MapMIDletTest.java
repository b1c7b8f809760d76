package locatioNet;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.MapService;
import testhost.Host;
import unnamed.MainScreenManager;

public class MapMIDletTest {

    /** A new user's start-up, through the map service at the JAD's LN-URL, reaches the sign-in (then the terms of use). */
    @Test
    public void newUserStartUpReachesTheTermsOfUse() throws Exception {
        HttpServer service = MapService.start(8765, new File("stubs/standin/mapdata"));
        try {
            Host.start("locatioNet.MapMIDlet");
            boolean terms = false;
            for (long end = System.currentTimeMillis() + 20000; !terms && System.currentTimeMillis() < end;) {
                Thread.sleep(50);
                MainScreenManager screens = MainScreenManager.getInstance();
                terms = screens != null && screens.currentScreenId == 115;
            }
            assertTrue("sign-in (115) never shown", terms);
        } finally {
            service.stop(0);
        }
    }
}
