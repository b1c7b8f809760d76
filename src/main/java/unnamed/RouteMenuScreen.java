/*
 * Builds a map menu with vector, hybrid and aerial entries, a road entry when AppConfig start mode
 * is 1, the default items and a Back button. prepare stores the current item id as a session value
 * under screenId on the MapController it receives; buildMenu reads the app controller's value
 * under the same key and deletes that item. handleCommand maps 50411 to 11001 and passes other
 * commands to MenuScreen.
 */
package unnamed;

public final class RouteMenuScreen extends MenuScreen
{

	public RouteMenuScreen(FormScreen display, int screenId)
	{
		super (display, screenId);
	}

	public final void buildMenu(FormScreen display, int screenId)
	{
		super.buildMenu(display, screenId);
		AppContext.getInstance().mapSettings.refresh();
		display.setTitle(StringResources.getInstance().translate("TMap"));
		display.addLabel(5041, "hv-center-button", StringResources.getInstance().translate("MMapVector"));
		display.addLabel(5042, "hv-center-button", StringResources.getInstance().translate("MMapHybrid"));
		display.addLabel(5043, "hv-center-button", StringResources.getInstance().translate("MMapAerial"));
		if(AppConfig.getStartMode()==1)
			display.addLabel(5050, "hv-center-button", StringResources.getInstance().translate("MMapRoad"));

		appendDefaultItems();
		display.addSecondaryButton(300, StringResources.getInstance().translate("BBack"));
		Object routeMenuId;
		if((routeMenuId = AppContext.getInstance().controller.getSessionValue(this.screenId)) != null)
		{
			// The stored value is expected to be the Integer that prepare puts there.
			display.deleteItem(((Integer) routeMenuId).intValue());
		}
	}

	public final int handleCommand(int cmdId, int commandKey, int specialCall)
	{
		switch (cmdId)
		{
		case 50411:
			return 11001;

		default:
			return super.handleCommand(cmdId, commandKey, specialCall);
		}
	}

	public final String toString()
	{
		return "RouteMenuScreenManager";
	}

	public final boolean prepare(MapController dest)
	{
		dest.setSessionValue(screenId, new Integer(display.getCurrentItemId()));
		return super.prepare(dest);
	}
}
