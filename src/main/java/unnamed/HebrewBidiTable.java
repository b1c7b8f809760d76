package unnamed;

/**
 * Uses the same class table as the Arabic encoder; only the name passed up differs.
 */
public final class HebrewBidiTable extends BidiTable
{
    HebrewBidiTable()
    {
        super("Hebrew");
    }
}
