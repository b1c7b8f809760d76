package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Counts ad and listing events per map id and page key and batches them into reports for
 * DataStore.
 */
public final class AdStatsReporter implements Storable {
    private Vector entries;
    private Hashtable entriesByMode;
    private int pendingCount;
    private int threshold;
    public static final String[] KEY_PREFIXES = { "a", "s", "i" };
    public TextData[] pendingBatch;
    public TextData[] records;
    private String lastSent = null;

    public AdStatsReporter() {
        entriesByMode = new Hashtable();
        pendingCount = 0;

        entries = new Vector();
        // Called with clear set, so it only starts an empty entry list.
        removeEntry(-1, true);

        threshold = AppConfig.getHeaderSize();
    }

    public final String[] findEntry(final int id)
    {
        String[] entry;

        for (int i = 0; i < entries.size(); i++)
        {
            // Matches on element 1 of each entry, compared as text against the id.
            if ((entry = (String[])entries.elementAt(i))[1].equals(String.valueOf(id)))
            {
                return entry;
            }
        }

        return null;
    }

    /**
     * Replaces any entry with the same element 1, then appends, so each id appears once and the
     * newest is last.
     */
    public final void putEntry(final String[] t)
    {
        String[] entry;

        int removeIndex = -1;
        for (int i = 0; i < entries.size(); i++)
        {
            if ((entry = (String[])entries.elementAt(i))[1].equals(t[1]))
            {
                removeIndex = i;
                break;
            }
        }

        if (removeIndex > -1)
        {
            entries.removeElementAt(removeIndex);
        }

        entries.addElement(t);
    }


    /**
     * With clear set the list is replaced first, so the loop finds nothing to remove.
     */
    private void removeEntry(final int id, final boolean clear)
    {
        String[] entry;

        if (clear)
        {
            entries = new Vector();
        }

        for (int i = 0; i < entries.size(); i++)
        {
            if ((entry = (String[])entries.elementAt(i))[1].equals(String.valueOf(id)))
            {
                entries.removeElementAt(i);
                break;
            }
        }
    }


    public final void recordEvent(final long mapId, final String pageKey)
    {
        addRecord(AppContext.getInstance().session.settings.mapId, pageKey, 2, mapId, 0);
    }


