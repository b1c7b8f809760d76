package unnamed;

public final class ShortcutMenuScreen extends LayoutContainer
{
	//Buttons
	private AnimatedImageItem openButton = new AnimatedImageItem(0,
			"app/shortCutMenu_open_btn.png",
			AppConstants.SHORTCUT_BUTTON_STYLE);

	//Constructor
	public ShortcutMenuScreen(final int id, int x, int y, boolean dirtySize) 
	{
		super(id, x, y, dirtySize);
		appendItem(openButton);
	}

	/** Shows the open or the close picture on the button. */
	public final void setImages(String[] images)
	{
		openButton.setImages(images);
	}
}
