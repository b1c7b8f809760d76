/*
 * Full-screen MIDP canvas that turns hardware keys, soft-key commands and touch events into polled
 * input state, and passes painting and visibility changes to AppContext. Key events go through
 * handleKey, which debounces them and stores the game action in currentKey and the raw code in
 * rawKeyCode. These values are cleared to -1001 by resetKeyState or resetAllInput. Touch events
 * fill currentPointer, pressedPointer, pointerState and pointerPressTime. AppConfig values can fix
 * the width and height in place of the real display size, and getWidth and getHeight report those
 * values.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/** MainCanvas */
public final class MainCanvas extends Canvas implements CommandListener {

    /** Screen width */
    public int screenWidth = 0;

    /** Screen height */
    public int screenHeight = 0;

    /**
     * Time of the last key accepted by handleKey, used for the 80 ms debounce; starting at 0 lets
     * the first key through.
     */
    private long lastKeyTime;

    /**
     * Number of keyRepeated events since the last press or release; it is passed to the current
     * screen and checked in resetKeyState.
     */
    private int repeatCount;

    /** The key code */
    private int rawKeyCode = 0;

    /** The game action*/
    private int gameAction;

    /** Simulated key presses */
    public int currentKey = 0;

    /**
     * Commands shown as soft-key labels; commandAction compares against these to tell which soft
     * key was chosen.
     */
    private Command leftCommand, rightCommand;

    private final AppContext app;

    /**
     * Key codes of the left and right soft keys, read from AppConfig by loadKeyCodes.
     */
    private int leftSoftKey, rightSoftKey;

    // Touch Coordinates
    /** Identifies if the screen is pressed (0) or released (1) */
    public int pointerState = 0;

    /** Time of the last pointer press, 0 after release */
    public long pointerPressTime = 0;

    /**
     * Position of the last press or release, or -1,-1 once cleared.
     */
    private int[] currentPointer = new int[2];

    /**
     * Position of the last press, kept after the release until resetPressed clears it.
     */
    private int[] pressedPointer = new int[2];

    /**
     * When set, the next sizeChanged call is ignored and the flag is cleared; it is static, so it
     * covers every instance.
     */
    public static boolean skipNextResize = false;

    public MainCanvas(AppContext app) {
        super();
        loadKeyCodes();
        super.setFullScreenMode(true);
        // usage of these width and height overrides for rendering, not the actual screen dimenstions
        screenWidth = AppConfig.getMajorVersion();
        // -1 from AppConfig means no override, so the platform size is used; it is read after
        // setFullScreenMode, so it reflects full-screen mode.
        if (screenWidth == -1) {
            screenWidth = super.getWidth();
        }
        screenHeight = AppConfig.getMinorVersion();
        if (screenHeight == -1) {
            screenHeight = super.getHeight();
        }
        this.app = app;
        // The listener is set only when Debug.useCommands is on, so soft-key commands reach
        // commandAction only then.
        if (Debug.useCommands) {
            super.setCommandListener(this);
        }
    }

    public final int getHeight() {
        return screenHeight;
    }

    public final int getWidth() {
        return screenWidth;
    }

    public final void hideNotify() {

        // Analytics is paused unless ScreenManager reports a dialog showing; state is synced in
        // either case.
        if (!ScreenManager.isDialogShowing()) {
            Analytics.getInstance().pause();
        }
        AppContext.getInstance().syncState();
    }

    /**
     * This is the implementation of the Canvas key pressed event.
     * No CommandAction events are received for Hardbuttons.
     */
    public final void keyPressed(int keyCode) {

        // A fresh press restarts the repeat count, so resetKeyState can clear the key again.
        repeatCount = 0;

        handleKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
        repeatCount = 0;
        try {
            // Tells the current screen the key is up by calling onKeyRepeat with a count of 1; a
            // NullPointerException along this chain is ignored.
            app.screens.getCurrent().onKeyRepeat(1);
        } catch (NullPointerException n) {
        }
    }

    public final void keyRepeated(int keyCode) {

        repeatCount++;
        try {
        // The current screen decides from the repeat count whether this repeat acts as another
        // press; a NullPointerException is swallowed as in keyReleased.
        if (app.screens.getCurrent().onKeyRepeat(repeatCount)) {
            handleKey(keyCode);
        }
        }catch(NullPointerException n) {

        }
    }

    /**
     * Handles the keypress of the keyCode.
     * @param keyCode the key code
     */
    private synchronized void handleKey(int keyCode) {
        // Keys that arrive within 80 ms of the last accepted one are dropped, repeats and soft-key
        // commands included.
        if (System.currentTimeMillis() - lastKeyTime > 80) {
            lastKeyTime = System.currentTimeMillis();

            // Soft keys get no game action, so they can only be told apart by rawKeyCode.
            if (keyCode == leftSoftKey || keyCode == rightSoftKey) {
                gameAction = 0;
            } else {
                gameAction = super.getGameAction(keyCode);
                // For one configured service name, key code -23 with no game action is taken as
                // game action 8, which is Canvas.FIRE.
                if (AppConfig.getServiceName().equalsIgnoreCase("motorola_car") && gameAction == 0
                        && keyCode == -23) {
                    gameAction = 8;
                }
            }

            currentKey = gameAction;

            this.rawKeyCode = keyCode;
        }
    }

