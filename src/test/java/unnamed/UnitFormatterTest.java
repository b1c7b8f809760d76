package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class UnitFormatterTest {

    /** Mixed-direction text ending in a full stop after a Latin word keeps each char once. */
    @Test
    public void mixedRunsKeepTheirLastChar() throws Exception {
        Method reverse = UnitFormatter.class.getDeclaredMethod("reverseMixedRuns", String.class);
        reverse.setAccessible(true);
        assertEquals(".abc", reverse.invoke(null, "abc."));
    }
}
