/*
 * Fills a search-result screen from the game's activeRequest list: title, page label, numbered
 * rows with ids from 500, and previous or next entries when more pages exist. enter builds the
 * list, and the flags it sets (selectCity, listMode) decide which menus buildOptions and
 * showActionMenu offer later. Whenever a row is chosen or the list is refocused, refreshMenu
 * rebuilds menus 120 and 122 for the focused row and updateRowCommands enables or disables entries
 * from that row's place data. Paging commands ask the game for another page, and city selection
 * starts a new search from the chosen place. Screen 10227 shows a single SMS place; screen 10231
 * titles the list with the anchor's label.
 */
package unnamed;

public final class ResultScreenManager extends LocationMenuScreen
{
	/**
	 * Set in enter for a source at x 112, y 18 whose anchor has a non-empty field 5; rows then
	 * become plain numbered text and the options lead with BSelectCity.
	 */
	private boolean selectCity = false;
	private int selectCmd = 0;
	private String selectLabel = null;
	// 0 enables the full action menu (call, browse, coupon, more info)
	private byte listMode = -1;

	public ResultScreenManager(ScreenController screen, int id)
	{
		super(screen, id);
	}

	public ResultScreenManager()
	{
		// Uses screen id 104 with no controller.
		super(null, 104);
	}

