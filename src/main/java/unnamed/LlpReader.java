/*
 * Reads a '#'-separated record from a byte array one field at a time, through a single cursor.
 * position holds the index of the delimiter just before the next field. It starts at -1, so the
 * first field begins at index 0, and it never moves back. findNextDelimiter and hasMore work out
 * where the next field ends, and each read method leaves position on that field's closing
 * delimiter. The typed reads parse the text that readString returns, readBytesRaw copies a block
 * of a given length, readRsCode searches for a marker, and skipTokens passes over whole fields.
 * Fields must therefore be read in the record's order.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class LlpReader {

    /**
     * Kept as passed in; the constructor stores the caller's array itself.
     */
    public final byte[] buffer;

    /**
     * Index of the '#' that ended the last field read, or -1 before any read; equals buffer.length
     * once the end is reached.
     */
    private int position;


    public LlpReader(final byte[] buffer) {
        this.buffer = buffer;
        reset();
    }


    /**
     * Returns the index of the '#' that closes the next field, or buffer.length when that field
     * runs to the end or nothing is left. For "ab#c" at position -1, the scan from index 0 stops
     * at 2.
     */
    private int findNextDelimiter() {
        int result;
        if (!hasMore()) {
            result = buffer.length;
        } else {
            for (result = position + 1; result < buffer.length
                    && buffer[result] != '#'; ++result) {
            }
        }
        return result;
    }


    public final boolean hasMore() {
        boolean result;
        // The second case treats a single trailing '#' as closing the last field rather than
        // opening an empty one, so "a#" holds one field, not two.
        if (position == buffer.length) {
            // no more fields
            result = false;
        } else if ((position == buffer.length - 1)
                && (buffer[buffer.length - 1] == '#')) {
            // no more fields (last field is empty)
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    public final byte[] readBytes(final int fLength) throws DecodeException {
         return readBytesRaw(fLength, true);
    }

    public final byte[] readBytesRaw(final int fLength,
                                     final boolean tokenTerminated) throws DecodeException {

        // A negative length fails here, outside the try, so it is not turned into a
        // DecodeException.
        final byte[] fData = new byte[fLength];
        try {
            // The data starts just after the current delimiter. A block that runs past the end
            // throws inside arraycopy, which comes out as a DecodeException with position
            // unchanged.
            System.arraycopy(buffer, position + 1, fData, 0, fLength);
            position += fLength;
            // After the addition, position is on the last copied byte; with tokenTerminated it
            // steps once more, onto the byte after the data.
            if (tokenTerminated) {
                ++position;  // a final '#' was sent
            }

        } catch (Exception e) {
            throw new DecodeException();
        }

        return fData;
    }

    public final double readDouble() throws FieldFormatException, DecodeException {
        Double result = null;
        // A field that fails to parse, an empty one included, gives a FieldFormatException naming
        // the expected type.
        final String str = readString();
        if (str != null) {
            try {
                // An absent field leaves result null, which is then reported as a
                // DecodeException. The same holds for readInt and readLong.
                result = Double.valueOf(str);
            } catch (Exception e) {
                throw new FieldFormatException("double");
            }
        }
        if (result == null) {
            throw new DecodeException();
        }
        return result;
    }

    public final int readInt() throws FieldFormatException, DecodeException {
        Integer result = null;

        final String str = readString();
        if (str != null) {
            try {
                result = Integer.valueOf(str);
            } catch (Exception e) {
                throw new FieldFormatException("int");
            }
        }
        if (result == null) {
            throw new DecodeException();
        }
        return result;

    }

    public final long readLong() throws FieldFormatException, DecodeException {
        Long result = null;
        final String str = readString();
        if (str != null) {
            try {
                result = new Long(Long.parseLong(str));
            } catch (Exception e) {
                throw new FieldFormatException("long");
            }
        }
        if (result == null) {
            throw new DecodeException();
        }
        return result;
    }


    public final String readRsCode() {
        String tempStr = null;
        final char[] rsCode = {
            'R', 'S', '-', '-'
        };
        boolean achieved = false;
        // A fresh reader sits at -1, which cannot be indexed, so the search starts at 0.
        if (position < 0) {
            position = 0;
        }
        while (!achieved) {
            // Requires a "$$RS" marker, followed by two more bytes, at or after position. For
            // "x$$RS12#y" the result is "RS12".
            while (buffer[position] != '$') {
                ++position;
            }
            // A '$' not followed by "$RS" is stepped over, and the search goes on after it.
            if (buffer[position + 1] != '$' || buffer[position + 2] != 'R' || buffer[position + 3] != 'S') {
                ++position;
            } else {
                rsCode[2] = (char) buffer[position + 4];
                rsCode[3] = (char) buffer[position + 5];
                achieved = true;
            }
        }
        // Skips the rest of the field holding the marker, leaving position on its closing '#'.
        int end = findNextDelimiter();
        position = end;
        tempStr = new String(rsCode);

        return tempStr;
    }


    public final String readString() {
        String result = null;
        final int end = findNextDelimiter();

        // end equals position only when position is already at buffer.length, and then result
        // stays null. An empty field, as in "a##b", gives an empty string.
        if (end > position) {
            int fLength = end - (position + 1);

            try {
                result = new String(buffer, position + 1, fLength, StringUtils.getEncoding());
            } catch (UnsupportedEncodingException unssuportEnc) {
                result = new String(buffer, position + 1, fLength);
                unssuportEnc.printStackTrace();
            }
            position = end;
        }

        // The text goes through StringUtils.replaceAll with "&dz;" and "#"; when no field is left,
        // the null result is passed to it as well.
        return StringUtils.replaceAll(result, "&dz;", "#");

    }


    /** Resets the read position to before the first field. */
    private void reset() {
        position = -1;
    }


    /**
     * Returns how many fields were actually skipped. This is fewer than numTokens if the record
     * ends first, and zero if numTokens is zero or negative.
     */
    public final int skipTokens(final int numTokens) {
        int skipped = 0;

        while ((skipped < numTokens) && hasMore()) {
            position = findNextDelimiter();
            ++skipped;
        }

        return skipped;
    }

}
