/*
 * Builds and updates the widgets of one KeyConstants screen: its item container, footer, menu bar
 * and numbered layers. Widgets are added in call order, and those added as counted take the next
 * value of a running counter, which is returned to the caller as their index. Most other methods
 * find a widget by id with findItemIn and then change, show, move or enable it. Some state is
 * static and so shared by every instance: the GpsInfoPage overlay, and the labels set by
 * loadStrings, which must run before showShortcutMenu reads SimpleMenuItem.clsComboLabel.
 * showShortcutMenu and closeMenu are a matched pair; each undoes the other's button, key binding
 * and refresh changes.
 */
package unnamed;

public final class ScreenController {
   /**
    * Records whether the overlay should be up. handleEvent refreshes the overlay on each draw
    * while it is set, and resetAll shows the overlay again after clearing the screen.
    */
   private boolean overlayShown = false;
   /**
    * Index for the next counted widget. It only ever increases; resetAll() does not touch it.
    */
   private int eventCount = 0;
   /**
    * Time in milliseconds of the last lights update by refreshTimer(boolean). The constructor sets
    * it, so the first call that is not forced waits 15 seconds from construction.
    */
   public long lastUpdateTime;
   /**
    * LoadingScreen kept between refreshTimer() calls so the same instance can be shown again. It
    * is rebuilt only when its showMemory no longer matches the current setting.
    */
   private LoadingScreen idleScreen = null;
   /**
    * Created in the constructor and never reassigned. Its container, footer and menuBar are the
    * three places that findItemIn searches.
    */
   private final KeyConstants screen;
   /**
    * Footer text item with id 2011. showTextMessageFlagged creates it on first need and then
    * reuses it, and updateLayout keeps its width equal to the icon bar's width.
    */
   private MultiLineTextItem infoLabel;
   /**
    * Image for footer icon 2004. setPrimaryText replaces it, and a null value makes
    * showTextMessageFlagged leave the icon bar empty.
    */
   private String iconPath = "notifications/ledgray.png";
   /**
    * Static, so every controller shows and refreshes the same GpsInfoPage instance.
    */
   private static GpsInfoPage sharedOverlay = new GpsInfoPage();
   /**
    * Set only by showNotify on the "blackberry" platform. showNotice appends entries to it, and
    * resetAll() drops it.
    */
   private SimpleMenuItem blackberryMenu;

   public ScreenController(int layerId, int width, int height) {
      // Each controller owns its own screen, created with the default style and the given size.
      this.screen = new KeyConstants(layerId, AppConstants.STYLE_DEFAULT, width, height);
      this.lastUpdateTime = System.currentTimeMillis();
   }

   /**
    * Places the widget at an explicit position instead of appending it. A counted widget takes the
    * current counter, so a counter of 3 returns 3 and leaves 4; an uncounted widget returns -1.
    */
   private int addItemAt(Widget2 widget, boolean counted, int x, int y, byte anchor) {
      this.screen.addItemAt(widget, x, y, anchor);
      if (counted) {
         return this.eventCount++;
      } else {
         return -1;
      }
   }

   /**
    * Appends in call order. Two counted adds followed by an uncounted one return 0, 1 and -1, and
    * the next counted add returns 2, because uncounted adds leave the counter alone.
    */
   public final int addItem(Widget2 widget, boolean counted) {
      this.screen.appendCell(widget);
      return counted ? this.eventCount++ : -1;
   }

   /**
    * Same counting rule as addItem, for grid cells.
    */
   public final int addEntry(GridCell cell, boolean counted) {
      this.screen.appendCell(cell);
      return counted ? this.eventCount++ : -1;
   }

   public final int addTextItem(int id, int style, String text) {
      // Text items are always counted, so the caller gets an index back.
      return this.addItem(new InfoDialog(style, id, text), true);
   }

   public final int addTextItemWithExtra(int id, int style, int textStyle, String text) {
      return this.addItem(new InfoDialog(style, id, textStyle, text), true);
   }

   public final int addCheckBox(int id, int style, int layout, String text, boolean checked) {
      return this.addItem(new CheckBox(id, style, layout, text, checked), true);
   }

   public final int getCheckValue(int id) {
      Widget2 item;
      // Returns 0 when the id is missing or does not name a CheckBox, so that case cannot be told
      // apart from a checkedIndex of 0.
      return (item = this.findItem(id)) != null && item instanceof CheckBox ? ((CheckBox)item).checkedIndex() : 0;
   }

   public final void setChecked(int id, boolean checked) {
      Widget2 item;
      // Sets the field directly. A missing id or a widget of another type is ignored without
      // notice.
      if ((item = this.findItem(id)) != null && item instanceof CheckBox) {
         ((CheckBox)item).checked = checked;
      }

   }

   /**
    * ids and labels are read at the same position, so labels must be at least as long as ids. The
    * return value is the sum of the indices, not a count: indices 4, 5 and 6 give 15, and an empty
    * ids array gives 0.
    */
   public final int addTextItems(int[] ids, String[] labels, int style, int layout, int group) {
      int total = 0;

      for(int i = 0; i < ids.length; ++i) {
         total += this.addItem(new RadioButton(ids[i], style, layout, labels[i], group), true);
      }

      return total;
   }

   public final int addButton(int id, String title, TreeNode node, int layout, int style) {
      // Plain buttons pass 0 as the index argument, where the link variants pass 2 or 3.
      return this.addButtonTimedFlag(id, title, node, 0, 0L, layout, style, false);
   }

   public final int addButtonWithDefault(int id, String title, TreeNode node, int kind) {
      return this.addButtonFlag(id, title, node, kind, false);
   }

   public final int addButtonFlag(int id, String title, TreeNode node, int kind, boolean option) {
      return this.addButtonTimedFlag(id, title, node, kind, 0L, AppConstants.LAYOUT_BUTTON, AppConstants.STYLE_BUTTON, option);
   }

   private int addButtonTimed(int id, String title, TreeNode node, int kind, long index, int layout, int style) {
      return this.addButtonTimedFlag(id, title, node, kind, index, layout, style, false);
   }

   /**
    * Passes option as the core's noLabel argument and flag as false. A caption is therefore added
    * whenever the title is not empty.
    */
   private int addButtonTimedFlag(int id, String title, TreeNode node, int kind, long index, int layout, int style, boolean option) {
      return this.addTimedButtonCore(id, title, node, index, layout, style, option, false);
   }

   /**
    * treeNode must not be null, because its name and value are read. If a caption is added, its id
    * is the negated field id (5 gives -5), and the caller's layout and style give way to
    * LAYOUT_FIELD and STYLE_LABELED_FIELD. The caption is not counted, so the returned index
    * always belongs to the InputScreen.
    */
   private int addTimedButtonCore(int id, String titleText, TreeNode treeNode, long index, int headerOffset, int labelWidth, boolean noLabel, boolean flag) {
      MultiLineTextItem label = null;
      // a separate caption is added above the field unless suppressed
      if (!flag && titleText != null && titleText.length() > 0) {
         (label = new MultiLineTextItem(0 - id, AppConstants.STYLE_LABEL, titleText)).loadLayout(AppConstants.LAYOUT_LABEL);
         // The caption is appended first so that it comes before its field in container order.
         this.addItem(label, false);
         headerOffset = AppConstants.LAYOUT_FIELD;
         labelWidth = AppConstants.STYLE_LABELED_FIELD;
      }

      InputScreen input;
      (input = new InputScreen(id, titleText, index, treeNode.name, 100, labelWidth, noLabel)).setValue(treeNode.value);
      // headerOffset already holds LAYOUT_FIELD at this point if a caption was added.
      input.loadLayout(headerOffset);
      // Links the field to its caption so that the two stay associated.
      if (label != null) {
         input.childScreen = label;
      }

      return this.addItem(input, true);
   }

