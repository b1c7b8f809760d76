/*
 * Drop-down menu item that owns an ItemList of entries, places that list relative to the host's
 * menu bar, and passes keys and pointer events to it while open. layout measures the entries and
 * positions the list. paint draws the field, then the host, then the list when expanded. handleKey
 * and hitTest drive openMenu and closeMenu, which signal opening with -1000 and closing with
 * -1001. Nested levels (level > 0) get narrower, shorter lists, an arrow glyph and extra width for
 * it. When parentMenu is set, opening or closing takes over that field's entry list as this
 * field's own.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Drop-down menu field whose entries may themselves be nested combo fields.
 */
public final class ComboField extends ListItem implements SoftKeyLabels {
    /**
     * Re-parented to this field in the constructor and again whenever it is taken over from
     * parentMenu, so the list's parent points back at the field showing it.
     */
    private ItemList items;          // list of menu entries
    public ComboField parentMenu;    // field whose entry list is taken over when the menu opens or closes
    public boolean expanded;         // whether this menu is currently open
    private KeyCodes host;           // owning screen container
    public boolean needsLayout;      // when set, layout skips positioning the entry list
    public int level;                // nesting depth of this menu level

    public static String comboClassLabel;
    public static String selectLabel;

    static {
        // Both labels are translated once, when the class loads; getSelectLabel and getCloseLabel
        // return them.
        comboClassLabel = StringResources.getInstance().translate("ClsCombo");
        selectLabel = StringResources.getInstance().translate("BSelect");
    }

    /**
     * Constructs a new combo field with an empty entry list.
     */
    public ComboField(String title, int type, String label, String style) {
        super(title, type, style, label, true);

        this.setLabel(label);
        this.expanded = false;
        // The list is not scrollable; its position and size come entirely from layout below.
        this.items = new ItemList(-1, "menu-items", "menu-items", true, true);
        this.items.setParent(this);
        this.items.scrollable = false;
        this.host = null;
        this.level = 0;
    }

    /**
     * Appends a new entry to this menu's item list.
     * @param item the item to add
     */
    public final void addItem(Alert item) {
        this.items.addItem(item);
    }

