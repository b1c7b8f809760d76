/*
 * Provides a drop-down menu item: a text line that owns a child container of items and shows it as
 * a floating list when opened. Key input reaches measureExtra, which opens the list, closes it, or
 * forwards keys to it. layout sizes the list and places it next to the item or the screen body,
 * and paint draws the list over everything once open is set. A nested menu has an alignment
 * greater than zero and is offset and stepped differently from a top-level one. An item list
 * staged in pendingMenu replaces the current one at the next open or close.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DropDownMenu extends WrappedTextItem implements MenuLabels {

    /**
     * True while the item list is shown. paint, measureExtra, isRefreshDue and updateStyle all
     * read it.
     */
    public boolean open;
    /**
     * Menu whose item list is taken over at the next openMenu or closeMenu call, then cleared.
     */
    public DropDownMenu pendingMenu;
    /**
     * Zero for a top-level menu; greater than zero for a nested one, which changes placement, the
     * arrow, refresh state and key handling.
     */
    public int alignment;
    /**
     * When set, layout skips positioning the list; onStructureChanged clears it.
     */
    public boolean layoutDone;
    /**
     * Root screen, looked up lazily on the first layout or paint.
     */
    private MainScreen screen;
    private LayoutContainer menuItems;
    /**
     * Both labels are read once, when the class is initialised, so later language changes do not
     * update them.
     */
    public static String comboLabel;
    public static String selectLabel;

    static {
        DropDownMenu.comboLabel = LocalizedStrings.getInstance().getString("ClsCombo");
        DropDownMenu.selectLabel = LocalizedStrings.getInstance().getString("BSelect");
    }

    public DropDownMenu(String id, int alignment, String text, String layout) {
        super(id, alignment, layout, text, true);
        this.setText(text);
        this.open = false;
        // The list is created empty and with key navigation off, so it ignores keys until
        // measureExtra forwards them.
        this.menuItems = new LayoutContainer(-1, "menu-items", "menu-items", 
                true, true);
        this.menuItems.setParent(this);
        this.menuItems.keyNavigation = false;
        this.screen = null;
        this.alignment = 0;
    }

    public final void addItem(Widget item) {
        this.menuItems.addChild(item);
    }

    /**
     * After the item's own layout, positions the floating list. This happens only when the root
     * screen asks for layout and layoutDone is not set. The list width is the widest item, capped
     * by the format's percentage of the body content width. For example, a content width of 200, a
     * percentage of 80 and side spacing of 10 give a cap of 150 for the items.
     */
    public final void layout(int offsetX, int offsetY, int availW, int availH) {
        super.layout(offsetX, offsetY, availW, availH);
        if (this.screen == null) {
            this.screen = this.getRootContainer();
        }
        if (this.menuItems == null || !this.screen.needsLayout 
                || this.layoutDone) {
            return;
        }
        int n = 0;
        // splitLines runs first so that getPreferredWidth reflects the wrapped text.
        for (int i = 0; i < this.menuItems.getChildCount(); ++i) {
            WrappedTextItem item = 
                    (WrappedTextItem) this.menuItems.getChild(i);
            item.splitLines();
            n = Math.max(n, item.getPreferredWidth());
        }
        n = Math.min(n, this.screen.bodyContainer.contentWidth 
                * this.menuItems.format.getPercent((byte) 1) / 100 
                - (this.menuItems.getLeftSpace() + this.menuItems.getRightSpace()));
        this.menuItems.width = n + this.menuItems.getLeftSpace() 
                + this.menuItems.getRightSpace();
        // Format alignment 0 anchors the list on the left; any other value anchors it on the
        // right.
        boolean b = this.format.getAlignment() == 0;
        // A top-level menu sits against the body container's inner edge. A nested menu is offset
        // by 10% of the content width from this item's matching edge.
        if (this.alignment == 0) {
            if (b) {
                this.menuItems.offsetX = this.screen.bodyContainer.offsetX 
                        + this.screen.bodyContainer.getLeftSpace();
            } else {
                this.menuItems.offsetX = this.screen.bodyContainer.offsetX 
                        + this.screen.bodyContainer.width 
                        - this.screen.bodyContainer.getRightSpace() 
                        - this.menuItems.width;
            }
        } else if (b) {
            this.menuItems.offsetX = this.offsetX 
                    + this.screen.bodyContainer.contentWidth * 10 / 100;
        } else {
            this.menuItems.offsetX = this.offsetX + this.width 
                    - this.screen.bodyContainer.contentWidth * 10 / 100 
                    - this.menuItems.width;
        }
        // The list is laid out once here so that its height is known before the vertical position
        // is chosen. When hideView holds, the height is capped at content height × (100 − 10 ×
        // alignment) / 100, so an alignment of 1 gives 90%.
        if (!this.hideView()) {
            this.menuItems.layout(this.menuItems.width, this.menuItems.width, 
                    availW, availW);
        } else {
            int j = this.screen.bodyContainer.contentHeight * (100 
                    - 10 * this.alignment) / 100;
            this.menuItems.layout(this.menuItems.width, this.menuItems.width, 
                    j, j);
        }
        int m;
        // A top-level or scrolling list rests on the body bottom, raised by 10% of the content
        // height for each alignment step. Otherwise the list opens downward from the item's
        // vertical centre if there is room below, or upward if there is room above. Failing both,
        // it is pinned to whichever body edge leaves more space.
        if (this.alignment == 0 || this.hideView()) {
            m = this.screen.bodyContainer.offsetY 
                    + (this.screen.bodyContainer.height 
                    - this.screen.bodyContainer.getBottomSpace()) 
                    - 10 * this.screen.bodyContainer.contentHeight 
                    * this.alignment / 100 - this.menuItems.height;
        } else {
            int n2 = this.screen.bodyContainer.offsetY 
                    + (this.screen.bodyContainer.height 
                    - this.screen.bodyContainer.getBottomSpace()) 
                    - (this.offsetY + this.height / 2);
            int n3 = this.offsetY + this.height / 2 
                    - (this.screen.bodyContainer.offsetY 
                    + this.screen.bodyContainer.getTopSpace());
            if (n2 >= this.menuItems.height) {
                m = this.offsetY + this.height / 2;
            } else if (n3 >= this.menuItems.height) {
                m = this.offsetY + this.height / 2 - this.menuItems.height;
            } else if (n2 >= n3) {
                m = this.screen.bodyContainer.offsetY 
                        + (this.screen.bodyContainer.height 
                        - this.screen.bodyContainer.getBottomSpace()) 
                        - this.height / 2 - this.menuItems.height;
            } else {
                m = this.screen.bodyContainer.offsetY 
                        + this.screen.bodyContainer.getTopSpace() 
                        + this.height / 2;
            }
        }
        // shiftY moves the already laid-out list by the difference between its current and target
        // top. It is laid out again afterwards unless hideView holds.
        this.menuItems.shiftY(m - this.menuItems.offsetY);
        if (!this.hideView()) {
            this.menuItems.layout(this.menuItems.width, this.menuItems.width, 
                    availW, availW);
        }
    }

    /**
     * Nested menus report 7 more than the base value; navigateTo subtracts the same 2 + 5 before
     * delegating, so the two stay symmetric.
     */
    public final int refreshState() {
        int n = super.refreshState();
        if (this.alignment > 0) {
            n += 7;
        }
        return n;
    }

    public final void navigateTo(int n) {
        if (this.alignment > 0) {
            super.navigateTo(n - 2 - 5);
        } else {
            super.navigateTo(n);
        }
    }

    public final void paint(Graphics g) {
        if (this.screen == null) {
            this.screen = this.getRootContainer();
        }
        // Relayout is triggered here, using the body content height as the available height,
        // whenever isSizeValid reports true.
        if (this.isSizeValid()) {
            this.layout(this.width, this.width, 
                    this.screen.bodyContainer.contentHeight, 
                    this.screen.bodyContainer.contentHeight);
        }
        super.paint(g);
        if (this.screen != null) {
            this.screen.paintOverlay(g);
        }
        // The open list is painted last, after the overlay, so it appears above all other content.
        if (this.open) {
            this.menuItems.paint(g);
        }
    }

    public final void paintContents(int n, int n2, int n3, int n4, Graphics graphics) {
        super.paintContents(n, n2, n3, n4, graphics);
        if (this.alignment > 0) {
            this.drawArrow(graphics);
        }
    }

    /**
     * Handles key code n with value k while open or closed. A return of -1000 means the list was
     * opened and -1001 means it was closed by this call. A positive value from the list means an
     * entry was chosen, and the menu closes.
     */
    public final int measureExtra(int n, int k) {
        int n2 = -1;
        byte e = AdList.getDirection();
        if (this.open) {
            // Soft-left is forwarded to the list with the value 8, whatever k was.
            if (n == MainScreen.softLeftKeyCode) {
                n2 = this.menuItems.measureExtra(n, 8);
            } else if (!(e == 0 && k == 2 && n != 52 || e == 2 && k == 5 
                    && n != 54) || this.alignment <= 0 || this.menuItems != null 
                    && this.menuItems.getFocusedChild() instanceof DropDownMenu 
                    && ((DropDownMenu) this.menuItems.getFocusedChild()).open) {
                if (n == MainScreen.softRightKeyCode) {
                    this.closeMenu();
                    return -1001;
                }
                n2 = this.menuItems.measureExtra(n, k);
            } else {
                this.closeMenu();
                return -1001;
            }
            // A child menu that reported -1001 is closed here, and the result becomes -1 so the
            // close does not travel further up.
            if (n2 == -1001) {
                ((Sized) this.menuItems.getFocusedChild()).closeMenu();
                n2 = -1;
            } else if (n2 > 0) {
                this.closeMenu();
            }
        } else if ((this.alignment > 0 && (e == 0 && k == 5 && n != 54 
                || e == 2 && k == 2 && n != 52) 
                || k == 8 && n != 53) && !this.disabled) {
            n2 = this.openMenu();
        }
        return n2;
    }

    /**
     * Opens only when there are items and the menu is closed. The first enabled item gets focus;
     * if every item is disabled, focus stays where it was. A staged pendingMenu list is swapped
     * in, parented to this item and marked for relayout.
     */
    public final int openMenu() {
        if (this.menuItems.getChildCount() > 0 && !this.open) {
            for (int i = 0; i < this.menuItems.getChildCount(); ++i) {
                if (!this.menuItems.getChild(i).disabled) {
                    this.menuItems.focusChild(i);
                    break;
                }
            }
            this.open = true;
            if (this.pendingMenu != null) {
                this.menuItems = this.pendingMenu.menuItems;
                this.pendingMenu = null;
                this.menuItems.setParent(this);
                this.onStructureChanged();
                this.getRootContainer().requestLayout();
                this.getRootContainer().getFirstVisibleChild();
            }
            return -1000;
        }
        return -1;
    }

    /**
     * Returns the focused item's id, or -1 if the menu was already closed. The list is collapsed
     * before any staged pendingMenu list replaces it.
     */
    public final int closeMenu() {
        int n = -1;
        if (this.open) {
            this.open = false;
            n = this.menuItems.getFocusedId();
            this.menuItems.collapse();
            if (this.pendingMenu != null) {
                this.menuItems = this.pendingMenu.menuItems;
                this.pendingMenu = null;
                this.menuItems.setParent(this);
                this.onStructureChanged();
                this.getRootContainer().requestLayout();
                this.getRootContainer().getFirstVisibleChild();
            }
        }
        return n;
    }

    public final boolean updateStyle() {
        // An open nested menu never takes a style update.
        return (this.alignment <= 0 || !this.open) && super.updateStyle();
    }

    public final String getPrimaryLabel() {
        return DropDownMenu.selectLabel;
    }

    public final String getSecondaryLabel() {
        return DropDownMenu.comboLabel;
    }

    /**
     * While open, a refresh is due only if both this item and its list report one.
     */
    public final boolean isRefreshDue() {
        boolean b = super.isRefreshDue();
        if (this.open) {
            b &= this.menuItems.isRefreshDue();
        }
        return b;
    }

    public final void refresh() {
        this.menuItems.removeAll();
    }

    /**
     * The list counts as hidden when it needs scrolling. For a nested menu it also counts as
     * hidden when the focused layout item, cast to a drop-down, reports it.
     */
    private boolean hideView() {
        if (this.alignment == 0) {
            return this.menuItems.needsScrolling();
        }
        return this.menuItems.needsScrolling() 
                || ((DropDownMenu) Layout.focusedItem).hideView();
    }

    /**
     * Draws a 5-pixel-wide, 9-pixel-tall marker that points to the side the nested list opens on.
     * It sits at the right edge for direction 0 and at the left edge otherwise, centred in the
     * first line. A line height of 15 puts it 3 pixels below the top space.
     */
    private void drawArrow(Graphics g) {
        int x;
        int facing;
        if (AdList.getDirection() == 0) {
            x = this.offsetX + this.width - this.getRightSpace() - 5;
            facing = 2;
        } else {
            x = this.offsetX + this.getLeftSpace();
            facing = 1;
        }
        DrawUtil.drawFan(g, x, this.offsetY + this.getTopSpace() 
                + (AdList.getLineHeight() - 9) / 2, 5, 9, facing);
    }

    public final void openUrl() {
        super.openUrl();
        if (this.menuItems != null) {
            this.menuItems.openUrl();
        }
    }

    public final void onStructureChanged() {
        this.layoutDone = false;
    }

    /**
     * Returns every item, searched depth-first through nested drop-downs, whose key equals n.
     * Matches from a nested menu follow the nested menu itself. Returns null rather than an empty
     * array when nothing matches.
     */
    public final Widget[] collectItems(int n) {
        Widget[] array = null;
        Vector vector = new Vector();
        for (int i = 0; i < this.menuItems.getChildCount(); ++i) {
            Widget tmp;
            if ((tmp = this.menuItems.getChild(i)) != null) {
                if (tmp.key == n) {
                    vector.addElement(tmp);
                }
                if (tmp instanceof DropDownMenu && (array = 
                        ((DropDownMenu) tmp).collectItems(n)) != null) {
                    for (int j = 0; j < array.length; ++j) {
                        vector.addElement(array[j]);
                    }
                }
            }
        }
        if (vector.size() == 0) {
            return null;
        }
        array = new Widget[vector.size()];
        try {
            vector.copyInto(array);
        } catch (Exception obj) {
        }
        return array;
    }
}
