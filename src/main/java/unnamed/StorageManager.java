/*
 * Singleton that owns every RmsStorage the application persists to. The main and dictionary stores
 * open at construction; the favourite, report, history and sponsor stores open when first used.
 * Sounds and images are spread over numbered stores, and the main store keeps the highest index in
 * use for each. When a write to the newest numbered store fails, a store with the next index is
 * opened. Lookups scan the numbered stores in order and return the first match. The static delete
 * helpers remove record stores by fixed name and ignore failures.
 */
package unnamed;

import com.welvemex.mymap4.storage.RmsStorage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class StorageManager {

	/**
	 * Created on the first getInstance call; every caller after that shares the same open stores
	 * and indexes.
	 */
	private static StorageManager instance;

	private RmsStorage mainStorage;
	private RmsStorage dictStorage;
	private RmsStorage sponsorStorage;
	private RmsStorage historyStorage;
	private RmsStorage favoriteStorage;
	private RmsStorage reportStorage;

	/**
	 * Both vectors stay null until the first sound or image access, which fills them from the
	 * saved indexes. They hold the numbered stores in ascending index order.
	 */
	private Vector soundStores;
	private Vector imageStores;

	/**
	 * Decimal strings giving the index of the newest numbered store. Sounds start at 1 and images
	 * at 20, so the two ranges share one naming scheme.
	 */
	private String soundIndex = "1";
	private String imageIndex = "20";
	
	public static StorageManager getInstance() {
		if (instance == null) {
			instance = new StorageManager();
		}
		return instance;
	}
	
	private StorageManager() {
		initStorages();
	}
	
	/**
	 * This is true only when the dictionary store exists and holds a record under the
	 * dictionary-name key.
	 */
	public final boolean hasDictionary() {
		boolean hasDict = false;
		if (dictStorage != null) {
			hasDict = dictStorage.hasRecord(StorageKeys.f);
		}
		return hasDict;
	}
	
	private void initStorages() {
		mainStorage = new RmsStorage("main");
		dictStorage = new RmsStorage("dict");
	}
	
	/**
	 * Opens one store for each index from soundIndex up to the saved last index. For example,
	 * soundIndex "1" with saved "3" opens stores 1, 2 and 3 and sets soundIndex to "3". Unparsable
	 * saved text is logged and leaves the vector empty.
	 */
	private void loadSoundStores() {
		soundStores = new Vector();
		StringPayload ini = new StringPayload();
		mainStorage.readRecord(StorageKeys.d, ini);
		int firstIndex = Integer.parseInt(soundIndex);
		try {
			int lastIndex = Integer.parseInt(ini.text);
			for (int index = firstIndex; index <= lastIndex; index++) {
				RmsStorage store = new RmsStorage(String.valueOf(index));
				soundStores.addElement(store);
			}
			// If the saved index is below the start, soundIndex keeps its value, so the next store
			// created reuses that starting number.
			if (lastIndex >= firstIndex) {
				soundIndex = String.valueOf(lastIndex);
			}
		} catch (Exception exc) {
			Logger.logError(this, "problem in sound ini " + exc.getMessage());
		}
	}

	/**
	 * Mirrors loadSoundStores for images, starting from imageIndex. Only a NumberFormatException
	 * from a missing or non-numeric saved value is caught and logged.
	 */
	private void loadImageStores() {
		imageStores = new Vector();
		StringPayload ini = new StringPayload();
		mainStorage.readRecord(StorageKeys.i, ini);
		int first = Integer.parseInt(imageIndex);
		try {
			int last = Integer.parseInt(ini.text);
			for (int pos = first; pos <= last; pos++) {
				RmsStorage store = new RmsStorage(String.valueOf(pos));
				imageStores.addElement(store);
			}
			if (last >= first) {
				imageIndex = String.valueOf(last);
			}
		} catch (NumberFormatException exc) {
			Logger.logError(this, "problem in Image ini " + exc.getMessage());
		}
	}
	
	/**
	 * With overwrite, the given favourites replace all records under the key; without it, they are
	 * appended after the existing ones.
	 */
	public final boolean saveFavorites(Address[] favorites, boolean overwrite) {
		if (favoriteStorage == null) {
			favoriteStorage = new RmsStorage("favorite");
		}
		
		return writeRecords(favoriteStorage, favorites, StorageKeys.c, overwrite);
	}
	
	public final boolean saveReports(StringValue[] reports, boolean overwrite) {
		if (reportStorage == null) {
			reportStorage = new RmsStorage("reportManager");
		}
		
		return writeRecords(reportStorage, reports, StorageKeys.j, overwrite);
	}
	
	/**
	 * Appends a single favourite and never overwrites the ones already saved.
	 */
	public final boolean addFavorite(Address favorite) {
		return saveFavorites(new Address[] { favorite }, false);
	}
	
	public final boolean saveHistory(EntryCache history) {
		if (historyStorage == null) {
			historyStorage = new RmsStorage("history");
		}
		
		return writeRecords(historyStorage, new ByteConvertible[]{history}, StorageKeys.b, true);
	}
	
	public final TreeItem[] getFavorites() {
		if (favoriteStorage == null) {
			favoriteStorage = new RmsStorage("favorite");
		}
		
		return readFavorites(favoriteStorage, StorageKeys.c);
	}
	
	public final StringValue[] getReports() {
		if (reportStorage == null) {
			reportStorage = new RmsStorage("reportManager");
		}
		
		return readReports(reportStorage, StorageKeys.j);
	}
	
	public final EntryCache getHistory() {
		if (historyStorage == null) {
			historyStorage = new RmsStorage("history");
		}
		
		EntryCache history = new EntryCache();
		historyStorage.readRecord(StorageKeys.b, history);
		return history;
	}
	
	/**
	 * A null array writes nothing. The result is true on every path, so callers cannot detect a
	 * failed write from it.
	 */
	private static boolean writeRecords(RmsStorage store, ByteConvertible[] obj, Integer key, boolean overwrite) {
		if (obj == null) {
			return true;
		}

		if (overwrite) {
			store.writeRecords(key, obj);
		}
		else {
			store.appendRecords(key, obj);
		}

		return true;
	}
	
	/**
	 * Returns null when nothing is stored. A record that fails to parse is logged and leaves a
	 * null slot, so callers can receive null entries.
	 */
	private TreeItem[] readFavorites(RmsStorage store, Integer kKey) {
		Vector records = store.readRecords(kKey);
		if (records == null || records.size() == 0) {
			return null;
		}

		TreeItem[] favs = new TreeItem[records.size()];
		for (int i = 0; i < favs.length; i++) {
			try {
				byte[] bytes = (byte[]) records.elementAt(i);
				DayEntry dayEntry = new DayEntry();
				dayEntry.fromBytes(bytes);
				favs[i] = new TreeItem(dayEntry.getName2(), dayEntry);
			} catch (Exception exception) {
				Logger.logException(this, "unable to parse data of favorite #" + i, exception);
			}
		}

		return favs;
	}

	/**
	 * Returns null when no records exist. If reading the records itself throws, the stack trace is
	 * printed and an empty array comes back. Records that fail to parse leave null slots.
	 */
	private StringValue[] readReports(RmsStorage store, Integer kKey) {
		StringValue[] reports = new StringValue[0];
		try {
			Vector records = store.readRecords(kKey);
			if (records == null || records.size() == 0) {
				return null;
			}

			reports = new StringValue[records.size()];

			System.out.println();
			for (int i = 0; i < reports.length; i++) {
				try {
					byte[] bytes = (byte[]) records.elementAt(i);
					StringValue StringValue = new StringValue();
					StringValue.fromBytes(bytes);
					reports[i] = StringValue;
				} catch (Exception exception) {
					Logger.logException(this, "unable to parse data of ReportManager #" + i, exception);
				}
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

		return reports;
	}
	
	public final String getDictionaryName() {
		String[] names = null;
		Vector vector = dictStorage.readRecords(StorageKeys.f);
		if (vector != null && vector.size() > 0) {
			names = new String[vector.size()];
			for (int i = 0; i < vector.size(); ++i) {
				StringPayload dataItem = new StringPayload();
				// Every slot is filled from element 0, so the returned name is always the text of
				// the first record.
				dataItem.fromBytes((byte[]) vector.elementAt(0));
				names[i] = dataItem.text;
			}
		}
		
		if (names != null) {
			return names[0];
		} else {
			return null;
		}
	}
	
	/**
	 * The dictionary store is reopened, and its records under the key are replaced by this single
	 * name.
	 */
	public final void setDictionaryName(String name) {
		dictStorage = new RmsStorage("dict");
		dictStorage.writeRecords(StorageKeys.f, new ByteConvertible[] {new StringPayload(name)});
	}
	
	public static void deleteDictionaryStore() {
		try {
			RecordStore.deleteRecordStore("amaze_storedict");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * The result of readRecord is cast straight to UtmPoint, and a fresh instance is passed in to
	 * be filled.
	 */
	public final UtmPoint getSettings() {
		return (UtmPoint) mainStorage.readRecord(StorageKeys.g, new UtmPoint());
	}

	public final void saveSettings(UtmPoint utmPoint) {
		mainStorage.writeRecords(StorageKeys.g, new ByteConvertible[]{utmPoint});
	}

	/**
	 * A fresh UserSettings is returned whatever readRecord finds, so a missing record yields its
	 * default contents.
	 */
	public final UserSettings getPreferences() {
		UserSettings preferences = new UserSettings();
		mainStorage.readRecord(StorageKeys.e, preferences);
		return preferences;
	}

	public final synchronized void savePreferences(UserSettings preferences) {
		writeRecords(mainStorage, new ByteConvertible[]{preferences}, StorageKeys.e, true);
	}

	public final UserProfile getProfile() {
		UserProfile profile = new UserProfile();
		mainStorage.readRecord(StorageKeys.h, profile);
		return profile;
	}

	public final void saveProfile(UserProfile profile) {
		writeRecords(mainStorage, new ByteConvertible[]{profile}, StorageKeys.h, true);
	}

	/**
	 * Increments a decimal index string, for example "20" becomes "21". Text that is not a number
	 * comes back unchanged.
	 */
	private static String incrementIndex(String str) {
		try {
			int index = Integer.parseInt(str);
			return String.valueOf(index + 1);
		}
		catch (Exception exc) {
			return str;
		}
	}

	/**
	 * The logo is stored in the main store under the given name. getWeatherImage2 reads only the
	 * name "weather-logo-name", so only a logo saved under that name can be read back.
	 */
	public final void saveWeatherLogo(String name, byte[] data) {
		try {
			mainStorage.writeNamed(StorageKeys.l, new String[]{name}, new ByteConvertible[]{new SerializedImage(name, data)});
		}
		catch (Exception e) {
			Logger.logError(this, "In addImage(): unable to save Image by name == " + name);
		}
	}

	public final Image getWeatherImage2() {
		byte[] data = null;
		try {
			data = mainStorage.readNamed(StorageKeys.l, "weather-logo-name");
			if (data == null) {
				return null;
			}

			SerializedImage sImage = new SerializedImage();
			sImage.fromBytes(data);
			return sImage.image;
		}
		catch (Exception exc) {
			Logger.logError(this, "In getWeatherImage():" + exc.getMessage());
			return null;
		}
	}

	/**
	 * Writes the image into the newest numbered store. If that write returns false, it moves to
	 * imageIndex+1 and writes to a fresh store instead, so "20" becomes "21" when store 20 is
	 * full.
	 */
	public final void addImage2(String name, byte[] imageData) {
		RmsStorage store;
		if (imageStores == null) {
			loadImageStores();
		}

		// When no stores are loaded, the first image goes into the store named by the current
		// imageIndex.
		if (imageStores.size() == 0) {
			try {
				store = new RmsStorage(imageIndex);
				store.writeNamed(StorageKeys.i, new String[]{name}, new ByteConvertible[]{new SerializedImage(name, imageData)});
				imageStores.addElement(store);
			}
			catch (Exception exc) {
				Logger.logError(this, "In addImage(): unable to save Image by name == " + name);
			}
		}
		else {
			store = (RmsStorage) imageStores.lastElement();
			if (!store.writeNamed(StorageKeys.i, new String[]{name}, new ByteConvertible[]{new SerializedImage(name, imageData)})) {
				try {
					imageIndex = incrementIndex(imageIndex);
					store = new RmsStorage(imageIndex);
					store.writeNamed(StorageKeys.i, new String[]{name}, new ByteConvertible[]{new SerializedImage(name, imageData)});
					imageStores.addElement(store);
				}
				catch (Exception exc) {
					Logger.logError(this, "In addImage 2(): unable to save Image by name == " + name);
				}
			}
		}

		// The index is saved after every call so that loadImageStores can reopen the full range
		// from 20 through this index.
		mainStorage.writeRecords(StorageKeys.i, new ByteConvertible[]{new StringPayload(String.valueOf(imageIndex))});
	}

	/**
	 * The sponsor store is reopened on every call, and the image is written under the caller's
	 * name. getSponsorshipImage looks up only "sponsorship-logo-name".
	 */
	public final void saveSponsorImage(String name, byte[] data) {
		try {
			sponsorStorage = new RmsStorage("sponsor");
			sponsorStorage.writeNamed(StorageKeys.k, new String[]{name}, new ByteConvertible[]{new SerializedImage(name, data)});
		}
		catch (Exception e) {
			Logger.logError(this, "In addImage(): unable to save Image by name == " + name);
		}
	}

	public final Image getSponsorshipImage() {
		byte[] data = null;
		if (sponsorStorage == null) {
			sponsorStorage = new RmsStorage("sponsor");
		}

		try {
			data = sponsorStorage.readNamed(StorageKeys.k, "sponsorship-logo-name");
			if (data == null) {
				return null;
			}

			SerializedImage sImage = new SerializedImage();
			sImage.fromBytes(data);
			return sImage.image;
		}
		catch (Exception exc) {
			Logger.logError(this, "In getSponsorshipImage:" + exc.getMessage());
			return null;
		}
	}

	/**
	 * Searches the numbered stores from oldest to newest and decodes the first match. Any
	 * exception during the search is logged and returns null.
	 */
	public final Image getImage2(String name) {
		byte[] data = null;
		RmsStorage store = null;
		if (this.imageStores == null) {
			loadImageStores();
		}

		try {
			for (int index = 0; index < this.imageStores.size(); ++index) {
				store = (RmsStorage) this.imageStores.elementAt(index);
				data = store.readNamed(StorageKeys.i, name);
				if (data != null) {
					SerializedImage sImage = new SerializedImage();
					sImage.fromBytes(data);
					return sImage.image;
				}
			}
		}
		catch (Exception exc) {
			Logger.logError(this, "In getImage(): unable to receive Sound by name == " + name);
			return null;
		}

		return null;
	}

	/**
	 * Deletes one store per loaded image store, counting up from 20, so three stores remove 20, 21
	 * and 22. Nothing happens if the image stores were never loaded in this session.
	 */
	public final void clearImages() {
		if (this.imageStores == null) {
			return;
		}

		int first = Integer.parseInt("20");
		for (int index = 0; index < this.imageStores.size(); ++index) {
			try {
				RecordStore.deleteRecordStore("amaze_store" + first);
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}
			++first;
		}

		if (this.imageStores != null) {
			this.imageStores.removeAllElements();
		}

		imageIndex = "20";
	}

	/**
	 * names and data are parallel arrays, so names needs at least data.length entries. Each sound
	 * is saved as soon as its record is built.
	 */
	public final void saveSounds(String[] names, byte[][] data) {
		if (soundStores == null) {
			loadSoundStores();
		}

		ByteConvertible[] records = new ByteConvertible[data.length];
		int i = 0;
		for (int len = records.length; i < len; ++i) {
			// Sets a 1-based count of sounds handled so far, for example 3 while the third sound
			// is being saved.
			SoundPlayer.getInstance().lastStatus = i + 1;
			records[i] = new SoundRecord(data[i]);
			saveSound(names[i], records[i]);
		}

		// Called once, after every sound has been written.
		SoundPlayer.getInstance().applyPendingSettings();
	}

	/**
	 * Same spill-over scheme as addImage2, but the new index is saved to the main store before the
	 * write rather than after it. An exception while opening a new store is swallowed.
	 */
	private void saveSound(String name, ByteConvertible record) {
		RmsStorage store;
		if (soundStores.size() == 0) {
			try {
				store = new RmsStorage(soundIndex);
				mainStorage.writeRecords(StorageKeys.d, new ByteConvertible[]{new StringPayload(String.valueOf(soundIndex))});
				store.writeNamed(StorageKeys.d, new String[]{name}, new ByteConvertible[]{record});
				soundStores.addElement(store);
			}
			catch (Exception exc) {
				Logger.logError(this, "will open new database");
			}
		}
		else {
			store = (RmsStorage) soundStores.lastElement();
			if (!store.writeNamed(StorageKeys.d, new String[]{name}, new ByteConvertible[]{record})) {
				try {
					soundIndex = incrementIndex(soundIndex);
					mainStorage.writeRecords(StorageKeys.d, new ByteConvertible[]{new StringPayload(String.valueOf(soundIndex))});
					store = new RmsStorage(soundIndex);
					store.writeNamed(StorageKeys.d, new String[]{name}, new ByteConvertible[]{record});
					soundStores.addElement(store);
				}
				catch (Exception exc) {
					;
				}
			}
		}
	}

	/**
	 * Searches the numbered sound stores in order. The bytes of the first match are wrapped in an
	 * in-memory stream; null is returned when no store has the name or a read fails.
	 */
	public final InputStream getSound2(String name) {
		byte[] data = null;
		RmsStorage store = null;
		if (soundStores == null) {
			loadSoundStores();
		}

		try {
			for (int index = 0; index < soundStores.size(); ++index) {
				store = (RmsStorage) soundStores.elementAt(index);
				data = store.readNamed(StorageKeys.d, name);
				if (data != null) {
					SoundRecord soundRecord = new SoundRecord();
					soundRecord.data = data;
					return new ByteArrayInputStream(soundRecord.data);
				}
			}
		}
		catch (Exception exc) {
			Logger.logError(this, "In getSound(): unable to receive Sound by name == " + name);
			return null;
		}

		return null;
	}

	public final void clearSounds() {
		StringPayload last = new StringPayload();
		mainStorage.readRecord(StorageKeys.d, last);
		int lastIndex = Integer.parseInt(soundIndex);
		try {
			lastIndex = Math.max(lastIndex, Integer.parseInt(last.text));
		}
		catch (Exception exc) {
		}
		// The range ends at the larger of the in-memory soundIndex and the saved last index: with
		// "3", stores 1, 2 and 3 are deleted. A value of 0 leaves everything in place.
		if (lastIndex == 0) {
			return;
		}

		// Stores that do not exist make deleteRecordStore throw; that is ignored so the loop
		// carries on through the whole range.
		int first = Integer.parseInt("1");
		for (int index = first; index <= lastIndex; ++index) {
			try {
				RecordStore.deleteRecordStore("amaze_store" + index);
			}
			catch (Exception exc) {
				;
			}
		}

		if (soundStores != null) {
			soundStores.removeAllElements();
		}

		// Both the in-memory index and the saved index go back to "1", so the next load opens only
		// store 1.
		soundIndex = "1";
		mainStorage.writeRecords(StorageKeys.d, new ByteConvertible[]{new StringPayload(String.valueOf("1"))});
	}

	public static void deleteSponsorStore() {
		try {
			RecordStore.deleteRecordStore("amaze_storesponsor");
		} catch (Exception e) {
			
		}
	}
	
	public static void deleteFavoriteStore() {
		try {
			RecordStore.deleteRecordStore("amaze_storefavorite");
		} catch (Exception e) {
			
		}
	}
	
	public static void deleteReportStore() {
		try {
			RecordStore.deleteRecordStore("amaze_storereportManager");
		} catch (Exception e) {
			
		}
	}
	
	public static void deleteHistoryStore() {
		try {
			RecordStore.deleteRecordStore("amaze_storehistory");
		} catch (Exception e) {
			
		}		
	}
	
	public static void deleteMainStore() {
		try {
			RecordStore.deleteRecordStore("amaze_storemain");
		} catch (Exception e) {
			
		}
	}
}
