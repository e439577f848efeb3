package com.quavatec.browser;

import com.quavatec.browser.cache.CacheDataTransfer;
import com.quavatec.browser.cache.FileCache;
import com.quavatec.browser.cache.MemoryCache;
import com.quavatec.browser.exceptions.InvalidCacheDimensionException;

import java.util.Stack;

public final class TieredCache extends AbstractCache {

    // L1 data
    private int l1CacheSize;
    private int l1CacheBlockSize;
    private int l1MaxCacheEntries;
    private int l1MaxCacheEntryDataSize;

    // L2 data
    private int l2CacheSize;
    private int l2CacheBlockSize;
    private int l2MaxCacheEntries;
    private int l2MaxCacheEntryDataSize;
    private String l2CacheDirectory;
    private String l2CacheFileName;
    
    // mode (see below)
	private int mode;

    // in-memory cache representing L1 cache
    private MemoryCache memoryCache;
    
    // file cache representing L2 cache
    private FileCache fileCache;
    
    private boolean enabled;
	
	// defines indicating the type of cache that is to be created or used
 	private static final int MODE_NONE = 0;
	private static final int MODE_MEMORY = 1;
	private static final int MODE_FILE = 2;
	private static final int MODE_TIERED = 3;
	private static final int MODE_FILE_ONLY_INIT = 99;
	private static final int MODE_TIERED_INIT = 98;
	private static String DEFAULT_CACHE_NAME =  "DefaultCache";

	public TieredCache(int l1_cache_size)
		throws InvalidCacheDimensionException
	{
		this(l1_cache_size, 0, null, null);
	}

	public TieredCache(int l1_cache_size, int l2_cache_size, String l2_cache_directory, String l2_cache_file_name)
		throws InvalidCacheDimensionException
	{
		this(l1_cache_size, 0, l2_cache_size, 0, l2_cache_directory, l2_cache_file_name);
	}

	public TieredCache(	int l1_cache_size,
						int l1_cache_block_size,
						int l2_cache_size,
						int l2_cache_block_size,
						String l2_cache_directory,
						String l2_cache_file_name)
		throws InvalidCacheDimensionException
	{
		this(	l1_cache_size,
						l1_cache_block_size,
						0,
						0,
						l2_cache_size,
						l2_cache_block_size,
						0,
						0,
						l2_cache_directory,
						l2_cache_file_name);
	}

	public TieredCache(	int l1_cache_size,
						int l1_cache_block_size,
						int l1_max_cache_entries,
						int l1_max_cache_data_size,
						int l2_cache_size,
						int l2_cache_block_size,
						int l2_max_cache_entries,
						int l2_max_cache_data_size,
						String l2_cache_directory,
						String l2_cache_file_name)
		throws InvalidCacheDimensionException
	{
		super(	l1_cache_size,
						l1_cache_block_size,
						l1_max_cache_entries,
						l1_max_cache_data_size,
						l2_cache_size,
						l2_cache_block_size,
						l2_max_cache_entries,
						l2_max_cache_data_size,
						l2_cache_directory,
						l2_cache_file_name);
		configure(	l1_cache_size,
				l1_cache_block_size,
				l1_max_cache_entries,
				l1_max_cache_data_size,
				l2_cache_size,
				l2_cache_block_size,
				l2_max_cache_entries,
				l2_max_cache_data_size,
				l2_cache_directory,
				l2_cache_file_name);
	}

