/*
 * Runs an address search form with a state choice (12201), a city field (12202) that depends on
 * the state, a street field (12203) that depends on the city, a number item (12301), a zip item
 * (12300) and a Search button (12100). enter pre-fills the form from the address saved under
 * screenId by canLeave, then from a template under key 104, then from a found address under key
 * 1040000, with each later source overriding the earlier one. Each key is cleared after it is
 * read. Changing the state rebuilds the city and street fields, and changing the city rebuilds the
 * street field. Search assembles a PlaceRecord from the fields, validates it and starts the
 * search.
 */
package unnamed;

public final class SearchAddressScreen extends Screen {

	/**
	 * The session object that holds the values exchanged with other screens under keys screenId,
	 * 104 and 1040000.
	 */
	private MapController sessionState = null;
	/**
	 * The address taken from key 1040000 on entry. handleCommand uses it as the source when
	 * rebuilding the city and street fields.
	 */
	public PlaceRecord foundAddress;
	/**
	 * False only while Clear re-enters the screen, so the address saved by canLeave is not
	 * restored. enter sets it back to true right after checking it.
	 */
	private boolean restoreFromState = true;
	
	public SearchAddressScreen(ScreenController screenController, int layoutStyle) {
		super(screenController, layoutStyle);
	}

	public SearchAddressScreen() {
		super(null, 1021);
	}
	
