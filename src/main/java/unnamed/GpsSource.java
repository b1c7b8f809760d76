package unnamed;

/**
 * Contract for a GPS fix source that can be opened on a connection, restarted and closed.
 */
public interface GpsSource {
    
    
    public void restart();
    
    public void close();
    
    public GpsFix readFix();
    
    public SatelliteSet readSatellites();

    public int getStatus();
    
    public boolean isIdle();
    
    public int getInterval();
    
    public void open(Object data);
   

}
