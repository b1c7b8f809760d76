package unnamed;

import java.util.Vector;

/**
 * handles saving and retrieval of waypoint data
 */
public final class WaypointList implements ByteSerializable
{
  public PlaceRecord[] waypoints;
  
  /**
   * set from user list
   * @param v Vector of waypoints
   */
  public final void setWaypoints(Vector v)
  {
    // A null vector keeps the current array.
    if (v==null) return;
    waypoints = new PlaceRecord[v.size()];
    v.copyInto(waypoints);
  }

  /**
   * encode waypoint list
   * @return byte array
   */
  public final byte[] getBytes2()
  {
    StringBuffer bf = new StringBuffer();
    for (int i = 0; i < waypoints.length; i++) {
      PlaceRecord wp = waypoints[i];
      // caution: keep field order in sync with setBytes
      bf.append(wp.typeCode).append("#");
      bf.append(wp.toRecordStringFull(false/*mark*/, false/*show_desc*/, false/*show_address*/));
      if (wp instanceof ForecastItem) {
          bf.append(((ForecastItem) wp).buildAddress());
      }
      if (wp.extraData!=null) bf.append("1#").append(wp.extraData.format((byte)2,(byte)0));
      else bf.append("0#");
      bf.append(wp.codeKey).append("#");
      bf.append(wp.flagged?"1":"0").append("#");
      // lastUpdated is written only for unflagged entries, and setBytes reads it under the same
      // condition. Both sides must change together.
      if (!wp.flagged) bf.append(wp.lastUpdated).append("#");
    }
    return UnitFormatter.toBytes(bf.toString());
  }

  /**
   * decode contents and fill waypoint array
   * @param b byte array
   */
  public final void setBytes(byte[] b)
  {
    ByteFieldReader bfr = new ByteFieldReader(b);
    Vector v = new Vector();
    PlaceRecord p;
    FieldOption fo = null;
    try {
      while (bfr.hasMore()) {
        // This readInt consumes the type code that getBytes2 writes first. A value of 12 marks a
        // ForecastItem.
        if (bfr.readInt()==12) {
          p = new ForecastItem(bfr);
          ((ForecastItem)p).readFields(bfr);
        } else {
          p = new PlaceRecord(bfr);
        }
        int tmpFlag = bfr.readInt(); // read extra location
        if (tmpFlag==1) p.extraData = new Location(bfr);
        p.codeKey = bfr.readString();
        p.flagged = bfr.readInt()==1;
        if (!p.flagged) p.lastUpdated = bfr.readLong();
        
        // After the first match, the same field option is deactivated again for every later
        // waypoint.
        if (fo==null) { // look up the field option until one is found
          fo = MainScreenManager.getInstance().game.placesHolder.findRecord(p.codeKey);
        }
        if (fo!=null) fo.active = false; // deactivate the field option
        v.addElement(p);
      }
      setWaypoints(v);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
