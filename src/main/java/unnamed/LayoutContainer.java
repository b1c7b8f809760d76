/*
 * Lays out child widgets in rows grouped by header level. It keeps one selected child, routes key
 * and tap input to the children, and scrolls them vertically. measure works out the insets, runs
 * computeFixedWidth, runs alignAlongAxis when the width wraps its content, then buildColumns to
 * form Row objects, then the two placeColumns passes, which fix the order within each row and the
 * y positions. The rows left in columns drive arrow-key focus in findFocusTarget through each
 * child's targetId. selectedIndex and selectedId are kept in step by every method that adds,
 * removes or selects children, and structural changes to children go through lock.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * As an ItemBounds, getActionId returns -1000 and resetScroll returns -1001. These are the same
 * codes handleInput and findTarget treat as the start and end of a drag.
 */
public class LayoutContainer extends Widget2 implements ItemBounds {
  /**
   * When false, isScrollKey ignores its event type 5 and event type 2 keys.
   */
  public boolean mouseEnabled;
  /**
   * When false, scrollStep rejects a direction 1 target at a lower index and a direction 0 target
   * at a higher index than the selection, so focus stops at the ends instead of wrapping.
   */
  public boolean circular;

  /**
   * The widest computeWidth among non-active children whose horizontal setting is 5. Those
   * children all take this width, so they line up.
   */
  private int maxFixedSize;
  /**
   * The tallest computeHeight among non-active children with vertical setting 6 on the header
   * level last passed to computeAuxSize. Those children all take this height.
   */
  private int maxAuxSize;
  /**
   * The rows built by the last measure. Each placed child's targetId is an index into this vector,
   * and findFocusTarget walks it. measure sets it to null before rebuilding.
   */
  private Vector columns;

  public Vector children;
  /**
   * The index into children of the selected child, or -1 when nothing is selected.
   */
  private int selectedIndex;
  /**
   * The screenId of the selected child, or -1 when nothing is selected. paintContent compares
   * against it to paint the selection last.
   */
  private int selectedId;
  private ScrollBar scrollBar;
  /**
   * Maps Integer key codes to child widgets. It is created on the first addCommand, and initState
   * sets it back to null.
   */
  public Hashtable commands;
  /**
   * The width inside the insets. When layout setting 0 is 4, the container wraps its content and
   * alignAlongAxis grows this value to the widest row instead.
   */
  public int contentWidth;
  /**
   * The height inside the insets. When layout setting 2 is 4, placeColumns shrinks it to the rows'
   * total or grows it to fit a mode 3 child.
   */
  public int contentHeight;
  /**
   * The summed height of rows whose vertical order is 4, pinned at the top. Top rows, the paint
   * clip, visibility checks and getBounds all start below this band.
   */
  public int headerHeight2;
  /**
   * The clip rectangle last given to setClipRect. applyClip sets it again on any Painter.
   */
  private int boundX;
  private int boundY;
  private int boundWidth;
  private int boundHeight;
  /**
   * Set when a child answers input with -1000 and cleared on -1001. While set, scroll keys and
   * command shortcuts are ignored, and scroll() does nothing.
   */
  public boolean dragging;
  public boolean scrollable;

  /**
   * After the next measure, this item's child is selected and scrolled to this item's posY. Then
   * the field is cleared.
   */
  public Widget2 pendingFocus;
  /**
   * The capacity of each Row's items array and the most items a row takes before a new one starts.
   * Rows are sized from it when built, and the later passes index those rows up to it.
   */
  public int maxPerColumn;
  /**
   * Guards structural changes to children. setParent swaps it for the root container when this
   * container is attached directly to that root.
   */
  private Object lock;

  /** One laid-out row of children, grouped by header level. */
  private class Row {
    /**
     * Filled from index 0. The first null ends the row, and every loop over a row stops there.
     */
    Widget2[] items;
    /**
     * The tallest height among the row's items with a nonzero vertical setting. The vertical pass
     * stacks rows by this value.
     */
    int height;
    /**
     * The header level the row was built for. The vertical pass handles one level at a time.
     */
    int index;
  }

  /**
   * This is the only constructor that takes scrollable. The others leave it false, so their
   * initState creates no ScrollBar.
   */
  public LayoutContainer(int width, int height, int style, boolean visible, boolean scrollable) {
    super(width, height, style, visible);
    this.mouseEnabled = true;

    this.columns = null;
    this.pendingFocus = null;
    this.maxPerColumn = 4;
    this.lock = new Object();

    this.circular = true;
    this.scrollable = scrollable;
    // Must run after scrollable is assigned, because initState decides from it whether to create
    // the ScrollBar.
    this.initState();
  }

  public LayoutContainer(int width, int height, boolean visible) {
    super(width, height, visible);
    this.mouseEnabled = true;

    this.columns = null;
    this.pendingFocus = null;
    this.maxPerColumn = 4;
    this.lock = new Object();

    this.circular = true;
    this.initState();
  }

  public LayoutContainer(int width, int height, int style, boolean visible) {
    super(width, height, style, visible);
    this.mouseEnabled = true;

    this.columns = null;
    this.pendingFocus = null;
    this.maxPerColumn = 4;
    this.lock = new Object();

    this.circular = true;
    this.initState();
  }

  public LayoutContainer(int width, int height) {
    super(width, height, false);
    this.mouseEnabled = true;

    this.columns = null;
    this.pendingFocus = null;
    this.maxPerColumn = 4;
    this.lock = new Object();

    this.circular = true;
    this.initState();
  }

  public LayoutContainer(int width, int height, int style) {
    super(width, height, style, false);
    this.mouseEnabled = true;

    this.columns = null;
    this.pendingFocus = null;
    this.maxPerColumn = 4;
    this.lock = new Object();

    this.circular = true;
    this.initState();
  }

  public final void initState() {
    // A fresh vector is made without detaching the previous children from this parent. Selection,
    // drag state and the command map are reset with it.
    this.children = new Vector();

    if (this.scrollable) {
      // Mode 2 is the mode scroll() checks for before it asks the container to scroll. The bar's
      // paintContent fills a thumb only in mode 1.
      this.scrollBar = new ScrollBar(this, (byte) 2, this);
    }

    this.selectedIndex = -1;
    this.selectedId = -1;
    this.dragging = false;
    this.commands = null;
  }

  private void createCommandMap() {
    this.commands = new Hashtable();
  }

  /**
   * Binds a key code to a child, and a later call with the same code replaces the binding. With
   * useAltUnits on, for codes A and B the item's text gains the label from AppConfig, and the game
   * state indicator receives the text without it. The method returns true in every case.
   */
  public boolean addCommand(int commandId, Widget2 item) {
    String text;
    int isPrimary;
    int indexOfLabel;

    if (this.commands == null) {
      this.createCommandMap();
    }

    Integer key = new Integer(commandId);
    this.commands.put(key, item);

    if (UnitSettings.useAltUnits) {
      text = item.getText();

      // Code A is primary. Primary gets getEmptyLabel, and the other code gets getDefaultLabel.
      if (commandId == AppConfig.getCodeA() || commandId == AppConfig.getCodeB()) {
        isPrimary = commandId == AppConfig.getCodeA() ? 1 : 0;
        String label;

        if (isPrimary != 0) {
          label = AppConfig.getEmptyLabel();
        } else {
          label = AppConfig.getDefaultLabel();
        }

        if (!UnitFormatter.isEmpty(text) && !UnitFormatter.isEmpty(label)) {
          // The label goes in front for primary in right-to-left or for the other code in
          // left-to-right, and behind in the two remaining cases. For example, with the label "x"
          // in front and the text "xAB", the item keeps "xAB" and the indicator gets "AB".
          if (isPrimary != 0 && AppConstants.isRtl() || isPrimary == 0 && !AppConstants.isRtl()) {
            if (!UnitFormatter.isEmpty(label)) {
              if (text.startsWith(label)) {
                text = text.substring(label.length());
              } else {
                item.setText(new StringBuffer().append(label).append(text).toString());
              }
            }
          } else if ((indexOfLabel = text.indexOf(label)) != -1) {
            // Cuts at the first occurrence of the label, even if it is not at the end. With the
            // label "x" behind and the text "ABxC", the indicator gets "AB".
            text = text.substring(0, indexOfLabel);
          } else {
            item.setText(new StringBuffer().append(text).append(label).toString());
          }

          // The indicator always gets the unlabelled text, whether the item's text was changed or
          // already carried the label.
          MainScreenManager.getGameState().setIndicator(isPrimary != 0, text);
        }
      }
    }

    return true;
  }

  public void removeCommand(int commandId) {
    // Removing a code that was never bound is harmless. The indicator reset below still runs for
    // codes A and B.
    if (this.commands != null && this.commands.containsKey(new Integer(commandId))) {
      this.commands.remove(new Integer(commandId));
    }

    if (UnitSettings.useAltUnits) {
      if (commandId == AppConfig.getCodeA()) {
        MainScreenManager.getGameState().setIndicator(true);
      } else if (commandId == AppConfig.getCodeB()) {
        MainScreenManager.getGameState().setIndicator(false);
      }
    }
  }

  /**
   * Removes only the first binding whose widget has this screenId, then stops enumerating. An
   * exception on one key skips that key.
   */
  public final void removeCommandByTag(int tag) {
    Widget2 item;

    if (this.commands != null) {
      Enumeration keys = this.commands.keys();

      while (keys.hasMoreElements()) {
        try {
          Object key = keys.nextElement();

          if ((item = (Widget2) this.commands.get(key)) != null && item.screenId == tag) {
            this.removeCommand(((Integer) key).intValue());
            break;
          }
        } catch (Exception ignored) {
        }
      }
    }
  }

