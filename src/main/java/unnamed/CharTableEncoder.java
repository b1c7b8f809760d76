/*
 * Turns characters into small byte codes by looking each char value up in a table. Chars beyond
 * the table get fixed codes for two Unicode ranges. The constructor copies the default table, then
 * overrides single symbol entries through mapChars. encodeInto is reached through the
 * ScriptEncoder encode helpers and fills a byte buffer the caller supplies.
 */
package unnamed;

public class CharTableEncoder extends ScriptEncoder {

    public byte[] table;

    public static final byte[] DEFAULT_TABLE = {
            18, 18, 18, 18, 18, 18, 18, 18, 18, 16,
            15, 16, 15, 15, 18, 18, 18, 18, 18, 18,
            18, 18, 18, 18, 18, 18, 18, 18, 15, 15,
            15, 16, 17, 18, 18, 10, 10, 10, 18, 18,
            18, 18, 18, 10, 12, 10, 12, 9, 8, 8,
            8, 8, 8, 8, 8, 8, 8, 8, 12, 18,
            18, 18, 18, 18, 18, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 18, 18, 18, 18, 16, 18, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 18, 18, 18, 18, 18
    };

    public CharTableEncoder(String languageCode) {
        // Works on a copy, so mapChars edits never change the shared DEFAULT_TABLE.
        table = new byte[DEFAULT_TABLE.length];
        System.arraycopy(DEFAULT_TABLE, 0, table, 0, DEFAULT_TABLE.length);
        mapChars((byte) 6, "}");
        mapChars((byte) 2, "{");
        mapChars((byte) 7, "^");
        mapChars((byte) 5, "]");
        mapChars((byte) 1, "[");
        mapChars((byte) 13, "~");
        mapChars((byte) 14, "`");
        mapChars((byte) 15, "|");
        mapChars((byte) 16, "_");
    }

    public final void mapChars(byte toByte, String chars) {
        for (int i = 0; i < chars.length(); i++)
        {
            // Each char must be below table.length (128); a larger one throws
            // ArrayIndexOutOfBoundsException, which mapChars does not catch.
            table[chars.charAt(i)] = toByte;
        }
    }

    public final void encodeInto(char source[], int offset, byte bytes[], int bytesOffset, int size) {
        // An offset or buffer that runs out of range ends the loop at that point, leaving the
        // remaining output bytes unwritten.
        try {
            for (int i = 0; i < size; i++)
            {
                char ch = source[offset + i];
                if (ch >= table.length)
                {
                    // Example: char 1500 becomes 3, char 1600 becomes 4, and char 200 (past the
                    // 128-entry table but in neither range) becomes 0.
                    if (ch >= 1424 && 1535 >= ch)
                        bytes[bytesOffset + i] = 3;
                    else
                    if (ch >= 1536 && 1791 >= ch)
                        bytes[bytesOffset + i] = 4;
                    else
                        bytes[bytesOffset + i] = 0;
                } else
                {
                    bytes[bytesOffset + i] = table[source[offset + i]];
                }
            }

        } catch(ArrayIndexOutOfBoundsException e) {

        }
    }
}
