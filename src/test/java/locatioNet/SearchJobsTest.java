package locatioNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testhost.Host.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testhost.NewUserRun;
import unnamed.MainScreenManager;
import unnamed.SimpleMenuItem;

/**
 * The search jobs from the main menu, by taps and keys as a user gives them (176x220 screen),
 * answered by the map service stand-in: address search, POI search, an item's details.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchJobsTest extends NewUserRun {

    /** Address search: Madrid from the city chooser, a typed street, Search -> its houses (104). */
    @Test
    public void a_addressSearchListsTheStreetsHouses() throws Exception {
        openSearchMenu();
        keys(new int[] {-5});                       // Address
        waitFor(1021);
        tap(90, 74);                                // city chooser
        keys(new int[] {-2, -5});                   // Madrid
        tap(90, 128);                               // street: free text
        type("Gran Via");
        keys(new int[] {-2, -2});
        tap(25, 180);                               // Search
        waitFor(104);
        assertTrue(waitForText(500, "Gran Via"));
    }

    /** The found house's pin picked on the map, then Address again: the picked place as the city, Search -> the houses (104). */
    @Test
    public void aa_addressSearchAfterAPinPick() throws Exception {
        command(800007);                            // Map
        waitFor(1100);
        command(701);                               // the first pin
        openSearchMenu();
        keys(new int[] {-5});                       // Address
        waitFor(1021);
        tap(12202);                                 // city chooser: into view, open
        tap(12202);
        keys(new int[] {-1, -5});                   // the picked place's Madrid
        command(12100);                             // Search
        waitFor(104);
        assertTrue(waitForText(500, "Gran Via"));
    }

    /** The houses on the map, the shortcut panel's Pins tab, centre key: a pin's details open; the right soft key closes them, then the panel; the map's Menu opens. */
    @Test
    public void ab_pinDetailsOpenAndCloseByKeys() throws Exception {
        command(800007);                            // Map
        waitFor(1100);
        key(-7);
        for (int i = 0; i < 3 && MainScreenManager.getInstance().engine.findItem(-1998) == null; i++) {
            key(-5);
        }
        SimpleMenuItem details = (SimpleMenuItem) MainScreenManager.getInstance().engine.findItem(-1998);
        assertTrue("details not open", details != null && details.expanded);
        keys(new int[] {-7, -7, -5});
        assertFalse("details not closed", details.expanded);
        assertTrue("the map's Menu not opened", ((SimpleMenuItem) MainScreenManager.getInstance().engine.findItem(120)).expanded);
        key(-7);
    }

    /** POI search by name: Museo in Madrid -> the home provider's list (109) -> More info (120). */
    @Test
    public void b_poiSearchAndMoreInformation() throws Exception {
        openSearchMenu();
        searchPoisByName("Museo");
        assertTrue(waitForText(500, "Museo"));
        tap(60, 100);                               // the first museum
        keys(new int[] {-6, -2, -2, -2, -2, -2, -2, -5});   // options, More information (Browse to, Coupon disabled)
        waitFor(120);
        assertTrue(waitForText(600, "Category: Museums"));
    }

    /** The first museum, back in the list, added to the favourites after its map's centre: in My places the left soft key opens its row options, Call enabled, again after Map and Back. */
    @Test
    public void c_favouriteFromAResultHasItsRowOptions() throws Exception {
        key(-6);                                    // Back
        waitFor(109);
        command(800007);                            // Map, its centre added to the favourites (no phone)
        waitFor(1100);
        command(5010);
        type("centre");
        command(300);
        waitFor(109);
        command(5010);                              // Add to favourites
        type("museum");
        command(301);
        waitFor(101);
        openMyPlaces();
        key(-2);
        key(-6);
        SimpleMenuItem options = (SimpleMenuItem) MainScreenManager.getInstance().engine.findItem(122);
        assertTrue("row options not open", options.expanded);
        assertFalse("Call disabled", options.collectItems(800004)[0].disabled);
        command(800007);
        waitFor(1100);
        command(300);
        waitFor(114);
        options = (SimpleMenuItem) MainScreenManager.getInstance().engine.findItem(122);
        assertFalse("Call disabled after Map", options.collectItems(800004)[0].disabled);
    }

    /** Hotels, the second row added to the favourites: once the notice has gone the focus is still on that row. */
    @Test
    public void ca_focusStaysOnTheAddedRow() throws Exception {
        openSearchMenu();
        searchPoisByName("hotel");
        key(-2);
        int row = MainScreenManager.getInstance().engine.getCurrentIndex();
        command(5010);                              // Add to favourites
        type("palace");
        Thread.sleep(4000);
        assertTrue("notice still shown", MainScreenManager.getInstance().engine.findItemIn(2000, true) == null);
        assertEquals("focused row", row, MainScreenManager.getInstance().engine.getCurrentIndex());
    }

    private static void openSearchMenu() throws Exception {
        MainScreenManager.getInstance().switchScreen(101);
        waitFor(101);
        tap(58, 79);
        waitFor(102);
    }
}
