package com.quavatec.browser.cache;

import com.quavatec.browser.exceptions.InvalidCacheDimensionException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Stack;

public final class FileCache extends GenericCache {

  /**
   * Is the cache locked.
   */
  private boolean locked;
  
  /**
   * Has the cache been initialized.
   */
  private boolean initialized;

  /**
   * Name of the cache file.
   */
  private String cacheFileName;

  /**
   * The directory in which to put the file.
   */
  private String cacheDirectory;
  
  /**
   * Random access object access to the cache file.  
   */
  private transient RandomAccessFile cacheFile;

  private static Stack instances = new Stack();
  
  /**
   * Construct an empty file cache with the given total cache size.  The internal state of
   * the object is initialized with default parameters by calling the generic cache
   * constructor.
   * 
   * @param cacheSize the size of the cache in bytes
   * @param cacheDirectory the directory to locate the cache file
   * @param cacheFilename the file name of the cache file (defaults to "_cache_" + index + "_")
   * @exception throws an InvalidCacheDimensionException if any cache parameters
   * are set incorrectly
   */
  public FileCache(int cacheSize, String cacheDirectory, String cacheFileName) throws InvalidCacheDimensionException {
    this(cacheSize, 0, cacheDirectory, cacheFileName);
  }
  
  /**
   * Construct an empty file cache with the given total cache size and cache block
   * size.  The internal state of the object is initialized with default parameters by 
   * calling the generic cache constructor.
   * 
   * @param cacheSize the size of the cache in bytes
   * @param cacheBlockSize the size of the cache blocks in bytes
   * @param cacheDirectory the directory to locate the cache file
   * @param cacheFilename the file name of the cache file (defaults to "_cache_" + index + "_")
   * @exception throws an InvalidCacheDimensionException if any cache parameters
   * are set incorrectly
   */
  public FileCache(int cacheSize, int cacheBlockSize, 
    String cacheDirectory, String cacheFileName) throws InvalidCacheDimensionException {
    this(cacheSize, cacheBlockSize, 0, 0, cacheDirectory, cacheFileName);
  }
  
  /**
   * Construct an empty file cache with the given total cache size, cache block size, 
   * maximum number 0f cache entries, and the maximum allowable size for cached objects.
   * The internal state of the object is initialized with default parameters by 
   * calling the generic cache constructor.
   * 
   * @param cacheSize the size of the cache in bytes
   * @param cacheBlockSize the size of the cache blocks in bytes
   * @param the maximum number of cached entries in the cache
   * @param the maximum allowable size for a cached object
   * @param cacheDirectory the directory to locate the cache file
   * @param cacheFilename the file name of the cache file (defaults to "_cache_" + index + "_")
   * @exception throws an InvalidCacheDimensionException if any cache parameters
   * are set incorrectly
   */
  public FileCache(
    int cacheSize, int cacheBlockSize, 
    int maxCacheEntries, int maxCacheDataSize, 
    String cacheDirectory, String cacheFileName) 
    throws InvalidCacheDimensionException {

    super(cacheSize, cacheBlockSize, maxCacheEntries, maxCacheDataSize);

    this.cacheDirectory = cacheDirectory;
    this.cacheFileName = cacheFileName;

    this.locked = (this.cacheFileName != null) ? true : false;
    this.initialized = true;
    
    allocateStorage();
  }

  public String getCacheDirectory() {
      return this.cacheDirectory;
  }

  public String getCacheFileName() {
      return this.cacheFileName;
  }

  public void close() {
      if (cacheFile != null) {
          try {
              cacheFile.close();
          } catch (IOException e) { }
      }
      if (locked) {
          String path = cacheDirectory + File.separator + cacheFileName + ".lck";
          File f = new File(path);
          if (f.exists()) f.delete();
      } else {
      String path = cacheDirectory + File.separator + cacheFileName;
          File f = new File(path);
          if (f.exists()) f.delete();
      }
  }
  

  public static void closeAll() {
      System.out.println("number of file caches = " + instances.size());
  }

  protected void allocateStorage() throws InvalidCacheDimensionException {

    // the generic cache constructor calls this before the fields are set
    if (!this.initialized) return;

    // check if the directory name was specified
    if (this.cacheDirectory == null) {
      throw new InvalidCacheDimensionException("directory name not specified");
    }
    else {
      try {
        // check if the directory exists
        File dir = new File(this.cacheDirectory);
        if (!dir.exists()) {
          dir.mkdirs();
        }

        // check if the path refers to a directory
        if (!dir.isDirectory()) {
          throw new InvalidCacheDimensionException("directory name does not refer to a directory");
        }
        else {
          if (!locked) {
            // if not locked, assign a cache name
            for (int i = 0; i < 100; i++) {
              String str = this.cacheDirectory + File.separator + "_cache_" + i + "_";
              File cacheFile = new File(str);
              if (!cacheFile.exists()) {
                this.cacheFileName = "_cache_" + i + "_";
                this.cacheFile = new RandomAccessFile(cacheFile, "rw");
                return;
              }
            }
            throw new InvalidCacheDimensionException("no free cache file name");
          } else {
            //check if locked, and lock it
            String str = this.cacheDirectory + File.separator + this.cacheFileName + ".lck";
            File cacheFile = new File(str);
            if (cacheFile.exists()) throw new InvalidCacheDimensionException("cache locked");
            else {
                // lock the cache
                new RandomAccessFile(cacheFile, "rw").close();
                
                // open the cache file.
                str = this.cacheDirectory + File.separator + this.cacheFileName;
                try {
                    this.cacheFile = new RandomAccessFile(str, "rw");
                } catch (IOException e) {
                    cacheFile.delete();
                    throw e;
                }
            }
          }
     
        }
      } catch (IOException ioe) {
        throw new InvalidCacheDimensionException("cache file could not be opened: " + ioe.getMessage());
      }
    }
  }
  
  protected void releaseStorage() {
      try {
          cacheFile.close();
      } catch (IOException ioe) {
      }
  }
  
  protected String dump() {
        return "not dumping file\n";
  }

  protected void readBlock(Integer i, byte[] b, int offset, int len) {
    try {
          cacheFile.seek(i.intValue() * cacheBlockSize);
          cacheFile.read(b, offset, len);
      } catch (IOException ioe ) {
          throw new RuntimeException(ioe);
      }
  }
  
  protected void writeBlock(Integer i, byte[] b, int offset, int len) {
    try {
          cacheFile.seek(i.intValue() * cacheBlockSize);
          cacheFile.write(b, offset, len);
      } catch (IOException ioe ) {
          throw new RuntimeException(ioe);
      }
    
  }
  
}
//FileCache
