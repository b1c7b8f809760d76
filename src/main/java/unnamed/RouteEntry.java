package unnamed;

/**
 * An entry that is read from and written to a '^'-separated string.
 */
public final class RouteEntry {
    public String name = "";
    public String code = "";
    public String label = "";

    /**
     * The '%'-separated values of the second field.
     */
    public String[] aliases;

    /**
     * The criteria associated with this route entry.
     */
    private SearchCriteria[] items;

    /**
     * Set when the availability field is "W".
     */
    public boolean enhanced = false;

    public boolean flagged = false;

    public RouteEntry(String str, int flag, int cleanLevel) {
        // From cleanLevel 21 on, each entry carries an availability field, and every criteria
        // entry spends three fields (key, value, number) instead of two.
        boolean hasTwoFields = cleanLevel >= 21;

        // Split the line into its fields
        String[] fields = UnitFormatter.splitToStrings(str, '^');
        int next = 0;

        // Read name
        name = fields[next++].trim();

        // Read aliases
        aliases = UnitFormatter.splitToStrings(fields[next++].trim(), '%');

        // Read code
        code = fields[next++].trim();

        // Read label
        label = fields[next++].trim();

        if (hasTwoFields) {
            // Read availability
            String avail = fields[next++];
            // Besides marking this entry, "W" also sets a shared game setting, and no value here
            // ever clears it.
            if (avail.equals("W")) {
                enhanced = true;
                MainScreenManager.getInstance().game.settings.hasExtraCell = true;
            }
        }

        // Read item count
        int count = Integer.parseInt(fields[next++].trim());
        items = new SearchCriteria[count];

        // Read items
        for (int i = 0; i < count; i++) {
            // Each item begins with two fields, text and a number, and is followed by
            // items[i].size() entries.
            items[i] = new SearchCriteria(fields[next++].trim(), Integer.parseInt(fields[next++].trim()));
            // Example: flag 3 and item index 5 give 305. IDs stay distinct between entries only
            // while an entry has fewer than 100 items.
            items[i].id = new Integer(flag * 100 + i); // ID built from the entry index and the item index

            for (int n = 0; n < items[i].size(); n++) {
                String key;
                if (!hasTwoFields) {
                    // In the older layout the key field is not consumed separately. The same field
                    // is passed untrimmed as the value, so each entry advances by two fields.
                    key = fields[next].trim();
                    items[i].setEntry(key, fields[next++], Integer.parseInt(fields[next++].trim()), n);
                } else {
                    key = fields[next++].trim();
                    items[i].setEntry(key, fields[next++].trim(), Integer.parseInt(fields[next++].trim()), n);
                }

                // Set up the item type from the key
                if (key.equals("TLocation") && !enhanced) {
                    items[i].type = "Circle";
                } else if (key.equals("FPoiName") && enhanced) {
                    items[i].type = "By name";
                } else if (key.equals("FPhone") && enhanced) {
                    items[i].type = "By phone";
                }

            }
        }
    }

    /**
     * Generate sub-IDs for the list items.
     */
    public final void refreshItemIds(int flag) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                items[i].id = new Integer(flag * 100 + i);
            }
        }
    }

    /**
     * Gets a SearchCriteria item assigned to this route entry.
     * @param index The index of the criteria to retrieve.
     * @return The criteria found.
     */
    public final SearchCriteria getItem(int index) {
        return items[index];
    }

    /**
     * Obtain the number of search criteria associated with this route entry.
     */
    public final int getItemCount() {
        return items.length;
    }

    /**
     * Get a '^'-separated string representation of this RouteEntry
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();

        // Append name
        sb.append(name).append('^');

        // Append aliases
        for (int i = 0; i < aliases.length; i++) {
            sb.append(aliases[i]);
            if (i < aliases.length - 1) {
                sb.append("%");
            }
        }
        sb.append('^');

        // Append code
        sb.append(code).append('^');

        // Append label
        sb.append(label).append('^');

        // Append availability
        sb.append(enhanced? "W" : "Y").append('^');

        // Append item count
        sb.append(items.length).append('^');

        // Append items
        for (int i = 0; i < items.length; i++) {
            sb.append(items[i].toString());
        }

        return sb.toString();
    }

    /**
     * Route entries are considered equal if and only if their codes are the same.
     */
    public final boolean equals(Object o) {
        if (o instanceof RouteEntry) {
            RouteEntry p = (RouteEntry)o;
            // Only code is compared. Name, aliases, label and items play no part.
            if (p.code.equals(code))
                return true;
        }

        return false;
    }
}
