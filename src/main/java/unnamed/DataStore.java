/*
 * Persists the application's data in RecordStorage stores reached through one lazily created
 * shared instance. A main store holds settings, account, preferences, logos, flag records and the
 * highest number used for the numbered sound and image stores. Separate named stores hold the
 * dictionary, favorites, reports, history and the sponsor logo, and most are opened on first use.
 * Sounds and images are written to the last store in a list of numbered stores; when that put
 * fails, the next number is opened and saved in the main store, and reads search every store in
 * list order. Favorites and history are loaded along different paths depending on whether a flag
 * record is present in the main store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class DataStore {
	
	/**
	 * Created by the first call to getInstance and reused afterwards.
	 */
	private static DataStore instance;
	
	/**
	 * Only mainStore and dictStore are opened by the constructor; the others stay null until a
	 * save or load first needs them, and clearFavorites and clearHistory set theirs back to null
	 * so the next use reopens them.
	 */
	private RecordStorage mainStore, dictStore, sponsorStore, historyStore, favoriteStore, reportStore;
	/**
	 * Lists of numbered RecordStorage objects, null until the first sound or image call; the last
	 * element is the one new entries are written to.
	 */
	private Vector dictStores, imageStores;
	/**
	 * Set to true only while loadFavorites reads favorites on the path where the flag record is
	 * absent.
	 */
	public boolean reading = false;
	
	public static DataStore getInstance() {
		if(instance == null) instance = new DataStore();
		return instance;
	}
	
	private DataStore() {
		initStores();
	}
	
	public final boolean hasDictionary(){
		boolean dictExists = false;
		if(dictStore != null)
			dictExists = dictStore.hasRecord(RecordKeys.DICT);
		return dictExists;
	}
	
	private void initStores() {
		mainStore = new RecordStorage("main");
		dictStore = new RecordStorage("dict");
	}
	
	/**
	 * Number of the newest sound store, held as text. initDictStores moves it to the saved number,
	 * saveSound raises it when a store refuses a put, and clearSounds resets it to "1".
	 */
	public String dictIndex = "1";
	/**
	 * Numbering for image stores starts at 20, so the stores are named "20", "21" and so on.
	 */
	private String imageIndex = "20";
	
	/**
	 * Opens stores from dictIndex up to the number saved under SOUNDS in the main store. For
	 * example, with dictIndex "1" and saved text "3", stores "1", "2" and "3" are listed and
	 * dictIndex becomes "3". The saved text "-1" that clearSounds writes opens none and sets
	 * dictIndex to "1"; text that is not a number is logged and leaves the list empty.
	 */
	private void initDictStores() {
		dictStores = new Vector();
		final TextHolder ini = new TextHolder();
		mainStore.readInto(RecordKeys.SOUNDS, ini);
		int from = Integer.parseInt(dictIndex);
		int till = 1;
		try {
			till = Integer.parseInt(ini.text);
			for (int i = from; i <= till; i++) {
				RecordStorage store = new RecordStorage(String.valueOf(i));
				dictStores.addElement(store);
			}
			dictIndex = String.valueOf(till <= 0? 1: till);
		} catch(Exception e) {
			Logger.log(this, "problem in sound ini " + e.getMessage());
		}
	}
	
	/**
	 * Works like initDictStores, starting at imageIndex. With saved text "22" it lists "20", "21"
	 * and "22" and sets imageIndex to "22". imageIndex changes only if at least one store was
	 * listed, and only a NumberFormatException is caught here.
	 */
	private void initImageStores() {
		imageStores = new Vector();
		final TextHolder ini = new TextHolder();
		mainStore.readInto(RecordKeys.IMAGES, ini);
		int from = Integer.parseInt(imageIndex);
		int till = from - 1;
		try {
			till = Integer.parseInt(ini.text);
			for (int i = from; i <= till; i++) {
				RecordStorage store = new RecordStorage(String.valueOf(i));
				imageStores.addElement(store);
			}
			if (till >= from) imageIndex = String.valueOf(till);
		} catch(NumberFormatException e) {
			Logger.log(this, "problem in Image ini " + e.getMessage());
		}
	}
	
	/**
	 * With overwrite, every FAVORITES record is replaced; otherwise the records are appended.
	 */
	public final boolean saveFavorites(final PlaceRecord[] records, final boolean overwrite) {
		if (favoriteStore == null) 
			favoriteStore = new RecordStorage("favorite");
		return storeRecords(favoriteStore, records,
				RecordKeys.FAVORITES, overwrite);
	}
	
	/**
	 * Writes a single RecordId(1) under FAVORITES_FLAG, except in test mode, so in test mode the
	 * flag is never written.
	 */
	private void setFavoritesFlag() {
		if(!AppConfig.isTestMode())
			mainStore.setAll(RecordKeys.FAVORITES_FLAG, new RecordId[] { new RecordId(1) });
	}
	
	public final boolean saveReports(final TextData[] records, final boolean overwrite) {
		if (reportStore == null) 
			reportStore = new RecordStorage("reportManager");
		return storeRecords(reportStore, records,
				RecordKeys.REPORTS, overwrite);
	}
	
	public final boolean saveFavorite(final PlaceRecord record) {
		return saveFavorites(new PlaceRecord[] { record }, false);
	}
	
	/**
	 * In test mode the whole history replaces the HISTORY records. Otherwise it is synced, stored
	 * as one entry named "history" and HISTORY_FLAG is set, which makes loadHistory take its
	 * getByNames path. It returns true on both paths.
	 */
	public final boolean saveHistory(final GeoHistory history) {
		if(historyStore == null) historyStore = new RecordStorage("history");
		
		if(AppConfig.isTestMode())
			return storeRecords(historyStore, 
					new Storable[] { history }, RecordKeys.HISTORY, true); 
		
		history.syncPinned();
		historyStore.putByNames(RecordKeys.HISTORY, new String[] { "history" }, new Storable[] { history });
		setHistoryFlag();
		
		return true;
	}
	
	/**
	 * Stores each route under the name at the same position in items; does nothing in test mode or
	 * when either array is null.
	 */
	public final void saveHistoryItems(final String[] items, final RouteStore[] stores) {
		if(AppConfig.isTestMode()) return;
		if(historyStore == null) historyStore = new RecordStorage("history");
		
		if(items != null && stores != null)
			historyStore.putByNames(RecordKeys.HISTORY, items, stores);
	}
	
	private void setHistoryFlag() {
		if(!AppConfig.isTestMode())
			mainStore.setAll(RecordKeys.HISTORY_FLAG, new RecordId[] { new RecordId(1) });
	}
	
	public final void deleteHistoryItems(final String[] items) {
		if(AppConfig.isTestMode()) 
			return;
		
		if(historyStore == null) 
			historyStore = new RecordStorage("history");
		
		if(items != null && items.length > 0)
			historyStore.deleteByNames(RecordKeys.HISTORY, items);
	}
	
	/**
	 * In test mode, or once the flag exists, favorites are only read. Without the flag they are
	 * read, every entry that parsed is written back over the whole store, and the flag is set, so
	 * the rewrite happens once. Example: three records whose second fails to parse give [a, null,
	 * c]; the store then holds a and c, but the returned array still holds the null. Any exception
	 * is logged and null is returned.
	 */
	public final MenuItem[] loadFavorites() {
		if (favoriteStore == null) 
			favoriteStore = new RecordStorage("favorite");
		
        try {
			if (AppConfig.isTestMode() || mainStore.hasRecord(RecordKeys.FAVORITES_FLAG))
				return readFavorites(favoriteStore, RecordKeys.FAVORITES);
			reading = true;
			final MenuItem[] favoriteItems = readFavorites(favoriteStore, RecordKeys.FAVORITES);
			reading = false;
			if (favoriteItems != null) {
				final Vector valid = new Vector();
				for (int i = 0; i < favoriteItems.length; i++)  {
					if (favoriteItems[i] != null) valid.addElement(favoriteItems[i].data);
				}
				PlaceRecord[] records = new PlaceRecord[valid.size()];
				// copyInto into a PlaceRecord array requires each collected data value to be a
				// PlaceRecord.
				valid.copyInto(records);
				saveFavorites(records, true);
			}
			setFavoritesFlag();
			return favoriteItems;
		} catch (final Exception e) {
			Logger.log(this, "error reading favoritse");
		}
		return null;
	}
	
	public final TextData[] loadReports() {
		if (reportStore == null) 
			reportStore = new RecordStorage("reportManager");
		return readReports(reportStore, RecordKeys.REPORTS);
	}
	
	/**
	 * Outside test mode the history object owned by the application model is filled in place and
	 * returned, not a new one. With the flag, the "history" entry is deserialized and its pins
	 * cleared; if that entry is missing, the object is left unchanged. Without the flag, startLoad
	 * is called before reading the records.
	 */
	public final GeoHistory loadHistory() {
		if(historyStore == null) historyStore = new RecordStorage("history");
		
		GeoHistory history = null;
		if(AppConfig.isTestMode()) {
			history = new GeoHistory();
			historyStore.readInto(RecordKeys.HISTORY, history);
			return history;
		}
		
		history = AppContext.getInstance().model.history;
		
		if(mainStore.hasRecord(RecordKeys.HISTORY_FLAG)) {
			byte[][] data = historyStore.getByNames(RecordKeys.HISTORY, new String[] { "history" });
			if(data != null && (data.length > 0) && (data[0] != null)) {
				history.deserialize(data[0]);
				history.clearPinned();
			}
		} else {
			
			history.startLoad();
			historyStore.readInto(RecordKeys.HISTORY, history);
		}
		
		return history;
	}
	
	/**
	 * Returns an array parallel to what getByNames gives, with null slots where no data came back;
	 * null in test mode or when nothing was returned.
	 */
	public final RouteStore[] loadHistoryItems(final String[] items) {
		if(AppConfig.isTestMode()) 
			return null;
		RouteStore[] stores = null;
		
		if(historyStore == null) 
			historyStore = new RecordStorage("history");
		byte[][] data = historyStore.getByNames(RecordKeys.HISTORY, items);
		if(data != null && data.length > 0) {
			stores = new RouteStore[data.length];
			for(int i = 0; i < data.length; i++) {
				if(data[i] != null) {
					stores[i] = new RouteStore();
					stores[i].deserialize(data[i]);
				}
			}
		}
		
		return stores;
	}
	
	/**
	 * Serializes and stores the provided objects to the given database.
	 */
	private static boolean storeRecords(final RecordStorage database, final Storable[] objects, 
			final Integer request, final boolean overwrite) {
		// A null array writes nothing; this method returns true on every path, so callers' boolean
		// results never report a failed write.
		if(objects == null) return true; 
		if (overwrite) {
			database.setAll(request, objects);
		} else {
			database.append2(request, objects);
		}
		return true;
	}
	
	/**
	 * Returns null when there are no records. A record that fails to parse is logged and leaves a
	 * null slot, so the array length always equals the record count.
	 */
	private MenuItem[] readFavorites(final RecordStorage database, final Integer request) {
		final Vector data = database.getAll(request);
		if (data == null || data.size() == 0) {
			return null;
		}
		final MenuItem[] out = new MenuItem[data.size()];
		
		for (int i = 0; i < out.length; i++) try {
			final OfferItem item = new OfferItem();
			final byte[] serializedItem = (byte[]) data.elementAt(i);
			item.deserialize(serializedItem);
			out[i] = new MenuItem(item.getTitle(), item);
		} catch (final Exception e) {
			Logger.logException(this, "unable to parse data of favorite #" + i, e);
		}
		
		return out;
	}
	
	/**
	 * Returns null when there are no records, an empty array if getAll throws, and otherwise an
	 * array with null slots for entries that failed to parse.
	 */
	private TextData[] readReports(final RecordStorage database, final Integer request) {
		TextData[] data_ = new TextData[0];
		try {
			final Vector data = database.getAll(request);
			if (data == null || data.size() == 0) {
				return null;
			}
			final TextData[] out = new TextData[data.size()];
			data_ = out;
			
			for (int i = 0; i < out.length; i++) try {
				final TextData item = new TextData();
				final byte[] serializedItem = (byte[]) data.elementAt(i);
				item.deserialize(serializedItem);
				out[i] = item;
			} catch (final Exception e) {
				Logger.logException(this, "unable to parse data of ReportManager #" + i, e);
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
		return data_;
	}
	
	
	/**
	 * Returns the text of the first DICT record, or null when there is none.
	 */
	public final String getDictEntry(){
		String[] dictionary = null;
		final Vector data = dictStore.getAll(RecordKeys.DICT);
		if (data != null && data.size() > 0) {
			dictionary = new String[data.size()];
				for (int i = 0; i < data.size(); i++) {
					final TextHolder holder = new TextHolder();
					holder.setBytes((byte[]) data.elementAt(0));
					dictionary[i] = holder.text;
				}
		}
		return ((dictionary!=null)?dictionary[0]:null);
	}
	
	public final void saveDictEntry(final String dictEntry) {
		// A fresh RecordStorage replaces the field before all DICT records are replaced by the
		// single entry.
		dictStore = new RecordStorage("dict");
		dictStore.setAll(RecordKeys.DICT, 
				new Storable[] { new TextHolder(dictEntry) });
	}
	
	/**
	 * Deletion errors, such as a store that does not exist, are ignored; the dictStore field is
	 * not touched.
	 */
	public static void clearDict() {
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore("amaze_store"
					+ "dict");
		} catch (final Exception e) {
			// Do nothing
		}
	}
	
	public final Attachment loadSettings() {
		// The result is whatever readInto returns, cast to Attachment.
		return (Attachment) mainStore.readInto(RecordKeys.SETTINGS, new Attachment());
	}
	
	public final void saveSettings(final Attachment settings) {
		mainStore.setAll(RecordKeys.SETTINGS, new Storable[] { settings });
	}
	
	/**
	 * Fills the given account in place, or a new one when null is passed.
	 */
	public final RouteSettings loadAccount(RouteSettings account) {
		if (account == null)
			account = new RouteSettings();
		mainStore.readInto(RecordKeys.ACCOUNT, account);
		return account;
	}
	
	public synchronized final void saveAccount(final RouteSettings account) {
		storeRecords(mainStore, 
				new Storable[] { account }, RecordKeys.ACCOUNT, true);
	}
	
	public final UserSettings loadPreferences() {
		final UserSettings uiSettings = new UserSettings();
		mainStore.readInto(RecordKeys.PREFERENCES, uiSettings);
		return uiSettings;
	}
	
	public final void savePreferences(final UserSettings uiSettings) {
		storeRecords(mainStore, 
				new Storable[] { uiSettings }, RecordKeys.PREFERENCES, true);
	}
	
	/**
	 * Example: "20" becomes "21". Text that is not a number is returned unchanged, so the next
	 * store would reuse the same name.
	 */
	private static String incrementKey(String key) {
		String returnVal = key;
		try {
			int key_int = Integer.parseInt(key);
			key_int = key_int + 1;
			returnVal = String.valueOf(key_int);
		} catch (final Exception e) {
			// do nothing
		}
		return returnVal;
	}
	
	/**
	 * Stored by name under LOGOS in the main store; getWeatherLogo looks up only the name
	 * "weather-logo-name".
	 */
	public final void saveLogo(String name, final byte[] weatherLogo) {
		try {
			mainStore.putByNames(RecordKeys.LOGOS, new String[]{name}, 
					new Storable[]{new CompactImage(name, weatherLogo)});
		} catch (Exception e) {
			Logger.log(this, "In addImage(): unable to save Image by name == " + name);
		}
	}
	
	public final Image getWeatherLogo(){
		byte[] logo = null;
		CompactImage ci = null;
		try{
			logo = mainStore.getByName(RecordKeys.LOGOS,"weather-logo-name");
			if(logo == null) return null;
			ci = new CompactImage();
			ci.fromBytes(logo);
			return ci.image;
		} catch (Exception e) {
			Logger.log(this, "In getWeatherImage():" + e.getMessage());
			return null;
		}
	}
	
	
	/**
	 * With an empty list, a store named by imageIndex (first "20") is opened and the entry put
	 * there without checking the result. Otherwise the last store is tried, and if putByNames
	 * returns false, imageIndex is incremented and a new store takes the entry. In both cases
	 * imageIndex is then written under IMAGES, which is what initImageStores reads next time.
	 */
	public synchronized final void saveImage(final String name, final byte[] data) {
		if(imageStores == null) initImageStores();
		if (imageStores.size() == 0) {
			try {
				final RecordStorage store = new RecordStorage(imageIndex);
				store.putByNames(RecordKeys.IMAGES, new String[]{name}, 
						new Storable[]{new CompactImage(name, data)});
				imageStores.addElement(store);
			} catch (Exception e) {
				Logger.log(this, "In addImage(): unable to save Image by name == " + name);
			}
		} else {
			RecordStorage store = (RecordStorage)imageStores.lastElement();
			if(!store.putByNames(RecordKeys.IMAGES, new String[]{name}, 
					new Storable[]{new CompactImage(name, data)})){
				try {
					imageIndex = incrementKey(imageIndex);
					RecordStorage newStore = new RecordStorage(imageIndex);
					newStore.putByNames(RecordKeys.IMAGES, new String[]{name}, 
							new Storable[]{new CompactImage(name, data)});
					imageStores.addElement(newStore);
				} catch (Exception e) {
					Logger.log(this, "In addImage 2(): unable to save Image by name == " + name);
				}
			}
		}
		mainStore.setAll(RecordKeys.IMAGES, new Storable[] { new TextHolder(String.valueOf(imageIndex)) });
	}
	
	public final void saveSponsorshipLogo(String name, final byte[] data) {
		try {
			// Each call opens a new sponsor RecordStorage and replaces the field.
			sponsorStore = new RecordStorage("sponsor");
			sponsorStore.putByNames(RecordKeys.SPONSOR, new String[]{name}, 
					new Storable[]{new CompactImage(name, data)});
		} catch (Exception e) {
			Logger.log(this, "In addImage(): unable to save Image by name == " + name);
		}		
	}
	
	public final Image getSponsorshipLogo(){
		byte[] logo = null;
		CompactImage ci = null;
		// Opened here too, so the logo can be read before any save in this session.
		if (sponsorStore == null) 
			sponsorStore = new RecordStorage("sponsor");
		try{
			logo = sponsorStore.getByName(RecordKeys.SPONSOR,"sponsorship-logo-name");
			if(logo == null) return null;
			ci = new CompactImage();
			ci.fromBytes(logo);
			return ci.image;
		} catch (Exception e) {
			Logger.log(this, "In getSponsorshipImage:" + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Searches from the first listed store to the last and decodes the first match; returns null
	 * when no store has the name or any exception is thrown.
	 */
	public final Image getImage2(final String name) {
		if(imageStores == null) initImageStores();
		
		byte[] data = null;
		CompactImage ci = null;
		try {
			for (int i = 0, size = imageStores.size(); i < size; i++) {
				RecordStorage store = (RecordStorage)imageStores.elementAt(i);
				data = store.getByName(RecordKeys.IMAGES, name);
				if(data != null) {
					ci = new CompactImage();
					ci.fromBytes(data);
					return ci.image;
				}
			}
			
		} catch (Exception e) {
			Logger.log(this, "In getImage(): unable to receive Sound by name == " + name);
			return null;
		}
		return null;
	}
	
	/**
	 * Does nothing if the image list was never initialized. Otherwise it deletes one record store
	 * per listed store, counting up from "amaze_store20", then empties the list and resets
	 * imageIndex to "20".
	 */
	public final void clearImages(){
		if(imageStores == null) return;
		int ii = Integer.parseInt("20");
		for (int i = 0; i < imageStores.size(); i++) {
			try {		
				javax.microedition.rms.RecordStore.deleteRecordStore("amaze_store"+ ii);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ii = ii + 1;
		}
		if(imageStores != null) imageStores.removeAllElements();
		imageIndex = "20";
	}
	
	/**
	 * With an empty list, the store number dictIndex is recorded in the main store before the put.
	 * When the last store refuses a put, the next number is recorded, a new store is opened and
	 * the sound is put there; exceptions on that path are swallowed.
	 */
	public synchronized final void saveSound(String id, final Storable s) {
		if(dictStores == null) initDictStores();
		if (dictStores.size() == 0) {
			try {
				final RecordStorage store = new RecordStorage(dictIndex);
				mainStore.setAll(RecordKeys.SOUNDS, new Storable[]{new TextHolder(String.valueOf(dictIndex))});
				store.putByNames(RecordKeys.SOUNDS, new String[]{id}, new Storable[]{s});
				dictStores.addElement(store);
			} catch (Exception e) {
				Logger.log(this, "will open new database");
			}
		} else {
			RecordStorage store = (RecordStorage)dictStores.lastElement();
			if(!store.putByNames(RecordKeys.SOUNDS, new String[]{id}, new Storable[]{s})){
				try {
					dictIndex = incrementKey(dictIndex);
					mainStore.setAll(RecordKeys.SOUNDS, new Storable[]{new TextHolder(String.valueOf(dictIndex))});
					RecordStorage newStore = new RecordStorage(dictIndex);
					newStore.putByNames(RecordKeys.SOUNDS, new String[]{id}, new Storable[]{s});
					dictStores.addElement(newStore);
				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}
	
	/**
	 * Returns a stream over the raw bytes of the first store that has the id, searching in list
	 * order, or null.
	 */
	public final InputStream getSound2(String id) {
		if(dictStores == null) initDictStores();
		byte[] data = null;
		DataHolder sound = null;
		try {
			for (int i = 0, size = dictStores.size(); i < size; i++) {
				RecordStorage store = (RecordStorage)dictStores.elementAt(i);
				data = store.getByName(RecordKeys.SOUNDS, id);
				if(data != null) {
					sound = new DataHolder();
					sound.data = data;
					return new ByteArrayInputStream(sound.data);
				}
			}
			
		} catch (Exception e) {
			Logger.log(this, "In getSound(): unable to receive Sound by name == " + id);
			return null;
		}
		return null;
	}
	
	/**
	 * Saved text of "-1", or text that is not a number, counts as zero: nothing is deleted and
	 * "-1" is written. Otherwise stores "amaze_store1" up to the saved number are deleted; for
	 * example, "3" deletes three stores, then dictIndex and the saved text become "1". The list is
	 * set to null on both paths, so the next sound call runs initDictStores again.
	 */
	public synchronized final void clearSounds(){
		final TextHolder ini = new TextHolder();
		mainStore.readInto(RecordKeys.SOUNDS, ini);
		int from = Integer.parseInt("1");
		int till = from - 1;
		try {
			till = Integer.parseInt(ini.text);
			if (till == -1)
				till = 0;
		} catch (Exception e) {
			till = 0;
		}
		if (till == 0) {
			if(dictStores != null) dictStores = null;
			mainStore.setAll(RecordKeys.SOUNDS, new Storable[]{new TextHolder("-1")});
			return;
		}
		for (int i = from; i <= till; i++) {
			try {
				javax.microedition.rms.RecordStore.deleteRecordStore("amaze_store" + i);
			} catch (Throwable e) {
				// do nothing
			}
		}
		if(dictStores != null) dictStores = null;
		dictIndex = "1";
		mainStore.setAll(RecordKeys.SOUNDS, new Storable[]{new TextHolder(String.valueOf(dictIndex))});
	}
	
	/**
	 * Static, so it does not reset the sponsorStore field of the instance.
	 */
	public static void clearSponsorship(){
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore("amaze_store" 
					+ "sponsor");
		} catch (Exception e){
			// do nothing
		}
	}
	
	/**
	 * The field is cleared only when the deletion succeeds.
	 */
	public final void clearFavorites(){
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore("amaze_store" 
					+ "favorite");
			favoriteStore = null;
		} catch (Exception e){
			// do nothing
		}
	}
	
	public static void clearReports(){
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore("amaze_store" 
					+ "reportManager");

		} catch (Exception e){
			// do nothing
		}
	}
	
	/**
	 * As with favorites, historyStore is reset only if the deletion did not throw.
	 */
	public final void clearHistory(){
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore("amaze_store" 
					+ "history");
			historyStore = null;
		} catch (Exception e){
			// do nothing
		}
	}
	
	/**
	 * Static; the instance's mainStore field is left as it was.
	 */
	public static void clearMain(){
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore("amaze_store" 
					+ "main");
		} catch (Exception e){
			// do nothing
		}
	}
}
