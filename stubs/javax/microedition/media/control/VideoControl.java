/*
 * Stand-in for JSR-135 javax.microedition.media.control.VideoControl, which MicroEmulator's media
 * subset lacks: only the members the code calls. MicroEmulator's players offer no such control.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreen) throws MediaException;

    void setVisible(boolean visible);
}
