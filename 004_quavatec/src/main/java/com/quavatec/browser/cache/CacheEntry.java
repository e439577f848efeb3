package com.quavatec.browser.cache;

import com.quavatec.browser.CacheData;

import java.io.Serializable;

class CacheEntry implements Serializable {
  
  /**
   * A string representing the url of the cache entry.
   */
  private String url;
  
  /**
   * An integer representing the size of the data in the cache entry.
   */
  private int size;
  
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
   * An integer array containing the location of the data blocks in the cache.
   */
  private Integer[] blockNumList;
  
  /**
   * The data in the cache entry.
   */
  private CacheData data;

  /**
   * Constructs and initializes a cache entry given the url, size, type,
   * expiration, and the data block list.
   * 
   * @param url the url
   * @param size the size
   * @param type the type
   * @param expiration the expiration
   * @param blockNumList the data block list
   */
  public CacheEntry(String url, int size, int type, long expiration, Integer[] blockNumList) {
    this.url = url;
    this.size = size;
    this.type = type;
    this.lastAccessed = System.currentTimeMillis();
    this.timesAccessed = 1;
    this.expiration = expiration;
    this.blockNumList = blockNumList;
  }

  /**
   * Constructs and initializes a cache entry an alternative way given the url, size, type,
   * lastAccessed, timesAccessed, expiration, and the data block list.
   * 
   * @param url the url
   * @param size the size
   * @param type the type
   * @param lastAccessed the last accessed time
   * @param timesAccessed the number of times the entry was accessed
   * @param expiration the expiration
   * @param blockNumList the data block list
   */
  public CacheEntry(
    String url, int size, int type, long lastAccessed, int timesAccessed, long expiration, Integer[] blockNumList) {

    this.url = url;
    this.size = size;
    this.type = type;
    this.lastAccessed = lastAccessed;
    this.timesAccessed = timesAccessed;
    this.expiration = expiration;
    this.blockNumList = blockNumList;
  }

  /**
   * Record an access to this cache entry by updating the last accessed and times accessed
   * fields.
   */
  public void recordAccess() {
    this.lastAccessed = System.currentTimeMillis();
    ++this.timesAccessed;
  }
  
  /**
   * Check if this cache entry data has expired.
   * 
   * @return whether this cache entry data has expired
   */
  public boolean isExpired() {
    return isExpired(System.currentTimeMillis());
  }

  /**
   * Check if this cache entry data has expired given the current time. 
   * 
   * @param the current time
   * @return whether this cache entry data has expired
   */
  public boolean isExpired(long now) {
    if (now > this.expiration) {
      return true;
    }
    else {
      return false;
    }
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
   * Get the size of the cache entry data.
   * 
   * @return the size field
   */
  public int getSize() {
    return this.size;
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
   * Get the block list of the location of the data of this cache entry.
   * 
   * @return the block list field
   */
  public Integer[] getBlockNumList() {
    return this.blockNumList;
  }
  
  /**
   * Get the data of this cache entry.
   * 
   * @return the data field
   */
  public CacheData getData() {
    return this.data;
  }

  /**
   * Set the data field of this cache entry.
   * 
   * @param the data field
   */
  public void setData(CacheData data) {
    this.data = data;
  }
  
  /**
   * Returns a string representation of this cache entry. This is used for debugging
   * purposes.
   * 
   * @return the string representation
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("url_ = " + this.url + "\n");
    sb.append("size_ = " + this.size + "\n");
    sb.append("type_ = " + this.type + "\n");
    sb.append("last_accessed_ = " + this.lastAccessed + "\n");
    sb.append("times_accessed_ = " + this.timesAccessed + "\n");
    sb.append("expiration_ = " + this.expiration + "\n");
    for (int i = 0; i < this.blockNumList.length; i++) {
      sb.append("block_num_list_[" + i + "] = ");
      sb.append(this.blockNumList[i] + "\n");
    }

    return sb.toString();  
  }

}
//CacheEntry
