/*
 * Builds the general settings form, tracks whether the user has edited it, and writes the edits to
 * the shared settings profile. enter adds the fields from the current settings and then snapshots
 * their values with updateStateValues. Each field command runs checkChanged, which compares the
 * form with that snapshot and enables the apply button 907 when they differ. Apply (907), or Yes
 * (908) in the leave dialog that canLeave raises, takes a new snapshot and calls saveSettings. Yes
 * also sets confirmed, so the remembered navigation command in lastMenuId is replayed after
 * saving; No (909) replays it without saving.
 */
package unnamed;

/**
 * General settings screen
 */
public final class GeneralSettingsScreen extends MainMenu
{

    /**
     * Last navigation command (300 back or 301 main menu) seen by handleCommand, replayed once the
     * leave dialog is answered; it stays 0 until one of those commands arrives.
     */
    private int lastMenuId;

    /**
     * The Values presented with in the menu's input fields
     */
    private TreeNode[] currentValues;

    /**
     * <tt>boolean</tt> If the users has <i>changed</i> &amp; not <i>confirmed</i> the values then
     * <tt>changed</tt> is true otherwise it is <tt>false</tt>
     */
    private boolean changed =false;

    /**
     * If the users has requested to <b>save</b> the values made; after saving, the last requested menu is shown.
     */
    private boolean confirmed=false;

    /**
     * Constructor
     */
    public GeneralSettingsScreen(ScreenController screenCtl, int menuId) {
        super(screenCtl, menuId);
    }

    /**
     * Constructor
     */
    public GeneralSettingsScreen() {
        super(null, 1165);
        
    }

    /**
     * Adds every field of the form, then the soft keys, and snapshots the initial values last.
     */
    public final void enter(ScreenController scr, int saved) {
        super.enter(scr,saved);

        Localizer loc = Localizer.getInstance();
        this.controller.showTextMessage(loc.getString("TGeneralConf"));
        MapController controller = MainScreenManager.getInstance().game;

        String intervalString = loc.getString("FKeepAlive");
        TreeNode intervalArray = new TreeNode();
        // The pair's value is the stored interval, so it opens on the current setting; the
        // children are the offered choices with values 0, 1, 2, 5 and 10, where 0 is the disabled
        // entry.
        intervalArray.value = new Integer(MainScreenManager.getInstance().game.settings.version);



        intervalArray.addChild(new TreeNode(loc.getString("TagKeepAliveDisabled"), new Integer( 0 )));
        intervalArray.addChild(new TreeNode( " 1 " + loc.getString("RoutMin"), new Integer( 1 )));
        intervalArray.addChild(new TreeNode( " 2 " + loc.getString("RoutMin"), new Integer( 2 )));
        intervalArray.addChild(new TreeNode( " 5 " + loc.getString("RoutMin"), new Integer( 5 )));
        intervalArray.addChild(new TreeNode( "10 " + loc.getString("RoutMin"), new Integer( 10 )));
        scr.addLabelAlt(-1, AppConstants.LABEL_STYLE, 0, intervalString);
        scr.addTextPair(903, null, null, intervalArray,false, 0);

        // The lights item 65 exists only on density-1 screens; a pageSizeChoice of 20 offers to
        // increase, and any other value offers to decrease.
        if(AppConfig.getScreenDensity()==1)
        {
        	if (controller.settings.pageSizeChoice == 20)
        	{
        		scr.addTextItem(65, AppConstants.LINK_STYLE, loc.getString("IncreaseLights"));
        	}
        	else
        	{
        		scr.addTextItem(65, AppConstants.LINK_STYLE, loc.getString("DecreaseLights"));
        	}
        }

        // Checkbox 911 is added only when checkAllowed(2100000) does not return -1; saveSettings
        // repeats this test before writing gridWidth.
        if (controller.checkAllowed(2100000) != -1)
        {
        	this.controller.addCheckBox(911, AppConstants.CHECKBOX_STYLE, 0, loc.getString("AllowSMS"), controller.settings.gridWidth == 1);
        }
        this.controller.addCheckBox(904, AppConstants.CHECKBOX_STYLE, 0, intervalString = loc.getString("FShowNetworkTraffic"), controller.settings.flags == 1);
        this.controller.addCheckBox(915, AppConstants.CHECKBOX_STYLE, 0, loc.getString("showStreetTags"), controller.settings.visible);
        this.controller.addCheckBox(906, AppConstants.CHECKBOX_STYLE, 0, loc.getString("FConfTips"), controller.settings.focusMode == 1);
        this.controller.addCheckBox(912, AppConstants.CHECKBOX_STYLE, 0, loc.getString("showTooltipsInShortcutMenu"), controller.settings.gridHeight  == 1);
        // Checkbox 905 is added only when checkAllowed(2001000) does not return -1.
        if (controller.checkAllowed(2001000) != -1)
        {
        	this.controller.addCheckBox(905, AppConstants.CHECKBOX_STYLE, 0, loc.getString("showSpeedTraps"), controller.settings.autoSave);
        }
        // BlackBerry-only pair; 914 starts enabled only when flagA (913) is set, the same rule
        // handleCommand applies when 913 is toggled.
        if (AppConfig.getPlatform().equalsIgnoreCase("blackberry"))
        {
        	this.controller.addCheckBox(913, AppConstants.CHECKBOX_STYLE, 0, loc.getString("isCdmaDevice"), controller.settings.flagA);
        	this.controller.addCheckBox(914, AppConstants.CHECKBOX_STYLE, 0, loc.getString("isSprintDevice"), controller.settings.flagB);
        	this.controller.activateItem(914, controller.settings.flagA);
        }

        this.controller.addTextItemWithExtra(907, AppConstants.BUTTON_STYLE, AppConstants.BUTTON_LAYOUT, loc.getString("BApply"));
        // Apply starts disabled; checkChanged enables it once a field differs from the snapshot.
        this.controller.activateItem(907, false);

        TreeNode mainMenu = new TreeNode();
        mainMenu.addChild(new TreeNode( loc.getString("MMain"), new Integer(301)));

        // Soft keys
        scr.showMessage( 120 , loc.getString("BMenu"), mainMenu);
        scr.showNotify(300 , loc.getString("BBack"));

        // Must run after all fields exist, because the snapshot reads their values back from the
        // controller.
        updateStateValues();
    }