	private void configure(	int l1_cache_size,
				int l1_cache_block_size,
				int l1_max_cache_entries,
				int l1_max_cache_data_size,
				int l2_cache_size,
				int l2_cache_block_size,
				int l2_max_cache_entries,
				int l2_max_cache_data_size,
				String l2_cache_directory,
				String l2_cache_file_name)
		throws InvalidCacheDimensionException
	{
		enabled = true;

		if (l1_cache_size <= 0 && l2_cache_size <= 0)
		{
			mode = MODE_NONE;							// 00
		}
		if (l1_cache_size > 0 && l2_cache_size <= 0)
		{
			mode = MODE_MEMORY;							// 10
		}
		if (l1_cache_size <= 0 && l2_cache_size > 0)
		{
			mode = MODE_FILE;							// 01
		}
		if (l1_cache_size > 0 && l2_cache_size > 0)
		{
			mode = MODE_TIERED;							// 11
		}

		switch (mode)
		{
			case MODE_NONE:
				throw new InvalidCacheDimensionException("invalid cache size");

			// memory cache only
			case MODE_MEMORY:

				memoryCache = new MemoryCache(	l1_cache_size,
																			l1_cache_block_size,
																			l1_max_cache_entries,
																			l1_max_cache_data_size);
				fileCache = null;

				int cc_size = memoryCache.getCacheSize();
				int cc_ibs = memoryCache.getCacheBlockSize();
				int cc_me = memoryCache.getMaxCacheEntries();
				int cc_medcs = memoryCache.getMaxCacheDataSize();

				this.l1CacheSize = cc_size;
				this.l1CacheBlockSize = cc_ibs;
				this.l1MaxCacheEntries = cc_me;
				this.l1MaxCacheEntryDataSize = cc_medcs;

				this.l2CacheSize = 0;
				this.l2CacheBlockSize = 0;
				this.l2MaxCacheEntries = 0;
				this.l2MaxCacheEntryDataSize = 0;
				this.l2CacheDirectory = null;
				this.l2CacheFileName = null;
				break;

			// file cache only
			case MODE_FILE:
			case MODE_FILE_ONLY_INIT:
				fileCache = new FileCache(	l2_cache_size,
																		l2_cache_block_size,
																		l2_max_cache_entries,
																		l2_max_cache_data_size,
																		l2_cache_directory,
																		l2_cache_file_name);
				memoryCache = null;

				cc_size = fileCache.getCacheSize();
				cc_ibs = fileCache.getCacheBlockSize();
				cc_me = fileCache.getMaxCacheEntries();
				cc_medcs = fileCache.getMaxCacheDataSize();
				String cc_cd = fileCache.getCacheDirectory();
				String cc_cfn = fileCache.getCacheFileName();

				this.l1CacheSize = 0;
				this.l1CacheBlockSize = 0;
				this.l1MaxCacheEntries = 0;
				this.l1MaxCacheEntryDataSize = 0;

				this.l2CacheSize = cc_size;
				this.l2CacheBlockSize = cc_ibs;
				this.l2MaxCacheEntries = cc_me;
				this.l2MaxCacheEntryDataSize = cc_medcs;
				this.l2CacheDirectory = cc_cd;
				this.l2CacheFileName = cc_cfn;
			break;

			// new two-tier cache
			case MODE_TIERED:
			case MODE_TIERED_INIT:
				// create memory cache first
				memoryCache = new MemoryCache(	l1_cache_size,
																			l1_cache_block_size,
																			l1_max_cache_entries,
																			l1_max_cache_data_size);
				cc_size = memoryCache.getCacheSize();
				cc_ibs = memoryCache.getCacheBlockSize();
				cc_me = memoryCache.getMaxCacheEntries();
				cc_medcs = memoryCache.getMaxCacheDataSize();

				// calculate size of file cache:
				//   1) block size is a multiple of the memory cache block size, size is at most 512 blocks

				if (l2_cache_block_size < cc_ibs)
				{
					l2_cache_block_size = cc_ibs;
				}
				l2_cache_block_size = (l2_cache_block_size / cc_ibs) * cc_ibs;
				int l2_cache_size_max = 512 * l2_cache_block_size;

				if (l2_cache_size > l2_cache_size_max)
				{
					l2_cache_size = l2_cache_size_max;
				}

				l2_cache_size = (l2_cache_size / l2_cache_block_size) * l2_cache_block_size;

				// make sure l2 cache size is at least as big as l1 cache size
				if (l2_cache_size < cc_size)
				{
				   throw new InvalidCacheDimensionException("L2 smaller than L1");
				}

				// 2) a max. cache entry size greater or equal to the L1 cache
				if (l2_max_cache_data_size < cc_medcs)
				{
					l2_max_cache_data_size = cc_medcs;
				}

				// create the file cache
				fileCache = new FileCache(	l2_cache_size,
																		l2_cache_block_size,
																		l2_max_cache_entries,
																		l2_max_cache_data_size,
																		l2_cache_directory,
																		l2_cache_file_name);
				int fc_size = fileCache.getCacheSize();
				int fc_ibs = fileCache.getCacheBlockSize();
				int fc_me = fileCache.getMaxCacheEntries();
				int fc_medcs = fileCache.getMaxCacheDataSize();
				cc_cd = fileCache.getCacheDirectory();
				cc_cfn = fileCache.getCacheFileName();

				this.l1CacheSize = cc_size;
				this.l1CacheBlockSize = cc_ibs;
				this.l1MaxCacheEntries = cc_me;
				this.l1MaxCacheEntryDataSize = cc_medcs;

				this.l2CacheSize = fc_size;
				this.l2CacheBlockSize = fc_ibs;
				this.l2MaxCacheEntries = fc_me;
				this.l2MaxCacheEntryDataSize = fc_medcs;
				this.l2CacheDirectory = cc_cd;
				this.l2CacheFileName = cc_cfn;
				break;
		}
	}

