/*
 * Shows a settings form for how often the user's location is pushed and how often friends'
 * locations are fetched, plus an email field when state.connectionState is not 2, and saves the
 * chosen values to the stored profile. captureRows snapshots the rows once the form is built, and
 * checkChanged compares the live rows to that snapshot, enabling the Apply item (5) only while
 * something differs. saveSettings copies the selected Integer values into state.settings, saves
 * the profile and, when connectionState is 1, sends the email text. canLeave blocks leaving with
 * unsaved changes and asks Yes (6) or No (7). Both answers then resume toward the Back (300) or
 * Main menu (301) target remembered in returnScreen.
 */
package unnamed;

public final class FriendsSettingsScreen extends Screen {
	/**
	 * These are shared option values stored in each choice node. saveSettings casts the selected
	 * node's value back to Integer, so the chosen option becomes the stored minute count: 5, 15 or
	 * 30.
	 */
	private static final Integer fiveMinutes = new Integer(5);
	private static final Integer fifteenMinutes = new Integer(15);
	private static final Integer thirtyMinutes = new Integer(30);
	/**
	 * This is the value of the "never" option, which only the location-push interval (item 4)
	 * offers.
	 */
	private static final Integer disabled = new Integer(-1);
	/**
	 * Holds the rows in the order item 4, item 8 and, when the email field exists, item 3.
	 * checkChanged compares against it index by index.
	 */
	private TreeNode[] settingRows;
	/**
	 * True while some row's name differs from the snapshot; canLeave reads it to decide whether to
	 * ask about saving.
	 */
	private boolean changed = false;
	/**
	 * Set by the Yes answer (6) so that saveSettings goes on to returnScreen after saving.
	 */
	private boolean saveRequested = false;
	/**
	 * Holds the last navigation command seen, 300 or 301. It stays 0 until one of them arrives.
	 */
	private int returnScreen = 0;

	public MapController state;

	public FriendsSettingsScreen(ScreenController screenController, int layoutStyle) {
		super(screenController, layoutStyle);
	}

	public final void enter(ScreenController screenController,
			int layoutStyle) {
		super.enter(screenController, layoutStyle);
		this.state = MainScreenManager.getInstance().game;
		Localizer localizer = Localizer.getInstance();
		this.controller.showTextMessage(localizer
				.getString("friendsSettings"));

		this.controller.addLabelAlt(1, AppConstants.NOTE_STYLE, 0,
				localizer.getString("friendsSettingsExplanation"));
		// The email field (item 3) exists only when connectionState is not 2. captureRows and
		// checkChanged size their arrays by the same test.
		if (this.state.connectionState != 2) {
			screenController.addLabelAlt(2, AppConstants.HEADING_STYLE, 0,
					localizer.getString("friendsSettingsMyEmail"));
			screenController.addButton(3, "", new TreeNode(""), 0,
					AppConstants.INPUT_STYLE);
			
		}

		this.controller.addLabelAlt(
				-1,
				AppConstants.HEADING_STYLE,
				0,
				localizer
						.getString("timeMyLocationUpdates"));
		// Item 4 holds the location-push interval and item 8 below holds the friends-update
		// interval. handleCommand treats 3, 4 and 8 as edits to these items.
		addTimeOptions(localizer, 4);
		
		this.controller.addLabelAlt(
				-1,
				AppConstants.HEADING_STYLE,
				0,
				localizer.getString("timeFriendsLocationUpdates"));
		addTimeOptions(localizer, 8);
		
		screenController.addTextItemWithExtra(5,
				AppConstants.BUTTON_ICON, AppConstants.BUTTON_STYLE, localizer.getString("BApply"));

		// Apply starts disabled, and checkChanged enables it once a row differs from the snapshot.
		this.controller.activateItem(5, false);

		TreeNode menuNode = null;
        menuNode = new TreeNode();
        menuNode.addChild(new TreeNode(localizer.getString("MMain"), new Integer(301)));
        screenController.showMessage(120, localizer.getString("BMenu"), menuNode);

        screenController.showNotify(300, localizer.getString("BBack"));
		
		// The snapshot is taken after every item exists, so it reflects the values loaded from
		// settings.
		this.captureRows();
		
		// At connectionState 1 an informational dialog with OK (0) is shown. At any other value
		// except 2, the dialog's only button issues the Back command 300.
		if (this.state.connectionState != 2){
			if(this.state.connectionState == 1){
				showDialog(localizer.getString("friendsSettingPendingMessage"), -1
						,AppConstants.DIALOG_STYLE,
						new TreeNode(localizer.getString("BOk"),
								new Integer(0)), null, (byte) 5, 
								screenId, false, true);
			}else{
				showDialog(localizer.getString("friendsTeaserMessage"), -1
					,AppConstants.DIALOG_STYLE,
					new TreeNode(localizer.getString("BBack"),
							new Integer(300)), null, (byte) 5, 
							screenId, false, true);
			}
		}
	}

	/**
	 * Builds a choice list whose node value is the current setting and whose children are the
	 * options; command is used as the item id. For 4 the list starts from pushIntervalMinutes and
	 * gains a "never" option worth -1. For any other command it starts from friendsUpdateInterval
	 * with only the 5, 15 and 30 minute options.
	 */
	private void addTimeOptions(Localizer localizer, int command) {
		TreeNode optionsNode = new TreeNode();
		
		if(command == 4){
			optionsNode.value = new Integer(MainScreenManager.getInstance().game.settings.pushIntervalMinutes);
			optionsNode.addChild(new TreeNode(localizer.getString("never"), disabled));
		}else{
			optionsNode.value = new Integer(MainScreenManager.getInstance().game.settings.friendsUpdateInterval);
		}
			
		optionsNode.addChild(new TreeNode(" 5 " + localizer.getString("RoutMin"),
                fiveMinutes));
		optionsNode.addChild(new TreeNode(" 15 " + localizer.getString("RoutMin"),
                fifteenMinutes));
		optionsNode.addChild(new TreeNode(" 30 " + localizer.getString("RoutMin"),
                thirtyMinutes));
		this.controller.addTextPair(command, null, null, optionsNode,
				false, 0);
	}

