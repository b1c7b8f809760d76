package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Singleton that keeps the game's data in record stores.
 */
public final class AppStorage
{
	/**
	 * Record type ids. Each store keeps its records under one of these, and the same id is reused
	 * across different stores.
	 */
	public static final Integer typeNone = new Integer(0);
	public static final Integer typeHistory = new Integer(1);
	public static final Integer typeFavorite = new Integer(2);
	public static final Integer typeHistoryFlag = new Integer(3);
	public static final Integer typeStoreCount = new Integer(4); //in the main store: highest index of the audio stores; in the audio stores: the audio entries
	public static final Integer typeProfile = new Integer(5);
	public static final Integer typeDict = new Integer(6);
	public static final Integer typeSettings = new Integer(7);
	public static final Integer typeStatistics = new Integer(8);
	
	public static final Integer typePages = new Integer(10);
	public static final Integer typeReport = new Integer(11);
	public static final Integer typeSponsor = new Integer(12);
	public static final Integer typeFavoriteSetting = new Integer(14);
	public static final Integer typeSponsorAudio = new Integer(15);
	public static final Integer typeFavoriteHistory = new Integer(16);
	public static final Integer typeFavoriteHistorySetting = new Integer(17);
	public static final Integer typePremium = new Integer(18);


	private static AppStorage instance;
	
	private StoreBox mainStore;
	
	private StoreBox dictStore;
	private StoreBox sponsorStore;

	private StoreBox historyStore;
	private StoreBox favoriteHistoryStore;
	private StoreBox favoriteStore;
	private StoreBox reportStore;
	
	private StoreBox sponsorAudioStore;
	private StoreBox premiumStore;
	
	private Vector audioStores;
	private Vector pageStores;
	public String audioStoreIndex = "1";
	private String pageStoreIndex = "20";
	public int favoriteVersion = 2;
	public int favoriteHistoryVersion = 2;
	
	public static AppStorage getInstance()
	{
		if (instance == null) {
			instance = new AppStorage();
		}
		return instance;
	}

	/**
	 * Only the main and dict stores are opened here. Every other store is opened on first use by
	 * the method that needs it.
	 */
	private AppStorage()
	{
		openStores();
	}
	
	
	public synchronized boolean hasDictionary(){
		return (dictStore != null) ? dictStore.hasRecord(typeDict) : false;
	}
	
	private void openStores()
	{
		mainStore = new StoreBox("main");
		dictStore = new StoreBox("dict");
	}
	
	public synchronized static void deleteSponsorAudioStore(){
		try{
			// A missing store is not an error here, because every exception is swallowed.
			javax.microedition.rms.RecordStore.deleteRecordStore("amaze_store" + "sponsor_audio");
		}catch (Exception e){}
	}
	
	public synchronized boolean hasSponsorAudio(){
		if (sponsorAudioStore == null){ 
			sponsorAudioStore = new StoreBox("sponsor_audio");
		}
		return (sponsorAudioStore != null) ? sponsorAudioStore.hasRecord(typeSponsorAudio) : false;
	}
	