	public final void enter(ScreenController screen, int id)
	{
		super.enter(screen, id);
		Localizer localizer = Localizer.getInstance();
		switch(screenId)
		{
			// The SMS case returns early, so it skips the result list and the missing-request
			// dialog below.
			case 10227:
				screen.showTextMessage(localizer.getString("RsltsFromSMS"));
				PlaceRecord place = MainScreenManager.getInstance().game.smsItem;
				TreeNode node = new TreeNode(place.getTitle(), place);
				screen.addIconItem(500, node, 0, AppConstants.LIST_ITEM_STYLE);
				screen.showNotice(300, localizer.getString("BBack"));
				return;
			case 10231:
				screen.showTextMessage(localizer.getString("Rslts"));
				break;
			default:
				screen.showTextMessage(localizer.getString("Rslts"));
				break;
		}
		
		ListScroller scroller = null;
		if ((scroller = MainScreenManager.getInstance().game.activeRequest) != null)
		{
		
			Paintable[] items = null;
			if ((items = scroller.items) != null)
			{
				int len = items.length;
				int itemsCount = 0;
				
				// The item array can contain null slots; only non-null ones count.
				for (int i = 0;i < len;++i)
				{
					if (items[i] != null)
					{
						++itemsCount;
					}
				}
				
				if (itemsCount == 0)
				{
					screen.addLabelAlt(62, AppConstants.TITLE_STYLE, AppConstants.LABEL_COLOR, localizer.getString("NoRslt"));
				}
				else
				{
				
					switch (screenId)
					{
						case 10231:
							screen.showTextMessage(localizer.getString("TRouteWthFromMap"));
						break;
						default:
						
							// A positive extra sets listMode to 0, enabling the full action menu.
							if (scroller.extra > 0)
							{
								listMode = 0;
							}
							break;
						
					}
					
					if (scroller.source != null && scroller.source.x == 112 && scroller.source.y == 18)
					{
						String label = scroller.anchor.getField(5);
						if (!UnitFormatter.isEmpty(label))
						{
							selectCity = true;
							selectCmd = 64;
							selectLabel = localizer.getString("BSelectCity");
							screen.showTextMessage(localizer.getString("BSelectCity"));
						}
					}
					
					// When b is true the list is titled with the anchor's label, no page label is
					// shown and no earlier selection is refocused.
					boolean b = screenId == 10231 || scroller.extra == 6;
					if (b)
					{
						String s = scroller.anchor.getLabel();
						screen.addLabelAlt(62, AppConstants.TITLE_STYLE, AppConstants.LABEL_COLOR, s);
					}
					else if (scroller.itemCount == 1)
					{
						// One result uses the singular strings, any other count the plural.
						screen.addLabelAlt(62, AppConstants.TITLE_STYLE, AppConstants.LABEL_COLOR, localizer.getString("Found") + " " + scroller.itemCount + " " + localizer.getString("Rslt"));
					}
					else
					{
						screen.addLabelAlt(62, AppConstants.TITLE_STYLE, AppConstants.LABEL_COLOR, localizer.getString("Founds") + " " + scroller.itemCount + " " + localizer.getString("Rslts"));
					}
					
					// ten results per page
					int lastPage = (scroller.itemCount - 1) / 10 + 1;
					
					if (!b)
						screen.addLabelAlt(63, AppConstants.PAGE_STYLE, AppConstants.LABEL_COLOR, localizer.getString("Page") + " " + scroller.level + "/" + lastPage);
					
					boolean hasAddedListItem = false;
					
					if (scroller.scrollOffset > 0)
					{
						screen.addTextItemWithExtra(60, 0, AppConstants.PREV_ITEM_STYLE, localizer.getString("LstPrv"));
						hasAddedListItem = true;
					}
					
					// only non-empty slots are numbered
					int shown = 0;
					// Row ids run 500, 501 and so on with no gaps; displayed numbers add
					// scrollOffset, so at offset 10 rows read 11, 12 and onward, while city rows
					// always start at 1.
					for (int i = 0;i < len;++i)
					{
						if (items[i] != null)
						{
							if (selectCity)
							{
								String text = (shown + 1) + ". " + TemplateFormatter.format((PlaceRecord)items[i], (byte)0);
								screen.addIconItem(500 + shown, new TreeNode(text, items[i]), 0, AppConstants.LIST_ITEM_STYLE);
							}
							else
								items[i].paintItem(controller, 500 + shown, scroller.scrollOffset + shown + 1, AppConstants.LIST_ITEM_STYLE, 0);
							++shown;
						}
					}
					
					// At offset 10 with 23 items, 20 < 23, so a next entry is added.
					if (scroller.scrollOffset + 10 < scroller.itemCount)
					{
						screen.addTextItem(61, 0, localizer.getString("LstNxt"));
						hasAddedListItem = true;
					}
					
					// A remembered selection refocuses row 500 + selectedResult; otherwise row 500
					// is focused only when a previous or next entry was added.
					if (!b && MainScreenManager.getInstance().game.selectedResult > -1)
						screen.focusItem(500 + MainScreenManager.getInstance().game.selectedResult);
					else if (hasAddedListItem)
						screen.focusItem(500);
				}
			}
			else if (scroller.source != null && !UnitFormatter.isEmpty(scroller.source.name))
			{
				// With no item array, the fallback order is the source name, then NoRslt for zero
				// items, else fillSlots.
				screen.addLabelAlt(62, AppConstants.TITLE_STYLE, AppConstants.LABEL_COLOR, scroller.source.name);
			}
			else if (scroller.itemCount == 0)
			{
				screen.addLabelAlt(62, AppConstants.TITLE_STYLE, AppConstants.LABEL_COLOR, localizer.getString("NoRslt"));
			}
			else
			{
				MainScreenManager.getInstance().game.getResourceCache().fillSlots(AppConstants.POPUP_STYLE, false);
			}
							
		}
		
		// Back takes the right soft key: the left one holds the row options 122 (setFlagOn/Off).
		screen.showNotice(300, localizer.getString("BBack"));
		
		// With no active request an error dialog offers Back (300).
		if (scroller == null)
			showDialog(localizer.getString("ENoSearchCommit"), -1, AppConstants.ERROR_ICON, new TreeNode(localizer.getString("BBack"), new Integer(300)), null, (byte)2, screenId, false, true);
		
	}

	public final int handleEvent(AdGroup event)
	{
		int kind = event.kind;
		
		switch(kind)
		{
			// Kinds 10, 9 and 27 flush the resource cache and keep this screen.
			case 10:
			case 9:
			case 27:
				MainScreenManager.getInstance().game.getResourceCache().flush();
				return screenId;
			
			default:
				return super.handleEvent(event);
		}
		
		
	}
	
