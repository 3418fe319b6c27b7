/*
 * Lists six cache-provider error infos, each a shared static instance built once when the class
 * initialises. A lookup miss and failures to delete, insert, remove, count and select each get
 * their own CACHE code.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/** exception infos of the cache providers */
public class SExceptionInfoCache extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes run from CACHE-0001 to CACHE-0006 in declaration order. A new entry should take the
	 * next number so codes stay distinct.
	 */
	public static final SExceptionInfoCache NotNullAbleCacheEntryNotFoundWithKey = new SExceptionInfoCache("no cache entry found with the key", "CACHE-0001");
	public static final SExceptionInfoCache UnableToDeleteCacheEntryTable = new SExceptionInfoCache("unable to delete the cache entries", "CACHE-0002");
	public static final SExceptionInfoCache UnableToInsertCacheEntryToDb = new SExceptionInfoCache("unable to insert the cache entry into the database", "CACHE-0003");
	public static final SExceptionInfoCache UnableToRemoveCacheEntryFromDb = new SExceptionInfoCache("unable to remove the cache entry from the database", "CACHE-0004");
	public static final SExceptionInfoCache UnableToSelectCountForCacheEntryTable = new SExceptionInfoCache("unable to count the cache entries", "CACHE-0005");
	public static final SExceptionInfoCache UnableToSelectCacheEntryFromDb = new SExceptionInfoCache("unable to read the cache entries from the database", "CACHE-0006");

	/**
	 * Unlike the ATNA and A2R2 constructors, this one takes no level parameter, so every cache
	 * info is ERROR.
	 */
	private SExceptionInfoCache(String text, String code) {
		super(STLLevel.ERROR, text, "CACHE", code, ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	}
}
