/*
 * Lays out and drives one full screen: a main list (container), an optional top bar held in footer
 * and an optional bottom bar held in menuBar, whose left, centre, right and extra slots carry
 * widgets bound to soft key codes. Opened menus are kept as a stack in history; handleInput routes
 * key presses, and findTarget, dragAt and releaseAt route touches, to the top menu, the bars or
 * the main list. A result of -1000 opens a menu, while a menu is open -1001 or a positive result
 * closes the top one. draw measures first, paints the children, then draws the scroll arrows
 * requested since the last frame through scrollUp and scrollDown, and finally measures queued menu
 * items. Key codes and the pending menu are static and shared by every instance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Root widget of one screen: its direct children are the main list and, once created, the two
 * bars, and every key and touch event for the screen enters through its methods.
 */
public final class KeyConstants extends LayoutContainer implements StatusSource {

	//Ids del teclado movil
	public static int leftCode =  AppConfig.getCodeA();
	/**
	 * These initial values ignore right-to-left layouts; the constructor calls loadKeyCodes, which
	 * swaps codes A and B when needed.
	 */
	public static int rightCode = AppConfig.getCodeB();
	public static int centerCode = AppConfig.getCodeC();
	public static int paddingSmall = AppConfig.getPaddingSmall();
	/**
	 * Key code under which the widget in slot -74 is registered as a bar command; dragAt looks it
	 * up for hits of type -3. Unlike the other codes it is not read from AppConfig.
	 */
	public static int leftSlot = -9;
	/** Game action of the select (fire) key, passed to handleInput with the key code. */
	public static final int ACTION_SELECT = Canvas.FIRE;

	//Info de las barras
	public LayoutContainer footer;//the header
	/**
	 * Created by createBottomBar when a slot is first filled and set to null by clear; measure
	 * moves it so its bottom edge rests on the bottom inset.
	 */
	public LayoutContainer menuBar;//the footer

	/**
	 * Stays a child of this screen across clear, which empties it and re-adds it.
	 */
	public final LayoutContainer container;
	/**
	 * Set by drawSoftKey on the non-BlackBerry path once an arrow is painted; while true,
	 * softKeyAt no longer maps the middle third of the bar to the centre code.
	 */
	private boolean softKeyDrawn = false;
	/**
	 * Set when the latest active draw requested that arrow; the touch tests react only to
	 * highlighted arrows.
	 */
	private boolean leftHighlighted = false;
	private boolean rightHighlighted = false;
	/**
	 * 0 when laid out, 1 when a new layout or repaint is wanted, 2 only while flushPendingItems
	 * runs; hasPending reports any non-zero value.
	 */
	public byte refreshState;
	/**
	 * Queue measured and emptied at the end of each draw; an entry that is not a SimpleMenuItem
	 * makes flushPendingItems throw ClassCastException.
	 */
	public Vector pendingItems;
	/**
	 * frameStartMs, lastFrameMs and frameCount are written only by draw; lastFrameMs is its
	 * duration in milliseconds.
	 */
	private long frameStartMs;
	private int lastFrameMs;
	private int frameCount;
	/**
	 * Besides a bottom bar, draw needs this set to scroll and paint arrows; clear sets it and
	 * setPaused clears it.
	 */
	public boolean active;
	/** Set while a modal popup is shown (ScreenController.setMode). */
	public boolean modal;
	/**
	 * The last widget with a positive screenId placed in the left (-71), centre (-72), right (-73)
	 * and extra (-74) slots; discard puts the first three back after a menu closes.
	 */
	private Widget2 leftWidget;
	private Widget2 centerWidget;
	private Widget2 rightWidget;
	private Widget2 leftSlotWidget;
	/**
	 * When true, pushToLayer still shows the slot widget but binds no key code to it.
	 */
	public boolean leftCodeDisabled;
	public boolean centerDisabled;
	public boolean rightDisabled;
	public boolean leftSlotDisabled;
	/**
	 * Shared by every instance: set by updateMenu and cleared by clearPendingMenu.
	 */
	private static SimpleMenuItem pendingMenu;
	/**
	 * True between show and discard; while set, pushToLayer and show refuse new work and key
	 * presses go to the menu on top of history.
	 */
	private boolean menuOpen;
	/**
	 * Arrow positions and size in screen pixels, recomputed by drawSoftKey on the non-BlackBerry
	 * path and reused by the touch tests.
	 */
	private int leftX;
	private int leftY;
	private int rightX;
	private int rightY;
	private int softKeyWidth;
	private int softKeyHeight;
	/**
	 * BlackBerry arrow boxes share one x and width and have separate top and bottom y; all are set
	 * to -1000 when no bounds exist, so no touch falls inside.
	 */
	private int bbX;
	private int bbW;
	private int bbTopY;
	private int bbBottomY;
	private int bbH;
	/**
	 * Pixels for one box, built once per size and dropped by setSize.
	 */
	private int[] bbBuffer;
	/**
	 * 1 for the up arrow, 2 for the down arrow, set on each arrow touch and replayed by reset.
	 */
	private int pressedKey;
	/**
	 * Bit 1 asks for the up arrow and bit 2 for the down arrow on the next active draw, which
	 * clears both.
	 */
	private int pendingFlags;
	/**
	 * Stack of three-entry arrays: the list the menu came from or null, the item selected there
	 * before, and the menu host itself. The newest entry is last.
	 */
	private Vector history;
	/**
	 * Widget that took the last press or drag; findChildAt forwards to it and releaseAt clears it.
	 */
	private Widget2 hitWidget;

	/**
	 * container must exist before resetState runs, since resetState clears it and re-adds it.
	 */
	public KeyConstants(int i, int j, int k, int l) {
		// posX, posY, width and height are set after the super call, so the screen always starts
		// at the origin with size k by l.
		super(-90, i, j, false, false);
		pendingItems = new Vector();
		softKeyDrawn = false;
		leftHighlighted = false;
		rightHighlighted = false;
		refreshState = 0;
		leftX = 0;
		leftY = 0;
		rightX = 0;
		rightY = 0;
		softKeyWidth = 0;
		softKeyHeight = 0;
		pressedKey = 0;
		history = new Vector();
		// Refreshes the static key codes, applying the right-to-left swap, before any command is
		// bound.
		loadKeyCodes();
		posX = 0;
		posY = 0;
		width = k;
		height = l;
		container = new LayoutContainer(-60, 0, AppConstants.mainListLayout, true, true);
		container.setParent(this);
		// With offline use allowed the arrow box is square: icon size plus twice the animation
		// speed plus twice the history limit, minus 2; drawSoftKey replaces both values from the
		// bar height once a bar exists. Otherwise a fixed 7 by 4 arrow is used.
		if (AppConfig.isOfflineAllowed()) {
			softKeyWidth = AppConfig.getIconSize() + 2 * AppConfig.getAnimationSpeed() - 2 + 2 * AppConfig.getMaxHistory();
			softKeyHeight = softKeyWidth;
		} else {
			softKeyWidth = 7;
			softKeyHeight = 4;
		}
		AppConstants.attach(this);
		// clear builds the initial child list, with container as the only child.
		clear();
	}

