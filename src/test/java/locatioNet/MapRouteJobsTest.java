package locatioNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testhost.Host.*;

import java.net.Socket;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testhost.NewUserRun;
import unnamed.AnimatedImageItem;
import unnamed.MainScreenManager;
import unnamed.Payload2;
import unnamed.RouteList;
import unnamed.SimpleMenuItem;
import unnamed.Widget2;

/**
 * The map, route, navigation and weather jobs in one run of the program from a new user's start.
 * Menu and button choices are given to the shown screen as the commands its items carry.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapRouteJobsTest extends NewUserRun {

    /** Main menu > Map (1100) shows the map with its soft-key bar. */
    @Test
    public void a_mapOpensWithItsSoftKeys() throws Exception {
        command(800007);
        waitFor(1100);
        assertNotNull("no map", MainScreenManager.getInstance().engine.findItem(1001));
        assertNotNull("no Back soft key", MainScreenManager.getInstance().engine.findItem(300));
    }

    /** Map > shortcut panel (right soft key), Map type tab, radar option: the radar shows (12641), its scale (10) as wide as the screen and its arrow (3) centred across it. */
    @Test
    public void b_radarFromTheMapShortcutPanel() throws Exception {
        int[] path = {-7, -1, -4, -4, -2, -4, -4, -4, -5};
        for (int i = 0; i < path.length; i++) {
            keys(new int[] {path[i]});
            Thread.sleep(800);
        }
        waitFor(12641);
        int screenWidth = MainScreenManager.getInstance().engine.getMenuLabel();
        assertEquals(screenWidth, ((AnimatedImageItem) MainScreenManager.getInstance().engine.findItem(10)).frames[0].getWidth2());
        AnimatedImageItem arrow = (AnimatedImageItem) MainScreenManager.getInstance().engine.findItem(3);
        assertEquals(screenWidth / 2, arrow.posX + arrow.frames[0].getWidth2() / 2, 1);
        command(300);
        waitFor(1100);
    }

    /** Map centre as start and destination, Calculate route: the stand-in's route is listed (113), Expand lists the start's legs, the route's summary in the list above its rows, Expand on the destination keeps it focused; Back returns. */
    @Test
    public void c_routeFromTheMapIsListed() throws Exception {
        command(5000);
        command(5001);
        waitFor(1121);
        command(108);
        waitFor(113);
        Thread.sleep(1000);
        assertTrue(MainScreenManager.getInstance().engine.findItem(500).getText().indexOf("Start") >= 0);
        command(6300);                              // Expand: the start's legs are listed under it
        assertEquals("0", ((Payload2) MainScreenManager.getInstance().engine.findItem(501).getValue()).description);
        for (long end = System.currentTimeMillis() + 5000; summaryAboveRow() != 0 && System.currentTimeMillis() < end;) {
            Thread.sleep(200);                      // the list is laid out again when next painted
        }
        assertEquals("summary not above row", 0, summaryAboveRow());
        key(-1);                                    // Up wraps to the destination
        int destination = MainScreenManager.getInstance().engine.getCurrentIndex();
        command(6300);                              // Expand there: the destination stays focused, its entry reads Collapse
        assertEquals(destination, MainScreenManager.getInstance().engine.getCurrentIndex());
        assertEquals("Collapse", ((SimpleMenuItem) MainScreenManager.getInstance().engine.findItem(120)).collectItems(6300)[0].getText());
        key(-7);                                    // Back
        waitFor(1121);
    }

    /** The first row that the route summary (62) does not stand above, or 0. */
    private static int summaryAboveRow() {
        Widget2 summary = MainScreenManager.getInstance().engine.findItem(62);
        for (int id = 500; MainScreenManager.getInstance().engine.findItem(id) != null; id++) {
            Widget2 row = MainScreenManager.getInstance().engine.findItem(id);
            if (summary.posY + summary.height > row.posY) {
                return id;
            }
        }
        return 0;
    }

    /** A destination texted to the phone (LNT#2) opens the route screen; driven, then Walk to: listed with walking time. */
    @Test
    public void ca_walkingRouteTakesWalkingTime() throws Exception {
        Socket s = new Socket("127.0.0.1", 20504);
        s.getOutputStream().write("+15550100 LNT#2#40.4530#-3.6883#Estadio Bernabeu\n".getBytes("UTF-8"));
        s.close();
        waitFor(1121);
        RouteList driving = calculateRoute();
        command(300);
        waitFor(1121);
        command(113);
        RouteList walking = calculateRoute();
        assertEquals(driving.distance, walking.distance);
        assertEquals(driving.duration + " s driving, walking " + walking.duration, 8.0, Double.parseDouble(walking.duration) / Double.parseDouble(driving.duration), 0.1);
    }

    private static RouteList calculateRoute() throws Exception {
        RouteList before = MainScreenManager.getInstance().game.mapTracker;
        command(108);
        for (long end = System.currentTimeMillis() + 20000; MainScreenManager.getInstance().game.mapTracker == before && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        waitFor(113);
        return MainScreenManager.getInstance().game.mapTracker;
    }

    /** Navigation demo: the route is driven on the map (1103), Arrows shows navigation (111). */
    @Test
    public void d_navigationDemoShowsArrows() throws Exception {
        command(300);
        waitFor(1121);
        command(102);
        waitFor(1103);
        command(30);
        waitFor(111);
        assertNotNull(MainScreenManager.getInstance().engine.findItem(1002));
    }

    /** Map > weather here (1023) > Search: the forecast days are listed (10231). */
    @Test
    public void e_weatherFromTheMapIsForecast() throws Exception {
        command(301);
        waitFor(101);
        command(800007);
        waitFor(1100);
        command(5045);
        waitFor(1023);
        command(108);
        waitFor(10231);
        for (long end = System.currentTimeMillis() + 5000; MainScreenManager.getInstance().engine.findItem(504) == null && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        assertNotNull("no forecast days", MainScreenManager.getInstance().engine.findItem(504));
    }
}
