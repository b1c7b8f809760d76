package unnamed;

import java.util.Vector;

/**
 * Thread-safe list of satellite snapshots, plus a list of pseudo-random ids that add() consults to
 * mark satellites visible.
 */
public final class SatelliteList {

    private Vector satellites;

    private Vector names;

    public boolean enabled;

    public SatelliteList() {
        this.satellites = new Vector();
        this.names = new Vector();
        this.enabled = true;
    }

    /**
     * Entries keep their own visible flags because add() is called with details false. The names
     * list is not copied.
     */
    public SatelliteList(SatelliteList other) {
        this.satellites = new Vector();
        this.names = new Vector();
        this.enabled = true;
        int size = other.satellites.size();
        for(int i = 0; i < size; i++)
        {
            add((SatelliteInfo)other.satellites.elementAt(i), false);
        }

        enabled = other.enabled;
    }

    public final synchronized void add(SatelliteInfo sat, boolean details) {
        // The list stores a fresh SatelliteInfo built from sat's fields, never sat itself.
        SatelliteInfo newSat = new SatelliteInfo(sat.pseudoRandom, sat.elevation, sat.azimuth, sat.snr);
        if (!details)
            newSat.visible = sat.visible;
        else
            newSat.visible = containsName(sat.pseudoRandom);
        satellites.addElement(newSat);
    }

    /**
     * With details true, sets visible on the first satellite whose id matches and returns whether
     * one matched. With details false, records the id only when value is true (duplicates
     * included) and always returns true.
     */
    public final synchronized boolean updateEntry(String key, boolean value, boolean details) {
        if (details)
        {
            int size = satellites.size();
            for (int i = 0; i < size; i++)
            {
                SatelliteInfo info = (SatelliteInfo)satellites.elementAt(i);
                if (info != null && info.pseudoRandom.equals(key))
                {
                    info.visible = value;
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
     * Resets enabled but keeps the names list.
     */
    public final synchronized void clear() {
        satellites.removeAllElements();
        enabled = true;
    }

    public final synchronized void clearNames() {
        names.removeAllElements();
    }

    public final synchronized int size() {
        return satellites.size();
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public final synchronized SatelliteInfo getSatellite(int index) {
        if (index >= 0 && index < satellites.size())
            return (SatelliteInfo)satellites.elementAt(index);
        else
            return null;
    }

    /**
     * Unsynchronized; it is called only from the synchronized add(), which already holds the lock.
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
            SatelliteInfo satellite = (SatelliteInfo)satellites.elementAt(count);
            if (satellite != null)
            {
                // Satellites are numbered from 1, and null entries are skipped.
                buffer.append("Satellite no. ").append(count + 1).append(":\n");
                buffer.append(satellite.toString()).append("\n");
            }
        }

        buffer.append("Complete: " + enabled);
        return buffer.toString();
    }
}
