package com.melvitro.dto.filter;

import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.dto.db.DtoHandle;

import java.util.ArrayList;
import java.util.List;

/** The table a filter fetches from and its condition groups (joined by AND or OR). */
public class FilterElement {

	private final DtoHandle<?> handle;
	private final List<FilterGroup> groups = new ArrayList<FilterGroup>();
	private final List<Boolean> orJoined = new ArrayList<Boolean>();

	FilterElement(DtoHandle<?> handle) {
		this.handle = handle;
	}

	public DtoHandle<?> handle() {
		return handle;
	}

	public FilterGroup createANDFilterGroup(FilterValue value) {
		FilterGroup g = new FilterGroup(value);
		groups.add(g);
		orJoined.add(Boolean.FALSE);
		return g;
	}

	public FilterGroup createORFilterGroup(FilterValue value) {
		FilterGroup g = new FilterGroup(value);
		groups.add(g);
		orJoined.add(Boolean.TRUE);
		return g;
	}

	/** @return " WHERE ..." with a ? for each value (added to params), or "" without conditions */
	String where(List<Object> params) {
		if (groups.isEmpty())
			return "";
		DtoInfo info = handle.dtoInfo();
		StringBuilder sql = new StringBuilder(" WHERE ");
		for (int i = 0; i < groups.size(); i++) {
			if (i > 0)
				sql.append(orJoined.get(i) ? " OR " : " AND ");
			groups.get(i).appendSql(sql, info, params);
		}
		return sql.toString();
	}
}
