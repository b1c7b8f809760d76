/*
 * Builds a settings form with account name and password labels (900, 901), a keep-alive combo box
 * (903), a network-traffic checkbox (904), volume and lights buttons (66, 65) and an Apply button
 * (905) that stays disabled until the form differs from a snapshot. loadSavedValues takes that
 * snapshot, and checkChanged compares the current widgets against it to set the dirty flag and
 * enable or disable Apply. saveSettings copies the widget values into the shared settings and
 * persists them. Leaving while dirty is intercepted by acceptsState with a yes/no dialog, and the
 * command that tried to leave is kept in lastCommand so it can be replayed after the answer.
 */
package unnamed;

public final class ConfigScreen extends MenuScreen {
   /**
    * Holds the combo selection at index 0 and the checkbox value at index 1, taken when the form
    * is built and again before each save; checkChanged compares against it entry by entry.
    */
   private MenuItem[] savedItems;
   /**
    * True when the current widgets differ from the snapshot; acceptsState uses it to decide
    * whether to show the save prompt.
    */
   private boolean dirty = false;
   /**
    * Set when the user answers Yes to the save prompt, so that saveSettings then replays
    * lastCommand and navigation continues after saving.
    */
   private boolean saveRequested = false;
   /**
    * Records the last command that was delegated to the superclass; it is replayed after either
    * answer to the save prompt.
    */
   private int lastCommand = 0;

   public ConfigScreen(FormScreen form, int id) {
      super(form, id);
   }

   public final void onEnter(FormScreen form, int id) {
      super.onEnter(form, id);
      StringResources strings = StringResources.getInstance();
      ((ScreenController)this).display.setTitle(strings.translate("TGeneralConf"));
      MapController controller;
      // The account labels appear only when a user name is set. The controller assigned here is
      // reused below for the checkbox state and the lights level.
      if (!StringUtils.isEmpty((controller = AppContext.getInstance().controller).settings.getUserName())) {
         ((ScreenController)this).display.addLabelStyled(900, "subtitle", "top-full", new StringBuffer().append(strings.translate("un")).append(": ").append(controller.settings.getUserName()).toString());
         ((ScreenController)this).display.addLabelStyled(901, "subtitle", "top-full", new StringBuffer().append(strings.translate("pw")).append(": ").append(controller.settings.getPassword()).toString());
      }

      String keepAliveLabel = strings.translate("FKeepAlive");
      // The combo's own value is the current keep-alive minutes. Its children pair captions with
      // the minute values 0 (disabled), 1, 2, 5 and 10.
      MenuItem keepAliveOptions;
      (keepAliveOptions = new MenuItem()).value = new Integer(AppContext.getInstance().controller.settings.keepAliveMinutes);
      keepAliveOptions.addChild(new MenuItem(strings.translate("TagKeepAliveDisabled"), new Integer(0)));
      keepAliveOptions.addChild(new MenuItem(new StringBuffer().append(" 1 ").append(strings.translate("RoutMin")).toString(), new Integer(1)));
      keepAliveOptions.addChild(new MenuItem(new StringBuffer().append(" 2 ").append(strings.translate("RoutMin")).toString(), new Integer(2)));
      keepAliveOptions.addChild(new MenuItem(new StringBuffer().append(" 5 ").append(strings.translate("RoutMin")).toString(), new Integer(5)));
      keepAliveOptions.addChild(new MenuItem(new StringBuffer().append("10 ").append(strings.translate("RoutMin")).toString(), new Integer(10)));
      form.addLabelStyled(-1, "label_wrapped", "top-full", keepAliveLabel);
      form.addComboBox(903, (String)null, (String)null, keepAliveOptions, false, 0);
      String trafficLabel = strings.translate("FShowNetworkTraffic");
      ((ScreenController)this).display.addCheckbox(904, "checkbox", "checkbox", trafficLabel, controller.settings.showNetworkTraffic == 1);
      ((ScreenController)this).display.addText(66, "center-button", strings.translate("MSetVol"));
      // The lights button exists only when AppConfig.getTotalCount() returns 1. Its caption offers
      // Increase at level 20 and Decrease at any other level.
      if (AppConfig.getTotalCount() == 1) {
         if (controller.settings.lightsLevel == 20) {
            form.addText(65, "center-button", strings.translate("IncreaseLights"));
         } else {
            form.addText(65, "center-button", strings.translate("DecreaseLights"));
         }
      }

      ((ScreenController)this).display.addButton(905, "bottomButSmall", "bottom-button", strings.translate("BApply"));
      ((ScreenController)this).display.setEnabled(905, false);
      MenuItem menu;
      (menu = new MenuItem()).addChild(new MenuItem(strings.translate("THlp"), new Integer(302)));
      menu.addChild(new MenuItem(strings.translate("MMain"), new Integer(301)));
      form.setMenuItems(120, strings.translate("BMenu"), menu);
      form.addSecondaryButton(300, strings.translate("BBack"));
      // The snapshot is taken last, once every widget holds its initial value, so the form starts
      // unchanged and Apply stays disabled.
      this.loadSavedValues();
   }

