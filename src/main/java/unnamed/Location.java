package unnamed;

public final class Location implements ByteSerializable {
    /**
     * The low 7 bits hold the zone, and bit 0x80 is the hemisphere bit.
     */
    private byte flags;
    public int x, y;

    /**
     * Create a location from its parts.
     * @param x Easting of the coordinate.
     * @param y Northing of the coordinate.
     * @param zone Zone number of the coordinate.
     * @param north True to set the hemisphere bit (0x80).
     */
    public Location(int x, int y, byte zone, boolean north) {
        this.x = x;
        this.y = y;
        // The zone is not masked, so a zone with bit 0x80 set also sets the hemisphere bit.
        this.flags = zone;

        if (north) {
            this.flags |= 0x80;
        }
    }

    /**
     * Creates a dummy location.
     */
    public Location() {
        x = y = 0;
        flags = 0;
    }

    /**
     * Create a Location object from serializable input.
     * @param inputStream The stream to read from.
     * @throws DisplaySwitchException In any case the binary value is not found or is incomplete.
     */
    public Location(ByteFieldReader inputStream) throws DisplaySwitchException {
        readStream(inputStream);
    }

    public Location(Location other) {
        // A null source yields the origin (0, 0, zone 0, bit clear).
        copyFrom(other);
    }

    /**
     * Copies data from another Location.
     * @param location The Location to copy from.
     */
    public final void copyFrom(Location location) {
        if (location == null) {
            x = 0;
            y = 0;
            flags = 0;
        } else {
            x = location.x;
            y = location.y;
            flags = location.flags;
        }
    }

