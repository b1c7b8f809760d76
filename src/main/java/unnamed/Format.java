/*
 * A named property set with eight slots and a parent Format, giving typed access to its slots.
 */
package unnamed;

public final class Format extends PropertyHolder {
    public Format(String name, Format parent) {
        super(name, parent, 8);
    }

    /**
     * Fills slots 0 to 7 in order; slots 1 and 3 hold ints, slot 7 a boolean and the rest bytes.
     */
    public Format(String name, Format parent, byte prop0, int prop1, byte prop2, int prop3, byte prop4, byte prop5, byte prop6, boolean prop7) {
        this(name, parent);
        setByteProperty((byte) 0, prop0);
        setIntProperty((byte) 1, prop1);
        setByteProperty((byte) 2, prop2);
        setIntProperty((byte) 3, prop3);
        setByteProperty((byte) 4, prop4);
        setByteProperty((byte) 5, prop5);
        setByteProperty((byte) 6, prop6);
        setBooleanProperty((byte) 7, prop7);
    }

    // mirrors paired even/odd values when the layout is right-to-left
    public final byte getDirectionalValue() {
        // In right-to-left layout 2 becomes 3 and 3 becomes 2.
        byte byteProperty = getByteProperty((byte) 4);
        if (!StyleSheet.isLeftToRight()) {
            if (byteProperty % 2 == 0) {
                return (byte) (byteProperty + 1);
            }
            return (byte) (byteProperty - 1);
        }
        return byteProperty;
    }
}
