package com.quavatec.browser.cache;

import com.quavatec.browser.exceptions.InvalidCacheDimensionException;

public final class MemoryCache extends GenericCache {
  
  /**
   * Holds the cache blocks.
   */
  private transient byte[][] blocks;

  protected String className2 = "MemoryCache";

  
  /**
   * Construct an empty memory cache with the given size.  The internal state of the
   * object is initialized with default parameters by calling the generic cache
   * constructor.
   * 
   * @param cacheSize the size of the cache in bytes
   * @exception throws an InvalidCacheDimensionException if any cache parameters
   * are set incorrectly
   */
  public MemoryCache(int cacheSize) throws InvalidCacheDimensionException {
    this(cacheSize,0);
  }
  
  /**
   * Construct an empty memory cache with the given total cache size and cache block
   * size.  The internal state of the object is initialized with default parameters by 
   * calling the generic cache constructor.
   * 
   * @param cacheSize the size of the cache in bytes
   * @param cacheBlockSize the size of the cache blocks in bytes
   * @exception throws an InvalidCacheDimensionException if any cache parameters
   * are set incorrectly
   */
  public MemoryCache(int cacheSize, int cacheBlockSize) throws InvalidCacheDimensionException {
    this(cacheSize, cacheBlockSize, 0, 0);
  }
  
  /**
   * Construct an empty memory cache with the given total cache size, cache block size, 
   * maximum number 0f cache entries, and the maximum allowable size for cached objects.
   * The internal state of the object is initialized with default parameters by 
   * calling the generic cache constructor.
   * 
   * @param cacheSize the size of the cache in bytes
   * @param cacheBlockSize the size of the cache blocks in bytes
   * @param the maximum number of cached entries in the cache
   * @param the maximum allowable size for a cached object
   * @exception throws an InvalidCacheDimensionException if any cache parameters
   * are set incorrectly
   */
  public MemoryCache(
    int cacheSize, int cacheBlockSize, 
    int maxCacheEntries, int maxCacheDataSize) 
    throws InvalidCacheDimensionException {

    super(cacheSize, cacheBlockSize, maxCacheEntries, maxCacheDataSize);
  }

  public void close() { }
  public static void closeAll() { }

  protected void allocateStorage() {
    this.blocks = new byte[this.cacheSize / this.cacheBlockSize][this.cacheBlockSize]; 
  }

  protected void releaseStorage() { this.blocks = null; }
  
  /**
   * Returns a string representation of the contents of the cache blocks.  This method
   * is used for debugging purposes.
   * 
   * @return a String representing the contents of the cache memory
   */
  protected String dump() {
    StringBuffer sb = new StringBuffer();
        
    // Add the contents of each cache block.
    for (int i = 0; i < this.blocks.length; i++) {
      sb.append("cache_memory_[" + i + "] = \n");
      sb.append(new String(blocks[i]) + "\n");
    }
    return sb.toString();
  }

  protected void readBlock(Integer i, byte[] b, int offset, int len) {
      System.arraycopy(getBlock(i), 0, b, offset, len);
  }
  
  protected void writeBlock(Integer i, byte[] b, int offset, int len) {
      System.arraycopy(b, offset, this.getBlock(i), 0, len);
  }

  private byte[] getBlock(Integer num) {
      return this.blocks[num.intValue()];
  }

}
//MemoryCache