    /**
     * Locations are equal when their coordinates and flags are the same.
     */
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        Location other;
        try {
            // A cast failure stands in for an instanceof check, so any non-Location gives false.
            other = (Location) o;
        } catch (ClassCastException e) {
            return false;
        }
        if (x != other.x) {
            return false;
        }
        if (y != other.y) {
            return false;
        }
        if (flags != other.flags) {
            return false;
        }
        return true;
    }

    /**
     * Obtain a coordinate string displaying the east-north-zone format.
     */
    public final String toString() {
        StringBuffer buf = new StringBuffer("E");
        buf.append(String.valueOf(x));
        buf.append(", N");
        buf.append(String.valueOf(y));
        buf.append(", Z");
        buf.append(String.valueOf(getZone()));
        return buf.toString();
    }

    /**
     * Obtain the zone number for this entry.
     */
    public final byte getZone() {
        // Example: flags 0x9E gives zone 30, with the hemisphere bit dropped.
        return (byte)(flags & 0x7F);
    }

    /**
     * Set the zone number of this location.
     * @param zone Zone number to assign.
     */
    public final void setZone(byte zone) {
        byte zoneFlags = zone;
        // Only the hemisphere bit is kept before the zone is ORed in. Like the constructor, this
        // does not mask the zone.
        flags = (byte)(flags & 0x80);
        flags = (byte)(flags | zoneFlags);
    }

    /**
     * Determines whether the hemisphere bit (0x80) is set.
     */
    public final boolean isSouth() {
        int southBit = flags & 0x80;
        if (southBit == 0x80) {
            return true;
        }

        return false;
    }

    /**
     * Determines whether this is the origin location (0,0, Z0).
     */
    public final boolean isOrigin() {
        // A location at 0,0 with the hemisphere bit set is not the origin.
        return (x == 0 && y == 0 && flags == 0);
    }

    /**
     * Sets or clears the hemisphere bit (0x80) of this location.
     * @param isSouth True to set the bit, false to clear it.
     */
    public final void setSouth(boolean isSouth) {
        flags = (byte)(isSouth? (flags | 0x80) : (flags & 0x7F));
    }

    /**
     * Retrieve the distance between two Locations of any zone.
     * @param otherPoint The Location to retrieve the distance to.
     * @return The distance from this Location to the Location provided.
     */
    public final double distanceTo(Location otherPoint) {
        double[] ds = offsetTo(otherPoint);
        return Math.sqrt(ds[0] * ds[0] + ds[1] * ds[1]);
    }

    /**
     * Retrieve the displacement to another location, converted into this zone if needed.
     * @param otherPoint The Location to retrieve the displacement to.
     * @return A two-element array containing an easting and northing displacement.
     */
    public final double[] offsetTo(Location otherPoint) {
        int xDisplacement, yDisplacement;

        if (getZone() != otherPoint.getZone()) {
            // The other point is re-projected into this zone through latitude and longitude on a
            // copy, so otherPoint is left unchanged.
            Location loc = new Location(otherPoint);
            long[] utm = new long[4];
            double[] latlon = UtmConverter.toLatLon(loc);
            UtmConverter.toUtm(latlon[1], latlon[0], utm, this.getZone());
            loc.x = (int)utm[0];
            loc.y = (int)utm[1];
            loc.setZone((byte)utm[2]);
            loc.setSouth(utm[3] == 1);

            xDisplacement = loc.x - x;
            yDisplacement = loc.y - y;
        } else {
            xDisplacement = otherPoint.x - x;
            yDisplacement = otherPoint.y - y;
        }

        return new double[] {(double)xDisplacement, (double)yDisplacement};
    }

    /**
     * Retrieve the bearing to another Location.
     * @param otherPoint The Location to retrieve the bearing towards.
     * @return The bearing from this Location to the Location provided, in degrees.
     */
    public final int bearingTo(Location otherPoint) {
        int yDisplacement, xDisplacement;

        // When the hemisphere bits differ, the northings are offset by 10,000,000 before
        // subtracting. The direction depends on which point has the bit set.
        if (isSouth() != otherPoint.isSouth()) {
            if (isSouth()) {
                yDisplacement = otherPoint.y - (y + 10000000);
            } else {
                yDisplacement = otherPoint.y + 10000000 - y;
            }
        } else {
            yDisplacement = otherPoint.y - y;
        }

        xDisplacement = otherPoint.x - x;

        // Axis-aligned displacements return exact bearings and skip the series.
        if (xDisplacement == 0) {
            return (yDisplacement > 0)? 0 : 180;
        } else if (yDisplacement == 0) {
            return (xDisplacement > 0)? 90 : 270;
        }

        // Use a Taylor series to calculate the arcsine of x / h
        double bearingRads, xOverH, h;

        h = (Math.sqrt((double)xDisplacement * xDisplacement + (double)yDisplacement * yDisplacement));
        // The series is taken of half the angle, sin(a / 2) = sqrt((1 - cos a) / 2) with
        // cos a = |y| / h, which stays within 0.7072, where four terms hold.
        xOverH = (xDisplacement < 0 ? -1 : 1) * Math.sqrt((h - Math.abs(yDisplacement)) / (2 * h));
        // The series stops after four terms and is doubled. Example: x/h = 0.5 takes 0.2588 and
        // gives 2 * 0.26180 rad, 30 degrees; due east takes 0.7071 and gives 89.75, so 90.
        bearingRads = 2 * (xOverH + ((xOverH * xOverH * xOverH) / 6)
            + ((3 * xOverH * xOverH * xOverH * xOverH * xOverH)/40)
            + ((15 * xOverH * xOverH * xOverH * xOverH * xOverH * xOverH * xOverH)/336));

        if (yDisplacement < 0) {
            // For southward displacement the angle is reflected into the 90 to 270 range.
            // Westward-north results come out negative and are wrapped below.
            bearingRads = Math.PI - bearingRads;
        } // else correct

        // Convert to degrees
        double mpd = 180;
        bearingRads = bearingRads * mpd / Math.PI;

        if (bearingRads < 0) {
            bearingRads = 360 + bearingRads;
        }

        // Rounding is half up, so bearings within half a degree below 360 come out as 360.
        return (int)((bearingRads) + 0.5);
    }

    /**
     * Shift the Y value (north coordinate) by a certain amount.
     * @param by The amount to shift by.
     */
    public final void shiftY(int by) {
        y += by;
    }

    /**
     * Shift the X value (east coordinate) by a certain amount.
     * @param by The amount to shift by.
     */
    public final void shiftX(int by) {
        x += by;
    }

    public final void setBytes(byte[] dataBytes) {
        // Parse errors are printed and swallowed, and the location keeps its previous values.
        ByteFieldReader istream = new ByteFieldReader(dataBytes);
        try {
            readStream(istream);
        } catch (DisplaySwitchException e) {
            e.printStackTrace();
        }
    }

    public final byte[] getBytes2() {
        return format((byte)0, (byte)0).getBytes();
    }

    /**
     * Parse a location from four consecutive tokens: x, y, zone and hemisphere flag.
     * @param tokens The token array to read from.
     * @param readFrom The index to begin reading from, zero-indexed.
     * @return A parsed Location.
     */
    public static Location parse(String[] tokens, int readFrom) {
        Location n = new Location();

        // Each field falls back on its own when a token is missing or unparsable: 0 for x, y and
        // zone, with the hemisphere bit set. A token of "0" sets the bit and any other number
        // clears it.
        try {n.x = Integer.parseInt(tokens[readFrom + 0]);} catch (Exception e) {n.x = 0;}
        try {n.y = Integer.parseInt(tokens[readFrom + 1]);} catch (Exception e) {n.y = 0;}
        try {n.setZone((byte)Integer.parseInt(tokens[readFrom + 2]));} catch (Exception e) {n.setZone((byte)0);}
        try {n.setSouth(Integer.parseInt(tokens[readFrom + 3]) == 0);} catch (Exception e) {n.setSouth(true);}

        return n;
    }

    /**
     * Obtain a '#'-separated representation of this object.
     * @param loc The value written in the second field.
     * @param type The value written in the first field.
     */
    public final String format(byte loc, byte type) {
        StringBuffer str = new StringBuffer();
        str.append(type);
        str.append("#");
        str.append(loc);
        str.append("#");
        str.append("");
        str.append("#");
        str.append("");
        str.append("#");
        str.append(x);
        str.append("#");
        str.append(y);
        str.append("#");
        str.append(getZone());
        str.append("#");
        // The bit is written inverted, so a set bit gives "0", the same mapping parse and
        // readStream read back.
        str.append(isSouth()? "0" : "1");
        str.append("#");
        return str.toString();
    }

    private void readStream(ByteFieldReader inputStream) throws DisplaySwitchException {
        boolean status = true;
        try {
            // The four leading fields match format's type, loc and two empty fields.
            inputStream.skipFields(4);
            int[] values = new int[4];
            int skipped = 4;
            int counter = 0;
            while (status && skipped > 0) {
                try {
                    --skipped;
                    values[counter++] = inputStream.readInt();
                } catch (DisplaySwitchException n) {
                    if (skipped > 0) {
                        // On a short read the remaining fields are skipped so the stream ends past
                        // this record. Fields are left unchanged and the call throws.
                        inputStream.skipFields(skipped);
                    }
                    status = false;
                }
            }

            if (status == true) {
                x = values[0];
                y = values[1];
                setZone((byte)values[2]);
                setSouth(values[3] == 0);
            }
        } catch (Exception n) {
            throw new DisplaySwitchException(getClass().getName(), 6);
        }
        if (status == false) {
            throw new DisplaySwitchException(getClass().getName(), 6);
        }
    }

    public final byte getSouthBit() {
        // The result is 0 or 1, because the masked value is 0 or 128 before the shift.
        return (byte)((flags & 0x80) >> 7);
    }

    /**
     * Returns false only for one fixed location.
     */
    public final boolean isValid() {
        // The result is false only when x, y and zone match this fixed triple. The hemisphere bit
        // is ignored.
        if (!(new StringBuffer().append(x).append("^").append(y).append("^").append(getZone()).toString()).equals("722562^9889402^30"))
            return true;

        return false;
    }
}