    public final void layout(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        super.layout(minWidth, maxWidth, minHeight, maxHeight);

        // The constructor leaves host null, so it is looked up on the first layout or paint and
        // cached; the check on the next line dereferences it.
        if (this.host == null) {
            this.host = this.getHost();
        }

        // The list is positioned only once the host reports ready and needsLayout is clear;
        // otherwise only the field itself is laid out.
        if (this.items != null && this.host.ready && !this.needsLayout) {
            int widest = 0;

            // Each entry is measured first so getWidth reflects its current content; widest ends
            // as the largest entry width.
            for (int i = 0; i < this.items.size(); ++i) {
                ListItem entry = (ListItem) this.items.get(i);
                entry.measure();
                widest = Math.max(widest, entry.getWidth());
            }

            int menuWidth = this.host.menuBar.baseWidth;
            // Worked example: a menuWidth of 200 and metric 1 of 60 give a baseListWidth of 120
            // and a margin of 20.
            int baseListWidth = menuWidth * this.items.metrics.getMetric((byte) 1) / 100;
            int margin = menuWidth * 10 / 100;
            // With those numbers, level 0 caps the content width at 120 minus padding. Level 1
            // adds (80 / 5 - 20) = -4, giving 116 minus padding. The list is never wider than its
            // widest entry.
            int listWidth = Math.min(widest, baseListWidth + this.level * ((menuWidth - baseListWidth) / 5 - margin) - (this.items.getPaddingLeft() + this.items.getPaddingRight()));
            this.items.width = listWidth + this.items.getPaddingLeft() + this.items.getPaddingRight();

            boolean leftToRight = this.metrics.getDirection() == 0;

            // Top-level lists align to the menu bar's inner left or right edge, depending on text
            // direction. Nested lists are indented 10% of baseWidth from this field's own edge.
            if (this.level == 0) {
                if (leftToRight) {
                    this.items.x = this.host.menuBar.x + this.host.menuBar.getPaddingLeft();
                } else {
                    this.items.x = this.host.menuBar.x + this.host.menuBar.width - this.host.menuBar.getPaddingRight() - this.items.width;
                }
            } else if (leftToRight) {
                this.items.x = this.x + this.host.menuBar.baseWidth * 10 / 100;
            } else {
                this.items.x = this.x + this.width - this.host.menuBar.baseWidth * 10 / 100 - this.items.width;
            }

            // A list that doesn't fit gets minHeight. Otherwise the height shrinks 10% per level:
            // a baseHeight of 300 gives 300 at level 0 and 240 at level 2.
            if (!this.isFullyVisible()) {
                this.items.layout(this.items.width, this.items.width, minHeight, minHeight);
            } else {
                int listHeight = this.host.menuBar.baseHeight * (100 - 10 * this.level) / 100;
                this.items.layout(this.items.width, this.items.width, listHeight, listHeight);
            }

            int listY;
            // A nested list that doesn't fit opens downward from the field's vertical middle if
            // there is room, otherwise upward. Failing both, it is pinned to whichever inner edge
            // of the menu bar has more space.
            if (this.level != 0 && !this.isFullyVisible()) {
                int spaceBelow = this.host.menuBar.y + (this.host.menuBar.height - this.host.menuBar.getPaddingBottom()) - (this.y + this.height / 2);
                int spaceAbove = this.y + this.height / 2 - (this.host.menuBar.y + this.host.menuBar.getPaddingTop());
                if (spaceBelow >= this.items.height) {
                    listY = this.y + this.height / 2;
                } else if (spaceAbove >= this.items.height) {
                    listY = this.y + this.height / 2 - this.items.height;
                } else if (spaceBelow >= spaceAbove) {
                    listY = this.host.menuBar.y + (this.host.menuBar.height - this.host.menuBar.getPaddingBottom()) - this.height / 2 - this.items.height;
                } else {
                    listY = this.host.menuBar.y + this.host.menuBar.getPaddingTop() + this.height / 2;
                }
            } else {
                // Otherwise the list is bottom-aligned to the menu bar's inner area and raised 10%
                // of baseHeight per level; a baseHeight of 300 at level 1 lifts it 30 px.
                listY = this.host.menuBar.y + (this.host.menuBar.height - this.host.menuBar.getPaddingBottom()) - this.host.menuBar.baseHeight * 10 * this.level / 100 - this.items.height;
            }

            // shiftY moves the list by the difference, so its top lands exactly on listY.
            this.items.shiftY(listY - this.items.y);
            // A list that doesn't fit is laid out again after the move, so its contents follow the
            // new position.
            if (!this.isFullyVisible()) {
                this.items.layout(this.items.width, this.items.width, minHeight, minHeight);
            }
        }
    }

    public final int getPreferredWidth() {
        int width = super.getPreferredWidth();
        if (this.level > 0) {
            // The 7 extra pixels match the 2 + 5 that setMaxWidth subtracts, leaving room for the
            // 5 px wide arrow painted for nested levels.
            width += 7;
        }

        return width;
    }

    public final void setMaxWidth(int maxWidth) {
        if (this.level > 0) {
            super.setMaxWidth(maxWidth - 2 - 5);
        } else {
            super.setMaxWidth(maxWidth);
        }

    }

    public final void paint(Graphics g) {
        if (this.host == null) {
            this.host = this.getHost();
        }

        // A pending layout is run here with the field's own width and the menu bar's baseHeight,
        // so painting never uses stale positions.
        if (this.isLayoutPending()) {
            this.layout(this.width, this.width, this.host.menuBar.baseHeight, this.host.menuBar.baseHeight);
        }

        super.paint(g);
        if (this.host != null) {
            this.host.paint(g);
        }

        // The list is painted after the host, so an open menu appears on top of it.
        if (this.expanded) {
            this.items.paint(g);
        }
    }

