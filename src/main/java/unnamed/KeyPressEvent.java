package unnamed;

/**
 * Key press with its key code, character and modifier mask.
 */
public final class KeyPressEvent extends InputEvent {

    /**
     * The key code
     */
    private final int keyCode;
    /**
     * The character
     */
    private final char character;
    /**
     * The key mask
     */
    private final byte keyMask;

    /**
     * @param widget
     * @param keyCode
     * @param character
     * @param shift
     *            sets bit 1 of the key mask
     * @param control
     *            sets bit 2 of the key mask
     * @param alt
     *            sets bit 4 of the key mask
     */
    public KeyPressEvent(Widget widget, int keyCode, char character, boolean shift, boolean control, boolean alt) {
        super(widget);
        this.keyCode = keyCode;
        this.character = character;

        // Bit 1 is shift, bit 2 is control and bit 4 is alt, so all three give 7. The order of the
        // ORs does not matter.
        byte keyMask = 0;
        if (shift) {
            keyMask |= 1;
        }
        if (alt) {
            keyMask |= 4;
        }
        if (control) {
            keyMask |= 2;
        }
        this.keyMask = keyMask;
    }

    /**
     * @return a description of the key event
     */
    public String toString() {
        return "Key" + super.toString() + "; " + "keyCode=" + keyCode + "; " + "character=" + character + "; " + "keyMask=" + keyMask;
    }
}