	private synchronized byte[] loadSponsorAudio(){
		if (sponsorAudioStore == null){ 
			sponsorAudioStore = new StoreBox("sponsor_audio");
		}
		
		ByteHolder audio = null;
		
		try {
			audio = new ByteHolder();
			
			// A null entry and a read failure both give null, so callers cannot tell them apart.
			if ( ( audio.data = sponsorAudioStore.readEntry(typeSponsorAudio,"sponsor_audio") ) != null) {
				return audio.data;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	public synchronized boolean saveSponsorAudio(byte[] audio) {
		if (sponsorAudioStore == null){ 
			sponsorAudioStore = new StoreBox("sponsor_audio");
		}
		
		// The sponsor audio is kept as a single entry under the key "sponsor_audio".
		ByteSerializable[] audios = new ByteSerializable[1];
		
		String[] keys = new String[1];
		keys[0] = "sponsor_audio";
		audios[0] = new ByteHolder(audio);
		
		try{
			return sponsorAudioStore.writeEntries(AppStorage.typeSponsorAudio, keys, audios);
		}catch(Exception ex){
			return false;
		}
	}
	
	/**
	 * Opens the numbered audio stores from audioStoreIndex up to the highest index saved in the
	 * main store. With index "1" and a saved "3", it opens stores "1", "2" and "3" and sets the
	 * index to "3". A saved -1 opens none and sets the index to "1".
	 */
	private void loadAudioStores()
	{
		audioStores = new Vector();
		TextRecord indexRec = new TextRecord();
		mainStore.readRecord(AppStorage.typeStoreCount, indexRec);
		int currentValue = Integer.parseInt(audioStoreIndex);
		try{
			// A missing or non-numeric record makes parseInt throw. That falls into the catch,
			// which opens just the store at the current index.
			int max = Integer.parseInt(indexRec.text);
			for(int i=currentValue; i<=max; i++){
				StoreBox store = new StoreBox(String.valueOf(i));
				audioStores.addElement(store);
			}
			//if -1 then default to 1
			if(max<=0) max=1;
			
			audioStoreIndex = String.valueOf(max);
		}catch(Exception ex){
			audioStoreIndex = String.valueOf(1);
			StoreBox store = new StoreBox(String.valueOf(currentValue));
			audioStores.addElement(store);
		}
	}
	
	/**
	 * Page stores are numbered from 20. The typePages record in the main store holds the highest
	 * number written, so "22" reopens stores 20, 21 and 22. A missing or unparsable record leaves
	 * the list empty.
	 */
	private void loadPageStores()
	{
		pageStores = new Vector();
		TextRecord indexRec = new TextRecord();
		mainStore.readRecord(AppStorage.typePages, indexRec);
		int currentValue = Integer.parseInt(pageStoreIndex);
		if(indexRec.text != null){
			try{
				int max = Integer.parseInt(indexRec.text);
				for(int i=currentValue; i<=max; i++){
					StoreBox store = new StoreBox(String.valueOf(i));
					pageStores.addElement(store);
				}
			}catch(NumberFormatException ex){
			}
		}
	}
	
	
	/**
	 * With reset true, the stored favorites are replaced. Otherwise they are appended.
	 */
	public synchronized boolean saveFavorites(PlaceRecord[] favorites, boolean reset){
		if(favoriteStore == null){
			favoriteStore = new StoreBox("favorite");
		}
		
		return storeRecords(favoriteStore, favorites, typeFavorite, reset);
	}
	
	private synchronized void saveFavoriteVersion(){
		mainStore.writeRecords(typeFavoriteSetting, new PackedInt[]{new PackedInt(favoriteVersion)});
	}
	
	private synchronized void saveFavoriteHistoryVersion(){
		mainStore.writeRecords(typeFavoriteHistorySetting, new PackedInt[]{new PackedInt(favoriteHistoryVersion)});
	}
	
	public synchronized boolean saveReports(TextRecord[] reports, boolean reset){
		if(reportStore == null){
			reportStore = new StoreBox("reportManager");
		}
		
		return storeRecords(reportStore, reports, typeReport, reset);
	}
	
	public synchronized boolean saveFavorite(PlaceRecord favorite){
		PlaceRecord[] favorites = new PlaceRecord[1];
		favorites[0] = favorite;
		
		return saveFavorites(favorites, false);
	}
	public synchronized boolean saveHistory(SessionCache history)
	{
		if (historyStore == null) {
			historyStore = new StoreBox("history");
		}
		
		// refresh runs before the write so the history is brought up to date before it is
		// serialized.
		history.refresh();
		String[] historyMetaData = new String[1];
		historyMetaData[0] = "history";
		
		historyStore.writeEntries(AppStorage.typeHistory, 
				historyMetaData, new ByteSerializable[]{history});
		
		// The flag is set after the entry is written. loadHistory reads the keyed "history" entry
		// only when this flag exists. This method returns true whatever the write result.
		saveHistoryFlag();
		
		return true;
	}
	
	public synchronized void saveHistoryEntries(String[] entryKeys, WaypointList[] entryLists){
		if (historyStore == null) {
			historyStore = new StoreBox("history");
		}
		if(entryKeys != null && entryLists != null){
			historyStore.writeEntries(AppStorage.typeHistory, entryKeys, entryLists);
		}
	}
	
	private synchronized void saveHistoryFlag(){
		mainStore.writeRecords(typeHistoryFlag, new PackedInt[]{new PackedInt(1)});
	}
	
	public synchronized void deleteHistoryEntries(String[] entryKeys){
		if (historyStore == null) {
			historyStore = new StoreBox("history");
		}
		if(entryKeys != null && entryKeys.length > 0){
			historyStore.deleteEntries(AppStorage.typeHistory, entryKeys);
		}
		
	}
	
	/**
	 * Favorites without a version record count as version 0. Anything below 2 is read once,
	 * rewritten in full with reset and stamped as version 2, so the migration runs only once. If
	 * the version record exists but cannot be read, favoriteVersion keeps its previous value.
	 */
	public synchronized TreeNode[] loadFavorites()
	{
		if(favoriteStore == null){
			favoriteStore = new StoreBox("favorite");
		}
		
		try {
			
			if (mainStore.hasRecord(typeFavoriteSetting)) {
				try {
					PackedInt intRecord = new PackedInt();
					mainStore.readRecord(AppStorage.typeFavoriteSetting, intRecord);
					favoriteVersion = intRecord.getValue();
				} catch (Exception e) {}
			}else{
				favoriteVersion = 0;
			}
			
			TreeNode[] favorites = loadFavoriteItems(favoriteStore, AppStorage.typeFavorite);

			 if(favoriteVersion < 2){
				 if(favorites != null){ 
					PlaceRecord[] entries = new PlaceRecord[favorites.length];
					for(int i=0; i<favorites.length; i++){
						entries[i] = (PlaceRecord)favorites[i].value;
					 }
					saveFavorites(entries,true);
				 }
				 favoriteVersion = 2;
				 saveFavoriteVersion();
			 }
			return favorites;
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized TextRecord[] loadReports()
	{
		if(reportStore == null){
			reportStore = new StoreBox("reportManager");
		}
		
		return loadReportItems(reportStore, AppStorage.typeReport);
	}
	
	

	public synchronized SessionCache loadHistory()
	{
		if (historyStore == null) {
			historyStore = new StoreBox("history");
		}
		SessionCache history = MainScreenManager.getInstance().game.placesHolder;
		
		// With the flag set, history is the keyed "history" entry written by saveHistory. Without
		// it, history is read as a plain typeHistory record. setLoading runs before that read.
		if(mainStore.hasRecord(typeHistoryFlag)){
			 byte[][] bytes;
			 if(((bytes = historyStore.readEntries(AppStorage.typeHistory, new String[]{"history"})) != null)
					 && bytes.length > 0 && bytes[0] != null){
				 history.setBytes(bytes[0]);
				 history.reloadCurrent();
			 }
		
		}else{
			 history.setLoading();
			 historyStore.readRecord(AppStorage.typeHistory, history);
		}
		return history;
	}
	
	/**
	 * The result lines up with the entries read, holding null where an entry is missing. It is
	 * null when nothing at all is read.
	 */
	public synchronized WaypointList[] loadHistoryEntries(String[] entryKeys){
		WaypointList[] lists = null;
		byte[][] bytes = null;
		if (historyStore == null) {
			historyStore = new StoreBox("history");
		}
		if((bytes = historyStore.readEntries(AppStorage.typeHistory, entryKeys)) != null 
				&& bytes.length > 0){
			lists = new WaypointList[bytes.length];
			for(int i=0; i<bytes.length; i++){
				if(bytes[i] != null){
					lists[i] = new WaypointList();
					lists[i].setBytes(bytes[i]);
				}
			}
		}
		return lists;
	}
	
	/**
	 * A null array writes nothing and still counts as success. The return value is always true,
	 * whatever the write did.
	 */
	private static boolean storeRecords(StoreBox storeBox, ByteSerializable[] records, Integer recType, boolean overwrite)
	{
		if (records == null) { //null means empty
			return true;
		}
		if (overwrite) {
			storeBox.writeRecords(recType, records);
		} else {
			storeBox.appendRecords(recType, records);
		}
		return true;
	}
	
	/**
	 * Returns null when there are no records. A record that fails to parse leaves a null slot
	 * instead of aborting the load.
	 */
	private static TreeNode[] loadFavoriteItems(StoreBox storeBox, Integer recType)
	{
		Vector databytes;
		
		if ((databytes = storeBox.readRecords(recType)) == null || databytes.size() == 0) {
			return null;
		}
		TreeNode[] entries = new TreeNode[databytes.size()];
		for(int i=0; i<entries.length; i++){
			try {
				byte[] bytes = (byte[])databytes.elementAt(i);
				PlaceRecord data = new ForecastItem();
				data.setBytes(bytes);
				entries[i] = new TreeNode(data.getLabel(), data);
			} catch (Exception e) {}
		}
		return entries;
	}

	/**
	 * Returns null when there are no records. If the read itself throws, whatever array exists at
	 * that point is returned, which is empty if the failure came first.
	 */
	private static TextRecord[] loadReportItems(StoreBox storeBox, Integer recType)
	{
		TextRecord[] reports = new TextRecord[0];
		
		Vector databytes;
		try {
	
			if ((databytes = storeBox.readRecords(recType)) == null || databytes.size() == 0) {
				return null;
			}
			reports = new TextRecord[databytes.size()];
			for(int i=0; i<reports.length; i++){
				try {
					byte[] bytes = (byte[])databytes.elementAt(i);
					TextRecord data = new TextRecord();
					data.setBytes(bytes);
					reports[i] = data;
				} catch (Exception e) {}
			}
		
		} catch(Throwable e) {
			e.printStackTrace();
		}
		return reports;
	}

	
	/**
	 * Returns the text of the first dictionary record, or null when there is none.
	 */
	public synchronized String getDictionaryWord()
	{
		String[] recs = null;
		
		Vector databytes = null;
		if ((databytes = dictStore.readRecords(AppStorage.typeDict)) != null && databytes.size() > 0) {
			recs = new String[databytes.size()];
			for(int i=0; i<databytes.size(); i++){
				TextRecord rec = new TextRecord();
				rec.setBytes((byte[])databytes.elementAt(0));
				recs[i] = rec.text;
			}
		}
		return (recs != null) ? recs[0] : null;
	}
	
	public synchronized void setDictionaryWord(String word)
	{
		// The store is reopened on every call, and the word overwrites the typeDict record.
		dictStore = new StoreBox("dict");
		
		ByteSerializable[] recs = new ByteSerializable[1];
		recs[0] = new TextRecord(word);
		
		dictStore.writeRecords(AppStorage.typeDict, recs);
	}
	
	public synchronized static void deleteDictionaryStore(){ 
		try{
			javax.microedition.rms.RecordStore.deleteRecordStore("amaze_store" + "dict");
		}catch (Exception e){}
	}
	
	/**
	 * Returns the text of the first premium record, or null when there is none.
	 */
	public synchronized String loadPremium() {
		if(premiumStore == null){
			premiumStore = new StoreBox("premium");
		}
		String[] recs = null;
		Vector databytes = null;
		if ((databytes = premiumStore.readRecords(AppStorage.typePremium)) != null && databytes.size() > 0) {
			recs = new String[databytes.size()];
			for (int i = 0; i < databytes.size(); i++) {
				TextRecord rec = new TextRecord();
				rec.setBytes((byte[]) databytes.elementAt(0));
				recs[i] = rec.text;
			}
		}
		return (recs != null) ? recs[0] : null;
	}
	
	public synchronized void setPremium(String str){
		premiumStore = new StoreBox("premium");
		
		ByteSerializable[] recs = new ByteSerializable[1];
		recs[0] = new TextRecord(str);
		
		premiumStore.writeRecords(AppStorage.typePremium, recs);
	}

	public synchronized Location loadSettings() 
	{
		return (Location)mainStore.readRecord(AppStorage.typeSettings, new Location());
	}
	
	public synchronized void saveSettings(Location settings)
	{
		mainStore.writeRecords(AppStorage.typeSettings, new ByteSerializable[]{settings});
	}
	
	public synchronized PageSet ensureProfile(PageSet profile)
	{
		if (profile == null) {
			profile = new PageSet(MainScreenManager.getInstance().game);
		}
		mainStore.readRecord(AppStorage.typeProfile, profile);
		return profile;
	}
	
	public synchronized void saveProfile(PageSet profile)
	{
		storeRecords(mainStore, new ByteSerializable[]{profile}, AppStorage.typeProfile, true);
	}
	
	public synchronized SettingsData loadStatistics()
	{
		SettingsData stats = new SettingsData();
		mainStore.readRecord(AppStorage.typeStatistics, stats);
		return stats;
	}
	
	public synchronized void saveStatistics(SettingsData stats)
	{
		storeRecords(mainStore, new ByteSerializable[]{stats}, AppStorage.typeStatistics, true);
	}
	
	/**
	 * "20" gives "21". A value that is not a number comes back unchanged.
	 */
	private static String incrementNumber(String value){
		try{
			int curr = Integer.parseInt(value);
			curr++;
			return String.valueOf(curr);
		}catch(Exception ex){
			return value;
		}
	}
	
	/**
	 * New pages go into the last page store. When that write returns false, the store counts as
	 * full and the page goes into the next numbered store, so with stores 20 and 21 it goes to 22.
	 */
	public synchronized void addPage(String key, byte[] data){
		if(pageStores == null) loadPageStores();
		if(pageStores.size() == 0){
			try{
				StoreBox store = new StoreBox(pageStoreIndex);
				String[] metadata = new String[1];
				metadata[0] = key;
				ByteSerializable[] imageRecords = new ByteSerializable[1];
				imageRecords[0] = new ImageRecord(key, data);
				store.writeEntries(AppStorage.typePages, metadata, imageRecords);
				pageStores.addElement(store);
			}catch(Exception ex){
			}
		}else{
			boolean result = false;
			StoreBox currentStore = (StoreBox)pageStores.lastElement();
			String[] metadata = new String[1];
			metadata[0] = key;
			ByteSerializable[] imageRecords = new ByteSerializable[1];
			imageRecords[0] = new ImageRecord(key, data);
			result = currentStore.writeEntries(AppStorage.typePages, metadata, imageRecords);
			if(!result){
				//current store is full, continue in a new one
				try{
					pageStoreIndex = incrementNumber(pageStoreIndex);
					StoreBox store = new StoreBox(pageStoreIndex);
					store.writeEntries(AppStorage.typePages, metadata, imageRecords);
					pageStores.addElement(store);
				}catch(Exception ex){
				}
			}
		}
		// The current index is always saved, so loadPageStores can reopen the whole range next
		// time.
		TextRecord indexRec = new TextRecord(String.valueOf(pageStoreIndex));
		mainStore.writeRecords(AppStorage.typePages, new ByteSerializable[]{indexRec});
	}

	public synchronized boolean addSponsorImage(String key, byte[] data){
		
		boolean result = false;
		
		try{
			if(sponsorStore == null){
				sponsorStore = new StoreBox("sponsor");
			}
			String[] metadata = new String[1];
			metadata[0] = key;
			ByteSerializable[] imageRecords = new ByteSerializable[1];
			imageRecords[0] = new ImageRecord(key, data);
			result = sponsorStore.writeEntries(AppStorage.typeSponsor, metadata, imageRecords);
		}catch(Exception ex){
			result = false;
		}
		return result;
	}
	
	public synchronized Image loadSponsorImage(String key){		
		byte[] byteRecord = null;
		ImageRecord imageRecord = null;
		if(sponsorStore == null){
			sponsorStore = new StoreBox("sponsor");
		}
		try{
			if ( ( byteRecord = sponsorStore.readEntry(typeSponsor, key) ) == null) {
				return null;
			}
			imageRecord = new ImageRecord();
			imageRecord.setBytes(byteRecord);
			return imageRecord.image;
		}catch(Exception ex){}
		return null;
	}
	
	public synchronized Image loadSponsorPortrait(){
		byte[] byteRecord = null;
		ImageRecord imageRecord = null;
		if(sponsorStore == null){
			sponsorStore = new StoreBox("sponsor");
		}
		
		try {
			// A screen taller than it is wide gets the portrait image. Otherwise it gets the
			// landscape one.
			if(MainScreenManager.getScreenWidth()<MainScreenManager.getScreenHeight()){
				byteRecord = sponsorStore.readEntry(typeSponsor, "sponsorship_portrait.png");
			} else {
				byteRecord = sponsorStore.readEntry(typeSponsor, "sponsorship_landscape.png");
			}
			
			if (byteRecord == null) {
				return null;
			}
			imageRecord = new ImageRecord();
			imageRecord.setBytes(byteRecord);
			return imageRecord.image;
		}catch(Exception ex){}
		return null;
	}
	
	/**
	 * Stores are searched in ascending order, so the first store holding the key wins.
	 */
	public synchronized Image loadPageImage(String key)
	{
		if(pageStores == null) loadPageStores();
		byte[] byteRecord = null;
		ImageRecord imageRecord = null;
		try{
			int pageStorecount = pageStores.size();
			for(int i=0; i<pageStorecount; i++){
				StoreBox store = (StoreBox)pageStores.elementAt(i);
				if( ( byteRecord = store.readEntry(typePages, key) ) != null){
					imageRecord = new ImageRecord();
					imageRecord.setBytes(byteRecord);
					return imageRecord.image;
				}
			}
		}catch(Exception ex){}
		return null;
	}
	
	/**
	 * Does nothing until the page stores have been loaded. With three open stores, it deletes
	 * amaze_store20, amaze_store21 and amaze_store22, then restarts numbering at 20.
	 */
	public synchronized void clearPages(){
		if(pageStores == null) return;
		int initialIndex = Integer.parseInt("20");
		for(int i=0; i<pageStores.size(); i++){
			try {
				 RecordStore.deleteRecordStore("amaze_store"+initialIndex);
				 initialIndex++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(pageStores != null) pageStores.removeAllElements();
		pageStoreIndex = "20";
	}
	
	/**
	 * Audio stores are numbered from 1. The store index is written to the main store before the
	 * entry, so the new store is in the range loadAudioStores reopens.
	 */
	public synchronized void addAudio(String key, ByteSerializable audio)
	{
		if(audioStores == null) loadAudioStores();
		if(audioStores.size() == 0){
			try{
				StoreBox store = new StoreBox(audioStoreIndex);
				mainStore.writeRecords(AppStorage.typeStoreCount, 
						new ByteSerializable[]{new TextRecord(String.valueOf(audioStoreIndex))});
				
				String[] audioKeys = new String[1];
				audioKeys[0] = key;
							
				store.writeEntries(AppStorage.typeStoreCount, audioKeys, new ByteSerializable[]{audio});
				audioStores.addElement(store);
			}catch(Exception ex){}
		}else{
			boolean result = false;
			StoreBox currentStore = (StoreBox)audioStores.lastElement();
			
			String[] audioKeys = new String[1];
			audioKeys[0] = key;
						
			result = currentStore.writeEntries(AppStorage.typeStoreCount, audioKeys, new ByteSerializable[]{audio});
			// A false result means the last store is full, so the entry goes into the next
			// numbered store.
			if(!result){
				try{
					audioStoreIndex = incrementNumber(audioStoreIndex);
					mainStore.writeRecords(AppStorage.typeStoreCount, 
							new ByteSerializable[]{new TextRecord(String.valueOf(audioStoreIndex))});
					StoreBox store = new StoreBox(audioStoreIndex);
					store.writeEntries(AppStorage.typeStoreCount, audioKeys, new ByteSerializable[]{audio});
					audioStores.addElement(store);
				}catch(Exception ex){}
			}
		}
	}
	
	
	public synchronized byte[] loadAudio(String key)
	{
		if(key == "sponsor_audio"){
			return loadSponsorAudio();
		}
		if (audioStores == null) loadAudioStores();
		byte[] byteRecord = null;
		ByteHolder audio = null;
		try{
			int audioStorecount = audioStores.size();
			for(int i=0; i<audioStorecount; i++){
				StoreBox store = (StoreBox)audioStores.elementAt(i);
				 if((byteRecord = store.readEntry(AppStorage.typeStoreCount,key)) != null) {
					audio = new ByteHolder();
					audio.data = byteRecord;
					return audio.data;
				}
			}
		}catch(Exception ex){}
		return null;
	}
	
	/**
	 * The result lines up with keys and holds null for keys that are not found. A lone
	 * "sponsor_audio" key is read from the sponsor audio store instead.
	 */
	public synchronized byte[][] loadAudios(String[] keys)
	{
		if(keys.length == 1 && keys[0].equals("sponsor_audio")){
			return new byte[][]{loadSponsorAudio()};
		}
		if (audioStores == null) loadAudioStores();
		byte[] byteRecord = null;
		ByteHolder audio = null;
		try{
			int audioStorecount = audioStores.size();
			byte[][] bytes = new byte[keys.length][];
			for(int j=0; j<keys.length; j++){
				for(int i=0; i<audioStorecount; i++){
					StoreBox store = (StoreBox)audioStores.elementAt(i);
					 if((byteRecord = store.readEntry(AppStorage.typeStoreCount,keys[j])) != null) {
						audio = new ByteHolder();
						audio.data = byteRecord;
						bytes[j] = audio.data;
						// Ends the store loop at the first hit, so the lowest-numbered store
						// holding the key wins.
						i = audioStorecount;
					}
				}
			}
			return bytes;
		}catch(Exception ex){
			return null;
		}
	}
	
	/**
	 * A saved index of -1, or one that cannot be read, means no audio stores exist. That case only
	 * writes "-1" and drops the cached list. Otherwise, with a saved index of 3, it deletes
	 * amaze_store1 to amaze_store3 and resets the index to "1".
	 */
	public synchronized void clearAudio()
	{
		TextRecord indexRec = new TextRecord();
		mainStore.readRecord(AppStorage.typeStoreCount, indexRec);
		int currentValue = 0;
		try{
			currentValue = Integer.parseInt(indexRec.text);
			if(currentValue == -1) currentValue = 0;
		}catch(Exception ex){}
		
		if(currentValue == 0){
			if(audioStores != null) audioStores = null;
			mainStore.writeRecords(AppStorage.typeStoreCount, 
					new ByteSerializable[]{new TextRecord(String.valueOf("-1"))});
			return;
		}
		int initialIndex = Integer.parseInt("1");
		for(int i=initialIndex; i<=currentValue; i++){
			try {
				 RecordStore.deleteRecordStore("amaze_store"+i);
			} catch (Throwable e) {
			}
		}
		if(audioStores != null) audioStores = null;
		audioStoreIndex = "1";
		mainStore.writeRecords(AppStorage.typeStoreCount, 
				new ByteSerializable[]{new TextRecord(String.valueOf(audioStoreIndex))});
	}
	
	public synchronized void deleteBrandStore(){
		try {
			 RecordStore.deleteRecordStore("amaze_store"+"sponsor");
			 sponsorStore = null;
		} catch (Exception e) {}
	}
	
	public synchronized void deleteFavoriteStore(){
		try {
			 RecordStore.deleteRecordStore("amaze_store"+"favorite");
			 favoriteStore = null;
		} catch (Exception e) {}
	}
	
	public synchronized static void deleteReportStore(){
		try{
			javax.microedition.rms.RecordStore.deleteRecordStore("amaze_store" + "reportManager");
			getInstance().reportStore = null;
		} catch (Exception e) {}
	}
	
	public synchronized void deleteHistoryStore(){
		try {
			 RecordStore.deleteRecordStore("amaze_store"+"history");
			 historyStore = null;
		} catch (Exception e) {}
	}
	
	public synchronized static void deleteMapStore(){
		try{
			RecordStore.deleteRecordStore("amaze_store" + "main");
		} catch (Exception e){}
	}
	
	public synchronized TreeNode[] loadFavoriteHistory(){
		if(favoriteHistoryStore == null){
			favoriteHistoryStore = new StoreBox("favoriteHistory");
		}
		
		try {
			if (mainStore.hasRecord(typeFavoriteHistorySetting)) {
				try {
					PackedInt intRecord = new PackedInt();
					mainStore.readRecord(typeFavoriteHistorySetting, intRecord);
					favoriteHistoryVersion = intRecord.getValue();
				} catch (Exception e) {}
			}else{
				favoriteHistoryVersion = 0;
			}
			
			TreeNode[] favorites = loadFavoriteItems(favoriteHistoryStore, typeFavoriteHistory);
			
			 if(favoriteHistoryVersion < 2 ){
				 if(favorites != null){ 
					PlaceRecord[] entries = new PlaceRecord[favorites.length];
					for(int i=0; i<favorites.length; i++){
						entries[i] = (PlaceRecord)favorites[i].value;
					 }
					saveFavoriteHistory(entries,true);
				 }
				 favoriteHistoryVersion = 2;
				 saveFavoriteHistoryVersion();
			 }
			 
		
			return favorites;
		} catch (Exception e) {
			return null;
		}
		
	}
	
	public synchronized boolean saveFavoriteHistory(PlaceRecord[] favoriteHistory, boolean reset){
		if(favoriteHistoryStore == null){
			favoriteHistoryStore = new StoreBox("favoriteHistory");
		}
		
		return storeRecords(favoriteHistoryStore, favoriteHistory, AppStorage.typeFavoriteHistory, reset);
	}
	
	/**
	 * Deletes every record store whose name does not start with "amaze_store". A store that fails
	 * to delete is skipped.
	 */
	public static void deleteNonAmazeStores() {
		String[] recordStores = RecordStore.listRecordStores();
		
		if( recordStores != null ) {
			for (int i = 0; i < recordStores.length; i++) {
				try {
					if( !recordStores[i].startsWith("amaze_store")) {
						RecordStore.deleteRecordStore(recordStores[i]);
					}
				} catch (Exception e) {}
			}
		}
	}
}
