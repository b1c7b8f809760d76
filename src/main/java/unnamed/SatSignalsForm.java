/*
 * Shows a satellite signal strength panel with Help and Main menu entries and a Back command, and
 * asks to be refreshed every 1000 ms. setupKeys runs before onReset so itemKey and itemIndex exist
 * when the view is built.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SatSignalsForm extends Screen2 {
   public SatSignalsForm(FormManager form, int stage) {
      super(form, stage);
      this.setupKeys();
      this.onReset();
   }

   public final int getRefreshInterval() {
      return 1000;
   }

   private FormManager onReset() {
      LocalizedStrings strings = LocalizedStrings.getInstance();
      super.view.setTitle(strings.getString("SatSigsTitle"));
      SignalStrengthPanel panel = new SignalStrengthPanel(200, "body", "map", false);
      super.view.addItem(panel, false);
      TreeItem menu;
      (menu = new TreeItem()).addChild(new TreeItem(strings.getString("THlp"), new Integer(302)));
      menu.addChild(new TreeItem(strings.getString("MMain"), new Integer(301)));
      super.view.showMenu(120, strings.getString("MOptions"), menu);
      super.view.showSecondaryMessage(300, strings.getString("BBack"));
      return super.view;
   }

   private void setupKeys() {
      LocalizedStrings strings = LocalizedStrings.getInstance();
      super.itemKey = new StringBuffer().append(strings.getString("SatSigsTitle")).append("-").append(strings.getString("THlp")).toString();
      super.itemIndex = 56;
   }

   /**
    * Always reports true after the base refresh.
    */
   public final boolean refreshState() {
      super.refreshState();
      return true;
   }

   /**
    * Clears the view's image list and always reports the screen as available.
    */
   public final boolean isAvailable(MapController controller) {
      super.view.setImageList((Image[])null);
      return true;
   }

   public final String toString() {
      return null;
   }
}
