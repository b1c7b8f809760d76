/*
 * Holds an x/y position with a name, given directly or read from a ByteFieldReader.
 */
package unnamed;

public final class NamedPoint {

    public int x;
    public int y;
    public String name;

    public NamedPoint(int x, int y, String name) {
        this.x = x;
        this.y = y;
        this.name = name;
    }

    public NamedPoint(ByteFieldReader buffer) throws DisplaySwitchException {
        readFrom(buffer);
    }

    /**
     * Reads the name, then x, then y; fields change only after all three reads succeed, and any
     * failure becomes DisplaySwitchException with code 6.
     */
    private void readFrom(ByteFieldReader buffer) throws DisplaySwitchException {
        try {
            String str = buffer.readString();
            int newX = buffer.readInt();
            int newY = buffer.readInt();
            this.x = newX;
            this.y = newY;
            this.name = str;
        } catch (Exception e1) {
            throw new DisplaySwitchException(this.getClass().getName(), 6);
        }
    }
}
