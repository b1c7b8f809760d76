package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocationTest {

    /** A heading nearly due east, as GPS headings, the demo drive and route legs take it. */
    @Test
    public void bearingNearlyDueEast() {
        Location from = new Location(440000, 4476000, (byte) 30, true);
        assertEquals(89, from.bearingTo(new Location(441000, 4476010, (byte) 30, true)));
    }
}