	public final void enter(ScreenController screenController, int layoutStyle) {
		super.enter(screenController, layoutStyle);
		PlaceRecord addressFromTemplate = null;
		
		boolean useTemplate = false;
		Localizer localizer = Localizer.getInstance();
		PlaceRecord addressFound = null;
		sessionState = MainScreenManager.getInstance().game;
		this.controller.setOptionsSimple((LazyImage[])null);
		// When there is more than one sorted item, a "FState" label is added above the state field
		// and the state field is not activated at the end of enter.
		int nR = sessionState.getSortedItems().getChildCount();
		screenController.showTextMessage(localizer.getString("TSearchAdr"));
		try {
			// This read is skipped during a Clear re-entry. The saved entry is emptied after it is
			// read, so it is restored only once.
			if (restoreFromState) {
				addressFound = (PlaceRecord) sessionState.getEvent(this);
				sessionState.setValue(screenId, (Object) null);
				
			}
			restoreFromState = true;
			addressFromTemplate = (PlaceRecord) sessionState.getValue(104);
			if (addressFromTemplate != null) {
				addressFound = addressFromTemplate;
				sessionState.setValue(104, (Object) null);
			}
			// If the stored value is not a PlaceRecord, the cast throws before the key is cleared,
			// and foundAddress keeps its previous value.
			try {
				foundAddress = (PlaceRecord) sessionState.getValue(1040000);
				sessionState.setValue(1040000, (Object) null);
			} catch (ClassCastException cce) {
			}
			// A found address always becomes the pre-fill source. useTemplate is set only when
			// that address has an empty codeKey.
			if (foundAddress != null)
				if( UnitFormatter.isEmpty((addressFound = foundAddress).codeKey))
					useTemplate = true;
		} catch (Exception e) {
		}

		if (nR > 1)
			this.controller.addSimpleLabel(-1, localizer.getString("FState"));

		// With nothing to pre-fill, a new record whose codeKey is the locale setting seeds the
		// state choice.
		if (addressFound == null) {
			PlaceRecord address_va = new PlaceRecord();
			address_va.codeKey = MainScreenManager.getInstance().game.settings.locale;
			Screen.addChoiceField("", localizer.getString("FState"),
					address_va, new PlaceRecord[] { new PlaceRecord() },
					new int[] { 0, 1 }, new int[] { 1, 0 }, 12201, false,
					true, null, false, false, true,useTemplate, this.controller);
		} else
			Screen.addChoiceField("", localizer.getString("FState"),
					addressFound, new PlaceRecord[] { new PlaceRecord() },
					new int[] { 0, 1 }, new int[] { 1, 0 }, 12201, false,
					true, null, false, false, true,useTemplate, this.controller);

		this.controller.addLabel(-1, AppConstants.FIELD_LABEL_STYLE,
				localizer.getString("FCity"));
		// The state field's value is a ValueProvider. Its getName2 result selects the region in
		// placesHolder before the city field is built with that provider as its parent.
		ValueProvider address2_va = (ValueProvider) this.controller
				.getLabelInfo(12201).value;
		MainScreenManager.getInstance().game.placesHolder.selectRegion(address2_va.getName2());

		int[] keys1_tb = { 2, 3, 4 };
		Screen.addDependentField("", localizer.getString("FCity"),
				addressFound, address2_va, keys1_tb, keys1_tb, 12202, true,
				true, this.controller);

		this.controller.addLabel(-1, AppConstants.FIELD_LABEL_STYLE,
				localizer.getString("FStreet"));
		PlaceRecord address3_tb = null;
		// When the city value is not a PlaceRecord, the cast throws and an empty PlaceRecord
		// becomes the street field's parent.
		try {
			address3_tb = (PlaceRecord) this.controller.getLabelInfo(12202).value;
		} catch (Exception e) {
			address3_tb = new PlaceRecord();
		}

		int[] keys2_cb = { 5 };
		int[] keys3_tb = { 6, 5, 7 };
		// The street field is pre-filled only when the source address has a non-empty field 100;
		// otherwise it is built with no source.
		if (addressFound != null && !UnitFormatter.isEmpty(addressFound.getField(100)))
			Screen.addDependentField("", localizer.getString("FStreet"),
					addressFound, address3_tb, keys2_cb, keys3_tb, 12203,
					true, true, this.controller);
		else
			Screen.addDependentField("", localizer.getString("FStreet"),
					null, address3_tb, keys2_cb,
					keys3_tb, 12203, true, true, this.controller);

		
		
		// Fields 8 and 9 of the source address fill the number and zip items. Both start empty
		// when there is no source.
		screenController.addLinkButtonTimed(12301, localizer.getString("FNumbr"), 
				new TreeNode(addressFound == null ? "" : addressFound.getField(8)),  0, AppConstants.INPUT_STYLE);
		screenController.addButton(12300, localizer.getString("FZip"), 
				new TreeNode(addressFound == null ? "" : addressFound.getField(9)),  0, AppConstants.INPUT_STYLE);

		screenController.addTextItemWithExtra(12100, AppConstants.BUTTON_ICON, AppConstants.BUTTON_STYLE,
				localizer.getString("BSearch"));
		TreeNode menuNode = null;
		menuNode = new TreeNode();
		menuNode.addChild(new TreeNode(localizer.getString("Clr"),
				new Integer(12101)));
		menuNode.addChild(new TreeNode(localizer.getString("MMain"),
				new Integer(301)));
		screenController.showMessage(120, localizer.getString("BMenu"), menuNode);
		
		screenController.showNotify(300, localizer.getString("BBack"));

		if (nR <= 1)
			this.controller.activateLayer(12201);
		// The zip item is activated when the pre-filled address's code is unknown. With no
		// pre-fill, or with a known code, it is activated when placesHolder does not know the key
		// of the selected state option.
		if (addressFound != null && !addressFound.isCodeKnown())
			this.controller.activateLayer(12300);
		else if (!MainScreenManager.getInstance().game.placesHolder.isCodeKnown(
				((FieldOption) this.controller.findItem(12201).getValue()).key))
			this.controller.activateLayer(12300);
		
	}

