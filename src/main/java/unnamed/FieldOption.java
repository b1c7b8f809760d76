package unnamed;

/**
 * One line of the COUNTRIES resource ("category^label^key^item..." with optional "%n" and "&zn"):
 * the country (category), the region (label, replaced by its EXONYMS name), the key the history
 * entries are stored under, how many entries are stored for it and the oldest unflagged entry
 * time (-1 for none). type is the "%n" address template; flagged the "&zn" option, which also
 * hides the zip code field.
 */
public final class FieldOption implements ValueProvider {
    public String category;
    public String label;
    public String key;
    public int itemCount = 0;
    public long lastTime = -1L;
    public boolean flagged = false;
    /**
     * Cleared by WaypointList once a stored list of this key has been read.
     */
    public boolean active = true;
    private byte type = -1;

    public FieldOption() {
    }

    /**
     * Read order must mirror toEncodedString.
     */
    public FieldOption(ByteFieldReader reader) throws DisplaySwitchException {
        this.readFrom(reader);
    }

    private void readFrom(ByteFieldReader reader) throws DisplaySwitchException {
        this.category = reader.readString();
        this.label = reader.readString();
        this.key = reader.readString();
        this.type = (byte) reader.readInt();
        this.itemCount = reader.readInt();
        this.flagged = reader.readInt() == 1;
        this.lastTime = reader.readLong();
    }

    public final String toEncodedString() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.category).append("#");
        sb.append(this.label).append("#");
        sb.append(this.key).append("#");
        sb.append(this.type).append("#");
        sb.append(this.itemCount).append("#");
        sb.append(this.flagged ? "1" : "0").append("#");
        sb.append(this.lastTime).append("#");
        return sb.toString();
    }

    public final void setPercent(byte type) {
        this.type = type;
    }

    /**
     * The address template type ("%n"); -1 when the line had none.
     */
    public final byte getItemCount() {
        return this.type;
    }

    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final boolean hidesZip() {
        return this.flagged;
    }

    /**
     * Field 0 is the category, field 1 the label; other fields are empty.
     */
    private String getField(int index) {
        switch (index) {
            case 0:
                return this.category;
            case 1:
                return this.label;
            default:
                return "";
        }
    }

    /**
     * The requested fields that are not empty, joined by ", ".
     */
    public final String format(int[] fieldIds) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fieldIds.length; i++) {
            String value;
            if (!UnitFormatter.isEmpty(value = this.getField(fieldIds[i]))) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(value);
            }
        }
        return sb.toString();
    }

    public final String describe(int[] fieldIds) {
        return this.format(fieldIds);
    }

    /**
     * A null record matches; otherwise every requested field must be equal, ignoring case.
     */
    public final boolean matches(PlaceRecord result, int[] fieldIds) {
        if (result == null) {
            return true;
        }
        for (int i = 0; i < fieldIds.length; i++) {
            String value = result.getField(fieldIds[i]);
            if (value == null || !value.equalsIgnoreCase(this.getField(fieldIds[i]))) {
                return false;
            }
        }
        return true;
    }

    public final String getName2() {
        return this.key;
    }

    public final String getLabel() {
        return this.label;
    }

    public final byte getKind() {
        return 16;
    }

    public final void paintItem(ScreenController screen, int x, int y, int w, int h) {
    }

    public final byte[] getBytes2() {
        return UnitFormatter.toBytes(this.toEncodedString());
    }

    public final void setBytes(byte[] data) {
        try {
            this.readFrom(new ByteFieldReader(data));
        } catch (DisplaySwitchException e) {
            e.printStackTrace();
        }
    }
}