   public final String toString() {
      return null;
   }

   /**
    * Returns false to block the state change while unsaved edits exist. It first clears dirty and
    * disables Apply, so the next attempt passes. The dialog's Yes posts 906 and its No posts 907.
    */
   public final boolean acceptsState(MapController controller) {
      if (this.dirty) {
         StringResources strings = StringResources.getInstance();
         ((ScreenController)this).display.setEnabled(905, this.dirty = false);
         ((ScreenController)this).display.showDialog(strings.translate("MsgSaveChanges"), (byte)5, new MenuItem(strings.translate("BYes"), new Integer(906)), new MenuItem(strings.translate("BNo"), new Integer(907)));
         return false;
      } else {
         return true;
      }
   }

   public final boolean isExitAllowed() {
      return false;
   }

   /**
    * Routes commands. 65 lets the superclass act, then refreshes the lights caption. 903 and 904,
    * which are widget changes, only recompute dirty. 905 (Apply) and 906 (Yes) fall through to
    * re-snapshot and save. 907 (No) replays lastCommand without saving. Any other command is
    * recorded and delegated.
    */
   public final int handleCommand(int command, int arg1, int arg2) {
      switch(command) {
      case 65:
         super.handleCommand(command, arg1, arg2);
         this.updateLightsLabel();
         return 0;
      case 903:
      case 904:
         this.checkChanged();
         return 0;
      case 905:
         break;
      case 906:
         this.saveRequested = true;
         break;
      case 907:
         // Sends the remembered command through the default branch, which records it again and
         // passes it to the superclass; acceptsState has already cleared dirty.
         return this.handleCommand(this.lastCommand, arg1, arg2);
      default:
         this.lastCommand = command;
         return super.handleCommand(command, arg1, arg2);
      }

      // Re-snapshots before checkChanged so no difference is found, which disables Apply again.
      this.loadSavedValues();
      this.checkChanged();
      return this.saveSettings();
   }

   /**
    * Allocates a fresh array on each call. The checkbox value is wrapped in a MenuItem so both
    * entries can be compared through key in the same way.
    */
   private void loadSavedValues() {
      this.savedItems = new MenuItem[2];
      this.savedItems[0] = ((ScreenController)this).display.getSelectedItem(903);
      this.savedItems[1] = new MenuItem(new Integer(((ScreenController)this).display.getCheckboxValue(904)));
   }

   private void checkChanged() {
      MenuItem[] current;
      (current = new MenuItem[2])[0] = ((ScreenController)this).display.getSelectedItem(903);
      current[1] = new MenuItem(new Integer(((ScreenController)this).display.getCheckboxValue(904)));
      // Reset before the scan, so a form edited back to its original values becomes clean again
      // and Apply is disabled.
      this.dirty = false;

      for(int i = 0; i < current.length; ++i) {
         if (!current[i].key.equals(this.savedItems[i].key)) {
            this.dirty = true;
            break;
         }
      }

      ((ScreenController)this).display.setEnabled(905, this.dirty);
      if (!this.dirty) {
         ((ScreenController)this).display.setFocused(((ScreenController)this).display.getFocused());
      }

   }

   private void updateLightsLabel() {
      StringResources strings = StringResources.getInstance();
      MapController controller = AppContext.getInstance().controller;
      if (AppConfig.getTotalCount() == 1) {
         // Only levels 20 and 100 change the caption; any other level leaves it unchanged, unlike
         // onEnter, which treats every level other than 20 as Decrease.
         switch(controller.settings.lightsLevel) {
         case 20:
            ((ScreenController)this).display.getElement(65).setLabel(strings.translate("IncreaseLights"));
            break;
         case 100:
            ((ScreenController)this).display.getElement(65).setLabel(strings.translate("DecreaseLights"));
         }
      }

   }

   private int saveSettings() {
      RouteSettings settings = AppContext.getInstance().controller.settings;
      // Reads the minutes from the selected combo child's value; for example, the " 5 " entry
      // stores 5.
      settings.keepAliveMinutes = (Integer)((Integer)((ScreenController)this).display.getSelectedItem(903).value);
      settings.showNetworkTraffic = ((ScreenController)this).display.getCheckboxValue(904);
      DataStore.getInstance().saveAccount(settings);
      ((ScreenController)this).display.showNotice(StringResources.getInstance().translate("MsgLoadOk"), System.currentTimeMillis() + 5000L);
      // After a Yes answer, continues with the command that was blocked; otherwise returns 0.
      return this.saveRequested ? this.handleCommand(this.lastCommand, 0, 0) : 0;
   }
}
