/*
 * Shows a title, a radar overlay item, an options menu with one entry (command 301) and a Back
 * notice (command 300). It asks for a repaint on every check and always allows leaving once the
 * options images are cleared.
 */
package unnamed;

public final class ConstellationScreen extends Screen {
	
    public ConstellationScreen(ScreenController manager, int parentId) {
        super(manager, parentId);
    }

    public ConstellationScreen() {
        super(null, 1167);
    }

    public int getTimeout() {
        return 1000;
    }

    public void enter(ScreenController manager, int parentId) {
        super.enter(manager, parentId);
        Localizer loc = Localizer.getInstance();
        this.controller.showTextMessage(loc.getString("ConstellationTitle"));
        this.controller.addItem(new RadarOverlay(200, 0, AppConstants.RADAR_STYLE, 
        		false), false);
        
        TreeNode back = new TreeNode();
		back.addChild(new TreeNode(loc.getString("MMain"),
    			new Integer(301))); 
		this.controller.showMessage(120, 
				loc.getString("MOptions"), back);
        // Add Back button.
        this.controller.showNotify(300, loc.getString("BBack"));
    }
    
    public boolean needsRepaint() {
        super.needsRepaint();

        // Returns true whatever the superclass answered, so the screen is repainted on every
        // check.
        return true;
    }

    public boolean canLeave(MapController game) {
        // Clears the options images before leaving; leaving is never refused.
        this.controller.setOptionsSimple((LazyImage[])null);

        return true;
    }
    
    public String toString() {
        return "ConstellationScreenManager";
    }
}
