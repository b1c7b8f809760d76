package unnamed;

/**
 * decoder for the point block
 **/
final public class PointBlock
{
  private byte version = 0;
  private byte flags = 0;
  public Location[] points = null;
  public int pointCount = 0;
  
  
  public final void readPoints(ByteFieldReader bfr) throws DisplaySwitchException
  {
    int pointBlockSize = bfr.readInt();
    // A size of 0 leaves points null and pointCount at 0.
    if (pointBlockSize==0) return;
    if (pointBlockSize < 0) {
      throw new IllegalArgumentException("invalid point block size: " + pointBlockSize);
    }
    points = new Location[pointBlockSize];
    
    bfr.skipFields(2); // skip 2 fields
    int packboxCount = bfr.readInt();
    
    for (int i = 0; i < packboxCount; i++) readHeader(bfr);
  
    bfr.readBytes(1, false); // read one trailing byte
  }
  
  
  /**
   * section containing boxed points
   * @param bfr reader positioned at the section
   */  
  private void readHeader(ByteFieldReader bfr) throws DisplaySwitchException
  {
    version = (byte)bfr.readInt();
    flags = (byte)bfr.readInt();
    bfr.readInt(); // unused field
    int recCount=bfr.readInt();
  
    for (int c = 0; c < recCount; c++) readPointRecords(bfr);
  }
  
  /**
   * section containing a set of boxed points
   * @param bfr reader positioned at the section
   */
  private final void readPointRecords(ByteFieldReader bfr) throws DisplaySwitchException
  {
  	int lonStart = bfr.readInt();
  	int latStart = bfr.readInt();
  	int pointsInBoxCount = bfr.readInt();
  	// This check keeps pointCount within the array that readPoints sized.
  	if (pointsInBoxCount < 0 || pointsInBoxCount > points.length - pointCount) {
  	  throw new IllegalArgumentException("invalid point count: " + pointsInBoxCount);
  	}
  
    for (int pointIndex = 0; pointIndex < pointsInBoxCount; pointIndex++) {

      byte[] raw = bfr.readBytes(3, false);
      short v1 = raw[0];
      short v2 = raw[1];
      short v3 = raw[2];

      if (v1 < 0) v1 += 256;
      if (v2 < 0) v2 += 256;
      if (v3 < 0) v3 += 256;

      // The three bytes are read as a little-endian 24-bit value. The adjustments above undo sign
      // extension.
      int tmp = v1 + (v2 << 8) + (v3 << 16);

      tmp = tmp >> 1; // drop the lowest bit
      
      // After the shift, lon comes from raw bits 1-10 and lat from raw bits 13-22, each in the
      // range 0 to 1023.
      int lon = tmp & 0x3ff;
      tmp = tmp >> 12;
      int lat = tmp & 0x3ff;
      
      points[pointCount] = new Location();
      // Zone and hemisphere come from the last header read, so version and flags apply to every
      // record of that section.
      points[pointCount].setZone(version);
      points[pointCount].setSouth(flags==0);
      // lonStart 7 with lon 250 gives 7250. Lon values above 999 reach into the next thousand.
      points[pointCount].x = lonStart*1000+lon;
      points[pointCount].y = latStart*1000+lat;

      pointCount++;
    }
    
    // an odd number of 3-byte records is padded by one byte
    if (pointsInBoxCount%2==1) bfr.readBytes(1, false);

    // read one trailing byte
    bfr.readBytes(1, false);
  }
}
