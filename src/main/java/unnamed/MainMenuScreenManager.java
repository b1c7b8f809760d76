/*
 * Builds and drives the main menu. The constructor adds six entries to the form, then sales
 * availability keeps item 25's state and the spacing of neighbouring items in step. handleCommand
 * turns a picked item id into a result code. Before leaving, isAvailable stores the current item
 * id under the stage in the passed state, and buildMenu reads the attribute for the same stage
 * from the app state when the menu is built again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MainMenuScreenManager extends MainMenuScreen2 {
   /**
    * buildMenu works on the same FormManager passed to the superclass; its return value is not
    * used here.
    */
   public MainMenuScreenManager(FormManager raw, int stageId) {
      super(raw, stageId);
      this.buildMenu(raw);
      MainScreenManager.getInstance().appState.disableLightMode();
   }

   private FormManager buildMenu(FormManager md) {
      // Holds the item id saved by isAvailable on an earlier visit, or null on the first one.
      Object gids = MainScreenManager.getInstance().appState.getAttribute(this.stage);
      MainScreenManager.getInstance().prefs.refresh();

      LocalizedStrings strings = LocalizedStrings.getInstance();
      this.view.setImageList((Image[])null);
      this.view.setScrollPosition(3);
      // Item ids 2, 34, 35, 5, 6 and 25 are the ids that handleCommand and updateMenuStates use.
      // The getButtonTexts index differs from the id for the last three: 5 for id 5, 3 for id 6, 4
      // for id 25. Only item 25 gets an explicit image path.
      md.addMainMenu(2, getButtonTexts(0), (String)null, "main-menu-button", true, strings.getString("TSearch"), StyleRegistry.isMenuIconsReady(), false);
      md.addMainMenu(34, getButtonTexts(1), (String)null, "main-menu-button", true, strings.getString("TRout"), StyleRegistry.isMenuIconsReady(), false);
      md.addMainMenu(35, getButtonTexts(2), (String)null, "main-menu-button", true, strings.getString("TMap"), StyleRegistry.isMenuIconsReady(), false);
      md.addMainMenu(5, getButtonTexts(5), (String)null, "main-menu-button", true, strings.getString("TFavorit"), StyleRegistry.isMenuIconsReady(), false);
      md.addMainMenu(6, getButtonTexts(3), (String)null, "main-menu-button", true, strings.getString("TTools"), StyleRegistry.isMenuIconsReady(), false);
      md.addMainMenu(25, getButtonTexts(4), "menu/add_disable.png", "main-menu-button", true, strings.getString("MSales"), StyleRegistry.isMenuIconsReady(), false);
      // Must run after all six items exist, since it looks items up by id.
      this.updateMenuStates();
      if (gids != null) {
         md.deleteItem(((Integer)gids).intValue());
      }

      // The title shows the label of whichever item is current after the optional deleteItem call.
      md.setTitle(md.getCurrentItemData().label);
      this.show();
      md.showSecondaryMessage(304, strings.getString("MExit"));
      md.refreshIfDue(true);
      return md;
   }

   /**
    * Reads sales availability on every call, so calling it from handleEvent keeps the menu in step
    * with changes. When sales are unavailable, items 5, 2 and 6 get fixed spacing values; when
    * available, the same four slots get Integer.MIN_VALUE.
    */
   private void updateMenuStates() {
      boolean curVer = MainScreenManager.getInstance().appState.getNavigator().isSalesAvailable();
      this.view.setItemSelected(25, curVer);
      if (!curVer) {
         this.view.getItem(5).setSpacing((byte)1, 2);
         this.view.getItem(2).setSpacing((byte)0, 5);
         this.view.getItem(2).setSpacing((byte)2, 6);
         this.view.getItem(6).setSpacing((byte)3, 2);
      } else {
         this.view.getItem(5).setSpacing((byte)1, Integer.MIN_VALUE);
         this.view.getItem(2).setSpacing((byte)0, Integer.MIN_VALUE);
         this.view.getItem(2).setSpacing((byte)2, Integer.MIN_VALUE);
         this.view.getItem(6).setSpacing((byte)3, Integer.MIN_VALUE);
      }

   }

   public final String toString() {
      return "MainMenuScreenManager";
   }

   public final boolean isAvailable(MapController sc) {
      // Saved under this.stage so that buildMenu can pass it to deleteItem on the next build.
      sc.setAttribute(this.stage, new Integer(this.view.getCurrentItemId()));
      this.view.getItem(5).tryRefresh();
      this.view.getItem(2).tryRefresh();
      this.view.getItem(25).tryRefresh();
      this.view.getItem(6).tryRefresh();
      this.view.getItem(34).tryRefresh();
      this.view.getItem(35).tryRefresh();
      this.view.getItem(6).tryRefresh();
      return super.isAvailable(sc);
   }

   /**
    * Maps a menu item id to a result code, for example 34 gives 112; ids not listed, including 25,
    * go to the superclass. Code -1 retitles the view with the current item's label and returns 0.
    */
   public final int handleCommand(int code, int gid, int id) {
      switch(code) {
      case -1:
         this.view.setTitle(this.view.getCurrentItemData().label);
         return 0;
      case 2:
         return 102;
      case 5:
         return 114;
      case 6:
         return 116;
      case 7:
         return 119;
      case 34:
         return 112;
      case 35:
         return 110;
      default:
         return super.handleCommand(code, gid, id);
      }
   }

   public final void onEnter() {
   }

   /**
    * Index order as used by buildMenu with the labels passed alongside: 0 search, 1 route, 2 map,
    * 3 tools, 4 sales, 5 favourites.
    */
   private static String[] getButtonTexts(int btn) {
      return StyleRegistry.getMenuIcons(btn);
   }

   public final int handleEvent(Event aid) {
      this.updateMenuStates();
      return super.handleEvent(aid);
   }
}