   public final int addLinkButton(int id, String title, TreeNode node) {
      return this.addLinkButtonTimed(id, title, node, AppConstants.LAYOUT_BUTTON, AppConstants.STYLE_BUTTON);
   }

   public final int addLinkButtonTimed(int id, String title, TreeNode node, int layout, int style) {
      // Same as a plain button, except that the index argument is 2.
      return this.addButtonTimed(id, title, node, 0, 2L, layout, style);
   }

   /**
    * Goes straight to the core, so flag true suppresses the caption even when a title is given.
    */
   public final int addLinkButtonFlag(int id, String title, TreeNode node, int layout, int style, boolean flag) {
      return this.addTimedButtonCore(id, title, node, 2L, layout, style, false, flag);
   }

   public final int addLinkButtonWithIds(int id, String title, TreeNode node, int kind, int layout, int style) {
      // Like addLinkButtonTimed, but passes 3 as the index argument.
      return this.addButtonTimed(id, title, node, kind, 3L, layout, style);
   }

   public final int addSimpleLabel(int id, String text) {
      return this.addLabel(id, AppConstants.STYLE_LABEL, text);
   }

   /**
    * Labels are never counted, so this and the other label adders always return -1 and never
    * advance the counter.
    */
   public final int addLabel(int id, int style, String text) {
      this.addItem(new MultiLineTextItem(0, id, style, text), false);
      return -1;
   }

   /**
    * The caller's anchor is stored in headerHeight before the item is added. Unlike addLabelAlt,
    * the frame style comes before the text style in this signature.
    */
   public final int addLabelItem(int id, int frameStyle, int textStyle, String text, int anchor) {
      MultiLineTextItem item = new MultiLineTextItem(frameStyle, id, textStyle, text);
      item.headerHeight = anchor;
      this.addItem(item, false);
      return -1;
   }

   public final int addLabelAlt(int id, int textStyle, int frameStyle, String text) {
      this.addItem(new MultiLineTextItem(frameStyle, id, textStyle, text), false);
      return -1;
   }

   /**
    * Selectors are uncounted and always return -1.
    */
   public final int addSelector(int itemId, int x, int y, String label, LazyImage icon, int[] candidateIds, String[] candidateLabels) {
      this.addItem(new IconTextItem(itemId, x, y, false, label, icon, candidateIds, candidateLabels), false);
      return -1;
   }

   public final int addSelectorWithTwo(int itemId, int field1, int field2, String label, LazyImage icon, int[] candidateIds, String[] candidateLabels, LazyImage extraIcon) {
      this.addItem(new IconItem2(itemId, field1, field2, false, label, icon, candidateIds, candidateLabels, extraIcon), false);
      return -1;
   }

   /**
    * Counted, so the item uses up an index, but no index is returned. node must not be null,
    * because its name and value are read.
    */
   public final void addPanel(int id, TreeNode node, String image, int frameStyle, int textStyle, boolean flag, int x, int y) {
      this.addItem(new IconLabel(frameStyle, id, textStyle, node.name, node.value, image, flag, x, y), true);
   }

   /**
    * Shows the node's name and value. The index comes from the counted add.
    */
   public final int addIconItem(int itemId, TreeNode treeNode, int left, int top) {
      MultiLineTextItem item = new MultiLineTextItem(left, itemId, top, treeNode.name, treeNode.value, true);
      return this.addItem(item, true);
   }

   public final void addPanelWithAi(int id, TreeNode node, LazyImage image, int frameStyle, int textStyle) {
      this.addItem(new IconLabel(frameStyle, id, textStyle, node.name, node.value, image, true), true);
   }

   public final void addPanelWithStrings(int id, TreeNode node, String[] images, int frameStyle, int textStyle) {
      this.addItem(new IconLabel(frameStyle, id, textStyle, node.name, node.value, images, true), true);
   }

   /**
    * Animated images are counted, but no index reaches the caller.
    */
   public final void addAnimItem(int id, LazyImage image, int frame, int style) {
      this.addItem(new AnimatedImageItem(id, image, frame, style), true);
   }

   public final void addAnimItemTimed(int id, LazyImage image, int frame, int style, int x, int y, byte anchor) {
      // Same item as addAnimItem, placed at x and y with the given anchor.
      this.addItemAt(new AnimatedImageItem(id, image, frame, style), true, x, y, anchor);
   }

   public final void addTextItemSimple(int id, String path, int frame, int style) {
      this.addItem(new AnimatedImageItem(id, path, frame, style), true);
   }

   public final void addTextBox(int id, String title, String[] options, String value, int layout, boolean editable, String hint, boolean allowEmpty, boolean readOnly) {
      // Builds a spinner-styled MenuImageButton from the options and the current value. It is
      // counted, but the index is not returned.
      this.addItem(new MenuImageButton(id, title, AppConstants.STYLE_SPINNER, layout, options, value, editable, hint, allowEmpty, readOnly), true);
   }

   public final int addTextPair(int id, String label, String title, TreeNode node, boolean editable, int layout) {
      // Fills in true for selectFirst, so an empty node value falls back to the first entry.
      return this.addTextPairFlag(id, label, title, node, editable, layout, true);
   }

   public final int addTextPairSimple(int id, String label, TreeNode node, boolean editable, int layout, boolean selectFirst) {
      // Uses the label as the list title as well.
      return this.addTextPairEx(id, label, label, node, editable, selectFirst, layout);
   }

   public final int addTextPairFlag(int id, String label, String title, TreeNode node, boolean editable, int layout, boolean selectFirst) {
      // Only reorders the arguments for addTextPairEx: selectFirst moves before layout.
      return this.addTextPairEx(id, label, title, node, editable, selectFirst, layout);
   }

   /**
    * A non-empty label adds an uncounted caption with id -1 before the list, swaps in
    * LAYOUT_FIELD, and picks the OptionList constructor that takes STYLE_LIST. The returned index
    * is the list's own counted index.
    */
   public final int addTextPairEx(int id, String label, String title, TreeNode node, boolean editable, boolean selectFirst, int layout) {
      MultiLineTextItem desc = null;
      // Serves only as a marker: it is non-zero exactly when a caption was added, and it selects
      // the constructor below.
      int descHeight = 0;

      if (label != null && label.length() > 0) {
         desc = new MultiLineTextItem(-1, AppConstants.STYLE_LABEL, label);
         desc.loadLayout(AppConstants.LAYOUT_LABEL);
         this.addItem(desc, false);
         layout = AppConstants.LAYOUT_FIELD;
         descHeight = AppConstants.STYLE_LABELED_LIST;
      }

      OptionList optionList;

      if (descHeight == 0) {
         optionList = new OptionList(id, editable, title);
      } else {
         optionList = new OptionList(id, AppConstants.STYLE_LIST, title,
            editable);
      }

      optionList.loadLayout(layout);
      if (node != null) {
         // Every child value must be non-null, since equals is called on it. The child whose value
         // matches node.value overwrites node.name, so the caller's node ends up holding the
         // matching display text.
         for (int i = 0; i < node.getChildCount(); ++i) {
            optionList.addItem(node.getChild(i).value, node.getChild(i).name);
            if (node.getChild(i).value.equals(node.value)) {
               node.name = node.getChild(i).name;
            }
         }
         // After the loop, name holds the matched child's text. With children (a, "Alpha") and (b,
         // "Beta") and value "b", the list shows "Beta" with value b.
         if (node.name != null) {
            optionList.setText(node.name);
         }
         if (node.value != null) {
            optionList.setValue(node.value);
         }
      }
      // The first entry is shown only when selectFirst is set and no node value exists; an
      // existing value is always kept.
      if (selectFirst && (node == null || node.value == null)) {
         optionList.setValue(optionList.getItemValue(0));
         optionList.setText(optionList.getItemText(0));
      }
      if (desc != null) {
         // Ties the caption to the list, as addTimedButtonCore does for fields.
         optionList.childScreen = desc;
      }
      return this.addItem(optionList, true);
   }

