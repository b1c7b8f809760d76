/*
 * Stand-in for a phone's JSR-135 video player, which MicroEmulator lacks (made by the Manager
 * stand-in for video types). It renders nothing: it reads the clip, takes its length from the
 * frames of a motion JPEG stream (FRAME_MILLIS each), and runs through the player's states and
 * events for that long, so that the caller's video screen opens and closes as on a phone.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VideoControl;

final class VideoPlayer implements Player, VideoControl, Runnable {

    private static final long FRAME_MILLIS = 1000;

    private final String type;
    private final long durationMicros;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long startedAt;

    VideoPlayer(InputStream stream, String type) throws IOException, MediaException {
        this.type = type;
        ByteArrayOutputStream clip = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0;) {
            clip.write(buffer, 0, n);
        }
        byte[] data = clip.toByteArray();
        int frames = 0;
        // a JPEG frame starts with the start-of-image marker FF D8 FF
        for (int i = 0; i + 2 < data.length; i++) {
            if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd8 && (data[i + 2] & 0xff) == 0xff) {
                frames++;
            }
        }
        if (frames == 0) {
            throw new MediaException("no frames in " + type);
        }
        durationMicros = frames * FRAME_MILLIS * 1000;
    }

    public void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        prefetch();
        synchronized (this) {
            if (state != PREFETCHED) {
                return;
            }
            state = STARTED;
            startedAt = System.currentTimeMillis();
            new Thread(this).start();
        }
        notifyListeners(PlayerListener.STARTED, new Long(0));
    }

    /** Plays to the end of the clip unless stopped or closed first. */
    public void run() {
        synchronized (this) {
            long left;
            while (state == STARTED && (left = startedAt + durationMicros / 1000 - System.currentTimeMillis()) > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (state != STARTED) {
                return;
            }
            state = PREFETCHED;
        }
        notifyListeners(PlayerListener.END_OF_MEDIA, new Long(durationMicros));
    }

    public void stop() {
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            state = PREFETCHED;
            notifyAll();
        }
        notifyListeners(PlayerListener.STOPPED, new Long(getMediaTime()));
    }

    public void deallocate() {
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            notifyAll();
        }
        notifyListeners(PlayerListener.CLOSED, null);
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("not seekable");
    }

    public synchronized long getMediaTime() {
        return state == STARTED ? (System.currentTimeMillis() - startedAt) * 1000 : 0;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return durationMicros;
    }

    public String getContentType() {
        return type;
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    private void notifyListeners(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String name) {
        return name.equals("VideoControl") || name.endsWith(".VideoControl") ? this : null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplaySize(int width, int height) {
    }

    public void setDisplayFullScreen(boolean fullScreen) {
    }

    public void setVisible(boolean visible) {
    }
}
