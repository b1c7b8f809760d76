/*
 * Extends PlaceRecord with 23 fields and type code 12, adding string fields 11 to 22, a flag, an
 * icon, a note and an optional list of Location slots. readFields reads these from a
 * ByteFieldReader in the same order that buildAddress writes them as '#'-terminated text, and
 * toEncodedString appends that text to the base encoding. Slots travel as a count followed by four
 * comma-separated values each. dayMode, set through setDayMode, makes the label methods defer to
 * the base and makes paintItem draw a day forecast panel from extras; otherwise paintItem picks a
 * coupon, recommendation or icon rendering.
 */
package unnamed;

import java.util.Vector;

public class ForecastItem extends PlaceRecord {
    /**
     * Field slot count passed to PlaceRecord; buildAddress writes fields 11 up to FIELD_COUNT - 1.
     */
    public static int FIELD_COUNT = 23;

    /**
     * Set only by setDayMode; it changes labelling and painting.
     */
    public boolean dayMode;

    /**
     * Set from the stream only when the value is exactly "1"; isValidCoupon requires it.
     */
    public boolean flagged2 = false;

    /**
     * Used by paintItem only when neither a coupon nor a recommendation extra is present.
     */
    public LazyImage icon = null;

    public String note = "";

    /**
     * Created lazily on the first added slot; null means no slots.
     */
    private Vector slots = null;

    public ForecastItem() {
        super(FIELD_COUNT);
        this.dayMode = false;
        this.typeCode = 12;
    }

    /**
     * An exception while reading is printed and keeps whatever was read until then.
     */
    public ForecastItem(ByteFieldReader input) {
        this();
        try {
            this.readFieldsFrom(input);
        } catch (Exception exception) {
            ((Throwable) exception).printStackTrace();
        }
    }

    public ForecastItem(PlaceRecord place) {
        this();
        this.copyFrom(place);
    }

    /**
     * These setters store null as ""; setFlags alone stores "0".
     */
    public final void lookupLabel(String value) {
        this.setField(11, value != null ? value : "");
    }

    public final void setSubtitle2(String value) {
        this.setField(12, value != null ? value : "");
    }

    public final void setAddress(String value) {
        this.setField(13, value != null ? value : "");
    }

    public final void setPhone2(String value) {
        this.setField(14, value != null ? value : "");
    }

    public final void setWebsite2(String value) {
        this.setField(15, value != null ? value : "");
    }

    public final void setEmail(String value) {
        this.setField(16, value != null ? value : "");
    }

    public final void setHours(String value) {
        this.setField(17, value != null ? value : "");
    }

    public final void setCategory(String value) {
        this.setField(20, value != null ? value : "");
    }

    public final void setFlags(String value) {
        this.setField(22, value != null ? value : "0");
    }

    public final void setCouponCode(String value) {
        this.setField(21, value != null ? value : "");
    }

    @Override
    public final void readFromStream(ByteFieldReader input) {
        super.readFromStream(input);
        this.readFields(input);
    }