   public final int addPItem(int id, String text, int value) {
      // Numeric and string values share one style and layout. The item is counted.
      return this.addItem(new WeatherOverlayItem(id, AppConstants.STYLE_VALUE, AppConstants.LAYOUT_VALUE, text, value), true);
   }

   public final int addPItemStr(int id, String text, String value) {
      return this.addItem(new WeatherOverlayItem(id, AppConstants.STYLE_VALUE, AppConstants.LAYOUT_VALUE, text, value), true);
   }

   /**
    * The map is counted in the container first and only then appended as an item host. The
    * returned index is the container index.
    */
   public final int addDt(MapScreen map) {
      int index = this.addItem(map, true);
      this.screen.appendHost((ItemHost)map);
      return index;
   }

   /**
    * host must also be a Widget2, or the cast throws before anything is added.
    */
   public final int addFromAz(ItemHost host) {
      int index = this.addItem((Widget2)host, true);
      this.screen.appendHost(host);
      return index;
   }

   public final int addItem(ScaleBarItem item) {
      return this.addItem(item, true);
   }

   public final int addItem(MapMarker marker) {
      // Every marker is given a fixed headerHeight of 3 before it is counted.
      marker.headerHeight = 3;
      return this.addItem(marker, true);
   }

   public final int addBItem(TimedItem timedItem) {
      // Item 2000 is passed to resetScreen before the new timed item is added, after its cleanup
      // (which gives back the centre key a notice with options bound).
      Widget2 shown;
      if ((shown = findItem(2000)) instanceof TimedItem) {
         ((TimedItem)shown).markShown();
         ((TimedItem)shown).cleanup();
      }
      // Called after the old item's cleanup, so the old item finishes its own teardown first.
      this.removeItemById(2000);
      // The timed item shares headerHeight 9 with the idle screen set up in refreshTimer().
      timedItem.headerHeight = 9;
      int result = addItem(timedItem, true);
      Widget2 widgetMenu;

      // While the new item reports an active screen, the footer bar 2006 is hidden. Nothing here
      // shows it again.
      if (timedItem.isActiveScreen() && (widgetMenu = findItem(2006)) != null) {
         widgetMenu.visible = false;
      }
      // dismissOnClose shows the item directly and skips host registration. Otherwise a pending
      // item is registered as a host, and option data adds a -1999 menu on layer -72 with the
      // centre key bound to the item.
      if (timedItem.dismissOnClose) {
         // If menu 120 is missing or of another type, the cast or the call throws and the
         // exception is swallowed. The discard in the same block is then skipped as well.
         try {
            ((SimpleMenuItem)this.screen.menuBar.findChild(120)).resetScroll();
            this.screen.discard(120);
         } catch (Exception e) {
         }

         this.screen.show((ItemHost)timedItem, false);
         this.screen.invalidate();
      } else if (timedItem.pending) {
         try {
            ((SimpleMenuItem)this.screen.menuBar.findChild(120)).resetScroll();
            this.screen.discard(120);
         } catch (Exception e) {
         }

         this.screen.appendHost((ItemHost)timedItem);
         if (timedItem.optionData != null) {
            this.screen.pushToLayer(-72, this.screen.createMenu(-1999, "", timedItem.optionData, AppConstants.STYLE_NOTIFY,
               AppConstants.STYLE_MESSAGE, 0, true, timedItem.getMenuIcon(true), timedItem));
            this.screen.addCommand(KeyConstants.centerCode, timedItem);
         }
      }
      // Requires menu -1999 to be in the menu bar, as the optionData branch creates it. Otherwise
      // getActionId runs on null and throws out of this method.
      if (timedItem.subActive) {
         SimpleMenuItem subMenuItem;
         subMenuItem = (SimpleMenuItem)this.screen.menuBar.findChild(-1999);
         subMenuItem.getActionId();
         this.screen.show((ItemHost)subMenuItem, false);
      }
      return result;
   }

   public final void removeItemById(int id) {
      // Only hands the id to the screen's findItemById and keeps no result. hideIdle,
      // hideCountdown, hideEr and setOverlay(false) all go through here.
      this.screen.findItemById(id);
   }

   public final void refreshTimer() {
      // The idle screen's mode follows whether settings.flags equals exactly 1.
      boolean altStyle = MainScreenManager.getInstance().game.settings.flags == 1;
      this.screen.findItemById(2001);
      // The loading screen is rebuilt only when it is missing or when the network traffic option (flags) has switched
      // between 1 and any other value. Otherwise the same instance is shown again.
      if (this.idleScreen == null || altStyle != this.idleScreen.showMemory) {
         this.idleScreen = new LoadingScreen(2001, altStyle);
      }
      // Set on each call, including when a cached instance is shown again.
      this.idleScreen.headerHeight = 9;
      this.screen.show(this.idleScreen, false);

   }

   public final void hideIdle() {
      this.removeItemById(2001);
   }

   public final void showCountdown(int value) {
      // Countdowns are uncounted, and hideCountdown looks them up by the fixed id 2009.
      this.addItem(new FrameSpinner(2009, value), false);
   }

   public final void hideCountdown() {
      this.removeItemById(2009);
   }

   public final void setOverlay(boolean shown) {
      // The flag is kept even when hiding, because resetAll and handleEvent read it.
      this.overlayShown = shown;
      if (shown) {
         this.screen.show(sharedOverlay, false);
      } else {
         this.removeItemById(2002);
      }
   }

   public final int addShowCall(boolean isRefresh) {
      // Counted form 2008, built from the game's current callInfo.
      return this.addItem(new LocationSettingsForm(2008, isRefresh, MainScreenManager.getInstance().game.callInfo), true);
   }

   //显示快捷菜单
   public final int showShortcutMenu(int mode, int selection) {
      // The map's refresh is suppressed first (the menu covers it); closeMenu clears it again.
      MainScreenManager.getInstance().game.routeManager.suppressRefresh = true;
      Widget2 item;
      // In builds with a shortcut button, entry button 2016 is disabled and hidden while the panel
      // is open. closeMenu enables and shows it again.
      if (AppConfig.hasShortcutButton() && (item = this.findItem(2016)) != null) {
         item.disable();
         item.visible = false;
      }

      // The constructor gets mode, and the mode field is then overwritten with selection.
      ChoiceItem choice = new ChoiceItem(2013, mode, this);
      choice.mode = selection;
      int index = this.addItem(choice, true);
      // Toggle 2014 is activated in shortcut-button builds. In other builds its image is swapped
      // for the close image, and closeMenu reverses both.
      if ((item = this.screen.menuBar.findChild(2014)) != null) {
         if (AppConfig.hasShortcutButton()) {
            item.activate();
         } else {
            ((AnimatedImageItem)item).setImages(new String[]{"app/shortCutMenu_close_btn.png"});
         }
      }

      // The panel is also registered as a host and takes the centre key while open (its
      // getActionId presses fire in it), which closeMenu detaches.
      this.screen.appendHost((ItemHost)choice);
      this.screen.addCommand(KeyConstants.centerCode, choice);
      // Uses SimpleMenuItem.clsComboLabel, which is set in loadStrings.
      this.showNotice(2015, SimpleMenuItem.clsComboLabel);
      return index;
   }

