/*
 * Splits a byte array into '#'-separated tokens read front to back. pos holds the index of the
 * last delimiter consumed and starts at -1, as if a delimiter stood before byte 0. Each token read
 * scans from pos + 1 to the next '#' or the end, then moves pos there. readBytes instead takes raw
 * bytes by count, and readCode jumps ahead to a marker.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class TokenReader {
    public final byte[] data;
    /**
     * -1 before the first read; data.length once a last token with no trailing '#' has been read.
     */
    private int pos;

    public TokenReader(byte[] data) {
        this.data = data;
        reset();
    }

    /**
     * Returns the index of the next '#' after pos, or data.length when none follows.
     */
    private int findDelimiter() {
        if (!hasMore()) {
            return data.length;
        }
        int cursor;
        for (cursor = pos + 1; cursor < data.length; cursor++) {
            if (data[cursor] == '#') {
                break;
            }
        }
        return cursor;
    }

    public final boolean hasMore() {
        // A single trailing '#' left unread also counts as the end.
        if (pos == data.length) {
            return false;
        } else if (pos == data.length - 1 && data[data.length - 1] == '#') {
            return false;
        }
        return true;
    }

    public final byte[] readBytes(int count) throws LlpEndOfBufferException {
        return readBytes(count, true);
    }

    /**
     * Copies count bytes after pos; update also steps over the byte after them, normally a
     * delimiter. A copy that runs past the data raises LlpEndOfBufferException and leaves pos
     * unchanged.
     */
    public final byte[] readBytes(int count, boolean update) throws LlpEndOfBufferException {
        byte[] bytes = new byte[count];
        try {
            System.arraycopy(data, pos + 1, bytes, 0, count);
            pos += count;
            if (update)
                pos++;
        } catch (Exception e) {
            throw new LlpEndOfBufferException();
        }
        return bytes;
    }

    /**
     * Text that does not parse raises TokenTypeException naming the expected type; a null token
     * raises LlpEndOfBufferException.
     */
    public final double readDouble() throws TokenTypeException, LlpEndOfBufferException {
        Double val = null;
        String s;
        if ((s = readString()) != null) {
            try {
                val = Double.valueOf(s);
            } catch (Exception e) {
                throw new TokenTypeException("double");
            }
        } else {
            throw new LlpEndOfBufferException();
        }
        return val;
    }

    public final int readInt() throws TokenTypeException, LlpEndOfBufferException {
        Integer val = null;
        String s;
        if ((s = readString()) != null) {
            try {
                val = Integer.valueOf(s);
            } catch (Exception e) {
                throw new TokenTypeException("int");
            }
        } else {
            throw new LlpEndOfBufferException();
        }
        return val.intValue();

    }

    public final String readCode() {
        // scans for a "$$RS" marker and takes the two characters after it
        char[] s = new char[] {
                'R', 'S', '-', '-'
        };
        boolean ok = false;
        while (!ok) {
            // A position of -1 is skipped, then the scan moves on to the next '$'.
            while (pos < 0 || data[pos] != '$') {
                pos++;
            }
            if (data[pos + 1] == '$' && data[pos + 2] == 'R' && data[pos + 3] == 'S') {
                s[2] = (char) data[pos + 4];
                s[3] = (char) data[pos + 5];
                ok = true;
                continue;
            }
            pos++;
        }
        // After the code, reading resumes at the next delimiter.
        pos = findDelimiter();

        return new String(s);
    }

    /**
     * For example, "ab#12#" yields "ab" (pos 2) and then "12" (pos 5), and "##" yields an empty
     * token. Returns null only once pos has reached data.length.
     */
    public final String readString() {

        String val = null;
        final int delimiter = findDelimiter();
        if (delimiter > pos) {
            int len = delimiter - (pos + 1);
            try {
                val = new String(data, pos + 1, len, StringUtil.getEncoding());
            } catch (UnsupportedEncodingException e) {
                val = new String(data, pos + 1, len);
                e.printStackTrace();
            }
            pos = delimiter;
        }
        return val;
    }

    private void reset() {
        pos = -1;
    }

    /**
     * Moves over up to count tokens, stopping at the end, and returns how many were skipped.
     */
    public final int skip(int count) {
        int l = 0;
        while (l < count && hasMore()) {
            pos = findDelimiter();
            l++;
        }
        return l;
    }

}