    public final String toEncodedString() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(super.toEncodedString());
        buffer.append(this.buildAddress());
        return buffer.toString();
    }

    /**
     * Reads fields 11 to 17, skips two values so fields 18 and 19 keep their current contents,
     * then reads 20, 21, 22, the flag, and finally the slot count and slot text.
     */
    public final void readFields(ByteFieldReader input) {
        this.lookupLabel(input.readString());
        this.setSubtitle2(input.readString());
        this.setAddress(input.readString());
        this.setPhone2(input.readString());
        this.setWebsite2(input.readString());
        this.setEmail(input.readString());
        this.setHours(input.readString());
        input.skipFields(2);
        this.setCategory(input.readString());
        this.setCouponCode(input.readString());
        this.setFlags(input.readString());
        String s = input.readString();
        this.flagged2 = !UnitFormatter.isEmpty(s) && s.equals("1");
        try {
            int count;
            // A count of 0, which serializeSlots writes when there are no slots, means no slot
            // text is read; any read or number error is swallowed here.
            if ((count = input.readInt()) > 0) {
                this.parseSlots(input.readString(), count);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Writes each of fields 11 to 22 followed by '#', then the flag and the slot text, e.g. a
     * flagged item with no slots ends in "1#0#".
     */
    public final String buildAddress() {
        StringBuffer buffer = new StringBuffer();
        int i1 = 11;
        while (i1 < FIELD_COUNT) {
            if (i1 == 12) {
                buffer.append(this.getField(i1));
            } else {
                buffer.append(this.getField(i1));
            }

            buffer.append("#");
            ++i1;
        }

        buffer.append(this.flagged2 ? "1" : "0").append("#");
        buffer.append(this.serializeSlots()).append("#");
        return buffer.toString();
    }

    /**
     * Writes the count and '#', then x,y,zone,south for each slot, joined by commas, with south as
     * 1 or 0; e.g. two slots give "2#x1,y1,z1,s1,x2,y2,z2,s2".
     */
    private String serializeSlots() {
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        Location popup = null;
        if (this.slots != null && this.slots.size() > 0) {
            int size = this.slots.size();
            buffer.append(size).append("#");

            for (int idx = 0; idx < size; ++idx) {
                try {
                    popup = (Location) this.slots.elementAt(idx);
                    if (idx > 0) {
                        buffer.append(",");
                    }
                } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
                } catch (ClassCastException classCastException) {
                }

                if (popup != null) {
                    buffer.append(String.valueOf(popup.x)).append(",");
                    buffer.append(String.valueOf(popup.y)).append(",");
                    buffer.append(String.valueOf(popup.getZone())).append(",");
                    buffer.append(String.valueOf(popup.isSouth() ? 1 : 0));
                }
            }
        } else {
            // With no slots only "0" is written, and readFields then reads no slot text.
            buffer.append(0);
        }

        return buffer.toString();
    }

    /**
     * Appends to any existing slots. A number that cannot be parsed throws out of this method.
     */
    private void parseSlots(String text, int count) {
        if (!UnitFormatter.isEmpty(text)) {
            String[] parts = UnitFormatter.splitToStrings(text, ',');
            int index = 0;

            // Four comma-separated values per slot.
            while (index < count) {
                Location popup = new Location();
                // Slot i takes parts 4i to 4i+3, e.g. slot 1 reads parts 4 to 7.
                int offset = index * 4;
                try {
                    popup.x = Integer.parseInt(parts[0 + offset]);
                    popup.y = Integer.parseInt(parts[1 + offset]);
                    popup.setZone(Byte.parseByte(parts[2 + offset]));
                    popup.setSouth(parts[3 + offset].equals("1"));
                    if (this.slots == null) {
                        this.slots = new Vector();
                    }

                    this.slots.addElement(popup);
                    ++index;
                } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
                    // Too few parts stops parsing, keeping the slots already added.
                    return;
                }
            }
        }
    }

    @Override
    public String getLabel() {
        StringBuffer buffer = new StringBuffer();
        if (this.typeCode == 14 || this.dayMode) {
            String label;
            return
                    label = super.getLabel();
        } else {
            if (!UnitFormatter.isEmpty(this.getField(12))) {
                buffer.append(this.getField(12).trim());
            }

            if (!UnitFormatter.isBlankOrNull(this.getField(15), true)) {
                buffer.append(", ").append(this.getField(15));
            } else if (!UnitFormatter.isBlankOrNull(this.getField(14), true)) {
                buffer.append(", ").append(this.getField(14));
            }

            String s;
            if (!UnitFormatter.isEmpty(s = TemplateFormatter.format(this))) {
                buffer.append(", ").append(s);
            }

            if (!UnitFormatter.isEmpty(this.getField(20))) {
                buffer.append(", ").append(this.getField(20));
            }

            return buffer.toString();
        }
    }

    @Override
    public String getShortName() {
        StringBuffer buffer = new StringBuffer();
        if (this.typeCode == 14 || this.dayMode) {
            String shortName;
            return
                    shortName = super.getShortName();
        } else {
            String s;
            if (!UnitFormatter.isEmpty(this.getField(12))) {
                buffer.append(this.getField(12).trim());
            } else if (!UnitFormatter.isEmpty(s = TemplateFormatter.format(this))) {
                buffer.append(s);
            }

            return buffer.toString();
        }
    }

    @Override
    public void paintItem(ScreenController controller, int id, int number, int extra, int layout) {
        if (this.dayMode) {
            boolean celsius;
            // unitSystem 0 selects Celsius; any other value converts the Celsius extras to
            // Fahrenheit.
            String unit = (celsius = MainScreenManager.getInstance().game.settings.unitSystem == 0) ? "C" : "F";
            String iconName;
            // The icon name is padded to two characters, e.g. "7" becomes "07" and loads
            // onMap/07_day.png.
            if ((iconName = this.getExtra("Icon")).length() < 2) {
                iconName = new StringBuffer().append("0").append(iconName).toString();
            }

            String fileName = new StringBuffer().append(iconName).append("_day").append(".png").toString();
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(Localizer.getInstance().getString(new StringBuffer().append("TDay").append(this.getExtra("DayId")).toString()));
            buffer.append('\n');
            if (celsius) {
                buffer.append(this.getExtra("DayTemperatureInCelsius")).append('\u00b0').append(unit);
            } else {
                buffer.append(UnitFormatter.celsiusToFahrenheit(this.getExtra("DayTemperatureInCelsius"))).append('\u00b0').append(unit);
            }

            buffer.append(" | ");
            if (celsius) {
                buffer.append(this.getExtra("NightTemperatureInCelsius")).append('\u00b0').append(unit);
            } else {
                buffer.append(UnitFormatter.celsiusToFahrenheit(this.getExtra("NightTemperatureInCelsius"))).append('\u00b0').append(unit);
            }

            controller.addPanelWithStrings(id, new TreeNode(buffer.toString(), this), new String[]{new StringBuffer().append("onMap/").append(fileName).toString()}, layout, AppConstants.aZ);
        } else if (this.getExtra("CouponContent") != null) {
            controller.addPanelWithStrings(id, new TreeNode(new StringBuffer().append(number).append(". ").append(this.getLabel()).toString(), this), new String[]{"app/cupon.png"}, layout, AppConstants.aX);
        } else if (this.getExtra("Recommendation") != null) {
            controller.addPanelWithStrings(id, new TreeNode(new StringBuffer().append(number).append(". ").append(this.getLabel()).toString(), this), new String[]{"app/recommended.png"}, layout, AppConstants.aX);
        } else if (this.icon != null) {
            controller.addPanelWithAi(id, new TreeNode(new StringBuffer().append(number).append(". ").append(this.getLabel()).toString(), this), this.icon, layout, AppConstants.aX);
        } else {
            super.paintItem(controller, id, number, extra, layout);
        }
    }

    public final void setDayMode() {
        this.dayMode = true;
    }

    /**
     * True only when the flag is set and field 21 is neither empty nor "-1".
     */
    public final boolean isValidCoupon() {
        String s2 = this.getField(21);
        return !(!this.flagged2 || UnitFormatter.isEmpty(s2) || s2.equals("-1"));
    }

    public final PlaceRecord copy() {
        ForecastItem forecastItem = new ForecastItem();
        forecastItem.copyFrom(this);
        // The copy keeps the flag only when the coupon is valid.
        forecastItem.flagged2 = this.isValidCoupon();
        return forecastItem;
    }

    /**
     * Null slots are ignored.
     */
    public final void addSlot(Location popup) {
        if (popup != null) {
            if (this.slots == null) {
                this.slots = new Vector();
            }

            this.slots.addElement(popup);
        }
    }

    /**
     * Returns null, rather than throwing, for an index out of range or an element that is not a
     * Location.
     */
    public final Location getSlot(int index) {
        Location popup = null;
        if (this.slots != null && this.slots.size() > 0) {
            try {
                popup = (Location) this.slots.elementAt(index);
            } catch (ClassCastException classCastException) {
            } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            }
        }

        return popup;
    }

    /**
     * Prefers the first slot and falls back to the inherited extraData.
     */
    public final Location getExtraData() {
        Location popup = null;
        if (this.slots != null && this.slots.size() > 0) {
            popup = this.getSlot(0);
        }

        if (popup == null) {
            popup = this.extraData;
        }

        return popup;
    }
}
