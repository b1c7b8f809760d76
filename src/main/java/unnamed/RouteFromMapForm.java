/*
 * Builds and drives a screen where the user picks a location and starts a map search for it. The
 * combo item 105 is seeded from a Layout popped off the prefs stack when its screenId is 1023,
 * otherwise from the appState attribute stored under this stage. isAvailable writes the current
 * choice back to that attribute. Choosing most combo entries pushes a 1023 Layout through
 * openSelector, which is what the next buildMenu picks up. The search button 108 checks the choice
 * and hands it to onSearchSelected, which sends the request.
 */
package unnamed;

public final class RouteFromMapForm extends Screen2 {
   /**
    * onReset runs first so itemKey and itemIndex are set before the menu is built.
    */
   public RouteFromMapForm(FormManager form, int stage) {
      super(form, stage);
      this.onReset();
      this.buildMenu(form);
   }

   public final String toString() {
      return null;
   }

   private void buildMenu(FormManager form) {
      form.setTitle(LocalizedStrings.getInstance().getString("TRouteWthFromMap"));
      Address address = null;
      // Peeking before popping ensures only a Layout left for this screen is consumed.
      if(!MainScreenManager.getInstance().prefs.isEmpty() && ((Layout)MainScreenManager.getInstance().prefs.peek()).screenId == 1023) {
         address = ((Layout)MainScreenManager.getInstance().prefs.pop()).address;
      }

      if(address == null) {
         address = (Address)MainScreenManager.getInstance().appState.getAttribute(super.stage);
      }

      form.addHint(106, "weather-logo-name", "weather-image", "button-middle");
      form.addSideLabel(-1, "label", "top-full", LocalizedStrings.getInstance().getString("TLocation"));
      TreeItem searchMenu = Screen2.buildSearchMenu(1023, address, true);
      form.addComboBox(105, null, searchMenu, false, false, "top-full");
      // Entry 107 is enabled only when a transaction with data exists, and entry 114 only when
      // favorites are stored.
      boolean hasTransactionData = MainScreenManager.getInstance().appState.transaction != null && MainScreenManager.getInstance().appState.transaction.data != null;
      super.view.setComboItemSelected(105, new Integer(107), hasTransactionData);
      boolean hasFavorites = StorageManager.getInstance().getFavorites() != null;
      super.view.setComboItemSelected(105, new Integer(114), hasFavorites);
      form.addLinkButton(108, "bottomButSmall", "bottom-button", LocalizedStrings.getInstance().getString("TSearch"));
      form.showSecondaryMessage(300, LocalizedStrings.getInstance().getString("BBack"));
      TreeItem menu = new TreeItem();
      menu.addChild(new TreeItem(LocalizedStrings.getInstance().getString("THlp"), new Integer(302)));
      menu.addChild(new TreeItem(LocalizedStrings.getInstance().getString("MMain"), new Integer(301)));
      form.showMenu(120, LocalizedStrings.getInstance().getString("BMenu"), menu);
   }

   /**
    * Commands other than 105 and 108, and 108 when the check fails, fall through to
    * Screen2.handleCommand.
    */
   public final int handleCommand(int commandId, int firstArg, int secondArg) {
      LocalizedStrings strings = LocalizedStrings.getInstance();
      switch(commandId) {
      case 105:
         int selected;
         switch(selected = ((Integer)super.view.getItemData(105).value).intValue()) {
         // 1022 and 10222 both open the selector; the returned resource depends on which one was
         // chosen.
         case 1022:
         case 10222:
            this.openSelector(105);
            return GpsHelper.getItemResource(selected == 1022);
         case -20:
            Address gpsAddress = new Address();
            if(MainScreenManager.getInstance().appState.getConnectionStatus() == 2) {
               gpsAddress.geoPoint = MainScreenManager.getInstance().appState.getCurrentLocation();
            }

            gpsAddress.setType("GPSPos");
            return 0;
         default:
            this.openSelector(105);
            return selected;
         }
      case 108:
         TreeItem locationItem;
         // Both an empty label and a null value count as an unfilled location; the status message
         // names the missing field.
         if((locationItem = super.view.getItemData(105)).label.equals("") || locationItem.value == null) {
            super.view.showStatusMessage(new StringBuffer().append(strings.getString("MsgYouShouldFillNextFields")).append(strings.getString("TLocation")).toString(), (byte)2, new TreeItem(strings.getString("CommandOk"), new Integer(-1)), null);
            break;
         }

         return this.onSearchSelected(locationItem);
      }

      return super.handleCommand(commandId, firstArg, secondArg);
   }

   /**
    * The pushed Layout carries screenId 1023 and the combo id, matching what buildMenu looks for
    * when the screen is rebuilt.
    */
   private void openSelector(int itemId) {
      TreeItem selectItem = new TreeItem(LocalizedStrings.getInstance().getString("BSelect"), new Integer(306));
      Layout layout = new Layout(selectItem, false, 1023, null, 0, itemId);
      MainScreenManager.getInstance().prefs.push(layout);
   }

   /**
    * A non-Address value in the combo is skipped by catching ClassCastException, leaving the
    * stored attribute unchanged.
    */
   public final boolean isAvailable(MapController controller) {
      try {
         Address address = (Address)super.view.getItemData(105).value;
         controller.setAttribute(super.stage, address);
      } catch (ClassCastException e) {
      }

      return super.isAvailable(controller);
   }

   /**
    * Returns 0 when the GPS check fails and 10231 otherwise, including when item or its value is
    * null and nothing is sent.
    */
   private int onSearchSelected(TreeItem item) {
      if(item != null && item.value != null) {
         if(!GpsHelper.checkGpsRequirement(super.view, item.label, true, false)) {
            return 0;
         }

         DayEntry entry;
         // The localized "GPSPos" label means the current location, with no Address behind it.
         if(item.label.equals(LocalizedStrings.getInstance().getString("GPSPos"))) {
            (entry = new DayEntry()).location = MainScreenManager.getInstance().appState.getCurrentLocation();
            entry.setType("GPSPos");
         } else {
            entry = new DayEntry((Address)item.value);
         }

         entry.setName("1000");
         entry.finish();
         // searchRadius must parse as an integer, otherwise NumberFormatException escapes.
         MainScreenManager.getInstance().appState.sendMapRequestWithTimeout(entry, 1, 6, Integer.parseInt(MainScreenManager.getInstance().appState.userProfile.searchRadius));
      }

      return 10231;
   }

   private void onReset() {
      super.itemKey = new StringBuffer().append(LocalizedStrings.getInstance().getString("TRouteWthFromMap")).append("-").append(LocalizedStrings.getInstance().getString("THlp")).toString();
      super.itemIndex = 43;
   }
}
