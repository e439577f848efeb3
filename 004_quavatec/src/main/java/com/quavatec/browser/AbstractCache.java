/*
 * Declares the contract for a two-level cache that maps string keys to CacheData values with an
 * expiry time. Each level has a size, a block size, a limit on entry count and a limit on
 * per-entry data size, and level two also has a directory. Subclasses supply storage, lookup,
 * removal, clearing and close. The constructors here take the dimensions but keep no fields, so
 * the values the getters return come from subclasses.
 */
package com.quavatec.browser;

import com.quavatec.browser.exceptions.InvalidCacheDimensionException;

public abstract class AbstractCache {

  private static String logTag = "AbstractCache";

  public AbstractCache(int l1CacheSize) throws InvalidCacheDimensionException {

  }

  public AbstractCache(int l1CacheSize, int l1CacheBlockSize, String l2CacheDirectory, String name) throws InvalidCacheDimensionException {

  }

  public AbstractCache(int l1CacheSize, int l1CacheBlockSize, int l1MaxCacheEntries, int l1MaxCacheEntryDataSize, String l2CacheDirectory, String name) throws InvalidCacheDimensionException {

  }

  public AbstractCache(int l1CacheSize, int l1CacheBlockSize, int l1MaxCacheEntries, int l1MaxCacheEntryDataSize, int l2CacheSize, int l2CacheBlockSize, int l2MaxCacheEntries, int l2MaxCacheEntryDataSize, String l2CacheDirectory, String name) throws InvalidCacheDimensionException {

  }

  public abstract void set(String key, CacheData data, long expires);

  /**
   * Unlike the void overload, this form returns a CacheData; what juggle does and which value
   * comes back are defined by the subclass.
   */
  public abstract CacheData set(String key, CacheData data, long expires, boolean juggle);

  public abstract CacheData get(String key);

  public abstract CacheData get(String key, boolean promoteToLevelOne);

  public abstract void remove(String key);

  public abstract CacheData remove(String key, boolean getCacheData);

  public abstract void clear();

  public abstract void clear(long olderThan);

  public abstract int getL1CacheSize();

  public abstract int getL1CacheBlockSize();

  public abstract int getL1MaxCacheEntries();

  public abstract int getL1MaxCacheEntryDataSize();

  public abstract int getL2CacheSize();

  public abstract int getL2CacheBlockSize();

  public abstract int getL2MaxCacheEntries();

  public abstract int getL2MaxCacheEntryDataSize();

  public abstract String getL2CacheDirectory();

  public abstract void close();

}
