/*
 * Keeps one record's 22 text fields, a coin counter and optional icon and image bytes, shown as a
 * selection button by addItem. loadField fills fields by key name and copies several of them into
 * the app's store and profile, and toString joins all fields with "^". Coin changes go through
 * addCoins so the store's total moves with the local count.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SaveRecord implements ListingScreen {
    public int baseId = 0;
    private byte[] rawData;
    private Image icon;
    public String[] fields = new String[22];
    public int coins;
    public AppSettings lastRecord;
    public String name;

    /**
     * kind is not read; the record starts cleared.
     */
    public SaveRecord(byte kind) {
        this.clear();
    }

    public final void clear() {
        // Only indices 0 to 20 are reset; index 21 keeps its value, which is null in a new record.
        for(int n = 0; n < 21; ++n) {
            this.fields[n] = "";
        }

        this.name = null;
        this.coins = 0;
        this.lastRecord = null;
    }

    public final void syncCoins() {
        try {
            // fields[4] is read as the target coin count and only the difference is added: coins
            // 10 and field "25" add 15. Text that doesn't parse is ignored.
            this.addCoins(Integer.parseInt(this.fields[4]) - this.coins);
        } catch (Exception e) {
        }

    }

    public final void addCoins(int amount) {
        this.coins += amount;
        AppContext.getInstance().core.getStore().addCoins(amount);
    }

    public final void setData(boolean isIcon, byte[] data) {
        if (data != null) {
            if (isIcon) {
                this.icon = Image.createImage(data, 0, data.length);
            } else {
                this.rawData = data;
            }

        }
    }

    public final boolean hasName() {
        return this.name != null;
    }

    /**
     * iconOnly returns the icon decoded in setData; otherwise the raw bytes are decoded anew on
     * each call, giving null when skipRaw is set or no bytes are held.
     */
    public final Image getImage(boolean iconOnly, boolean skipRaw) {
        if (iconOnly) {
            return this.icon;
        } else {
            if (!skipRaw) {
                if (this.rawData != null && this.rawData.length > 0) {
                    return Image.createImage(this.rawData, 0, this.rawData.length);
                }
            }

            return null;
        }
    }

    public final boolean hasRawData() {
        return this.rawData != null;
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();

        for(int n = 0; n < this.fields.length - 1; ++n) {
            buffer.append(this.fields[n] + "^");
        }

        buffer.append(this.fields[this.fields.length - 1]);
        return buffer.toString();
    }

    public final String getLabel() {
        return null;
    }

    public final void setField(int index, String value) {
        this.fields[index] = value;
    }

    public final void loadField(String[] pair) {
        int keyCount = Constants.KEYS.length;
        boolean found = false;

        int n;
        // The first key in Constants.KEYS that matches decides the field index and the search
        // stops there; an unmatched key changes nothing.
        for(n = 0; !found && n < keyCount; ++n) {
            if (StringUtils.matches(pair[0], Constants.KEYS[n])) {
                this.fields[n] = pair[1];
                found = true;
                switch(n) {
                    case 4:
                        AppContext.getInstance().core.getStore().setName(this.fields[n]);
                        break;
                    case 14:
                        AppContext.getInstance().core.profile.slot14 = this.fields[n];
                        break;
                    case 15:
                        AppContext.getInstance().core.profile.slot15 = this.fields[n];
                        break;
                    case 16:
                        AppContext.getInstance().core.profile.slot16 = this.fields[n];
                        break;
                    case 17:
                        AppContext.getInstance().core.profile.slot17 = this.fields[n];
                        break;
                }
            }
        }

    }

    public final String getField(int index) {
        if (index < this.fields.length) {
            return this.fields[index];
        } else {
            return null;
        }
    }

    public final void setRaw(byte[] data) {
    }

    public final byte[] getRaw() {
        return null;
    }

    public final void addItem(FormScreen screen, int id, int position, String label, String hint) {
        Image image;
        // Without an image the button shows field 1 as text; with one it shows the image and an
        // empty label.
        if ((image = this.getImage(false, false)) == null) {
            screen.addSelectionButton(id, new MenuItem(this.getField(1), this), (Image)null, hint, label);
        } else {
            screen.addSelectionButton(id, new MenuItem("", this), image, hint, label);
        }

    }

    public final void setSettings(AppSettings settings) {
        String key;
        // One fixed latitude, longitude and flags combination, compared as a "^"-joined string, is
        // ignored and leaves lastRecord unchanged.
        if ((key = settings.latitude + "^" + settings.longitude + "^" + settings.getFlags()).equals("722562^9889402^30")) {
            return;
        }

        this.lastRecord = settings;
    }

    public final void setBaseId(int offset) {
        // E.g. offset 3 gives base id 50003.
        this.baseId = 50000 + offset;
    }
}
