package locatioNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testhost.Host.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testhost.NewUserRun;
import unnamed.MainScreenManager;
import unnamed.Widget2;

/**
 * One program start for a new user, through the map service stand-in; then the main menu (101),
 * its favourites menu (127), a help page (117) and the premium offer (128) with its terms (1281)
 * are used in turn, each test going on from the screen the previous one left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuAccountJobsTest extends NewUserRun {

    /** A tap on the right column of the main menu opens it; back on 101 the icon keeps the focus. */
    @Test
    public void a_mainMenuRightColumnAndFocus() throws Exception {
        Thread.sleep(3000);
        tap(5);
        assertTrue("favourites menu (127) not opened by a tap", waitFor(127, 5000));
        key(-6);
        assertTrue(waitFor(101, 5000));
        Thread.sleep(500);
        assertEquals("focus not restored on 101", 5, MainScreenManager.getInstance().engine.getCurrentIndex());
    }

    /** Tools, Help, Terms: the help page text comes from the service. */
    @Test
    public void b_helpPage() throws Exception {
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
        key(-6);
        assertTrue(waitFor(119, 5000));
        key(-6);
        assertTrue(waitFor(116, 5000));
    }

    /** The free account is offered premium services (128) and can read their terms (1281). */
    @Test
    public void c_premiumOfferAndTerms() throws Exception {
        Thread.sleep(1000);
        tap(9);
        assertTrue("premium offer (128) not opened", waitFor(128, 5000));
        assertTrue("premium permission granted to a free account", MainScreenManager.getInstance().game.checkAllowed(2000100) != 1);
        key(-2);
        tap(506);
        assertTrue("premium terms (1281) not opened", waitFor(1281, 5000));
    }
}
