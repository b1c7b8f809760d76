/*
 * Tracks how far a LayoutContainer's rows have been shifted to bring a child into view, and paints
 * a proportional thumb in mode 1. adjustToChild computes thumbOffset from the owner's visible area
 * and pinned band, then moves the owner's children by its negation.
 */
package unnamed;

public final class ScrollBar extends Widget2 {
  private byte mode4;
  private LayoutContainer owner;
  private int thumbOffset;

  public ScrollBar(LayoutContainer container, byte mode, Widget2 parent) {
    super(2147483646, AppConstants.scrollBarWidth, false);
    this.setParent(parent);
    this.mode4 = mode;
    this.thumbOffset = 0;
    // The owner is taken from the parent set just above, so parent must be a LayoutContainer or
    // the cast throws.
    this.owner = (LayoutContainer) this.parent;
  }

  public final boolean isInteractive() {
    return false;
  }

  public final Object getValue() {
    return "Scrollbar";
  }

  public final int getY() {
    try {
      return this.owner.contentHeight;
    } catch (NullPointerException e) {
      return 0;
    }
  }

  public final int getX() {
    return 5;
  }

  public final int handleInput(int keyCode, int eventType) {
    return 0;
  }

  public final void paintContent(int x, int y, int width, int height, Painter graphics) {
    if (this.mode4 == 1) {
      graphics.setColor(this.style.getMetric((byte) 2));
      int thumbHeight;
      int thumbY;
      if (height < this.owner.cachedY) {
        // The thumb scales with the visible share. For example, height 100 against cachedY 400
        // gives a thumb of 25, and a thumbOffset of 40 puts it at 10.
        thumbHeight = (int) ((double) height / this.owner.cachedY * height + 0.5D);
        thumbY = (int) ((double) this.thumbOffset / this.owner.cachedY * height + 0.5D);
      } else {
        thumbHeight = height;
        thumbY = 0;
      }

      graphics.fillRect(x, y + thumbY, width, thumbHeight);
    }
  }

  public final void setValue(Object value) {
  }

  public final void adjustToChild(Widget2 child) {
    if (child != null) {
      // A child that fits and is below the pinned band scrolls only by its overflow past the
      // bottom. A taller child, or one above the band, is aligned to the band's bottom edge.
      if (child.height <= LayoutContainer.contentHeightOf(this.owner) && child.posY >= this.owner.posY + this.owner.getTopInset() + this.owner.headerHeight2) {
        if (child.posY + child.height > this.owner.posY + this.owner.getTopInset() + LayoutContainer.contentHeightOf(this.owner)) {
          this.thumbOffset = child.posY + child.height - (this.owner.posY + this.owner.getTopInset() + LayoutContainer.contentHeightOf(this.owner));
        }
      } else {
        this.thumbOffset = child.posY - (this.owner.posY + this.owner.getTopInset() + this.owner.headerHeight2);
      }

      this.owner.moveChildren(-this.thumbOffset);
    }
  }

  public final void setText(String text) {
  }

  public final String getText() {
    return null;
  }

  public static byte getMode(ScrollBar scrollBar) {
    return scrollBar.mode4;
  }
}
