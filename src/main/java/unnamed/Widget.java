/*
 * Adds no behaviour to TimedItem: its only constructor passes all thirteen arguments unchanged to
 * the TimedItem constructor.
 */
package unnamed;

public final class Widget extends TimedItem {

    public Widget(int id, String text, LazyImage extraString, TreeNode extraData, TreeNode menu, int selectionIndex, int delay_timer, byte f, int popup_mode, long display_start, int layerProportion, boolean show_period, boolean use_short_menu) {
        super(id, text, extraString, extraData, menu, selectionIndex, delay_timer, f, popup_mode, display_start, layerProportion, show_period, use_short_menu);
    }
}
