package unnamed;

import java.util.Vector;

/**
 * List of POIs.
 */
public final class PoiListScreen extends MainMenuScreen2 {

	/**
	 * The first list (stage=1022) or the second list otherwise.
	 */
	private Vector data;
	
	/** All lists. */
	private Object[] topics;
	
	/** Selected item. */
	private int selectedIndex;

	/**
	 * Instantiates a list of POIs.
	 * 
	 * @param form the form
	 * @param maxy the stage
	 */
	public PoiListScreen(FormManager form, int maxy) {
		super(form, maxy);
		buildList(form);
	}

	/**
	 * Prepares the list of POIs.
	 * 
	 * @param form the form
	 */
	private void buildList(FormManager form) {
		// get all lists from view
		topics = (Object[])MainScreenManager.getInstance().appState.getAttribute(2102);
		
		// pick the list for this stage
		if (stage==1022) {
			// Attribute 2102 must hold an Object[] with at least two Vectors. Stage 1022 uses the
			// first and every other stage uses the second.
			data = (Vector)topics[0];
		} else {
			data = (Vector)topics[1];
		}
		
		boolean usingAlt;
		// The list must be non-empty, and its first item's child 0 must carry an Integer value.
		// Otherwise this throws.
		if (usingAlt = isSelectedGroup((TreeItem)data.elementAt(0))) {
			form.setTitle(LocalizedStrings.getInstance().getString("MRsltPoi"));
		} else {
			form.setTitle(LocalizedStrings.getInstance().getString("MSearchGP"));
		}
	
		// Button ids are 100+j. handleCommand accepts one id for each item in the list.
		for (int j=0; j<data.size(); j++) {
			String item = ((TreeItem)data.elementAt(j)).label;
			form.addButton(100+j, "hv-center-button", LocalizedStrings.getInstance().getString(item));
		}
		
		super.show();
		form.showSecondaryMessage(300, LocalizedStrings.getInstance().getString("BBack"));
	}

	public final int handleCommand(int command, int y, int arg) {
		// get selected item id
		if (command>=100 && command<100+data.size()) {
			selectedIndex = command-100;
			// The selection is also published to appState.pointCount.
			MainScreenManager.getInstance().appState.pointCount = selectedIndex;
			if (stage==1022) {
				return 10221;
			} else {
				return 10223;
			}
		} else {
			return super.handleCommand(command, y, arg);
		}
	}

	public final String toString() {
		return null;
	}

	/**
	 * Checks whether the profile's current value matches the entry
	 * referenced by the first child of a list item.
	 * 
	 * @param tree the list item
	 * 
	 * @return <code>true</code> if they match, <code>false</code> otherwise
	 */
	private static boolean isSelectedGroup(TreeItem tree) {
		Integer currentSystem = Integer.valueOf(MainScreenManager.getInstance().appState.userProfile.altitudeUnit);
		Integer metricSystem =  (Integer)tree.getChild(0).value;

		// The child value divided by 100 picks the entry, so 205 reads entries[2].
		if (currentSystem.equals(Integer.valueOf(MainScreenManager.getInstance().appState.userProfile.entries[metricSystem.intValue() / 100].address))) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean onSelect(MapController appState) {
		// The chosen TreeItem is stored under the stage number as its key.
		appState.setAttribute(stage, data.elementAt(selectedIndex));
		return true;
	}
}
