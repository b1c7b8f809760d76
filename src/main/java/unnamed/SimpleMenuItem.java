package unnamed;

import java.util.Vector;

/**
 * Menu entry that owns a child list and opens it as a submenu. Depth 0 is the top-level menu.
 * Deeper entries sit inside a list whose parent is another SimpleMenuItem.
 */
public class SimpleMenuItem extends IconLabel implements ItemHost {
    public LayoutContainer items = new LayoutContainer(
            -1, AppConstants.MENU_WIDTH, AppConstants.MENU_HEIGHT, true, true
    );
    public SimpleMenuItem pendingItem;
    public boolean expanded = false;
    public boolean needsLayout2;
    /** A modal menu keeps the menu mode when it is the top entry left open. */
    public boolean modal;
    public final int depth;

    public static String clsComboLabel = Localizer.getInstance().getString("ClsCombo");
    public static String bSelectLabel  = Localizer.getInstance().getString("BSelect");

    private InfoDialog selectButton;
    private InfoDialog clsComboButton;
    public final boolean floating;
    public Widget2 parent2;

    // Lazy
    private KeyConstants owner;

    public SimpleMenuItem(int id, int type, String label, int style, boolean floating, String iconName, Widget2 parent2, int depth) {
        super(id, type, style, label, label, new String[]{iconName}, true);
        this.items.setParent(this);
        this.items.mouseEnabled = false;
        this.owner = null;
        this.depth = depth;
        this.floating = floating;
        this.parent2 = parent2;
    }

    public final void addItem(Widget2 item) {
        this.items.appendItem(item);
    }