	/**
	 * Codes A and B are swapped when the layout is right-to-left. leftSlot is not reloaded here.
	 */
	public static void loadKeyCodes() {
		if (!AppConstants.isRtl()) {
			leftCode = AppConfig.getCodeA();
			rightCode = AppConfig.getCodeB();
		} else {
			leftCode = AppConfig.getCodeB();
			rightCode = AppConfig.getCodeA();
		}
		centerCode = AppConfig.getCodeC();
		paddingSmall = AppConfig.getPaddingSmall();
	}

	/**
	 * flag true adds gf to the main list; false adds it directly to this screen, beside the bars.
	 */
	public synchronized void show(Widget2 gf, boolean flag) {
		if (flag)
			container.appendItem(gf);
		else
			super.appendItem(gf);
	}

	public synchronized void appendCell(Widget2 gf) {
		show(gf, true);
	}

	public synchronized void addItemAt(Widget2 gf, int i, int j, byte byte0) {
		container.addItemAt(gf, i, j, byte0);
	}

	public synchronized Widget2 findItem(Widget2 gf) {
		return findItemById(gf.screenId);
	}

	/**
	 * Searches the main list first and falls back to this screen's own children. When the item
	 * found in the main list is the menu on top of history, that menu is closed with discard(-1)
	 * and a new layout is requested.
	 */
	public synchronized Widget2 findItemById(int i) {
		Widget2 gf;
		if ((gf = container.findItemById(i)) == null)
			return super.findItemById(i);
		if (gf != null && history != null && history.size() > 0 && gf.equals(((Widget2[]) history.lastElement())[2])) {
			discard(-1);
			invalidate();
		}
		return gf;
	}

	/**
	 * headerHeight 1 marks the top bar as expanded; measure reserves its height only while
	 * headerHeight is 0.
	 */
	private synchronized void createTopBar(int i, boolean flag) {
		footer = new LayoutContainer(-80, i, AppConstants.topBarLayout, false, false);
		if (flag)
			footer.headerHeight = 1;
		super.appendItem(footer);
	}

	public void setTopBarVisible(boolean flag) {
		footer.visible = flag;
	}

	/**
	 * Uses the alternate style while suppressBorder is set. The bar starts with one status label,
	 * id -10 and empty text, and is added to this screen's own children.
	 */
	private synchronized void createBottomBar() {
		menuBar = new LayoutContainer(-70, suppressBorder ? AppConstants.bottomBarAltStyle : AppConstants.bottomBarStyle, AppConstants.bottomBarLayout, false, false);
		menuBar.headerHeight = 2;
		MultiLineTextItem di = new MultiLineTextItem(AppConstants.statusLabelType, -10, AppConstants.statusLabelStyle, "");
		menuBar.appendItem(di);
		super.appendItem(menuBar);
	}

	public final long getLastFrameMs() {
		return lastFrameMs;
	}

	public final long getFrameCount() {
		return frameCount;
	}

	/**
	 * Draws one one-pixel line per shade across the full width, ending on the last row of the top
	 * bar. With three shades and a bar at y 0 that is 30 high, the lines fall on y 27, 28 and 29.
	 */
	private void drawBlueShades(Painter painter) {
		int i = ColorPalette.BLUE_SHADES != null ? ColorPalette.BLUE_SHADES.length : 0;
		int j = footer.posY + footer.computeHeight() - getBorderHeight();
		for (int k = 0; k < i; k++) {
			painter.setColor(ColorPalette.BLUE_SHADES[k]);
			painter.drawLine(0, j, width, j);
			j++;
		}

	}

	/**
	 * Equals the number of shade colours, one row each; the second term is always zero.
	 */
	public static int getBorderHeight() {
		return ColorPalette.BLUE_SHADES.length + ColorPalette.BLUE_SHADES.length * 0;
	}

	/**
	 * The shades are drawn over the top bar right after it is painted, only with auto-retry on and
	 * the bar not expanded.
	 */
	public final void paintChild(Widget2 gf, Painter painter) {
		super.paintChild(gf, painter);
		if (footer != null && footer == gf && AppConfig.isAutoRetry() && !isTopBarExpanded())
			drawBlueShades(painter);
	}

	/**
	 * A null painter skips painting and timing and only flushes the queued menu items.
	 */
	public final synchronized void draw(Painter painter) {
		frameStartMs = System.currentTimeMillis();
		if (isReady())
			measure(width, width, height, height);
		if (painter == null) {
			flushPendingItems();
			return;
		}
		painter.setClip(0, 0, width, height);
		if (!suppressBorder) {
			painter.setColor(AppConstants.backgroundColor);
			painter.fillRect(posX, posY, width, height);
		}
		super.draw(painter);
		// The menu on top of history scrolls instead of the main list while one is open.
		if (menuBar != null && active) {
			ItemHost menuitem;
			if ((menuitem = currentHost()) != null)
				menuitem.scroll();
			else if (container != null)
				container.scroll();
			// Arrow state is rebuilt every frame, so an arrow appears only if scrollUp or
			// scrollDown was called since the previous draw.
			softKeyDrawn = false;
			leftHighlighted = false;
			rightHighlighted = false;
			if ((pendingFlags & 1) != 0) {
				leftHighlighted = true;
				drawSoftKey(painter, 3);
			}
			if ((pendingFlags & 2) != 0) {
				rightHighlighted = true;
				drawSoftKey(painter, 4);
			}
			pendingFlags = 0;
		}
		// Counted from the start of draw, so layout time is included.
		lastFrameMs = (int) (System.currentTimeMillis() - frameStartMs);
		frameCount++;
		flushPendingItems();
	}

	/**
	 * Each item is measured with its own stored margins. refreshState reads 2 during the loop and
	 * 0 afterwards, overwriting any earlier 1.
	 */
	private void flushPendingItems() {
		refreshState = 2;
		for (int i = 0; i < pendingItems.size(); i++) {
			SimpleMenuItem smenuitem;
			Widget2 gf1 = smenuitem = (SimpleMenuItem) pendingItems.elementAt(i);
			smenuitem.measure(gf1.marginLeft, gf1.marginTop, gf1.marginRight, gf1.marginBottom);
			// The shared pending menu is also flagged for a second layout pass.
			if (gf1 == KeyConstants.pendingMenu)
				KeyConstants.pendingMenu.needsLayout2 = true;
		}

		pendingItems.removeAllElements();
		refreshState = 0;
	}

