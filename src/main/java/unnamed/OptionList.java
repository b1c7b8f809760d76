/*
 * Implements a drop-down choice field. Collapsed, it paints its current text beside an indicator
 * drawn by drawFrame. Selecting opens an inner list (inSelection), which measure places at this
 * field's top inside the parent canvas; committing copies the chosen row's text and value back. An
 * optional "Other" row (id -10) hands control to the InputScreen superclass for free entry. Keys
 * jump to rows by key name or by cycling through keypad letters, and findTarget turns pointer hits
 * into the same key input.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class OptionList extends InputScreen implements ItemHost {

	private LayoutContainer items;
	/**
	 * True while the list is open; measuring, painting, input, scrolling and getBounds all branch
	 * on it.
	 */
	private boolean inSelection;
	private boolean allowOther;
	/**
	 * Set when the Other path is taken; the next resetScroll clears it and returns screenId
	 * without reading the list.
	 */
	private boolean otherSelected;
	/**
	 * The Other label is skipped by prefix matching, and setText/setValue turn it into "".
	 */
	public static String OTHER_LABEL = "Other";
	public static String CLOSE_LABEL = "Close";
	public static String SELECT_LABEL = "Select";
	
	
    private InfoDialog okCommand2;
    private InfoDialog cancelCommand2;

    /**
     * Counts presses for letter cycling; matchKeyPrefix resets it when the key differs from
     * lastKeyCode.
     */
    private int keyPresses;
    private int lastKeyCode = -1;
    
    public OptionList(int id, int screenId, String parent, boolean allowOther) {
    	super(id, parent, 0L, "", 100, screenId);
    	
    	this.items = new LayoutContainer(-11,
    			AppConstants.LIST_STYLE, 0, true, true); 
    	items.setParent(this);
        items.circular = false;
        inSelection = false;
        this.allowOther = allowOther;
        otherSelected = false;
        // The Other row is appended first, so it sits at index 0 ahead of every addItem row.
        if (allowOther)
            items.appendItem(new MultiLineTextItem(
            		-10,
            		AppConstants.LIST_ITEM_STYLE, OTHER_LABEL, OTHER_LABEL, true));
    }
    
    public OptionList(int id, boolean allowOther, String parent) {
    	this(id, AppConstants.OPTION_LIST_STYLE, parent, allowOther);
    }
    
    public void addItem(Object value, String label) {
    	addItem(value, label, itemCount());
    }

    /** Insert a row into this selection list. */
    private void addItem(Object value, String label, int index) {
        // Row ids follow insertion count: with Other present, the first real row gets id 1. A null
        // value falls back to the label.
        int id = items.itemCount();
        items.insertItem(new MultiLineTextItem(0, id,
            AppConstants.LIST_ITEM_STYLE, label, value == null ? label : value, true), index);
    }

    /**
     * When the list is open, it takes the container's content width and aligns to the container's
     * x. Its top is this field's y, pulled up so the list ends at maxBottom. Example: posY 200,
     * list height 150, maxBottom 300 gives y = 150.
     */
    public void measure(int width1, int height1, int visibleHeight, int viewportTop) {
        super.measure(width1, height1, visibleHeight, viewportTop);
        if (items.itemCount() > 0 && inSelection) {
            int maxBottom = super.parentCanvas.container.posY
                   + super.parentCanvas.container.height
                   - super.parentCanvas.container.getBottomInset();
            items.width = super.parentCanvas.container.contentWidth;
            items.measure(items.width, items.width, visibleHeight, viewportTop);
            items.translateX(getContainer().container.posX - items.posX);
            int y = posY;
            if (y + items.height > maxBottom)
                y = maxBottom - items.height;
            items.translateY(y - items.posY);
        }
    }

    /**
     * isBold() == 0 puts the indicator on the right, otherwise on the left. x is the left edge of
     * the 5-px arrow area; y is the x position of the separator lines. Example: posX 10, width
     * 100, right inset 4 gives x = 10+100-4-1-5 = 100 and y = 99 - lineWidth.
     */
    private void drawFrame(Painter ga) {
        CanvasElement ren;
        int lineWidth = (ren = style.getStyle()).secondarySize;
        int x;
        int y;
        
        if (style.isBold() == 0) {
            x = (posX + width - getRightInset()) - 1 - 5;
            y = (x - 1) - lineWidth;
        } else {
            x = (posX + getLeftInset()) + 1;
            y = (x + 5) + 1;
        }
        int top = posY + style.getMetric((byte) 8)
        + (ren != null ? ren.secondarySize : 0);
        int bottom = posY + height - (style.getMetric((byte) 10)
        + (ren != null ? ren.secondarySize : 0));
        ga.clipRect(posX, posY, width, height);
        ga.setColor(ren.secondaryLayer);

        // Draws lineWidth one-pixel vertical lines side by side to form the separator.
        for (int w = 0; w < lineWidth; w++) 
            ga.drawLine(y + w, top, y + w, bottom-1);
        ga.setColor(style.getMetric((byte) 17));
        GeoRenderUtils.drawScanLines(ga, x, bottom + (top - bottom - 3)/2, 5, 3, 4);
    }

    public void draw(Painter ga) {
        // Re-measures before painting so an open list is placed against the current canvas size.
        if (isReady())
            measure(width, width, super.parentCanvas.container.contentHeight, super.parentCanvas.container.contentHeight);
        super.draw(ga);
    }

    public void paintContent(int x, int y, int width1, int height1, Painter ga) {
        if (!inSelection) {
            // paint the label, leaving some space for the selection indicator
            int r = 5 + style.getStyle().secondarySize + 2;

            // have to constrain the GC to area left for text
            int oldX = ga.getClipX();
            int oldY = ga.getClipY();
            int oldRight = ga.getClipWidth();
            int oldBottom = ga.getClipHeight();

            if (style.isBold() == 0)
                super.paintContent(x, y, width1 - r, height1, ga);
            else
                super.paintContent(x + r, y, width1 - r, height1, ga);

            // Restores the clip saved before the text was painted; drawFrame then clips to the
            // whole field.
            ga.setClip(oldX, oldY, oldRight, oldBottom);

            drawFrame(ga);
        } else {
            // ask the item
            items.draw(ga);
        }
    }

    /**
     * Centre-select or left opens a closed list (getActionId) or commits an open one
     * (resetScroll). Another allowed key on a closed, non-empty list opens it at that key's match.
     * On an open list, right closes it and returns -1001, and other keys try a prefix match before
     * going to the list.
     */
    public int handleInput(int down, int pressType) {
        int action = -1;
        if (((pressType == KeyConstants.ACTION_SELECT && down == KeyConstants.centerCode)
            || down == KeyConstants.leftCode) && !highlighted) {
            if (inSelection)
                action = resetScroll();
            else if (items.itemCount() > 0)
                action = getActionId();
        } else if (isKeyAllowed(down) &&
        		   !highlighted &&
        		   !inSelection &&
        		   items.itemCount() > 0) {
        	   action = selectAt(down);
        } else if (inSelection) {
            if (down == KeyConstants.rightCode) {
                inSelection = false;
                action = -1001;
            } else if (!matchKeyPrefix(down)) {
                items.handleInput(down, pressType);
            }            
        }
        // Recorded after every key so a repeat of the same key keeps cycling letters.
        lastKeyCode = down;
        return action;
    }

    private boolean matchKeyPrefix(int fullcode) {
    	// -1 is the code getActionId passes, meaning open without matching.
    	if (fullcode == -1) return false;
    	
        boolean match;
        int keycode = -1;

        // getGameAction failing for a code is treated as no game action.
        try {
        	keycode = ((Canvas)MainScreenManager.getGameState()).getGameAction(fullcode);
        } catch (Exception e) {
        	keycode = -1;
        }
        // Select and the four direction keys never match, so they still move and choose in the
        // list.
        if ((keycode == KeyConstants.ACTION_SELECT && fullcode == KeyConstants.centerCode) ||
            (keycode == Canvas.DOWN      && fullcode == UnitSettings.stateTwo) ||
            (keycode == Canvas.UP        && fullcode == UnitSettings.stateOne) ||
            (keycode == Canvas.LEFT      && fullcode == UnitSettings.stateThree) ||
            (keycode == Canvas.RIGHT     && fullcode == UnitSettings.stateFour)) {
            return false;
        }
        
            if (fullcode != lastKeyCode) {
                keyPresses = 0;
            }

            match = false;
            String characterName = "";
            try {
            	characterName = ((Canvas)MainScreenManager.getGameState()).getKeyName(fullcode);
            } catch (Exception e) {
            	
            }
            // First tries the key's name as a case-insensitive prefix of each row, skipping Other,
            // and selects the first hit.
            for (int q = 0; q < items.itemCount(); q++) {
                String item = items.getItemAt(q).getText();
                if (item.toLowerCase().startsWith(characterName.toLowerCase())
                		&& !item.equals(OTHER_LABEL)) {
                    items.selectIndex(q);
                    match = true;
                    break;
                }
            }
            if (!match) {
                // repeated presses of the same key cycle through its letters
                int ct = fullcode - 50;
                if (ct < 0)
                    ct = 0;
                char[] chars;
                try {
                    chars = super.keypadMap[ct];
                } catch (ArrayIndexOutOfBoundsException ex) {
                    return false;
                }
                // Each try advances keyPresses, so repeated presses of one key start on the next
                // letter. Example: row "abc", keyPresses 0, rows starting with "b": 'a' fails, 'b'
                // matches, keyPresses becomes 2, and the next press tries 'c' first.
                for (int i = 0; i < chars.length; i++) {
                    keyPresses++;
                    String charKey = String.valueOf(chars[(keyPresses - 1) % chars.length]);

                    match = false;
                    for (int q = 0; q < items.itemCount(); q++) {
                        if (items.getItemAt(q).getText().toLowerCase().startsWith(charKey)
                        && !items.getItemAt(q).getText().equals(OTHER_LABEL)) {
                            items.selectIndex(q);
                            match = true;
                            break;
                        }
                    }
                    if (match)
                        break;
                }
            }
    	
        return match;
    }
    
    /** Command if not showing a selection. */
    public int getActionId() {
        return selectAt(-1);
    }

    /**
     * With Other allowed and no other rows, the list is skipped: otherSelected is set, free entry
     * is submitted to the superclass and screenId is returned. Otherwise the list opens and a row
     * is preselected: the key's match, else the row holding the current text, else the first row
     * not highlighted. -1000 reports that the list opened.
     */
    private int selectAt(int code) {
    	if (allowOther && this.items.itemCount() == 1) {
    		otherSelected = true;
    		super.submit(code);
    		return screenId;
    	}
        inSelection = true;
        invalidate();
        boolean match = matchKeyPrefix(code);
        int edx;
        if (!match) {
        	if ((edx = indexOfItem(text)) != -1) {
				this.items.selectIndex(edx);
            } else if (this.items.itemCount() > 1) {
                // select first unselected
                for (int i = 0; i < this.items.itemCount(); i++) {
                    if (!this.items.getItemAt(i).highlighted) {
                        this.items.selectIndex(i);
                        break;
                    }
                }
            }
        }
        return -1000;
    }

    private int indexOfItem(String label) {
    	for (int p = 0; p < items.itemCount(); p++)
            if (((MultiLineTextItem)items.getItemAt(p)).text.equals(label))
                return p;
        
        return -1;
    }

    /**
     * If Other was already taken, this closes the field and defers to the superclass. If the Other
     * row is chosen, free entry starts and -1001 is returned while inSelection stays set until
     * that next call. Otherwise the list closes and the chosen row's text and value are copied,
     * except from a row with id -1001.
     */
    public int resetScroll() {
    	if (otherSelected) {
    		otherSelected = false;
    		inSelection = false;
    		super.resetScroll();
    		return screenId;
    	}
        if (items.itemCount() >= 0) {
        	if (allowOther && items.getSelectedId() == -10) {
        		otherSelected = true;
        		super.getActionId();
        		return -1001;
        	}
            inSelection = false;
            MultiLineTextItem item = ((MultiLineTextItem) items.getSelectedItem());
            if (item.screenId != -1001) {
            	setText(item.text);
            	setValue(item.value);
            }
        }
        return screenId;
    }

    /**
     * Both soft commands are created once on first request and reused afterwards.
     */
    public Widget2 getPrimaryItem() {
        if (this.okCommand2 == null)
            this.okCommand2 = new InfoDialog(AppConstants.SELECT_COMMAND_STYLE,
                -71, AppConstants.COMMAND_LAYOUT, SELECT_LABEL);
        return this.okCommand2;
    }

    public Widget2 getAltItem() {
    	if (cancelCommand2 == null) {
    		cancelCommand2 = new InfoDialog(AppConstants.CLOSE_COMMAND_STYLE,
                -73, AppConstants.COMMAND_LAYOUT, CLOSE_LABEL);
    	}
        return this.cancelCommand2;
    }

    /**
     * Needs both the field itself and the inner list to be interactive.
     */
    public boolean isInteractive() {
        if (!super.isInteractive())
            return false;
        if (items.isInteractive())
            return true;
        return false;
    }

    /**
     * Empties the list and re-adds Other when allowed, returning the rows to their constructed
     * state.
     */
    public void computeHeight2() {
    	if (items != null)
    		items.clearItems();
    	if (allowOther)
            items.appendItem(new MultiLineTextItem(
            		-10,
            		AppConstants.LIST_ITEM_STYLE, OTHER_LABEL, OTHER_LABEL, true));
    }
    
    public String getItemText(int index) {
        if (items == null || index >= items.itemCount())
            return null;
        return items.getItemAt(index).getText();
    }
    
	public void setText(String text) {
		// The Other label is never stored as text or value; "" is stored instead.
		if (!OTHER_LABEL.equals(text))
			super.setText(text);
		else
			super.setText("");
	}
	
	public void setValue(Object value) {
		if (!OTHER_LABEL.equals(value))
			super.setValue(value);
		else
			super.setValue("");
	}
	
    public Object getItemValue(int index) {
        if (items == null || index >= items.itemCount())
            return null;
        return items.getItemAt(index).getValue();
    }

    private int itemCount() {
        return items == null ? 0 : items.itemCount();
    }
    
    public void refreshStyle() {
    	super.refreshStyle();
    	if (items != null)
    		items.refreshStyle();
    }
    
    public Widget2 findItemByKey(Object lookupBy) {
        if (items != null)
            return items.findItemByKey(lookupBy);
        return null;
    }

	/**
	 * When the list is open, a list hit counts as a choice unless its code is -1 or its type is
	 * -2. When closed, any point inside the field's rectangle counts. A choice is fed in as a
	 * select key and reported under this field's id. Type -2 is passed through, and anything else
	 * is fed in as the right key, which closes an open list.
	 */
	public HitResult findTarget(int pointerX, int pointerY) {
		int inside = -1;
		int itemId = 0;
		int commandId = 0;
		boolean isInside = false;
		if (inSelection) {
			HitResult result;
			result = items.findTarget(pointerX, pointerY); 
			itemId = result.id;
			inside = result.type;
			commandId = result.code;
			if (commandId != -1 &&
				inside != -2)
				isInside = true;
		} else {
			isInside = (pointerX >= posX && pointerX <= (posX + width) &&
					pointerY >= posY && pointerY <= (posY + height));
		}
		if (isInside) {
			commandId = handleInput(AppConfig.getCodeC(),
                    KeyConstants.ACTION_SELECT);
			return new HitResult(screenId, 0,
					commandId);
		}
		if (inside == -2)
			return new HitResult(itemId, inside, commandId);

		commandId = handleInput(KeyConstants.rightCode, 0);
		return new HitResult(-1, 0, commandId);
	}

	public boolean isInteractive(int index) {
		return true;
	}

	public TreeNode getOptionData() {
		return null;
	}

	public int getOptionIndex() {
		return -1;
	}

	public String getMenuIcon(boolean selected) {
		return null;
	}

	public void scroll() {
		// Scrolling and bounds come from the list only while it is open.
		if (inSelection && items != null)
			items.scroll();
	}
	
    public int[] getBounds() {
    	if (inSelection && items != null)
    		return items.getBounds();
    	return null;
    }
}
