/*
 * Keeps static handles to the Display and the app Canvas, switches the current screen and
 * remembers one previous screen. init must run before show or getPrevious, which otherwise throw
 * AppError.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * 导航控制类. 负责界面转换的引导
 *
 */
public final class ScreenNavigator {
    private static Canvas canvas;
    private static Display display;
    private static Displayable previousDisplayable;
    private static Displayable currentDisplayable;
    private static boolean initialized = false;

    public static void init(MIDlet midlet, Canvas appCanvas) {
        canvas = appCanvas;
        display = Display.getDisplay(midlet);
        initialized = true;
    }

    public static void show(Displayable displayable) throws AppError {
        show(displayable, true);
    }

    private static void show(Displayable displayable, boolean fullScreen) throws AppError {
        if (!initialized) {
            throw new AppError();
        }
        // Only one step of history is kept; each show overwrites the earlier previous screen.
        previousDisplayable = currentDisplayable;
        currentDisplayable = displayable;
        display.setCurrent(currentDisplayable);
        // The public show always requests full-screen mode on the canvas.
        canvas.setFullScreenMode(fullScreen);
    }

    public static Displayable getPrevious() throws AppError {
        if (!initialized) throw new AppError();
        else return previousDisplayable;
    }
}
