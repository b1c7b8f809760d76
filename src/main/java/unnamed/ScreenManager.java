/*
 * Keeps the MIDlet's Display and canvas in static fields, and init must be called first, otherwise
 * show and getPreviousScreen throw DisplayException. show remembers the previous screen and tracks
 * whether a dialog is up. It sets MainCanvas.skipNextResize when switching between MainCanvas and
 * TextBox, then makes the screen current and puts the canvas in full-screen mode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * Manages screen navigation.
 */
public final class ScreenManager
{
	static private Canvas canvas;
	static private Display display;
	static private Displayable previousScreen;
	static private Displayable currentScreen;
	private static boolean initialized = false;
	/**
	 * Set when a Dialog is shown, and cleared when leaving a dialog for a screen that is not a
	 * dialog.
	 */
	static private boolean dialogShowing = false;

	static public void init( MIDlet midlet, Canvas canvas )
	{
		ScreenManager.canvas = canvas;
		display = Display.getDisplay( midlet );
		initialized = true;
	}

	static public void show( Displayable screen ) throws DisplayException
	{
		showScreen( screen, true );
	}

	static private void showScreen( Displayable screen, boolean fullScreen ) throws DisplayException
	{
		if ( !initialized )
		{
			throw new DisplayException();
		}

		if ( screen instanceof Dialog )
		{
			dialogShowing = true;
		}
		previousScreen = currentScreen;
		// A dialog is never remembered as the previous screen, and leaving it clears the dialog
		// flag unless the new screen is also a dialog.
		if ( previousScreen instanceof Dialog )
		{
			previousScreen = null;
			dialogShowing = ( screen instanceof Dialog );
		}
		currentScreen = screen;
		// Switching in either direction between MainCanvas and a TextBox sets skipNextResize.
		if ((( currentScreen instanceof MainCanvas )
			&& (previousScreen instanceof TextBox)) 
		|| ((currentScreen instanceof TextBox)
			&& (previousScreen instanceof MainCanvas))) {
			MainCanvas.skipNextResize = true;
		}
		display.setCurrent( currentScreen );
		// Full-screen mode is applied to the stored canvas whatever screen was shown, and show
		// always passes true.
		canvas.setFullScreenMode( fullScreen );
	}

	static public boolean isDialogShowing()
	{
		return dialogShowing;
	}

	/**
	 * Returns null after leaving a dialog, since a dialog is never kept as the previous screen.
	 */
	static public Displayable getPreviousScreen() throws DisplayException
	{
		if ( !initialized )
		{
			throw new DisplayException();
		}
		return previousScreen;
	}
}