   /**
    * Undoes showShortcutMenu in roughly reverse order. It restores map refresh and button 2016,
    * unbinds the centre key, resets toggle 2014, saves the panel's tab, and then refreshes the
    * current screen.
    */
   public final void closeMenu() {
      MainScreenManager.getInstance().game.routeManager.suppressRefresh = false;
      Widget2 item;
      if (AppConfig.hasShortcutButton() && (item = this.findItem(2016)) != null) {
         item.enable();
         item.visible = true;
      }

      this.removeLayer(KeyConstants.centerCode);
      if ((item = this.screen.menuBar.findChild(2014)) != null) {
         if (AppConfig.hasShortcutButton()) {
            item.deactivate();
         } else {
            ((AnimatedImageItem)item).setImages(new String[]{"app/shortCutMenu_open_btn.png"});
            // Applies the toggle's own base id again after its image has been replaced.
            item.setBaseId(item.getBaseId());
         }
      }

      // The tab is saved only when 2013 is a ChoiceItem. A widget of another type throws
      // ClassCastException, which is swallowed, and the removal below still runs.
      try {
         ChoiceItem panel;
         if ((panel = (ChoiceItem)this.findItem(2013)) != null) {
            panel.saveSelectedTab();
         }
      } catch (Exception e) {
      }

      this.removeItemById(2013);
      MainScreenManager.getInstance().currentScreen.refresh();
   }

   public final void showShortcutAnim(int headerHeight) {
      // Counted entry button 2016, the one that showShortcutMenu and closeMenu toggle. The caller
      // sets its headerHeight.
      ShortcutMenuScreen shortcutsEntry = new ShortcutMenuScreen(2016, AppConstants.STYLE_SHORTCUT, AppConstants.LAYOUT_SHORTCUT, true);
      shortcutsEntry.headerHeight = headerHeight;
      this.addItem(shortcutsEntry, true);
   }

   public final int addCw(boolean flag) {
      int itemIndex = 0;
      // Counted, and returns the index of NavigationScreen 2010.
      return this.addItem(new NavigationScreen(2010, flag), true);
   }

   public final int addEr(boolean flag) {
      // Uncounted, so it always returns -1.
      return this.addItem(new LocationPanel(2012, flag), false);
   }

   public final void hideEr() {
      this.removeItemById(2012);
   }

   public final void setLayerZ(int layer, int id) {
      // Binds an empty placeholder item with the given id to the layer's key code. removeLayer
      // undoes this with removeCommand.
      MultiLineTextItem placeholder = new MultiLineTextItem(id, 0, "", true);
      this.screen.addCommand(layer, placeholder);
   }

   public final void removeLayer(int layer) {
      this.screen.removeCommand(layer);
   }

   public final void loadStrings() {
      // These labels are static and shared by every instance, and they keep their text until the
      // next call. "ClsCombo" and "BSelect" feed both OptionList and SimpleMenuItem.
      OptionList.OTHER_LABEL = Localizer.getInstance().getString("Othr");
      InputScreen.okLabel = Localizer.getInstance().getString("BOk");
      InputScreen.cancelLabel = Localizer.getInstance().getString("CommandCncl");
      OptionList.CLOSE_LABEL = Localizer.getInstance().getString("ClsCombo");
      OptionList.SELECT_LABEL = Localizer.getInstance().getString("BSelect");
      SimpleMenuItem.clsComboLabel = Localizer.getInstance().getString("ClsCombo");
      SimpleMenuItem.bSelectLabel = Localizer.getInstance().getString("BSelect");
      // Loads the key codes as well, so this one call prepares both labels and keys.
      KeyConstants.loadKeyCodes();
   }

   /**
    * With the header record's byte 2 equal to 1, the height is byte 3 as a percentage of
    * getScreenHeight(): target 320 and value 10 give 32. Otherwise it adds the message font height,
    * spacings 8, 4, 10 and 6 of both the header and message layouts, and each border twice. Font
    * 16, eight spacings of 2 and two borders of width 1 give 16 + 16 + 4 = 36.
    */
   public static int computeHeight() {
      BaseRecord record;
      // A missing header record falls through to the layout-based sum.
      if ((record = AppConstants.getInstance().getRecord(AppConstants.RECORD_HEADER)) != null && record.getByte((byte)2) == 1) {
         // Multiplies before dividing, so truncation happens only once: height 333 at 10 percent
         // gives 3330 / 100 = 33.
         return MainScreenManager.getScreenHeight() * record.getInt((byte)3) / 100;
      } else {
         LayoutNode header = AppConstants.getInstance().getLayout(AppConstants.STYLE_HEADER);
         LayoutNode message;
         int height = (message = AppConstants.getInstance().getLayout(AppConstants.STYLE_MESSAGE)).getFontHeight() + header.getSpacing((byte)8) + header.getSpacing((byte)4) + header.getSpacing((byte)10) + header.getSpacing((byte)6) + message.getSpacing((byte)8) + message.getSpacing((byte)4) + message.getSpacing((byte)10) + message.getSpacing((byte)6);
         if (message.getBorder() != null) {
            height += message.getBorder().secondarySize * 2;
         }

         if (header.getBorder() != null) {
            height += header.getBorder().secondarySize * 2;
         }

         return height;
      }
   }

   /**
    * Returns 2 when there is no footer, or when the footer record's byte 2 is neither 4 nor 1.
    * Mode 4 sums the footer layouts as computeHeight does. Mode 1 takes byte 3 as a percentage of
    * getScreenHeight(), so 8 of 400 gives 32. The record is read without a null check whenever a
    * footer exists.
    */
   private int computeBottomHeight() {
      int height = 2;
      // Without a footer the fixed minimum of 2 is returned.
      if (this.screen != null && this.screen.footer != null) {
         BaseRecord record = AppConstants.getInstance().getRecord(AppConstants.RECORD_FOOTER);
         if (record.getByte((byte)2) == 4) {
            LayoutNode footer = AppConstants.getInstance().getLayout(AppConstants.STYLE_FOOTER);
            LayoutNode footerLabel = AppConstants.getInstance().getLayout(AppConstants.STYLE_FOOTER_LABEL);
            int total = footer.getFontHeight() + footer.getSpacing((byte)8) + footer.getSpacing((byte)4) + footer.getSpacing((byte)10) + footer.getSpacing((byte)6) + footerLabel.getSpacing((byte)8) + footerLabel.getSpacing((byte)4) + footerLabel.getSpacing((byte)10) + footerLabel.getSpacing((byte)6);
            if (footerLabel.getBorder() != null) {
               total += footerLabel.getBorder().secondarySize * 2;
            }

            if (footer.getBorder() != null) {
               total += footer.getBorder().secondarySize * 2;
            }

            height = total;
         } else if (record.getByte((byte)2) == 1) {
            int percent = record.getInt((byte)3);
            // Integer division rounds down: 8 percent of 401 gives 3208 / 100 = 32.
            height = percent * MainScreenManager.getScreenHeight() / 100;
         }

         return height;
      } else {
         return 2;
      }
   }