	/**
	 * i is 3 for the up arrow and 4 for the down arrow. On BlackBerry the arrows are boxes at the
	 * top and bottom corners of the current menu's bounds, or the main list's; elsewhere they are
	 * drawn inside the bottom bar.
	 */
	private void drawSoftKey(Painter painter, int i) {
		if (AppConfig.getPlatform().equalsIgnoreCase("blackberry")) {
			if (i != 3 && i != 4) {
				return;
			}
			// Sizes are percentages: box width of the larger screen side, box height and arrow
			// size of width and height. At 240 by 320 and 10 percent, bbW is 32.
			bbW = Math.max(width, height) * AppConstants.bbSoftKeyWidthPercent / 100;
			bbH = height * AppConstants.bbSoftKeyHeightPercent / 100;
			int j = width * AppConstants.bbArrowWidthPercent / 100;
			int k = height * AppConstants.bbArrowHeightPercent / 100;

			int ai[] = null;
			ItemHost menuitem;
			if ((menuitem = currentHost()) != null)
				ai = menuitem.getBounds();
			else if (container != null)
				ai = container.getBounds();
			if (ai != null) {
				// Bounds are read as left, right, top, bottom: the box hugs the right edge, or the
				// left edge when right-to-left, one pixel inside.
				bbX = !AppConstants.isRtl() ? ai[1] - 1 - bbW : ai[0] + 1;
				bbTopY = ai[2] + 1;
				bbBottomY = ai[3] - 1 - bbH;
				int l = i == 3 ? bbTopY : bbBottomY;
				// The arrow is centred inside its box.
				int i1 = bbX + (bbW - j) / 2;
				int j1 = l + (bbH - k) / 2;
				// The buffer keeps its first size; setSize drops it so the next draw builds it
				// again at the new size.
				if (bbBuffer == null) {
					bbBuffer = new int[bbW * bbH];
					IconRenderer.fillArray(bbBuffer, -2134061876);
				}
				painter.drawRgb(bbBuffer, 0, bbW, bbX, l, bbW, bbH, true);
				painter.setColor(11842740);
				painter.drawRect(bbX, l, bbW, bbH);
				painter.setColor(0);
				GeoRenderUtils.drawScanLines(painter, i1, j1, j, k, i);
			} else {
				bbBottomY = -1000;
				bbTopY = -1000;
				bbX = -1000;
			}
		} else {
			int x = 0;
			int y = 0;
			if (menuBar != null) {
				// Offline mode places the arrows side by side around the bar's centre, each as
				// wide as the bar is high: the up arrow starts 5 px right of the centre and the
				// down arrow ends 5 px left of it.
				if (AppConfig.isOfflineAllowed()) {
					softKeyWidth = menuBar.height;
					softKeyHeight = menuBar.height - 4;
					leftX = menuBar.posX + menuBar.width / 2 + 5;
					leftY = menuBar.posY + 2;
					rightX = menuBar.posX + menuBar.width / 2 - softKeyWidth - 5;
					rightY = leftY;
				} else {
					// Otherwise they are stacked in the middle: with the bar at y 300, 240 wide
					// and 20 high and a 7 by 4 arrow, up sits at (116, 305) and down at (116,
					// 311).
					leftX = menuBar.posX + (menuBar.width - softKeyWidth) / 2;
					leftY = menuBar.posY + (menuBar.height - 2) / 2 - softKeyHeight;
					rightX = leftX;
					rightY = menuBar.posY + (menuBar.height + 2) / 2;
				}
				switch (i) {
				case 3:
					x = leftX;
					y = leftY;
					break;
				case 4:
					x = rightX;
					y = rightY;
					break;
				}
				// A zero or negative coordinate skips the draw and leaves softKeyDrawn false.
				if (x > 0 && y > 0) {
					painter.setColor(style.getColor((byte) 17));
					GeoRenderUtils.drawScanLines(painter, x, y, softKeyWidth, softKeyHeight, i);
					softKeyDrawn = true;
				}
			}
		}
	}

	/**
	 * Binds key code i to gf in the main list's command table, which handleInput checks before the
	 * bar's.
	 */
	public final boolean addCommand(int i, Widget2 gf) {
		return container.addCommand(i, gf);
	}

	public final void removeCommand(int i) {
		container.removeCommand(i);
	}

	/**
	 * Runs the key through handleInput and returns its result as the id, with type and code 0.
	 */
	public final HitResult itemAt(int i, int j) {
		int k = handleInput(i, j);
		return new HitResult(k, 0, 0);
	}

	/**
	 * i is the key code and j the game action. A command bound in the main list wins, then one in
	 * the bar while no menu is open; without a command, or while a menu is open, the key goes to
	 * the top menu or else the main list. An ItemBounds command answers with its action id;
	 * another kind leaves -1.
	 */
	public final int handleInput(int i, int j) {
		int k = -1;
		Widget2 gf = null;
		if (container.commands != null)
			gf = (Widget2) container.commands.get(new Integer(i));
		if (gf == null && !menuOpen && menuBar != null && menuBar.commands != null)
			gf = (Widget2) menuBar.commands.get(new Integer(i));
		if (menuOpen || gf == null) {
			if (history != null && history.size() > 0)
				k = ((Widget2[]) history.lastElement())[2].handleInput(i, j);
			else if ((k = container.handleInput(i, j)) == -1000)
				gf = container.getSelectedItem();
		} else if (gf instanceof ItemBounds)
			k = ((ItemBounds) gf).getActionId();
		// -1000 opens the command widget, the main list's selected item or the top menu as a new
		// menu. While a menu is open, -1001 or a positive id closes the top menu and is returned,
		// other values become 0: a top menu answering 5 is closed and 5 is returned.
		if (k == -1000) {
			if (gf != null)
				pushMenu((ItemHost) gf);
			else if (history != null && history.size() > 0)
				pushMenu((ItemHost) ((Widget2[]) history.lastElement())[2]);
		} else if (menuOpen)
			if (k == -1001 || k > 0)
				discard(-1);
			else
				k = 0;
		return k;
	}

	public final KeyConstants getContainer() {
		return this;
	}

	/**
	 * Creates the top bar with style i, or reloads the style of the existing one. Switching
	 * between expanded and not needs a new layout, since only an unexpanded bar takes space from
	 * the main list.
	 */
	public final LayoutContainer prepareFooter(int i, String s, boolean expand) {
		if (footer == null) {
			createTopBar(i, expand);
		} else {
			footer.loadStyle(i, true);
			if (expand && footer.headerHeight == 0 || !expand && footer.headerHeight != 0) {
				footer.headerHeight = expand ? 1 : 0;
				invalidate();
			}
		}
		return footer;
	}

