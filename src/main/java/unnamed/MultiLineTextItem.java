/*
 * Shows text as one or more lines: the text is split at newlines, optionally word-wrapped to a
 * width, then measured and drawn line by line with a configured alignment. Construction splits the
 * text; measure wraps it when style byte 13 is nonzero and, if the result is too tall, swaps in a
 * smaller-font style while keeping the original in savedContainer. setText restores that style and
 * resplits. The lines array is rebuilt inside synchronized(this) in measure and setText, and
 * paintContent draws whatever lines it holds at that moment.
 */
package unnamed;

import java.util.Vector;

public class MultiLineTextItem extends Widget2 implements ItemBounds {
    /**
     * Never null after construction; when text is null it holds a single null entry.
     */
    private String[] lines;
    public String text;
    private final int lineGap;
    private boolean alternateMetrics;
    /**
     * Defaults to the text and follows it through setText for as long as the two are equal.
     */
    public Object value;
    /**
     * The original style while the smaller-font style is in use; a non-null value also blocks a
     * second shrink.
     */
    public LayoutNode savedContainer;

    public MultiLineTextItem(int linkUri, int iconNo, String menuText) {
        this(0, linkUri, iconNo, menuText, menuText, false);
    }

    public MultiLineTextItem(int command2, int linkUri, int iconNo, String menuText) {
        this(command2, linkUri, iconNo, menuText, menuText, false);
    }

    public MultiLineTextItem(int linkUri, int iconNo, String menuText, boolean invalidationEnabled) {
        this(0, linkUri, iconNo, menuText, menuText, invalidationEnabled);
    }

    public MultiLineTextItem(int command2, int linkUri, int iconNo, String menuText, boolean invalidationEnabled) {
        this(command2, linkUri, iconNo, menuText, menuText, invalidationEnabled);
    }

    public MultiLineTextItem(int linkUri, int iconNo, String menuText, Object value, boolean invalidationEnabled) {
        this(0, linkUri, iconNo, menuText, value, invalidationEnabled);
    }

    public MultiLineTextItem(int command2, int linkUri, int iconNo, String menuText, Object value, boolean invalidationEnabled) {
        super(linkUri, iconNo, command2, invalidationEnabled);
        this.text = menuText;
        // A null value falls back to the text.
        this.value = value != null ? value : menuText;
        // The gap is read once here. Later style swaps in measure or setText do not change it.
        this.lineGap = this.style.getInt((byte)14);
        this.splitLines();
    }

    /**
     * Height of the content: a positive icon height wins, otherwise the height of the text lines.
     */
    public int getY() {
        CanvasElement element;
        int iconHeight;
        if((element = this.style.getElement()) != null && element instanceof IconItem && (iconHeight = ((IconItem)element).getHeight4()) > 0) {
            return iconHeight;
        }

        return this.computeHeight2();
    }

    /**
     * Example with line height 12 and gap 2: three lines give 12 * 3 + 2 * 2 = 40. When byte 13 is
     * 2 and there are fewer than two lines, two lines are reserved, giving 26. Null text gives 12.
     */
    private int computeHeight2() {
        int lineHeight = this.getLineHeight();
        return this.style.getByte((byte)13) == 2 && (this.text == null || this.lines.length < 2)?lineHeight * 2 + this.lineGap:(this.text == null?lineHeight:lineHeight * this.lines.length + this.lineGap * (this.lines.length - 1));
    }

    public final int getLineHeight() {
        return this.alternateMetrics?this.style.getLineHeight():this.style.getFontHeight();
    }

    /**
     * Width of the widest line in the current font; 0 when there is no text or no font.
     */
    public int getX() {
        if(this.text != null && this.style.getFont() != null) {
            int maxWidth = 0;

            for(int lineIndex = 0; lineIndex < this.lines.length; ++lineIndex) {
                maxWidth = Math.max(maxWidth, Painter.measureString(this.style.getFont(), this.lines[lineIndex]));
            }

            return maxWidth;
        } else {
            return 0;
        }
    }

    /**
     * The second argument doubles as the wrap width and the fourth as the height limit for the
     * font fallback. Size mode 4 on an axis makes that axis follow the content size plus insets.
     */
    public void measure(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        this.marginLeft = leftMargin;
        this.marginTop = topMargin;
        this.marginRight = rightMargin;
        this.marginBottom = bottomMargin;
        int leftInset = this.getLeftInset();
        int rightInset = this.getRightInset();
        int topInset = this.getTopInset();
        int bottomInset = this.getBottomInset();
        synchronized(this) {
            if(this.style.getByte((byte)13) != 0) {
                this.layout.getSizeMode((byte)0);
                this.wrapText(topMargin);
                // switch to a smaller font when the wrapped text does not fit
                if(this.layout.getSizeMode((byte)2) != 4 && this.getY() + topInset + bottomInset > bottomMargin && this.savedContainer == null && this.style.getFont() != null && this.style.getFont().getSize() != 8) {
                    LayoutNode smallStyle;
                    (smallStyle = new LayoutNode(this.style.id, this.style)).setField((byte)1, LayoutNode.getFontFor(0, 8));
                    this.savedContainer = this.style;
                    this.style = smallStyle;
                    this.wrapText(topMargin);
                }
            }

            // Cached inside the lock so the sizes match the lines just built.
            this.cachedX = this.getX();
            this.cachedY = this.getY();
        }

        if(this.layout.getSizeMode((byte)0) == 4) {
            this.width = this.cachedX + leftInset + rightInset;
        }

        if(this.layout.getSizeMode((byte)2) == 4) {
            this.height = this.cachedY + topInset + bottomInset;
        }

        this.layoutDone = true;
        this.needsLayout = false;
    }

