package unnamed;

public interface Overlay {
    
    /**
     * Draws over map object.
     * @param painter is abstract graphical engine
     */
    void paint(Painter painter);
    /**
     * Second drawing pass; NavigationArrow leaves it empty.
     */
    void paintOverlay(Painter painter);
    
    /**
     * Sets current drawing mode.
     * @param mode is type of mode
     */
    void setMode(int mode);
}