    /**
     * Lays out the entry and, when allowed, its child list. The owner is created lazily because
     * measure may run before draw.
     */
    public final void measure(int w, int h, int availW, int availH) {
        if (owner == null) {
            owner = getContainer();
        }

        int iconReserve = 0;
        if (parent2 != null) {
            // Reserve equals the distance from parent2's top to the owner container's bottom edge.
            // It is capped so one row (two if there are two or more items) plus the list insets
            // still fits. Example: availW 200, row 20 doubled to 40, insets 10, so the cap is 150.
            iconReserve = (owner.container.posY + owner.container.height) - parent2.getTop();
            if (items.itemCount() > 0) {
                MultiLineTextItem probe = (MultiLineTextItem) items.getItemAt(0);
                int rawH = probe.computeHeight();
                int rowH = rawH * (items.itemCount() >= 2 ? 2 : 1);
                int pad = items.getTopInset() + items.getBottomInset();
                int cap = availW - rowH - pad;
                if (iconReserve > cap) iconReserve = cap;
            }
        }

        // Only a floating top-level menu shrinks its measured area. The reserve is added back as
        // right and bottom margin, so the outer size stays the same while the content avoids the
        // reserved strip.
        if (floating && depth == 0) {
            availW -= iconReserve;
            availH -= iconReserve;
        }

        super.measure(w, h, availW, availH);

        if (floating && depth == 0) {
            marginRight  += iconReserve;
            marginBottom += iconReserve;
        }

        if (items != null && ((owner.refreshState != 0 && !needsLayout2) || floating)) {
            // In layout mode 1, a collapsed top-level menu skips child layout. It queues itself
            // once in pendingItems; the contains check keeps it from being added twice.
            if (owner.refreshState == 1 && !expanded && depth == 0) {
                if (!owner.pendingItems.contains(this)) {
                    owner.pendingItems.addElement(this);
                }
                return;
            }

            // compute widest child
            int maxChild = 0;
            for (int i = 0; i < items.itemCount(); i++) {
                MultiLineTextItem mi = (MultiLineTextItem) items.getItemAt(i);
                mi.splitLines();
                int childW = mi.computeWidth();
                if (childW > maxChild) maxChild = childW;
            }

            // layout math
            int contentWidth = owner.container.contentWidth;
            // Example: contentWidth 240 and ratio 60 give baseShift 144 and slot 24.
            int ratioPercent = items.layout.getInt((byte)1);
            int baseShift = (contentWidth * ratioPercent) / 100;
            int slot = (10 * contentWidth) / 100;
            boolean flagA = (style.getDirection() == 0);
            int colWidth;

            if (floating) {
                if (depth == 0) {
                    colWidth = Math.min(maxChild, baseShift - (items.getLeftInset() + items.getRightInset()));
                } else {
                    // Each nesting level may widen by a fifth of the width left past baseShift.
                    // Example: depth 2 gives (2 * 96) / 5 = 38.
                    int depthShift = (depth * (contentWidth - baseShift)) / 5;
                    if (flagA) {
                        colWidth = Math.min(
                                maxChild,
                                (baseShift + depthShift) - (this.posX + slot) - (items.getLeftInset() + items.getRightInset())
                        );
                    } else {
                        colWidth = Math.min(
                                maxChild,
                                (baseShift + depthShift) - ((contentWidth - this.posX) - this.width + slot) - (items.getLeftInset() + items.getRightInset())
                        );
                    }
                }
            } else {
                // With the numbers above at depth 1, the limit is 144 + (19 - 24) = 139 minus
                // insets. Width shrinks with depth whenever slot exceeds the fifth.
                colWidth = Math.min(maxChild, baseShift + depth * ((contentWidth - baseShift) / 5 - slot) - (items.getLeftInset() + items.getRightInset()));
            }

            // The list width includes its own insets; colWidth is content only.
            items.width = colWidth + items.getLeftInset() + items.getRightInset();

            // horizontal pos
            if (depth == 0) {
                if (floating) {
                    items.posX = owner.container.posX + ((owner.container.width - items.width) / 2);
                } else {
                    if (flagA) {
                        items.posX = owner.container.posX + owner.container.getLeftInset();
                    } else {
                        items.posX = (owner.container.posX + owner.container.width) - owner.container.getRightInset() - items.width;
                    }
                }
            } else {
                // Nested lists are shifted 10% of content width inward from this entry's edge on
                // the side chosen by direction.
                if (flagA) {
                    items.posX = this.posX + ((10 * owner.container.contentWidth) / 100);
                } else {
                    items.posX = (this.posX + this.width) - ((10 * owner.container.contentWidth) / 100) - items.width;
                }
            }

            // first pass measure
            if (!computeHeight2()) {
                items.measure(items.width, items.width, availW, availW);
            } else {
                int allowH = (owner.container.contentHeight * (100 - 10 * depth)) / 100;
                if (floating) allowH -= iconReserve;
                items.measure(items.width, items.width, allowH, allowH);
            }

            // vertical pos
            int y;
            // A nested, non-scrolling list opens from this entry's vertical midpoint: below if it
            // fits, else above. If neither fits, it is pinned to the edge with more room.
            if (depth != 0 && !computeHeight2()) {
                int spaceBelow = (owner.container.posY + (owner.container.height - owner.container.getBottomInset()))
                        - (floating ? iconReserve : 0)
                        - (this.posY + (this.height / 2));
                int spaceAbove = (this.posY + (this.height / 2)) - (owner.container.posY + owner.container.getTopInset());

                if (spaceBelow >= items.height) {
                    y = this.posY + (this.height / 2);
                } else if (spaceAbove >= items.height) {
                    y = this.posY + (this.height / 2) - items.height;
                } else if (spaceBelow >= spaceAbove) {
                    y = (owner.container.posY + (owner.container.height - owner.container.getBottomInset()))
                            - (floating ? iconReserve : 0)
                            - (this.height / 2)
                            - items.height;
                } else {
                    y = owner.container.posY + owner.container.getTopInset() + (this.height / 2);
                }
            } else {
                // Other lists hang from the bottom inset. They are raised by 10% of content height
                // per depth, so deeper scrolling submenus sit higher.
                y = (owner.container.posY + (owner.container.height - owner.container.getBottomInset()))
                        - (floating ? iconReserve : 0)
                        - ((owner.container.contentHeight * 10 * depth) / 100)
                        - items.height;
            }

            // translateY takes a delta, so the current posY is subtracted.
            items.translateY(y - items.posY);

            // measure again at the final position
            if (!computeHeight2()) {
                items.measure(items.width, items.width, availW, availW);
            }
        }
    }