    /**
     * Only the current map id is reported; other keys are skipped in both passes.
     */
    private String buildReport()
    {
        // Counted in a separate pass because the header needs the sponsorship total before entries
        // are listed.
        final int sMapHits = countSponsorships();

        final StringBuffer impressions = new StringBuffer();
        final Enumeration mapIds = entriesByMode.keys();
        Hashtable entriesById = null;
        Object entryObj = null;
        StringBuffer listEntries = new StringBuffer();
        int mapHits = 0;
        TrackingRecord entry = null;
        int reportedMapIds = 0;
        int sMapPages = 0;
        int sponsorHits = 0;


        String currentMapId;

        for (int mapIndex = 0; mapIndex < entriesByMode.size(); mapIndex++)
        {
            currentMapId = String.valueOf((String)mapIds.nextElement());

            reportedMapIds = 0;
            mapHits = 0;

            listEntries.setLength(0);

            if (!currentMapId.equals(AppContext.getInstance().session.settings.mapId) ||
                    (entryObj = entriesByMode.get(currentMapId)) == null)
            {
                continue;
            }

            entriesById = (Hashtable)entryObj;

            final Enumeration pageKeys = entriesById.keys();
            while (pageKeys.hasMoreElements())
            {
                if ((entryObj = entriesById.get((String)pageKeys.nextElement())) != null)
                {
                    entry = (TrackingRecord)entryObj;

                    final int sentKeys;
                    if (entry.kind == 1)
                    {
                        sentKeys = entry.appendTo(listEntries, sMapPages++);
                        sponsorHits += sentKeys;
                    }
                    else
                    {
                        // Non-sponsor entries are numbered by reports so far minus sponsor pages,
                        // giving each group its own index run.
                        sentKeys = entry.appendTo(listEntries, reportedMapIds - sMapPages);
                    }

                    // Entries that wrote no keys are not counted in reportedMapIds.
                    if (sentKeys > 0)
                    {
                        mapHits += sentKeys;
                        reportedMapIds++;
                    }
                }
            }

            if (reportedMapIds > 0)
            {
                final StringBuffer listHeader = new StringBuffer();
                listHeader.append(currentMapId);
                listHeader.append("#");

                if (currentMapId.equals(AppContext.getInstance().session.settings.mapId))
                {
                    listHeader.append(AppContext.getInstance().session.buildUrl(true, ";Mode=Ads"));
                    listHeader.append("#");
                    boolean totalsReported;

                    // The count field is one more than the hits, plus one more when a
                    // NumAdsReported pair follows; for example 3 sponsor hits and 2 other hits
                    // give 7.
                    if (sMapHits > 0)
                    {
                        // When every hit was a sponsorship, the NumAdsReported pair is left out.
                        if (mapHits == sponsorHits)
                        {
                            listHeader.append(mapHits + 1);
                            totalsReported = false;
                        }
                        else
                        {
                            listHeader.append(mapHits + 2);
                            totalsReported = true;
                        }
                    }
                    else
                    {
                        listHeader.append(mapHits + 1);
                        totalsReported = true;
                    }

                    listHeader.append("#");

                    if (sMapHits > 0)
                    {
                        listHeader.append("NumSponsorshipsReported");
                        listHeader.append("#");
                        listHeader.append(sMapHits);
                        if (totalsReported)
                        {
                            listHeader.append("#");
                        }
                    }

                    if (totalsReported)
                    {
                        listHeader.append("NumAdsReported");
                        listHeader.append("#");
                        listHeader.append(reportedMapIds - sMapHits);
                    }
                }
                else
                {
                    listHeader.append("#");
                    listHeader.append(mapHits + 1);
                    listHeader.append("#");
                    listHeader.append("NumYPsReported");
                    listHeader.append("#");
                    listHeader.append(reportedMapIds);
                }

                // The header is written after the entries because its counts are known only once
                // all are appended.
                listEntries.insert(0, listHeader);

                if (impressions.length() > 0)
                {
                    impressions.append("#");
                }

                impressions.append(listEntries);
            }
        }

        return impressions.toString();
    }


    /**
     * Counts records of kind 1 under the current map id only.
     */
    private int countSponsorships()
    {
        final Enumeration mapIds = entriesByMode.keys();
        Hashtable entriesById = null;
        Object entryObj = null;
        String currentMapId = null;
        TrackingRecord entry = null;
        int sMapPages = 0;

        for (int mapIndex = 0; mapIndex < entriesByMode.size(); mapIndex++)
        {
            currentMapId = String.valueOf((String)mapIds.nextElement());

            if (!currentMapId.equals(AppContext.getInstance().session.settings.mapId) ||
                    (entryObj = entriesByMode.get(currentMapId)) == null)
            {
                continue;
            }

            entriesById = (Hashtable)entryObj;

            final Enumeration pageKeys = entriesById.keys();
            while (pageKeys.hasMoreElements())
            {
                if ((entryObj = entriesById.get((String)pageKeys.nextElement())) != null)
                {
                    entry = (TrackingRecord)entryObj;
                    if (entry.kind == 1)
                    {
                        sMapPages++;
                    }
                }
            }
        }

        return sMapPages;
    }


