package unnamed;

import java.util.Vector;

/**
 * Thread-safe list of satellite snapshots, plus a list of pseudo-random ids that addSatellite() consults to
 * mark satellites active.
 */
public final class SatelliteSet {

    private Vector satellites;

    private Vector names;

    public boolean complete;

    public SatelliteSet() {
        this.satellites = new Vector();
        this.names = new Vector();
        this.complete = true;
    }

    /**
     * Entries keep their own active flags because addSatellite() is called with details false. The names
     * list is not copied.
     */
    public SatelliteSet(SatelliteSet other) {
        this.satellites = new Vector();
        this.names = new Vector();
        this.complete = true;
        int size = other.satellites.size();
        for(int i = 0; i < size; i++)
        {
            addSatellite((SatelliteSignal)other.satellites.elementAt(i), false);
        }

        complete = other.complete;
    }

    public final synchronized void addSatellite(SatelliteSignal sat, boolean details) {
        // The list stores a fresh SatelliteSignal built from sat's fields, never sat itself.
        SatelliteSignal newSat = new SatelliteSignal(sat.pseudoRandom, sat.elevation, sat.azimuth, sat.signalToNoise);
        if (!details)
            newSat.active = sat.active;
        else
            newSat.active = containsName(sat.pseudoRandom);
        satellites.addElement(newSat);
    }

    /**
     * With details true, sets active on the first satellite whose id matches and returns whether
     * one matched. With details false, records the id only when value is true (duplicates
     * included) and always returns true.
     */
    public final synchronized boolean markSatellite(String key, boolean value, boolean details) {
        if (details)
        {
            int size = satellites.size();
            for (int i = 0; i < size; i++)
            {
                SatelliteSignal info = (SatelliteSignal)satellites.elementAt(i);
                if (info != null && info.pseudoRandom.equals(key))
                {
                    info.active = value;
                    return true;
                }
            }
        }
        else
        {
            if (value)
                names.addElement(new String(key));
            return true;
        }
        return false;
    }

    /**
     * Resets complete but keeps the names list.
     */
    public final synchronized void clear() {
        satellites.removeAllElements();
        complete = true;
    }

    public final synchronized void clearNames() {
        names.removeAllElements();
    }

    public final synchronized int count() {
        return satellites.size();
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public final synchronized SatelliteSignal getSatellite(int index) {
        if (index >= 0 && index < satellites.size())
            return (SatelliteSignal)satellites.elementAt(index);
        else
            return null;
    }

    /**
     * Unsynchronized; it is called only from the synchronized addSatellite(), which already holds the lock.
     */
    private boolean containsName(String name) {
        int size = names.size();
        for (int i = 0; i < size; i++)
        {
            String tmp = (String)names.elementAt(i);
            if (tmp.equals(name))
                return true;
        }
        return false;
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        int size = satellites.size();
        for (int count = 0; count < size; count++)
        {
            SatelliteSignal satellite = (SatelliteSignal)satellites.elementAt(count);
            if (satellite != null)
            {
                // Satellites are numbered from 1, and null entries are skipped.
                buffer.append("Satellite no. ").append(count + 1).append(":\n");
                buffer.append(satellite.toString()).append("\n");
            }
        }

        buffer.append("Complete: " + complete);
        return buffer.toString();
    }
}
