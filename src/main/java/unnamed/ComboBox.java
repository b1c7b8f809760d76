/*
 * A drop-down choice control. When closed, it paints the current text beside a separator line and
 * an arrow. When open, it paints an embedded ItemList that spans the viewport width and stays
 * above the viewport bottom. handleKey drives the states: fire or select opens the list or
 * confirms the highlighted entry, character keys open it at a matching entry, and other keys while
 * open go to type-ahead search or to the list. The optional other entry (id -10) switches to
 * free-text editing through pendingSelect, and handlePointer maps taps onto the same key paths.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ComboBox extends BaseChoice implements SoftKeyLabels {
	/**
	 * Entries shown while open; this control lays it out, paints it and forwards keys to it.
	 */
	private ItemList list;
	private boolean listOpen;
	private boolean withOtherOption;
	/**
	 * Set when free-text editing starts, either because the other entry was chosen or because it
	 * is the only item; the next confirmSelection then closes and confirms through the superclass
	 * instead of reading the list.
	 */
	private boolean pendingSelect;
	public static String otherLabel = "Other";
	public static String closeLabel = "Close";
	public static String selectLabel = "Select";
	/**
	 * Characters already tried for the current key; searchByKey resets it to 0 when a key differs
	 * from lastKey, so repeated presses step through that key's letters.
	 */
	private int typeCycle;
	/**
	 * Key code from the previous handleKey call, or -1 before the first.
	 */
	private int lastKey = -1;

	public ComboBox(int id, boolean withOtherOption, String text) {
		this(id, "combobox", text, withOtherOption);
	}

	public ComboBox(int id, String name, String text, boolean withOtherOption) {
		super(id, text, 0, "", 100, name);
		this.list = new ItemList(-11, "combobox-list", "default-format", true, true);
		this.list.setOwner(this);
		this.list.standalone = false;
		this.listOpen = false;
		this.withOtherOption = withOtherOption;
		this.pendingSelect = false;
		if(withOtherOption) {
			// The other entry gets id -10, which confirmSelection tests; items added later are
			// appended after it.
			this.list.append(new ListItem(-10, "combobox-item", otherLabel, otherLabel, true));
		}
	}

	public final void addItem(Object value, String text) {
		addItemAt(value, text, itemCount());
	}

	private void addItemAt(Object value, String text, int index) {
		int currentSize = this.list.size();
		// The new item's id is the list size before insertion, so with the other entry present the
		// first added item gets id 1; a null value is replaced by the text.
		this.list.insert(new ListItem("top-full", currentSize, "combobox-item", text, value == null ? text : value, true), index);
	}

	public final void layoutList(int x, int y, int width, int height) {
		super.layoutList(x, y, width, height);
		if(list.size() > 0 && listOpen) {
			// Lowest y the open list may reach: the viewport bottom minus its bottom inset.
			int maxHeight = super.form.viewport.y + super.form.viewport.height - super.form.viewport.bottomInset();
			this.list.width = super.form.viewport.innerWidth;
			this.list.layoutList(this.list.width, this.list.width, width, height);
			// moveX takes the difference, so the list's left edge lands on the viewport x.
			this.list.moveX(getForm().viewport.x - this.list.x);
			int officialHeight;
			// keep the open list above the bottom edge of the viewport
			if((officialHeight = super.y) + this.list.height > maxHeight) {
				// e.g. combo y 250, list height 120, maxHeight 300: 370 > 300, so the list top
				// becomes 180.
				officialHeight = maxHeight - this.list.height;
			}

			this.list.moveY(officialHeight - this.list.y);
		}
	}

	// separator line and drop-down arrow, placed on the side given by the style direction
	private void drawArrow(Graphics graphics) {
		Background background = super.style.getBackground();
		int thickness = background.borderThick;
		int lineX;
		int arrowX;
		// Direction 0 puts the 5-px arrow 1 px inside the right inset with the separator
		// thickness+1 px to its left; otherwise the arrow starts 1 px inside the left inset and
		// the separator is 1 px past its right end.
		if(super.style.getDirection() == 0) {
			arrowX = super.x + super.width - rightInset() - 1 - 5;
			lineX = arrowX - 1 - thickness;
		} else {
			arrowX = super.x + leftInset() + 1;
			lineX = arrowX + 5 + 1;
		}

		// Inner top and bottom use style values 8 and 10 plus the border thickness.
		int topY = super.y + super.style.getValue((byte) 8) + (background != null ? background.borderThick : 0);
		int bottomY = super.y + super.height - (super.style.getValue((byte) 10) + (background != null ? background.borderThick : 0));
		graphics.clipRect(super.x, super.y, super.width, super.height);
		graphics.setColor(background.borderColor);
		for(int i = 0; i < thickness; ++i) {
			graphics.drawLine(lineX + i, topY, lineX + i, bottomY - 1);
		}

		graphics.setColor(super.style.getValue((byte) 17));
		// Centres the 3-px arrow; e.g. topY 10, bottomY 30 gives 30 + (-23)/2 = 30 - 11 = 19.
		int y = bottomY + (topY - bottomY - 3) / 2;
		DrawUtil.drawThickLine(graphics, arrowX, y, 5, 3, 4);
	}

	public final void paint(Graphics graphics) {
		if(needsLayout()) {
			this.layoutList(super.width, super.width, super.form.viewport.innerHeight, super.form.viewport.innerHeight);
		}

		super.paint(graphics);
	}

	public final void paintItems(int x, int y, int width, int height, Graphics graphics) {
		if(!this.listOpen) {
			// Width kept free for the arrow, separator and a 2-px gap; e.g. border 1 gives 8 px.
			int arrowSpace = 5 + super.style.getBackground().borderThick + 2;
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipW = graphics.getClipWidth();
			int clipH = graphics.getClipHeight();
			if(super.style.getDirection() == 0) {
				super.paintItems(x, y, width - arrowSpace, height, graphics);
			} else {
				super.paintItems(x + arrowSpace, y, width - arrowSpace, height, graphics);
			}

			// Restores the clip saved above so the arrow is drawn against the caller's clip, not
			// what item painting left.
			graphics.setClip(clipX, clipY, clipW, clipH);
			this.drawArrow(graphics);
		} else {
			this.list.paint(graphics);
		}

	}

	public final int handleKey(int keyCode, int type) {
		// Every key reaches the superclass first, with its code also cast to a char.
		super.processKey(keyCode, (char)keyCode, false, false, false);
		int id = -1;
		// Fire needs both the fire game action and the fire key; select alone also counts. Locked
		// controls ignore both.
		if((type == KeyCodes.GAME_FIRE && keyCode == KeyCodes.KEY_FIRE || keyCode == KeyCodes.KEY_SELECT) && !super.locked) {
			if(this.listOpen) {
				id = this.confirmSelection();
			} else if(this.list.size() > 0) {
				id = this.openOrSelect();
			}
		} else if(BaseChoice.isCharKey(keyCode) && !super.locked && !this.listOpen && this.list.size() > 0) {
			id = this.openList(keyCode);
		} else if(this.listOpen) {
			// Back closes the list without a selection and returns -1001.
			if(keyCode == KeyCodes.KEY_BACK) {
				id = -1001;
				this.listOpen = false;
			} else {
				// Navigation keys fail the search and fall through to the list's own key handling.
				if(!this.searchByKey(keyCode)) {
					this.list.handleKey(keyCode, type);
				}
			}
		}

		// Stored after handling so the next searchByKey can tell a repeated key from a new one.
		this.lastKey = keyCode;
		return id;
	}

	// selects the first item starting with the key name, else cycles through the characters of the key
	private boolean searchByKey(int keyCode) {
		int gameAction = -1;

		try {
			gameAction = AppContext.getCanvas().getGameAction(keyCode);
		} catch(Exception ignored) {
			;
		}

		// Fire and the four MIDP direction game actions are never searched, so handleKey passes
		// them on to the list.
		if((gameAction == KeyCodes.GAME_FIRE && keyCode == KeyCodes.KEY_FIRE || gameAction == 6 && keyCode == Globals.KEY_DOWN || gameAction == 1 && keyCode == Globals.KEY_UP || gameAction == 2 && keyCode == Globals.KEY_LEFT || gameAction == 5 && keyCode == Globals.KEY_RIGHT)) {
			return false;
		} else {
			if(keyCode != this.lastKey) {
				this.typeCycle = 0;
			}

			boolean grid = false;
			String keyName = "";

			try {
				keyName = AppContext.getCanvas().getKeyName(keyCode);
			} catch(Exception ignored) {
				;
			}

			for(int i = 0; i < this.list.size(); ++i) {
				// The first item whose lowercased text starts with the key name is selected; the
				// other entry is never matched.
				if(this.list.itemAt(i).getText().toLowerCase().startsWith(keyName) && !this.list.itemAt(i).getText().equals(otherLabel)) {
					this.list.select(i);
					grid = true;
					break;
				}
			}

			if(!grid) {
				// The keyChars row is the key code minus 50, floored at 0.
				keyCode -= 50;
				if(keyCode < 0) {
					keyCode = 0;
				}

				char[] chars = super.keyChars[keyCode];

				// Tries each character of the row once, starting after the last one tried; e.g.
				// row a,b,c with typeCycle 1 tries b first, then c, then a.
				for(int attempt = 0; attempt < chars.length; ++attempt) {
					++this.typeCycle;
					keyName = String.valueOf(chars[(this.typeCycle - 1) % chars.length]);
					grid = false;

					for(int i = 0; i < this.list.size(); ++i) {
						if(this.list.itemAt(i).getText().toLowerCase().startsWith(keyName) && !this.list.itemAt(i).getText().equals(otherLabel)) {
							this.list.select(i);
							grid = true;
							break;
						}
					}

					if(grid) {
						break;
					}
				}
			}

			return grid;
		}
	}

	public final int openOrSelect() {
		return this.openList(-1);
	}

	// returns -1000 when the list was opened
	private int openList(int keyCode) {
		boolean handled;
		// When fireEvent(1) reports handled, the list stays closed and -1 is returned.
		if(!(handled = super.fireEvent(1))) {
			// Only the other entry exists: editing starts at once and the superclass id is
			// returned.
			if(this.withOtherOption && this.list.size() == 1) {
				this.pendingSelect = true;
				super.startEditing(keyCode);
				return super.id;
			}

			this.listOpen = true;
			super.invalidate();
			super.fireEvent(2);
			// Highlight priority: the key match, then the item whose text equals the current text,
			// then the first unlocked item when there are two or more.
			if(!(handled = this.searchByKey(keyCode))) {
				int currentString = this.indexOfItem(super.text);
				if(currentString != -1) {
					this.list.select(currentString);
				} else {
					if(this.list.size() > 1) {
						for(currentString = 0; currentString < this.list.size(); ++currentString) {
							if(!this.list.itemAt(currentString).locked) {
								this.list.select(currentString);
								break;
							}
						}
					}
				}
			}

			return -1000;
		}

		return -1;
	}

	/**
	 * Exact, case-sensitive text match; -1 when none.
	 */
	private int indexOfItem(String text) {
		for(int i = 0; i < this.list.size(); ++i) {
			if(((ListItem)this.list.itemAt(i)).text.equals(text)) {
				return i;
			}
		}

		return -1;
	}

	public final int confirmSelection() {
		// Confirm after editing began: closes and lets the superclass finish.
		if(this.pendingSelect) {
			this.pendingSelect = false;
			this.listOpen = false;
			super.confirmSelection();
			return super.id;
		} else {
			boolean handled;
			// When fireEvent(9) handles the confirm, nothing changes, but the id is still
			// returned.
			if(!(handled = super.fireEvent(9)) && this.list.size() > 0) {
				// Choosing the other entry starts editing instead of closing and returns -1001.
				if(this.withOtherOption && this.list.selectedId() == -10) {
					this.pendingSelect = true;
					super.openOrSelect();
					return -1001;
				}

				this.listOpen = false;
				ListItem selected;
				// An item with id -1001 only closes the list; any other copies its text and value,
				// then fires event 10.
				if((selected = (ListItem)this.list.selectedItem()).id != -1001) {
					this.setText(selected.text);
					this.setValue(selected.value);
					super.fireEvent(10);
				}
			}

			return super.id;
		}
	}

	public final String getSelectLabel() {
		return selectLabel;
	}

	public final String getCloseLabel() {
		return closeLabel;
	}

	public final boolean isValid() {
		return super.isValid() && this.list.isValid();
	}

	/**
	 * Restores the constructed item set; the chosen text and value are left unchanged.
	 */
	public final void reset() {
		if(this.list != null) {
			this.list.clear();
		}

		if(this.withOtherOption) {
			this.list.append(new ListItem(-10, "combobox-item", otherLabel, otherLabel, true));
		}

	}

	public final String getItemText(int index) {
		return this.list != null && index < this.list.size() ? this.list.itemAt(index).getText() : null;
	}

	public final void setText(String text) {
		// The other label is never kept as the chosen text or value; it is stored as empty
		// instead.
		if(!otherLabel.equals(text)) {
			super.setText(text);
		} else {
			super.setText("");
		}
	}

	public final void setValue(Object value) {
		if(!otherLabel.equals(value)) {
			super.setValue(value);
		} else {
			super.setValue("");
		}
	}

	public final Object getItemValue(int index) {
		return this.list != null && index < this.list.size() ? this.list.itemAt(index).getValue() : null;
	}

	private int itemCount() {
		return this.list == null ? 0 : this.list.size();
	}

	public final void onDeactivate() {
		super.onDeactivate();
		if(this.list != null) {
			this.list.onDeactivate();
		}

	}

	public final boolean isKeyEnabled(int x) {
		return true;
	}

	public final Alert findComponent(Object value) {
		return this.list != null ? this.list.findComponent(value) : null;
	}

	/**
	 * While open, the list hit-tests the tap, and a result with an action and an index other than
	 * -2 counts as inside. While closed, any point within the bounds counts. Inside taps follow
	 * the fire path, index -2 returns the list's result as is, and anything else acts like back.
	 */
	public final HitResult handlePointer(int x, int y) {
		int type = 0;
		int code = 0;
		int lastIndex = -1;
		boolean inside = false;
		if(this.listOpen) {
			HitResult modalResult;
			type = (modalResult = this.list.handlePointer(x, y)).id;
			lastIndex = modalResult.index;
			if((code = modalResult.action) != -1 && lastIndex != -2) {
				inside = true;
			}
		} else {
			inside = x >= super.x && x <= super.x + super.width && y >= super.y && y <= super.y + super.height;
		}

		int keyResult;
		int resultId;
		if(inside) {
			keyResult = this.handleKey(Capabilities.getErrorCodeInvalid(), KeyCodes.GAME_FIRE);
			resultId = super.id;
		} else if(lastIndex == -2) {
			return new HitResult(type, lastIndex, code);
		} else {
			keyResult = this.handleKey(KeyCodes.KEY_BACK, 0);
			resultId = -1;
		}

		// Carries this id for inside taps or -1 otherwise, index 0, and the handleKey result.
		return new HitResult(resultId, 0, keyResult);
	}
}
