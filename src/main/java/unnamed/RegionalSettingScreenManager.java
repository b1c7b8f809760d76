/*
 * Builds and drives a settings screen for region or state, interface language, sound language and
 * measurement system, under screen id 1161 or 11611. enter() adds selectable items 102 to 105 and
 * the apply button 106, then snapshots their shown names; each item change compares the screen
 * against that snapshot to set dirty and enable apply. Applying writes the choices into the shared
 * PageSet, queues numbered commands on the MapController and saves the profile. handleEvent later
 * reacts to completion events, and lastNavCommand (300 or 301) together with pendingExit decides
 * which screen id is returned on leaving.
 */
package unnamed;

import java.util.Vector;

public final class RegionalSettingScreenManager
    extends Screen
{
    public String metricLabel;
    public String imperialLabel;

    /**
     * Shown names of items 102, 103, 104 and, only with a state selector, 105. The array is null
     * until enter finishes, and checkChanged does nothing while it is null.
     */
    private String[] savedValues;
    /**
     * The game MapController captured in enter; every settings read and command send goes through
     * it.
     */
    private MapController screenState;
    /**
     * True while the shown names differ from the snapshot; it enables apply and makes canLeave ask
     * before leaving.
     */
    private boolean dirty;
    /**
     * Set by command 107 so that, once applied, the screen leaves through screenResult.
     */
    private boolean pendingExit;
    /**
     * Last 300 or 301 command seen; command 108 replays it and screenResult maps it to a screen
     * id.
     */
    private int lastNavCommand;
    /**
     * Region tree from getSortedItems; its name and value carry the current choice shown to the
     * user.
     */
    private TreeNode selectedRegion;
    /**
     * More than one child means state selector 105 is added; with one child, item 105 is never
     * created.
     */
    private int optionCount;
	/**
	 * Set only when a caret-separated SelectState string parses to a place found in placesHolder.
	 */
	private boolean stateSelected;
    /**
     * Dialog id from the apply prompt, closed by handleEvent; it stays -1 until a prompt is shown.
     */
    private int pendingTask = -1;

	
	public RegionalSettingScreenManager(ScreenController controller, int id)
    {
        super(controller, id);
		savedValues = null;
		dirty = false;
		pendingExit = false;
		lastNavCommand = 0;
		selectedRegion = null;
		optionCount = 0;
    }

    public RegionalSettingScreenManager()
    {
        this(null, 1161);
    }

    
    public final void enter(ScreenController controller, int id)
    {
        super.enter(controller, id);
        // Clears the option images before items are added.
        controller.setOptionsSimple((LazyImage[])null);
        screenState = MainScreenManager.getInstance().game;
        PageSet settings = screenState.settings;
        
        Localizer localizer = Localizer.getInstance();
        // Only the 11611 variant loads strings before the lookups below.
        if(screenId == 11611)
            controller.loadStrings();
    	String regionConfLabel = localizer.getString("TRegConf");
        String langLabel = localizer.getString("FLang");
        String sndLangLabel = localizer.getString("FSndLang");
        metricLabel = localizer.getString("Metric");
        imperialLabel = localizer.getString("Imperial");
        String measureLabel = localizer.getString("FMeasureMethod");
        String stateLabel = localizer.getString("FState");
        String applyLabel = localizer.getString("BApply");
        controller.showTextMessage(regionConfLabel);
        selectedRegion = MainScreenManager.getInstance().game.getSortedItems();
        optionCount = selectedRegion.getChildCount();
        FieldOption tmpValue;
		(tmpValue = new FieldOption()).category = settings.country;
		tmpValue.label = settings.region;
		tmpValue.key = settings.locale;
		FieldOption restoredValue = null;
        if(optionCount > 1)
        {
        	if (screenId == 11611)
            {
				String[] pendingVal;
				// A SelectState string holding carets is read as category^label^key; the place is
				// shown only if placesHolder contains it, otherwise the plain string is the prompt
				// name.
				if((pendingVal = splitCaret(localizer.getString("SelectState"))) != null)
				{
					restoredValue = parseSettings(pendingVal);
					if(MainScreenManager.getInstance().game.placesHolder.contains(restoredValue))
					{
						selectedRegion.name = restoredValue.format(new int[] { 1, 0 });
						stateSelected = true;
					}
				} else
					selectedRegion.name = localizer.getString("SelectState");
            }
            else
            	selectedRegion.name = tmpValue.format(new int[] { 1, 0 });
            // The node value follows the restored place only when it was found, and otherwise the
            // current settings.
            if(stateSelected)
                selectedRegion.value = restoredValue;
            else
                selectedRegion.value = tmpValue;
            controller.addLabelAlt(-1, AppConstants.labelStyle, 0, stateLabel);
            // Children are sorted by name before the tree becomes selector 105.
            selectedRegion.sortByName();
            controller.addTextPair(105, null, null, selectedRegion, false, 0);
        } else
        {
            // With a single option, its name and value are copied and no selector is added, so
            // later code reads selectedRegion instead of item 105.
            selectedRegion.name = selectedRegion.getChild(0).name;
            selectedRegion.value = selectedRegion.getChild(0).value;
        }
        TreeNode langNode = screenState.languageSettings.language;
        // On 1161 the language node is reset to the stored values in the "title^charset" form that
        // saveRegionalSettings splits.
        if(screenId == 1161)
        {
            langNode.value = new StringBuffer().append(settings.getBaseTitle()).append('^').append(settings.getDefaultCharset()).toString();
            langNode.name = settings.getBaseTitle();
        }
        controller.addLabelAlt(-1, AppConstants.labelStyle, 0, langLabel);
        controller.addTextPair(102, null, null, langNode, false, 0);
        TreeNode sndLangNode = screenState.languageSettings.soundLanguage;
        // On 1161 the sound language value is reset to the stored charset.
        if(screenId == 1161)
            sndLangNode.value = settings.charset;
        controller.addLabelAlt(-1, AppConstants.labelStyle, 0, sndLangLabel);
        controller.addTextPair(103, null, null, sndLangNode, false, 0);
        // Value 0 shows metric and any other value shows imperial; for example, unitSystem 1 gives
        // name imperialLabel and value 1. The two children are the choices offered.
        TreeNode measureNode = new TreeNode();
        int measureVal = settings.unitSystem;
        String measureLabel2 = metricLabel;
        measureNode.value = new Integer(measureVal);
        if(measureVal != 0)
            measureLabel2 = imperialLabel;
        measureNode.name = measureLabel2;
        measureNode.value = new Integer(measureVal);
        measureNode.addChild(new TreeNode(metricLabel, new Integer(0)));
        measureNode.addChild(new TreeNode(imperialLabel, new Integer(1)));
        controller.addLabelAlt(-1, AppConstants.labelStyle, 0, measureLabel);
        controller.addTextPair(104, null, null, measureNode, false, 0);
        controller.addTextItemWithExtra(106, AppConstants.buttonStyle, AppConstants.buttonLayout, applyLabel);
        // Apply starts enabled only on 11611, and with a selector only after a state was restored;
        // on 1161 it stays off until checkChanged sets dirty.
        if(optionCount > 1)
        {
            if(stateSelected)
                controller.activateItem(106, screenId == 11611);
            else
                controller.activateItem(106, false);
        } else
        {
            controller.activateItem(106, screenId == 11611);
        }
        buildMenu();
        // The snapshot is taken after every item exists, so the first change is compared with the
        // state on entry.
        saveCurrentValues();
        // An empty stored sound charset clears stored audio.
        if(UnitFormatter.isEmpty(settings.charset))
            AppStorage.getInstance().clearAudio();
        // locked is set by handleEvent; the stored pendingEnd message is shown once as a timed
        // dialog, then both fields are cleared.
        if(settings.locked)
        {
            showDialog(settings.pendingEnd, -1, AppConstants.messageStyle, null, (byte)5, 5000L, screenId, false, true);
            settings.locked = false;
            settings.pendingEnd = null;
        }
    }

    /**
     * On 1161 the screen gets an options menu with Main (301) and a back command 300; on 11611 it
     * gets only an exit command 304.
     */
    private void buildMenu()
    {
        TreeNode menuNode = new TreeNode();
        Localizer localizer = Localizer.getInstance();
        localizer.getString("THlp");
        String backLabel = localizer.getString("BBack");
        String optionsLabel = localizer.getString("MOptions");
        String exitLabel = localizer.getString("MExit");
        if(screenId == 1161)
        {
            menuNode.addChild(new TreeNode(localizer.getString("MMain"), new Integer(301)));
            controller.showMessage(120, optionsLabel, menuNode);
        } else
        if(screenId == 11611)
            controller.showMessage(304, exitLabel, null);
        if(screenId == 1161)
            controller.showNotify(300, backLabel);
    }

    public final int handleEvent(AdGroup event)
    {
        MapController state = screenState;
        PageSet settings = state.settings;
        if(event.kind == 1)
        {
            NamedPoint listener = event.listener;
            // A kind-1 event from listener x 116 and y 6 with a pending charset drops the pending
            // charset and title, clears the cache and keeps listener.name in pendingEnd with
            // locked set, for enter to show next time.
            if(listener != null && listener.x == 116)
            {
                if(listener.y == 6 && settings.pendingCharset != null)
                {
                    settings.pendingCharset = null;
                    settings.pendingTitle = null;
                    controller.clearCache();
                    settings.locked = true;
                    settings.pendingEnd = listener.name;
                }
                if(screenId == 1161)
                    return screenId;
            }
        }
        // Kind 21 on 1161 leaves through screenResult when an exit is pending, and otherwise keeps
        // this screen.
        if(event.kind == 21 && screenId == 1161)
        {
            if(pendingExit)
            {
                int result = screenResult();
                return result;
            } else
            {
                return screenId;
            }
        }
        if(event.kind == 17 && screenId == 11611)
            return 10;
        // On 1161 a kind-17 event ends the wait when language, sound and searchMode are all set,
        // or when a region retrieval was flagged. Unless a sound-language change set paused, it
        // closes the prompt and then either leaves or saves profile and statistics and stays on
        // 1161.
        if(event.kind == 17 && screenId == 1161 && (state.languageChanged && state.soundsSet && state.searchMode || state.retrieving))
        {
            state.retrieving = false;
            state.languageChanged = false;
            if(!screenState.paused)
            {
                closeDialog(pendingTask);
                if(pendingExit)
                    return screenResult();
                AppStorage.getInstance().saveProfile(screenState.settings);
                AppStorage.getInstance().saveStatistics(screenState.languageSettings);
                return 1161;
            }
        }
        return super.handleEvent(event);
    }

    public final int handleCommand(int cmd, int p1, int p2)
    {
        switch(cmd)
        {
        // The default branch is matched whatever its place in the switch. It records 300 and 301
        // before passing them, like any other unhandled command, to the superclass.
        default:
            if(cmd != 300 && cmd != 301)
                break;
            lastNavCommand = cmd;
            break;

        // The "No" answer of the save dialog replays the recorded navigation. Because canLeave
        // already cleared dirty, this leave goes through.
        case 108:
            return handleCommand(lastNavCommand, p1, p2);

        // The "Yes" answer applies first, then leaves because pendingExit is set.
        case 107:
            pendingExit = true;
            return applySettings();

        case 106:
            return applySettings();

        // Any item change refreshes the stored value and recomputes dirty and the apply button.
        case 102:
        case 103:
        case 104:
        case 105:
            onItemChanged(cmd);
            checkChanged();
            return 0;
        }
        return super.handleCommand(cmd, p1, p2);
    }

    private int applySettings()
    {
        Localizer localizer = Localizer.getInstance();
        boolean changed = saveRegionalSettings();
        dirty = false;
        // The prompt is shown only when commands were queued and the prompt key has a real
        // translation, meaning the lookup does not return the key itself; handleEvent closes it
        // later through pendingTask.
        if(changed && !localizer.getString(Localizer.promptKey).equals(Localizer.promptKey))
        {
            pendingTask = showDialog(localizer.getString(Localizer.promptKey), -1, AppConstants.messageStyle, (byte)4, screenId, false, false);
        } else
        {    saveCurrentValues();
            controller.activateItem(106, dirty);
            if(screenId != 11611)
                showDialog(localizer.getString("MsgLoadOk"), -1, AppConstants.messageStyle, null, (byte)5, 5000L, screenId, false, true);
            if(pendingExit)
            {
                int result = screenResult();
                return result;
            }
        }
        // Outside 11611, item 105 is removed once dirty is false, and this method cleared dirty
        // above.
        if(!dirty && screenId != 11611)
            controller.removeItem(105);
        return 0;
    }

    /**
     * 301 maps to 101 and 300 to 10; any other value, including the initial 0, gives 0.
     */
    private int screenResult()
    {
        switch(lastNavCommand)
        {
        case 301: 
            return 101;

        case 300: 
            return 10;
        }
        return 0;
    }

    /**
     * Returns true only when at least one command was queued; the profile is saved either way.
     */
    private boolean saveRegionalSettings()
    {
    	PageSet settings = screenState.settings;
        TreeNode tmpNode;
        boolean routeChanged = false;
		boolean charsetChanged = false;
		int confirmItem = 0;
		boolean regionChanged = false;
        int cfgValue = 0;        
        tmpNode = controller.getLabelInfo(104);
        try
        {
            // The measurement value is an Integer from the node built in enter, but a String value
            // is parsed as a fallback.
            cfgValue = ((Integer)tmpNode.value).intValue();
        }
        catch(ClassCastException e)
        {
            cfgValue = Integer.parseInt((String)tmpNode.value);
        }
        // The unit system feeds the RouteTracker thresholds and bands before it is stored.
        RouteTracker.setThresholds(cfgValue);
        RouteTracker.setBands(cfgValue);
        settings.unitSystem = cfgValue;
        // The region comes from selector 105 when it exists, and otherwise from the single node
        // set up in enter.
        if(optionCount > 1)
            tmpNode = controller.getLabelInfo(105);
        else
        	tmpNode = selectedRegion;
        Vector l = new Vector();
        // retrieving is reset on every apply and set again only when the locale key differs,
        // ignoring case; that case queues 71.
        screenState.retrieving = false;
        if(!settings.locale.equalsIgnoreCase(((FieldOption)tmpNode.value).key))
        {
            l.addElement(new Integer(71));
            regionChanged = true;
            screenState.retrieving = true;
        }
        // The locale is applied when it changed, and always on 11611; command 73 is added unless
        // brandId is 1.
        if(regionChanged || screenId == 11611)
        {
            settings.applyLocale(((FieldOption)tmpNode.value).category, ((FieldOption)tmpNode.value).label, ((FieldOption)tmpNode.value).key);
            screenState.refreshPremiumTitle();
            if(screenState.settings.brandId != 1)
                l.addElement(new Integer(73));
        }
        int index; 
        String pendingTitle;
        String pendingCharset;
        // the language value has the form "title^charset"
        String langValue = (String)controller.getLabelInfo(102).value;
        // The value is split at the first caret; for example, "English^en" gives title "English"
        // and charset "en".
        index = langValue.indexOf('^');
        pendingTitle = langValue.substring(0, index);
        pendingCharset = langValue.substring(index + 1);
        // A new charset is kept as pending together with its title, constants are reloaded, the
        // cache is cleared, and search and sound state are reset. On 11611 it also queues 10 and
        // sets confirmItem so that 10 is not queued twice.
        if(!settings.getDefaultCharset().equalsIgnoreCase(pendingCharset))
        {
            settings.pendingCharset = pendingCharset;
            settings.pendingTitle = pendingTitle;
            AppConstants.reload();
            controller.clearCache();
            l.addElement(new Integer(11));
            l.addElement(new Integer(33));
            routeChanged = true;
            l.addElement(new Integer(63));
            screenState.searchMode = false;
            screenState.removeResourceValue(38);
            screenState.soundsSet = false;
            l.addElement(new Integer(38));
            l.addElement(new Integer(40));
            screenState.languageSettings.soundsVersion = "0";
            if (screenId == 11611)
            {
				l.addElement(new Integer(10));
				confirmItem = 1;
			}
        }
        String soundLanguage = (String)controller.getLabelInfo(103).value;
        // A changed sound language clears the stored charset and audio and keeps the choice in
        // clientName; only a non-empty choice queues 36, 64 and 57 and marks charsetChanged.
        if(!settings.charset.equalsIgnoreCase(soundLanguage))
        {
            settings.charset = "";
            screenState.clientName = soundLanguage;
            AppStorage.getInstance().clearAudio();
            if(UnitFormatter.isEmpty(soundLanguage))
            {
                settings.defaultFont = "0";
            } else
            {
            	settings.defaultFont = "0";
                l.addElement(new Integer(36));
                l.addElement(new Integer(64));
                l.addElement(new Integer(57));
                charsetChanged = true;
            }
        }
        // On 11611 the sound and language commands are queued even without a change, so each apply
        // there resends them, followed by 34.
        if (screenId == 11611)
        {
            if (!UnitFormatter.isEmpty(soundLanguage) && !charsetChanged)
            {
            	settings.defaultFont = "0";
                    l.addElement(new Integer(36));
                    l.addElement(new Integer(64));
                    l.addElement(new Integer(57));
                settings.charset = "";
                screenState.clientName = soundLanguage;    
                charsetChanged = true;
            }

        	if (!routeChanged) 
        	{
    			settings.pendingCharset = pendingCharset;
    			settings.pendingTitle = pendingTitle;
                l.addElement(new Integer(11));
                l.addElement(new Integer(33));
                routeChanged = true;
        	}
        	if (confirmItem == 0)
        		l.addElement(new Integer(10));
            AppConstants.reload();
            l.addElement(new Integer(34));
        }       
        int mapCmdsCount;
        // The Vector of Integer is copied into an int array for sendCommands, keeping the queue
        // order.
        if((mapCmdsCount = l.size()) > 0)
        {
            int mapCmds[] = new int[mapCmdsCount];
            for(int i = 0; i < mapCmdsCount; i++)
                mapCmds[i] = ((Integer)l.elementAt(i)).intValue();
            screenState.sendCommands(mapCmds);
        }
        // These are the flags that handleEvent tests when a kind-17 event arrives.
        screenState.languageChanged = routeChanged;
        screenState.paused = charsetChanged;
        AppStorage.getInstance().saveProfile(screenState.settings);
        if (mapCmdsCount > 0)
        	return true;
        else
        	return false;
    }

    public final String toString()
    {
        return new StringBuffer().append("RegionalSettingScreenManager(").append(screenId).append(")").toString();
    }

    /**
     * Display names are compared rather than values, and slot 3 stays null without a selector.
     */
    private void saveCurrentValues()
    {
        savedValues = new String[4];
        savedValues[0] = controller.getLabelInfo(102).name;
        savedValues[1] = controller.getLabelInfo(103).name;
        savedValues[2] = controller.getLabelInfo(104).name;
        if(optionCount > 1)
            savedValues[3] = controller.getLabelInfo(105).name;
    }

    private void checkChanged()
    {
        if(savedValues == null)
            return;
        // On 11611 with a selector, an unchanged state name returns early and leaves dirty and
        // apply as they were.
        if (screenId == 11611  && optionCount > 1)
        {
            String fileName  = controller.getLabelInfo(105).name;
            if (savedValues[3].equals(fileName))
            	return;
            else
            {
            	dirty = true;
            	controller.activateItem(106, dirty);
            }
        }
        String values[] = new String[4];
        // Each item is checked for null, since item 105 can be removed by applySettings or
        // onClose.
        if (controller.getLabelInfo(102) != null)
        	values[0] = controller.getLabelInfo(102).name;
        if (controller.getLabelInfo(103) != null)
        	values[1] = controller.getLabelInfo(103).name;
        if (controller.getLabelInfo(104) != null)
        	values[2] = controller.getLabelInfo(104).name;
        if (controller.getLabelInfo(105) != null && optionCount > 1)
            values[3] = controller.getLabelInfo(105).name;
      	// On 11611 with one option, the screen always counts as dirty, so apply stays available.
      	if (screenId == 11611 && optionCount == 1)	            	
    		dirty = true;
      	else
      		dirty = false;
        // Any non-null snapshot entry that differs from the current name sets dirty; null entries
        // are skipped.
        for(int i = 0; i < values.length; i++)
            if(savedValues[i] != null && !savedValues[i].equals(values[i]))
            {
                dirty = true;
                break;
            }

        controller.activateItem(106, dirty);
    }

    /**
     * Goes back to 200 while an exit is pending on the game, and otherwise to 700.
     */
    public final int getReturnScreenId()
    {
        if(screenState.exitPending)
            return 200;
        else
            return 700;
    }

    public final boolean canLeave(MapController controller)
    {
        // With unsaved changes, dirty is cleared and leaving is refused while the Yes (107) / No
        // (108) dialog is shown; the next attempt passes because dirty is now false.
        if(dirty)
        {
            Localizer localizer = Localizer.getInstance();
            dirty = false;
            this.controller.activateItem(106, dirty);
            showDialog(localizer.getString("MsgSaveChanges"), -1, AppConstants.messageStyle, new TreeNode(localizer.getString("BYes"), new Integer(107)), new TreeNode(localizer.getString("BNo"), new Integer(108)), (byte)5, screenId, false, false);
            return false;
        }
        if(pendingExit)
        {
            // After a pending exit, the replayed navigation result is stored under this screen id
            // on the game state.
            screenState.setValue(screenId, new Integer(handleCommand(lastNavCommand, 0, 0)));
            return true;
        } else
        {
            return true;
        }
    }

    public final void onClose()
    {
        controller.removeItem(105);
    }
    
    public final boolean isStackable()
    {
        return false;
    }
    
    /**
     * Returns the parts only when the string contains at least one caret; null tells enter to
     * treat the string as a plain prompt.
     */
    private static String[] splitCaret(String s)
	{
		String[] split;
		if((split = UnitFormatter.splitToStrings(s, '^')).length > 1)
			return split;
		else
			return null;
	}
	
	/**
	 * Parts 0, 1 and 2 map to category, label and key, the same fields enter fills from the
	 * settings.
	 */
	private static FieldOption parseSettings(String[] props)
	{
		FieldOption tmp = new FieldOption();
		tmp.category = props[0];
		tmp.label = props[1];
		tmp.key = props[2];
		return tmp;
	}
	
}
