package unnamed;

public final class ConstellationScreen extends Screen {
	
    public ConstellationScreen(ScreenController manager, int parentId) {
        super(manager, parentId);
    }

    /**
     * Uses no manager and parent id 1167.
     */
    public ConstellationScreen() {
        super(null, 1167);
    }

    public int getTimeout() {
        return 1000;
    }

    public void initScreen(ScreenController manager, int parentId) {
        super.initScreen(manager, parentId);
        Localizer loc = Localizer.getInstance();
        MenuController.setTitle(loc.get("ConstellationTitle"));
        // A radar overlay with id 200 is the only content item.
        MenuController.addItem(new RadarOverlay(200, 0, AppConstants.RADAR_STYLE, 
        		false), false);
        
        TreeNode back = new TreeNode();
		back.addChild(new TreeNode(loc.get("MMain"),
    			new Integer(301))); 
		MenuController.showMessage(120, 
				loc.get("MOptions"), back);
        // Add Back button.
        MenuController.showNotify(300, loc.get("BBack"));
    }
    
    public boolean activate() {
        super.activate();

        return true;
    }

    /**
     * Clears the option icons and always reports the signal as handled.
     */
    public boolean handleSignal(MapController game) {
        MenuController.setOptionsSimple((ImageWrapper[])null);

        return true;
    }
    
    public String toString() {
        return "ConstellationScreenManager";
    }
}