    public String toString() {
        return "GeneralSettingsScreenManager";
    }

    /**
     * Asks whether unsaved changes should be saved before leaving
     */
    public final boolean canLeave(MapController controller)
    {
        // With pending changes, clears changed and disables apply before asking, then returns
        // false to stay on the screen; the answer comes back as command 908 or 909.
        if (changed)
        {
            Localizer loc = Localizer.getInstance();
            changed = false;
            this.controller.activateItem(907, changed);

            // Assign a unique command for the "YES" choice (see the handle method)
            TreeNode yesChoice = new TreeNode(loc.getString("BYes"), new Integer(908));

            // Assign a unique command for the "NO" choice (see the handle method)
            TreeNode noChoice = new TreeNode(loc.getString("BNo"), new Integer(909));
            showDialog(loc.getString("MsgSaveChanges"), -1, AppConstants.ALERT_STYLE, yesChoice, noChoice, (byte) 5, screenId, false, false);

            return false;
        }

        return true;
    }

    public final boolean handlesBack()
    {
        return false;
    }

    /**
     * Field commands only re-check for changes and return 0; apply (907) and Yes (908) fall
     * through to the resnapshot-and-save path at the end; everything else goes to the parent.
     */
    public final int handleCommand(int command, int button, int state) {

        switch (command) {

        case 65:
        	super.handleCommand(command, button, state);
        	// The parent performs the lights toggle first, so the label is updated from the new
        	// pageSizeChoice.
        	showLightsItem();
        	return 0;
            
        case 903:
        case 904:
        case 905:
        case 906:
        case 911:
        case 912:
        case 913:
        case 914:
        case 915:
            checkChanged();
            if (command == 903)
            {
                onItemChanged( command);
            }

            // Checking 913 enables 914; unchecking it disables 914 and also clears its check.
            if (command == 913)
            {
                this.controller.activateItem(914, (this.controller.getCheckValue(913) == 1));
                if (this.controller.getCheckValue(913) == 1)
                {
                    onItemChanged( command);
                }
                else
                {
                	this.controller.setChecked(914, false);
                }
            }
            return 0;

        case 907:   // apply
            break;

        case 908:
            confirmed= true;
            break;

        case 909:
            // No answer: replays the remembered navigation command without saving, since canLeave
            // already cleared changed.
            return handleCommand( lastMenuId, button, state);

        default:
            // Remembered before the parent handles it, so a later Yes or No answer can replay it.
            if (command == 300 || command == 301)
            {
                lastMenuId = command;
            }
            return super.handleCommand(command, button, state);
        }

        // Takes a new snapshot before checkChanged, so the values about to be saved become the
        // baseline for later edits.
        updateStateValues();
        checkChanged();
        if (!changed)
        {
            this.controller.focusItem(903);
        }

        return saveSettings();
    }
    
    /**
     * Relabels item 65 from pageSizeChoice: 100 shows the decrease text and 20 the increase text.
     * Any other value leaves the text unchanged. It acts only on density-1 screens, where enter
     * created the item.
     */
    private void showLightsItem()
    {
        Localizer loc = Localizer.getInstance();
    	MapController controller = MainScreenManager.getInstance().game;
    	
        if(AppConfig.getScreenDensity()==1)
        {
        	switch (controller.settings.pageSizeChoice)
        	{
        	case 100:
        		{
		        	Widget2 lightsItem = this.controller.findItem(65);
		        	lightsItem.setText( loc.getString("DecreaseLights") );
		        	break;
        		}
        	case 20:
		        {
		        	Widget2 lightsItem = this.controller.findItem(65);
		        	lightsItem.setText( loc.getString("IncreaseLights") );
		        	break;
        		}
        	}
        }
    }

