package com.melvitro.dto.filter;

import com.lanbelor.exception.info.DTOSQLQueryIdent;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.db.DtoHandle;
import com.melvitro.dto.susi.DtoDSService;

import java.util.List;

/**
 * A query on one DTO table: {@link #createFetchResultAndRelation(DtoHandle)} names the table, its
 * {@link FilterElement} takes the conditions. Values always go into the statement as parameters.
 */
public class Filter {

	private final DtoDSService ds;
	private final STL stl;
	private DTOSQLQueryIdent sqlIdent;
	private FilterElement element;

	public Filter(DtoDSService ds, STL stl) {
		this.ds = ds;
		this.stl = stl;
	}

	/** names the query (for the log) */
	public void sqlIdent(DTOSQLQueryIdent ident) {
		this.sqlIdent = ident;
	}

	public DTOSQLQueryIdent sqlIdent() {
		return sqlIdent;
	}

	public FilterElement createFetchResultAndRelation(DtoHandle<?> handle) {
		element = new FilterElement(handle);
		return element;
	}

	public DtoHandle<?> handle() {
		return element.handle();
	}

	/** @return " WHERE ..." with a ? for each value (added to params), or "" */
	public String where(List<Object> params) {
		String where = element.where(params);
		if (stl.shouldLog().trace())
			stl.trace("DTO filter " + sqlIdent + " on " + ds.buildCfgHierarchyInfo() + " :" + where + " " + params);
		return where;
	}
}
