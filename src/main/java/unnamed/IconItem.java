/*
 * Draws one or more lazily loaded images inside a rectangle, or fills the rectangle with the
 * primaryLayer colour when there are none. The images come from a base set built from icon names
 * at construction, or from a replacement frame set given through setFrames or setFramesWithAlign,
 * which takes precedence until reset clears it. Each image is placed by its alignment bits, with
 * left and right swapped in right-to-left locales. When mirroring is on and no alignment override
 * is set, the first image is tiled instead. A wrapped mode lays the replacement frames out in rows
 * and caches their positions in wrapPositions.
 */
package unnamed;

public final class IconItem extends TextBox2 {
    /**
     * Built from the constructor's icon names. Null when there are no names or the first name is
     * empty.
     */
    private LazyImage[] baseItems;
    /**
     * When non-null, these frames replace baseItems for drawing and for getHeight4.
     */
    private LazyImage[] altItems;
    private final int[] defaultAlign;
    /**
     * Per-image alignment given with the frames. Null means defaultAlign is used.
     */
    private int[] alignOverride;
    private boolean wrapped = false;
    private int direction;
    /**
     * Top-left x and y of each frame, filled by layoutWrapped and indexed like altItems.
     */
    private int[][] wrapPositions;
    private boolean needsLayout = false;
    /**
     * mirrored is the current tiling switch. mirrorDefault is the value it returns to when the
     * frames are cleared.
     */
    private boolean mirrored;
    private boolean mirrorDefault;
    /**
     * When set, index 0 is skipped while MainScreenManager.isAhead() is true, and index 1 is
     * skipped while it is false.
     */
    private boolean hideOpposite;

    public boolean visible;

    public IconItem(String iconName, int align, int layer, int itemCount) {
        this(new String[]{iconName}, new int[]{align}, layer, itemCount, false, 16777215);
    }

    /**
     * Sets both the current and the default mirroring, so reset and setFrames(null) bring tiling
     * back.
     */
    public IconItem(String iconName, int align, boolean mirror, int layer, int itemCount, int type) {
        this(new String[]{iconName}, new int[]{align}, layer, itemCount, false, type);
        this.mirrored = mirror;
        this.mirrorDefault = mirror;
    }

    public IconItem(String[] iconNames, int[] align, int layer, int itemCount, boolean hideAlt, int type) {
        super(type, layer, itemCount);
        this.baseItems = createItems(iconNames);
        this.defaultAlign = align;
        this.wrapped = false;
        this.needsLayout = false;
        this.hideOpposite = hideAlt;
        this.visible = true;
    }

    /**
     * Returns null, which later makes renderPrimary fill with a colour, when the array is null or
     * its first name is empty. Otherwise it makes one kind-1 LazyImage per name, even when a later
     * name is empty.
     */
    private static LazyImage[] createItems(String[] iconNames) {
        LazyImage[] out = null;
        if (iconNames != null && !UnitFormatter.isEmpty(iconNames[0])) {
            out = new LazyImage[iconNames.length];

            for(int i = 0; i < iconNames.length; ++i) {
                out[i] = new LazyImage((byte)1, iconNames[i]);
            }
        }

        return out;
    }