  public void appendItem(Widget2 item) {
    // A duplicate screenId is refused unless the id is negative, so several items may share a
    // negative id. A null item is ignored.
    if (item != null && (!this.containsItem(item) || item.screenId < 0)) {
      try {
        this.addChildAt(item, -1);

        // The first selectable, non-active item appended while nothing is selected becomes the
        // selection. Every other item gets the same style call selectIndex applies to the child it
        // deselects.
        if (this.selectedIndex == -1 && item.selectable && !item.active) {
          this.selectIndex(this.children.size() - 1);
        } else {
          item.useFocusedStyle();
        }

        item.setParent(this);
        this.invalidate();
      } catch (Exception ignored) {
      }
    }
  }

  public final void insertItem(Widget2 item, int index) {
    // Unlike appendItem, this never selects the new item. An index Vector rejects throws inside
    // the try, and the item is not added.
    if (item != null && (!this.containsItem(item) || item.screenId < 0)) {
      try {
        this.addChildAt(item, index);

        // Keeps the same child selected after the shift. For example, with the selection at 2,
        // inserting at 1 moves selectedIndex to 3, and selectedId is read again from that slot.
        if (index <= this.selectedIndex) {
          ++this.selectedIndex;
          this.selectedId = ((Widget2) this.children.elementAt(this.selectedIndex)).screenId;
        }

        item.setParent(this);
        this.invalidate();
      } catch (Exception ignored) {
      }
    }
  }

  private void addChildAt(Widget2 item, int index) {
    synchronized (this.lock) {
      // -1 means append. Any other value is passed to Vector.insertElementAt, which throws when
      // the index is outside 0..size.
      if (index == -1) {
        this.children.addElement(item);
      } else {
        this.children.insertElementAt(item, index);
      }
    }
  }

  public void addItemAt(Widget2 item, int x, int y, byte mode) {
    if (item != null && (!this.containsItem(item) || item.screenId < 0)) {
      // These positions stick only for mode 3 items. buildColumns and the vertical pass skip mode
      // 3, and moveChildren does not shift them, though translateX still does.
      item.posX = x;
      item.posY = y;
      item.mode = mode;

      try {
        this.addChildAt(item, -1);

        if (this.selectedIndex == -1 && item.selectable && !item.active) {
          this.selectIndex(this.children.size() - 1);
        }

        item.setParent(this);
        this.invalidate();
      } catch (Exception ignored) {
      }
    }
  }

  public Widget2 findItem(Widget2 item) {
    // Delegates to findItemById, so a match is also detached and removed from this container, not
    // just returned.
    Widget2 result = null;

    if (item != null) {
      result = this.findItemById(item.screenId);
    }

    return result;
  }

  /**
   * Detaches and removes the first child with this screenId and returns it, or returns null.
   * selectedIndex is fixed first. For example, with ids [10,20,30] and the selection at index 2,
   * removing 20 at i=1 moves selectedIndex to 1, which after removal holds 30.
   */
  public Widget2 findItemById(int id) {
    try {
      for (int i = 0; i < this.children.size(); ++i) {
        Widget2 child;
        if ((child = (Widget2) this.children.elementAt(i)).screenId == id) {
          child.setParent((Widget2) null);
          if (i < this.selectedIndex) {
            --this.selectedIndex;
          } else if (i == this.selectedIndex) {
            int target;
            // The replacement is chosen with direction 0, before removal, so its index is in
            // pre-removal terms. It is decremented when it lies after the removed slot. If no
            // other target exists, the selection is cleared.
            if ((target = this.findFocusTarget((byte) 0)) != i && target != -1) {
              this.selectIndex(target);
              if (i < this.selectedIndex) {
                --this.selectedIndex;
              }
            } else {
              this.selectedIndex = -1;
            }
          }

          this.removeItem(child);

          // selectedId is re-read after removal, so it matches whatever child now sits at
          // selectedIndex.
          if (this.selectedIndex > -1) {
            this.selectedId = ((Widget2) this.children.elementAt(this.selectedIndex)).screenId;
          } else {
            this.selectedId = -1;
          }

          this.invalidate();
          return child;
        }
      }

      return null;
    } catch (Exception ignored) {
      return null;
    }
  }

  private void removeItem(Widget2 item) {
    // All vector mutations take lock, so a container sharing its root's lock is serialised with
    // the root.
    synchronized (this.lock) {
      this.children.removeElement(item);
    }
  }

  private void removeItemAt(int index) {
    synchronized (this.lock) {
      this.children.removeElementAt(index);
    }
  }

  /**
   * Shows or hides the child with this id. A hidden child is an active one: it leaves the rows,
   * is not drawn and takes no focus or taps.
   */
  public final void setItemFlag(int id, boolean visible) {
    Widget2 item;
    if ((item = this.findChild(id)) != null) {
      if (visible) {
        item.deactivate();
      } else {
        item.activate();
      }
      this.invalidate();
    }
  }

  public final void clearItems() {
    // Each child's parent is cleared before it leaves the vector. The command map and columns are
    // left as they are until the next mutation or measure.
    Widget2 item = null;

    try {
      while (!this.children.isEmpty()) {
        item = (Widget2) this.children.elementAt(0);
        item.setParent((Widget2) null);
        this.removeItemAt(0);
      }

      this.selectedIndex = -1;
      this.selectedId = -1;
    } catch (Exception ignored) {
    }
  }

  public final Widget2 replaceItemById(int id, Widget2 newItem) {
    // The new item takes the old one's index, so selectedIndex still points at the same slot.
    // newItem is not checked for a duplicate screenId.
    try {
      for (int i = 0; i < this.children.size(); ++i) {
        Widget2 item;
        if ((item = (Widget2) this.children.elementAt(i)).screenId == id) {
          item.setParent((Widget2) null);
          newItem.setParent(this);

          synchronized (this.lock) {
            this.children.removeElementAt(i);
            this.children.insertElementAt(newItem, i);
          }

          this.invalidate();
          return item;
        }
      }

      return null;
    } catch (Exception ignored) {
      return null;
    }
  }

  public final Widget2 replaceItem(Widget2 oldItem, Widget2 newItem) {
    // oldItem must not be null, because its screenId is read directly.
    return this.replaceItemById(oldItem.screenId, newItem);
  }

  public final void setParent(Widget2 container) {
    // Every reparent replaces lock. Attaching to anything other than the root from getContainer,
    // including null, gives this container a new private lock.
    super.setParent(container);
    Object root;
    // Share the root container's lock when attached directly to it
    if ((root = this.getContainer()) != null && root == container) {
      this.lock = root;
    } else {
      this.lock = new Object();
    }

  }

  public final Widget2 findChild(int id) {
    // A read-only lookup, unlike findItemById, which removes what it finds. It returns the first
    // match, or null when no child has the id or an exception occurs.
    Widget2 item = null;

    try {
      Enumeration enu = this.children.elements();

      do {
        if (!enu.hasMoreElements()) {
          return null;
        }
      } while ((item = (Widget2) enu.nextElement()).screenId != id);

      return item;
    } catch (Exception ignored) {
      return null;
    }
  }

  public final Widget2 getItemAt(int index) {
    try {
      if (this.children == null || index < 0 || index >= this.children.size()) {
        return null;
      } else {
        return (Widget2) this.children.elementAt(index);
      }
    } catch (Exception ignored) {
      return null;
    }
  }

  public final Widget2 findItemByKey(Object key) {
    // Compares with key.equals(child.getValue()). A nested LayoutContainer child answers with its
    // own selected child's value or the literal "Container".
    if (key == null) {
      return null;
    } else {
      Enumeration enu = this.children.elements();
      Widget2 curItem = null;

      try {
        while (enu.hasMoreElements()) {
          curItem = (Widget2) enu.nextElement();
          if (key.equals(curItem.getValue())) {
            return curItem;
          }
        }
      } catch (Exception ignored) {
      }

      return null;
    }
  }

  private int indexOfId(int id) {
    // The position of the first child with this id, or -1 when there is none.
    Widget2 item = null;

    try {
      for (int i = 0; i < this.children.size(); ++i) {
        if ((item = (Widget2) this.children.elementAt(i)).screenId == id) {
          return i;
        }
      }
    } catch (Exception ignored) {
    }

    return -1;
  }

  public final int getSelectedId() {
    Widget2 item;
    if ((item = this.getSelectedItem()) != null) {
      return item.screenId;
    } else {
      // Integer.MIN_VALUE marks no selection, because screenIds may be negative and -1 could be a
      // real id.
      return Integer.MIN_VALUE;
    }
  }

  public final Widget2 getSelectedItem() {
    try {
      if (this.children != null && this.children.size() > 0) {
        if (this.selectedIndex > -1 && this.selectedIndex <= this.children.size() - 1) {
          return (Widget2) this.children.elementAt(this.selectedIndex);
        } else {
          return null;
        }
      } else {
        return null;
      }
    } catch (Exception ignored) {
      return null;
    }
  }

  public final boolean containsItem(Widget2 item) {
    // Membership is by screenId, not identity. item must be non-null; the public callers check
    // this first.
    return this.findChild(item.screenId) != null;
  }

  public final int itemCount() {
    return this.children.size();
  }

  public final void translateX(int dx) {
    // Unlike translateY, this moves every child, including mode 3 children and pinned rows.
    super.translateX(dx);
    Enumeration enu = this.children.elements();
    Widget2 child = null;

    try {
      while (enu.hasMoreElements()) {
        child = (Widget2) enu.nextElement();
        child.translateX(dx);
      }
    } catch (Exception ignored) {
    }

  }

  public final void translateY(int dy) {
    super.translateY(dy);
    this.moveChildren(dy);
  }

  public final void moveChildren(int dy) {
    // Children with mode 3 or vertical order 2 (bottom-anchored) or 4 (pinned at top) are left in
    // place. So scrolling moves only the flowing rows while fixed bands stay put.
    Enumeration enu = this.children.elements();
    Widget2 child = null;

    try {
      while (enu.hasMoreElements()) {
        child = (Widget2) enu.nextElement();
        if (child.mode != 3 && child.layout.getSetting((byte) 6) != 2 && child.layout.getSetting((byte) 6) != 4) {
          child.translateY(dy);
        }
      }
    } catch (Exception ignored) {
    }

  }

