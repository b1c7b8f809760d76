package locatioNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testhost.Host.*;

import java.net.Socket;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testhost.NewUserRun;
import unnamed.LayoutContainer;
import unnamed.Location;
import unnamed.MainScreenManager;
import unnamed.MapController;
import unnamed.MapView;
import unnamed.Payload2;
import unnamed.PlaceRecord;
import unnamed.ScaleBarItem;
import unnamed.SimpleMenuItem;
import unnamed.UtmConverter;

/**
 * The navigation demo and the jobs that move the map, in one run of the program from a new
 * user's start: menu entries given to the shown screen as the commands they carry, keys and taps.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuidanceMapJobsTest extends NewUserRun {

    /**
     * Map centre as start, a texted place as destination (1121), Navigation demo: the guidance map
     * (1103) follows the drive, Arrows (111) counts the distance down to the arrival, and Map
     * leaves for the map, no longer following.
     */
    @Test
    public void a_demoOfAShortRouteReachesArrivalAndReturnsToTheMap() throws Exception {
        command(800007);
        waitFor(1100);
        command(5000);
        Socket s = new Socket("127.0.0.1", 20504);
        s.getOutputStream().write("+15550100 LNT#2#40.42130#-3.69790#Mercado de San Anton\n".getBytes("UTF-8"));
        s.close();
        waitFor(1121);
        command(102);
        waitFor(1103);
        Location before = map().getCenter();
        Thread.sleep(2000);
        assertFalse("the guidance map does not move", before.equals(map().getCenter()));
        command(30);
        waitFor(111);
        int first = metres(text(1006));
        Thread.sleep(3000);
        assertTrue("the distance left does not go down from " + first, metres(text(1006)) < first);
        for (long end = System.currentTimeMillis() + 60000; game().isNavigating() && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertFalse("arrival not reached", game().isNavigating());
        assertEquals("Arrival", text(1002));
        key(-6);
        waitFor(1103);
        assertFalse(map().trackingUser);
    }

    /** Map: the left arrow key moves the map west. */
    @Test
    public void b_arrowKeyPansTheMap() throws Exception {
        command(301);
        waitFor(101);
        command(800007);
        waitFor(1100);
        int x = map().getCenter().x;
        key(-3);
        Thread.sleep(1000);
        assertTrue(map().getCenter().x < x);
    }

    /** Map, shortcut panel (right soft key), two levels in by the arrow keys, centre key: the map zooms. */
    @Test
    public void c_zoomLevelChosenByKeysInTheShortcutPanel() throws Exception {
        int[] scales = ScaleBarItem.getDistanceTable();
        int level = 0;
        while (scales[level] != map().scale) {
            level++;
        }
        keys(new int[] {-7, -4, -4, -5});
        Thread.sleep(1000);
        assertEquals(scales[level - 2], map().scale);
    }

    /** Address search result (104), Map: the map centres on the address. */
    @Test
    public void d_mapOnAResultCentresOnIt() throws Exception {
        command(301);
        waitFor(101);
        tap(58, 79);
        waitFor(102);
        keys(new int[] {-5});
        waitFor(1021);
        tap(90, 74);
        keys(new int[] {-2, -5});
        tap(90, 128);
        type("Calle de Cuchilleros");
        tap(90, 177);
        type("17");
        keys(new int[] {-2, -2});
        tap(25, 180);
        waitFor(104);
        Location place = ((PlaceRecord) MainScreenManager.getInstance().engine.getCurrentLabelInfo().value).getExtraData();
        command(800007);
        waitFor(1100);
        assertNear(place, map().getCenter());
    }

    /** Main menu, Map again: the result's notice shows and goes, then the centre key opens the map's Menu (120). */
    @Test
    public void da_centreKeyOpensTheMenuOnceTheResultNoticeIsGone() throws Exception {
        command(301);
        waitFor(101);
        command(800007);
        waitFor(1100);
        assertTrue("no notice", MainScreenManager.getInstance().engine.findItem(2000) != null);
        Thread.sleep(4000);
        assertTrue("notice still shown", MainScreenManager.getInstance().engine.findItemIn(2000, true) == null);
        key(-5);
        assertTrue("menu not open", ((SimpleMenuItem) MainScreenManager.getInstance().engine.findItem(120)).expanded);
        key(-7);
    }

    /** Select coordinates (126), a typed latitude, Show on map: the map centres on the coordinate; a rejected field gets its accepted text back. */
    @Test
    public void e_typedCoordinateIsShown() throws Exception {
        command(301);
        waitFor(101);
        command(28);
        waitFor(126);
        type(8, "40");
        type(9, "24");
        double lat = 40 + 24 / 60.0 + number(10) / 3600.0;
        double lon = -(3 + number(6) / 60.0 + number(7) / 3600.0);
        assertEquals(-3, number(5));
        String seconds = text(10);
        type(10, "75");                             // out of range: the dialog's OK (18) puts the accepted text back
        command(18);
        assertEquals(seconds, text(10));
        command(12);
        waitFor(1100);
        long[] utm = new long[4];
        UtmConverter.toUtm(lon, lat, utm, 0);
        Location typed = new Location();
        typed.x = (int) utm[0];
        typed.y = (int) utm[1];
        assertNear(typed, map().getCenter());
    }

    /** Route list (113), a stop in focus, Map: the map centres on that stop. */
    @Test
    public void f_mapFromTheRouteListShowsTheStop() throws Exception {
        command(5000);
        Socket s = new Socket("127.0.0.1", 20504);
        s.getOutputStream().write("+15550100 LNT#2#40.4138#-3.6921#Museo del Prado\n".getBytes("UTF-8"));
        s.close();
        waitFor(1121);
        command(108);
        waitFor(113);
        key(-2);
        Location stop = ((Payload2) MainScreenManager.getInstance().engine.getCurrentLabelInfo().value).owner;
        command(800007);
        waitFor(1100);
        assertNear(stop, map().getCenter());
    }

    /** Two favourites, the second chosen in Favorites > My places (114), Map: the shortcut panel's favourite is the second. */
    @Test
    public void g_favouriteChosenForTheShortcutPanel() throws Exception {
        command(5010);
        type("Cafe");
        keys(new int[] {-3, -3, -3, -3, -3});
        command(5010);
        type("Bar");
        command(301);
        waitFor(101);
        openMyPlaces();
        key(-2);
        command(800007);
        waitFor(1100);
        assertEquals(1, game().selectedFavorite);
    }

    /** Map > Menu > Coordinates on: the panel (2012) shows the position's latitude; Coordinates off removes it. */
    @Test
    public void h_coordinatesOnShowTheLatitudeAndOffRemoveIt() throws Exception {
        command(37);
        Thread.sleep(1000);
        LayoutContainer panel = (LayoutContainer) MainScreenManager.getInstance().engine.findItem(2012);
        assertEquals("LAT: " + UtmConverter.currentPositionStrings(true)[0], panel.getItemAt(0).getText());
        assertTrue("panel off the screen at " + panel.posX, panel.posX > 0 && panel.posX + panel.width <= MainScreenManager.getScreenWidth());
        command(37);
        assertNull(MainScreenManager.getInstance().engine.findItem(2012));
    }

    private static MapView map() {
        return game().routeManager;
    }

    private static MapController game() {
        return MainScreenManager.getInstance().game;
    }

    private static String text(int id) {
        return MainScreenManager.getInstance().engine.findItem(id).getText();
    }

    private static int number(int id) {
        return Integer.parseInt(text(id));
    }

    /** A distance shown as "389 m" or "1.2 km", in metres. */
    private static int metres(String s) {
        String[] parts = s.trim().split(" ");
        return (int) (Double.parseDouble(parts[0]) * (parts[1].equals("km") ? 1000 : 1));
    }

    /** Within two pixels of the map (an eased move leaves its last part under a pixel). */
    private static void assertNear(Location expected, Location actual) {
        int slack = (int) (2 * map().pixelScale);
        assertTrue(expected + " vs " + actual, Math.abs(expected.x - actual.x) <= slack && Math.abs(expected.y - actual.y) <= slack);
    }
}
