package unnamed;

/**
 * Uses the same class table as the Hebrew encoder; only the name passed up differs.
 */
public final class ArabicBidiTable extends BidiTable
{
    ArabicBidiTable()
    {
        super("Arabic");
    }
}
