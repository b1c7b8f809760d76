/*
 * Full-screen MIDP canvas that turns platform key and pointer callbacks into state for the
 * MainScreenManager, and forwards painting and size changes to it. Keys pass through a
 * synchronized handleKey, debounced at 80 ms, that stores the game action in actionState and the
 * raw code in lastKeyCode. Pointer presses, releases and throttled drags are queued as {x, y,
 * state} arrays that pollEvent reads. Sizes from AppConfig override the platform's unless they are
 * -1. Soft-key commands are wired only when UnitSettings.useAltUnits is set, and they feed
 * handleKey the configured left and right codes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import locatioNet.MapMIDlet;

/**
 * The MIDP UI surface. Renders via the platform `Canvas` and converts raw
 * key/pointer events to normalized actions consumed by the screen manager.
 */
public final class KeyCanvas extends Canvas implements CommandListener {

    /** Bound MIDlet (used on shutdown). */
    public MIDlet midlet;
    /** Surface dimensions, updated on size changes. */
    public int width = 0;
    public int height = 0;
    private final MainScreenManager screen;
    private int action;
    /**
     * Configured soft-key codes; handleKey stores them with game action 0, and mapKeyCode can
     * return them.
     */
    private int leftKeyCode;
    private int rightKeyCode;
    /**
     * FIFO of int[3] events: x, shifted y, and state 0 press, 1 release or 2 drag.
     */
    private Vector events;
    /**
     * Counts keyRepeated calls since the last press or release; releaseKeyIfShort compares it with
     * 5.
     */
    private int repeatCount;
    private int lastKeyCode = 0;
    public int actionState = 0;
    /** Soft-key commands; only handled when {@link UnitSettings#useAltUnits} is on. */
    private Command leftCommand;
    private Command rightCommand;
    /**
     * Time of the last accepted key, used for the 80 ms debounce.
     */
    private long lastKeyTime;
    /** Managed pointer-press timestamp (0 = not pressed). */
    public long pointerDownTime = 0;
    public long lastDragTime;
    private int[] pointerPos = new int[2];
    /** When set, the next sizeChanged call is ignored. */
    public static boolean skipNextResize = false;

    public KeyCanvas(MainScreenManager screen) {
        this.events = new Vector();
        loadKeyCodes();
        // Set before reading the platform size so the fallback dimensions are those of the
        // full-screen canvas.
        super.setFullScreenMode(true);
        // A configured -1 means use the platform dimension.
        this.width = AppConfig.getWidth();
        if (this.width == -1) {
            this.width = super.getWidth();
        }
        this.height = AppConfig.getHeight();
        if (this.height == -1) {
            this.height = super.getHeight();
        }
        this.screen = screen;
        if (UnitSettings.useAltUnits) {
            super.setCommandListener(this);
        }
    }

    /**
     * Overridden so layout uses the configured or last accepted size rather than the platform's.
     */
    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void hideNotify() {
        if (!DisplayManager.isOverlayShown()) {
            MediaPlayerThread.getInstance().stopPlayer();
        }
        MainScreenManager.getInstance().resetAll();
    }

    public final void keyPressed(int keyCode) {
        repeatCount = 0;
        handleKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
        repeatCount = 0;
        try {
            // The result is ignored; a NullPointerException from a missing engine or item host is
            // swallowed.
            this.screen.engine.getItemHost().isInteractive(1);
        } catch (NullPointerException e) {
        }
    }

    public final void keyRepeated(int keyCode) {
        repeatCount++;
        try {
            // Repeats are handled only when the item host accepts the current count. If that chain
            // throws a NullPointerException, the current screen's isRepeatAllowed decides instead.
            if (this.screen.engine.getItemHost().isInteractive(repeatCount)) {
                handleKey(keyCode);
            }
        } catch (NullPointerException e) {
            if (this.screen.currentScreen.isRepeatAllowed()) {
                handleKey(keyCode);
            }
        }
    }

    private synchronized void handleKey(int keyCode) {
        // Keys within 80 ms of the last accepted one are dropped whole: if a key is accepted at
        // 1000 ms, one at 1060 is ignored and one at 1081 is taken.
        if (System.currentTimeMillis() - lastKeyTime > 80) {
            lastKeyTime = System.currentTimeMillis();
            int gameAction;
            // Soft keys get action 0 so they never count as a direction; lastKeyCode still keeps
            // their raw code.
            if (keyCode != leftKeyCode && keyCode != rightKeyCode) {
                gameAction = super.getGameAction(keyCode);
                // When AppConfig reports the matching platform name, key -23 with no game action
                // is treated as game action 8.
                if ((AppConfig.getPlatform().equalsIgnoreCase("motorola_car")) && (gameAction == 0) && (keyCode == -23)) {
                    gameAction = 8;
                }
            } else {
                gameAction = 0;
            }
            this.action = gameAction;
            this.actionState = this.action;
            lastKeyCode = keyCode;
        }
    }

    public final void paint(Graphics graphics) {
        // Each repaint wraps the Graphics in a new Painter and lets the manager draw.
        this.screen.handleEvent(new Painter(graphics));
    }

    private void loadKeyCodes() {
        rightKeyCode = AppConfig.getCodeB();
        leftKeyCode = AppConfig.getCodeA();
    }

    public final void showNotify() {
        if (!DisplayManager.isOverlayShown()) {
            MediaPlayerThread.getInstance().stopPlayer();
        }
        super.repaint();
        MainScreenManager.getInstance().resetAll();
        MainScreenManager.getInstance().game.mapHost.open();
    }

