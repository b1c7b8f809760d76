package unnamed;

/**
 * Screen 11001: the globe shown when the map is zoomed out past its smallest scale. The arrow keys
 * (or a tap in one of the four triangles of the view) turn the globe; leaving the screen centres
 * the map on the point the globe faces.
 */
public final class GlobeScreen extends Screen {

    private GlobeView globe;

    public GlobeScreen(ScreenController controller, int screenId) {
        super(controller, screenId);
    }

    public GlobeScreen() {
        this(null, 11001);
    }

    public final void enter(ScreenController controller, int screenId) {
        super.enter(controller, screenId);
        this.globe = new GlobeView(1001);
        controller.addFromAz(this.globe);
        controller.showNotify(300, Localizer.getInstance().getString("BBack"));
    }

    public final int handleCommand(int command, int param, int extra) {
        // Back returns to the map, which the globe recentred on leaving.
        if (command == 300) {
            return 1100;
        }
        return super.handleCommand(command, param, extra);
    }

    /**
     * Also true once per finished globe frame.
     */
    public final boolean needsRepaint() {
        boolean repaint = super.needsRepaint();
        if (this.globe != null && this.globe.isInteractive()) {
            repaint = true;
        }
        return repaint;
    }

    /**
     * Stops the render thread and stores the centre before another screen is built.
     */
    public final boolean canLeave(MapController game) {
        if (this.globe != null) {
            this.globe.resetScroll();
            this.globe = null;
        }
        return true;
    }

    public final boolean isStackable() {
        return false;
    }

    public final String toString() {
        return "GlobeScreen";
    }
}
