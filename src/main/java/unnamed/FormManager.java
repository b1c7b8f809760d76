/*
 * Builds and keeps one MainScreen form. The add methods create widgets, attach them to the form
 * and return a running count for selectable ones, and lookup, update and focus methods find the
 * widgets again by integer id in the body, title bar and menu bar. Fixed ids tie the pieces
 * together: 2000 and 1999 for messages, 2001 for the exit bar, 2009 for progress, 2006 and -81 for
 * the title icons and text, and 120 to 122 for soft-key widgets. Menus are built recursively from
 * TreeItem trees, then sent as form commands, shown as popups or rebuilt in place. processTick
 * polls the updater and expires timed messages through the shared expiryTime, and refreshIfDue
 * reapplies the backlight at most every 15 seconds. refresh rebuilds the body, keeping qualifying
 * messages, the exit bar and the static debug indicator.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class FormManager
{
    /**
     * Created in the constructor and final, so each manager drives exactly one screen.
     */
    private final MainScreen form;

    /**
     * Static, so one debug statistics widget is shared by every FormManager; refresh and
     * setIndicatorEnabled add it to whichever form asks.
     */
    private static DebugStatsScreen indicator = new DebugStatsScreen();

    private boolean indicatorVisible = false;
    /**
     * Counts only selectable widgets; the value the add methods return is this count before
     * incrementing, not the widget's key.
     */
    private int itemCounter = 0;

    /**
     * Icon used when setTitles builds the title icons bar; setCaption replaces it, so the new path
     * also applies to later title rebuilds.
     */
    private String iconPath = "notifications/ledgray.png";
    /**
     * Absolute clock time in milliseconds at which the timed message expires; -1 means no expiry,
     * which processTick never acts on.
     */
    private long expiryTime = -1L;

    /**
     * Set at construction, so a non-forced refreshIfDue does nothing until 15 seconds have passed.
     */
    public long lastRefreshTime;
    /**
     * Static and starting at zero, so the first processTick of any instance polls at once, and
     * later polls are spaced across all instances together.
     */
    static public long lastPollTime;

    public FormManager(String title, int originX, int originY)
    {
        this.form = new MainScreen(title, "form", originX, originY);
        this.lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Adds to the form's child list and gives selectable widgets the next count. For example, two
     * selectable adds return 0 and 1, while a label added between them returns -1 and leaves the
     * count alone.
     */
    private int addItem(Widget item, boolean selectable)
    {
        this.form.addChild(item);

        if (selectable)
        {
            return this.itemCounter++;
        }
        return -1;
    }

    /**
     * Same counting rule as addItem, but it attaches through the form's addElement instead of
     * addChild.
     */
    final public int addEntry(AbstractWidget item, boolean selectable)
    {
        this.form.addElement(item);

        if (selectable)
        {
            return this.itemCounter++;
        }
        return -1;
    }

    final public int addButton(int key, String label, String styleClass)
    {
        return this.addItem(new IconButton(label, key, styleClass), true);
    }

    final public int addLinkButton(int key, String label, String styleClass, String icon)
    {
        return this.addItem(new IconButton(label, key, styleClass, icon), true);
    }

    final public int addToggle(int key, String styleClass, String title, String iconGroup, boolean direction)
    {
        return this.addItem(new CheckBox(key, styleClass, title, iconGroup, direction), true);
    }

    /**
     * Returns the checked state only for a CheckBox found by getItem; any other widget type or a
     * missing id gives 0.
     */
    final public int getItemValue(int key)
    {
        Widget item;
        if ((item = this.getItem(key)) != null && item instanceof CheckBox)
        {
            return ((CheckBox) item).getCheckedState();
        }
        return 0;
    }

    final public int addInputField(int key, String value, TreeItem treeItem, String style1, String style2)
    {
        return this.addLabeledInput(key, value, treeItem, 0, style1, style2);
    }

    final public int addCenteredInput(int key, String value, TreeItem treeItem, int inputMode)
    {
        return this.addLabeledInput(key, value, treeItem, 0, "center-button", "textbox");
    }

    /**
     * With a non-empty caption text, a separate label with the negated key is added first (key 7
     * gives label id -7), and both style arguments are replaced by fixed styles. Caller styles
     * therefore apply only to inputs without a caption.
     */
    private int addLabeledInput(int itemKey, String value, TreeItem treeItem, int inputMode, String inputStyle, String labelStyle)
    {
        WrappedTextItem label = null;

        if (value != null && value.length() > 0)
        {
            label = new WrappedTextItem(0 - itemKey, "label", value);
            label.handleDownload("max-width");
            this.addItem(label, false);

            inputStyle = "center-filling-row";
            labelStyle = "big-textbox";
        }

        // treeItem must not be null: its label goes to the constructor and its value is set right
        // after, before inputStyle is applied through handleDownload.
        InputItem inputField = new InputItem(itemKey, value, inputMode, treeItem.label, 100, labelStyle);
        inputField.setValue(treeItem.value);
        inputField.handleDownload(inputStyle);

        if (label != null)
        {
            inputField.captionLabel = label;
        }

        return this.addItem(inputField, true);
    }

    final public int addCenterInput(int key, String label, TreeItem treeItem)
    {
        return this.addRightInput(key, label, treeItem, "center-button", "textbox");
    }

    /**
     * Passes input mode 2 to the shared labeled-input builder.
     */
    final public int addRightInput(int key, String value, TreeItem treeItem, String inputStyle, String labelStyle)
    {
        return this.addLabeledInput(key, value, treeItem, 2, inputStyle, labelStyle);
    }

    final public int addRightCenteredInput(int key, String value, TreeItem treeItem, int inputMode)
    {
        return this.addLabeledInput(key, value, treeItem, 3, "center-button", "textbox");
    }

    final public int addLabel(int key, String text)
    {
        return this.addLabelItem(key, "label", text);
    }

    /**
     * Labels are never selectable, so this method and the other label and image-text adders always
     * return -1 and leave the counter unchanged.
     */
    final public int addLabelItem(int key, String style, String text)
    {
        WrappedTextItem label = new WrappedTextItem("label", key, style, text);

        this.addItem(label, false);
        return -1;
    }

    final public int addDetailLabel(int key, String style, String text, String color, int height)
    {
        WrappedTextItem label = new WrappedTextItem(style, key, text, color);

        label.fontHeight = height;
        this.addItem(label, false);
        return -1;
    }

    final public int addSideLabel(int key, String style, String subtitle, String description)
    {
        WrappedTextItem label = new WrappedTextItem(subtitle, key, style, description);

        this.addItem(label, false);
        return -1;
    }

    /**
     * Image items are not selectable; colorKeys and colorValues go unchanged to the RichTextItem.
     */
    final public int addImageItem(int key, String style, String subtitle, String description, Image image, int[] colorKeys, String[] colorValues)
    {
        RichTextItem item = new RichTextItem(key, style, subtitle, false, description, image, colorKeys, colorValues);

        this.addItem(item, false);
        return -1;
    }

    /**
     * Added as selectable, so the counter advances, yet -1 is returned rather than the count;
     * treeItem must be non-null.
     */
    final public int addPromptItem(int key, TreeItem treeItem, String style, String description)
    {
        this.addItem(new WrappedTextItem(style, key, description, treeItem.label, treeItem.value, true), true);
        return -1;
    }

    /**
     * Delegates to the form's getKeyEvent with both arguments unchanged and returns its ItemRef.
     */
    final public ItemRef findItem(int rightmostX, int key)
    {
        return this.form.getKeyEvent(rightmostX, key);
    }

    /**
     * Moves body focus to itemId through deleteItem, then calls findItem with the fixed pair 106
     * and 8.
     */
    final public void closeAndRefresh(int itemId)
    {
        if (this.form != null)
        {
            this.deleteItem(itemId);
            this.findItem(106, 8);
        }
    }

    /**
     * Searches the body, then the title bar, then the menu bar, and the first container holding
     * the id wins, so an id in the body hides the same id in the menu bar.
     */
    final public Widget getItem(int key)
    {
        Widget result = null;

        if ((result = this.form.bodyContainer.getChildById(key)) == null && this.form.titleBar != null)
        {
            result = this.form.titleBar.getChildById(key);
        }

        if (result == null && this.form.menuBar != null)
        {
            result = this.form.menuBar.getChildById(key);
        }
        return result;
    }

    /**
     * Keeps the message bar and exit bar references before clearContent empties the form, then
     * puts back only those that still qualify.
     */
    final public void refresh()
    {
        ScrollableMessage messageBar = (ScrollableMessage) this.form.bodyContainer.getChildById(2000);
        Widget exitBar = this.form.getChildById(2001);

        this.form.clearContent();

        // A kind 6 message is always kept, kinds above 6 survive only while expiryTime has not
        // passed, and kinds up to 5 are dropped. For example, kind 7 with expiryTime -1 is dropped
        // because -1 is always in the past.
        if (messageBar != null && (this.expiryTime >= System.currentTimeMillis() && messageBar.kind > 5 || messageBar.kind == 6))
        {
            this.addItem(messageBar, false);
        }

        MainScreenManager.getInstance().appState.getUpdater().reattach();

        // The exit bar goes straight to the form's addItem, and only while the app state shows the
        // traffic bar.
        if (exitBar != null && MainScreenManager.getInstance().appState.showsTrafficBar())
        {
            this.form.addItem(exitBar, false);
        }

        // Re-adds the shared static indicator, since clearContent removed it.
        if (this.indicatorVisible)
        {
            this.form.addItem(indicator, false);
        }
    }

    /**
     * The ImageItem adders add selectable widgets but return nothing, so the counter advances
     * without the caller seeing the count.
     */
    final public void addImageButton(int key, Image value, String label, String styleClass)
    {
        this.addItem(new ImageItem(key, value, label, styleClass), true);
    }

    final public void addMenuLink(int key, String style, String text, int height)
    {
        ImageItem label = new ImageItem(key, style, text);

        label.fontHeight = height;
        this.addItem(label, true);
    }

    final public void addHint(int key, String style, String text, String description)
    {
        this.addItem(new ImageItem(key, style, text, description), true);
    }

    /**
     * The image name is fixed to main_menu_image; the other arguments pass through unchanged.
     */
    final public void addMainMenu(int key, String[] items, String style, String text, boolean flag, String text2, boolean horizontal, boolean scrolling)
    {
        this.addItem(new ImageItem(key, "main_menu_image", text, items, style, flag, text2, horizontal, scrolling), true);
    }

    final public void addPromptMenu(int key, TreeItem treeItem, String value, String style, String label)
    {
        String[] values = null;

        // A null value gives a null array; otherwise the single value is wrapped in a one-element
        // array.
        if (value != null)
        {
            values = new String[]{value};
        }
        this.addPromptList(key, treeItem, values, style, label);
    }

    private void addPromptList(int key, TreeItem treeItem, String[] values, String style, String label)
    {
        this.addItem(new ImageTextItem(style, key, label, treeItem.label, treeItem.value, values, true), true);
    }

    final public void addPromptImage(int key, TreeItem treeItem, Image value, String style, String label)
    {
        this.addItem(new ImageTextItem(style, key, label, treeItem.label, treeItem.value, value, true), true);
    }

    /**
     * Adds the panel as selectable, then pushes it onto the form's menu stack; the panel must also
     * be a MenuOwner or the cast fails.
     */
    final public int addPanelItem(ListPage panel)
    {
        int id = this.addItem(panel, true);

        this.form.pushMenu((MenuOwner) panel);
        return id;
    }

    /**
     * Always passes true for the select-first flag, so with no preselected value the first entry
     * is chosen.
     */
    final public int addChoice(int key, String label, TreeItem treeItem, boolean flag, int mode)
    {
        return this.addChoiceEx(key, label, treeItem, flag, mode, true);
    }

    /**
     * Forwards to addComboBox with the layout fixed to top-full.
     */
    final public int addChoiceEx(int key, String style, TreeItem treeItem, boolean editable, int mode, boolean flag)
    {
        return this.addComboBox(key, style, treeItem, editable, flag, "top-full");
    }

    /**
     * style is used as the caption text and label as the layout handed to handleDownload. A
     * non-empty caption adds a label with id -1 and swaps in the center-filling-row layout and the
     * big-combobox style.
     */
    final public int addComboBox(int key, String style, TreeItem treeItem, boolean editable, boolean flag, String label)
    {
        WrappedTextItem labelItem = null;
        String inputStyle = null;

        if (style != null && style.length() > 0)
        {
            labelItem = new WrappedTextItem(-1, "label", style);
            labelItem.handleDownload("max-width");
            this.addItem(labelItem, false);

            label = "center-filling-row";
            inputStyle = "big-combobox";
        }

        ComboBox comboBox = null;

        comboBox = inputStyle == null ? new ComboBox(key, editable, style) : new ComboBox(key, inputStyle, style, editable);
        comboBox.handleDownload(label);

        // Each child supplies a value and display text; child values must be non-null, since
        // equals is called on them.
        if (treeItem != null)
        {
            for (int i = 0; i < treeItem.getChildCount(); i++)
            {
                comboBox.addItem(treeItem.getChild(i).value, treeItem.getChild(i).label);

                // Writes the matching child's label back into the caller's treeItem. For children
                // (A, Alpha) and (B, Beta) with treeItem.value B, treeItem.label becomes Beta and
                // the box shows Beta.
                if (treeItem.getChild(i).value.equals(treeItem.value))
                {
                    treeItem.label = treeItem.getChild(i).label;
                }
            }

            if (treeItem.label != null)
            {
                comboBox.setText(treeItem.label);
            }

            if (treeItem.value != null)
            {
                comboBox.setValue(treeItem.value);
            }
        }

        // With the flag set and no value preselected, the first entry's value and text are
        // applied, overriding any label set above.
        if (flag && (treeItem == null || treeItem.value == null))
        {
            comboBox.setValue(comboBox.getItemValue(0));
            comboBox.setText(comboBox.getItemText(0));
        }

        if (labelItem != null)
        {
            comboBox.captionLabel = labelItem;
        }
        // The caption is linked before adding; only the combo box itself counts as selectable.
        return this.addItem(comboBox, true);
    }

    /**
     * A tree becomes a DropDownMenu sent with command -71; without a tree, a plain button with the
     * title is sent using the same command.
     */
    final public void showMenu(int key, String value, TreeItem treeItem)
    {
        if (treeItem != null)
        {
            this.form.handleCommand(-71, this.buildMenu(key, value, treeItem));
            return;
        }

        this.showDefaultMenu(key, value);
    }

    /**
     * While a popup is showing, the existing menu bar menu with this key is rebuilt and retitled
     * instead of replacing the popup; otherwise a freshly built menu becomes the popup.
     */
    final public void showMenuOrDialog(int key, String value, TreeItem treeItem)
    {
        if (treeItem != null)
        {
            if (this.form.isPopupShowing())
            {
                WrappedTextItem info = this.updateMenu(key, treeItem);

                if (info != null)
                {
                    info.setText(value);
                }
            }
            else
            {
                this.form.setPopup(this.buildMenu(key, value, treeItem));
            }
            return;
        }

        this.showDefaultMenu(key, value);
    }

    final public void clearDialog()
    {
        this.form.setPopup((DropDownMenu) null);
    }

    /**
     * Returns the form's dismissPopup result unchanged.
     */
    final public boolean isDialogOpen()
    {
        return this.form.dismissPopup();
    }

    /**
     * Mirrors showMenu but sends command -72.
     */
    final public void showSecondaryMenu(int key, String value, TreeItem treeItem)
    {
        if (treeItem != null)
        {
            this.form.handleCommand(-72, this.buildMenu(key, value, treeItem));
            return;
        }

        this.showDefaultMenu(key, value);
    }

    /**
     * Sends a bare ImageItem button with command -72, the same code showSecondaryMenu uses.
     */
    final public void showButtonMenu(int key, String aStyle)
    {
        ImageItem menuButton = new ImageItem(key, aStyle, "button-middle");

        this.form.handleCommand(-72, menuButton);
    }

    private DropDownMenu buildMenu(int key, String aTitle, TreeItem treeItem)
    {
        return this.buildMenuFor(key, aTitle, treeItem, "button-primary", "menu", 0);
    }

    /**
     * direction is stored as the menu's alignment; top-level menus start at 0, and each nested
     * level is built with its parent's alignment plus one.
     */
    private DropDownMenu buildMenuFor(int key, String aTitle, TreeItem treeItem, String aStyle1, String aTitle2, int direction)
    {
        DropDownMenu menu = new DropDownMenu(aStyle1, key, aTitle, aTitle2);

        menu.alignment = direction;
        this.populateMenu(menu, key, treeItem);
        return menu;
    }

    /**
     * Appends one entry per child of treeItem, recursing through buildMenuFor for children that
     * have children of their own.
     */
    private void populateMenu(DropDownMenu aMenu, int key, TreeItem treeItem)
    {
        for (int i = 0; i < treeItem.getChildCount(); i++)
        {
            // The default id is the parent key times ten plus the index, so key 12 and index 2
            // give 122; an Integer child value overrides it, so a child valued 305 gets id 305.
            int id = key * 10 + i;
            TreeItem child;

            if ((child = treeItem.getChild(i)) != null && child.value != null && child.value instanceof Integer)
            {
                id = (Integer) child.value;
            }

            WrappedTextItem menuItem;

            // Leaves carry their value and take the top-full layout.
            if (child.getChildCount() == 0)
            {
                menuItem = new WrappedTextItem(id, "menu-item", child.label, child.value, true);
                menuItem.handleDownload("top-full");
            }
            else
            {
                // entries with children become nested submenus
                menuItem = this.buildMenuFor(id, child.label, child, "top-full", "menu-item", aMenu.alignment + 1);
            }

            // Nested menus are added like leaves, since a DropDownMenu is accepted where a
            // WrappedTextItem entry is expected.
            aMenu.addItem(menuItem);
        }
    }

    private void showDefaultMenu(int key, String title)
    {
        // A null title becomes an empty string, so the button always has text.
        IconButton menuButton = new IconButton("button-primary", key, "menu", (title == null) ? "" : title);

        this.form.handleCommand(-71, menuButton);
    }

    /**
     * Sends a secondary-styled button with command -73, distinct from the -71 and -72 menu
     * commands.
     */
    final public void showSecondaryMessage(int key, String text)
    {
        IconButton messageButton = new IconButton("button-secondary", key, "menu", text);

        this.form.handleCommand(-73, messageButton);
    }

    /**
     * Looks only in the body. A missing widget gives null; otherwise the result is a new TreeItem
     * built from the widget's allowsBack and canExit results.
     */
    final public TreeItem getItemData(int key)
    {
        if (this.form != null)
        {
            Widget item;

            if ((item = this.form.bodyContainer.getChildById(key)) == null)
            {
                return null;
            }
            return new TreeItem(item.allowsBack(), item.canExit());
        }
        return null;
    }

    /**
     * Same as getItemData, but for the body's focused child.
     */
    final public TreeItem getCurrentItemData()
    {
        if (this.form != null)
        {
            Widget item;

            if ((item = this.form.bodyContainer.getFocusedChild()) == null)
            {
                return null;
            }
            return new TreeItem(item.allowsBack(), item.canExit());
        }
        return null;
    }

    /**
     * Returns the focused body child's key, or -1 when nothing has focus.
     */
    final public int getCurrentItemId()
    {
        if (this.form != null)
        {
            Widget item;

            if ((item = this.form.bodyContainer.getFocusedChild()) == null)
            {
                return -1;
            }
            return item.key;
        }
        return -1;
    }

    /**
     * Only moves body focus to the child with this key through focusById; nothing is removed here.
     */
    final public void deleteItem(int key)
    {
        this.form.bodyContainer.focusById(key);
    }

    /**
     * Stores the widget as the body's pendingFocus; the focus change itself is left to the body
     * container.
     */
    final public void setCurrentItem(Widget item)
    {
        this.form.bodyContainer.pendingFocus = item;
    }

    /**
     * Finds the focused widget by its id and calls shiftY with the negated scroll offset of its
     * parent before returning it; gives null when no widget is found.
     */
    final public Widget getSelectedItem()
    {
        Widget item;

        if ((item = this.getItem(this.getCurrentItemId())) != null)
        {
            item.shiftY(-item.parent.offsetY);
            return item;
        }
        return null;
    }

    final public MenuOwner getFormView()
    {
        MenuOwner result = this.form.updateScrollbar();
        return result;
    }

    /**
     * Unlike getItem, this searches only the body and the title bar, not the menu bar; treeItem
     * must be non-null.
     */
    final public void updateItem(int key, TreeItem treeItem)
    {
        if (this.form != null)
        {
            Widget item;

            if ((item = this.form.bodyContainer.getChildById(key)) == null && this.form.titleBar != null)
            {
                item = this.form.titleBar.getChildById(key);
            }

            if (item != null)
            {
                item.setText(treeItem.label);
                item.setValue(treeItem.value);
            }
        }
    }

    final public BoxStyle getCurrentView()
    {
        BoxStyle view = this.form.styleHolder.getStyle();

        return view;
    }

    /**
     * Acts only when the form's current style is an AnchoredImages; otherwise the call has no
     * effect.
     */
    final public void setImages(Image[] images, int[] indices)
    {
        BoxStyle view;

        if ((view = this.form.styleHolder.getStyle()) != null && view instanceof AnchoredImages)
        {
            ((AnchoredImages) view).setImages(images, indices);
        }
    }

    /**
     * A non-null array replaces the current images directly; null calls reset instead.
     */
    final public void setImageList(Image[] images)
    {
        BoxStyle view;

        if ((view = this.form.styleHolder.getStyle()) != null && view instanceof AnchoredImages)
        {
            if (images != null)
            {
                ((AnchoredImages) view).currentImages = images;
            }
            else
            {
                ((AnchoredImages) view).reset();
            }
        }
    }

    /**
     * true calls enable on the body widget and false calls refreshDestination; unknown ids are
     * ignored.
     */
    final public void setItemSelected(int key, boolean selected)
    {
        Widget item;

        if (this.form != null && (item = this.form.bodyContainer.getChildById(key)) != null)
        {
            if (selected)
            {
                item.enable();
            }
            else
            {
                item.refreshDestination();
            }
        }
    }

    /**
     * Applies the same enable or refreshDestination choice to every widget the form's indexOfId
     * returns; a null result does nothing.
     */
    final public void setItemsSelected(int key, boolean selected)
    {
        Widget items[];

        if ((items = this.form.indexOfId(key)) != null)
        {
            if (selected)
            {
                for (int i = 0; i < items.length; i++)
                {
                    items[i].enable();
                }
            }
            else
            {
                for (int i = 0; i < items.length; i++)
                {
                    items[i].refreshDestination();
                }
            }
        }
    }

    /**
     * Searches only a body ComboBox, for the entry whose value matches; a missing box or entry
     * leaves everything unchanged.
     */
    final public void setComboItemSelected(int key, Object value, boolean selected)
    {
        Widget item;
        Widget comboItem;

        if (this.form != null && (item = this.form.bodyContainer.getChildById(key)) != null && item instanceof ComboBox)
        {
            comboItem = ((ComboBox) item).findItem(value);
        }
        else
            return;

        if (comboItem != null)
        {
            if (selected)
            {
                comboItem.enable();
            }
            else
            {
                comboItem.refreshDestination();
            }
        }
    }

    /**
     * Activates the widget only when it is an InputItem in the body.
     */
    final public void activateItem(int key)
    {
        Widget item;

        if (this.form != null && (item = this.form.bodyContainer.getChildById(key)) != null && item instanceof InputItem)
        {
            ((InputItem) item).activate();
        }
    }

    /**
     * The menu bar child with this key must be a DropDownMenu or the cast fails; a missing menu
     * bar or key returns null without changes.
     */
    final public DropDownMenu updateMenu(int key, TreeItem treeItem)
    {
        DropDownMenu menu = null;

        if (this.form.menuBar != null)
        {
            menu = (DropDownMenu) this.form.menuBar.getChildById(key);
        }

        if (menu != null)
        {
            if (menu.open)
            {
                // an open menu is rebuilt into a copy that replaces it later
                DropDownMenu tempMenu = new DropDownMenu(menu.defaultFormat, menu.key, menu.lastPaintTime, menu.styleName);

                // The copy is filled using the open menu's own key, so its entry ids match those a
                // closed rebuild would give.
                this.populateMenu(tempMenu, menu.key, treeItem);
                menu.pendingMenu = tempMenu;
            }
            else
            {
                // A closed menu is reset, refilled and told its structure changed, all in place.
                menu.refresh();
                this.populateMenu(menu, key, treeItem);
                menu.onStructureChanged();
            }

            // Both branches end by invalidating the menu bar's parent and asking the form for its
            // first visible child.
            this.form.menuBar.invalidateParent();
            this.form.getFirstVisibleChild();
        }

        return menu;
    }

    /**
     * Ids 120, 121 and 122 map to the left soft key, right soft key and menu key: the binding is
     * removed and the matching lock flag set. Any other id is ignored.
     */
    final public void pressSoftKey(int key)
    {
        switch (key)
        {
            case 120:
                this.form.menuBar.unbind(MainScreen.softLeftKeyCode);
                this.form.leftKeyLocked = true;
                return;

            case 121:
                this.form.menuBar.unbind(MainScreen.softRightKeyCode);
                this.form.rightKeyLocked = true;
                return;

            case 122:
                this.form.menuBar.unbind(MainScreen.menuKeyCode);
                this.form.menuKeyLocked = true;
                return;
        }
    }

    /**
     * Undoes pressSoftKey by binding the menu bar widget with the same id back to the key and
     * clearing the lock. The lookup runs before the switch, so a missing widget is passed to bind
     * as null.
     */
    final public void releaseSoftKey(int key)
    {
        Widget item = this.form.menuBar.getChildById(key);

        switch (key)
        {
            case 120:
                this.form.menuBar.bind(MainScreen.softLeftKeyCode, item);
                this.form.leftKeyLocked = false;
                return;

            case 121:
                this.form.menuBar.bind(MainScreen.softRightKeyCode, item);
                this.form.rightKeyLocked = false;
                return;

            case 122:
                this.form.menuBar.bind(MainScreen.menuKeyCode, item);
                this.form.menuKeyLocked = false;
                return;
        }
    }

    /**
     * Rebuilds an existing body ComboBox in place: reset, then treeItem text and value, then the
     * child entries, then first-entry defaults. A widget of another type is only logged at level
     * 2.
     */
    final public void setListItemContent2(int key, TreeItem treeItem)
    {
        Widget item;

        if (this.form != null && treeItem != null && (item = this.form.bodyContainer.getChildById(key)) != null)
        {
            try
            {
                ComboBox comboBox = (ComboBox) item;

                comboBox.reset();

                if (treeItem.label != null)
                {
                    comboBox.setText(treeItem.label);
                }

                if (treeItem.value != null)
                {
                    comboBox.setValue(treeItem.value);
                }

                for (int i = 0; i < treeItem.getChildCount(); i++)
                {
                    comboBox.addItem(treeItem.getChild(i).value, treeItem.getChild(i).label);
                }

                // Falls back to the first entry only for what treeItem left unset; a label without
                // a value keeps the label and takes entry 0's value.
                if (treeItem == null || treeItem.label == null)
                {
                    comboBox.setText(comboBox.getItemText(0));
                }

                if (treeItem == null || treeItem.value == null)
                {
                    comboBox.setValue(comboBox.getItemValue(0));
                }
            }
            catch (ClassCastException ex)
            {
                Logger.logWithLevel((byte) 2, this, "setListItemContent(): item is not a ComboBox!");
            }
        }
    }

    /**
     * Integer.MIN_VALUE marks an absent form instead of a height.
     */
    private int getScreenHeight()
    {
        if (this.form != null)
        {
            return MainScreenManager.getCanvas().getHeight();
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Screen height minus the menu bar height, minus the title bar height only when the title
     * bar's fontHeight is 0. A 320 pixel screen with a 34 pixel menu bar and a 30 pixel title bar
     * gives 256.
     */
    final public int getAvailableHeight()
    {
        if (this.form != null && this.form.bodyContainer != null)
        {
            int height = this.getScreenHeight() - this.getMenuBarHeight();

            if (this.form.titleBar != null && this.form.titleBar.fontHeight == 0)
            {
                height -= this.getTitleBarHeight();
            }

            return height;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Forwards id and index unchanged to the form's resizeItem.
     */
    final public void setItemSize(int id, int index)
    {
        if (this.form != null)
        {
            this.form.resizeItem(id, index);
        }
    }

    /**
     * A null title passes true for enableIcons; any non-null title, even an empty one, passes
     * false.
     */
    final public void setTitle(String aTitle)
    {
        if (aTitle == null)
        {
            this.setTitles(null, aTitle, true);
            return;
        }

        this.setTitles(null, aTitle, false);
    }

    /**
     * Each step calls form.setTitle with the same arguments and acts on the container it returns.
     * Ids -81 and 2006 go to navigateTo, the call dismiss uses, before a fresh icons bar with id
     * 2006 and the current iconPath is added.
     */
    final public void setTitles(String aImagePath, String aTitle, boolean enableIcons)
    {
        this.form.setTitle(aImagePath, aTitle, enableIcons).navigateTo(-81);
        this.form.setTitle(aImagePath, aTitle, enableIcons).navigateTo(2006);
        this.form.setTitle(aImagePath, aTitle, enableIcons).addChild((Widget) new TitleIconsBar(2006, this.iconPath));

        // The title text widget -81 is added only for a non-empty title; without it,
        // getTitleBarHeight falls back to 2 pixels.
        if (!StringUtil.isEmpty(aTitle))
        {
            this.form.setTitle(aImagePath, aTitle, enableIcons).addChild(new WrappedTextItem("title-text", -81, "title", aTitle));
        }
    }

    final public void setCaption(String aFilename)
    {
        // Saves the icon path first, so it is kept even when no title bar exists yet.
        this.iconPath = aFilename;

        LayoutContainer titleBarFrame = null;
        TitleIconsBar parentIcons = null;
        Widget icon = null;

        if ((titleBarFrame = this.form.titleBar) != null && (parentIcons = (TitleIconsBar) this.form.titleBar.getChildById(2006)) != null)
        {
            // If icon widget 2004 exists inside the icons bar, only its icon names change;
            // otherwise the whole title is rebuilt with the new path.
            if ((icon = parentIcons.getChildById(2004)) != null && aFilename != null)
            {
                icon.setIconNames(new String[]{aFilename});
                return;
            }

            icon = this.form.titleBar.getChildById(-81);
            // The current title comes from the -81 widget's allowsBack result, or is null when
            // there is no title text, which then turns icons on.
            this.setTitle((icon != null) ? icon.allowsBack() : null);
        }
    }

    /**
     * Polls the updater at most once per second. It returns true when a timed message was
     * dismissed or the updater changed, and otherwise the form's own tick result.
     */
    final public boolean processTick()
    {
        ScrollableMessage messageBar;

        if (MainScreenManager.getInstance().appState.getUpdater().active && System.currentTimeMillis() - lastPollTime > 1000L)
        {
            lastPollTime = System.currentTimeMillis();
            MainScreenManager.getInstance().appState.getUpdater().poll();
        }

        LayoutContainer bodyContainer = this.form.bodyContainer;

        // Needs a message bar, a set expiry and an expiry in the past. showSimpleMessage with now
        // plus 5000 is removed by the first tick after five seconds; the lookup then finds
        // nothing, so expiryTime need not be cleared.
        if ((messageBar = (ScrollableMessage) bodyContainer.getChildById(2000)) != null && this.expiryTime != -1L && this.expiryTime < System.currentTimeMillis())
        {
            bodyContainer.navigateTo(2000);
            return true;
        }

        if (MainScreenManager.getInstance().appState.getUpdater().hasChanged())
            return true;
        return this.form.tick();
    }

    final public void refreshIfDue(boolean aForce)
    {
        long now = System.currentTimeMillis();

        // Skips unless forced or more than 15 seconds have passed: 10000 ms after the last refresh
        // it returns, 15001 ms after it proceeds, and exactly 15000 ms still returns.
        if (!aForce && now - this.lastRefreshTime <= 15000L)
        {
            return;
        }

        try
        {
            // The timestamp is updated before the settings calls, so a failure still delays the
            // next attempt by 15 seconds.
            this.lastRefreshTime = System.currentTimeMillis();

            // When isFeatureOff reports true, the lights are set to 0 first; the configured
            // backlight level is applied in both cases.
            if (Settings.isFeatureOff())
            {
                Settings.setLights(0);
            }

            Settings.setLights(MainScreenManager.getInstance().appState.config.backlightLevel);
        }
        catch (Throwable error)
        {
            // Any Throwable from the settings calls is swallowed and the refresh simply ends.
            return;
        }
    }

    final public void paint(Graphics g)
    {
        if (this.form != null)
        {
            // Indicator stats are updated right before the form paints.
            if (this.indicatorVisible)
            {
                indicator.updateStats();
            }

            this.form.paint(g);
        }
    }

    /**
     * The item must be a MenuOwner for openMenu; unlike addPanelItem, this opens the menu instead
     * of pushing it.
     */
    final public int addControlItem(ControlItem item)
    {
        int index = this.addItem(item, true);
        this.form.openMenu((MenuOwner) item);
        return index;
    }

    final public int addSpacer(Spacer widget)
    {
        return this.addItem(widget, true);
    }

    final public int addSeparator(Separator separator)
    {
        // Separators get a fixed fontHeight of 3 before being added as selectable.
        separator.fontHeight = 3;
        return this.addItem(separator, true);
    }

    /**
     * Both weather adders use the fixed wind_weather_icon name and top-right layout, differing
     * only in an int or text third value.
     */
    final public int addWeatherIcon(int key, String text, int value)
    {
        return this.addItem(new WeatherIconItem(key, "wind_weather_icon", "top-right", text, value), true);
    }

    final public int addWeatherIconText(int key, String text, String description)
    {
        return this.addItem(new WeatherIconItem(key, "wind_weather_icon", "top-right", text, description), true);
    }

    /**
     * Dismisses id 2000 first and stores the absolute expiry shared with refresh and processTick.
     * It then sets fontHeight 7 and adds the message as selectable.
     */
    private int showTimedMessage(ScrollableMessage aItem, long aExpiryTime, boolean aShowMenu)
    {
        this.dismiss(2000);
        this.expiryTime = aExpiryTime;
        aItem.fontHeight = 7;

        int key = this.addItem(aItem, true);

        if (aShowMenu)
        {
            this.form.openMenu((MenuOwner) aItem);
        }

        return key;
    }

    /**
     * Removes any earlier widget with the same key. When the format's byte property 6 is 0 and
     * computeMaxChildHeight returns true, the message goes to the title bar and -1 is returned,
     * since title bar children are not counted.
     */
    private int showMessageItem(ScrollableMessage aItem, boolean aShowMenu)
    {
        this.clearItem(aItem.key);
        aItem.fontHeight = 7;

        if (aItem.format.getByteProperty((byte) 6) == 0 && this.form.computeMaxChildHeight())
        {
            this.form.titleBar.addChild(aItem);
            return -1;
        }

        int key = this.addItem(aItem, true);

        if (aShowMenu)
        {
            this.form.openMenu((MenuOwner) aItem);
        }

        return key;
    }

    /**
     * The body is searched first; the title bar is tried only when the body returns nothing.
     */
    final public void clearItem(int aKey)
    {
        Widget item = this.form.bodyContainer.navigateTo(aKey);

        if (item == null && this.form.titleBar != null)
        {
            item = this.form.titleBar.navigateTo(aKey);
        }
    }

    /**
     * Adverts use type byte 4 and never open a menu.
     */
    final public int addAdvertText(int key, String style, String text)
    {
        return this.showMessageItem(new ScrollableMessage(key, style, null, null, "advertisement-text", text, (byte) 4), false);
    }

    final public int addAdvertImage(int key, Image value, String text)
    {
        return this.showMessageItem(new ScrollableMessage(key, value, null, null, "advertisement-image", text, (byte) 4), false);
    }

    /**
     * timeout is an absolute clock time in milliseconds, since processTick compares it with
     * currentTimeMillis; pass now plus a duration.
     */
    final public int showMessageForTime(String label, byte type, long timeout)
    {
        return this.showTimedMessage(new ScrollableMessage(label, type), timeout, false);
    }

    final public int showSimpleMessage(String label, long timeout)
    {
        return this.showTimedMessage(new ScrollableMessage(label, (byte) 5), timeout, false);
    }

    /**
     * Type 2 selects the error-message style; every other type uses message.
     */
    final public int showStatusMessage(String label, byte type, TreeItem yesCaption, TreeItem noCaption)
    {
        String style = "message";

        if (type == 2)
        {
            style = "error-message";
        }

        return this.showTypedMessage(label, style, type, yesCaption, noCaption);
    }

    /**
     * Messages with any button caption use id 1999, and those without use 2000. The expiry is -1,
     * so processTick never removes them, and their menu is opened.
     */
    final public int showTypedMessage(String label, String style, byte type, TreeItem key, TreeItem value)
    {
        int id = 1999;

        if (key == null && value == null)
        {
            id = 2000;
        }

        int index = this.showTimedMessage(new ScrollableMessage(id, label, key, value, style, "message", type), -1L, true);
        return index;
    }

    final public void dismiss(int key)
    {
        this.form.navigateTo(key);
    }

    final public void showDefaultDialog()
    {
        this.hideExitDialog();
    }

    /**
     * key 1 shows nothing. Otherwise the localized EComProb text is used unless the event's
     * callback carries a non-empty message. canExit shows an error message with an exit caption
     * valued 305; otherwise a plain message shows for five seconds.
     */
    final public void showErrorDialog(boolean canExit, int key, Event event)
    {
        if (key != 1)
        {
            String text = LocalizedStrings.getInstance().getString("EComProb");
            Callback callback;

            if (event != null && (callback = event.callback) != null && !StringUtil.isEmpty(callback.message))
            {
                text = callback.message;
            }

            if (canExit)
            {
                this.showStatusMessage(text, (byte) 2, new TreeItem(LocalizedStrings.getInstance().getString("MExit"), new Integer(305)), null);
                return;
            }

            this.showSimpleMessage(text, System.currentTimeMillis() + 5000L);
        }
    }

    final public void showExitPrompt()
    {
        this.showExitDialog();
    }

    final public void showExitDialog()
    {
        // Exit mode 1 in the config enables the exit option. Any previous bar 2001 is passed to
        // navigateTo before the new bar is added straight to the form with fontHeight 7.
        boolean canExit = MainScreenManager.getInstance().appState.config.exitMode == 1;

        this.form.navigateTo(2001);
        TrafficInfoBar statusBar = new TrafficInfoBar(2001, canExit);

        statusBar.fontHeight = 7;
        this.form.addItem(statusBar, false);
    }

    final public void hideExitDialog()
    {
        this.dismiss(2001);
    }

    /**
     * Adds a non-selectable percentage widget with id 2009, which hideProgress dismisses.
     */
    final public void showProgress(int percentage)
    {
        this.addItem(new PercentItem(2009, percentage), false);
    }

    final public void hideProgress()
    {
        this.dismiss(2009);
    }

    /**
     * true adds the shared indicator, so refresh keeps re-adding it; false dismisses id 2002.
     */
    final public void setIndicatorEnabled(boolean enabled)
    {
        this.indicatorVisible = enabled;

        if (this.indicatorVisible)
        {
            this.form.addItem(indicator, false);
            return;
        }

        this.dismiss(2002);
    }

    /**
     * Sets the form's debugConsoleVisible flag to value.
     */
    final public void setLocked(boolean value)
    {
        this.form.debugConsoleVisible = value;
    }

    /**
     * Adds a RouteVisualPanel with id 2008 as selectable.
     */
    final public int showSpinner()
    {
        return this.addItem(new RouteVisualPanel(2008), true);
    }

    /**
     * Binds a colored empty text widget to the form at index; clearScreenAt unbinds the same
     * index.
     */
    final public void setItemHighlight(int index, int color)
    {
        WrappedTextItem highlight = new WrappedTextItem(color, "", "", true);

        this.form.bind(index, highlight);
    }

    final public void clearScreenAt(int index)
    {
        this.form.unbind(index);
    }

    /**
     * Fills static label fields, so one call updates those labels for every instance of the
     * classes; MainScreen.reloadLabels runs last, after all the fields are set.
     */
    final public void loadStrings()
    {
        ComboBox.otherLabel = LocalizedStrings.getInstance().getString("Othr");
        InputItem.okLabel = LocalizedStrings.getInstance().getString("BOk");
        InputItem.cancelLabel = LocalizedStrings.getInstance().getString("CommandCncl");
        ComboBox.closeLabel = LocalizedStrings.getInstance().getString("ClsCombo");
        ComboBox.selectLabel = LocalizedStrings.getInstance().getString("BSelect");
        DropDownMenu.comboLabel = LocalizedStrings.getInstance().getString("ClsCombo");
        DropDownMenu.selectLabel = LocalizedStrings.getInstance().getString("BSelect");
        MainScreen.reloadLabels();
    }

    /**
     * Sums the menubar text height, four spacings (codes 8, 4, 10, 6) of both the menubar and menu
     * styles, and twice each border thickness. With text 14, every spacing 2 and both borders 1,
     * this is 14 + 16 + 4 = 34.
     */
    static final public int getMenuBarHeight()
    {
        Style style1 = StyleSheet.getStyle("menubar");
        Style style2 = StyleSheet.getStyle("menu");

        int result = style1.getTextHeight() + style1.getSpacing((byte) 8) + style1.getSpacing((byte) 4) + style1.getSpacing((byte) 10) + style1.getSpacing((byte) 6) + style2.getSpacing((byte) 8) + style2.getSpacing((byte) 4) + style2.getSpacing((byte) 10) + style2.getSpacing((byte) 6);

        if (style2.getBorder() != null)
        {
            result += style2.getBorder().borderThick * 2;
        }

        if (style1.getBorder() != null)
        {
            result += style1.getBorder().borderThick * 2;
        }
        return result;
    }

    /**
     * Returns 2 when there is no title bar or title text widget -81, or when the title format's
     * byte property 2 is neither 4 nor 1.
     */
    private int getTitleBarHeight()
    {
        int result = 2;

        if (this.form == null || this.form.titleBar == null)
        {
            return result;
        }

        if (this.form.titleBar.getChildById(-81) == null)
        {
            return result;
        }

        PropertyHolder titleFormat;

        // Value 4 sums the titlebar and title styles as getMenuBarHeight does; value 1 scales byte
        // property 3 by the canvas height, so 10 on a 320 pixel screen gives 32.
        if ((titleFormat = StyleSheet.getFormat("title")).getByteProperty((byte) 2) == 4)
        {
            Style barStyle = StyleSheet.getStyle("titlebar");
            Style titleStyle = StyleSheet.getStyle("title");

            result = barStyle.getTextHeight() + barStyle.getSpacing((byte) 8) + barStyle.getSpacing((byte) 4) + barStyle.getSpacing((byte) 10) + barStyle.getSpacing((byte) 6) + titleStyle.getSpacing((byte) 8) + titleStyle.getSpacing((byte) 4) + titleStyle.getSpacing((byte) 10) + titleStyle.getSpacing((byte) 6);

            if (titleStyle.getBorder() != null)
            {
                result += titleStyle.getBorder().borderThick * 2;
            }

            if (barStyle.getBorder() != null)
            {
                result += barStyle.getBorder().borderThick * 2;
            }
        }
        else if (titleFormat.getByteProperty((byte) 2) == 1)
        {
            // height given as a percentage of the screen height
            result = titleFormat.getIntProperty((byte) 3) * MainScreenManager.getCanvas().getHeight() / 100;
        }

        return result;
    }

    final public void setSubtitle(String subtitle)
    {
        if (this.form.titleBar != null)
        {
            // Passes the subtitle to handleDownload on the title bar, the call other methods use
            // with style names; without a title bar nothing happens.
            this.form.titleBar.handleDownload(subtitle);
        }
    }

    final public void setInteractive(boolean arrows)
    {
        this.form.showMenuArrows = arrows;
    }

    /**
     * Adds a non-selectable TbtRulerForm with id 2005 and returns it for the caller to fill.
     */
    final public TbtRulerForm newDialog()
    {
        TbtRulerForm dialog = new TbtRulerForm(2005);

        this.addItem(dialog, false);
        return dialog;
    }

    /**
     * Checks the widget with id 120, the id pressSoftKey maps to the left soft key; true only when
     * it is an open DropDownMenu.
     */
    final public boolean isMenuShown()
    {
        Widget menuBar;
        if ((menuBar = this.getItem(120)) != null && menuBar instanceof DropDownMenu)
        {
            return ((DropDownMenu) menuBar).open;
        }
        return false;
    }

    /**
     * Writes the value into the body's maxPerRow field.
     */
    final public void setScrollPosition(int value)
    {
        if (this.form != null)
        {
            this.form.bodyContainer.maxPerRow = value;
        }
    }

    /**
     * Locks or unlocks painting on the form.
     */
    final public void setPaused(boolean paused)
    {
        if (this.form != null)
        {
            if (paused)
            {
                this.form.lockPaint();
            }
            else
            {
                this.form.unlockPaint();
            }
        }
    }

    /**
     * Passes the flag straight to the form's setTitleEnabled.
     */
    final public void setReadOnly(boolean isReadOnly)
    {
        this.form.setTitleEnabled(isReadOnly);
    }
}
