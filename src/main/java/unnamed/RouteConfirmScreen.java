/*
 * Handles the outcome of a route request reported by event 20. On failure it shows the error with
 * an OK button (308). When confirmation is needed, it stores a message array under the stage and
 * returns the stage, so isRefreshDue can build a layout with Continue (307). Otherwise it stops
 * tracking and returns 1112.
 */
package unnamed;

public final class RouteConfirmScreen extends InfoScreen {
   public RouteConfirmScreen(FormManager raw, int stageId) {
      super(raw, stageId);
   }

   public final void isRefreshDue() {
      MapController rscon = MainScreenManager.getInstance().appState;
      // The attribute is an Object[] whose first element is the message text. That text is matched
      // against localized strings, so handleEvent must write it from the same LocalizedStrings.
      Object[] data = (Object[])((Object[])rscon.getAttribute(this.stage));
      String newMode = (String)data[0];
      if(newMode.equals(LocalizedStrings.getInstance().getString("ConfirmNav"))) {
         TreeItem tis = new TreeItem();
         tis.addChild(new TreeItem(LocalizedStrings.getInstance().getString("ClsMenu"), new Integer(601)));
         tis.addChild(new TreeItem(LocalizedStrings.getInstance().getString("MMain"), new Integer(301)));
         this.view.showMenu(120, LocalizedStrings.getInstance().getString("BMenu"), tis);
         this.view.showSecondaryMessage(307, LocalizedStrings.getInstance().getString("BCont"));
      } else if(newMode.equals(LocalizedStrings.getInstance().getString("RouteNotFound"))) {
         TreeItem tis1 = new TreeItem();
         tis1.addChild(new TreeItem(LocalizedStrings.getInstance().getString("ClsMenu"), new Integer(601)));
         tis1.addChild(new TreeItem(LocalizedStrings.getInstance().getString("MMain"), new Integer(301)));
         this.view.showMenu(120, LocalizedStrings.getInstance().getString("BMenu"), tis1);
         this.view.showSecondaryMessage(300, LocalizedStrings.getInstance().getString("BBack"));
      } else {
         MainScreenManager.getInstance().appState.getNavigator().setImageVisible("image-message-bottom", false);
         super.isRefreshDue();
      }

   }

   /**
    * 307 (Continue) does the same as an accepted route in handleEvent; 308 (OK on the failure
    * message) returns 10. Every other key goes to MainScreenManager.mapCommand.
    */
   public final int handleCommand(int key, int si, int id) {
      switch(key) {
      case 307:
         navigateAway();
         return 1112;
      case 308:
         return 10;
      default:
         return MainScreenManager.getInstance().mapCommand(key);
      }
   }

   public final int handleEvent(Event aid) {
      String title = LocalizedStrings.getInstance().getString("TMsg");
      if(aid.type == 20) {
         MapController param;
         (param = MainScreenManager.getInstance().appState).getNavigator().reset();
         Callback link;
         // A stored failure wins over confirmation; an empty failure message falls back to the
         // "RouteNotFound" text.
         if((link = param.sender.failure) != null) {
            String e;
            if(StringUtil.isEmpty(e = link.message)) {
               e = LocalizedStrings.getInstance().getString("RouteNotFound");
            }

            // Close an open menu before showing the message.
            Widget mdItem;
            // Only a MenuPanel at id 120 is closed; any other widget there is left alone.
            if((mdItem = this.view.getItem(120)) != null && mdItem instanceof MenuPanel) {
               this.view.findItem(KeyCodes.CLOSE, 0);
            }

            this.view.showStatusMessage(e, (byte)2, new TreeItem(LocalizedStrings.getInstance().getString("CommandOk"), new Integer(308)), (TreeItem)null);
            return -20000;
         }

         // clearNavConfirm runs before returning, so the next event 20 skips the prompt and starts
         // navigation.
         if(param.userProfile.isNavConfirmRequired() && !param.navigationActive) {
            String tgi = LocalizedStrings.getInstance().getString("ConfirmNav");
            param.setAttribute(this.stage, new Object[]{tgi, title, new Integer(10)});
            param.userProfile.clearNavConfirm();
            return this.stage;
         }

         navigateAway();
         return 1112;
      }

      return super.handleEvent(aid);
   }

   public final boolean canExit() {
      return false;
   }

   /**
    * Refreshes the view only when navigation is already active; stopTracking runs in every case.
    */
   private static void navigateAway() {
      if(MainScreenManager.getInstance().appState.navigationActive) {
         MainScreenManager.getInstance().appState.refreshView();
      }

      MainScreenManager.getInstance().appState.stopTracking();
   }
}
