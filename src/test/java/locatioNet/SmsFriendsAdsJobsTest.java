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
import unnamed.MainScreenManager;
import unnamed.Widget2;

/**
 * The SMS, favourites, friends and general settings jobs, one after the other in one run of the
 * program from a new user's start (sign-in, terms, regional settings): keys and taps on the
 * canvas, text typed into the program's text boxes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsFriendsAdsJobsTest extends NewUserRun {

    /** What the program and the stand-ins print ([sms] sent messages, [map] usage reports). */
    private static final ByteArrayOutputStream out = captureOutput();

    /** A place texted to the phone while the program runs opens in the SMS result list. */
    @Test
    public void a_placeReceivedBySmsOpensItsResultList() throws Exception {
        Socket s = new Socket("127.0.0.1", 20504);
        s.getOutputStream().write("+15550100 LNT#1#40.4168#-3.7038#Puerta del Sol\n".getBytes("UTF-8"));
        s.close();
        waitFor(10227);
        assertNotNull("no row for the place", MainScreenManager.getInstance().engine.findItem(500));
    }

    /** Options > Add to favorites names the place; Favorites > My places (114) lists it. */
    @Test
    public void b_placeFromSmsAddedToFavourites() throws Exception {
        keys(new int[] {-5, -5, -2, -2, -2, -2, -5});
        type("Puerta del Sol");
        keys(new int[] {-5, -2, -5});
        waitFor(101);
        openMyPlaces();
        assertTrue(MainScreenManager.getInstance().engine.findItem(500).getText().indexOf("Puerta del Sol") >= 0);
        assertTrue("row not drawn focused", FormsAndListsJobsTest.focused(MainScreenManager.getInstance().engine.findItem(500)));
    }

    /** Tools > SMS (1164): a phone number and Send hand the message to the phone; Menu > Clear empties the number. */
    @Test
    public void c_smsSentToAPhoneNumber() throws Exception {
        keys(new int[] {-5, -1, -5});
        waitFor(101);
        tap(58, 136);
        waitFor(116);
        keys(new int[] {-2, -2, -2, -2, -5});
        waitFor(1164);
        tap(80, 89);
        type("+15550199");
        tap(20, 115);
        Thread.sleep(1500);
        synchronized (out) {
            assertTrue(out.toString("UTF-8").indexOf("[sms] to sms://+15550199: ") >= 0);
        }
        keys(new int[] {-5, -6});                   // Menu > Clear
        assertEquals("number not cleared", "", MainScreenManager.getInstance().engine.findItem(5).getText());
    }

    /** Favorites > Friends (1272) lists the friends the map service reports. */
    @Test
    public void d_friendsListed() throws Exception {
        keys(new int[] {-5, -1, -5});
        waitFor(101);
        tap(122, 136);
        waitFor(127);
        keys(new int[] {-2, -2, -5});
        waitFor(1272);
        Widget2 third = null;
        for (long end = System.currentTimeMillis() + 10000; third == null && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
            third = MainScreenManager.getInstance().engine.findItem(502);
        }
        assertNotNull("three friends expected", third);
    }

    /** Tools > Settings > General settings (1165): a box below the fold is reached and applied. */
    @Test
    public void e_generalSettingApplied() throws Exception {
        keys(new int[] {-5, -1, -5});
        waitFor(101);
        tap(58, 136);
        waitFor(116);
        keys(new int[] {-1, -1, -1, -5});
        waitFor(1169);
        keys(new int[] {-2, -2, -5});
        waitFor(1165);
        tap(80, 94);
        keys(new int[] {-2, -2, -2, -2, -2, -2});
        tap(25, 180);
        Thread.sleep(1000);
        assertEquals("'Allow sending by SMS' not applied", 0, MainScreenManager.getInstance().game.settings.gridWidth);
    }
}
