/*
 * Times a tracked activity tied to an on-screen message. start records the start time, message,
 * label and duration. While the timer runs, showProgress shows the image or text message, but only
 * until the duration has passed. stop and stopIfElapsed record the elapsed time under the label,
 * reset the timer and remove the message. When the timer is disabled, every public action except
 * start does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TrackingTimer {

    private boolean pending;
    private int messageId;
    private int imageKey;
    private long startTime;
    private long endTime;
    private long duration;
    private String label;
    private boolean enabled;
    public int category = 0;

    public TrackingTimer(boolean enabled) {
        this.enabled = enabled;
        // reset sets startTime to 0, which isRunning treats as stopped.
        this.reset();
    }

    private void reset() {
        this.startTime = 0;
        this.pending = false;
        this.duration = 0;
        this.label = "";
    }

    public final boolean isRunning() {
        if (this.startTime > 0) {
            return true;
        }
        return false;
    }

    public final void start(int messageId, String label, long duration,
            boolean pending, int buttonPressed) {
        this.startTime = System.currentTimeMillis();
        this.messageId = messageId;
        // The navigator image and text are looked up by the message id minus 50000; message 50003
        // uses key 3.
        this.imageKey = messageId - 50000;
        this.duration = duration;
        this.label = label;
        this.pending = pending;
        this.category = buttonPressed;
    }

    /**
     * Marks a running timer so that stopIfElapsed can end it later.
     */
    public final void suspend() {
        if (this.enabled && this.isRunning()) {
            this.pending = true;
        }
    }

    /**
     * Ends the timer only when it is enabled, running and pending, and more than duration
     * milliseconds have passed. The full elapsed time, not the duration, is recorded.
     */
    public final boolean stopIfElapsed() {
        if (!this.enabled || !this.isRunning() || !this.pending) {
            return false;
        }
        long time = 0;
        if ((time = System.currentTimeMillis()) - this.startTime > this.duration) {
            MainScreenManager.getInstance().appState.cache.addTrackedTime(time - this.startTime, this.label);
            this.reset();
            this.endTime = time;
            MainScreenManager.getInstance().menu.removeMessage(messageId);
            return true;
        }
        return false;
    }

    public final void stop() {
        if (!this.enabled || !this.isRunning()) {
            return;
        }
        this.endTime = System.currentTimeMillis();
        MainScreenManager.getInstance().appState.cache.addTrackedTime(this.endTime - this.startTime, this.label);
        this.reset();
        MainScreenManager.getInstance().menu.removeMessage(messageId);
    }

    public final void showProgress() {
        if (!this.enabled || !this.isRunning()) {
            return;
        }
        // Once the duration has passed, no message is shown.
        if (System.currentTimeMillis() - this.startTime < this.duration) {
            Image timerImage = MainScreenManager.getInstance().appState.getNavigator().getMessageImage(this.imageKey);
            if (timerImage != null) {
                MainScreenManager.getInstance().menu.showImageMessage(this.messageId, timerImage, 
                        "image-message-bottom");
            } else {
                MainScreenManager.getInstance().menu.showTextMessage(this.messageId, 
                        MainScreenManager.getInstance().appState.getNavigator().getMessageText(imageKey), 
                        "image-message-bottom");
            }
        }
    }
}