  public void measure(int minWidth, int maxWidth, int minHeight, int maxHeight) {
    // Insets combine style metrics 7, 9, 3 and 5 horizontally and 8, 10, 4 and 6 vertically, plus
    // twice the current canvas's secondarySize. For example, metrics summing to 12 and
    // secondarySize 2 on maxWidth 240 leave 224.
    CanvasElement canvas;
    int horizontalInset = this.style.getMetric((byte) 7) + this.style.getMetric((byte) 9) + this.style.getMetric((byte) 3) + this.style.getMetric((byte) 5);
    int verticalInset = this.style.getMetric((byte) 8) + this.style.getMetric((byte) 10) + this.style.getMetric((byte) 4) + this.style.getMetric((byte) 6);
    if ((canvas = this.style.getCurrent()) != null) {
      horizontalInset += canvas.secondarySize * 2;
      verticalInset += canvas.secondarySize * 2;
    }

    int contentWidth = maxWidth - horizontalInset;
    int contentHeight = maxHeight - verticalInset;

    // The four arguments are stored in this order so that draw can repeat measure with the same
    // values. The field names do not match the argument meanings.
    this.marginLeft = minWidth;
    this.marginTop = maxWidth;
    this.marginRight = minHeight;
    this.marginBottom = maxHeight;

    // Scrollbar measurement
    if (this.scrollable && this.scrollBar.isReady()) {
      // When scrollable is true, initState has created scrollBar, so it is non-null here.
      this.scrollBar.measure(contentWidth, contentWidth, contentHeight, contentHeight);
    }

    // Reset columns and state
    this.cachedY = 0;
    // ScrollBar reads cachedY as the total height its thumb is scaled against.
    this.cachedX = 0;
    this.columns = null;

    // Setting 4 means the width wraps the content, so the previous contentWidth is kept and only
    // grown by alignAlongAxis.
    if (this.layout.getSetting((byte) 0) != 4) {
      this.contentWidth = contentWidth;
    }

    if (this.layout.getSetting((byte) 2) != 4) {
      this.contentHeight = contentHeight;
    }

    // Must come before alignAlongAxis and buildColumns, which give setting-5 children maxFixedSize
    // as their width.
    this.computeFixedWidth();

    // When wrapping, rows are built against the widest row width found, not the offered width.
    if (this.layout.getSetting((byte) 0) == 4) {
      this.alignAlongAxis(contentWidth, minHeight, contentHeight);
      contentWidth = this.contentWidth;
    }

    // buildColumns also runs the single-argument placeColumns, which orders the items inside each
    // row. The call below then sets y positions.
    this.columns = this.buildColumns(contentWidth, minHeight, contentHeight);

    // Final layout pass
    this.placeColumns(this.columns, contentHeight);
    // A pending focus replaces the usual scroll adjustment. The field is cleared, so the next
    // measure does not scroll to it again.
    if (this.pendingFocus != null) {
      this.scrollToPending();
      this.pendingFocus = null;
    } else {
      this.updateScrollBar();
    }

    // Layout complete
    this.layoutDone = true;
    this.needsLayout = false;
  }


  // === Measurement and layout construction ===

  private void alignAlongAxis(int maxWidth, int minHeight, int maxHeight) {
    // Runs only when the width wraps its content. It pre-measures children and simulates row
    // filling per header level to find the widest row, which becomes contentWidth, and then the
    // width is recomputed.
    if (this.layout.getSetting((byte) 0) != 4) return;

    int fillCount = 0;
    int fillSpace = 0;
    boolean startNewLine = true;

    try {
      int deepestHeader = 0;

      // deepestHeader grows during the scan. A child whose level raises it is skipped on that pass
      // but visited when the loop reaches its level. For example, levels [0,2] give passes 0, 1
      // and 2.
      for (int currentHeader = 0; currentHeader <= deepestHeader; ++currentHeader) {
        startNewLine = true;
        fillCount = 0;
        fillSpace = 0;

        Enumeration e = this.children.elements();
        while (e.hasMoreElements()) {
          Widget2 child = (Widget2) e.nextElement();
          byte hAlign = child.layout.getSetting((byte) 0);
          byte vAlign = child.layout.getSetting((byte) 2);

          if (child.headerHeight > deepestHeader) {
            deepestHeader = child.headerHeight;
            continue;
          }

          if (child.headerHeight != currentHeader || child.active) continue;

          boolean measureX = true;
          boolean measureY = true;

          // Width rules: 2 takes layout number 1 as a fixed width, 5 takes maxFixedSize, and 4
          // leaves the width free to measure against maxWidth.
          if (hAlign == 2) {
            child.width = child.layout.getNumber((byte) 1);
          } else if (hAlign == 5) {
            child.width = this.maxFixedSize;
          } else if (hAlign == 4) {
            measureX = false;
          }

          // Height rules: 1 is a percentage of maxHeight (number 3 of 20 on 300 gives 60), 2 is a
          // fixed number, 6 is maxAuxSize as last computed, and 4 measures freely.
          if (vAlign == 1) {
            child.height = maxHeight * child.layout.getNumber((byte) 3) / 100;
          } else if (vAlign == 2) {
            child.height = child.layout.getNumber((byte) 3);
          } else if (vAlign == 6) {
            child.height = this.maxAuxSize;
          } else if (vAlign == 4) {
            measureY = false;
          }

          // A child with vertical setting 0 is not measured here and keeps its previous width in
          // the row sum.
          if (vAlign != 0) {
            child.measure(
                measureX ? child.width : maxWidth,
                measureX ? child.width : maxWidth,
                measureY ? child.height : minHeight,
                measureY ? child.height : maxHeight);
          }

          if (child.mode == 3) continue;

          if (startNewLine) {
            fillSpace = 0;
            fillCount = 0;
          }

          // Only children with a nonzero horizontal setting share rows. For example, widths 80, 80
          // and 80 in 200 give 80, then 160, and the third starts over at 80, so contentWidth
          // becomes at least 160.
          if (hAlign != 0) {
            if (fillSpace + child.width > maxWidth) {
              fillSpace = 0;
              fillCount = 0;
            }

            fillSpace += child.width;
            ++fillCount;
            // Once maxPerColumn items are counted, the next child starts a new row, as
            // buildColumns does.
            startNewLine = fillCount >= this.maxPerColumn;
            this.contentWidth = Math.max(this.contentWidth, fillSpace);
          }
        }
      }
    } catch (Exception ignored) {
    }

    this.width = this.computeWidth();
  }

  private void computeFixedWidth() {
    try {
      // Children on every level count toward one shared maximum. The level loop only makes sure
      // each level is visited.
      this.maxFixedSize = 0;
      int maxHeader = 0;

      for (int h = 0; h <= maxHeader; ++h) {
        Enumeration e = this.children.elements();
        while (e.hasMoreElements()) {
          Widget2 child;
          if ((child = (Widget2) e.nextElement()).headerHeight > maxHeader) {
            maxHeader = child.headerHeight;
          } else if (child.headerHeight == h && !child.active && child.layout.getSetting((byte) 0) == 5) {
            int fixedWidth = child.computeWidth();

            if (fixedWidth > this.maxFixedSize) {
              this.maxFixedSize = fixedWidth;
            }
          }
        }
      }
    } catch (Exception ignored) {
    }

  }

  private void computeAuxSize(int header) {
    try {
      // Reset per call, so it reflects only the given level. It stays 0 when that level has no
      // non-active setting-6 child.
      this.maxAuxSize = 0;
      Enumeration e = this.children.elements();

      while (e.hasMoreElements()) {
        Widget2 child;
        int height;
        if ((child = (Widget2) e.nextElement()).headerHeight == header && !child.active && child.layout.getSetting((byte) 2) == 6 && (height = child.computeHeight()) > this.maxAuxSize) {
          this.maxAuxSize = height;
        }
      }
    } catch (Exception ignored) {
    }

  }