    /**
     * cache data, see {@link #set(String, CacheData, long, boolean)}
     * @param key the key which identifies the cache entry
     * @param data the cache data to be cached
     * @param expiration the time passed on to the cache entry
     */
    public void set(String key, CacheData data, long expiration)
    {
        set(key, data, expiration, false);
    }
        
    /**
     * cache data
     * @param in_entry_key the key which identifies the cache entry
     * @param in_cache_data the cache data to be cached
     * @param initial_time the time passed on to the cache entry
     * @param return_object if true then set will return cache data removed
     * @return cache data which was removed or null
     */
	public CacheData set(	String in_entry_key,
											CacheData in_cache_data,
											long initial_time,
											boolean return_object)
	{
		long start_time = System.currentTimeMillis();
		
		CacheData evicted_cache_data = null;
	
		 if (!enabled) return null;

		switch (mode)
		{
			// single-level cache consisting of memory cache aspect only
			case MODE_MEMORY:
				
				evicted_cache_data = memoryCache.set(		in_entry_key,
																																																				in_cache_data,
																																																				initial_time,
																																																				return_object);
				break;

			// single-level cache consisting of file cache aspect only
			case MODE_FILE:

				evicted_cache_data = fileCache.set(	in_entry_key,
																																																			in_cache_data,
																																																			initial_time,
																																																			return_object);
				break;

			// two-level cache
			case MODE_TIERED:
				// null data removes the entry from both tiers
				if (in_cache_data == null)
				{
					evicted_cache_data = memoryCache.set(in_entry_key, null, initial_time, return_object);
					CacheData file_removed_data = fileCache.set(in_entry_key, null, initial_time, return_object);
					if (evicted_cache_data == null)
					{
						evicted_cache_data = file_removed_data;
					}
					break;
				}
				int size = in_cache_data.getSize();
				if (size <= 0)
				{
					break;
				}

				// if data size is less then or equal to the max. data size for memory then store in memory
				if (size <= l1MaxCacheEntryDataSize)
				{
					// (i) remove cache data from file cache if it exists there		
					fileCache.remove(in_entry_key, false);

					// (ii) store cache data in memory cache and collect the evicted entries
					Stack stack = memoryCache.setAndReturnEvictions(in_entry_key, in_cache_data, initial_time);

					// (iii) process evicted cache data by storing on file i.e. L2
					while(stack != null && !stack.empty()) {
						CacheDataTransfer cdt = (CacheDataTransfer)stack.pop();
						fileCache.setCacheDataTransfer(cdt);
					}
					break;
				}

				// if data size is greater than the max. data size for memory but still less than or equal to the 
				// max. data size for file then store on file
				if (size <= l2MaxCacheEntryDataSize)
				{
					// (i) remove cache data from memory cache if it exists there
					memoryCache.remove(in_entry_key, false);

					// (ii) store cache data in file cache and return evicted cache data
					evicted_cache_data = fileCache.set(	in_entry_key,
																																																				in_cache_data,
																																																				initial_time,
																																																				return_object);
				}

				break;
			case MODE_NONE:
				break;
			default:
				break;
		}
		// elapsed time is measured but not used
		long elapsed_time = System.currentTimeMillis() - start_time;
		return evicted_cache_data;
	}

    /**
     * gets cached data
     * @param key the key which identifies the cache entry
     * @return the cache data otherwise null
     */
    public CacheData get(String key)
    {
        return get(key, false);
    }
    
