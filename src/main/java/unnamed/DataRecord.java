package unnamed;

/**
 * A record of seven fields.
 */
public final class DataRecord extends BaseRecord {

    /**
     * The base record is created with seven field slots.
     */
    public DataRecord (final int dbgScreen, final DataRecord dtparent) {
        super (dbgScreen, dtparent, 7);
    }

    /**
     * Creates a record and sets all seven fields.
     */
    public DataRecord (final int dbgScreen, final DataRecord dtparent, byte prt, int cr, byte cmpr, int cod, byte stat, byte lst, byte hdr) {
        this(dbgScreen, dtparent);
        setField((byte) 0, prt);
        setField((byte) 1, cr);
        setField((byte) 2, cmpr);
        setField((byte) 3, cod);
        setField((byte) 4, stat);
        setField((byte) 5, lst);
        setField((byte) 6, hdr);
    }

    public final int getAttribute(byte property) {
        return getInt(property);
    }

    public final byte getKind() {
        return getAdjustedFlags();
    }

    /** Returns field 4; for right-to-left text, even and odd values are swapped pairwise. */
    public final byte getAdjustedFlags() {
        byte flag = getByte((byte) 4);

        // The unbraced if governs the whole if/else below. For right-to-left text, 4 becomes 5 and 5
        // becomes 4, while -1 becomes -2.
        if (AppConstants.isRtl())
        if (flag % 2 == 0) {
        	flag++;
        } else {
        	flag--;
        }
        return flag;
    }
}
