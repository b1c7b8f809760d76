package unnamed;

/**
 * performs conversions between UTM and lat/lon
 */
public final class UtmConverter {

   /**
    * Ellipsoid model constants (actual values here are for WGS84)
    */
   private static double sm_a = 6.378137E06;       // semi-major axis
   private static double sm_f = 0.003352810664747; // flattening

   /**
    * Converts lat/long to UTM coords.
    * <br><br>
    * @param lon longitude in degrees
    * @param lat latitude in degrees
    * @param UTMXYZH easting, northing, zone and hemisphere (1 north, 0 south) are returned here
    * @param setTogZone zone to use, 0 to derive it from the longitude
    * @return integer error (non-zero means error)
    */
   public static int toUtm (double lon, double lat, long[] UTMXYZH, int setTogZone)
   {
       double UTMScaleFactor = 0.9996;
       double Lat = lat / 180.0 * Math.PI;
       double Long = lon / 180.0 * Math.PI;
       double sinLat = Math.sin(Lat);
       double cosLat = Math.cos(Lat);
       double lonDeg = Long / Math.PI * 180.0;
       int iUTMZone;

       if (setTogZone == 0) { // automatic zone
           // Zones are 6 degrees wide and are counted from 180 W. For 13.4 degrees, (193.4 / 6) +
           // 1 = 33.2, which truncates to zone 33.
           iUTMZone = (int)((lonDeg + 180.0) / 6.0 + 1.0);
       } else {
           iUTMZone = setTogZone;
       }

       // This is the zone's central meridian, 3 degrees into the zone. Zone 33 gives 3 + 32 * 6 -
       // 180 = 15 degrees.
       double CentralMeridian = (3.0 + (iUTMZone - 1.0) * 6.0 - 180.0) / 180.0 * Math.PI;

       double f = sm_f;
       // The scale factor is folded into the axis here, so N, M and both outputs come out already
       // scaled.
       double a = sm_a * UTMScaleFactor;
       // Squared eccentricity, derived from the flattening.
       double e2 = 2.0 * f - f * f;
       double N = a / Math.sqrt(1.0 - e2 * sinLat * sinLat);

       /* meridian arc length from the equator */
       double M = a * (1.0 - e2) * ((1.0 + e2 * (0.75 + e2 * (0.703125 + e2 * 175.0 / 256.0))) * Lat
          - e2 * (0.75 + e2 * (0.9375 + e2 * 525.0 / 512.0)) / 2.0 * Math.sin(2.0 * Lat)
          + e2 * e2 * (0.234375 + e2 * 105.0 / 256.0) / 4.0 * Math.sin(4.0 * Lat)
          - e2 * e2 * e2 * 35.0 / 3072.0 * Math.sin(6.0 * Lat));

       /*here is our east-west dependence */
       double A = cosLat * (Long - CentralMeridian);
       double A2 = A * A;
       double A4 = A2 * A2;
       double t = sinLat / cosLat;
       double T = t * t;
       double C = e2 * cosLat * cosLat / (1.0 - e2);
       double l4coef = A2 * (5.0 - T + 9.0 * C + 4.0 * C * C) / 12.0;
       double l6coef = A4 * (61.0 - 58.0 * T + 270.0 * C + T * T - 330.0 * T * C) / 360.0;

       /* Compute the UTM Values */
       double UTMEasting = N * A * (1.0 + A2 * (1.0 - T + C) / 6.0
          + A4 * (5.0 - 18.0 * T + 14.0 * C + T * T - 58.0 * T * C) / 120.0) + 500000.0;
       double UTMNorthing = M + A2 * t * N * (1.0 + l4coef + l6coef) / 2.0;
       /*use 10,000,000 meter offset for southern hemisphere */
       if (UTMNorthing < 0.0) {
           UTMNorthing += 10000000.0;
       }

       // On a negative result the array is left untouched and -1 is returned. Rounding by adding
       // 0.5 depends on both values being non-negative at this point.
       if (UTMEasting >= 0.0 && UTMNorthing >= 0.0) {
           UTMXYZH[0] = (int)(UTMEasting + 0.5);
           UTMXYZH[1] = (int)(UTMNorthing + 0.5);
           UTMXYZH[2] = iUTMZone;
           // 0 for southern, 1 for northern hemisphere
           UTMXYZH[3] = lat < 0 ? 0 : 1;
           return 0;
       }

       return -1; // error. For now we have no negative coords
   }

