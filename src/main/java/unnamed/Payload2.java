/*
 * A kind-41 entry labelled by name, with an expanded flag that toggleExpanded flips; setBytes
 * ignores its input and getBytes2 returns null.
 */
package unnamed;

public final class Payload2 extends RoadSegment {
    public String name, description;
    public Location owner;

    public boolean expanded = false;

    public byte getKind() {
        return 41;
    }

    public void setBytes(byte[] data) {
    }

    public byte[] getBytes2() {
        return null;
    }

    public String getLabel() {
        return name;
    }

    public void toggleExpanded() {
        expanded = !expanded;
    }
}
