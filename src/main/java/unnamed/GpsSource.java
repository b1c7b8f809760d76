package unnamed;

/**
 * Contract for a screen that can be shown, hidden and given data.
 */
public interface GpsSource {
    
    
    public void show();
    
    public void hide();
    
    public GpsFix getHandler();
    
    public SatelliteList getMenu();

    public int getIndex();
    
    public boolean isActive();
    
    public int getCount();
    
    public void setData(Object data);
   

}
