/*
 * Builds a form for choosing a location and starting a route to it, with a place combo (105), a
 * Search button (108) and a Back button (300). The initial place comes from a pending kind-1023
 * PickerRequest on the app picker stack, or else from the session value that acceptsState stored
 * for this screen. Picking an entry in the combo pushes a new kind-1023 request through showPicker
 * and returns the entry's code as the next screen, except that single-entry standard or sponsored
 * lists are queued at once. Search (108) and command 123 hand the combo's item to startRoute,
 * which builds an OfferItem and sends it through the MapController.
 */
package unnamed;

import java.util.Vector;

public final class RouteLocationView extends ScreenController
{
  public RouteLocationView(FormScreen d, int id)
  {
    super(d, id);
  }

  public String toString()
  {
    return null;
  }

  public void buildScreen(FormScreen d, int id)
  {
    MenuItem panel;

    super.buildScreen(d, id);

    d.setTitle(StringResources.getInstance().translate("TRouteWthFromMap"));

    // take the place left by a pending route picker, if any
    PlaceRecord endPoint = null;
    // A request is popped only when the top one is of kind 1023, so pickers of other kinds stay on
    // the stack.
    if (!AppContext.getInstance().pickerStack.isEmpty() &&
        (((PickerRequest)AppContext.getInstance().pickerStack.peek()).kind == 1023))
    {
      PickerRequest req = (PickerRequest)AppContext.getInstance().pickerStack.pop();
      endPoint = req.place;
    }

    if (endPoint == null)
      endPoint = (PlaceRecord)AppContext.getInstance().mapController.getSessionValue(screenId);

    d.addRowStyled(106, "weather-logo-name",
                   "weather-image", "button-middle");

    d.addLabelStyled(-1, "label", "top-full", StringResources.getInstance().translate("TLocation"));

    panel = ScreenController.buildPlaceList
        (1023, endPoint, true);

    d.addComboBox(105, null, null, panel, false, false, "top-full");

    // Entries 107 and 114 of the list are enabled only when recent request data or stored
    // favorites exist.
    boolean hasRecent =
        AppContext.getInstance().mapController.pendingRequest != null &&
        AppContext.getInstance().mapController.pendingRequest.data != null;
    display.setListItemSelected(105,
                                new Integer(107),
                                hasRecent);

    boolean hasFavorites = DataStore.getInstance().loadFavorites() != null;
    display.setListItemSelected(105,
        new Integer(114), hasFavorites);

    d.addText(108, "bottomButSmall", "bottom-button",
              StringResources.getInstance().translate("TSearch"));

    d.addSecondaryButton(300, StringResources
        .getInstance().translate("BBack"));

    MenuItem lkActionBarItems = new MenuItem();
    lkActionBarItems.addChild(new MenuItem(StringResources.getInstance().translate("THlp"), new Integer(302)));
    lkActionBarItems.addChild(new MenuItem(StringResources.getInstance().translate("MMain"), new Integer(301)));

    d.setMenuItems(120, StringResources.getInstance()
        .translate("BMenu"), lkActionBarItems);

  }

