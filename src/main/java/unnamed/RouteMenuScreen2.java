/*
 * Route menu screen with buttons 3 and 31 to 34. Button 31 is enabled only when the sender's items
 * are MenuItem[] or RouteSegment[]; button 32 only when a pending route exists; button 34 only
 * when no refresh is needed and the last or pending request carries data. Command 34 resets map
 * and session state and rebuilds the menu. saveState stores the current item id under the stage
 * key, and the next buildMenu deletes the item with that id.
 */
package unnamed;

public final class RouteMenuScreen2 extends MainMenuScreen2
{
	public RouteMenuScreen2(AppHost view, int id)
	{
		super(view, id);
		this.buildMenu(view);
	}

	private AppHost buildMenu(AppHost view)
	{
		// Preferences are reset on each build, including the rebuild after command 34.
		MainScreenManager.getInstance().prefs.reset();
    
		view.setTitle(Localizer.getInstance().getString("TRout"));
    
		view.addButton(3,
			  "hv-center-button",
			  Localizer.getInstance().getString("MRout"));

		view.addButton(31, 
		  "hv-center-button",
			  Localizer.getInstance().getString("MRoutInstr"));
		
		// Each link is null-checked first, so a missing sender or item array disables the button
		// instead of failing.
		super.view.setItemSelected(31, (MainScreenManager.getInstance().appState.sender == null) 
		? false : (MainScreenManager.getInstance().appState.sender.items == null) ? false :
		(  MainScreenManager.getInstance().appState.sender.items instanceof 
				MenuItem[] || MainScreenManager.getInstance().appState.sender.items instanceof RouteSegment[])); 
		
		view.addButton(32, 
				  "hv-center-button",
					  Localizer.getInstance().getString("NavCont"));
		
		super.view.setItemSelected(32, 
				MainScreenManager.getInstance().appState.hasPendingRoute());
		
		view.addButton(33,
			  "hv-center-button",
			  Localizer.getInstance().getString("MRoutConfig"));
		
		
		view.addButton(34, "hv-center-button",
			  Localizer.getInstance().getString("MRoutClean"));
		
		MapController mc = MainScreenManager.getInstance().appState;
		boolean enableClear = !mc.needsRefresh() && 
		((mc.lastRequest != null && mc.lastRequest.data != null) 
			|| (mc.pendingRequest != null && mc.pendingRequest.data != null));
		
		super.view.setItemSelected(34, enableClear);
		
		this.show();
		
		view.showSecondaryMessage(300, Localizer.getInstance().getString("BBack"));
		
		// The attribute is the Integer that saveState stored for this stage.
		Object containerToHide = MainScreenManager.getInstance().appState.getAttribute(super.stage);
		 
		if (containerToHide != null)
		 {
			view.deleteItem(((Integer)containerToHide).intValue());
		 }
		 
		return view;
		 
	}

	  public int handleCommand(int cmd, int arg, int code)
	  {
		switch (cmd)
		{			
		case 34:
		    MainScreenManager.getInstance().appState.resetMapState(true);
		    MainScreenManager.getInstance().appState.resetSession();
		    // Rebuilding recomputes every button's enabled state from the cleared controller; the
		    // command is then reported as handled with 0.
		    buildMenu(view);
		    break;
		default:
			return super.handleCommand(cmd,arg,code);
		}
		return 0;
	  }

		public String toString()
		{
			return "RouteMenuScreenManager";
		}

		public boolean saveState(MapController state)
		{
			state.setAttribute(super.stage , 
					new Integer(view.getCurrentItemId()));
			return super.saveState(state);
		};
}
