/*
 * Builds and drives a regional-settings form with combos for state (105), language (102), sound
 * language (103) and measurement units (104), plus an Apply button (106), under screen id 11611
 * for the first step of initial settings and 1161 otherwise. buildScreen fills the combos from the
 * shared MapController settings and snapshots their labels, and checkChanged compares later picks
 * against that snapshot to enable or disable Apply. Apply, or Yes (107) in the save prompt, goes
 * through throttleElapsed to saveSettings, which writes units, region, language and sound choices
 * and queues resource request codes on the MapController. handleEvent and acceptsState then pick
 * the exit code, prompting to save while unsaved changes remain, with lastCommand remembering
 * where the user was heading.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RegionalSettingsView extends ScreenController
{
  /**
   * Set in buildScreen and read by every handler, so buildScreen must run before any event or
   * command arrives; the constructor guarantees this.
   */
  private MapController appState;
  /**
   * Only the default branch of handleCommand sets this, so it never holds 102–108; command 108
   * replays it and exitCode maps it to a result.
   */
  private int lastCommand = 0;
  /**
   * True while the combo labels differ from the last snapshot; it enables Apply and makes
   * acceptsState show the save prompt.
   */
  private boolean changed = false;
  /**
   * Labels of items 102–105 from the last snapshotValues call; slot 3 stays null when there is no
   * state combo.
   */
  private String lastValues[] = null;
  public String metricLabel;
  public String imperialLabel;
  /**
   * Set by Yes (107) in the save prompt, after which successful saves and phone Back return
   * exitCode instead of staying on this screen.
   */
  private boolean saveRequested = false;
  /**
   * Sub-item count of the state list; 1 means combo 105 is never added and stateItem itself is the
   * selected state.
   */
  private int stateCount = 0;
  /**
   * Backs combo 105 when stateCount is above 1, otherwise holds the single default state that
   * saveSettings reads directly.
   */
  private MenuItem stateItem = null;
  /**
   * Set only on the first-run screen when a state chosen earlier is found in the area list; it
   * also keeps Apply enabled after the build.
   */
  private boolean stateSelected;

  /**
   * setTitles runs first so the help text is ready; buildScreen then fixes appState, which every
   * later handler dereferences.
   */
  public RegionalSettingsView(FormScreen d, int id)
  {
    super(d, id);
    setTitles();
    buildScreen(d, id);
  }

  /**
   * Two near-identical branches follow: test mode stores PlaceRecord objects in stateItem.value,
   * other modes store UserEntry objects, and saveSettings casts by the same AppConfig.isTestMode
   * test, so both places must agree.
   */
  public void buildScreen(FormScreen d, int id)
  {
    MenuItem items,
             metricItems;

    display.setIcons((Image[]) null);

    appState = AppContext.getInstance().mapController;

    RouteSettings settings = appState.settings;
    StringResources strings = StringResources.getInstance();

    // Only the first-run screen reloads localized labels before the strings below are translated.
    if (screenId == 11611)
      display.loadLocalizedLabels();

    String titleRegSet = strings.translate("TRegConf");
    String titleLang = strings.translate("FLang");
    String titleSoundLang = strings.translate("FSndLang");
    metricLabel      = strings.translate("Metric");
    imperialLabel    = strings.translate("Imperial");
    String titleMeasure = strings.translate("FMeasureMethod");
    String titleState = strings.translate("FState");
    String buttApply = strings.translate("BApply");

    d.setTitle(titleRegSet);

    // The state list is rebuilt on every buildScreen call, so stateCount always reflects the
    // current list.
    stateItem = AppContext.getInstance().mapController.buildDefaultResults();
    stateCount = stateItem.getCount();

    if (AppConfig.isTestMode())
    {
      // Current region from settings, shown and used as the default unless a saved choice is found
      // below.
      PlaceRecord state = new PlaceRecord();
      state.setLabel(settings.regionName);
      state.setTypeSlot(settings.regionType);
      state.sourceKey = settings.regionKey;
      PlaceRecord savedState = null;

      if (stateCount > 1)
      {
        if (screenId == 11611)
        { // This is first step in initial settings
          String localeValues[];
          if ((localeValues = splitEntry(strings.translate("SelectState"))) != null) // If user selected some locale from drop-down list before
          {
            PlaceRecord itemToLoad = parseState(localeValues); // Convert string to PlaceRecord item

            if (AppContext.getInstance().mapController.areaList.contains(itemToLoad)) // If we have such locale in list
            {
              // The first element of the filled buffer is taken as the stored record, and its
              // label is formatted with the same {1, 0} argument used for the default.
              Object savedLocale[] = AppContext.getInstance().mapController.areaList.fillBuffer(itemToLoad, new int[]{1, 0});
              savedState = (PlaceRecord) savedLocale[0];
              stateItem.label = savedState.formatCoords(new int[]{1, 0});
              stateSelected = true;
            }
          } else
            // No previous locale was selected
            stateItem.label = strings.translate("SelectState");
        } else
          // It is not first step in initial settings, show current selected locale or choose locale
          stateItem.label = state.formatCoords(new int[]{1, 0});

        if (stateSelected)
          // We will use locale selected by user.
          stateItem.value = savedState;
        else
          // We will use current locale from settings
          stateItem.value = state;

        d.addLabelStyled(-1, "label", "top-full", titleState);
        // rebuild runs after label and value are set and before the combo is added, so the combo
        // shows the chosen entry.
        stateItem.rebuild();
        d.addComboBox(105, null, null, stateItem, false, 0);
      } else // if there is only 1 state, we don't show combobox
      {
        // With a single state no combo 105 is added; saveSettings then reads stateItem, which
        // holds that only entry.
        stateItem.label = stateItem.getSubItem(0).label; // Default value
        stateItem.value = stateItem.getSubItem(0).value; // Default value
      }
    } else
    {
      // In this mode the region name, type and key ride in firstName, lastName and nickname;
      // saveSettings passes them back to setRegion in that order.
      UserEntry locale = new UserEntry();
      locale.firstName = settings.regionName;
      locale.lastName = settings.regionType;
      locale.nickname = settings.regionKey;
      UserEntry savedLocale = null;

      if (stateCount > 1)
      {
        if (screenId == 11611)
        {// This is first step in initial settings
          String localeValues[];
          if ((localeValues = splitEntry(strings.translate("SelectState"))) != null) // If user selected some locale from drop-down list before
          {
            UserEntry itemToLoad = parseLocale(localeValues); // Convert string to UserEntry item

            if (AppContext.getInstance().mapController.areaList.contains(itemToLoad)) // If we have such locale in list
            {
              UserEntry savedLocales[] = (UserEntry[]) AppContext.getInstance().mapController.areaList.fillBuffer(itemToLoad,
                  new int[]{1, 0});
              savedLocale = savedLocales[0];
              stateItem.label = savedLocale.formatCoords(new int[]{1, 0});
              stateSelected = true;
            }
          } else
            // No previous locale was selected
            stateItem.label = strings.translate("SelectState");
        } else
        // It is not first step in initial settings, show current selected locale or choose locale
          stateItem.label = locale.formatCoords(new int[]{1, 0});

        if (stateSelected)
          // We will use locale selected by user.
          stateItem.value = savedLocale;
        else
          // We will use current locale from settings
          stateItem.value = locale;

        d.addLabelStyled(-1, "label", "top-full", titleState);
        stateItem.rebuild();
        d.addComboBox(105, null, null, stateItem, false, 0);
      } else // if there is only 1 state, we don't show combobox
      {
        stateItem.label = stateItem.getSubItem(0).label; // Default value
        stateItem.value = stateItem.getSubItem(0).value; // Default value
      }
    }

    // The language value uses the form primary^secondary; saveSettings splits at the first '^', so
    // "a^b" gives primary "a" and secondary "b".
    items = appState.localeSettings.languageItem;

    // Only screen 1161 pushes the current settings into the language combo; on first run the combo
    // keeps its own value.
    if (screenId == 1161)
      items.value = settings.getPrimaryCode() + "^" + settings.getSecondaryCode();

    if (screenId == 1161)
      items.label = settings.getPrimaryCode();

    d.addLabelStyled(-1, "label", "top-full", titleLang);

    d.addComboBox(102, null, null, items, false, 0);

    items = appState.localeSettings.soundItem;

    if (screenId == 1161)
      items.value = settings.soundLanguage;

    d.addLabelStyled(-1, "label", "top-full", titleSoundLang);

    d.addComboBox(103, null, null, items, false, 0);

    // Built fresh each time with Integer values 0 for metric and 1 for imperial; saveSettings
    // reads the Integer back from item 104.
    metricItems = new MenuItem();
    metricItems.value = new Integer(settings.metricMode);
    metricItems.addChild(new MenuItem(metricLabel, new Integer(0)));
    metricItems.addChild(new MenuItem(imperialLabel, new Integer(1)));

    d.addLabelStyled(-1, "label", "top-full", titleMeasure);

    d.addComboBox(104, null, null, metricItems, false, 0);

    d.addText(106, "bottomButSmall", "bottom-button",
        buttApply);

    // Apply starts enabled only on the first-run screen, and when a state combo is shown also only
    // if a saved state was found; elsewhere it stays off until checkChanged sees an edit.
    if (stateCount > 1)
      if (stateSelected)
        // We will use locale selected by user.
        display.setItemSelected(106, screenId == 11611);
      else
        display.setItemSelected(106, false);
    else
      // There is only 1 state
      display.setItemSelected(106, screenId == 11611);

    notifySoundDownload();

    // Must follow creation of all combos, because it reads the labels of items 102–105.
    snapshotValues();

    // With no sound language set, stored sounds are cleared on each build.
    if (StringUtils.isEmpty(settings.soundLanguage))
      DataStore.getInstance().clearSounds();

    // A message left by handleEvent after a failed city selection is shown once for 5000 ms and
    // then cleared, so the next build does not repeat it.
    if (settings.messagePending) // something wrong happen with region set by user
    {
      d.addAutoHideMessage(settings.pendingMessage,
          System.currentTimeMillis() + 5000L);
      settings.messagePending = false;
      settings.pendingMessage = null;
    }
  }

  /**
   * Sets the action bar: screen 1161 gets an options menu with help (302) and main menu (301) plus
   * a Back button (300), screen 11611 gets only an exit entry (305), and other ids get nothing.
   */
  private void notifySoundDownload()
  {
    MenuItem lkActionBarItems = new MenuItem();
    StringResources strings = StringResources.getInstance();
    String mLblHelp = strings.translate("THlp");
    String mLblBack = strings.translate("BBack");
    String MOptions = strings.translate("MOptions");
    String menuExit = strings.translate("MExit");
    if (screenId == 1161)
    {
      lkActionBarItems.addChild(new MenuItem(mLblHelp, new Integer(302)));
      lkActionBarItems.addChild(new MenuItem(strings.translate("MMain"), new Integer(301)));
      display.setMenuItems(120, MOptions, lkActionBarItems);
    } else if (screenId == 11611)
    {
      display.setMenuItems(305, menuExit, (MenuItem) null);
    }
    if (screenId == 1161)
    {
      // Command 300 becomes lastCommand through the default branch of handleCommand, and exitCode
      // maps it to 10.
      display.addSecondaryButton(300, mLblBack);
    }
  }

  /**
   * Special cases run in order before the base handler, and the first match returns: error
   * reports, phone Back (21), event 17 while a save is in flight, and event 35 on screen 1161.
   */
  public int handleEvent(UiEvent evt)
  {
    RouteSettings settings = appState.settings;
    Listener listener;

    if (evt.kind == 1)
    {
      listener = evt.listener;
      if (listener != null &&
          listener.kind == 116)
      {
          // A code 6 report after a city change drops the pending region and city, clears cached
          // data and the menu, and keeps the text so the next buildScreen can show it.
          if (listener.code == 6) // if user selected city and this err message received after it
            if (settings.pendingCity != null)
            {
              settings.pendingCity = settings.pendingRegion = null;
              Orientation.clearCache();
              display.clearMenu();
              settings.messagePending = true;
              settings.pendingMessage = listener.text;
            }
          if (screenId == 1161)
            return screenId;
      }
    }

    // Phone Back leaves the first-run screen with 10; on 1161 it leaves only after a Yes in the
    // save prompt, otherwise it returns this screen's id. Other screen ids fall through.
    if (evt.kind == 21)
      if (screenId == 11611)
        return 10;
      else if (screenId == 1161) // processing Back button from phone
      {
        if (saveRequested)
           return exitCode();

        return screenId;
      }

    if (evt.kind == 17)
    {
      if (screenId == 11611)
        return 10;
    }
    // Runs when saveSettings queued language requests (sponsorFlag) and the related flags are set,
    // or when the region changed (loadingMap); both flags are cleared so this path runs once per
    // save.
    if (evt.kind == 17)
      if (screenId == 1161)
        if ((appState.sponsorFlag && appState.soundsSupported && appState.dirty)
            || appState.loadingMap)
        {
          appState.loadingMap = appState.sponsorFlag = false;

          // While sound requests are still being sent, nothing happens here and the event passes
          // on to the base handler.
          if (!appState.sendingRequest)
          {
            display.removeMessage(2000); // it is ok message
            if (saveRequested)
            {
              return exitCode();
            } else
            {
              // Without a pending exit, the account and locale preferences are written before the
              // screen stays.
              DataStore.getInstance().saveAccount(appState.settings);
              DataStore.getInstance().savePreferences(appState.localeSettings);
              return screenId;
            }
          }
        }

    if (evt.kind == 35 && screenId == 1161)
      return 99;

    // On the first-run screen a base result of 101 is turned into 0, so the main-menu result is
    // not passed on from there.
    int nextCmd = super.handleEvent(evt);
    if (nextCmd == 101 && screenId == 11611)
      return 0;

    return nextCmd;
  }

  /**
   * Combo changes only recheck for edits; Apply (106) and Yes (107) save through throttleElapsed;
   * No (108) replays the remembered command without saving. acceptsState has already cleared
   * changed before showing the prompt.
   */
  public int handleCommand(int id, int name, int type)
  {
    switch (id)
    {
      case 102:
      case 103:
      case 104:
      case 105:
        checkChanged();
        return 0;

      case 106:
        break;

      case 107:
        saveRequested = true;
        break;

      case 108:
        // Because lastCommand never holds 102–108, this replay always reaches the default branch
        // and cannot recurse again.
        return handleCommand(lastCommand, name, type);

      default:
        lastCommand = id;
        return super.handleCommand(id, name, type);
    }
    return throttleElapsed();
  }

  /**
   * Saves, then either shows the wait message when requests were queued, or re-snapshots and
   * reports success. In both cases it may drop the state combo afterwards and returns 0 unless an
   * exit is pending.
   */
  private int throttleElapsed()
  {
    StringResources strings = StringResources.getInstance();
    boolean saved = saveSettings();

    changed = false;
    // The wait message is shown only when its key translates to something other than the key
    // itself.
    if (saved && !strings.translate(StringResources.msgWaitKey).equals(StringResources.msgWaitKey))
    {
      display.addMessage(strings.translate(StringResources.msgWaitKey), (byte) 4,
          null, null);
    } else
    {
      // The saved values become the new baseline, so checkChanged now compares against what was
      // written.
      snapshotValues();
      display.setItemSelected(106, changed);
      if (screenId != 11611)
        display.addAutoHideMessage(strings.translate("MsgLoadOk"), System
            .currentTimeMillis()
            + 5000L);
      if (saveRequested)
        return exitCode();
    }
    // This removes the state combo after a save that left no pending change, outside first run;
    // the picked state then stands as the single default, so later saves do not read item 105.
    if (!changed && screenId != 11611)
    {
      if (stateCount > 1)
      {
        // The current combo data becomes stateItem before the combo is deleted, so the last picked
        // state is kept as the single default.
        stateItem = display.getItemData(105);
        stateCount = 1;
      }
      display.deleteItem(105);
    }
    return 0;
  }

  /**
   * Maps the remembered command to a result: Back (300) gives 10, main menu (301) gives 101,
   * anything else gives 0.
   */
  private int exitCode()
  {
    switch (lastCommand)
    {
      case 300:
        return 10;
      case 301:
        return 101;
      default:
        return 0;
    }
  }

  /**
   * Writes every choice from the form into settings and queues resource request codes for what
   * changed. It returns true only when at least one code was sent to requestResources.
   */
  private boolean saveSettings()
  {
    RouteSettings settings = appState.settings;
    int value =
      ((Integer) display.getItemData(104).value).intValue();

    // Units go to SettingsStore through two calls and to settings.metricMode, taken from the
    // Integer value of combo 104.
    SettingsStore.setUnits(value);
    SettingsStore.saveUnits(value);
    settings.metricMode = value;

    MenuItem stateData;

    if (stateCount > 1) // If there is only 1 state, stateItem is used directly
      stateData = display.getItemData(105);
    else
      stateData = stateItem;

    Vector requests = new Vector();
    boolean stateOrRegionChanged = false, idChanged = false;
    int offset = 0;

    // loadingMap is reset here and set again only when the region key changes; handleEvent reads
    // it on event 17.
    appState.loadingMap = false;

    // The key is read from the record type that matches the mode.
    if (!settings.regionKey.equalsIgnoreCase(AppConfig.isTestMode()
        ? ((PlaceRecord) stateData.value).sourceKey
        : ((UserEntry) stateData.value).nickname)) {
      requests.addElement(new Integer(71));
      appState.loadingMap = true;
    }

    // The key comparison above reads settings.regionKey as it stood before this call.
    if (AppConfig.isTestMode())
      settings.setRegion(((PlaceRecord)stateData.value).getField(0),
          ((PlaceRecord)stateData.value).getField(1),
          ((PlaceRecord)stateData.value).sourceKey);
    else
      settings.setRegion(((UserEntry) stateData.value).firstName,
                         ((UserEntry) stateData.value).lastName,
                         ((UserEntry) stateData.value).nickname);

    String newRegionSetting = (String)display.getItemData(102).value;
    int index = newRegionSetting.indexOf('^');
    String primary = newRegionSetting.substring(0, index);
    String secondary = newRegionSetting.substring(index + 1);

    // A different secondary code (case-insensitive) stores the pending pair, clears caches and the
    // menu, resets the sound flags and regionCode, and queues 11, 33, 63, 38, 40. On first run it
    // also queues 10 and sets offset to 1, so 10 is not added twice below.
    if (!settings.getSecondaryCode().equalsIgnoreCase(secondary))
    {
      settings.pendingRegion = primary;
      settings.pendingCity = secondary;

      // cache is expired
      Orientation.clearCache();
      display.clearMenu();
      requests.addElement(new Integer(11));

      requests.addElement(new Integer(33));
      idChanged = true;
      requests.addElement(new Integer(63));
      appState.dirty = false;
      appState.removeResourceValue(38);
      appState.soundsSupported = false;
      requests.addElement(new Integer(38));
      requests.addElement(new Integer(40));
      appState.incrementPending();
      appState.localeSettings.regionCode = "0";
      if (screenId == 11611)
      {
        requests.addElement(new Integer(10));
        offset = 1;
      }
    }

    String soundValue = (String) display.getItemData(103).value;
    // A changed sound language clears settings.soundLanguage and stored sounds and keeps the new
    // value in selectedMode; a non-empty value also queues 36, 64, 57.
    if (!settings.soundLanguage.equalsIgnoreCase(soundValue))
    {
      settings.soundLanguage = "";
      appState.selectedMode = soundValue;
      DataStore.getInstance().clearSounds();

      if (StringUtils.isEmpty(soundValue))
        settings.pendingMetric = "0";
      else
      {
        settings.pendingMetric = "0";
        requests.addElement(new Integer(36));
        requests.addElement(new Integer(64));
        requests.addElement(new Integer(57));

        stateOrRegionChanged = true;
      }
    }

    // On first run the sound and language requests are queued at most once each, then 10 if not
    // yet queued, and 34 always last. Example: language changed, same non-empty sound, same region
    // gives 11, 33, 63, 38, 40, 10, 36, 64, 57, 34.
    if (screenId == 11611)
    {
      if (!StringUtils.isEmpty(soundValue) && !stateOrRegionChanged)
      {
        settings.pendingMetric = "0";
        requests.addElement(new Integer(36));
        requests.addElement(new Integer(64));
        requests.addElement(new Integer(57));
        settings.soundLanguage = "";
        appState.selectedMode = soundValue;

        stateOrRegionChanged = true;
      }

      if (!idChanged)
      {
        settings.pendingRegion = primary;
        settings.pendingCity = secondary;
        requests.addElement(new Integer(11));
        requests.addElement(new Integer(33));

        idChanged = true;
      }

      if(offset == 0)
      {
        requests.addElement(new Integer(10));
      }

      // cache is expired
      Orientation.clearCache();

      requests.addElement(new Integer(34));
    }

    int numRequests;

    if ((numRequests = requests.size()) > 0)
    {
      int[] array = new int[numRequests];

      for (int i = 0; i < numRequests; i++)
        array[i] = ((Integer) requests.elementAt(i)).intValue();

      appState.requestResources(array);
    }
    // These flags record whether language or sound requests went out; handleEvent waits on them
    // for event 17.
    appState.sponsorFlag = idChanged;
    appState.sendingRequest = stateOrRegionChanged;

    // The account is saved even when no requests were queued.
    DataStore.getInstance().saveAccount(settings);

    if (numRequests > 0)
       display.showMainMenuBar();

    if (numRequests > 0)
      return true;
    else
      return false;
  }

  public String toString()
  {
    return "reg setting";
  }

  /**
   * Records the baseline labels that checkChanged compares against; it runs after each build and
   * after each save that left nothing pending.
   */
  private void snapshotValues()
  {
    lastValues = new String[4];
    lastValues[0] = display.getItemData(102).label;
    lastValues[1] = display.getItemData(103).label;
    lastValues[2] = display.getItemData(104).label;
    if (stateCount > 1)
      lastValues[3] = display.getItemData(105).label;
  }

  /**
   * Recomputes changed from the current labels and enables or disables Apply. It does nothing
   * before the first snapshot exists.
   */
  private void checkChanged()
  {
    if (lastValues == null)
      return;

    // On first run with a state combo, an unchanged state returns early and leaves Apply as it
    // was; a changed state enables Apply and the full comparison still runs.
    if (screenId == 11611 && stateCount > 1)
    {
      String currentState = display.getItemData(105).label;

      if (lastValues[3].equals(currentState))
        return;
      else
      {
        changed = true;
        display.setItemSelected(106, changed);
      }
    }

    String currentValues[] = new String[4];

    if (display.getItemData(102) != null)
      currentValues[0] = display.getItemData(102).label;
    if (display.getItemData(103) != null)
      currentValues[1] = display.getItemData(103).label;
    if (display.getItemData(104) != null)
      currentValues[2] = display.getItemData(104).label;
    if (display.getItemData(105) != null)
      if (stateCount > 1)
        currentValues[3] =
          display.getItemData(105).label;


    // On first run with one state, changed starts true, so Apply stays enabled whatever the other
    // combos show.
    changed = screenId == 11611 && stateCount == 1;

    // Slots whose snapshot is null, such as slot 3 without a state combo, are skipped.
    for (int i = 0; i < currentValues.length; i++)
      if (lastValues[i] != null && !lastValues[i].equals(currentValues[i]))
      {
        changed = true;
        break;
      }

    display.setItemSelected(106, changed);
  }

  /**
   * Sets the help message shown for this screen, falling back to fixed English text when no
   * translation overrides are loaded.
   */
  private void setTitles()
  {
    if (StringResources.getInstance().overridesLoaded == false)
      messageText = "Regional Settings" + "-"
          + "Help";
    else
      messageText = StringResources.getInstance().translate("TRegConf") + "-"
          + StringResources.getInstance().translate("THlp");

    messageCode = 47;
  }

  public boolean refreshState()
  {
    return super.refreshState();
  }

  public int refreshIntervalMs()
  {
    // The refresh interval is 200 ms while appState is paused and 700 ms otherwise.
    return appState.paused ? 200 : 700;
  }

  /**
   * With unsaved edits it clears the flag, disables Apply, shows a Yes (107) / No (108) prompt and
   * refuses the change. After Yes it replays the remembered command and stores its result as this
   * screen's session value.
   */
  public boolean acceptsState(MapController state)
  {
    int cmd = 0;
    if (changed)
    {
      StringResources strings = StringResources.getInstance();
      changed = false;
      display.setItemSelected(106, changed);
      display.addMessage(strings.translate("MsgSaveChanges"), (byte) 5, new
          MenuItem(strings.translate("BYes"), new Integer(107)),
          new MenuItem(strings.translate("BNo"), new Integer(108)));
      return false;
    }

    if (saveRequested)
    {
      cmd = handleCommand(lastCommand, 0, 0);
      appState.setSessionValue(screenId, new Integer(cmd));
      return true;
    } else
      return true;
  }

  public void checkMandatoryUpdate()  {
    // The state combo is removed before the base update check runs.
    display.deleteItem(105);
    super.checkMandatoryUpdate();
  }

  public boolean isReady()
  {
    return false;
  }

  /**
   * Returns null unless the string splits on '^' into at least two parts; "a^b^c" gives three
   * parts and "a" gives null.
   */
  private static String[] splitEntry(String fieldValues) {
    String parts[] = StringUtils.split(fieldValues, '^');

    if (parts.length > 1)
      return parts;
    else
      return null;
  }

  /**
   * Reads parts in the order label, type, key, the same order buildScreen takes from settings.
   */
  private static PlaceRecord parseState(String parts[]) {
    PlaceRecord state = new PlaceRecord();
    state.setLabel(parts[0]);
    state.setTypeSlot(parts[1]);
    state.sourceKey = parts[2];
    return state;
  }

  private static UserEntry parseLocale(String parts[]) {
    UserEntry locale = new UserEntry();
    locale.firstName = parts[0];
    locale.lastName = parts[1];
    locale.nickname = parts[2];
    return locale;
  }
}
