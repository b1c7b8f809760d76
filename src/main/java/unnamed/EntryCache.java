package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * This class holds a history array of found entries
 */
public final class EntryCache implements BinaryCodec {

	/**
	 * Entry stack
	 */
	private Stack entries = null;

	/**
	 * Max elements
	 */
	private int maxSize = 0;

	/**
	 * Initializes the stack
	 *
	 */
	public EntryCache() {
		this.maxSize = 256;
		this.entries = new Stack();
	}

	/**
	 * Returns the stack size
	 *
	 * @return The stack size
	 */
	public final int size() {
		if (this.entries == null)
			return 0;
		return this.entries.size();
	}

	/**
	 * Tells us if this entry
	 * is found in the cache
	 * @param cachedEntry The entry we're looking for
	 * @param strict Use strict search or not
	 * @return Its index in the array, or -1
	 */
	private int findIndex(Address cachedEntry, boolean strict) {
		// Matches on sameAs first. Otherwise the same field 0 and nameKey plus an equal field 3
		// are needed. A non-strict search accepts that match. A strict one accepts it only when
		// the cached entry lacks a geo point the new one has.
		int idx = -1;
		Address testEntry = null;
		Enumeration enEntry = this.entries.elements();
		boolean found = false;

		for (int i = 0; i < this.entries.size(); i++) {
			testEntry = (Address) enEntry.nextElement();
			if (testEntry.sameAs(cachedEntry)) {
				idx = i;
				found = true;
				break;
			} else {
				if (testEntry.getField(0).equals(
						cachedEntry.getField(0))
						&& testEntry.nameKey
								.equals(cachedEntry.nameKey)) {
					if (strict)
						found = true;
					if (testEntry.getField(3)
							.equals(
									cachedEntry
											.getField(3))
							&& testEntry.geoPoint == null
							&& cachedEntry.geoPoint != null) {
						idx = i;
						break;
					} else {
						if (testEntry.getField(3)
								.equals(
										cachedEntry
												.getField(3))
								&& !strict) {
							idx = i;
							break;
						}
					}
				}
			}
		}
		// This clears fields on the caller's object, not on a cached entry.
		if (!found && strict) {
			// in strict mode an entry without a match is cleared
			cachedEntry.setCaption("");
			cachedEntry.setTypeName("");
			cachedEntry.nameKey = "";
		}
		return idx;
	}

	/**
	 * Tests to see if this entry's keyword is on the provided terms list
	 *
	 * @param entry The entry being tested
	 * @param termsOnly The terms we check against
	 * @return <code>true</code> if it is eligible
	 */
	private static boolean matchesAny(Address entry, String[] termsOnly) {
		// Each record needs at least three '^'-separated items, and the third is compared with
		// nameKey.
		for (int i = 0; i < termsOnly.length; i++) {
			String[] terms = StringUtil.split(termsOnly[i], '^');
			if (terms[2].equals(entry.nameKey))
				return true;
		}
		return false;
	}

	/**
	 * Adds the current string to the search history. If it exists, it will be removed and
	 * added at the top of the list.
	 *
	 * @param entry The newly added entry.
	 * @return <code>true</code> if the entry was added
	 */
	private boolean addOne(Address entry) {
		return add(entry, false);
	}

	/**
	 * Adds the current entry to the search history. If it exists, it will be removed and
	 * added at the top of the list.
	 *
	 * @param cacheEntry The new entry.
	 * @param strict Use strict search or not
	 * @return <code>true</code> if it is added, <code>false</code> otherwise
	 */
	public final boolean add(Address cacheEntry, boolean strict) {
		if (cacheEntry == null)
			return false;

		// An empty field 0 is filled from field 1 before lookup, so matching sees the same value
		// that gets stored.
		if (cacheEntry.getField(0) == null
				|| cacheEntry.getField(0).equals("")) {
			cacheEntry.setField(0, cacheEntry
					.getField(1));
		}
		int id = findIndex(cacheEntry, strict);
		boolean exists = (id != -1);
		if (exists)
			this.entries.removeElementAt(id);

		// Eviction happens only in strict mode. It drops the oldest unmodified entry, with index 0
		// being the bottom of the stack.
		if (size() >= this.maxSize && strict) {
			boolean removed = false;
			int d = 0;
			for (d = 0; d < this.entries.size(); d++) {
				Address e = (Address) this.entries.elementAt(d);
				if (!e.modified) {
					this.entries.removeElementAt(d);
					removed = true;
					break;
				}
			}
			// When every entry is modified, false is returned. A matching entry removed above
			// stays removed.
			if (!removed && d >= this.entries.size()) {
				// nothing could be removed, so the entry is not added
				return false;
			}
		}

		this.entries.push(cacheEntry);

		return true;
	}