    public final void renderPrimary(int x, int y, int w, int h, Painter g) {
        // Wrapped mode draws only altItems, at positions from layoutWrapped. The layout is rebuilt
        // only while needsLayout is set, and layoutWrapped clears that flag.
        if (this.wrapped) {
            if (this.needsLayout) {
                this.layoutWrapped(x, y, w);
            }

            if (this.altItems != null) {
                for(int i = 0; i < this.altItems.length; ++i) {
                    if (this.altItems[i] != null) {
                        g.drawImage(this.altItems[i], this.wrapPositions[i][0], this.wrapPositions[i][1], 20);
                    }
                }
            }

        } else {
            LazyImage[] icons = null;
            // Replacement frames are used as they are. Base images are copied into a new array
            // element by element.
            if (this.altItems != null) {
                icons = this.altItems;
            } else if (this.baseItems != null) {
                icons = new LazyImage[this.baseItems.length];

                for(int i = 0; i < icons.length; ++i) {
                    icons[i] = this.baseItems[i];
                }
            }

            int[] alignValues = this.alignOverride == null ? this.defaultAlign : this.alignOverride;
            if (icons != null && icons.length > 0) {
                // Tiles from (x, y) in steps of the first image's size. Columns run while tileX <=
                // x + w, so with w 100 and 30-pixel images they start at offsets 0, 30, 60 and 90.
                if (this.mirrored && this.alignOverride == null) {
                    // tile the first image over the whole area
                    for(int tileY = y; tileY < y + h; tileY += icons[0].getHeight2()) {
                        for(int tileX = x; tileX <= x + w; tileX += icons[0].getWidth2()) {
                            g.drawImage(icons[0], tileX, tileY, 20);
                        }
                    }
                } else {
                    boolean ltr = !AppConstants.isRtl();
                    // Each row of layout holds horizontal alignment, x, vertical alignment and y
                    // for one image. The first pass fills it and the second pass draws from it, so
                    // an image's clip can depend on where later images sit. The caller's clip is
                    // saved first so it can be restored.
                    int[][] layout = new int[icons.length][4];
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipWidth = g.getClipWidth();
                    int clipHeight = g.getClipHeight();

                    for(int i = 0; i < icons.length; ++i) {
                        if (icons[i] != null && (!this.hideOpposite || (MainScreenManager.isAhead() || i != 1) && (!MainScreenManager.isAhead() || i != 0))) {
                            // The low three bits choose horizontal placement: 1 left, 2 centre, 4
                            // right. In right-to-left mode 1 and 4 swap, and any other value falls
                            // back to x.
                            int horizontalAlign = 7 & alignValues[i];
                            if (!ltr) {
                                if (horizontalAlign == 1) {
                                    horizontalAlign = 4;
                                } else if (horizontalAlign == 4) {
                                    horizontalAlign = 1;
                                }
                            }

                            int drawX;
                            switch(horizontalAlign) {
                            case 1:
                                drawX = x;
                                break;
                            case 2:
                                // Example: x 10, w 100 and a 40-wide image give drawX 10 + 30 =
                                // 40.
                                drawX = x + (w - icons[i].getWidth2()) / 2;
                                break;
                            case 4:
                                drawX = x + w - icons[i].getWidth2();
                                break;
                            default:
                                drawX = x;
                            }

                            // Bits 8, 16 and 32 choose top, middle and bottom placement. Any other
                            // combination places the image at y.
                            int verticalAlign = 56 & alignValues[i];
                            int drawY;
                            switch(verticalAlign) {
                            case 8:
                                drawY = y;
                                // A top image that follows another top image is pushed down by
                                // that one's height. With y 0 and a previous height of 20, drawY
                                // is 20. Only the immediate predecessor counts.
                                if (i > 0 && icons[i - 1] != null && (56 & alignValues[i - 1]) == 8) {
                                    drawY = y + icons[i - 1].getHeight2();
                                }
                                break;
                            case 16:
                                drawY = y + (h - icons[i].getHeight2()) / 2;
                                break;
                            case 32:
                                int bottom = y + h;
                                // Bottom images stack upward the same way. With y 0, h 100, a
                                // previous bottom image 20 high and this image 30 high, bottom
                                // becomes 80 and drawY 50.
                                if (i > 0 && icons[i - 1] != null && (56 & alignValues[i - 1]) == 32) {
                                    bottom = y + h - icons[i - 1].getHeight2();
                                }

                                drawY = bottom - icons[i].getHeight2();
                                break;
                            default:
                                drawY = y;
                            }

                            layout[i][0] = horizontalAlign;
                            layout[i][1] = drawX;
                            layout[i][2] = verticalAlign;
                            layout[i][3] = drawY;
                        }
                    }

                    for(int i = 0; i < icons.length; ++i) {
                        if (icons[i] != null && (!this.hideOpposite || (MainScreenManager.isAhead() || i != 1) && (!MainScreenManager.isAhead() || i != 0))) {
                            // The clip is reset before each image, then narrowed for every later
                            // image in the same vertical band on the opposite side. A left image
                            // is cut where a right image starts, and a right image starts after a
                            // left image's width. For example, x 0 with a right image at 70 limits
                            // the left image to width 70.
                            g.setClip(clipX, clipY, clipWidth, clipHeight);

                            for(int j = i + 1; j < icons.length; ++j) {
                                if (icons[j] != null && layout[i][2] == layout[j][2]) {
                                    if (layout[i][0] == 1 && layout[j][0] == 4) {
                                        g.clipRect(x, y, layout[j][1] - x, h);
                                    } else if (layout[i][0] == 4 && layout[j][0] == 1) {
                                        g.clipRect(x + icons[j].getWidth2(), y, w - icons[j].getWidth2(), h);
                                    }
                                }
                            }

                            g.drawImage(icons[i], layout[i][1], layout[i][3], 20);
                        }
                    }

                    // Restores the caller's clip after the clipped drawing.
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            } else {
                // With no images, primaryLayer is used as the fill colour.
                g.setColor(this.primaryLayer);
                g.fillRect(x, y, w, h);
            }

        }
    }

    /**
     * Uses the first replacement frame if there is one, else the first base image, else 0. The
     * height is read through getImage().
     */
    public final int getHeight4() {
        if (this.altItems != null && this.altItems.length != 0 && this.altItems[0] != null) {
            return this.altItems[0].getImage().getHeight();
        } else {
            return this.baseItems != null && this.baseItems.length != 0 && this.baseItems[0] != null ? this.baseItems[0].getImage().getHeight() : 0;
        }
    }

    public final void setFrames(LazyImage[] frames) {
        this.altItems = frames;
        this.resetMirroring();
    }

    public final void setFramesWithAlign(LazyImage[] frames, int[] align) {
        this.altItems = frames;
        this.alignOverride = align;
        this.resetMirroring();
    }

    /**
     * Setting frames turns tiling off. Clearing them restores the constructor's mirror setting.
     */
    private void resetMirroring() {
        if (this.altItems == null) {
            this.mirrored = this.mirrorDefault;
        } else {
            this.mirrored = false;
        }

    }

    /**
     * Places frames side by side, from the left when fromLeft is 1 and from the right otherwise. A
     * new row, moved down by the previous frame's height, starts when a frame no longer fits the
     * space left. The first frame never wraps. Example: x 0, w 100, frames 60 and 50 from the left
     * put the first at 0; only 40 is left, so the second goes to x 0 on the next row. Null frames
     * are skipped and keep position (0, 0).
     */
    private void layoutWrapped(int x, int y, int w) {
        if (this.altItems != null && this.wrapped) {
            int rowStart = x;
            int rowEnd = x + w;
            int fromLeft = !AppConstants.isRtl() == (this.direction == 1) ? 1 : 0;
            this.wrapPositions = new int[this.altItems.length][2];
            int prevImgHeight = -1;

            int i;
            LazyImage img;
            for(i = 0; i < this.altItems.length; ++i) {
                if ((img = this.altItems[i]) != null) {
                    if (img.getWidth2() > rowEnd - rowStart && prevImgHeight != -1) {
                        y += prevImgHeight;
                        rowStart = x;
                        rowEnd = x + w;
                    }

                    this.wrapPositions[i][0] = fromLeft != 0 ? rowStart : rowEnd - img.getWidth2();
                    if (fromLeft != 0) {
                        rowStart += img.getWidth2();
                    } else {
                        rowEnd -= img.getWidth2();
                    }

                    this.wrapPositions[i][1] = y;
                    prevImgHeight = img.getHeight2();
                }
            }

            this.needsLayout = false;
        }
    }

    /**
     * Goes back to the base images with default alignment and unwrapped drawing, and restores
     * mirroring.
     */
    public final void reset() {
        this.altItems = null;
        this.alignOverride = null;
        this.wrapped = false;
        this.resetMirroring();
    }
}