	public final int handleEvent(AdGroup keyEvent) {
		// Events of kind 43 are consumed here and keep this screen; every other kind goes to
		// Screen.
		return keyEvent.kind == 43 ? screenId : super.handleEvent(keyEvent);
	}

	public final int handleCommand(int cmdId, int layoutStyle, int parameter) {
		switch (cmdId) {
		// Edits to the email field or to either interval re-run the comparison, so Apply follows
		// the current form.
		case 3:
		case 4:
		case 8:
			this.onItemChanged(cmdId);
			this.checkChanged();
			return 0;
		case 5:

			// Re-snapshotting first makes the values about to be saved the baseline for later
			// comparisons.
			this.captureRows();
			this.checkChanged();
			if (!this.changed){
				this.controller.removeItem(this.state.connectionState !=2? 3:4);
			}
			return this.saveSettings();
		case 6:
			// The break leads to the save steps after the switch, which then continue to
			// returnScreen because this flag is set.
			this.saveRequested = true;
			break;
		case 7:
			// "No": go to the remembered target without saving. canLeave has already cleared
			// changed, so this exit goes through.
			return this.handleCommand(this.returnScreen,
					layoutStyle, parameter);
		default:
			// Remembered so that the leave dialog's answers can resume toward the same target.
			if (cmdId == 300 || cmdId == 301)
				this.returnScreen = cmdId;

			return super.handleCommand(cmdId, layoutStyle, parameter);
		}
		// Only command 6 reaches this point; it repeats the Apply path before saving.
		this.captureRows();
		this.checkChanged();
		if (!this.changed)
			this.controller.removeItem(this.state.connectionState != 2 ? 3 : 4);

		return this.saveSettings();
	}
	
	private void captureRows(){
		// The array has length 2 without the email field and 3 with it.
		this.settingRows = new TreeNode[this.state.connectionState == 2 ? 2 : 3];
		this.settingRows[0] = this.controller.getLabelInfo(4);
		this.settingRows[1] = this.controller.getLabelInfo(8);
		if (this.state.connectionState != 2)
			this.settingRows[2] = this.controller.getLabelInfo(3);
	}

	/**
	 * Any row whose node name no longer equals its snapshot's name sets changed, and the loop
	 * stops at the first such row. If no row differs, changed stays false and Apply is disabled.
	 */
	private void checkChanged() {
		TreeNode[] newSettingRows = new TreeNode[this.settingRows.length];
		newSettingRows[0] = this.controller.getLabelInfo(4);
		newSettingRows[1] = this.controller.getLabelInfo(8);
		if (this.state.connectionState != 2)
			newSettingRows[2] = this.controller.getLabelInfo(3);
		
		this.changed = false;
		for (int i = 0; i < newSettingRows.length; i++)
			if (!newSettingRows[i].name.equals(this.settingRows[i].name)) {
				this.changed = true;
				break;
			}

		this.controller.activateItem(5,
				this.changed);
	}

	/**
	 * Reads the selected values back as Integer, so each choice node's value must be one of the
	 * option Integers above.
	 */
	private int saveSettings() {
		TreeNode mylocationTimeNode = this.controller.getLabelInfo(4);
		this.state.settings.pushIntervalMinutes = ((Integer) mylocationTimeNode.value).intValue();
		TreeNode friendsTimeNode = this.controller.getLabelInfo(8);
		this.state.settings.friendsUpdateInterval = ((Integer) friendsTimeNode.value).intValue();
		AppStorage.getInstance().saveProfile(this.state.settings);
		this.showDialog(Localizer.getInstance().getString("MsgLoadOk"), -1
				,AppConstants.DIALOG_STYLE,
				null, (byte) 5, 5000L, screenId,
				false, true);
		// Only in connectionState 1 is the email field's text sent.
		if (this.state.connectionState == 1){
			this.state.sendEmailRequest(
					this.controller.getLabelInfo(3).name);
		}
		// After a Yes answer, navigation continues to the remembered 300 or 301 target. After
		// Apply, 0 is returned and the screen stays.
		if (this.saveRequested)
			return this.handleCommand(this.returnScreen, 0, 0);
		else
			return 0;
	}

	public final boolean canLeave(MapController state) {
		// Clearing changed before the dialog means the next leave attempt passes this check once
		// the user has answered. Returning false keeps the screen for now.
		if (this.changed) {
			Localizer localizer = Localizer.getInstance();
			this.changed = false;
			this.controller.activateItem(5, this.changed);
			this.showDialog(localizer.getString("MsgSaveChanges"), -1,
					AppConstants.DIALOG_STYLE,
					new TreeNode(localizer.getString("BYes"),
							new Integer(6)),
					new TreeNode(localizer.getString("BNo"),
							new Integer(7)), (byte) 5, screenId,
					false, false);
			return false;
		} else {
			return true;
		}
	}
	
	public final boolean isStackable(){
		return false;
	}
	
	public final String toString(){
		return "FriendsSettingsScreenManager";
	}
}
