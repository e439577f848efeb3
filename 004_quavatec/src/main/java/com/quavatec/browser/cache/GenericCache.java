package com.quavatec.browser.cache;

import com.quavatec.browser.CacheData;
import com.quavatec.browser.exceptions.InvalidCacheDataException;
import com.quavatec.browser.exceptions.InvalidCacheDimensionException;

import java.io.Serializable;
import java.util.Stack;

public abstract class GenericCache implements Serializable {
  /**
   * The size of the cache in bytes (N), strictly speaking, it is the size of the data in
   * the cache.  Unused bytes in the cache blocks are not included in this number.
   */
  protected int cacheSize;

  /**
   * The size of a fixed size block in the cache in bytes (K).
   */
  protected int cacheBlockSize;
    
  /**
   * The maximum number of cache entries allowed in the cache.
   */
  protected int maxCacheEntries;

  /**
   * The maximum amount of data for an entry that may be cached.
   */
  protected int maxCacheDataSize;
  
  /**
   * An array holding the metadata for the cache entries currently stored in the
   * cache.
   */
  protected CacheEntry[] entries;
  
  /**
   * A stack of integers holding the numbers of the free blocks in the cache.
   */
  protected Stack freeList;
  
  /**
   * A constant representing the maximum blocks to be allocated in the cache (M).
   */
  public static final int MAX_CACHE_BLOCKS = 512;

  private static String className = "GenericCache";

  /**
   * Construct an empty cache with the given size.  The internal state of the
   * object is initialized with default parameters by calling the generic constructor.
   * 
   * @param cacheSize the size of the cache in bytes
   * @exception InvalidCacheDimensionException throws this exception if any of 
   * the cache parameters are set incorrectly.
   */
  public GenericCache(
      int cacheSize) 
      throws InvalidCacheDimensionException {
      this(cacheSize, 0);
  }
  
  /**
   * Construct an empty cache with the given size.  The internal state of the
   * object is initialized with default parameters by calling the generic constructor.
   * 
   * @param cacheSize the size of the cache in bytes
   * @param cacheBlockSize the size of the cache block in bytes
   * @exception InvalidCacheDimensionException throws this exception if any of 
   * the cache parameters are set incorrectly.
   */
  public GenericCache(
        int cacheSize,
        int cacheBlockSize) 
        throws InvalidCacheDimensionException {
        this(cacheSize, cacheBlockSize, 0, 0);
  }
  
  /**
   * Construct an empty cache with the given size.  The internal state of the
   * object is initialized with the explicitly provided parameters.
   * 
   * @param cacheSize the size of the cache in bytes
   * @param cacheBlockSize the size of the cache block in bytes
   * @param maxCacheEntries the maximum number of entries allowed in the cache
   * @param maxCacheDataSize the maximum size of data for an entry in the cache
   * @exception InvalidCacheDimensionException throws this exception if any of 
   * the cache parameters are set incorrectly.
   */
  public GenericCache(
    int cacheSize, 
    int cacheBlockSize, 
    int maxCacheEntries, 
    int maxCacheDataSize) 
    throws InvalidCacheDimensionException {

    initCache(
      cacheSize, 
      cacheBlockSize, 
      maxCacheEntries, 
      maxCacheDataSize
    );
  }

  public void config( int cacheSize ) throws InvalidCacheDimensionException{
      config(cacheSize, 0);
  }

  public void config( int cacheSize, int cacheBlockSize) throws InvalidCacheDimensionException {
      config( cacheSize, cacheBlockSize, 0, 0);
  }

  public void config( int cacheSize, int cacheBlockSize, int maxCacheEntries, int maxCacheDataSize) 
      throws InvalidCacheDimensionException {
    resetCache();
    initCache( cacheSize, cacheBlockSize, maxCacheEntries, maxCacheDataSize );
  }

  public CacheData set( String url, CacheData data, long expires, boolean returnOld ) {
    if (url == null) return null;
    CacheData oldData = null;

    CacheEntry entry = findEntry(url, true);
    if (entry != null) {
      if (returnOld) {
          oldData = readData(entry);
      }
      freeBlocks(entry);
    }

    if (data != null && data.getSize() > 0 && data.getSize() <= this.maxCacheDataSize) {
      evictEntries(data, false);
      storeEntry(createEntry(url, data, expires));
    } else {
      if (data == null) return oldData;
      else if (data.getSize() <= 0) return oldData;
      else if (data.getSize() > this.maxCacheDataSize) return oldData;
    }
    return oldData;
  }

