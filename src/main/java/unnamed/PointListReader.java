/*
 * Fills one UtmPoint array from a token stream: a total count sizes the array, groups set the zone
 * and hemisphere their segments' points inherit, and each segment gives a base plus packed offsets
 * per point. pointCount is the next free slot and carries across all groups and segments, so
 * points keep stream order. A zero count returns at once, leaving points null.
 */
package unnamed;

/**
 * reader, utm coord list
 */
public final class PointListReader
{
    private byte zone = 0;
    private byte southern = 0;

    public UtmPoint[] points = null;
    public int pointCount = 0;

    public final void readPoints(TokenReader reader) throws TokenConversionException
    {
        int count;
        if ((count = reader.readInt()) == 0)
            return;

        // If the segments hold more points than this count, filling fails with
        // ArrayIndexOutOfBoundsException.
        this.points = new UtmPoint[count];
        reader.skip(2);

        int groupCount = reader.readInt();

        for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex)
        {
            this.readGroup(reader);
        }

        reader.readBytes(1, false);
    }

    private void readGroup(TokenReader tokenReader) throws TokenConversionException
    {
        this.zone = (byte) tokenReader.readInt();
        this.southern = (byte) tokenReader.readInt();
        tokenReader.readInt();
        int segCount = tokenReader.readInt();

        for (int i = 0; i < segCount; ++i)
        {
            this.readSegment(tokenReader);
        }
    }

    private void readSegment(TokenReader tokenReader) throws TokenConversionException
    {
        int basePrefix = tokenReader.readInt();
        int baseSuffix = tokenReader.readInt();
        int pointCount = tokenReader.readInt();

        for (int i = 0; i < pointCount; ++i)
        {
            byte[] data = tokenReader.readBytes(3, false);

            short b0 = data[0];
            short b1 = data[1];
            short b2 = data[2];
            if (b0 < 0)
                b0 = (short) (b0 + 256);
            if (b1 < 0)
                b1 = (short) (b1 + 256);
            if (b2 < 0)
                b2 = (short) (b2 + 256);

            // three bytes hold two 10-bit offsets from the segment base
            int packed = b0 + (b1 << 8) + (b2 << 16);
            // Bit 0 is dropped, deltaX takes bits 1 to 10 and deltaY bits 13 to 22: bytes 0x02,
            // 0x00, 0x04 give packed 262146, then deltaX 1 and deltaY 32.
            packed >>= 1;
            int deltaX = packed & 0x3ff;
            packed >>= 12;
            int deltaY = packed & 0x3ff;

            this.points[this.pointCount] = new UtmPoint();
            this.points[this.pointCount].setZone(this.zone);
            this.points[this.pointCount].setSouthern(this.southern == 0);
            // Base 512 with deltaX 1 gives easting 512001; an offset can reach 1023, past the next
            // thousand.
            this.points[this.pointCount].easting = (basePrefix * 1000 + deltaX);
            this.points[this.pointCount].northing = (baseSuffix * 1000 + deltaY);
            ++this.pointCount;
        }

        // Each point takes three bytes; after an odd count one more byte is read and dropped, then
        // another after every segment.
        if (pointCount % 2 == 1)
            tokenReader.readBytes(1, false);
        tokenReader.readBytes(1, false);
    }
}
