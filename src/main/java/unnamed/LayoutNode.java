/*
 * A node in a tree of style records: each node keeps its properties in 19 BaseRecord fields, and
 * the font (property 1) and style element (property 0) are read from the node or, when unset, from
 * the nearest ancestor that has them. The metrics of the localized "fontChecker" string are
 * measured once and cached, and top, left, right, centre and width are derived lazily from that
 * array. In right-to-left mode the byte properties 11 and 16 swap their values 0 and 2 when read.
 */
package unnamed;

public final class LayoutNode extends BaseRecord {
    public static final int typeId;

    /**
     * -1 marks a value not yet computed; a failed metrics load keeps it at -1, so the next call
     * tries again.
     */
    private int cachedTop = -1;

    private int cachedLeft = -1;

    private int cachedRight = -1;

    /**
     * Array from glyphMetrics; the getters read index 0 as left, 1 as top and 2 as right.
     */
    private int[] cachedMetrics;

    /**
     * MIN_VALUE marks "not computed", so any real width, including -1, is cached.
     */
    private int cachedWidth = Integer.MIN_VALUE;

    static {
        typeId = AppConfig.getDefaultId();
    }

    public LayoutNode(int id, LayoutNode parentNode) {
        super(id, parentNode, 19);
    }

    public LayoutNode(int id, LayoutNode parentNode, int field2, int field3, int field4, int field5, int field6, int field7, int field8, int field9, int field10, byte field11, byte field12, byte field13, int field14, byte field15, int field17) {
        this(id, parentNode);
        // Property 1 gets the font for face 0 and size 0; property 0 is not set here, so the style
        // is inherited.
        this.setField((byte) 1, getFontFor(0, 0));
        this.setField((byte) 2, field2);
        this.setField((byte) 3, field3);
        this.setField((byte) 4, field4);
        this.setField((byte) 5, field5);
        this.setField((byte) 6, field6);
        this.setField((byte) 7, field7);
        this.setField((byte) 8, field8);
        this.setField((byte) 9, field9);
        this.setField((byte) 10, field10);
        this.setField((byte) 11, field11);
        this.setField((byte) 12, field12);
        this.setField((byte) 13, field13);
        this.setField((byte) 14, field14);
        this.setField((byte) 15, field15);
        this.setField((byte) 17, field17);
    }

    /**
     * A value of the wrong type counts as unset. The lookup walks up through parents, which must
     * be LayoutNodes, and returns null at the root.
     */
    public final CanvasElement getStyle() {
        try {
            CanvasElement canvasElement;
            if ((canvasElement = (CanvasElement) this.getField((byte) 0)) != null) {
                return canvasElement;
            }
        } catch (ClassCastException classCastException) {
        }

        if (this.parent == null) {
            return null;
        } else {
            return ((LayoutNode) this.parent).getStyle();
        }
    }

    public final int getTop() {
        if (this.cachedTop == -1) {
            if (this.cachedMetrics == null) {
                this.cachedMetrics = this.loadFontMetrics();
            }

            if (this.cachedMetrics != null) {
                this.cachedTop = this.cachedMetrics[1];
            }
        }

        return this.cachedTop;
    }

    public final int getLeft() {
        if (this.cachedLeft == -1) {
            if (this.cachedMetrics == null) {
                this.cachedMetrics = this.loadFontMetrics();
            }

            if (this.cachedMetrics != null) {
                this.cachedLeft = this.cachedMetrics[0];
            }
        }

        return this.cachedLeft;
    }

    public final int getRight() {
        if (this.cachedRight == -1) {
            if (this.cachedMetrics == null) {
                this.cachedMetrics = this.loadFontMetrics();
            }

            if (this.cachedMetrics != null) {
                this.cachedRight = this.cachedMetrics[2];
            }
        }

        return this.cachedRight;
    }

    /**
     * Integer midpoint of top and right, e.g. top 10 and right 14 give 12.
     */
    public final int getCenter() {
        return (this.getTop() + this.getRight()) / 2;
    }

    public final int measure() {
        if (this.cachedWidth == Integer.MIN_VALUE) {
            // Cached after the first call; later font changes do not update it.
            this.cachedWidth = this.getFont().trailingGap(this.getLeft(), this.getTop());
        }

        return this.cachedWidth;
    }

    /**
     * Like getStyle, but at the root it falls back to AppFont.createDefault instead of null.
     */
    public final AppFont getFont() {
        try {
            AppFont font;
            if ((font = (AppFont) this.getField((byte) 1)) != null) {
                return font;
            }
        } catch (ClassCastException classCastException) {
        }

        if (this.parent == null) {
            return AppFont.createDefault();
        } else {
            return ((LayoutNode) this.parent).getFont();
        }
    }

    /** The background or border element (property 0). */
    public final CanvasElement getBorder() {
        return getStyle();
    }

    /**
     * The same lookup as getStyle.
     */
    public final CanvasElement getCurrent() {
        return getStyle();
    }

    public final CanvasElement getElement() {
        return getStyle();
    }

    public final CanvasElement getPadding() {
        return getStyle();
    }

    /** An int property with the parent's value where unset. */
    public final int getAttribute(byte property) {
        return getInt(property);
    }

    /**
     * Returns the midpoint of top and right, as getCenter does.
     */
    public final int getLineHeight() {
        return getCenter();
    }

    public final int getFontHeight() {
        return getFont().getHeight();
    }

    /** Width of the font's widest capital. */
    public final int getFontWidth() {
        return getFont().charWidth('W');
    }

    /** Ink rows above the baseline. */
    public final int getAscent() {
        return getTop();
    }

    /** Ink rows below the baseline. */
    public final int getDescent() {
        // e.g. right 14 and top 10 give 4.
        return getRight() - getTop();
    }

    /** Text direction (property 15). */
    public final byte getDirection() {
        return getByte((byte) 15);
    }

    /** Text alignment (property 11), mirrored for right-to-left text. */
    public final byte getAlignment() {
        return readStyleFlag(true);
    }

    /** Side of a check or radio box: one text line. */
    public final int getBoxSize() {
        return getCenter();
    }

    /** Offset from a line's centre to the top of the text drawn there, so the ink is centred. */
    public final int getTextOffset() {
        // e.g. left 2 and top 10 give -(2 + 10 / 2) = -7.
        return -(getLeft() + getTop() / 2);
    }

    /**
     * Reads property 11, the same value getAlignment returns.
     */
    public final byte isBold() {
        return this.readStyleFlag(true);
    }

    /**
     * Reads property 16, with the same right-to-left swap.
     */
    public final byte isItalic() {
        return this.readStyleFlag(false);
    }

    /**
     * true selects property 11 and false selects property 16; values other than 0 and 2 pass
     * through unchanged.
     */
    private byte readStyleFlag(boolean flag) {
        byte flagByte;
        if (AppConstants.isRtl()) {
            // Values 0 and 2 swap places in this mode.
            if ((flagByte = this.getByteField(flag ? (byte) 11 : (byte) 16)) == 0) {
                flagByte = 2;
            } else if (flagByte == 2) {
                flagByte = 0;
            }
        } else {
            flagByte = this.getByteField(flag ? (byte) 11 : (byte) 16);
        }

        return flagByte;
    }

    public static AppFont getFontFor(int face, int size) {
        return AppFont.create(face, size);
    }

    /**
     * May return null, in which case the metric getters keep their -1 values.
     */
    private int[] loadFontMetrics() {
        return this.getFont().glyphMetrics(Localizer.getInstance().getString("fontChecker"));
    }
}
