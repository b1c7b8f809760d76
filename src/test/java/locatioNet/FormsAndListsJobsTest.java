package locatioNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testhost.Host.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testhost.NewUserRun;
import unnamed.MainScreenManager;
import unnamed.ScreenController;
import unnamed.SimpleMenuItem;
import unnamed.Widget2;

/**
 * Pop-ups, dialogs, long forms and result lists by keys and taps (176x220 screen), from a new
 * user's start: a pop-up's look and soft keys, a dialog button tapped, the last button of a long
 * form reached by keys, a second page of results, a People search by name and by phone, a
 * business search by category, an Around search that needs its location.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FormsAndListsJobsTest extends NewUserRun {

    /** Main menu > Menu (centre key): the list has its fill, Select and Close sit on their sides. */
    @Test
    public void a_popUpHasItsBackgroundAndSoftKeysOnTheirSides() throws Exception {
        key(-5);
        SimpleMenuItem menu = (SimpleMenuItem) item(120);
        assertTrue("menu not open", menu.expanded);
        assertNotNull("pop-up list drawn without a background", menu.items.style.getStyle());
        Widget2 select = item(-71);
        Widget2 close = item(-73);
        assertEquals("soft keys not on one row", select.posY, close.posY);
        assertTrue("Close not on the right of Select", close.posX > select.posX + select.width);
        key(-7);
    }

    /** Select coordinates (126) with an impossible latitude: the wrapped notice closes on a tap of its OK. */
    @Test
    public void b_dialogButtonTapped() throws Exception {
        MainScreenManager.getInstance().switchScreen(126);
        waitFor(126);
        type(8, "409");
        Widget2 dialog = item(1999);
        assertNotNull("no notice", dialog);
        assertTrue("notice not wrapped", dialog.height > 2 * dialog.style.getLineHeight());
        tap(-73);
        assertNull("OK tapped, notice still shown", item(1999));
    }

    /** Terms of use (125): down reaches I accept in view, and the next down shows the text from its top. */
    @Test
    public void c_lastButtonOfALongFormReachedByKeys() throws Exception {
        MainScreenManager.getInstance().switchScreen(125);
        waitFor(125);
        ScreenController screen = MainScreenManager.getInstance().engine;
        for (int i = 0; i < 10 && screen.getCurrentIndex() != 8001; i++) {
            key(-2);
        }
        Widget2 button = item(8001);
        assertEquals("I accept not reached", 8001, screen.getCurrentIndex());
        assertTrue("I accept out of view", button.posY >= button.parent.posY
                && button.posY + button.height <= button.parent.posY + button.parent.height);
        key(-2);
        assertEquals(8000, screen.getCurrentIndex());
        assertEquals("text not shown from its top", button.parent.posY, item(8000).posY);
    }

    /** POI search by name in Madrid finds 40 places; down to Next and the left soft key fetch page 2. */
    @Test
    public void d_secondPageOfResultsByKeys() throws Exception {
        openSearch();
        searchPoisByName("Madrid");
        assertTrue(waitForText(63, "Page 1/4"));
        keys(new int[] {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2});
        assertEquals("Next not reached", 61, MainScreenManager.getInstance().engine.getCurrentIndex());
        assertTrue("Next not drawn focused", focused(item(61)));
        key(-6);
        assertTrue(waitForText(63, "Page 2/4"));
        assertTrue(waitForText(500, "11. "));
    }

    /** Weather from the map (10231) from the second page's row: Down reaches the fifth day, drawn focused and in view. */
    @Test
    public void d_weatherListReachesItsLastDay() throws Exception {
        keys(new int[] {-6, -2, -2, -2, -6});      // options: Weather from the map
        waitFor(1023);
        tap(108);                                   // Search
        waitFor(10231);
        keys(new int[] {-2, -2, -2, -2});
        Widget2 day = item(504);
        assertTrue("last day not drawn focused", focused(day));
        assertTrue("last day out of view", day.posY + day.height <= day.parent.posY + day.parent.height);
    }

    /** Search > People > By name: "gijon" in Madrid lists the stand-in's two Gijons. */
    @Test
    public void e_peopleSearchListsThePeople() throws Exception {
        openSearch();
        tap(90, 190);                               // People
        waitFor(10224);
        tap(90, 59);                                // By name
        waitFor(10225);
        type(204, "gijon");
        tap(203);                                   // city chooser
        keys(new int[] {-2, -5, -2});
        tap(150);                                   // Search
        waitFor(106);
        assertTrue(waitForText(500, "Gijon"));
        assertTrue(waitForText(501, "Gijon"));
    }

    /** Search > People > By phone: a typed number lists the one person who has it. */
    @Test
    public void f_peopleSearchByPhone() throws Exception {
        openSearch();
        tap(90, 190);                               // People
        waitFor(10224);
        tap(90, 103);                               // By phone
        waitFor(10225);
        type(204, "+34 91 100 0007");
        tap(150);                                   // Search
        waitFor(106);
        assertTrue(waitForText(500, "Isabel Garcia Diaz"));
        assertNull(item(501));
    }

    /** Search > Businesses > By name: the category picked (Restaurants) lists only its three places. */
    @Test
    public void g_businessSearchByCategory() throws Exception {
        openSearch();
        keys(new int[] {-1, -5});                   // up from People: Businesses
        waitFor(10222);
        tap(90, 59);                                // By name
        waitFor(10223);
        tap(209);                                   // category picker
        keys(new int[] {-2, -5, -2, -2});           // Restaurants, down to Search
        tap(150);
        waitFor(106);
        assertTrue(waitForText(502, "Casa Lucio"));
        assertNull(item(503));
    }

    /** Points of interest > Around, Search with no location picked: the notice asks for the Location, and no search starts. */
    @Test
    public void ga_aroundSearchAsksForItsLocation() throws Exception {
        openSearch();
        tap(90, 109);                               // Points of interest
        waitFor(1022);
        tap(90, 105);                               // Around
        waitFor(10221);
        tap(150);                                   // Search
        assertTrue("no notice naming the Location", waitForText(1999, "Location"));
        tap(-73);
        assertEquals(10221, MainScreenManager.getInstance().currentScreenId);
    }

    /** The stand-in dictionary's texts read whole as screens fill and join them: 126's range notice, the map's favourite notice. */
    @Test
    public void h_dictionaryTextsReadWholeWhereFilledAndJoined() throws Exception {
        MainScreenManager.getInstance().switchScreen(126);
        waitFor(126);
        type(8, "95");
        assertEquals("Degrees out of range. Allowed: -90 <Degrees< 90", item(1999).getText());
        tap(-73);
        MainScreenManager.getInstance().switchScreen(1100);
        waitFor(1100);
        command(5010);                              // Add to favourites
        type("botin dinner");
        assertEquals("The place botin dinner was added to the favorites", item(2000).getText());
    }

    /** The People results (106) have Back on the right soft key: it returns to the search form. */
    @Test
    public void e_resultListBackOnTheRightSoftKey() throws Exception {
        Widget2 back = item(300);
        assertTrue("no Back on the right", back != null && back.posX > back.parent.width / 2);
        key(-7);
        waitFor(10225);
    }

    /** Route screen (1121): Calculate route is reached drawn focused and in view; with no start its notice is shown whole. */
    @Test
    public void i_routeScreenRowReachedAndNoticeWraps() throws Exception {
        MainScreenManager.getInstance().switchScreen(1121);
        waitFor(1121);
        keys(new int[] {-2, -2, -2, -2, -2});
        Widget2 row = item(108);
        assertEquals(108, MainScreenManager.getInstance().engine.getCurrentIndex());
        assertTrue("row not drawn focused", focused(row));
        assertTrue("row out of view", row.posY + row.height <= row.parent.posY + row.parent.height);
        tap(108);
        Widget2 notice = item(1999);
        assertTrue("notice not wrapped", notice.height > 2 * notice.style.getLineHeight());
        assertTrue("notice under the title", notice.posY >= row.parent.posY);
        tap(-73);
    }

    /** The focused look (+1000 band) has a background of its own. */
    static boolean focused(Widget2 w) {
        return w.style.getStyle() != null;
    }

    private static Widget2 item(int id) {
        return MainScreenManager.getInstance().engine.findItem(id);
    }

    private static void openSearch() throws Exception {
        MainScreenManager.getInstance().switchScreen(102);
        waitFor(102);
    }
}
