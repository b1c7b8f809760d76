package unnamed;

/**
 * What a key press or a tap hit: the widget (or command) id, the kind of hit and the command
 * code. Kind 0 is a plain hit; -2, -3 and -4 mark a hit outside the items, on a scrolling area
 * and on a soft key.
 */
public final class HitResult {
    public final int id;
    public final int type;
    public final int code;

    public HitResult(int id, int type, int code) {
        this.id = id;
        this.type = type;
        this.code = code;
    }
}
