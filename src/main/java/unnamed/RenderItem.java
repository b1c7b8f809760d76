/*
 * Mutable record of one drawable item's position, size, image, points and flags. reset gives it a
 * fresh id from the shared nextId counter and restores defaults, and copyFrom overwrites it from
 * another item. Its ViewPart methods do nothing or return null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RenderItem implements ViewPart {
    public boolean dirty;
    public boolean selected;
    public long id = 0;
    public byte kind;
    public long timestamp;
    public int type;
    public int offset;
    public int index;
    public byte[] data;
    public String label;
    public int x;
    public int y;
    public int width;
    public float scale;
    public int height;
    public UtmPoint startPoint;
    public UtmPoint endPoint;
    public int layer;
    public Image image;
    public int groupSize = 0;
    public int alpha;
    public boolean enabled = false;
    public UtmPoint pivot;

    /**
     * Shared by all instances; each reset takes the current value and then increments it.
     */
    public static long nextId = 0;

    /**
     * reset already allocates both points; the next two lines replace them with new ones.
     */
    public RenderItem() {
        reset();
        endPoint = new UtmPoint();
        startPoint = new UtmPoint();
    }

    /**
     * References are copied, so both items then share startPoint, endPoint, data and image. label
     * and pivot are not copied, and id is overwritten, so two items can end up with the same id.
     * Always returns true.
     */
    public final boolean copyFrom(RenderItem other) {
        id = other.id;
        selected = other.selected;
        dirty = other.dirty;
        kind = other.kind;
        timestamp = other.timestamp;
        type = other.type;
        data = other.data;
        image = other.image;
        x = other.x;
        y = other.y;
        scale = other.scale;
        width = other.width;
        height = other.height;
        offset = other.offset;
        index = other.index;
        startPoint = other.startPoint;
        endPoint = other.endPoint;
        layer = other.layer;
        alpha = other.alpha;
        groupSize = other.groupSize;
        enabled = other.enabled;
        return true;
    }

    /**
     * x, width, height, scale, offset, index and label keep their old values; alpha goes back to
     * 100.
     */
    public final void reset() {
        id = nextId++;
        selected = false;
        dirty = false;
        layer = 0;
        pivot = null;
        data = null;
        kind = 0;
        image = null;
        timestamp = 0;
        type = 0;
        endPoint = new UtmPoint();
        startPoint = new UtmPoint();
        y = 0;
        groupSize = 0;
        alpha = 100;
        enabled = false;
    }

    public final void fromBytes(byte[] data) {
    }

    public final byte[] toBytes() {
        return null;
    }

    public final String getName2() {
        return null;
    }

    public final void apply(FormManager w, int width, int height, String font1, String font2) {
    }
}
