/*
 * Hebrew encoder: the public constructor ignores its tag and builds the shared byte-table encoder.
 */
package unnamed;

public final class HebrewEncoder extends ByteTableEncoder
{
    private HebrewEncoder() {
        super("Hebrew");
    }
    
    public HebrewEncoder(final AccessTag tag) {
        this();
    }
}