	/**
	 * Returns an array of entries that match a certain weight.
	 *
	 * @param geoOrigin The center which requires the weights
	 * @param feed The restriction table
	 *
	 * @return The array
	 */
	public final Address[] select(Address geoOrigin, int[] feed) {
		if (this.entries != null || this.entries.empty()) {
			Address ca = null;
			Stack zws = null;
			// Walks from the top of the stack, newest first, so newer entries are kept ahead of
			// older ones.
			for (int i = this.entries.size() - 1; i >= 0; i--) {
				ca = (Address) this.entries.elementAt(i);

				// feed[0] is the distance threshold here, and every feed value is also used as a
				// field index below.
				if (geoOrigin == null || (Math.abs(ca.difference(geoOrigin)) > feed[0] || 
								ca.sameAs(geoOrigin))) {
					boolean allEmpty = true;
					//1. filter terms
					for (int k = 0; k < feed.length; k++) {
						if (ca.getField(feed[k]) != null
								&& !ca.getField(feed[k]).equals("")) {
							allEmpty = false;
							break;
						}
					}
					// Entries whose listed fields are all empty are never returned.
					if (allEmpty)
						continue;

					if (zws == null)
						zws = new Stack();

					if (!isFarFrom(zws, ca, feed))
						zws.push(ca);
				}
			}
			Address[] selection = null;

			// Returns null rather than an empty array when nothing qualifies.
			if (zws == null)
				return null;

			selection = new Address[zws.size()];
			zws.copyInto(selection);

			return selection;
		}
		return null;
	}

	private static boolean isFarFrom(Stack entries, Address entry,
			int[] fieldsToTest) {
		if (entries == null)
			return false;
		Address be = null;
		Enumeration en = entries.elements();
		
		while (en.hasMoreElements()) {
            be = (Address) en.nextElement();
            // True when any kept entry differs by more than the last feed value plus 1. The
            // candidate is then left out.
            if (Math.abs(be.difference(entry)) > fieldsToTest[fieldsToTest.length - 1] + 1)
            	return true;
        }

		return false;
	}

	/**
	 * Keeps only the entries whose name key is listed in the data and adds
	 * the listed terms as new entries
	 *
	 * @param data The '^'-separated history records
	 */
	public final void refresh(String[] data) {
		// The limit restarts at 50. It drops by one for each removed modified entry and grows by
		// one for each added term, so added terms do not evict.
		this.maxSize = 50;
		for (int i = 0; i < this.entries.size(); i++) {
			Address ca = (Address) this.entries.elementAt(i);
			if (!matchesAny(ca, data)) {
				this.entries.removeElementAt(i);
				if (ca.modified)
					this.maxSize--;
				// Steps back so the element shifted into slot i is also checked.
				i--;
			}
		}
		boolean fullLabels = false;
		//1. add unknown places
		for (int i = data.length - 1; i >= 0; i--) {
			String[] terms = StringUtil.split(data[i], '^');
			byte popularity=0;
			int limit= terms.length;
			// a trailing "%n" item holds the popularity
			if (fullLabels = terms[terms.length-1].startsWith("%")){
				try {
					popularity=Byte.parseByte(terms[terms.length-1].substring(terms[terms.length-1].indexOf("%")+1));
				}
				catch (NumberFormatException ex){ fullLabels=false; popularity=0;}
			}

			for (int j= limit-1-(fullLabels?1:0); j >= 3; j--) {
				Address ca = new Address();
				ca.modified = true;
				ca.kind = popularity;
				ca.setCaption(terms[0]);
				ca.setTypeName(terms[1]);
				ca.nameKey = terms[2];
				ca.setTerm(terms[j]);
				this.maxSize++;
				this.addOne(ca);
			}
		}
	}

	/**
	 * Reads the names table and assigns the names to the cached entries
	 * @param resource The names data
	 * @param refresh When <code>true</code> it saves the cache
	 */
	public final void load(String resource, boolean refresh) {
		// An empty input or "No resource" returns before cacheLoaded is set.
		if (StringUtil.isEmpty(resource)
				|| resource.equalsIgnoreCase("No resource"))
			return;
		//1. define mapping of name keys to human-readable names
		Hashtable kindTable = new Hashtable();
		String[] allData = StringUtil.split(resource, '\n');

		for (int i = 0; i < allData.length; i++) {
			// Each line maps the text before its first '^' to the rest of the line.
			kindTable.put(allData[i].substring(0, allData[i]
					.indexOf("^")), allData[i]
					.substring(allData[i].indexOf("^") + 1));
		}

		//2. assign human-readable names
		applyNames(kindTable);

		// Saves only when asked and there is something to save. cacheLoaded is set either way.
		if (refresh && size() > 0)
			HistoryStore.getInstance().save(this);

		MainScreenManager.getInstance().appState.cacheLoaded = true;

	}

