package locatioNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import testhost.Host;
import unnamed.MainScreenManager;

public class MapMIDletTest {

    /** A new user's start-up, through the map service at the JAD's LN-URL: sign in, terms of use, regional settings, main menu. */
    @Test
    public void newUserStartUpSignsInAndReachesTheMainMenu() throws Exception {
        HttpServer service = Host.startMapService();
        try {
            Host.start("locatioNet.MapMIDlet");
            assertTrue("sign-in (115) never shown", Host.waitFor(115, 20000));
            Host.type(102, "anna");
            Host.type(103, "secret");
            Host.tap(101);
            assertTrue("terms of use (125) never shown after signing in", Host.waitFor(125, 20000));
            assertEquals("anna", MainScreenManager.getInstance().game.settings.getUserName());
            Host.key(-7);                           // I accept
            assertTrue("regional settings (11611) never shown", Host.waitFor(11611, 20000));
            Host.keys(new int[] {-2, -2, -2, -5});
            assertTrue("main menu (101) never shown", Host.waitFor(101, 20000));
        } finally {
            service.stop(0);
        }
    }
}