   public final void setLayerIndex(int layout) {
      // Does nothing when the screen has no footer.
      if (this.screen.footer != null) {
         this.screen.footer.loadLayout(layout);
      }

   }

   public final void setMode(boolean modal) {
      this.screen.modal = modal;
   }

   public final MapNumbersPanel getInfoPanel() {
      // Each call adds a new uncounted panel 2005 and returns it so the caller can fill it.
      MapNumbersPanel container = new MapNumbersPanel(2005);
      this.addItem(container, false);
      return container;
   }

   public final boolean isChecked() {
      Widget2 item;
      // Reports whether menu 120 is expanded. It gives false when that id is missing or is not a
      // SimpleMenuItem.
      return (item = this.findItem(120)) != null && item instanceof SimpleMenuItem ? ((SimpleMenuItem)item).expanded : false;
   }

   public final void setLayerZOrder(int order) {
      if (this.screen != null) {
         // Limits how many items the container places in one column.
         this.screen.container.maxPerColumn = order;
      }

   }

   /**
    * Despite the parameter name, true turns border suppression off and false turns it on. The
    * screen is changed first and then the footer, if one exists.
    */
   public final void setVisible(boolean active) {
      if (this.screen != null) {
         if (active) {
            this.screen.suppressBorderOff();
            if (this.screen.footer != null) {
               this.screen.footer.suppressBorderOff();
               return;
            }
         } else {
            this.screen.suppressBorderOn();
            if (this.screen.footer != null) {
               this.screen.footer.suppressBorderOn();
               return;
            }
         }

      }
   }

   public final void setVisibleF(boolean paused) {
      // Hands the flag straight to the screen's pause state.
      this.screen.setPaused(paused);
   }

   public final void activateLayer(int id) {
      Widget2 item;
      if ((item = this.findItem(id)) != null) {
         // Missing ids are ignored in activateLayer and deactivateLayer alike.
         item.activate();
      }
   }

   public final void deactivateLayer(int id) {
      Widget2 item;
      if ((item = this.findItem(id)) != null) {
         item.deactivate();
      }
   }

   public final boolean isActive(int id) {
      Widget2 item;
      // False when the id is missing. Otherwise it is whatever the widget's intersects() returns.
      return (item = this.findItem(id)) != null && item.intersects();
   }


   public final HitResult getPositionResult(int x, int y) {
      try {
         LayoutContainer bar;
         AnimatedImageItem icon;
         // A tap on icon 2004 inside footer bar 2006 returns HitResult(1166, 0, -1) while
         // iconTapEnabled, bypassing pressAt. A missing bar or icon, or a widget of another type,
         // throws, and the tap falls through to pressAt.
         if ((icon = (AnimatedImageItem) (bar = (LayoutContainer) this.findItem(2006)).findChild(2004)).containsPoint(x, y)
            && MainScreenManager.getInstance().game.iconTapEnabled) {
            return new HitResult(1166, 0, -1);
         }
      } catch (Exception e) {
      }
      // Every tap that does not hit the footer icon is resolved by the screen's own target search.
      return this.screen.findTarget(x, y);
   }

   public final HitResult checkPosition(int x, int y, HitResult previous) {
      // Hands the earlier hit to the screen so that a drag can be related to it.
      return this.screen.dragAt(x, y, previous);
   }

   public final HitResult checkPositionAlt(int x, int y, HitResult previous) {
      // Release counterpart of checkPosition, also given the earlier hit.
      return this.screen.releaseAt(x, y, previous);
   }

   public final HitResult getPositionAt(int x, int y) {
      return this.screen.findChildAt(x, y);
   }

   public final void moveLayer(int offset) {
      this.screen.moveBy(offset);
   }

   /**
    * Ids 120, 121, 122 and 127 map to the centre, right, left and left-slot soft keys. The key's
    * command is unbound and its disabled flag is set. Other ids, or a missing menu bar, change
    * nothing.
    */
   public final void setFlagOn(int id) {
      if (this.screen.menuBar == null) {
         return;
      }
      switch (id) {
         case 120:
            this.screen.menuBar.removeCommand(KeyConstants.centerCode);
            this.screen.centerDisabled = true;
            break;
         case 121:
            this.screen.menuBar.removeCommand(KeyConstants.rightCode);
            this.screen.rightDisabled = true;
            break;
         case 122:
            this.screen.menuBar.removeCommand(KeyConstants.leftCode);
            this.screen.leftCodeDisabled = true;
            break;
         case 127:
            this.screen.menuBar.removeCommand(KeyConstants.leftSlot);
            this.screen.leftSlotDisabled = true;
      }

   }

   /**
    * Binds the menu-bar child with this id back to its key and clears the disabled flag. If the
    * child is missing, it returns before the flag is touched, so the key stays disabled.
    */
   public final void setFlagOff(int id) {
      if (this.screen.menuBar != null) {
         Widget2 item;
         if ((item = this.screen.menuBar.findChild(id)) == null) {
            return;
         }
         switch (id) {
            case 120:
               this.screen.menuBar.addCommand(KeyConstants.centerCode, item);
               this.screen.centerDisabled = false;
               break;
            case 121:
               this.screen.menuBar.addCommand(KeyConstants.rightCode, item);
               this.screen.rightDisabled = false;
               break;
            case 122:
               this.screen.menuBar.addCommand(KeyConstants.leftCode, item);
               this.screen.leftCodeDisabled = false;
               break;
            case 127:
               this.screen.menuBar.addCommand(KeyConstants.leftSlot, item);
               this.screen.leftSlotDisabled = false;
         }
      }
   }

   // 读取参数，设定属性值
   public final void updateMenuItem(int id, TreeNode node) {
      Widget2 item;
      OptionList list;
      // A container widget with this id must be an OptionList. Another type throws
      // ClassCastException, which is swallowed, and nothing is updated. Entries are appended after
      // the node's text and value are set. Missing text or value then falls back to the first
      // entry, and a null node never reaches this point.
      if (this.screen != null && node != null && (item = this.screen.container.findChild(id)) != null) {
         try {
            (list = (OptionList)item).computeHeight2();
            if (node.name != null) {
               list.setText(node.name);
            }

            if (node.value != null) {
               list.setValue(node.value);
            }

            for(int i = 0; i < node.getChildCount(); ++i) {
               list.addItem(node.getChild(i).value, node.getChild(i).name);
            }

            if (node == null || node.name == null) {
               list.setText(list.getItemText(0));
            }

            if (node == null || node.value == null) {
               list.setValue(list.getItemValue(0));
            }

         } catch (ClassCastException e) {
         }
      } else if (this.screen != null && node != null) {
         // A menu of the menu bar (120, 122) keeps its label and soft key; its entries are refilled.
         this.updateTextItem(id, node);
      }
   }

   public final int getMenuLabel() {
      // Integer.MIN_VALUE stands for no screen. getScreenState and getAvailableHeight use the same
      // sentinel.
      return this.screen != null ? this.screen.computeWidth() : Integer.MIN_VALUE;
   }

