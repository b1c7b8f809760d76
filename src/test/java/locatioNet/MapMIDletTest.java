package locatioNet;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import javax.microedition.lcdui.TextBox;

import com.sun.net.httpserver.HttpServer;

import standin.MapService;
import testhost.Host;
import unnamed.InputScreen;
import unnamed.KeyCanvas;
import unnamed.MainScreenManager;
import unnamed.Widget2;

public class MapMIDletTest {

    /** A new user's start-up, through the map service at the JAD's LN-URL, signs in and reaches the terms of use. */
    @Test
    public void newUserStartUpReachesTheTermsOfUse() throws Exception {
        HttpServer service = MapService.start(8765, new File("stubs/standin/mapdata"));
        try {
            Host.start("locatioNet.MapMIDlet");
            assertTrue("sign-in (115) never shown", waitFor(115));
            type(102, "anna");
            type(103, "secret");
            tap(101);
            boolean terms = false;
            for (long end = System.currentTimeMillis() + 20000; !terms && System.currentTimeMillis() < end;) {
                Thread.sleep(50);
                MainScreenManager screens = MainScreenManager.getInstance();
                terms = screens != null && screens.currentScreenId == 125;
            }
            assertTrue("terms of use (125) never shown", terms);
        } finally {
            service.stop(0);
        }
    }

    private static boolean waitFor(int screenId) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            MainScreenManager screens = MainScreenManager.getInstance();
            if (screens != null && screens.currentScreenId == screenId) {
                Thread.sleep(1500);
                return true;
            }
        }
        return false;
    }

    private static void tap(int widgetId) throws InterruptedException {
        Widget2 w = MainScreenManager.getInstance().engine.findItem(widgetId);
        KeyCanvas canvas = MainScreenManager.getGameState();
        canvas.pointerPressed(w.posX + w.width / 2, w.posY + w.height / 2);
        Thread.sleep(150);
        canvas.pointerReleased(w.posX + w.width / 2, w.posY + w.height / 2);
        Thread.sleep(400);
    }

    /** Fills a login field through its own editor: the native text box and its OK command. */
    private static void type(int fieldId, String text) throws InterruptedException {
        tap(fieldId);
        InputScreen field = (InputScreen) MainScreenManager.getInstance().engine.findItem(fieldId);
        TextBox box = field.getTextBox(false);
        box.setString(text);
        field.commandAction(field.okCommand, box);
        Thread.sleep(400);
    }
}
