/*
 * A label that can carry left and right soft-key actions (primaryData, altData), an option menu
 * (optionData) kept in the container's menu bar under id -1999, and a countdown shown as menu item
 * 9800100. configure fixes the timers and flags. Each isInteractive() call refreshes the
 * countdown; when time runs out, it either rebuilds the option menu through resetTimerItem or
 * hides and cleans up the label. handleInput routes soft keys, option-menu input and scrolling.
 * cleanup removes the countdown, option menus and label, and picks the screen to select. measure
 * clamps the height and turns on the scrolling that paintContent, scroll and getBounds rely on.
 */
package unnamed;

public abstract class TimedItem extends IconLabel implements ItemHost {

    /**
     * True while the option menu is open; it also keeps isHidden false after markShown.
     */
    public boolean subActive = false;
    public TreeNode altData;
    public TreeNode primaryData;
    public TreeNode optionData;
    /**
     * Built lazily by getPrimaryItem and getAltItem from the data node names, then reused.
     */
    private InfoDialog primaryItem;
    private InfoDialog altItem;

    //Store the currently selected item from the submenu
    private int optionIndex = -1;
    private byte kind;
    /**
     * Pixels the content is shifted up when scrollable; handleInput keeps it between 0 and cachedY
     * minus the visible height.
     */
    private int scrollOffset;
    private boolean scrollable;


    /**
     * pending and dismissOnClose are both set in configure to duration <= 0; cleanup uses them to
     * pick the screen to select.
     */
    public boolean pending = true;
    public boolean dismissOnClose = false;
    /**
     * Absolute time in ms at which the countdown ends; set only when timed.
     */
    private long deadline = 0L;
    /**
     * Takes the constructor's enabled argument; the public enabled field is changed only by
     * configure's shortcut.
     */
    private boolean timed = false;
    public boolean persistent;

    //How long to keep the label for before removing it
    private long duration = 0L;

    //Calculated timeout time based on the main duration
    private long elapsed = 0L;
    public int priority = -1;
    public boolean enabled = true;
    public int layoutMode = 0;
    private boolean shown = false;

    public TimedItem(int id, String iconPath, LazyImage icon, TreeNode altData, TreeNode primaryData, int w, int h, byte kind, int layoutMode, long duration, int priority, boolean persistent, boolean enabled) {
        super(h, id, w, iconPath, null, icon, true);

        configure(altData, primaryData, kind, layoutMode, duration, priority, persistent, enabled);
    }

    private void configure(TreeNode altData, TreeNode primaryData, byte kind, int layoutMode, long duration, int priority, boolean persistent, boolean enabled) {
        this.layoutMode = layoutMode;
        this.primaryData = primaryData;
        this.altData = altData;
        this.scrollOffset = 0;
        this.priority = priority;
        this.kind = kind;
        this.persistent = persistent;
        this.duration = duration;
        this.timed = enabled;


        if (timed) {
            // With a zero duration the deadline is already reached, so the countdown is never
            // shown.
            this.deadline = System.currentTimeMillis() + this.duration;
        }

        //Shortcut to disable the label. If no duration or no menu items than there is nothing to do
        if (this.duration == 0L && this.primaryData == null && this.altData == null) {
            this.enabled = false;
        }

        //Set the style of the item
        if (getBaseId() == -1) {
            loadStyle(textForKind(this.kind), true);
        }

        // A zero or negative duration makes the label dismissed on close rather than reset.
        dismissOnClose = this.duration <= 0L;
        pending = dismissOnClose;
        if (defaultLayoutId == 0) {
            loadLayout(AppConstants.LID_FALLBACK);
        }

    }

    private static int textForKind(byte kind) {
        int bf;
        switch (kind) {
            case 2:
                bf = AppConstants.TEXT_TWO;
                break;

            case 4:
                bf = AppConstants.TEXT_FOUR;
                break;

            default:
                bf = AppConstants.TEXT_DEFAULT;
                break;
        }

        return bf;
    }


    private void resetTimerItem() {
        // Shows the label again, pushes a -1999 option menu built from optionData onto layer -72,
        // and binds the centre key to this item.
        getContainer().show((Widget2) this, true);

        getContainer().pushToLayer(-72, getContainer().createMenu(-1999, "", optionData, AppConstants.PRIMARY_LABEL, AppConstants.STYLE_INFO, 0, true, getMenuIcon(true), this));

        getContainer().addCommand(KeyConstants.centerCode, this);

        // Cleared so a later cleanup takes the pending branch and returns to this label's screen.
        dismissOnClose = false;

        if (subActive) getContainer().pushMenu((SimpleMenuItem) getContainer().menuBar.findChild(-1999));

    }