  private Vector buildColumns(final int maxWidth, int minHeight, int maxHeight) {
    // Placing happens inside the coordinates of the offered width. Kind 0 fills from the left
    // inset rightwards, kind 1 fills from the right bound leftwards, and kinds 2 to 5 only reserve
    // width until positionColumn centres them. The result is null when no child was placed.
    Vector columns = null;
    Row column = null;
    int itemIndex = 0;
    int leftInset = this.getLeftInset();
    // spaceRemaining starts at the right bound and shrinks as kind 1 items take space, so kind 0
    // and kind 1 items meet in the middle.
    int rightEdge = leftInset + maxWidth;
    int offsetX = leftInset;
    int spaceRemaining = rightEdge;
    Widget2 item = null;
    int newRowNeeded = 0;
    int deepestHeader = 0;

    try {
      for (int currentHeader = 0; currentHeader <= deepestHeader; ++currentHeader) {
        this.computeAuxSize(currentHeader);
        // Reset layout state for new header group
        column = null;
        itemIndex = 0;
        offsetX = leftInset;
        spaceRemaining = rightEdge;
        // Each header level starts on a fresh row, so rows never mix levels.
        newRowNeeded = 1;
        Vector centeredRows = null;

        Enumeration enumeration = this.children.elements();

        while (enumeration.hasMoreElements()) {
          item = (Widget2) enumeration.nextElement();

          if (item.headerHeight > deepestHeader) {
            deepestHeader = item.headerHeight;
            continue;
          }

          if (item.headerHeight != currentHeader) continue;

          // Hidden (active) children are measured if visible but given no row, no position and no
          // targetId update.
          if (item.active) {
            if (item.visible) {
              item.measure(maxWidth, maxWidth, minHeight, maxHeight);
            }
            continue;
          }

          byte kind = item.layout.getKind();
          byte vAlign = item.layout.getSetting((byte) 2);
          byte hAlign = item.layout.getSetting((byte) 0);

          // Skipped when the container wraps its width, because alignAlongAxis already measured
          // these children. Children with horizontal setting 0 are sized in the else branch below.
          if (this.layout.getSetting((byte) 0) != 4 && hAlign != 0) {
            boolean measureWidth = true;
            boolean measureHeight = true;

            if (hAlign == 1) {
              this.layout.getSetting((byte) 0);
              // A percentage of the offered width. For example, maxWidth 240 with number 1 of 25
              // gives 60.
              item.width = maxWidth * item.layout.getNumber((byte) 1) / 100;
            } else if (hAlign == 2) {
              item.width = item.layout.getNumber((byte) 1);
            } else if (hAlign == 5) {
              item.width = this.maxFixedSize;
            } else if (hAlign == 4) {
              measureWidth = false;
            }

            if (vAlign == 1) {
              this.layout.getSetting((byte) 2);
              item.height = maxHeight * item.layout.getNumber((byte) 3) / 100;
            } else if (vAlign == 2) {
              item.height = item.layout.getNumber((byte) 3);
            } else if (vAlign == 6) {
              item.height = this.maxAuxSize;
            } else if (vAlign == 4) {
              measureHeight = false;
            }

            if (vAlign != 0) {
              item.measure(measureWidth ? item.width : maxWidth, measureWidth ? item.width : maxWidth, measureHeight ? item.height : minHeight, measureHeight ? item.height : maxHeight);
            }
          }

          // Mode 3 children were sized above but keep their own position and join no row.
          if (item.mode == 3) {
            continue;
          }

          if (columns == null) {
            columns = new Vector();
            newRowNeeded = 1;
          }

          // A row stays open only after a child with nonzero hAlign while fewer than maxPerColumn
          // items are in it and width is left. Every other child forces the next one onto a new
          // row.
          if (newRowNeeded != 0) {
            offsetX = leftInset;
            spaceRemaining = rightEdge;
            final int rowIndex = currentHeader;

            // Each row holds up to maxPerColumn items and records its header level.
            column = new Row() {
              {
                items = new Widget2[maxPerColumnOf(LayoutContainer.this)];
                height = 0;
                index = rowIndex;
              }
            };

            itemIndex = 0;
            columns.addElement(column);

            // A row opened by a centring kind is queued so positionColumn can place it once the
            // level's rows are complete.
            if (kind == 2 || kind == 3 || kind == 4 || kind == 5) {
              if (centeredRows == null) {
                centeredRows = new Vector();
              }

              centeredRows.addElement(column);
            }
          }

          if (hAlign != 0) {
            // Wraps when the item would pass the current right bound. For example, leftInset 4 and
            // maxWidth 240 give a bound of 244, so an item of width 80 at offset 180 (reaching
            // 260) starts a new row.
            if (offsetX + item.width > spaceRemaining) {
              offsetX = leftInset;
              spaceRemaining = rightEdge;
              final int rowIndex = currentHeader;

              column = new Row() {
                {
                  items = new Widget2[maxPerColumnOf(LayoutContainer.this)];
                  height = 0;
                  index = rowIndex;
                }
              };

              itemIndex = 0;
              columns.addElement(column);
              if (kind == 2 || kind == 3 || kind == 4 || kind == 5) {
                if (centeredRows == null) {
                  centeredRows = new Vector();
                }

                centeredRows.addElement(column);
              }
            }

            if (kind == 0) {
              // Moves by a delta through translateX, so a nested container drags its children
              // along.
              item.translateX(this.posX + offsetX - item.posX);
              offsetX += item.width;
            } else if (kind == 1) {
              // Kind 1 takes space from the right. For example, with the bound at 244 and width
              // 60, the item lands at posX + 184 and the bound drops to 184.
              spaceRemaining -= item.width;
              item.translateX(this.posX + spaceRemaining - item.posX);
            } else if (kind == 2 || kind == 3 || kind == 4 || kind == 5) {
              offsetX += item.width;
              if (centeredRows == null) {
                centeredRows = new Vector();
              }

              if (centeredRows.size() == 0 || centeredRows.elementAt(centeredRows.size() - 1) != column) {
                centeredRows.addElement(column);
              }
            }

            // Register item
            item.targetId = columns.size() - 1;
            // The row's array has maxPerColumn slots. The open-row test below keeps itemIndex
            // under that count before the next item is written.
            column.items[itemIndex++] = item;

            if (vAlign != 0) {
              column.height = Math.max(column.height, item.height);
            }

            // With maxPerColumn 4, the fifth item always opens a new row even if width remains.
            if (itemIndex < this.maxPerColumn && offsetX < spaceRemaining) {
              newRowNeeded = 0;
              continue;
            }
          } else {
            this.layout.getSetting((byte) 0);
            // A child with horizontal setting 0 fills what is left of the row. For example, offset
            // 84 and bound 244 give width 160. posX is set directly here, so its own children are
            // not shifted horizontally.
            item.posX = this.posX + offsetX;
            item.width = spaceRemaining - offsetX;
            boolean measureVertical = true;

            if (vAlign == 1) {
              item.height = maxHeight * item.layout.getNumber((byte) 3) / 100;
            } else if (vAlign == 2) {
              item.height = item.layout.getNumber((byte) 3);
            } else if (vAlign == 6) {
              item.height = this.maxAuxSize;
            } else if (vAlign == 4) {
              measureVertical = false;
            }

            if (vAlign != 0) {
              item.measure(item.width, item.width, measureVertical ? item.height : minHeight, measureVertical ? item.height : maxHeight);
            }

            item.targetId = columns.size() - 1;
            column.items[itemIndex++] = item;

            if (vAlign != 0) {
              column.height = Math.max(column.height, item.height);
            }
          }

          // Reached after a filling child or after a sharing child that filled its row, so the
          // next child opens a new row.
          newRowNeeded = 1;
        }

        if (centeredRows != null) {
          // Runs after the whole level is built, so the kind 0 and kind 1 neighbours already have
          // their final x.
          Enumeration centeredEnum = centeredRows.elements();

          while (centeredEnum.hasMoreElements()) {
            Row centeredRow = (Row) centeredEnum.nextElement();
            this.positionColumn(centeredRow);
          }
        }
      }

      // Reorders the items inside each row and drops rows left empty, before the vertical pass
      // runs.
      this.placeColumns(columns);
    } catch (Exception ignored) {
    }

    return columns;
  }

  private void positionColumn(Row column) {
    // The free span runs from the right end of the rightmost kind 0 item to the left edge of the
    // leftmost kind 1 item. It starts from this.width minus the insets.
    int leftAnchor = this.posX + this.getLeftInset();
    int available = this.width - this.getLeftInset() - this.getRightInset();
    int totalCenterWidth = 0;
    int centeredItemCount = 0;
    boolean forward = false;
    boolean spread = false;
    Vector centeredItems = new Vector();
    Widget2 child;
    byte kind;

    for (int i = 0; i < column.items.length && column.items[i] != null; ++i) {
      child = column.items[i];
      kind = child.layout.getKind();

      if (kind == 0) {
        if (child.posX + child.width > leftAnchor) {
          leftAnchor = child.posX + child.width;
        }
      } else if (kind == 1) {
        if (child.posX < leftAnchor + available) {
          available = child.posX - leftAnchor;
        }
      } else if (kind == 2 || kind == 3 || kind == 4 || kind == 5) {
        ++centeredItemCount;
        totalCenterWidth += child.width;
        centeredItems.addElement(child);
        // forward and spread follow the last centred item in the row. Kinds 2 and 4 run forward
        // and kinds 2 and 3 spread, so kind 5 is a reversed block.
        forward = kind == 2 || kind == 4;
        spread = kind == 2 || kind == 3;
      }
    }

    try {
      Thread.sleep(0L);
    } catch (Exception ignored) {
    }

    // A row with only kind 0 and kind 1 items keeps the positions buildColumns gave it.
    if (centeredItemCount == 0) {
      return;
    }

    int offsetX = leftAnchor;
    int freeSpace = available - totalCenterWidth;
    int start = forward ? 0 : centeredItemCount - 1;
    int end = forward ? centeredItemCount : -1;
    int step = forward ? 1 : -1;
    int i = start;

    // Spread gaps grow as freeSpace*(k+1)/(n+1) while widths accumulate, which makes the spaces
    // equal. For example, anchor 4, span 236 and two items of width 50 leave 136 free; the first
    // item goes to 49 and the second to 144.
    if (spread) {
      do {
        int spacing = freeSpace * (Math.abs(i - start) + 1) / (centeredItemCount + 1);
        child = (Widget2) centeredItems.elementAt(i);
        child.translateX(offsetX + spacing - child.posX);
        offsetX += child.width;
      } while ((i += step) != end);
      return;
    }

    // Otherwise the items form one block centred in the free span. With the numbers above they sit
    // at 72 and 122. When running backward, the last item gets the leftmost slot.
    int centeredX = offsetX + freeSpace / 2;
    do {
      child = (Widget2) centeredItems.elementAt(i);
      child.translateX(centeredX - child.posX);
      centeredX += child.width;
    } while ((i += step) != end);
  }