    /**
     * mapId and key must parse as numbers; mapId is narrowed to a byte, so values above 127 wrap.
     */
    public final void addRecord(String mapId, String key, final int kind,
            final long timeSpent, final int keyIndex)
    {
        Hashtable entriesById = null;
        Object entryObj = null;
        TrackingRecord entry = null;

        // With clear false, drops the entry whose element 1 equals kind.
        removeEntry(kind, false);

        if ((entryObj = entriesByMode.get(String.valueOf(mapId))) == null)
        {
            entriesById = new Hashtable();
            entriesById.put(new StringBuffer().append(KEY_PREFIXES[keyIndex]).append(key).toString(),
                             new TrackingRecord((byte)Integer.parseInt(mapId),
                             Long.parseLong(key), kind, timeSpent, keyIndex));
        }
        else
        {
            entriesById = (Hashtable)entryObj;

            if ((entryObj = entriesById.get(
                                    new StringBuffer().append(KEY_PREFIXES[keyIndex]).append(key).toString()))
                    == null)
            {
                entriesById.put(new StringBuffer().append(KEY_PREFIXES[keyIndex]).append(key).toString(),
                                 new TrackingRecord((byte)Integer.parseInt(mapId),
                                 Long.parseLong(key), kind, timeSpent, keyIndex));
            }
            else
            {
                // An existing record for the same prefix and key is updated in place, not
                // replaced.
                entry = (TrackingRecord)entryObj;
                entry.addCount(kind, timeSpent);
                entriesById.put(new StringBuffer().append(KEY_PREFIXES[keyIndex]).append(key).toString(), entry);
            }
        }

        entriesByMode.put(String.valueOf(mapId), entriesById);

        // pendingCount grows only while lastSent is null.
        if (lastSent == null)
        {
            pendingCount++;
        }

        // Saves once pendingCount reaches threshold, the header size from AppConfig.
        flushIfDue(true);
    }


    /**
     * With batchMode false it saves at once; the batch includes earlier records plus the current
     * report.
     */
    public final void sendPending(final boolean batchMode)
    {
        if (!batchMode || pendingCount >= threshold)
        {
            pendingBatch = currentBatch();
            DataStore.getInstance().saveReports(pendingBatch, true);

            pendingCount = 0;
        }
    }


    private void flushIfDue(final boolean batchMode)
    {
        if (!batchMode || pendingCount >= threshold)
        {
            sendPending(batchMode);
            pendingCount = 0;
        }
    }


    private TextData buildReportEntry()
    {
        TextData buf = null;

        if (!entriesByMode.isEmpty())
        {
            buf = new TextData(buildReport());

        }

        return buf;
    }


    /**
     * Appends newEntry only when there is data and its text is non-empty; otherwise the copy has
     * the same length.
     */
    private TextData[] appendEntry(final TextData[] source, final TextData newEntry)
    {
        TextData[] buf;

        if (!entriesByMode.isEmpty() && !newEntry.value.equals(""))
        {
            buf = new TextData[source.length + 1];
            buf[source.length] = newEntry;
        }
        else
        {
            buf = new TextData[source.length];
        }

        for (int i = 0; i < source.length; i++)
        {
            buf[i] = source[i];
        }

        return buf;
    }


    public final void loadRecords()
    {
        records = DataStore.getInstance().loadReports();
    }



    public final void load(final byte[] input)
    {
    }

    public final byte[] serialize()
    {
        return buildReport().getBytes();
    }


    /**
     * Returns null when nothing was loaded and the current report is empty.
     */
    private TextData[] currentBatch()
    {
        final TextData buf = buildReportEntry();
        TextData[] arr = null;

        if (records != null)
        {
            arr = appendEntry(records, buf);
        }
        else if (buf != null && !buf.value.equals(""))
        {
            arr = new TextData[] { buf };
        }

        return arr;
    }


    /**
     * Re-adds each stored entry once under the current map id; kind 11 is recorded as kind 5.
     */
    public final void replayEntries()
    {
        final String mapId = AppContext.getInstance().session.settings.mapId;

        String[] entry;
        for (int i = 0; i < entries.size(); i++)
        {
            entry = (String[])entries.elementAt(i);

            int kind = Integer.parseInt(entry[1]);
            if (kind == 11)
            {
                kind = 5;
            }

            addRecord(mapId, entry[0], kind, 1, Integer.parseInt(entry[2]));
        }
    }
}
