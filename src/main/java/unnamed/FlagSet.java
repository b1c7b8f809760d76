/*
 * Decodes an integer into a country id, a state and a six-bit functionality mask, then passes the
 * mask bits as allowances to the current game's MapController. Only the int constructor decodes
 * and applies; the string constructor stores only a title and url. The Paintable methods report
 * kind 17 and otherwise return null or do nothing.
 */
package unnamed;

public final class FlagSet implements Paintable {

    /**
     * Single-bit masks; applyFlags hands them to setAllowances from bit 5 down to bit 0.
     */
    private static short FLAG_BIT0 = 1;
    private static short FLAG_BIT1 = 1 << 1;
    private static short FLAG_BIT2 = 1 << 2;
    private static short FLAG_BIT3 = 1 << 3;
    private static short FLAG_BIT4 = 1 << 4;
    private static short FLAG_BIT5 = 1 << 5;

    public String title;
    public String url;
    public int state = 0;
    public int countryId = 0;
    public int itemId = -1;
    public int functionality = 0;

	public  FlagSet(String label, String anchor) {
        this.title = label;
        this.url = anchor;
    }

    /**
     * 0 means all six bits (63) with the slot as countryId. Below -1 the raw negative value is
     * kept, so applyFlags is skipped. Otherwise v is countryId*100 + functionality, e.g. 305 gives
     * countryId 3 and functionality 5. Values -1 to 99 give countryId 0 and functionality 0.
     */
    public FlagSet(int v) {
        if (v == 0) {
            functionality = 63;
            countryId = AppConfig.getSlot();
            state = 1;
        } else if (v < -1) {
            state = 0;
            functionality = v;
     	} else {
            int rem = v % 100;
            this.countryId = v / 100;
            if (this.countryId == 0) {
                state = 0;
            } else {
                this.state = 1;
                functionality = rem;
            }
        }

        // v = 101 widens functionality 1 to 7 (bits 0 to 2).
        if (functionality == 1 && countryId == 1) {
            functionality = 7;
        }
        // Values -1 to 99 reach this with functionality 0, so all six allowances are still applied
        // as false; only values below -1 skip it.
        if (functionality >= 0) {
            applyFlags(functionality, MainScreenManager.getInstance().game);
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
        // The cast keeps the low 8 bits, so 63 passes all six as true, while 200 becomes -56 and
        // sets nothing.
        byte flags = (byte) (flagsValue);
        // With a null game the allowances are left untouched.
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
