/*
 * FrameState carrying name and label strings, both "0" from the public constructor, plus flags;
 * setLabels takes the label first, then the name.
 */
package unnamed;

public final class NamedRecord extends FrameState {
    public String name;
    public String label;
    public int flags;

    private NamedRecord(int key, String name, String label) {
        super(key);
        this.name = name;
        this.label = label;
    }

    public NamedRecord(int key) {
        this(key, "0", "0");
    }

    public final void setLabels(String l, String n) {
        this.label = l;
        this.name = n;
    }

}
