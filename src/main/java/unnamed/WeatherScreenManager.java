/*
 * Shows a location item (105) and a search button (108) and turns the chosen place into a forecast
 * request. enter takes the place from the top history entry when it belongs to this screen,
 * otherwise from the value the game keeps under the screen id, and canLeave writes the current
 * place back there. Search checks the feature permission and a filled location before
 * requestForecast builds the request from either the GPS position or the PlaceRecord and sends it.
 */
package unnamed;

/**
 * Weather screen: selects a location and requests its forecast.
 */
public final class WeatherScreenManager
    extends Screen
{
    public WeatherScreenManager(ScreenController controller, int id)
    {
        super(controller, id);
    }

    public WeatherScreenManager()
    {
        super(null, 1023);
    }

    public final String toString()
    {
        return "WeatherScreenManager";
    }

    public final void enter(ScreenController controller, int id)
    {
        super.enter(controller, id);
        controller.showTextMessage(Localizer.getInstance().getString("TRouteWthFromMap"));
        MapController game = MainScreenManager.getInstance().game;
        PlaceRecord place = null;
        // The history entry is popped only when it was pushed for 1023, so entries of other
        // screens stay on the stack.
        if(!MainScreenManager.getInstance().uiState.isEmpty() && ((HistoryEntry)MainScreenManager.getInstance().uiState.peek()).screenId == 1023)
            place = ((HistoryEntry)MainScreenManager.getInstance().uiState.pop()).place;
        if(place == null)
            place = (PlaceRecord)MainScreenManager.getInstance().game.getValue(screenId);
        String mapName = "";
        try
        {
        	// If any link in this lookup is null, mapName stays empty.
        	mapName = game.settings.findCell(game.settings.soundE).name;
        }
        catch(NullPointerException e)
        {}
        controller.addLabelAlt(106, AppConstants.textStyle, AppConstants.textLayout, mapName);
        controller.addLabelAlt(-1, AppConstants.labelStyle, 0, Localizer.getInstance().getString("TLocation"));
        controller.addTextPairEx(105, null, null, Screen.createLocationItem(1023, place, true), false, false, 0);
        // With no place or an empty label, a set cellTitle makes the item show the GPS position
        // entry with value -20.
        if((place == null || UnitFormatter.isEmpty(place.getLabel())) && !UnitFormatter.isEmpty(MainScreenManager.getInstance().game.settings.cellTitle))
            controller.updateItemText(105, new TreeNode(Localizer.getInstance().getString("GPSPos"), new Integer(-20)));
        GpsRouteHelper.updateMenuItems(105, controller);
        controller.addTextItemWithExtra(108, AppConstants.buttonStyle, AppConstants.buttonLayout, Localizer.getInstance().getString("BSearch"));
        controller.showNotify(300, Localizer.getInstance().getString("BBack"));
        TreeNode menuNode;
        (menuNode = new TreeNode()).addChild(new TreeNode(Localizer.getInstance().getString("MMain"), new Integer(301)));
        controller.showMessage(120, Localizer.getInstance().getString("BMenu"), menuNode);
    }

    public final int handleCommand(int cmd, int p1, int p2)
    {
        Localizer localizer = Localizer.getInstance();
        switch(cmd)
        {
        case 105:
            // The item's integer value goes to handleTrackKey, whose result is returned.
            return GpsRouteHelper.handleTrackKey(((Integer)controller.getLabelInfo(105).value).intValue(), controller, 105, screenId);

        default:
            return super.handleCommand(cmd, p1, p2);

        // Command 123 falls through to the unvalidated request at the end.
        case 123:
        	break;

        case 108:
            MapController game = MainScreenManager.getInstance().game;
            // Any permission result other than 1 reports the feature as unavailable and sends
            // nothing.
            if(game.checkAllowed(2000010) != 1)
            {
				onFeatureUnavailable();
				return 0;
			}
            
            TreeNode addr;
            // An empty name or missing value shows a dialog naming the location field and stops.
            if((addr = controller.getLabelInfo(105)).name.equals("") || addr.value == null)
            {
                showDialog(new StringBuffer().append(localizer.getString("MsgYouShouldFillNextFields")).append(localizer.getString("TLocation")).toString(), -1, AppConstants.messageStyle, new TreeNode(localizer.getString("CommandOk"), new Integer(0)), null, (byte)2, screenId, false, true);
                return 0;
            }
            	

            return requestForecast(addr, true);
        }

        return requestForecast(controller.getLabelInfo(105), false);
    }

    public final boolean canLeave(MapController controller)
    {
        try
        {
            // A value that is not a PlaceRecord throws ClassCastException and is skipped, so the
            // stored value stays unchanged.
            PlaceRecord place = (PlaceRecord)this.controller.getLabelInfo(105).value;
            controller.setValue(screenId, place);
        }
        catch(ClassCastException e) { }
        return super.canLeave(controller);
    }

    private int requestForecast(TreeNode addr, boolean validate)
    {
        // A missing item or value sends nothing, but 10231 is still returned.
        if(addr != null && addr.value != null)
        {
        	// The GPS position check runs only when validate is set, which only the search command
        	// does.
        	if(validate && !GpsRouteHelper.checkGpsPosition(controller, addr.name, true, false))
            	return 0;
            ForecastItem weatherRequest;
            // GPS is recognised by comparing the item name with the localized GPSPos string.
            if(addr.name.equals(Localizer.getInstance().getString("GPSPos")))
            {
                (weatherRequest = new ForecastItem()).extraData = MainScreenManager.getInstance().game.getValidPositionOrDefault();
                weatherRequest.setCategoryCode("GPSPos");
            } else
            {
                weatherRequest = new ForecastItem((PlaceRecord)addr.value);
            }
            weatherRequest.lookupLabel("1000");
            weatherRequest.setDayMode();
            // The soundE setting is parsed as an integer for the request.
            MainScreenManager.getInstance().game.sendRequest(weatherRequest, 1, 6, Integer.parseInt(MainScreenManager.getInstance().game.settings.soundE), 25);
        }
        return 10231;
    }

    public final boolean isRestorable()
    {
        return false;
    }
}