    public final boolean isInteractive() {
        if (enabled && !isHidden()) {

            long now = System.currentTimeMillis();

            //Set the main timeout time
            if (duration > 0L && elapsed <= 0L) {
                elapsed = now + duration;
            }

            if (timed && duration > 0L && deadline > now) {

                MultiLineTextItem dItem = null;
                // Whole seconds left: a deadline of 10500 at now 3000 gives 7.
                long remaining = (deadline - now) / 1000L;
                try {
                    // A child that is not a SimpleMenuItem leaves dItem null, so a new countdown
                    // item is appended.
                    dItem = (SimpleMenuItem) getContainer().menuBar.findChild(9800100);
                } catch (ClassCastException e) {

                }

                if (dItem == null) {
                    SimpleMenuItem timerItem = new SimpleMenuItem(AppConstants.TIMER_LABEL, 9800100, "" + remaining, AppConstants.TIMER_ICON, false, null, null, 0);
                    getContainer().menuBar.appendItem(timerItem);
                } else {
                    dItem.setText("" + remaining);
                }

            } else {
                // The countdown has just ended while its item is still present, so the option menu
                // is rebuilt.
                if (getContainer().menuBar != null && getContainer().menuBar.findChild(9800100) != null) {

                    getContainer().menuBar.findItemById(9800100);
                    resetTimerItem();

                } else {
                    // Without a countdown item, once the removal time passes and no menu is open,
                    // the label is marked shown and cleaned up; later calls then return false
                    // while no menu is open.
                    if (duration > 0L && elapsed <= now && !subActive) {
                        markShown();
                        cleanup();

                    }
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Extends the current timeout time
     */
    public final void extendDuration(long elapsed) {
        this.elapsed += elapsed;
    }

    public final Widget2 getPrimaryItem() {

        // Created on first request when primary data exists; null otherwise.
        if (primaryItem == null && primaryData != null) {
            primaryItem = new InfoDialog(AppConstants.PRIMARY_LABEL, -71, AppConstants.STYLE_INFO, primaryData.name);
        }

        return primaryItem;
    }

    public final Widget2 getAltItem() {

        if (altItem == null && altData != null) {
            altItem = new InfoDialog(AppConstants.ALT_LABEL, -73, AppConstants.STYLE_INFO, altData.name);
        }

        return altItem;
    }

    /**
     * @return the value of the chosen soft key data, the open menu's result, or 0
     */
    public final int handleInput(int key, int direction) {
        int ret = 0;
        try {
            // A soft key with data closes the label and returns the Integer in its node; a
            // non-Integer value is caught below and yields 0.
            if (key == KeyConstants.leftCode && primaryData != null) {
                cleanup();
                markShown();
                return ((Integer) primaryData.value).intValue();
            }

            if (key == KeyConstants.rightCode && altData != null) {
                cleanup();
                markShown();
                return ((Integer) altData.value).intValue();
            }

            // The first centre press opens the option menu and returns its action id; later keys
            // other than the soft keys go to that menu.
            if (key == KeyConstants.centerCode && optionData != null && !subActive) {
                subActive = true;
                //Return the id of the item
                return ((SimpleMenuItem) getContainer().menuBar.findChild(-1999)).getActionId();
            }

            //Pass key input to the state of the menu
            if (key != KeyConstants.leftCode && key != KeyConstants.rightCode && optionData != null && subActive) {

                try {
                    return ((SimpleMenuItem) getContainer().menuBar.findChild(-1999)).handleInput(key, direction);
                } catch (NullPointerException e) {

                } catch (ClassCastException e) {

                }
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }

        if (scrollable) {
            // Visible height minus insets; each step moves a quarter of it. Height 100, insets of
            // 10 each and cachedY 150 give steps of 20 and a maximum offset of 70.
            int le = this.height - getTopInset() - getBottomInset();
            if (direction == 6) {
                scrollOffset += le / 4;
                if (scrollOffset + le > this.cachedY) {
                    scrollOffset = this.cachedY - le;
                }
            } else if (direction == 1) {
                scrollOffset -= le / 4;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            }
        }
        return ret;
    }

    public final HitResult findTarget(int x, int y) {
        // On the platform matched by this check, the option menu is never hit-tested here.
        if (AppConfig.getPlatform().equalsIgnoreCase("android")) {
            return super.findTarget(x, y);
        }
        if (optionData != null && subActive) {
            try {
                return ((SimpleMenuItem) getContainer().menuBar.findChild(-1999)).findTarget(x, y);
            } catch (Exception e) {
                return new HitResult(-1, 0, -1);
            }
        }
        return super.findTarget(x, y);
    }

    public final int getActionId() {
        // Opens the menu the same way the centre key does in handleInput; -1000 means there was
        // nothing to open.
        if (optionData != null && !subActive) {
            subActive = true;
            return ((SimpleMenuItem) getContainer().menuBar.findChild(-1999)).getActionId();
        }
        return -1000;
    }

    public final void measure(int x, int y, int w, int h) {
        super.measure(x, y, w, h);
        // Content taller than the offered height is clipped to it and made scrollable, and the
        // container is invalidated.
        if (this.height > h) {
            this.height = h;
            this.scrollable = true;
            getContainer().invalidate();
        } else {
            this.scrollable = false;
        }
    }

    public final void paintContent(int x, int y, int w, int h, Painter painter) {
        if (this.scrollable) {
            // Moves the origin up by the offset and lengthens the height to match, so the scrolled
            // part is drawn.
            super.paintContent(x, y - this.scrollOffset, w, h + this.scrollOffset, painter);
        } else {
            super.paintContent(x, y, w, h, painter);
        }
    }

    public final boolean isInteractive(int repeatCount) {
        // Always false, so KeyCanvas handles no key repeats while this item is the item host.
        return false;
    }

    public final boolean isHidden() {
        // Hidden once marked shown, unless its option menu is open.
        return shown && !subActive;
    }

    public final void markShown() {
        shown = true;
    }

    public final boolean isActiveScreen() {

        KeyConstants container;
        // Active only when the container exists, is not busy, and layout setting 6 equals 4.
        if ((container = getContainer()) != null && !container.isBusy() && layout.getSetting((byte) 6) == 4) {
            return true;
        }

        return false;
    }

    public final void cleanup() {

        KeyConstants container;
        if ((container = getContainer()) != null) {

            //Collapse the open option menu
            if (subActive) {
                ((SimpleMenuItem) container.menuBar.findChild(-1999)).resetScroll();
            }

            //Remove the countdown item
            if (container.menuBar != null && container.menuBar.findChild(9800100) != null) {
                container.menuBar.findItemById(9800100);
            }

            //Close label and do not reset it
            if (dismissOnClose) {
                container.container.selectById(-1);
            } else {
                // Otherwise, only a pending label returns to its own screen, dropping the
                // centre-key command when it has options.
                if (pending) {
                    //Go back to this label's screen
                    container.container.selectById(screenId);

                    if (optionData != null) {
                        container.removeCommand(KeyConstants.centerCode);
                    }
                }
            }

            //Show the map again
            Widget2 map;
            // Makes map child 2006 visible again when this label is the active screen.
            if (isActiveScreen() && container.container != null && (map = container.container.findChild(2006)) != null) {
                map.visible = true;
            }

            //Clear the label
            container.findItemById(screenId);

            //Cleanup any cached menu items
            try {
                LayoutContainer layout = container.menuBar;

                // Loops until no -1999 menu remains, removing each with its tagged command; any
                // exception, such as one from a missing menu bar, is swallowed.
                while ((SimpleMenuItem) layout.findChild(-1999) != null) {
                    layout.findItemById(-1999);
                    layout.removeCommandByTag(-1999);
                }
            } catch (Exception e) {

            }
        }
    }

    public final void setOption(TreeNode node, int id) {
        optionData = node;
        optionIndex = id;
        if (optionData != null) {
            // Options make the label pending so cleanup returns to its screen.
            pending = true;
        }
    }

    public final TreeNode getOptionData() {
        return optionData;
    }

    /**
     * Handles the collapsing of any menu on the label item
     */
    public final void close() {
        try {
            SimpleMenuItem i = (SimpleMenuItem) getContainer().menuBar.findChild(-1999);
            i.resetScroll();
        } catch (Exception e) {

        }

        // A label that is dismissed on close is also passed to findItem; the menu is marked closed
        // in every case.
        if (dismissOnClose) {
            getContainer().findItem(this);
        }

        subActive = false;
    }

    public final int getOptionIndex() {
        return optionIndex;
    }

    public final String getMenuIcon(boolean from) {
        return (from) ? "app/messageMenu_open_btn.png" : "";
    }

    public final void scroll() {
        if (optionData != null && subActive) {
            try {
                ((SimpleMenuItem) getContainer().menuBar.findChild(-1999)).scroll();
            } catch (Exception e) {

            }
        } else if (scrollable) {
            int le = this.height - getTopInset() - getBottomInset();
            // Both directions can be requested in one call when content extends above and below
            // the view.
            if (scrollOffset > 0) {
                getContainer().scrollUp();
            }
            if (scrollOffset + le < this.cachedY) {
                getContainer().scrollDown();
            }
        }
    }

    public final int[] getBounds() {
        if (optionData != null && subActive) {
            try {
                return ((SimpleMenuItem) getContainer().menuBar.findChild(-1999)).getBounds();
            } catch (Exception e) {
                return null;
            }
        } else if (scrollable) {
            // Order: left, right, top and bottom inner edges inside the insets.
            return new int[]{this.posX + getLeftInset(), this.posX + this.width - getRightInset(), this.posY + getTopInset(), this.posY + this.height - getBottomInset()};
        }
        return null;
    }
}