    public final void paintArea(int areaX, int areaY, int areaWidth, int areaHeight, Graphics g)
    {
        super.paintArea(areaX, areaY, areaWidth, areaHeight, g);
        if (this.level > 0) {
            this.paintArrow(g);
        }
    }

    public final int handleKey(int keyCode, int action) {
        int result = -1;
        byte layout = Device.getKeyLayout();
        if (this.expanded) {
            // Select is forwarded to the list as a soft-right action, which activates the
            // highlighted entry.
            if (keyCode == KeyCodes.KEY_SELECT) {
                result = this.items.handleKey(keyCode, KeyCodes.KEY_SOFT_RIGHT);
            } else {
                // On a nested level, action 2 (key layout 0) or action 5 (key layout 2) closes the
                // menu, except for keyCodes 52 and 54. This happens only when the selected entry
                // is not itself an open submenu, so the innermost open level closes first.
                if ((layout == 0 && action == 2 && keyCode != 52 || layout == 2 && action == 5 && keyCode != 54) && this.level > 0 && (this.items == null || !(this.items.getSelected() instanceof ComboField) || !((ComboField) this.items.getSelected()).expanded)) {
                    this.closeMenu();
                    return -1001;
                }

                if (keyCode == KeyCodes.KEY_BACK) {
                    this.closeMenu();
                    return -1001;
                }

                result = this.items.handleKey(keyCode, action);
            }

            // -1001 from the list means a child submenu just closed; it is turned into -1 so this
            // level stays open. A positive result means an entry was chosen, so the menu closes.
            if (result == -1001) {
                ((ZoomRange) this.items.getSelected()).getMaxZoom();
                result = -1;
            } else if (result > 0) {
                this.closeMenu();
            }
        } else if ((this.level > 0 && (layout == 0 && action == 5 && keyCode != 54 || layout == 2 && action == 2 && keyCode != 52) || action == KeyCodes.KEY_SOFT_RIGHT && keyCode != 53) && !this.passive) {
            result = this.openMenu();
        }

        return result;
    }

    public final int openMenu() {
        // With no entries, or when already open, nothing changes and -1 is returned.
        if (this.items.size() > 0 && !this.expanded) {
            // Selects the first non-passive entry before opening.
            for (int i = 0; i < this.items.size(); ++i) {
                if (!this.items.get(i).passive) {
                    this.items.select(i);
                    break;
                }
            }

            this.expanded = true;
            // Taking over parentMenu's list detaches it from that field. The host is then redrawn
            // and invalidated so the new list is laid out.
            if (this.parentMenu != null) {
                this.items = this.parentMenu.items;
                this.parentMenu = null;
                this.items.setParent(this);
                this.resetLayoutFlag();
                this.getHost().redraw();
                this.getHost().invalidate();
            }

            this.items.pending = true;
            // -1000 tells callers such as hitTest that the menu has just opened.
            return -1000;
        } else {
            return -1;
        }
    }

    public final int closeMenu() {
        int selected = -1;
        if (this.expanded) {
            this.expanded = false;
            // The selected index is read before clear empties the list; it is the return value, or
            // -1 when the menu was not open.
            selected = this.items.getSelectedIndex();
            this.items.clear();
            if (this.parentMenu != null) {
                this.items = this.parentMenu.items;
                this.parentMenu = null;
                this.items.setParent(this);
                this.resetLayoutFlag();
                this.getHost().redraw();
                this.getHost().invalidate();
            }
        }

        this.items.pending = false;
        return selected;
    }

    public final boolean canLoseFocus() {
        // An open nested menu keeps focus, so keys keep reaching it.
        return this.level > 0 && this.expanded ? false : super.canLoseFocus();
    }

    public final String getSelectLabel() {
        return selectLabel;
    }

    public final String getCloseLabel() {
        return comboClassLabel;
    }

    public final boolean isValid() {
        boolean valid = super.isValid();
        if (this.expanded) {
            // While open, the field is valid only if its list is valid too.
            valid &= this.items.isValid();
        }

        return valid;
    }

