/*
 * Shows a signal chart item with id 200 under a title, plus an options menu with the main entry
 * and a back key. needsRepaint always returns true, and getRefreshInterval reports 1000. canLeave
 * clears the option images and always allows leaving without calling super.
 */
package unnamed;

public final class SatelliteSignalsScreenManager extends Screen {
    public SatelliteSignalsScreenManager(ScreenController controller, int screenId) {
        super(controller, screenId);
    }

    public SatelliteSignalsScreenManager() {
        this(null, 0x490);
    }

    public final int getRefreshInterval() {
        return 1000;
    }

    public final void enter(ScreenController controller, int id) {
        super.enter(controller, id);
        Localizer localizer = Localizer.getInstance();
        this.controller.showTextMessage(localizer.getString("SatSigsTitle"));


        SignalChart signalChart = new SignalChart(200, 0, AppConstants.chartStyle, false);
        this.controller.addItem(signalChart, false);

        TreeNode menuNode = new TreeNode();
        menuNode.addChild(new TreeNode(localizer.getString("MMain"), new Integer(0x12d)));
        this.controller.showMessage(120, localizer.getString("MOptions"), menuNode);
        this.controller.showNotify(0x12c, localizer.getString("BBack"));
    }

    public final boolean needsRepaint() {
        super.needsRepaint();

        return true;
    }

    public final boolean canLeave(MapController nextController) {
        this.controller.setOptionsSimple((LazyImage[]) null);
        return true;
    }

    public final String toString() {
        return "SatelliteSignalsScreenManager";
    }
}
