package unnamed;

import java.util.Vector;

/** Used with RadioButton objects to give a group of radio buttons a common state.
 */
public final class ItemGroup {

    private Vector items = new Vector();

    public void addItem(RadioButton item, boolean selected) {
        items.addElement(item);
        // Only ever sets the flag. selectById is what clears the other items.
        if (selected) item.selected = selected;
    }

    /**
     * Selects every item whose screenId matches and clears the rest; with no match, none stays
     * selected.
     */
    public void selectById(int id) {
        for (int q = 0; q < items.size(); q++) {
            if (id == ((RadioButton)items.elementAt(q)).screenId)
                ((RadioButton)items.elementAt(q)).selected = true;
            else
                ((RadioButton)items.elementAt(q)).selected = false;
        }
    }
}