    public void draw(Painter painter) {
        // Layout runs again with the stored margins before painting whenever isReady reports true.
        if(this.isReady()) {
            this.measure(this.marginLeft, this.marginTop, this.marginRight, this.marginBottom);
        }

        super.draw(painter);
    }

    public void paintContent(int left, int top, int areaWidth, int areaHeight, Painter painter) {
        painter.clipRect(left, top, areaWidth, areaHeight);
        painter.setColor(this.style.getInt((byte)2));
        painter.setFont(this.style.getFont());
        // An alignment other than 0, 1 or 2 leaves both x and anchor at 0.
        byte alignment = this.style.getAlignment();
        int textAnchor = 0;
        int textX = 0;
        // anchors: top-left, top-center, top-right
        switch(alignment) {
            case 0:
                textX = left;
                textAnchor = 20;
                break;
            case 1:
                textX = left + areaWidth / 2;
                textAnchor = 17;
                break;
            case 2:
                textX = left + areaWidth;
                textAnchor = 24;
        }

        int lineStep = this.getLineHeight() + this.lineGap;
        int linesCount = this.lines.length;
        // Text that fits is centered vertically. Example: area height 50, line height 12, two
        // lines and gap 2 give an offset of (50 - 24 - 2) / 2 = 12.
        if(this.cachedY <= areaHeight) {
            top += (areaHeight - this.getLineHeight() * linesCount - this.lineGap * (linesCount - 1)) / 2;
        }

        for(int lineIndex = 0; lineIndex < this.lines.length; ++lineIndex) {
            UnitFormatter.drawText(painter, this.lines[lineIndex], textX, top + lineStep * lineIndex, textAnchor, this.style);
        }

    }

    public final Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public final String getText() {
        return this.text;
    }

    public void setText(String text) {
        // Null-safe comparison; an equal text changes nothing and skips invalidation.
        if(this.text == null ? text != null : !this.text.equals(text)) {
            String copy = text != null ? new String(text) : null;
            if(this.value != null && this.value.equals(this.text)) {
                this.value = copy;
            }

            this.text = copy;
            // Restoring the original style lets the next measure decide afresh whether to shrink.
            if(this.savedContainer != null) {
                this.style = this.savedContainer;
                this.savedContainer = null;
            }

            synchronized(this) {
                this.splitLines();
            }

            this.invalidate();
        }
    }

    /**
     * Starts from splitLines each time so already wrapped lines are not wrapped again, then
     * replaces every line with its wrapped parts in order. The width excludes the insets; with
     * byte 13 at zero the split lines stay as they are.
     */
    public void wrapText(int availableWidth) {
        this.splitLines();
        if(this.style.getByte((byte) 13) != 0) {
            Vector wrapped = new Vector();
            if(this.lines != null && this.lines.length > 0) {
                int lineIndex = 0;

                while(true) {
                    if(lineIndex >= this.lines.length) {
                        break;
                    }

                    String[] parts = UnitFormatter.getInstance().wrapText(this.lines[lineIndex], availableWidth - this.getLeftInset() - this.getRightInset(), this.style.getFont());
                    int partIndex = 0;

                    while(true) {
                        if(partIndex >= parts.length) {
                            ++lineIndex;
                            break;
                        }

                        wrapped.addElement(parts[partIndex]);
                        ++partIndex;
                    }
                }
            }

            this.lines = new String[wrapped.size()];

            for(int i = 0; i < this.lines.length; ++i) {
                this.lines[i] = (String)wrapped.elementAt(i);
            }
        }

    }

    public final void splitLines() {
        String[] parts;
        // Two or more parts replace the lines; otherwise the whole text, or null, becomes the only
        // line.
        if((parts = UnitFormatter.splitToStrings(this.text, '\n')) != null && parts.length >= 2) {
            this.lines = new String[parts.length];

            for(int i = 0; i < parts.length; ++i) {
                this.lines[i] = parts[i];
            }

        } else {
            this.lines = new String[1];
            if(this.text != null) {
                if(this.text.length() > 0) {
                    this.lines[0] = this.text;
                } else {
                    this.lines[0] = "";
                }
            } else {
                this.lines[0] = null;
            }

        }
    }

    public boolean isInteractive() {
        return super.isInteractive();
    }

    public int handleInput(int eventType, int eventData) {
        int targetY = -1;
        // Returns screenId when the event type is leftCode or the data is ACTION_SELECT and the
        // item is not highlighted, otherwise -1.
        if((eventType == KeyConstants.leftCode || eventData == KeyConstants.ACTION_SELECT) && !this.highlighted) {
            targetY = this.screenId;
        }

        return targetY;
    }

    /**
     * screenId only for a selectable, unhighlighted item; -1 otherwise.
     */
    public int getActionId() {
        return this.selectable && !this.highlighted?this.screenId:-1;
    }

    public int resetScroll() {
        return -1;
    }
}