  public Stack setAndReturnEvictions( String url, CacheData data, long expires ) {
    if (url == null) return null;
    // get backup in case an entry is evicted
    Stack evicted = null;

    CacheEntry entry = findEntry(url, true);
    if (entry != null) {
      freeBlocks(entry);
    }

    if (data != null && data.getSize() > 0 && data.getSize() <= this.maxCacheDataSize) {
      evicted = evictEntries(data, true);
      storeEntry(createEntry(url, data, expires));
    } else {
      if (data == null) return evicted;
      else if (data.getSize() <= 0) return evicted;
      else if (data.getSize() > this.maxCacheDataSize) return evicted;
    }
    return evicted;
  }


  /**
   * Look up the cached data stored under the given url.  The entry stays in the cache.
   * 
   * @param url a String representing the url of the entry
   * @param updateLastAccessed when <code>true</code>, the access is recorded on the entry
   * @return the cached data, or <code>null</code> if no entry exists for the url
   */
  public CacheData get( String url, boolean updateLastAccessed ) {
    if (url == null) return null;
    CacheData d = null;
    // Lookup the entry and leave entry in the find entry.
    CacheEntry entry = findEntry(url, false);
    if (entry != null) {
      if (updateLastAccessed) entry.recordAccess();
        d = readData(entry);
    }
    return d;
  }


  public CacheData remove( String url, boolean deleteData ) {
    return set( url, null, 0L, deleteData );
  }


  public void setCacheDataTransfer( CacheDataTransfer cdt ) {
    if (cdt == null) return; 
    String url = cdt.getUrl();
    int type = cdt.getType();
    long expires = cdt.getExpiration();
    byte[] bytes = cdt.getData();
    
    CacheData d = null;
    try {
        d = new CacheData(bytes,type);
    } catch (InvalidCacheDataException e) { }
  
    CacheEntry entry = findEntry(url, true);
    if (entry != null) {
        freeBlocks(entry);
    }

    if (d != null && d.getSize() > 0 && d.getSize() <= this.maxCacheDataSize) {
        evictEntries(d, false);
        storeEntry(createEntry(url, d, expires));
    } else {
        if (d == null) return;
        else if (d.getSize() <= 0) return;
        else if (d.getSize() > this.maxCacheDataSize) return;
    }
}

  public CacheDataTransfer getCacheDataTransfer( String url ) {
    if (url == null) return null;
    CacheDataTransfer cdt = null;

    // Lookup the entry and leave entry in the find entry.
    CacheEntry entry = findEntry(url, true);
    if (entry != null) {
        CacheData d = readData(entry);
        cdt = new CacheDataTransfer(entry, d);
        // Remove entry.
        freeBlocks(entry);
    }

    return cdt;
  }
  
  public void clear(long now) {
    int n = entries.length;
    for (int i = 0; i < n; i++) {
        CacheEntry entry = entries[i];
            
        // Is the entry null.
        if (entry != null) {
            // Has the entry expired?
            if (entry.isExpired()) {
                // Remove the entry.
                freeBlocks(entry);
                entries[i] = null;
            }
        }
    }
    return;
  }

  /**
   * Get the size of the cache.
   * 
   * @return the size field.
   */
  public int getCacheSize() {
    return this.cacheSize;
  }
    
  /**
   * Get the block size of the cache.
   * 
   * @return the block size field.
   */
  public int getCacheBlockSize() {
    return this.cacheBlockSize;
  }
  
  /**
   * Get the maximum number of allowable entries in the cache.
   * 
   * @return the maximum number of cache entries field.
   */
  public int getMaxCacheEntries() {
    return this.maxCacheEntries;
  }
  
  /**
   * Get the maximum allowable size for an entry in the cache.
   * 
   * @return the maximum data size allowed to be added to the cache.
   */
  public int getMaxCacheDataSize() {
    return this.maxCacheDataSize;
  }

  public abstract void close();
  
  public static void closeAll() {
  }
  
  protected abstract void allocateStorage() throws InvalidCacheDimensionException;
  protected abstract void releaseStorage();
  protected abstract String dump();
  protected abstract void readBlock(Integer i, byte[] b, int offset, int len);
  protected abstract void writeBlock(Integer i, byte[] b, int offset, int len);
  