	public final int handleCommand(int cmdid, int layoutStyle, int parameter) {
		TreeNode tn_cb;
		PlaceRecord that;
		String s_name = "";
		int tmp_savecmd1;
		Localizer localizer = Localizer.getInstance();
		switch (cmdid) {
		case 120:
			break;

		case 12100:
			// Validation runs in this order: the placeholder state, then street and number, then
			// what to report when no address data is present. Only a record that passes all of
			// these starts a search.
			that = buildSearchAddress();
			try {
				tn_cb = this.controller.getLabelInfo(12201);
				 s_name = tn_cb.name;
			} catch (ClassCastException cce) {
			}
			
			// A state text equal to the "SelectState" string means no state was picked. If reading
			// the state field throws ClassCastException, s_name stays empty and this check is
			// skipped.
			if(!UnitFormatter.isEmpty(s_name) && s_name.equalsIgnoreCase(localizer.getString("SelectState"))){
				showDialog(localizer.getString("MsgYouShouldFillNextFields")+" "+localizer.getString("FState"),
						-1, AppConstants.DIALOG_STYLE, new TreeNode(
								localizer.getString("CommandOk"),
								new Integer(0)), null, (byte) 2,
						screenId, false, true);
				break;
			} else if (hasAddressData(that)) {
				// For example, a number typed without a street (field 100 empty, field 8 set)
				// shows the WStreetName warning instead of searching.
				if (UnitFormatter.isEmpty(that.getField(100))
						&& !UnitFormatter.isEmpty(that
								.getField(8))) {
					showDialog(localizer.getString("WStreetName"),
							-1, AppConstants.DIALOG_STYLE, new TreeNode(
									localizer.getString("CommandOk"),
									new Integer(0)), null, (byte) 2,
							screenId, false, true);
					break;
				} else {
					// The geocoding service id (soundC) is stored as text. A non-numeric value throws
					// NumberFormatException from here.
					tmp_savecmd1 = Integer.parseInt(MainScreenManager.getInstance().game.settings.soundC);
					Screen.rememberPlace(that, true);
					MainScreenManager.getInstance().game.startSearch(
							that, -1, tmp_savecmd1);
					// After the search has started, 104 is returned instead of the usual 0.
					return 104;
				}
			} else if (that.isCodeKnown()) {
				showDialog(localizer.getString("WCityZip"),
						-1, AppConstants.DIALOG_STYLE, new TreeNode(
								localizer.getString("CommandOk"),
								new Integer(0)), null, (byte) 2,
						screenId, false, true);
				break;
			} else {
				showDialog(localizer.getString("WCity"), -1,
						AppConstants.DIALOG_STYLE, new TreeNode(localizer
								.getString("CommandOk"), new Integer(0)),
						null, (byte) 2,
						screenId, false, true);
				break;
			}

		case 12201:
			// A new state selects its region first, then rebuilds the city and street fields from
			// foundAddress, just as enter does.
			tn_cb = (TreeNode) this.controller.getLabelInfo(12201);
			ValueProvider address4_va = (ValueProvider) ((ValueProvider) tn_cb.value);
			MainScreenManager.getInstance().game.placesHolder.selectRegion(address4_va.getName2());
			int[] keys4_tb = { 2, 3, 4 };
			Screen.addDependentField("FCity", "FCity",
					foundAddress, address4_va,
					keys4_tb, keys4_tb, 12202, true, false, this.controller);
			PlaceRecord address5_tb = null;
			try {
				address5_tb = (PlaceRecord) this.controller.getLabelInfo(12202).value;
			} catch (Exception e) {
				address5_tb = new PlaceRecord();
			}
			int[] keys5_cb = { 5 };
			int[] keys6_tb = { 6, 5, 7 };
			Screen.addDependentField(
					"FStreet",
					"FStreet",
					foundAddress,
					address5_tb, keys5_cb, keys6_tb, 12203, true, false, this.controller);
            
			// Without a found address, the number and zip are cleared, since they belonged to the
			// previous state.
			if (foundAddress == null) {
				this.controller.updateItemText(12301,
						new TreeNode(""));
				this.controller.updateItemText(12300,
						new TreeNode(""));
				
				if (address4_va != null) {
					try{

						// For a FieldOption state, hidesZip decides whether the zip item is shown.
						// Any other ValueProvider throws here and leaves the zip item as it is.
						FieldOption fvc = (FieldOption)address4_va;
						if (fvc.hidesZip())
			                 this.controller.deactivateLayer(12300);
			             else
			                 this.controller.activateLayer(12300);
					}catch (ClassCastException e1){
						
					}
				}
				
			}
			onItemChanged(cmdid);
			break;

		case 12202:
			try {
				// A new city rebuilds only the street field, with no source address, using the
				// same key lists as enter.
				address5_tb = (PlaceRecord) this.controller.getLabelInfo(12202).value;
			} catch (Exception e) {
				address5_tb = new PlaceRecord();
			}
			try{
			if (foundAddress == null) {
				this.controller.updateItemText(12301,
						new TreeNode(""));
				this.controller.updateItemText(12300,
						new TreeNode(""));
				
			}
			}catch (ClassCastException e1){
				
			}
			Screen.addDependentField("FStreet", "FStreet",
					null, address5_tb, new int[] { 5 }, new int[] { 6, 5, 7 },
					12203, true, false, this.controller);
			onItemChanged(cmdid);
			break;

		case 12203:
			onItemChanged(cmdid);
			break;

		case 12101:
			// Empties every item, then sets restoreFromState to false so that the re-entry does
			// not restore the address canLeave saved.
			this.controller.resetAll();
			this.controller.updateItemText(12202, (TreeNode) null);
			this.controller.updateItemText(12203, (TreeNode) null);

			this.controller.updateItemText(12301, (TreeNode) null);
			this.controller.updateItemText(12300, (TreeNode) null);
			restoreFromState = false;
			enter(this.controller, screenId);
			break;

		case 12300:
		case 12301:
			onItemChanged(cmdid);
			break;

		default:
			return super.handleCommand(cmdid, layoutStyle, parameter);
		}
		return 0;
	}

	
	
	
	public final String toString() {
		return "SearchAdressScreenManager";
	}

