package locatioNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import testhost.Host;
import unnamed.MainScreenManager;
import unnamed.Widget2;

public class MapMIDletTest {

    /** A new user's start-up, through the map service at the JAD's LN-URL: sign in, terms of use (read to their last line by keys), regional settings, main menu. */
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
            Widget2 text = MainScreenManager.getInstance().engine.findItem(8000);
            for (int i = 0; i < 20 && text.posY + text.height > text.parent.posY + text.parent.height - text.parent.getBottomInset(); i++) {
                Host.key(-2);
            }
            assertEquals("terms not read to their last line by keys", 8000, MainScreenManager.getInstance().engine.getCurrentIndex());
            Host.key(-7);                           // I accept
            assertTrue("regional settings (11611) never shown", Host.waitFor(11611, 20000));
            Host.keys(new int[] {-2, -2, -2, -5});
            assertTrue("main menu (101) never shown", Host.waitFor(101, 20000));
        } finally {
            service.stop(0);
        }
    }
}