	public final boolean isTopBarExpanded() {
		if (footer != null && footer.headerHeight == 1)
			return true;
		return false;
	}

	/**
	 * Builds a menu with id j and title s from the tree gc and puts it into slot i; false when the
	 * slot is unknown or a menu is open.
	 */
	public final synchronized boolean showMenu(int i, int j, String s, TreeNode gc) {
		return pushToLayer(i, buildMenu(j, s, gc));
	}

	/**
	 * j selects the slot: -71 left, -72 centre, -73 right, -74 extra; any other value returns
	 * false. Refused while a menu is open. The bar is created on first use.
	 */
	public final synchronized boolean pushToLayer(int j, Widget2 gf1) {
		if (menuOpen)
			return false;
		if (menuBar == null) {
			createBottomBar();
			refreshState = 1;
		}
		switch (j) {
		case -74:
			// Only widgets with a positive screenId are remembered for the slot; a SimpleMenuItem
			// that differs from the stored one requests a relayout.
			if (gf1.screenId > 0) {
				if (leftSlotWidget != null && gf1 != leftSlotWidget)
					menuBar.findItem(leftSlotWidget);
				if ((leftSlotWidget == null || gf1 != leftSlotWidget) && (gf1 instanceof SimpleMenuItem))
					refreshState = 1;
				leftSlotWidget = gf1;
			}
			menuBar.appendItem(gf1);
			if (!leftSlotDisabled)
				menuBar.addCommand(KeyConstants.leftSlot, gf1);
			break;
		case -71:
			if (gf1.screenId > 0) {
				if (leftWidget != null && gf1 != leftWidget)
					menuBar.findItem(leftWidget);
				if ((leftWidget == null || gf1 != leftWidget) && (gf1 instanceof SimpleMenuItem))
					refreshState = 1;
				leftWidget = gf1;
			}
			menuBar.appendItem(gf1);
			if (!leftCodeDisabled)
				menuBar.addCommand(KeyConstants.leftCode, gf1);
			break;
		case -72:
			if (gf1.screenId > 0) {
				if (centerWidget != null && gf1 != centerWidget)
					menuBar.findItem(centerWidget);
				if ((centerWidget == null || gf1 != centerWidget) && (gf1 instanceof SimpleMenuItem))
					refreshState = 1;
				centerWidget = gf1;
			} else if (menuBar.containsItem(gf1))
				try {
					// A centre widget without a positive id that the bar already holds gets icons
					// loaded when the held copy is floating and has none; a failed cast or lookup
					// is ignored.
					SimpleMenuItem smenuitem = (SimpleMenuItem) menuBar.findChild(gf1.screenId);
					if (smenuitem.floating && smenuitem.icons == null)
						((SimpleMenuItem) gf1).loadIcons((String[]) null);
				} catch (Exception exception) {
				}
			LayoutNode rulenode = AppConstants.getInstance().getLayout(AppConstants.bottomBarStyle);
			LayoutNode rulenode1 = AppConstants.getInstance().getLayout(AppConstants.menuStyle);
			// the centre item is sized to the tallest centred item of the bar
			int k = gf1.computeHeight();
			for (int i1 = 0; i1 < menuBar.itemCount(); i1++) {
				Widget2 gf2;
				if ((gf2 = menuBar.getItemAt(i1)).mode == 3) {
					int j1;
					if ((j1 = gf2.computeHeight()) > k)
						k = j1;
				}
			}

			// When the tallest centred item beats the menu line height, that height sets the band,
			// else the bar's line height does; insets, four menu layout attributes and twice the
			// style's secondary size are added.
			boolean flag = k > rulenode1.getLineHeight();
			int l = (flag ? k : rulenode.getLineHeight()) + menuBar.getTopInset() + menuBar.getBottomInset() + rulenode1.getAttribute((byte) 8) + rulenode1.getAttribute((byte) 4) + rulenode1.getAttribute((byte) 10) + rulenode1.getAttribute((byte) 6);
			if (rulenode1.getStyle() != null)
				l += 2 * rulenode1.getStyle().secondarySize;
			// The item is centred across the width and vertically within a band of height l at the
			// screen bottom. At width 240, height 320, an item 60 by 20 and l 30: x is 90 and y is
			// 320 - 5 - 20 = 295.
			int k1 = (width - gf1.computeWidth()) / 2;
			int l1 = height - (l - gf1.computeHeight()) / 2 - gf1.computeHeight();
			menuBar.addItemAt(gf1, k1, l1, (byte) 3);
			// A taller band re-centres every centred item, not only the new one, so they stay
			// aligned.
			if (flag) {
				for (int i2 = 0; i2 < menuBar.itemCount(); i2++) {
					Widget2 gf3;
					if ((gf3 = menuBar.getItemAt(i2)).mode == 3)
						gf3.posY = height - (l - gf3.computeHeight()) / 2 - gf3.computeHeight();
				}

			}
			if (!centerDisabled)
				menuBar.addCommand(KeyConstants.centerCode, gf1);
			break;

		case -73:
			if (gf1.screenId > 0) {
				if (rightWidget != null && gf1 != rightWidget)
					menuBar.findItem(rightWidget);
				if ((rightWidget == null || gf1 != rightWidget) && (gf1 instanceof SimpleMenuItem))
					refreshState = 1;
				rightWidget = gf1;
			}
			menuBar.appendItem(gf1);
			if (!rightDisabled)
				menuBar.addCommand(KeyConstants.rightCode, gf1);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Clears menus, history and soft keys and puts container back as the only child. leftSlotWidget
	 * and leftSlotDisabled are kept. The shared pendingMenu is collapsed but not cleared.
	 */
	public final synchronized void clear() {
		container.clearItems();
		container.maxPerColumn = 4;
		if (container.commands != null)
			container.commands.clear();
		container.dragging = false;
		container.scrollable = true;
		footer = null;
		menuBar = null;
		centerDisabled = false;
		rightDisabled = false;
		leftCodeDisabled = false;
		leftWidget = null;
		centerWidget = null;
		rightWidget = null;
		if (KeyConstants.pendingMenu != null)
			KeyConstants.pendingMenu.resetScroll();
		menuOpen = false;
		// saveMenu creates a new stack on demand, and every reader of history checks for null.
		history = null;
		active = true;
		suppressBorder = false;
		// With the bar already null, setSize here only sets the size again, drops the BlackBerry
		// buffer and marks a refresh.
		setSize(width, height);
		// Removes the bars from the child list before the main list is re-added.
		super.clearItems();
		super.appendItem(container);
		invalidate();
		refreshState = 1;
	}

	/**
	 * Also flags every bar item for a second layout pass and drops the BlackBerry box buffer.
	 */
	public final void setSize(int i, int j) {
		super.setSize(i, j);
		refreshState = 1;
		applyItemFlag(true);
		bbBuffer = null;
	}

	/**
	 * Items that are not SimpleMenuItem are skipped through the caught cast exception.
	 */
	private void applyItemFlag(boolean flag) {
		if (menuBar != null)
			for (int i = 0; i < menuBar.itemCount(); i++)
				try {
					((SimpleMenuItem) menuBar.getItemAt(i)).needsLayout2 = flag;
				} catch (Exception exception) {
				}
	}

	/**
	 * Opens menuitem as a menu that takes the selection and stops main-list scrolling.
	 */
	public final synchronized void pushMenu(ItemHost menuitem) {
		show(menuitem, true);
	}

	/**
	 * Ignored while another menu is open. Pushes menuitem on history, activates the stored slot
	 * widgets, then lets the host fill the slots: primary item left, alternate item right, and its
	 * option data as a dropdown (id -1999) in the centre with its option index preselected.
	 */
	public final synchronized void show(ItemHost menuitem, boolean flag) {
		if (menuOpen)
			return;
		saveMenu(menuitem, flag);
		if (leftWidget != null)
			leftWidget.activate();
		if (centerWidget != null && menuitem != centerWidget)
			centerWidget.activate();
		if (rightWidget != null)
			rightWidget.activate();
		if (menuBar == null && (menuitem.getPrimaryItem() != null || menuitem.getAltItem() != null || menuitem.getOptionData() != null))
			createBottomBar();
		if (menuBar != null) {
			if (menuitem.getPrimaryItem() != null)
				pushToLayer(-71, menuitem.getPrimaryItem());
			if (menuitem.getAltItem() != null)
				pushToLayer(-73, menuitem.getAltItem());
			if (menuitem.getOptionData() != null) {
				SimpleMenuItem dropdownitem = createMenu(-1999, "", menuitem.getOptionData(), AppConstants.menuType, AppConstants.menuStyle, 0, true, menuitem.getMenuIcon(true), (Widget2) menuitem);
				int i;
				if ((i = menuitem.getOptionIndex()) > -1)
					dropdownitem.notifyChildren(i);
				pushToLayer(-72, dropdownitem);
			}
		}
		// Set last, because pushToLayer refuses every call while menuOpen is true.
		menuOpen = true;
	}

	/**
	 * i is -1 to pop the newest entry, or a screenId to remove the newest entry whose menu has
	 * that id. For an entry from the main list, the item selected before is selected again, or
	 * else the menu gets its focused style if it is still in the list.
	 */
	public final synchronized void discard(int i) {
		if (history != null && history.size() > 0) {
			Widget2[] aconstants = null;
			if (i == -1) {
				aconstants = ((Widget2[]) history.lastElement());
				history.removeElementAt(history.size() - 1);
			} else {
				aconstants = findStackEntry(i);
			}
			if (aconstants != null && aconstants[0] != null)
				if (aconstants[1] != null)
					container.selectById(aconstants[1].screenId);
				else if (container.containsItem(aconstants[2]))
					aconstants[2].useFocusedStyle();
		}
		Widget2 gf;
		// With the stack empty the list scrolls again; if the new top is a modal SimpleMenuItem,
		// the method stops here and menuOpen stays true.
		if (history == null || history.size() == 0) {
			container.scrollable = true;
		} else if ((gf = ((Widget2[]) history.lastElement())[2]) instanceof SimpleMenuItem)
			if (((SimpleMenuItem) gf).modal)
				return;
		// Each slot widget is deactivated in its own try, so a null or non-SimpleMenuItem slot
		// does not stop the others; a widget not already flagged for layout requests a refresh.
		menuOpen = false;
		container.dragging = false;
		try {
			leftWidget.deactivate();
			if (!((SimpleMenuItem) leftWidget).needsLayout2)
				refreshState = 1;
		} catch (Exception exception) {
		}
		try {
			centerWidget.deactivate();
			if (!((SimpleMenuItem) centerWidget).needsLayout2)
				refreshState = 1;
		} catch (Exception exception1) {
		}
		try {
			rightWidget.deactivate();
			if (!((SimpleMenuItem) rightWidget).needsLayout2)
				refreshState = 1;
		} catch (Exception exception2) {
		}
		if (menuBar == null && (leftWidget != null || centerWidget != null || rightWidget != null))
			createBottomBar();
		// The bar is rebuilt from its layout and the stored slot widgets are placed again, which
		// pushToLayer allows only because menuOpen was cleared above.
		if (menuBar != null) {
			invalidate();
			menuBar.loadLayout(AppConstants.bottomBarLayout);
			menuBar.findItemById(-71);
			menuBar.findItemById(-73);
			menuBar.findItemById(-72);
			if (leftWidget != null)
				pushToLayer(-71, leftWidget);
			if (centerWidget != null)
				pushToLayer(-72, centerWidget);
			if (rightWidget != null)
				pushToLayer(-73, rightWidget);
		}
	}

	/**
	 * Searches newest to oldest and removes the first entry whose menu has screenId i; null when
	 * none matches or no stack exists.
	 */
	private Widget2[] findStackEntry(int i) {
		if (history != null) {
			for (int j = history.size() - 1; j >= 0; j--) {
				Widget2[] aconstants;
				if ((aconstants = (Widget2[]) history.elementAt(j))[2] != null && aconstants[2].screenId == i) {
					history.removeElementAt(j);
					return aconstants;
				}
			}

		}
		return null;
	}

	/**
	 * Records widget on history without selecting it, locking list scrolling or marking a menu
	 * open.
	 */
	public final synchronized void appendHost(ItemHost widget) {
		saveMenu(widget, true);
	}

	/**
	 * The entry keeps the list and its selected item only when menuitem is in the main list, so
	 * discard can restore the selection. flag selects menuitem there and stops list scrolling.
	 * Null is ignored.
	 */
	public final synchronized void saveMenu(ItemHost menuitem, boolean flag) {
		if (menuitem != null) {
			if (history == null)
				history = new Vector();
			if (container != null && container.containsItem((Widget2) menuitem)) {
				history.addElement(new Widget2[] { container, container.getSelectedItem(), (Widget2) menuitem });
				if (flag)
					container.selectItem((Widget2) menuitem);
			} else {
				history.addElement(new Widget2[] { null, null, (Widget2) menuitem });
			}
			if (flag)
				container.scrollable = false;
		}
	}

	/**
	 * Newest menu on history, or null when none.
	 */
	public final ItemHost currentHost() {
		if (history != null && history.size() != 0)
			return (ItemHost) ((Widget2[]) history.lastElement())[2];
		else
			return null;
	}

	/**
	 * Requests the up arrow for the next draw only.
	 */
	public final void scrollUp() {
		markLeftPending();
	}

	/**
	 * Requests the down arrow for the next draw only.
	 */
	public final void scrollDown() {
		markRightPending();
	}

	/**
	 * hasPending reports work until the next measure or flush resets this.
	 */
	public final void markDirty() {
		refreshState = 1;
	}

	/**
	 * i to l are stored as margins; j serves as the width budget and l as the height budget, as
	 * draw passes width, width, height, height. Insets are subtracted first.
	 */
	public final synchronized void measure(int i, int j, int k, int l) {
		marginLeft = i;
		marginTop = j;
		marginRight = k;
		marginBottom = l;
		int i1 = getLeftInset();
		int j1 = getRightInset();
		int k1 = getTopInset();
		int l1 = getBottomInset();
		int i2 = j - (i1 + j1);
		int j2 = l - (k1 + l1);
		int k2 = 0;
		int l2 = 0;
		if (footer != null) {
			footer.posX = i1;
			footer.posY = k1;
			footer.width = i2;
			// Layout flag 2 gives the top bar a height of attribute 3 percent of the free height:
			// 300 free and 10 gives 30.
			if (footer.layout.getFlag((byte) 2) == 1) {
				LayoutContainer layoutcontainer = footer;
				layoutcontainer.height = j2 * layoutcontainer.layout.getAttribute((byte) 3) / 100;
				layoutcontainer = footer;
				layoutcontainer.measure(layoutcontainer.width, layoutcontainer.width, layoutcontainer.height, layoutcontainer.height);
			} else {
				LayoutContainer layoutcontainer1 = footer;
				layoutcontainer1.measure(layoutcontainer1.width, layoutcontainer1.width, k, j2);
			}
			// Only an unexpanded top bar takes its height from the main list.
			if (footer.headerHeight == 0)
				k2 = footer.height;
		}
		if (menuBar != null) {
			menuBar.posX = i1;
			menuBar.width = i2;
			LayoutContainer layoutcontainer2 = menuBar;
			layoutcontainer2.measure(layoutcontainer2.width, layoutcontainer2.width, k, j2);
			layoutcontainer2 = menuBar;
			// Moves the bottom bar so its lower edge rests on the bottom inset.
			layoutcontainer2.translateY(height - l1 - (layoutcontainer2.posY + layoutcontainer2.height));
			l2 = menuBar.height;
		}
		// The main list fills the gap: with height 320, no insets, top bar 30 and bottom bar 40,
		// it starts at y 30 and is 250 high.
		container.posX = i1;
		container.posY = k1 + k2;
		container.width = i2;
		container.height = j2 - k2 - l2;
		LayoutContainer layoutcontainer3 = container;
		layoutcontainer3.measure(layoutcontainer3.width, layoutcontainer3.width, layoutcontainer3.height, layoutcontainer3.height);
		// The bar is measured again now that the list height is known.
		if (menuBar != null) {
			LayoutContainer layoutcontainer4 = menuBar;
			layoutcontainer4.measure(layoutcontainer4.width, layoutcontainer4.width, container.height, container.height);
		}
		// Clears all layout flags and tells bar items their second pass is done.
		layoutDone = true;
		needsLayout = false;
		refreshState = 0;
		applyItemFlag(false);
	}

	/**
	 * Builds a menu from gc, stores it as the shared pending menu and places it in the left slot;
	 * while a menu is open the placement is refused but the menu is still stored.
	 */
	public final synchronized void updateMenu(int i, String s, TreeNode gc) {
		KeyConstants.pendingMenu = buildMenu(i, s, gc);
		if (KeyConstants.pendingMenu != null) {
			pushToLayer(-71, KeyConstants.pendingMenu);
			KeyConstants.pendingMenu.getActionId();
		}
	}

	public static void clearPendingMenu() {
		KeyConstants.pendingMenu = null;
	}

	/**
	 * Deactivates the pending menu and puts it back in the left slot; false when none is stored or
	 * a menu is open.
	 */
	public final synchronized boolean dismissPendingMenu() {
		if (KeyConstants.pendingMenu != null) {
			KeyConstants.pendingMenu.deactivate();
			return pushToLayer(-71, KeyConstants.pendingMenu);
		} else {
			return false;
		}
	}

	/**
	 * True only when the shared pending menu is this screen's left slot widget and still in the
	 * bar.
	 */
	public final synchronized boolean isMenuOpen() {
		if (KeyConstants.pendingMenu != null && leftWidget == KeyConstants.pendingMenu && menuBar != null && menuBar.containsItem(KeyConstants.pendingMenu))
			return true;
		else
			return false;
	}

	/**
	 * Collects bar items with screenId i, each followed by the matches collectItems finds inside
	 * it; null when nothing matches.
	 */
	public final synchronized Widget2[] findAll(int i) {
		Vector vector = null;
		Widget2[] aconstants = null;
		vector = new Vector();
		if (menuBar != null)
			for (int j = 0; j < menuBar.itemCount(); j++) {
				Widget2 gf;
				if ((gf = menuBar.getItemAt(j)) != null) {
					if (gf.screenId == i)
						vector.addElement(gf);
					if (gf instanceof SimpleMenuItem) {
						Widget2 aconstants1[] = ((SimpleMenuItem) gf).collectItems(i);
						if (aconstants1 != null) {
							for (int k = 0; k < aconstants1.length; k++)
								vector.addElement(aconstants1[k]);

						}
					}
				}
			}

		if (vector.size() == 0)
			return null;
		aconstants = new Widget2[vector.size()];
		try {
			vector.copyInto(aconstants);
		} catch (Exception exception) {
		}
		return aconstants;
	}

	public final void markLeftPending() {
		pendingFlags |= 1;
	}

	public final void markRightPending() {
		pendingFlags |= 2;
	}

	/**
	 * Handles a press at x i, y j and returns id, type and code. Checks in turn: BlackBerry arrow
	 * boxes, the left and right thirds of the bar through softKeyAt, then the open menu, or with
	 * none open the bar and then the main list. Arrow hits send stateOne with action 1 or stateTwo
	 * with action 6, return type -4 and record pressedKey.
	 */
	public final HitResult findTarget(int i, int j) {
		Widget2 gf = null;
		int k = -1;
		int l = 0;
		int i1 = -1;
		if (AppConfig.getPlatform().equalsIgnoreCase("blackberry"))
			if (leftHighlighted && i > bbX && i < bbX + bbW && j > bbTopY && j < bbTopY + bbH) {
				int k1;
				int l1 = k1 = handleInput(UnitSettings.stateOne, 1);
				pressedKey = 1;
				return new HitResult(l1, -4, k1);
			}
			else if (rightHighlighted && i > bbX && i < bbX + bbW && j > bbBottomY && j < bbBottomY + bbH) {
				int i2;
				int j2 = i2 = handleInput(UnitSettings.stateTwo, 6);
				pressedKey = 2;
				return new HitResult(j2, -4, i2);
			}
		int k2;
		// The centre code is left out here so centre taps go through the hit tests below.
		if ((k2 = softKeyAt(i, j)) != 0 && k2 != KeyConstants.centerCode) {
			int i3;
			int j3 = i3 = handleInput(k2, 0);
			return new HitResult(j3, j3, i3);
		}
		if (menuOpen && history != null && history.size() > 0) {
			gf = ((Widget2[]) history.lastElement())[2];
			// Above the bar the touch goes to the top menu. A miss (code -1) on a menu that is not
			// a TimedItem sends it the right soft key code; a TimedItem with a positive id returns
			// that id at once.
			if (menuBar != null && j < height - menuBar.height) {
				HitResult hitresult;
				k = (hitresult = gf.findTarget(i, j)).id;
				if ((i1 = hitresult.code) == -1) {
					if (!(gf instanceof TimedItem)) {
						k = i1 = gf.handleInput(KeyConstants.rightCode, 0);
					} else if (k > 0) {
						HitResult hitresult1 = new HitResult(k, 0, k);
						return hitresult1;
					}
				} else {
					hitWidget = gf;
				}
			} else if (k2 != 0) {
				k = i1 = gf.handleInput(k2, 0);
				hitWidget = gf;
			} else if (softKeyDrawn && menuBar.findTarget(i, j).type == -4) {
				hitWidget = menuBar;
				// Here the arrow test checks x and only that y lies within the bar, while the
				// no-menu case below checks the full arrow box.
				if (leftHighlighted && i >= leftX && i <= leftX + softKeyWidth && j >= menuBar.posY) {
					l = -4;
					pressedKey = 1;
					k = i1 = handleInput(UnitSettings.stateOne, 1);
				} else if (rightHighlighted && i >= rightX && i <= rightX + softKeyWidth && j >= menuBar.posY) {
					l = -4;
					pressedKey = 2;
					k = i1 = handleInput(UnitSettings.stateTwo, 6);
				} else {
					HitResult hitresult2 = new HitResult(-1, 0, 0);
					return hitresult2;
				}
			} else {
				HitResult hitresult3 = new HitResult(-1, 0, 0);
				return hitresult3;
			}
		} else if (menuBar != null && container != null && !menuOpen) {
			HitResult hitresult4;
			// With no menu open the bar is tested first; a hit on its arrow area resolves against
			// the exact arrow boxes, and other bar hits return the child's id and code.
			if ((hitresult4 = menuBar.findTarget(i, j)).code != -1) {
				if (softKeyDrawn && hitresult4.type == -4) {
					hitWidget = menuBar;
					if (leftHighlighted && i >= leftX && i <= leftX + softKeyWidth && j >= leftY && j <= leftY + softKeyHeight) {
						l = -4;
						pressedKey = 1;
						k = i1 = handleInput(UnitSettings.stateOne, 1);
					} else if (rightHighlighted && i >= rightX && i <= rightX + softKeyWidth && j >= rightY && j <= rightY + softKeyHeight) {
						l = -4;
						pressedKey = 2;
						k = i1 = handleInput(UnitSettings.stateTwo, 6);
					} else {
						HitResult hitresult5 = new HitResult(-1, 0, 0);
						return hitresult5;
					}
				} else if (hitresult4.id >= 0) {
					k = hitresult4.id;
					i1 = hitresult4.code;
					gf = menuBar.findChild(k);
					hitWidget = gf;
				}
			} else if ((hitresult4 = container.findTarget(i, j)).code != -1 && hitresult4.code != 0 && hitresult4.type != -2) {
				// A list hit counts only with a code other than -1 and 0 and a type other than -2;
				// its code also becomes the id.
				k = i1 = hitresult4.code;
				gf = container.findChild(hitresult4.id);
				hitWidget = gf;
			} else if (hitresult4.type == -3) {
				// Type -3 is returned as is, skipping the menu handling below.
				int k3 = hitresult4.id;
				int l3 = hitresult4.code;
				l = -3;
				gf = container.findChild(hitresult4.id);
				hitWidget = gf;
				HitResult hitresult6 = new HitResult(k3, l, l3);
				return hitresult6;
			} else {
				HitResult hitresult7 = new HitResult(-1, 0, 0);
				return hitresult7;
			}
		} else {
			HitResult hitresult8 = new HitResult(-1, 0, 0);
			return hitresult8;
		}
		// Same result rules as handleInput: -1000 opens a menu, and with a menu open -1001 or a
		// positive code closes the top one while anything else becomes 0.
		if (i1 == -1000) {
			if (gf != null) {
				pushMenu((ItemHost) gf);
				k = i1;
			} else if (history != null && history.size() > 0) {
				pushMenu((ItemHost) ((Widget2[]) history.lastElement())[2]);
				k = i1;
			}
		} else if (menuOpen) {
			if (i1 == -1001 || i1 > 0)
				discard(-1);
			else
				i1 = k = 0;
		}
		HitResult hitresult9 = new HitResult(k, l, i1);
		return hitresult9;
	}

	/**
	 * Splits the bottom bar into thirds. At width 240 the thirds are 80 wide. x 1..80 maps to the
	 * left code (the right code when right-to-left) and x 161..240 to the other one. The middle third
	 * maps to the centre code only while no soft arrow is drawn. Above the bar the result is 0.
	 */
	private int softKeyAt(int i, int j) {
		int code = 0;
		if (menuBar == null)
			return code;
		int k = menuBar.computeWidth();
		int l = menuBar.height;
		int i1 = k / 3;
		boolean flag1 = !AppConstants.isRtl();
		if (j > computeHeight() - l) {
			if (i > 0 && i <= i1)
				code = flag1 ? KeyConstants.leftCode : KeyConstants.rightCode;
			else if (i > i1 * 2 && i <= k)
				code = flag1 ? KeyConstants.rightCode : KeyConstants.leftCode;
			else if (!softKeyDrawn)
				code = KeyConstants.centerCode;
		}
		return code;
	}

	/**
	 * Handles a drag or hold at x i, y j for the earlier press result. Over a drawn BlackBerry box
	 * or soft arrow it schedules a callback on EventDispatcher after 200 ms.
	 */
	public final HitResult dragAt(int i, int j, HitResult hitresult) {
		int k = hitresult.id;
		int l = hitresult.type;
		int i1 = hitresult.code;
		if (AppConfig.getPlatform().equalsIgnoreCase("blackberry") && i > bbX && i < bbX + bbW)
			if (leftHighlighted && j > bbTopY && j < bbTopY + bbH || rightHighlighted && j > bbBottomY && j < bbBottomY + bbH) {
				EventDispatcher.getInstance().schedule(this, 200, -1);
				return hitresult;
			}
		Widget2 gf = null;
		// Looks up the bar's centre command, or the extra-slot command for type -3 hits.
		if (menuBar != null && menuBar.commands != null) {
			if (hitresult.type != -3)
				gf = (Widget2) menuBar.commands.get(new Integer(KeyConstants.centerCode));
			else
				gf = (Widget2) menuBar.commands.get(new Integer(KeyConstants.leftSlot));
		}
		// That command takes over when the hit is type -3 or carries a real code (not -1001, -1 or
		// 0, type not -2): id and code become its action id and type 0. A command that is not
		// ItemBounds gives all zeros.
		if (gf != null && (l == -3 || i1 != -1001 && i1 != -1 && i1 != 0 && l != -2))
			try {
				i1 = ((ItemBounds) gf).getActionId();
				l = k = 0;
				k = i1;
				if (hitresult.type == -3) {
					findChildAt(i, j);
				}
			} catch (ClassCastException classcastexception) {
				k = i1 = l = 0;
			}
		else if (menuBar != null && j > height - menuBar.height)
			if (leftHighlighted && i >= leftX && i <= leftX + softKeyWidth && j >= leftY && j <= leftY + softKeyHeight || rightHighlighted && i >= rightX && i <= rightX + softKeyWidth && j >= rightY && j <= rightY + softKeyHeight)
				EventDispatcher.getInstance().schedule(this, 200, -1);
		// As in handleInput, -1000 opens a menu; while one is open, -1001 closes the top one and
		// any other code turns id and code into -1.
		if (i1 == -1000) {
			if (gf != null)
				pushMenu((ItemHost) gf);
			else if (history != null && history.size() > 0)
				pushMenu((ItemHost) ((Widget2[]) history.lastElement())[2]);
		} else if (menuOpen)
			if (i1 == -1001)
				discard(-1);
			else
				k = i1 = -1;
		if (k != -1)
			hitWidget = gf;
		HitResult hitresult1 = new HitResult(k, l, i1);
		return hitresult1;
	}

	/**
	 * Cancels scheduled callbacks, forgets the pressed widget and asks the widget with the pressed
	 * id, looked up in the list, top bar and bottom bar in that order, for its touch info; null
	 * when none matches.
	 */
	public final HitResult releaseAt(int i, int j, HitResult hitresult) {
		HitResult hitresult1 = null;
		hitWidget = null;
		EventDispatcher.getInstance().cancel(this);
		Widget2 gf = null;
		if ((gf = container.findChild(hitresult.id)) == null && footer != null)
			gf = footer.findChild(hitresult.id);
		if (gf == null && menuBar != null)
			gf = menuBar.findChild(hitresult.id);
		if (gf != null)
			hitresult1 = gf.getTouchInfo(i, j);
		return hitresult1;
	}

	/**
	 * Forwards to the widget from the last press or drag; null after release or before any hit.
	 */
	public final HitResult findChildAt(int i, int j) {
		if (hitWidget != null)
			return hitWidget.findChildAt(i, j);
		else
			return null;
	}

	/** Ticks the widgets (isInteractive); true when one changed or a repaint or a pending menu measure is outstanding. */
	public final boolean hasPending() {
		return isInteractive() | refreshState != 0 || pendingItems.size() > 0;
	}

	/** True while a menu is open over the screen. */
	public final boolean isBusy() {
		return menuOpen;
	}

	/** Soft keys stop drawing while paused. */
	public final void setPaused(boolean paused) {
		active = !paused;
	}

	/** Moves the main list's children vertically by offset pixels. */
	public final void moveBy(int offset) {
		container.moveChildren(offset);
	}

	public final int count() {
		return 3;
	}

	/**
	 * Replays the last arrow touch and repaints the game canvas. pressedKey keeps its value, so
	 * every call repeats the same arrow; before any arrow touch it does nothing.
	 */
	public final void reset() {
		if (pressedKey == 1) {
			handleInput(UnitSettings.stateOne, 1);
			((Canvas) MainScreenManager.getGameState()).repaint();
		} else if (pressedKey == 2) {
			handleInput(UnitSettings.stateTwo, 6);
			((Canvas) MainScreenManager.getGameState()).repaint();
		}
	}

	/**
	 * Top-level menu with default type and style, depth 0, not floating, no icon and no parent.
	 */
	private SimpleMenuItem buildMenu(int i, String s, TreeNode gc) {
		return createMenu(i, s, gc, AppConstants.menuType, AppConstants.menuStyle, 0, false, null, null);
	}

	/**
	 * Creates a SimpleMenuItem and fills it from the tree gc.
	 */
	public final SimpleMenuItem createMenu(int i, String s, TreeNode gc, int j, int k, int l, boolean flag, String s1, Widget2 gf) {
		SimpleMenuItem smenuitem;
		fillMenu(smenuitem = new SimpleMenuItem(j, i, s, k, flag, s1, gf, l), i, gc);
		return ( smenuitem);
	}

	/**
	 * Adds one entry per child of gc. Nodes with children become nested menus at depth plus one,
	 * sharing floating and parent2; leaves with ids 6001 to 6004 become ColorBar entries and other
	 * leaves text items.
	 */
	public final void fillMenu(SimpleMenuItem smenuitem, int i, TreeNode gc) {
		for (int j = 0; j < gc.getChildCount(); j++) {
			int k;
			MultiLineTextItem mltitem;
			// Default id is parent id times 10 plus index, so the third child of menu 7 gets 72;
			// an Integer value on the node replaces it.
			k = i * 10 + j;
			TreeNode gc1;
			if ((gc1 = gc.getChild(j)) != null && gc1.value != null && (gc1.value instanceof Integer))
				k = ((Integer) gc1.value).intValue();
			if (gc1.getChildCount() == 0) {
				if (k >= 6001 && k <= 6004) {
					mltitem = new ColorBar(k, gc1.name);
				} else {
					mltitem = new MultiLineTextItem(k, AppConstants.menuItemStyle, gc1.name, gc1.value, true);
					mltitem.loadLayout(0);
				}
			} else {
				mltitem = createMenu(k, gc1.name, gc1, 0, AppConstants.menuItemStyle, smenuitem.depth + 1, smenuitem.floating, null, smenuitem.parent2);
			}
			if (mltitem != null)
				smenuitem.addItem(mltitem);
		}
	}
	

}
