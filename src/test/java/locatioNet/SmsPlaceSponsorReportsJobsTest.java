package locatioNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testhost.Host.*;

import java.io.ByteArrayOutputStream;
import java.net.Socket;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testhost.NewUserRun;
import unnamed.AppStorage;
import unnamed.Location;
import unnamed.MainScreenManager;
import unnamed.MapView;

/**
 * A place texted to the phone, the sponsor the map service names and the usage reports, one after
 * the other in one run of the program from a new user's start; the last test exits the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsPlaceSponsorReportsJobsTest extends NewUserRun {

    /** What the program and the stand-ins print ([sms] sent messages, [map] usage reports). */
    private static final ByteArrayOutputStream out = captureOutput();

    private static void receiveSms(String sender) throws Exception {
        Socket s = new Socket("127.0.0.1", 20504);
        s.getOutputStream().write((sender + " LNT#1#40.4138#-3.6921#Museo del Prado\n").getBytes("UTF-8"));
        s.close();
        waitFor(10227);
    }

    private static boolean printed(String text) throws Exception {
        synchronized (out) {
            return out.toString("UTF-8").indexOf(text) >= 0;
        }
    }

    /** The SMS result list (10227) lists the place under its name; Options > Map sends the map to it. */
    @Test
    public void a_smsPlaceListedByNameAndOpenedOnTheMap() throws Exception {
        receiveSms("+15550100");
        assertTrue(MainScreenManager.getInstance().engine.findItem(500).getText().indexOf("Museo del Prado") >= 0);
        keys(new int[] {-5, -5, -2, -2, -5});
        waitFor(1100);
        MapView map = MainScreenManager.getInstance().game.routeManager;
        Location place = MainScreenManager.getInstance().game.smsItem.extraData;
        Location center = map.getCenter();
        // The eased move leaves its last step of at most a pixel undone.
        assertEquals("map not sent east to the place", place.x, center.x + map.scrollDx, map.pixelScale + 1);
        assertEquals("map not sent north to the place", place.y, center.y + map.scrollDy, map.pixelScale + 1);
    }

    /** Options > Send by SMS (11641) sends the place's position and name; a sender without "+" keeps its whole number. */
    @Test
    public void b_smsPlaceSentOnWithItsNameAndPosition() throws Exception {
        receiveSms("15550100");
        assertTrue(MainScreenManager.getInstance().game.smsItem.title.indexOf("15550100") >= 0);
        keys(new int[] {-5, -5, -2, -2, -2, -2, -2, -5});
        waitFor(11641);
        type(5, "+15550199");
        tap(20, 143);
        Thread.sleep(1500);
        assertTrue(printed(": LNT#1#40.41") && printed("#-3.69") && printed("#Museo del Prado"));
    }

    /** The sponsor the service names at start-up is kept: its id in the profile, its two images stored. */
    @Test
    public void c_sponsorTakenIntoTheProfile() throws Exception {
        assertEquals("39", MainScreenManager.getInstance().game.settings.sponsorId);
        assertNotNull(AppStorage.getInstance().loadSponsorImage("sponsorship_portrait.png"));
        assertNotNull(AppStorage.getInstance().loadSponsorImage("sponsorship_landscape.png"));
    }

    /** Exit (304, Yes) sends the counted sponsor exposure to the service before the program ends. */
    @Test
    public void d_usageReportReceivedAfterExit() throws Exception {
        keys(new int[] {-5, -1, -5});
        waitFor(101);
        keys(new int[] {-6, -6});
        for (long end = System.currentTimeMillis() + 20000; !printed("[map] usage report") && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        assertTrue(printed("SponsorshipId_0=39, SponsorshipActualExposureTimes_0=1"));
    }
}