   public final int getScreenState() {
      // Reports the global screen height, not one measured from this controller's screen.
      return this.screen != null ? MainScreenManager.getScreenHeight() : Integer.MIN_VALUE;
   }

   // 等于可用区域高度
   public final int getAvailableHeight() {
      if (this.screen != null && this.screen.container != null) {
         // Screen height minus header height, e.g. 320 - 36 = 284. The footer height is taken off
         // only when footer.headerHeight is 0, e.g. 284 - 32 = 252.
         int height = this.getScreenState() - computeHeight();
         if (this.screen.footer != null && this.screen.footer.headerHeight == 0) {
            height -= this.computeBottomHeight();
         }

         return height;
      } else {
            return Integer.MIN_VALUE;
         }
      }

   /**
    * Reloads the layout constants before updateLayout runs, so the footer icon is placed using the
    * new sizes. The screen must exist, because findChild is called on it even when setSize was
    * skipped.
    */
   public final void resetLayout(int width, int height) {
      if (this.screen != null) {
         this.screen.setSize(width, height);
      }

      AppConstants.reload();
      this.clearCache();
      Widget2 idle;
      if ((idle = this.screen.findChild(2001)) != null) {
         // A widget 2001 that is not a LoadingScreen throws ClassCastException, which is
         // swallowed; only the bar update is skipped.
         try {
            ((LoadingScreen)idle).updateBar();
         } catch (Exception e) {
         }
      }

      // Clears the static camera image, so the next use has to load it again at the new size.
      SpeedCameraMarker.cameraImage = null;
      this.updateLayout();
   }

   public final void showTextMessage(String text) {
      // A null message is shown in mono mode. Any other text, including an empty string, is not.
      if (text == null) {
         this.showTextMessageFlagged(0, text, true);
      } else {
         this.showTextMessageFlagged(0, text, false);
      }
   }

   /**
    * With a style given, the footer and the message share it. With style 0, empty text gives style
    * 0, and other text gives the footer style to the footer and the footer-label style to the
    * message. A new icon bar 2006 is built on each call and appended to the footer.
    */
   public final void showTextMessageFlagged(int style, String text, boolean isMono) {
      int iconY;
      int labelY;
      if (style != 0) {
         labelY = iconY = style;
      } else {
         labelY = UnitFormatter.isEmpty(text) ? 0 : AppConstants.STYLE_FOOTER;
         iconY = UnitFormatter.isEmpty(text) ? 0 : AppConstants.STYLE_FOOTER_LABEL;
      }

      boolean nativeShortMsg = AppConfig.supportsShortMessages();
      // The footer is prepared with labelY, and the fixed ids of the old message, icon bar and
      // info label are passed to findItemById before new ones are appended.
      this.screen.prepareFooter(labelY, text, isMono).findItemById(-81);
      this.screen.footer.findItemById(2006);
      if (nativeShortMsg) {
         this.screen.footer.findItemById(2011);
      }

      LayoutContainer parentContainer = new LayoutContainer(2006, 0, AppConstants.LAYOUT_ICON_BAR, false);
      if (this.iconPath != null) {
         AnimatedImageItem pathIcon = new AnimatedImageItem(2004, this.iconPath, 0, AppConstants.STYLE_DEFAULT);
         // The icon sits 7% of getScreenWidth() from the left and is centred in the footer height minus
         // its border. Width 240 gives x 16. Footer 40, border 2 and icon 16 give y (40 - 2 - 16)
         // / 2 = 11. The bar is exactly as wide as the inset plus the icon.
         int iconX = 7 * MainScreenManager.getScreenWidth() / 100;
         int iconYPos = (this.computeBottomHeight() - KeyConstants.getBorderHeight() - pathIcon.computeHeight()) / 2;
         parentContainer.width = iconX + pathIcon.computeWidth();
         parentContainer.addItemAt(pathIcon, iconX, iconYPos, (byte)3);
      }

      this.screen.footer.appendItem((Widget2)parentContainer);
      // Empty or null text adds no message item, so only the icon bar is shown.
      if (!UnitFormatter.isEmpty(text)) {
         // The info label is added only on platforms with short messages and only outside mono
         // mode. Its width is taken from the icon bar that was just appended.
         if (nativeShortMsg && !isMono) {
            if (this.infoLabel == null) {
               this.infoLabel = new MultiLineTextItem(AppConstants.STYLE_INFO, 2011, 0, "");
               this.infoLabel.width = this.findItem(2006).computeWidth();
            }
            this.screen.footer.appendItem(this.infoLabel);
         }

         MultiLineTextItem msgItem = new MultiLineTextItem(AppConstants.STYLE_FOOTER_TEXT, -81, iconY, text);
         // True when the caller passed a non-zero style, because then both values come from that
         // style.
         if (labelY == iconY) {
            msgItem.activate();
         }

         this.screen.footer.appendItem(msgItem);
      }

   }

   /**
    * Stores the path first, so any rebuild below uses it. If there is no footer or no icon bar
    * 2006, only the path is stored.
    */
   public final void setPrimaryText(String path) {
      this.iconPath = path;
      Object spare = null;
      Object spareText = null;
      Object spareIcon = null;
      LayoutContainer footer;
      LayoutContainer iconBar;
      if ((footer = this.screen.footer) != null && (iconBar = (LayoutContainer)this.screen.footer.findChild(2006)) != null) {
         Widget2 icon;
         // With an existing icon and a non-null path, only the image is swapped. Otherwise the
         // whole footer is rebuilt with the current message text of -81, expanded or collapsed as it is.
         if ((icon = iconBar.findChild(2004)) != null && path != null) {
            ((AnimatedImageItem)icon).setImages(new String[]{path});
         } else {
            Widget2 message = this.screen.footer.findChild(-81);
            String text = message != null ? message.getText() : null;
            // Mono when there is no current text or the top bar is expanded.
            this.showTextMessageFlagged(0, text, text == null || this.screen.isTopBarExpanded());
         }

      }
   }

   /**
    * Recomputes the icon bar geometry that showTextMessageFlagged sets up, for the bar that
    * already exists. Width 320 gives an inset of 7 * 320 / 100 = 22. A missing bar or icon, or a
    * wrong type, throws and is swallowed, so nothing moves.
    */
   private void updateLayout() {
      try {
         LayoutContainer bar;
         Widget2 barWidget = bar = (LayoutContainer)this.findItem(2006);
         AnimatedImageItem icon = (AnimatedImageItem) bar.findChild(2004);
         int iconX = 7 * MainScreenManager.getScreenWidth() / 100;
         barWidget.width = iconX + icon.computeWidth();
         icon.posX = iconX;
         icon.posY = (this.computeBottomHeight() - KeyConstants.getBorderHeight() - icon.computeHeight()) / 2;
         if (this.infoLabel != null) {
            this.infoLabel.width = barWidget.computeWidth();
         }

      } catch (Exception e) {
      }
   }

   /**
    * True while the resource cache is showing or while the screen has pending work.
    */
   public final boolean hasContent() {
      int hit = 0;
      if (MainScreenManager.getInstance().game.getResourceCache().isShowing()) {
         hit = 1;
      }
      boolean any = this.screen.hasPending();
      return hit != 0 || any;
   }

