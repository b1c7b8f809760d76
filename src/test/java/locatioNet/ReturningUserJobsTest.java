package locatioNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static testhost.Host.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import testhost.Host;
import unnamed.AdItem;
import unnamed.AdStats;
import unnamed.AppStorage;
import unnamed.KeyCanvas;
import unnamed.Location;
import unnamed.MainScreenManager;
import unnamed.MapController;
import unnamed.PlaceRecord;
import unnamed.RouteResult;
import unnamed.Screen;
import unnamed.StatsReporter;
import unnamed.TextRecord;
import unnamed.TreeNode;
import unnamed.Widget2;

/**
 * A returning user's start: the first start (a new user's, in a JVM of its own: see main) sets
 * Imperial units, adds a favourite from the map and exits; this JVM then starts the program again
 * on the same file record store (MicroEmulator's, under user.home).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReturningUserJobsTest {

    private static HttpServer service;
    private static Process[] gps;
    private static boolean sponsorShown;
    private static ByteArrayOutputStream output;

    @BeforeClass
    public static void startTwiceOnOneRecordStore() throws Exception {
        service = Host.startMapService();
        gps = Host.startGpsReceiver("40.43700 -3.70500\n");
        File home = Files.createTempDirectory(new File("target").toPath(), "returning-user").toFile();
        Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                ReturningUserJobsTest.class.getName()).inheritIO().start();
        assertEquals("first start", 0, first.waitFor());
        System.setProperty("user.home", home.getPath());
        Host.rms = "file";
        output = captureOutput();
        start("locatioNet.MapMIDlet");
        for (long end = System.currentTimeMillis() + 20000; !sponsorShown && System.currentTimeMillis() < end; Thread.sleep(100)) {
            MainScreenManager screens = MainScreenManager.getInstance();
            sponsorShown = screens != null && screens.currentScreenId == 100 && sponsorOnScreen();
        }
        waitFor(101);
    }

    @AfterClass
    public static void stopMapService() {
        service.stop(0);
        gps[1].destroy();
        gps[0].destroy();
    }

    /** The first start: a new user's, a Bluetooth GPS picked, Imperial units in the regional settings, friends settings, a favourite, Exit. */
    public static void main(String[] args) {
        try {
            Host.rms = "file";
            joinBluetooth();
            startAsNewUser();
            connectGps();
            tap(58, 136);                           // Tools
            waitFor(116);
            tap(69);                                // Settings
            waitFor(1169);
            tap(61);                                // Regional settings
            waitFor(1161);
            tap(104);
            keys(new int[] {-2, -5});               // Imperial
            command(106);                           // Apply
            MainScreenManager.getInstance().switchScreen(1169);
            waitFor(1169);
            keys(new int[] {-2, -2, -2, -5});       // Friends settings
            waitFor(1162);
            tap(4);
            keys(new int[] {-2, -5});               // my position sent every 5 min
            tap(8);
            keys(new int[] {-2, -5});               // friends' positions updated every 15 min
            command(5);                             // Apply
            MainScreenManager.getInstance().switchScreen(101);
            waitFor(101);
            command(800007);                        // Map
            waitFor(1100);
            command(5010);                          // Add to favourites
            type("Cafe");
            command(305);                           // Exit, Yes
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    /** The start completes on the stored texts and sounds: neither the dictionary ("Loading texts...") nor the sound pack is loaded again. */
    @Test
    public void a_startCompletesOnTheStoredTexts() throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !game().isReady() && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        assertTrue("start never completed", game().isReady());
        Widget2 dialog = MainScreenManager.getInstance().engine.findItem(2000);
        assertTrue("dictionary loaded again", dialog == null || dialog.getText().indexOf("Loading texts") < 0);
        assertNotNull("sound pack not kept", AppStorage.getInstance().loadAudio("001.mp3"));
        assertFalse("sound pack offered again", Screen.updatingSounds);
    }

    /** Main menu > Map (1100) shows the map at the stored position. */
    @Test
    public void b_mapOpens() throws Exception {
        command(800007);
        waitFor(1100);
        assertNotNull("no map", MainScreenManager.getInstance().engine.findItem(1001));
    }

    /** The first start's settings and favourite are kept: Imperial units, friends settings, "Cafe" in Favorites > My places (114). */
    @Test
    public void c_settingsAndFavouriteKept() throws Exception {
        assertEquals("Imperial units", 1, game().settings.unitSystem);
        assertEquals("my position sent every", 5, game().settings.pushIntervalMinutes);
        assertEquals("friends' positions updated every", 15, game().settings.friendsUpdateInterval);
        command(301);
        waitFor(101);
        openMyPlaces();
        assertTrue(MainScreenManager.getInstance().engine.findItem(500).getText().indexOf("Cafe") >= 0);
    }

    /** The GPS receiver picked on the first start is still the GPS: set, and connected again. */
    @Test
    public void d_gpsReceiverKept() throws Exception {
        assertTrue(game().settings.cellTitle, game().settings.cellTitle.startsWith("btspp://"));
        for (long end = System.currentTimeMillis() + 10000; game().getMapStatus() != 2 && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertEquals("GPS status", 2, game().getMapStatus());
    }

    /** The opening screen (100), as it is drawn while it is shown, holds the stored sponsor image. */
    @Test
    public void e_openingScreenShowsTheSponsorImage() {
        assertTrue("sponsor image not on the opening screen", sponsorShown);
    }

    /** With the GPS connected, the speed cameras around it are asked for (the brand's tracking service id is kept). */
    @Test
    public void f_speedCamerasRequested() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; output.toString().indexOf("RQII/cameras") < 0 && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertTrue("no camera request", output.toString().indexOf("RQII/cameras") >= 0);
    }

    /** Usage reports saved after the report store was deleted (as an acknowledged report deletes it) are read back. */
    @Test
    public void g_reportsSavedAfterTheStoreWasDeletedReadBack() {
        AppStorage.deleteReportStore();
        AppStorage.getInstance().saveReports(new TextRecord[] {new TextRecord("60#report")}, true);
        assertEquals("60#report", AppStorage.getInstance().loadReports()[0].text);
    }

    /** Search (an ad in the waiting popup): Museo's third row focused, then the search again opens its list on the first place, with no exception. */
    @Test
    public void h_searchListsWithNoException() throws Exception {
        int from = output.size();
        MainScreenManager.getInstance().switchScreen(102);
        waitFor(102);
        searchPoisByName("Museo");
        keys(new int[] {-2, -2, -7});               // the third row, Back to the form
        waitFor(10221);
        tap(25, 180);                               // Search again
        waitFor(109);
        assertEquals(500, MainScreenManager.getInstance().engine.getCurrentIndex());
        assertTrue("exception", output.toString().indexOf("Exception", from) < 0);
    }

    /**
     * Points of interest "de", the next page while the map service is held back: ad balloons show
     * over the list and go by themselves; then Drive to on the page's row routes to that row's
     * place, not to an ad.
     */
    @Test
    public void ha_driveToARowAfterTheBalloonsHaveGone() throws Exception {
        key(-7);                                    // Back to the form, in Madrid
        waitFor(10221);
        tap(90, 69);
        type("de");
        tap(25, 180);
        waitFor(109);
        for (int i = 0; i < 4; i++) {               // the stand-in's four workers wait 8 s
            service.getExecutor().execute(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(8000);
                    } catch (InterruptedException e) {
                    }
                }
            });
        }
        command(61);                                // next page
        assertTrue("no balloon", Screen.activeOverlay != null && !Screen.activeOverlay.isHidden());
        for (long end = System.currentTimeMillis() + 15000; !Screen.activeOverlay.isHidden() && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertTrue("balloon still shown", Screen.activeOverlay.isHidden());
        TreeNode row = null;
        for (long end = System.currentTimeMillis() + 15000; (row == null || !(row.value instanceof PlaceRecord)) && System.currentTimeMillis() < end; Thread.sleep(200)) {
            row = MainScreenManager.getInstance().engine.getCurrentLabelInfo();     // the page comes
        }
        assertTrue("balloon shown again", Screen.activeOverlay.isHidden());
        Location place = ((PlaceRecord) row.value).getExtraData();
        RouteResult before = game().currentRoute;
        command(800006);                            // Drive to
        for (long end = System.currentTimeMillis() + 10000; game().currentRoute == before && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        RouteResult route = game().currentRoute;
        assertNotSame(before, route);
        assertTrue("route end " + route.points[route.points.length - 1] + ", place " + place, route.points[route.points.length - 1].distanceTo(place) < 30);
    }

    /** The start asks the map service for the friends (the friends service id is kept): Favorites > Friends (1272) lists them. */
    @Test
    public void i_friendsRequested() throws Exception {
        MainScreenManager.getInstance().switchScreen(1272);
        waitFor(1272);
        for (long end = System.currentTimeMillis() + 10000; MainScreenManager.getInstance().engine.findItem(500) == null && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertTrue("no friends request", output.toString().indexOf("RQII/friends") >= 0);
        assertNotNull("no friends listed", MainScreenManager.getInstance().engine.findItem(500));
    }

    /**
     * Search > Offers (1024): the first offer's Menu > More information > Description shows its
     * text; then the focused offer's Call counts a call (action 3) for that offer. Reopened on
     * the next offer, which has only a description, More information's entries are that offer's.
     */
    @Test
    public void q_offerDescriptionShowsItsTextAndACallIsCounted() throws Exception {
        command(301);
        waitFor(101);
        command(25);
        waitFor(1024);
        AdItem offer = (AdItem) MainScreenManager.getInstance().engine.getCurrentLabelInfo().value;
        String text = offer.getField(2);
        keys(new int[] {-5, -4, -2, -6});           // Web site comes first, then Description
        assertTrue(text, text.endsWith(" near you."));
        assertEquals(text, MainScreenManager.getInstance().engine.findItem(1999).getText());
        key(-7);                                    // Ok
        long calls = count(offer.getField(25), 3);
        command(800004);                            // Call
        assertEquals("calls counted", calls + 1, count(offer.getField(25), 3));
        key(-2);
        command(301);
        waitFor(101);
        command(25);
        waitFor(1024);
        AdItem next = (AdItem) MainScreenManager.getInstance().engine.getCurrentLabelInfo().value;
        assertNotSame(offer, next);
        keys(new int[] {-5, -4, -6});               // its first entry: Description, its only one
        assertEquals(next.getField(2), MainScreenManager.getInstance().engine.findItem(1999).getText());
    }

    /** The count of that action the usage report keeps for the ad with that id. */
    private static long count(String adId, int action) throws Exception {
        Field records = StatsReporter.class.getDeclaredField("recordsByKey");
        records.setAccessible(true);
        for (Enumeration kinds = ((Hashtable) records.get(game().listStore)).elements(); kinds.hasMoreElements();) {
            for (Enumeration ads = ((Hashtable) kinds.nextElement()).elements(); ads.hasMoreElements();) {
                AdStats stats = (AdStats) ads.nextElement();
                if (stats.category == 0 && stats.key == Long.parseLong(adId)) {
                    return stats.counts[action];
                }
            }
        }
        return 0;
    }

    /** Whether a row of the stored sponsor image is drawn, centred, on the screen as it is now. */
    private static boolean sponsorOnScreen() {
        Image sponsor = AppStorage.getInstance().loadSponsorImage("sponsorship_portrait.png");
        KeyCanvas canvas = MainScreenManager.getGameState();
        if (sponsor == null || canvas == null) {
            return false;
        }
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        int w = sponsor.getWidth();
        int[] row = new int[w];
        int[] line = new int[w];
        sponsor.getRGB(row, 0, w, 0, sponsor.getHeight() / 2, w, 1);
        for (int y = 0; y < screen.getHeight(); y++) {
            screen.getRGB(line, 0, w, (screen.getWidth() - w) / 2, y, w, 1);
            if (Arrays.equals(row, line)) {
                return true;
            }
        }
        return false;
    }

    private static MapController game() {
        return MainScreenManager.getInstance().game;
    }
}