   /**
    * converts UTM coords to lat-lon coords
    */
   public static double[] toLatLon (Location loc)
   {
       double UTMNorthing = loc.y;
       double UTMEasting = loc.x;
       byte iUTMZone = loc.getZone();
       double projScale = 0.9996;
       double LongOrigin = (3.0 + (iUTMZone - 1.0) * 6.0 - 180.0) / 180.0 * Math.PI;

       double f = sm_f;
       double a = sm_a * projScale;
       double e2 = 2.0 * f - f * f;
       double a1 = a * (1.0 - e2);
       double c0 = 1.0 + e2 * (0.75 + e2 * (0.703125 + e2 * 175.0 / 256.0));
       double c2 = e2 * (0.75 + e2 * (0.9375 + e2 * 525.0 / 512.0)) / 2.0;
       double c4 = e2 * e2 * (0.234375 + e2 * 105.0 / 256.0) / 4.0;
       double c6 = e2 * e2 * e2 * 35.0 / 3072.0;

       // meridian arc length at the latitude of origin (the equator)
       double M0 = a1 * (c0 * 0.0 - c2 * Math.sin(0.0) + c4 * Math.sin(0.0) - c6 * Math.sin(0.0));

       double falseNorthing;
       if (loc.isSouth()) {
           falseNorthing = 0.0;
       } else {
           falseNorthing = 1E07;
       }

       double y = UTMNorthing - falseNorthing;
       if (y < 0.0) {
           // The footpoint series works on the absolute distance from the false northing. The sign
           // of the latitude is set only after the series.
           y *= -1.0;
       }
       double M = y + M0;
       double x = UTMEasting - 500000.0;

       double mu = M / (c0 * a1);
       double phi1Rad = mu;
       // iterate towards the footpoint latitude
       for (int i = 1; i <= 8; i++) {
           phi1Rad = mu + (c2 * Math.sin(2.0 * phi1Rad) - c4 * Math.sin(4.0 * phi1Rad) + c6 * Math.sin(6.0 * phi1Rad)) / c0;
       }

       double cosPhi1 = Math.cos(phi1Rad);
       double sinPhi1 = Math.sin(phi1Rad);
       double C1 = e2 * cosPhi1 * cosPhi1 / (1.0 - e2);
       double tanPhi1 = sinPhi1 / cosPhi1;
       // Easting offset divided by the prime vertical radius at the footpoint latitude.
       double D = x / (a / Math.sqrt(1.0 - e2 * sinPhi1 * sinPhi1));
       double T1 = tanPhi1 * tanPhi1;

       double Lat = phi1Rad - tanPhi1 * (1.0 + C1)
          * (D * D / 2.0 - D * D * D * D * (5.0 + 3.0 * T1 + C1 - 9.0 * C1 * T1) / 24.0);
       double Long = LongOrigin + (D - D * D * D * (1.0 + 2.0 * T1 + C1) / 6.0
          + D * D * D * D * D * (5.0 + 28.0 * T1 + 24.0 * T1 * T1) / 120.0) / cosPhi1;

       if (!loc.isSouth()) {
           Lat = -Lat;
       }

       return new double[] {Lat / Math.PI * 180.0, Long / Math.PI * 180.0};
   }

   
   /**
    * converts UTM coords in place to lat-lon coords
    */
   public static void toLatLonInPlace (Location v)
   {
       double[] latLon = toLatLon (v);
       
       // set v to lat-lon
       v.y = (int)(latLon[0]*1000000);
       v.x = (int)(latLon[1]*1000000);
       v.setZone((byte)1); // lat-lon
   }

   /**
    * converts lat-lon to UTM coords in place
    */
   public static void toUtmInPlace (Location v)
   {
       long[] utm = new long[4];
       
       // The input is in millionths of a degree. If toUtm fails, utm stays all zero, and v becomes
       // x 0, y 0, zone 0.
       toUtm (v.x/1000000.0, v.y/1000000.0, utm, 0);
       // set v to utm
       v.x = (int)utm[0];
       v.y = (int)utm[1];
       v.setZone((byte)utm[2]);
   }
   
