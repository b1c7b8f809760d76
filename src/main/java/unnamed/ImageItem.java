/*
 * Displays either a single image or a sequence of frames, each wrapped in a LazyImage built by
 * ImageFactory from file names, plus an optional alternate frame shown while disabled. The host
 * calls isRefreshDue to step the animation and paintContents to draw the chosen frame aligned
 * inside a box. Focus changes drive the loop flag: updateFocusedStyle starts animation from frame
 * 0, and updateStyle stops it and, for animated items, releases all frames but the first. The
 * item's size comes from the first frame plus the style's spacing when frames load.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Widget implements Dismissable {
    /**
     * True only while focused (set by updateFocusedStyle, cleared by updateStyle); a selectable
     * item that is not focused stays on frame 0 and does not animate.
     */
    public boolean loop = false;
    public boolean animated = false;
    /**
     * True wraps from the last frame back to the first; false bounces back and forth.
     */
    public boolean cyclic = false;
    /**
     * Step added to frameIndex on each refresh; flips between 1 and -1 when bouncing.
     */
    public int direction = 1;
    private int frameIndex;
    private LazyImage[] frames;
    private String label;
    private LazyImage altFrame;

    public ImageItem(int itemId, Image i, String style, String hAlign) {
        super(itemId, style, hAlign, false);
        frames = new LazyImage[] {
            new LazyImage(i)
        };
    }

    private ImageItem(int id, String name, String style, String[] files, boolean b, String cmd) {
        this(id, name, style, files, b, cmd, false, false);
    }

    public ImageItem(int id, String name, String style, String[] files, boolean b, String cmd, boolean animated, boolean loop) {
        this(id, name, style, files, null, b, cmd, animated, loop);
    }

    /**
     * The loop argument sets cyclic, the wrap-around mode, not the loop field.
     */
    public ImageItem(int id, String name, String style, String[] files, String altFile, boolean b, String cmd, boolean animated, boolean loop) {
        super(id, name, style, b);
        this.label = cmd;
        this.animated = animated;
        loadFrames(files);
        if (altFile != null) {
            altFrame =
                    ImageFactory.getInstance().create(this.animated ? (byte) 2 : (byte) 1,
                            altFile);
        }
        this.cyclic = loop;
    }

    private void loadFrames(String[] files) {
        // ImageFactory receives a different mode byte for animated items than for still ones.
        int mode = (animated ? 2 : 1);
        // With no file list or an empty first name, any frames already set are kept and the size
        // is left unchanged.
        if (files == null || StringUtil.isEmpty(files[0])) {
            return;
        }
        frames = new LazyImage[files.length];
        for (int j = 0; j < files.length; j++) {
            frames[j] = ImageFactory.getInstance().create((byte) mode, files[j]);
        }
        // If the first frame yields no image, frames becomes null and the item paints nothing.
        if (frames[0].getImage() != null) {
            width = frames[0].getImage().getWidth() + getLeftSpace() + getRightSpace();
            height = frames[0].getImage().getHeight() + getTopSpace() + getBottomSpace();
        } else {
            frames = null;
        }
    }

    public ImageItem(int i, String url, String style) {
        this(i, "image", style, new String[] {
            url
        }, false, null);
    }

    public ImageItem(int i, String url, String name, String style) {
        this(i, name, style, new String[] {
            url
        }, false, null);
    }

    /**
     * Each true result means the frame index moved and the item should be repainted.
     */
    public final boolean isRefreshDue() {
        if ((selectable && !loop) || disabled) {
            return false;
        }
        if (frames != null && frames.length > 1 && animated) {
            // Bouncing with 3 frames gives 0, 1, 2, 2, 1, 0, 0, 1, because an overshoot is clamped
            // to the end while the direction flips; cyclic gives 0, 1, 2, 0.
            frameIndex += direction;
            if (frameIndex >= frames.length) {
                if (cyclic) {
                    frameIndex = 0;
                } else {
                    frameIndex = frames.length - 1;
                    direction = -direction;
                }
            } else if (frameIndex < 0) {
                frameIndex = 0;
                direction = -direction;
            }
            return true;
        }
        return false;
    }

    public final int getRefreshInterval() {
        Image img = null;
        // Returns the current frame's height, or 0 when no frame or image is available.
        if (frames != null && frames[frameIndex] != null
                && (img = frames[frameIndex].getImage()) != null) {
            return img.getHeight();
        }
        return 0;
    }

    public final int getPreferredWidth() {
        return width;
    }

    public final int getPreferredHeight() {
        return height;
    }

    public final int refreshState() {
        Image img = null;
        if (frames != null && frames[frameIndex] != null
                && (img = frames[frameIndex].getImage()) != null) {
            return img.getWidth();
        }
        return 0;
    }

    /**
     * Yields key only for priority 8 with a first argument other than 53 while enabled, and 0
     * otherwise.
     */
    public final int measureExtra(int i, int priority) {
        if (priority == 8 && i != 53
                && !disabled) {
            return key;
        }
        return 0;
    }

    /**
     * The first two arguments are the box's left and top edges, the third its width and the fourth
     * its height, as the alignment steps below use them.
     */
    public final void paintContents(int offsetX, int y, int offsetY, int x, Graphics g) {
        Image frame = null;
        if (disabled && altFrame != null) {
            frame = altFrame.getImage();
        } else if (selectable && !loop && frames != null) {
            frame = frames[0].getImage();
        } else if (frames != null) {
            frame = frames[frameIndex].getImage();
        }
        if (frame == null) {
            return;
        }
        // Horizontal alignment 1 centers the image and 2 right-aligns it within the width; e.g.
        // width 100 and image width 40 shift it 30 or 60 pixels right.
        switch (style.getHAlignment()) {
            case 1:
                offsetX += (offsetY - frame.getWidth()) / 2;
                break;
            case 2:
                offsetX += offsetY - frame.getWidth();
                break;
            default:
                break;
        }
        // Alignment values 1 and 2 for byte 12 center or bottom-align the image within the height
        // in the same way.
        switch (style.getAlignment((byte) 12)) {
            case 1:
                y += (x - frame.getHeight()) / 2;
                break;
            case 2:
                y += x - frame.getHeight();
                break;
            default:
                break;
        }
        g.drawImage(frame, offsetX, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * An Image value replaces the frames with that single image, and a String[] reloads frames
     * from those names. Any other type is ignored and the frames stay as they were.
     */
    public final void setValue(Object value) {
        try {
            try {
                frames = new LazyImage[] {
                    new LazyImage((Image) value)
                };
            } catch (ClassCastException ex) {
                loadFrames((String[]) value);
            }
        } catch (ClassCastException ex) {
        }
    }

    public final Object canExit() {
        return frames;
    }

    public final void setText(String s) {
    }

    public final String allowsBack() {
        return label;
    }

    /**
     * Focus restarts the animation at frame 0 and sets loop, so paintContents shows the current
     * frame instead of the first.
     */
    public final boolean updateFocusedStyle() {
        super.updateFocusedStyle();
        frameIndex = 0;
        loop = true;
        return true;
    }

    /**
     * Losing focus rewinds to frame 0 and, for animated items, releases frames after the first,
     * which is the only frame painted while a selectable item is unfocused.
     */
    public final boolean updateStyle() {
        super.updateStyle();
        frameIndex = 0;
        loop = false;
        if (animated && frames != null) {
            for (int i = 1; i < frames.length; i++) {
                frames[i].releaseImage();
            }
        }
        return true;
    }

    public final void enable() {
        super.enable();
        frameIndex = 0;
    }

    public final int getWidth2() {
        return key;
    }

    public final int getHeight2() {
        return 0;
    }

    /**
     * Releases the image of every frame; the LazyImage wrappers stay in place.
     */
    public final void tryRefresh() {
        if (frames == null) {
            return;
        }
        for (int i = 0; i < frames.length; i++) {
            frames[i].releaseImage();
        }
    }
}
