/*
 * Holds a nickname, first and last name, a packed 16-bit flags word, a timestamp and a type byte.
 * readFromLlp and toEncodedString use the same '#'-delimited field order: nickname, flags, first
 * name, last name, timestamp, type. flags packs a boolean in bit 15 and an 8-bit type in bits 7 to
 * 14, read and written through the mask and shift fields. getLabel builds a display name, and
 * formatCoords and fillBuffer check the entry against fields 0 and 1 of a PlaceRecord.
 */
package unnamed;

public final class UserEntry implements Element {

    /**
     * Selects bit 15 of flags.
     */
    private static short bitFlagMask = (short) 0x8000;

    /**
     * Selects bits 7 to 14 of flags, eight bits in all.
     */
    private static short bitTypeMask = (short) 0x7f80;

    private static short bitFlagShift = 15;

    private static short bitTypeShift = 7;

    public String nickname; // nickname

    public String firstName; // 1st name

    public String lastName; // 2d name

    public byte type;

    private short flags; // various flags packed into a 16-bit word

    public long timestamp;

    public boolean checked = false;

    public UserEntry() {
        firstName = "";
        lastName = "";
        nickname = "";
        timestamp = -1L;
        // New entries start with bit 15 set; readFromLlp later replaces the whole word.
        setFlagSet(true);
    }

     public UserEntry(LlpReader reader) {
         this();
         readFromLlp(reader);
    }

    public final boolean isFlagSet() {
        // The mask is negative as a short, but both operands widen with the same sign, so only bit
        // 15 is tested.
        return ((flags & bitFlagMask) != 0);
    }

    public final void setFlagSet(boolean f) {
        flags = (short) (flags & (~bitFlagMask));
        if (f) {
            flags = (short) (flags | (1 << bitFlagShift));
        }
    }

    public final byte getType() {
         // Masks bits 7 to 14 and shifts them down, so flags 0x0280 gives 5; values above 127 come
         // back negative after the byte cast.
         return (byte) ((flags & bitTypeMask) >> bitTypeShift);
    }

    public final void setType(byte type) {
        // Only the bits in flags change; the public type field used by readFromLlp and
        // toEncodedString is a separate value.
        flags = (short) (flags & ~bitTypeMask);
        flags = (short) (flags | (type << bitTypeShift));
    }

    public final String getName() {
        return nickname;
    }

    public final String getLabel() {
        final String label;
        // ("Ann", "Lee") gives "Lee, Ann"; an empty first name gives only the last name, and so
        // does a first name equal to the nickname.
        if (StringUtils.isEmpty(firstName)) {
            label = lastName;
        } else if (StringUtils.isEmpty(lastName)) {
            label = firstName;
        } else if (firstName.equals(nickname)) {
            label = lastName;
        } else {
            label = lastName + ", " + firstName;
        }
        return label;
    }

    public final String formatCoords(int[] activeIndexes) {
         // Returns the label when activeIndexes is null or lists at most two indexes, each 0 or 1;
         // anything else gives null.
         if (activeIndexes != null) {
            if (activeIndexes.length > 2) {
                return null;
            }

            for (int i = 0; i < activeIndexes.length; i++) {
               if (activeIndexes[i] == 0
                        || activeIndexes[i] == 1) {
                } else {
                    return null;
                }
            }
        }
        return getLabel();
    }

    public final boolean fillBuffer(final PlaceRecord data, final int[] activeIndexes) {
        // A null record counts as a match; past this point activeIndexes must be non-null.
        if (data == null) {
            return true;
        }

        boolean filled = false;
        // If every active field of data is empty, there is nothing to match and the result is
        // false.
        for (int i = 0; i < activeIndexes.length; i++) {
            if (!StringUtils.isEmpty(data.getField(activeIndexes[i]))) {
                filled = true;
            }
        }

        if (!filled) {
            return false;
        }

        for (int i = 0; i < activeIndexes.length; i++) {
            if (activeIndexes[i] == 0
                    || activeIndexes[i] == 1) {
            } else {
                return false;
            }
            // Field 0 is compared with firstName and field 1 with lastName, and an empty field
            // matches anything. With indexes {0,1} and fields "Ann" and "", an entry whose first
            // name is "Ann" matches.
            if (StringUtils.isEmpty(data.getField(activeIndexes[i]))
                    || data.getField(activeIndexes[i]).equals(
                        activeIndexes[i] == 0
                        ? firstName
                        : lastName)) {
            } else {
                return false;
            }
        }
        return true;
    }

     public final void addItem(FormScreen sp, int id, int index, String text,
            String text2) {
   }

    public final void setData(byte[] data) {
    }

    public final byte[] getData() {
        return null;
    }

    private void readFromLlp(LlpReader reader) {
        try {
            // read the mandatory fields
            nickname = reader.readString();
            if (nickname == null) {
                nickname = "";
            }

            // The int is narrowed to 16 bits.
            flags = (short) reader.readInt();

            firstName = reader.readString();
            if (firstName == null) {
                firstName = "";
            }

            lastName = reader.readString();
            if (lastName == null) {
                lastName = "";
            }

            timestamp = reader.readLong();

            type = (byte) reader.readInt();

        } catch (Exception e) {
            // Any failure, such as a missing or unparsable number, is logged and rethrown
            // unchecked; fields read before it keep their new values.
            Logger.error(this, " fromLlp(): ", e);
            throw new IllegalArgumentException("fromLlp(): " + e.toString());
        }
    }

    public final String toEncodedString() {

        final String DELIM = "#";

        // Each value is followed by '#' with none before the first, matching LlpReader, which
        // starts reading at index 0; names are trimmed.
        StringBuffer sb = new StringBuffer();

        // nickname
        sb.append(nickname.trim()).append(DELIM);

        // flags
        sb.append(flags).append(DELIM);

        // first and last name
        sb.append(firstName.trim()).append(DELIM);

        sb.append(lastName.trim()).append(DELIM);

        // timestamp
        sb.append(timestamp).append(DELIM);

        sb.append(type).append(DELIM);

        return sb.toString();
   }

}
