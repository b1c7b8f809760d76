/*
 * Arabic encoder: the public constructor ignores its tag and builds the shared byte-table encoder.
 */
package unnamed;

public final class ArabicEncoder extends ByteTableEncoder
{
    private ArabicEncoder() {
        super("Arabic");
    }
    
    public ArabicEncoder(final AccessTag tag) {
        this();
    }
}
