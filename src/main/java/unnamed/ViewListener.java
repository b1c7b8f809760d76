/*
 * Callback interface for key input, road segment selection, and view show and close.
 */
package unnamed;

public interface ViewListener {

    void onKey(int key, int modifiers, int id);

    void onSelect(RoadSegment previous, RoadSegment selected);

    void onClose();

    void onShow();
}
