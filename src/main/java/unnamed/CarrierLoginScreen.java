/*
 * Builds a registration screen from the premium text table held by the shared game state. On enter
 * it shows one of two layouts, a usage-terms layout or a title, message and link layout, chosen by
 * the entry id and the game state, and then sets the exit label. Command 902 sends the
 * registration action and opens a wait dialog whose id is kept. A later event of kind 7 that has a
 * listener closes that dialog. Commands 903 and 904 confirm the exit and then end the MIDlet.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class CarrierLoginScreen extends Screen {
	/**
	 * Read once from the manager singleton when the instance is created, so every later enter uses
	 * the same game object.
	 */
	public MapController gameState = MainScreenManager.getInstance().game;
	public Hashtable texts;
	/**
	 * Id of the wait dialog opened by command 902. It stays -1 until that command runs and is used
	 * to close the dialog on event kind 7.
	 */
	private int regRequestId = -1;

	public CarrierLoginScreen(final ScreenController screenController, final int i)
	{
		super(screenController, i);
	}
	
	public CarrierLoginScreen()
	{
		super(null, 115);
	}

	public final void enter(ScreenController screenController, int i)
	{
		final Localizer localizer = Localizer.getInstance();
		super.enter(screenController, i);
		// The table is re-read on each enter. When it is null nothing is added, not even the exit
		// item.
		texts = gameState.premiumData;

		if (texts != null) {
			String text;
			// The message layout needs all of these: entry id 124 or 115, functionality -3 and
			// enabled true. For example, id 115 with functionality -3 but enabled false takes the
			// usage-terms branch.
			if (i != 124 && i != 115 || gameState.functionality != -3 || !gameState.enabled) {
				String uTerms;
				if (!UnitFormatter.isEmpty(uTerms = (String) texts.get("TUsageTerms"))) {
					screenController.showTextMessage(uTerms);
				}
				if (!UnitFormatter.isEmpty(uTerms = (String) texts.get("UsageTerms"))) {
					screenController.addIconItem(402,
							new TreeNode(uTerms),
							0,
							AppConstants.TEXT_STYLE);
				}
				if (!UnitFormatter.isEmpty(uTerms = (String) texts.get("UsageTermsApply"))) {
					screenController.addTextItem(902,
							0,
							uTerms);
					// The apply text labels item 902, so choosing it issues the registration
					// command handled below.
					screenController.showDefault(902, uTerms);
				}
			} else {
				String title;
				if (!UnitFormatter.isEmpty(title = (String) texts.get("title"))) {
					screenController.showTextMessage(title);
				}
				String message;
				if (!UnitFormatter.isEmpty(message = (String) texts.get("message"))) {
					if (gameState.checkAllowed(2000001) != 1) {
					}
					screenController.addLabelAlt(
							402,
							AppConstants.TEXT_STYLE,
							0,
							message);
					// The link button is offered only inside the message branch, so it never
					// appears without a message.
					if (!UnitFormatter.isEmpty(text = (String) texts.get("link_button"))) {
						this.controller.addTextItemWithExtra(905,
								AppConstants.LINK_STYLE,
								AppConstants.LINK_COLOR,
								text);
					}
				}
			}

			text = (String) texts.get("MExit");
			// The localized MExit is the fallback, used when the table has no MExit text or an
			// empty one.
			String exitTrail = localizer.getString("MExit");
			if (!UnitFormatter.isEmpty(text)) {
				exitTrail = text;
			}
			this.controller.showNotify(304, exitTrail);
		}
	}

	public final int handleCommand(final int command, final int i, int j) {
		switch (command) {
			case 903:
				// No maps to command 0 and Yes to 904, which ends the MIDlet.
				this.showDialog(this.getText("MsgConfirmExit"), -1, AppConstants.DIALOG_STYLE,
						new TreeNode(this.getText("BNo"), new Integer(0)),
						new TreeNode(this.getText("BYes"), new Integer(904)),
						(byte) 2, this.screenId, false, true);
				return 0;

			case 902:
				gameState.routeRequested = true;
				// The dialog id is kept so that handleEvent can close this wait dialog once the
				// reply event arrives.
				regRequestId = showDialog(getText("wait_for_reg_message"), -1, AppConstants.DIALOG_STYLE,
						(byte) 2, this.screenId, false, false);
				gameState.sendAction(true, 1);
				break;
			case 904:
				((MIDlet) gameState.midlet).notifyDestroyed();
				return 0;
			case 905:
				final String uTerms = getText("UsageTerms");
				// Clearing enabled makes the next enter take the usage-terms branch, because the
				// message layout requires enabled.
				if (gameState.enabled) {
					gameState.enabled = false;
				}
				// getText falls back to the key itself, so a missing entry still gives non-empty
				// text and leads to screen 124. Only an empty value stored in the table reaches
				// the 902 path.
				if (!UnitFormatter.isEmpty(uTerms)) {
					return 124;
				}
				return handleCommand(902, i, j);
			default:
				return super.handleCommand(command, i, j);
		}
		return 0;
	}

	public final int handleEvent(AdGroup event)
	{
		// Kind 6 redirects to screen 11611 only while the game state is 1. Otherwise it goes on to
		// the superclass.
		if (event.kind == 6)
		{
			if (gameState.state == 1)
			{
				return 11611;
			}
		}
		else if (event.kind == 7)
		{
			// Without a listener it returns 100 and leaves the wait dialog open. With one, it
			// closes the dialog, shows the event's message and then defers to the superclass.
			if (event.listener == null)
			{
				return 100;
			}
			closeDialog(regRequestId);
			GpsRouteHelper.showMessage(event);
		}
		return super.handleEvent(event);
	}

	public final boolean handlesBack() {
		return false;
	}

	public final String toString() {
		return "Carrier Login Screen";
	}

	/**
	 * The catch also covers a value that is not a String. In every failing case, null table,
	 * missing key or wrong type, the key itself is returned as the text.
	 */
	private String getText(String s) {
		String value;
		if (texts != null) {
			try {
				if ((value = (String) texts.get(s)) == null) {
					value = s;
				}
			} catch (Exception e) {
				value = s;
			}
		} else {
			value = s;
		}
		return value;
	}
}
