package locatioNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.MapService;
import testhost.Host;
import unnamed.InputScreen;
import unnamed.KeyCanvas;
import unnamed.MainScreenManager;
import unnamed.Widget2;

/**
 * The search jobs from the main menu, by taps and keys as a user gives them (176x220 screen),
 * answered by the map service stand-in: address search, POI search, an item's details.
 */
public class SearchJobsTest {

    private static HttpServer service;

    @BeforeClass
    public static void startAsNewUser() throws Exception {
        service = MapService.start(8765, new File("stubs/standin/mapdata"));
        Host.start("locatioNet.MapMIDlet");
        waitFor(125);
        keys(new int[] {-2, -2, -2, -2, -2, -5});   // accept the terms
        waitFor(11611);
        keys(new int[] {-2, -2, -2, -5});           // apply the first region
        waitFor(101);
    }

    @AfterClass
    public static void stop() {
        service.stop(0);
    }

    /** Address search: Madrid from the city chooser, a typed street, Search -> its houses (104). */
    @Test
    public void addressSearchListsTheStreetsHouses() throws Exception {
        openSearchMenu();
        keys(new int[] {-5});                       // Address
        waitFor(1021);
        tap(90, 74);                                // city chooser
        keys(new int[] {-2, -5});                   // Madrid
        tap(90, 128);                               // street: free text
        type(12203, "Gran Via");
        keys(new int[] {-2, -2});
        tap(25, 165);                               // Search
        waitFor(104);
        assertTrue(waitForText(500, "Gran Via"));
    }

    /** POI search by name: Museo in Madrid -> the home provider's list (109) -> More info (120). */
    @Test
    public void poiSearchAndMoreInformation() throws Exception {
        openSearchMenu();
        tap(90, 109);                               // Points of interest
        waitFor(1022);
        tap(90, 59);                                // By name
        waitFor(10221);
        tap(90, 118);                               // name
        type(204, "Museo");
        tap(90, 167);                               // city chooser
        keys(new int[] {-2, -5, -2});               // Madrid, then down to Search
        tap(25, 165);
        waitFor(109);
        assertTrue(waitForText(500, "Museo"));
        tap(60, 100);                               // the first museum
        keys(new int[] {-7, -2, -2, -2, -2, -2, -2, -2, -5});   // options, More information
        waitFor(120);
        assertTrue(waitForText(600, "Category: Museums"));
    }

    private static void openSearchMenu() throws Exception {
        MainScreenManager.getInstance().switchScreen(101);
        waitFor(101);
        tap(58, 79);
        waitFor(102);
    }

    private static void waitFor(int screenId) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
            MainScreenManager m = MainScreenManager.getInstance();
            if (m != null && m.currentScreenId == screenId) {
                Thread.sleep(1500);
                return;
            }
            Thread.sleep(50);
        }
        assertEquals("screen", screenId, MainScreenManager.getInstance().currentScreenId);
    }

    private static boolean waitForText(int id, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            Widget2 w = MainScreenManager.getInstance().engine.findItem(id);
            if (w != null && w.getText() != null && w.getText().indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static void keys(int[] codes) throws Exception {
        KeyCanvas canvas = MainScreenManager.getGameState();
        for (int i = 0; i < codes.length; i++) {
            canvas.keyPressed(codes[i]);
            Thread.sleep(80);
            canvas.keyReleased(codes[i]);
            Thread.sleep(400);
        }
    }

    private static void tap(int x, int y) throws Exception {
        KeyCanvas canvas = MainScreenManager.getGameState();
        canvas.pointerPressed(x, y);
        Thread.sleep(150);
        canvas.pointerReleased(x, y);
        Thread.sleep(600);
    }

    /** Types into the text box the tapped field opened and confirms it with its OK command. */
    private static void type(int id, String text) throws Exception {
        InputScreen field = (InputScreen) MainScreenManager.getInstance().engine.findItem(id);
        TextBox box = field.getTextBox(false);
        assertTrue("no text box for " + id, box.isShown());
        box.setString(text);
        field.commandAction(field.okCommand, box);
        Thread.sleep(800);
    }
}