   /**
    * return 2 strings for the lat-lon of the current game location
    * @param again_precise prefix positive values with a plus sign
    * @return latlon as string pair
    */
   public static String[] currentPositionStrings (boolean again_precise)
   {
       double lon,lat;
       double[] tel;     
       String cp0 = "";
       String cm0 = "";
       Location pot;
       tel = toLatLon (pot=MainScreenManager.getInstance().game.getValidPositionOrDefault());
       lat = tel[0];
       lon = tel[1];
       cp0 = formatDegrees(lat, again_precise);
       cm0 = formatDegrees(lon, again_precise);

       return new String[] {cp0, cm0};
   }
   
   /**
    * format degrees to degrees, minutes and seconds 
    * @param decDeg decimal degrees 
    * @param longer prefix positive values with a plus sign
    * @return formatted string 
    */
   public static String formatDegrees (double decDeg, boolean longer)
   {
       int deg,min,sec;
       String cm0 = "";
       if (decDeg<0) {
           cm0 += "-";
           decDeg = -decDeg;
       } else if (longer) {
           cm0 += "+";
       }
       deg = (int) decDeg;
       min = (int)((decDeg-(double)(int)decDeg)*60.0);
       // Seconds are rounded, so they can reach 60 and carry upwards. For 12.99999 the result is
       // first 59' 60" and ends as 13°00'00".
       sec = (int)((decDeg - (double)(int) decDeg - (double) min/60.0)*3600.0 + 0.5);
       while (sec >= 60) {
           sec -= 60;
           min++;
       }
       while (min >= 60) {
           min -= 60;
           deg++;
       }

       // Each part is padded to two digits. Degrees of 100 or more print with three digits.
       cm0 += (deg<10?"0":"")+deg +""+'\u00b0';
       cm0 += (min<10?"0":"")+min +"'";
       cm0 += (sec<10?"0":"")+sec +"\"";

       return cm0;
   }

   static public String[] splitDegrees(double decDeg) {
   	boolean minus = false;
   	if (decDeg<0) {
   		minus = true;
   		decDeg = -decDeg;
   	}
       int deg,min,sec;
       deg = (int) decDeg;
       min = (int)((decDeg-(double)(int)decDeg)*60.0);
       sec = (int)((decDeg - (double)(int) decDeg - (double) min/60.0)*3600.0 + 0.5);
       while (sec >= 60) {
           sec -= 60;
           min++;
       }
       while (min >= 60) {
           min -= 60;
           deg++;
       }
       // The sign is put only on the degrees, so -0.5 gives "-0", "30", "0".
       return new String[]{(minus?"-":"")+deg,min+"",sec+""};
   	
   }

  /**
   * convert to ints
   * @param deg degrees
   * @param min minutes
   * @param sec seconds
   * @return packed coord value
   */
  public static double packCoordinate(int deg, int min, int sec)
  {
    double res = 0;
    
    boolean plus = true;
    if (deg<0) plus = false;
    deg = Math.abs(deg);
    // Degrees, minutes and seconds are packed as decimal digit pairs, so 12, 34, 56 gives 123456.
    // Only the sign of deg counts, and min and sec must stay below 100 to keep their digits apart.
    res += deg*10000;
    res += min*100;
    res += sec;
    if (!plus) res = -res;
    return res;
  }
  
  /**
   * convert latitude string to float
   * @param latString String
   * @return float
   */
  public static float parseLatitude(String latString)
  {
    // The string must be DDMM.mmmm. The character at index 4 is skipped, and four digits of
    // ten-thousandths of a minute follow. "4807.0380" gives 48 + 7/60 + 380/600000, about 48.1173.
    // No sign is read.
    return 
      Integer.parseInt(latString.substring(0,2)) 
      + (Integer.parseInt(latString.substring(2,4))/60f)
      + (Integer.parseInt(latString.substring(5,9))/600000f);
  }
  
  /**
   * convert longitude string to float
   * @param longString String
   * @return float
   */
  public static float parseLongitude(String longString)
  {
    // Same layout as latitude, but with three degree digits: DDDMM.mmmm.
    return
      Integer.parseInt(longString.substring(0,3)) 
      + (Integer.parseInt(longString.substring(3,5))/60f) 
      + (Integer.parseInt(longString.substring(6,10))/600000f);
  }
}
