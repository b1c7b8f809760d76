package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects ad and sponsorship counters per account key, then per category-prefixed event. Encodes
 * them as a '#'-separated payload that is saved through AppStorage.
 */
public final class StatsReporter implements ByteSerializable {
	private Vector records;
	public static final String[] prefixes;
	private Hashtable recordsByKey;
	private int pendingCount;

	private String lastKey = null;

	private int flushThreshold;
	public TextRecord[] reports;
	public TextRecord[] pendingReports;

	static {
		// Indexed by category. Inner keys are prefix plus event, so one event id under different
		// categories is counted separately.
		String[] values = new String[3];
		values[0] = "a";
		values[1] = "s";
		values[2] = "i";
		prefixes = values;
	}

	public StatsReporter() {
		recordsByKey = new Hashtable();
		pendingCount = 0;
		records = new Vector();
		removeRecord(-1, true);
		flushThreshold = AppConfig.getRefreshRate();
	}

	public final String[] findEntry(int key) {
		for (int index = 0; index < records.size(); ++index) {
			String[] values = (String[]) records.elementAt(index);
			if (values[1].equals(String.valueOf(key))) {
				return values;
			}
		}

		return null;
	}

	/**
	 * Records are matched on element [1]; a record with the same key replaces the old one and
	 * moves to the end.
	 */
	public final void setFieldByName(String[] rec) {
		int foundIndex = -1;

		for (int index = 0; index < records.size(); ++index) {
			foundIndex = index;
			String[] values = (String[]) records.elementAt(index);
			if (values[1].equals(rec[1])) {
				break;
			}

			// Reset so the index stays -1 when the loop ends without a match.
			foundIndex = -1;
		}

		if (foundIndex > -1) {
			records.removeElementAt(foundIndex);
		}

		records.addElement(rec);
	}

	private void removeRecord(int key, boolean reset) {
		if (reset) {
			records = new Vector();
		}

		for (int index = 0; index < records.size(); ++index) {
			String[] values = (String[]) records.elementAt(index);
			if (values[1].equals(String.valueOf(key))) {
				records.removeElementAt(index);
				return;
			}
		}
	}

	public final void recordDisplayTime(long key, String event) {
		sendSlotCommand(MainScreenManager.getInstance().game.settings.tagLine, event, 2, key, 0);
	}

	/**
	 * Counts one sponsorship event (category 1) for the profile's sponsor.
	 */
	public final void recordEvent(int counter) {
		PageSet settings = MainScreenManager.getInstance().game.settings;
		sendSlotCommand(settings.tagLine, settings.sponsorId, counter, 1L, 1);
	}

	private String buildPayload() {
		int sponsorCount = countSponsored();
		StringBuffer payload = new StringBuffer();
		Enumeration recordKeys = recordsByKey.keys();
		Hashtable cachedRecord = null;
		StringBuffer entryBuffer = new StringBuffer();
		int sponsorIndex = 0;
		int sponsorLength = 0;
		String accountKey = MainScreenManager.getInstance().game.settings.tagLine;

		while (recordKeys.hasMoreElements()) {
			String recordKey = (String) recordKeys.nextElement();
			int hasAds = 0;
			int totalLength = 0;
			int entryCount = 0;
			entryBuffer.setLength(0);
			// Only the current account's table is encoded; other keys are skipped.
			if (recordKey.equals(accountKey) && (cachedRecord = (Hashtable) recordsByKey.get(recordKey)) != null) {
				Hashtable recordTable = cachedRecord;
				Enumeration keys = recordTable.keys();

				while (keys.hasMoreElements()) {
					String statKey = (String) keys.nextElement();
					Object entry = null;
					if ((entry = recordTable.get(statKey)) != null) {
						AdStats stats;
						int written;
						// Sponsored entries (category 1) are numbered by their own counter; the
						// others by entryCount minus sponsored entries seen.
						if ((stats = (AdStats) entry).category == 1) {
							written = stats.appendStats(entryBuffer, sponsorIndex++);
							sponsorLength += written;
						} else {
							written = stats.appendStats(entryBuffer, entryCount - sponsorIndex);
						}

						if (written > 0) {
							totalLength += written;
							++entryCount;
						}
					}
				}

				if (entryCount > 0) {
					StringBuffer header = new StringBuffer();
					header.append(recordKey);
					header.append("#");
					if (recordKey.equals(accountKey)) {
						header.append(MainScreenManager.getInstance().game.buildClientInfo(true, ";Mode=Ads"));
						header.append("#");
						if (sponsorCount > 0) {
							// Length field is totalLength + 1, or + 2 when both a sponsorship
							// count and an ad count follow. Example: 2 sponsorships and an ad,
							// totalLength 40, sponsorLength 25, gives 42 and both counters.
							if (totalLength == sponsorLength) {
								header.append(totalLength + 1);
								hasAds = 0;
							} else {
								header.append(totalLength + 2);
								hasAds = 1;
							}
						} else {
							header.append(totalLength + 1);
							hasAds = 1;
						}

						header.append("#");
						if (sponsorCount > 0) {
							header.append("NumSponsorshipsReported");
							header.append("#");
							header.append(sponsorCount);
							if (hasAds != 0) {
								header.append("#");
							}
						}

						if (hasAds != 0) {
							header.append("NumAdsReported");
							header.append("#");
							header.append(entryCount - sponsorCount);
						}
					} else {
						header.append("#");
						header.append(totalLength + 1);
						header.append("#");
						header.append("NumYPsReported");
						header.append("#");
						header.append(entryCount);
					}

					// Header goes in front of its entries; blocks are joined by '#'.
					entryBuffer.insert(0, header);
					if (payload.length() > 0) {
						payload.append("#");
					}

					payload.append(entryBuffer);
				}
			}
		}

		return payload.toString();
	}