    public final int getX() {
        int value = super.getX();
        // Nested entries are indented by 7. wrapText narrows by 2 + 5 to match.
        if (this.depth > 0) {
            value += 7;
        }

        return value;
    }

    public final void wrapText(int width) {
        if (this.depth > 0) {
            super.wrapText(width - 2 - 5);
        } else {
            super.wrapText(width);
        }

    }

    /**
     * Measures only when isReady. The child list is drawn after the entry, and only while
     * expanded.
     */
    public final void draw(Painter painter) {
        if (this.owner == null) {
            this.owner = getContainer();
        }

        if (this.isReady()) {
            int contentHeight = this.owner.container.contentHeight;
            this.measure(this.width, this.width, contentHeight, contentHeight);
        }

        super.draw(painter);
        if (this.expanded) {
            this.items.draw(painter);
        }

    }

    /**
     * Only nested lists follow horizontal moves. A top-level list is placed against the owner
     * container in measure.
     */
    public final void translateX(int offset) {
        super.translateX(offset);
        if (this.depth > 0 && this.items != null) {
            this.items.translateX(offset);
        }

    }

    public final void paintContent(int x, int y, int width, int height, Painter painter) {
        super.paintContent(x, y, width, height, painter);
        if (this.depth > 0) {
            drawArrow(painter);
        }

    }

    /**
     * Result codes: -1000 means opened, -1001 means closed, and a positive value is a selection
     * that also closes this menu.
     */
    public final int handleInput(int key, int action) {
        int result = -1;
        int direction = style.getDirection();
        if (this.expanded) {
            if (key == KeyConstants.centerCode && !this.floating) {
                result = this.items.handleInput(key, KeyConstants.ACTION_SELECT);
            } else {
                // the direction pointing back closes this submenu
                if ((direction == 0 && action == 2 && key != 52 || direction == 2 && action == 5 && key != 54) && this.depth > 0 && !this.hasOpenSubmenu()) {
                    this.resetScroll();
                    return -1001;
                }

                // The back key closes the menu.
                if (key == KeyConstants.rightCode) {
                    this.resetScroll();
                    return -1001;
                }

                result = this.items.handleInput(key, action);
            }

            // A child that closed itself is closed here and the code reset to -1, so the close
            // does not climb further.
            if (result == -1001) {
                ((ItemBounds)this.items.getSelectedItem()).resetScroll();
                result = -1;
            } else if (result > 0) {
                this.resetScroll();
            }
        } else if ((this.depth > 0 && (direction == 0 && action == 5 && key != 54 || direction == 2 && action == 2 && key != 52) || action == KeyConstants.ACTION_SELECT && key != 53) && !this.highlighted) {
            result = this.getActionId();
        }

        return result;
    }

    /**
     * Selects the first child that is not highlighted; if every child is highlighted, the
     * selection is left unchanged. Returns -1 when the list is empty or already open.
     */
    public final int getActionId() {
        if (this.items.itemCount() > 0 && !this.expanded) {
            int index;
            for(index = 0; index < this.items.itemCount(); ++index) {
                if (!this.items.getItemAt(index).highlighted) {
                    this.items.selectIndex(index);
                    break;
                }
            }

            this.expanded = true;
            // A queued replacement list is adopted here and reparented. The owner is then relaid
            // out, so it must exist first.
            if (this.pendingItem != null) {
                this.items = this.pendingItem.items;
                this.pendingItem = null;
                this.items.setParent(this);
                this.markUnlaidOut();
                if (this.owner == null) {
                    this.owner = this.getContainer();
                }

                this.owner.invalidate();
                this.owner.markDirty();
            }

            this.items.scrollable = true;
            if (this.parent2 != null && this.depth == 0) {
                String[] icons = new String[]{((ItemHost)this.parent2).getMenuIcon(false)};
                this.loadIcons(icons);
            }

            return -1000;
        } else {
            return -1;
        }
    }

