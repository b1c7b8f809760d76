/*
 * Builds the search menu on the given FormManager: a title, an address-search button, POI and
 * general-POI link buttons when the user profile allows them, a route-weather button when weather
 * support is 1, a last-result button and a back soft key. The constructor builds the menu right
 * away, so the item ids 21 to 26 are fixed from that point. saveState and buildMenu share the
 * attribute stored under stage. handleEvent and buildMenu both keep the enabled state of button 26
 * current.
 */
package unnamed;

public final class SearchMenu extends MainMenuScreen2 {

	public SearchMenu(FormManager screen, int id) {
		super(screen,id);
		buildMenu(screen);
	}

	private FormManager buildMenu(FormManager screen) {
		MainScreenManager.getInstance().prefs.save();

		// main panel
		screen.setTitle(LocalizedStrings.getInstance().getString("TSearch"));

		// search address
		screen.addButton(21,
				"hv-center-button",
				LocalizedStrings.getInstance().getString("MSearchAdr"));

		// search POI
		if(MainScreenManager.getInstance().appState.userProfile.poiSearchEnabled){
		screen.addLinkButton(
				22,
				"hv-center-button",
				"button",
				LocalizedStrings.getInstance().getString("MSearchPoi"));
		}
		//search general POI
		if(MainScreenManager.getInstance().appState.userProfile.gpSearchEnabled)
		screen.addLinkButton(
				23,
				"hv-center-button",
				"button",
				LocalizedStrings.getInstance().getString("MSearchGP"));

		// route weather menu
		if(Settings.getWeatherSupport()==1)
		screen.addButton(
				24,
				"hv-center-button",
				LocalizedStrings.getInstance().getString(
						"TRouteWthFromMap"));

		// last search
		screen.addButton(26,
				"hv-center-button",
				LocalizedStrings.getInstance().getString("MLastRes"));

		// add command (back/exit)
		screen.showSecondaryMessage(300,LocalizedStrings.getInstance().getString("BBack"));

		FormManager rScreen =  screen;

		// This is the Integer that saveState stores under the same key, and the cast on 273
		// depends on that; it is null when nothing has been saved.
		Object focusItem = MainScreenManager.getInstance().appState.getAttribute(stage);

		if (focusItem != null) {
			rScreen.deleteItem(((Integer) focusItem).intValue());
		}

		// show
		show();

		// add command (back/exit)
		screen.showSecondaryMessage(300,LocalizedStrings.getInstance().getString("BBack"));

		refreshLastResultItem();
		return screen;
	}

	public final int handleCommand(int type, int command, int subfocusitemkey) {
		return super.handleCommand(type, command, subfocusitemkey);
	}

	public final int handleEvent(Event event) {
		// Runs before delegating, so button 26 reflects a search result that may have appeared
		// since the menu was built.
		refreshLastResultItem();
		return super.handleEvent(event);
	}

	public final String toString() {
		return "SearchMenuScreenManager";
	}

	public final boolean saveState(MapController appState) {
		// Saves the selected item id as an Integer, and buildMenu reads it back under stage.
		appState.setAttribute(stage, new Integer(view
				.getSelectedId()));
		return super.saveState(appState);
	}
	
	private void refreshLastResultItem(){
		boolean enableLastRes = false;
		// Both the transaction and its dataStore must be non-null; if either is missing, button 26
		// is disabled.
		if(MainScreenManager.getInstance().appState.transaction!=null&&
			MainScreenManager.getInstance().appState.transaction.dataStore!=null)
			enableLastRes = true;
		// 26: last search button
		view.setEnabled(26,enableLastRes);
	}

}
