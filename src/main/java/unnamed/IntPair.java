/*
 * Holds two public ints where a ViewPart is expected; its ViewPart methods do nothing and return
 * null where a value is due.
 */
package unnamed;

public final class IntPair implements ViewPart {

    public int first = 0;

    public int second = 0;

    public IntPair(int i, int j) {
        this.first = i;
        this.second = j;
    }

    public final void fromBytes(byte[] data) {

    }

    public final byte[] toBytes() {
        return null;
    }

    @Override
    public final String getName2() {
        return null;
    }

    @Override
    public final void apply(FormManager manager, int i, int j, String s, String s1) {

    }
}
