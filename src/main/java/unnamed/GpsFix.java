/*
 * Holds one GPS fix: text fields for time, date, speed, course and position, numeric dilution,
 * altitude, azimuth, speed and quality values, and a Location. A fix is built empty, copied field
 * by field from another fix through copyFrom, or rendered as one diagnostic string.
 */
package unnamed;

public final class GpsFix {
    public boolean warning;
    public double hdop = -1;
    public double vdop = -1;
    public double pdop = -1;
    public double altitudeInMeters = 0;
    public double azimuth = -1;
    public int speed = 0;
    public Location coord;
    public int quality = 0;
    /**
     * Course made good, in degrees
     */
    public String courseMadeGoodInDegrees = "";
    /**
     * UTC time of fix
     */
    public String utcTimeOfFix = "";
    public String utcDateOfFix = "";
    public String utcTimeAndDateOfFix = "";
    
    /**
     * Knots: speed over ground
     */
    public String groundSpeedInKnots = "";
    
    /**
     * Latitude
     */
    public String latitude = "";
    
    /**
     * Direction of latitude
     */
    public String latitudeDirection = "";
    
    /**
     * Longitude
     */
    public String longitude = "";
    
    /**
     * Direction of longitude
     */
    public String longitudeDirection = "";
    
    /**
     * Only this constructor creates a Location; the copy constructor does not.
     */
    public GpsFix() {
        coord = new Location();
    }
    
    /**
     * With a null argument nothing is copied, so every field keeps its initializer value and coord
     * stays null.
     */
    public GpsFix(final GpsFix other) {
        if (other != null) {
            copyFrom(other);
        }
    }
    
    /**
     * Copies all fields from other; a null other leaves this fix unchanged.
     */
    public final void copyFrom(final GpsFix other) {
        if (other != null) {
            // new String gives this fix its own String objects; a null string field in other
            // throws NullPointerException here.
            courseMadeGoodInDegrees = new String(other.courseMadeGoodInDegrees);
            utcTimeOfFix = new String(other.utcTimeOfFix);
            utcDateOfFix = new String(other.utcDateOfFix);
            utcTimeAndDateOfFix = new String(other.utcTimeAndDateOfFix);
            groundSpeedInKnots = new String(other.groundSpeedInKnots);
            latitude = new String(other.latitude);
            latitudeDirection = new String(other.latitudeDirection);
            longitude = new String(other.longitude);
            longitudeDirection = new String(other.longitudeDirection);
            quality = other.quality;
            hdop = other.hdop;
            vdop = other.vdop;
            pdop = other.pdop;
            altitudeInMeters = other.altitudeInMeters;
            warning = other.warning;
            azimuth = other.azimuth;
            speed = other.speed;
            // coord gets a new Location object built from other.coord rather than other's
            // reference.
            coord = new Location(other.coord);
        }
    }
    
    public final String toString() {
        // Labels and values are appended without separators, so quality 1 and HDOP 1.5 read
        // "quality1HDOP1.5".
        StringBuffer gpsFixIds = new StringBuffer();
        gpsFixIds.append("courseMadeGoodInDegrees").
                    append(new String(this.courseMadeGoodInDegrees));
        gpsFixIds.append("UTCTimeOfFix").
                    append(new String(this.utcTimeOfFix));
        gpsFixIds.append("UTCDateOfFix").
            append(new String(this.utcDateOfFix));
        gpsFixIds.append("UTCTimeAndDateOfFix").
            append(new String(this.utcTimeAndDateOfFix));
        gpsFixIds.append("groundSpeedInKnots").
            append(new String(this.groundSpeedInKnots));
        gpsFixIds.append("lattitude").
            append(new String(this.latitude));
        gpsFixIds.append("lattitudeDirection").
            append(new String(this.latitudeDirection));
        gpsFixIds.append("longitude").
            append(new String(this.longitude));
        gpsFixIds.append("longitudeDirection").
            append(new String(this.longitudeDirection));
        gpsFixIds.append("quality").
            append(this.quality);
        gpsFixIds.append("HDOP").
            append(this.hdop);
        gpsFixIds.append("VDOP").
            append(this.vdop);
        gpsFixIds.append("PDOP").
            append(this.pdop);
        gpsFixIds.append("altitudeInMeters").
            append(this.altitudeInMeters);
        gpsFixIds.append("warning").
            append(this.warning);
        gpsFixIds.append("azimuth").
            append(this.azimuth);
        gpsFixIds.append("speed").append(this.speed);
        // StringBuffer.append(Object) calls the new Location's toString, so Location decides this
        // part of the text.
        gpsFixIds.append("coord").append(new Location(coord));
        return gpsFixIds.toString();
    }
}
