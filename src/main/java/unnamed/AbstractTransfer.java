/*
 * Abstract view part whose subclasses convert to and from bytes and apply a form command with its
 * arguments.
 */
package unnamed;

public abstract class AbstractTransfer implements ViewPart {
    public int index;

    public abstract byte[] toBytes();

    public abstract void fromBytes(byte data[]);

    public abstract String getName2();

    public abstract void apply(FormManager form, int command, int argument, String name, String value);
}
