/*
 * Shortcut menu subclass that only passes its size and screen controller to ShortcutMenu.
 */
package unnamed;

public final class ChoiceItem extends ShortcutMenu
{

	/**
     * Constructor
     */
    public ChoiceItem(int width, int height, ScreenController scMgr )
    {
        super(width, height, scMgr);
    }

}
