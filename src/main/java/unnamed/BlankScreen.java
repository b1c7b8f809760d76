/*
 * An InputEvent tied to a host widget; the modifiers argument is ignored and toString returns
 * null.
 */
package unnamed;

public final class BlankScreen extends InputEvent {

    public BlankScreen(Widget host, int modifiers) {
        super(host);
    }

    public final String toString()
    {
        return null;
    }
}