	/**
	 * Assigns names to entries using the names table
	 *
	 * @param names
	 *            <code>Hashtable</code> Table with names assigned to name keys
	 */
	private void applyNames(Hashtable names) {
		Enumeration en = this.entries.elements();
		Address ca = null;
		String type = null;
		
		while (en.hasMoreElements()) {
			ca = (Address) en.nextElement();

			if ((type = (String) names.get(ca.nameKey)) != null) {
				ca.setTypeName(type);
			}
		}
	}

	/**
	 * Returns the object in string format. Delimited by LINE FEED
	 * @return The string
	 */
	public final String toString() {
		StringBuffer strBuff = new StringBuffer();
		Enumeration en = this.entries.elements();
		Address ca = null;

		while (en.hasMoreElements()) {
			ca = (Address) en.nextElement();
			if (ca != null) {
				strBuff.append(ca);
				strBuff.append('\n');
			}
		}
		// Drops the final line feed, so entries are separated, not terminated.
		if (strBuff.length() > 0)
			strBuff.deleteCharAt(strBuff.length() - 1);
		return strBuff.toString();
	}

	/**
	 * Sort of bulk-initializes the address stack from a byte array, not unlike
	 * a constructor
	 * @param packed
	 *            The byte array
	 */
	public final void fromBytes(byte[] packed) {
		TokenReader ba = new TokenReader(packed);
		try {
			if (ba.hasMore())
				this.maxSize = ba.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Address entry;
			while (ba.hasMore()) {
				int ver;
				// Stream layout mirrors toBytes: the limit, then per entry version, fields,
				// DayEntry extras when the version is 12, a geo flag with an optional point, kind
				// and nameKey. Any read error stops the loop and keeps the entries already added.
				if ((ver = ba.readInt()) == 12) {
					entry = new DayEntry(ba);
					((DayEntry) entry).readExtra(ba);
				} else			
					entry = new Address(ba);

				int flag = 0;
				if ((flag = ba.readInt()) == 1) {
					entry.geoPoint = new UtmPoint(
									ba);
				}
				entry.kind = Byte.parseByte(ba.readString());
				entry.nameKey = ba.readString();

				// Goes through add, so duplicates in the stream collapse and the last one ends up
				// on top.
				this.addOne(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serializes the stack and returns the bytes buffer
	 *
	 * @return The serialized stack as a byte buffer
	 */
	public final byte[] toBytes() {
		StringBuffer ba=new StringBuffer();
		
		ba.append(this.maxSize).append("#");
		Address ca;
		for (int i = 0; i < this.entries.size(); i++) {
			ca = (Address) this.entries.elementAt(i);
			// The version comes first so fromBytes can choose between DayEntry and Address.
			ba.append(ca.version).append("#");
			ba.append(ca.serialize(false));
			if (ca instanceof DayEntry)
				ba.append(((DayEntry)ca).getLabel());
			if (ca.geoPoint != null) {
				ba.append("1#").append(ca.geoPoint.encode((byte) MapView.zoomModeLow, (byte) 0));
			} else{
				ba.append("0#");
			}
				ba.append(ca.kind);
				ba.append("#");
			ba.append(ca.nameKey);
			ba.append("#");
		}
		return StringUtil.toBytes(ba.toString());
	}

	/**
	 * Returns the first two fields of the entry with the given name key
	 *
	 * @param namekey
	 *            The entry's name key
	 * @return The two fields
	 */
	public final String[] lookup(String namekey) {
		// Has no break, so the last matching entry wins. Returns {null, null} when none matches.
		Enumeration en = this.entries.elements();
		Address ca = null;
		String[] ret = new String[2];

		while (en.hasMoreElements()) {
			ca = (Address) en.nextElement();
			if (namekey.equals(ca.nameKey)) {
				ret[0] = ca.getField(0);
				ret[1] = ca.getField(1);
			}
		}
		return ret;
	}

	/**
	 * Performs a kind lookup, returning the kind of a city, or <code>0</code>
	 * if it's not found
	 *
	 * @param city
	 *            <code>String</code> The city
	 * @return The kind code
	 */
	public final byte lookupKind(String city) {
		byte kind = 0;
		if (!StringUtil.isEmpty(city)) {
			Enumeration en = this.entries.elements();
			Address ca = null;
			while (en.hasMoreElements()) {
				ca = (Address) en.nextElement();
				if (city.equals(ca.getField(1))) {
					kind = ca.kind;
					break;
				}
			}
		}

		// A kind of -1, as set by DayEntry.getName2, is reported as 0.
		if (kind == -1)
			kind = 0;
		return kind;
	}

}
