/*
 * Screen controller that builds a form with a translated title and a content pane with id 200. The
 * form also gets an options menu under key 120, holding help (302) and main-menu (301) entries,
 * and a back button (300). It asks to be refreshed every 1000 ms.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** Controller for the Sat Sigs screens */
public final class SatSigsScreen extends ScreenController {
    
    public SatSigsScreen(FormScreen dp, int menuKey) {
        super(dp, menuKey);
    }

    /** Returns the default refresh interval in ms */
    public final int refreshIntervalMs() {
        return 1000;
    }

    public final void populateForm(FormScreen sp, int key) {
        super.populateForm(sp, key);
        final StringResources sr = StringResources.getInstance();
        display.addText(sr.translate("SatSigsTitle"));

        display.addItem(new ContentPane(200,
                        "body", "map", false), false);

        
        // menu
        MenuItem a_menu = new MenuItem();
        a_menu.add(new MenuItem(sr.translate("THlp"),
                                    new Integer(302)));

        a_menu.add(new
                    MenuItem(sr.translate("MMain"),
                    new Integer(301)));

        display.setMenuItems(120,
                    sr.translate("MOptions"), a_menu);

        display.addSecondaryButton(300,
                    sr.translate("BBack"));
    }
    
    public final boolean refreshState() {
           // Always returns true after the base refresh.
           super.refreshState();
           return true;
    }
    
    public final boolean acceptsState(MapController mc) {
           // Clears the display's images and accepts every state.
           display.setImages((Image[]) null);
           return true;
    }

    public final String toString() {
        return null;
    }
}
