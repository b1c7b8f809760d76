/*
 * Keeps a bounded history of place records grouped by key. An in-memory stack holds the entries of
 * the current locale key and of one extra focus key, AppStorage holds one waypoint list per key,
 * and an array of FieldOption records describes every known key. setLocale and selectRegion move a
 * key's entries between memory and storage, and before dropping them they save them only when the
 * key's option is flagged. The count field tracks unflagged entries across all keys; once it
 * reaches 250, a new full addPlace evicts the oldest unflagged entry, which it finds through each
 * option's lastTime. setEntries rebuilds options and stored lists from '^'-separated text in
 * storage calls batched by a 200-item budget, and setBytes and getBytes2 read and write the
 * options and count.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class SessionCache implements ByteSerializable
{
	/**
	 * Entries of the locale key and the focus key only; searches walk it from the top, so later
	 * pushes are seen first.
	 */
	private Stack entries = null;
	/**
	 * One option per known key, with category, label, item count, flagged state and lastTime, the
	 * timestamp of its oldest unflagged entry or -1 when none; null until setBytes or setEntries
	 * fills it.
	 */
	private FieldOption[] records = null;

	/**
	 * Key whose entries are in memory besides the locale key; null when there is none.
	 */
	private String focusKey;
	/**
	 * Unflagged entries across all keys, in memory and in storage; a full addPlace of a new
	 * unflagged entry evicts one when this has reached 250.
	 */
	private int count = 0;
	/**
	 * Set by setLoading so the next setBytes call resets the search instead of parsing.
	 */
	private boolean loading = false;

	private int[] standardIds;
	private int[] extraIds;

	/**
	 * Field ids left out of the comparison lists built by initIdLists.
	 */
	private final int[] excludedIds = new int[]{8, 9, 10};

	public SessionCache()
	{
		entries = new Stack();
		initIdLists();
	}

	/**
	 * Builds standardIds as 0 to defaultFieldCount-1 without the excluded ids, then extraIds as
	 * that list followed by every id up to FIELD_COUNT-1. With a default count of 12 and 15
	 * fields, for instance, standardIds is 0-7 and 11, and extraIds is 0-7 and 11-14.
	 */
	private void initIdLists()
	{
		Vector ids = new Vector();
		for (int i = 0; i < PlaceRecord.defaultFieldCount; i++)
			ids.addElement(new Integer(i));
		for (int i = 0; i < excludedIds.length; i++)
			ids.removeElement(new Integer(excludedIds[i]));

		standardIds = new int[ids.size()];
		for (int i = 0; i < ids.size(); i++)
			standardIds[i] = ((Integer) ids.elementAt(i)).intValue();

		for (int i = PlaceRecord.defaultFieldCount; i < ForecastItem.FIELD_COUNT; i++)
			ids.addElement(new Integer(i));

		extraIds = new int[ids.size()];
		for (int i = 0; i < ids.size(); i++)
			extraIds[i] = ((Integer) ids.elementAt(i)).intValue();
	}

	public final int size()
	{
		return entries == null ? 0 : entries.size();
	}

	/**
	 * Records of type code 14 are compared on standardIds, all others on extraIds; -1 when no
	 * entry in the stack matches.
	 */
	private int findIndex(PlaceRecord record)
	{
		return indexOfMatch(entries, record, record.typeCode == 14 ? standardIds : extraIds, true);
	}

	/**
	 * True when the provider's getName2 value names a known option key, whether or not its entries
	 * are loaded.
	 */
	public final boolean contains(ValueProvider value)
	{
		FieldOption option = findRecord(value.getName2());
		if (option != null)
			return true;
		return false;
	}

	private boolean addEntry(PlaceRecord record)
	{
		return addPlace(record, false);
	}

	/**
	 * Pushes record.copy(); only flagged and lastUpdated are written back to the caller's record.
	 * With full false the entry is only placed in memory; with full true an unflagged entry counts
	 * toward the 250 limit, its key's option is flagged and refresh saves the in-memory lists.
	 */
	public final boolean addPlace(PlaceRecord record, boolean full)
	{
		if (record == null)
			return false;

		PlaceRecord copy = record.copy();
		String key = copy.codeKey;

		// Makes the record's key the focus key first, so that key's stored entries are in the
		// stack before the duplicate check below.
		if (!UnitFormatter.isEmpty(key) && !key.equalsIgnoreCase(focusKey) && !key.equalsIgnoreCase(MainScreenManager.getInstance().game.settings.locale))
			selectRegion(key);

		int index;
		// A matching entry is replaced: removeAt moves its flagged state and timestamp onto the
		// copy, so a replaced entry keeps its original age.
		if ((index = findIndex(copy)) != -1)
		{
			removeAt(index, copy);
			record.flagged = copy.flagged;
			record.lastUpdated = copy.lastUpdated;
			// The replacement stays in the stack, so the entry removeAt took out of count is
			// counted again when the full path below will not do it.
			if (!copy.flagged && !full)
				count++;
		}

		boolean updateItemCount = !copy.flagged && full;

		// Only a new unflagged entry triggers eviction; a replacement leaves count unchanged,
		// since removeAt subtracted one and the increment below adds it back.
		if (index == -1 && updateItemCount && count >= 250)
			evictOldest();

		entries.push(copy);

		FieldOption option;
		// A flagged option makes setLocale and selectRegion save that key's entries before
		// unloading them.
		if (full && (option = findRecord(copy.codeKey)) != null)
			option.flagged = true;

		if (updateItemCount)
		{
			count++;

			// Stamps the copy and the caller's record with the current time, and the option takes
			// this time as lastTime if it had no unflagged entry before.
			copy.lastUpdated = System.currentTimeMillis();
			record.lastUpdated = copy.lastUpdated;

			if ((option = findRecord(copy.codeKey)) != null && option.lastTime == -1)
				option.lastTime = copy.lastUpdated;
		}

		if (full)
			refresh();
		return true;
	}

	/**
	 * Ignores out-of-range indexes and copies the removed entry's flagged state and timestamp onto
	 * record when one is given. An unflagged entry lowers count, and if it held its key's
	 * lastTime, that time is recomputed from the key's remaining in-memory entries, or set to -1
	 * when none is left.
	 */
	private void removeAt(int index,  PlaceRecord record)
	{
		if (index < 0 || index >= entries.size())
			return;
		PlaceRecord scResult = (PlaceRecord) entries.elementAt(index);
		if (scResult == null)
			return;

		if (record != null)
		{
			record.flagged = scResult.flagged;
			record.lastUpdated = scResult.lastUpdated;
		}

		entries.removeElementAt(index);

		if (!scResult.flagged)
		{
			count--;

			FieldOption option;
			if ((option = findRecord(scResult.codeKey)) != null && option.lastTime == scResult.lastUpdated)
			{
				Vector matches = new Vector();
				for (int j = 0; j < entries.size(); j++)
				{
					PlaceRecord pr;
					if ((pr = (PlaceRecord)entries.elementAt(j)).codeKey.equalsIgnoreCase(option.key))
						matches.addElement(entries.elementAt(j));
				}
				updateTimestamp(option, matches);
			}
		}
	}

	/**
	 * Picks the option with the smallest lastTime other than -1, the key holding the oldest
	 * unflagged entry, and removes that entry. If no option has a timestamp, or the key's history
	 * cannot be loaded, nothing is removed and count stays as it is.
	 */
	private void evictOldest()
	{
		FieldOption toRemove = null;
		if (records != null)
		{
			for (int i = 0; i < records.length; i++)
			{
				if (records[i] == null)
					continue;
				if (records[i].lastTime != -1 && (toRemove == null || records[i].lastTime < toRemove.lastTime))
					toRemove = records[i];
			}
		}
		if (toRemove != null)
		{
			// Entries of the locale or focus key sit in the stack, so storage is not read or
			// written for them.
			boolean focused = toRemove.key.equalsIgnoreCase(MainScreenManager.getInstance().game.settings.locale)
				|| toRemove.key.equalsIgnoreCase(focusKey);

			WaypointList hxc = null;
			Vector matches = new Vector();

			if (focused)
			{
				for (int i = 0; i < entries.size(); i++)
				{
					PlaceRecord pr;
					if ((pr = (PlaceRecord)entries.elementAt(i)).codeKey.equalsIgnoreCase(toRemove.key))
						matches.addElement(entries.elementAt(i));
				}
			}
			else
			{
				try
				{
					hxc = AppStorage.getInstance().loadHistoryEntries(new String[] {toRemove.key})[0];
				}
				catch(Exception ex) {}

				if (hxc != null)
					for (int i = 0; i < hxc.waypoints.length; i++)
						matches.addElement(hxc.waypoints[i]);
			}

			PlaceRecord oldest = null;
			if ((oldest = findOldest(toRemove, matches)) != null)
			{
				matches.removeElement(oldest);
				count--;

				// count drops before lastTime is recomputed from the remaining matches, so the
				// option points at its next oldest entry or -1.
				updateTimestamp(toRemove, matches);

				if (!focused)
				{
					if (hxc != null)
					{
						hxc.setWaypoints(matches);
						AppStorage.getInstance().saveHistoryEntries(new String[] {toRemove.key}, new WaypointList[] {hxc});
					}
				}
				else
				{
					// The option is flagged, so when setLocale or selectRegion later unloads this
					// key they save its remaining entries.
					toRemove.flagged = true;
					entries.removeElement(oldest);
				}
			}
		}
	}

	/**
	 * Drops every in-memory entry of the key, matched ignoring case, without saving them and
	 * without changing count; walking downward keeps unvisited indexes in place.
	 */
	private void removeByKey(String key)
	{
		if (UnitFormatter.isEmpty(key))
			return;
		PlaceRecord pr;
		for (int i = entries.size() - 1; i >= 0; i--)
			if ((pr = (PlaceRecord) entries.elementAt(i)) != null && key.equalsIgnoreCase(pr.codeKey))
				entries.removeElement(pr);
	}

	/**
	 * A lastTime of -1 keeps the key out of evictOldest's choice until a new unflagged entry
	 * arrives.
	 */
	private void updateTimestamp(FieldOption option, Vector matches)
	{
		if (option == null)
			return;
		PlaceRecord oldest = null;
		if ((oldest = findOldest(option, matches)) != null)
			option.lastTime = oldest.lastUpdated;
		else
			option.lastTime = -1;
	}

	/**
	 * Skips flagged entries and those with lastUpdated -1; null when option is null, matches is
	 * empty or nothing qualifies.
	 */
	private PlaceRecord findOldest(FieldOption option, Vector matches)
	{
		PlaceRecord toRemove = null;
		if (option != null && entries != null)
		{
			PlaceRecord record;
			for (int j = 0; j < matches.size(); j++)
			{
				record = (PlaceRecord)matches.elementAt(j);
				if (!record.flagged && record.lastUpdated != -1 && (toRemove == null || record.lastUpdated < toRemove.lastUpdated))
					toRemove = record;
			}
		}
		return toRemove;
	}

	/**
	 * Lists in-memory entries, newest first, that have a non-empty value in at least one of
	 * fieldIds, keeping one of each group that indexOfMatch treats as equal. A query carrying a
	 * known key other than the locale and focus keys first makes that key the focus, so its stored
	 * entries are searched too. Returns null when nothing qualifies.
	 */
	private ValueProvider[] findMatches(PlaceRecord spr, int[] fieldIds)
	{
		if (entries == null && !entries.empty())
			return null;

		String key;
		if (spr != null && !UnitFormatter.isEmpty(key = spr.codeKey) && !key.equalsIgnoreCase(focusKey)
			&& !key.equalsIgnoreCase(MainScreenManager.getInstance().game.settings.locale)
			&& findRecord(key) != null)
			selectRegion(key);

		Stack results = null;
		PlaceRecord sr = null;
		for (int i = entries.size() - 1; i >= 0; i--)
		{
			sr = (PlaceRecord) entries.elementAt(i);
			// With a query record, an entry is skipped when the absolute compareFields value is at
			// most the first field id and sameFields is false.
			if (spr != null && Math.abs(sr.compareFields(spr)) <= fieldIds[0] && !sr.sameFields(spr))
				continue;
			boolean hasValues = false;
			for (int j = 0; j < fieldIds.length; j++)
			{
				if (sr.getField(fieldIds[j]) != null && !sr.getField(fieldIds[j]).equals(""))
				{
					hasValues = true;
					break;
				}
			}
			if (!hasValues)
				continue;
			if (results == null)
				results = new Stack();
			// Duplicate check against results already taken, without the extraData rule.
			if (indexOfMatch(results, sr, fieldIds, false) == -1)
				results.push(sr);
		}

		if (results == null)
			return null;

		ValueProvider[] v = new ValueProvider[results.size()];
		results.copyInto(v);
		return v;
	}

	/**
	 * Filters on field 0, field 1 or both are answered from the option list; any other filter
	 * searches the entries. A FieldOption query becomes a PlaceRecord carrying only its key.
	 */
	public final ValueProvider[] findEntries(ValueProvider query, int[] fieldIds)
	{
		if (isSimpleFilter(fieldIds))
			return findRecords(query, fieldIds);
		PlaceRecord record;
		if (query == null || query instanceof PlaceRecord)
			record = (PlaceRecord) query;
		else
		{
			FieldOption option = (FieldOption) query;
			record = new PlaceRecord();
			record.codeKey = option.key;
		}
		return findMatches(record, fieldIds);
	}

	/**
	 * True only for the filters [0], [1], [0,1] and [1,0].
	 */
	private static boolean isSimpleFilter(int[] fieldIds)
	{
		if ((fieldIds != null && fieldIds.length == 1 && (fieldIds[0] == 0 || fieldIds[0] == 1))
			|| (fieldIds.length == 2 && ((fieldIds[0] == 0 && fieldIds[1] == 1)
				|| fieldIds[0] == 1 && fieldIds[1] == 0)))
			return true;
		return false;
	}

	/**
	 * For [0] returns one option per distinct category, or the whole array when that yields
	 * nothing; for [0,1] returns the whole array, which may be null. For a filter starting with 1
	 * returns the options whose category equals the query's, where a PlaceRecord query takes its
	 * category from its key's option, and null when none match.
	 */
	private FieldOption[] findRecords(ValueProvider vp, int[] fieldIds)
	{
		if (!isSimpleFilter(fieldIds))
			return null;

		FieldOption match;
		if (vp == null || vp instanceof FieldOption)
			match = (FieldOption) vp;
		else
		{
			match = new FieldOption();
			PlaceRecord record = (PlaceRecord) vp;
			match.key = record.codeKey;
			match.category = lookupLabel(match.key);
			match.label = lookupShortName(match.key);
		}

		if (fieldIds[0] == 0)
		{
			if (fieldIds.length == 1 && records != null)
			{
				Vector filtered = new Vector();
				// Keyed by category, so only the first option of each category is kept, in array
				// order.
				Hashtable dupeTable = new Hashtable();
				for (int i = 0; i < records.length; i++)
				{
					if (!dupeTable.containsKey(records[i].category))
					{
						dupeTable.put(records[i].category, records[i]);
						filtered.addElement(records[i]);
					}
				}
				if (filtered.size() > 0)
				{
					FieldOption[] das = new FieldOption[filtered.size()];
					filtered.copyInto(das);
					return das;
				}
			}
			return records;
		}
		Vector filtered = new Vector();
		if (records != null)
		{
			for (int i = 0; i < records.length; i++)
			{
				if (records[i] == null)
					continue;
				if (match.category.equals(records[i].category))
					filtered.addElement(records[i]);
			}
		}
		if (filtered.size() > 0)
		{
			FieldOption[] da = new FieldOption[filtered.size()];
			filtered.copyInto(da);
			return da;
		}
		return null;
	}

	/**
	 * Returns the first index whose record counts as the same as entry, or -1. A record matches
	 * when its absolute compareFields value is 0 or exceeds the last field id plus one (with 14 as
	 * last id, 16 matches and 15 does not). With includeExtra it also matches when entry has
	 * extraData and the record has none but both share key and fields 3 and 4 ignoring case.
	 * Otherwise it matches when at least one listed id at or past defaultFieldCount was compared
	 * and every compared value was equal.
	 */
	private static int indexOfMatch(Vector records, PlaceRecord entry, int[] fieldIds, boolean includeExtra)
	{
		if (records == null)
			return -1;
		PlaceRecord cd = null;
		for (int i = 0; i < records.size(); i++)
		{
			cd = (PlaceRecord) records.elementAt(i);
			int compVal = Math.abs(cd.compareFields(entry));
			if (compVal > fieldIds[fieldIds.length - 1] + 1 || compVal == 0)
				return i;

			if (includeExtra && entry.extraData != null && cd.extraData == null
				&& cd.codeKey.equalsIgnoreCase(entry.codeKey)
				&& cd.getField(3).equalsIgnoreCase(entry.getField(3))
				&& cd.getField(4).equalsIgnoreCase(entry.getField(4)))
				return i;

			boolean diff = true;
			boolean compared = false;
			for (int j = 0; j < fieldIds.length; j++)
			{
				if (fieldIds[j] >= PlaceRecord.defaultFieldCount && entry != null)
				{
					compared = true;
					if (!entry.getField(fieldIds[j]).equals(cd.getField(fieldIds[j])))
						diff = false;
				}
			}
			if (compared && diff)
				return i;
		}
		return -1;
	}

	/**
	 * Takes lines of the form category^label^key^value..., with optional %N percent and &zN flag
	 * parts at the end. Known keys get their options updated and their stored lists synced; known
	 * keys absent from the input are deleted from storage and records and subtracted from count;
	 * unknown keys become new options whose values are stored as flagged entries. Storage calls
	 * are batched so their item counts stay within 200, unless a single key alone exceeds it.
	 */
	public final void setEntries(String[] added)
	{
		Vector encs = new Vector();
		Vector locs = new Vector();

		int encSize = 0;

		if (this.records != null)
		{
			Hashtable removed = new Hashtable();
			Vector ignored = new Vector();
			// Starts as every known key; keys found in the input are taken out, so what remains
			// are the keys to delete.
			for (int i = 0; i < this.records.length; i++)
				removed.put(this.records[i].key, this.records[i]);

			int removedSize = 0;
			Vector rmd = new Vector();
			Vector rms = new Vector();
			String[] themTags;
			FieldOption option;
			byte by;
			byte pb;
			for (int i = 0; i < added.length; i++)
			{
				themTags  = UnitFormatter.splitToStrings(added[i], '^');
				if (removed.containsKey(themTags[2]))
				{
					pb = parseByteOption(themTags, "%");
					if (pb != -1)
						((FieldOption) removed.get(themTags[2])).setPercent(pb);
					by = parseByteOption(themTags, "&z");
					if (by != -1)
						((FieldOption) removed.get(themTags[2])).setFlagged(by == 1);
					option = ((FieldOption) removed.get(themTags[2]));
					// Flushes the queued keys before this one would push the batch past 200 items;
					// each key is paired with the loaded list at the same index.
					if (removedSize + option.itemCount > 200)
					{
						String[] keyArr = new String[rmd.size()];
						rmd.copyInto(keyArr);
						WaypointList[] hxcl = AppStorage.getInstance().loadHistoryEntries(keyArr);
						for (int k = 0; k < hxcl.length; k++)
							syncEntries(keyArr[k], hxcl[k].waypoints, (String[]) rms.elementAt(k));
						removedSize = 0;
						rmd.removeAllElements();
						rms.removeAllElements();
					}
					removedSize += option.itemCount;
					rmd.addElement(themTags[2]);
					// Index of the last value, which assumes the optional parts come last. For
					// A^B^K^s1^s2^%5, k is 6-1-0-1=4 and length is 2, so the values are s1 and s2.
					int k = themTags.length - (pb != -1 ? 1 : 0) - (by != -1 ? 1 : 0) - 1;
					int length = k + 1 - 3;
					String[] strs = new String[length];
					System.arraycopy(themTags, 3, strs, 0, strs.length);
					rms.addElement(strs);
					removed.remove(themTags[2]);
				}
				else
					ignored.addElement(added[i]);
			}
			String[] keyArr = null;
			if (rmd.size() > 0)
			{
				keyArr = new String[rmd.size()];
				rmd.copyInto(keyArr);
				WaypointList[] hxcl = AppStorage.getInstance().loadHistoryEntries(keyArr);
				for (int i = 0; i < hxcl.length; i++)
					syncEntries(keyArr[i], hxcl[i].waypoints, (String[]) rms.elementAt(i));
			}
			if (removed.size() > 0)
			{
				keyArr = new String[removed.size()];
				int k = 0;
				for (Enumeration enumeration = removed.keys(); enumeration.hasMoreElements(); )
					keyArr[k++] = (String)enumeration.nextElement();

				int size = 0;
				int start = 0;
				// Splits the deleted keys into runs whose item counts stay within 200, and
				// trimCount subtracts their unflagged entries one run at a time.
				for (int ki = 0; ki < keyArr.length; ki++)
				{
					option = (FieldOption) removed.get(keyArr[ki]);
					if (size + option.itemCount > 200)
					{
						String[] part = new String[ki - start];
						System.arraycopy(keyArr, start, part, 0, part.length);
						trimCount(part);
						start = ki;
						size = 0;
					}
					size += option.itemCount;
				}
				String[] part = new String[keyArr.length - start];
				System.arraycopy(keyArr, start, part, 0, part.length);
				trimCount(part);
				AppStorage.getInstance().deleteHistoryEntries(keyArr);
				FieldOption[] newRecords = this.records;
				// Compacts records, keeping the order of the surviving options.
				this.records = new FieldOption[newRecords.length - removed.size()];
				k = 0;
				for (int i = 0; i < newRecords.length; i++)
					if (!removed.containsKey(newRecords[i].key))
						this.records[k++] = newRecords[i];
			}

			// From here on, only keys that were not known are processed, as new options.
			added = new String[ignored.size()];
			ignored.copyInto(added);

			String currentKey = MainScreenManager.getInstance().game.settings.locale;
			// If the locale key was deleted, its entries leave memory and the locale moves to the
			// first new key, whose values reach the stack in the loop below, or else to the first
			// surviving option, whose stored entries are loaded here.
			if (removed.containsKey(currentKey))
			{
				for (int i = this.entries.size() - 1; i >= 0; i--)
				{
					if (((PlaceRecord) this.entries.elementAt(i)).codeKey.equals(currentKey))
						this.entries.removeElementAt(i);
				}
				if (added.length > 0)
				{
					String[] firsts = UnitFormatter.splitToStrings(added[0], '^');
					MainScreenManager.getInstance().game.settings.locale = firsts[2];
				}
				else if (this.records.length > 0)
				{
					String newKey = this.records[0].key;
					MainScreenManager.getInstance().game.settings.locale = newKey;
					WaypointList hxc = null;
					try
					{
						hxc = AppStorage.getInstance().loadHistoryEntries(new String[] {newKey})[0];
					}
					catch (Exception e) {}
					if (hxc != null)
						for (int i = 0; i < hxc.waypoints.length; i++)
							this.addEntry(hxc.waypoints[i]);
				}
			}
		}

		// Processes new keys last to first; values become flagged entries with lastUpdated -1, so
		// they never add to count or take part in eviction.
		for (int i = added.length - 1; i >= 0; i--)
		{
			String[] tags = UnitFormatter.splitToStrings(added[i], '^');
			byte pause = parseByteOption(tags, "%");
			byte flagged = parseByteOption(tags, "&z");
			WaypointList hx = new WaypointList();
			FieldOption da = new FieldOption();
			Vector list = new Vector();
			// Exact match against the locale, so values of the locale key go straight into the
			// stack.
			boolean focused = tags[2].equals(MainScreenManager.getInstance().game.settings.locale);

			int k = tags.length - (pause != -1 ? 1 : 0) - (flagged != -1 ? 1 : 0) - 1;
			int length = k + 1 - 3;

			// Saves the pending options before this key would push the batch past 200 values.
			if (encSize + length > 200)
			{
				this.flushPending(encs, locs);
				encSize = 0;
			}

			da.setPercent(pause);
			if (flagged != -1)
				da.setFlagged(flagged == 1);
			da.lastTime = (long) -1;
			da.category = tags[0];
			da.label = tags[1];
			da.key = tags[2];
			da.itemCount = (byte) length;
			for (int pi = k; pi >= 3; pi--)
			{
				PlaceRecord pr = new PlaceRecord();
				pr.flagged = true;
				pr.codeKey = tags[2];
				pr.setStreet(tags[pi]);
				pr.lastUpdated = (long) -1;
				list.addElement(pr);
				if (focused)
					this.addEntry(pr);
			}
			encSize += da.itemCount;
			hx.setWaypoints(list);
			encs.addElement(da);
			locs.addElement(hx);
		}

		if (locs.size() > 0)
			this.flushPending(encs, locs);
	}

	/**
	 * Locates the option element with indexOfFrom and parses the text after the prefix as a byte:
	 * &z1 gives 1, and a missing part or &zx gives -1.
	 */
	private static byte parseByteOption(String[] stringArr, String option)
	{
		try {
			int index;
			if ((index = UnitFormatter.indexOfFrom(stringArr, option, 0)) < 0)
				return -1;
			return Byte.parseByte(stringArr[index].substring(option.length()));
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Merges a known key's new values into its stored list olds, matching on field 3 ignoring
	 * case. An unmatched value is appended as a flagged entry and raises the option's item count;
	 * a value with any flagged match is left alone; otherwise its last unflagged match is flagged,
	 * loses its timestamp and leaves count. The list is saved only when something changed.
	 */
	private void syncEntries(String key, PlaceRecord[] olds, String[] news)
	{
		boolean modified = false;
		Vector toAdd = null;
		for (int i = news.length - 1; i >= 0; i--)
		{
			int index = -1;
			for (int j = 0; j < olds.length; j++)
			{
				if (olds[j].getField(3).equalsIgnoreCase(news[i]))
				{
					if (olds[j].flagged)
					{
						index = -2;
						break;
					}
					index = j;
				}
			}
			if (index == -1)
			{
				if (toAdd == null)
					toAdd = new Vector();
				PlaceRecord pr = new PlaceRecord();
				pr.flagged = true;
				pr.codeKey = key;
				pr.setStreet(news[i]);
				pr.lastUpdated = (long) -1;
				toAdd.addElement(pr);
				FieldOption option;
				if ((option = findRecord(key)) != null)
					option.itemCount++;
				// Keys held in memory also get the new entry in the stack.
				if (key.equals(MainScreenManager.getInstance().game.settings.locale)
					|| key.equals(focusKey))
					this.addEntry(pr);
				modified = true;
			}
			else if (index != -2)
			{
				olds[index].flagged = true;
				long updated = olds[index].lastUpdated;
				olds[index].lastUpdated = (long) -1;
				count--;
				FieldOption option = null;
				if ((option = findRecord(key)) != null)
				{
					// lastTime is recomputed only when the entry just flagged held it.
					if (option.lastTime == updated)
					{
						Vector matches = new Vector();
						for (int k = 0; k < olds.length; k++)
							matches.addElement(olds[k]);
						updateTimestamp(option, matches);
					}
				}
				if (key.equals(MainScreenManager.getInstance().game.settings.locale)
					|| key.equals(focusKey))
				{
					// Mirrors the change on the in-memory entry, found with sameFields.
					for (int k = 0; k < entries.size(); k++)
					{
						if (olds[index].sameFields((PlaceRecord) entries.elementAt(k)))
						{
							((PlaceRecord) entries.elementAt(k)).flagged = true;
							((PlaceRecord) entries.elementAt(k)).lastUpdated = (long) -1;
							break;
						}
					}
				}
				modified = true;
			}
		}
		if (modified)
		{
			if (toAdd == null)
				toAdd = new Vector();
			// Inserting from the end at index 0 puts olds ahead of the new entries, in their
			// original order.
			for (int i = olds.length - 1; i >= 0; i--)
				toAdd.insertElementAt(olds[i], 0);
			WaypointList hx = new WaypointList();
			hx.setWaypoints(toAdd);
			AppStorage.getInstance().saveHistoryEntries(new String[]{key}, new WaypointList[]{hx});
		}
	}

	/**
	 * Subtracts one from count for each unflagged stored entry of the given keys and clamps the
	 * result at zero.
	 */
	private void trimCount(String[] removedKeys)
	{
		WaypointList[] arrs = null;
		if ((arrs = AppStorage.getInstance().loadHistoryEntries(removedKeys)) != null)
			for (int i = 0; i < arrs.length; i++)
				if (arrs[i] != null && arrs[i].waypoints != null)
					for (int j = 0; j < arrs[i].waypoints.length; j++)
						if (!arrs[i].waypoints[j].flagged)
							count--;
		if (count < 0)
			count = 0;
	}

	/**
	 * Reads lines of key^name, where text after the first ^ is the name, so a name may itself
	 * contain ^. Each option's label becomes its name, or its key when the text has none; empty
	 * text or the literal No resource resets every label to the key. Saves the cache when entries
	 * are loaded and turns search mode on.
	 */
	public final void setFromText(String text)
	{
		Hashtable h = new Hashtable();
		if (!UnitFormatter.isEmpty(text) && !text.equalsIgnoreCase("No resource"))
		{
			String[] lines = UnitFormatter.splitToStrings(text, '\n');
			for (int i = 0; i < lines.length; i++)
				h.put(lines[i].substring(0, lines[i].indexOf("^")),  lines[i].substring(lines[i].indexOf("^")+ 1));
		}
		applyNames(h);
		if (size() > 0)
			AppStorage.getInstance().saveHistory(this);
		MainScreenManager.getInstance().game.searchMode = true;
	}

	private void applyNames(Hashtable h)
	{
		String name;
		if (this.records != null)
			for (int i = 0; i < this.records.length; i++)
				if ((name = (String)h.get(this.records[i].key)) != null)
					this.records[i].label = name;
				else
					this.records[i].label = this.records[i].key;
	}

	public final String toString()
	{
		// One line per non-null entry, from the bottom of the stack to the top, with no trailing
		// newline.
		StringBuffer sb = new StringBuffer();
		PlaceRecord sr = null;
		for (Enumeration e = entries.elements(); e.hasMoreElements();)
		{
			if ((sr = (PlaceRecord)e.nextElement()) != null)
			{
				sb.append(sr);
				sb.append('\n');
			}
		}
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Normally reads the option count, each option and then count; a read error is swallowed and
	 * records may keep null slots. After setLoading the bytes are ignored, the flag is cleared and
	 * the game's search is reset.
	 */
	public final void setBytes(byte[] entry)
	{
		ByteFieldReader reader = new ByteFieldReader(entry);
		MapController game = MainScreenManager.getInstance().game;

		if (!loading)
		{
			try
			{
				records = new FieldOption[reader.readInt()];
				for (int i = 0; i < records.length; i++)
					records[i] = new FieldOption(reader);
				count = reader.readInt();
			}
			catch (Exception ex) {}
			return;
		}
		loading = false;
		game.resetSearch();
	}

	/**
	 * Writes the option count and count as text, each followed by #, with the encoded options
	 * between them; records must be non-null.
	 */
	public final byte[] getBytes2()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(records.length).append("#");
		for (int i = 0; i < records.length; i++)
			sb.append(records[i].toEncodedString());
		sb.append(count).append("#");
		return UnitFormatter.toBytes(sb.toString());
	}

	/**
	 * Category and label of the key's option, both null when the key is unknown.
	 */
	public final String[] getNameAndLabel(String key)
	{
		FieldOption option;
		String[] arr = new String[2];
		if ((option = findRecord(key)) != null)
		{
			arr[0] = option.category;
			arr[1] = option.label;
		}
		return arr;
	}

	public final String lookupLabel(String key)
	{
		FieldOption option;
		if ((option = findRecord(key)) != null)
			return option.category;
		return "";
	}

	public final String lookupShortName(String key)
	{
		FieldOption option;
		if ((option = findRecord(key)) != null)
			return option.label;
		return "";
	}

	/**
	 * The option's item count, or 0 for an unknown key.
	 */
	public final byte getKeyType(String key)
	{
		FieldOption option;
		if ((option = findRecord(key)) != null)
			return option.getItemCount();
		return 0;
	}

	/**
	 * The option's flagged state, or false for an unknown key.
	 */
	public final boolean isCodeKnown(String key)
	{
		FieldOption option;
		if ((option = findRecord(key)) != null)
			return option.isFlagged();
		return false;
	}

	/**
	 * Linear search ignoring case; the first match wins, and an empty key or missing records give
	 * null.
	 */
	public final FieldOption findRecord(String key)
	{
		if (UnitFormatter.isEmpty(key) || records == null)
			return null;
		for (int i = 0; i < records.length; i++)
		{
			if (records[i] != null && key.equalsIgnoreCase(records[i].key))
				return records[i];
		}
		return null;
	}

	private FieldOption findRecordByLabel(String label)
	{
		if (records == null || UnitFormatter.isEmpty(label))
			return null;
		for (int i = 0; i < records.length; i++)
		{
			if (records[i] != null && label.equalsIgnoreCase(records[i].label))
				return records[i];
		}
		return null;
	}

	public final String getKeyByLabel(String label)
	{
		FieldOption option;
		if ((option = findRecordByLabel(label)) != null)
			return option.key;
		return "";
	}

	/**
	 * Tries the name as a label first and then as a key, returning the key as stored, or an empty
	 * string.
	 */
	public final String lookupByCode(String name)
	{
		FieldOption da;
		if ((da = findRecordByLabel(name)) != null)
			return da.key;
		if ((da = findRecord(name)) != null)
			return da.key;
		return "";
	}

	/**
	 * Matches against category, not label.
	 */
	private FieldOption findRecordByName(String name)
	{
		if (records == null || UnitFormatter.isEmpty(name))
			return null;
		for (int i = 0; i < records.length; i++)
		{
			if (records[i] != null && name.equalsIgnoreCase(records[i].category))
				return records[i];
		}
		return null;
	}

	public final String lookupByName(String name)
	{
		FieldOption da;
		if ((da = findRecordByName(name)) != null)
			return da.key;
		return "";
	}

	/**
	 * For each key, stores the in-memory entries whose key matches exactly, case included, as that
	 * key's stored list. For the locale or focus key the option's item count is set to the list
	 * size; with remove the entries also leave the stack, which is how a key is unloaded.
	 */
	private void loadEntries(String[] keys, boolean remove)
	{
		if (keys == null || keys.length < 1)
			return;

		WaypointList[] hxc = new WaypointList[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			Vector matches = new Vector();
			if (entries != null)
			{
				PlaceRecord record = null;
				for (int j = 0; j < entries.size(); j++)
				{
					if ((record = (PlaceRecord)entries.elementAt(j)) != null && keys[i].equals(record.codeKey))
						matches.addElement(record);
				}
				hxc[i] = new WaypointList();
				hxc[i].setWaypoints(matches);

				FieldOption option;
				if ((keys[i].equals(MainScreenManager.getInstance().game.settings.locale) || keys[i].equals(focusKey)) && (option = findRecord(keys[i])) != null)
					option.itemCount = (byte) matches.size();

				if (remove)
					for (int j = 0; j < hxc[i].waypoints.length; j++)
						entries.removeElement(hxc[i].waypoints[j]);
			}
		}
		AppStorage.getInstance().saveHistoryEntries(keys, hxc);
	}

	/**
	 * Saves the in-memory lists of the locale key and the focus key, in one store call when both
	 * are set and differ.
	 */
	public final void refresh()
	{
		String currentKey = MainScreenManager.getInstance().game.settings.locale;
		if (!UnitFormatter.isEmpty(currentKey) && (UnitFormatter.isEmpty(focusKey) || currentKey.equals(focusKey)))
			loadEntries(new String[] {currentKey}, false);
		else if (UnitFormatter.isEmpty(currentKey) && !UnitFormatter.isEmpty(focusKey))
			loadEntries(new String[] {focusKey}, false);
		else if (!UnitFormatter.isEmpty(currentKey) && !UnitFormatter.isEmpty(focusKey) && !currentKey.equals(focusKey))
			loadEntries(new String[] {currentKey, focusKey}, false);
	}

	/**
	 * Saves the pending lists under their options' keys and appends the options to records; both
	 * vectors are emptied so the caller can keep filling them.
	 */
	private void flushPending(Vector encs, Vector locs)
	{
		FieldOption[] encArr = new FieldOption[encs.size()];
		encs.copyInto(encArr);
		WaypointList[] locArr = new WaypointList[locs.size()];
		locs.copyInto(locArr);
		encs.removeAllElements();
		locs.removeAllElements();

		String[] keys = new String[encArr.length];
		for (int i = 0; i < encArr.length; i++)
			keys[i] = encArr[i].key;
		AppStorage.getInstance().saveHistoryEntries(keys, locArr);

		FieldOption[] allRecs = null;
		if (records != null)
		{
			allRecs = new FieldOption[records.length + encArr.length];
			System.arraycopy(records, 0, allRecs, 0, records.length);
			System.arraycopy(encArr, 0, allRecs,  records.length, encArr.length);

			records = allRecs;
		}
		else
			records = encArr;
	}

	/**
	 * Goes through addEntry, so entries already in the stack are replaced rather than doubled.
	 */
	public final void reloadCurrent()
	{
		String currentKey = MainScreenManager.getInstance().game.settings.locale;
		WaypointList[] hxc = null;
		if (!UnitFormatter.isEmpty(currentKey) && (hxc = AppStorage.getInstance().loadHistoryEntries(new String[] {currentKey})) != null
			&& hxc.length > 0 && hxc[0] != null)
			for (int i = 0; i < hxc[0].waypoints.length; i++)
				this.addEntry(hxc[0].waypoints[i]);
	}

	/**
	 * Unloads the locale key unless it is also the focus key, saving its entries only when its
	 * option is flagged. Then it loads the new key's stored entries unless they are already in
	 * memory as the focus key. Past the first check, focusKey is always cleared; the locale
	 * setting itself is not changed here.
	 */
	public final void setLocale(String key)
	{
		String currentKey = MainScreenManager.getInstance().game.settings.locale;
		FieldOption option;
		if (UnitFormatter.isEmpty(key) || key.equals(currentKey))
			return;
		if (!UnitFormatter.isEmpty(currentKey) && !currentKey.equals(focusKey) && (option = findRecord(currentKey)) != null)
		{
			if (option.flagged)
				loadEntries(new String[] {currentKey}, true);
			else
				this.removeByKey(currentKey);
		}
		if (!UnitFormatter.isEmpty(key) && !key.equals(focusKey))
		{
			WaypointList hx = null;
			try
			{
				hx = AppStorage.getInstance().loadHistoryEntries(new String[] {key})[0];
			}
			catch (Exception e) {}
			if (hx != null)
				for (int i = 0; i < hx.waypoints.length; i++)
					this.addEntry(hx.waypoints[i]);
			focusKey = null;
		}
		else
			focusKey = null;
	}

	/**
	 * Unloads the previous focus key the way setLocale unloads the locale, unless it is the locale
	 * key, then loads the new key's stored entries. Asking for the locale key only clears
	 * focusKey.
	 */
	public final void selectRegion(String key)
	{
		FieldOption da;
		if (UnitFormatter.isEmpty(key) || key.equals(focusKey))
			return;
		if (!UnitFormatter.isEmpty(focusKey) && !focusKey.equals(MainScreenManager.getInstance().game.settings.locale) && (da = findRecord(focusKey)) != null)
		{
			if (da.flagged)
				loadEntries(new String[] {focusKey}, true);
			else
				this.removeByKey(focusKey);
		}
		if (!UnitFormatter.isEmpty(key) && !key.equals(MainScreenManager.getInstance().game.settings.locale))
		{
			// Set before the entries are added, so the nested addPlace calls see the key as
			// focused and do not select it again.
			focusKey = key;
			WaypointList hx = null;
			try
			{
				hx = AppStorage.getInstance().loadHistoryEntries(new String[] {focusKey})[0];
			}
			catch (Exception e) {}
			if (hx != null)
				for (int i = 0; i < hx.waypoints.length; i++)
					this.addEntry(hx.waypoints[i]);
		}
		else
			focusKey = null;
	}

	/**
	 * Makes the next setBytes call reset the search instead of reading data.
	 */
	public final void setLoading()
	{
		loading = true;
	}
}
