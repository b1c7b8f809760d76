/*
 * Holds a UTM position as integer easting and northing plus one byte whose low seven bits are the
 * zone and whose bit 7 marks the southern hemisphere. Points come from fields, a copy, a token
 * stream, the toString text, or an array of strings. encode writes a '#'-separated record whose
 * last four fields are in the order readFrom and parseFrom expect, with hemisphere 0 meaning
 * southern. distanceTo reprojects the other point into this zone through UtmConverter before a
 * planar distance, and bearingTo gives whole compass degrees from a series arcsine.
 */
package unnamed;

public final class UtmPoint implements ByteConvertible
{
    public int easting;
    public int northing;
    private byte zoneFlags;

    public UtmPoint(int easting, int northing, byte zone, boolean southern)
    {
        this.easting = easting;
        this.northing = northing;
        this.zoneFlags = zone;
        // A zone with bit 7 already set reads back as southern even when southern is false.
        if (southern)
            this.zoneFlags = (byte) (this.zoneFlags | 0x80);
    }

    public UtmPoint()
    {
        this.easting = 0;
        this.northing = 0;
        this.zoneFlags = 0;
    }

    public UtmPoint(TokenReader tokenReader) throws ParseException
    {
        this.readFrom(tokenReader);
    }

    public UtmPoint(UtmPoint utmPoint)
    {
        this.copyFrom(utmPoint);
    }

    public UtmPoint(String s)
    {
        // A null or empty string gives the origin point, as the no-argument constructor does.
        if ((s == null) || (s.length() == 0))
        {
            this.easting = 0;
            this.northing = 0;
            this.zoneFlags = 0;
        }
        else
        {
            int[] aint = new int[8];
            int i = 0;

            int j;
            for (j = 0; i < s.length(); ++i)
            {
                // Records each position that is not a digit or '-', then reads the numbers after
                // the first, fourth and seventh such position. For the toString form "E500000,
                // N4649776, Z33" the positions are 0, 7, 8, 9, 17, 18, 19 plus the end 22, so
                // easting comes from 1 to 7, northing from 10 to 17 and zone from 20 to 22. Eight
                // or more such characters throw ArrayIndexOutOfBoundsException.
                if (!Character.isDigit(s.charAt(i)) && (s.charAt(i) != '-'))
                    aint[j++] = i;
            }

            aint[j] = i;
            this.easting = Integer.parseInt(s.substring(aint[0] + 1, aint[1]));
            this.northing = Integer.parseInt(s.substring(aint[3] + 1, aint[4]));
            // toString omits the hemisphere, so the bit comes only from the zone value written
            // here.
            this.zoneFlags = (byte) Integer.parseInt(s.substring(aint[6] + 1, aint[7]));
        }
    }

    public final void copyFrom(UtmPoint utmPoint)
    {
        if (utmPoint == null)
        {
            this.easting = 0;
            this.northing = 0;
            this.zoneFlags = 0;
        }
        else
        {
            this.easting = utmPoint.easting;
            this.northing = utmPoint.northing;
            this.zoneFlags = utmPoint.zoneFlags;
        }
    }

    public final boolean equals(Object object)
    {
        UtmPoint utmPoint = null;
        if (object == null)
        {
            return false;
        }
        else
        {
            try
            {
                // Any object that is not a UtmPoint fails the cast and returns false.
                utmPoint = (UtmPoint) object;
            }
            catch (ClassCastException classCastException)
            {
                return false;
            }

            if (this.easting != utmPoint.easting)
            {
                return false;
            }
            else if (this.northing != utmPoint.northing)
            {
                return false;
            }
            else if (this.zoneFlags != utmPoint.zoneFlags)
            {
                return false;
            }
            else return true;
        }
    }

    public final String toString()
    {
        StringBuffer s;
        (s = new StringBuffer("E")).append(String.valueOf(this.easting));
        s.append(", N");
        s.append(String.valueOf(this.northing));
        s.append(", Z");
        s.append(String.valueOf(this.getZone()));
        return s.toString();
    }

    public final byte getZone()
    {
        return (byte) (this.zoneFlags & ~0x80);
    }

    public final void setZone(byte zone)
    {
        // ~Byte.MAX_VALUE keeps only bit 7, so the hemisphere survives: flags 0x80 with zone 33
        // become 0xA1.
        this.zoneFlags = (byte) (this.zoneFlags & ~Byte.MAX_VALUE | zone);
    }

    public final boolean isSouthern()
    {
        // The byte is sign-extended on promotion, but masking with 0x80 leaves exactly 128 when
        // bit 7 is set.
        return (this.zoneFlags & 0x80) == 128;
    }

    public final byte getHemisphereBit()
    {
        return (byte) ((this.zoneFlags & 0x80) >> 7);
    }

    public final boolean isOrigin()
    {
        // True for the no-argument constructor, a null or empty string, and copyFrom(null).
        return (this.easting == 0) && (this.northing == 0) &&
                (this.zoneFlags == 0);
    }

    public final void setSouthern(boolean flag)
    {
        this.zoneFlags = (byte) (flag ? this.zoneFlags | 0x80 : this.zoneFlags & ~0x80);
    }

    public final double distanceTo(UtmPoint utmPoint)
    {
        // The argument is copied so the reprojection below leaves the caller's point unchanged.
        UtmPoint utmPoint0 = new UtmPoint(utmPoint);
        long[] al = new long[4];
        double[] ad;
        if (this.getZone() != utmPoint0.getZone())
        {
            // The other point goes to latitude and longitude and back into this point's zone; al
            // returns easting, northing, zone and a hemisphere flag where 1 means southern.
            ad = UtmConverter.utmToLatLon(utmPoint0);
            UtmConverter.toUtm(ad[1], ad[0], al, this.getZone());
            utmPoint0.easting = (int) al[0];
            utmPoint0.northing = (int) al[1];
            utmPoint0.setZone((byte) (int) al[2]);
            utmPoint0.setSouthern(al[3] == 1L);
        }

        double d0 = this.easting - utmPoint0.easting;
        double d1 = this.northing - utmPoint0.northing;
        return Math.sqrt(d0 * d0 + d1 * d1);
    }

