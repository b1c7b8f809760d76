/*
 * Multi-line text item with wrapping on; the short constructor uses AppConstants.TEXT_ITEM_WIDTH.
 */
package unnamed;

public final class InfoDialog extends MultiLineTextItem {

    /**
     * Default Constructor
     */
    public InfoDialog(int x, int y, String text)
    {
        this(x, y, AppConstants.TEXT_ITEM_WIDTH, text);
    }

    /**
     * Constructor
     */
    public InfoDialog(int x, int y, int width, String text)
    {
        super(x, y, width, text, true);
    }
}