	public final int handleCommand(int command, int prev, int next)
	{
		MapController game = MainScreenManager.getInstance().game;
		// Choosing one of rows 500 to 510 changes the focused row, so the menus are rebuilt before
		// the command is handled.
		if (command >= 500 && command <= 510)
			refreshMenu(false);
		
		switch (command)
		{
			case -2:
			case -1:
				refreshMenu(false);
				return 0;
			// Stores the focused place, or the anchor on screen 10231, in the game before the
			// inherited handling.
			case 5045:
				game.setValue(screenId, getPlace(-1));
				return super.handleCommand(command, prev, next);
			case 800007:
				ShortcutMenu.setLastTab((byte)1, 102);
				return super.handleCommand(command, prev, next);
			// Commands 64 and 65 do the same work. setValue gets the raw selection, and only
			// sendAddItem sees the result of fillMissingFrom with the anchor. parseInt throws
			// NumberFormatException when the geocoding service id (soundC) is not a decimal integer.
			case 64:
			{
				PlaceRecord cur = game.activeRequest.anchor;
				PlaceRecord data = (PlaceRecord)controller.getCurrentLabelInfo().value;
				game.setValue(screenId, data);
				data = data.fillMissingFrom(cur);
				int type = Integer.parseInt(game.settings.soundC);
				MainScreenManager.getInstance().game.startSearch(data, -1, type);
				return 104;
			}
			case 65:
			{
				PlaceRecord cur = game.activeRequest.anchor;
				PlaceRecord data = (PlaceRecord)controller.getCurrentLabelInfo().value;
				game.setValue(screenId, data);
				data = data.fillMissingFrom(cur);
				int type = Integer.parseInt(game.settings.soundC);
				MainScreenManager.getInstance().game.startSearch(data, -1, type);
				return 104;
			}
			// The previous entry passes 3 and the next entry 2 to requestPage, with the current
			// anchor, extra and index; both return 0 so this screen stays.
			case 60:
			{
				PlaceRecord loc = game.activeRequest.anchor;
				int itemCount = game.activeRequest.extra;
				int groupId = game.activeRequest.index;
				MainScreenManager.getInstance().game.getResourceCache().fillSlots(AppConstants.POPUP_STYLE, false);
				game.requestPage(loc, 3, itemCount, groupId);
				return 0;
			}
			case 61:
			{
				PlaceRecord loc = game.activeRequest.anchor;
				int itemCount = game.activeRequest.extra;
				int groupId = game.activeRequest.index;
				MainScreenManager.getInstance().game.getResourceCache().fillSlots(AppConstants.POPUP_STYLE, false);
				game.requestPage(loc, 2, itemCount, groupId);
				return 0;
			}
			default:
				return super.handleCommand(command, prev, next);
		}
	}

	private void updateRowCommands()
	{
		PlaceRecord object;
		Localizer localizer;
		localizer = Localizer.getInstance();

		try
		{
			// With no focused row the enabled states stay as they were.
			if(controller.getCurrentLabelInfo() == null)
				return;

			object = (PlaceRecord)controller.getCurrentLabelInfo().value;
			// Call is enabled only when field 20 is non-empty.
			controller.activateItems(800004, object.getField(20).length() > 0);
			controller.activateItems(5051, object.getExtra("CouponContent") != null);

			try
			{
				// Only ForecastItem rows reach the 5060 and 5052 checks. A failed cast resets both.
				ForecastItem weather = (ForecastItem)object;
				controller.activateItems(5060, weather != null && !UnitFormatter.isEmpty(weather.note));
				boolean hasMoreInfo = weather.isValidCoupon() || !weather.buildInfoText(false).equals(localizer.getString("NoMoreInfoFound"));
				controller.activateItems(5052, hasMoreInfo);
			}
			catch (Exception e)
			{
				controller.activateItems(5060, false);
				controller.activateItems(5052, false);
			}
			
			try
			{
				// Both SMS entries are disabled first, so a missing or invalid location, or an
				// exception, leaves them off.
				controller.activateItems(5061, false);
				controller.activateItems(50611, false);
				Location tagInfo = object.getExtraData();
				if (tagInfo != null && tagInfo.isValid())
				{
					controller.activateItems(5061, true);
					controller.activateItems(50611, true);
				}
			}
			catch (Exception e) { }

			// Reached only for a PlaceRecord row; a row whose value fails the cast turns flag 122
			// on and disables the 1200 menu instead.
			controller.setFlagOff(122);
			controller.activateItems(1200, true);
		}
		catch(ClassCastException e)
		{
			controller.setFlagOn(122);
			controller.activateItems(1200, false);
		}

	}

