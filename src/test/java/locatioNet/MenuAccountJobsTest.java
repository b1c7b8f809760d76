package locatioNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import standin.MapService;
import testhost.Host;
import unnamed.InputScreen;
import unnamed.KeyCanvas;
import unnamed.MainScreenManager;
import unnamed.Widget2;

/**
 * One program start, through the map service stand-in: a new user signs in (115), then the main
 * menu (101), its favourites menu (127), a help page (117) and the premium offer (128) with its
 * terms (1281) are used in turn, each test going on from the screen the previous one left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuAccountJobsTest {

    private static HttpServer service;

    @BeforeClass
    public static void start() throws Exception {
        service = MapService.start(8765, new File("stubs/standin/mapdata"));
        Host.start("locatioNet.MapMIDlet");
    }

    @AfterClass
    public static void stop() {
        service.stop(0);
    }

    /** A new user is asked to sign in; the sign-in service accepts the name and start-up goes on. */
    @Test
    public void a_newUserSignsIn() throws Exception {
        assertTrue("sign-in (115) never shown", waitFor(115, 20000));
        type(102, "anna");
        type(103, "secret");
        tap(101);
        assertTrue("start-up did not go on to the terms (125) after signing in", waitFor(125, 20000));
        assertEquals("anna", MainScreenManager.getInstance().game.settings.getUserName());
        // terms, regional settings, then the main menu
        keys(new int[] {-2, -2, -2, -2, -2, -5});
        assertTrue(waitFor(11611, 20000));
        keys(new int[] {-2, -2, -2, -5});
        assertTrue("main menu (101) never shown", waitFor(101, 20000));
    }

    /** A tap on the right column of the main menu opens it; back on 101 the icon keeps the focus. */
    @Test
    public void b_mainMenuRightColumnAndFocus() throws Exception {
        Thread.sleep(3000);
        tap(5);
        assertTrue("favourites menu (127) not opened by a tap", waitFor(127, 5000));
        key(-7);
        assertTrue(waitFor(101, 5000));
        Thread.sleep(500);
        assertEquals("focus not restored on 101", 5, MainScreenManager.getInstance().engine.getCurrentIndex());
    }

    /** Tools, Help, Terms: the help page text comes from the service. */
    @Test
    public void c_helpPage() throws Exception {
        tap(6);
        assertTrue(waitFor(116, 5000));
        keys(new int[] {-2, -2, -2, -2, -2, -5});
        assertTrue(waitFor(119, 5000));
        keys(new int[] {-5});
        assertTrue("help page (117) not opened", waitFor(117, 5000));
        String text = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            text = MainScreenManager.getInstance().engine.findItem(600).getText();
            if (text != null && text.length() > 0) {
                break;
            }
        }
        assertTrue("help text not loaded", text != null && text.indexOf("Terms of use") >= 0);
        key(-7);
        assertTrue(waitFor(119, 5000));
        key(-7);
        assertTrue(waitFor(116, 5000));
    }

    /** The free account is offered premium services (128) and can read their terms (1281). */
    @Test
    public void d_premiumOfferAndTerms() throws Exception {
        Thread.sleep(1000);
        tap(9);
        assertTrue("premium offer (128) not opened", waitFor(128, 5000));
        assertTrue("premium permission granted to a free account", MainScreenManager.getInstance().game.checkAllowed(2000100) != 1);
        key(-2);
        tap(506);
        assertTrue("premium terms (1281) not opened", waitFor(1281, 5000));
    }

    private static boolean waitFor(int screenId, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            MainScreenManager screens = MainScreenManager.getInstance();
            if (screens != null && screens.currentScreenId == screenId) {
                Thread.sleep(1500);
                return true;
            }
        }
        return false;
    }

    private static void key(int code) throws InterruptedException {
        KeyCanvas canvas = MainScreenManager.getGameState();
        canvas.keyPressed(code);
        Thread.sleep(80);
        canvas.keyReleased(code);
        Thread.sleep(400);
    }

    private static void keys(int[] codes) throws InterruptedException {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    private static void tap(int widgetId) throws InterruptedException {
        Widget2 w = MainScreenManager.getInstance().engine.findItem(widgetId);
        int x = w.posX + w.width / 2, y = w.posY + w.height / 2;
        KeyCanvas canvas = MainScreenManager.getGameState();
        canvas.pointerPressed(x, y);
        Thread.sleep(150);
        canvas.pointerReleased(x, y);
        Thread.sleep(400);
    }

    /** Fills a text field the way its own editor does: the native text box, then its OK command. */
    private static void type(int fieldId, String text) throws InterruptedException {
        tap(fieldId);
        InputScreen field = (InputScreen) MainScreenManager.getInstance().engine.findItem(fieldId);
        TextBox box = field.getTextBox(false);
        box.setString(text);
        field.commandAction(field.okCommand, box);
        Thread.sleep(400);
    }
}
