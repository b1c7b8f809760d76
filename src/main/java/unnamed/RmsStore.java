/*
 * Reads legacy record stores and moves their favourites into the current storage. readSettings
 * reads two string records from a settings store. loadFavorites parses each record of the
 * favourites store through parseFavorite and readRecord, then passes the entries to
 * StorageManager.saveFavorites. deleteOldStores removes every store whose name lacks the
 * amaze_store prefix. A lazily created single instance serves the non-static methods.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RmsStore {

    /**
     * Evaluates to "favorite_3".
     */
    private String storeName = "favorite_" + 3;

    private static RmsStore instance;

    public static RmsStore getInstance() {
        if (instance == null) instance = new RmsStore();

        return instance;
    }

    /**
     * @return A <code>String</code> array of size 2 holding records 11 and 12 of the settings store. Entries stay <code>null</code> if they could not be read.
     */
    public String[] readSettings() {
        RecordStore settings;
        String[] result = new String[2];

        try {
            // The store is opened without creating it, so a missing store throws and both entries
            // stay null.
            int size = (settings = RecordStore.openRecordStore("config_screen_settings_rms", false)).getNumRecords();
            if (size > 12) {

                result[0] = readRecord(settings, 11);

                result[1] = readRecord(settings, 12);

                settings.closeRecordStore();
            } else {
                settings.closeRecordStore();
            }
        } catch (Exception e) {
        }

        return result;
    }

    private static String readRecord(RecordStore settings, int recordId) {
        String result = null;

        try {
            ByteArrayInputStream bis;
            DataInputStream dis;
            // A record longer than this buffer makes getRecord throw, which is logged and gives
            // null.
            byte[] dataStream = new byte[4096];

            bis = new ByteArrayInputStream(dataStream);
            dis = new DataInputStream(bis);

            settings.getRecord(recordId, dataStream, 0);
            bis.reset();
            bis.close();
            dis.close();

            // readUTF decodes a two-byte length followed by modified UTF-8 from the start of the
            // buffer.
            result = dis.readUTF();

        } catch (Exception e) {
            Logger.logError(new StringBuffer().append("getRecordOldRMS record ").append(recordId).toString(), e.getMessage());
        }

        return result;
    }

    public static void deleteOldStores() {
        String[] storeList;
        if ((storeList = RecordStore.listRecordStores()) != null) {
            for (int i = 0; i < storeList.length; i++) {
                try {
                    // Each deletion has its own try, so one failure does not stop the others.
                    if (!storeList[i].startsWith("amaze_store")) RecordStore.deleteRecordStore(storeList[i]);
                } catch (Exception e) {
                }
            }
        }
    }

    public void loadFavorites() {

        int size = 0;
        RecordStore store = null;

        try {

            // If opening fails, size stays 0 and store stays null; the later close then throws and
            // is ignored.
            size = (store = RecordStore.openRecordStore(storeName, false)).getNumRecords();

        } catch (Exception e) {
        }

        Vector add = new Vector();

        if (size > 0) {

            DayEntry favorite = null;

            int i = 0;
            while (i < size) {

                // Record IDs start at 1, so index i reads record i+1, which assumes IDs 1..size
                // without gaps. Unreadable records are skipped.
                if ((favorite = parseFavorite(store, i)) != null) {

                    add.addElement(favorite);

                }
                i++;
            }
        }

        try {
            store.closeRecordStore();
        } catch (Exception e) {
            // ignore
        }

        if ((size = add.size()) > 0) {
            Address[] newFavorites = new Address[size];
            for (int i = 0; i < size; i++) {
                newFavorites[i] = (Address) add.elementAt(i);
            }
            StorageManager.getInstance().saveFavorites(newFavorites, false);
        }
    }

    /**
     * Parses the record at recordIndex + 1. Returns <code>null</code> if the
     * record is missing or empty or its version cannot be read.
     */
    private DayEntry parseFavorite(RecordStore rsm, int recordIndex) {
        String record = readRecord(rsm, recordIndex + 1);

        if (record == null || record.length() == 0) return null;

        String[] fields = StringUtil.split(record.substring(2), '^'); // skip the two-character version prefix

        int fieldCount = fields.length;
        int version;
        // The version is the record's first character read as a digit, so "1…" gives 1 and a
        // non-digit gives -1.
        if ((version = parseFormatVersion(record)) == -1) return null;

        DayEntry result;
        (result = new DayEntry()).geoPoint = new UtmPoint(fields[fieldCount - 2]);

        result.timestamp = fields[10];

        result.setPinCode(fields[0]);
        result.setDevice(fields[1]);
        result.setProfile(fields[2]);
        result.setInitialOffer(fields[3]);
        result.setTrafficInfo(fields[4]);
        result.setEta(fields[5]);
        result.setFlightFrom(fields[6]);
        result.setFlightTo(fields[7]);
        result.setPin(fields[9]);
        result.setPayment(fields[8]);

        // Version 0 records supply only fields 0–10. Other versions need at least 19 fields, and
        // fewer throw out of this method uncaught.
        if (version != 0) {
            result.setDescription(fields[11]);
            result.setDistance(fields[14]);
            result.setAddress(fields[12]);
            result.setCity(fields[13]);

            result.setRating(fields[18]);
            result.setScore(fields[15]);
        }

        return result;
    }

    private static int parseFormatVersion(String record) {
        try {
            int result;
            return result = Integer.parseInt(String.valueOf(record.charAt(0)));
        } catch (Exception e) {
            return -1;
        }
    }
}
