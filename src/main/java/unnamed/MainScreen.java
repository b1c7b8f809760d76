/*
 * Acts as the root screen: it owns a title bar, a body container and a lazily created menu bar of
 * softkey items, lays them out at the top, middle and bottom, and routes key codes to them. It
 * also paints optional menu scroll arrows and a debug console. Key handling in measureExtra looks
 * up key bindings, forwards keys to the top of a menu stack, and opens or closes one submenu level
 * through pushMenuState and popMenu. Those two swap the softkey items in and out via
 * handleCommand. applyPendingFocus resets all of this state; the constructor calls it last.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MainScreen extends LayoutContainer {

    /**
     * Defaults used until refreshMetrics copies the detected codes from LayoutMetrics, which the
     * constructor does; handleCommand binds whatever values these hold at call time.
     */
    public static int softLeftKeyCode = -6;
    public static int softRightKeyCode = -7;
    public static int menuKeyCode = -5;

    /**
     * When set, handleCommand still adds the matching softkey item to the menu bar but does not
     * bind its key code.
     */
    public boolean leftKeyLocked;
    public boolean menuKeyLocked;
    public boolean rightKeyLocked;

    public final LayoutContainer bodyContainer;
    public LayoutContainer titleBar;
    public LayoutContainer menuBar;
    public boolean showMenuArrows;

    private LogView debugConsole;
    /**
     * Softkey items are remembered only when their key is positive; popMenu re-installs them after
     * a submenu closes.
     */
    private Widget leftSoftkeyItem;
    private Widget menuSoftkeyItem;
    private Widget rightSoftkeyItem;
    /**
     * Static, so a popup set on one screen is shared by every instance; layout sets its layoutDone
     * flag.
     */
    private static DropDownMenu activePopup;
    /**
     * True while a submenu opened by pushMenuState is active; only one level is allowed at a time.
     */
    private boolean inSubMenu;
    public boolean debugConsoleVisible;
    public boolean needsLayout;
    private long frameStartTime;
    /**
     * Duration of the last paint excluding the debug console, reported by hideView; frameCount
     * counts paints that were given a non-null Graphics.
     */
    private int lastFrameMillis;
    private int frameCount;
    // bit 1: draw the up arrow, bit 2: draw the down arrow on the next paint
    private int menuArrowFlags;
    // each entry: {container, previously focused child, opened menu}
    private Vector menuStack;

    /**
     * The Vector created here is discarded by applyPendingFocus, which leaves menuStack null until
     * a menu is pushed. The debug console is built only when the debug mode setting is not none;
     * it covers the whole screen and receives Logger output.
     */
    public MainScreen(String label1, String label2, int screenWidth, int screenHeight) {
        super(-90, label1, label2, false, false);
        menuStack = new Vector();
        refreshMetrics();
        offsetX = 0;
        offsetY = 0;
        width = screenWidth;
        height = screenHeight;
        bodyContainer = new LayoutContainer(-60, "body", "body", true, true);
        bodyContainer.setParent(this);
        String s1;
        if (!(s1 = Settings.getDebugMode()).equalsIgnoreCase("none")) {
            debugConsole = new LogView(-1, "debug-console", "defined-when-created", true);
            debugConsole.offsetX = offsetX;
            debugConsole.offsetY = offsetY;
            debugConsole.width = width;
            debugConsole.height = height;
            debugConsoleVisible = false;
            Logger.setSink(debugConsole);
        }
        StyleSheet.setCallback(this);
        // Must come last, because it needs bodyContainer and the size fields set above.
        applyPendingFocus();
    }

    /**
     * Static, so the detected codes apply to all screens; bindings made earlier keep the old
     * codes.
     */
    public static void refreshMetrics() {
        LayoutMetrics.getInstance().detectKeyCodes();
        softLeftKeyCode = LayoutMetrics.getInstance().leftSoftKey;
        softRightKeyCode = LayoutMetrics.getInstance().rightSoftKey;
        menuKeyCode = LayoutMetrics.getInstance().backKey;
    }

    /**
     * With toBody false the item goes directly into this container beside the title and menu bars,
     * where layout does not position it.
     */
    public final void addItem(Widget item, boolean toBody) {
        if (toBody) {
            bodyContainer.addChild(item);
            return;
        } else {
            super.addChild(item);
            return;
        }
    }

    public final void addChild(Widget item) {
        addItem(item, true);
    }

    public final void addChildAt(Widget item, int x, int y, byte align) {
        bodyContainer.addChildAt(item, x, y, align);
    }

    /**
     * Delegates to navigateTo with the item's key, so removing the menu on top of the stack also
     * pops it.
     */
    public final Widget removeChild(Widget item) {
        return navigateTo(item.key);
    }

    /**
     * Tries the body first and falls back to this container only when the body returns null. When
     * the found item is the menu on top of the stack, that menu is popped and the parent is asked
     * to relayout.
     */
    public final Widget navigateTo(int id) {
        Widget result;
        if ((result = bodyContainer.navigateTo(id)) == null) {
            return super.navigateTo(id);
        }
        if (result != null && menuStack != null && menuStack.size() > 0 && result.equals(((Widget[])menuStack.lastElement())[2])) {
            popMenu();
            invalidateParent();
        }
        return result;
    }

    private void createTitleBar(String style, String text, boolean expand) {
        // An explicit style wins; otherwise an empty text gives default-style and any other text
        // gives titlebar.
        String defaultStyle = StringUtil.isEmpty(text) ? "default-style" : "titlebar";
        if (style != null) {
            defaultStyle = style;
        }
        titleBar = new LayoutContainer(-80, defaultStyle, "title", false, false);
        if (expand) {
            // fontHeight 1 marks an expanded title, which layout lets overlap the body instead of
            // pushing it down.
            titleBar.fontHeight = 1;
        }
        super.addChild(titleBar);
    }

    public final void setTitleEnabled(boolean enabled) {
        titleBar.visible = enabled;
    }

    private void createMenuBar() {
        // The style depends on paintLocked, so a menu bar created while painting is locked gets
        // the variant with a background.
        menuBar = new LayoutContainer(-70, paintLocked ? "menubar-with-bk" : "menubar", "menubar", false, false);
        menuBar.fontHeight = 2;
        super.addChild(menuBar);
    }

    /**
     * Returns the duration of the last paint in milliseconds.
     */
    public final long hideView() {
        return (long)lastFrameMillis;
    }

    public final long redraw() {
        return (long)frameCount;
    }

    /**
     * A null Graphics still runs the layout, so paint(null) lays out without drawing.
     */
    public final void paint(Graphics g) {
        frameStartTime = System.currentTimeMillis();
        if (isSizeValid()) {
            layout(width, width, height, height);
        }
        if (g == null) {
            return;
        }
        if (!paintLocked) {
            // The background fill is skipped while paintLocked is set.
            g.setColor(7580911);
            g.fillRect(offsetX, offsetY, width, height);
        }
        super.paint(g);
        if (menuBar != null && showMenuArrows) {
            if ((menuArrowFlags & 1) != 0) {
                // Both arrows are 7 pixels wide and centred horizontally. The up arrow sits above
                // the bar's vertical centre and the down arrow just below it: a bar at y 280 of
                // height 40 puts the up arrow at 295 and the down arrow at 301.
                int x = menuBar.offsetX + (menuBar.width - 7) / 2;
                int y = menuBar.offsetY + (menuBar.height - 2) / 2 - 4;
                g.setColor(Alignment.getColor((byte)17));
                DrawUtil.drawFan(g, x, y, 7, 4, 3);
            }
            if ((menuArrowFlags & 2) != 0) {
                int x = menuBar.offsetX + (menuBar.width - 7) / 2;
                int y = menuBar.offsetY + (menuBar.height + 2) / 2;
                g.setColor(Alignment.getColor((byte)17));
                DrawUtil.drawFan(g, x, y, 7, 4, 4);
            }
            // Flags are cleared after every paint that reaches here, so callers must set them
            // again before each frame. When there is no menu bar or arrows are off, they stay set.
            menuArrowFlags = 0;
        }
        // Timing is taken before the debug console paints, so the console is excluded.
        lastFrameMillis = (int)(System.currentTimeMillis() - frameStartTime);
        frameCount++;
        if (debugConsoleVisible && debugConsole != null) {
            debugConsole.paint(g);
        }
    }

    public final boolean bind(int key, Widget item) {
        return bodyContainer.bind(key, item);
    }

    public final void unbind(int id) {
        bodyContainer.unbind(id);
    }

    public final ItemRef getKeyEvent(int keyCode, int value) {
        // Wraps the code from measureExtra with zero coordinates.
        return new ItemRef(measureExtra(keyCode, value), 0, 0);
    }

    /**
     * Returns an action code for the key: -1 when no bound target answers, -1000 to open a menu,
     * and otherwise whatever the handling target returns.
     */
    public final int measureExtra(int keyCode, int value) {
        if (debugConsoleVisible && debugConsole != null && debugConsole.isKeyConsumed(keyCode, value)) {
            return debugConsole.translateKey(keyCode, value);
        }
        Widget target = null;
        int result = -1;
        // Body bindings win over menu bar bindings, and menu bar bindings are ignored while a
        // submenu is open.
        if (bodyContainer.bindings != null) {
            target = (Widget)bodyContainer.bindings.get(new Integer(keyCode));
        }
        if (target == null && !inSubMenu && menuBar != null && menuBar.bindings != null) {
            target = (Widget)menuBar.bindings.get(new Integer(keyCode));
        }
        // A bound target outside a submenu answers with getWidth2 when it is Sized; any other
        // bound widget leaves -1.
        if (!inSubMenu && target != null) {
            if (target instanceof Sized) {
                result = ((Sized)target).getWidth2();
            }
        } else if (menuStack != null && menuStack.size() > 0) {
            result = ((Widget[])menuStack.lastElement())[2].measureExtra(keyCode, value);
        } else if ((result = bodyContainer.measureExtra(keyCode, value)) == -1000) {
            target = bodyContainer.getFocusedChild();
        }
        // Opening requires the target to implement MenuLabels. Re-pushing the stack top does
        // nothing while a submenu is open, because pushMenuState returns early.
        if (result == -1000) {
            if (target != null) {
                pushMenuState((MenuLabels) target);
            } else if (menuStack != null && menuStack.size() > 0) {
                pushMenuState((MenuLabels) ((Widget[])menuStack.lastElement())[2]);
            }
        } else if (inSubMenu) {
            if (result != -1001 && result <= 0) {
                result = 0;
            } else {
                popMenu();
            }
        }
        return result;
    }

    public final MainScreen getRootContainer() {
        return this;
    }

    /**
     * Restyling an existing bar picks the style as createTitleBar does, and asks for a relayout
     * only when the expanded state flips.
     */
    public final LayoutContainer setTitle(String style, String text, boolean expand) {
        if (titleBar == null) {
            createTitleBar(style, text, expand);
        } else {
            titleBar.styleName = style != null ? style : (StringUtil.isEmpty(text) ? "default-style" : "titlebar");
            titleBar.setStyle(titleBar.styleName);
            if (expand && titleBar.fontHeight == 0 || !expand && titleBar.fontHeight != 0) {
                titleBar.fontHeight = expand ? 1 : 0;
                invalidateParent();
            }
        }
        return titleBar;
    }

    public final boolean hasExpandedTitle() {
        if (titleBar != null && titleBar.fontHeight == 1) {
            return true;
        }
        return false;
    }

    /**
     * Ids -71, -72 and -73 place an item as the left, centre and right softkey; any other id
     * returns false, though a missing menu bar is still created first.
     */
    public final boolean handleCommand(int id, Widget item) {
        if (menuBar == null) {
            createMenuBar();
        }
        switch (id) {
        case -71:
            // Only items with a positive key become the remembered left softkey. Replacing a
            // different one removes the old one from the bar, and a DropDownMenu replacement
            // requests a new layout.
            if (item.key > 0) {
                if (leftSoftkeyItem != null && item != leftSoftkeyItem) {
                    menuBar.removeChild(leftSoftkeyItem);
                    if (item instanceof DropDownMenu) {
                        needsLayout = true;
                    }
                }
                leftSoftkeyItem = item;
            }
            // The item is added and bound even when its key is not positive, so such items sit in
            // the bar without being remembered.
            menuBar.addChild(item);
            if (!leftKeyLocked) {
                menuBar.bind(softLeftKeyCode, item);
            }
            break;
        case -72:
            if (item.key > 0) {
                menuSoftkeyItem = item;
            }
            Style menuBarStyle = StyleSheet.getStyle("menubar");
            Style menuStyle = StyleSheet.getStyle("menu");
            // top is the height of the menu band: menubar text height, the bar's vertical spacing,
            // four menu style metrics and twice any border thickness.
            int top = menuBarStyle.getTextHeight() + menuBar.getTopSpace() + menuBar.getBottomSpace() + menuStyle.getMetric((byte)8) + menuStyle.getMetric((byte)4) + menuStyle.getMetric((byte)10) + menuStyle.getMetric((byte)6);
            if (menuStyle.getBorder() != null) {
                top += menuStyle.getBorder().thickness * 2;
            }
            // Centres the item horizontally, and vertically inside that band at the screen bottom;
            // with height 320, top 40 and preferred height 20, y is 320 - 10 - 20 = 290.
            menuBar.addChildAt(item, (width - item.getPreferredWidth()) / 2, (height - (top - item.getPreferredHeight()) / 2 - item.getPreferredHeight()), (byte)3);
            if (!menuKeyLocked) {
                menuBar.bind(menuKeyCode, item);
            }
            break;
        case -73:
            if (item.key > 0) {
                if (rightSoftkeyItem != null && item != rightSoftkeyItem) {
                    menuBar.removeChild(rightSoftkeyItem);
                    if (item instanceof DropDownMenu) {
                        needsLayout = true;
                    }
                }
                rightSoftkeyItem = item;
            }
            menuBar.addChild(item);
            if (!rightKeyLocked) {
                menuBar.bind(softRightKeyCode, item);
            }
            break;
        default:
            return false;
        }
        return true;
    }

    /**
     * Clears the body and drops both bars, every softkey reference and the menu stack, then
     * re-adds the body so the screen starts empty; activePopup is left untouched.
     */
    public final void applyPendingFocus() {
        bodyContainer.removeAll();
        bodyContainer.maxPerRow = 4;
        titleBar = null;
        menuBar = null;
        leftSoftkeyItem = null;
        menuSoftkeyItem = null;
        rightSoftkeyItem = null;
        inSubMenu = false;
        menuStack = null;
        showMenuArrows = true;
        paintLocked = false;
        setSize(width, height);
        super.initialize();
        super.addChild(bodyContainer);
        invalidateParent();
        needsLayout = true;
    }

    /**
     * Records the body's focus before moving it to the menu so popMenu can restore it; a menu
     * outside the body gets a record with no container.
     */
    private void pushMenuState(MenuLabels menu) {
        if (inSubMenu) {
            return;
        }
        if (menuStack == null) {
            menuStack = new Vector();
        }
        if (bodyContainer != null && bodyContainer.hasChild((Widget)menu)) {
            menuStack.addElement(new Widget[] {bodyContainer, bodyContainer.getFocusedChild(), (Widget)menu});
            bodyContainer.focusChildObject((Widget)menu);
        } else {
            menuStack.addElement(new Widget[] {null, null, (Widget)menu});
        }
        inSubMenu = true;
        // All softkeys are marked focused while the submenu is open, except the centre item when
        // it is the menu itself.
        if (leftSoftkeyItem != null) {
            leftSoftkeyItem.setFocused();
        }
        if (menuSoftkeyItem != null && (Widget)menu != menuSoftkeyItem) {
            menuSoftkeyItem.setFocused();
        }
        if (rightSoftkeyItem != null) {
            rightSoftkeyItem.setFocused();
        }
        // Menu labels become temporary left and right buttons; a menu bar is created only if at
        // least one label is present.
        if (menuBar == null && (menu.getPrimaryLabel() != null || menu.getSecondaryLabel() != null)) {
            createMenuBar();
        }
        if (menuBar != null) {
            if (menu.getPrimaryLabel() != null) {
                handleCommand(-71, new IconButton("button-primary", -71, "menu", menu.getPrimaryLabel()));
            }
            if (menu.getSecondaryLabel() != null) {
                handleCommand(-73, new IconButton("button-secondary", -73, "menu", menu.getSecondaryLabel()));
            }
        }
    }

    /**
     * Reverses pushMenuState: clears the submenu flag and softkey focus, and navigates the menu
     * bar to the ids the temporary buttons were created with. It then re-installs the remembered
     * softkeys so their keys are bound again.
     */
    private void popMenu() {
        inSubMenu = false;
        bodyContainer.childFocused = false;
        if (leftSoftkeyItem != null) {
            leftSoftkeyItem.clearFocused();
        }
        if (menuSoftkeyItem != null) {
            menuSoftkeyItem.clearFocused();
        }
        if (rightSoftkeyItem != null) {
            rightSoftkeyItem.clearFocused();
        }
        if (menuBar != null) {
            menuBar.navigateTo(-71);
            menuBar.navigateTo(-73);
            if (leftSoftkeyItem != null) {
                handleCommand(-71, leftSoftkeyItem);
            }
            if (menuSoftkeyItem != null) {
                handleCommand(-72, menuSoftkeyItem);
            }
            if (rightSoftkeyItem != null) {
                handleCommand(-73, rightSoftkeyItem);
            }
        }
        // The previous focus is restored by key; without one, a menu still in the body just
        // refreshes its style.
        if (menuStack != null && menuStack.size() > 0) {
            Widget[] state = (Widget[])menuStack.lastElement();
            menuStack.removeElementAt(menuStack.size() - 1);
            if (state[0] != null) {
                if (state[1] != null) {
                    bodyContainer.focusById(state[1].key);
                } else if (bodyContainer.hasChild(state[2])) {
                    state[2].updateStyle();
                }
            }
        }
    }

    /**
     * Records the menu on the stack like pushMenuState but without setting inSubMenu or changing
     * softkeys, so measureExtra forwards unbound keys to it.
     */
    public final void pushMenu(MenuLabels menu) {
        if (menu != null) {
            if (menuStack == null) {
                menuStack = new Vector();
            }
            if (bodyContainer != null && bodyContainer.hasChild((Widget)menu)) {
                menuStack.addElement(new Widget[] {bodyContainer, bodyContainer.getFocusedChild(), (Widget)menu});
                bodyContainer.focusChildObject((Widget)menu);
            } else {
                menuStack.addElement(new Widget[] {null, null, (Widget)menu});
            }
        }
    }

    /**
     * Returns the top menu, or null when the stack is empty or not yet created.
     */
    public final MenuLabels peekMenu() {
        MenuLabels result = null;
        if (menuStack != null && menuStack.size() != 0) {
            result = (MenuLabels) ((Widget[])menuStack.lastElement())[2];
        }
        return result;
    }

    /**
     * Only sets needsLayout.
     */
    public final void getFirstVisibleChild() {
        needsLayout = true;
    }

    /**
     * Places the title at the top, pins the menu bar to the bottom and gives the body the space
     * between them.
     */
    public final void layout(int minW, int maxW, int minH, int maxH) {
        int leftPad = getLeftSpace();
        int rightPad = getRightSpace();
        int topPad = getTopSpace();
        int bottomPad = getBottomSpace();
        int availW = maxW - (leftPad + rightPad);
        int availH = maxH - (topPad + bottomPad);
        int bodyY = 0;
        int menuH = 0;
        if (titleBar != null) {
            titleBar.offsetX = leftPad;
            titleBar.offsetY = topPad;
            titleBar.width = availW;
            // A percentage height mode takes a share of the available height: 10 percent of 300
            // gives a 30 pixel title.
            if (titleBar.format.getMode((byte)2) == 1) {
                titleBar.height = availH * titleBar.format.getPercent((byte)3) / 100;
                titleBar.layout(titleBar.width, titleBar.width, titleBar.height, titleBar.height);
            } else {
                titleBar.layout(titleBar.width, titleBar.width, minH, availH);
            }
            // Only a non-expanded title pushes the body down.
            if (titleBar.fontHeight == 0) {
                bodyY = titleBar.height;
            }
        }
        if (menuBar != null) {
            menuBar.offsetX = leftPad;
            menuBar.width = availW;
            menuBar.layout(menuBar.width, menuBar.width, minH, availH);
            // Shifts the bar by the distance between its bottom edge and the bottom padding line,
            // pinning it to the screen bottom whatever offsetY it had.
            menuBar.shiftY(height - bottomPad - (menuBar.offsetY + menuBar.height));
            menuH = menuBar.height;
        }
        bodyContainer.offsetX = leftPad;
        bodyContainer.offsetY = topPad + bodyY;
        bodyContainer.width = availW;
        // The body takes what is left: with height 320, no padding, a 30 pixel title and a 40
        // pixel menu bar, it starts at 30 and is 250 tall.
        bodyContainer.height = availH - bodyY - menuH;
        bodyContainer.layout(bodyContainer.width, bodyContainer.width, bodyContainer.height, bodyContainer.height);
        // The menu bar is laid out again at its now fixed height after the body.
        if (menuBar != null) {
            menuBar.layout(menuBar.width, menuBar.width, menuBar.height, menuBar.height);
        }
        laidOut = true;
        dirty2 = false;
        needsLayout = false;
        // Tells the popup a layout has completed since setPopup reset its flag.
        if (activePopup != null) {
            activePopup.layoutDone = true;
        }
    }

    public final void openMenu(MenuLabels menu) {
        pushMenuState(menu);
    }

    /**
     * A non-null popup is installed as the left softkey; passing null only clears the shared
     * reference.
     */
    public final void setPopup(DropDownMenu menu) {
        activePopup = menu;
        if (activePopup != null) {
            handleCommand(-71, (Widget)activePopup);
            activePopup.layoutDone = false;
        }
    }

    /**
     * Re-installs the popup as the left softkey after clearing its focus and returns true; returns
     * false when no popup exists.
     */
    public final boolean dismissPopup() {
        if (activePopup != null) {
            activePopup.clearFocused();
            return handleCommand(-71, (Widget)activePopup);
        } else {
            return false;
        }
    }

    public final boolean isPopupShowing() {
        // Showing means the popup is the remembered left softkey and is still a child of the menu
        // bar.
        if (activePopup != null && leftSoftkeyItem == activePopup && menuBar != null && menuBar.hasChild((Widget)activePopup)) {
            return true;
        }
        return false;
    }

    /**
     * Collects menu bar children with a matching key, plus matches found inside DropDownMenu
     * children, and returns null rather than an empty array.
     */
    public final Widget[] indexOfId(int id) {
        Widget[] found = null;
        Vector results = new Vector();
        if (menuBar != null) {
            for (int i = 0; i < menuBar.getChildCount(); i++) {
                Widget item;
                if ((item = menuBar.getChild(i)) != null) {
                    if (item.key == id) {
                        results.addElement(item);
                    }
                    if (item instanceof DropDownMenu && (found = ((DropDownMenu)item).collectItems(id)) != null) {
                        for (int j = 0; j < found.length; j++) {
                            results.addElement(found[j]);
                        }
                    }
                }
            }
        }
        if (results.size() == 0) {
            return null;
        }
        Widget[] result = new Widget[results.size()];
        try {
            results.copyInto(result);
        } catch (Exception e1) {
        }
        return result;
    }

    /**
     * Requests the up arrow for the next paint only.
     */
    public final void setMenuArrowUp() {
        menuArrowFlags |= 1;
    }

    public final void setMenuArrowDown() {
        menuArrowFlags |= 2;
    }
}