    public final void refresh() {
        this.items.refresh();
    }

    private boolean isFullyVisible() {
        if (this.level == 0) {
            return this.items.fitsWidth();
        } else {
            // Nested levels count as fully visible if their own list fits or any enclosing level's
            // does. The recursion climbs through parent.owner until it reaches level 0.
            return this.items.fitsWidth() || ((ComboField) this.parent.owner).isFullyVisible();
        }
    }

    private void paintArrow(Graphics g) {
        int nx;
        int dir;
        if (Device.getKeyLayout() == 0) {
            // Under key layout 0 the arrow sits at the right inner edge with direction 2;
            // otherwise it sits at the left edge with direction 1. It is centred on the font
            // height: a height of 15 puts it (15 - 9) / 2 = 3 px down.
            nx = this.x + this.width - this.getPaddingRight() - 5;
            dir = 2;
        } else {
            nx = this.x + this.getPaddingLeft();
            dir = 1;
        }
        DrawUtil.drawArrow(g, nx, this.y + this.getPaddingTop() + (Device.getFontHeight() - 9) / 2, 5, 9, dir);
    }

    /**
     * Recursively searches menu items for entries with the given id.
     * @param targetId the id to look for
     */
    public final Alert[] findItemsByType(int targetId) {
        // Depth-first: a matching entry is added before any matches inside it. The method returns
        // null rather than an empty array when nothing matches.
        Vector found = new Vector();

        for (int i = 0; i < this.items.size(); ++i) {
            Alert item;
            if ((item = this.items.get(i)) != null) {
                if (item.id == targetId) {
                    found.addElement(item);
                }

                Alert[] nested;
                if (item instanceof ComboField && (nested = ((ComboField) item).findItemsByType(targetId)) != null) {
                    for (int j = 0; j < nested.length; ++j) {
                        found.addElement(nested[j]);
                    }
                }
            }
        }

        if (found.size() == 0) {
            return null;
        } else {
            Alert[] result = new Alert[found.size()];

            try {
                found.copyInto(result);
            } catch (Exception e) {
            }

            return result;
        }
    }

    public final void reloadItems() {
        super.reloadItems();
        if (this.items != null) {
            this.items.reloadItems();
        }

    }

    public final void resetLayoutFlag() {
        this.needsLayout = false;
    }

    public final HitResult hitTest(int px, int py) {
        int hitId = -1;
        int code = -1;
        HitResult hit;
        if (this.expanded) {
            hitId = (hit = this.items.handlePointer(px, py)).id;
            // An open code from the list is passed up unchanged, with the hit entry's id.
            if ((code = hit.code) == -1000) {
                return new HitResult(hitId, 0, code);
            }

            // Other nonzero codes from the list are re-dispatched through handleKey. Nested levels
            // use an orientation-dependent code and action; the top level uses KEY_BACK.
            if (code != -1 && code != 0) {
                if (this.level > 0) {
                    if (Orientation.isLandscape()) {
                        code = this.handleKey(AppConfig.getErrorCodeBadInput(), 2);
                    } else {
                        code = this.handleKey(AppConfig.getErrorCodeTimeout(), 5);
                    }
                } else {
                    code = this.handleKey(KeyCodes.KEY_BACK, 0);
                }
            }
        } else if (!this.passive && !this.focused && px >= this.x && px <= this.x + this.width && py >= this.y && py <= this.y + this.height) {
            code = this.handleKey(0, KeyCodes.KEY_SOFT_RIGHT);
            hitId = this.id;
        } else if (this.passive) {
            if (px >= this.x && px <= this.x + this.width && py >= this.y && py <= this.y + this.height) {
                code = 0;
            } else {
                code = -1;
            }

            return new HitResult(-1, -2, code);
        }

        return new HitResult(hitId, 0, code);
    }

    public final boolean isKeyEnabled(int keyCode) {
        // Returns false for every key code.
        return false;
    }
}