  private void initCache(
    int cacheSize, 
    int cacheBlockSize, 
    int maxCacheEntries, 
    int maxCacheDataSize)
    throws InvalidCacheDimensionException {
    
    // Do some clean up with the parameters.
    // Check that the cache size is valid.
    if (cacheSize <= 0) {
      throw new InvalidCacheDimensionException("invalid cache size");
    }

    // Set the cache block size.
    // If the cache block size is not set, default to 1 byte
    if (cacheBlockSize <= 0) {
      cacheBlockSize = 1;
    }
    // Check that the cache block size is not greater than the cache
    // size, default to the cache size.
    if (cacheBlockSize > cacheSize) {
      cacheBlockSize = cacheSize;
    }
    // Check that the number of cache blocks is not greater than the max
    // number of cache blocks allowed.
    int m = cacheSize / cacheBlockSize;
    if (m > MAX_CACHE_BLOCKS) {
      m = MAX_CACHE_BLOCKS;
      cacheBlockSize = cacheSize / m;
    }
    
    // adjust the cache size to be a multiple of the cache block size.
    cacheSize = m * cacheBlockSize;

    // Set the maximum cache entries.
    // If the maximum cache entries is not set, set it 
    if (maxCacheEntries <= 0) {
      maxCacheEntries = m;
    }

    if (maxCacheEntries > m) {
      maxCacheEntries = m;
    }

    // Set the maximum cache data size.
    // If the maximum cache data size is not set, set it
    if (maxCacheDataSize <= 0) {
      int n = cacheSize / 16;
      maxCacheDataSize = (n > cacheBlockSize) ? n : cacheBlockSize;

    }
    
    // adjust the maximum data size to be a multiple of the cache block size.
    maxCacheDataSize = (((maxCacheDataSize - 1) / cacheBlockSize) + 1) * cacheBlockSize;

    // Assign the values to the generic cache parameters.
    this.cacheSize = cacheSize;
    this.cacheBlockSize = cacheBlockSize;
    this.maxCacheEntries = maxCacheEntries;
    this.maxCacheDataSize = maxCacheDataSize;

    // Create the entry table and the free list.
    this.entries = new CacheEntry[this.maxCacheEntries];
    this.freeList = new Stack();

    // Initialize the free list with the appropriate block numbers.
    for (int i = 0; i < m; i++) {
      this.freeList.push(new Integer(i));
    }
    allocateStorage();
  }
  
  private void resetCache() {
    this.releaseStorage();
    // Clear the free list.
    while (!this.freeList.empty()) {
      this.freeList.pop();
    }
    this.freeList = null;
    this.entries = null;
  }

  /**
   * Find the cache entry given a url.
   * 
   * @param url a String representing the url of the cache entry
   * @return a CacheEntry instance returned if the entry was found, <code>null</code>
   * otherwise
   */
  private CacheEntry findEntry(String url, boolean removeEntry) { 
    if (url == null) return null;
    int n = this.entries.length;
    for (int i = 0; i < n; i++) {
      CacheEntry entry = this.entries[i];
        
      // Is the entry null.
      if (entry != null) {
        // Does the entry match the criteria.
        if (url.equals(entry.getUrl())) {
          // Removal requested?
          if (removeEntry) {
            // Remove the entry.
            this.entries[i] = null;
          }
          return entry;
        }
      }
    }
    return null;
  }
  
  /**
   * Read the data of a cache entry.
   * 
   * @param entry the cache entry
   * @return returns the CacheData if the read was successful, <code>null</code>
   * otherwise
   */
  private CacheData readData(CacheEntry entry) {
    if (entry == null) return null;

    int size = entry.getSize();
    int type = entry.getType();
    Integer[] blockNumList = entry.getBlockNumList();
        
    byte[] bytes = new byte[size];
    
    // read all of the blocks except the last one.
    int n = blockNumList.length;
    for (int i = 0; i < n - 1; i++) {
        readBlock(blockNumList[i], bytes, i * cacheBlockSize, cacheBlockSize);
    }

    // read the last block, which may not be complete.
    int offset1 = (n - 1) * cacheBlockSize;
    readBlock(blockNumList[n - 1], bytes, offset1, size - offset1);

    CacheData d = null;
    try {
        d = new CacheData(bytes, type);
    } catch (InvalidCacheDataException e) {  }
    return d;
  }
  