  /**
   * Rewrites each row with more than one item into this order: kind 0, then kinds 2 and 4, then
   * kinds 3 and 5 reversed, then kind 1 reversed. Kind 1 was filled from the right edge inward, so reversing it
   * puts those items in screen order.
   */
  private void placeColumns(Vector columns) {
    if (columns != null) {
      Enumeration enumeration = null;
      Row column = null;
      Widget2[] lefts = new Widget2[this.maxPerColumn];
      Widget2[] centers = new Widget2[this.maxPerColumn];
      Widget2[] rights = new Widget2[this.maxPerColumn];
      Widget2[] orders = new Widget2[this.maxPerColumn];
      int itemCount = 0;
      int leftCount = 0;
      int centerCount = 0;
      int rightCount = 0;
      int orderCount = 0;
      // Empty rows are collected and removed after the enumeration ends, not while it runs. A row
      // with one item is left as it is.
      Vector emptyColumns = null;
      enumeration = columns.elements();

      try {
        while (enumeration.hasMoreElements()) {
          column = (Row) enumeration.nextElement();
          itemCount = 0;
          leftCount = 0;
          centerCount = 0;
          rightCount = 0;
          orderCount = 0;

          for (int i = 0; i < this.maxPerColumn && column.items[i] != null; ++i) {
            byte align = column.items[i].layout.getKind();
            ++itemCount;
            if (align == 0) {
              lefts[leftCount++] = column.items[i];
            } else if (align == 2 || align == 4) {
              centers[centerCount++] = column.items[i];
            } else if (align == 3 || align == 5) {
              rights[rightCount++] = column.items[i];
            } else if (align == 1) {
              orders[orderCount++] = column.items[i];
            }
          }

          // Only the order in items changes, not x positions. This is the order findFocusTarget
          // walks for directions 2 and 3.
          if (itemCount > 1) {
            int newOrder = 0;

            int i;
            for (i = 0; i < leftCount; ++i) {
              column.items[newOrder++] = lefts[i];
            }

            for (i = 0; i < centerCount; ++i) {
              column.items[newOrder++] = centers[i];
            }

            for (i = rightCount - 1; i >= 0; --i) {
              column.items[newOrder++] = rights[i];
            }

            for (i = orderCount - 1; i >= 0; --i) {
              column.items[newOrder++] = orders[i];
            }
          } else if (itemCount == 0) {
            if (emptyColumns == null) {
              emptyColumns = new Vector();
            }

            emptyColumns.addElement(column);
          }
        }

        if (emptyColumns != null) {
          for (int i = 0; i < emptyColumns.size(); ++i) {
            columns.removeElement(emptyColumns.elementAt(i));
          }
        }
      } catch (Exception ignored) {
      }

    }
  }

  private void placeColumns(Vector columns, int maxHeight) {
    if (columns != null) {
      // The vertical pass. For each header level, a row is sorted by its first item's setting 6: 0
      // stacks downward below the pinned band, 1 stacks upward from the bottom, 2 anchors to the
      // bottom edge, 3 spreads over the leftover height, and 4 pins below the top inset. A row
      // whose first item has vertical setting 0 becomes the fill row, and a later one replaces it.
      int topInset = this.getTopInset();
      // Rows anchored to the bottom edge and rows pinned below the top inset; kept across header levels
      Vector anchoredRows = null;
      Vector pinnedRows = null;

      try {
        int maxHeader = 0;
        int headerHeight = 0;
        // Summed over every level, so a later level's top rows start below pinned rows from all
        // earlier levels too.
        this.headerHeight2 = 0;

        for (headerHeight = 0; headerHeight <= maxHeader; ++headerHeight) {
          Vector tops = null;
          Vector bottoms = null;
          Vector middles = null;
          Row middle = null;
          int topHeight = 0;
          int bottomHeight = 0;
          int middleHeight = 0;
          Enumeration enumeration = columns.elements();

          while (enumeration.hasMoreElements()) {
            Row column = (Row) enumeration.nextElement();
            // The same growing-level scan as alignAlongAxis: a row whose level exceeds maxHeader
            // only raises it and is handled on its own pass.
            if (column.index > maxHeader) {
              maxHeader = column.index;
            } else if (column.index == headerHeight) {
              if (column.items[0].layout.getSetting((byte) 2) != 0) {
                byte order = column.items[0].layout.getSetting((byte) 6);

                for (int i = 1; i < column.items.length && column.items[i] != null; ++i) {
                  column.items[i].layout.getSetting((byte) 6);
                }

                this.layout.getSetting((byte) 2);
                if (order == 0) {
                  if (tops == null) {
                    tops = new Vector();
                  }

                  tops.addElement(column);
                  topHeight += column.height;
                } else if (order == 1) {
                  if (bottoms == null) {
                    bottoms = new Vector();
                  }

                  // Bottom rows are stored newest first, and placement subtracts heights from the
                  // bottom. So the last row read lands lowest and the top-to-bottom order is kept.
                  bottoms.insertElementAt(column, 0);
                  bottomHeight += column.height;
                } else if (order == 2) {
                  if (anchoredRows == null) {
                    anchoredRows = new Vector();
                  }

                  anchoredRows.addElement(column);
                } else if (order == 3) {
                  if (middles == null) {
                    middles = new Vector();
                  }

                  middles.addElement(column);
                  middleHeight += column.height;
                } else if (order == 4) {
                  if (pinnedRows == null) {
                    pinnedRows = new Vector();
                  }

                  pinnedRows.addElement(column);
                  this.headerHeight2 += column.height;
                }
              } else {
                middle = column;
              }
            }
          }

          if (this.layout.getSetting((byte) 2) == 4) {
            // A wrapping height shrinks to the rows' total. For example, a 20 pinned band, 100 of
            // top rows and 30 of bottom rows against 300 give 150.
            maxHeight = Math.min(this.headerHeight2 + topHeight + middleHeight + bottomHeight, maxHeight);
            this.contentHeight = maxHeight;
            this.height = this.computeHeight();
          }

          if (tops != null) {
            Enumeration rows = tops.elements();
            int itemY = topInset + this.headerHeight2;

            while (rows.hasMoreElements()) {
              Row column = (Row) rows.nextElement();

              for (int i = 0; i < column.items.length && column.items[i] != null; ++i) {
                Widget2 child = column.items[i];
                if (child.mode != 3) {
                  byte vAlign = child.layout.getSetting((byte) 5);
                  // Setting 5 aligns each child in its row: 0 at the top, 2 centred by (rowHeight
                  // - childHeight)/2, and any other value at the bottom.
                  if (vAlign == 0) {
                    child.translateY(this.posY + itemY - child.posY);
                  } else if (vAlign == 2) {
                    child.translateY(this.posY + itemY + (column.height - child.height) / 2 - child.posY);
                  } else {
                    child.translateY(this.posY + itemY + (column.height - child.height) - child.posY);
                  }
                }
              }

              itemY += column.height;
            }
          }

          if (bottoms != null) {
            Enumeration rows = bottoms.elements();
            int bottomY;
            // If everything fits, bottom rows end at the bottom of maxHeight. Otherwise they
            // follow the other rows, so the content overflows and can scroll.
            if (this.headerHeight2 + topHeight + middleHeight + bottomHeight <= maxHeight) {
              bottomY = topInset + maxHeight;
            } else {
              bottomY = topInset + this.headerHeight2 + topHeight + middleHeight + bottomHeight;
            }

            while (rows.hasMoreElements()) {
              Row column = (Row) rows.nextElement();
              if (column.index > maxHeader) {
                maxHeader = column.index;
              } else if (column.index == headerHeight) {
                bottomY -= column.height;

                for (int i = 0; i < column.items.length && column.items[i] != null; ++i) {
                  Widget2 child = column.items[i];
                  if (child.mode != 3) {
                    byte vAlign = child.layout.getSetting((byte) 5);

                    if (vAlign == 0) {
                      child.translateY(this.posY + bottomY - child.posY);
                    } else if (vAlign == 2) {
                      child.translateY(this.posY + bottomY + (column.height - child.height) / 2 - child.posY);
                    } else {
                      child.translateY(this.posY + bottomY + (column.height - child.height) - child.posY);
                    }
                  }
                }
              }
            }
          }

          if (anchoredRows != null) {
            Enumeration rows = anchoredRows.elements();
            // Restarts at the bottom edge on every level pass but places only rows of the current
            // level, so anchored rows of different levels can overlap.
            int anchorY = topInset + maxHeight;

            while (rows.hasMoreElements()) {
              Row column = (Row) rows.nextElement();
              if (column.index > maxHeader) {
                maxHeader = column.index;
              } else if (column.index == headerHeight) {
                anchorY -= column.height;

                for (int i = 0; i < column.items.length && column.items[i] != null; ++i) {
                  Widget2 child = column.items[i];
                  if (child.mode != 3) {
                    byte vAlign = child.layout.getSetting((byte) 5);

                    if (vAlign == 0) {
                      child.translateY(this.posY + anchorY - child.posY);
                    } else if (vAlign == 2) {
                      child.translateY(this.posY + anchorY + (column.height - child.height) / 2 - child.posY);
                    } else {
                      child.translateY(this.posY + anchorY + (column.height - child.height) - child.posY);
                    }
                  }
                }
              }
            }
          }

          if (middles != null) {
            // Leftover height is shared as gaps. For example, 90 free over two rows gives offsets
            // 30 and 60, leaving 30 above, between and below.
            int freeSpace = maxHeight - this.headerHeight2 - topHeight - bottomHeight - middleHeight;
            if (freeSpace < 0) {
              freeSpace = 0;
            }

            int size = middles.size();
            int rowY = topInset + this.headerHeight2 + topHeight;

            for (int r = 0; r < size; ++r) {
              int offset = freeSpace * (r + 1) / (size + 1);
              Row column = (Row) middles.elementAt(r);
              if (column.index > maxHeader) {
                maxHeader = column.index;
              } else if (column.index == headerHeight) {
                for (int j = 0; j < column.items.length && column.items[j] != null; ++j) {
                  Widget2 child = column.items[j];
                  if (child.mode != 3) {
                    byte valign = child.layout.getSetting((byte) 5);
                    if (valign == 0) {
                      child.translateY(this.posY + rowY + offset - child.posY);
                    } else if (valign == 2) {
                      child.translateY(this.posY + rowY + offset + (column.height - child.height) / 2 - child.posY);
                    } else {
                      child.translateY(this.posY + rowY + offset + (column.height - child.height) - child.posY);
                    }
                  }
                }

                rowY += column.height;
              }
            }
          }

          if (pinnedRows != null) {
            Enumeration rows = pinnedRows.elements();
            // Every pinned row collected so far, from any level, is placed again from the top
            // inset. Earlier levels' rows come first, so their positions do not change.
            int pinnedY = topInset;

            while (rows.hasMoreElements()) {
              Row column = (Row) rows.nextElement();

              for (int i = 0; i < column.items.length && column.items[i] != null; ++i) {
                Widget2 child = column.items[i];
                if (child.mode != 3) {
                  byte valign = child.layout.getSetting((byte) 5);
                  if (valign == 0) {
                    child.translateY(this.posY + pinnedY - child.posY);
                  } else if (valign == 2) {
                    child.translateY(this.posY + pinnedY + (column.height - child.height) / 2 - child.posY);
                  } else {
                    child.translateY(this.posY + pinnedY + (column.height - child.height) - child.posY);
                  }
                }
              }

              pinnedY += column.height;
            }
          }

          if (middle != null) {
            if (middle.index > maxHeader) {
              maxHeader = middle.index;
            } else if (middle.index == headerHeight) {
              // The fill row takes the height between the pinned band plus top rows and the bottom
              // rows. For example, maxHeight 300, a 20 band, 100 top and 30 bottom leave 150, and
              // the row is measured to exactly that.
              int fillTop = this.posY + topInset + this.headerHeight2 + topHeight;
              int fillHeight = this.posY + topInset + maxHeight - bottomHeight - fillTop;

              for (int i = 0; i < middle.items.length && middle.items[i] != null; ++i) {
                Widget2 child = middle.items[i];
                if (child.mode != 3) {
                  child.posY = fillTop;
                  child.height = fillHeight;
                  child.measure(child.width, child.width, child.height, child.height);
                }
              }
            }
          }
        }

        // A wrapping height may still need room for mode 3 children. It grows to the tallest one,
        // capped at maxHeight, and shifts the flowing rows down by half the growth; growing 150 to
        // 200 moves them 25.
        if (this.layout.getSetting((byte) 2) == 4) {
          Enumeration enumeration = this.children.elements();
          int tallest = 0;

          while (enumeration.hasMoreElements()) {
            Widget2 child = (Widget2) enumeration.nextElement();
            if (child.mode == 3 && child.height > tallest) {
              tallest = child.height;
            }
          }

          if (maxHeight < tallest) {
            tallest = maxHeight;
          }

          if (tallest > this.contentHeight) {
            int extra = tallest - this.contentHeight;
            this.contentHeight += extra;
            this.height = this.computeHeight();
            this.moveChildren(extra / 2);
          }
        }
      } catch (Exception ignored) {
      }

    }
  }