   public final void refreshTimer(boolean isRefresh) {
      long now = System.currentTimeMillis();
      // Throttled to one update per 15 seconds unless forced. With a last update at 10000, a call
      // at 24000 is skipped (14000 is not over 15000), and a call at 25001 runs.
      if (isRefresh || now - this.lastUpdateTime > 15000L) {
        try {
          // The time is recorded before the lights calls. A call that throws is swallowed, and the
          // next unforced attempt still waits another 15 seconds.
          this.lastUpdateTime = System.currentTimeMillis();
          if (AppConfig.isVerbose()){
            // In verbose mode the lights are set to 0 first, and then to the chosen level.
            DeviceConfig.setLights(0);
          }
          DeviceConfig.setLights(MainScreenManager.getInstance().game.settings.pageSizeChoice);
        } catch (Throwable e) {
        }
      }
   }

   public final void handleEvent(Painter g) {
      if (this.screen != null) {
         if (this.overlayShown) {
            // The overlay is refreshed before the screen draws, so each frame shows current
            // overlay data.
            sharedOverlay.refresh();
         }
         this.screen.draw(g);
      }
   }

   public final void showDefault(int id, String text) {
      // Pushed to layer -72. Null text is shown as "".
      this.screen.pushToLayer(-72, new MultiLineTextItem(AppConstants.STYLE_NOTICE, id, AppConstants.STYLE_MESSAGE, text == null ? "" : text));
   }

   public final void showNotify(int id, String text) {
      // AppConfig.getPlatform() must not be null. On "blackberry" the notice is wrapped in a new
      // menu with id 120, kept in blackberryMenu and replacing any previous one. Elsewhere it goes
      // straight to layer -71. Null text shows as "".
      if (!AppConfig.getPlatform().equals("blackberry")) {
         this.screen.pushToLayer(-71, new InfoDialog(AppConstants.STYLE_NOTIFY, id, AppConstants.STYLE_MESSAGE, text == null ? "" : text));
         return;
      }
      this.blackberryMenu = new SimpleMenuItem(AppConstants.STYLE_NOTIFY, 120, "", AppConstants.STYLE_MESSAGE, false, null, null, 0);
      this.blackberryMenu.addItem(new MultiLineTextItem(id, AppConstants.STYLE_MENU_ENTRY, text, new Integer(id), true));
      this.screen.pushToLayer(-71, this.blackberryMenu);
   }

   public final void showNotice(int id, String text) {
      // Always goes to layer -73, and text is passed as given, without the null-to-"" change. On
      // blackberry the entry is also added to the menu from the last showNotify, if one exists.
      this.screen.pushToLayer(-73, new InfoDialog(AppConstants.STYLE_WARNING, id, AppConstants.STYLE_MESSAGE, text));
      if (AppConfig.getPlatform().equals("blackberry") && this.blackberryMenu != null) {
         this.blackberryMenu.addItem(new MultiLineTextItem(id, AppConstants.STYLE_MENU_ENTRY, text, new Integer(id), true));
      }
   }

   /**
    * A node turns the alert into a menu on layer -71. Without one, it falls back to showNotify.
    */
   public final void showAlert(int id, String text, TreeNode node) {
      if(node != null) {
         this.screen.showMenu(-71, id, text, node);
      } else {
         this.showNotify(id, text);
      }
   }

   public final void updateMessage(int id, String text, TreeNode node) {
      if (node != null) {
         // With no menu open, the screen updates its menu. Otherwise the menu-bar menu with this
         // id is refilled and its text set; a missing id does nothing.
         if (!this.screen.isMenuOpen()) {
            this.screen.updateMenu(id, text, node);
         } else {
            MultiLineTextItem item;
            if ((item = this.updateTextItem(id, node)) != null) {
               item.setText(text);
            }

         }
      } else {
         this.showNotify(id, text);
      }
   }

   public final void showMessage(int id, String text, TreeNode node) {
      if (node != null) {
         // Same as showAlert, but on layer -72.
         this.screen.showMenu(-72, id, text, node);
      } else {
         this.showNotify(id, text);
      }
   }

   public final void showWarning(int id, String text, TreeNode node) {
      // Without a node nothing is shown; there is no notify fallback.
      if (node != null) {
         this.screen.showMenu(-74, id, text, node);
      }

   }

   public final void showMessageFlag(int id, String text, boolean flag) {
      // Pushed as an image-style notice on layer -73.
      AnimatedImageItem item = new AnimatedImageItem(id, text, AppConstants.STYLE_NOTICE, flag);
      this.screen.pushToLayer(-73, item);
   }

   public final void updateItemText(int id, TreeNode treeNode) {
      if (this.screen != null) {
         Widget2 item;
         // Searches the container and then the footer. treeNode must not be null when a widget is
         // found.
         if ((item = this.screen.container.findChild(id)) == null && this.screen.footer != null) {
            item = this.screen.footer.findChild(id);
         }

         if (item != null) {
            item.setText(treeNode.name);
            item.setValue(treeNode.value);
         }

      }
   }

   public final void setSelectedItem(Widget2 y) {
      // Hands the given widget to the container to be selected.
      this.screen.container.selectItem(y);
   }

   public final Widget2 getFocusedItem() {
      Widget2 item;
      // The item is shifted by minus its parent's posY before it is returned, so it must have a
      // parent.
      if ((item = this.findItem(this.getCurrentIndex())) != null) {
         item.translateY(-item.parent.posY);
         return item;
      } else {
         return null;
      }
   }

   public final ItemHost getItemHost() {
      return this.screen.currentHost();
   }

   public final void setItemValue(int id, int offset) {
      Widget2 item;
      if ((item = this.findItem(id)) != null) {
         // Despite its name, this moves the item horizontally by offset and sets no value.
         item.translateX(offset);
      }

   }

   public final void activateItem(int id, boolean enabled) {
      Widget2 item;
      // Searches only the container, not the footer or the menu bar.
      if (this.screen != null && (item = this.screen.container.findChild(id)) != null) {
         if (enabled) {
            item.enable();
         } else {
            item.disable();
         }

      }
   }

   public final void activateItems(int id, boolean enabled) {
      Widget2[] items;
      // Applies the change to every widget the screen finds with this id.
      if ((items = this.screen.findAll(id)) != null) {
         if (enabled) {
            for(int i = 0; i < items.length; ++i) {
               items[i].enable();
            }
         } else {
            for(int i = 0; i < items.length; ++i) {
               items[i].disable();
            }
         }
      }
   }

   public final void activateSubItem(int id, Object value, boolean enabled) {
      Widget2 item;
      Widget2 entry;
      // Changes the one entry that OptionList id finds for the key. A missing list or key does
      // nothing.
      if (this.screen != null && (item = this.screen.container.findChild(id)) != null && item instanceof OptionList && (entry = ((OptionList)item).findItemByKey(value)) != null) {
         if (enabled) {
            entry.enable();
         } else {
            entry.disable();
         }

      }
   }

   public final void removeItem(int id) {
      Widget2 item;
      // Does not remove anything: an InputScreen with this id only has its input locked, and other
      // types are ignored.
      if (this.screen != null && (item = this.screen.container.findChild(id)) != null && item instanceof InputScreen) {
         ((InputScreen)item).lockInput();
      }

   }

   public final boolean hasLayerItem(int id) {
      if (this.screen != null && this.screen.menuBar != null) {
         // False when there is no screen or no menu bar.
         return this.screen.menuBar.findItemById(id) != null;
      } else {
         return false;
      }
   }