    public final int bearingTo(UtmPoint utmPoint)
    {
        int dY;
        if (this.isSouthern() != utmPoint.isSouthern())
        {
            if (this.isSouthern())
            {
                dY = utmPoint.northing - (this.northing + 10000000);
            }
            else
            {
                dY = utmPoint.northing + 10000000 - this.northing;
            }
        }
        else
        {
            dY = utmPoint.northing - this.northing;
        }

        int dX;
        if ((dX = utmPoint.easting - this.easting) == 0)
        {
            // Identical points have dY 0, so they return 180.
            return dY > 0 ? 0 : 180;
        }
        else if (dY == 0)
        {
            return dX > 0 ? 90 : 270;
        }
        else
        {
            // arcsine by series approximation, of half the angle: sin(a / 2) = sqrt((1 - cos a) / 2)
            // with cos a = |dY| / h stays within 0.7072, where the series holds
            double d1 = Math.sqrt((double) dX * dX + (double) dY * dY);
            // Carrying the sign of dX makes westward angles negative.
            d1 = (dX < 0 ? -1D : 1D) * Math.sqrt((d1 - Math.abs(dY)) / (2D * d1));
            // Truncated arcsine series x + x^3/6 + 3x^5/40 + 15x^7/336, doubled. For dX = dY,
            // x = 0.3827 gives 2 * 0.3927 rad, 45 degrees; due east, x = 0.7071 gives 89.75.
            double d2 = d1 * d1;
            d1 = 2D * d1 *
                    (1.0D + d2 / 6D + (d2 * d2 * 3D) / 40D + (d2 * d2 * d2 * 15D) / 336D);
            // Southward, the angle is mirrored: dX = dY = -1 gives -45 degrees, which becomes 225
            // here.
            if (dY < 0)
                d1 = 3.1415926535897931D - d1;
            // dX = -1, dY = 1 gives -45 degrees, raised to 315; bearings run clockwise from north.
            if ((d1 = (d1 * 180D) / 3.1415926535897931D) < 0.0D)
                d1 += 360D;
            return (int) (d1 + 0.5D);
        }
    }

    public final void addNorthing(int i)
    {
        this.northing += i;
    }

    public final void addEasting(int i)
    {
        this.easting += i;
    }

    public final void fromBytes(byte[] bytes)
    {
        // On a parse failure the trace is printed and the fields keep their previous values, since
        // readFrom assigns only after all four ints are read.
        TokenReader tokenReader = new TokenReader(bytes);
        try
        {
            this.readFrom(tokenReader);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    public final byte[] toBytes()
    {
        // Both leading fields are 0; String.getBytes uses the default character encoding.
        return this.encode((byte) 0, (byte) 0).getBytes();
    }

    public static UtmPoint parseFrom(String[] s, int j)
    {
        // Reads four strings from index j; each one that is missing or not an integer falls back
        // on its own, to easting 0, northing 0, zone 0 and southern.
        UtmPoint ret = new UtmPoint();

        try
        {
            ret.easting = Integer.parseInt(s[j + 0]);
        }
        catch (Exception e)
        {
            ret.easting = 0;
        }

        try
        {
            ret.northing = Integer.parseInt(s[j + 1]);
        }
        catch (Exception e)
        {
            ret.northing = 0;
        }

        try
        {
            ret.setZone((byte) Integer.parseInt(s[j + 2]));
        }
        catch (Exception e)
        {
            ret.setZone((byte) 0);
        }

        try
        {
            // 0 means southern, as encode writes it.
            ret.setSouthern(Integer.parseInt(s[j + 3]) == 0);
        }
        catch (Exception e)
        {
            ret.setSouthern(true);
        }

        return ret;
    }

    public final String encode(byte b0, byte b1)
    {
        StringBuffer s;
        (s = new StringBuffer()).append(b1);
        s.append("#");
        s.append(b0);
        s.append("#");
        s.append("");
        s.append("#");
        s.append("");
        s.append("#");
        s.append(this.easting);
        s.append("#");
        s.append(this.northing);
        s.append("#");
        s.append(this.getZone());
        s.append("#");
        s.append(this.isSouthern() ? "0" : "1");
        s.append("#");
        return s.toString();
    }

    private void readFrom(TokenReader tokenReader) throws ParseException
    {
        boolean flag = true;
        try
        {
            // Skips four tokens, as many as the leading fields encode writes, before reading the
            // four ints.
            tokenReader.skip(4);

            int i = 4;
            int[] ti = new int[4];
            for (int j = 0; flag && (i > 0); ++j)
            {
                int l;
                try
                {
                    --i;
                    l = tokenReader.readInt();
                }
                catch (TokenTypeException e)
                {
                    flag = false;
                    // On a non-integer token the rest of the record is skipped so the reader sits
                    // past it, then the loop ends and ParseException follows.
                    if (i > 0)
                    {
                        tokenReader.skip(i);
                    }
                    continue;
                }
                ti[j] = l;
            }

            if (flag)
            {
                this.easting = ti[0];
                this.northing = ti[1];
                this.setZone((byte) ti[2]);
                this.setSouthern(ti[3] == 0);
            }
        }
        catch (Exception e1)
        {
            throw new ParseException(this);
        }

        if (!flag)
        {
            throw new ParseException(this);
        }
    }
}