	public final String toString()
	{
		return "ResultScreenManager(" + screenId + ")";
	}

	/**
	 * Builds the option entries under a root valued 1200. Mode 0 adds call, browse, coupon and
	 * more info, whose enabled state updateRowCommands sets.
	 */
	private TreeNode[] buildOptions(byte mode)
	{
		
		Localizer localizer = Localizer.getInstance();
		MapController game = MainScreenManager.getInstance().game;
		TreeNode root = new TreeNode("");
		root.value = new Integer(1200);
		// City selection replaces the history entries at the top of the list.
		if (selectCity)
		{
			selectCmd = 64;
			selectLabel = localizer.getString("BSelectCity");
			root.addChild(new TreeNode(selectLabel, new Integer(selectCmd)));
		}
		else
			addHistoryItems(root);
		root.addChild(new TreeNode(Localizer.getInstance().getString("DriveTo"), new Integer(800006)));
		root.addChild(new TreeNode(Localizer.getInstance().getString("WalkTo"), new Integer(8000062)));
		root.addChild(createMapMenuItem());

		// The route-from-map entry needs checkAllowed(2000010) not to be -1 and is never offered
		// on screen 10231.
		if (game.checkAllowed(2000010) != -1 && screenId != 10231)
			root.addChild(new TreeNode(localizer.getString("TRouteWthFromMap"), new Integer(5045)));

		root.addChild(createAddToFavoritItem());
		root.addChild(createMapMenu());

		if (mode == 0)
		{
			root.addChild(new TreeNode(localizer.getString("Call"), new Integer(800004)));
			root.addChild(new TreeNode(localizer.getString("TagBrowseTo"), new Integer(5060)));
			root.addChild(new TreeNode(localizer.getString("MCOUPON"), new Integer(5051)));
			root.addChild(new TreeNode(localizer.getString("MoreInfo"), new Integer(5052)));
		}

		if (game.checkAllowed(2100000) != -1)
			root.addChild(new TreeNode(localizer.getString("sendViaSMS"), new Integer(5061)));

		// The children are copied into a plain array so the same entries can go into two menu
		// nodes.
		TreeNode[] options = new TreeNode[root.getChildCount()];
		for (int i = 0;i < root.getChildCount();++i)
			options[i] = root.getChild(i);

		return options;
	}

	public final boolean isRestorable()
	{
		int state = MainScreenManager.getInstance().getSavedPosition();
		// Saved positions -1, 60 and 61 are never restored.
		if (state == -1 || state == 61 || state == 60)
			return false;
		
		MapController game = MainScreenManager.getInstance().game;
		// Expects activeRequest to be non-null; a null one makes the next line throw.
		ListScroller scroller = game.activeRequest;
		
		boolean b = screenId == 10231 || scroller.extra == 6;
		
		if (!b && game.selectedResult > -1)
			return false;
		return true;
	}

	public final PlaceRecord getPlace(int groupId)
	{
		PlaceRecord item;
		// Screen 10231 and day-mode forecasts return the request's anchor; any other place,
		// including a non-forecast one, is returned as selected.
		switch (screenId)
		{
			case 10231:
				return showWeatherIcon();
				
			default:
				item = super.getPlace(groupId);
				try
				{
					ForecastItem forecast = (ForecastItem)item;
					if (!forecast.dayMode)
					{
						return item;
					}
					else
					{
						return showWeatherIcon();
					}
				}
				catch (ClassCastException e)
				{
					return item;
				}
				
		}
		
	}
	
	private static PlaceRecord showWeatherIcon()
	{
		ListScroller state = null;
		// Returns null when no request is active.
		if ((state = MainScreenManager.getInstance().game.activeRequest) != null)
			return state.anchor;
		else
			return null;
	}