   public final SimpleMenuItem updateTextItem(int id, TreeNode treeNode) {
      SimpleMenuItem menu = null;
      if (this.screen.menuBar != null) {
         menu = (SimpleMenuItem)this.screen.menuBar.findChild(id);
      }

      if (menu != null) {
         // A closed menu is cleared, refilled and marked for layout again at once.
         if (!menu.expanded) {
            menu.resetItems();
            this.screen.fillMenu(menu, id, treeNode);
            menu.markUnlaidOut();
         } else {
            // an open menu is rebuilt aside and swapped in later
            SimpleMenuItem replacement = new SimpleMenuItem(menu.defaultLayoutId, menu.screenId, menu.text, menu.getBaseId(), menu.floating, null, null, 0);
            this.screen.fillMenu(replacement, menu.screenId, treeNode);
            menu.pendingItem = replacement;
         }

         // Both the menu bar and the screen are marked for redraw, whichever branch was taken.
         this.screen.menuBar.invalidate();
         this.screen.markDirty();
      }

      // Null when the menu bar has no menu with this id.
      return menu;
   }

   /**
    * Handles every widget with this id. A menu with a leaf node becomes a plain entry, and a menu
    * with children is refilled in place. Other widgets take the leaf's text and value, or are
    * replaced by a new submenu. node must not be null.
    */
   public final void updateItems(int rootX, TreeNode node) {
      Widget2[] items;
      if ((items = this.screen.findAll(rootX)) != null && items.length > 0) {
         Object spare = null;

         for(int i = 0; i < items.length; ++i) {
            if (items[i] != null) {
               if (items[i] instanceof SimpleMenuItem) {
                  if (node.getChildCount() == 0) {
                     MultiLineTextItem entryItem = new MultiLineTextItem(items[i].screenId, AppConstants.STYLE_MENU_ENTRY, node.name, node.value, true);
                     ((LayoutContainer)items[i].parent).replaceItem(items[i], entryItem);
                  } else {
                     SimpleMenuItem menu;
                     (menu = (SimpleMenuItem)items[i]).resetItems();
                     this.screen.fillMenu(menu, rootX, node);
                  }
               } else if (node.getChildCount() == 0) {
                  items[i].setText(node.name);
                  items[i].setValue(node.value);
               } else {
                  boolean nested = false;

                  // floating is copied from a grandparent menu. If there is none, the cast throws
                  // and the value stays false.
                  try {
                     nested = ((SimpleMenuItem)items[i].parent.parent).floating;
                  } catch (Exception e) {
                  }

                  int depth = 0;
                  // Directly under the menu bar the depth is 0. Anywhere else the grandparent must
                  // be a SimpleMenuItem, because this cast is not guarded.
                  if (items[i].parent != this.screen.menuBar) {
                     depth = ((SimpleMenuItem)items[i].parent.parent).depth + 1;
                  }

                  SimpleMenuItem menu = new SimpleMenuItem(items[i].defaultLayoutId, items[i].screenId, node.name, items[i].getBaseId(), nested, null, null, depth);
                  this.screen.fillMenu(menu, items[i].screenId, node);
                  ((LayoutContainer)items[i].parent).replaceItem(items[i], menu);
               }
            }
         }

         this.screen.invalidate();
         this.screen.markDirty();
      }
   }

   public final void clearCache() {
      // Clears the static pending menu on KeyConstants.
      KeyConstants.clearPendingMenu();
   }

   public final boolean isBusy() {
      return this.screen.isBusy();
   }

   public final HitResult getItemAt(int x, int y) {
      return this.screen.itemAt(x, y);
   }

   public final void selectItem(int id) {
      if (this.screen != null) {
         this.focusItem(id);
         // Passes the centre key code and ACTION_SELECT to itemAt in place of coordinates. Its
         // result is dropped.
         this.getItemAt(KeyConstants.centerCode, KeyConstants.ACTION_SELECT);
      }
   }

   public final Widget2 findItem(int id) {
      // Searches the container, the footer and the menu bar, but not the screen itself.
      return this.findItemIn(id, false);
   }

   /**
    * The screen itself is searched first, and only when deep is set. After that come the
    * container, the footer and the menu bar, and the first hit wins, so a container widget hides a
    * footer or menu widget with the same id.
    */
   public final Widget2 findItemIn(int id, boolean deep) {
      Widget2 item = null;
      if (deep) {
         item = this.screen.findChild(id);
      }

      if (item == null) {
         item = this.screen.container.findChild(id);
      }

      if (item == null && this.screen.footer != null) {
         item = this.screen.footer.findChild(id);
      }

      if (item == null && this.screen.menuBar != null) {
         item = this.screen.menuBar.findChild(id);
      }

      return item;
   }

   public final void resetAll() {
      // Looked up before clear(), so the idle screen can be shown again if the game is still not
      // ready.
      Widget2 idle = this.screen.findChild(2001);
      this.removeLayer(KeyConstants.leftCode);
      this.screen.clear();
      this.blackberryMenu = null;
      if (idle != null && !MainScreenManager.getInstance().game.isReady()) {
         this.screen.show(idle, false);
      }
      if (this.overlayShown) {
         this.screen.show(sharedOverlay, false);
      }
      // Switches the indicator on and then straight off.
      if (Features.blinkIndicator) {
         MainScreenManager.getGameState().setIndicator(true);
         MainScreenManager.getGameState().setIndicator(false);
      }
   }

   // 通过labelId获取TreeNode
   public final TreeNode getLabelInfo(int labelId) {
      if (this.screen != null) {
         Widget2 item;
         // Searches only the container. The returned TreeNode is new, so reassigning its fields
         // does not change the widget.
         if ((item = this.screen.container.findChild(labelId)) == null) {
            return null;
         } else {
           TreeNode fast = new TreeNode(item.getText(), item.getValue());
           return fast;
         }
      } else {
         return  null;
      }
   }

   public final TreeNode getCurrentLabelInfo() {
      if (this.screen != null) {
         Widget2 item;
         // Null when nothing is selected.
         if ((item = this.screen.container.getSelectedItem()) == null) {
            return null;
         } else {
            TreeNode info = new TreeNode(item.getText(), item.getValue());
            return info;
         }
      } else {
         return null;
      }
   }

   /**
    * Gives the selected widget's screenId, or -1 when there is no screen or no selection.
    */
   public final int getCurrentIndex() {
      if (this.screen != null) {
         Widget2 item;
         if ((item = this.screen.container.getSelectedItem()) == null) {
            return -1;
         } else {
            return item.screenId;
         }
      } else {
         return -1;
      }
   }

   public final void focusItem(int id) {
      this.screen.container.selectById(id);
   }

   public final void setItemVisible(int id, boolean flag) {
      // Hands the flag to the container's setItemFlag for this id.
      this.screen.container.setItemFlag(id, flag);
   }

   public final CanvasElement getCanvas() {
      return this.screen.style.getStyle();
   }

   public final void setOptions(LazyImage[] images, int[] aligns) {
      CanvasElement canvas;
      // Only an IconItem style gets the frames and alignments; any other style is left as it is.
      if ((canvas = this.screen.style.getStyle()) != null && canvas instanceof IconItem) {
         ((IconItem)canvas).setFramesWithAlign(images, aligns);
      }
   }

   public final void setOptionsSimple(LazyImage[] images) {
      CanvasElement canvas;
      if ((canvas = this.screen.style.getStyle()) != null && canvas instanceof IconItem) {
         // Null images reset the icon style instead of setting frames.
         if (images != null) {
            ((IconItem)canvas).setFrames(images);
         } else {
            ((IconItem)canvas).reset();
         }
      }
   }
}
