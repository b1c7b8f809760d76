package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Reads '#'-separated fields from a byte array. position is the index of the last consumed
 * separator, or -1 before the first field, so every read starts at position + 1.
 */
public final class ByteFieldReader {
    public final byte[] data;
    private int position;
    
    public ByteFieldReader(final byte[] data) {
        this.data = data;
        reset();
    }
    
    /**
     * Searches for the next field separator
     * @return absolute position of separator or array length if no one found
     */
    private int findNextSeparator() {
        if (!hasMore()) {
            return data.length;
        }
        // The search starts just after the current separator. It returns data.length when the last
        // field has no trailing '#'.
        int fromPos = position + 1;
        for (; fromPos < data.length; fromPos++) {
            if(data[fromPos] == (byte)'#') {
                break;
            }            
        }
        
        return fromPos;
    }
    
    /**
     * Checks if current position is at the end of data
     * @return true if there is some more data to read
     */
    public final boolean hasMore() {
        if (this.position == this.data.length) {
            return false;
        }
        // a single # at the end is ignored
        if (position == (data.length - 1) && 
            data[data.length - 1] == (byte)'#') {
            return false;
        }
        return true;
    }
    
    /**
     * Reads the given number of bytes without interpreting them
     * @return binary data 
     * @throws DisplaySwitchException if eof is reached
     */
    public final byte[] readBytes(final int count) 
    throws DisplaySwitchException {
        return readBytes(count, true);
    }
    
    /**
     * Reads the given number of bytes without interpreting them
     * @param skipNextSeparator true if next separator (#) should be skipped
     * @return binary data 
     * @throws DisplaySwitchException if eof is reached
     */
    public final byte[] readBytes(final int count, 
                                   final boolean skipNextSeparator) 
        throws DisplaySwitchException {
        // No separator is checked: count raw bytes are taken, then one byte is skipped on the
        // assumption that it is '#'. Any failure, including too few bytes or a negative count,
        // becomes "eof" code 5. position is left unchanged then, because arraycopy throws before
        // position moves.
        byte[] ppp = new byte[count];
        try {
            System.arraycopy(data, position + 1, ppp, 0, count); 
            position += count;
            if (skipNextSeparator) {
                position++; // skip "#"
            }

            return ppp;
            
        } catch (Exception ex2) {            
            throw new DisplaySwitchException("eof", 5);
        }
    }
    
    /**
     * Reads double value 
     * @return parsed value
     * @throws DisplaySwitchException if parsing fails
     */
    public final double readDouble() throws DisplaySwitchException {
        Double nbVal = null;
        String nb = readString();
        if (nb != null) {
            try {
                // An empty field, from two adjacent '#', reads as an empty string and fails here
                // with code 4. The same holds for readInt and readLong.
                nbVal = Double.valueOf(nb);
            } catch (Exception ex) {
                throw new DisplaySwitchException("double", 4);
            }
        }
        if (nbVal == null) {
            throw new DisplaySwitchException("eof", 5);
        }
        return nbVal.doubleValue();
    }
    
    /**
     * Reads integer
     * @return parsed value
     * @throws DisplaySwitchException if parsing fails
     */
    public final int readInt() 
    throws DisplaySwitchException {
        Integer res = null;
        String str = readString();
        if (str != null) {
            try {
                res = Integer.valueOf(str);
            } catch (Exception ex) {
                throw new DisplaySwitchException("int", 4);
            }
        }
        if (res == null) {
            throw new DisplaySwitchException("eof", 5);
        }
        return res.intValue();
    }
    
    /**
     * Reads long
     * @return parsed value
     * @throws DisplaySwitchException if parsing fails
     */
    public final long readLong() throws DisplaySwitchException {
        Long nbVal = null;
        String nb = readString();
        if (nb != null) {
            try {
                nbVal = new Long(Long.parseLong(nb));
            } catch (Exception ex) {
                throw new DisplaySwitchException("long", 4);
            }
        }
        if (nbVal == null) {
            throw new DisplaySwitchException("eof", 5);
        }
        return nbVal.longValue();
    }
    
    /**
     * Reads command keyword ("$$RS" followed by two characters)
     * @return command keyword skipping  separator
     */
    public final String readKeyword() {
        boolean cmdDetect = false;
        char[] cmdStr = new char[4];
        cmdStr[0] = 'R';
        cmdStr[1] = 'S';
        cmdStr[2] = '-';
        cmdStr[3] = '-';

        // Scans for "$$RS" and takes the next two bytes as the suffix. Each byte is cast straight
        // to char, and the result is "RS" plus the suffix, without the dollars.
        if (position < 0) {
            position = 0;
        }
        while (!cmdDetect) {
            while (data[position] != (byte)'$') {
                position++;
            }
            if ((data[position + 1] == (byte)'$') && 
                (data[position + 2] == (byte)'R') && 
                (data[position + 3] == (byte)'S')) {
                cmdStr[2] = (char)data[position + 4];
                cmdStr[3] = (char)data[position + 5];
                cmdDetect = true;
            } else {
                position++;
            }
        }
        // Moves to the '#' ending the keyword field, so the next read starts at the field after
        // it.
        position = findNextSeparator();
        return new String(cmdStr);
    }
    
    /**
     * Reads simple string
     * @return simple string up to next #-marker or null
     */
    public final String readString() {
        String wynik = null;
        int nextSep = findNextSeparator();
        // null only once position has reached data.length. With a single trailing '#', an empty
        // string is returned and position moves to data.length.
        if (nextSep > position) {
            final int length = nextSep - (position + 1);
            try {
                // If this charset is unsupported, the platform default is used. On any other
                // runtime failure the value stays null, but position still advances past the
                // field.
                String charset = UnitFormatter.detectCharset();
                wynik = new String(data, 
                                   position + 1, 
                                   length,
                                   charset 
                                   );
            } catch (UnsupportedEncodingException e) {
                wynik = new String(data, position + 1, length);
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            position = nextSep;
        } else {
            wynik = null;
        }
        // A '#' inside a field travels as "&dz;" and is restored only after the separator search,
        // so it cannot split the field.
        wynik = UnitFormatter.replaceAll(wynik, "&dz;", "#");
        return wynik;
    }
    
    /**
     * Resets reading
     */
    private void reset() {
        position = -1;
    }
    
    /**
     * Skips fields and returns number of fields successfully skipped.
     * @param nbToSkip is number of reading positions count
     * @return number of fields read
     */
    public final int skipFields(final int nbToSkip) {
        // Returns fewer than nbToSkip when data runs out, with position left at the last separator
        // reached.
        int skipped = 0;
        for(int i = 0; i < nbToSkip; i++) {
            if(!hasMore()) {
                break;
            }
            skipped++;
            position = findNextSeparator();
        }
        return skipped;
    }
    
}
