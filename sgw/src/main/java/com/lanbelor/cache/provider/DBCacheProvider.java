/*
 * Stores cache entries as rows in a database table, reached through a datasource found in
 * configuration, with each value serialized into a byte buffer under a String primary key.
 * afterInitCS reads the settings: the datasource, an optional maximum age, whether stale rows are
 * deleted, and how writes detect existing keys. Reads go through queryCacheEntries, which builds
 * an OR filter over the requested keys and drops rows older than the maximum age. Writes turn
 * entries into row objects with entry2Dto, then insertCacheEntries inserts, updates, or selects
 * and splits them, depending on the mode. Each database operation opens its own DtoConnect and
 * closes it in a finally block.
 */
package com.lanbelor.cache.provider;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.EllaNorEntry;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemItemNotFoundException;
import com.lanbelor.dto.cache.CacheDto;
import com.lanbelor.dto.cache.CacheDtoHandle;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.DTOSQLQueryIdent;
import com.lanbelor.exception.info.SExceptionInfoCache;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.generalpurpose.utils.serialize.ObjectSerializerRsp;
import com.lanbelor.susi.core.SusiUtil;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.db.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.susi.DtoDSService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBCacheProvider extends SusiBaseCacheProvider {
	
	/**
	 * These are the write strategies used by insertCacheEntries. Insert writes blindly.
	 * UpdateForInsert tries an update per row and inserts when no row changed. SelectForUpdate
	 * first fetches the existing keys inside a transaction.
	 */
	enum SelectForUpdModes {
		Insert,
		SelectForUpdate,
		UpdateForInsert,
	}

	private DtoDSService dtoDs = null;
	private CacheDtoHandle handle = new CacheDtoHandle();
	/**
	 * This is a maximum age in milliseconds. Any value of zero or less, including the default -1,
	 * turns off age filtering in queryCacheEntries.
	 */
	private long maxValidity = -1;
	private boolean removeInvalidFromDB = false;
	/**
	 * Set in afterInitCS, where a missing attribute gives SelectForUpdate.
	 */
	private SelectForUpdModes selectForUpdate = null;
	/**
	 * Written into each row by entry2Dto; lookups here do not filter on it.
	 */
	private String group = null;
	private static final long serialVersionUID = 1L;

	
	@Override
	public void afterInitCS()  throws CodeSystemException {
		super.afterInitCS();
		
		group = getAttrVal("group");
		
		// A missing or empty attribute keeps maxValidity at -1. A value SUtil.toMillis cannot
		// parse is wrapped in a CodeSystemException, so initialization fails.
		String maxValid = getAttrVal("maxValidity", null);
		if (maxValid != null && maxValid.length() > 0) {
			try {
				maxValidity = SUtil.toMillis(maxValid);
			} catch (Exception e) {
				throw new CodeSystemException(e);
			}
		}

		removeInvalidFromDB = getAttrValBool("removeInvalidFromDB", false);
		
		// Enum valueOf matches case-sensitively and throws IllegalArgumentException for unknown
		// names, so "Insert" works but "insert" fails initialization.
		selectForUpdate = SelectForUpdModes.valueOf(getAttrVal("selectForUpdateMode", "SelectForUpdate"));
		
		// A cache-specific datasource is preferred and the general one is the fallback; if neither
		// resolves, initialization stops with CodeSystemItemNotFoundException.
		dtoDs = filter().resolveHierarchical("DtoDatasourceCache");
		if (dtoDs == null)
			dtoDs = filter().resolveHierarchical("DtoDatasource");
		
		if (dtoDs == null) {
			throw new CodeSystemItemNotFoundException("Unable to find datasource for DBCacheProvider '" + buildCfgHierarchyInfo() + "' - tried with 'DtoDatasourceCache' and 'DtoDatasource'");
		}
	}
	
	protected Object newCache(STL stl) throws Exception {
		return dtoDs;
	}


	public void serviceStart(STL stl) throws Throwable {
		stl.debug("init DBCacheProvider with datasource '" + dtoDs.buildCfgHierarchyInfo() + "' with config :" + getAttributes());
		// Replaces dtoDs with the object the base class returns from cache(stl), cast to
		// DtoDSService; newCache supplies the datasource resolved during init.
		dtoDs = (DtoDSService)cache(stl);
	}

	
	protected void serviceStop(STL stl) throws Throwable {
		// With clearOnReload, every row is deleted before remove(stl), and only if a datasource
		// was set.
		if (getAttrValBool("clearOnReload", false)) {
			stl.debug("DBCacheProvider clearOnReload is true for :" + this.buildCfgHierarchyInfo() + ", clear and remove cache now");
			if (dtoDs != null)
				clear(stl);
		}
		remove(stl);
	}
	

	/**
	 * Keys with no row, or with an expired row, are simply absent. The result can therefore be
	 * shorter than the keys, and its order follows the fetched rows, not the keys.
	 */
	public List<Object> get(Iterable<Object> keys, STL l) throws SException {
		if (l.shouldLog().trace())
			l.trace("DtoDBCache '"+getKey()+"' - get :"+keys);
		
		List<Object> list = new ArrayList<Object>();
		
		List<CacheDto> dtos = queryCacheEntries(keys, l);
		for (CacheDto dto : dtos) {
			list.add(dto2Object(dto));
		}
		
		return list;
	}

	public List<Object> getNN(Iterable<Object> keys, STL l) throws SException {
		if (l.shouldLog().trace())
			l.trace("DtoDBCache '"+getKey()+"' - getNN :"+keys);
		
		List<Object> list = new ArrayList<Object>();
		
		List<CacheDto> dtos = queryCacheEntries(keys, l);
		// Every requested key must match a fetched, unexpired row, or the first unmatched key
		// throws. Keys must be Strings because of the cast, and the check compares each key
		// against each row.
		for (Object key : keys) {
			boolean found = false;
			for (CacheDto dto : dtos) {
				if (dto.getPk().equals((String)key))
					found = true;
			}
			if (!found)
				throw new SException(SExceptionInfoCache.NotNullAbleCacheEntryNotFoundWithKey, (String)key, buildCfgHierarchyInfo() );
		}
		for (CacheDto dto : dtos) {
			list.add(dto2Object(dto));
		}
		
		return list;
	}

	public Object get(Object key, STL l) throws SException {
		if (l.shouldLog().trace())
			l.trace("DtoDBCache '"+getKey()+"' - get :"+key);
		
		List<Object> keys = new ArrayList<Object>();
		keys.add(key); 

		List<CacheDto> dtos = queryCacheEntries(keys, l);

		// A missing or expired entry yields null, and only the first fetched row is used.
		return dtos.size() == 0 ? null : dto2Object(dtos.get(0));
	}
	
	public Object getNN(Object key, STL l) throws SException {
		if (l.shouldLog().trace())
			l.trace("DtoDBCache '"+getKey()+"' - getNN :"+key);
		
		// Delegates to get, so an expired entry also counts as not found here.
		Object o = get(key, l);
		
		if (o == null)
			throw new SException(SExceptionInfoCache.NotNullAbleCacheEntryNotFoundWithKey, (String)key, this.buildCfgHierarchyInfo() );
		
		return o;
	}
	
	public void remove(Object key, STL l) throws SException {
		if (l.shouldLog().trace())
			l.trace("DtoDBCache '"+getKey()+"' - remove :"+key);
		DtoConnect c = new DtoConnect(dtoDs, l);
		try {
			c.open();
			CacheDto dto = new CacheDto();
			dto.setPk((String)key);
			// Deletes the row whose primary key equals the key, which must be a String.
			c.deleteWithPk(dto, handle);
		} catch (Exception e) {
			throw new SException(SExceptionInfoCache.UnableToRemoveCacheEntryFromDb, e.getMessage(), buildCfgHierarchyInfo(), e);
		} finally {
			c.close();
		}
	}

	public void remove(Iterable<?> keys, STL l) throws SException {
		if (l.shouldLog().trace())
			l.trace("DtoDBCache '"+getKey()+"' - remove :"+keys);
		DtoConnect c = new DtoConnect(dtoDs, l);
		try {
			// The row objects are built before the connection is opened, so a non-String key fails
			// with a ClassCastException before any database work starts.
			ArrayList<CacheDto> dtos = new ArrayList<CacheDto>();
			for (Object key : keys) {
				CacheDto dto = new CacheDto();
				dto.setPk((String)key);
				dtos.add(dto);
			}
			c.open();
			c.deleteWithPks(dtos, handle);
		} catch (Exception e) {
			throw new SException(SExceptionInfoCache.UnableToRemoveCacheEntryFromDb, e.getMessage(), buildCfgHierarchyInfo(), e);
		} finally {
			c.close();
		}
	}

	public void add(EllaNorEntry<?, ?> entry, STL l) throws SException {
		if (l.shouldLog().trace())
			l.trace("DtoDBCache '"+getKey()+"' - add :"+(entry.key() != null ? entry.key() : entry.keys()) );
		List<EllaNorEntry<?, ?>> list = new ArrayList<EllaNorEntry<?, ?>>();
		// A single entry is wrapped in a list so it shares the batch write path and its mode
		// handling.
		list.add(entry);
		insertCacheEntries(list, l);
	}

	public void add(List<? extends EllaNorEntry<?, ?>> entries, STL l) throws SException {
		for (EllaNorEntry<?, ?> e : entries) {
			l.trace("DtoDBCache '"+getKey()+"' - add :"+(e.key() != null ? e.key() : e.keys()) );
		}
		insertCacheEntries(entries, l);
	}


	public long size(STL l) throws SException {
		DtoConnect c = new DtoConnect(dtoDs, l);
		int count;
		try {
			c.open();
			Filter f = new Filter(dtoDs, l);
			f.createFetchResultAndRelation(handle);
			// Counts every row in the table, including expired rows that no read has removed yet.
			count = c.count(f, handle);
		} catch (Exception e) {
			throw new SException(SExceptionInfoCache.UnableToSelectCountForCacheEntryTable, e.getMessage(), buildCfgHierarchyInfo(), e);
		} finally {
			c.close();
		}
		if (l.shouldLog().trace())
			l.trace("DtoDBCache '"+getKey()+"' - size :"+count);
		return count;
	}

	public void clear(STL l) throws SException {
		if (l.shouldLog().trace())
			l.trace("DtoDBCache '"+getKey()+"' - clear");
		DtoConnect c = new DtoConnect(dtoDs, l);
			// open is called outside the try, so a failure while opening propagates directly
			// instead of being wrapped as UnableToDeleteCacheEntryTable.
			c.open();
		try {
			c.deleteAll(handle, "OnlyDeleteWithSuperTypenPassWD");
		} catch (Exception e) {
			throw new SException(SExceptionInfoCache.UnableToDeleteCacheEntryTable, e.getMessage(), buildCfgHierarchyInfo(), e);
		} finally {
			c.close();
		}
	}

	public String stats(STL l) throws SException {
		// Calls size, so producing the statistics string queries the database.
		return "DtoDBCache '"+getKey()+"' is holding '"+size(l)+"' entries";
	}

	public String cacheKey() {
		return buildCfgHierarchyInfo();
	}

	public boolean exists (Object keys, STL l) throws SException {
		// Built on get, so an expired entry reports as not existing.
		return (get (keys, l) != null);
	}

	
	private List<CacheDto> queryCacheEntries(Iterable<Object> keys, STL l) throws SException {

		DtoConnect c = new DtoConnect(dtoDs, l);
		c.open();
		l.startPart(getClass(), "queryCacheEntries");
		try {
			try {
				Filter f = new Filter(dtoDs, l);
				f.sqlIdent(DTOSQLQueryIdent.SQL_CACHE_SELECT_PK_OR_LIST);
				
				FilterGroup fg = null;
				// The first key creates the fetch element and its OR group, and each later key
				// adds an alternative. For keys a, b and c the condition is pk=a OR pk=b OR pk=c;
				// an empty iterable adds no condition.
				for (Object key : keys) {
					if (fg == null) {
						FilterElement fe = f.createFetchResultAndRelation(	handle);
						fg = fe.createORFilterGroup(new FilterValue(0, "=", 	key));
					} else {
						fg.setORValue(new FilterValue(0, "=", key));
					}
				}
				
				
				List<CacheDto> dtos = new DtoSqlFetcher(c, f).all();
				

				// drop entries older than maxValidity, optionally deleting them from the DB
				if (maxValidity > 0) {
					Date now = new Date();
					for (int i=0; i < dtos.size(); i++) {
						CacheDto dto = dtos.get(i);
						// Example: with maxValidity 60000 and now at 1,000,000 ms, the cutoff is
						// 940,000. A row dated 930,000 is dropped, while one dated 950,000 is
						// kept.
						if ((now.getTime() - maxValidity) > dto.getDate().getTime()) {
							l.debug("DtoDBCache '"+getKey()+"' entry '" + dto.getPk() + "' is no longer valid - do not return " +
									(removeInvalidFromDB ? " - removeInvalidFromDB is true - start to remove entry from DB" : " - removeInvalidFromDB is false"));
							
							if (removeInvalidFromDB)
								c.deleteWithPk(dto, handle);
							
							dtos.remove(i);
							// After removal, the next element moves into slot i, so i is stepped
							// back to examine it.
							i--;
						}
					}
				}
				return dtos;
			} catch (Exception e) {
				throw new SException(SExceptionInfoCache.UnableToSelectCacheEntryFromDb, e.getMessage(), buildCfgHierarchyInfo(), e);
			}
		} finally {
			c.close();
			l.stopActPart();
		}
	}
	
	
	private void insertCacheEntries(List<? extends EllaNorEntry<?, ?>> entries, STL l) throws SException {
		DtoConnect c = new DtoConnect(dtoDs, l);
		boolean succeeded = false;
		try {
			l.startPart(getClass(), "insertCacheEntries");
			
			ArrayList<CacheDto> dtos = new ArrayList<CacheDto>();
			for (EllaNorEntry<?, ?> e : entries) {
				// All entries are serialized before any connection is opened, so a serialization
				// error leaves the database untouched.
				entry2Dto(e, dtos, l);
			}
				
			if (selectForUpdate == SelectForUpdModes.Insert) {
				l.trace("DtoDBCache '"+getKey()+"' SelectForUpdModes.Insert is used - insert cache entry without checking if the cache keys exists");
				c.open();
				c.inserts(dtos, handle);
			} else if (selectForUpdate == SelectForUpdModes.UpdateForInsert) {

				l.trace("DtoDBCache '"+getKey()+"' SelectForUpdModes.UpdateForInsert is used - update to check if the cache entry exists and insert if update does not modify rows");
				c.open();
				for (CacheDto dto : dtos) {
					// The result is the number of rows changed. Zero means the key is not stored
					// yet, so the row is inserted instead.
					int modified = c.updateWithPk(dto, handle);
					if (modified < 1) {
						l.trace("DtoDBCache '"+getKey()+"' SelectForUpdModes.UpdateForInsert cache entry not updated - try to insert");
						c.insert(dto, handle);
					}
				}
			} else if (selectForUpdate == SelectForUpdModes.SelectForUpdate) {

				l.trace("DtoDBCache '"+getKey()+"' SelectForUpdModes.SelectForUpdate is used - check using select if the cache keys already exists");
				
				
				ArrayList<CacheDto> updateList = new ArrayList<CacheDto>();
				ArrayList<CacheDto> insertList = new ArrayList<CacheDto>();
				
				
				// The transaction keeps the select and the following updates and inserts together;
				// they are committed in the finally block only after success.
				c.openTransaction();
				l.startPart(getClass(), "selectForUpdate");
				List<CacheDto> dtosFromDb = null;
				try {
					dtosFromDb = new DtoSqlFetcher(c, createOrPkFilter(dtos, l)).all();
				} finally {
					l.stopActPart();
				}
				
				// split into entries already stored (update) and new ones (insert)
				for (CacheDto dto : dtos) {
					boolean found = false;
					for (CacheDto dtoFromDb : dtosFromDb) {
						if (dtoFromDb.getPk().equals(dto.getPk())) {
							updateList.add(dto);
							found = true;
						}
					}
					if (!found)
						insertList.add(dto);
					
				}
				
				l.trace("DtoDBCache '"+getKey()+"' having '"+updateList.size()+"' cache entries to update");
				if (updateList.size() > 0) {
					c.updateWithPks(updateList, handle);
				}

				l.trace("DtoDBCache '"+getKey()+"' having '"+insertList.size()+"' cache entries to insert");
				if (insertList.size() > 0) {
					c.inserts(insertList, handle);
				}
			}
			// Set only after all writes of the chosen mode finish, so any exception leads to a
			// plain close.
			succeeded = true;
		} catch (Exception e) {
			throw new SException(SExceptionInfoCache.UnableToInsertCacheEntryToDb, e.getMessage(), buildCfgHierarchyInfo(), e);
		} finally {
			// Only the SelectForUpdate path opened a transaction, so only it commits on close.
			// After a failure the connection is closed without a commit.
			if (selectForUpdate == SelectForUpdModes.SelectForUpdate && succeeded)
				c.closeAndCommit();
			else 
				c.close();
			l.stopActPart();
		}
	}
	
	
	/**
	 * Builds the same OR-of-primary-keys filter as queryCacheEntries, here from the primary keys
	 * of the rows to be written.
	 */
	private Filter createOrPkFilter(ArrayList<CacheDto> dtos, STL l) {
		Filter f = new Filter(dtoDs, l);
		f.sqlIdent(DTOSQLQueryIdent.SQL_CACHE_SELECT_PK_OR_LIST);

		FilterGroup fg = null;
		for (CacheDto dto : dtos) {
			if (fg == null) {
				FilterElement fe = f.createFetchResultAndRelation(	handle);
				fg = fe.createORFilterGroup(new FilterValue(0, "=", 	dto.getPk()));
			} else {
				fg.setORValue(new FilterValue(0, "=", dto.getPk()));
			}
		}
		return f;
	}
	
	
	
	private Object dto2Object(CacheDto dto) throws SException {
		// The stored integer type code is mapped back to a DeserialzerType, which picks how the
		// buffer is turned back into an object.
		return SusiUtil.toObject(dto.getBuffer(), ObjectSerializerRsp.DeserialzerType.valueOf(dto.getUnmarshallingTypeIntValue()) );
	}
	
	private void entry2Dto (EllaNorEntry<?, ?> entry, ArrayList<CacheDto> dtos, STL l) throws SException {
		// An entry with a single key becomes one row. Otherwise the value is serialized once, and
		// each key gets its own row with the same buffer, type code and timestamp.
		if (entry.key() != null) {
			CacheDto dto = new CacheDto();
			dto.setPk((String)entry.key());
			ObjectSerializerRsp rsp = SusiUtil.toByteArray(entry.value());
			dto.setBuffer(rsp.buffer());
			dto.setUnmarshallingType(rsp.deserialzerType().intValue());
			dto.setGroup(group);
			dto.setDate(new Date());
			dtos.add(dto);
		} else {
			List<?> keys = entry.keys();
			Date date = new Date();
			ObjectSerializerRsp rsp = SusiUtil.toByteArray(entry.value());
			for (Object key : keys) {
				CacheDto dto = new CacheDto();
				dto.setPk((String)key);
				dto.setBuffer(rsp.buffer());
				dto.setUnmarshallingType(rsp.deserialzerType().intValue());
				dto.setGroup(group);
				dto.setDate(date);
				dtos.add(dto);
			}
		}
	}

}
