/*
 * Builds a login form with user name (102) and password (103) fields, an Apply button (101) and,
 * on screen 115, a create-user button (104). updateApplyState shows Apply only while the fields
 * hold something other than the stored credentials. Apply checks that both fields are filled; if
 * they differ from the stored settings, it sends them through sendNamedCommand, opens a wait
 * dialog and hides Apply. An event of kind 6 closes that dialog. On game state 1 the values are
 * saved to settings and the screen moves to 100; otherwise, if a send was pending, a
 * not-authenticated notice is shown and Apply returns.
 */
package unnamed;

/**
 * Login prompt. On Apply, passes the user name and password to the
 * MapController and waits for its answer.
 */
public final class LoginScreen extends Screen {

    private String userName;
    private String password;
    
    /**
     * Id of the wait dialog returned by showDialog; closed when the kind 6 event arrives, -1
     * before any send.
     */
    private int requestId = -1;

    public Localizer loc = Localizer.getInstance();
	
	/**
	 * Taken from the MainScreenManager singleton when the screen is constructed.
	 */
	public MapController game = MainScreenManager.getInstance().game;
	
	/**
	 * Set only when Apply actually sends credentials. A failed answer shows the notice only while
	 * this is set, and it is cleared by the notice and by Clear (105).
	 */
	private boolean attemptRegistration = false;
	
	/**
	 * Set while the not-authenticated notice is shown; its OK (108) clears it.
	 */
	private boolean exitFlag = false;
	
    public LoginScreen(ScreenController manager, int parentId) {
        super(manager, parentId);
    }

    public void enter(ScreenController manager, int parentId) {
        super.enter(manager, parentId);

        manager.resetAll();
        this.controller.setOptionsSimple((LazyImage[]) null);

        String title = loc.getString("TLogin");
        String userInitial = "";
        String passInitial = "";

        manager.showTextMessage(title);
        manager.addButtonFlag(102,
            loc.getString("un"), new TreeNode(userInitial),
            0, true);
        manager.addButtonFlag(103,
            loc.getString("pw"), new TreeNode(passInitial),
            0, true);
        this.controller.addTextItemWithExtra(101,
            AppConstants.BUTTON_STYLE, AppConstants.BUTTON_LAYOUT, loc.getString("BApply"));
        // The create-user button exists only on screen 115.
        if (screenId == 115) {
			this.controller.addTextItemWithExtra(104,
                AppConstants.BUTTON_STYLE, AppConstants.BUTTON_LAYOUT, loc.getString(Localizer.createNewUser));
		}
        TreeNode options = new TreeNode();
        options.addChild(new TreeNode(loc.getString("Clr"),
            new Integer(105)));
        manager.showMessage(120, loc.getString("MOptions"), options);
        manager.showNotify(304, loc.getString("MExit"));

        // Apply starts hidden; edits to 102 or 103 run updateApplyState, which shows it.
        this.controller.setItemVisible(101, false);
    }

    public int handleEvent(AdGroup event) {
    	// The wait dialog is closed first, whatever the outcome.
    	if (event.kind == 6) {
            closeDialog(requestId);
            if (game.state == 1) {
            	game.settings.userName = userName;
            	game.settings.password = password;
                return 100;
            } else {
            	// If no send was pending, a non-1 state falls through to the superclass without
            	// any notice.
            	if (attemptRegistration) {
            		Localizer loc = Localizer.getInstance();
            		showDialog(loc.getString("MsgConfirmNotAuthenticated"),
        					-1, AppConstants.DIALOG_STYLE, new TreeNode(loc.getString("BOk"), 
        							new Integer(108)),
        					null,
        					(byte) 2,
        					screenId, false, true);
            		attemptRegistration = false;
            		this.controller.setItemVisible(101, true);
            		exitFlag = true;
            		return super.handleEvent(event);
            	}
            }
        }
        return super.handleEvent(event);
    }

    public int handleCommand(int id, int index, int code) {
        // Stays 0 unless a case returns early or the id goes to the superclass.
        int nextScreen = 0;
        switch (id) {
            case 102:
            case 103:
                onItemChanged(id);
                updateApplyState();
                break;
            case 101:
                userName = 
                	(String) this.controller.getLabelInfo(102).value;
				password = 
					(String) this.controller.getLabelInfo(103).value;

				// On failure validateCredentials has already shown its own dialog, so nothing more
				// happens here.
				if (validateCredentials(userName, password)) {
					// Case-insensitive on both values: stored "Bob"/"pw" with entered "BOB"/"PW"
					// sends nothing and keeps Apply as it was.
					if (!game.settings.getUserName().
								equalsIgnoreCase(userName) ||
						!game.settings.getPassword().
								equalsIgnoreCase(password)) {
						attemptRegistration = true;
						game.sendNamedCommand(userName , password, false);
						requestId = showDialog(loc.getString("PlsWait"), -1,
							AppConstants.DIALOG_STYLE, (byte) 4, 
							screenId, false, false);
						// Apply stays hidden until a failed answer re-shows it in handleEvent.
						this.controller.setItemVisible(101, false);
					}
				}
                break;
            case 104:
            	confirmExit();
            	break;
            case 105:
                // Clearing both fields also drops any pending send; updateApplyState then hides
                // Apply because both fields are empty.
                this.controller.updateItemText(102,
						new TreeNode(""));
				this.controller.updateItemText(103,
						new TreeNode(""));
				attemptRegistration = false;
				updateApplyState();
				this.controller.focusItem(102);
                break;
            // 108 is the OK of the not-authenticated notice; returns 0 so focus goes back to the
            // user name.
            case 108:
            	exitFlag = false;
            	this.controller.focusItem(102);
                return 0;
            case 106:
            	openHelp();
            	break;
            case 107:
            	break;
            default:
                return super.handleCommand(id, index, code);
        }
        return nextScreen;
    }
    
