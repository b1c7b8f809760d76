package unnamed;

/**
 * Decodes an int into six allowance bits passed to setAllowances, highest bit first.
 */
public final class FlagSet implements Paintable {

    private static short FLAG_BIT0 = 1;
    private static short FLAG_BIT1 = 1 << 1;
    private static short FLAG_BIT2 = 1 << 2;
    private static short FLAG_BIT3 = 1 << 3;
    private static short FLAG_BIT4 = 1 << 4;
    private static short FLAG_BIT5 = 1 << 5;

    public String title;
    public String url;
    public int kind = 0;
    public int value = 0;
    public int itemId = -1;
    public int flags = 0;

	public  FlagSet(String label, String anchor) {
        this.title = label;
        this.url = anchor;
    }

    /**
     * 0 means all six bits (63) with the slot as value. Below -1 the raw negative value is kept,
     * so applyFlags is skipped. Otherwise v is value*100 + flags, e.g. 305 gives value 3 and flags
     * 5. Values -1 to 99 give value 0 and flags 0.
     */
    public FlagSet(int v) {
        if (v == 0) {
            flags = 63;
            value = AppConfig.getSlot();
            kind = 1;
        } else if (v < -1) {
            kind = 0;
            flags = v;
     	} else {
            int rem = v % 100;
            this.value = v / 100;
            if (this.value == 0) {
                kind = 0;
            } else {
                this.kind = 1;
                flags = rem;
            }
        }

        // v = 101 widens flags 1 to 7 (bits 0 to 2).
        if (flags == 1 && value == 1) {
            flags = 7;
        }
        if (flags >= 0) {
            applyFlags(flags, MainScreenManager.getInstance().game);
        }
    }

    final public byte getKind() {
        return 17;
    }

	final public void setBytes(byte[] data) {
    }

    final public String getLabel() {
        return null;
    }
	final public void paintItem(ScreenController screenController, int id, int index, int style, int mode) {
    }

	final public byte[] getBytes2() {
        return null;
    }

    private static void applyFlags(int flagsValue, MapController game) {
        // Truncated to a byte. A value of 128 or more turns negative and is ignored.
        byte flags = (byte) (flagsValue);
        if (game != null && flags >= 0) {
            game.setAllowances(
                    hasFlag(flags, FLAG_BIT5),
                    hasFlag(flags, FLAG_BIT4),
                    hasFlag(flags, FLAG_BIT3),
                    hasFlag(flags, FLAG_BIT2),
                    hasFlag(flags, FLAG_BIT1),
                    hasFlag(flags, FLAG_BIT0));
        }
    }

    private static boolean hasFlag(short b, short flag) {
        if ((b & flag) != 0) {
            return true;
        }
        return false;
    }

}
