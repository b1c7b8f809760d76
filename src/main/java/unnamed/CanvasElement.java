/*
 * Base for drawable elements with a primary and a secondary layer, where -1 marks a layer as
 * absent. render calls the subclass's primary painting when that layer exists or forceDraw is set,
 * then its secondary painting, and swallows any exception from either.
 */
package unnamed;

public abstract class CanvasElement {
    public final int primaryLayer;
    public final int secondaryLayer;
    public final int secondarySize;
    public boolean forceDraw = false;

    public CanvasElement(int primary, int secondary, int secondarySize) {
        this.primaryLayer = primary;
        this.secondaryLayer = secondary;
        // With no secondary layer, secondarySize is forced to 0 whatever size was passed.
        if (secondary == -1) {
            this.secondarySize = 0;
        } else {
            this.secondarySize = secondarySize;
        }
    }

    public void render(int x, int y, int w, int h, Painter g) {
        try {
            if (this.primaryLayer != -1 || this.forceDraw) {
                this.renderPrimary(x, y, w, h, g);
            }

            if (this.secondaryLayer != -1) {
                this.renderSecondary(x, y, w, h, g);
            }
        } catch (Exception e) {
        }

    }

    public abstract void renderPrimary(int x, int y, int w, int h, Painter g);

    public abstract void renderSecondary(int x, int y, int w, int h, Painter g);

    public int getWidth() {
        return 0;
    }

    public int getHeight3() {
        return 0;
    }
}
