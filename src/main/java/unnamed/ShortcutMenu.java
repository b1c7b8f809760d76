/*
 * Builds and drives a map shortcut menu, stacked as an optional tooltip, a tab bar (section 1,
 * which wraps tab container 2), a control bar (section 3, with arrows 4 and 5 and option container
 * 6) and a close bar (section 7). The menu type picks a MENU_TABS row, and the selected tab id
 * minus 100 picks a TAB_CONTROLS row whose ids become icon options (200 to 299) or special
 * controls (300 and up). Key presses enter through handleInput and taps through findTarget. Both
 * end in processResult, which maps an option id to an action code and closes the menu when the
 * code changed. Static lastTabs carries the chosen tab from one menu instance to the next.
 */
package unnamed;

/**
 * Items are added by id and found again through selectById, findChild and getSelectedId, so
 * section ids 1, 3 and 7 and the option ids are the values that handleInput and processResult
 * compare against.
 */
public abstract class ShortcutMenu extends LayoutContainer implements ItemHost
{
    public int mode = 1;
    // tab ids (100..109) offered for each menu type
    private static final int[][] MENU_TABS = {{105, 107}, {105, 101, 104, 100, 107}, {107, 109}, {106, 107, 109},
            {101, 104, 100, 109}, {101, 104, 100, 107, 109}, {106, 101, 104, 100, 107, 109}, {101, 104, 100, 108, 109},
            {101, 104, 102, 100, 108, 109}, {101, 104, 103, 102, 100, 109}, {101}, {105, 100, 107}, {100, 107, 109}};
    // per tab: left arrow icon, right arrow icon, then the option ids (200+ icons, 300+ special controls)
    private static final int[][] TAB_CONTROLS = {{207, 208, 201, 202, 203, 204, 216}, {224, 223, 300}, {207, 208, 341},
            {209, 210, 342}, {207, 208, 211, 212, 213, 222}, {206, 205, 343}, {200, 200, 344}, {215, 214, 331},
            {207, 208, 345}, {207, 208, 217, 218, 219, 220, 221}};
    /**
     * Indexed by tab id minus 100, so tab 107 shows tt-volume. updateTooltip also uses the same
     * strings as Localizer keys.
     */
    private static final String[] TAB_ICON_NAMES = {"tt-type", "tt-zoom", "tt-pins", "tt-drivingDir", "tt-mode", "tt-demoSpeed",
            "tt-recalcRoute", "tt-volume", "tt-favorites", "tt-cameraReports"};
    /**
     * Indexed by icon id minus 200: 207 is l-arrow, 216 is tt-radar and 200 is empty.
     * updateTooltip also uses the entries as Localizer keys.
     */
    private static final String[] CONTROL_ICON_NAMES = {"empty", "tt-street", "tt-aerial", "tt-hybrid", "tt-raster", "zoom-in",
            "zoom-out", "l-arrow", "r-arrow", "flag-start", "flag-end", "tt-north-up", "tt-head-up", "tt-3d",
            "volume-up", "volume_down", "tt-radar", "tt-cameraFFixed", "tt-cameraFMobile", "tt-cameraBFixed",
            "tt-cameraBMobile", "tt-deleteCamera", "MGPSCenterOff", "scale-zoom-in", "scale-zoom-out"};
    /**
     * Row of MENU_TABS to show. Types 11 and 12 also change which map-type options tab 100 offers,
     * and they share slot 2 of lastTabs.
     */
    private int menuType;
    private LazyImage actionIcons;
    private LazyImage controlIcons;
    /**
     * One offset per name plus one, each a multiple of AppConfig.getIconSize(), used to cut single
     * icons out of the strip images.
     */
    private int[] actionIconOffsets;
    private int[] controlIconOffsets;
    /**
     * Id (100 to 109) of the tab whose controls fill options, or -1 when no tab is selected.
     * isControlAvailable reads it, so updateControls sets it before it builds any option.
     */
    private int currentTab = -1;
    public LayoutContainer tabBar;
    private LayoutContainer tabs;
    public LayoutContainer controlBar;
    private IconTextItem leftArrow;
    private IconTextItem rightArrow;
    private LayoutContainer options;
    public LayoutContainer closeBar;
    public MultiLineTextItem tooltip;
    // last selected tab per menu category
    private static int[] lastTabs = {-1, -1, 109};
    private ScreenController controller;
    private MapController state;
    /**
     * Starts at 4 and grows to the length of the longest MENU_TABS row during buildLayout, so the
     * tab container can hold every tab in one column.
     */
    private int maxTabCount = 4;
    /**
     * Index of the highlighted search result within the current page of state.activeRequest. The
     * matching pin marker has id 701 plus this index.
     */
    private byte pinIndex;
    /**
     * Set once a pin or favorite marker id has been returned for selection. A second press on the
     * marker that the map now has selected opens its details instead.
     */
    private boolean selectionConfirmed;
    private byte favoriteIndex;
    private MapMarker shownEntry;
    /**
     * Set when browsing past the current page of results requests another page. While it is set,
     * handleInput and findTarget ignore input until resetPins clears it.
     */
    private boolean pageRequested;
    private String[] favoriteNames;
    /**
     * Time of the last key press, which applyPendingScale measures its three-second delay from.
     */
    private long lastKeyTime;

    public ShortcutMenu(int id, int menuType, ScreenController controller)
    {
        super(id, AppConstants.menuStyle, AppConstants.menuBackground, true);
        this.menuType = menuType;
        this.controller = controller;
        // Shared map state, read for settings, route data, search results and favorites.
        state = MainScreenManager.getInstance().game;
        // Icons and offsets must exist before buildLayout creates any IconTextItem.
        loadIcons();
        buildLayout();
        // Long.MAX_VALUE makes the elapsed time in applyPendingScale negative, so no zoom level is
        // applied before the first key press records a real time.
        lastKeyTime = Long.MAX_VALUE;
    }

    private void loadIcons()
    {
        // Two icon strips, one for the tab icons and one for the option and arrow icons. The
        // offset tables below cut them apart.
        actionIcons = new LazyImage(ImageCache.loadImage("app/shortCutMenu_icons_actions.png"));
        controlIcons = new LazyImage(ImageCache.loadImage("app/shortCutMenu_icons_controls.png"));
        // Example: with an icon size of 24, the eleven tab offsets are 0, 24, ..., 240.
        actionIconOffsets = new int[TAB_ICON_NAMES.length + 1];
        for (int index = 0; index < actionIconOffsets.length; index++)
        {
            actionIconOffsets[index] = index * AppConfig.getIconSize();
        }
        controlIconOffsets = new int[CONTROL_ICON_NAMES.length + 1];
        for (int index = 0; index < controlIconOffsets.length; index++)
        {
            controlIconOffsets[index] = index * AppConfig.getIconSize();
        }
    }

