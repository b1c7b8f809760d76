/*
 * Settings form for region, display language, voice language and measurement units, shared by
 * stages 1161 and 11611. The two stages differ in menu entries, preselected values and which
 * requests are forced. setStage builds four choice items (102 to 105) and an apply button (106)
 * and snapshots their labels; checkChanges then turns the button on when any label differs.
 * Applying runs saveSettings, which writes the profile and sends request codes to the app state.
 * When codes were sent, handleEvent waits for event 17 with the ready flags before saving and
 * moving on. Leaving with unapplied changes goes through isAvailable, which asks Yes (107) or No
 * (108).
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RegionalSettingsScreen extends BaseScreen {
   public String metricLabel;
   public String imperialLabel;
   /**
    * Labels of items 102, 103, 104 and 105 at the last snapshot, in that order; null until
    * setStage runs.
    */
   private String[] savedValues = null;
   private MapController gameState;
   /**
    * True when a current choice label differs from savedValues; mirrored onto the apply button
    * through setItemSelected(106, ...).
    */
   private boolean changed = false;
   /**
    * Set when the user answers Yes to the save prompt. After the save completes, resolveBackTarget
    * turns pendingCommand into the return code.
    */
   private boolean confirmPending = false;
   /**
    * Last command passed through to the superclass; never one of 102 to 108, since those cases do
    * not set it.
    */
   private int pendingCommand = 0;

   public RegionalSettingsScreen(FormManager raw, int stageId) {
      super(raw, stageId);
      this.initTitle();
      this.setStage(raw, stageId);
   }

   /**
    * All stage checks read this.stage, not the stage parameter. All four choices must be added
    * before snapshotValues, which reads the label of each id without a null check.
    */
   public final void setStage(FormManager dimensions, int stage) {
      this.view.setImageList((Image[])null);
      MapController sc = this.gameState = MainScreenManager.getInstance().appState;
      UserSettings profile = sc.userProfile;
      LocalizedStrings settings = LocalizedStrings.getInstance();
      if(this.stage == 11611) {
         this.view.loadStrings();
      }

      String title = settings.getString("TRegConf");
      String fLang = settings.getString("FLang");
      String fSndLang = settings.getString("FSndLang");
      this.metricLabel = settings.getString("Metric");
      this.imperialLabel = settings.getString("Imperial");
      String fMeasureMethod = settings.getString("FMeasureMethod");
      String tmp = settings.getString("FState");
      String btnApply = settings.getString("BApply");
      dimensions.setTitle(title);
      Address region;
      (region = new Address()).setRegion(profile.region);
      region.setRegionCode(profile.regionCode);
      region.nameKey = profile.regionName;
      // The shared tracking-point item is reused as the region choice root, so its label and value
      // are overwritten on every build.
      TreeItem mi = MainScreenManager.getInstance().appState.getTrackingPoint();
      if(this.stage == 11611) {
         mi.label = settings.getString("SelectState");
      } else {
         mi.label = region.formatFields(new int[]{1, 0});
      }

      mi.value = region;
      dimensions.addSideLabel(-1, "label", "top-full", tmp);
      mi.sortChildren();
      dimensions.addChoice(105, null, mi, false, 0);
      TreeItem lsTreeItem = sc.settings.languageList;
      if(this.stage == 1161) {
         // Stored as "alt^main" so that saveSettings can split it at '^'. Only stage 1161
         // preselects the current language and voice.
         lsTreeItem.value = (new StringBuffer()).append(profile.getAltEncoding()).append('^').append(profile.getEncoding()).toString();
      }

      dimensions.addSideLabel(-1, "label", "top-full", fLang);
      dimensions.addChoice(102, null, lsTreeItem, false, 0);
      TreeItem soundSettingsItem = sc.settings.soundLanguageList;
      if(this.stage == 1161) {
         soundSettingsItem.value = profile.charset;
      }

      dimensions.addSideLabel(-1, "label", "top-full", fSndLang);
      dimensions.addChoice(103, null, soundSettingsItem, false, 0);
      TreeItem markScaleItem = new TreeItem();
      // maxHistory holds the unit choice: 0 for metric, 1 for imperial, matching the children
      // added below and what saveSettings writes back.
      int fromIndex = profile.maxHistory;
      markScaleItem.value = new Integer(fromIndex);
      markScaleItem.addChild(new TreeItem(this.metricLabel, new Integer(0)));
      markScaleItem.addChild(new TreeItem(this.imperialLabel, new Integer(1)));
      dimensions.addSideLabel(-1, "label", "top-full", fMeasureMethod);
      dimensions.addChoice(104, null, markScaleItem, false, 0);
      dimensions.addButton(106, "bottomButSmall", "bottom-button", btnApply);
      // The apply button starts off and afterwards only follows changed.
      this.view.setItemSelected(106, false);
      this.onReset();
      this.snapshotValues();
      if(StringUtil.isEmpty(profile.charset)) {
         StorageManager.getInstance().clearSounds();
      }

      // One-shot message left by handleEvent when a language change was rolled back. It shows for
      // five seconds, and the flags are cleared so it does not repeat.
      if(profile.modified) {
         dimensions.showSimpleMessage(profile.lastError, System.currentTimeMillis() + 5000L);
         profile.modified = false;
         profile.lastError = null;
      }

   }

   /**
    * Options menu entries depend on the stage. 1161 gets Help (302) and Main (301) plus a Back
    * soft key (300); 11611 gets Exit (305) only.
    */
   private void onReset() {
      TreeItem mi = new TreeItem();
      LocalizedStrings settings;
      String tHelp = (settings = LocalizedStrings.getInstance()).getString("THlp");
      String bBack = settings.getString("BBack");
      String mOpts = settings.getString("MOptions");
      String mExit = settings.getString("MExit");
      if(this.stage == 1161) {
         mi.addChild(new TreeItem(tHelp, new Integer(302)));
         mi.addChild(new TreeItem(settings.getString("MMain"), new Integer(301)));
      } else if(this.stage == 11611) {
         mi.addChild(new TreeItem(mExit, new Integer(305)));
      }

      this.view.showMenu(120, mOpts, mi);
      if(this.stage == 1161) {
         this.view.showSecondaryMessage(300, bBack);
      }

   }

   public final int handleEvent(Event aid) {
      MapController sl = this.gameState;
      UserSettings ut = sl.userProfile;
      Callback cb;
      // A callback from source 116 with code 6, while a language change is pending, undoes that
      // pending change and stores the callback's message for setStage to show. At stage 1161 the
      // stage code is then returned.
      if(aid.type == 1 && (cb = aid.callback) != null && cb.source == 116) {
         if(cb.code == 6 && ut.pendingEncoding != null) {
            ut.pendingEncoding = null;
            ut.pendingAltEncoding = null;
            StyleRegistry.refreshStyles();
            this.view.clearDialog();
            ut.modified = true;
            ut.lastError = cb.message;
         }

         if(this.stage == 1161) {
            return this.stage;
         }
      }

      // Event 21 at stage 1161 goes to the back target if the save prompt was confirmed, otherwise
      // it stays on this stage; stage 11611 returns 10.
      if(aid.type == 21) {
         if(this.stage == 11611) {
            return 10;
         }

         if(this.stage == 1161) {
            if(this.confirmPending) {
               return this.resolveBackTarget();
            }

            return this.stage;
         }
      }

      if(aid.type == 17 && this.stage == 11611) {
         return 10;
      }

      // The language-change wait ends only when languageChanged, dataReady and resourcesReady are
      // all set. If a voice change is also pending, nothing is saved here and the event falls
      // through to the superclass.
      if(aid.type == 17 && this.stage == 1161 && sl.languageChanged && sl.dataReady && sl.resourcesReady) {
         sl.languageChanged = false;
         if(!this.gameState.soundLanguageChanged) {
            this.view.dismiss(2000);
            if(this.confirmPending) {
               return this.resolveBackTarget();
            }

            // Preferences and settings are saved only after the reload has finished; then 1161
            // rebuilds this stage.
            StorageManager.getInstance().savePreferences(this.gameState.userProfile);
            StorageManager.getInstance().saveSettings(this.gameState.settings);
            return 1161;
         }
      }

      if(aid.type == 35 && this.stage == 1161) {
         return 99;
      }

      int tmp;
      // At stage 11611 a 101 result from the superclass becomes 0.
      if((tmp = super.handleEvent(aid)) == 101 && this.stage == 11611) {
         return 0;
      }

      return tmp;
   }

   /**
    * Ids 102 to 105 are the choices, so any choice edit re-checks the labels. 106 applies; 107
    * (Yes on the prompt) applies and then returns to the saved target; 108 (No) replays
    * pendingCommand without saving. Example: with pendingCommand 300, command 108 calls
    * handleCommand(300), which lands in the default case and reaches the superclass.
    */
   public final int handleCommand(int key, int si, int id) {
      int result;
      switch(key) {
      case 102:
      case 103:
      case 104:
      case 105:
         this.checkChanges();
         return 0;
      case 106:
         result = this.isRefreshDue();
         break;
      case 107:
         this.confirmPending = true;
         result = this.isRefreshDue();
         break;
      case 108:
         result = this.handleCommand(this.pendingCommand, si, id);
         break;
      default:
         this.pendingCommand = key;
         result = super.handleCommand(key, si, id);
      }

      return result;
   }

   /**
    * Returns 0 when a reload was started, so the screen stays until handleEvent sees event 17.
    * Otherwise it refreshes the snapshot, reports success for five seconds, and returns the back
    * target if confirmPending is set.
    */
   private int isRefreshDue() {
      LocalizedStrings rscon = LocalizedStrings.getInstance();
      boolean reloadNeeded = this.saveSettings();
      this.changed = false;
      if(reloadNeeded) {
         this.view.showStatusMessage(rscon.getString(LocalizedStrings.msgWait), (byte)4, (TreeItem)null, (TreeItem)null);
      } else {
         this.snapshotValues();
         this.view.setItemSelected(106, this.changed);
         this.view.showSimpleMessage(rscon.getString("MsgLoadOk"), System.currentTimeMillis() + 5000L);
         if(this.confirmPending) {
            return this.resolveBackTarget();
         }
      }

      // changed was cleared above; outside stage 11611 this removes the region item 105.
      if(!this.changed && this.stage != 11611) {
         this.view.deleteItem(105);
      }

      return 0;
   }

   /**
    * 300 maps to 10 and 301 to 101; any other pending command gives 0.
    */
   private int resolveBackTarget() {
      int ret = 0;
      switch(this.pendingCommand) {
      case 300:
         ret = 10;
         break;
      case 301:
         ret = 101;
      }

      return ret;
   }

   // Applies the form values; returns true when data has to be reloaded.
   private boolean saveSettings() {
      // The unit choice is applied on every call. A different language adds 11, 33, 64, 39 and 41
      // and clears the ready flags. A different, non-empty voice adds 37 and 58.
      UserSettings ut = this.gameState.userProfile;
      TreeItem mi = this.view.getItemData(104);
      int unit = ((Integer)mi.value).intValue();
      DirectionConstants.setDistanceUnits(unit);
      DirectionConstants.setSpeedUnits(unit);
      ut.maxHistory = unit;
      mi = this.view.getItemData(105);
      ut.applyRegion(((Address)mi.value).getField(0), ((Address)mi.value).getField(1), ((Address)mi.value).nameKey);
      mi = this.view.getItemData(102);
      String langCode = (String)mi.value;
      // The language value must contain '^'; with none, indexOf gives -1 and substring(0, -1)
      // throws. For "a^b", the alternate code is "a" and the main code is "b".
      int spos = langCode.indexOf('^');
      String altLangCode = langCode.substring(0, spos);
      langCode = langCode.substring(spos + 1);
      Vector modifiers = new Vector();
      boolean trafficChanged = false;
      boolean categoriesChanged = false;
      boolean save = false;
      // Only the main code after '^' is compared; a change in the alternate part alone is not
      // detected here.
      if(!ut.getEncoding().equalsIgnoreCase(langCode)) {
         ut.pendingAltEncoding = altLangCode;
         ut.pendingEncoding = langCode;
         StyleRegistry.refreshStyles();
         this.view.clearDialog();
         modifiers.addElement(new Integer(11));
         modifiers.addElement(new Integer(33));
         trafficChanged = true;
         modifiers.addElement(new Integer(64));
         // Both flags start false, so the event 17 wait in handleEvent cannot finish until both
         // are set again.
         this.gameState.resourcesReady = false;
         this.gameState.removeValue(39);
         this.gameState.dataReady = false;
         modifiers.addElement(new Integer(39));
         modifiers.addElement(new Integer(41));
         this.gameState.incrementPending();
         this.gameState.settings.listVersion = "0";
         if(this.stage == 11611) {
            modifiers.addElement(new Integer(10));
            save = true;
         }
      }

      mi = this.view.getItemData(103);
      String url = (String)mi.value;
      // Any voice difference clears charset and stored sounds and records the new value in
      // pendingUrl. Only a non-empty new value adds requests and sets categoriesChanged.
      if(!ut.charset.equalsIgnoreCase(url)) {
         ut.charset = "";
         this.gameState.pendingUrl = url;
         StorageManager.getInstance().clearSounds();
         if(StringUtil.isEmpty(url)) {
            ut.selectedRoute = "0";
         } else {
            ut.selectedRoute = "0";
            modifiers.addElement(new Integer(37));
            modifiers.addElement(new Integer(58));
            categoriesChanged = true;
         }
      }

      // Stage 11611 forces the voice requests (when a voice is chosen) and the language requests
      // even if unchanged, with the flags preventing duplicates, then adds 10 once and 34.
      // Example: nothing changed and a voice chosen gives 37, 58, 11, 33, 10, 34. Because 34 is
      // always added, this stage always returns true.
      if(this.stage == 11611) {
         if(!StringUtil.isEmpty(url) && !categoriesChanged) {
            ut.selectedRoute = "0";
            modifiers.addElement(new Integer(37));
            modifiers.addElement(new Integer(58));
            categoriesChanged = true;
            ut.charset = "";
            this.gameState.pendingUrl = url;
         }

         if(!trafficChanged) {
            trafficChanged = true;
            ut.pendingAltEncoding = altLangCode;
            ut.pendingEncoding = langCode;
            modifiers.addElement(new Integer(11));
            modifiers.addElement(new Integer(33));
         }

         if(!save) {
            modifiers.addElement(new Integer(10));
         }

         modifiers.addElement(new Integer(34));
      }

      int ret = modifiers.size();
      if(ret > 0) {
         int[] modArray = new int[ret];

         for(int i = 0; i < ret; ++i) {
            modArray[i] = ((Integer)modifiers.elementAt(i)).intValue();
         }

         this.gameState.sendKeyRequest(modArray);
      }

      // handleEvent reads these two flags when event 17 arrives.
      this.gameState.languageChanged = trafficChanged;
      this.gameState.soundLanguageChanged = categoriesChanged;
      StorageManager.getInstance().savePreferences(this.gameState.userProfile);
      if(modifiers.size() > 0) {
         this.view.showExitDialog();
      }

      return modifiers.size() > 0;
   }

   public final String toString() {
      return "reg setting";
   }

   /**
    * The order 102, 103, 104, 105 must match the indexes checkChanges compares.
    */
   private void snapshotValues() {
      this.savedValues = new String[4];
      this.savedValues[0] = this.view.getItemData(102).label;
      this.savedValues[1] = this.view.getItemData(103).label;
      this.savedValues[2] = this.view.getItemData(104).label;
      this.savedValues[3] = this.view.getItemData(105).label;
   }

   /**
    * Does nothing before the first snapshot. At stage 11611 a missing or unchanged region ends the
    * check, so the other three choices only count once the region differs. A missing item leaves a
    * null label, which never equals the saved one and counts as a change.
    */
   private void checkChanges() {
      if(this.savedValues != null) {
         String[] ak = new String[1];
         if(this.stage == 11611) {
            if(this.view.getItemData(105) == null) {
               return;
            }

            ak[0] = this.view.getItemData(105).label;
            if(this.savedValues[3].equals(ak[0])) {
               return;
            }

            this.changed = true;
            this.view.setItemSelected(106, this.changed);
         }

         ak = new String[4];
         if(this.view.getItemData(102) != null) {
            ak[0] = this.view.getItemData(102).label;
         }

         if(this.view.getItemData(103) != null) {
            ak[1] = this.view.getItemData(103).label;
         }

         if(this.view.getItemData(104) != null) {
            ak[2] = this.view.getItemData(104).label;
         }

         if(this.view.getItemData(105) != null) {
            ak[3] = this.view.getItemData(105).label;
         }

         this.changed = false;

         for(int i = 0; i < ak.length; ++i) {
            if(!this.savedValues[i].equals(ak[i])) {
               this.changed = true;
               break;
            }
         }

         this.view.setItemSelected(106, this.changed);
      }
   }

   /**
    * If strings are not loaded yet, the English fallbacks "Regional Settings" and "Help" form the
    * key.
    */
   private void initTitle() {
      this.itemKey = new StringBuffer()
            .append(LocalizedStrings.getInstance().loaded?LocalizedStrings.getInstance().getString("TRegConf"):"Regional Settings")
            .append("-")
            .append(LocalizedStrings.getInstance().loaded?LocalizedStrings.getInstance().getString("THlp"):"Help")
            .toString();
      this.itemIndex = 48;
   }

   public final boolean refreshState() {
      boolean boo = super.refreshState();
      return boo;
   }

   /**
    * Polls more often while gameState.loading is set.
    */
   public final int getRefreshInterval() {
      return this.gameState.loading?200:700;
   }

   /**
    * Unapplied changes block leaving: the flag is cleared, the prompt is shown and false is
    * returned, and the answer arrives later as 107 or 108. After a Yes, the replayed
    * pendingCommand's result is stored under this stage.
    */
   public final boolean isAvailable(MapController sc) {
      if(this.changed) {
         LocalizedStrings strings = LocalizedStrings.getInstance();
         this.changed = false;
         this.view.setItemSelected(106, this.changed);
         this.view.showStatusMessage(strings.getString("MsgSaveChanges"), (byte)5, new TreeItem(strings.getString("BYes"), new Integer(107)), new TreeItem(strings.getString("BNo"), new Integer(108)));
         return false;
      } else if(this.confirmPending) {
         this.gameState.setAttribute(this.stage, new Integer(this.handleCommand(this.pendingCommand, 0, 0)));
         return true;
      } else {
         return true;
      }
   }

   public final void getWidth2() {
      this.view.deleteItem(105);
      super.getWidth2();
   }

   public final boolean allowsBack() {
      return false;
   }
}
