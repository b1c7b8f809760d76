package unnamed;

/** Contract between a label and its configured menu items. */
public interface ItemHost {
    Widget2 getPrimaryItem();
    Widget2 getAltItem();
    TreeNode getOptionData();
    int getOptionIndex();
    String getMenuIcon(boolean active);
    /**
     * Called for each key repeat with the count so far, starting at 1.
     */
    boolean isInteractive(int repeatCount);
    void scroll();
    int[] getBounds();
}
