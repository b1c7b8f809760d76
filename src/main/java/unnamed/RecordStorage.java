package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * class for storing any Storable object persistent using the Java Record Store.
 * <p>
 * {@link Storable}
 */
public final class RecordStorage implements RecordKeys {
	
	/**
	 * Name of the record store
	 */
	private String storeName = "amaze_store";

    /**
     * Hashtable contains all of the currently stored record ids (Integer) for
     * each record store type (Integer). A type marked as 0 means that there is
     * not an entry for that record type.
     */
    private Hashtable recordIds;
	
     /**
      * One table per record type, each holding the names and record ids of
      * the items stored in the record store.
      */
     private RecordTable[] caches;
	
    /**
     * Creates a new RecordStorage instance with the given storage name.
     * @param n a <code>String</code> containing the store's name.
     */
    public RecordStorage(String n) {
        setStoreName(n);
    }

    /**
     * Loads the index record. The index record contains an entry for every
     * conceivable RecordKeys type, so we know exactly which types should be
     * added.
     */
    private void loadIndex(){
        recordIds = new Hashtable();
        // caches and recordIds are reset whenever the store name changes. Every type starts at id
        // 0, meaning no record yet.
        caches = new RecordTable[NAMES.length];
        
        for (int i = 0; i < NAMES.length; i++){
            recordIds.put(new Integer(i), new Integer(0));
        }

        byte[] indexBytes;
        // Type 0 is pinned to record id 1, assuming INDEX is type 0, so the index is always looked
        // up in the first record of the store.
        recordIds.put(new Integer(0), new Integer(1));
        
        indexBytes = readRecord(INDEX);

        // If there is no index record, it is created by saving the all-empty table now.
        if (indexBytes == null){
        	saveIndex();
        	return;
        }

        LlpReader reader = new LlpReader(indexBytes);
        while(reader.hasMore()){
            try{
                // Each entry is a pair of type and record id. An entry that fails to parse is
                // logged and skipped, and the loop continues.
                Integer key = new Integer(reader.readInt());
                Integer val = new Integer(reader.readInt());

                // Store the record id for this type
                recordIds.put(key, val);
            }catch(FieldFormatException ex){
                ex.printStackTrace();
            }catch(DecodeException dex){
                dex.printStackTrace();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Basic Data Handling
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Updates the store name and reloads the index
     * 
     * @param n new name of the store
     */
    private synchronized void setStoreName(String n) {
    	// The given name is appended to the fixed prefix, so each store name is the prefix
    	// followed by n.
    	n = "amaze_store" + n;
        storeName = n;
        loadIndex();
    }

    /**
     * Get the data stored in the RecordStore for the given key.
     * @param k an <code>Integer</code> used as a key for the type of record.
     * @return <code>Vector</code> contains the data associated with <code>k</code>.
     */
    public final synchronized Vector getAll(Integer k){
        int retrieved = 0;
        
        Vector out = new Vector();
        
        byte[] data = readRecord(k);
        
        if(data == null)
        {
            return out;
        }
        
        while(retrieved < data.length){
            // Get the current length of the record we are reading from
            int recLen = bytesToInt(data, retrieved);

            // Set up a buffer for the record we are reading from
            byte[] recBuf = new byte[recLen];
            retrieved += 4;
            System.arraycopy(data, retrieved, recBuf, 0, recLen);
            
            // Add the retrieved record to our output
            out.addElement(recBuf);
            
            retrieved += recLen;
        }
        return out;
    }
    
    /**
     * Checks if a record exists for the given type.
     * @param k a <code>Integer</code> containing the record type key.
     * @return <code>boolean</code> returns whether a record exists for the type.
     */
    public final synchronized boolean hasRecord(Integer k){
        // The type must exist in recordIds; an unknown key causes a NullPointerException on
        // intValue.
        int index = ((Integer)recordIds.get(k)).intValue();
        
        if (index == 0){
            return false;
        }
        
        return true;
    }

    /**
     * Read the data for this key into the given Storable object and return
     * it.
     * 
     * @param k Key of the record to read into
     * @param s Storable whose fields should be filled from the record
     * @return filled in Storable object, or null if the record didn't exist
     */
    public final synchronized Storable readInto(Integer k, Storable s) {

    	byte[] data = readRecord(k);
    	
    	if(data != null) {
    		// Only the first length-prefixed element is read; any later elements are ignored.
    		int recLen = bytesToInt(data, 0);
    		byte[] recBuf = new byte[recLen];
    		System.arraycopy(data, 4, recBuf, 0, recLen);

    		s.deserialize(recBuf);
    		
    		return s;
    	}
    	
    	return null;
    }

    /**
     * Looks up the given key and returns the associated bytes, or null if this
     * isn't a record
     * 
     * @param k Key of the record to read
     * @return Record with the given key, or null if it doesn't exist
     */
    private byte[] readRecord(Integer k) {
        byte[] data = null;
        RecordStore recordStore = null;

        try{
            // The id must be positive to read. A negative id counts as set for writing but is
            // never read here.
            int index = ((Integer)recordIds.get(k)).intValue();

            // The store is opened with create set to true, so reading an absent store creates it.
            if(index > 0){

                // Open the record store and read the record.
                recordStore = RecordStore.openRecordStore(storeName, true);
                data = recordStore.getRecord(index);
            }
        }catch(Exception ex){
            // Any failure, including an unknown key or a bad id, leaves data as null; callers
            // treat that the same as "no record".
            Logger.warn(this, "Record Id was incorrect for type " + k.toString());
        }finally{
            try{
                if (recordStore != null){
                    recordStore.closeRecordStore();
                }
            }catch(RecordStoreNotOpenException rsnoex){
                Logger.error(this, "Unable to get data for type " + NAMES[k.intValue()], rsnoex);
            }catch(RecordStoreException rsex){
                Logger.error(this, "Unable to get data for type " + NAMES[k.intValue()], rsex);
            }
        }
        
        return data;
    }

    /**
     * Completely replace existing records with Storable elements formed from data
     * in the given array
     * @param k the key to save elements as.
     * @param elements data to be stored with key <code>k</code>.
     */
    public final synchronized void setAll(Integer k, Storable[] elements) {
    	// Get the length of the recordLength bytes and the record length bytes
    	byte[][] b = new byte[elements.length][];
    	int len = 0;
    	for(int i=0; i<elements.length; i++) {
    		// Each element is framed as a 4-byte length plus its bytes; for example, a 10-byte
    		// element takes 14 bytes.
    		byte[] eBytes = (byte[])elements[i].serialize();
    		b[i] = new byte[eBytes.length+4];
    		len += 4 + eBytes.length;
    		
    		System.arraycopy(intToBytes(eBytes.length), 0, b[i], 0, 4);
    		System.arraycopy(eBytes, 0, b[i], 4, eBytes.length);
    	}
    	
    	byte[] elementBytes = new byte[len];
    	int index = 0;
    	for(int i=0; i<elements.length; i++) {
    		System.arraycopy(b[i],  0, elementBytes, index, b[i].length);
    		index += b[i].length;
    	}
    	
    	writeRecord(k, elementBytes);
    }

    /**
     * Append elements onto the end of the existing record at the given key.
     * Assumes Storables have appropriate serialize() methods.
     * @param k the key to save elements as.
     * @param elements data to be stored with key <code>k</code>.
     */
    public final synchronized void append2(Integer k, Storable[] elements) {
    	
    	byte[][] b = new byte[elements.length][];
    	int len = 0;
    	for(int i=0; i<elements.length; i++) {
    		byte[] eBytes = (byte[])elements[i].serialize();
    		b[i] = new byte[eBytes.length+4];
    		len += 4 + eBytes.length;
    		
    		System.arraycopy(intToBytes(eBytes.length), 0, b[i], 0, 4);
    		System.arraycopy(eBytes, 0, b[i], 4, eBytes.length);
    	}

    	// The existing bytes are kept first and the new framed elements are added after them; a
    	// missing record counts as empty.
    	byte[] origRec = readRecord(k);
    	if(origRec == null) {
    		origRec = new byte[0];
    	}

    	byte[] elementBytes = new byte[len + origRec.length];
    	int index = origRec.length;
    	System.arraycopy(origRec,  0, elementBytes, 0, origRec.length);
    	for(int i=0; i<elements.length; i++) {
    		System.arraycopy(b[i],  0, elementBytes, index, b[i].length);
    		index += b[i].length;
    	}

    	writeRecord(k, elementBytes);
    }

    /**
     * Writes the given key and data into the Java record store.
     * 
     * @param k the key to save elements as.
     * @param data data to be stored with key <code>k</code>.
     */
    private synchronized void writeRecord(Integer k, byte[] data) {
        RecordStore recordStore = null;

        try{
            recordStore = RecordStore.openRecordStore(storeName, true);
            try{
                int index = ((Integer)recordIds.get(k)).intValue();
                
                // A nonzero id means a record already exists for this type
                if(index != 0){
                	
                	// A negative id is stored back as positive and the index
                	// is saved again
                	if(index < 0){
                		// A negative id is made positive and the index is saved again so the index
                		// matches the id. The INDEX key itself is excluded from that save, which
                		// avoids recursion.
                		index = Math.abs(index);
                		recordIds.put(k, new Integer(index));
                		
                		if (k.intValue() != INDEX.intValue()){
                			saveIndex();
                		}
                	}

                	recordStore.setRecord(index, data, 0, data.length);
                } else {                
	                // This is the first write for the type: the new id is stored in memory, and
	                // the finally block saves it to the index.
	                int aRetVal = recordStore.addRecord(data, 0, data.length);
	                recordIds.put(k, new Integer(aRetVal));
                }
            }catch(InvalidRecordIDException ex){
                Logger.warn(this, "Record Id was incorrect for type " + NAMES[k.intValue()]);
                
                // If the stored id is stale, a new record is added and its id is remembered
                // instead of failing the write.
                int aRetVal = recordStore.addRecord(data, 0, data.length);
                recordIds.put(k, new Integer(aRetVal));

            }
        }catch(Exception ex){
            Logger.error(this, "Unable to save data for type " + NAMES[k.intValue()], ex);
        }finally{
            try{
                if (recordStore != null){
                    if (k.intValue() != INDEX.intValue()){
                        // Every non-index write saves the index again before closing. saveIndex
                        // writes INDEX, which skips this step, so the recursion stops there.
                        saveIndex();
                    }
                    recordStore.closeRecordStore();
                }
            }catch(RecordStoreNotOpenException rsnoex){
                Logger.error(this, "Unable to save data for type " + NAMES[k.intValue()], rsnoex);
            }catch(RecordStoreException rsex){
                Logger.error(this, "Unable to save data for type " + NAMES[k.intValue()], rsex);
            }
        }
    }

    /**
     * Saves the index to the record store.
     */
    private synchronized void saveIndex() {
        String indexStr = "";
        for (int i = 0; i < NAMES.length; i++){
            // The index is text of the form "type#id#" for every type; for example, "0#1#1#0#"
            // means type 0 is in record 1 and type 1 is unset.
            indexStr = indexStr + i + "#" + ((Integer)recordIds.get(new Integer(i))).intValue() + "#";
        }
        writeRecord(INDEX, indexStr.getBytes());
    }

    /**
     * Convert an int to it's byte array representation.
     * @param i <code>int</code> to be converted.
     * @return <code>byte[]</code> containing the representation.
     */
    private static byte[] intToBytes(int i) {
        byte[] ret = new byte[4];

        // Big-endian: the most significant byte comes first, matching bytesToInt.
        ret[0] = (byte)((i >> 24) & 0xFF);
        ret[1] = (byte)((i >> 16) & 0xFF);
        ret[2] = (byte)((i >> 8) & 0xFF);
        ret[3] = (byte)(i & 0xFF);

        return ret;
    }

    /**
     * Convert an byte array to it's int representation. The offset is so the
     * method can be used to convert multiple int's that have been converted to
     * bytes placed in order.
     * @param b <code>byte[]<code> a byte array containing the representation.
     * @param offset <code>int<code> the offset of the index into the array.
     * @return <code>int</code> an integer representation of the byte array.
     */
    private synchronized static int bytesToInt(byte[] b, int offset) {
        int ret = 0;
        for (int i = 0; i < 4; i++){
            // The offset plus 3 must be within the array. Masking with 0xFF stops sign extension,
            // so byte 0x80 counts as 128.
            ret += ((b[i+offset]) & 0xFF) << (8 * (3 - i));
        }

        return ret;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //  Query Type Methods
    ///////////////////////////////////////////////////////////////////////////
    

    /**
     * Returns the record associated with the type and name
     * @param k the type of record requested
     * @param name the name to search for (must be exact)
     * @return the record, or null if it does not exist
     */
    public final synchronized byte[] getByName(Integer k, String name) {
    	byte[] d = null;
    	RecordStore store = null;
        // In name mode, a type's own record holds a serialized RecordTable that maps names to the
        // ids of separate records, one per name.
        RecordTable cache = caches[k.intValue()];
        
        // Create this cache if necessary (they may not have called it at all)
        if(cache == null){
            byte[] serialized;
            
            // Open the state record
            if((serialized = readRecord(k)) == null){
                         
                // If the type has no table record, there are no named entries, so null is returned
                // instead of caching an empty table.
                return null;
            } else {
            	// Load the cache from that
                cache = new RecordTable();
                caches[k.intValue()] = cache;
                
                cache.deserialize(serialized);
            }
        }
        
        if(cache.contains(name)){
            try {
                RecordId id = (RecordId)cache.getId(name);
                store = RecordStore.openRecordStore(storeName, true);
                d = store.getRecord(id.getId());
            } catch (Exception ex) {
                Logger.error(this, "In get(Integer, String): Unable to get data for " +
                                   "type " + NAMES[k.intValue()] + " with name == " + name,
                                   ex);
            } finally {
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (Exception e) {
                    Logger.warn(this,
                           "In get(Integer, String): can't close record store");
                }
            }
        }
        return d;
    }

    /**
     * Get an array of data with the associated record type and names.
     * @param k Key of the record to read
     * @param names <code>String[]</code> names of the data entries to retrieve.
     * @return Record reads, of same length as name query list, or null if no records of that type exist
     */
    public final synchronized byte[][] getByNames(Integer k, String[] names) {
    	// A null or empty name list returns null, the same as an unknown type.
    	if(names == null || names.length < 1){
            return null;
        }
    	byte[][] d = null;
    	RecordStore store = null;
        RecordTable cache = caches[k.intValue()];
        
        // Create this cache if necessary (they may not have called it at all)
        if(cache == null){
            byte[] serialized;
            
            // Open the state record
            if((serialized = readRecord(k)) == null){
                         
                return null;
            } else {
            	// Load the cache from that
                cache = new RecordTable();
                caches[k.intValue()] = cache;
                
                cache.deserialize(serialized);
            }
        }
        
        int i = 0;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // Names that are not in the table leave a null slot, so the result still matches names
            // index for index.
            d = new byte[names.length][];
            
            for(; i<names.length; i++) {
            	if(cache.contains(names[i]))
            	{
            		RecordId id = (RecordId)cache.getId(names[i]);
            		d[i] = store.getRecord(id.getId());
            	}            	
            }
        } catch (Exception ex) {
            // A failure partway through returns the partial array, with later slots left null.
            Logger.error(this, "In get(Integer, String): Unable to get data for " +
                               "type " + NAMES[k.intValue()] + " with name == " + names[i],
                               ex);
        } finally {
        	try {
                if (store != null) {
                	store.closeRecordStore();
                }
            } catch (Exception e) {
                Logger.warn(this,
                       "In get(Integer, String): can't close record store");
            }
        }
        
        return d;
    }

    /**
     * Save multiple values, each with their respective text descriptions
     * @param k the type of key to use
     * @param names Description text to save with each corresponding data entry
     * @param items Data to save with each corresponding description
     * @return false if the record store was full for any item
     */
    public final synchronized boolean putByNames(Integer k, String[]names, Storable[] items) {
    	RecordStore store = null;
    	RecordTable cache;
    	boolean allGood = true;
    	int oldVersion;
    	try {
    		// Create this cache if necessary (they may not have called it at all)
    		if((cache = caches[k.intValue()]) == null){
    			cache = new RecordTable();
    			caches[k.intValue()] = cache;
    			// The cache version is compared before and after the loop; only a change causes
    			// the table to be saved.
    			cache.version = 0;
    			
    			byte[] serialized;
    			
    			// Open the record
    			if((serialized = readRecord(k)) != null){
    				cache.deserialize(serialized);
    			}
    		}

    		oldVersion = cache.getVersion();
            store = RecordStore.openRecordStore(storeName, true);
            for(int i=0; i<names.length; i++) {
            	try {
            		byte[] data = (byte[])items[i].serialize();
            		if(cache.contains(names[i])){
            			RecordId id = (RecordId)cache.getId(names[i]);
                        // An existing name overwrites its record in place. A new name adds a
                        // record and registers its id, which should change the version.
                        store.setRecord(id.getId(), data, 0, data.length);
            		} else {
            			cache.put(names[i], new RecordId((int)store.addRecord(data, 0, data.length)));
            		}
            	} catch (RecordStoreFullException e) {
            		// Store that we were not able to store the whole thing so the caller knows
            		allGood = false;
            	} catch (Exception e) {
            		Logger.error(this, "In put(Integer, String[], Serializable[]): Unable to save data for " +
		        					   "type " + NAMES[k.intValue()] + " with name == " + names[i], e);
            	}            	
            }
            
            // If we've stored something new (that is the cacheversion has changed)
            if(cache.getVersion() != oldVersion) {
            	writeRecord(k, cache.serialize());
            }
        } catch (Exception ex) {
            Logger.error(this, "In put(Integer, String[], Serializable[]): Unable to save data for " +
			   				  	"type " + NAMES[k.intValue()], ex);
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                Logger.warn(this,
                       "In put(Integer, String[], Serializable[]): can't close record store");
            }
        }
        
        return allGood;
    }

    /**
     * Delete the data with the given record type and names. 
     * @param k the type of key to use
     * @param names The names to delete from the record store, 
     */
    public final synchronized void deleteByNames(Integer k, String[]names) {    	
    	RecordStore store = null;
    	RecordTable cache;
    	int oldVersion;
    	try {
    		// Create this cache if necessary (they may not have called it at all)
    		if ((cache = caches[k.intValue()]) == null) {
    			cache = new RecordTable();
    			caches[k.intValue()] = cache;
    			cache.version = 0;

    			byte[] serialized;

    			// Open the record
    			if ((serialized = readRecord(k)) != null) {
    				cache.deserialize(serialized);
    			}
    		}

    		oldVersion = cache.getVersion();
    		store = RecordStore.openRecordStore(storeName, true);
    		for (int i = 0; i < names.length; i++) {
    			try {
    				if (cache.contains(names[i])) {
    					RecordId id = (RecordId) cache.getId(names[i]);
    					// The record is deleted before the table entry is removed, so a failed
    					// delete keeps the name mapped.
    					store.deleteRecord(id.getId());
    					
    					// Remove that item from our cache
    					cache.remove(names[i]);
    				}
            	} catch (Exception e) {
            		Logger.error(this, "In delete(Integer, String[]): Unable to delete data for " +
		        					   "type " + NAMES[k.intValue()] + " with name == " + names[i], e);
            	}            	
            }

    		// If we've stored something new (that is the cacheversion has changed)
    		if(cache.getVersion() != oldVersion) {
    			// The table is saved after the loop, so deletions that fail mid-way still persist
    			// those that succeeded.
    			writeRecord(k, cache.serialize());
    		}
        } catch (Exception ex) {
            Logger.error(this, "In delete(Integer, String[]): Unable to delete data for " +
			   				  	"type " + NAMES[k.intValue()], ex);
        } finally {
            try {
                if (store != null) {
                	store.closeRecordStore();
                }
            } catch (Exception e) {
                Logger.warn(this,
                       "In delete(Integer, String[]): can't close record store");
            }
        }
    }
}