  /**
   * Creates a cache entry.
   * 
   * @param url a String representing the url
   * @param d the CacheData
   * @param expires a long representing the time the entry expires
   * @return the new cache entry
   */
  private CacheEntry createEntry(
    String url, 
    CacheData d, 
    long expires) {
        
    if (url == null || d == null) return null;
    CacheEntry entry = null;
    int offset;
    byte[] bytes = d.getByteArray();
    int type = d.getType();
    int size = d.getSize(); 
    
    // Make sure that the size of the cached data is not greater than the 
    // maximum allowable cache data size.
    if (size <= 0 || size > this.maxCacheDataSize) {
      return entry;
    }
    
    // Round up to the nearest integer number of cache blocks.
    int m = ((size - 1) / this.cacheBlockSize) + 1;
    
    // Get the cache blocks.
    Integer[] blocks = new Integer[m];
    for (int i = 0; i < m; i++) {
      blocks[i] = (Integer)freeList.pop();
    }
    
    // write all blocks except the last one, which may not be complete
    for (int i = 0; i < m - 1; i++) {
      offset = i * this.cacheBlockSize;
      writeBlock(blocks[i],bytes, offset, this.cacheBlockSize);
    }
    offset = (m - 1) * this.cacheBlockSize;
    writeBlock(blocks[m - 1], bytes, offset, size - offset);
   
    return new CacheEntry(url, size, type, expires, blocks);
  }
  
  /**
   * Store the CacheEntry into the cache.
   *
   * @param entry the cache entry to be stored
   */
  private void storeEntry(CacheEntry entry) {
    if (entry == null) return;
    int n = this.entries.length;
    for (int i = 0; i < n; i++) {
      if (this.entries[i] == null) {
        this.entries[i] = entry;
        return;
      }
    }
  }

  /**
   * Free a cache entry's data block list.
   *
   * @param entry the cache entry
   */
  private void freeBlocks(CacheEntry entry) {
    if (entry == null) return;
    Integer[] blocks = entry.getBlockNumList();

    for (Integer i : blocks) {
      freeList.push(i);
    }
  }

  /**
   * Remove the least recently accessed cache entries until the new data fits, and
   * return the evicted entries that had not yet expired.
   * 
   * @param the new cache data to be stored
   * @return a Stack of CacheDataTransfer objects representing the entries evicted,
   * or <code>null</code> if none were returned
   */
  private Stack evictEntries(CacheData d, boolean wantToSaveEvictions) {
    int indexTbl = 0;
    if (d == null) return null;
    Stack evictions = new Stack();

    // Get the current size of the cache data.
    int size = d.getByteArray().length;
    // Make sure that the size of the cached data is not greater than the 
    // maximum allowable cache data size.
    if (size <= 0 || size > this.maxCacheDataSize) return null;

    // Round up to the nearest integer number of cache blocks.
    int m = ((size - 1) / this.cacheBlockSize) + 1;
    // Check whether the entry table is full.
    boolean check = true;
    int n = this.entries.length;
    for (int i = 0; i < n; i++) {
      if (this.entries[i] == null) {
        check = false;
      }
    }
    // Should the cache entries be considered for eviction
    while (m > this.freeList.size() || check == true) {

      check = false;
      CacheEntry entry = null;
      long last_accessed = 0L;
      
      for (int i = 0; i < this.entries.length; i++) {
        CacheEntry tmp = this.entries[i];
        if (tmp != null) {
          if (entry == null || tmp.getLastAccessed() < last_accessed) { 
            entry = tmp;
            last_accessed = entry.getLastAccessed();
            indexTbl = i;
          }
        }
      }
      // copy the data of entries that are still valid
      if (!entry.isExpired()) {
        evictions.push(new CacheDataTransfer(entry, readData(entry)));
      }
      freeBlocks(entry);
      this.entries[indexTbl] = null;
    }
    if (evictions.empty()) {
        return null;
    } else {
        return evictions;
    }
  }

  /**
   * Returns a string representation of the cache meta-data.  This method is used for 
   * debugging purposes to dump the cache statistics.
   * 
   * @return a String representing the statistics for the cache
   */
  public String toString() {
      
    StringBuffer sb = new StringBuffer();
        
    // Add the general cache parameters.
    sb.append("cache_size_ = " + this.cacheSize + "\n");
    sb.append("cache_block_size_ = " + this.cacheBlockSize + "\n");
    sb.append("max_cache_entries_ = " + this.maxCacheEntries + "\n");
    sb.append("max_cache_data_size_ = " + this.maxCacheDataSize + "\n");
    
    // Add cache entry metadata.
    for (int i = 0; i < this.entries.length; i++) {
      sb.append("cache_entry_list_[" + i + "] = \n");
      CacheEntry entry = this.entries[i];
      if (entry != null) {
        sb.append(entry);
      } else {
        sb.append("empty\n");
      }
    }
    
    // Write the free list.
    sb.append("free_list_.size() = " + this.freeList.size() + "\n");
    sb.append(dump());
    return sb.toString();
  }
  
}
//GenericCache
