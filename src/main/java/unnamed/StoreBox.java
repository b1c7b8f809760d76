package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Keeps all data in one RMS record store. recordIds maps each key number, a position in keyNames,
 * to a record id: 0 means no record yet, and a negative id is used by its absolute value and then
 * saved back.
 */
public final class StoreBox
{
    private String storeName = "amaze_store";
    private static final String[] keyNames;
    private Hashtable recordIds;
    /**
     * Per-key cache of name-to-record-id maps, loaded on first use and never reread.
     */
    private CacheMap[] entries;

    
    public StoreBox( String storeNameSuffix )
    {
        this.openStore( storeNameSuffix );
    }

    private void loadIndex() {
        recordIds = new Hashtable();
        entries = new CacheMap[keyNames.length];

        for (int i = 0; i < keyNames.length; i++) {
            recordIds.put(new Integer(i), new Integer(0));
        }
        // Key 0 defaults to record 1; every other key starts at 0, meaning no record.
        recordIds.put(new Integer(0), new Integer(1));
        // If no index record exists, the defaults are written out at once.
        byte[] bs = readRecordBytes(AppStorage.typeNone);
        if(bs == null){
            saveIndex();
        } else {
            ByteFieldReader reader = new ByteFieldReader(bs);
            // The index is read as pairs: key number, then record id.
            while (reader.hasMore()) {
                try {
                    recordIds.put(new Integer(reader.readInt()),
                            new Integer(reader.readInt()));
                } catch (DisplaySwitchException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void openStore(String suffix) {
        // Each suffix gives a separate store; suffix "2" gives "amaze_store2".
        storeName = new StringBuffer().append("amaze_store").append(suffix).toString();
        loadIndex();
    }

    /**
     * Record layout is repeated [4-byte big-endian length][payload]; each payload becomes one
     * Vector element. A missing record gives an empty Vector.
     */
    public final Vector readRecords(Integer key) {
        Vector vector = new Vector();
        byte[] bs = readRecordBytes(key);
        int i = 0;
        int j = 0;
        if(bs != null){
            for(; i < bs.length; i += j){
                j = bytesToInt(bs, i);
                byte[] bs1 = new byte[j];
                i += 4;
                System.arraycopy(bs, i, bs1, 0, j);
                vector.addElement(bs1);
            }
        }
        return vector;
    }

    public final boolean hasRecord(Integer key){
        // The key must be in recordIds, or intValue on the null result throws. Any nonzero id,
        // negative included, counts as present.
        int i = ((Integer) recordIds.get(key)).intValue();
        if(i != 0){
            return true;
        }
        return false;
    }

    /**
     * Uses only the first length-prefixed item. Returns null and leaves serializable untouched
     * when no record exists.
     */
    public final ByteSerializable readRecord(Integer key, ByteSerializable serializable) {
        byte[] bs = readRecordBytes(key);
        int i = 0;
        if(bs != null){
            i = bytesToInt(bs, 0);
            byte[] bs1 = new byte[i];
            System.arraycopy(bs, 4, bs1, 0, i);
            serializable.setBytes(bs1);
            return serializable;
        }
        return null;
    }

    /**
     * Opens and closes the store on every call; ids of 0 or below, and any read failure, give
     * null.
     */
    private byte[] readRecordBytes(Integer key) {
        byte[] bs = null;
        RecordStore recordstore = null;
        int i;
        try{
            if((i = ((Integer) recordIds.get(key)).intValue()) > 0){
                recordstore = RecordStore.openRecordStore(storeName, true);
                bs = recordstore.getRecord(i);
            }
        }
        catch(Exception e){
        }
        finally{
            try{
                if(recordstore != null){
                    recordstore.closeRecordStore();
                }
            }
            catch(RecordStoreNotOpenException e)
            {
            }
            catch(RecordStoreException e)
            {
            }
        }
        return bs;
    }

    /**
     * Replaces the record with all items, each prefixed by its length; items of 3 and 5 bytes give
     * 4+3+4+5 = 16 bytes.
     */
    public final void writeRecords(Integer key, ByteSerializable items[]) {
        int i = 0;
        byte[][] chunks = new byte[items.length][];
        for(int l = 0; l < items.length; l++){
            byte[] bs = (byte[]) items[l].getBytes2();
            chunks[l] = new byte[bs.length + 4];
            i += 4 + bs.length;
            System.arraycopy(intToBytes(bs.length), 0, chunks[l], 0, 4);
            System.arraycopy(bs, 0, chunks[l], 4, bs.length);		
        }
        
        byte[] bs1 = new byte[i];
        int j = 0;
        for(int k = 0; k < items.length; k++){
            System.arraycopy(chunks[k], 0, bs1, j, chunks[k].length);
            j += chunks[k].length;
        }
        writeRecordBytes(key, bs1);
    }

    public final void appendRecords(Integer key, ByteSerializable items[]) {
        int i = 0;
        byte[][] chunks = new byte[items.length][];
        for(int l = 0; l < items.length; l++){
            byte[] bs = (byte[]) items[l].getBytes2();
            chunks[l] = new byte[bs.length + 4];
            i += 4 + bs.length;
            System.arraycopy(intToBytes(bs.length), 0, chunks[l], 0, 4);
            System.arraycopy(bs, 0, chunks[l], 4, bs.length);
        }
        
        // Existing content stays in front and the new items follow it.
        byte[] bs1 = readRecordBytes(key);
        if(bs1 == null){
            bs1 = new byte[0];
        }
        byte[] bs2 = new byte[i + bs1.length];
        int j = bs1.length;
        System.arraycopy(bs1, 0, bs2, 0, bs1.length);
        for(int k = 0; k < items.length; k++){
            System.arraycopy(chunks[k], 0, bs2, j, chunks[k].length);
            j += chunks[k].length;
        }
        writeRecordBytes(key, bs2);
    }

    /**
     * Id 0 adds a new record and keeps its id. If the stored id no longer exists in the store, a
     * new record is added instead.
     */
    private void writeRecordBytes(Integer key, byte[] bs) {
        RecordStore recordstore = null;
        int i;
        try{
            recordstore = RecordStore.openRecordStore(storeName, true);
            try{
                if((i = ((Integer) recordIds.get(key)).intValue()) != 0){
                    // A negative id is made positive and the index saved before overwriting.
                    if(i < 0){
                        recordIds.put(key, new Integer(i = Math.abs(i)));
                        if(key.intValue() != AppStorage.typeNone.intValue()){
                            saveIndex();
                        }
                    }
                    recordstore.setRecord(i, bs, 0, bs.length);
                } else {
                    i = recordstore.addRecord(bs, 0, bs.length);
                    recordIds.put(key, new Integer(i));
                }
            }
            catch(InvalidRecordIDException e){
                i = recordstore.addRecord(bs, 0, bs.length);
                recordIds.put(key, new Integer(i));
            }
        }
        catch(Exception e){
        }
        finally{
            try{
                if(recordstore != null){
                    // The index itself is written under typeNone, so skipping it here stops
                    // saveIndex from calling itself without end. saveIndex reopens the same store
                    // before this close; each open needs its own close.
                    if(key.intValue() != AppStorage.typeNone.intValue()){
                        saveIndex();
                    }
                    recordstore.closeRecordStore();
                }
            }
            catch(RecordStoreNotOpenException e)
            {
            }
            catch(RecordStoreException e)
            {
            }
        }
    }

    // Index record format: "key#recordId#" repeated for every key
    private void saveIndex() {
        // Writes every key from 0 to keyNames.length - 1; ids 1, 0, 7 for three keys give
        // "0#1#1#0#2#7#". Keys loaded beyond that range are not saved.
        String s = "";
        for(int i = 0; i < keyNames.length; i++){
            s = new StringBuffer().append(s).append(i).append("#").append(((Integer) recordIds.get(new Integer(i))).intValue()).append("#").toString();
        }
        writeRecordBytes(AppStorage.typeNone, s.getBytes());
    }

    /**
     * Big-endian; 300 becomes 00 00 01 2C, and bytesToInt reverses it.
     */
    private static byte[] intToBytes(int i){
        byte[] bs = new byte[4];
        bs[0] = (byte) ((i >> 24) & 0xff);
        bs[1] = (byte) ((i >> 16) & 0xff);
        bs[2] = (byte) ((i >> 8) & 0xff);
        bs[3] = (byte) (i & 0xff);
        return bs;
    }

    private static int bytesToInt(byte[] bs, int offset){
        int i = 0;
        for(int i1 = 0; i1 < 4; i1++){
            i += (bs[i1 + offset] & 0xff) << ((3 - i1) * 8);
        }
        return i;
    }

    /**
     * The name map for storeId is read from that key's record on first use and cached. Returns
     * null when there is no map record, the name is unknown or the read fails.
     */
    public final byte[] readEntry( Integer storeId, String entryName ) {
        RecordStore recordstore = null;
        byte[] bs = null;
        int i = 0;
        CacheMap entryMap;
        if((entryMap = entries[ storeId ]) == null){
            byte[] bs1;
            if((bs1 = readRecordBytes(storeId)) == null){
                return null;
            }
            entryMap = new CacheMap();
            entries[ storeId ] = entryMap;
            entryMap.setBytes(bs1);
        }
        if(entryMap.containsKey(entryName)){
            try{
                i = ((PackedInt)entryMap.get(entryName)).getValue();
                recordstore = RecordStore.openRecordStore(storeName, true);
                bs = recordstore.getRecord(i);
            }
            catch(Exception e){
            }
            finally{
                try{
                    if(recordstore != null){
                        recordstore.closeRecordStore();
                    }
                }
                catch(Exception e){
                }
            }
        }
        return bs;
    }

    /**
     * Returns null for null or empty names. A slot stays null for an unknown name, and a failure
     * part way leaves later slots null.
     */
    public final byte[][] readEntries( Integer storeId, String[] entryNames ) {
        if( entryNames == null || entryNames.length < 1 )
            return null;
        RecordStore recordstore = null;
        byte[][] bs = null;
        int i = 0;
        CacheMap tempMap;
        if( (tempMap = entries[ storeId ]) == null )
        {
            byte[] bs2;
            if((bs2 = readRecordBytes(storeId)) == null){
                return null;
            }
            tempMap = new CacheMap();
            entries[ storeId ] = tempMap;
            tempMap.setBytes(bs2);
        }
        try{
            recordstore = RecordStore.openRecordStore(storeName, true);
            bs = new byte[entryNames.length][];
            for(int i1 = 0; i1 < entryNames.length; i1++){
                if(tempMap.containsKey(entryNames[i1])){
                    bs[i1] = recordstore.getRecord(((PackedInt)tempMap.get(entryNames[i1])).getValue());
                }
            }
        }
        catch(Exception e){
        }
        finally{
            try{
                if(recordstore != null){
                    recordstore.closeRecordStore();
                }
            }
            catch(Exception e){
            }
        }
        return bs;
    }

    /**
     * The parameter entries shadows the cache field, which is reached as this.entries. Known names
     * are overwritten in place; new names get new records. Returns false if any write hit a full
     * store; other failures are skipped and do not change the result.
     */
    public final boolean writeEntries( Integer storeId, String[] entryNames, ByteSerializable[] entries ) {
        RecordStore recordstore = null;
        CacheMap entryMap = null;
        boolean flag = true;
        byte[] bs = null;
        int i = 0;
        try{
            if((entryMap = (CacheMap) this.entries[storeId]) == null){
                entryMap = new CacheMap();
                this.entries[storeId] = entryMap;
                entryMap.version = 0;
                if((bs = readRecordBytes(storeId)) != null){
                    entryMap.setBytes(bs);
                }
            }
            i = entryMap.size();
            recordstore = RecordStore.openRecordStore(storeName, true);
            for(int j = 0; j < entryNames.length; j++){
                try{
                    bs = (byte[]) entries[j].getBytes2();
                    if(entryMap.containsKey(entryNames[j])){
                        recordstore.setRecord(((PackedInt)entryMap.get(entryNames[j])).getValue(), bs, 0, bs.length);
                        continue;
                    }
                    entryMap.put(entryNames[j], new PackedInt(recordstore.addRecord(bs, 0, bs.length)));
                }
                catch(RecordStoreFullException e){
                    flag = false;
                }
                catch(Exception e){
                }
            }
            // The name map is saved only when names were added; pure overwrites leave it as is.
            if(entryMap.size() != i){
                writeRecordBytes(storeId, entryMap.getBytes2());
            }
        }
        catch(Exception e){
        }
        finally{
            try{
                if(recordstore != null){
                    recordstore.closeRecordStore();
                }
            }
            catch(Exception e){
            }
        }
        return flag;
    }

    /**
     * Deletes each known name's record and drops the name; if a delete throws, the name stays. The
     * map is saved only when something was removed.
     */
    public final void deleteEntries( Integer storeId, String[] entryNames ) {
        RecordStore recordstore = null;
        CacheMap entryMap = null;
        byte[] bs = null;
        int i = 0;
        try{
            if((entryMap = (CacheMap) entries[storeId]) == null){
                entryMap = new CacheMap();
                entries[storeId] = entryMap;
                entryMap.version = 0;
                if((bs = readRecordBytes(storeId)) != null){
                    entryMap.setBytes(bs);
                }
            }
            i = entryMap.size();
            recordstore = RecordStore.openRecordStore(storeName, true);
            for(int j = 0; j < entryNames.length; j++){
                try{
                    if(entryMap.containsKey(entryNames[j])){
                        recordstore.deleteRecord(((PackedInt) entryMap.get(entryNames[j])).getValue());
                        entryMap.remove(entryNames[j]);
                    }
                }
                catch(Exception e){
                }
            }
            if(entryMap.size() != i){
                writeRecordBytes(storeId, entryMap.getBytes2());
            }
        }
        catch(Exception e){
        }
        finally{
            try{
                if(recordstore != null){
                    recordstore.closeRecordStore();
                }
            }
            catch(Exception e){
            }
        }
    }

    static 
    {
        // Position in this list is the key number stored in the index, so names must keep their
        // order and new ones go at the end. The count also sizes the entries cache.
        keyNames = UnitFormatter.splitToStrings( "StorageUsage#HISTORY#FAVORITES#HISTORY_VERSION_KEY#SOUND_CLIPS#SETTINGS#DICTIONARY#DEFAULT_COORD_KEY#SYSTEM_REGIONAL_OPTIONS_KEY#CREDENTIAL_KEY#BRAND_IMAGES_KEY#REPORT_KEY#SPONSORSHIP_KEY#WEATHER_KEY#FAVORITES_VERSION_KEY#SPONSORSHIP_SOUND_KEY#FAVORITES_HISTORY_KEY#FAVORITES_HISTORY_VERSION_KEY#PREMIUM_KEY", '#' );

    }
}
