/*
 * Holds one map object's state: position, size, angle, colour, flags and attached data, plus a
 * serial number taken from a class-wide counter. The constructor runs reset, which takes the next
 * serial and restores defaults, and copyFrom lets one object take over another's state field by
 * field.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** Map object record with a running serial number and display attributes. */
public final class MapObject implements ListingScreen {
    /**
     * Shared serial counter; each reset takes its current value and then increments it, so with it
     * at 0 the first object gets serial 0 and the counter moves to 1.
     */
    public static long nextSerial = 0L;
    public long serial = 0L;
    public boolean selected;
    public boolean enabled;
    public int mode;
    public Attachment queue;
    public byte[] payload;
    public byte kind;
    public Image icon;
    public long timestamp;
    public int height;
    public Attachment history;
    public Attachment children;
    public int level;
    public int stateIndex = 0;
    public String caption;
    public int weight;
    public boolean hidden = false;
    public int x;
    public int y;
    public int angle;
    public int color;
    public int width;

    public MapObject() {
        reset();
        this.history = new Attachment();
        this.children = new Attachment();
    }

    /**
     * Copies by plain assignment, so payload, icon, children and history become shared with other
     * rather than duplicated. Queue and caption are not copied, and serial is overwritten, so both
     * objects end up with the same serial. Always returns true.
     */
    public final boolean copyFrom(MapObject other) {
        this.serial = other.serial;
        this.selected = other.selected;
        this.enabled = other.enabled;
        this.kind = other.kind;
        this.timestamp = other.timestamp;
        this.height = other.height;
        this.payload = other.payload;
        this.icon = other.icon;
        this.width = other.width;
        this.level = other.level;
        this.scale = other.scale;
        this.x = other.x;
        this.y = other.y;
        this.angle = other.angle;
        this.color = other.color;
        this.children = other.children;
        this.history = other.history;
        this.mode = other.mode;
        this.weight = other.weight;
        this.stateIndex = other.stateIndex;
        this.hidden = other.hidden;
        return true;
    }

    /**
     * Gives the object a fresh serial and new empty history and children. Position, size, angle,
     * colour, scale and caption keep their values, while weight goes back to 100.
     */
    public final void reset() {
        serial = nextSerial++;
        this.selected = false;
        this.enabled = false;
        mode = 0;
        queue = null;
        payload = null;
        kind = 0;
        icon = null;
        this.timestamp = 0L;
        height = 0;
        this.history = new Attachment();
        this.children = new Attachment();
        level = 0;
        stateIndex = 0;
        weight = 100;
        this.hidden = false;
    }

    public final void readFrom(byte[] src) {
    }

    public final byte[] toBytes() {
        return null;
    }

    public float scale;

    public final String getLabel() {
        return null;
    }

    public final void addItem(FormScreen form, int itemIndex, int marker,
            String label, String metadataFields) {
    }
}
