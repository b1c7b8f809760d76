/*
 * Full-screen canvas that records the latest key press as a game action for later polling and
 * hands painting to MainScreenManager. handleKey accepts at most one key per 80 ms and maps the
 * two soft keys to action 0. It stores lastAction and lastKey, and callers reset both to -1001
 * with clearKeys or clearTapKey. Width and height come from the Settings overrides unless those
 * return -1, in which case the canvas's own size is used.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DisplayCanvas extends Canvas {

    private int action;

    private int orientation = 20;

    public int width = 0;

    public int height = 0;

    private final MainScreenManager app;

    public int lastKey = 0;

    public int lastAction = 0;

    private long lastKeyTime;

    private int keyCodeA;

    private int keyCodeB;

    private int repeatCount;

    public DisplayCanvas(MainScreenManager _app) {
        // Runs before anything else so that keyCodeA and keyCodeB are set before the first key
        // event.
        setOrientation(20);
        super.setFullScreenMode(true);
        width = Settings.getRealWidth();
        if (width == -1)
        {
            width = super.getWidth();
        }
        height = Settings.getRealHeight();
        if (height == -1)
        {
            height = super.getHeight();
        }
        app = _app;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void hideNotify() {
        MainScreenManager.getInstance().refresh2();
    }

    public void keyPressed(int keyCode) {
        repeatCount = 0;
        handleKey(keyCode);
    }

    public void keyRepeated(int keyCode) {
        repeatCount++;
        // Held keys are forwarded only while the active form view is a MapScreen; other screens
        // see a single press.
        if (app.menu != null && app.menu.getFormView() != null && (app.menu.getFormView() instanceof MapScreen))
            handleKey(keyCode);
    }

    public void keyReleased(int keyCode) {
        repeatCount = 0;
    }

    private synchronized void handleKey(int keyCode) {
        long timeDiff = System.currentTimeMillis() - lastKeyTime;
        // Presses within 80 ms of the last accepted one are dropped. For example, keys at 1000,
        // 1050 and 1100 ms record the first and the third.
        if (timeDiff > 80L)
        {
            lastKeyTime = System.currentTimeMillis();
            // The soft keys give action 0 instead of whatever getGameAction would map them to.
            if (keyCode == keyCodeA || keyCode == keyCodeB)
                action = 0;
            else
            {
                action = super.getGameAction(keyCode);
            }

            lastAction = action;
            lastKey = keyCode;
        }
    }

    public void paint(Graphics g) {
        app.paint(g);
    }

    private void setOrientation(int o) {
        Settings.getDevBrand();
        orientation = o;
        // Any orientation other than 20 swaps which soft key feeds keyCodeA and which feeds
        // keyCodeB.
        if (orientation == 20)
        {
            keyCodeB = LayoutMetrics.getInstance().rightSoftKey;
            keyCodeA = LayoutMetrics.getInstance().leftSoftKey;
        } else
        {
            keyCodeB = LayoutMetrics.getInstance().leftSoftKey;
            keyCodeA = LayoutMetrics.getInstance().rightSoftKey;
        }
    }

    public void showNotify() {
        super.repaint();
        MainScreenManager.getInstance().refresh2();
        MainScreenManager.getInstance().appMidlet.screenHandler.onShow();
    }

    public void sizeChanged(int w, int h) {
        // The Settings overrides still win for the stored size, yet the raw w and h are what get
        // forwarded to the menu.
        if (width != w || height != h)
        {
            int realDim = Settings.getRealWidth();
            if (realDim == -1)
            {
                width = w;
            } else
            {
                width = realDim;
            }
            realDim = Settings.getRealHeight();
            if (realDim == -1)
            {
                height = h;
            } else
            {
                height = realDim;
            }
            app.forwardMenuEvent(w, h);
            super.repaint();
        }
    }

    public void clearTapKey() {
        // After five or more repeats the held key's values survive, so a long press is not cleared
        // the way a tap is.
        if (repeatCount < 5) {
            lastAction = -1001;
            lastKey = -1001;
        }
    }

    public void clearKeys() {
        lastAction = -1001;
        lastKey = -1001;
    }
}