    /**
     * gets cached data
     * @param in_entry_key the key which identifies the cache entry
     * @param return_object passed on to the underlying caches
     * @return the cache data otherwise null
     */
	public CacheData get(String in_entry_key, boolean return_object)
	{
		long start_time = System.currentTimeMillis();
		
		CacheData retrieved_cache_data = null;
    if (!enabled) return null;

		switch (mode)
		{
			// single-level cache comprising memory cache aspect only
			case MODE_MEMORY:

				retrieved_cache_data = memoryCache.get(in_entry_key, return_object);
				break;

			// single-level cache comprising file cache aspect only
			case MODE_FILE:

				retrieved_cache_data = fileCache.get(in_entry_key, return_object);
				break;

			// two-level memory+file cache
			case MODE_TIERED:

				// (1) try memory cache first
				CacheData memory_cache_data = memoryCache.get(in_entry_key, return_object);

				if (memory_cache_data != null)
				{
					retrieved_cache_data = memory_cache_data;
				}
				else
				{
					// (2) if not in memory cache then go to file cache
					CacheData file_cache_data = fileCache.get(in_entry_key, return_object);
					
					// return if nothing was retrieved from the file cache
					int size = (file_cache_data == null) ? 0 : file_cache_data.getSize();
					if (size <= 0)
					{
						break;
					}

					// (3) if the file cache data is itself less than or equal to the max. data size for memory,
					//  then add it to the memory cache as well 
					if (size <= l1MaxCacheEntryDataSize)
					{
						// (i) take the entry from the file cache for transfer
						CacheDataTransfer dataTransfer = fileCache.getCacheDataTransfer(in_entry_key);

						// (ii) store it in memory cache 
						memoryCache.setCacheDataTransfer(dataTransfer);

						retrieved_cache_data = file_cache_data;
					}
					else

					// (4) if the file cache data is less than or equal to the max. data size permitted for file then
					//  return this data 
					if (size <= l2MaxCacheEntryDataSize)
					{
						retrieved_cache_data = file_cache_data;
					}
				}
				break;
			case MODE_NONE:
				return null;
		}
		// elapsed time is measured but not used
		long elapsed_time = System.currentTimeMillis() - start_time;
		return retrieved_cache_data;
	}

    /**
     * removes a cache entry
     * @param key the key which identifies the cache entry
     */
    public void remove(String key)
    {
        remove(key, false);
    }
    
    /**
     * removes a cache entry
     * @param in_entry_key the key which identifies the cache entry
     * @param return_object if true then set will return cache data removed
     * @return cache data which was removed or null
     */
	public CacheData remove(String in_entry_key, boolean return_object)
	{
	    return set(in_entry_key, null, 0, return_object);
	}

    /**
     * performs a clear operation on the cache
     */
    public void clear()
    {
        clear(System.currentTimeMillis());
    }

    /**
     * performs a clear operation on the cache
	 * @param time_now  the time passed on to the underlying caches
     */
	public void clear(long time_now)
	{
		if (!enabled) return;
		if (memoryCache != null)
		{
			memoryCache.clear(time_now);
		}

		if (fileCache != null)
		{
			fileCache.clear(time_now);
		}
	}
	
	public int getL1CacheSize()
	{
		return this.l1CacheSize;
	}

	public int getL1CacheBlockSize()
	{
		return this.l1CacheBlockSize;
	}
    
	public int getL1MaxCacheEntries()
	{
		return this.l1MaxCacheEntries;
	}

	public int getL1MaxCacheEntryDataSize()
	{
		return this.l1MaxCacheEntryDataSize;
	}

	public int getL2CacheSize()
	{
		return this.l2CacheSize;
	}

	public int getL2CacheBlockSize()
	{
		return this.l2CacheBlockSize;
	}

	public int getL2MaxCacheEntries()
	{
		return this.l2MaxCacheEntries;
	}
    
	public int getL2MaxCacheEntryDataSize()
	{
		return this.l2MaxCacheEntryDataSize;
	}

	public String getL2CacheDirectory()
	{
		return this.l2CacheDirectory;
	}
	
	public String getL2CacheFileName()
	{
		return this.l2CacheFileName;
	}
	
	/**
	 * Disables this cache and closes the underlying caches
	 */
	 public void close() {
		enabled = false;
		if (memoryCache != null) memoryCache.close();
		if (fileCache != null) fileCache.close();
	 }
	 
	 /**
		* Closes all memory and file caches
		*/
	 public static void closeAllCaches() {
		MemoryCache.closeAll();
		FileCache.closeAll();
	 }
	 
	 /**
		* This function writes the list of properties with values to a string.
		* 
		* @return  a string containing the properties and their values
		*/
    public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("l1_cache_size_ = " + l1CacheSize + "\n");
		buffer.append("l1_cache_block_size_ = " + l1CacheBlockSize + "\n");
		buffer.append("l1_max_cache_entries_ = " + l1MaxCacheEntries + "\n");
		buffer.append("l1_max_cache_data_size_ = " + l1MaxCacheEntryDataSize + "\n");
		buffer.append("l2_cache_size_ = " + l2CacheSize + "\n");
		buffer.append("l2_cache_block_size_ = " + l2CacheBlockSize + "\n");
        buffer.append("l2_max_cache_entries_ = " + l2MaxCacheEntries + "\n");
		buffer.append("l2_max_cache_data_size_ = " + l2MaxCacheEntryDataSize + "\n");
		buffer.append("l2_cache_directory_ = " + l2CacheDirectory + "\n");
		buffer.append("l2_cache_file_name_ = " + l2CacheFileName + "\n");
		buffer.append("mode_ = " + mode + "\n");
		return buffer.toString();
	} 	
}
