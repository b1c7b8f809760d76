/*
 * Builds and updates one form screen by wrapping a FormCore: the add methods construct label,
 * input, combo, menu, message and widget items and pass them to the core, and the lookup and
 * update methods find items by numeric id. Counted adds return a running position from itemCount,
 * and uncounted adds return -1. Menus are built recursively from MenuItem trees and handed to the
 * core under negative slot codes. Fixed ids mark the overlay items: 2000 and 1999 for messages,
 * 2001 for the status bar and 2002 for the banner. refresh re-adds the overlays, hasPendingUpdate
 * expires the timed message against deadline, and paint draws through the core.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FormScreen
{
	/**
	 * The wrapped core; it owns the content list, title bar, menu list and background holder that
	 * every method here reads or changes.
	 */
	private final FormCore screen;
	/**
	 * Position counter for counted adds. Uncounted adds do not change it, and removals never lower
	 * it.
	 */
	private int itemCount = 0;
	/**
	 * One banner shared by every FormScreen instance. refresh re-adds it and paint updates it
	 * while bannerVisible is set.
	 */
	private static Banner banner = new Banner();
	/**
	 * Image path for the title icon item 2006. setTitleBar builds a new icon from it each time the
	 * title is rebuilt.
	 */
	private String titleIcon = "notifications/ledgray.png";
	private boolean bannerVisible = false;
	/**
	 * Absolute time in epoch milliseconds after which hasPendingUpdate drops message 2000; -1
	 * means the message has no expiry.
	 */
	private long deadline = -1L;
	/**
	 * Seeded at construction, so the first unforced refreshIfDue only acts after 15 seconds have
	 * passed.
	 */
	public long lastRefresh;
	/**
	 * Static, so the one-second throttle on session refreshes in hasPendingUpdate is shared by all
	 * instances.
	 */
	public static long lastCheck;
	/**
	 * Title spacer with id 2011, created once and reused. Its width is taken from the icon only at
	 * creation.
	 */
	private ListItem emptyTitleItem;
	/**
	 * Cached status bar; showMainMenuBar replaces it only when the expand setting changes.
	 */
	private TrafficStatusBar mainMenu = null;

	public FormScreen(String title, int id, int height)
	{
		// The core gets the style name "form" along with the caller's title, id and height.
		this.screen = new FormCore(title, "form", id, height);
		this.lastRefresh = System.currentTimeMillis();
	}

	/**
	 * Adds the item to the core, then returns the counter before incrementing it when add is true,
	 * or -1 when it is false. Example: after three counted adds the next counted add returns 3 and
	 * leaves the counter at 4.
	 */
	private int addItem(Alert item, boolean add)
	{
		this.screen.addItem(item);
		if (add) return itemCount++;
		return -1;
	}

	/**
	 * Public form of the same rule for FormItem arguments; createPanel uses it with add false.
	 */
	public final int addItem(FormItem item, boolean add)
	{
		this.screen.addItem(item);
		if (add) return itemCount++;
		return -1;
	}

	public final int addText(int id, String text, String class_)
	{
		return addItem(new ImageButton(text, id, class_), true);
	}

	public final int addText(int id, String text, String class_, String prop)
	{
		return addItem(new ImageButton(text, id, class_, prop), true);
	}

	public final int addTextBox(int id, String text, String class_, String clazz, boolean checked)
	{
		return addItem(new CheckBoxItem(id, text, class_, clazz, checked), true);
	}

	/**
	 * Finds the id in the content list, then the title bar, then the menu list, and returns the
	 * checked state only when the item is a CheckBoxItem. A missing item or an item of another
	 * type gives 0.
	 */
	public final int getTextBoxValue(int id)
	{
		Alert item;
		if ((item = getItem(id)) != null && item instanceof CheckBoxItem) return ((CheckBoxItem)item).getChecked();
		return 0;
	}

	public final int addInputField(int id, String label, MenuItem item, String prop, String class_)
	{
		// Uses position 0, the caller's two style names and central false.
		return addInputFieldAt(id, label, item, 0, prop, class_, false);
	}

	public final int addInputField(int id, String label, MenuItem item, int checked)
	{
		return addInputField(id, label, item, checked, false);
	}

	public final int addInputField(int id, String label, MenuItem item, int mode, boolean password)
	{
		// Always uses position 0 and the default styles center-button and textbox; the password
		// flag becomes the central argument.
		return addInputFieldAt(id, label, item, 0, "center-button", "textbox", password);
	}

	/**
	 * Passes mode to the seven-argument overload in the position slot, and central is always
	 * false.
	 */
	private int addInputFieldAt(int id, String label, MenuItem item, int position, int mode, String property, String property2)
	{
		return addInputFieldAt(id, label, item, mode, property, property2, false);
	}

	/**
	 * Shared builder for input fields. A non-empty label first adds an uncounted ListItem with id
	 * -id and style max-width, and the field's two styles are then replaced by center-filling-row
	 * and big-textbox. Example: id 5 with label "Name" adds label item -5 and then counts only the
	 * choice.
	 */
	private int addInputFieldAt(int id, String label, MenuItem item, int position, String property, String property2, boolean central)
	{
		ListItem item2 = null;
		if (label != null && label.length() > 0)
		{
			(item2 = new ListItem(0 - id, "label", label)).setStyle("max-width");
			this.addItem(item2, false);
			property = "center-filling-row";
			property2 = "big-textbox";
		}

		// The choice shows item.label as its text and gets item.value as its value; only the
		// choice is counted.
		BaseChoice menu;
		(menu = new BaseChoice(id, label, position, item.label, 100, property2, central)).setValue(item.value);
		menu.setStyle(property);
		// Links the caption item to the choice; with no label, labelItem keeps its default.
		if (item2 != null) menu.labelItem = item2;
		return this.addItem(menu, true);
	}

	public final int addInputField(int id, String label, MenuItem item)
	{
		return this.addInputFieldTyped(id, label, item, "center-button", "textbox");
	}

	public final int addInputFieldTyped(int id, String label, MenuItem item, String property, String property2)
	{
		// Through the chain above, the value 2 ends up as the BaseChoice position argument.
		return this.addInputFieldAt(id, label, item, 0, 2, property, property2);
	}

	public final int addInputFieldTyped(int id, String label, MenuItem item, int checked)
	{
		// Traced: 3 reaches BaseChoice as the position, and checked does not reach it.
		return this.addInputFieldAt(id, label, item, checked, 3, "center-button", "textbox");
	}

	public final int addLabel(int id, String label)
	{
		return this.addLabel(id, "label", label);
	}

	/**
	 * Labels are never counted, so every overload returns -1.
	 */
	public final int addLabel(int id, String type, String label)
	{
		this.addItem(new ListItem("label", id, type, label), false);
		return -1;
	}

	public final int addLabelStyled(int id, String clazz, String text, String property, int mode)
	{
		ListItem item;
		(item = new ListItem(clazz, id, text, property)).mode = mode;
		this.addItem(item, false);
		return -1;
	}

	public final int addLabelStyled(int id, String clazz, String prop, String prop3)
	{
		// prop becomes the first constructor argument and clazz the third, unlike the order in the
		// parameter list.
		this.addItem(new ListItem(prop, id, clazz, prop3), false);
		return -1;
	}

	public final int addImageItem(int id, String clazz, String type, String label, Image image, int[] codes, String[] props)
	{
		this.addItem(new ImageItem(id, clazz, type, false, label, image, codes, props), false);
		return -1;
	}

	public final int addChoiceItem(int id, MenuItem item, String prop, String prop2)
	{
		// The item is a counted ListItem that carries both the label and the value of the
		// MenuItem.
		return this.addItem(new ListItem(prop, id, prop2, item.label, item.value, true), true);
	}

	public final HitResult getWidget(int state, int index)
	{
		return this.screen.getWidget(state, index);
	}

	/**
	 * Does nothing without a core. Otherwise it removes from the content list and then resets item
	 * 106 to the label and value of FormCore.MENU_BACK through updateItem.
	 */
	public final void removeItem(int index)
	{
		if (this.screen != null)
		{
			this.deleteItem(index);
			this.updateItem(106, FormCore.MENU_BACK);
		}
	}

	/**
	 * Searches the content list, then the title bar, then the menu list. The first match wins, so
	 * an id in the content list hides the same id in the other two.
	 */
	public final Alert getItem(int index)
	{
		Object item = null;
		if ((item = this.screen.contentList.getItem(index)) == null && this.screen.titleBar != null)
		{
			item = this.screen.titleBar.getItem(index);
		}

		if (item == null && this.screen.menuList != null)
		{
			item = this.screen.menuList.getItem(index);
		}

		return (Alert)item;
	}

	/**
	 * Reads message 2000 and status bar 2001 before beginUpdate and adds them back after it.
	 * Because && binds tighter than ||, a priority-6 message always returns, and a higher priority
	 * returns only while deadline is at or after now. Example: priority 7 with an expired deadline
	 * is not added back.
	 */
	public final void refresh()
	{
		MessageItem messageItem = (MessageItem)this.screen.contentList.getItem(2000);
		Alert item = this.screen.getItem(2001);
		this.screen.beginUpdate();
		if (messageItem != null && (this.deadline >= System.currentTimeMillis() && messageItem.priority > 5 || messageItem.priority == 6))
		{
			this.addItem((Alert)messageItem, false);
		}

		// The session is flushed before the online check that decides whether the status bar
		// returns.
		AppContext.getInstance().state.getSession().flush();
		if (item != null && AppContext.getInstance().state.isOnline())
		{
			this.screen.addItem(item, false);
		}

		// The shared banner is added back only for screens that turned it on.
		if (this.bannerVisible)
		{
			this.screen.addItem(banner, false);
		}

		// In debug builds both soft keys are removed from the main canvas on every refresh.
		if (Debug.enabled)
		{
			((MainCanvas)AppContext.getCanvas()).removeSoftKey(true);
			((MainCanvas)AppContext.getCanvas()).removeSoftKey(false);
		}
	}

	public final void addImageRow(int id, Image image, String caption, String clazz)
	{
		// Image rows are counted.
		this.addItem(new TextItem(id, image, caption, clazz), true);
	}

	public final void addRow(int id, String text, String clazz, int mode)
	{
		TextItem item;
		(item = new TextItem(id, text, clazz)).mode = mode;
		this.addItem(item, true);
	}

	public final void addRowStyled(int id, String text, String clazz, String prop)
	{
		this.addItem(new TextItem(id, text, clazz, prop), true);
	}

	public final void addMainMenu(int id, String label, String[] items, String property, String property2, boolean icon, String iconType, boolean icon2, boolean text2)
	{
		// Adds a counted Device with the fixed style main-menu-image-button.
		this.addItem(new Device(id, label, "main-menu-image-button", property2, items, property, icon, iconType, icon2, text2), true);
	}

	/**
	 * Returns 3 when three times the device's count is less than the content list count minus
	 * twice device value 3, and otherwise 2. Example: count 2, list count 10 and value 1 give 6 <
	 * 8, so 3. An item of another type is caught and gives -1.
	 */
	public final int getLayoutMode(int id)
	{
		Alert item1 = this.screen.contentList.getItem(id);
		try
		{
			Device alert = (Device)item1;
			item1 = alert;
			return alert.count() * 3 < this.screen.contentList.count() - alert.device.getValue((byte)3) * 2 ? 3 : 2;
		}
		catch (ClassCastException exception)
		{
			return -1;
		}
	}

	public final void addSelectionButton(int id, MenuItem item, String menuItem, String label, String prop)
	{
		// A single name is wrapped in a one-element array, and null stays null.
		this.addSelectionButton(id, item, menuItem != null ? new String[]{menuItem} : null, label, prop);
	}

	private void addSelectionButton(int id, MenuItem item, String[] menu, String label, String prop)
	{
		this.addItem(new SelectionButton(label, id, prop, item.label, item.value, menu, true), true);
	}

	public final void addSelectionButton(int id, MenuItem item, Image image, String label, String prop)
	{
		this.addItem(new SelectionButton(label, id, prop, item.label, item.value, image, true), true);
	}

	public final int addDialog(MapViewLayer dialog)
	{
		// Dialogs are counted, and attachLabels then gives their soft-key labels to the core.
		int position = this.addItem((Alert)dialog, true);
		this.screen.attachLabels((SoftKeyLabels)dialog);
		return position;
	}

	public final int addPanel(GlobeView panel)
	{
		// Panels follow the same count-then-attach order as dialogs.
		int position = this.addItem((Alert)panel, true);
		this.screen.attachLabels((SoftKeyLabels)panel);
		return position;
	}

	public final int addComboBox(int id, String label, String item, MenuItem menu, boolean checked, int mode)
	{
		// mode does not reach the built box; allowMultiple is true here.
		return this.addComboBox(id, label, item, menu, checked, mode, true);
	}

	public final int addComboBox(int id, String label, MenuItem item, boolean checked, int mode, boolean allowMultiple)
	{
		// The label also serves as the box's item text.
		return this.addComboBox(id, label, label, item, checked, allowMultiple, "top-full");
	}

	public final int addComboBox(int id, String label, String item, MenuItem menu, boolean checked, int mode, boolean allowMultiple)
	{
		return this.addComboBox(id, label, item, menu, checked, allowMultiple, "top-full");
	}

	/**
	 * Shared combo builder. A non-empty label adds an uncounted caption with the fixed id -1,
	 * switches the style to center-filling-row and picks the labelled constructor. Without a
	 * label, the caller's style is kept.
	 */
	public final int addComboBox(int id, String label, String item, MenuItem menu, boolean checked, boolean allowMultiple, String property)
	{
		ListItem listItem = null;
		String property1 = null;
		if (label != null && label.length() > 0)
		{
			(listItem = new ListItem(-1, "label", label)).setStyle("max-width");
			this.addItem(listItem, false);
			property = "center-filling-row";
			property1 = "big-combobox";
		}

		// property1 is non-null only when a label was given, so it selects between the two
		// ComboBox constructors.
		ComboBox menu1;
		((Alert)(menu1 = property1 == null ? new ComboBox(id, checked, item) : new ComboBox(id, "combobox", item, checked))).setStyle(property);
		if (menu != null)
		{
			// Copies each child as an option. When a child's value equals menu.value, its label is
			// written into the caller's MenuItem. Example: children (A,"a") and (B,"b") with value
			// B set menu.label to "b", and the box then shows "b" with value B.
			for (int itemCount = 0; itemCount < menu.childCount(); ++itemCount)
			{
				menu1.addItem(menu.child(itemCount).value, menu.child(itemCount).label);
				if (menu.child(itemCount).value.equals(menu.value))
				{
					menu.label = menu.child(itemCount).label;
				}
			}

			if (menu.label != null)
			{
				menu1.setText(menu.label);
			}

			if (menu.value != null)
			{
				menu1.setValue(menu.value);
			}
		}

		// With allowMultiple and no preselected value, the first option becomes both the value and
		// the text.
		if (allowMultiple && (menu == null || menu.value == null))
		{
			menu1.setValue(menu1.getItemValue(0));
			menu1.setText(menu1.getItemText(0));
		}

		// Links the caption so the box and its label item are tied together.
		if (listItem != null)
		{
			((BaseChoice)menu1).labelItem = listItem;
		}

		return this.addItem((Alert)menu1, true);
	}

	/**
	 * A MenuItem tree becomes a ComboField sent to slot -71. Without one, a plain primary button
	 * with the same id goes to that slot.
	 */
	public final void setMenuItems(int id, String text, MenuItem item)
	{
		if (item != null)
		{
			this.screen.dispatch(-71, this.buildMenu(id, text, item));
		}
		else
		{
			this.addDefaultButton(id, text);
		}
	}

	/**
	 * While the menu is hidden, a newly built menu replaces it. While it is visible, the existing
	 * ComboField is refilled through updateFocusMenu and only then given the new label.
	 */
	public final void updateMenu(int id, String label, MenuItem item)
	{
		ListItem item1;
		if (item != null)
		{
			if (!this.screen.isMenuVisible())
			{
				this.screen.setMenu(this.buildMenu(id, label, item));
			}
			else if ((item1 = this.updateFocusMenu(id, item)) != null)
			{
				item1.setText(label);
			}
		}
		else
		{
			this.addDefaultButton(id, label);
		}
	}

	public final void clearMenu()
	{
		this.screen.setMenu((ComboField)null);
	}

	public final boolean isLocked()
	{
		return this.screen.isLocked();
	}

	public final void addMenuSecondary(int id, String label, MenuItem item)
	{
		if (item != null)
		{
			// Slot -72 gets the built menu; a null MenuItem falls back to the primary button on
			// slot -71.
			this.screen.dispatch(-72, this.buildMenu(id, label, item));
		}
		else
		{
			this.addDefaultButton(id, label);
		}
	}

	public final void addMenuAlt(int id, String label, MenuItem data)
	{
		// A null MenuItem adds nothing on slot -74.
		if (data != null)
		{
			this.screen.dispatch(-74, this.buildMenu(id, label, data));
		}
	}

	public final void addButton(int id, String text)
	{
		// A middle-style TextItem sent to the same -72 slot as addMenuSecondary.
		TextItem button = new TextItem(id, text, "button-middle");
		this.screen.dispatch(-72, button);
	}

	private ComboField buildMenu(int id, String value, MenuItem item)
	{
		// Top-level menus use style button-primary, child style menu and level 0.
		return this.buildMenu(id, value, item, "button-primary", "menu", 0);
	}

	private ComboField buildMenu(int id, String label, MenuItem item, String property, String property2, int index)
	{
		ComboField menu;
		(menu = new ComboField(property, id, label, property2)).level = index;
		this.fillMenu(menu, id, item);
		return menu;
	}

	/**
	 * For each child the id defaults to id*10 + index, for example child 3 of menu 12 gets 123,
	 * and an Integer child value replaces that id. Leaves with ids 6001 to 6004 become
	 * ReservedMenuItem, other leaves become top-full menu-item ListItems, and children with their
	 * own children recurse through buildMenu.
	 */
	private void fillMenu(ComboField menu, int id, MenuItem item)
	{
		MenuItem item2;
		ListItem menuItem;
		for (int index = 0; index < item.childCount(); ++index)
		{
			int menuId = id * 10 + index;
			if ((item2 = item.child(index)) != null && item2.value != null && item2.value instanceof Integer)
			{
				menuId = ((Integer)item2.value).intValue();
			}

			if (item2.childCount() == 0)
			{
				if (menuId >= 6001 && menuId <= 6004)
				{
					menuItem = new ReservedMenuItem(menuId, item2.label);
				}
				else
				{
					(menuItem = new ListItem(menuId, "menu-item", item2.label, item2.value, true)).setStyle("top-full");
				}
			}
			else
			{
				menuItem = this.buildMenu(menuId, item2.label, item2, "top-full", "menu-item", menu.level + 1);
			}

			menu.addItem(menuItem);
		}
	}

	private void addDefaultButton(int id, String text)
	{
		// A null text becomes an empty string before the button is built.
		if (text == null)
		{
			text = "";
		}

		this.screen.dispatch(-71, new ImageButton("button-primary", id, "menu", text));
	}

	public final void addSecondaryButton(int id, String text)
	{
		// Secondary buttons go to slot -73 with style button-secondary.
		this.screen.dispatch(-73, new ImageButton("button-secondary", id, "menu", text));
	}

	/**
	 * Looks only in the content list and returns a new MenuItem holding the item's current text
	 * and value. It returns null when the id or the core is missing.
	 */
	public final MenuItem getItemData(int index)
	{
		if (this.screen != null)
		{
			Alert item;
			if ((item = this.screen.contentList.getItem(index)) == null)
			{
				return null;
			}
			else
			{
				return new MenuItem(item.getText(), item.getValue());
			}
		}
		else
		{
			return null;
		}
	}

	public final MenuItem getCurrentItemData()
	{
		if (this.screen != null)
		{
			Alert data;
			// The snapshot comes from the focused content item, and is null when nothing has
			// focus.
			if ((data = this.screen.contentList.getFocused()) == null)
			{
				return null;
			}
			else
			{
				return new MenuItem(data.getText(), data.getValue());
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns -1 when there is no core or no focused item.
	 */
	public final int getCurrentItemId()
	{
		if (this.screen != null)
		{
			Alert alert;
			if ((alert = this.screen.contentList.getFocused()) == null)
			{
				return -1;
			}
			else
			{
				return alert.id;
			}
		}
		else
		{
			return -1;
		}
	}

	public final void deleteItem(int index)
	{
		// Affects only the content list; itemCount is unchanged.
		this.screen.contentList.removeAt(index);
	}

	public final void setItemVisible(int id, boolean visible)
	{
		this.screen.contentList.setItemVisible(id, visible);
	}

	public final void setCurrentItem(Alert item)
	{
		// Writes the focus field directly, without checking whether the item belongs to the list.
		this.screen.contentList.current = item;
	}

	/**
	 * Finds the focused item across all three lists and then moves it by minus its style offset.
	 * Each call moves it again, so two calls move it by twice the offset.
	 */
	public final Alert getFocusedItem()
	{
		Alert item;
		if ((item = this.getItem(this.getCurrentItemId())) != null)
		{
			item.moveBy(-item.style.offset);
			return item;
		}
		else
		{
			return null;
		}
	}

	public final SoftKeyLabels getSoftKeys()
	{
		return this.screen.getSoftKeys();
	}

	/**
	 * Searches the content list and then the title bar, but not the menu list. When an item is
	 * found, item must be non-null because its label and value are copied.
	 */
	public final void updateItem(int index, MenuItem item)
	{
		if (this.screen != null)
		{
			Alert alert;
			if ((alert = this.screen.contentList.getItem(index)) == null && this.screen.titleBar != null)
			{
				alert = this.screen.titleBar.getItem(index);
			}

			if (alert != null)
			{
				alert.setText(item.label);
				alert.setValue(item.value);
			}
		}
	}

	public final Background getDisplayable()
	{
		Background returnValue = this.screen.backgroundHolder.getBackground();
		return returnValue;
	}

	public final void setBackground(Image[] images, int[] codes)
	{
		Background d;
		// Images are applied only when the current background is an ImageGroup; any other
		// background is left alone.
		if ((d = this.screen.backgroundHolder.getBackground()) != null && d instanceof ImageGroup)
		{
			((ImageGroup)d).setImages(images, codes);
		}
	}

	public final void setIcons(Image[] images)
	{
		Background d;
		if ((d = this.screen.backgroundHolder.getBackground()) != null && d instanceof ImageGroup)
		{
			// Null images reset the group instead of assigning an empty array.
			if (images != null)
			{
				((ImageGroup)d).images = images;
			}
			else
			{
				((ImageGroup)d).reset();
			}
		}
	}

	public final void setItemSelected(int id, boolean flag)
	{
		Alert item;
		// Shows or hides only content-list items; ids in the title bar or the menu list are
		// ignored.
		if (this.screen != null && (item = this.screen.contentList.getItem(id)) != null)
		{
			if (flag)
			{
				item.show();
			}
			else
			{
				item.hide();
			}
		}
	}

	public final void setGroupSelected(int id, boolean flag)
	{
		Alert[] items;
		// Applies show or hide to every item the core returns for the id; a null result does
		// nothing.
		if ((items = this.screen.getItems(id)) != null)
		{
			if (flag)
			{
				for (int index = 0; index < items.length; ++index)
				{
					items[index].show();
				}
			}
			else
			{
				for (int index = 0; index < items.length; ++index)
				{
					items[index].hide();
				}
			}
		}
	}

	public final void setListItemSelected(int id, Object item, boolean select)
	{
		Alert item2;
		Alert item3;
		// Toggles one option inside a ComboBox. It does nothing unless the id is a ComboBox that
		// contains the option.
		if (this.screen != null && (item2 = this.screen.contentList.getItem(id)) != null && item2 instanceof ComboBox && (item3 = ((ComboBox)item2).findComponent(item)) != null)
		{
			if (select)
			{
				item3.show();
			}
			else
			{
				item3.hide();
			}
		}
	}

	public final void invalidateChoice(int id)
	{
		Alert item;
		if (this.screen != null && (item = this.screen.contentList.getItem(id)) != null && item instanceof BaseChoice)
		{
			((BaseChoice)item).invalidate();
		}
	}

	/**
	 * Finds the ComboField with this id in the menu list; a missing list or id returns null. A
	 * collapsed menu is cleared and refilled in place. An expanded one gets its new content in
	 * pendingMenu. In both cases the list is relaid and the core refreshes the menu.
	 */
	public final ComboField updateFocusMenu(int id, MenuItem item)
	{
		ComboField menu = null;
		if (this.screen.menuList != null)
		{
			menu = (ComboField)this.screen.menuList.getItem(id);
		}

		if (menu != null)
		{
			if (!menu.expanded)
			{
				menu.reset();
				this.fillMenu(menu, id, item);
				menu.invalidate();
			}
			else
			{
				// while the menu is expanded, the new content is stored as its replacement
				ComboField replacement = new ComboField(menu.styleName, menu.id, menu.text, menu.childStyle);
				this.fillMenu(replacement, menu.id, item);
				menu.pendingMenu = replacement;
			}

			this.screen.menuList.relayout();
			this.screen.refreshMenu();
		}

		return menu;
	}

	/**
	 * Ids 120, 121, 122 and 127 set soft key MENU_A, MENU_B, MENU_C or MENU_EXIT and raise the
	 * matching active flag. Other ids, or a missing menu list, do nothing.
	 */
	public final void setMenuFlag(int id)
	{
		if (this.screen.menuList == null) return;
		switch (id)
		{
			case 120:
				this.screen.menuList.setSoftKey(FormCore.MENU_A);
				this.screen.menuAActive = true;
				return;
			case 121:
				this.screen.menuList.setSoftKey(FormCore.MENU_B);
				this.screen.menuBActive = true;
				return;
			case 122:
				this.screen.menuList.setSoftKey(FormCore.MENU_C);
				this.screen.menuCActive = true;
				return;
			case 127:
				this.screen.menuList.setSoftKey(FormCore.MENU_EXIT);
				this.screen.menuExitActive = true;
			default:
				break;
		}
	}

	/**
	 * Undoes setMenuFlag: the menu-list item with the same id goes back on the matching soft key
	 * and the flag is cleared.
	 */
	public final void clearMenuFlag(int menu)
	{
		Alert item = null;
		if (this.screen.menuList == null) return;
		item = this.screen.menuList.getItem(menu);
		switch (menu)
		{
			case 120:
				this.screen.menuList.setSoftKeyItem(FormCore.MENU_A, item);
				this.screen.menuAActive = false;
				return;
			case 121:
				this.screen.menuList.setSoftKeyItem(FormCore.MENU_B, item);
				this.screen.menuBActive = false;
				return;
			case 122:
				this.screen.menuList.setSoftKeyItem(FormCore.MENU_C, item);
				this.screen.menuCActive = false;
				return;
			case 127:
				this.screen.menuList.setSoftKeyItem(FormCore.MENU_EXIT, item);
				this.screen.menuExitActive = false;
			default:
				break;
		}
	}

	/**
	 * Clears a ComboBox and fills it from item: label, value, then one option per child. A missing
	 * label or value falls back to the first option. A non-combo item is logged at level 2 and
	 * left unchanged.
	 */
	public final void setListItemContent2(int id, MenuItem item)
	{
		if (this.screen != null && item != null)
		{
			Alert alert;
			if ((alert = this.screen.contentList.getItem(id)) != null)
			{
				try
				{
					ComboBox combo;
					(combo = (ComboBox)alert).reset();
					if (item.label != null)
					{
						combo.setText(item.label);
					}

					if (item.value != null)
					{
						combo.setValue(item.value);
					}

					for (int index = 0; index < item.childCount(); ++index)
					{
						combo.addItem(item.child(index).value, item.child(index).label);
					}

					if (item == null || item.label == null)
					{
						combo.setText(combo.getItemText(0));
					}

					if (item == null || item.value == null)
					{
						combo.setValue(combo.getItemValue(0));
					}
				}
				catch (ClassCastException exception)
				{
					Logger.log((byte)2, this, "setListItemContent(): item is not a ComboBox!");
				}
			}
		}
	}

	public final int getItemCount()
	{
		// Integer.MIN_VALUE signals that there is no core.
		return this.screen != null ? this.screen.count() : Integer.MIN_VALUE;
	}

	/**
	 * Adds the menubar font ascent to four style values (indices 8, 4, 10, 6) of both menubar and
	 * menu, plus twice the border thickness of each background that exists. Example: ascent 12,
	 * all values 2 and 1-pixel borders give 12 + 8 + 8 + 2 + 2 = 32.
	 */
	public static int getMenuBarHeight()
	{
		Style menuBar = StyleRegistry.getStyle("menubar");
		Style menu = StyleRegistry.getStyle("menu");
		int totalHeight = menuBar.getAscent() + menuBar.getValue((byte)8) + menuBar.getValue((byte)4) + menuBar.getValue((byte)10) + menuBar.getValue((byte)6) + menu.getValue((byte)8) + menu.getValue((byte)4) + menu.getValue((byte)10) + menu.getValue((byte)6);
		if (menu.getBackground() != null)
		{
			totalHeight += menu.getBackground().borderThick * 2;
		}

		if (menuBar.getBackground() != null)
		{
			totalHeight += menuBar.getBackground().borderThick * 2;
		}

		return totalHeight;
	}

	public final int getScreenHeight()
	{
		return this.screen != null ? AppContext.getCanvas().getHeight() : Integer.MIN_VALUE;
	}

	/**
	 * Screen height minus the menu bar, minus the title bar only when the title bar's mode is 0.
	 * Example: 320 - 32 - 24 = 264.
	 */
	public final int getContentHeight()
	{
		if (this.screen != null && this.screen.contentList != null)
		{
			int height = this.getScreenHeight() - getMenuBarHeight();
			if (this.screen.titleBar != null && this.screen.titleBar.mode == 0)
			{
				height -= this.getTitleBarHeight();
			}

			return height;
		}
		else
		{
			return Integer.MIN_VALUE;
		}
	}

	public final void setScrollPosition(int x, int y)
	{
		// StyleRegistry.refresh runs even when there is no core.
		if (this.screen != null) this.screen.scrollTo(x, y);
		StyleRegistry.refresh();
	}

	public final void setTitle(String title)
	{
		// A null title is passed on with center set to true; any other title uses false.
		if (title == null)
		{
			this.setTitleBar((String)null, title, true);
		}
		else
		{
			this.setTitleBar((String)null, title, false);
		}
	}

	/**
	 * Returns 2 when there is no title bar or no title text item -81. A titlebar record value 2 of
	 * 4 sums the styles the same way as getMenuBarHeight. A value of 1 takes a percentage of the
	 * canvas height, with truncation: 15 of 250 gives 37.
	 */
	private int getTitleBarHeight()
	{
		int screenHeight = 2;
		Record rec;
		if (this.screen != null && this.screen.titleBar != null)
		{
			Alert top;
			if ((top = this.screen.titleBar.getItem(-81)) == null)
			{
				return 2;
			}

			if ((rec = StyleRegistry.getRecord("titlebar")).getValue((byte)2) == 4)
			{
				Style titlebar = StyleRegistry.getStyle("titlebar");
				Style title = StyleRegistry.getStyle("title-text");
				screenHeight = titlebar.getAscent() + titlebar.getValue((byte)8) + titlebar.getValue((byte)4) + titlebar.getValue((byte)10) + titlebar.getValue((byte)6) + title.getValue((byte)8) + title.getValue((byte)4) + title.getValue((byte)10) + title.getValue((byte)6);
				if (title.getBackground() != null)
				{
					screenHeight += title.getBackground().borderThick * 2;
				}

				if (titlebar.getBackground() != null)
				{
					screenHeight += titlebar.getBackground().borderThick * 2;
				}
			}
			else if (rec.getValue((byte)2) == 1)
			{
				screenHeight = rec.getIntValue((byte)3) * AppContext.getCanvas().getHeight() / 100;
			}

			return screenHeight;
		}
		else
		{
			return 2;
		}
	}

	public final void setTitleHint(String hint)
	{
		if (this.screen.titleBar != null)
		{
			this.screen.titleBar.setStyle(hint);
		}
	}

	/**
	 * Rebuilds the title: removes the text -81, the icon 2006 and, when titles are centered, the
	 * spacer 2011, then adds a fresh icon from titleIcon. The spacer and the text item -81 are
	 * added only when the text is not empty.
	 */
	public final void setTitleBar(String str2, String str3, boolean center)
	{
		String str = str2;
		boolean contentLower = AppConfig.isTitleCentered();
		this.screen.setTitleBar(str2, str3, center).remove(-81);
		this.screen.titleBar.remove(2006);
		if (contentLower)
		{
			this.screen.titleBar.remove(2011);
		}

		// The icon must be added before the spacer is created, because the spacer's width is read
		// from item 2006.
		this.screen.titleBar.add(new ScreenItem(2006, this.titleIcon));
		if (str == null)
		{
			str = "title-text";
		}

		if (!StringUtils.isEmpty(str3))
		{
			// The spacer is used only when titles are centered and this call did not ask for
			// center.
			if (contentLower && !center)
			{
				if (this.emptyTitleItem == null)
				{
					this.emptyTitleItem = new ListItem("title-empty-item", 2011, "default-style", "");
					this.emptyTitleItem.contentWidth = this.getItem(2006).count();
				}

				this.screen.titleBar.add(this.emptyTitleItem);
			}

			this.screen.titleBar.add(new ListItem("title-text", -81, str, str3));
		}
	}

	/**
	 * Stores the new path. If the icon already has child 2004 and the path is non-null, its value
	 * is set in place to a one-element array. Otherwise the whole title is rebuilt from the
	 * current text through setTitle, which creates the icon from the stored path.
	 */
	public final void setTitleIcon(String str)
	{
		this.titleIcon = str;
		ItemList iconItem = null;
		Alert top = null;
		Alert item = null;
		ItemList itemList;
		if ((itemList = this.screen.titleBar) != null && (iconItem = (ScreenItem)this.screen.titleBar.getItem(2006)) != null)
		{
			if ((top = iconItem.getItem(2004)) != null && str != null)
			{
				String[] template = new String[]{str};
				top.setValue(template);
			}
			else
			{
				item = this.screen.titleBar.getItem(-81);
				this.setTitle(item != null ? item.getText() : null);
			}
		}
	}

	/**
	 * Has side effects. At most once per second across all instances, and only while connected and
	 * locked, it asks the session to refresh. It drops message 2000 once its set deadline has
	 * passed. It returns true on that removal, on pending session updates, or when the core has
	 * pending work.
	 */
	public final boolean hasPendingUpdate()
	{
		int redraw = 0;
		ItemList items;
		if (AppContext.getInstance().state.getSession().connected && System.currentTimeMillis() - lastCheck > 1000L)
		{
			lastCheck = System.currentTimeMillis();
			if (AppConfig.isLocked())
			{
				AppContext.getInstance().state.getSession().refreshData();
			}
		}

		MessageItem message;
		if ((message = (MessageItem)(items = this.screen.contentList).getItem(2000)) != null && this.deadline != -1L && this.deadline < System.currentTimeMillis())
		{
			items.remove(2000);
			redraw = 1;
		}

		if (AppContext.getInstance().state.getSession().hasUpdates())
		{
			redraw = 1;
		}

		boolean hasPending = this.screen.hasPending();
		return redraw != 0 || hasPending;
	}

	/**
	 * Exceptions from the config calls are swallowed, and lastRefresh is updated before those
	 * calls run.
	 */
	public final void refreshIfDue(boolean force)
	{
		long time = System.currentTimeMillis();
		// runs at most every 15 seconds unless forced
		if (force || time - this.lastRefresh > 15000L)
		{
			try
			{
				this.lastRefresh = System.currentTimeMillis();
				if (AppConfig.isRecordingEnabled())
				{
					// When recording is enabled, the mode is set to 0 just before being set to the
					// configured log level.
					AppConfig.setRefreshMode(0);
				}

				AppConfig.setRefreshMode(AppContext.getInstance().state.settings.logLevel);
			}
			catch (Throwable ignored)
			{
			}
		}
	}

	public final void paint(Graphics g)
	{
		if (this.screen != null)
		{
			// The shared banner is updated only on screens that show it, before the core paints.
			if (this.bannerVisible)
			{
				banner.update();
			}

			this.screen.paint(g);
		}
	}

	public final int addItem(ZoomBarView item)
	{
		// Unlike addDialog, a zoom bar is counted and then has its labels detached.
		int position = this.addItem((Alert)item, true);
		this.screen.detachLabels((SoftKeyLabels)item);
		return position;
	}

	public final int addItem(ScaleBar position)
	{
		int index;
		return index = this.addItem((Alert)position, true);
	}

	public final int addItem(MapItem item)
	{
		// Map items are put in mode 3 before being counted.
		item.mode = 3;
		int index;
		return index = this.addItem((Alert)item, true);
	}

	public final int addWeatherIcon(int index, String type, int code)
	{
		// Weather icons are counted, with fixed style wind_weather_icon and position top-right.
		return this.addItem(new WeatherWidget(index, "wind_weather_icon", "top-right", type, code), true);
	}

	public final int addWeatherIcon(int index, String type, String code)
	{
		return this.addItem(new WeatherWidget(index, "wind_weather_icon", "top-right", type, code), true);
	}

	/**
	 * Removes the existing message 2000, records the deadline, sets mode 7 and adds the message as
	 * counted. The flag only decides whether its soft-key labels are detached.
	 */
	private int addTimedMessage(MessageItem content, long timeout, boolean expire)
	{
		this.removeMessage(2000);
		this.deadline = timeout;
		content.mode = 7;
		int index = this.addItem((Alert)content, true);
		if (expire)
		{
			this.screen.detachLabels((SoftKeyLabels)content);
		}

		return index;
	}

	/**
	 * First removes any item with the same id from the content list or the title bar. When record
	 * value 6 is 0 and the core is in message mode, the message goes into the title bar and
	 * returns -1. Otherwise it is counted in the content list.
	 */
	private int addMessage(MessageItem content, boolean removeBackground)
	{
		this.removeFromAny(content.id);
		content.mode = 7;
		if (content.record.getValue((byte)6) == 0 && this.screen.isMessageMode())
		{
			this.screen.titleBar.add(content);
			return -1;
		}
		else
		{
			int position = this.addItem((Alert)content, true);
			if (removeBackground)
			{
				this.screen.detachLabels((SoftKeyLabels)content);
			}

			return position;
		}
	}

	/**
	 * The title bar is tried only when the content list had no item with the id; the menu list is
	 * never searched.
	 */
	public final void removeFromAny(int index)
	{
		Alert alert;
		if ((alert = this.screen.contentList.remove(index)) == null && this.screen.titleBar != null)
		{
			this.screen.titleBar.remove(index);
		}
	}

	public final int addAdvertisementText(int index, String text, String clazz)
	{
		// Advertisements use type 4 and keep their soft-key labels.
		return this.addMessage(new MessageItem(index, text, null, null, "advertisement-text", clazz, (byte)4), false);
	}

	public final int addAdvertisementImage(int index, Image src, String clazz)
	{
		return this.addMessage(new MessageItem(index, src, null, null, "advertisement-image", clazz, (byte)4), false);
	}

	/**
	 * timeout is an absolute time compared with System.currentTimeMillis, such as now + 5000 in
	 * showExitPrompt.
	 */
	public final int addMessageTimed(String message, byte type, long timeout)
	{
		return this.addTimedMessage(new MessageItem(message, type), timeout, false);
	}

	public final int addAutoHideMessage(String message, long timeout)
	{
		return this.addTimedMessage(new MessageItem(message, (byte)5), timeout, false);
	}

	public final int addMessage(String message, byte type, MenuItem selection, MenuItem positive)
	{
		Object clazz = null;
		// Type 2 maps to error-message, type 4 to adv-message, and any other type to message.
		switch (type)
		{
			case 2:
				clazz = "error-message";
				break;
			case 4:
				clazz = "adv-message";
				break;
			default:
				clazz = "message";
				break;
		}

		return this.addMessage(message, (String)clazz, type, selection, positive);
	}

	/**
	 * A message with any button gets id 1999, and one with no buttons gets 2000. The deadline of
	 * -1 means hasPendingUpdate never expires it, and it replaces any earlier timeout. Only id
	 * 2000 is removed beforehand.
	 */
	public final int addMessage(String message, String clazz, byte type, MenuItem selection, MenuItem positive)
	{
		int id = 1999;
		if (selection == null && positive == null)
		{
			id = 2000;
		}

		return this.addTimedMessage(new MessageItem(id, message, selection, positive, clazz, "message", type), -1L, true);
	}

	public final void removeMessage(int index)
	{
		// Goes through the core's remove instead of the content list's, as the overlay ids 2001,
		// 2002 and 2009 do.
		this.screen.remove(index);
	}

	public final void clearMessages()
	{
		// Removes only the status bar 2001.
		this.hideMainMenu();
	}

	/**
	 * Does nothing when position is 1. The text is the listener's message when it is non-empty,
	 * and otherwise the translated EComProb string. force shows a persistent error with an exit
	 * button of value 305; otherwise the message hides itself after five seconds.
	 */
	public final void showExitPrompt(boolean force, int position, UiEvent index)
	{
		if (position != 1)
		{
			String message = StringResources.getInstance().translate("EComProb");
			Listener listener;
			if (index != null && (listener = index.listener) != null && !StringUtils.isEmpty(listener.message))
			{
				message = listener.message;
			}

			if (force)
			{
				this.addMessage(message, (byte)2, new MenuItem(StringResources.getInstance().translate("MExit"), new Integer(305)), (MenuItem)null);
			}
			else
			{
				this.addAutoHideMessage(message, System.currentTimeMillis() + 5000L);
			}
		}
	}

	public final void showMainMenu()
	{
		this.showMainMenuBar();
	}

	public final void showMainMenuBar()
	{
		// Display mode 1 selects the expanded bar. The old bar 2001 is removed before the bar is
		// added again without being counted.
		boolean expand = AppContext.getInstance().state.settings.displayMode == 1;
		this.screen.remove(2001);
		if (this.mainMenu == null || expand != this.mainMenu.expanded)
		{
			this.mainMenu = new TrafficStatusBar(2001, expand);
		}

		this.mainMenu.mode = 7;
		this.screen.addItem(this.mainMenu, false);
	}

	public final void hideMainMenu()
	{
		this.removeMessage(2001);
	}

	public final void addNotice(int text)
	{
		// Progress notice with the fixed id 2009, not counted; hideNotice removes it.
		this.addItem(new ProgressItem(2009, text), false);
	}

	public final void hideNotice()
	{
		this.removeMessage(2009);
	}

	public final void setBannerVisible(boolean mode)
	{
		// Stores the flag so refresh and paint follow it; hiding removes id 2002.
		this.bannerVisible = mode;
		if (mode)
		{
			this.screen.addItem(banner, false);
		}
		else
		{
			this.removeMessage(2002);
		}
	}

	public final void setBackEnabled(boolean mode)
	{
		this.screen.backEnabled = mode;
	}

	public final int addToggle(boolean position)
	{
		// Counted separator with the fixed id 2008.
		return this.addItem(new Separator(2008, position), true);
	}

	public final int addToggleItem(boolean position)
	{
		// Counted panel with the fixed id 2010.
		return this.addItem(new TurnByTurnItemsPanel(2010, position), true);
	}

	public final void addSpacer(int index, int score)
	{
		// Inserts a blank ListItem at the given index without counting it.
		this.screen.addAt(index, new ListItem(score, "", "", true));
	}

	public final void clearItems(int index)
	{
		this.screen.clear(index);
	}

	public final void loadLocalizedLabels()
	{
		// Sets static labels shared by every combo and choice widget, then calls
		// FormCore.initStyles.
		ComboBox.otherLabel = StringResources.getInstance().translate("Othr");
		BaseChoice.okLabel = StringResources.getInstance().translate("BOk");
		BaseChoice.cancelLabel = StringResources.getInstance().translate("CommandCncl");
		ComboBox.closeLabel = StringResources.getInstance().translate("ClsCombo");
		ComboBox.selectLabel = StringResources.getInstance().translate("BSelect");
		ComboField.comboClassLabel = StringResources.getInstance().translate("ClsCombo");
		ComboField.selectLabel = StringResources.getInstance().translate("BSelect");
		FormCore.initStyles();
	}

	public final void setTouchEnabled(boolean mode)
	{
		this.screen.touchEnabled = mode;
	}

	public final ContentPanel createPanel()
	{
		// Creates the panel with id 2005, adds it without counting it and returns it so the caller
		// can fill it.
		ContentPanel contentList = new ContentPanel(2005);
		this.addItem((FormItem)contentList, false);
		return contentList;
	}

	public final boolean isMenuOpen()
	{
		// Id 120 is the same id that setMenuFlag maps to MENU_A; anything other than a ComboField
		// gives false.
		Alert checkbox = this.getItem(120);
		if (checkbox != null && checkbox instanceof ComboField)
		{
			return ((ComboField)checkbox).expanded;
		}
		else
		{
			return false;
		}
	}

	public final void setScrollOffset(int pos)
	{
		if (this.screen != null)
		{
			this.screen.contentList.scrollOffset = pos;
		}
	}

	public final void setPaused(boolean show)
	{
		if (this.screen != null)
		{
			// true shows every item of the core and the title bar; false hides them all.
			if (show)
			{
				this.screen.showAll();
				if (this.screen.titleBar != null)
				{
					this.screen.titleBar.showAll();
				}
			}
			else
			{
				this.screen.hideAll();
				if (this.screen.titleBar != null)
				{
					this.screen.titleBar.hideAll();
				}
			}
		}
	}

	public final void setVisible(boolean visible)
	{
		this.screen.setVisible(visible);
	}

	public final void enableItem(int index)
	{
		Alert item;
		// Lookup covers all three lists; an unknown id does nothing.
		if ((item = this.getItem(index)) != null)
		{
			item.activate();
		}
	}

	public final void disableItem(int index)
	{
		Alert item;
		// Same lookup as enableItem; an unknown id does nothing.
		if ((item = this.getItem(index)) != null)
		{
			item.deactivate();
		}
	}

	public final HitResult getWidgetAt(int index, int position)
	{
		return this.screen.getWidgetAt(index, position);
	}

	/**
	 * Only the table is passed on; widget and flag are not used.
	 */
	public final HitResult attachWidget(int widget, int flag, HitResult table)
	{
		return this.screen.attach(table);
	}
}
