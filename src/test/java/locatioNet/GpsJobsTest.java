package locatioNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static testhost.Host.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testhost.NewUserRun;
import unnamed.FriendListItem;
import unnamed.Location;
import unnamed.MainScreenManager;
import unnamed.MapController;
import unnamed.MediaPlayerThread;
import unnamed.PlaceRecord;
import unnamed.RouteResult;
import unnamed.SimpleMenuItem;
import unnamed.UtmConverter;

/**
 * The GPS jobs in one run of the program from a new user's start, with BlueCove's emulated
 * Bluetooth stack (EmuServer) and the GPS receiver stand-in started beside it as run.sh starts
 * them. The receiver drives its track from the moment the program connects: 10 s still, east
 * along one street to Paseo de la Castellana, north past the speed camera, 300 m off the way and
 * back, and on to the Gasolinera Castellana, where it stops.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GpsJobsTest extends NewUserRun {

    private static final String TRACK = "speed 108\n40.43700 -3.70500\nwait 10\n40.44250 -3.69050\n40.44250 -3.68700\n40.44700 -3.69050\n";

    private static Process emulator;
    private static Process receiver;
    /** Every voice prompt the program queues, in order. */
    private static final Vector prompts = new Vector();
    private static RouteResult route;

    @BeforeClass
    public static void startReceiver() throws Exception {
        Process[] started = startGpsReceiver(TRACK);
        emulator = started[0];
        receiver = started[1];
        Field queue = MediaPlayerThread.class.getDeclaredField("queue");
        queue.setAccessible(true);
        queue.set(MediaPlayerThread.getInstance(), new Vector() {
            public synchronized void addElement(Object names) {
                prompts.addElement(((String[]) names)[0]);
                super.addElement(names);
            }
        });
    }

    @AfterClass
    public static void stopReceiver() {
        receiver.destroy();
        emulator.destroy();
    }

    /** Tools > Bluetooth GPS search (1163) finds the receiver; picked, it is the GPS, set and read. */
    @Test
    public void a_scanFindsAndConnectsTheReceiver() throws Exception {
        connectGps();
        assertTrue(game().settings.cellTitle, game().settings.cellTitle.matches("btspp://[0-9A-F]{12}:1"));
        for (long end = System.currentTimeMillis() + 10000; game().getMapStatus() != 2 && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertEquals("GPS status", 2, game().getMapStatus());
    }

    /** GPS status (1166) shows the fix with the receiver's HDOP; its buttons show the constellation (1167) and the signals (1168). */
    @Test
    public void b_statusScreensShowTheReceiversSentences() throws Exception {
        command(68);
        waitFor(1166);
        assertEquals("40.437", MainScreenManager.getInstance().engine.findItem(202).getText().substring(0, 6));
        assertEquals("accuracy (HDOP)", "1.1", MainScreenManager.getInstance().engine.findItem(206).getText());
        command(207);
        waitFor(1167);
        assertNotNull("no sky plot", MainScreenManager.getInstance().engine.findItem(200));
        assertEquals("satellites in view", 8, game().getSatellites().count());
        command(300);
        waitFor(1166);
        command(208);
        waitFor(1168);
        assertNotNull("no signal chart", MainScreenManager.getInstance().engine.findItem(200));
        int inUse = 0;
        for (int i = 0; i < game().getSatellites().count(); i++) {
            inUse += game().getSatellites().getSatellite(i).active ? 1 : 0;
        }
        assertTrue("satellites in use: " + inUse, inUse > 0 && inUse < 8);
        command(301);
        waitFor(101);
    }

    /** Map, north up: the map is centred on the GPS position and moves with it. */
    @Test
    public void c_mapFollowsThePosition() throws Exception {
        command(800007);
        waitFor(1100);
        command(15);
        for (long end = System.currentTimeMillis() + 10000; game().getSpeed() == 0 && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        Thread.sleep(1000);
        Location first = new Location(game().routeManager.viewCenter);
        assertTrue(first.distanceTo(game().getGpsFix().coord) < 100);
        Thread.sleep(3000);
        assertTrue("the map did not move", first.distanceTo(game().routeManager.viewCenter) > 50);
        assertTrue(game().routeManager.viewCenter.distanceTo(game().getGpsFix().coord) < 100);
    }

    /** Map following the GPS while driving, shortcut panel: Speed camera reports, Mobile camera in my direction: the service gets the report. */
    @Test
    public void ca_cameraReportedFromTheShortcutPanel() throws Exception {
        ByteArrayOutputStream out = captureOutput();
        keys(new int[] {-7, -1, -4, -4, -4, -4, -2, -4, -5});
        Thread.sleep(1000);
        assertTrue(out.toString(), out.toString().contains("speed camera report: Type Mobile, Direction F"));
    }

    /** A destination texted to the phone opens the route screen (1121) from the GPS position; Navigate: guided on 111. */
    @Test
    public void d_routeFromTheGpsPositionIsGuided() throws Exception {
        Socket s = new Socket("127.0.0.1", 20504);
        s.getOutputStream().write("+15550100 LNT#2#40.44700#-3.69050#Gasolinera Castellana\n".getBytes("UTF-8"));
        s.close();
        waitFor(1121);
        Location start = new Location(game().getGpsFix().coord);
        command(107);
        waitFor(118);
        for (long end = System.currentTimeMillis() + 10000; MainScreenManager.getInstance().engine.findItem(307) == null && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        command(307);
        waitFor(1103);
        command(30);
        waitFor(111);
        route = game().currentRoute;
        assertTrue("route start " + route.points[0] + ", GPS " + start, route.points[0].distanceTo(start) < 150);
    }

    /** On the way: the distance left goes down, the next instruction changes past the corner, prompts are queued. */
    @Test
    public void e_guidanceFollowsTheFixes() throws Exception {
        int code = game().pendingEvent.code;
        int left = remaining();
        Thread.sleep(3000);
        assertTrue(remaining() + " after " + left, remaining() < left - 30);
        for (long end = System.currentTimeMillis() + 60000; game().pendingEvent.code == code && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertTrue("instruction unchanged", game().pendingEvent.code != code);
        assertTrue("no prompt queued", prompts.size() > 0);
    }

    /** The speed camera ahead on the route, fetched from the service, is announced (prompt 53, then 150 close by). */
    @Test
    public void f_speedCameraAnnounced() throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !prompts.contains("053.mp3") && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertTrue(prompts.toString(), prompts.contains("053.mp3"));
    }

    /** Leaving the route: reported lost (prompt 49) and a new route is fetched from where the receiver is. */
    @Test
    public void g_leavingTheRouteReroutes() throws Exception {
        for (long end = System.currentTimeMillis() + 40000; game().currentRoute == route && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertNotSame("no new route", route, game().currentRoute);
        assertTrue(prompts.toString(), prompts.contains("049.mp3"));
        double[] off = UtmConverter.toLatLon(game().currentRoute.points[0]);
        assertTrue("new route from " + off[0] + " " + off[1], off[1] > -3.6895);
    }

    /** Back on the way to the end: arrival stops the guidance. */
    @Test
    public void h_arrivalEndsTheGuidance() throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !game().isPaused() && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertTrue("guidance still running", game().isPaused());
        assertTrue(game().getGpsFix().coord.distanceTo(game().currentRoute.points[game().currentRoute.points.length - 1]) < 30);
    }

    /** Search > Points of interest, a result's Drive to: the route starts at the GPS position. */
    @Test
    public void i_driveToAResultRoutesFromTheGps() throws Exception {
        MainScreenManager.getInstance().switchScreen(101);
        waitFor(101);
        tap(58, 79);
        waitFor(102);
        searchPoisByName("Cuatro Torres");
        tap(60, 100);
        RouteResult before = game().currentRoute;
        command(800006);
        for (long end = System.currentTimeMillis() + 10000; game().currentRoute == before && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        assertNotSame(before, game().currentRoute);
        assertTrue(game().currentRoute.points[0].distanceTo(game().getGpsFix().coord) < 30);
    }

    /** Map > Menu > Centre map > Drive to with a GPS fix: the route runs from the GPS position to the map's centre and the guidance view opens. */
    @Test
    public void ia_driveToTheMapCentreIsGuided() throws Exception {
        MainScreenManager.getInstance().switchScreen(101);
        waitFor(101);
        command(800007);
        waitFor(1100);
        keys(new int[] {-4, -4, -4, -1, -1});
        Location centre = game().routeManager.getCenter();
        int guidance = game().settings.mapScreenId;
        RouteResult before = game().currentRoute;
        command(800006);
        waitFor(guidance);
        RouteResult route = game().currentRoute;
        assertNotSame(before, route);
        assertTrue(route.points[0].distanceTo(game().getGpsFix().coord) < 30);
        assertTrue("route end " + route.points[route.points.length - 1] + ", centre " + centre, route.points[route.points.length - 1].distanceTo(centre) < 30);
    }

    /** On the guided map (1103), Menu > Pause navigation: the map's Menu then offers Continue navigation. */
    @Test
    public void iaa_pauseOnTheGuidedMapOffersContinue() throws Exception {
        MainScreenManager.getInstance().switchScreen(1103);
        waitFor(1103);
        command(12);                                // Pause navigation
        assertNotNull("no Continue navigation", ((SimpleMenuItem) MainScreenManager.getInstance().engine.findItem(120)).collectItems(6));
    }

    /** The result list's place on the map, Main menu, Map again: its pin's notice shows, and its Drive to routes to that place. */
    @Test
    public void ib_driveToFromAPinsNoticeRoutesToItsPlace() throws Exception {
        MainScreenManager.getInstance().switchScreen(109);
        waitFor(109);
        tap(60, 100);
        Location place = ((PlaceRecord) MainScreenManager.getInstance().engine.getCurrentLabelInfo().value).getExtraData();
        command(800007);
        waitFor(1100);
        command(301);
        waitFor(101);
        command(800007);
        waitFor(1100);
        assertNotNull("no notice", MainScreenManager.getInstance().engine.findItem(2000));
        RouteResult before = game().currentRoute;
        command(8000061);                           // the notice's Drive to
        for (long end = System.currentTimeMillis() + 10000; game().currentRoute == before && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        RouteResult route = game().currentRoute;
        assertNotSame(before, route);
        assertTrue("route end " + route.points[route.points.length - 1] + ", place " + place, route.points[route.points.length - 1].distanceTo(place) < 30);
    }

    /** Friends (1272) > Send my position: the service then lists the user at the GPS position (the list is refreshed after 30 s at the soonest). */
    @Test
    public void j_sendMyPositionSendsTheGpsPosition() throws Exception {
        MainScreenManager.getInstance().switchScreen(1272);
        waitFor(1272);
        long shown = System.currentTimeMillis();
        command(42);
        Thread.sleep(Math.max(0, shown + 31000 - System.currentTimeMillis()));
        command(96);
        FriendListItem me = null;
        for (long end = System.currentTimeMillis() + 10000; me == null && System.currentTimeMillis() < end; Thread.sleep(200)) {
            if (game().secondaryRequest != null && game().secondaryRequest.items != null) {
                for (int i = 0; i < game().secondaryRequest.items.length; i++) {
                    FriendListItem f = (FriendListItem) game().secondaryRequest.items[i];
                    if (f != null && f.serializeSlots()) {
                        me = f;
                    }
                }
            }
        }
        assertNotNull("the user is not listed", me);
        assertTrue(me.getExtraData().distanceTo(game().getGpsFix().coord) < 30);
    }

    private static MapController game() {
        return MainScreenManager.getInstance().game;
    }

    private static int remaining() {
        return game().lastMapEvent;
    }
}
