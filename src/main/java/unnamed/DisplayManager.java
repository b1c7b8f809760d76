/*
 * Tracks which MIDP screen is shown and which one came before it, switching screens through the
 * Display taken in init. Each switch records the outgoing screen as previous, but a VideoCanvas is
 * never kept as previous. Moving between a KeyCanvas and a TextBox turns the KeyCanvas resize skip
 * on or off. init must run before show or getPrevious, which otherwise throw
 * DisplaySwitchException.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public final class DisplayManager 
{

   private static Canvas canvas;
    private static Display display;
    private static Displayable previous;
    private static Displayable current;
    private static boolean initialized = false;
    private static boolean topIsOverlay = false;

    public DisplayManager() {
    }

    public static void init(MIDlet midlet, Canvas screen) {
        canvas = screen;
        display = Display.getDisplay(midlet);
        initialized = true;
    }
    public static void show(Displayable disp) throws DisplaySwitchException {
        showScreen(disp, true);
    }
	 private static void showScreen(Displayable disp, boolean fullscreen) throws DisplaySwitchException {
        if (!initialized) {
            throw new DisplaySwitchException("switch", 7);
        }
 
		// Set for an incoming VideoCanvas, but the outgoing-screen check below runs afterwards, so
		// a switch from one VideoCanvas to another leaves the flag false.
		if (disp instanceof VideoCanvas) {
            topIsOverlay = true;
        }
	   previous = current;
        if (previous instanceof VideoCanvas) {
            previous = null;
            topIsOverlay = false;
        }
	    current = disp;
        if (current instanceof TextBox && previous instanceof KeyCanvas) {
             KeyCanvas.skipNextResize = true;
        } else if (current instanceof KeyCanvas && previous instanceof TextBox) {
              KeyCanvas.skipNextResize = false;
        }
		display.setCurrent(current);
        // Full-screen mode is applied to the canvas given in init, whatever disp is.
        canvas.setFullScreenMode(fullscreen);
    }


    public static boolean isOverlayShown() {
        return topIsOverlay;
    }

     public static Displayable getPrevious() throws DisplaySwitchException {
        if (!initialized) {
            throw new DisplaySwitchException("switch", 7);
        }
        return previous;
    }
}
