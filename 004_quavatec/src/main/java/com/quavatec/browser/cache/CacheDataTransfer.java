package com.quavatec.browser.cache;

import com.quavatec.browser.CacheData;

public class CacheDataTransfer {
  
  /**
   * A string representing the url of the cache entry.
   */
  private String url;
  
  /**
   * An integer representing the type of the data in the cache.
   */
  private int type;
  
  /**
   * The time the cache entry was last accessed.
   */
  private long lastAccessed;
  
  /**
   * The number of times the cache entry was accessed.
   */
  private int timesAccessed;
  
  /**
   * The expiration date of the cache entry.
   */
  private long expiration;
  
  /**
   * The data in the cache entry.
   */
  private byte[] data;
  
  /**
   * Constructs a data transfer object given an existing cache entry and some cache data.
   * 
   * @param the cache entry
   * @param the cache data
   */
  public CacheDataTransfer(CacheEntry cacheEntry, CacheData cacheData) {
    this.url = cacheEntry.getUrl();
    this.type = cacheEntry.getType();
    this.lastAccessed = cacheEntry.getLastAccessed();
    this.timesAccessed = cacheEntry.getTimesAccessed();
    this.expiration = cacheEntry.getExpiration();
    this.data = cacheData.getByteArray();

    if (cacheEntry.getSize() != cacheData.getSize()) System.out.println("problems");
    if (cacheEntry.getType() != cacheData.getType()) System.out.println("problems");
  }

  /**
   * Get the url of this cache entry.
   * 
   * @return the url field
   */
  public String getUrl() {
    return this.url;
  }
  
  /**
   * Gets the type of the data in this cache entry.
   * 
   * @return the type field
   */
  public int getType() {
    return this.type;
  }
  
  /**
   * Get the time this cache entry was last accessed.
   * 
   * @return the last accessed field
   */
  public long getLastAccessed() {
    return this.lastAccessed;
  }
  
  /**
   * Get the number of times this cache entry was accessed.
   * 
   * @return the times accessed field
   */
  public int getTimesAccessed() {
    return this.timesAccessed;
  }
  
  /**
   * Get the expiration date of this cache entry.
   * 
   * @return the expiration field
   */
  public long getExpiration() {
    return this.expiration;
  }
  
  /**
   * Get the data of this cache entry.
   * 
   * @return the data field
   */
  public byte[] getData() {
    return this.data;
  }
  
}
//CacheDataTransfer