    /** Size change — only acts when the dimensions truly changed. */
    public final void sizeChanged(int w, int h) {
        // The flag is consumed by one call, so only the next resize is skipped.
        if (skipNextResize) {
            skipNextResize = false;
            return;
        }
        if (this.width == w && this.height == h) {
            return;
        }
        int d;
        if ((d = AppConfig.getWidth()) == -1) {
            this.width = w;
        } else {
            this.width = d;
        }
        if ((d = AppConfig.getHeight()) == -1) {
            this.height = h;
        } else {
            this.height = d;
        }
        // Repaints itself only when handlePointer reports false for the new size.
        if (!this.screen.handlePointer(this.width, this.height)) {
            super.repaint();
        }
    }

    public final int mapKeyCode() {
        int[] pointsX;
        // A code listed in pointsX maps to code A and one in pointsY to code B; pointsX is checked
        // first, so a code in both yields A.
        if ((pointsX = AppConfig.getPointsX()) != null) {
            for (int i = 0; i < pointsX.length; i++) {
                if (this.lastKeyCode == pointsX[i]) {
                    return AppConfig.getCodeA();
                }
            }
        }
        int[] pointsY;
        if ((pointsY = AppConfig.getPointsY()) != null) {
            for (int i = 0; i < pointsY.length; i++) {
                if (this.lastKeyCode == pointsY[i]) {
                    return AppConfig.getCodeB();
                }
            }
        }
        return this.lastKeyCode;
    }

    public final void releaseKeyIfShort() {
        // Clears the key only for presses that repeated fewer than 5 times; longer holds keep
        // their state.
        if (this.repeatCount < 5) {
            this.actionState = -1001;
            this.lastKeyCode = -1001;
        }
    }

    public final void clearPointers() {
        this.pointerPos[0] = -1;
        this.pointerPos[1] = -1;
        this.pointerDownTime = 0L;
        // Also drops any queued events that were not polled.
        this.events.removeAllElements();
    }

    public final void clearKey() {
        this.actionState = -1001;
        this.lastKeyCode = -1001;
    }

    /** Records a press event and stamps {@link #pointerDownTime}. */
    public final void pointerPressed(int x, int y) {
        // The y offset from getDefaultMode is applied both to the event and to pointerPos.
        int[] event = new int[] { x, y + AppConfig.getDefaultMode(), 0 };
        this.pointerPos[0] = x;
        this.pointerPos[1] = y + AppConfig.getDefaultMode();
        this.events.addElement(event);
        this.pointerDownTime = System.currentTimeMillis();
    }

    /** Records a release event and clears the press timestamp. */
    public final void pointerReleased(int x, int y) {
        int[] event = new int[] { x, y + AppConfig.getDefaultMode(), 1 };
        this.events.addElement(event);
        // A release leaves pointerPos at the press position.
        this.pointerDownTime = 0L;
    }

    public final int[] pollEvent() {
        int[] event = null;
        if (this.events != null && this.events.size() != 0) {
            try {
                // Returns the oldest event first; if elementAt throws, null is returned.
                event = (int[]) this.events.elementAt(0);
                this.events.removeElementAt(0);
            } catch (Exception e) {
            }
            return event;
        }
        return null;
    }

    public final int[] getPointerPosition() {
        // Returns a copy so callers cannot change the stored position.
        int[] state = new int[2];
        state[0] = this.pointerPos[0];
        state[1] = this.pointerPos[1];
        return state;
    }

    /** Installs or removes the A (left) / B (right) soft-key commands. */
    public final void setIndicator(boolean isA, String label) {
        // The existing command for that side is always removed first; an empty label leaves that
        // side without a command.
        setIndicator(isA);
        if (!UnitFormatter.isEmpty(label)) {
            if (isA) {
                leftCommand = new Command(label, Command.SCREEN, 1);
                super.addCommand(leftCommand);
            } else {
                rightCommand = new Command(label, Command.SCREEN, 1);
                super.addCommand(rightCommand);
            }
        }
    }

    public final void setIndicator(boolean isA) {
        if (isA) {
            super.removeCommand(leftCommand);
        } else {
            super.removeCommand(rightCommand);
        }
    }

    public final void commandAction(Command command, Displayable d) {
        if (UnitSettings.useAltUnits) {
            // Commands are matched by reference against the ones installed by setIndicator.
            if (command == leftCommand) {
                handleKey(leftKeyCode);
            } else if (command == rightCommand) {
                handleKey(rightKeyCode);
            }
        }
    }

    /** Detects the key sequence *,#,4,6 in the first four entries of the key state. */
    public static boolean isCodeA(int[] keyState, boolean fallback, int key) {
        // Compares entries from index 3 down to 0. Without a match, key 42 forces false and any
        // other key returns fallback.
        if (keyState[3] == 54 && keyState[2] == 52 && keyState[1] == 35 && keyState[0] == 42) {
            return true;
        }
        if (key == 42) {
            return false;
        }
        return fallback;
    }

    /** Detects the key sequence *,#,3,1 in the first four entries of the key state. */
    public static boolean isCodeB(int[] keyState, boolean fallback, int key) {
        if (keyState[3] == 49 && keyState[2] == 51 && keyState[1] == 35 && keyState[0] == 42) {
            return true;
        }
        if (key == 42) {
            return false;
        }
        return fallback;
    }

    /** Shuts the MIDlet down. */
    public final void closeMap() {
        ((MapMIDlet) this.midlet).shutdown();
    }

    /** Records drag events (state 2), at most one per 100 ms. */
    public final void pointerDragged(int x, int y) {
        int[] event = new int[] { x, y + AppConfig.getDefaultMode(), 2 };
        // lastDragTime starts at 0, so the first drag is kept. Later drags within 100 ms are
        // dropped: of drags 50 and 120 ms after a kept one, only the second is kept.
        if (System.currentTimeMillis() - lastDragTime >= 100) {
            this.events.addElement(event);
            lastDragTime = System.currentTimeMillis();
        }
    }
}