	private PlaceRecord buildSearchAddress() {
		// The record starts with lastUpdated -1 and flagged true. These stay only when neither the
		// city nor the street value is a PlaceRecord.
		PlaceRecord address6_tb = new PlaceRecord();
		address6_tb.lastUpdated = -1L;
		address6_tb.flagged = true;
		String temp_letter_str = null;
		TreeNode tn_cb6 = (TreeNode) this.controller
				.getLabelInfo(12201);
		ValueProvider address7_va = (ValueProvider) tn_cb6.value;
		address6_tb.codeKey = address7_va.getName2();
		PlaceRecord address8_tb = null;
		TreeNode tn_cb5 = (TreeNode) this.controller
				.getLabelInfo(12202);
		try {
			address8_tb = (PlaceRecord) tn_cb5.value;
		} catch (Exception e) {
		}
		// A city PlaceRecord supplies fields 2, 3 and 4 and its lastUpdated and flagged values.
		// Otherwise the typed city text is used unless it equals the "Othr" string.
		if (address8_tb != null) {
			address6_tb.setName(address8_tb.getField(2));
			address6_tb.setStreet(address8_tb.getField(3));
			address6_tb.setCity(address8_tb.getField(4));
			address6_tb.lastUpdated = address8_tb.lastUpdated;
			address6_tb.flagged = address8_tb.flagged;
		} else {
			temp_letter_str = tn_cb5.name;
			if (!temp_letter_str.equals(Localizer.getInstance().getString("Othr")))
				address6_tb.setCity(temp_letter_str);
		}
		PlaceRecord address9_tb = null;
		TreeNode tn_cb4 = (TreeNode) this.controller
				.getLabelInfo(12203);
		try {
			address9_tb = (PlaceRecord) tn_cb4.value;
		} catch (Exception e) {
		}
		// The street record's lastUpdated and flagged override the city's because they are
		// assigned later. Typed street text equal to "Othr" is likewise dropped.
		if (address9_tb != null) {
			address6_tb.setSubtitle(address9_tb.getField(5));
			address6_tb.setHeadline(address9_tb.getField(6));
			address6_tb.setPhone(address9_tb.getField(7));
			address6_tb.lastUpdated = address9_tb.lastUpdated;
			address6_tb.flagged = address9_tb.flagged;
		} else {
			temp_letter_str = tn_cb4.name;
			if (!temp_letter_str.equals(Localizer.getInstance().getString("Othr")))
				address6_tb.setSubtitle(temp_letter_str);
		}
		TreeNode tn_lb2 = (TreeNode) this.controller.getLabelInfo(
				12301);
		// The number item's text goes to setWebsite and the zip item's text goes to setNote.
		address6_tb.setWebsite(tn_lb2.name);
		TreeNode tn_lb4 = (TreeNode) this.controller.getLabelInfo(
				12300);
		address6_tb.setNote(tn_lb4.name);
		return address6_tb;
	}

	public final boolean canLeave(MapController state) {
		// Stores the current form under screenId, the entry enter reads and then clears. Leaving
		// is never refused.
		if(restoreFromState)
			state.setValue(screenId, buildSearchAddress());
		return true;
	}

	private static boolean hasAddressData(PlaceRecord that) {
		// Returns false only when fields 2, 3, 4 and 9 are all blank after trimming. Any one
		// non-blank field counts as address data.
		if(UnitFormatter.isEmpty(that.getField(2).trim()) && UnitFormatter.isEmpty(that.getField(3).trim()) 
				   && UnitFormatter.isEmpty(that.getField(4).trim())  && UnitFormatter.isEmpty(that.getField(9).trim()))
					   return false;
		return true;
	}
	
	public final boolean isStackable(){
		return false;
	}

	
}
