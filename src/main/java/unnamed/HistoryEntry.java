package unnamed;

/**
 * An entry of MainScreenManager.uiState: a screen sends the user to another screen to pick a
 * place and gets it back. The picking screen offers node (for example "Select", command 306),
 * stores the picked place in place and returns to screenId, which finds the entry on top of the
 * stack with its own id and reads place and action.
 */
public final class HistoryEntry {

    /**
     * The button the picking screen adds to its menu; null once a place was picked.
     */
    public TreeNode node;

    /**
     * Set once the picking screen has stored its place.
     */
    public boolean picked;

    /**
     * The screen that asked for the place and is shown again with it.
     */
    public int screenId;

    /**
     * Items of the asking screen kept while the user picks, or null.
     */
    public Paintable[] items;

    /**
     * Index of the asking screen's focused item.
     */
    public int index;

    /**
     * What the place is for on the asking screen, for example its item 105 (source) or 106
     * (destination).
     */
    public int action;

    /**
     * The place picked, or null.
     */
    public PlaceRecord place;

    public HistoryEntry(TreeNode node, boolean picked, int screenId, Paintable[] items, int index, int action) {
        this.node = node;
        this.picked = picked;
        this.screenId = screenId;
        this.items = items;
        this.index = index;
        this.action = action;
    }
}
