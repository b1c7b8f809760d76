/*
 * Keeps the application's saved data in device record stores through RecordStoreWrapper objects,
 * with each kind of data filed under a RecordKeys key. The single shared instance opens the main
 * and dictionary stores when it is built, and opens the history, favorite, report and sponsor
 * stores on first use. Images and sounds are spread over numbered stores; the main store keeps the
 * highest number in use, and when the newest store refuses a write the next number is opened and
 * recorded. Lookups scan the numbered stores in ascending order. Outside simple storage mode,
 * favorites and history are converted once to a new layout, marked by flag records in the main
 * store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class CacheManager {
  /**
   * Shared instance, created on the first getInstance call and kept for the life of the class.
   */
  private static CacheManager instance;

  /**
   * Holds settings, profile, statistics, the conversion flags, images under MAIN_IMAGES, and the
   * highest image and sound store numbers as text records.
   */
  private RecordStoreWrapper mainStore;
  private RecordStoreWrapper dictStore;
  private RecordStoreWrapper sponsorStore;

  /**
   * These three stay null until a method that needs them opens them. deleteFavoriteStore and
   * deleteHistoryStore set their fields back to null, so the next call reopens them.
   */
  private RecordStoreWrapper historyStore;
  private RecordStoreWrapper favoriteStore;
  private RecordStoreWrapper reportStore;

  /**
   * Numbered stores kept in ascending order, so lastElement is the newest one, which takes new
   * writes first; each stays null until the matching init method runs.
   */
  private Vector soundStores;
  private Vector imageStores;

  /**
   * index of the sound store that new sounds are written to.
   */
  public String soundStoreCount = "1";
  /**
   * Number of the newest image store as decimal text. It starts at "20" and is reset to "20" by
   * clearImages, so image stores are numbered from 20 up while sound stores start at 1.
   */
  private String imageStoreIndex = "20";
  /**
   * Set to true only while getFavorites reads favorites that have not yet been converted.
   */
  public boolean favoritesLoading = false;

  public static CacheManager getInstance() {
    if (instance == null) {
      instance = new CacheManager();
    }
    return instance;
  }

  private CacheManager() {
    initStores();
  }

  /**
   * returns whether or not the dictionary store has a dictionary stored in it or not
   * 
   * @return true if the dictionary store has a dictionary stored, false otherwise
   */
  public final boolean hasDictionary() {
    // dictStore is set in the constructor, so the null check only matters if that assignment
    // failed.
    boolean hasDict = false;
    if (dictStore != null) {
      hasDict = dictStore.hasRecord(RecordKeys.DICTIONARY);
    }
    return hasDict;
  }

  private void initStores() {
    // The main store has to be open before any other method runs, since most of them read or write
    // flags and counters in it.
    mainStore = new RecordStoreWrapper("main");
    dictStore = new RecordStoreWrapper("dict");
  }

  /**
   * Opens every sound store from soundStoreCount up to the highest number saved in the main store.
   * For example, with soundStoreCount "1" and a saved "3", stores "1", "2" and "3" are opened and
   * soundStoreCount becomes "3". A saved "-1", as clearSounds writes, opens none and sets the
   * count to "1". Missing or non-numeric text throws inside the try, is logged, and leaves the
   * list empty.
   */
  private void initSoundStores() {
    // initializing list of sound stores
    soundStores = new Vector();
    TextRecord si = new TextRecord();
    mainStore.readRecord(RecordKeys.SOUNDS, si);
    int i = Integer.parseInt(soundStoreCount);
    try {
      int last = Integer.parseInt(si.text);
      for (; i <= last; ++i) {
        RecordStoreWrapper rsw = new RecordStoreWrapper(String.valueOf(i));
        soundStores.addElement(rsw);
      }
      // Keeps the count at least 1, so addSound's first store is always numbered "1" or higher.
      if (last <= 0) {
        last = 1;
      }
      soundStoreCount = String.valueOf(last);
    } catch (Exception e) {
      ErrorLogger.log(this, "problem in sound ini " + e.getMessage());
    }
  }

  private void initImageStores() {
    imageStores = new Vector();
    TextRecord ii = new TextRecord();
    mainStore.readRecord(RecordKeys.IMAGES, ii);
    // Image stores are numbered from imageStoreIndex (starting at "20"). For example, a saved "22"
    // opens "20", "21" and "22". imageStoreIndex becomes the last opened number, e.g. "22".
    int i = Integer.parseInt(imageStoreIndex);
    try {
      int last = Integer.parseInt(ii.text);
      for (; i <= last; ++i) {
        RecordStoreWrapper rsw = new RecordStoreWrapper(String.valueOf(i));
        imageStores.addElement(rsw);
      }
      // When nothing was opened, for example when the saved number is below 20, the index keeps
      // its current value.
      if (imageStores.size() > 0) {
        imageStoreIndex = String.valueOf(last);
      }
    } catch (NumberFormatException e) {
      // A missing or non-numeric IMAGES record lands here, which leaves the image list empty.
      ErrorLogger.log(this, "problem in Image ini " + e.getMessage());
    }
  }

  /**
   * When reRead is true, the favorites replace every record under FAVORITES; when it is false they
   * are appended. storeRecords returns true in every case, so this method does too.
   */
  public final boolean saveFavorites(Favorite[] favos, boolean reRead) {
    if (favoriteStore == null) {
      favoriteStore = new RecordStoreWrapper("favorite");
    }
    boolean result = false;
    result = storeRecords(favoriteStore, favos, RecordKeys.FAVORITES, reRead);
    return result;
  }

  /**
   * getFavorites only checks whether this record exists; the stored value 1 is never read back.
   */
  private void saveFavoritesFlag() {
    if (!AppState.isSimpleStorageMode()) {
      mainStore.writeRecords(RecordKeys.FAVORITES_CONVERTED, new IntRecord[]{new IntRecord(1)});
    }
  }

  public final boolean saveReports(Report[] reps, boolean reRead) {
    if (reportStore == null) {
      reportStore = new RecordStoreWrapper("reportManager");
    }
    return storeRecords(reportStore, reps, RecordKeys.REPORTS, reRead);
  }

  /**
   * Appends one favorite without touching the ones already stored.
   */
  public final boolean saveFavorite(Favorite item) {
    return saveFavorites(new Favorite[]{item}, false);
  }

  /**
   * In simple mode the whole list overwrites the HISTORY records. Otherwise beforeStore runs
   * first, the list is written as the named record "history", and the converted flag is set so
   * that getHistory reads it back in that form. The result is true on both paths.
   */
  public final boolean saveHistory(HistoryList hl) {
    if (historyStore == null) {
      historyStore = new RecordStoreWrapper("history");
    }
    boolean result = true;
    if (AppState.isSimpleStorageMode()) {
      result = storeRecords(historyStore, new Record[]{hl}, RecordKeys.HISTORY, true);
    } else {
      hl.beforeStore();
      historyStore.writeNamedRecords(RecordKeys.HISTORY, new String[]{"history"}, new Record[]{hl});
      saveHistoryFlag();
    }
    return result;
  }

  /**
   * Writes one named history record per URL, pairing urls[i] with hrecs[i]. Nothing happens in
   * simple mode or when either array is null.
   */
  public final void saveHistory(String[] urls, HistoryItem[] hrecs) {
    if (!AppState.isSimpleStorageMode()) {
      if (historyStore == null) {
        historyStore = new RecordStoreWrapper("history");
      }
      if (urls != null && hrecs != null) {
        historyStore.writeNamedRecords(RecordKeys.HISTORY, urls, hrecs);
      }
    }
  }

  private void saveHistoryFlag() {
    if (!AppState.isSimpleStorageMode()) {
      mainStore.writeRecords(RecordKeys.HISTORY_CONVERTED, new IntRecord[]{new IntRecord(1)});
    }
  }

  /**
   * Deletes the named history records for the given URLs. It does nothing in simple mode or when
   * the array is null or empty.
   */
  public final void removeHistory(String[] url) {
    if (!AppState.isSimpleStorageMode()) {
      if (historyStore == null) {
        historyStore = new RecordStoreWrapper("history");
      }
      if (url != null && url.length > 0) {
        historyStore.removeNamedRecords(RecordKeys.HISTORY, url);
      }
    }
  }

  /**
   * There are three paths. Simple mode, and stores that are already converted, read the favorites
   * as they are. An unconverted store is read and then rewritten in the new form, and the
   * converted flag is set. The flag is written even when no favorites were found, so the
   * conversion runs at most once. Any exception is logged and null is returned.
   */
  public final FavoriteEntry[] getFavorites() {
    if (favoriteStore == null) {
      favoriteStore = new RecordStoreWrapper("favorite");
    }
    try {
      FavoriteEntry[] entries = null;
      if (AppState.isSimpleStorageMode()) {
        entries = readFavorites(favoriteStore, RecordKeys.FAVORITES);
      } else {
        if (mainStore.hasRecord(RecordKeys.FAVORITES_CONVERTED)) {
          entries = readFavorites(favoriteStore, RecordKeys.FAVORITES);
        } else {
          favoritesLoading = true;
          entries = readFavorites(favoriteStore, RecordKeys.FAVORITES);
          favoritesLoading = false;
          if (entries != null) {
            // Entries that failed to parse are null and are skipped. For example, 4 entries with
            // one bad one give n = 3, so the array is cut down to 3.
            Favorite[] favorites = new Favorite[entries.length];
            int n = 0;
            for (int i = 0; i < entries.length; i++) {
              if (entries[i] != null) {
                favorites[n++] = (Favorite) entries[i].value;
              }
            }
            if (n < favorites.length) {
              Favorite[] parsed = new Favorite[n];
              System.arraycopy(favorites, 0, parsed, 0, n);
              favorites = parsed;
            }
            // Overwrite mode makes the rewritten favorites replace the old-format records instead
            // of adding to them.
            saveFavorites(favorites, true);
          }
          saveFavoritesFlag();
        }
      }
      return entries;
    } catch (Exception e) {
      ErrorLogger.log(this, "error reading favoritse");
    }
    return null;
  }

  /**
   * Returns null when the report store has no records; see readReports for the other cases.
   */
  public final Report[] getReports() {
    Report[] reports = null;
    if (reportStore == null) {
      reportStore = new RecordStoreWrapper("reportManager");
    }
    reports = readReports(reportStore, RecordKeys.REPORTS);

    return reports;
  }

  /**
   * Simple mode reads into a new HistoryList. Otherwise the controller's shared historyList is
   * filled and returned: after conversion from the named record "history" followed by
   * afterRestore, and before conversion by a reset and an old-format read. The converted flag is
   * set only by saveHistory.
   */
  public final HistoryList getHistory() {
    if (historyStore == null) {
      historyStore = new RecordStoreWrapper("history");
    }
    HistoryList hl = null;
    if (AppState.isSimpleStorageMode()) {
      hl = new HistoryList();
      historyStore.readRecord(RecordKeys.HISTORY, hl);
    } else {
      hl = App.getInstance().controller.historyList;
      if (mainStore.hasRecord(RecordKeys.HISTORY_CONVERTED)) {
        byte[][] recs = historyStore.readNamedRecords(RecordKeys.HISTORY, new String[]{"history"});
        if (recs != null && recs.length > 0 && recs[0] != null) {
          hl.deserialize(recs[0]);
          hl.afterRestore();
        }
      } else {
        hl.reset();
        historyStore.readRecord(RecordKeys.HISTORY, hl);
      }
    }

    return hl;
  }

  /**
   * Result slots line up with the arrays returned for the requested URLs; a slot with no stored
   * record stays null. Returns null in simple mode or when nothing comes back.
   */
  public final HistoryItem[] getHistoryItems(String[] urls) {
    if (!AppState.isSimpleStorageMode()) {
      HistoryItem[] result = null;
      byte[][] recs = null;
      if (historyStore == null) {
        historyStore = new RecordStoreWrapper("history");
      }
      recs = historyStore.readNamedRecords(RecordKeys.HISTORY, urls);
      if (recs != null && recs.length > 0) {
        result = new HistoryItem[recs.length];
        for (int i = 0; i < recs.length; ++i) {
          if (recs[i] != null) {
            result[i] = new HistoryItem();
            result[i].deserialize(recs[i]);
          }
        }
      }
      return result;
    }
    return null;
  }

  /**
   * A null array is treated as nothing to store and still reports success; the result is true on
   * every path.
   */
  private static boolean storeRecords(RecordStoreWrapper store, Record[] values, Integer key, boolean overwrite) {
    if (values == null) {
      return true;
    }

    if (overwrite) {
      store.writeRecords(key, values);
    } else {
      store.appendRecords(key, values);
    }
    return true;
  }

  /**
   * Returns null when there are no records. A record that fails to parse is logged and leaves its
   * slot null, so callers must skip null entries, as getFavorites does.
   */
  private FavoriteEntry[] readFavorites(RecordStoreWrapper store, Integer key) {
    Vector favs = store.readAllRecords(key);
    if (favs == null || favs.size() == 0) {
      return null;
    }

    FavoriteEntry[] fes = new FavoriteEntry[favs.size()];

    for (int i = 0; i < fes.length; ++i) {
      try {
        byte[] rec = (byte[]) favs.elementAt(i);
        FavoriteData fd = new FavoriteData();
        fd.deserialize(rec);
        fes[i] = new FavoriteEntry(fd.getName(), fd);
      } catch (Exception e) {
        ErrorLogger.logException(this, "unable to parse data of favorite #" + i, e);
      }
    }
    return fes;
  }

  /**
   * Returns null for an empty store. A record that fails to parse leaves a null slot. If reading
   * the store itself throws, the partly filled array, or the initial zero-length one, is returned
   * instead of null.
   */
  private Report[] readReports(RecordStoreWrapper store, Integer key) {
    Report[] reps = new Report[0];

    try {
      Vector reports = store.readAllRecords(key);
      if (reports == null || reports.size() == 0) {
        return null;
      }

      reps = new Report[reports.size()];

      for (int i = 0; i < reps.length; ++i) {
        try {
          byte[] rec = (byte[]) reports.elementAt(i);
          Report report = new Report();
          report.deserialize(rec);
          reps[i] = report;
        } catch (Exception e) {
          ErrorLogger.logException(this, "unable to parse data of ReportManager #" + i, e);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return reps;
  }

  /**
   * Dictionary
   */

  public final String getDictionaryWord() {
    // check if storage exists
    Vector records = null;
    // Returns the text of a stored dictionary record, or null when the DICTIONARY key has no
    // records.
    String[] entries = null;
    if ((records = dictStore.readAllRecords(RecordKeys.DICTIONARY)) != null && records.size() > 0) {
      entries = new String[records.size()];
      for (int e = 0; e < records.size(); ++e) {
        TextRecord tmpText = new TextRecord();
        tmpText.deserialize((byte[]) records.elementAt(0));
        entries[e] = tmpText.text;
      }
    }

    // read entry
    if (entries != null) {
      return entries[0];
    } else {
      return null;
    }
  }

  /**
   * Opens a fresh wrapper each time and overwrites the DICTIONARY records with a single text
   * record.
   */
  public final void setDictionaryWord(String dict) {
    // create dictionary store
    dictStore = new RecordStoreWrapper("dict");
    // store record
    dictStore.writeRecords(RecordKeys.DICTIONARY, new Record[]{new TextRecord(dict)});
  }

  public static void deleteDictionaryStore() {
    try {
      // Deletes the store directly through RMS by its full name; errors such as a store that does
      // not exist are ignored.
      RecordStore.deleteRecordStore("amaze_storedict");
    } catch (Exception e) {
    }
  }

  /**
   * Settings
   */

  public final Settings getSettings() {
    // readRecord's return value decides the result: null means no settings were read, and anything
    // else is cast to Settings.
    Settings template = new Settings();
    Object settings = mainStore.readRecord(RecordKeys.SETTINGS, template);
    if (settings != null) {
      return (Settings) settings;
    } else {
      return null;
    }
  }

  public final void saveSettings(Settings settings) {
    mainStore.writeRecords(RecordKeys.SETTINGS, new Record[]{settings});
  }

  /**
   * Profile
   */

  public final Profile loadProfile(Profile template) {
    // The record is read into the given object, or into a new Profile when null is passed, and
    // that same object is returned whether or not a record was found.
    if (template == null) {
      template = new Profile();
    }
    // read from storage
    mainStore.readRecord(RecordKeys.PROFILE, template);
    return template;
  }

  /**
   * Synchronized, so two profile saves on this instance cannot run at the same time; the stored
   * profile is replaced each time.
   */
  public final synchronized void saveProfile(Profile profile) {
    storeRecords(mainStore, new Record[]{profile}, RecordKeys.PROFILE, true);
  }

  /**
   * Statistics
   */

  public final Statistics loadStatistics() {
    // Always returns an object, filled from storage when a STATISTICS record is present.
    Statistics stats = new Statistics();
    // read from storage
    mainStore.readRecord(RecordKeys.STATISTICS, stats);
    return stats;
  }

  public final void saveStatistics(Statistics stats) {
    storeRecords(mainStore, new Record[]{stats}, RecordKeys.STATISTICS, true);
  }

  /**
   * Turns "22" into "23". Text that cannot be parsed comes back unchanged, so the caller reopens
   * the same store number.
   */
  private static String incrementIndex(String index) {
    try {
      int newIndex = Integer.parseInt(index);
      newIndex++;
      return String.valueOf(newIndex);
    } catch (Exception e) {
      return index;
    }
  }

  /**
   * Image Cache
   */

  public final void addImage2(String url, byte[] raw) {
    // Stores the image as a named record in the main store, with the URL as its name; failures are
    // only logged.
    try {
      mainStore.writeNamedRecords(RecordKeys.MAIN_IMAGES, new String[]{url}, new Record[]{new ImageRecord(url, raw)});
    } catch (Exception e) {
      ErrorLogger.log(this, "In addImage(): unable to save Image by name == " + url);
    }
  }

  /**
   * Looks up the fixed name "weather-logo-name", so it finds only an image saved by addImage2
   * under that name. Returns null when the image is absent or cannot be decoded.
   */
  public final Image getWeatherImage2() {
    Image image = null;
    byte[] value = null;
    try {
      value = mainStore.readNamedRecord(RecordKeys.MAIN_IMAGES, "weather-logo-name");
      if (value == null) {
        return null;
      }
      final ImageRecord entry = new ImageRecord();
      entry.deserialize(value);
      image = entry.image;
    } catch (Exception e) {
      ErrorLogger.log(this, "In getWeatherImage():" + e.getMessage());
    }
    return image;
  }

  /**
   * Writes to the newest image store and moves on to the next number when that store refuses the
   * record. For example, index "22" becomes "23", a new store is opened, and the image is written
   * there. Afterwards the main store's IMAGES record is set to the current index, so
   * initImageStores reopens the same range.
   */
  public final synchronized void addStoredImage(String url, byte[] raw) {
    if (imageStores == null) {
      initImageStores();
    }
    RecordStoreWrapper rsw = null;
    // No image store is open yet, so the image goes to the store numbered by imageStoreIndex,
    // which is "20" on a fresh start.
    if (imageStores.size() == 0) {
      // saves image in the first ImageStore
      try {
        rsw = new RecordStoreWrapper(imageStoreIndex);
        rsw.writeNamedRecords(RecordKeys.IMAGES, new String[]{url}, new Record[]{new ImageRecord(url, raw)});
        imageStores.addElement(rsw);
      } catch (Exception e) {
        ErrorLogger.log(this, "In addImage(): unable to save Image by name == " + url);
      }
    } else {
      rsw = (RecordStoreWrapper) imageStores.lastElement();
      // writeNamedRecords returning false is the signal that this store did not take the image.
      if (!rsw.writeNamedRecords(RecordKeys.IMAGES, new String[]{url}, new Record[]{new ImageRecord(url, raw)})) {
        // last image store did not take the image, open the next one
        try {
          imageStoreIndex = incrementIndex(imageStoreIndex);
          rsw = new RecordStoreWrapper(imageStoreIndex);
          rsw.writeNamedRecords(RecordKeys.IMAGES, new String[]{url}, new Record[]{new ImageRecord(url, raw)});
          imageStores.addElement(rsw);
        } catch (Exception e) {
          ErrorLogger.log(this, "In addImage 2(): unable to save Image by name == " + url);
        }
      }
    }
    // update main store entry
    mainStore.writeRecords(RecordKeys.IMAGES, new Record[]{new TextRecord(String.valueOf(imageStoreIndex))});
  }

  /**
   * A new sponsor wrapper replaces the field on every call before the image is written as a named
   * record.
   */
  public final void addSponsorImage(String url, byte[] raw) {
    try {
      sponsorStore = new RecordStoreWrapper("sponsor");
      sponsorStore.writeNamedRecords(RecordKeys.SPONSOR_IMAGES, new String[]{url}, new Record[]{new ImageRecord(url, raw)});
    } catch (Exception e) {
      ErrorLogger.log(this, "In addImage(): unable to save Image by name == " + url);
    }
  }

  /**
   * Like getWeatherImage2, this reads only the fixed name "sponsorship-logo-name" and returns null
   * when it is absent or fails.
   */
  public final Image getSponsorshipImage() {
    Image image = null;
    byte[] value = null;
    if (sponsorStore == null) {
      sponsorStore = new RecordStoreWrapper("sponsor");
    }
    try {
      value = sponsorStore.readNamedRecord(RecordKeys.SPONSOR_IMAGES, "sponsorship-logo-name");
      if (value == null) {
        return null;
      }
      final ImageRecord entry = new ImageRecord();
      entry.deserialize(value);
      image = entry.image;
    } catch (Exception e) {
      ErrorLogger.log(this, "In getSponsorshipImage:" + e.getMessage());
    }
    return image;
  }

  /**
   * Scans the image stores in ascending order and decodes the first record whose name matches the
   * URL, so if a URL is stored twice, the older store wins. Returns null when nothing matches or
   * an error occurs.
   */
  public final Image getImage2(String url) {
    if (imageStores == null) {
      initImageStores();
    }
    RecordStoreWrapper rsw = null;
    byte[] b = null;
    // iterate through all image stores till result is found
    try {
      for (int i = 0, l = imageStores.size(); i < l; ++i) {
        rsw = (RecordStoreWrapper) imageStores.elementAt(i);
        if ((b = rsw.readNamedRecord(RecordKeys.IMAGES, url)) != null) {
          ImageRecord ir = new ImageRecord();
          ir.deserialize(b);
          return ir.image;
        }
      }
      return null;
    } catch (Exception e) {
      ErrorLogger.log(this, "In getImage(): unable to receive Sound by name == " + url);
      return null;
    } finally {
      rsw = null;
      b = null;
    }
  }

  /**
   * Deletes one store for each open image store, counting up from 20. For example, three open
   * stores delete amaze_store20, amaze_store21 and amaze_store22. It does nothing if the image
   * stores were never opened.
   */
  public final void clearImages() {
    if (imageStores == null) {
      return;
    }
    int storeIndex = Integer.parseInt("20");
    for (int i = 0; i < imageStores.size(); ++i) {
      try {
        RecordStore.deleteRecordStore("amaze_store" + storeIndex);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      storeIndex++;
    }
    if (imageStores != null) {
      imageStores.removeAllElements();
    }
    imageStoreIndex = "20";
  }

  /**
   * Sounds Cache
   */

  public final synchronized void addSound(String name, Record sound) {
    // Opens the sound stores on first use, then writes the sound as a named record. When no store
    // exists, store soundStoreCount is opened, and its number is written to the main store before
    // the sound. When the newest store refuses the write, the count is incremented, recorded, and
    // a new store takes the sound.
    if (soundStores == null) {
      initSoundStores();
    }
    if (soundStores.size() == 0) {
      RecordStoreWrapper store = null;
      // saves sound in the first sound store
      try {
        store = new RecordStoreWrapper(soundStoreCount);
        // update main store entry
        mainStore.writeRecords(RecordKeys.SOUNDS, new Record[]{new TextRecord(String.valueOf(soundStoreCount))});
        // store the sound
        store.writeNamedRecords(RecordKeys.SOUNDS, new String[]{name}, new Record[]{sound});
        soundStores.addElement(store);
      } catch (Exception e) {
        ErrorLogger.log(this, "will open new database");
      } finally {
        store = null;
      }
    } else {
      RecordStoreWrapper rsw = (RecordStoreWrapper) soundStores.lastElement();
      if (!rsw.writeNamedRecords(RecordKeys.SOUNDS, new String[]{name}, new Record[]{sound})) {
        // last sound store did not take the sound, open the next one
        try {
          // For example, "2" becomes "3"; the main store is updated before the write, so a later
          // initSoundStores opens the new store as well.
          soundStoreCount = incrementIndex(soundStoreCount);
          // update main store entry
          mainStore.writeRecords(RecordKeys.SOUNDS, new Record[]{new TextRecord(String.valueOf(soundStoreCount))});
          rsw = new RecordStoreWrapper(soundStoreCount);
          rsw.writeNamedRecords(RecordKeys.SOUNDS, new String[]{name}, new Record[]{sound});
          soundStores.addElement(rsw);
        } catch (Exception e) {
        } finally {
          rsw = null;
        }
      }
    }
  }

  /**
   * Scans the sound stores in ascending order and returns the first matching record's raw bytes as
   * a stream without decoding them. Returns null when there is no match or an error occurs.
   */
  public final InputStream getSound2(String url) {
    if (soundStores == null) {
      initSoundStores();
    }
    RecordStoreWrapper rsw = null;
    byte[] b = null;
    // iterate through all sound stores till result is found
    try {
      for (int i = 0, l = soundStores.size(); i < l; ++i) {
        rsw = (RecordStoreWrapper) soundStores.elementAt(i);
        if ((b = rsw.readNamedRecord(RecordKeys.SOUNDS, url)) != null) {
          SoundRecord s = new SoundRecord();
          s.data = b;
          return new ByteArrayInputStream(s.data);
        }
      }
      return null;
    } catch (Exception e) {
      ErrorLogger.log(this, "In getSound(): unable to receive Sound by name == " + url);
      return null;
    } finally {
      rsw = null;
      b = null;
    }
  }

  /**
   * Reads the highest sound store number from the main store. A value of "-1", or text that cannot
   * be parsed, counts as 0: nothing is deleted, and "-1" is written. Otherwise stores 1 through
   * that number are deleted, the count is reset to "1", and "1" is saved. For example, a saved "3"
   * deletes amaze_store1 to amaze_store3.
   */
  public final synchronized void clearSounds() {
    int lastSound = 0;
    TextRecord temp = new TextRecord();
    mainStore.readRecord(RecordKeys.SOUNDS, temp);
    try {
      lastSound = Integer.parseInt(temp.text);
      if (lastSound == -1) {
        lastSound = 0;
      }
    } catch (Exception e) {
    }
    if (lastSound == 0) {
      if (soundStores != null) {
        soundStores = null;
      }
      // update main store entry
      mainStore.writeRecords(RecordKeys.SOUNDS, new Record[]{new TextRecord("-1")});
      return;
    }
    int soundStoreIndex = 0;
    soundStoreIndex = Integer.parseInt("1");
    // Each deletion error is swallowed, so one missing store does not stop the rest from being
    // deleted.
    for (int i = soundStoreIndex; i <= lastSound; ++i) {
      try {
        RecordStore.deleteRecordStore("amaze_store" + i);
      } catch (Throwable e) {
        continue;
      }
    }
    if (soundStores != null) {
      soundStores = null;
    }
    soundStoreCount = "1";
    // update main store entry
    mainStore.writeRecords(RecordKeys.SOUNDS, new Record[]{new TextRecord(String.valueOf("1"))});
  }

  /**
   * Deletes the sponsor store through RMS and ignores any error.
   */
  public static void deleteSponsorStore() {
    try {
      RecordStore.deleteRecordStore("amaze_storesponsor");
    } catch (Exception e) {
    }
  }

  /**
   * The field is cleared only when the deletion succeeds, so the next favorites call reopens the
   * store.
   */
  public final void deleteFavoriteStore() {
    try {
      RecordStore.deleteRecordStore("amaze_storefavorite");
      favoriteStore = null;
    } catch (Exception e) {
    }
  }

  /**
   * Deletes the report store and ignores any error; the reportStore field is left as it is.
   */
  public static void deleteReportStore() {
    try {
      RecordStore.deleteRecordStore("amaze_storereportManager");
    } catch (Exception e) {
    }
  }

  /**
   * As with favorites, historyStore is cleared only after a successful delete, so the next history
   * call reopens it.
   */
  public final void deleteHistoryStore() {
    try {
      RecordStore.deleteRecordStore("amaze_storehistory");
      historyStore = null;
    } catch (Exception e) {
    }
  }

  /**
   * Deletes the main store, which holds settings, profile, statistics, flags and store counters,
   * and ignores any error.
   */
  public static void deleteMainStore() {
    try {
      RecordStore.deleteRecordStore("amaze_storemain");
    } catch (Exception e) {
    }
  }
}