  public final void onLayoutChanged() {
    // Called when a child's visibility changes. If the selected child is now active (hidden),
    // focus moves forward circularly to the next selectable, non-active child. If there is none,
    // selectedIndex becomes -1.
    try {
      Widget2 item;
      int index;
      if ((item = this.getSelectedItem()) != null && item.active) {
        index = this.selectedIndex;

        do {
          ++index;
          if (index >= this.children.size()) {
            index = 0;
          }

          if (((Widget2) this.children.elementAt(index)).selectable && !((Widget2) this.children.elementAt(index)).active) {
            this.selectIndex(index);
            this.invalidate();
            return;
          }
        } while (index != this.selectedIndex);

        this.selectedIndex = -1;
      }

      this.invalidate();
    } catch (Exception ignored) {
    }

  }

  public boolean isInteractive() {
    // A hidden container is never interactive. Otherwise it is interactive if its own super check
    // passes or any child is interactive.
    if (this.active) {
      return false;
    } else {
      boolean result = super.isInteractive();
      Enumeration enu = this.children.elements();
      boolean found = false;

      try {
        while (enu.hasMoreElements()) {
          Widget2 tempItem;
          if ((tempItem = (Widget2) enu.nextElement()).isInteractive()) {
            found = true;
          }
        }
      } catch (Exception ignored) {
      }

      if (!result && !found) {
        return false;
      } else {
        return true;
      }
    }
  }

  public Object getValue() {
    // Falls back to the literal "Container" when this container is not selectable or nothing is
    // selected.
    if (this.selectable && this.selectedIndex >= 0 && this.selectedIndex < this.children.size()) {
      return ((Widget2) this.children.elementAt(this.selectedIndex)).getValue();
    } else {
      return "Container";
    }
  }

  public final int getY() {
    // getY reports contentHeight and getX reports contentWidth.
    return this.contentHeight;
  }

  public final int getX() {
    return this.contentWidth;
  }

  public final void setClipRect(int x, int y, int width, int height, Painter graphics) {
    this.boundX = x;
    this.boundY = y;
    this.boundWidth = width;
    this.boundHeight = height;
    this.applyClip(graphics);
  }

  public final void applyClip(Painter graphics) {
    graphics.setClip(this.boundX, this.boundY, this.boundWidth, this.boundHeight);
  }

  public void draw(Painter graphics) {
    // Before painting, measure is repeated with the stored arguments when isReady() holds, and
    // then the paint is clipped to this container's own rectangle.
    if (this.isReady()) {
      this.measure(this.marginLeft, this.marginTop, this.marginRight, this.marginBottom);
    }

    this.setClipRect(this.posX, this.posY, this.width, this.height, graphics);
    super.draw(graphics);
  }

  public final void paintContent(int x, int y, int width, int height, Painter graphics) {
    // Levels paint in ascending order, so higher header levels draw over lower ones. The selected
    // child of each level is held back and painted after the rest of that level.
    int maxHeader = 0;
    Widget2 selectedChild = null;

    for (int curHeader = 0; curHeader <= maxHeader; ++curHeader) {
      Enumeration enu = this.children.elements();
      Widget2 child = null;

      try {
        while (enu.hasMoreElements()) {
          child = (Widget2) enu.nextElement();
          if (child.headerHeight > maxHeader) {
            maxHeader = child.headerHeight;
          } else if (child.headerHeight == curHeader) {
            if (child.screenId != this.selectedId) {
              byte align = child.layout.getSetting((byte) 6);
              // Children that are neither pinned nor bottom-anchored are clipped below the pinned
              // band, so scrolled content cannot draw over it. The full clip is restored after
              // each child.
              int headOffset = align != 4 && align != 2 ? this.headerHeight2 : 0;
              graphics.setClip(x, y + headOffset, width, height - headOffset);
              this.paintChild(child, graphics);
              graphics.setClip(x, y, width, height);
            } else {
              selectedChild = child;
            }
          }
        }
      } catch (Exception ignored) {
      }

      // The selected child is painted last so it stays on top
      if (selectedChild != null && selectedChild.headerHeight == curHeader) {
        this.paintChild(selectedChild, graphics);
      }
    }

  }

  public void paintChild(Widget2 child, Painter graphics) {
    child.draw(graphics);
  }

  public void setValue(Object value) {
  }

  public int handleInput(int keyCode, int eventType) {
    // Handling goes in this order: scroll keys, then a command shortcut, then the selected child.
    // -1 means unhandled. A shortcut selects its child and returns the child's action id if it is
    // an ItemBounds, or else the child's index.
    int result = -1;
    Widget2 command = null;

    if (this.commands != null) {
      command = (Widget2) this.commands.get(new Integer(keyCode));
    }

    if (!this.dragging && this.isScrollKey(keyCode, eventType)) {
      this.scrollByKey(eventType);
    } else if (command != null && !this.dragging) {
      if ((result = this.indexOfId(command.screenId)) != -1) {
        this.selectIndex(result);
      }

      if (command instanceof ItemBounds) {
        result = ((ItemBounds) command).getActionId();
      }
    } else if (this.selectable && this.selectedIndex > -1) {
      try {
        Widget2 selectedItem;
        if ((selectedItem = (Widget2) this.children.elementAt(this.selectedIndex)).selectable && !selectedItem.highlighted) {
          // A child's -1000 starts a drag and its -1001 ends it. During the drag, scroll keys and
          // shortcuts are bypassed so every key reaches that child.
          if ((result = selectedItem.handleInput(keyCode, eventType)) == -1000) {
            this.dragging = true;
            this.getSelectedItem().useFocusedStyle();
          } else if (result == -1001) {
            this.dragging = false;
          }
        }
      } catch (Exception ignored) {
      }
    }

    return result;
  }

  public final boolean isScrollKey(int keyCode, int eventType) {
    // Four event type and key code pairs count as scroll keys, and types 5 and 2 count only when
    // mouseEnabled is set. During a drag nothing counts.
    return !this.dragging && (eventType == 5 && keyCode == UnitSettings.stateFour && this.mouseEnabled || eventType == 6 && keyCode == UnitSettings.stateTwo || eventType == 2 && keyCode == UnitSettings.stateThree && this.mouseEnabled || eventType == 1 && keyCode == UnitSettings.stateOne);
  }

  public final void scrollByKey(int eventType) {
    // Maps event types to directions: 1 to 0 (previous row), 6 to 1 (next row), 2 to 2 (back
    // within a row) and 5 to 3 (forward within a row).
    switch (eventType) {
      case 1:
        this.scrollStep((byte) 0);
        break;
      case 2:
        this.scrollStep((byte) 2);
        break;
      case 5:
        this.scrollStep((byte) 3);
        break;
      case 6:
        this.scrollStep((byte) 1);
        break;
      default:
        break;
    }

  }