    /**
     * Collapses the menu and returns the selected id, or -1 if it was not expanded. The icon and
     * focus updates run even when already collapsed.
     */
    public final int resetScroll() {
        int selectedId = -1;
        if (this.expanded) {
            this.expanded = false;
            selectedId = this.items.getSelectedId();
            this.items.resetScroll();
            if (this.pendingItem != null) {
                this.items = this.pendingItem.items;
                this.pendingItem = null;
                this.items.setParent(this);
                this.markUnlaidOut();
                if (this.owner == null) {
                    this.owner = this.getContainer();
                }

                this.owner.invalidate();
                this.owner.markDirty();
            }
        }

        this.items.scrollable = false;
        if (this.parent2 != null && this.depth == 0) {
            String[] icons = new String[]{((ItemHost)this.parent2).getMenuIcon(true)};
            this.loadIcons(icons);
        }

        return selectedId;
    }

    public final boolean useFocusedStyle() {
        return this.depth > 0 && this.expanded ? false : super.useFocusedStyle();
    }

    public final Widget2 getPrimaryItem() {
        // Created once on first request. Floating menus have no buttons and get null.
        if (this.selectButton == null && !this.floating) {
            this.selectButton = new InfoDialog(AppConstants.SELECT_BUTTON_WIDTH, -71, AppConstants.BUTTON_HEIGHT, bSelectLabel);
        }

        return this.selectButton;
    }

    public final Widget2 getAltItem() {
        if (this.clsComboButton == null && !this.floating) {
            this.clsComboButton = new InfoDialog(AppConstants.CLS_BUTTON_WIDTH, -73, AppConstants.BUTTON_HEIGHT, clsComboLabel);
        }

        return this.clsComboButton;
    }

    public final boolean isInteractive() {
        boolean interactive = super.isInteractive();
        if (this.expanded) {
            interactive &= this.items.isInteractive();
        }

        return interactive;
    }

    public final void resetItems() {
        this.items.clearItems();
    }

    /**
     * True if this list or any ancestor list needs scrolling. For nested entries, parent.parent is
     * cast to SimpleMenuItem.
     */
    private boolean computeHeight2() {
        if (this.depth == 0) {
            return this.items.needsScroll();
        } else {
            return this.items.needsScroll() || ((SimpleMenuItem)this.parent.parent).computeHeight2();
        }
    }

    private void drawArrow(Painter painter) {
        int x;
        int orientation;
        int y;
        if (style.getDirection() == 0) {
            x = this.posX + this.width - this.getRightInset() - 5;
            orientation = 2;
        } else {
            x = this.posX + this.getLeftInset();
            orientation = 1;
        }

        // The 5x9 arrow is centered in the line height. Example: line height 21 gives an offset of
        // 6.
        y = this.posY + this.getTopInset() + (style.getLineHeight() - 9) / 2;
        GeoRenderUtils.drawScanLines(painter, x, y, 5, 9, orientation);
    }

    /**
     * Depth-first search of nested dropdowns for items with the given screenId. Returns null
     * rather than an empty array when nothing matches.
     */
    public final Widget2[] collectItems(int screenId) {
        Object first = null;
        Object last = null;
        Vector found = new Vector();

        for(int index = 0; index < this.items.itemCount(); ++index) {
            Widget2 item;
            if ((item = this.items.getItemAt(index)) != null) {
                Widget2[] nested;
                if (item.screenId == screenId) {
                    found.addElement(item);
                }

                if (item instanceof SimpleMenuItem && (nested = ((SimpleMenuItem)item).collectItems(screenId)) != null) {
                    for(int n = 0; n < nested.length; ++n) {
                        found.addElement(nested[n]);
                    }
                }
            }
        }

        if (found.size() == 0) {
            return null;
        } else {
            Widget2[] result = new Widget2[found.size()];

            try {
                found.copyInto(result);
            } catch (Exception ignored) {
            }

            return result;
        }
    }