    private void buildLayout()
    {
        // The tooltip row exists only when the grid height setting is 1, so every later use of
        // tooltip first checks it for null.
        if (state.settings.gridHeight == 1)
        {
            tooltip = new MultiLineTextItem(AppConstants.barBackground, 8, AppConstants.tooltipStyle, "");
        }
        tabs = new LayoutContainer(2, 0, AppConstants.barBackground, true);
        // The longest rows, such as menu type 6, hold six ids, so maxTabCount ends at 6.
        for (int index = 0; index < MENU_TABS.length; index++)
        {
            if (MENU_TABS[index].length > maxTabCount)
            {
                maxTabCount = MENU_TABS[index].length;
            }
        }
        tabs.maxPerColumn = maxTabCount;
        // Tabs must be filled first, because the tab bar below passes tabs.itemCount() > 1 as its
        // last constructor flag.
        buildTabs();
        tabBar = new LayoutContainer(1, 0, 0, tabs.itemCount() > 1);
        tabBar.appendItem((Widget2) tabs);
        controlBar = new LayoutContainer(3, 0, 0, true);
        leftArrow = new IconTextItem(4, AppConstants.arrowStyle, AppConstants.leftArrowBackground, true, CONTROL_ICON_NAMES[0], controlIcons,
                controlIconOffsets, CONTROL_ICON_NAMES, false, true);
        rightArrow = new IconTextItem(5, AppConstants.arrowStyle, AppConstants.rightArrowBackground, true, CONTROL_ICON_NAMES[0], controlIcons,
                controlIconOffsets, CONTROL_ICON_NAMES, false, true);
        options = new LayoutContainer(6, AppConstants.optionsStyle, AppConstants.optionsBackground, true);
        // One column slot per zoom level, so all the zoom scale bars fit in a single column.
        options.maxPerColumn = ScaleBarItem.getDistanceTable().length;
        // Runs after both arrows exist, because it may also set their widths.
        computeOptionWidths();
        // Fills options for the tab that buildTabs selected, before the option container is added
        // to the control bar.
        updateControls();
        controlBar.appendItem(leftArrow);
        controlBar.appendItem(rightArrow);
        controlBar.appendItem((Widget2) options);
        // Inside the control bar, the option container starts focused rather than an arrow.
        controlBar.selectById(6);
        closeBar = createCloseBar();
        addSections();
        // The menu opens with the control bar (section 3) focused, and the tooltip is then filled
        // for that state.
        selectById(3);
        updateTooltip();
    }

    public static LayoutContainer createCloseBar()
    {
        return new LayoutContainer(7, 0, 0, true);
    }

    public final void addSections()
    {
        // Sections are appended from top to bottom, with the tooltip first when it exists.
        if (tooltip != null)
        {
            appendItem(tooltip);
        }
        appendItem((Widget2) tabBar);
        appendItem((Widget2) controlBar);
        appendItem((Widget2) closeBar);
    }

    private void buildTabs()
    {
        // Only the ids that this menu type lists are candidates, and isTabAvailable can drop some
        // of them, so the tab container may hold fewer items than the row.
        for (int index = 0; index < MENU_TABS[menuType].length; index++)
        {
            int tabId = MENU_TABS[menuType][index];
            if (isTabAvailable(tabId))
            {
                if (tabId == 109)
                {
                    // Before the tab 109 item is added, sensor data is refreshed, and so is the
                    // camera list on a map screen. A failed camera refresh still lets the tab
                    // appear.
                    GpsRouteHelper.refreshSensorData();
                    if (MainScreenManager.getInstance().currentScreen instanceof MapScreenManager)
                    {
                        try
                        {
                            ((MapScreenManager) MainScreenManager.getInstance().currentScreen).refreshCameras();
                        }
                        catch (Exception e)
                        {
                            // the tab is still shown without a refresh
                        }
                    }
                }
                // The tab item's id is its tab id, and its icon is TAB_ICON_NAMES[tabId - 100];
                // for tab 107 that is tt-volume.
                tabs.appendItem(new IconTextItem(MENU_TABS[menuType][index], AppConstants.tabStyle, AppConstants.barBackground, true,
                        TAB_ICON_NAMES[tabId - 100], actionIcons, actionIconOffsets, TAB_ICON_NAMES, false, true));
            }
        }
        // Restores the tab last used in this menu's category. Menu type 12 always opens on tab
        // 109.
        int lastTab = lastTabs[getMenuCategory()];
        if (menuType == 12)
        {
            lastTab = 109;
        }
        // A remembered tab is selected only when more than one tab exists. With one tab, or with
        // -1 stored, no selection call is made.
        if (lastTab != -1 && tabs.itemCount() > 1)
        {
            tabs.selectById(lastTab);
        }
    }

    private void updateControls()
    {
        // Reset first: if no tab is selected the lookup below throws, currentTab stays -1, and the
        // options are left as they were.
        this.currentTab = -1;
        try
        {
            this.currentTab = tabs.getSelectedItem().screenId;
            // The route overlay stays on for every tab except 102, 103 and 108.
            if (this.currentTab != 102 && this.currentTab != 103 && this.currentTab != 108)
            {
                state.routeManager.overlayEnabled = true;
            }
            else
            {
                state.routeManager.overlayEnabled = false;
            }
        }
        catch (Exception e)
        {
            // no tab selected
        }
        if (this.currentTab > -1)
        {
            // The row index is tab id minus 100, and the row's first two entries set the arrow
            // icons: 207 and 208 (l-arrow, r-arrow) on tab 100, and 200 (empty) for both arrows on
            // tab 106.
            setArrowIcon(TAB_CONTROLS[this.currentTab - 100][0], leftArrow);
            setArrowIcon(TAB_CONTROLS[this.currentTab - 100][1], rightArrow);
            // Options are rebuilt from scratch on every tab change.
            options.clearItems();
            for (int index = 2; index < TAB_CONTROLS[this.currentTab - 100].length; index++)
            {
                int controlId = TAB_CONTROLS[this.currentTab - 100][index];
                if (isControlAvailable(controlId))
                {
                    if (controlId < 300)
                    {
                        options.appendItem(new IconTextItem(controlId, AppConstants.optionStyle, AppConstants.optionBackground, true,
                                CONTROL_ICON_NAMES[controlId - 200], controlIcons, controlIconOffsets, CONTROL_ICON_NAMES, false, true));
                    }
                    else
                    {
                        addSpecialControl(controlId);
                    }
                }
            }
            // On tab 104, the option that matches the current view mode is preselected: 211 when
            // navMode is 0, otherwise 213 when 3D is active, otherwise 212.
            if (this.currentTab == 104)
            {
                if (state.settings.navMode == 0)
                {
                    options.selectById(211);
                }
                else if (state.routeManager.is3dActive())
                {
                    options.selectById(213);
                }
                else
                {
                    options.selectById(212);
                }
            }
            options.invalidate();
        }
    }