	public final void show()
	{
		super.show();
		Localizer localizer = Localizer.getInstance();

		// With a current index, that item is removed and both menus are rebuilt from scratch;
		// otherwise only a menu with MMain is shown.
		if (controller.getCurrentIndex() != -1)
		{
			controller.removeItem(controller.getCurrentIndex());
			refreshMenu(true);
		}
		else
		{
			TreeNode mainMenu = new TreeNode();
			mainMenu.addChild(new TreeNode(localizer.getString("MMain"), new Integer(301)));
			controller.showMessage(120, localizer.getString("BMenu"), mainMenu);
		}

	}

	private void refreshMenu(boolean rebuild)
	{
		boolean extras = false;

		// Any exception (no row, a non-PlaceRecord value, a missing location) leaves extras false
		// and selects the action menu.
		try
		{
			extras = ((PlaceRecord)controller.getCurrentLabelInfo().value).getExtraData().isValid();
		}
		catch (Exception e) { }

		if (extras)
			showMenuWithOptions(rebuild);
		else
			showActionMenu(rebuild);

		// This must come before updateRowCommands, which re-enables 800004 from field 20 whenever a
		// row is selected.
		controller.activateItems(800004, false);
		updateRowCommands();
	}

	private void showMenuWithOptions(boolean rebuild)
	{
		final Localizer localizer = Localizer.getInstance();
		TreeNode mainMenu = new TreeNode();
		TreeNode[] options = buildOptions(listMode);

		// Both nodes wrap the same options array: the one named MOptions nests under menu 120, the
		// unnamed one becomes menu 122.
		final TreeNode optionPanel = new TreeNode(options);
		optionPanel.name = localizer.getString("MOptions");

		TreeNode optionPanel_titled = new TreeNode(options);
		optionPanel_titled.name = "";

		mainMenu.addChild(optionPanel);

		// rebuild creates the menus; otherwise the existing entries 122 and 120 are updated in
		// place.
		if (rebuild)
			controller.showAlert(122, "", optionPanel_titled);
		else
			controller.updateMenuItem(122, optionPanel_titled);

		mainMenu.addChild(new TreeNode(localizer.getString("MMain"), new Integer(301)));

		if (rebuild)
			controller.showMessage(120, localizer.getString("BMenu"), mainMenu);
		else
			controller.updateMenuItem(120, mainMenu);

	}

	private void showActionMenu(boolean rebuild)
	{
		final Localizer localizer = Localizer.getInstance();
		TreeNode mainMenu = new TreeNode();
		TreeNode m1 = new TreeNode();

		// Outside listMode 0 the menu holds just Select (65), which starts a new search from the
		// focused place.
		if (listMode != 0)
		{
			controller.showTextMessage(localizer.getString("BSelect"));
			mainMenu.addChild(new TreeNode(Localizer.getInstance().getString("BSelect"), new Integer(65)));
		}
		else
		{
			mainMenu.addChild(new TreeNode(localizer.getString("Call"), new Integer(800004)));
			mainMenu.addChild(new TreeNode(localizer.getString("TagBrowseTo"), new Integer(5060)));
			mainMenu.addChild(new TreeNode(localizer.getString("MCOUPON"), new Integer(5051)));
			mainMenu.addChild(new TreeNode(localizer.getString("MoreInfo"), new Integer(5052)));
			mainMenu.addChild(createAddToFavoritItem());
		}

		if (rebuild)
			controller.showAlert(122, "", mainMenu);
		else
			controller.updateMenuItem(122, mainMenu);

		// The same node already given to menu 122 is then named and nested under menu 120 with
		// MMain.
		mainMenu.name = localizer.getString("MOptions");
		m1.addChild(mainMenu);
		m1.addChild(new TreeNode(localizer.getString("MMain"), new Integer(301)));

		if (rebuild)
			controller.showMessage(120, localizer.getString("BMenu"), m1);
		else
			controller.updateMenuItem(120, m1);
	}

	public final boolean isSinglePage()
	{
		return false;
	}

}