  public final void scrollStep(byte direction) {
    try {
      // There are three steps. Without a usable selection, rows move freely. A selection taller
      // than contentHeight is scrolled through first. Otherwise focus moves to findFocusTarget's
      // pick.
      Widget2 selection = this.getSelectedItem();

      if ((direction == 1 || direction == 0) && (selection == null || !this.selectable) && this.scrollable) {
        int delta = 0;

        if (direction == 1) {
          Widget2 itemBottom;
          int overflow;
          // Each free step is capped at a quarter of the height. For example, height 320 with the
          // last child 200 past the bottom moves the children up 80.
          if ((overflow = (itemBottom = (Widget2) this.children.elementAt(this.children.size() - 1)).posY + itemBottom.height - (this.posY + this.height - this.getBottomInset())) > 0) {
            delta = Math.min(overflow, this.height / 4);
          }
        } else {
          Widget2 item;
          int overflow;
          if ((overflow = (item = (Widget2) this.children.elementAt(0)).posY - (this.posY + this.getTopInset())) < 0) {
            delta = -Math.min(-overflow, this.height / 4);
          }
        }

        this.moveChildren(-delta);
        return;
      }

      int rest;
      // While the tall selection's bottom is still below the view, directions 3 and 1 scroll
      // within it instead of moving focus.
      if ((direction == 3 || direction == 1) && selection != null && selection.height > this.contentHeight && (rest = selection.posY + selection.height - (this.posY + this.height - this.getBottomInset())) > 0 && this.scrollable) {
        this.moveChildren(-Math.min(rest, this.height / 4));
        return;
      }

      if ((direction == 2 || direction == 0) && selection != null && selection.height > this.contentHeight && (rest = this.posY + this.getTopInset() - selection.posY) > 0 && this.scrollable) {
        this.moveChildren(Math.min(rest, this.height / 4));
        return;
      }

      int target;
      // A target equal to the current index, including -1 when there is no selection, leaves focus
      // where it is.
      if (selection != null && this.selectable && (target = this.findFocusTarget(direction)) != this.selectedIndex && (this.circular || (direction != 1 || target >= this.selectedIndex) && (direction != 0 || target <= this.selectedIndex))) {
        this.selectIndex(target);
        selection = this.getSelectedItem();
        int newOverflow;
        // selectIndex's scroll adjustment runs first. After a move in direction 2 or 0, any part
        // of the new selection below the view is scrolled fully into view.
        if ((direction == 2 || direction == 0) && (newOverflow = selection.posY + selection.height - (this.posY + this.height - this.getBottomInset())) > 0) {
          this.moveChildren(-newOverflow);
        }
      }
    } catch (Exception ignored) {
    }

  }

  private int findFocusTarget(byte direction) {
    // Returns a children index or -1. An explicit link in the selection's keys array (a screenId
    // per direction) wins. Otherwise the rows are walked. With no selection, the dereference
    // throws and -1 is returned.
    try {
      Widget2 selection;
      Widget2 linked;
      if ((selection = this.getSelectedItem()).keys != null && (linked = this.findChild(selection.keys[direction])) != null && linked.selectable && !linked.highlighted) {
        return this.children.indexOf(linked);
      }

      if (this.columns != null && selection.targetId >= 0 && selection.targetId < this.columns.size()) {
        Row column = (Row) this.columns.elementAt(selection.targetId);
        int startIndex = -1;
        int endIndex = -1;

        for (int i = 0; i < this.maxPerColumn && column.items[i] != null; ++i) {
          endIndex = i + 1;
          if (column.items[i] == selection) {
            startIndex = i;
          }
        }

        // Direction 2 steps back within the row, then into earlier rows, wrapping to the last row
        // and taking each row's last eligible item. Reaching the selection itself returns its own
        // index, which the caller treats as no move.
        if (direction == 2) {
          for (int i = startIndex - 1; i >= 0; --i) {
            Widget2 nextTarget;
            if ((nextTarget = column.items[i]).selectable && !nextTarget.highlighted) {
              return this.children.indexOf(nextTarget);
            }
          }

          int rowIndex = selection.targetId;

          do {
            --rowIndex;
            if (rowIndex < 0) {
              rowIndex = this.columns.size() - 1;
            }

            Row nextCol = (Row) this.columns.elementAt(rowIndex);

            for (int i = nextCol.items.length - 1; i >= 0; --i) {
              if (nextCol.items[i] != null && nextCol.items[i].selectable && !nextCol.items[i].highlighted || nextCol.items[i] == selection) {
                return this.children.indexOf(nextCol.items[i]);
              }
            }
          } while (rowIndex != selection.targetId);

          return -1;
        }

        // Direction 3 mirrors direction 2: later items in the row, then following rows, wrapping
        // to row 0.
        if (direction == 3) {
          for (int i = startIndex + 1; i < column.items.length; ++i) {
            Widget2 nextTarget;
            if ((nextTarget = column.items[i]) != null && nextTarget.selectable && !nextTarget.highlighted) {
              return this.children.indexOf(nextTarget);
            }
          }

          int rowIndex = selection.targetId;

          do {
            ++rowIndex;
            if (rowIndex >= this.columns.size()) {
              rowIndex = 0;
            }

            Row nextCol = (Row) this.columns.elementAt(rowIndex);

            for (int i = 0; i < nextCol.items.length; ++i) {
              if (nextCol.items[i] != null && nextCol.items[i].selectable && !nextCol.items[i].highlighted || nextCol.items[i] == selection) {
                return this.children.indexOf(nextCol.items[i]);
              }
            }
          } while (rowIndex != selection.targetId);

          return -1;
        }

        if (direction == 0) {
          // Direction 0 looks in rows above for the item whose centre is nearest the selection's.
          // If none is found, it tries the other items of the selection's row in turn, stepping
          // left and wrapping, and searches all rows from the last upward for the item nearest
          // each.
          for (int rowIndex = selection.targetId - 1; rowIndex >= 0; --rowIndex) {
            Widget2 nextTarget;
            if ((nextTarget = this.closestItemInColumn((Row) this.columns.elementAt(rowIndex), selection)) != null) {
              return this.children.indexOf(nextTarget);
            }
          }

          int position = startIndex;

          do {
            --position;
            if (position < 0) {
              position = endIndex - 1;
            }

            for (int rowIndex = this.columns.size() - 1; rowIndex >= 0; --rowIndex) {
              Widget2 match;
              if ((match = this.closestItemInColumn((Row) this.columns.elementAt(rowIndex), column.items[position])) != null || match == selection) {
                return this.children.indexOf(match);
              }
            }
          } while (position != startIndex);

          return -1;
        }

        // Any other direction, in practice 1, mirrors direction 0 downward, wrapping from row 0.
        for (int rowIndex = selection.targetId + 1; rowIndex < this.columns.size(); ++rowIndex) {
          Widget2 nextTarget;
          if ((nextTarget = this.closestItemInColumn((Row) this.columns.elementAt(rowIndex), selection)) != null) {
            return this.children.indexOf(nextTarget);
          }
        }

        int position = startIndex;

        do {
          ++position;
          if (position >= endIndex) {
            position = 0;
          }

          for (int rowIndex = 0; rowIndex < this.columns.size(); ++rowIndex) {
            Widget2 match;
            if ((match = this.closestItemInColumn((Row) this.columns.elementAt(rowIndex), column.items[position])) != null || match == selection) {
              return this.children.indexOf(match);
            }
          }
        } while (position != startIndex);

        return -1;
      }

      return -1;
    } catch (Exception ignored) {
      return -1;
    }
  }

  private Widget2 closestItemInColumn(Row column, Widget2 reference) {
    // Picks the selectable, non-highlighted item whose horizontal centre is nearest the
    // reference's. On a tie, left-to-right takes the later item and right-to-left keeps the
    // earlier one. For example, centres 80 and 120 around 100 give 120 in left-to-right. Returns
    // null if none is eligible.
    int distance = 0;
    Widget2 result = null;
    int bestDistance = 2147483647;
    int referenceCenter = reference.posX + reference.width / 2;
    boolean rtl = AppConstants.isRtl();

    for (int i = 0; i < this.maxPerColumn && column.items[i] != null; ++i) {
      distance = column.items[i].posX + column.items[i].width / 2;
      distance = Math.abs(distance - referenceCenter);
      if ((distance < bestDistance || distance == bestDistance && !rtl) && column.items[i].selectable && !column.items[i].highlighted) {
        result = column.items[i];
        bestDistance = distance;
      }
    }

    return result;
  }

  public final void selectIndex(int index) {
    try {
      // Has no effect when this container is not selectable or the index is negative. The old
      // selection gets useFocusedStyle and the new one gets useAlternateStyle after the scroll
      // check.
      if (this.selectable && index >= 0) {
        Widget2 selectedItem;
        if (this.selectedIndex >= 0 && (selectedItem = this.getSelectedItem()) != null) {
          selectedItem.useFocusedStyle();
        }

        this.selectedIndex = index;
        selectedItem = (Widget2) this.children.elementAt(this.selectedIndex);
        this.selectedId = selectedItem.screenId;
        this.updateScrollBar();
        selectedItem.useAlternateStyle();
      }
    } catch (Exception ignored) {
    }

  }

  public final boolean useAlternateStyle() {
    // Reapplies the current selection's style before this container's own. With no selection, the
    // negative index makes this a no-op.
    this.selectIndex(this.selectedIndex);
    return super.useAlternateStyle();
  }

  public final boolean useFocusedStyle() {
    try {
      // Clears focus on the selected child. A nested container does the same in turn, unless it is
      // highlighted.
      if (this.selectable && this.selectedIndex >= 0 && this.getSelectedItem() != null) {
        this.getSelectedItem().clearFocus();
      }
    } catch (Exception ignored) {
    }

    return super.useFocusedStyle();
  }

  public final void clearFocus() {
    if (!this.highlighted) {
      this.useFocusedStyle();
    }
  }

  private void scrollToPending() {
    if (this.pendingFocus != null && this.selectById(this.pendingFocus.screenId)) {
      // pendingFocus.posY is used as the wanted offset from this container's top. For example, 40
      // wanted against a current offset of 100 moves the children by -60.
      this.moveChildren(this.pendingFocus.posY - (this.getSelectedItem().posY - this.posY));
    }
  }