  public int handleCommand(int id, int name, int type)
  {
    StringResources str = StringResources.getInstance();
    MapController appState = AppContext.getInstance().mapController;

    MenuItem plcItem =  null;
    PlaceRecord place = new PlaceRecord();
    int value;

    switch (id)
    {
      // value is the Integer code of the picked list entry.
      case 105:
        value = ((Integer) display.getItemData(105).value).
            intValue();

        // 10222 and 1022 open the standard and sponsored lists. When a list holds exactly one
        // entry it is queued directly and the matching result code is returned without showing the
        // list. An empty list is opened like a longer one.
        if ((value == 10222 || value == 1022))
        {
          showPicker(105);

          if (value == 10222)
          {
            Vector namedListItems =
              appState.getStandardCache().items;

            if (namedListItems.size() != 1)
              return 10222;
            else
            {
              MenuItem item = (MenuItem)namedListItems.elementAt(0);
              // The single standard entry goes to sendQueue, while the single sponsored entry
              // below goes to pendingQueue, each with its own result code.
              appState.sendQueue.add(item);

              return 10223;
            }
          }else if (value == 1022)
          {
            Vector namedListItems = appState.getSponsoredCache().items;

            if (namedListItems.size() != 1)
              return 1022;
            else
            {
              MenuItem item = (MenuItem)namedListItems.elementAt(0);
              appState.pendingQueue.add(item);

              return 10221;
            }
          }
        }

        if (value == -20) // it is "MY LOCATION"
        {
          if(AppContext.getInstance().mapController.getMapState()==2){
            place.details = AppContext.getInstance().mapController.getRouteLocation();
          }

          place.setType("GPSPos");

          // The "my location" entry returns 0 without pushing a picker request.
          return 0;
        }

        // Any other entry pushes a picker request and returns its own code as the next screen id.
        showPicker(105);

        return value;

      case 108:
        plcItem = display.getItemData(105);

        // An empty location shows a message and returns without starting the route. startRoute
        // does nothing when the value is null.
        if (plcItem.label.equals("") || plcItem.value == null)
        {
          display.addMessage(
              str.translate("MsgYouShouldFillNextFields") + str.translate("TLocation"),
              (byte) 2, new
              MenuItem(str.translate("CommandOk"), new Integer(-1)),
              null);
          return 0;
        } else
          return startRoute(plcItem, true);
      // Command 123 starts the route without a confirmation dialog and without the empty-field
      // check.
      case 123:
    	  plcItem = display.getItemData(105);

    	  return startRoute(plcItem, false);

      default:
        return super.handleCommand(id, name, type);
    }
  }

  /**
   * The pushed request carries a Select command (306), kind 1023 and the origin item id;
   * buildScreen pops a request of this kind when the screen is built again.
   */
  private static void showPicker(int origin)
  {
    MenuItem ok =
      new MenuItem(StringResources.getInstance().translate("BSelect"), new Integer(306));
    PickerRequest req =
      new PickerRequest(ok, false, 1023, null, 0, origin);

    AppContext.getInstance().pickerStack.push(req);
  }

  public boolean acceptsState(MapController state)
  {
    try
    {
      // save location to session manager.
      PlaceRecord place = (PlaceRecord) display.getItemData(
          105).value;
      state.setSessionValue(screenId, place);
    } catch (ClassCastException cce)
    {
      // the field does not hold a place; nothing is saved
    }

    return super.acceptsState(state);
  }

  /**
   * With forceStart, EntryUtils.confirmEntry must approve, or 0 is returned and nothing is sent.
   * Otherwise it returns 10231, including when the item or its value is null and no request goes
   * out.
   */
  private int startRoute(MenuItem to, boolean forceStart)
  {
    MenuItem plcItem =  to;

    OfferItem offItem;

    if (plcItem != null && plcItem.value != null)
    {

      if (forceStart && !EntryUtils.confirmEntry
          (display, plcItem.label, true, false)) return 0;

      // An item labelled with the translated "GPSPos" gets an empty OfferItem filled with the
      // current location; any other item's value must be a PlaceRecord.
      offItem =
        (plcItem.label.equals(StringResources.getInstance()
                              .translate("GPSPos"))) ?
          new OfferItem() :
          new OfferItem((PlaceRecord) plcItem.value);
      if (plcItem.label.equals(StringResources.getInstance().translate(
          "GPSPos")))
      {
        offItem.location =
            AppContext.getInstance().mapController.buildCurrentLocation();
        offItem.setType("GPSPos");
      }
      offItem.translate("1000");
      offItem.buildSummary();

      // fromXVersion is parsed with Integer.parseInt, so a non-numeric value throws
      // NumberFormatException.
      AppContext.getInstance().mapController.sendOfferRequest(offItem,
          1, 6,
          Integer.parseInt(AppContext.getInstance().mapController.settings.fromXVersion));
    }
    return 10231;
  }

}
