package unnamed;

/**
 * A menu of sections with ids 1 (tabs), 3 (arrows and options) and 7 (close), with an optional
 * tooltip above them. The tabs come from MENU_TABS[menuType], and each tab's controls from
 * TAB_CONTROLS[tabId - 100].
 */
public abstract class ShortcutMenu extends LayoutContainer implements DropdownItem_host_placeholder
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
     * Indexed by tabId - 100.
     */
    private static final String[] TAB_ICON_NAMES = {"tt-type", "tt-zoom", "tt-pins", "tt-drivingDir", "tt-mode", "tt-demoSpeed",
            "tt-recalcRoute", "tt-volume", "tt-favorites", "tt-cameraReports"};
    /**
     * Indexed by control id - 200; entry 0 ("empty") hides an arrow.
     */
    private static final String[] CONTROL_ICON_NAMES = {"empty", "tt-street", "tt-aerial", "tt-hybrid", "tt-raster", "zoom-in",
            "zoom-out", "l-arrow", "r-arrow", "flag-start", "flag-end", "tt-north-up", "tt-head-up", "tt-3d",
            "volume-up", "volume_down", "tt-radar", "tt-cameraFFixed", "tt-cameraFMobile", "tt-cameraBFixed",
            "tt-cameraBMobile", "tt-deleteCamera", "MGPSCenterOff", "scale-zoom-in", "scale-zoom-out"};
    /**
     * Indexes MENU_TABS, so it must be 0..12.
     */
    private int menuType;
    private Bitmap actionIcons;
    private Bitmap controlIcons;
    private int[] actionIconOffsets;
    private int[] controlIconOffsets;
    private int currentTab = -1;
    public LayoutContainer tabBar;
    private LayoutContainer tabs;
    public LayoutContainer controlBar;
    private IconButton leftArrow;
    private IconButton rightArrow;
    private LayoutContainer options;
    public LayoutContainer closeBar;
    public TextLabel tooltip;
    // last selected tab per menu category
    private static int[] lastTabs = {-1, -1, 109};
    private ScreenController controller;
    private NavigationState state;
    /**
     * Grows to the longest MENU_TABS row in buildLayout, which is 6 with the current table.
     */
    private int maxTabCount = 4;
    private byte pinIndex;
    private boolean selectionConfirmed;
    private byte favoriteIndex;
    private ListEntry shownEntry;
    /**
     * Set when left/right asks for another page of pins, and cleared only by resetPins.
     */
    private boolean pageRequested;
    private String[] favoriteNames;
    private long lastKeyTime;

    public ShortcutMenu(int id, int menuType, ScreenController controller)
    {
        super(id, Styles.menuStyle, Styles.menuBackground, true);
        this.menuType = menuType;
        this.controller = controller;
        state = Application.getInstance().state;
        // Icons and offsets must exist before buildLayout creates any IconButton.
        loadIcons();
        buildLayout();
        // Long.MAX_VALUE keeps applyPendingScale inactive until the first key press.
        lastKeyTime = Long.MAX_VALUE;
    }

    private void loadIcons()
    {
        ResourceLoader.init();
        actionIcons = new Bitmap(ResourceLoader.load("app/shortCutMenu_icons_actions.png"));
        ResourceLoader.init();
        controlIcons = new Bitmap(ResourceLoader.load("app/shortCutMenu_icons_controls.png"));
        // There is one more offset than names: with a 24 px icon size, 10 tab names give offsets
        // 0, 24, ..., 240.
        actionIconOffsets = new int[TAB_ICON_NAMES.length + 1];
        for (int index = 0; index < actionIconOffsets.length; index++)
        {
            actionIconOffsets[index] = index * Dimensions.getActionIconSize();
        }
        controlIconOffsets = new int[CONTROL_ICON_NAMES.length + 1];
        for (int index = 0; index < controlIconOffsets.length; index++)
        {
            controlIconOffsets[index] = index * Dimensions.getControlIconSize();
        }
    }

    private void buildLayout()
    {
        // The tooltip exists only when showTooltips is 1; every other use checks it for null.
        if (state.settings.showTooltips == 1)
        {
            tooltip = new TextLabel(Styles.barBackground, 8, Styles.tooltipStyle, "");
        }
        tabs = new LayoutContainer(2, 0, Styles.barBackground, true);
        // Columns come from the longest row of any menu type, not just this one, so every menu
        // type uses the same tab grid.
        for (int index = 0; index < MENU_TABS.length; index++)
        {
            if (MENU_TABS[index].length > maxTabCount)
            {
                maxTabCount = MENU_TABS[index].length;
            }
        }
        tabs.columns = maxTabCount;
        buildTabs();
        // The last flag depends on whether more than one tab passed isTabAvailable.
        tabBar = new LayoutContainer(1, 0, 0, tabs.getItemCount() > 1);
        tabBar.add((Widget) tabs);
        controlBar = new LayoutContainer(3, 0, 0, true);
        leftArrow = new IconButton(4, Styles.arrowStyle, Styles.leftArrowBackground, true, CONTROL_ICON_NAMES[0], controlIcons,
                controlIconOffsets, CONTROL_ICON_NAMES, false, true);
        rightArrow = new IconButton(5, Styles.arrowStyle, Styles.rightArrowBackground, true, CONTROL_ICON_NAMES[0], controlIcons,
                controlIconOffsets, CONTROL_ICON_NAMES, false, true);
        options = new LayoutContainer(6, Styles.optionsStyle, Styles.optionsBackground, true);
        // Sized for the zoom scale, which adds one item per scale.
        options.columns = ZoomLevels.getScales().length;
        // This must follow the arrow creation, since their widths may be set here, and precede
        // updateControls, which fills the options.
        computeOptionWidths();
        updateControls();
        controlBar.add(leftArrow);
        controlBar.add(rightArrow);
        controlBar.add((Widget) options);
        // Within the control bar, focus starts on the options, not on an arrow.
        controlBar.select(6);
        closeBar = createCloseBar();
        addSections();
        // The menu opens with the control bar (section 3) focused, and the tooltip is set to
        // match.
        select(3);
        updateTooltip();
    }

    public static LayoutContainer createCloseBar()
    {
        return new LayoutContainer(7, 0, 0, true);
    }

    /**
     * Sections are added top to bottom: tooltip, tabs, controls, close bar.
     */
    public final void addSections()
    {
        if (tooltip != null)
        {
            add(tooltip);
        }
        add((Widget) tabBar);
        add((Widget) controlBar);
        add((Widget) closeBar);
    }

    private void buildTabs()
    {
        for (int index = 0; index < MENU_TABS[menuType].length; index++)
        {
            int tabId = MENU_TABS[menuType][index];
            if (isTabAvailable(tabId))
            {
                if (tabId == 109)
                {
                    CameraReports.init();
                    if (Application.isMapScreen(Application.getInstance().activeScreen))
                    {
                        try
                        {
                            ((MapScreen) Application.getInstance().currentScreen).refreshCameras();
                        }
                        catch (Exception e)
                        {
                            // the tab is still shown without a refresh
                        }
                    }
                }
                // Tab ids double as widget ids and must stay in 100..109, since they index
                // TAB_ICON_NAMES.
                tabs.add(new IconButton(MENU_TABS[menuType][index], Styles.tabStyle, Styles.barBackground, true,
                        TAB_ICON_NAMES[tabId - 100], actionIcons, actionIconOffsets, TAB_ICON_NAMES, false, true));
            }
        }
        // The last tab of this category is restored only when more than one tab was added. Menu
        // type 12 always opens on the camera tab.
        int lastTab = lastTabs[getMenuCategory()];
        if (menuType == 12)
        {
            lastTab = 109;
        }
        if (lastTab != -1 && tabs.getItemCount() > 1)
        {
            tabs.select(lastTab);
        }
    }

    private void updateControls()
    {
        // Reset first, so that a missing tab selection (caught below) leaves the current controls
        // untouched.
        this.currentTab = -1;
        try
        {
            this.currentTab = tabs.getSelected().id;
            // The map overlay is turned off only for the pins, driving direction and favorites
            // tabs (102, 103, 108) and turned back on for all others.
            if (this.currentTab != 102 && this.currentTab != 103 && this.currentTab != 108)
            {
                state.mapView.overlayEnabled = true;
            }
            else
            {
                state.mapView.overlayEnabled = false;
            }
        }
        catch (Exception e)
        {
            // no tab selected
        }
        if (this.currentTab > -1)
        {
            // Entries 0 and 1 of a TAB_CONTROLS row are the arrow icons; the options start at
            // entry 2.
            setArrowIcon(TAB_CONTROLS[this.currentTab - 100][0], leftArrow);
            setArrowIcon(TAB_CONTROLS[this.currentTab - 100][1], rightArrow);
            options.removeAll();
            for (int index = 2; index < TAB_CONTROLS[this.currentTab - 100].length; index++)
            {
                int controlId = TAB_CONTROLS[this.currentTab - 100][index];
                if (isControlAvailable(controlId))
                {
                    // Ids below 300 are icon buttons named by CONTROL_ICON_NAMES[id - 200]; ids of
                    // 300 and above are built by addSpecialControl.
                    if (controlId < 300)
                    {
                        options.add(new IconButton(controlId, Styles.optionStyle, Styles.optionBackground, true,
                                CONTROL_ICON_NAMES[controlId - 200], controlIcons, controlIconOffsets, CONTROL_ICON_NAMES, false, true));
                    }
                    else
                    {
                        addSpecialControl(controlId);
                    }
                }
            }
            // The view mode tab preselects the option matching the current view: 211 for viewMode
            // 0, 213 in 3D, 212 otherwise.
            if (this.currentTab == 104)
            {
                if (state.settings.viewMode == 0)
                {
                    options.select(211);
                }
                else if (state.mapView.is3d())
                {
                    options.select(213);
                }
                else
                {
                    options.select(212);
                }
            }
            options.layoutItems();
        }
    }

    // icon 200 ("empty") hides the arrow
    private static void setArrowIcon(int iconId, IconButton arrow)
    {
        arrow.setLabel(CONTROL_ICON_NAMES[iconId - 200]);
        if (iconId != 200)
        {
            if (arrow.getStyle() != Styles.arrowStyle)
            {
                arrow.setStyle(Styles.arrowStyle, true);
            }
            if (arrow.hidden)
            {
                arrow.show();
                return;
            }
        }
        else
        {
            if (arrow.getStyle() != 0)
            {
                arrow.setStyle(0, true);
            }
            if (!arrow.hidden)
            {
                arrow.hide();
            }
        }
    }

    private boolean isTabAvailable(int tabId)
    {
        // The zoom tab exists only for map type 0.
        if (tabId == 101 && state.mapView.mapType != 0)
        {
            return false;
        }
        try
        {
            // The pins tab needs a non-empty result page whose first item is not a placeholder
            // pin. Any failure while checking, such as a failed cast, also hides the tab.
            if (tabId == 102
                    && (state.results == null || state.results.items == null || state.results.items.length == 0
                            || state.results.items[0].getType() == 12 && ((PinEntry) state.results.items[0]).placeholder))
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        // The camera tab is withheld while option 2001000 is -1.
        if (tabId == 109 && state.getOption(2001000) == -1)
        {
            return false;
        }
        return true;
    }

    private boolean isControlAvailable(int controlId)
    {
        if (controlId == -1)
        {
            return false;
        }
        if (currentTab == 100)
        {
            // Outside menu types 11 and 12, and when option 2001000 is set, the button for the
            // current map type is hidden, so only other types are offered. Otherwise only 216 is
            // dropped.
            if (menuType != 11 && menuType != 12 && state.getOption(2001000) != -1)
            {
                int mapType = state.mapView.mapType;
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
        if (currentTab == 104)
        {
            // Without rotation support, both rotation options (212, 213) are removed. Next,
            // exactly one of 222/211/212/213 is hidden, depending on whether the map is
            // GPS-centered, rotated or 3D.
            if (Dimensions.getRotationSupport() == 0 && (controlId == 212 || controlId == 213))
            {
                return false;
            }
            if (!state.mapView.gpsCentered)
            {
                if (controlId == 222)
                {
                    return false;
                }
            }
            else if (!state.mapView.isRotated())
            {
                if (controlId == 211)
                {
                    return false;
                }
            }
            else if (!state.mapView.is3d())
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

    private void addSpecialControl(int controlId)
    {
        switch (controlId)
        {
            case 300:
                addZoomScale();
                return;
            case 331:
                // With no sound path, a text label replaces the volume bars and keeps id 331.
                if (state.settings.soundPath.equals(""))
                {
                    TextLabel label = new TextLabel(Styles.textBackground, 331, Styles.textStyle,
                            Localization.getInstance().get("MsgNoSound"), true);
                    setOptionWidth(label);
                    options.add(label);
                    return;
                }
                buildVolumeScale();
                break;
            case 341:
                {
                    TextLabel label = new TextLabel(Styles.textBackground, 341, Styles.textStyle, "", true);
                    setOptionWidth(label);
                    options.add(label);
                    pinIndex = state.selectedResult;
                    updatePinText();
                    return;
                }
            case 342:
                {
                    TextLabel label = new TextLabel(Styles.textBackground, 342, Styles.textStyle, "", true);
                    setOptionWidth(label);
                    options.add(label);
                    Screen screen = Application.getInstance().currentScreen;
                    try
                    {
                        // Any failure, for example a screen that is not a MapScreen, no directions
                        // or a step out of range, leaves the label empty.
                        setItemText(((DirectionStep) state.directions.items[((MapScreen) screen).currentStep]).description, 342);
                        return;
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                }
            case 343:
                {
                    TextLabel label = new TextLabel(Styles.textBackground, 343, Styles.optionStyle, "", true);
                    setOptionWidth(label);
                    options.add(label);
                    updateDemoSpeed();
                    return;
                }
            case 344:
                // The recalculation prompt appears only during an active route with recalcMode 2;
                // otherwise nothing is added.
                if (state.isRouteActive() && state.settings.recalcMode == 2)
                {
                    TextLabel label = new TextLabel(Styles.textBackground, 344, Styles.textStyle,
                            Localization.getInstance().get("PushToRecalculate"), true);
                    setOptionWidth(label);
                    options.add(label);
                    return;
                }
                break;
            case 345:
                {
                    TextLabel label = new TextLabel(Styles.textBackground, 345, Styles.textStyle, "", true);
                    setOptionWidth(label);
                    options.add(label);
                    loadFavorites();
                    favoriteIndex = state.selectedFavorite;
                    updateFavoriteText();
                    return;
                }
            default:
                break;
        }
    }

    private void computeOptionWidths()
    {
        // Option, and possibly arrow, widths are fixed only when the options layout attribute 2
        // equals 3. The width is the larger of two text lines and one icon, plus the option box
        // and the container's padding and border. With line height 12, all paddings 2 and no
        // borders, the text needs 32, the icon (24 high) needs 32, and the total is 40.
        if (options.layout.getAttribute((byte) 2) != 3)
        {
            return;
        }
        Style textStyle;
        Border textBorder = (textStyle = Styles.getInstance().getStyle(Styles.textStyle)).getBorder();
        int textWidth = textStyle.getLineHeight() * 2 + textStyle.getPadding((byte) 8) + textStyle.getPadding((byte) 10)
                + textStyle.getPadding((byte) 4) + textStyle.getPadding((byte) 6)
                + (textBorder != null ? textBorder.width * 2 : 0);
        Style optionStyle = Styles.getInstance().getStyle(Styles.optionStyle);
        StyleBase optionBase = optionStyle;
        Border optionBorder = optionStyle.getBorder();
        int iconWidth = controlIcons.getHeight() + optionBase.getPadding((byte) 8) + optionBase.getPadding((byte) 10)
                + optionBase.getPadding((byte) 4) + optionBase.getPadding((byte) 6)
                + (optionBorder != null ? optionBorder.width * 2 : 0);
        Style containerStyle = Styles.getInstance().getStyle(Styles.optionsStyle);
        StyleBase containerBase = containerStyle;
        Border containerBorder = containerStyle.getBorder();
        int width = Math.max(textWidth, iconWidth) + containerBase.getPadding((byte) 8) + containerBase.getPadding((byte) 10)
                + containerBase.getPadding((byte) 4) + containerBase.getPadding((byte) 6)
                + (containerBorder != null ? containerBorder.width * 2 : 0);
        options.preferredWidth = width;
        if (leftArrow.layout.getAttribute((byte) 2) == 3)
        {
            leftArrow.preferredWidth = width;
        }
        if (rightArrow.layout.getAttribute((byte) 2) == 3)
        {
            rightArrow.preferredWidth = width;
        }
    }

    private void setOptionWidth(Widget widget)
    {
        Style style = Styles.getInstance().getStyle(Styles.optionStyle);
        StyleBase base = style;
        Border border = style.getBorder();
        // Text labels get the same width as one icon option, so they line up with the icon
        // buttons. The icon strip's height stands in for the icon width.
        widget.preferredWidth = controlIcons.getHeight() + base.getPadding((byte) 8) + base.getPadding((byte) 10)
                + base.getPadding((byte) 4) + base.getPadding((byte) 6) + (border != null ? border.width * 2 : 0);
    }

    private void addZoomScale()
    {
        buildZoomScale();
    }

    // one trapezoid bar per zoom level, the current level highlighted
    private void buildZoomScale()
    {
        // The free width is the screen minus the horizontal spacing of the menu, the control bar,
        // both arrows, the options and two control icons for the arrows.
        int available = Application.getScreenWidth() - (getLeadingSpace() + getTrailingSpace())
                - (this.controlBar.getLeadingSpace() + this.controlBar.getTrailingSpace())
                - (leftArrow.getLeadingSpace() + leftArrow.getTrailingSpace())
                - (rightArrow.getLeadingSpace() + rightArrow.getTrailingSpace()) - Dimensions.getControlIconSize() * 2
                - (options.getLeadingSpace() + options.getTrailingSpace());
        int height = controlIcons.getHeight();
        int length = ZoomLevels.getScales().length;
        Style style = Styles.getInstance().getStyle(Styles.scaleStyle);
        int slotWidth;
        Border border;
        int barWidth;
        // Slots split the free width evenly, and each bar is a slot minus the scale style's
        // padding and border. With available 200 and 7 scales, slotWidth is 28 and remainder is 4;
        // with 4 px of padding and no border, barWidth is 24.
        int[] pixels = new int[(barWidth = (slotWidth = available / length) - (style.getPadding((byte) 7) + style.getPadding((byte) 9)
                + style.getPadding((byte) 3) + style.getPadding((byte) 5)
                + ((border = style.getBorder()) != null ? border.width * 2 : 0))) * height];
        boolean globe = state.mapView.globeView;
        int currentScale = state.getCurrentScale();
        int start = (Application.getScreenWidth() - available) / 2;
        int remainder = available - slotWidth * length;
        double halfSlope = (height - height / 4.0) / 2.0;
        int[] blank;
        Bitmaps.fill(blank = new int[barWidth * height], 0);
        int offset = style.getPadding((byte) 7) + style.getPadding((byte) 3) + (border != null ? border.width : 0);
        for (int index = 0; index < length; index++)
        {
            int x;
            int top;
            int topRight = top = (int) (halfSlope
                    - halfSlope * ((x = start + slotWidth * index + remainder * (index + 1) / (length + 1)) + offset - start) / available
                    + 0.5);
            int bottomRight = height - topRight;
            int bottomLeft = height - top;
            // The buffer is cleared from the blank copy before each bar is drawn.
            System.arraycopy(blank, 0, pixels, 0, pixels.length);
            int selected;
            int color;
            // In globe view the leftmost bar is highlighted; otherwise the bar whose scale equals
            // the current scale is.
            if ((selected = globe && index == 0 || !globe && ZoomLevels.getScales()[length - 1 - index] == currentScale ? 1 : 0) == 0)
            {
                color = -12695704;
            }
            else
            {
                color = -13312;
            }
            Bitmaps.drawQuad(pixels, barWidth, height, 0, top, barWidth - 1, topRight, barWidth - 1, bottomRight, 0, bottomLeft,
                    -12695704, color);
            pixels = Bitmaps.postProcess(pixels, barWidth, height);
            Bitmap bitmap = new Bitmap(pixels, barWidth, height, true);
            // Ids run backwards: the leftmost bar gets 300 + length - 1, and id - 300 indexes
            // ZoomLevels.getScales() directly. processResult, updateTooltip and applyPendingScale
            // all rely on that mapping.
            ImageItem item = new ImageItem(300 + length - 1 - index, bitmap, Styles.scaleStyle, Styles.optionBackground, true);
            options.add(item);
            if (selected != 0)
            {
                options.select(300 + length - 1 - index);
            }
        }
    }

    // one rising bar per volume level, the current level highlighted
    private void buildVolumeScale()
    {
        int available = Application.getScreenWidth() - (getLeadingSpace() + getTrailingSpace())
                - (controlBar.getLeadingSpace() + controlBar.getTrailingSpace())
                - (leftArrow.getLeadingSpace() + leftArrow.getTrailingSpace())
                - (rightArrow.getLeadingSpace() + rightArrow.getTrailingSpace()) - Dimensions.getControlIconSize() * 2
                - (options.getLeadingSpace() + options.getTrailingSpace());
        int height = controlIcons.getHeight();
        int length = Keys.volumeLevels.length;
        Style style = Styles.getInstance().getStyle(Styles.scaleStyle);
        int slotWidth;
        Border border;
        int barWidth;
        int[] pixels = new int[(barWidth = (slotWidth = available / length) - (style.getPadding((byte) 7) + style.getPadding((byte) 9)
                + style.getPadding((byte) 3) + style.getPadding((byte) 5)
                + ((border = style.getBorder()) != null ? border.width * 2 : 0))) * height];
        int volume = state.settings.volumeLevel;
        int start = (Application.getScreenWidth() - available) / 2;
        int remainder = available - slotWidth * length;
        int maxHeight = height;
        double firstX = start + slotWidth + remainder * 2 / (length + 1);
        double lastX;
        double range;
        // The top edges run on a line that is 3 px tall at firstX and full height at lastX. The
        // extra width is chosen so that extra * scale == 3 and (range + extra) * scale ==
        // maxHeight. With maxHeight 24 and range 150, extra is about 21.4 and scale is about 0.14.
        double extra = (range = (lastX = start + slotWidth * length + remainder * length / (length + 1)) - firstX) * 3 / (maxHeight - 3);
        double scale = maxHeight / (range + extra);
        int[] blank;
        Bitmaps.fill(blank = new int[barWidth * height], 0);
        int offset = style.getPadding((byte) 7) + style.getPadding((byte) 3) + (border != null ? border.width : 0);
        for (int index = 0; index < length; index++)
        {
            int x;
            int left = (x = start + slotWidth * index + remainder * (index + 1) / (length + 1)) + offset;
            int leftTop;
            if (index > 0)
            {
                // The first bar is a fixed 3 px high; every other bar's edges follow the rising
                // line.
                leftTop = (int) (maxHeight - (left - firstX + extra) * scale + 0.5);
            }
            else
            {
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
            if (Keys.volumeLevels.length - 1 - index != volume)
            {
                color = -12695704;
            }
            else
            {
                color = -13312;
            }
            Bitmaps.drawQuad(pixels, barWidth, height, 0, leftTop, barWidth - 1, rightTop, barWidth - 1, rightBottom, 0, leftBottom,
                    -16777216, color);
            pixels = Bitmaps.postProcess(pixels, barWidth, height);
            Bitmap bitmap = new Bitmap(pixels, barWidth, height, true);
            // As with the zoom bars, ids run backwards, and id - 331 is the volume level passed to
            // setVolumeLevel in processResult.
            ImageItem item = new ImageItem(331 + length - 1 - index, bitmap, Styles.scaleStyle, Styles.optionBackground, true);
            options.add(item);
            if (Keys.volumeLevels.length - 1 - index == volume)
            {
                options.select(331 + length - 1 - index);
            }
        }
    }

    private void updateDemoSpeed()
    {
        int speed = state.getDemoSpeed();
        // Integer math truncates: speed 25 shows "90 KPH" (36 * 25 / 10) or "56 MPH" (900 / 16).
        setItemText(state.settings.unitSystem == 0
                ? new StringBuffer().append(36 * speed / 10).append(" ").append(Localization.getInstance().get("KPH")).toString()
                : new StringBuffer().append(36 * speed / 16).append(" ").append(Localization.getInstance().get("MPH")).toString(), 343);
    }

    private void updatePinText()
    {
        String text = "";
        ResultPage results;
        if ((results = state.results) != null && results.items != null && pinIndex < results.items.length)
        {
            // This shows the absolute position in the whole result list: offset 10, pinIndex 2,
            // total 34 gives "13/34 name". The text is empty when there are no results or pinIndex
            // is past the page.
            text = new StringBuffer().append(results.offset + pinIndex + 1).append("/").append(results.total).append(" ")
                    .append(results.items[pinIndex].getName()).toString();
        }
        setItemText(text, 341);
    }

    private void updateFavoriteText()
    {
        String text;
        // This shows "2/5 name", or "EFavoritEmpty" when there are no favorites or the index is
        // out of range.
        if (favoriteNames != null && favoriteIndex < favoriteNames.length)
        {
            text = new StringBuffer().append(favoriteIndex + 1).append("/").append(favoriteNames.length).append(" ")
                    .append(favoriteNames[favoriteIndex]).toString();
        }
        else
        {
            text = Localization.getInstance().get("EFavoritEmpty");
        }
        setItemText(text, 345);
    }

    public final void setItemText(String text, int id)
    {
        Widget item;
        // This does nothing until the options exist or when no item has this id.
        if (options != null && (item = options.findById(id)) != null)
        {
            item.setLabel(text);
        }
    }

    public final void resetPins()
    {
        // Clearing pageRequested re-enables key and pointer input after a page change. Clearing
        // selectionConfirmed makes the next press select the pin again instead of opening its
        // details.
        pinIndex = state.selectedResult;
        pageRequested = false;
        selectionConfirmed = false;
        updatePinText();
    }

    private void updateTooltip()
    {
        if (tooltip != null)
        {
            Localization strings = Localization.getInstance();
            int section = getSelectedId();
            String text = "";
            if (section == 1)
            {
                text = strings.get(TAB_ICON_NAMES[tabs.getSelectedId() - 100]);
            }
            else if (section == 3)
            {
                int optionId;
                if ((optionId = options.getSelectedId()) >= 200 && optionId < 300)
                {
                    text = strings.get(CONTROL_ICON_NAMES[optionId - 200]);
                }
                else if (optionId >= 300 && optionId < 300 + ZoomLevels.getScales().length)
                {
                    int scaleIndex = optionId - 300;
                    // The scale 500000000 is shown as globe view, not as a ratio.
                    if (ZoomLevels.getScales()[scaleIndex] == 500000000)
                    {
                        text = strings.get("tt-globeView");
                    }
                    else
                    {
                        // scale as "1:" followed by the denominator with thousands separators
                        StringBuffer buffer;
                        // Commas are inserted from the right, so earlier insertions never shift
                        // the positions still to come: 25000 becomes "1:25,000" and 1500000
                        // becomes "1:1,500,000".
                        for (int position = (buffer = new StringBuffer(Integer.toString(ZoomLevels.getScales()[scaleIndex]))).length() - 3;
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
                    // Special controls without their own tooltip fall back to the tab's name.
                    text = strings.get(TAB_ICON_NAMES[tabs.getSelectedId() - 100]);
                }
            }
            else if (section == 7)
            {
                text = strings.get("BClose");
            }
            tooltip.setLabel(text);
        }
    }

    // applies a zoom level that stayed selected for three seconds without a key press
    public final boolean applyPendingScale()
    {
        // Runs only after more than 3 s without a key and while the control bar has focus. Before
        // the first key press, lastKeyTime is Long.MAX_VALUE, so the difference is negative and
        // nothing fires.
        if (System.currentTimeMillis() - lastKeyTime > 3000L && getSelectedId() == 3)
        {
            int optionId = options.getSelectedId();
            int length = ZoomLevels.getScales().length;
            if (optionId >= 300 && optionId < 300 + length)
            {
                boolean globe = state.mapView.globeView;
                int currentScale = state.getCurrentScale();
                // This mirrors the id mapping in buildZoomScale. A fire key is injected only when
                // the highlighted bar is not already the current zoom, so the current zoom is
                // never reapplied.
                int index = 300 + length - 1 - optionId;
                int selected;
                if ((selected = globe && index == 0 || !globe && ZoomLevels.getScales()[length - 1 - index] == currentScale ? 1 : 0) == 0)
                {
                    Application.getInstance().handleKey(KeyEvents.fireKey, KeyEvents.fireAction);
                    return true;
                }
            }
        }
        return false;
    }

    public final Object getSelectedData()
    {
        // Returns the entry shown in the details popup only while a pin (341) or favorite (345)
        // option has focus.
        if (getSelectedId() == 3 && (options.getSelectedId() == 341 || options.getSelectedId() == 345) && shownEntry != null)
        {
            return shownEntry.data;
        }
        return null;
    }

    public final int pressFire()
    {
        return handleKey(KeyEvents.fireKey, KeyEvents.fireAction);
    }

    public final int handleKey(int keyCode, int gameAction)
    {
        // After a page of pins was requested, keys are swallowed until resetPins clears the flag.
        if (pageRequested)
        {
            return 0;
        }
        lastKeyTime = System.currentTimeMillis();
        int inTabs = 0;
        int inControls = 0;
        int softKeyMode = 0;
        LayoutContainer section;
        if ((section = (LayoutContainer) getSelected()).id == 1)
        {
            inTabs = 1;
        }
        else if (section.id == 3)
        {
            inControls = 1;
        }
        if (gameAction == KeyEvents.fireAction && keyCode == KeyEvents.fireKey)
        {
            if (inTabs != 0)
            {
                // Fire on the tab bar moves focus down into the controls instead of acting.
                super.handleKey(Keys.down, 6);
            }
            else if (inControls != 0)
            {
                // On tab 106, fire always acts as option 344, whatever option is focused.
                if (currentTab == 106)
                {
                    return processResult(new ActionResult(344, 0, 344)).action;
                }
                Widget option;
                if ((option = options.getSelected()) != null)
                {
                    int optionId = option.id;
                    return processResult(new ActionResult(optionId, 0, optionId)).action;
                }
            }
            else
            {
                controller.closeMenu();
            }
        }
        else if (keyCode == Keys.up)
        {
            super.handleKey(keyCode, gameAction);
        }
        else if (keyCode == Keys.down)
        {
            super.handleKey(keyCode, gameAction);
        }
        else if (keyCode == Keys.right || keyCode == Keys.left)
        {
            if (inTabs != 0)
            {
                // Left/right on the tab bar switch tabs, and the tab id sent through processResult
                // rebuilds the option list.
                section.findById(2).handleKey(keyCode, gameAction);
                int tabId = ((LayoutContainer) section.findById(2)).getSelected().id;
                processResult(new ActionResult(tabId, 0, tabId));
            }
            else if (inControls != 0)
            {
                switch (currentTab)
                {
                    case 102:
                        {
                            ResultPage results;
                            if ((results = state.results) != null && results.items != null)
                            {
                                byte index = pinIndex;
                                if (keyCode == Keys.left)
                                {
                                    // At the first pin, a left press asks for the page before, but
                                    // only when offset > 0. At the last pin, a right press asks
                                    // for the next page while results past offset + 10 remain.
                                    // Both return a code to the caller and leave pinIndex
                                    // unchanged.
                                    if (index > 0)
                                    {
                                        index--;
                                    }
                                    else if (results.offset > 0)
                                    {
                                        pageRequested = true;
                                        return 700;
                                    }
                                }
                                else if (index < results.items.length - 1)
                                {
                                    index++;
                                }
                                else if (results.offset + 10 < results.total)
                                {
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
                        if (keyCode == Keys.right)
                        {
                            // The driving direction arrows map to options 209/210, which
                            // processResult turns into 713/712 without closing the menu.
                            return processResult(new ActionResult(210, 0, 210)).action;
                        }
                        return processResult(new ActionResult(209, 0, 209)).action;
                    case 105:
                        if (keyCode == Keys.left)
                        {
                            // The demo speed changes by 5 per press and only its label is redrawn;
                            // the menu stays open.
                            state.decreaseDemoSpeed(5);
                        }
                        else
                        {
                            state.increaseDemoSpeed(5);
                        }
                        updateDemoSpeed();
                        return 0;
                    case 108:
                        if (favoriteNames != null)
                        {
                            // The favorite index stops at both ends without wrapping and is
                            // ignored while there are no favorites.
                            byte index = favoriteIndex;
                            if (keyCode == Keys.left)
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
                // On every other tab, left/right move the selection inside the options container.
                section.findById(6).handleKey(keyCode, gameAction);
            }
        }
        int selectedSection = getSelectedId();
        // Mode 1 highlights soft key 2014 when a key moved focus from the tabs or controls onto
        // the close bar (7). Mode 2 restores the soft key's own style when focus left the close
        // bar. No other move touches the soft key.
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
        Widget softKey;
        if (softKeyMode != 0 && (softKey = controller.getItem(2014)) != null)
        {
            if (softKeyMode == 1)
            {
                softKey.setDisplayStyle(Styles.highlightStyle);
            }
            else
            {
                softKey.setDisplayStyle(softKey.getStyle());
            }
        }
        updateTooltip();
        return 0;
    }

    public final void paint(GraphicsContext context)
    {
        super.paint(context);
    }

    public final ActionResult handlePointer(int x, int y)
    {
        ActionResult result = null;
        // While a page is requested, taps are consumed with a -1 result.
        if (pageRequested)
        {
            return new ActionResult(-1, 0, -1);
        }
        // Taps below the top of the soft key bar only test soft key 2014, which closes the menu.
        // Any other tap there returns null.
        if (y > getManager().softKeyBar.top)
        {
            Widget softKey = null;
            try
            {
                softKey = getManager().softKeyBar.findById(2014);
            }
            catch (Exception e)
            {
                // no soft key to hit
            }
            if (softKey != null && softKey.containsPoint(x, y))
            {
                controller.closeMenu();
                return new ActionResult(-1, 0, -1);
            }
        }
        else
        {
            if ((result = super.handlePointer(x, y)) != null)
            {
                result = processResult(result);
            }
            updateTooltip();
        }
        return result;
    }

    private ActionResult processResult(ActionResult result)
    {
        int closeMenu = 1;
        int action;
        // Ids 100..199 are tabs: switching rebuilds the controls and leaves the result unchanged,
        // so the menu stays open.
        if ((action = result.action) >= 100 && result.action < 200)
        {
            updateControls();
        }
        else
        {
            // Arrow buttons 4 and 5 move focus to the options and replay themselves as a left or
            // right key press. The key's return value becomes the result.
            if (action == 4)
            {
                this.controlBar.select(6);
                int keyResult = handleKey(Keys.left, 2);
                return new ActionResult(keyResult, 0, keyResult);
            }
            if (action == 5)
            {
                this.controlBar.select(6);
                int keyResult = handleKey(Keys.right, 5);
                return new ActionResult(keyResult, 0, keyResult);
            }
            if (action >= 200)
            {
                if (action >= 300 && action < 300 + ZoomLevels.getScales().length)
                {
                    state.mapView.zoomTo(ZoomLevels.getScales()[action - 300], 0);
                    action = -1001;
                }
                else if (action >= 331 && action < 331 + Keys.volumeLevels.length)
                {
                    // With no sound path this press is ignored. That includes the "MsgNoSound"
                    // label, whose id 331 falls in this range.
                    if (!state.settings.soundPath.equals(""))
                    {
                        state.settings.setVolumeLevel(action - 331);
                        AudioPlayer.getInstance().volume = state.settings.getVolume();
                        action = -1001;
                    }
                }
                else
                {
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
                            // Map type 204 is offered only when option 2000001 is 1. Otherwise the
                            // screen reports the feature as unavailable and the menu stays open.
                            if (state.getOption(2000001) != 1)
                            {
                                action = 0;
                                closeMenu = 0;
                                Application.getInstance().currentScreen.onFeatureUnavailable();
                                break;
                            }
                            action = 800011;
                            break;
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
                                ListEntry entry;
                                // An entry without a valid position opens its details at once,
                                // since there is nothing to select on the map.
                                int hasPosition = (entry = (ListEntry) controller.getItem(701 + pinIndex)).data != null
                                        && ((Location) entry.data).getPosition() != null
                                        && ((Location) entry.data).getPosition().isValid() ? 1 : 0;
                                // The details open on a second press only while the map's selected
                                // id is still this pin's controller id, 701 + pinIndex.
                                if (selectionConfirmed && 701 + pinIndex == state.mapView.selectedId || hasPosition == 0)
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
                        case 343:
                            action = 0;
                            break;
                        case 344:
                            {
                                Screen screen = Application.getInstance().currentScreen;
                                try
                                {
                                    ((NavigationScreen) screen).prepareRecalculation();
                                    AudioPlayer.getInstance().play(135);
                                    state.recalculateRoute();
                                }
                                catch (Exception e)
                                {
                                    // recalculation only works on the navigation screen
                                }
                                action = 0;
                                break;
                            }
                        case 345:
                            if (favoriteNames != null)
                            {
                                ListEntry entry;
                                int hasPosition = (entry = (ListEntry) controller.getItem(720 + favoriteIndex)).data != null
                                        && ((Location) entry.data).getPosition() != null
                                        && ((Location) entry.data).getPosition().isValid() ? 1 : 0;
                                // Favorites use the same two-step selection, looked up under
                                // controller ids 720 + favoriteIndex.
                                if (selectionConfirmed && 720 + favoriteIndex == state.mapView.selectedId || hasPosition == 0)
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
        ActionResult processed;
        // A changed action is returned with the action in both slots and closes the menu unless a
        // branch cleared closeMenu. An unchanged action, such as a tab id or a volume press with
        // no sound path, comes back with 0 in the last slot and the menu stays open. For example,
        // 343 becomes 0, which differs, so the menu closes.
        if (action != result.action)
        {
            processed = new ActionResult(action, result.value, action);
            if (closeMenu != 0)
            {
                controller.closeMenu();
            }
        }
        else
        {
            processed = new ActionResult(action, result.value, 0);
        }
        return processed;
    }

    private byte getMenuCategory()
    {
        // Maps a menu type to its index in lastTabs: 0 for types 0, 2 and 3; 2 for types 11 and
        // 12; 1 otherwise.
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

    public final void saveSelectedTab()
    {
        byte category = getMenuCategory();
        Widget selected;
        if (tabs != null && (selected = tabs.getSelected()) != null)
        {
            lastTabs[category] = selected.id;
            return;
        }
        // With no tab to save, -1 makes the next menu of this category keep its default tab.
        lastTabs[category] = -1;
    }

    /**
     * category must be 0..2 to index lastTabs.
     */
    public static void setLastTab(byte category, int tabId)
    {
        lastTabs[category] = tabId;
    }

    public final Widget getFocusedWidget()
    {
        return null;
    }

    public final Widget getDefaultWidget()
    {
        return null;
    }

    public final boolean acceptsKey(int keyCode)
    {
        return true;
    }

    public final DataRecord getRecord()
    {
        return null;
    }

    private void showDetails(ListEntry entry)
    {
        // A null entry is ignored. The entry is remembered so getSelectedData can return it while
        // the popup is open.
        if (entry != null)
        {
            DataRecord record = Records.create(entry);
            Popup popup = getManager().createPopup(-1998, "", record, Styles.dialogStyle, Styles.dialogBackground, 0, true, null, this);
            getManager().register(-72, popup);
            getManager().show(popup);
            shownEntry = entry;
            popup.open();
        }
    }

    private void loadFavorites()
    {
        DataRecord[] favorites = state.favorites;
        if (favorites != null && favorites.length > 0)
        {
            favoriteNames = new String[favorites.length];
            for (int index = 0; index < favorites.length; index++)
            {
                Location location;
                String prefix;
                // A name is "address - name", or just the name when the address is null or empty.
                if ((prefix = (location = (Location) favorites[index].data).getAddress()) != null && prefix.length() > 0)
                {
                    prefix = new StringBuffer().append(prefix).append(" - ").toString();
                }
                else
                {
                    prefix = "";
                }
                favoriteNames[index] = new StringBuffer().append(prefix).append(location.getName()).toString();
            }
            return;
        }
        // No favorites leaves favoriteNames null, which shows the empty message and makes
        // left/right do nothing.
        favoriteNames = null;
    }

    public final int getControlsTop()
    {
        return controlBar.top;
    }

    public final int getSelectedIndex()
    {
        return -1;
    }

    public final String getTitle(boolean full)
    {
        return null;
    }

    public final void refresh()
    {
    }

    public final int[] getItemIds()
    {
        return null;
    }
}