  private void updateScrollBar() {
    // Acts only on a scrollable container with an in-range selection. Otherwise no scrolling
    // happens here.
    if (this.selectedIndex >= 0 && this.selectedIndex < this.children.size()) {
      Widget2 selected = this.getSelectedItem();
      Widget2 edgeItem = null;

      if (this.scrollable) {
        // At either end of the selectable items, keep the outermost item in view
        if (this.noSelectableBefore(this.selectedIndex)) {
          edgeItem = this.firstScrollingItem();
        } else if (this.noSelectableAfter(this.selectedIndex)) {
          edgeItem = (Widget2) this.children.lastElement();
        }

        if (edgeItem != null) {
          if (!this.isFullyVisible(edgeItem)) {
            this.scrollBar.adjustToChild(edgeItem);
          }
        } else if (!this.isFullyVisible(selected)) {
          this.scrollBar.adjustToChild(selected);
        }
      }
    }
  }

  private boolean noSelectableBefore(int index) {
    // True when no selectable child precedes index. An exception also reads as true.
    try {
      Widget2 item;
      do {
        --index;
        if (index < 0) {
          return true;
        }
      } while (!(item = (Widget2) this.children.elementAt(index)).selectable);

      return false;
    } catch (Exception ignored) {
      return true;
    }
  }

  private boolean noSelectableAfter(int index) {
    try {
      Widget2 item;
      do {
        ++index;
        if (index >= this.children.size()) {
          return true;
        }
      } while (!(item = (Widget2) this.children.elementAt(index)).selectable);

      return false;
    } catch (Exception ignored) {
      return true;
    }
  }

  private Widget2 firstScrollingItem() {
    // The first child that is not pinned. Pinned children never scroll, so the first one that does
    // is kept in view.
    if (this.children != null) {
      for (int i = 0; i < this.children.size(); ++i) {
        Widget2 item;
        if ((item = (Widget2) this.children.elementAt(i)).layout.getSetting((byte) 6) != 4) {
          return item;
        }
      }
    }

    return null;
  }

  public final void selectItem(Widget2 item) {
    this.selectById(item.screenId);
  }

  public final boolean selectById(int id) {
    return this.selectIdWithFlag(id, false);
  }

  public final boolean selectIdWithFlag(int id, boolean dragging) {
    // A true flag also puts the container into drag mode, as a child's -1000 would. Returns false
    // when no child has the id.
    int index;
    if ((index = this.indexOfId(id)) >= 0) {
      this.selectIndex(index);
      if (dragging) {
        this.dragging = true;
      }

      return true;
    } else {
      return false;
    }
  }

  private boolean isFullyVisible(Widget2 item) {
    return !this.isOutOfView(item) && !this.isBelowView(item);
  }

  public final boolean needsScroll() {
    // Reported only while isReady() is false. It checks just the first and last child, so a middle
    // child out of view does not count.
    return !this.isReady() && this.scrollable && this.itemCount() > 0 && (!this.isFullyVisible((Widget2) this.children.elementAt(0)) || !this.isFullyVisible((Widget2) this.children.elementAt(this.children.size() - 1)));
  }

  private boolean isOutOfView(Widget2 item) {
    // Always false when not scrollable. Pinned children are compared with the top inset and all
    // others with the bottom of the pinned band.
    return this.scrollable && (item.layout.getSetting((byte) 6) == 4 && item.posY < this.posY + this.getTopInset() || item.layout.getSetting((byte) 6) != 4 && item.posY < this.posY + this.getTopInset() + this.headerHeight2);
  }

  private boolean isBelowView(Widget2 item) {
    return this.scrollable && item.posY + item.height > this.posY + this.height - this.getBottomInset();
  }

  public int[] getBounds() {
    // Returns {left, right, top, bottom} of the visible area inside the insets, with the top below
    // the pinned band.
    int[] b = new int[]{this.posX + this.getLeftInset(), this.posX + this.width - this.getRightInset(), this.posY + this.getTopInset() + this.headerHeight2, this.posY + this.height - this.getBottomInset()};
    return b;
  }

  public int getActionId() {
    return -1000;
  }

  public final int resetScroll() {
    // Each selectable, non-highlighted child is cast to ItemBounds. A child of another type
    // throws, and the catch ends the loop for the remaining children.
    Enumeration enu = this.children.elements();

    try {
      while (enu.hasMoreElements()) {
        Widget2 temp;
        if ((temp = (Widget2) enu.nextElement()).selectable && !temp.highlighted) {
          ((ItemBounds) temp).resetScroll();
        }
      }
    } catch (Exception ignored) {
    }

    this.dragging = false;
    return -1001;
  }

  public void setText(String text) {
  }

  public String getText() {
    return null;
  }

  public final void refreshStyle() {
    // Refreshes this container's style, then each child's, in index order.
    super.refreshStyle();

    for (int i = 0; i < this.itemCount(); ++i) {
      this.getItemAt(i).refreshStyle();
    }

  }

  private Widget2[] collectVisibleItems() {
    Widget2[] result = null;
    Vector tempCol = null;
    int checkHeader = 1;
    // For example, selectable children on levels [0,1,2,2] yield the two level-2 children. With no
    // selectable child above level 0, the result is null.
    int size = this.children.size();
    Widget2 item = null;

    // Keeps only the selectable items on the highest header level above zero
    for (int i = 0; i < size; ++i) {
      if ((item = (Widget2) this.children.elementAt(i)) != null && item.selectable && item.headerHeight >= checkHeader) {
        if (tempCol == null) {
          tempCol = new Vector();
        }

        if (item.headerHeight > checkHeader) {
          tempCol.removeAllElements();
          checkHeader = item.headerHeight;
        }

        tempCol.addElement(item);
      }
    }

    if (tempCol != null && tempCol.size() > 0) {
      result = new Widget2[tempCol.size()];
      tempCol.copyInto(result);
    }

    return result;
  }

  public HitResult findTarget(int x, int y) {
    // A tap is first offered to the first child on the highest level, or else to the selection. A
    // hit code there returns at once, after updating drag state.
    int target = -1;
    int action = 0;
    int code = -1;
    Widget2 curItem = null;
    HitResult result = null;

    Widget2[] topItems;
    if ((topItems = this.collectVisibleItems()) != null) {
      if (0 < topItems.length) {
        curItem = topItems[0];
      }
    }

    if (curItem == null) {
      curItem = this.getSelectedItem();
    }

    if (curItem != null) {
      target = (result = curItem.findTarget(x, y)).id;
      action = result.type;
      code = result.code;
      if (code != -1) {
        if (this.selectedIndex > -1 && result != null && code == -1000) {
          this.dragging = true;
          this.getSelectedItem().useFocusedStyle();
        } else if (this.selectedIndex > -1 && result != null && code == -1001) {
          this.dragging = false;
        }

        return new HitResult(target, action, code);
      }

      if (target != -1) {
        return new HitResult(target, 0, 0);
      }

      if (action == -2) {
        return new HitResult(-1, action, 0);
      }

      // An expanded menu item that the tap missed is sent the event 2 or 5 key for the reading
      // direction, the same event types isScrollKey treats as horizontal moves.
      if (curItem instanceof SimpleMenuItem && ((SimpleMenuItem) curItem).expanded) {
        if (AppConstants.isRtl()) {
          curItem.handleInput(AppConfig.getCodeD(), 2);
        } else {
          curItem.handleInput(AppConfig.getCodeE(), 5);
        }
      }
    }

    Vector items = this.children;
    if (items == null) {
      return new HitResult(-1, 0, -1);
    } else {
      int i = 0;

      while (true) {
        if (i >= items.size()) {
          // A tap inside this container that nothing claimed reports action -4 with code 0. A tap
          // outside reports (-1, 0, -1).
          if (x >= this.posX && x <= this.posX + this.width && y >= this.posY && y <= this.posY + this.height && target == -1 && action == 0 && code == -1) {
            action = -4;
            code = 0;
          }
          break;
        }

        Widget2 child;
        // Children below posY + computeHeight, hidden ones and unselectable ones are not asked.
        // The first child answering with a code other than -1 becomes the selection.
        if (!(child = (Widget2) items.elementAt(i)).active && child.selectable && y < this.posY + this.computeHeight()) {
          target = (result = child.findTarget(x, y)).id;
          action = result.type;
          code = result.code;
        } else {
          target = -1;
          action = 0;
          code = -1;
        }

        if (this.selectedIndex > -1 && result != null && code == -1000) {
          this.dragging = true;
          this.getSelectedItem().useFocusedStyle();
        } else if (this.selectedIndex > -1 && result != null && code == -1001) {
          this.dragging = false;
        }

        if (result != null && code != -1 && action != -2) {
          this.selectIndex(i);
          return new HitResult(target, action, code);
        }

        if (result != null && code != -1 && action == -2) {
          return new HitResult(-1, action, 0);
        }

        target = -1;
        action = 0;
        code = -1;
        ++i;
      }

      result = new HitResult(target, action, code);
      return result;
    }
  }

  public void scroll() {
    int i;
    Widget2 item;
    // Acts only in mode 2 and outside a drag. Either call, or both, may fire on one pass: scrollUp
    // if any child sits above the view, then scrollDown if any sits below.
    if (this.scrollable && !this.dragging && this.itemCount() > 0 && ScrollBar.getMode(this.scrollBar) == 2) {
      for (i = 0; i < this.children.size(); ++i) {
        if ((item = (Widget2) this.children.elementAt(i)) != null && !item.highlighted && this.isOutOfView(item)) {
          this.getContainer().scrollUp();
          break;
        }
      }

      for (i = this.children.size() - 1; i >= 0; --i) {
        if ((item = (Widget2) this.children.elementAt(i)) != null && !item.highlighted && this.isBelowView(item)) {
          this.getContainer().scrollDown();
          return;
        }
      }
    }
  }

  public static int contentHeightOf(LayoutContainer container) {
    // Static accessors let ScrollBar and the anonymous Row initialisers read these fields.
    return container.contentHeight;
  }

  public static int maxPerColumnOf(LayoutContainer container) {
    return container.maxPerColumn;
  }
}
