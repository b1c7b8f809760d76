package unnamed;

/**
 * A main-menu button: an image that steps through its frames (the menu icon animation), with a
 * focused picture, the button's label and the hint text shown for it.
 */
public final class MenuImageButton extends AnimatedImageItem
{
    /** The button's own label; the hint is the item's text. */
    public final String label;

    public MenuImageButton(int id, String label, int style, int layout, String[] images, String focusedImage,
            boolean selectable, String hint, boolean animate, boolean loop)
    {
        super(id, style, layout, images, focusedImage, selectable, hint, animate, loop);
        this.label = label;
    }
}