    public final void refreshStyle() {
        super.refreshStyle();
        if (this.items != null) {
            this.items.refreshStyle();
        }

    }

    /**
     * Clearing needsLayout2 lets measure lay out the children again when layoutMode is not 0.
     */
    public final void markUnlaidOut() {
        this.needsLayout2 = false;
    }

    public final HitResult findTarget(int x, int y) {
        int code = -1;
        int id = -1;
        Object target = null;
        if (this.expanded) {
            HitResult hit = this.items.findTarget(x, y);
            id = hit.id;
            code = hit.code;
            if (code == -1000) {
                return new HitResult(id, 0, code);
            }

            // A child hit that is neither -1 nor 0 closes this level. A nested level closes
            // through a simulated backward action; the top level closes directly and reports
            // -1001.
            if (code != -1 && code != 0) {
                if (this.depth > 0) {
                    if (!AppConstants.isRtl()) {
                        code = this.handleInput(AppConfig.getCodeD(), 2);
                    } else {
                        code = this.handleInput(AppConfig.getCodeE(), 5);
                    }
                } else {
                    this.resetScroll();
                    code = -1001;
                }
            }
        } else if (!this.highlighted && !this.active && x >= this.posX && x <= this.posX + this.width && y >= this.posY && y <= this.posY + this.height) {
            code = this.handleInput(0, KeyConstants.ACTION_SELECT);
            id = this.screenId;
        } else if (this.highlighted) {
            // A highlighted entry answers code -2 with 0 inside its bounds and -1 outside.
            if (x >= this.posX && x <= this.posX + this.width && y >= this.posY && y <= this.posY + this.height) {
                return new HitResult(-1, -2, 0);
            }

            return new HitResult(-1, -2, -1);
        }

        return new HitResult(id, 0, code);
    }

    public final boolean isInteractive(int index) {
        return false;
    }

    public final TreeNode getOptionData() {
        return null;
    }

    public final int getOptionIndex() {
        return -1;
    }

    public final String getMenuIcon(boolean closed) {
        return null;
    }

    public final void notifyChildren(int flag) {
        if (this.items != null) {
            this.items.selectIdWithFlag(flag, true);
        }

    }

    /**
     * This entry is pressed only when every child is highlighted, and released as soon as any
     * child is not.
     */
    public final void onChildChanged(Widget2 child) {
        boolean allHighlighted;
        if (this.highlighted) {
            if (!child.highlighted) {
                this.onRelease();
            }
        } else if (child.highlighted) {
            allHighlighted = true;

            for(int index = 0; index < this.items.itemCount(); ++index) {
                if (!this.items.getItemAt(index).highlighted) {
                    allHighlighted = false;
                }
            }

            if (allHighlighted) {
                this.onPress();
            }
        }

    }

    /**
     * Scrolling and bounds go to the innermost open submenu.
     */
    public final void scroll() {
        if (this.expanded && this.items != null) {
            if (this.hasOpenSubmenu()) {
                ((SimpleMenuItem)this.items.getSelectedItem()).scroll();
            } else {
                this.items.scroll();
            }
        }

    }

    public final int[] getBounds() {
        if (this.expanded && this.items != null) {
            if (this.hasOpenSubmenu()) {
                return ((SimpleMenuItem)this.items.getSelectedItem()).getBounds();
            } else {
                return this.items.getBounds();
            }
        } else {
            return null;
        }
    }

    private boolean hasOpenSubmenu() {
        return this.expanded && this.items != null && this.items.getSelectedItem() instanceof SimpleMenuItem && ((SimpleMenuItem)this.items.getSelectedItem()).expanded;
    }
}