	/**
	 * Checks three cases in turn: both empty, only the name empty, only the password empty. Each
	 * shows an OK dialog naming the missing field or fields and returns false. Only two filled
	 * fields return true.
	 */
	private boolean validateCredentials(String login, String pass) {
		Localizer loc = Localizer.getInstance();
		String title = "";
		if (UnitFormatter.isEmpty(login) && UnitFormatter.isEmpty(pass)) {
			title = loc.getString("MsgYouShouldFillNextFields") +
			loc.getString("un") + ", " +  loc.getString("pw");
			showDialog(title,
					-1, AppConstants.DIALOG_STYLE, new TreeNode(loc.getString("BOk")),
					null,
					(byte) 2,
					screenId, false, true);
			return false;
		}
		if (UnitFormatter.isEmpty(login) && !UnitFormatter.isEmpty(pass)) {
			title = loc.getString("MsgYouShouldFillNextFields") +
			loc.getString("un");
			showDialog(title,
					-1, AppConstants.DIALOG_STYLE, new TreeNode(loc.getString("BOk")),
					null,
					(byte) 2,
					screenId, false, true);
			return false;
		}
		if (!UnitFormatter.isEmpty(login) && UnitFormatter.isEmpty(pass)) {
			title = loc.getString("MsgYouShouldFillNextFields") +
			loc.getString("pw");
			showDialog(title,
					-1, AppConstants.DIALOG_STYLE, new TreeNode(loc.getString("BOk")),
					null,
					(byte) 2,
					screenId, false, true);
			return false;
		}
		return true;
	}
	
	private void openHelp() {
		// Resource 62 is used unless it is empty or the literal "No resource", in which case
		// AppConfig's demo URL is used.
		String url = game.getResourceValue(62);
		if (UnitFormatter.isEmpty(url) ||
			url.equals("No resource")) {
			url = AppConfig.getDemoUrl();
		}
		MainScreenManager.getInstance().
		startCall(url);
	}

    public String toString() {
        return "Login Screen";
    }

	public boolean handlesBack() {
		return false;
	}
	
	/**
	 * The two branches differ only in the message key, chosen by AppConfig.supportsHttps(). In
	 * both, Yes issues 106, which handleCommand sends to openHelp, and No issues 107, which does
	 * nothing.
	 */
	private void confirmExit() {
		Localizer loc = Localizer.getInstance();
		if (AppConfig.supportsHttps()) {
			showDialog(loc.getString(Localizer.confirmExitMultitasking),
					-1, AppConstants.DIALOG_STYLE, new TreeNode(loc.getString("BNo"), 
							new Integer(107)),
					new TreeNode(loc.getString("BYes"), 
							new Integer(106)),
					(byte) 5,
					screenId, false, true);	
		} else {
			showDialog(loc.getString(Localizer.confirmExitNotMultitasking),
					-1, AppConstants.DIALOG_STYLE, new TreeNode(loc.getString("BNo"), 
							new Integer(107)),
					new TreeNode(loc.getString("BYes"), 
							new Integer(106)),
					(byte) 5,
					screenId, false, true);
		}
	}
	
	/**
	 * && binds tighter than ||, so Apply is hidden when both fields are empty, or when both match
	 * the stored values ignoring case. Example: stored "x"/"y" and entered "a"/"" show Apply,
	 * because neither group holds.
	 */
	private void updateApplyState() {
		if (UnitFormatter.isEmpty(
				(String) this.controller.getLabelInfo(102).value) &&
			UnitFormatter.isEmpty(
					(String) this.controller.getLabelInfo(103).value) ||

			(game.settings.getUserName().
				equalsIgnoreCase(
						(String) this.controller.getLabelInfo(102).value)) &&
	    	(game.settings.getPassword().
	    		equalsIgnoreCase(
	    				(String) this.controller.getLabelInfo(103).value))) {
			this.controller.setItemVisible(101, false);
		} else {
			this.controller.setItemVisible(101, true);
		}
	}
}
