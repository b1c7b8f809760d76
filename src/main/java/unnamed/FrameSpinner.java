/*
 * Draws an indeterminate progress bar in a grid row. measure fixes a box 80% of the screen wide,
 * and paintContent fills and outlines that box, then outlines a box-wide segment whose x position
 * depends on the current frame. Each call to isInteractive advances the frame, so repeated calls
 * followed by repaints make the segment slide. Value, text and key input are ignored.
 */
package unnamed;

public final class FrameSpinner extends GridCell {
  private int boxX;
  private int boxY;

  private int boxWidth;
  private int boxHeight;
  private int frame;
  /**
   * Number of animation frames, shared by every instance and set to 12 in the static block; frame
   * starts at 1 and wraps modulo this count on each advance.
   */
  private static int frameCount;

  private static final int defaultHeight = AppConstants.ROW_HEIGHT;
  private int maxValue;
  private int strokeColor;
  private int fillColor;

  public FrameSpinner(int id, int maxValue) {
    super(id, defaultHeight, false);

    this.frame = 1;
    this.maxValue = 10;
    this.strokeColor = 0;
    this.fillColor = 0;
    this.fillColor = style.getColor((byte) 0);
    this.strokeColor = style.getColor((byte) 2);
    this.maxValue = maxValue;
    this.headerHeight = 10;
  }

  public final boolean isInteractive() {
    this.frame = (this.frame + 1) % frameCount;
    return true;
  }

  public final int getX() {
    return this.width;
  }

  public final int getY() {
    return this.height;
  }

  public final Object getValue() {
    return null;
  }

  public final String getText() {
    return null;
  }

  /**
   * The box starts at 10% and spans 80% of the screen width, with y taken from maxValue.
   * Example: 240 gives x 24 and width 192.
   */
  public final void measure(int x, int y, int width, int height) {
    int screenWidth = MainScreenManager.getScreenWidth();
    this.boxX = screenWidth * 10 / 100;
    this.boxY = this.maxValue;
    this.boxWidth = screenWidth * 80 / 100;
    this.boxHeight = 5;
    this.layoutDone = true;
    this.needsLayout = false;
  }

  public final void setValue(Object value) {
  }

  public final void setText(String text) {
  }

  public final int handleInput(int key, int action) {
    return 0;
  }

  public final void paintContent(int x, int y, int width, int height, Painter painter) {
    painter.setColor(this.fillColor);
    painter.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
    painter.drawRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
    painter.setColor(this.strokeColor);
    // The segment starts one box width left of the box and moves two box widths per cycle. With
    // boxX 24 and boxWidth 192, frame 0 gives x -167, frame 6 gives 24, lining up with the box,
    // and frame 11 gives 183.
    painter.drawRect(
            this.boxX - this.boxWidth + 1 + this.frame * 2 * (this.boxWidth - 1) / frameCount,
            this.boxY,
            this.boxWidth - 1,
            this.boxHeight
    );
  }

  static {
    frameCount = 12;
  }
}