    /**
     * Remembers the current field values to detect later changes
     */
    private void updateStateValues()
    {
        // last is the index of 912. Slots 0 to 6 are filled on every platform, and slots 7 and 8
        // hold the BlackBerry pair, so the array has 7 or 9 entries. The fill order must match
        // checkChanged.
        int last=6;        // last index shared by all platforms

        if (AppConfig.getPlatform().equalsIgnoreCase("blackberry"))
        {
            currentValues = new TreeNode[9];
            currentValues[7] = new TreeNode(new Integer(this.controller.getCheckValue(913)));
            currentValues[8] = new TreeNode(new Integer(this.controller.getCheckValue(914)));
        }
        else
        {
            currentValues = new TreeNode[7];
        }

        currentValues[last-6] = this.controller.getLabelInfo(903);
        currentValues[last-5] = new TreeNode(new Integer(this.controller.getCheckValue(904)));
        currentValues[last-4] = new TreeNode(new Integer(this.controller.getCheckValue(915)));
        currentValues[last-3] = new TreeNode(new Integer(this.controller.getCheckValue(905)));
        currentValues[last-2] = new TreeNode(new Integer(this.controller.getCheckValue(906)));
        currentValues[last-1] = new TreeNode(new Integer(this.controller.getCheckValue(911)));
        currentValues[last] = new TreeNode(new Integer(this.controller.getCheckValue(912)));
    }

    /**
     * Compares the field values with the remembered ones and enables the apply button on a change
     */
    private void checkChanged()
    {
        // temp takes the snapshot's length, so both arrays line up slot for slot; the platform
        // test here must agree with the one in updateStateValues.
        int count = currentValues.length;
        int last=6;

        TreeNode[] temp = new TreeNode[count];

        temp[last-6] = this.controller.getLabelInfo(903);
        temp[last-5] = new TreeNode(new Integer(this.controller.getCheckValue(904)));
        temp[last-4] = new TreeNode(new Integer(this.controller.getCheckValue(915)));
        temp[last-3] = new TreeNode(new Integer(this.controller.getCheckValue(905)));
        temp[last-2] = new TreeNode(new Integer(this.controller.getCheckValue(906)));
        temp[last-1] = new TreeNode(new Integer(this.controller.getCheckValue(911)));
        temp[last] = new TreeNode(new Integer(this.controller.getCheckValue(912)));
        if (AppConfig.getPlatform().equalsIgnoreCase("blackberry"))
        {
            temp[7] = new TreeNode(new Integer(this.controller.getCheckValue(913)));
            temp[8] = new TreeNode(new Integer(this.controller.getCheckValue(914)));
        }

        changed = false;
        // Compares node names slot by slot, and the first mismatch sets changed; the result also
        // drives the apply button.
        for (int k=0 ; k < temp.length ; k++)
        {
            if (!temp[k].name.equals(currentValues[k].name) )
            {
                changed = true;
                break;
            }
        }
        this.controller.activateItem(907, changed);
    }

    /**
     * Stores the field values in the settings profile
     */
    private int saveSettings()
    {
        // Copies each field into the settings profile, where a checkbox value of 1 becomes true
        // for boolean fields. It then persists the profile and shows a confirmation.
        MapController controller = MainScreenManager.getInstance().game;
        PageSet settings = controller.settings;

        settings.version = ((Integer) this.controller.getLabelInfo(903).value).intValue();
        settings.flags = this.controller.getCheckValue(904);
        settings.visible = (this.controller.getCheckValue(915) == 1);
        settings.autoSave = (this.controller.getCheckValue(905) == 1);
        settings.focusMode = this.controller.getCheckValue(906);
        // Same permission test as in enter, so gridWidth is written only when the 911 checkbox was
        // offered.
        if (controller.checkAllowed(2100000) != -1)
        {
        	settings.gridWidth = this.controller.getCheckValue(911);
        }
        settings.gridHeight = this.controller.getCheckValue(912);
        if (AppConfig.getPlatform().equalsIgnoreCase("blackberry"))
        {
        	settings.flagA = this.controller.getCheckValue(913) == 1;
        	settings.flagB = this.controller.getCheckValue(914) == 1;
        }

        AppStorage.getInstance().saveProfile( settings);

        Localizer loc = Localizer.getInstance();
        showDialog( loc.getString("MsgLoadOk"), -1, AppConstants.ALERT_STYLE, null, (byte) 5, 5000L, screenId, false,true);
        
        // After a Yes answer, replays the navigation command to leave the screen; a plain apply
        // stays on the screen and returns 0.
        if (confirmed)
        {
            return handleCommand( lastMenuId,0, 0);
        }
        else
        {
            return 0;
        }
    }
}