    public final void paint(Graphics g) {
        app.paint(g);

    }

    private void loadKeyCodes() {
        // getErrorTimeout supplies the right soft key and getErrorCodeNotFound the left;
        // resolveKeyCode returns these same two values.
        rightSoftKey = AppConfig.getErrorTimeout();
        leftSoftKey = AppConfig.getErrorCodeNotFound();
    }

    public final void showNotify() {

        super.repaint();

        AppContext.getInstance().syncState();
        AppContext.getInstance().engine.updater.resume();
    }

    public final void sizeChanged(int width, int height) {
        int nWidth, nHeight;
        if (skipNextResize) {
            skipNextResize = false;
            return;
        }
        // Only a real change triggers a resize, and AppConfig overrides still take precedence over
        // the reported size.
        if (screenWidth != width || screenHeight != height) {
            if ((nWidth = AppConfig.getMajorVersion()) == -1) {
                screenWidth = width; // Update width
            } else {
                screenWidth = nWidth;
            }
            if ((nHeight = AppConfig.getMinorVersion()) == -1) {
                screenHeight = height; // Update height
            } else {
                screenHeight = nHeight;
            }

            // app.resize reports whether the app is still initializing; in that case no repaint is
            // requested.
            boolean isInitializing = app.resize(screenWidth, screenHeight);

            if (!isInitializing) {
                super.repaint();
            }
        }
    }

    /**
     * Resolves the key value from the keycode of the key.
     * @return the key const value
     */
    public final int resolveKeyCode() {
        // Raw codes listed by getTypeCodes are reported as the left soft key and those in
        // getKindCodes as the right one, checked in that order; any other code is returned
        // unchanged.
        int[] disabledCodes = AppConfig.getTypeCodes();
        if (disabledCodes != null) {
            for (int i = 0; i < disabledCodes.length; ++i) {
                if (rawKeyCode == disabledCodes[i]) {
                    return AppConfig.getErrorCodeNotFound();
                }
            }
        }
        disabledCodes = AppConfig.getKindCodes();
        if (disabledCodes != null) {
            for (int i = 0; i < disabledCodes.length; ++i) {
                if (rawKeyCode == disabledCodes[i]) {
                    return AppConfig.getErrorTimeout();
                }
            }
        }
        return rawKeyCode;
    }

    public final void resetKeyState() {
        // After five or more repeats the held key keeps its value, so later polls still see it;
        // the pointer position is cleared either way.
        if (repeatCount < 5) {
            currentKey = -1001;
            rawKeyCode = -1001;
        }
        currentPointer[0] = -1;
        currentPointer[1] = -1;
    }

    public final void resetPressed() {
        pressedPointer[0] = -1;
        pressedPointer[1] = -1;
        pointerPressTime = 0;
    }

    public final void resetAllInput() {
        currentKey = -1001;
        rawKeyCode = -1001;
        currentPointer[0] = -1;
        currentPointer[1] = -1;
    }

    public final void pointerPressed(int x_pointer, int y_pointer) {
        currentPointer[0] = x_pointer;
        currentPointer[1] = y_pointer;
        pressedPointer[0] = x_pointer;
        pressedPointer[1] = y_pointer;
        pointerState = 0;
        pointerPressTime = System.currentTimeMillis();
    }

    public final void pointerReleased(int x_pointer, int y_pointer) {
        currentPointer[0] = x_pointer;
        currentPointer[1] = y_pointer;
        pointerState = 1;
        pointerPressTime = 0;
    }

    public final int[] getCurrentPointer() {
        // Returns a copy, so callers cannot change the stored position.
        return new int[]{currentPointer[0], currentPointer[1]};
    }

    public final int[] getPressedPointer() {
        return new int[]{pressedPointer[0], pressedPointer[1]};
    }

    public final void setSoftKeyLabel(boolean left, String label) {
        // The old command is always removed first, so an empty label just clears that soft key.
        removeSoftKey(left);
        if (!StringUtils.isEmpty(label)) {
            if (left) {
                leftCommand = new Command(label, Command.SCREEN, 1);
                super.addCommand(leftCommand);

            } else {
                rightCommand = new Command(label, Command.SCREEN, 1);
                super.addCommand(rightCommand);
            }
        }
    }

    public final void removeSoftKey(boolean left) {

        if (left) {
            super.removeCommand(leftCommand);
        } else {
            super.removeCommand(rightCommand);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (Debug.useCommands) {
            // Soft-key commands go through handleKey with the soft-key codes, so they are
            // debounced and stored like hardware keys.
            if (c == leftCommand) {
                handleKey(leftSoftKey);
            } else if (c == rightCommand) {
                handleKey(rightSoftKey);
            }
        }
    }
}
