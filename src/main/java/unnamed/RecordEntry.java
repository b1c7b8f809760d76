/*
 * Holds the fields of one ustar archive header entry and provides static helpers that decode
 * fields from a raw header block: octal numbers, NUL-terminated strings, and the full path joined
 * from the prefix and name fields.
 */
package unnamed;

public final class RecordEntry {

    public byte typeFlag;

    public int userId;

    public StringBuffer fileName;

    public long fileSize;
    public StringBuffer userName;
    public StringBuffer groupName;
    public int fileMode;

    public RecordEntry() {
        new StringBuffer("ustar");
        fileName = new StringBuffer();
        new StringBuffer();
        String name = "alex sample";
        if (name.length() > 31) {
            name = name.substring(0, 31);
        }
        fileMode = 0;
        userId = 0;
        userName = new StringBuffer(name);
        groupName = new StringBuffer("");
    }

    public final String getName() {
        return fileName.toString();
    }

    /**
     * Skips leading spaces and '0' bytes and shifts each later byte in as three bits. It stops at
     * a NUL, at a space after the first digit, or after len bytes. For "0000644 " the running
     * result is 6, 52, then 420. A '0' after the first nonzero digit counts as a digit.
     */
    public static long parseOctal(byte[] b, int offset, int len)
            throws DisplaySwitchException {
        long result = 0;
        boolean stillPadding = true;
        int end = offset + len;
        for (int i = offset; i < end; ++i) {
            if (b[i] == 0) {
                break;
            }
            if (b[i] == (byte) ' ' || b[i] == '0') {
                if (stillPadding) {
                    continue;
                }
                if (b[i] == (byte) ' ') {
                    break;
                }
            }
            stillPadding = false;
            result =
                    (result << 3) + (b[i] - '0');
        }
        return result;
    }

    /**
     * The prefix field, from 345 up to 500, is read only when its first byte is nonzero, and it is
     * joined to the 100-byte name at offset 0 with a slash. b must reach index 345, and index 499
     * when a prefix runs that far.
     */
    public static StringBuffer readFullName(byte[] b) {
        StringBuffer result = new StringBuffer(256);
        if (b[345] != 0) {
            for (int i = 345; i < 500; ++i) {
                if (b[i] == 0) {
                    break;
                }
                result.append((char) b[i]);
            }
            result.append("/");
        }
        for (int i = 0; i < 100; ++i) {
            if (b[i] == 0) {
                break;
            }
            result.append((char) b[i]);
        }

        return result;
    }

    /**
     * Copies at most len bytes starting at offset and stops at the first NUL, taking each byte as
     * one char.
     */
    public static StringBuffer readString(byte[] b, int offset, int len)
            throws DisplaySwitchException {
        StringBuffer result = new StringBuffer(len);
        int end = offset + len;
        for (int i = offset; i < end; ++i) {
            if (b[i] == 0) {
                break;
            }
            result.append((char) b[i]);
        }
        return result;
    }
}
