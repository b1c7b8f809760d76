/*
 * Draws a set of images inside a panel rectangle, either loaded from paths through ImageHolder or
 * supplied by setImages. When prepared, paint flows the images in rows computed by layout. When
 * tiled with no override flags, it repeats the first image over the rect. Otherwise it places each
 * image by its anchor flags and clips so images sharing a vertical band don't overlap, and with
 * nothing to draw it fills the rect. reset drops supplied images and flags so the path-loaded
 * sources show again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageGroup extends Panel {
    private ImageHolder[] sources;
    public Image[] images;
    private final int[] anchorFlags;
    private int[] overrideFlags;
    private boolean prepared = false;
    private int direction;
    private int[][] positions;
    private boolean dirty = false;
    private boolean tiled;
    private boolean mirrored;

    /**
     * tiled is set after the delegated constructor, so it applies only to this single-path form.
     */
    public ImageGroup(String path, int anchor, boolean tiled, int width, int height) {
        this(new String[]{path}, new int[]{anchor}, width, height);
        this.tiled = tiled;
    }

    public ImageGroup(String path, int anchor, int width, int height) {
        this(new String[]{path}, new int[]{anchor}, width, height);
    }

    public ImageGroup(String[] paths, int[] anchors, int width, int height) {
        super(16777215, width, height);
        this.sources = createSources(paths);
        this.anchorFlags = anchors;
        this.prepared = false;
        this.dirty = false;
        // mirrored marks two loaded images with the same anchor as alternatives: paint then shows
        // index 0 normally and index 1 when AppContext.isSwapped() is true.
        if (anchors != null && this.sources != null && anchors.length == 2 && this.sources.length == 2 && anchors[0] == anchors[1] && this.sources[0].getImage() != null && this.sources[1].getImage() != null) {
            this.mirrored = true;
        }
    }

    /**
     * Gives null when paths is null or its first entry is empty, leaving the group without
     * sources; otherwise every path gets its own holder of kind 1.
     */
    private static ImageHolder[] createSources(String[] paths) {
        ImageHolder[] holders = null;
        if (paths != null && !StringUtils.isEmpty(paths[0])) {
            holders = new ImageHolder[paths.length];

            for(int n = 0; n < paths.length; ++n) {
                holders[n] = new ImageHolder((byte) 1, paths[n]);
            }
        }

        return holders;
    }

    public final void paint(int x, int y, int width, int height, Graphics graphics) {
        // The prepared path recomputes positions only when dirty and then draws each image at its
        // stored top-left.
        if (this.prepared) {
            if (this.dirty) {
                this.layout(x, y, width);
            }

            if (this.images != null) {
                for(int n = 0; n < this.images.length; ++n) {
                    if (this.images[n] != null) {
                        graphics.drawImage(this.images[n], this.positions[n][0], this.positions[n][1], 20);
                    }
                }
            }
            return;
        }

        // Supplied images win over path-loaded ones; a holder whose image isn't loaded contributes
        // null, which is skipped below.
        Image[] drawn = null;
        if (this.images != null) {
            drawn = this.images;
        } else if (this.sources != null) {
            drawn = new Image[this.sources.length];

            for(int n = 0; n < drawn.length; ++n) {
                drawn[n] = this.sources[n].getImage();
            }
        }

        int[] flags;
        if (this.overrideFlags != null) {
            flags = this.overrideFlags;
        } else {
            flags = this.anchorFlags;
        }

        if (drawn != null && drawn.length > 0) {
            if (this.tiled && this.overrideFlags == null && drawn[0] != null) {
                // Tiles step by the first image's size from the top-left, so the last row and
                // column may pass the rect's edges.
                for(int ty = y; ty < y + height; ty += drawn[0].getHeight()) {
                    for(int tx = x; tx < x + width; tx += drawn[0].getWidth()) {
                        graphics.drawImage(drawn[0], tx, ty, 20);
                    }
                }
                return;
            }

            // per image: horizontal anchor, x, vertical anchor, y
            int[][] placement = new int[drawn.length][4];
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();

            for(int n = 0; n < drawn.length; ++n) {
                if (drawn[n] != null && (!this.mirrored || (AppContext.isSwapped() || n != 1) && (!AppContext.isSwapped() || n != 0))) {
                    // The low three bits choose the horizontal place (case 1 at x, 2 centred, 4 at
                    // the right edge) and bits 8, 16, 32 the vertical one (top, middle, bottom);
                    // other values fall back to left or top. Unless Orientation.isRtl() is true, 1
                    // and 4 are swapped first, so flag 1 lands at the right edge.
                    int hAlign = flags[n] & 7;
                    if (!Orientation.isRtl()) {
                        if (hAlign == 1) {
                            hAlign = 4;
                        } else if (hAlign == 4) {
                            hAlign = 1;
                        }
                    }

                    int left;
                    switch(hAlign) {
                        case 1:
                            left = x;
                            break;
                        case 2:
                            // Centring uses integer halves: a 30-pixel image in a 100-pixel rect
                            // starts 35 pixels in.
                            left = x + (width - drawn[n].getWidth()) / 2;
                            break;
                        case 4:
                            left = x + width - drawn[n].getWidth();
                            break;
                        default:
                            left = x;
                            break;
                    }

                    int vAlign;
                    int top;
                    switch(vAlign = flags[n] & 56) {
                        case 8:
                            top = y;
                            break;
                        case 16:
                            top = y + (height - drawn[n].getHeight()) / 2;
                            break;
                        case 32:
                            top = y + height - drawn[n].getHeight();
                            break;
                        default:
                            top = y;
                            break;
                    }

                    placement[n][0] = hAlign;
                    placement[n][1] = left;
                    placement[n][2] = vAlign;
                    placement[n][3] = top;
                }
            }

            for(int n = 0; n < drawn.length; ++n) {
                if (drawn[n] != null && (!this.mirrored || (AppContext.isSwapped() || n != 1) && (!AppContext.isSwapped() || n != 0))) {
                    // Each image starts from the saved clip; when a later image in the same
                    // vertical band sits on the opposite edge, this one is clipped to the space
                    // beside it. E.g. in a rect at x 0 and width 100, a left image next to a right
                    // image starting at 70 is clipped to 0–70.
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);

                    // keep images on the same row from overlapping each other
                    for(int other = n + 1; other < drawn.length; ++other) {
                        if (drawn[other] != null && placement[n][2] == placement[other][2]) {
                            if (placement[n][0] == 1 && placement[other][0] == 4) {
                                graphics.clipRect(x, y, placement[other][1] - x, height);
                            } else if (placement[n][0] == 4 && placement[other][0] == 1) {
                                graphics.clipRect(x + drawn[other].getWidth(), y, width - drawn[other].getWidth(), height);
                            }
                        }
                    }

                    graphics.drawImage(drawn[n], placement[n][1], placement[n][3], 20);
                }
            }

            // Restores the caller's clip after the last image.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            return;
        }

        // With no images or sources, the rect is filled with the colour the panel was built with.
        graphics.setColor(16777215);
        graphics.fillRect(x, y, width, height);
    }

    public final int getHeight2() {
        // Returns 0 while the first source image has not loaded.
        return this.sources != null && this.sources.length != 0 && this.sources[0] != null && this.sources[0].getImage() != null ? this.sources[0].getImage().getHeight() : 0;
    }

    public final int getWidth2() {
        // Like getHeight2, returns 0 until the first source image has loaded.
        return this.sources != null && this.sources.length != 0 && this.sources[0] != null && this.sources[0].getImage() != null ? this.sources[0].getImage().getWidth() : 0;
    }

    public final void setImages(Image[] images, int[] flags) {
        this.images = images;
        this.overrideFlags = flags;
    }

    /**
     * Flows images along rows, from the left when Orientation.isRtl() matches direction == 1 and
     * from the right otherwise. An image wider than the space left starts a new row, except the
     * first, which is placed even if too wide. E.g. width 100 with widths 60 then 50: the first
     * sits at 0, and the 50 no longer fits in the remaining 40 and moves down. The row advance is
     * the height of the last image placed, not the tallest in the row.
     */
    private void layout(int x, int y, int width) {
        if (this.images != null && this.prepared) {
            int left = x;
            int right = x + width;
            boolean fromLeft = Orientation.isRtl() == (this.direction == 1);
            this.positions = new int[this.images.length][2];
            int rowHeight = -1;

            for(int n = 0; n < this.images.length; ++n) {
                Image image;
                if ((image = this.images[n]) != null) {
                    // wrap to the next row when the image no longer fits
                    if (image.getWidth() > right - left && rowHeight != -1) {
                        y += rowHeight;
                        left = x;
                        right = x + width;
                    }

                    this.positions[n][0] = fromLeft ? left : right - image.getWidth();
                    if (fromLeft) {
                        left += image.getWidth();
                    } else {
                        right -= image.getWidth();
                    }

                    this.positions[n][1] = y;
                    rowHeight = image.getHeight();
                }
            }

            this.dirty = false;
        }
    }

    /**
     * Also leaves the prepared path, so paint falls back to the path-loaded sources.
     */
    public final void reset() {
        this.images = null;
        this.overrideFlags = null;
        this.prepared = false;
    }

    public final String toString() {
        String text = "";

        // Lists nothing when sources is null; assumes anchorFlags has at least as many entries.
        for(int n = 0; this.sources != null && n < this.sources.length; ++n) {
            text = text + "<image locationAnchor=\"" + this.anchorFlags[n] + "\"> path to image no" + n + "</image>";
        }

        return super.toString() + text;
    }
}