	private int countSponsored() {
		int count = 0;
		Enumeration keys = recordsByKey.keys();
		Hashtable recordTable = null;

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.equals(MainScreenManager.getInstance().game.settings.tagLine)
					&& (recordTable = (Hashtable) recordsByKey.get(key)) != null) {
				Enumeration statKeys = recordTable.keys();

				while (statKeys.hasMoreElements()) {
					String statKey = (String) statKeys.nextElement();
					Object entry = null;
					if ((entry = recordTable.get(statKey)) != null) {
						AdStats stats;
						if ((stats = (AdStats) entry).category == 1) {
							++count;
						}
					}
				}
			}
		}

		return count;
	}

	/**
	 * Records value.
	 *
	 * @param valueType Value type.
	 * @param event     Event name.
	 * @param count     Count.
	 * @param timestamp Timestamp.
	 * @param category  Category type.
	 */
	public final void sendSlotCommand(String valueType, String event, int count, long timestamp, int category) {
		// Drops the queued record whose key equals count.
		removeRecord(count, false);
		Object recordEntry;
		Hashtable recordTable;
		if ((recordEntry = recordsByKey.get(String.valueOf(valueType))) == null) {
			(recordTable = new Hashtable()).put(prefixes[category] + event, new AdStats((byte) Integer.parseInt
					(valueType), Long.parseLong(event), count, timestamp, category));
		} else {
			Object existingEntry;
			if ((existingEntry = (recordTable = (Hashtable) recordEntry).get(prefixes[category] + event)) == null) {
				recordTable.put(prefixes[category] + event, new AdStats((byte) Integer.parseInt
						(valueType), Long.parseLong(event), count, timestamp, category));
			} else {
				AdStats existingStats;
				(existingStats = (AdStats) existingEntry).addCount(count, timestamp);
				recordTable.put(prefixes[category] + event, existingStats);
			}
		}
		recordsByKey.put(String.valueOf(valueType), recordTable);
		if (lastKey == null) {
			// The pending count grows only while lastKey is null.
			++pendingCount;
		}
		flushIfDue(true);
	}

	/**
	 * Flushes unreported.
	 *
	 * @param force When set, flushes only once the pending count reaches the threshold.
	 */
	public final void prepare(boolean force) {
		// With force false this always flushes; with force true only once pendingCount reaches the
		// threshold.
		if (!force || pendingCount >= flushThreshold) {
			pendingReports = collectItems();
			AppStorage.getInstance().saveReports(pendingReports, true);
			pendingCount = 0;
		}
	}

	private void flushIfDue(boolean force) {
		if (!force || pendingCount >= flushThreshold) {
			prepare(force);
			pendingCount = 0;
		}
	}

	private TextRecord buildSummaryItem() {
		TextRecord summary;
		if (!recordsByKey.isEmpty()) {
			summary = new TextRecord(buildPayload());
		} else {
			summary = null;
		}

		return summary;
	}

	private TextRecord[] appendItem(TextRecord[] items, TextRecord summary) {
		TextRecord[] result;
		// Short-circuit order matters: summary is null exactly when recordsByKey is empty. An
		// empty summary is not appended.
		if (!recordsByKey.isEmpty() && !summary.text.equals("")) {
			result = new TextRecord[items.length + 1];
			result[items.length] = summary;
		} else {
			result = new TextRecord[items.length];
		}

		for (int index = 0; index < items.length; ++index) {
			result[index] = items[index];
		}

		return result;
	}

	public final void load() {
		reports = AppStorage.getInstance().loadReports();
	}

	public final void setBytes(byte[] data) {
	}

	public final byte[] getBytes2() {
		String payload = buildPayload();
		// Uses the platform default character encoding.
		return payload.getBytes();
	}

	private TextRecord[] collectItems() {
		TextRecord summary = buildSummaryItem();
		TextRecord[] items = null;
		// Returns null when nothing is saved and the summary is empty or absent.
		if (reports != null) {
			items = appendItem(reports, summary);
		} else if (summary != null && !summary.text.equals("")) {
			items = new TextRecord[1];
			items[0] = summary;
		}

		return items;
	}

	public final void clear() {
		String accountKey = MainScreenManager.getInstance().game.settings.tagLine;

		for (int index = 0; index < records.size(); ++index) {
			String[] values = (String[]) records.elementAt(index);
			int type = Integer.parseInt(values[1]);
			// Queued records are [event, type, category]. Type is passed as the count, with 11
			// mapped to 5, and the timestamp is fixed at 1.
			sendSlotCommand(accountKey, values[0], type == 11 ? 5 : type, 1L,
					Integer.parseInt(values[2]));
		}
	}
}