    // icon 200 ("empty") hides the arrow
    private static void setArrowIcon(int iconId, IconTextItem arrow)
    {
        // Any icon other than 200 gets arrowStyle and a cleared active flag. Icon 200 gets style 0
        // and a set active flag. Each change is made only when the item is not already in that
        // state.
        arrow.setText(CONTROL_ICON_NAMES[iconId - 200]);
        if (iconId != 200)
        {
            if (arrow.getBaseId() != AppConstants.arrowStyle)
            {
                arrow.loadStyle(AppConstants.arrowStyle, true);
            }
            if (arrow.active)
            {
                arrow.deactivate();
                return;
            }
        }
        else
        {
            if (arrow.getBaseId() != 0)
            {
                arrow.loadStyle(0, true);
            }
            if (!arrow.active)
            {
                arrow.activate();
            }
        }
    }

    private boolean isTabAvailable(int tabId)
    {
        // Tab 101 is offered only when the map type is 0.
        if (tabId == 101 && state.routeManager.mapType != 0)
        {
            return false;
        }
        try
        {
            // Tab 102 needs a non-empty result list whose first item is not a kind-12 place
            // flagged isGpsPos. Any exception thrown during the check hides the tab as well.
            if (tabId == 102
                    && (state.activeRequest == null || state.activeRequest.items == null || state.activeRequest.items.length == 0
                            || state.activeRequest.items[0].getKind() == 12 && ((PlaceRecord) state.activeRequest.items[0]).isGpsPos))
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        // Tab 109 is hidden when checkAllowed(2001000) returns -1.
        if (tabId == 109 && state.checkAllowed(2001000) == -1)
        {
            return false;
        }
        return true;
    }

    private boolean isControlAvailable(int controlId)
    {
        // An id of -1 is never offered.
        if (controlId == -1)
        {
            return false;
        }
        // On tab 100, for menu types other than 11 and 12 when the check does not return -1, the
        // option for the map type already in use is dropped: mapType 0 hides 201, 1 hides 204, 2
        // hides 202 and 3 hides 203. Otherwise every map-type option stays and only 216 is
        // dropped.
        if (currentTab == 100)
        {
            if (menuType != 11 && menuType != 12 && state.checkAllowed(2001000) != -1)
            {
                int mapType = state.routeManager.mapType;
                if (controlId == 201 && mapType == 0 || controlId == 204 && mapType == 1 || controlId == 202 && mapType == 2
                        || controlId == 203 && mapType == 3)
                {
                    return false;
                }
            }
            else if (controlId == 216)
            {
                return false;
            }
        }
        // On tab 104, without verbose mode, 212 and 213 are dropped. Then route state drops one
        // option: 222 when not tracking the user, 211 when tracking but not navigating, 212 when
        // navigating without 3D, and 213 when navigating in 3D.
        if (currentTab == 104)
        {
            if (!AppConfig.isVerbose() && (controlId == 212 || controlId == 213))
            {
                return false;
            }
            if (!state.routeManager.trackingUser)
            {
                if (controlId == 222)
                {
                    return false;
                }
            }
            else if (!state.routeManager.isNavigating())
            {
                if (controlId == 211)
                {
                    return false;
                }
            }
            else if (!state.routeManager.is3dActive())
            {
                if (controlId == 212)
                {
                    return false;
                }
            }
            else if (controlId == 213)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the option for one id of 300 or above; ids without a case add nothing. Each label gets
     * the icon option width, and its text comes from a setItemText call that works only once the
     * label is inside options.
     */
    private void addSpecialControl(int controlId)
    {
        switch (controlId)
        {
            case 300:
                addZoomScale();
                return;
            case 331:
                // When state.settings.charset is empty, a MsgNoSound label replaces the volume
                // bars, and processResult then ignores presses on id 331.
                if (state.settings.charset.equals(""))
                {
                    MultiLineTextItem label = new MultiLineTextItem(AppConstants.textBackground, 331, AppConstants.textStyle,
                            Localizer.getInstance().getString("MsgNoSound"), true);
                    setOptionWidth(label);
                    options.appendItem(label);
                    return;
                }
                buildVolumeScale();
                break;
            case 341:
                {
                    MultiLineTextItem label = new MultiLineTextItem(AppConstants.textBackground, 341, AppConstants.textStyle, "", true);
                    setOptionWidth(label);
                    options.appendItem(label);
                    // Browsing starts at the result that the map state has selected.
                    pinIndex = state.selectedResult;
                    updatePinText();
                    return;
                }
            case 342:
                {
                    MultiLineTextItem label = new MultiLineTextItem(AppConstants.textBackground, 342, AppConstants.textStyle, "", true);
                    setOptionWidth(label);
                    options.appendItem(label);
                    Screen screen = MainScreenManager.getInstance().currentScreen;
                    try
                    {
                        // Any failure, for example a screen that is not a MapScreenManager, no directions
                        // or a step out of range, leaves the label empty.
                        setItemText(((Payload2) state.mapTracker.items[((MapScreenManager) screen).currentStep]).name, 342);
                        return;
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                }
            case 343:
                {
                    MultiLineTextItem label = new MultiLineTextItem(AppConstants.textBackground, 343, AppConstants.optionStyle, "", true);
                    setOptionWidth(label);
                    options.appendItem(label);
                    updateDemoSpeed();
                    return;
                }
            case 344:
                // The recalculate hint appears only with an active route and layout type 2.
                // Otherwise tab 106 shows no option, yet a select press there still reaches
                // processResult as 344.
                if (state.isRouteActive() && state.settings.layoutType == 2)
                {
                    MultiLineTextItem label = new MultiLineTextItem(AppConstants.textBackground, 344, AppConstants.textStyle,
                            Localizer.getInstance().getString("PushToRecalculate"), true);
                    setOptionWidth(label);
                    options.appendItem(label);
                    return;
                }
                break;
            case 345:
                {
                    MultiLineTextItem label = new MultiLineTextItem(AppConstants.textBackground, 345, AppConstants.textStyle, "", true);
                    setOptionWidth(label);
                    options.appendItem(label);
                    // Names are reloaded from state.nodes on each rebuild, and the index restarts
                    // at the map state's selected favorite.
                    loadFavorites();
                    favoriteIndex = (byte) state.selectedFavorite;
                    updateFavoriteText();
                    return;
                }
            default:
                break;
        }
    }

    private void computeOptionWidths()
    {
        // Widths are computed only when the options layout's attribute 2 is 3; otherwise the items
        // keep their own sizes.
        if (options.layout.getAttribute((byte) 2) != 3)
        {
            return;
        }
        LayoutNode textStyle;
        CanvasElement textBorder = (textStyle = AppConstants.getInstance().getLayout(AppConstants.textStyle)).getBorder();
        // Room for a two-line text label: twice the line height, plus paddings 8, 10, 4 and 6,
        // plus both sides of the border.
        int textWidth = textStyle.getLineHeight() * 2 + textStyle.getPadding((byte) 8) + textStyle.getPadding((byte) 10)
                + textStyle.getPadding((byte) 4) + textStyle.getPadding((byte) 6)
                + (textBorder != null ? textBorder.secondarySize * 2 : 0);
        LayoutNode optionStyle = AppConstants.getInstance().getLayout(AppConstants.optionStyle);
        LayoutNode optionBase = optionStyle;
        CanvasElement optionBorder = optionStyle.getBorder();
        int iconWidth = controlIcons.getHeight2() + optionBase.getPadding((byte) 8) + optionBase.getPadding((byte) 10)
                + optionBase.getPadding((byte) 4) + optionBase.getPadding((byte) 6)
                + (optionBorder != null ? optionBorder.secondarySize * 2 : 0);
        LayoutNode containerStyle = AppConstants.getInstance().getLayout(AppConstants.optionsStyle);
        LayoutNode containerBase = containerStyle;
        CanvasElement containerBorder = containerStyle.getBorder();
        // The container is as wide as the wider of a text label and an icon option, plus its own
        // paddings and border. For example, a label of 60, an icon of 40 and container extras of 8
        // give 68.
        int width = Math.max(textWidth, iconWidth) + containerBase.getPadding((byte) 8) + containerBase.getPadding((byte) 10)
                + containerBase.getPadding((byte) 4) + containerBase.getPadding((byte) 6)
                + (containerBorder != null ? containerBorder.secondarySize * 2 : 0);
        options.width = width;
        // Each arrow takes the same width only when its own layout has the same attribute value.
        if (leftArrow.layout.getAttribute((byte) 2) == 3)
        {
            leftArrow.width = width;
        }
        if (rightArrow.layout.getAttribute((byte) 2) == 3)
        {
            rightArrow.width = width;
        }
    }

    private void setOptionWidth(Widget2 widget)
    {
        LayoutNode style = AppConstants.getInstance().getLayout(AppConstants.optionStyle);
        LayoutNode base = style;
        CanvasElement border = style.getBorder();
        // Width of a square icon option: the icon strip's height plus paddings 8, 10, 4 and 6 plus
        // both sides of the border. Labels get this width so they line up with the icon options.
        widget.width = controlIcons.getHeight2() + base.getPadding((byte) 8) + base.getPadding((byte) 10)
                + base.getPadding((byte) 4) + base.getPadding((byte) 6) + (border != null ? border.secondarySize * 2 : 0);
    }

    private void addZoomScale()
    {
        buildZoomScale();
    }

    // one trapezoid bar per zoom level, the current level highlighted
    private void buildZoomScale()
    {
        // Horizontal room for the bars: the screen width less the insets of the menu, control bar,
        // both arrows and options, and less two icon widths for the arrows.
        int available = MainScreenManager.getScreenWidth() - (getLeftInset() + getRightInset())
                - (this.controlBar.getLeftInset() + this.controlBar.getRightInset())
                - (leftArrow.getLeftInset() + leftArrow.getRightInset())
                - (rightArrow.getLeftInset() + rightArrow.getRightInset()) - AppConfig.getIconSize() * 2
                - (options.getLeftInset() + options.getRightInset());
        int height = controlIcons.getHeight2();
        int length = ScaleBarItem.getDistanceTable().length;
        LayoutNode style = AppConstants.getInstance().getLayout(AppConstants.scaleStyle);
        int slotWidth;
        CanvasElement border;
        int barWidth;
        // Each level gets slotWidth = available / length. barWidth takes away the scale style's
        // paddings 7, 9, 3 and 5 and the border, and one pixel buffer of barWidth by height is
        // reused for every bar.
        int[] pixels = new int[(barWidth = (slotWidth = available / length) - (style.getPadding((byte) 7) + style.getPadding((byte) 9)
                + style.getPadding((byte) 3) + style.getPadding((byte) 5)
                + ((border = style.getBorder()) != null ? border.secondarySize * 2 : 0))) * height];
        boolean globe = state.routeManager.globeView;
        int currentScale = state.routeManager.scale;
        // Left edge of the bar area, which centres the bars on the screen.
        int start = (MainScreenManager.getScreenWidth() - available) / 2;
        // Pixels left over after the equal slots, spread across the bars below. With available 230
        // and 9 levels, slotWidth is 25 and the remainder 5; bar 0 shifts by 5*1/10 = 0 and bar 8
        // by 5*9/10 = 4.
        int remainder = available - slotWidth * length;
        // Largest top margin of a bar; with height 24 it is (24 - 6) / 2 = 9.
        double halfSlope = (height - height / 4.0) / 2.0;
        int[] blank;
        IconRenderer.fillArray(blank = new int[barWidth * height], 0);
        // Distance from a slot's left edge to the bar's drawn pixels: the left paddings plus one
        // border width.
        int offset = style.getPadding((byte) 7) + style.getPadding((byte) 3) + (border != null ? border.secondarySize : 0);
        for (int index = 0; index < length; index++)
        {
            int x;
            int top;
            // The top margin shrinks linearly with the bar's position. With height 24, a bar at
            // the start gets int(9 + 0.5) = 9 and spans rows 9 to 15, while a bar near the far end
            // gets a margin near 0 and the full height. Top and bottom margins are equal, so each
            // bar is centred vertically.
            int topRight = top = (int) (halfSlope
                    - halfSlope * ((x = start + slotWidth * index + remainder * (index + 1) / (length + 1)) + offset - start) / available
                    + 0.5);
            int bottomRight = height - topRight;
            int bottomLeft = height - top;
            // Clears the shared buffer before this bar is drawn.
            System.arraycopy(blank, 0, pixels, 0, pixels.length);
            int selected;
            int color;
            // In globe view only the first bar is marked; otherwise the bar whose table entry
            // equals the current scale is marked. The table is read from its end, so bar 0 uses
            // the last entry.
            if ((selected = globe && index == 0 || !globe && ScaleBarItem.getDistanceTable()[length - 1 - index] == currentScale ? 1 : 0) == 0)
            {
                color = -12695704;
            }
            else
            {
                color = -13312;
            }
            IconRenderer.drawQuadrilateral(pixels, barWidth, height, 0, top, barWidth - 1, topRight, barWidth - 1, bottomRight, 0, bottomLeft,
                    -12695704, color);
            pixels = IconRenderer.smoothImage(pixels, barWidth, height);
            LazyImage bitmap = new LazyImage(pixels, barWidth, height, true);
            // Ids run backwards: the leftmost bar gets 300 + length - 1, and id - 300 indexes
            // ScaleBarItem.getDistanceTable() directly. processResult, updateTooltip and
            // applyPendingScale all rely on that mapping.
            AnimatedImageItem item = new AnimatedImageItem(300 + length - 1 - index, bitmap, AppConstants.scaleStyle, AppConstants.optionBackground, true);
            options.appendItem(item);
            if (selected != 0)
            {
                // The marked bar also becomes the option container's selection, so it holds focus
                // when the tab opens.
                options.selectById(300 + length - 1 - index);
            }
        }
    }

    // one rising bar per volume level, the current level highlighted
    private void buildVolumeScale()
    {
        // Uses the same horizontal budget and slot split as buildZoomScale, with one slot per
        // volume level.
        int available = MainScreenManager.getScreenWidth() - (getLeftInset() + getRightInset())
                - (controlBar.getLeftInset() + controlBar.getRightInset())
                - (leftArrow.getLeftInset() + leftArrow.getRightInset())
                - (rightArrow.getLeftInset() + rightArrow.getRightInset()) - AppConfig.getIconSize() * 2
                - (options.getLeftInset() + options.getRightInset());
        int height = controlIcons.getHeight2();
        int length = UnitSettings.speedLevels.length;
        LayoutNode style = AppConstants.getInstance().getLayout(AppConstants.scaleStyle);
        int slotWidth;
        CanvasElement border;
        int barWidth;
        int[] pixels = new int[(barWidth = (slotWidth = available / length) - (style.getPadding((byte) 7) + style.getPadding((byte) 9)
                + style.getPadding((byte) 3) + style.getPadding((byte) 5)
                + ((border = style.getBorder()) != null ? border.secondarySize * 2 : 0))) * height];
        int volume = state.settings.volumeLevel;
        int start = (MainScreenManager.getScreenWidth() - available) / 2;
        int remainder = available - slotWidth * length;
        int maxHeight = height;
        // firstX is where bar 1 would start without its offset. lastX, below, is the start of a
        // slot one past the last bar.
        double firstX = start + slotWidth + remainder * 2 / (length + 1);
        double lastX;
        double range;
        // extra stretches the line so that the height at firstX comes out as 3 pixels. The top at
        // position p is maxHeight - (p - firstX + extra) * scale, which gives maxHeight - 3 at
        // firstX and 0 at lastX. With maxHeight 24 and range 200, extra is 600 / 21, about 28.6.
        double extra = (range = (lastX = start + slotWidth * length + remainder * length / (length + 1)) - firstX) * 3 / (maxHeight - 3);
        double scale = maxHeight / (range + extra);
        int[] blank;
        IconRenderer.fillArray(blank = new int[barWidth * height], 0);
        int offset = style.getPadding((byte) 7) + style.getPadding((byte) 3) + (border != null ? border.secondarySize : 0);
        for (int index = 0; index < length; index++)
        {
            int x;
            int left = (x = start + slotWidth * index + remainder * (index + 1) / (length + 1)) + offset;
            int leftTop;
            if (index > 0)
            {
                // Bars after the first rise toward the right, and their top edge follows the line
                // set up above.
                leftTop = (int) (maxHeight - (left - firstX + extra) * scale + 0.5);
            }
            else
            {
                // The first bar is a fixed strip 3 pixels tall at the bottom.
                leftTop = maxHeight - 3;
            }
            int right = left + barWidth;
            int rightTop;
            if (index > 0)
            {
                rightTop = (int) (maxHeight - (right - firstX + extra) * scale + 0.5);
            }
            else
            {
                rightTop = maxHeight - 3;
            }
            int rightBottom = maxHeight;
            int leftBottom = maxHeight;
            System.arraycopy(blank, 0, pixels, 0, pixels.length);
            int color;
            // Bars count down from the left, so the marked bar sits at index length - 1 - volume;
            // with 8 levels and volume 2, that is index 5.
            if (UnitSettings.speedLevels.length - 1 - index != volume)
            {
                color = -12695704;
            }
            else
            {
                color = -13312;
            }
            IconRenderer.drawQuadrilateral(pixels, barWidth, height, 0, leftTop, barWidth - 1, rightTop, barWidth - 1, rightBottom, 0, leftBottom,
                    -16777216, color);
            pixels = IconRenderer.smoothImage(pixels, barWidth, height);
            LazyImage bitmap = new LazyImage(pixels, barWidth, height, true);
            // The id minus 331 gives the volume level, which processResult passes to
            // setVolumeLevel.
            AnimatedImageItem item = new AnimatedImageItem(331 + length - 1 - index, bitmap, AppConstants.scaleStyle, AppConstants.optionBackground, true);
            options.appendItem(item);
            if (UnitSettings.speedLevels.length - 1 - index == volume)
            {
                options.selectById(331 + length - 1 - index);
            }
        }
    }

    private void updateDemoSpeed()
    {
        int speed = state.getDemoSpeed();
        // Integer arithmetic: 36*speed/10 for KPH or 36*speed/16 for MPH. Speed 25 gives 90 KPH or
        // 56 MPH.
        setItemText(state.settings.unitSystem == 0
                ? new StringBuffer().append(36 * speed / 10).append(" ").append(Localizer.getInstance().getString("KPH")).toString()
                : new StringBuffer().append(36 * speed / 16).append(" ").append(Localizer.getInstance().getString("MPH")).toString(), 343);
    }

    private void updatePinText()
    {
        String text = "";
        ListScroller results;
        // Shows the position within the whole result list: scrollOffset 10, pinIndex 2 and
        // itemCount 37 give 13/37 followed by the label. An index out of range leaves the label
        // empty.
        if ((results = state.activeRequest) != null && results.items != null && pinIndex < results.items.length)
        {
            text = new StringBuffer().append(results.scrollOffset + pinIndex + 1).append("/").append(results.itemCount).append(" ")
                    .append(results.items[pinIndex].getLabel()).toString();
        }
        setItemText(text, 341);
    }

    private void updateFavoriteText()
    {
        String text;
        // Shows text such as 2/5 followed by the name. With no favorites, the localized
        // EFavoritEmpty text appears instead.
        if (favoriteNames != null && favoriteIndex < favoriteNames.length)
        {
            text = new StringBuffer().append(favoriteIndex + 1).append("/").append(favoriteNames.length).append(" ")
                    .append(favoriteNames[favoriteIndex]).toString();
        }
        else
        {
            text = Localizer.getInstance().getString("EFavoritEmpty");
        }
        setItemText(text, 345);
    }

    public final void setItemText(String text, int id)
    {
        Widget2 item;
        // Does nothing when options is missing or lacks the id, so callers may update a label
        // whose tab is not shown.
        if (options != null && (item = options.findChild(id)) != null)
        {
            item.setText(text);
        }
    }

    public final void resetPins()
    {
        // Clears the page-request lock that blocks input and drops any confirmation, so the next
        // press on a pin selects it again rather than opening details. The index returns to the
        // map's selected result.
        pinIndex = state.selectedResult;
        pageRequested = false;
        selectionConfirmed = false;
        updatePinText();
    }

    private void updateTooltip()
    {
        if (tooltip != null)
        {
            Localizer strings = Localizer.getInstance();
            // The tooltip describes the focused section: the selected tab in section 1, the
            // focused option in section 3, and BClose in section 7.
            int section = getSelectedId();
            String text = "";
            if (section == 1)
            {
                text = strings.getString(TAB_ICON_NAMES[tabs.getSelectedId() - 100]);
            }
            else if (section == 3)
            {
                int optionId;
                // Icon options use their icon name as the Localizer key.
                if ((optionId = options.getSelectedId()) >= 200 && optionId < 300)
                {
                    text = strings.getString(CONTROL_ICON_NAMES[optionId - 200]);
                }
                else if (optionId >= 300 && optionId < 300 + ScaleBarItem.getDistanceTable().length)
                {
                    int scaleIndex = optionId - 300;
                    // The table value 500000000 gets the tt-globeView text; every other value
                    // becomes a scale ratio.
                    if (ScaleBarItem.getDistanceTable()[scaleIndex] == 500000000)
                    {
                        text = strings.getString("tt-globeView");
                    }
                    else
                    {
                        // scale as "1:" followed by the denominator with thousands separators
                        StringBuffer buffer;
                        // Inserts a comma every three digits, counting from the right: 250000
                        // becomes 250,000 and 1234567 becomes 1,234,567. The 1: prefix then turns
                        // 250,000 into 1:250,000.
                        for (int position = (buffer = new StringBuffer(Integer.toString(ScaleBarItem.getDistanceTable()[scaleIndex]))).length() - 3;
                                position > 0; position -= 3)
                        {
                            buffer.insert(position, ',');
                        }
                        buffer.insert(0, "1:");
                        text = buffer.toString();
                    }
                }
                else
                {
                    // Special controls other than zoom bars fall back to the tab's name.
                    text = strings.getString(TAB_ICON_NAMES[tabs.getSelectedId() - 100]);
                }
            }
            else if (section == 7)
            {
                text = strings.getString("BClose");
            }
            tooltip.setText(text);
        }
    }

    // applies a zoom level that stayed selected for three seconds without a key press
    public final boolean applyPendingScale()
    {
        // Fires only when more than 3000 ms have passed since the last key and the control bar has
        // focus, and then only for zoom bar ids.
        if (System.currentTimeMillis() - lastKeyTime > 3000L && getSelectedId() == 3)
        {
            int optionId = options.getSelectedId();
            int length = ScaleBarItem.getDistanceTable().length;
            if (optionId >= 300 && optionId < 300 + length)
            {
                boolean globe = state.routeManager.globeView;
                int currentScale = state.routeManager.scale;
                // Turns the id back into the bar index: with 9 levels, id 308 gives index 0, and
                // the check below then reads table entry 8, the same entry that id - 300 names.
                int index = 300 + length - 1 - optionId;
                int selected;
                // When the focused bar already shows the current scale, nothing happens. Otherwise
                // a centre select press is sent through MainScreenManager.handleKey, and true is
                // returned only in that case.
                if ((selected = globe && index == 0 || !globe && ScaleBarItem.getDistanceTable()[length - 1 - index] == currentScale ? 1 : 0) == 0)
                {
                    MainScreenManager.getInstance().handleKey(KeyConstants.centerCode, KeyConstants.ACTION_SELECT);
                    return true;
                }
            }
        }
        return false;
    }

    public final Object getSelectedData()
    {
        // Returns the record of the entry whose details were last opened, but only while the pin
        // or favorite label has focus in the control bar.
        if (getSelectedId() == 3 && (options.getSelectedId() == 341 || options.getSelectedId() == 345) && shownEntry != null)
        {
            return shownEntry.target;
        }
        return null;
    }

    public final int getActionId()
    {
        // Behaves as a centre select press.
        return handleInput(KeyConstants.centerCode, KeyConstants.ACTION_SELECT);
    }

    public final int handleInput(int keyCode, int gameAction)
    {
        // While another page of results is pending, every key is swallowed, and lastKeyTime is not
        // updated.
        if (pageRequested)
        {
            return 0;
        }
        lastKeyTime = System.currentTimeMillis();
        int inTabs = 0;
        int inControls = 0;
        int softKeyMode = 0;
        LayoutContainer section;
        // Records which section had focus before this key is handled. The soft-key logic at the
        // end compares it with the section that has focus afterwards.
        if ((section = (LayoutContainer) getSelectedItem()).screenId == 1)
        {
            inTabs = 1;
        }
        else if (section.screenId == 3)
        {
            inControls = 1;
        }
        if (gameAction == KeyConstants.ACTION_SELECT && keyCode == KeyConstants.centerCode)
        {
            if (inTabs != 0)
            {
                // A select on the tab bar is passed to the container as the stateTwo key with
                // action 6, the same key code that the stateTwo branch forwards.
                super.handleInput(UnitSettings.stateTwo, 6);
            }
            else if (inControls != 0)
            {
                // On tab 106, select always means recalculation (344), whether or not the hint
                // label is shown.
                if (currentTab == 106)
                {
                    return processResult(new HitResult(344, 0, 344)).id;
                }
                Widget2 option;
                if ((option = options.getSelectedItem()) != null)
                {
                    int optionId = option.screenId;
                    // The option's own id goes through processResult, and the resulting code is
                    // returned to the caller.
                    return processResult(new HitResult(optionId, 0, optionId)).id;
                }
            }
            else
            {
                // A select while the close bar has focus closes the menu.
                controller.closeMenu();
            }
        }
        else if (keyCode == UnitSettings.stateOne)
        {
            super.handleInput(keyCode, gameAction);
        }
        else if (keyCode == UnitSettings.stateTwo)
        {
            super.handleInput(keyCode, gameAction);
        }
        else if (keyCode == UnitSettings.stateFour || keyCode == UnitSettings.stateThree)
        {
            // stateThree steps back and stateFour steps forward, as the pin and favorite cases
            // show; processResult maps the left arrow to stateThree and the right arrow to
            // stateFour.
            if (inTabs != 0)
            {
                // Moves the tab selection first, then rebuilds the controls for the tab that is
                // now selected.
                section.findChild(2).handleInput(keyCode, gameAction);
                int tabId = ((LayoutContainer) section.findChild(2)).getSelectedItem().screenId;
                processResult(new HitResult(tabId, 0, tabId));
            }
            else if (inControls != 0)
            {
                switch (currentTab)
                {
                    // Pins are browsed within the loaded page. Stepping before the first item or
                    // after the last one requests another page instead, returns 700 or 711, and
                    // locks input through pageRequested.
                    case 102:
                        {
                            ListScroller results;
                            if ((results = state.activeRequest) != null && results.items != null)
                            {
                                byte index = pinIndex;
                                if (keyCode == UnitSettings.stateThree)
                                {
                                    if (index > 0)
                                    {
                                        index--;
                                    }
                                    else if (results.scrollOffset > 0)
                                    {
                                        pageRequested = true;
                                        return 700;
                                    }
                                }
                                else if (index < results.items.length - 1)
                                {
                                    index++;
                                }
                                else if (results.scrollOffset + 10 < results.itemCount)
                                {
                                    // The next page is requested only while results remain beyond
                                    // a page of ten: scrollOffset 20 with itemCount 37 asks for
                                    // more, but scrollOffset 30 does not, and the index stays put.
                                    pageRequested = true;
                                    return 711;
                                }
                                if (index != pinIndex)
                                {
                                    pinIndex = index;
                                    updatePinText();
                                }
                            }
                            break;
                        }
                    case 103:
                        // The driving-direction tab has no option items. Its keys map straight to
                        // ids 210 and 209, which processResult turns into codes 712 and 713
                        // without closing the menu.
                        if (keyCode == UnitSettings.stateFour)
                        {
                            return processResult(new HitResult(210, 0, 210)).id;
                        }
                        return processResult(new HitResult(209, 0, 209)).id;
                    case 105:
                        if (keyCode == UnitSettings.stateThree)
                        {
                            // Demo speed moves by 5 per press. The early return skips the tooltip
                            // and soft-key updates below.
                            state.decreaseDemoSpeed(5);
                        }
                        else
                        {
                            state.increaseDemoSpeed(5);
                        }
                        updateDemoSpeed();
                        return 0;
                    case 108:
                        // Favorites stop at either end rather than wrapping, and nothing changes
                        // when favoriteNames is null.
                        if (favoriteNames != null)
                        {
                            byte index = favoriteIndex;
                            if (keyCode == UnitSettings.stateThree)
                            {
                                if (index > 0)
                                {
                                    index--;
                                }
                            }
                            else if (index < favoriteNames.length - 1)
                            {
                                index++;
                            }
                            if (index != favoriteIndex)
                            {
                                favoriteIndex = index;
                                updateFavoriteText();
                            }
                        }
                        return 0;
                    default:
                        break;
                }
                // On other tabs the key goes to the option container, which moves its focus.
                section.findChild(6).handleInput(keyCode, gameAction);
            }
        }
        int selectedSection = getSelectedId();
        // Mode 1 applies when focus moved from the tabs or controls into the close bar (7), and
        // soft key 2014 then gets the highlight style. Mode 2 applies when the key started outside
        // the tabs and controls and focus is not on the close bar, and the soft key's base style
        // is then set again. In every other case the soft key is left alone.
        if (inControls == 0 && inTabs == 0 || selectedSection != 7)
        {
            if (inControls == 0 && inTabs == 0 && selectedSection != 7)
            {
                softKeyMode = 2;
            }
        }
        else
        {
            softKeyMode = 1;
        }
        Widget2 softKey;
        if (softKeyMode != 0 && (softKey = controller.findItem(2014)) != null)
        {
            if (softKeyMode == 1)
            {
                softKey.setBaseId(AppConstants.highlightStyle);
            }
            else
            {
                softKey.setBaseId(softKey.getBaseId());
            }
        }
        updateTooltip();
        return 0;
    }

    public final void draw(Painter context)
    {
        super.draw(context);
    }

    public final HitResult findTarget(int x, int y)
    {
        HitResult result = null;
        // While a page is pending, taps return an id of -1.
        if (pageRequested)
        {
            return new HitResult(-1, 0, -1);
        }
        // Below the top of the container's menu bar, only soft key 2014 can be hit, and it closes
        // the menu. Any other tap there returns null.
        if (y > getContainer().menuBar.posY)
        {
            Widget2 softKey = null;
            try
            {
                softKey = getContainer().menuBar.findChild(2014);
            }
            catch (Exception e)
            {
                // no soft key to hit
            }
            if (softKey != null && softKey.containsPoint(x, y))
            {
                controller.closeMenu();
                return new HitResult(-1, 0, -1);
            }
        }
        else
        {
            // Taps inside the menu go through the same processResult mapping as key presses.
            if ((result = super.findTarget(x, y)) != null)
            {
                result = processResult(result);
            }
            updateTooltip();
        }
        return result;
    }

    private HitResult processResult(HitResult result)
    {
        // Set to 0 for actions that must keep the menu open.
        int closeMenu = 1;
        int action;
        // Tab ids 100 to 199 only rebuild the controls. The id comes back unchanged, so the menu
        // stays open.
        if ((action = result.id) >= 100 && result.id < 200)
        {
            updateControls();
        }
        else
        {
            // An arrow tap focuses the option container and then replays as a stateThree (left) or
            // stateFour (right) key press, and the key's result becomes the returned id.
            if (action == 4)
            {
                this.controlBar.selectById(6);
                int keyResult = handleInput(UnitSettings.stateThree, 2);
                return new HitResult(keyResult, 0, keyResult);
            }
            if (action == 5)
            {
                this.controlBar.selectById(6);
                int keyResult = handleInput(UnitSettings.stateFour, 5);
                return new HitResult(keyResult, 0, keyResult);
            }
            if (action >= 200)
            {
                // Zoom bar: id - 300 indexes the distance table and the zoom is set here. -1001
                // differs from the id, so the menu closes.
                if (action >= 300 && action < 300 + ScaleBarItem.getDistanceTable().length)
                {
                    state.routeManager.setZoom(ScaleBarItem.getDistanceTable()[action - 300], 0);
                    action = -1001;
                }
                else if (action >= 331 && action < 331 + UnitSettings.speedLevels.length)
                {
                    // Volume bar: applied only when the charset is not empty. Otherwise the id
                    // stays unchanged and the menu stays open.
                    if (!state.settings.charset.equals(""))
                    {
                        state.settings.setVolumeLevel(action - 331);
                        MediaPlayerThread.getInstance().volume = state.settings.getVolume();
                        action = -1001;
                    }
                }
                else
                {
                    // Icon options become action codes. Ids with no case keep their value and so
                    // leave the menu open.
                    switch (action)
                    {
                        case 201:
                            action = 800008;
                            break;
                        case 202:
                            action = 800009;
                            break;
                        case 203:
                            action = 800010;
                            break;
                        case 204:
                            // Option 204 needs checkAllowed(2000001) to return 1. Otherwise the
                            // current screen's onFeatureUnavailable runs, and code 0 is returned
                            // with the menu left open.
                            if (state.checkAllowed(2000001) != 1)
                            {
                                action = 0;
                                closeMenu = 0;
                                MainScreenManager.getInstance().currentScreen.onFeatureUnavailable();
                                break;
                            }
                            action = 800011;
                            break;
                        // The flag options return 713 or 712 and keep the menu open.
                        case 209:
                            action = 713;
                            closeMenu = 0;
                            break;
                        case 210:
                            action = 712;
                            closeMenu = 0;
                            break;
                        case 211:
                            action = 15;
                            break;
                        case 212:
                            action = 16;
                            break;
                        case 213:
                            action = 34;
                            break;
                        case 216:
                            action = 800012;
                            break;
                        case 217:
                            action = 800028;
                            break;
                        case 218:
                            action = 800029;
                            break;
                        case 219:
                            action = 800030;
                            break;
                        case 220:
                            action = 800031;
                            break;
                        case 221:
                            action = 800032;
                            break;
                        case 222:
                            action = 5059;
                            break;
                        case 341:
                            {
                                // first press selects the pin, a second press on the same pin opens its details
                                MapMarker entry;
                                // hasPosition is 1 only when the marker has a target whose extra
                                // data exists and is valid.
                                int hasPosition = (entry = (MapMarker) controller.findItem(701 + pinIndex)).target != null
                                        && ((PlaceRecord) entry.target).getExtraData() != null
                                        && ((PlaceRecord) entry.target).getExtraData().isValid() ? 1 : 0;
                                // Details open when this pin is confirmed and is already the route
                                // manager's selected id, or when it has no valid position.
                                // Otherwise its marker id is returned (703 for index 2) and
                                // selectionConfirmed is set. The menu stays open either way.
                                if (selectionConfirmed && 701 + pinIndex == state.routeManager.selectedId || hasPosition == 0)
                                {
                                    showDetails(entry);
                                    action = -1000;
                                }
                                else
                                {
                                    action = 701 + pinIndex;
                                    selectionConfirmed = true;
                                }
                                closeMenu = 0;
                                break;
                            }
                        // Pressing the demo speed label returns 0, and because that differs from
                        // 343, the menu closes.
                        case 343:
                            action = 0;
                            break;
                        // On an ArrowsScreenManager screen this calls onClose, queues media index
                        // 135 and calls state.onClose; on any other screen the failed cast is
                        // swallowed. Code 0 then closes the menu.
                        case 344:
                            {
                                Screen screen = MainScreenManager.getInstance().currentScreen;
                                try
                                {
                                    ((ArrowsScreenManager) screen).onClose();
                                    MediaPlayerThread.getInstance().queueIndex(135);
                                    state.onClose();
                                }
                                catch (Exception e)
                                {
                                    // recalculation only works on the navigation screen
                                }
                                action = 0;
                                break;
                            }
                        // Follows the same two-step pattern as pins, with marker ids 720 +
                        // favoriteIndex. With no favorites, code 0 is returned and the menu stays
                        // open.
                        case 345:
                            if (favoriteNames != null)
                            {
                                MapMarker entry;
                                int hasPosition = (entry = (MapMarker) controller.findItem(720 + favoriteIndex)).target != null
                                        && ((PlaceRecord) entry.target).getExtraData() != null
                                        && ((PlaceRecord) entry.target).getExtraData().isValid() ? 1 : 0;
                                if (selectionConfirmed && 720 + favoriteIndex == state.routeManager.selectedId || hasPosition == 0)
                                {
                                    showDetails(entry);
                                    action = -1000;
                                }
                                else
                                {
                                    action = 720 + favoriteIndex;
                                    selectionConfirmed = true;
                                }
                            }
                            else
                            {
                                action = 0;
                            }
                            closeMenu = 0;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        HitResult processed;
        // A changed id is returned with the new code in the first and third fields and may close
        // the menu. An unchanged id carries 0 in its third field.
        if (action != result.id)
        {
            processed = new HitResult(action, result.type, action);
            if (closeMenu != 0)
            {
                controller.closeMenu();
            }
        }
        else
        {
            processed = new HitResult(action, result.type, 0);
        }
        return processed;
    }

    private byte getMenuCategory()
    {
        // Groups menu types into the three lastTabs slots: 0, 2 and 3 share slot 0, 11 and 12
        // share slot 2, and every other type uses slot 1.
        switch (menuType)
        {
            case 0:
            case 2:
            case 3:
                return 0;
            case 11:
            case 12:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Stores the selected tab for this menu's category, so the next menu of that category reopens
     * on it. With no tab selected, the slot is reset to -1.
     */
    public final void saveSelectedTab()
    {
        byte category = getMenuCategory();
        Widget2 selected;
        if (tabs != null && (selected = tabs.getSelectedItem()) != null)
        {
            lastTabs[category] = selected.screenId;
            return;
        }
        lastTabs[category] = -1;
    }

    /**
     * Presets the tab a category opens on. The category must be 0, 1 or 2 to fit lastTabs.
     */
    public static void setLastTab(byte category, int tabId)
    {
        lastTabs[category] = tabId;
    }

    public final Widget2 getPrimaryItem()
    {
        return null;
    }

    public final Widget2 getAltItem()
    {
        return null;
    }

    public final boolean isInteractive(int keyCode)
    {
        return true;
    }

    public final TreeNode getOptionData()
    {
        return null;
    }

    /**
     * Opens a dialog popup for the entry on layer -72 and remembers the entry for getSelectedData.
     * A null entry does nothing.
     */
    private void showDetails(MapMarker entry)
    {
        if (entry != null)
        {
            TreeNode record = Records.create(entry);
            SimpleMenuItem popup = getContainer().createMenu(-1998, "", record, AppConstants.dialogStyle, AppConstants.dialogBackground, 0, true, null, this);
            getContainer().pushToLayer(-72, popup);
            getContainer().pushMenu(popup);
            shownEntry = entry;
            // Called after the popup is pushed, so it runs with the popup already on the menu
            // stack.
            popup.getActionId();
        }
    }

    private void loadFavorites()
    {
        TreeNode[] favorites = state.nodes;
        if (favorites != null && favorites.length > 0)
        {
            favoriteNames = new String[favorites.length];
            for (int index = 0; index < favorites.length; index++)
            {
                PlaceRecord location;
                String prefix;
                // Each favorite reads as field 3, a dash and field 2, for example A - B. A missing
                // or empty field 3 leaves field 2 alone.
                if ((prefix = (location = (PlaceRecord) favorites[index].value).getField(3)) != null && prefix.length() > 0)
                {
                    prefix = new StringBuffer().append(prefix).append(" - ").toString();
                }
                else
                {
                    prefix = "";
                }
                favoriteNames[index] = new StringBuffer().append(prefix).append(location.getField(2)).toString();
            }
            return;
        }
        // Null, not an empty array, marks the absence of favorites; updateFavoriteText and the
        // favorite cases test for it.
        favoriteNames = null;
    }

    public final int getControlsTop()
    {
        return controlBar.posY;
    }

    public final int getOptionIndex()
    {
        return -1;
    }

    public final String getMenuIcon(boolean full)
    {
        // The details popup (-1998) asks for its closed icon as it closes: it leaves the soft-key bar.
        if (full)
            getContainer().menuBar.findItemById(-1998);
        return null;
    }

    public final void scroll()
    {
    }

    public final int[] getBounds()
    {
        return null;
    }
}
